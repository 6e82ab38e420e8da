package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxData;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSocketBluetooth;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Now playing: with the headset in Bluetooth mode the app shows the Bluetooth page, whose volume key reaches the headset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class NowPlayingTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void bluetoothPageVolumeUpRaisesTheHeadsetLevel() throws Exception {
        SbxApplication app = (SbxApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // An installed app is signed (MainActivity logs its key hash).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(SbxSocketBluetooth.SPP_UUID);
        ShadowBluetoothSocket link = shadowOf(socket);
        final StandInDevice headset = new StandInDevice(link.getOutputStreamSink(), link.getInputStreamFeeder(), 0x3248, NAME);
        headset.start();

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)).setup().get();
        SbxConnectionManager.Device device = new SbxConnectionManager.Device();
        device.TYPE = SbxData.DeviceType.DEVICE_BLUETOOTH_SBX;
        device.NAME = NAME;
        device.ADDRESS = ADDRESS;
        final SbxDeviceManager manager = SbxDeviceManager.getInstance();
        manager.setDevice(device, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof BTPlaybackFragment
                        && manager.getDevice().HEADPHONE_LEVEL > 0;
            }
        });

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The headset's level 0 is its headphone volume (50 at start).
        final int before = headset.level(0);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
        page.getView().findViewById(R.id.imageButton_MasterVolumeUp).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return headset.level(0) > before; }
        });
    }
}
