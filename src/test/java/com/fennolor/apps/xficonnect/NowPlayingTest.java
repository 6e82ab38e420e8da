package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.apps.xficonnect.DeviceComHelper.MixerHelper;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.ClassicBluetoothManager;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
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
import java.util.concurrent.Callable;

/**
 * Now playing: with the headset in Bluetooth mode the app shows the Bluetooth page, whose volume bar shows the
 * headset's level in its range, whose volume key reaches the headset and which shows the track the phone plays and its
 * play state; the USB page's buttons and the media keys play, pause and skip on the headset, and the pages show the
 * play state its buttons report; a source picked on the source page switches the headset, and the page follows its
 * mode report; the source page takes a headset that comes on while it is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class NowPlayingTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";
    private static final int PLAY_PAUSE = HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue();
    private static final int NEXT = HardwareButton.BUTTONS.MP3_NEXT_TRACK.getValue();

    /**
     * The app's singletons keep the link, the A2DP proxy and the context of the app they were made for: each test gets
     * fresh ones.
     */
    @After
    public void tearDown() throws Exception {
        SbxSppCommandManager.getSocket().close();
        SbxDeviceManager.getInstance().getRemoteManager().release();
        SbxSppCommandManager.resetValues();
        BluetoothUtils.release();
        for (Class<?> c : new Class<?>[] { SbxConnectionManager.class, ClassicBluetoothManager.class, SbxDeviceManager.class,
                AppServices.class, LocalMusicManager.class, MixerHelper.class, MalcolmHelper.class }) {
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

    /** The headset starts in mode: its page, once the headset's buttons report paused. */
    private View startIn(PhoneHost phone, StandInDevice headset, DeviceMode.MODES mode, Class<?> page, Callable<Integer> playState) throws Exception {
        headset.setDeviceMode(mode.getValue());
        final MainActivity activity = phone.launch();
        phone.waitFor(() -> page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container)) && playState.call() == 2);
        return activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container).getView();
    }

    private View usbPage(PhoneHost phone, StandInDevice headset) throws Exception {
        return startIn(phone, headset, DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK, USBPlaybackFragment.class, () -> SbxDeviceManager.getInstance().getDevice().USB_PLAYSTATE);
    }

    @Test
    public void usbPagePlaysPausesAndSkipsOnTheHeadset() throws Exception {
        PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        View page = usbPage(phone, headset);
        final View play = page.findViewById(R.id.imageButton_PlayPause);
        play.performClick();
        phone.waitFor(() -> headset.buttonState(PLAY_PAUSE) == 1 && play.isSelected());
        play.performClick();
        phone.waitFor(() -> headset.buttonState(PLAY_PAUSE) == 0 && !play.isSelected());
        page.findViewById(R.id.imageButton_NextFile).performClick();
        phone.waitFor(() -> headset.buttonState(NEXT) == 1);
    }

    /** The SD card recordings page learns the play state from the headset's buttons too: play after paused. */
    @Test
    public void recordingsPagePlaysOnTheHeadset() throws Exception {
        PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        final View play = startIn(phone, headset, DeviceMode.MODES.SD_PLAYBACK_RECORDING, RecPlaybackFragment.class,
                () -> SbxDeviceManager.getInstance().getDevice().SDCARD_PLAYSTATE).findViewById(R.id.imageButton_PlayPause);
        play.performClick();
        phone.waitFor(() -> headset.buttonState(PLAY_PAUSE) == 1 && play.isSelected());
    }

    @Test
    public void mediaKeysPlayPauseAndSkipOnTheHeadset() throws Exception {
        PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        final View play = usbPage(phone, headset).findViewById(R.id.imageButton_PlayPause);
        phone.mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        phone.waitFor(() -> headset.buttonState(PLAY_PAUSE) == 1 && play.isSelected());
        phone.mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        phone.waitFor(() -> headset.buttonState(PLAY_PAUSE) == 0 && !play.isSelected());
        phone.mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        phone.waitFor(() -> headset.buttonState(NEXT) == 1);
    }

    /** The Bluetooth page and the mini player show the phone's track and its play state: playing, a tap pauses; paused, a tap plays. */
    @Test
    public void bluetoothPageShowsThePhonesTrackAndPlayState() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.pair(ADDRESS, NAME, 0x3248);
        phone.grantNotificationAccess();
        final MainActivity activity = phone.launch();
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof BTPlaybackFragment);
        final View page = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container).getView();
        final View play = page.findViewById(R.id.imageButton_PlayPause);
        final View mini = activity.findViewById(R.id.miniplayer_playpause);
        phone.playerPlays("Blue Monday", "New Order");
        phone.waitFor(() -> "Blue Monday".equals(((TextView) page.findViewById(R.id.textView_InfoLine1)).getText().toString())
                && "New Order".equals(((TextView) page.findViewById(R.id.textView_InfoLine2)).getText().toString())
                && play.isSelected() && mini.isSelected());

        play.performClick();
        phone.playerTakesKeys();
        phone.waitFor(() -> !play.isSelected() && !mini.isSelected());
        mini.performClick();
        phone.playerTakesKeys();
        phone.waitFor(() -> play.isSelected() && mini.isSelected());
    }

    /** The user scrolls the dashboard to its sources and taps "more sources"; the source page, once this row can be picked. */
    private static ListView openSources(PhoneHost phone, MainActivity activity, int row) throws Exception {
        RecyclerView dashboard = activity.findViewById(R.id.main_container).findViewById(R.id.recycler_view);
        phone.waitFor(() -> {
            View more = dashboard.findViewById(R.id.tvMoreSource);
            if (more != null && more.isShown()) {
                return true;
            }
            dashboard.scrollBy(0, 40);
            return false;
        });
        dashboard.findViewById(R.id.tvMoreSource).performClick();
        phone.waitFor(() -> activity.findViewById(R.id.lvSource) != null
                && ((ListView) activity.findViewById(R.id.lvSource)).getAdapter().isEnabled(row));
        return activity.findViewById(R.id.lvSource);
    }

    @Test
    public void aSourceTapSwitchesTheHeadsetAndNowPlayingFollows() throws Exception {
        PhoneHost phone = new PhoneHost();
        final StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        final MainActivity activity = phone.launch();
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof BTPlaybackFragment);

        final int usb = SbxCardsManager.SourcePage.ITEMS_TAG.indexOf("card_USBSpeaker");
        ListView sources = openSources(phone, activity, usb);

        // The "Input source" title selects nothing.
        int count = PreferencesUtils.getLastSelectedSourceCount(activity);
        sources.performItemClick(null, 0, 0);
        assertEquals(count, PreferencesUtils.getLastSelectedSourceCount(activity));

        sources.performItemClick(null, usb, usb);
        phone.waitFor(() -> headset.deviceMode() == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()
                && activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof USBPlaybackFragment);
    }

    /**
     * An AIR GAMER takes the phone's A2DP from the AIR while the source page is open: the page refreshes for the GAMER
     * and is there again once the user leaves the GAMER's Super X-Fi setup.
     */
    @Test
    public void theSourcePageTakesAGamerThatComesOnWhileItIsOpen() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.pair(ADDRESS, NAME, 0x3248);
        final BluetoothDevice gamer = phone.bond("00:02:3C:65:43:21", "SXFI AIR GAMER");
        final MainActivity activity = phone.launch();
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof BTPlaybackFragment);
        openSources(phone, activity, SbxCardsManager.SourcePage.ITEMS_TAG.indexOf("card_USBSpeaker"));

        // The phone moves its A2DP from the AIR to the GAMER.
        phone.attach(gamer, 0x3248);
        phone.a2dpState(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), BluetoothProfile.STATE_DISCONNECTED);
        phone.a2dpState(gamer, BluetoothProfile.STATE_CONNECTED);
        final SbxDeviceManager manager = SbxDeviceManager.getInstance();
        phone.waitFor(() -> manager.isDeviceConnected() && gamer.getAddress().equals(manager.getDevice().ADDRESS)
                && phone.activity().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);
        phone.activity().onBackPressed();
        phone.frames();
        assertTrue(phone.activity().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SourceFragment);
        assertTrue(phone.activity().findViewById(R.id.lvSource).isShown());
    }
}
