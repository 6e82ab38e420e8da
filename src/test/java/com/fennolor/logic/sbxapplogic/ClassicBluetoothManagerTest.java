/*
 * Drives ClassicBluetoothManager through one scan with Robolectric's Bluetooth adapter and real
 * broadcasts. After the permissions are granted and the adapter is enabled, a recording listener
 * turns each callback into a string, in order. While scanning, one ACTION_FOUND and three A2DP
 * connection-state broadcasts are sent and the main looper is drained. Scanning then stops, and a
 * further ACTION_FOUND must add nothing. The recorded list therefore shows both how states map to
 * callbacks and that stopping ends delivery.
 */
package com.fennolor.logic.sbxapplogic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A classic scan hands the add-device screen each device found and each A2DP step, until it is stopped. */
@RunWith(RobolectricTestRunner.class)
public class ClassicBluetoothManagerTest {

    /**
     * Clears the singleton by reflection, so the next test's getInstance builds a new manager
     * instead of reusing this test's listener.
     */
    @After
    public void tearDown() throws Exception {
        java.lang.reflect.Field instance = ClassicBluetoothManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void scanReportsFoundDevicesAndA2dpStepsUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // The same device object is put into every broadcast, so each callback is expected to
        // report this address.
        BluetoothDevice headset = adapter.getRemoteDevice("12:34:56:78:9A:BC");
        final List<String> events = new ArrayList<>();
        ClassicBluetoothManager manager = ClassicBluetoothManager.getInstance(app);
        manager.init(new ClassicBluetoothManager.BluetoothDeviceListener() {
            public void onClassicDeviceDiscovered(BluetoothDevice d) { events.add("found " + d.getAddress()); }
            public void onDeviceConnectedToProfile(BluetoothDevice d) { events.add("connected"); }
            public void onDeviceDisconnected(BluetoothDevice d) { events.add("disconnected"); }
            public void onDeviceConnecting(BluetoothDevice d) { events.add("connecting"); }
        });

        manager.startScanningClassicBluetoothDevices();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // Sends each A2DP state in turn; the expected order is connecting, connected,
        // disconnected, with one callback each.
        for (int state : new int[] { BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED }) {
            app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, headset).putExtra(BluetoothProfile.EXTRA_STATE, state));
        }
        // Receivers registered by the app run on the main looper, so the broadcasts are delivered
        // only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        manager.stopScanningClassicBluetoothDevices();
        // This ACTION_FOUND arrives after the stop and must record nothing; idling again gives it
        // every chance to arrive.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[found 12:34:56:78:9A:BC, connecting, connected, disconnected]", events.toString());
    }
}
