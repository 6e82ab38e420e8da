package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.logic.sbxapplogic.ClassicBluetoothManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Now playing: with the headset in Bluetooth mode the app shows the Bluetooth page, whose volume bar
 * shows the headset's level in its range and whose volume key reaches the headset; a source picked on
 * the source page switches the headset, and the page follows its mode report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class, shadows = PhoneHost.RegisteredReceiversOnly.class)
public class NowPlayingTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";

    /** The app's singletons keep the context of the app they were made for: each test gets fresh ones. */
    @After
    public void tearDown() throws Exception {
        SbxSppCommandManager.getSocket().close();
        SbxDeviceManager.getInstance().getRemoteManager().release();
        SbxSppCommandManager.resetValues();
        for (Class<?> c : new Class<?>[] { SbxConnectionManager.class, ClassicBluetoothManager.class, SbxDeviceManager.class, AppServices.class }) {
            Field instance = c.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void bluetoothPageVolumeUpRaisesTheHeadsetLevel() throws Exception {
        PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        final MainActivity activity = phone.launch();
        final SbxDeviceManager manager = SbxDeviceManager.getInstance();
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof BTPlaybackFragment
                && manager.getDevice().HEADPHONE_LEVEL > 0);

        phone.idle(Duration.ofSeconds(1));
        // The headset's level 0 is its headphone volume (15 of 0..30 at start).
        final int before = headset.level(0);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
        SeekBar bar = page.getView().findViewById(R.id.seekBar_MasterVolume);
        assertEquals(30, bar.getMax());
        assertEquals(before, bar.getProgress());
        page.getView().findViewById(R.id.imageButton_MasterVolumeUp).performClick();
        phone.waitFor(() -> headset.level(0) > before);
    }

    @Test
    public void aSourceTapSwitchesTheHeadsetAndNowPlayingFollows() throws Exception {
        PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        final MainActivity activity = phone.launch();
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof BTPlaybackFragment);

        MainActivity.gotoPage(activity, R.id.navdrawer_source);
        final int usb = SbxCardsManager.SourcePage.ITEMS_TAG.indexOf("card_USBSpeaker");
        phone.waitFor(() -> activity.findViewById(R.id.lvSource) != null
                && ((ListView) activity.findViewById(R.id.lvSource)).getAdapter().isEnabled(usb));
        ListView sources = activity.findViewById(R.id.lvSource);

        // The "Input source" title selects nothing.
        int count = PreferencesUtils.getLastSelectedSourceCount(activity);
        sources.performItemClick(null, 0, 0);
        assertEquals(count, PreferencesUtils.getLastSelectedSourceCount(activity));

        sources.performItemClick(null, usb, usb);
        phone.waitFor(() -> headset.deviceMode() == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()
                && activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof USBPlaybackFragment);
    }
}
