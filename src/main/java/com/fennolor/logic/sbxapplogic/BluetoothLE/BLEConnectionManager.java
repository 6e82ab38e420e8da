/*
 * Keeps one shared manager that scans for Bluetooth LE peripherals, connects to one, and exchanges
 * byte messages with it through a write characteristic and a read characteristic of a single GATT
 * service. startScanningBLEDevices runs an LE scan that stops after SCAN_PERIOD, and
 * leScanCallback reports each newly seen named device to the BLEListener given to init.
 * connectToBLEDevice closes the previous link, rescans briefly, then opens a GATT connection whose
 * BLECentralGattCallBack discovers services and, only when SERVICE_UUID is present, stores the
 * client in mGatt, turns on notifications and announces the connection by listener and broadcast.
 * After that, writeValue sends bytes, and notifications on the read characteristic reach
 * onDataRead either directly or, after a status header, through a follow-up read. init must run
 * before scanning or connecting, because the callbacks call mBLEListener without a null check.
 */
package com.fennolor.logic.sbxapplogic.BluetoothLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fennolor.logic.sbxapplogic.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Only one instance exists per process; getInstance builds it with the first Context it is given
 * and ignores any later Context.
 */
public class BLEConnectionManager {
    private static final String TAG = "BLEConnectionManager";
    /**
     * Service the peripheral must offer: onServicesDiscovered adopts a connection only if it is
     * found, and writeValue and readValue look up their characteristics through it.
     */
    public static final UUID SERVICE_UUID =
            UUID.fromString("B7860001-11B8-B681-6343-5A6C2286633F");
    /**
     * Characteristic that writeValue fills with outgoing bytes.
     */
    public static final UUID CREATIVE_WRITE_UUID =
            UUID.fromString("b7860002-11b8-b681-6343-5a6c2286633f");
    /**
     * Characteristic the app subscribes to; both its notifications and its explicit reads end in
     * onDataRead.
     */
    public static final UUID CREATIVE_READ_UUID =
            UUID.fromString("b7860003-11b8-b681-6343-5a6c2286633f");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it on the read characteristic asks the peripheral to send notifications.
     */
    public static final UUID CLIENT_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds between starting a scan and the delayed stop posted by startScanning, so each
     * scan lasts at most 20 seconds unless stopped sooner.
     */
    private static final long SCAN_PERIOD = 20000; //scanning period

