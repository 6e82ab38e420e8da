package com.fennolor.logic.sbxapplogic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.PreferencesUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The devices the app knows: those it remembers from earlier connections and the supported
 * Bluetooth devices paired with the phone, plus Bluetooth discovery of new ones.
 */
public class SbxConnectionManager {
    private static final String TAG = "SbxAppLogic.SbxConnectionManager";

    private static SbxConnectionManager INSTANCE = null;

    private final Context mAppContext;

    private boolean mIsWifiDiscoveryStarted = false;
    /** The screens that asked for Libre (Wi-Fi multicast) discovery; it runs while one is left. */
    private final ArrayList<Object> mLibreDiscoveryClients = new ArrayList<Object>();

    /** One device as the app lists it: its connection type (SbxData.DeviceType), names and address. */
    public static class Device {
        public int TYPE = SbxData.DeviceType.DEVICE_NONE;
        public String NAME = null;
        public String FRIENDLY_NAME = null;
        public String ADDRESS = null;
        public BluetoothDevice BLUETOOTHDEVICE = null;
        /** The row state a connection screen shows for it (its own state names). */
        public String mDeviceState = null;
        /** Seen in range by the last scan. */
        public boolean mIsAvailable = false;
        /** Signal strength of the last scan result, -1 when not scanned. */
        public int rssi = -1;

        /** The same device: the same connection type and address (any case). */
        @Override
        public boolean equals(Object o) {
            return o == this || (o instanceof Device && TYPE == ((Device) o).TYPE && ADDRESS != null
                    && ADDRESS.equalsIgnoreCase(((Device) o).ADDRESS));
        }

        @Override
        public int hashCode() {
            return 31 * TYPE + (ADDRESS == null ? 0 : ADDRESS.toUpperCase(Locale.ENGLISH).hashCode());
        }
    }

    private SbxConnectionManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized SbxConnectionManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SbxConnectionManager(context);
        }
        return INSTANCE;
    }

    public ArrayList<Device> getRememberedDeviceList() {
        return PreferencesUtils.getRememberedDeviceList(mAppContext);
    }

    public void setRememberedDeviceList(ArrayList<Device> devices) {
        PreferencesUtils.setRememberedDeviceList(mAppContext, devices);
    }

    /** Forgets the device with this device's address and type. */
    public void removeRememberedDevice(Device device) {
        ArrayList<Device> devices = getRememberedDeviceList();
        for (int i = devices.size() - 1; i >= 0; i--) {
            Device remembered = devices.get(i);
            if (remembered.TYPE == device.TYPE && remembered.ADDRESS != null
                    && remembered.ADDRESS.equalsIgnoreCase(device.ADDRESS)) {
                devices.remove(i);
            }
        }
        setRememberedDeviceList(devices);
    }

    /** Forgets the Bluetooth device last connected (the one BluetoothUtils keeps). */
    public void removeLastUsedDevice() {
        BluetoothUtils.removeConnectedDevice(mAppContext, null);
    }

    /** The remembered devices, then the paired supported Bluetooth devices not among them. */
    public ArrayList<Device> getAllDeviceList() {
        ArrayList<Device> devices = getRememberedDeviceList();
        for (BluetoothDevice paired : BluetoothUtils.getPairedSbxDevices()) {
            boolean known = false;
            for (Device device : devices) {
                if (paired.getAddress().equalsIgnoreCase(device.ADDRESS)) {
                    device.BLUETOOTHDEVICE = paired;
                    known = true;
                }
            }
            if (!known) {
                Device device = new Device();
                device.TYPE = SbxData.DeviceType.DEVICE_BLUETOOTH_SBX;
                device.NAME = paired.getName();
                device.FRIENDLY_NAME = BluetoothUtils.getBluetoothFriendlyName(paired);
                device.ADDRESS = paired.getAddress();
                device.BLUETOOTHDEVICE = paired;
                devices.add(device);
            }
        }
        return devices;
    }

    public boolean isNewDevice() {
        return PreferencesUtils.getIsNewDevice(mAppContext);
    }

    public void setIsNewDevice(boolean isNewDevice) {
        PreferencesUtils.setIsNewDevice(mAppContext, isNewDevice);
    }

    public void setShowNewDeviceSxfiPopup(boolean show) {
        PreferencesUtils.setShowNewDeviceSxfiPopup(mAppContext, show);
    }

    public boolean isConnectedA2dpDevice(BluetoothDevice device) {
        BluetoothDevice connected = BluetoothUtils.getConnectedA2dpDevice(mAppContext);
        return device != null && connected != null && device.getAddress().equalsIgnoreCase(connected.getAddress());
    }

    public void connectA2dp(BluetoothDevice device) {
        BluetoothUtils.connectA2dp(device);
    }

    /** Starts a Bluetooth inquiry; found devices arrive as BluetoothDevice.ACTION_FOUND. */
    public boolean startBluetoothDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "[startBluetoothDiscovery] Bluetooth is off.");
            return false;
        }
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        return adapter.startDiscovery();
    }

    public void stopBluetoothDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * Wi-Fi speakers: no Wi-Fi model is supported (ApplicationConfig.isSupportedWifiName), so a
     * discovery run lists none and the device list keeps the Bluetooth devices.
     */
    public void startWifiDiscovery() {
        mIsWifiDiscoveryStarted = true;
        Log.d(TAG, "[startWifiDiscovery] no Wi-Fi model is supported; nothing to look for.");
    }

    public void stopWifiDiscovery() {
        if (mIsWifiDiscoveryStarted) {
            Log.d(TAG, "[stopWifiDiscovery]");
        }
        mIsWifiDiscoveryStarted = false;
    }

    /**
     * Adds a screen to the Libre discovery clients. Like Wi-Fi discovery it finds no supported
     * speaker; the clients are kept so that stopLibreDiscovery ends it when the last one leaves.
     */
    public void startLibreDiscovery(Object client, boolean refreshDeviceList) {
        synchronized (mLibreDiscoveryClients) {
            if (!mLibreDiscoveryClients.contains(client)) {
                mLibreDiscoveryClients.add(client);
            }
            Log.d(TAG, "[startLibreDiscovery] clients " + mLibreDiscoveryClients.size() + ", refresh " + refreshDeviceList);
        }
    }

    public void stopLibreDiscovery(Object client) {
        synchronized (mLibreDiscoveryClients) {
            mLibreDiscoveryClients.remove(client);
            Log.d(TAG, "[stopLibreDiscovery] clients left " + mLibreDiscoveryClients.size());
        }
    }

    /** Whether Libre discovery runs: a screen has started it and not stopped it. */
    public boolean isLibreMulticastStarted() {
        synchronized (mLibreDiscoveryClients) {
            return !mLibreDiscoveryClients.isEmpty();
        }
    }
}
