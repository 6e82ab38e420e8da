package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings page (SXFI AIR): its rows show with their labels as the headset reports audio prompts
 * and auto standby (with the headset's standby time), and the row's controls set them on the headset; the dark
 * theme row (GAMER only) stays hidden with its switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class SpeakerSettingsFragmentTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";
    /** The app's auto standby feature (12), bit 11 on the headset. */
    private static final int AUTO_STANDBY = 1 << 11;

    @Test
    public void rowsShowAndTheirControlsReachTheHeadset() throws Exception {
        PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        final MainActivity activity = phone.launch();
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof BTPlaybackFragment);

        phone.drawer(R.id.navdrawer_settings);
        phone.waitFor(() -> activity.findViewById(R.id.audio_prompts_listitem) != null
                && activity.findViewById(R.id.audio_prompts_listitem).isShown() && activity.findViewById(R.id.speaker_idle_listitem).isShown());
        assertEquals(activity.getString(R.string.tutorial), ((TextView) activity.findViewById(R.id.tutorial_listitem)).getText().toString());
        assertFalse(activity.findViewById(R.id.switch_dark_mode_toggle).isShown());
        // The auto standby row tells the headset's standby time.
        phone.waitFor(() -> activity.getString(R.string.speaker_idle_desc, headset.standbyMinutes + " " + activity.getString(R.string.minutes))
                .equals(((TextView) activity.findViewById(R.id.speaker_idle_description)).getText().toString()));

        activity.findViewById(R.id.speaker_idle_listitem).performClick();
        phone.waitFor(() -> ((CheckBox) activity.findViewById(R.id.cb_enable_autoshut)).isChecked() && headset.featuresOn() == AUTO_STANDBY);

        // The prompt list shows the headset's mode (tone and voice), and picking one sets it.
        Spinner prompts = activity.findViewById(R.id.audio_prompts_spinner);
        phone.waitFor(() -> prompts.getSelectedItemPosition() == 1);
        prompts.setSelection(2);
        phone.waitFor(() -> headset.audioPrompt() == 2);
    }
}
