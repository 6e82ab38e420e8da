package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The mixer page (SXFI AIR GAMER): it shows the headset's levels in their ranges, and its mic slider
 * and mute buttons reach the headset's mic and headphone controls; the page shows the mutes again once reopened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class MixerFragmentTest {
    private static final String ADDRESS = "00:02:3C:12:34:57";
    private static final String NAME = "SXFI AIR GAMER";

    @Test
    public void micLevelAndMutesReachTheHeadset() throws Exception {
        final PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        phone.launch();
        // Connected, the app recreates its activity in the GAMER's dark theme and opens the new headset's set-up page,
        // which the user leaves.
        phone.waitFor(() -> SbxDeviceManager.getInstance().isDeviceConnected() && phone.activity().getThemeId() == R.style.DarkTheme
                && phone.activity().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);

        phone.activity().onBackPressed();
        phone.drawer(R.id.navdrawer_mixer);
        // The headset's index 0 is its headphone level (15 of 0..30), index 1 its mic.
        phone.waitFor(() -> phone.activity().findViewById(R.id.seekBar_headphone_volume) != null
                && ((SeekBar) phone.activity().findViewById(R.id.seekBar_headphone_volume)).getProgress() == 15);
        assertEquals(30, ((SeekBar) phone.activity().findViewById(R.id.seekBar_headphone_volume)).getMax());

        ((SeekBar) phone.activity().findViewById(R.id.seekBar_mic_volume)).setProgress(20);
        phone.waitFor(() -> headset.level(1) == 20);

        phone.activity().findViewById(R.id.imageButton_mic_mute).performClick();
        phone.waitFor(() -> headset.mute(1) == 1 && phone.activity().findViewById(R.id.imageButton_mic_mute).isSelected());
        phone.activity().findViewById(R.id.imageButton_headphone_mute).performClick();
        phone.waitFor(() -> headset.mute(0) == 1);
        // The user leaves the page and the app, whose return asks the headset's levels again, then opens the page
        // again: it shows both mutes as the headset keeps them.
        phone.drawer(R.id.navdrawer_settings);
        phone.activity.pause().stop().restart().resume().visible();
        phone.drawer(R.id.navdrawer_mixer);
        phone.waitFor(() -> phone.activity().findViewById(R.id.imageButton_headphone_mute).isSelected()
                && phone.activity().findViewById(R.id.imageButton_mic_mute).isSelected());

        phone.activity().findViewById(R.id.imageButton_mic_mute).performClick();
        phone.waitFor(() -> headset.mute(1) == 0 && !phone.activity().findViewById(R.id.imageButton_mic_mute).isSelected());
    }
}
