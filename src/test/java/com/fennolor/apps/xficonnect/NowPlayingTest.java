package com.fennolor.apps.xficonnect;

import android.support.v4.app.Fragment;

import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Now playing: with the headset in Bluetooth mode the app shows the Bluetooth page, whose volume key reaches the headset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class NowPlayingTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";

    @Test
    public void bluetoothPageVolumeUpRaisesTheHeadsetLevel() throws Exception {
        PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        final MainActivity activity = phone.launch();
        final SbxDeviceManager manager = SbxDeviceManager.getInstance();
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof BTPlaybackFragment
                && manager.getDevice().HEADPHONE_LEVEL > 0);

        phone.idle(Duration.ofSeconds(1));
        // The headset's level 0 is its headphone volume (50 at start).
        final int before = headset.level(0);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
        page.getView().findViewById(R.id.imageButton_MasterVolumeUp).performClick();
        phone.waitFor(() -> headset.level(0) > before);
    }
}
