package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSocketBluetooth;
import com.fennolor.stubs.device.StandInDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The phone around the app, for the start and the tests: what Android does and nothing of the
 * app's own part. It grants the permissions, signs the package, pairs a headset (bonded, connected
 * over A2DP, the stand-in device on the SPP socket the app opens), launches the app from the
 * launcher and creates the services the app starts.
 */
public class PhoneHost {
    public final SbxApplication app;
    public final BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
    public final List<Service> services = new ArrayList<Service>();
    private final HashSet<BluetoothDevice> mBonded = new HashSet<BluetoothDevice>();

    public PhoneHost() {
        app = (SbxApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // An installed app is signed; Robolectric's package has no signature until given one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /** A headset paired with the phone and connected over A2DP, with the stand-in device on its SPP link. */
    public StandInDevice pair(String address, String name, int deviceId) {
        BluetoothDevice headset = bond(address, name);
        StandInDevice device = attach(headset, deviceId);
        shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        return device;
    }

    public BluetoothDevice bond(String address, String name) {
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(headset).setName(name);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        mBonded.add(headset);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(mBonded);
        return headset;
    }

    /** The stand-in device on the other end of the next SPP socket the app opens to headset. */
    public StandInDevice attach(BluetoothDevice headset, int deviceId) {
        try {
            ShadowBluetoothDevice.reset(); // each connection gets a socket of its own
            BluetoothSocket socket = headset.createRfcommSocketToServiceRecord(SbxSocketBluetooth.SPP_UUID);
            ShadowBluetoothSocket link = shadowOf(socket);
            StandInDevice device = new StandInDevice(link.getOutputStreamSink(), link.getInputStreamFeeder(), deviceId, headset.getName());
            device.start();
            return device;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The A2DP link to headset comes up or goes down, with the broadcast the system sends. */
    public void a2dpState(BluetoothDevice headset, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            shadowOf(a2dp).addDevice(headset, state);
        } else {
            shadowOf(a2dp).removeDevice(headset);
        }
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset).putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    /** A BLE device in range advertises its name to each LE scan the app runs. */
    public void advertise(BluetoothDevice device, int rssi) {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, rssi, record);
        }
    }

    /** The user taps the app's icon. */
    public MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        createStartedServices();
        return activity;
    }

    /** Android creates each service the app started (Robolectric only records the call). */
    @SuppressWarnings("unchecked")
    public void createStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service running = null;
                for (Service service : services) {
                    if (type.isInstance(service)) {
                        running = service;
                    }
                }
                if (running == null) {
                    running = Robolectric.buildService(type, intent).create().get();
                    services.add(running);
                }
                running.onStartCommand(intent, 0, services.size());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper (and the services the app starts meanwhile) until done, or fails after 30 s. */
    public void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            createStartedServices();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    public void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        createStartedServices();
    }
}
