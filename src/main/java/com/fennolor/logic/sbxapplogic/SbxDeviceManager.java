package com.fennolor.logic.sbxapplogic;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxRemoteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The app-wide entry to the device: it holds the one SbxDevice every screen reads, the remote
 * manager that talks to it, and the app parts (clients) that keep it in use.
 */
public class SbxDeviceManager {
    private static final String TAG = "SbxAppLogic.SbxDeviceManager";
    private static final String PREFERENCES = "SbxDeviceManager";
    private static final String KEY_NEW_DEVICE_ADDRESS = "newDeviceAddress";
    private static final int MSG_REFRESH_DEVICE = 1;

    /** Set when the Bluetooth or Wi-Fi state changed, so the next refresh looks again. */
    public static boolean REFRESH_BLUETOOTH = false;
    public static boolean REFRESH_WIFI = false;
    /** Set while a factory reset the user asked for is under way. */
    public static boolean IS_RESET_CLICKED = false;

    private static SbxDeviceManager INSTANCE = null;

    public boolean mIsAppRunning = false;

    private Context mAppContext = null;
    private final SbxDevice mDevice = new SbxDevice();
    private SbxRemoteManager mRemoteManager = null;
    private final HashSet<String> mClients = new HashSet<String>();
    private Handler mHandler = null;

    private SbxDeviceManager() {
    }

    public static synchronized SbxDeviceManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SbxDeviceManager();
        }
        return INSTANCE;
    }

    /** The first call sets the manager up; later calls change nothing. */
    public synchronized void init(Context context) {
        if (mAppContext != null) {
            return;
        }
        mAppContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH_DEVICE) {
                    refreshDevice();
                }
            }
        };
        mRemoteManager = new SbxRemoteManager();
        mRemoteManager.init(mAppContext, this, mDevice);
        Log.d(TAG, "[init]");
    }

    public ApplicationConfig getAppConfig() {
        return ApplicationConfig.APPCONFIG;
    }

    public SbxDevice getDevice() {
        return mDevice;
    }

    public IRemoteManager getRemoteManager() {
        return mRemoteManager;
    }

    /** The connection types whose devices SbxSppCommandManager drives. */
    public boolean isSbxSppDeviceType(int type) {
        return type == SbxData.DeviceType.DEVICE_BLUETOOTH_SBX || type == SbxData.DeviceType.DEVICE_WIFI_SBX
                || type == SbxData.DeviceType.DEVICE_TYPE_BLE;
    }

    /**
     * Makes device the one in use (its identity is copied into the shared SbxDevice, which every
     * screen holds); null takes the Bluetooth device the phone is connected to. connect opens the
     * link at once.
     */
    public void setDevice(SbxConnectionManager.Device device, boolean connect) {
        if (device == null) {
            BluetoothDevice connected = BluetoothUtils.getConnectedA2dpDevice(mAppContext);
            if (connected == null || !getAppConfig().isSupportedBluetoothName(connected.getName(), connected.getAddress())) {
                Log.d(TAG, "[setDevice] no supported Bluetooth device connected.");
                return;
            }
            device = new SbxConnectionManager.Device();
            device.TYPE = SbxData.DeviceType.DEVICE_BLUETOOTH_SBX;
            device.NAME = connected.getName();
            device.FRIENDLY_NAME = BluetoothUtils.getBluetoothFriendlyName(connected);
            device.ADDRESS = connected.getAddress();
            device.BLUETOOTHDEVICE = connected;
        }
        boolean changed = mDevice.ADDRESS == null || !mDevice.ADDRESS.equalsIgnoreCase(device.ADDRESS)
                || mDevice.TYPE != device.TYPE;
        if (changed && isDeviceConnected()) {
            disconnect(0);
        }
        mDevice.TYPE = device.TYPE;
        mDevice.NAME = device.NAME;
        mDevice.FRIENDLY_NAME = device.FRIENDLY_NAME;
        mDevice.ADDRESS = device.ADDRESS;
        mDevice.BLUETOOTHDEVICE = device.BLUETOOTHDEVICE;
        if (connect) {
            connect(mDevice.ADDRESS);
        }
        sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
    }

    public void connect(String address) {
        mRemoteManager.connect(address);
    }

    public void disconnect(int delay) {
        mRemoteManager.disconnect(delay);
    }

    public boolean isDeviceConnected() {
        return mRemoteManager != null && mRemoteManager.isDeviceConnected();
    }

    /** 11 connected, 12 connecting, 13 disconnected, 14 the device is held by another host. */
    public int getDeviceState() {
        return mRemoteManager.getDeviceState();
    }

    /** An app part that uses the device; with connect, the device in use is looked up and linked. */
    public synchronized void registerClient(String name, boolean connect) {
        mClients.add(name);
        if (connect) {
            fireRefreshDevice(0);
        }
    }

    /** When the last app part leaves, the link is closed. */
    public synchronized void unregisterClient(String name) {
        mClients.remove(name);
        if (mClients.isEmpty() && isDeviceConnected()) {
            disconnect(0);
        }
    }

    /** Looks again, after delay ms, for the device in use and links it (see refreshDevice). */
    public void fireRefreshDevice(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH_DEVICE);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICE, delay);
        }
    }

    /**
     * The device in use follows the phone's Bluetooth connection: a supported device connected
     * over A2DP becomes it and its command link is opened, also in place of an open link once the
     * Bluetooth state has changed.
     */
    private void refreshDevice() {
        boolean changed = REFRESH_BLUETOOTH;
        REFRESH_BLUETOOTH = false;
        BluetoothDevice connected = BluetoothUtils.getConnectedA2dpDevice(mAppContext);
        if (connected != null && getAppConfig().isSupportedBluetoothName(connected.getName(), connected.getAddress())
                && (!isDeviceConnected() || changed && !connected.getAddress().equalsIgnoreCase(mDevice.ADDRESS))
                && getDeviceState() != 12) {
            setDevice(null, true);
        } else {
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
        }
    }

    /** The addresses of the devices the app has set up, most recent last. */
    public ArrayList<String> getNewDeviceAddress(Context context) {
        String stored = preferences(context).getString(KEY_NEW_DEVICE_ADDRESS, "");
        ArrayList<String> addresses = new ArrayList<String>();
        if (!stored.isEmpty()) {
            addresses.addAll(Arrays.asList(stored.split(",")));
        }
        return addresses;
    }

    public void setNewDeviceAddress(Context context, ArrayList<String> addresses) {
        preferences(context).edit().putString(KEY_NEW_DEVICE_ADDRESS, TextUtils.join(",", addresses)).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(mAppContext.getPackageName());
        mAppContext.sendBroadcast(intent);
    }

    public void sendBroadcast(String action, String key, int value) {
        Intent intent = new Intent(action);
        intent.setPackage(mAppContext.getPackageName());
        intent.putExtra(key, value);
        mAppContext.sendBroadcast(intent);
    }
}