    private static BLEConnectionManager INSTANCE = null;
    /**
     * Holds the scan-timeout runnable; startScanning drops its pending callbacks before replacing
     * it, so only the newest scan's timeout runs.
     */
    Handler mHandler;
    BluetoothManager bluetoothManager;
    /**
     * Set only in onServicesDiscovered once SERVICE_UUID is found and cleared by disconnect or a
     * new connected state; writeValue and readValue do nothing while it is null.
     */
    private BluetoothGatt mGatt;
    /**
     * Both characteristic fields are filled during service discovery and are used to enable
     * notifications on the read side.
     */
    private BluetoothGattCharacteristic mCharactersticWrite;
    private BluetoothGattCharacteristic mCharactersticRead;
    private BLECentralGattCallBack mBleCentralGattCallBack;
    /**
     * Devices already reported in the current scan; startScanningBLEDevices clears it, so each
     * scan reports a device at most once.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();

    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private BLEListener mBLEListener;
    private BluetoothGattDescriptor mDescriptor;

    /**
     * Advertising data type codes from the Bluetooth assigned numbers; getServiceUUID looks up
     * only EBLE_128BitUUIDCom and EBLE_32BitUUIDCom in the map ParseRecord builds.
     */
    static final int EBLE_FLAGS = 0x01;
    static final int EBLE_16BitUUIDInc = 0x02;
    static final int EBLE_16BitUUIDCom = 0x03;
    static final int EBLE_32BitUUIDInc = 0x04;
    static final int EBLE_32BitUUIDCom = 0x05;
    static final int EBLE_128BitUUIDInc = 0x06;
    static final int EBLE_128BitUUIDCom = 0x07;
    static final int EBLE_SHORTNAME = 0x08;
    static final int EBLE_LOCALNAME = 0x09;
    static final int EBLE_TXPOWERLEVEL = 0x0A;
    static final int EBLE_DEVICECLASS = 0x0D;//not apply in LE
    static final int EBLE_SIMPLEPAIRHASH = 0x0E;	// Secure Simple Pairing Hash C from P192(BR/EDR)
    static final int EBLE_SIMPLEPAIRRAND = 0x0F;	// Secure Simple Pairing Randomizer R from P192(BR/EDR)
    static final int EBLE_DEVICEID = 0x10;
    static final int EBLE_SECURITYMANAGER = 0x11;
    static final int EBLE_SLAVEINTERVALRA = 0x12;
    static final int EBLE_16BitSSUUID = 0x14;
    static final int EBLE_128BitSSUUID = 0x15;
    static final int EBLE_SERVICEDATA = 0x16;
    static final int EBLE_PTADDRESS = 0x17;
    static final int EBLE_RTADDRESS = 0x18;
    static final int EBLE_APPEARANCE = 0x19;
    static final int EBLE_PAIRINGHASH = 0x1D;	        // Secure Simple Pairing Hash C from P256(LE)
    static final int EBLE_PAIRINGRAND = 0x1E;	        // Secure Simple Pairing Randomizer R from P256(LE)
    static final int EBLE_DEVADDRESS = 0x1B;
    static final int EBLE_LEROLE = 0x1C;
    static final int EBLE_32BitSSUUID = 0x1F;
    static final int EBLE_32BitSERDATA = 0x20;
    static final int EBLE_128BitSERDATA = 0x21;
    static final int EBLE_SECCONCONF = 0x22;	        // Secure Connections Confirmation C from P256(LE)
    static final int EBLE_SECCONRAND = 0x23;	        // Secure Connections Random R from P256(LE)
    static final int EBLE_3DINFDATA = 0x3D;
    static final int EBLE_MANDATA = 0xFF;

    /**
     * Callbacks from the manager to the app; onConnectionChanged for a connection is posted to the
     * main looper, while the disconnect call runs on the thread that delivers the GATT callback.
     */
    public interface BLEListener {
        //1.device connection
        void onConnectionChanged(BluetoothDevice device, int connectionStatus);

        //2.device bluetooth state change
        void onBluetoothStateChange(int state);

        //3.scanning functions
        void onBLEScanResult(final BluetoothDevice device, final int rssi);

        void onBLEScanningStop();

        void onBLEScanningStart();

        /**
         * Gets the raw read-characteristic value, either from a notification or from the read that
         * follows a status header.
         */
        void onDataRead(final byte[] value);

    }

