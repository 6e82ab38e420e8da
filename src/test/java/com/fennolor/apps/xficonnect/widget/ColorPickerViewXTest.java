package com.fennolor.apps.xficonnect.widget;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.fennolor.apps.xficonnect.CustomPresetActivity;
import com.fennolor.apps.xficonnect.LightingMainFragmentTest;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PhoneHost;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.apps.xficonnect.SoundExperienceItem.LightingView;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Lighting tab with the AIR GAMER: on/off and a colour reach the headset's LED; a preset
 * added, renamed and coloured keeps its name and colour, and the switch its state, after the page
 * is reopened; a duplicate or empty name is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class ColorPickerViewXTest {
    private static final int MODE = LEDControl.TARGET_TYPE.MODE.getValue();
    private static final int STATIC = LEDControl.MODES.STATIC.getValue();

    private PhoneHost mPhone;
    private MainActivity mActivity;

    @Test
    public void lightingReachesTheHeadsetAndAPresetKeepsItsNameAndColour() throws Exception {
        mPhone = new PhoneHost();
        StandInDevice headset = LightingMainFragmentTest.gamerComesOn(mPhone, "00:02:3C:12:34:57");
        mActivity = mPhone.activity();
        mPhone.drawer(R.id.navdrawer_sbxeffects);
        ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.pager_tab_strip)).getChildAt(0)).getChildAt(2).performClick();
        mPhone.frames();

        View page = page();
        // the new preset is the experience's lighting: its one group, white, is shown
        page.findViewById(R.id.add_profile).performClick();
        mPhone.answer("Desk");
        mPhone.waitFor(() -> "FFFFFF".equals(text(page, R.id.et_hex)));
        page.findViewById(R.id.add_profile).performClick();
        mPhone.answer("desk");
        page.findViewById(R.id.add_profile).performClick();
        mPhone.answer(" ");
        page.findViewById(R.id.rename_profile).performClick();
        mPhone.answer("Desk lamp");

        // once the app has read whether the headset's lighting is on, the user switches it on
        mPhone.waitFor(() -> headset.received().stream().anyMatch(frame -> frame[1] == 0x3A && frame[3] == 8));
        mPhone.frames();
        page.findViewById(R.id.lighting_switch).performClick();
        mPhone.waitFor(() -> headset.ledEnabled(0) == 1);
        page.findViewById(R.id.btc_red).performClick();
        mPhone.waitFor(() -> Integer.valueOf(0xFFFF0000).equals(headset.ledColour(0, MODE, STATIC, 1)));

        // the drawer's lighting page, then back: the tab is made again
        mPhone.drawer(R.id.navdrawer_sbxlighting);
        mActivity.onBackPressed();
        mPhone.frames();
        mPhone.waitFor(() -> ((Switch) page().findViewById(R.id.lighting_switch)).isChecked()
                && "FF0000".equals(text(page(), R.id.et_hex)) && "255".equals(text(page(), R.id.et_red)));
        // brightness 1 of 100: the red is all but off
        ((SeekBar) page().findViewById(R.id.opacity_seekbar)).setProgress(1);
        mPhone.waitFor(() -> Integer.valueOf(0x02030000).equals(headset.ledColour(0, MODE, STATIC, 1)));
        // the wheel's right edge: red at full value, still at that brightness
        View wheel = page().findViewById(R.id.colorPickerView);
        mPhone.touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1f, wheel.getHeight() / 2f);
        mPhone.touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() - 1f, wheel.getHeight() / 2f);
        mPhone.waitFor(() -> Integer.valueOf(0x02FF0000).equals(headset.ledColour(0, MODE, STATIC, 1)));

        page().findViewById(R.id.edit_profile).performClick();
        CustomPresetActivity edit = mPhone.started(CustomPresetActivity.class);
        ListView presets = (ListView) edit.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        mPhone.waitFor(() -> presets.getAdapter().getCount() > 0);
        assertEquals(1, presets.getAdapter().getCount());
        assertEquals("Desk lamp", presets.getAdapter().getItem(0));
    }

    private static String text(View page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    /** The Lighting tab of the Sound experience page. */
    private View page() {
        Fragment soundExperience = mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment tab : soundExperience.getChildFragmentManager().getFragments()) {
            if (tab instanceof LightingView) {
                return tab.getView();
            }
        }
        return null;
    }
}
