package com.fennolor.apps.xficonnect.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.fennolor.apps.xficonnect.CustomPresetActivity;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PhoneHost;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.apps.xficonnect.SbxDrawerManager;
import com.fennolor.apps.xficonnect.SoundExperienceItem.LightingView;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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
        BluetoothDevice gamer = mPhone.bond("00:02:3C:12:34:57", "SXFI AIR GAMER");
        StandInDevice headset = mPhone.attach(gamer, 0x3248);
        MainActivity launched = mActivity = mPhone.launch();
        // the headset comes on once the app has settled; the app then takes its dark theme
        mPhone.idle(Duration.ofSeconds(5));
        mPhone.a2dpState(gamer, BluetoothProfile.STATE_CONNECTED);
        // a new headset: the app opens its Super X-Fi setup, which the user leaves
        mPhone.waitFor(() -> mPhone.activity() != launched
                && mPhone.activity().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);
        mActivity = mPhone.activity();
        mActivity.onBackPressed();
        drawer(R.id.navdrawer_sbxeffects);
        ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.pager_tab_strip)).getChildAt(0)).getChildAt(2).performClick();
        frames();

        View page = page();
        // the new preset is the experience's lighting: its one group, white, is shown
        page.findViewById(R.id.add_profile).performClick();
        answer("Desk");
        mPhone.waitFor(() -> "FFFFFF".equals(text(page, R.id.et_hex)));
        page.findViewById(R.id.add_profile).performClick();
        answer("desk");
        page.findViewById(R.id.add_profile).performClick();
        answer(" ");
        page.findViewById(R.id.rename_profile).performClick();
        answer("Desk lamp");

        // once the app has read whether the headset's lighting is on, the user switches it on
        mPhone.waitFor(() -> headset.received().stream().anyMatch(frame -> frame[1] == 0x3A && frame[3] == 8));
        frames();
        page.findViewById(R.id.lighting_switch).performClick();
        mPhone.waitFor(() -> headset.ledEnabled(0) == 1);
        page.findViewById(R.id.btc_red).performClick();
        mPhone.waitFor(() -> Integer.valueOf(0xFFFF0000).equals(headset.ledColour(0, MODE, STATIC, 1)));

        // the drawer's lighting page, then back: the tab is made again
        drawer(R.id.navdrawer_sbxlighting);
        mActivity.onBackPressed();
        frames();
        mPhone.waitFor(() -> ((Switch) page().findViewById(R.id.lighting_switch)).isChecked()
                && "FF0000".equals(text(page(), R.id.et_hex)) && "255".equals(text(page(), R.id.et_red)));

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

    /** The user opens the drawer and taps its row. */
    private void drawer(int id) {
        ((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames();
        ListView rows = mActivity.findViewById(R.id.drawer_list);
        int row = rows.getHeaderViewsCount() + SbxDrawerManager.NavDrawer.ITEMS_ID.indexOf(id);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getItemIdAtPosition(row));
        frames();
    }

    /** Types into the dialog's field and presses OK. */
    private void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
    }

    /** Two seconds of drawn frames, so the drawer slides and the views lay out and draw. */
    private void frames() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            mActivity.getWindow().getDecorView().draw(canvas);
        }
    }
}