    /**
     * getAdapter yields null on hardware without Bluetooth, which startScanningBLEDevices checks
     * before scanning.
     */
    private BLEConnectionManager(Context mContext) {
        this.mContext = mContext;
        bluetoothManager =
                (BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mBleCentralGattCallBack = new BLECentralGattCallBack();
    }

    /**
     * synchronized so two threads calling at once cannot build two instances.
     */
    public static synchronized BLEConnectionManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BLEConnectionManager(context);
            Log.v(TAG, "[BLEManager] Instantiated.");
        }
        return INSTANCE;
    }

    public void init(BLEListener listener) {
        mBLEListener = listener;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    /**
     * Clearing deviceList first lets devices seen in an earlier scan be reported again; with no
     * adapter it only shows a toast.
     */
    public void startScanningBLEDevices() {
        deviceList.clear();
        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, "Sorry device doesn't support bluetooth",
                    Toast.LENGTH_SHORT).show();
        } else {
            startScanning();
        }
    }

    public void connect(BluetoothDevice mBluetoothDevice) {
        connectToBLEDevice(mBluetoothDevice);
    }

    /**
     * Returns true once Android accepts a write request, not when the peripheral confirms it;
     * onCharacteristicWrite only logs that. It returns false without trying when Bluetooth is off,
     * no connection is adopted, or the service or characteristic is missing.
     */
    public boolean writeValue(final byte[] values) {
        Log.v(TAG, "writeValue mBluetoothAdapter isEnable " + mBluetoothAdapter.isEnabled());
        boolean bSucess = false;
        if (mBluetoothAdapter.isEnabled() && mGatt != null) {
            BluetoothGattService gattService = mGatt.getService(SERVICE_UUID);
            if (gattService != null) {
                BluetoothGattCharacteristic characteristic =
                        gattService.getCharacteristic(CREATIVE_WRITE_UUID);
                if (characteristic != null) {
                    // The value is set once before the loop, so every retry sends the same bytes.
                    characteristic.setValue(values);

                    int numOfTry = 0;
                    // numOfTry goes 0 to 9 before the check fails, so there are at most 10
                    // attempts, each failure followed by a 50 ms sleep, blocking the caller up to
                    // about 500 ms.
                    while (!bSucess && numOfTry++ < 10) {
                        bSucess = mGatt.writeCharacteristic(characteristic);
                        if (!bSucess) {
                            Log.w(TAG, "fail to init characteristic write, retry " + numOfTry);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return bSucess;
    }

    /**
     * disconnect then close releases the adopted client; clearing mGatt makes later writes and
     * reads return false. With nothing adopted it does nothing.
     */
    public void disconnect() {
        try {
            Log.d(TAG, "disconnect");
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new instance is passed to each connectGatt call in connectToBLEDevice; all instances share
     * the outer manager's fields.
     */
    public class BLECentralGattCallBack extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Intent intent = new Intent();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Clearing mGatt for this client makes the loop below wait until discovery on this
                // connection adopts it again.
                if (mGatt == gatt) {
                    mGatt = null;
                }
                int called = 10;
                // called starts at 10 and drops once per try, so discoverServices runs at most 10
                // times, 200 ms apart, holding the callback thread for up to about 2 seconds; the
                // loop ends early as soon as mGatt is non-null.
                while (called > 0) {
                    if (mGatt == null) {
                        called--;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        gatt.discoverServices();
                        Log.d(TAG, "Called " + called);
                    } else {
                        break;
                    }
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mBLEListener.onConnectionChanged(gatt.getDevice(),
                                                 BluetoothProfile.STATE_DISCONNECTED);
                intent.setAction("com.fennolor.logic.action.ACTION_ON_GATT_DISCONNECTED");
            }
            intent.putExtra("BLE_DEVICE", gatt.getDevice());
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Intent intent = new Intent();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServicesDiscovered not GATT_SUCCESS");
                intent.putExtra("BLE_DEVICE", gatt.getDevice());
                intent.setAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
                mContext.sendBroadcast(intent);
                return;
            }

            // The connection is adopted only when the expected service exists. Otherwise mGatt
            // stays null, no connected event is sent and the client is closed.
            BluetoothGattService gattService = gatt.getService(BLEConnectionManager.SERVICE_UUID);
            if (gattService != null) {
                mGatt = gatt;

                mCharactersticWrite =
                        gattService.getCharacteristic(BLEConnectionManager.CREATIVE_WRITE_UUID);
                mCharactersticRead =
                        gattService.getCharacteristic(BLEConnectionManager.CREATIVE_READ_UUID);

                // Both characteristics must carry the expected UUIDs before notifications are
                // enabled and the connection is announced.
                if (mCharactersticRead.getUuid().equals(
                        BLEConnectionManager.CREATIVE_READ_UUID) &&
                        mCharactersticWrite.getUuid().equals(
                                BLEConnectionManager.CREATIVE_WRITE_UUID)) {
                    // setCharacteristicNotification lets Android deliver notifications locally,
                    // and the descriptor write asks the peripheral to send them; without either,
                    // onCharacteristicChanged is never called.
                    suscribeToNotifications(gatt);
                    enableNotificationValuesOnRemoteDevice(gatt);

                    // The listener call is posted to the main looper so app code can touch the UI.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBLEListener.onConnectionChanged(gatt.getDevice(),
                                                             BluetoothProfile.STATE_CONNECTED);
                        }
                    });

                    intent.putExtra("BLE_DEVICE", gatt.getDevice());
                    intent.setAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
                    mContext.sendBroadcast(intent);
                }
            } else {
                gatt.close();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            try {
                String uuid = characteristic.getUuid().toString();
                printByte("MSG_CHARACTERISTIC_CHANGE uuid " + uuid, characteristic.getValue());

                if (uuid.equalsIgnoreCase(CREATIVE_READ_UUID.toString())) {
                    byte[] byteMessage = characteristic.getValue();
                    Log.v(TAG, "buffer length " + byteMessage.length);
                    int length = byteMessage.length;
                    if (length >= 0) {
                        if (length >= 3 && byteMessage[0] == 0x5a && byteMessage[1] == 0x2 && byteMessage[2] == 0x0) {
                            // status header: read the characteristic for the full data
                            readValue();
                        } else {
                            if (mBLEListener != null) {
                                Log.v(TAG, String.valueOf(characteristic.getValue()));
                                mBLEListener.onDataRead(characteristic.getValue());
                            }
                        }

                    }
                } else {
                    Log.w(TAG, "not match read UUID");
                }
                Log.v(TAG, "end");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.v(TAG, "onCharacteristicRead");
            // the full data that a 5A 02 00 notification asked to be read
            if (status == BluetoothGatt.GATT_SUCCESS && mBLEListener != null) {
                mBLEListener.onDataRead(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.v(TAG, "onCharacteristicWrite");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.v(TAG, "onDescriptorWrite");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                     int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.v(TAG, "onDescriptorRead");
        }
    }

    /**
     * Splits a raw advertisement into structures of a length byte, a type byte and data, where
     * length counts the type byte plus the data. For bytes 03 03 0F 18 it stores type 3 mapped to
     * "180F". Parsing stops at a zero length, a structure running past the array, or type 0; a
     * repeated type keeps the last data. Keys are the type byte as a signed int.
     */
    private static Map<Integer, String> ParseRecord(byte[] scanRecord) {

        Map<Integer, String> returnedRecord = new HashMap<>();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            //Done once we run out of records
            if (length == 0) {
                break;
            }
            //Done if the record runs past the end of the scan data
            if (length > scanRecord.length - index) {
                break;
            }

            int type = scanRecord[index];
            //Done if our record isn't a valid type
            if (type == 0) {
                break;
            }

            byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);

            // A structure of length 1 has a type but no data and is left out of the map.
            if (data != null && data.length > 0) {
                StringBuilder hex = new StringBuilder(data.length * 2);
                // print UUID as little endian
                for (int i = data.length - 1; i >= 0; i--) {
                    hex.append(String.format("%02X", data[i]));
                }
                returnedRecord.put(type, hex.toString());
            }

            index += length;
        }
        return returnedRecord;
    }

    /*
    returns service UUID according to scanrecord field
     */
    public static String getServiceUUID(Map<Integer, String> parsedRecord) {
        String serviceUUID = "";
        if (parsedRecord.containsKey(EBLE_128BitUUIDCom)) {
            String temp = parsedRecord.get(EBLE_128BitUUIDCom).toString();
            serviceUUID = temp.substring(0, 8) + "-" + temp
                    .substring(8, 12) + "-" + temp.substring(12, 16) + "-"
                    + temp.substring(16, 20) + "-" + temp.substring(20, temp.length());
        } else {
            if (parsedRecord.containsKey(EBLE_32BitUUIDCom)) {
                String temp = parsedRecord.get(EBLE_32BitUUIDCom).toString();
                // extending for 128 bit standard
                serviceUUID = temp + "-0000-1000-8000-00805f9b34fb";
            }
        }
        return serviceUUID;
    }

    /**
     * Falls back to the name in the advertisement when the device reports none, and reports a
     * device only if it has a name and address and is not already in deviceList.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    Map<Integer, String> record = ParseRecord(scanRecord);
                    String deviceId = getServiceUUID(record);
                    BleAdvertisedData badata = BLEUtils.parseAdertisedData(scanRecord);
                    String deviceName = device.getName();
                    if (device.getName() == null) {
                        deviceName = badata.getName();
                    }

                    if (!deviceList.contains(device) && deviceName != null &&
                            device.getAddress() != null) {
                        Log.d(TAG, device.getName() + ":" + device.getAddress());

                        deviceList.add(device);
                        Log.d(TAG, device.getName() + " :" + device.getAddress());

                        mBLEListener.onBLEScanResult(device, rssi);
                    }
                }
            };

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one. When Bluetooth is off it stops any scan rather than starting one, and nothing is
     * reported to the listener.
     */
    private void startScanning() {
        if (mBluetoothAdapter.isEnabled()) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                }
            }, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(leScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(leScanCallback);

        }
    }

    public void stopScanning() {
        try {
            Log.d(TAG, "stopScan");
            mBluetoothAdapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops scanning, closes the adopted connection, starts a fresh scan, blocks the calling
     * thread for 3 seconds, stops the scan, then connects with autoConnect true, which lets
     * Android connect whenever the device comes in range rather than failing at once.
     */
    public void connectToBLEDevice(BluetoothDevice blemDevice) {
        mBluetoothAdapter.stopLeScan(leScanCallback);
        disconnect();
        startScanningBLEDevices();

        try {
            Thread.sleep(3000);
            stopScanning();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        blemDevice.connectGatt(mContext, true, new BLECentralGattCallBack());
    }

    /**
     * Writes a fixed 4-byte command to the write characteristic; the write result is ignored.
     */
    public void checkForDeviceConnected() {
        byte[] mCheckForConnected = hexStringToByteArray("5A0E0101");
        writeValue(mCheckForConnected);
    }

    /**
     * Converts each pair of hex digits into one byte, for example "0A1F" to {0x0A, 0x1F}. An
     * odd-length string throws StringIndexOutOfBoundsException on the last pair, and a non-hex
     * digit contributes -1 from Character.digit.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) +
                    Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Logs values as space-separated two-digit hex, such as "5A 02 00 "; a null array throws
     * inside the try and is only printed.
     */
    private void printByte(String tag, byte[] values) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte value : values) {
                s.append(String.format("%02X ", value));
            }
            Log.v(TAG, tag + " Value - " + s);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after service discovery has set mCharactersticRead; the result of the write arrives
     * in onDescriptorWrite, which only logs it.
     */
    private void enableNotificationValuesOnRemoteDevice(BluetoothGatt gatt) {
        mDescriptor = mCharactersticRead.getDescriptor(CLIENT_CONFIG);
        mDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(mDescriptor);
    }

    /**
     * Starts an asynchronous read; the value arrives in onCharacteristicRead. Returns false when
     * Bluetooth is off, nothing is adopted, or the service or characteristic is missing.
     */
    private boolean readValue() {
        Log.v(TAG, "readValue");
        boolean success = false;
        if (mBluetoothAdapter.isEnabled() && mGatt != null) {
            BluetoothGattService gattService = mGatt.getService(SERVICE_UUID);
            if (gattService != null) {
                BluetoothGattCharacteristic characteristic =
                        gattService.getCharacteristic(BLEConnectionManager.CREATIVE_READ_UUID);
                if (characteristic != null) {
                    success = mGatt.readCharacteristic(characteristic);

                }
            }
        }
        return success;
    }

    private void suscribeToNotifications(BluetoothGatt gatt) {
        gatt.setCharacteristicNotification(mCharactersticRead, true);
    }

    /**
     * Asks the system for all GATT-connected devices, including ones not connected by this
     * manager, and keeps those whose name DeviceUtils.isMegatronWii accepts.
     */
    public List<BluetoothDevice> getListOfConnectedCreativeDevices() {
        List<BluetoothDevice> devices =
                bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        List<BluetoothDevice> creativeDevices = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (DeviceUtils.isMegatronWii(devices.get(i).getName())) {
                creativeDevices.add(devices.get(i));
            }
        }
        return creativeDevices;
    }
}
