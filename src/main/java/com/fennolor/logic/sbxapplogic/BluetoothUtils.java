/*
 * Static, class-locked helper that holds the process-wide Bluetooth state. init gets the default
 * adapter and requests profile proxies; these arrive later through mProfileListener, which stores
 * them and asks the device manager to refresh. Device lookups search the bonded set first and then
 * fall back to getRemoteDevice. The last connected device's name and address live in static
 * fields, are mirrored in PreferencesUtils and reload from there when empty. Most methods need
 * init (or getAdapter) to have run first, and release closes the A2DP and headset proxies and
 * resets the state so that the next init starts over.
 */
package com.fennolor.logic.sbxapplogic;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.PreferencesUtils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.nfc.NfcAdapter;

import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothUtils {
    private static final String TAG = "SbxAppLogic.BluetoothUtils";

    /**
     * Guards the body of init so proxies are requested once until release clears it.
     */
    private static boolean mIsInit = false;
    private static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Volatile because the listener callback writes it and isA2dpProfileServiceReady reads it
     * without taking the class lock.
     */
    private static volatile BluetoothA2dp mBluetoothA2dp = null;
    private static volatile BluetoothHeadset mBluetoothHeadset = null;
    private static BluetoothGatt mBluetoothGatt = null;
    private static BluetoothGattServer mBluetoothGattServer = null;

    /**
     * Captured by init and read by the profile listener to trigger a device refresh.
     */
    private static SbxDeviceManager mDeviceManager = null;
    private static SbxDevice mDevice = null;

    private static Context mAppContext = null;
    /**
     * Cached name and address of the connected device; when the address is empty, the methods
     * reload both from preferences.
     */
    private static String mDeviceName = null;
    private static String mDeviceAddress = null;

    /**
     * The context and device manager are refreshed before the mIsInit check, so each call updates
     * them even when the adapter and proxies are already set up.
     */
    public synchronized static void init(final Context context) {
        mAppContext = context.getApplicationContext();

        mDeviceManager = SbxDeviceManager.getInstance();
        mDevice = mDeviceManager.getDevice();

        if (mIsInit) {
            return;
        }

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // On hardware without Bluetooth the adapter is null, yet init still marks itself done,
            // so later calls do not retry and the adapter-based methods return their empty
            // results.
            if (mBluetoothAdapter == null) {
                Log.e(TAG, "[init] NO BLUETOOTH.");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            if (mBluetoothAdapter != null) {
                // Each request is answered asynchronously through
                // mProfileListener.onServiceConnected, so the proxy fields stay null until that
                // callback runs.
                mBluetoothAdapter.getProfileProxy(mAppContext, mProfileListener, BluetoothProfile.A2DP);
                mBluetoothAdapter.getProfileProxy(mAppContext, mProfileListener, BluetoothProfile.HEADSET);
                mBluetoothAdapter.getProfileProxy(mAppContext, mProfileListener, BluetoothProfile.GATT);
                mBluetoothAdapter.getProfileProxy(mAppContext, mProfileListener, BluetoothProfile.GATT_SERVER);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        mIsInit = true;

        Log.d(TAG, "[init]");
    }

    public synchronized static void release() {
        try {
            if (mBluetoothAdapter != null) {
                if (mBluetoothA2dp != null) {
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
                    mBluetoothA2dp = null;
                }
                if (mBluetoothHeadset != null) {
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                    mBluetoothHeadset = null;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Repeated outside the try so the fields are reset even when closeProfileProxy throws.
        mBluetoothA2dp = null;
        mBluetoothHeadset = null;
        mBluetoothAdapter = null;
        mDeviceManager = null;
        mDevice = null;
        mAppContext = null;

        System.gc();

        // Clearing the flag makes the next init or getAdapter request the adapter and proxies
        // again.
        mIsInit = false;

        Log.d(TAG, "[release]");
    }

    /**
     * Stores or clears the proxy for the profile that connected or disconnected, while holding the
     * same class lock as the synchronized methods.
     */
    private static BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            SbxDeviceManager deviceManager;
            synchronized (BluetoothUtils.class) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
                Log.d(TAG, "[BluetoothProfile.ServiceListener] A2DP service connected.");
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                Log.d(TAG, "[BluetoothProfile.ServiceListener] HEADSET service connected.");
            }else if(profile == BluetoothProfile.GATT){
               mBluetoothGatt = (BluetoothGatt) proxy;
               }else if(profile == BluetoothProfile.GATT_SERVER){
               mBluetoothGattServer = (BluetoothGattServer) proxy;

               }
                // The manager is copied under the lock, because release may null the field at the
                // same time. fireRefreshDevice then runs after the lock is dropped.
                deviceManager = mDeviceManager;
            }

            if (deviceManager != null) {
                deviceManager.fireRefreshDevice(0);
            }
        }

        // Only the A2DP and headset fields are cleared on disconnect.
        public void onServiceDisconnected(int profile) {
            synchronized (BluetoothUtils.class) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = null;
                Log.d(TAG, "[BluetoothProfile.ServiceListener] A2DP service disconnected.");
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
                Log.d(TAG, "[BluetoothProfile.ServiceListener] HEADSET service disconnected.");
            }
            }
        }
    };

    /**
     * Lazily initialises on first use and returns null when the device has no Bluetooth adapter.
     */
    public synchronized static BluetoothAdapter getAdapter(final Context context) {
        if (mIsInit == false) {
            init(context);
        }

        return mBluetoothAdapter;
    }

    public synchronized static boolean isBluetoothAvailable() {
        return (mBluetoothAdapter != null);
    }

    public synchronized static boolean isBluetoothEnabled() {
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    public synchronized static boolean isNfcAvailable(final Context context) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return (mNfcAdapter != null);
    }

    public synchronized static boolean isNfcEnabled(final Context context) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return (mNfcAdapter != null && mNfcAdapter.isEnabled());
    }

    /**
     * Returns -1 without an adapter, a value outside the adapter's STATE_ constants.
     */
    public synchronized static int getState() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.getState();
        }
        return -1;
    }

    /**
     * A null or empty address gives null. Otherwise it first looks for a bonded device whose
     * address matches ignoring case, then asks the adapter for a remote device by address.
     */
    public synchronized static BluetoothDevice getBluetoothDevice(final String deviceAddress) {
        if (deviceAddress == null || deviceAddress.isEmpty()) {
            return null;
        }

        try {
            if (mBluetoothAdapter != null) {
                Set<BluetoothDevice> device = mBluetoothAdapter.getBondedDevices();

                if (device != null && device.size() > 0) {
                    for (BluetoothDevice bt : device) {
                        Log.d(TAG, bt.getName() + " - " + bt.getAddress());

                        if (bt == null || bt.getAddress() == null) {
                            continue;
                        }

                        if (bt.getAddress().equalsIgnoreCase(deviceAddress)) {
                            return bt;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String localDeviceAddress = deviceAddress;

            // checkBluetoothAddress accepts only upper-case hex, so a lower-case address such as
            // aa:bb:cc:dd:ee:ff is retried as AA:BB:CC:DD:EE:FF. With no adapter, the call throws,
            // the exception is caught and the method returns null.
            if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                localDeviceAddress = deviceAddress.toUpperCase();
            }

            return mBluetoothAdapter.getRemoteDevice(localDeviceAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Tries the hidden getAliasName and then getAlias through reflection, and falls back to
     * getName. A failure or null at one step moves on to the next, and null is returned if all of
     * them fail.
     */
    public synchronized static String getBluetoothFriendlyName(final BluetoothDevice device) {
        String friendlyName = null;

        try {
            Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("getAliasName");

            if (method != null) {
                friendlyName = (String) method.invoke(device);
                Log.d(TAG, "[getBluetoothFriendlyName] getAliasName() " + friendlyName);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (friendlyName == null) {
            try {
                Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("getAlias");

                if (method != null) {
                    friendlyName = (String) method.invoke(device);
                    Log.d(TAG, "[getBluetoothFriendlyName] getAlias() " + friendlyName);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (friendlyName == null) {
            try {
                friendlyName = device.getName();
                Log.d(TAG, "[getBluetoothFriendlyName] getName() " + friendlyName);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return friendlyName;
    }

    /**
     * A null device is ignored, so the cache and preferences keep their previous values.
     */
    public synchronized static void addConnectedDevice(final Context context, final BluetoothDevice device) {
        if (device != null) {
            mDeviceName = device.getName();
            mDeviceAddress = device.getAddress();

            PreferencesUtils.setBluetoothDeviceName(context, mDeviceName);
            PreferencesUtils.setBluetoothDeviceAddress(context, mDeviceAddress);
        }
    }

    /**
     * The cached device is cleared in memory and in preferences when the given device's address
     * matches it ignoring case, or when device is null; any other device leaves the cache alone.
     */
    public synchronized static void removeConnectedDevice(final Context context, final BluetoothDevice device) {
        if (mDeviceAddress == null || mDeviceAddress.isEmpty()) {
            mDeviceName = PreferencesUtils.getBluetoothDeviceName(context);
        }
        if (mDeviceAddress == null || mDeviceAddress.isEmpty()) {
            mDeviceAddress = PreferencesUtils.getBluetoothDeviceAddress(context);
        }

        if (device != null && device.getAddress() != null && device.getAddress().equalsIgnoreCase(mDeviceAddress)) {
            mDeviceName = null;
            mDeviceAddress = null;

            PreferencesUtils.setBluetoothDeviceName(context, mDeviceName);
            PreferencesUtils.setBluetoothDeviceAddress(context, mDeviceAddress);
        } else if (device == null) {
            mDeviceName = null;
            mDeviceAddress = null;

            PreferencesUtils.setBluetoothDeviceName(context, mDeviceName);
            PreferencesUtils.setBluetoothDeviceAddress(context, mDeviceAddress);
        }
    }

    /**
     * Resolves the cached address from the bonded set first. Failing that, it takes the adapter's
     * remote device only if the returned address equals the cached one ignoring case, and returns
     * null when nothing is cached.
     */
    public synchronized static BluetoothDevice getConnectedDevice(final Context context) {
        if (mDeviceAddress == null || mDeviceAddress.isEmpty()) {
            mDeviceName = PreferencesUtils.getBluetoothDeviceName(context);
        }
        if (mDeviceAddress == null || mDeviceAddress.isEmpty()) {
            mDeviceAddress = PreferencesUtils.getBluetoothDeviceAddress(context);
        }

        if (mDeviceAddress != null && !mDeviceAddress.isEmpty()) {
            try {
                if (mBluetoothAdapter != null) {
                    Set<BluetoothDevice> device = mBluetoothAdapter.getBondedDevices();

                    if (device != null && device.size() > 0) {
                        for (BluetoothDevice bt : device) {
                            Log.d(TAG, bt.getName() + " - " + bt.getAddress());

                            if (bt == null || bt.getAddress() == null) {
                                continue;
                            }

                            if (bt.getAddress().equalsIgnoreCase(mDeviceAddress)) {
                                return bt;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String localDeviceAddress = mDeviceAddress;

                if (!BluetoothAdapter.checkBluetoothAddress(mDeviceAddress)) {
                    localDeviceAddress = mDeviceAddress.toUpperCase();
                }

                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(localDeviceAddress);

                if (device != null && device.getAddress() != null && device.getAddress().equalsIgnoreCase(mDeviceAddress)) {
                    return device;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Keeps bonded devices whose name is non-null and accepted by ApplicationConfig. It returns an
     * empty list when there is no adapter or when the scan throws.
     */
    public synchronized static ArrayList<BluetoothDevice> getPairedSbxDevices() {
        final ArrayList<BluetoothDevice> pairedSbxDevices = new ArrayList<BluetoothDevice>();

        try {
            if (mBluetoothAdapter != null) {
                Set<BluetoothDevice> device = mBluetoothAdapter.getBondedDevices();

                if (device != null && device.size() > 0) {
                    for (BluetoothDevice bt : device) {
                        String deviceName = bt.getName();
                        String deviceAddress = bt.getAddress();

                        if (deviceName != null && ApplicationConfig.APPCONFIG.isSupportedBluetoothName(deviceName, deviceAddress)) {
                            pairedSbxDevices.add(bt);
                            Log.d(TAG, "[SBX Bluetooth] " + deviceName + " - " + deviceAddress);
                        } else {
                            Log.d(TAG, "[Bluetooth] " + deviceName + " - " + deviceAddress);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pairedSbxDevices;
    }

    /**
     * Not synchronized; it relies on the field being volatile.
     */
    public static boolean isA2dpProfileServiceReady() {
        return (mBluetoothA2dp != null);
    }

    public static boolean isHeadsetProfileServiceReady() {
        return (mBluetoothHeadset != null);
    }

    /**
     * When the A2DP proxy has not connected yet, it calls init and returns null, because the proxy
     * only arrives later through the listener and callers must ask again. Otherwise it returns the
     * first connected device with an address.
     */
    public synchronized static BluetoothDevice getConnectedA2dpDevice(final Context context) {
        if (mBluetoothA2dp == null) {
            init(context);
        } else {
            try {
                if (mBluetoothA2dp != null) {
                    List<BluetoothDevice> btList = mBluetoothA2dp.getConnectedDevices();

                    if (btList != null && btList.size() > 0) {
                        for (BluetoothDevice bt : btList) {
                            Log.d(TAG, bt.getName() + " - " + bt.getAddress());

                            if (bt == null || bt.getAddress() == null) {
                                continue;
                            } else {
                                return bt;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    static synchronized BluetoothDevice getConnectedToBLE(final Context context) {
        return checkForConnectedGatt();
    }

    /**
     * Uses mAppContext, so init must have run first or this throws.
     */
    public static BluetoothDevice getBleDevice(String address) {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return bluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Returns the first connected device of LE type whose name passes DeviceUtils.isMegatronWii,
     * or null.
     */
    private static BluetoothDevice checkForConnectedGatt() {
        BluetoothManager bluetoothManager = (BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(7);
        for (BluetoothDevice device : connectedDevices) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE && DeviceUtils.isMegatronWii(device.getName()))
                return device;
        }
        return null;
    }

    /**
     * Same pattern as getConnectedA2dpDevice, but for the headset proxy.
     */
    public synchronized static BluetoothDevice getConnectedHeadsetDevice(final Context context) {
        if (mBluetoothHeadset == null) {
            init(context);
        } else {
            try {
                if (mBluetoothHeadset != null) {
                    List<BluetoothDevice> btList = mBluetoothHeadset.getConnectedDevices();

                    if (btList != null && btList.size() > 0) {
                        for (BluetoothDevice bt : btList) {
                            Log.d(TAG, bt.getName() + " - " + bt.getAddress());

                            if (bt == null || bt.getAddress() == null) {
                                continue;
                            } else {
                                return bt;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Calls the device's createBond through reflection; any failure, including a null device, is
     * caught and printed.
     */
    public synchronized static void createBond(BluetoothDevice bt) {
        try {
            Class<?> btClass = bt.getClass();

            if (btClass != null) {
                Method createBond = btClass.getMethod("createBond");

                if (createBond != null) {
                    createBond.invoke(bt);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public synchronized static void removeBond(BluetoothDevice bt) {
        try {
            Class<?> btClass = bt.getClass();

            if (btClass != null) {
                Method removeBond = btClass.getMethod("removeBond");

                if (removeBond != null) {
                    removeBond.invoke(bt);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing until the A2DP proxy has connected; then it invokes the proxy's
     * connect(BluetoothDevice) through reflection.
     */
    public synchronized static void connectA2dp(BluetoothDevice bt) {
        try {
            if (mBluetoothA2dp != null) {
                Class<?> btA2dpClass = mBluetoothA2dp.getClass();

                if (btA2dpClass != null) {
                    Method connect = btA2dpClass.getMethod("connect", BluetoothDevice.class);

                    if (connect != null) {
                        connect.invoke(mBluetoothA2dp, bt);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same as connectA2dp but invokes disconnect.
     */
    public synchronized static void disconnectA2dp(BluetoothDevice bt) {
        try {
            if (mBluetoothA2dp != null) {
                Class<?> btA2dpClass = mBluetoothA2dp.getClass();

                if (btA2dpClass != null) {
                    Method disconnect = btA2dpClass.getMethod("disconnect", BluetoothDevice.class);

                    if (disconnect != null) {
                        disconnect.invoke(mBluetoothA2dp, bt);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Headset counterpart of connectA2dp, a no-op while the headset proxy is null.
     */
    public synchronized static void connectHeadset(BluetoothDevice bt) {
        try {
            if (mBluetoothHeadset != null) {
                Class<?> btHeadsetClass = mBluetoothHeadset.getClass();

                if (btHeadsetClass != null) {
                    Method connect = btHeadsetClass.getMethod("connect", BluetoothDevice.class);

                    if (connect != null) {
                        connect.invoke(mBluetoothHeadset, bt);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Headset counterpart of disconnectA2dp.
     */
    public synchronized static void disconnectHeadset(BluetoothDevice bt) {
        try {
            if (mBluetoothHeadset != null) {
                Class<?> btHeadsetClass = mBluetoothHeadset.getClass();

                if (btHeadsetClass != null) {
                    Method disconnect = btHeadsetClass.getMethod("disconnect", BluetoothDevice.class);

                    if (disconnect != null) {
                        disconnect.invoke(mBluetoothHeadset, bt);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The bond state is checked first, then the A2DP and headset connection states; any one of
     * them in a connecting state gives true, and errors give false.
     */
    public synchronized static boolean isDeviceConnecting(BluetoothDevice bt) {
        boolean isConnecting = false;

        try {
            if (bt != null && bt.getBondState() == BluetoothDevice.BOND_BONDING) {
                isConnecting = true;
            } else if (mBluetoothA2dp != null && mBluetoothA2dp.getConnectionState(bt) == BluetoothProfile.STATE_CONNECTING) {
                isConnecting = true;
            } else if (mBluetoothHeadset != null && mBluetoothHeadset.getConnectionState(bt) == BluetoothProfile.STATE_CONNECTING) {
                isConnecting = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return isConnecting;
    }

    /**
     * Only the A2DP and headset connection states are consulted; the bond state is not.
     */
    public synchronized static boolean isDeviceDisconnecting(BluetoothDevice bt) {
        boolean isDisconnecting = false;

        try {
            if (mBluetoothA2dp != null && mBluetoothA2dp.getConnectionState(bt) == BluetoothProfile.STATE_DISCONNECTING) {
                isDisconnecting = true;
            } else if (mBluetoothHeadset != null && mBluetoothHeadset.getConnectionState(bt) == BluetoothProfile.STATE_DISCONNECTING) {
                isDisconnecting = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return isDisconnecting;
    }

    /**
     * Replaces two fixed advertised names with display names and returns any other name unchanged;
     * a device with a null name throws.
     */
    public static String setBLEDongleName(BluetoothDevice bluetoothDevice) {
        String name = bluetoothDevice.getName();
        if (name.equalsIgnoreCase("Control for GH0380")) {
            name = "Creative SXFI THEATER";
        } else if (name.equalsIgnoreCase("Control for SB1810")) {
            name = "Sound Blaster X3";
        }

        return name;
    }

    /**
     * Reads the default adapter directly instead of the cached one. It returns true only when the
     * A2DP profile is connected and the adapter is enabled; any exception, such as a missing
     * adapter, gives false.
     */
    public static boolean isBluetoothConnected() {
        boolean isConnected = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            // To check if a Bluetooth Device is Connected to the Phone
            if (a2dp == BluetoothAdapter.STATE_CONNECTED) {
                isConnected = true;
            }
            boolean btEnabled = bluetoothAdapter.isEnabled();
            Log.d(TAG, "isConnected " + isConnected + " btEnabled " + btEnabled);
            return isConnected && btEnabled;
        } catch (Exception e) {
            e.printStackTrace();
            isConnected = false;
        }
        return isConnected;
    }
}
