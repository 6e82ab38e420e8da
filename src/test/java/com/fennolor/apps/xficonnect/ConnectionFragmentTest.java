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

import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The connection page (drawer "Connection") lists the remembered headset under "My speakers" and
 * the "Add speaker" row, starts Bluetooth discovery, and opens the add-device page from that row;
 * there the AIR opens the classic scan page, which lists each AIR found once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class ConnectionFragmentTest {

    @Test
    public void listsRememberedHeadsetAndAddsAHeadset() {
        SbxApplication app = (SbxApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        BluetoothAdapter.getDefaultAdapter().enable();
        SbxConnectionManager.Device headset = new SbxConnectionManager.Device();
        headset.TYPE = SbxData.DeviceType.DEVICE_BLUETOOTH_SBX;
        headset.NAME = "SXFI AIR";
        headset.FRIENDLY_NAME = "My AIR";
        headset.ADDRESS = "00:02:3C:12:34:56";
        ArrayList<SbxConnectionManager.Device> remembered = new ArrayList<>();
        remembered.add(headset);
        SbxConnectionManager.getInstance(app).setRememberedDeviceList(remembered);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, air));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, air));
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView found = activity.findViewById(R.id.recycler_btDevices);
        assertEquals(1, found.getAdapter().getItemCount());
    }
}
