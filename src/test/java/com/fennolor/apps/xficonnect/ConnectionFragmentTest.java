package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.BluetoothLE.BLEConnectionManager;
import com.fennolor.logic.sbxapplogic.ClassicBluetoothManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import com.fennolor.logic.sbxapplogic.SbxData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The connection page (drawer "Connection") lists the remembered headset under "My speakers" and
 * the "Add speaker" row, starts Bluetooth discovery, and opens the add-device page from that row;
 * there the AIR opens the classic scan page, which lists each AIR found once. The BLE page rescans
 * after a GATT disconnect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class ConnectionFragmentTest {

    private SbxApplication mApp;

    private MainActivity start(ArrayList<SbxConnectionManager.Device> remembered) {
        SbxApplication app = mApp = (SbxApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        BluetoothAdapter.getDefaultAdapter().enable();
        SbxConnectionManager.getInstance(app).setRememberedDeviceList(remembered);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The app's singletons keep the context of the app they were made for: each test gets fresh ones. */
    @After
    public void tearDown() throws Exception {
        SbxSppCommandManager.resetValues();
        for (Class<?> c : new Class<?>[] { SbxConnectionManager.class, ClassicBluetoothManager.class,
                BLEConnectionManager.class, SbxDeviceManager.class, AppServices.class }) {
            Field instance = c.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void listsRememberedHeadsetAndAddsAHeadset() {
        SbxConnectionManager.Device headset = new SbxConnectionManager.Device();
        headset.TYPE = SbxData.DeviceType.DEVICE_BLUETOOTH_SBX;
        headset.NAME = "SXFI AIR";
        headset.FRIENDLY_NAME = "My AIR";
        headset.ADDRESS = "00:02:3C:12:34:56";
        ArrayList<SbxConnectionManager.Device> remembered = new ArrayList<>();
        remembered.add(headset);
        MainActivity activity = start(remembered);
        activity.gotoConnectionPage(R.id.main_container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = activity.findViewById(R.id.connection_list);
        // [My speakers] [My AIR] [Available speakers] [Add speaker]
        assertEquals(4, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.connection_speakername);
        assertEquals("My AIR", name.getText().toString());
        TextView add = list.getAdapter().getView(3, null, list).findViewById(R.id.connection_speakername);
        assertEquals(activity.getString(R.string.add_new_audio_device_title), add.getText().toString());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        list.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AddNewDeviceType);

        // The AIR row (first, sorted) opens the classic scan, which lists the AIR found once,
        // and A2DP news of a headset it does not list leaves it alone.
        ListView models = activity.findViewById(R.id.speakerlist_MainList);
        models.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ClassicBluetoothConnectionFragment);
        BluetoothDevice air = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:02:3C:AB:CD:EF");
        shadowOf(air).setName(AddNewDeviceType.MEGATRON_BT);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, air));
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, air));
        mApp.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView found = activity.findViewById(R.id.recycler_btDevices);
        assertEquals(1, found.getAdapter().getItemCount());
    }

    /** A GATT disconnect empties the BLE page's list for a new scan. */
    @Test
    public void bleListIsRescannedAfterAGattDisconnect() {
        MainActivity activity = start(new ArrayList<SbxConnectionManager.Device>());
        BLEConnectionFragment ble = new BLEConnectionFragment();
        MainActivity.pushFragment(activity, R.id.main_container, ble, BLEConnectionFragment.class.getName(), R.string.add_new_audio_device_title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BluetoothDevice theater = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:02:3C:AA:BB:CC");
        shadowOf(theater).setName(AddNewDeviceType.BLE_MEGATRON_BT);
        ble.onBLEScanResult(theater, -40);
        ble.onBLEScanResult(theater, -45);
        RecyclerView found = activity.findViewById(R.id.recycler_btDevices);
        assertEquals(1, found.getAdapter().getItemCount());

        mApp.sendBroadcast(new Intent("com.fennolor.logic.action.ACTION_ON_GATT_DISCONNECTED").putExtra("BLE_DEVICE", theater));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, found.getAdapter().getItemCount());
    }
}
