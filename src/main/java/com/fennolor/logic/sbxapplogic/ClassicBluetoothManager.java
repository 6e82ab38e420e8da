/*
 * Runs a classic Bluetooth inquiry and passes each discovered device and each A2DP connection
 * state change to one listener. getInstance hands out one shared object that holds the application
 * context. init sets the listener, start registers the broadcast receiver once and then restarts
 * discovery, and stop cancels discovery and unregisters the receiver. mIsReceiverRegistered keeps
 * register and unregister paired, so repeated starts or stops neither register twice nor
 * unregister a receiver that is not registered.
 */
package com.fennolor.logic.sbxapplogic;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fennolor.apps.xficonnect.Log;

/**
 * Classic Bluetooth scanning for the add-device screen: while scanning it runs a Bluetooth
 * inquiry and hands its listener each device found and each A2DP connection change
 * (connecting, connected, disconnected).
 */
public class ClassicBluetoothManager {
    private static final String TAG = "SbxAppLogic.ClassicBluetoothManager";

    private static ClassicBluetoothManager INSTANCE = null;

    private final Context mAppContext;
    private BluetoothDeviceListener mListener = null;
    private boolean mIsReceiverRegistered = false;

    public interface BluetoothDeviceListener {
        void onClassicDeviceDiscovered(BluetoothDevice bluetoothDevice);

        void onDeviceConnectedToProfile(BluetoothDevice bluetoothDevice);

        void onDeviceDisconnected(BluetoothDevice bluetoothDevice);

        void onDeviceConnecting(BluetoothDevice bluetoothDevice);
    }

    private ClassicBluetoothManager(Context context) {
        // Keeps the application context, which outlives any screen, so the receiver registered on
        // it stays valid for as long as the singleton lives.
        mAppContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; once it exists, the
     * context passed to later calls is ignored.
     */
    public static synchronized ClassicBluetoothManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ClassicBluetoothManager(context);
        }
        return INSTANCE;
    }

    /** The listener that gets the scan and connection events from now on. */
    public void init(BluetoothDeviceListener listener) {
        mListener = listener;
    }

    public void startScanningClassicBluetoothDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, nothing is registered and the listener gets no
        // events at all.
        if (adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "[startScanningClassicBluetoothDevices] Bluetooth is off.");
            return;
        }
        if (!mIsReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            mAppContext.registerReceiver(mReceiver, filter);
            mIsReceiverRegistered = true;
        }
        // Cancels an inquiry already running so that startDiscovery begins a fresh one; a false
        // result is only logged.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        boolean started = adapter.startDiscovery();
        Log.d(TAG, "[startScanningClassicBluetoothDevices] started " + started);
    }

    public void stopScanningClassicBluetoothDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        if (mIsReceiverRegistered) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the flag guards this call as well as the one in start.
            mAppContext.unregisterReceiver(mReceiver);
            mIsReceiverRegistered = false;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Read once into a local, so an init call on another thread cannot change the listener
            // between the null check and the callback.
            BluetoothDeviceListener listener = mListener;
            if (device == null || listener == null) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                listener.onClassicDeviceDiscovered(device);
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing state extra defaults to disconnected and is reported as a disconnect;
                // any other state, such as disconnecting, reaches no callback.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                Log.d(TAG, "[onReceive] A2DP state " + state + " " + device.getAddress());
                if (state == BluetoothProfile.STATE_CONNECTING) {
                    listener.onDeviceConnecting(device);
                } else if (state == BluetoothProfile.STATE_CONNECTED) {
                    listener.onDeviceConnectedToProfile(device);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    listener.onDeviceDisconnected(device);
                }
            }
        }
    };
}
