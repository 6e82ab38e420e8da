/*
 * Lists nearby BLE devices for the user to pick, drives a connection attempt through the shared
 * device manager, and offers a short probe connection from each row's play button. onResume
 * registers a broadcast receiver and starts a scan. Scan results that pass the name check and are
 * not remembered become rows in the DISCONNECTED state. Tapping a row hands the device to the
 * device manager, marks the row CONNECTING and arms a 30 s timeout on mHandler. Connection,
 * connection-mode and GATT-disconnect broadcasts then move the row to CONNECTED, which closes the
 * page after 2 s, or back to DISCONNECTED. The play button opens a separate GATT connection that
 * enables notifications, asks the device which indication types it supports, writes one back, and
 * is closed after 4 s; mConnectingDevice marks an attempt in progress, and onPause ends any
 * pending attempt through the timeout path.
 */
package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.Adapter.AdapterBLEDevices;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.logic.sbxapplogic.BluetoothLE.BLEConnectionManager;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BLEConnectionFragment extends Fragment implements BLEConnectionManager.BLEListener, AdapterBLEDevices.BLEDeviceCallback {
    private static final String TAG = "BLEConnectionFragment";
    /**
     * Message code that returns to the connection page; refreshDeviceList sends it 2 s after a
     * connected device is marked.
     */
    private static final int CLOSE_BLE_FRAGMENT = 5;
    private static final int NOTIFY_ADAPTER = 6;
    /**
     * Guards register and unregister, so the receiver is registered at most once and is
     * unregistered only while registered.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    /**
     * Message code that ends a connection attempt. It is sent 30 s after a row tap, from the
     * pairing dialog's cancel text, and from onPause.
     */
    private static final int MSG_CONNECTING_TIME_OUT = 1000;

    /**
     * Row state strings kept in Device.mDeviceState. A row goes DISCONNECTED, then CONNECTING on
     * tap, then CONNECTED or back to DISCONNECTED on timeout.
     */
    public static final String DISCONNECTED = "ble_state_disconnected";
    public static final String CONNECTED = "ble_state_connected";
    public static final String CONNECTING = "ble_state_connecting";

    AdapterBLEDevices adapterBLEDevices;
    RecyclerView recycler_btDevices;
    int position;

    /**
     * Row whose connection is pending. While it is non-null, onBLEDeviceClick ignores taps. It is
     * cleared on timeout, when the connected broadcast accepts the device, or when connection mode
     * is reported enabled.
     */
    private SbxConnectionManager.Device mConnectingDevice;
    private SbxConnectionManager mConnectionManager;
    private SbxDeviceManager mDeviceManager;
    BLEConnectionManager bleConnectionManager;
    private View mBottomBar2View;

    AlertDialog.Builder alertDialogProgressBuilder;
    AlertDialog alertDialogProgress;

    /**
     * GATT client for the play-button probe only, separate from the device manager's connection;
     * writeValue sends through it.
     */
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharactersticWrite;
    private BluetoothGattCharacteristic mCharactersticRead;
    private BluetoothGattDescriptor mDescriptor;

    Dialog pairingDialog;
    /**
     * Allows the connection-mode query to be retried. It is set false when the pairing dialog is
     * closed because connection mode turned on, and set true again by the timeout handler.
     */
    private boolean runConnectionMode = true;

    private AlertDialog mAlertDetails;
    private SbxDevice mDevice;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Managers are fetched here and again in onResume. init registers this fragment as the
        // listener that receives scan results.
        mConnectionManager = SbxConnectionManager.getInstance(getContext());
        mDeviceManager = AppServices.getInstance().getDeviceManager();

        bleConnectionManager = BLEConnectionManager.getInstance(getContext());
        bleConnectionManager.init(BLEConnectionFragment.this);

        // bottombar2 opens the system Bluetooth settings when tapped; updateBottomBar controls
        // whether it is visible.
        mBottomBar2View = getView().findViewById(R.id.bottombar2);
        if (mBottomBar2View != null) {
            mBottomBar2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If no activity handles the settings action, startActivity throws
                        // ActivityNotFoundException, which is caught and logged.
                        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        // mDevice is read once per resume; broadcast cases 1 and 3 read its TYPE and
        // CONNECTION_MODE.
        mDevice = mDeviceManager.getDevice();
        mConnectionManager = SbxConnectionManager.getInstance(getContext());

        bleConnectionManager = BLEConnectionManager.getInstance(getContext());
        bleConnectionManager.init(BLEConnectionFragment.this);

        // The receiver is registered before scanning starts, so adapter-state and connection
        // broadcasts during this visit reach the list.
        registerMainIntentReceiver();

        // Old rows are cleared so that the list holds only what this scan and the connected-device
        // pass below report.
        if (adapterBLEDevices!=null) {
            adapterBLEDevices.getList().clear();
        }
        bleConnectionManager.startScanningBLEDevices();
        // Devices already connected are fed through onBLEScanResult with rssi -1, so they pass the
        // same filter and appear as ordinary rows.
        if(bleConnectionManager.getListOfConnectedCreativeDevices().size() > 0) {
            List<BluetoothDevice> devices = bleConnectionManager.getListOfConnectedCreativeDevices();

            for(int i = 0 ; i < devices.size() ; i++) {
                onBLEScanResult(devices.get(i), -1);
            }
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment;
     * every delayed step of the connection flow runs through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_BLE_FRAGMENT:
                    try {
                        // The page is left only when the connection manager does not report a new
                        // device.
                        if ((mConnectionManager != null) && !mConnectionManager.isNewDevice()) {
                            MainActivity.goBackConnectionPage(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CONNECTING_TIME_OUT:
                    // Removes any still-queued timeout, so an early send from cancel or onPause is
                    // not followed by the 30 s one.
                    removeMessages(MSG_CONNECTING_TIME_OUT);
                    if (pairingDialog != null && pairingDialog.isShowing()) {
                        pairingDialog.dismiss();
                        pairingDialog = null;
                    }

                    // With no attempt pending, the message only closes the pairing dialog.
                    if (mConnectingDevice != null) {
                        runConnectionMode = true;
                        // Undoes the attempt: the device is forgotten, the manager's device is
                        // cleared and disconnected, and retries are allowed again.
                        mConnectionManager.removeRememberedDevice(mConnectingDevice);
                        mDeviceManager.setDevice(null, false);
                        mDeviceManager.disconnect(0);
                        // If the row is still listed, it is reset to DISCONNECTED in place.
                        // Otherwise the list is emptied and rebuilt from a fresh scan.
                        int index = searchForDevice(mConnectingDevice.BLUETOOTHDEVICE);
                        if (index >= 0) {
                            // device is the same object as mConnectingDevice, kept so the row can
                            // be updated after the field is cleared.
                            SbxConnectionManager.Device device = mConnectingDevice;
                            device.mDeviceState = DISCONNECTED;
                            mConnectingDevice = null;
                            adapterBLEDevices.notifyItemChanged(index, device);
                        } else {
                            mConnectingDevice = null;
                            adapterBLEDevices.getList().clear();
                            bleConnectionManager.startScanningBLEDevices();
                        }
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Actions are first mapped to small ids. An action not listed keeps -1 and matches no
            // case below.
            final String action = data.getAction();
            if (action == null) {
                return;
            }

            int actionId = -1;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    actionId = 0;
                    break;
                case "com.fennolor.logic.sbxapplogic.action.OnDeviceConnected":
                    actionId = 1;
                    break;
                case "com.fennolor.logic.action.ACTION_ON_GATT_DISCONNECTED":
                    actionId = 2;
                    break;
                case "com.fennolor.logic.action.ACTION_ON_CONNECTION_MODE_CALLBACK":
                    actionId = 3;
                    break;
            }

            switch (actionId) {
                case 0:
                    Log.d(TAG, "[BroadcastListener] BluetoothAdapter.ACTION_STATE_CHANGED");
                    updateBottomBar();
                    // EXTRA_STATE defaults to -1. Any state other than STATE_ON, including -1 and
                    // the turning states, takes the disconnect branch.
                    final int state = data.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if(state == BluetoothAdapter.STATE_ON) {
                        try {
                            bleConnectionManager.startScanningBLEDevices();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            bleConnectionManager.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    Log.d(TAG, "[mBroadcastListener] recv ACTION_ON_DEVICE_CONNECTED.");
                    // Acts only when the manager's device has type 100, the code onBLEScanResult
                    // assigns. One name check leads to the connection-mode query and pairing
                    // popup. The other accepts the connection at once and marks the row.
                    if (mDevice.TYPE == 100 && mHandler != null) {
                        if (mConnectingDevice != null && DeviceUtils.isMegatronWii(mConnectingDevice.NAME)) {
                            queryForConnectionMode();
                        }
                        else if (mConnectingDevice != null && DeviceUtils.isAccentBLE(mConnectingDevice.NAME)) {
                            mConnectingDevice = null;
                            refreshDeviceList();
                        }
                    }
                    break;
                case 2:
                    Log.d(TAG, "[mBroadcastListener] recv ACTION_ON_DEVICE_DISCONNECTED.");
                    if(mHandler != null) {
                        // A GATT disconnect cancels the pending timeout and restarts the scan on
                        // an empty list; mConnectingDevice is not changed here.
                        mHandler.removeMessages(MSG_CONNECTING_TIME_OUT);
                    }

                    if(mHandler != null && adapterBLEDevices != null) {
                        adapterBLEDevices.getList().clear();
                        bleConnectionManager.startScanningBLEDevices();
                    }
                    break;
                case 3:
                    // Connection mode is enabled, so the attempt is complete: the timeout is
                    // cancelled, the row is marked CONNECTED and the pairing dialog is closed.
                    if (mDevice.CONNECTION_MODE && mDevice.TYPE == 100) {
                        // Enabled connection mode (pairing mode)
                        mConnectingDevice = null;
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_CONNECTING_TIME_OUT);
                            refreshDeviceList();

                            if(pairingDialog != null && pairingDialog.isShowing()) {
                                pairingDialog.dismiss();
                                // Retries stop only if the dialog was showing when connection mode
                                // came on.
                                runConnectionMode = false;
                            }
                        }
                    }
                    else if (runConnectionMode && mConnectingDevice != null) {
                        //Connected BLE Device Disabled connection mode (pairing mode) will query to enabled BLE connection
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (runConnectionMode && mConnectingDevice != null) {
                                    queryForConnectionMode();
                                }
                            }
                        }, 2000);
                    }
                    break;
            }
        }
    };

    private void registerMainIntentReceiver() {
        if(!mIsBroadcastListenerRegistered) {
            final IntentFilter filter = new IntentFilter();
            // These four actions match the first switch in mBroadcastListener; an action added
            // here also needs a case there.
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            filter.addAction("com.fennolor.logic.action.ACTION_ON_GATT_DISCONNECTED");
            filter.addAction("com.fennolor.logic.action.ACTION_ON_CONNECTION_MODE_CALLBACK");
            getActivity().registerReceiver(mBroadcastListener, filter);

            mIsBroadcastListenerRegistered = true;
        }
    }

    private void updateBottomBar() {
        // The settings bar is visible only while Bluetooth is off.
        if(!BluetoothUtils.isBluetoothEnabled()){
            if (mBottomBar2View != null)
                mBottomBar2View.setVisibility(View.VISIBLE);
        } else {
            if (mBottomBar2View != null)
                mBottomBar2View.setVisibility(View.GONE);
        }
    }

    private void queryForConnectionMode() {
        //Enable connection mode to connect BLE device
        showActivatePairingPopup();
        // The popup is shown first, then the device is asked for its connection mode. The reply
        // arrives as the connection-mode broadcast handled in case 3.
        mDeviceManager.getRemoteManager().getConnectionMode();
    }

    private void showActivatePairingPopup() {
        // The dialog is built once and later only shown again. It cannot be cancelled, so it
        // closes through its cancel text, the timeout or the connection-mode broadcast.
        if (pairingDialog == null) {
            pairingDialog = new Dialog(getActivity());
            pairingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pairingDialog.setCancelable(false);
            pairingDialog.setContentView(R.layout.dialog_app_pairing_sxfi_theater);
            pairingDialog.show();

            TextView cancelTxt = (TextView) pairingDialog.findViewById(R.id.txt_cancel);
            cancelTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reuses the timeout path, which closes the dialog and undoes the
                    // attempt.
                    mHandler.sendEmptyMessage(MSG_CONNECTING_TIME_OUT);
                }
            });
        }
        else if (!pairingDialog.isShowing()) {
            pairingDialog.show();
        }
    }

    private void refreshDeviceList() {
        // The row is marked only when the manager's device has type 100 and is connected. The
        // page-close message is still scheduled if the row is not found.
        if (mDeviceManager.getDevice() != null
                && mDeviceManager.getDevice().TYPE == 100 && mDeviceManager.isDeviceConnected()) {
            int index = searchForDevice(mDeviceManager.getDevice().BLUETOOTHDEVICE);
            if (index >= 0) {
                SbxConnectionManager.Device device = adapterBLEDevices.getList().get(index);
                device.mDeviceState = CONNECTED;
                adapterBLEDevices.notifyItemChanged(index, device);
            }
            mHandler.sendEmptyMessageDelayed(CLOSE_BLE_FRAGMENT, 2000);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ble_connection, container, false);

        // The adapter starts empty; rows arrive only through onBLEScanResult.
        adapterBLEDevices = new AdapterBLEDevices(new ArrayList<>(), this);

        initViews(view);

        recycler_btDevices.setAdapter(adapterBLEDevices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler_btDevices.setLayoutManager(layoutManager);
        return view;
    }

    private void initViews(View view) {
        recycler_btDevices = (RecyclerView) view.findViewById(R.id.recycler_btDevices);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMainIntentReceiver();

        // Scanning stops. A pending attempt is aborted by queuing the timeout message, which runs
        // after onPause returns.
        bleConnectionManager.stopScanning();

        if (mHandler != null && mConnectingDevice != null) {
            mHandler.sendEmptyMessage(MSG_CONNECTING_TIME_OUT);
        }

        dismissAudioVerifyPopup();

        // The probe connection is closed here only while its 4 s window is open; otherwise the
        // delayed runnable in onBLEPlayButtonClick has already closed it.
        if (isBlePlayButtonClicked) {
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
            }
        }
    }

    private void unregisterMainIntentReceiver() {
        // The flag is reset whether or not the receiver was registered.
        if(mIsBroadcastListenerRegistered)
            getActivity().unregisterReceiver(mBroadcastListener);

        mIsBroadcastListenerRegistered = false;
    }

    @Override
    public void onBluetoothStateChange(int state) {

    }

    @Override
    public void onBLEScanningStart() {

    }

    @Override
    public void onBLEScanningStop() {

    }

    @Override
    public void onBLEScanResult(BluetoothDevice bluetoothDevice, int rssi) {
        // Only devices whose name passes DeviceUtils.isMegatronWii and whose address is not in the
        // remembered list become rows.
        if (DeviceUtils.isMegatronWii(bluetoothDevice.getName()) && !isRememberedDevice(bluetoothDevice)) {
            SbxConnectionManager.Device Btdevice = new SbxConnectionManager.Device();
            Btdevice.ADDRESS = bluetoothDevice.getAddress();
            // FRIENDLY_NAME and NAME both come from setBLEDongleName.
            Btdevice.FRIENDLY_NAME = BluetoothUtils.setBLEDongleName(bluetoothDevice);
            Btdevice.BLUETOOTHDEVICE = bluetoothDevice;
            Btdevice.mIsAvailable = true;
            Btdevice.NAME = BluetoothUtils.setBLEDongleName(bluetoothDevice);
            // Type 100 is the value that refreshDeviceList and the broadcast handlers compare
            // against.
            Btdevice.TYPE = 100;
            Btdevice.mDeviceState = DISCONNECTED;
            Btdevice.rssi = rssi;

            // The existing rows are sorted by signal before the new row is added, so where the new
            // row lands depends on addItem.
            if(adapterBLEDevices.getList().size() > 0) {
                sortAvailableList(adapterBLEDevices.getList());
            }

            adapterBLEDevices.addItem(Btdevice);
        }
    }

    private void sortAvailableList(List<SbxConnectionManager.Device> connectedDevice){
        if (connectedDevice.size() > 0) {
            Collections.sort(connectedDevice, new Comparator<SbxConnectionManager.Device>()
            {
                @Override
                public int compare(SbxConnectionManager.Device lhs, SbxConnectionManager.Device rhs)
                {
                    // Comparing rhs to lhs sorts by descending rssi. For example, -40 sorts before
                    // -70, and the -1 given to already-connected devices sorts ahead of typical
                    // negative scan values.
                    Integer r1 = rhs.rssi;
                    Integer r2 = lhs.rssi;
                    return r1.compareTo(r2);

                }
            });
        }
    }

    @Override
    public void onBLEDeviceClick(SbxConnectionManager.Device device, int position) {
        if (mConnectingDevice == null) { // Only can connect to a new device while no other connection is in progress
            // The row is fetched from the adapter by position to show CONNECTING, while the device
            // argument is what the manager receives and what mConnectingDevice holds.
            SbxConnectionManager.Device Btdevice = adapterBLEDevices.getList().get(position);
            Btdevice.mDeviceState = CONNECTING;
            adapterBLEDevices.notifyItemChanged(position, Btdevice);

            // Progress after this call comes back through the connected, connection-mode and
            // disconnect broadcasts.
            mDeviceManager.setDevice(new SbxDevice(device), true);
            mConnectingDevice = device;
            // If neither a broadcast nor a cancel ends the attempt within 30000 ms, the timeout
            // case resets it.
            mHandler.sendEmptyMessageDelayed(MSG_CONNECTING_TIME_OUT, 30000);
        }
    }

    /**
     * True from a play tap until the 4 s runnable runs; onPause uses it to decide whether to close
     * the probe connection.
     */
    private boolean isBlePlayButtonClicked = false;

    @Override
    public void onBLEPlayButtonClick(SbxConnectionManager.Device device, int position) {
        isBlePlayButtonClicked = true;

        showVerifyAudioPopup();

        BluetoothDevice bluetoothDevice = device.BLUETOOTHDEVICE;
        // The probe connects directly to the row's BluetoothDevice, separately from the device
        // manager.
        temporaryConnectToDevice(bluetoothDevice);

        // A main-looper handler closes the popup and the probe connection after 4000 ms, whether
        // or not the indication exchange has finished.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isBlePlayButtonClicked = false;
                dismissAudioVerifyPopup();

                if (mGatt != null) {
                    mGatt.disconnect();
                    mGatt.close();
                }
            }
        }, 4000);

    }

    @Override
    public void onOverFlowMenuClick(BluetoothDevice device, int position, View view) {
        // Of the overflow menu items, the shown code hides four and attaches an action only to
        // details.
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate((R.menu.connection_overflow_menu), popup.getMenu());

        MenuItem disconnect = popup.getMenu().findItem(R.id.disconnect);
        MenuItem forget = popup.getMenu().findItem(R.id.forget);
        MenuItem calibrate = popup.getMenu().findItem(R.id.calibrate);
        MenuItem add_subwoofer = popup.getMenu().findItem(R.id.add_subwoofer);
        MenuItem details = popup.getMenu().findItem(R.id.details);

        disconnect.setVisible(false);
        forget.setVisible(false);
        calibrate.setVisible(false);
        add_subwoofer.setVisible(false);
        popup.show();

        details.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The details dialog always reports the device as disconnected, because false is
                // passed.
                popDialogBox(BluetoothUtils.setBLEDongleName(device), false, device.getAddress());
                return true;
            }
        });
    }

    /**
     * Any exception while inflating or showing the dialog is caught and logged.
     */
    private void popDialogBox(String deviceName, boolean isConnected, String address){
        try {
            View v = View.inflate(getActivity(), R.layout.details_dialog, null);
            TextView deviceStatus = (TextView) v.findViewById(R.id.details_status_value);
            TextView deviceAddress = (TextView) v.findViewById(R.id.details_address_value);

            if (isConnected) {
                deviceStatus.setText(getString(R.string.connected));
            }
            else {
                deviceStatus.setText(getString(R.string.disconnected));
            }

            deviceAddress.setText(address);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(deviceName);
            builder.setCancelable(true);
            builder.setView(v);
            builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    arg0.dismiss();

                }
            });

            mAlertDetails = builder.create();
            mAlertDetails.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void temporaryConnectToDevice(BluetoothDevice device) {
        // Any earlier probe is closed first, so only one probe GATT client is held at a time.
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
        }
        // autoConnect is true, so the connect request stays pending until the device is reachable.
        mGatt = device.connectGatt(getActivity(), true, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    try {
                        // Waits 2 s on the callback thread before service discovery. writeValue
                        // runs only from later callbacks, so it cannot run before this point.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gatt.discoverServices();
                    // mGatt is replaced by the callback's gatt, which writeValue then uses.
                    mGatt = gatt;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The client is closed on disconnect, ending the callbacks.
                    gatt.close();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // A failed discovery ends the probe sequence; nothing is written.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }
                BluetoothGattService service = gatt.getService(BLEConnectionManager.SERVICE_UUID);
                if (service != null) {
                    mCharactersticWrite = service.getCharacteristic(BLEConnectionManager.CREATIVE_WRITE_UUID);
                    mCharactersticRead = service.getCharacteristic(BLEConnectionManager.CREATIVE_READ_UUID);
                    // The write and read characteristics are checked against the UUIDs they were
                    // looked up by before notifications are enabled.
                    if (mCharactersticRead.getUuid().equals(BLEConnectionManager.CREATIVE_READ_UUID) && mCharactersticWrite.getUuid().equals(BLEConnectionManager.CREATIVE_WRITE_UUID)) {
                        gatt.setCharacteristicNotification(mCharactersticRead, true);
                        mDescriptor = mCharactersticRead.getDescriptor(BLEConnectionManager.CLIENT_CONFIG);
                        mDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // Enables notifications on the read characteristic. Its completion fires
                        // onDescriptorWrite, which starts the support query.
                        gatt.writeDescriptor(mDescriptor);
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // The status is not checked, so the support query is sent after any
                // descriptor-write result.
                checkIndicationType();
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                try {
                    String uuid = characteristic.getUuid().toString();
                    printByte("MSG_CHARACTERISTIC_CHANGE uuid " + uuid, characteristic.getValue());
                    if (uuid.equalsIgnoreCase(BLEConnectionManager.CREATIVE_READ_UUID.toString())) {
                        byte[] data = characteristic.getValue();
                        // Parses only frames that start with the same two header bytes this class
                        // writes and whose fourth byte is 0x02.
                        if (data.length >= 0 && data[0] == 0x5A && data[1] == 0x52 && data[3] == 0x02) {
                            getSupportedIndicationData(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getSupportedIndicationData(byte[] data) {
        // data[4], read unsigned, gives the number of ids. Each id is formed from the byte pair at
        // 5+2i and 6+2i. For example, a count of 2 reads bytes 5 and 6, then 7 and 8.
        int count = Utility.unsigned(data[4]);
        int indicationId[] = new int[count];
        int j = 0;
        for (int i = 0; i < count; i++) {
            indicationId[i] = Utility.formIntLE(data[j + 5], data[j + 6]);
            j = j + 2;
        }
        promptHeadset(indicationId);
    }

    private void promptHeadset(int indicationId[]) {
        // An empty id list writes nothing.
        if (indicationId.length != 0 ) {
            // The last reported indication type is the one offered to the headset
            int priorityId = indicationId[indicationId.length - 1];

            // If the last id matches none of the three indication types, nothing is written.
            if (priorityId == Indication.INDICATIONTYPE.LED_VOICE_PROMPT.getValue()) {
                setIndicationType(Indication.INDICATIONTYPE.LED_VOICE_PROMPT.getValue());
            } else if (priorityId == Indication.INDICATIONTYPE.RGB_LED.getValue()) {
                setIndicationType(Indication.INDICATIONTYPE.RGB_LED.getValue());
            } else if (priorityId == Indication.INDICATIONTYPE.VOICE_PROMPT.getValue()) {
                setIndicationType(Indication.INDICATIONTYPE.VOICE_PROMPT.getValue());
            }
        }
    }

    private void setIndicationType(int indicationID) {
        // The frame is the two header bytes, 0x03, the SET operation, then the id's low byte and
        // high byte. For example, id 0x0102 ends in 0x02, 0x01.
        byte[] indicationTypeArray = new byte[]
                {(byte) 0x5A,
                        (byte) 0x52,
                        (byte) 0x03,
                        (byte) Indication.OPERATIONS.SET.getValue(),
                        (byte) (indicationID & 0xFF),
                        (byte) ((indicationID >> 8) & (0xFF))};
        writeValue(indicationTypeArray);
    }

    private void printByte(String TAG, byte data[]) {
        // Logs only in builds that are not official. Each byte is formatted as two hex digits and
        // a space, so the two header bytes print as "5A 52 ".
        if (!CtUtilityBuildConstants.IS_OFFICIAL_BUILD) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : data) {
                    sb.append(String.format("%02X ", b));
                }
                String print = TAG + " Value - " + sb;
                android.util.Log.d("BLEConnectionFragment", print);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkIndicationType() {
        // Support query: the header bytes, 0x01 and the SUPPORT operation. The reply arrives in
        // onCharacteristicChanged and is parsed by getSupportedIndicationData.
        byte[] indicationArray = new byte[]{(byte) 0x5A, (byte) 0x52, (byte) 0x01, (byte) Indication.OPERATIONS.SUPPORT.getValue()};
        writeValue(indicationArray);
    }

    public void writeValue(byte[] values) {
        // Needs mGatt to be set, which happens when a probe connection is requested.
        // The write is skipped if the service or characteristic is absent.
        BluetoothGattService service = mGatt.getService(BLEConnectionManager.SERVICE_UUID);
        if (service != null) {
            // The characteristic is looked up again on every write; this local shadows the field
            // of the same name.
            BluetoothGattCharacteristic mCharactersticWrite = service.getCharacteristic(BLEConnectionManager.CREATIVE_WRITE_UUID);
            if (mCharactersticWrite != null) {
                mCharactersticWrite.setValue(values);
                mGatt.writeCharacteristic(mCharactersticWrite);
            }
        }
    }

    /**
     * Linear search by address, ignoring case. It returns the first matching row index or -1.
     */
    private int searchForDevice(BluetoothDevice device) {
        List<SbxConnectionManager.Device> devices = adapterBLEDevices.getList();
        for(int i = 0 ; i < devices.size() ; i++) {
            if (device.getAddress().equalsIgnoreCase(devices.get(i).ADDRESS)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares addresses exactly, with case, unlike the case-insensitive match in searchForDevice.
     */
    private boolean isRememberedDevice(BluetoothDevice device) {
        ArrayList<SbxConnectionManager.Device> rememberedDeviceList = mConnectionManager.getRememberedDeviceList();
        if (rememberedDeviceList.size() > 0) {
            for (int i = 0; i < rememberedDeviceList.size(); i++) {
                if (device.getAddress().equals(rememberedDeviceList.get(i).ADDRESS)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showVerifyAudioPopup() {
        // The builder and dialog are created on the first call and the same dialog is shown again
        // on later calls.
        if (alertDialogProgressBuilder == null) {
            alertDialogProgressBuilder = new AlertDialog.Builder(getContext());
            alertDialogProgressBuilder.setTitle(getResources().getString(R.string.verifying_audio_device));
            alertDialogProgressBuilder.setCancelable(false);
            alertDialogProgressBuilder.setMessage("");
            alertDialogProgressBuilder.setView(R.layout.progress_indicator_circular);
            alertDialogProgress = alertDialogProgressBuilder.create();
            alertDialogProgress.show();
        } else {
            alertDialogProgress.show();
        }
    }

    private void dismissAudioVerifyPopup() {
        // Safe to call before the dialog exists or after it is closed; onPause and the 4 s probe
        // runnable both call it.
        if (alertDialogProgress != null && alertDialogProgress.isShowing()) {
            alertDialogProgress.dismiss();
        }
    }

    @Override
    public void onConnectionChanged(BluetoothDevice device, int state) {

    }

    @Override
    public void onDataRead(byte[] buffer) {

    }
}
