/*
 * Lists nearby classic Bluetooth devices whose name matches the target name given to
 * setDeviceName, and lets the user start an A2DP connection to one of them.
 * ClassicBluetoothManager reports discovery and connection events through the listener callbacks.
 * Each callback finds the matching row by address with searchForDevice, rewrites that row's
 * mDeviceState string and notifies the adapter so the row redraws. Broadcasts about adapter state
 * and device connection start or stop scanning and, once the device manager holds a connected
 * type-2 device, mark its row connected and schedule leaving the page. A Handler adds a 20 second
 * connect timeout, a delayed scan start and that exit step, with mConnectingDevice shared between
 * them so that only one click-started attempt runs at a time.
 */
package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.Adapter.AdapterBluetoothDevices;
import com.fennolor.logic.sbxapplogic.BluetoothLE.BLEConnectionManager;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.ClassicBluetoothManager;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class ClassicBluetoothConnectionFragment extends Fragment implements ClassicBluetoothManager.BluetoothDeviceListener, AdapterBluetoothDevices.OnClassicDeviceClickListener {

    private static final String TAG = "XFIConnect.ClassicBluetoothConnectionFragment";

    /**
     * The three state constants below are the only values this class writes into a row's
     * mDeviceState, and each write is followed by notifyItemChanged.
     */
    public static final String DEVICE_IS_CONNECTING = "classic_device_bonding";

    public static final String DEVICE_CONNECTED = "classic_device_bonded";

    public static final String DEVICE_NOT_CONNECTED = "classic_device_none";

    /**
     * This is a Handler message code, not a duration; the timeout itself is 20 seconds, posted in
     * onClassicDeviceClick.
     */
    private static final int MSG_CONNECTING_TIME_OUT = 1000;

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private SbxConnectionManager mConnectionManager;

    /**
     * Non-null while a click-started connection is pending, which makes further row clicks do
     * nothing; it is cleared by the timeout message or by the OnDeviceConnected broadcast.
     */
    private BluetoothDevice mConnectingDevice;
    private BluetoothDevice mBluetoothDevice;

    private RecyclerView recycler_btDevices;
    AdapterBluetoothDevices adapterBluetoothDevices;
    private ClassicBluetoothManager classicBluetoothManager;
    /**
     * Set by registerMainIntentReceiver and cleared by unregisterMainIntentReceiver, so repeated
     * onResume calls register the receiver at most once per pause.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    private View mBottomBar2View = null;
    private String mDeviceName = null;
    /**
     * When false, onActivityCreated shows the pairing popup; it is only set through setDeviceName.
     */
    private boolean mAutoRefresh = true;

    private AlertDialog mAlertDetails;

    /**
     * Message codes for mHandler; they must stay distinct from MSG_CONNECTING_TIME_OUT and from
     * each other because handleMessage switches on them.
     */
    public static final int MSG_START_BLUETOOTH_DISCOVERY = 4;

    public static final int CLOSE_ADD_CLASSIC_DEVICE_FRAGMENT = 5;

    private BLEConnectionManager bleConnectionManager;

    /**
     * Only onDeviceConnectedToProfile writes this field; the other methods use a local variable of
     * the same name.
     */
    int position;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Managers are looked up again in onResume, so this setup is repeated each time the
        // fragment resumes and registers it as the manager's listener.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        classicBluetoothManager = ClassicBluetoothManager.getInstance(getContext());
        classicBluetoothManager.init(ClassicBluetoothConnectionFragment.this);

        // The popup text includes mDeviceName, so setDeviceName must run before this point for the
        // text to show a name.
        if (!mAutoRefresh)
            showPairingHeadsetPopup();

        // The bar opens the system Bluetooth settings; whether it is shown is decided by
        // updateBottomBar.
        mBottomBar2View = getView().findViewById(R.id.bottombar2);
        if(mBottomBar2View!=null) {
            mBottomBar2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent mIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a dialog without a title that cannot be cancelled with the back key, so the continue
     * button is the only way to close it.
     */
    private void showPairingHeadsetPopup(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_app_pairing_sxfi_air);
        TextView row1_text = (TextView) dialog.findViewById(R.id.row1_text);
        if(row1_text!=null) row1_text.setText(getString(R.string.addbluetooth_text1,getString(R.string.bluetooth_btn)));
        TextView row2_text = (TextView) dialog.findViewById(R.id.row2_text);
        if(row2_text!=null) row2_text.setText(getString(R.string.continue_to_connect,mDeviceName));
        TextView continue_btn = (TextView) dialog.findViewById(R.id.txt_continue);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Registers one receiver with two filters, one for the adapter state and one for the
     * logic-layer actions; the flag is set afterwards so a second call does nothing until
     * unregisterMainIntentReceiver runs.
     */
    private void registerMainIntentReceiver() {
        if(!mIsBroadcastListenerRegistered) {
            IntentFilter intentFilterBT = new IntentFilter();
            intentFilterBT.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilterBT.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            getActivity().registerReceiver(mBroadcastListener, intentFilterBT);

            IntentFilter intentFilterMain = new IntentFilter();
            intentFilterMain.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICELIST");
            intentFilterMain.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            intentFilterMain.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            intentFilterMain.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            intentFilterMain.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
            getActivity().registerReceiver(mBroadcastListener, intentFilterMain);
            mIsBroadcastListenerRegistered = true;
        }
    }

    /*Checks if device is in the list , If so, changes the image and notifies the adapter*/
    private void refreshDeviceList(){
        // TYPE 2 is the value onClassicDeviceDiscovered gives classic rows. When such a device is
        // connected, its row is marked connected if present, and the close message is posted 2000
        // ms later even when no row matched.
        if (mDeviceManager.getDevice()!=null && mDeviceManager.getDevice().TYPE == 2) {
            if (mDeviceManager.isDeviceConnected()) {
                int position = searchForDevice(mDeviceManager.getDevice().BLUETOOTHDEVICE);
                if(position>=0) {
                    SbxConnectionManager.Device device = adapterBluetoothDevices.getList().get(position);
                    device.mDeviceState = DEVICE_CONNECTED;
                    adapterBluetoothDevices.notifyItemChanged(position, device);
                }
                mHandler.sendEmptyMessageDelayed(CLOSE_ADD_CLASSIC_DEVICE_FRAGMENT,2000);
            }
        }
    }

    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int state;
            // The receiver branches on the action; only the two actions handled here have an
            // effect.
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.d(TAG, "[BroadcastListener] BluetoothAdapter.ACTION_STATE_CHANGED");
                updateBottomBar();
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // STATE_ON starts scanning; every other state, including the -1 default when the
                // extra is missing, stops it.
                if(state == BluetoothAdapter.STATE_ON) {
                    try {
                        classicBluetoothManager.startScanningClassicBluetoothDevices();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        classicBluetoothManager.stopScanningClassicBluetoothDevices();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                Log.d(TAG, "[mBroadcastListener] recv ACTION_ON_DEVICE_CONNECTED.");
                // A connection arrived, so the pending attempt and its timeout are cleared before
                // refreshDeviceList decides whether to mark the row and leave the page.
                mConnectingDevice = null;
                if (mHandler != null)
                    mHandler.removeMessages(MSG_CONNECTING_TIME_OUT);
                if(mHandler != null)
                    refreshDeviceList();
                mHandler.removeMessages(MSG_CONNECTING_TIME_OUT);
            }
        }
    };

    /**
     * This anonymous Handler runs every delayed step of the class: the connect timeout, the scan
     * start after resume and the return to the connection page.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTING_TIME_OUT: {
                    // Resets the pending device's row to not connected and clears
                    // mConnectingDevice only when that row is still found in the list.
                    if(mConnectingDevice!=null) {
                        int position = searchForDevice(mConnectingDevice);
                        if(position>=0) {
                            SbxConnectionManager.Device device = adapterBluetoothDevices.getList().get(position);
                            device.mDeviceState = DEVICE_NOT_CONNECTED;
                            mConnectingDevice = null;
                            adapterBluetoothDevices.notifyItemChanged(position, device);
                        }
                    }
                }
                break;
                case MSG_START_BLUETOOTH_DISCOVERY:
                    try {
                        // When Bluetooth is off, no scan starts here; scanning begins later from
                        // the ACTION_STATE_CHANGED broadcast with STATE_ON.
                        if (BluetoothUtils.isBluetoothEnabled()) {
                            classicBluetoothManager.startScanningClassicBluetoothDevices();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLOSE_ADD_CLASSIC_DEVICE_FRAGMENT:
                    try {
                        // Navigates back only when the connection manager exists and reports that
                        // the device is not new; failures are printed and ignored.
                        if (mConnectionManager!=null && !mConnectionManager.isNewDevice()) {
                            MainActivity.goBackConnectionPage(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void updateBottomBar() {
        // The settings bar is visible only while Bluetooth is off, and gone otherwise.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            if(mBottomBar2View!=null) mBottomBar2View.setVisibility(View.VISIBLE);
        } else {
            if(mBottomBar2View!=null) mBottomBar2View.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        mConnectionManager = SbxConnectionManager.getInstance(getContext());
        classicBluetoothManager = ClassicBluetoothManager.getInstance(getContext());
        classicBluetoothManager.init(ClassicBluetoothConnectionFragment.this);
        bleConnectionManager = BLEConnectionManager.getInstance(getContext());
        registerMainIntentReceiver();
        updateBottomBar();
        // Removing any queued discovery message first leaves exactly one scan start pending, 200
        // ms after the latest resume.
        if(mHandler!=null) {
            mHandler.removeMessages(MSG_START_BLUETOOTH_DISCOVERY);
            mHandler.sendEmptyMessageDelayed(MSG_START_BLUETOOTH_DISCOVERY, 200);
        }
    }

    /**
     * Stops receiving broadcasts and scanning while paused; messages already queued in mHandler
     * are not removed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterMainIntentReceiver();
        classicBluetoothManager.stopScanningClassicBluetoothDevices();
    }

    private void unregisterMainIntentReceiver() {
        if(mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mBroadcastListener);
        }
        // The flag is cleared even when nothing was registered, so the next resume always
        // registers again.
        mIsBroadcastListenerRegistered = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts with an empty list; rows are added only by onClassicDeviceDiscovered,
        // and every lookup in searchForDevice relies on this adapter existing.
        View view = inflater.inflate(R.layout.fragment_classic_bluetooth_connection, container, false);
        initViews(view);
        adapterBluetoothDevices = new AdapterBluetoothDevices(new ArrayList<>(), ClassicBluetoothConnectionFragment.this);
        recycler_btDevices.setAdapter(adapterBluetoothDevices);
        recycler_btDevices.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        recycler_btDevices = (RecyclerView) view.findViewById(R.id.recycler_btDevices);

    }

    @Override
    public void onClassicDeviceDiscovered(BluetoothDevice bluetoothDevice) {
        // A row is added only when the device has a name and an address, passes
        // isMegatronOptimusBT, equals mDeviceName ignoring case and does not contain "BLE" in
        // upper case; for example, a name "Headset BLE" is dropped even if it equals mDeviceName.
        // mDeviceName must be set first because equalsIgnoreCase is called on it.
        String deviceName = bluetoothDevice.getName();
        if (deviceName != null && bluetoothDevice.getAddress() != null) {
            if (DeviceUtils.isMegatronOptimusBT(deviceName)) {
                if (mDeviceName.equalsIgnoreCase(deviceName) && !deviceName.toUpperCase().contains("BLE")) {
                    SbxConnectionManager.Device device_bft = new SbxConnectionManager.Device();
                    device_bft.ADDRESS = bluetoothDevice.getAddress();
                    device_bft.FRIENDLY_NAME = BluetoothUtils.getBluetoothFriendlyName(bluetoothDevice);
                    device_bft.BLUETOOTHDEVICE = bluetoothDevice;
                    device_bft.mIsAvailable = true;
                    device_bft.NAME = BluetoothUtils.getBluetoothFriendlyName(bluetoothDevice);
                    device_bft.TYPE = 2;
                    device_bft.mDeviceState = DEVICE_NOT_CONNECTED; /*Changes the image according to the connection state*/
                    // Devices whose address is already in the remembered list are left out; this
                    // check does not look at rows already in the adapter.
                    if (!isDevicePreviouslyAdded(device_bft))
                        adapterBluetoothDevices.addItem(device_bft);
                }
            }
        }
    }

    @Override
    public void onDeviceConnectedToProfile(BluetoothDevice bluetoothDevice) {
        // The profile connection marks the row as connecting, not connected; DEVICE_CONNECTED is
        // only set by refreshDeviceList, after the device manager refresh requested here with a
        // 3000 ms argument.
        position = searchForDevice(bluetoothDevice);
        if (position < 0)
            return;
        SbxConnectionManager.Device device = adapterBluetoothDevices.getList().get(position);
        device.mDeviceState = DEVICE_IS_CONNECTING;
        adapterBluetoothDevices.notifyItemChanged(position, device);
        mDeviceManager.fireRefreshDevice(3*1000);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        int position = searchForDevice(bluetoothDevice);
        if (position < 0)
            return;
        SbxConnectionManager.Device device = adapterBluetoothDevices.getList().get(position);
        device.mDeviceState = DEVICE_NOT_CONNECTED;
        adapterBluetoothDevices.notifyItemChanged(position, device);
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
        int position = searchForDevice(bluetoothDevice);
        if (position < 0)
            return;
        SbxConnectionManager.Device device = adapterBluetoothDevices.getList().get(position);
        device.mDeviceState = DEVICE_IS_CONNECTING;
        adapterBluetoothDevices.notifyItemChanged(position, device);
    }

    @Override
    public void onClassicDeviceClick(final BluetoothDevice bluetoothDevice, int position) {
        // Clicks are ignored while another attempt is pending. If the device already has an A2DP
        // connection, only setDevice(null, true) runs; otherwise connectA2dp is called first and
        // setDevice gets false. The timeout message follows after 20 * 1000 = 20000 ms.
        if (mConnectingDevice==null) {
            SbxConnectionManager.Device device = adapterBluetoothDevices.getList().get(position);
            device.mDeviceState = DEVICE_IS_CONNECTING;
            adapterBluetoothDevices.notifyItemChanged(position, device);
            if (mConnectionManager.isConnectedA2dpDevice(device.BLUETOOTHDEVICE)) {
                mDeviceManager.setDevice(null, true);
            } else {
                mConnectionManager.connectA2dp(device.BLUETOOTHDEVICE);
                mDeviceManager.setDevice(null, false);
            }
            // The clicked BluetoothDevice is stored, while the connection uses the row's
            // BLUETOOTHDEVICE; searchForDevice later matches it by address.
            mConnectingDevice = bluetoothDevice;
            mHandler.sendEmptyMessageDelayed(MSG_CONNECTING_TIME_OUT, 20 * 1000);
        }
    }

    @Override
    public void onOverFlowMenuClick(final BluetoothDevice bluetoothDevice, int position, View view) {
        PopupMenu popupmenu = new PopupMenu(getActivity(), view);
        popupmenu.getMenuInflater().inflate(R.menu.connection_overflow_menu, popupmenu.getMenu());
        MenuItem itemDisconnect = popupmenu.getMenu().findItem(R.id.disconnect);
        MenuItem itemForget = popupmenu.getMenu().findItem(R.id.forget);
        MenuItem itemCalibrate = popupmenu.getMenu().findItem(R.id.calibrate);
        MenuItem itemAddSubwoofer = popupmenu.getMenu().findItem(R.id.add_subwoofer);
        final MenuItem itemDetails = popupmenu.getMenu().findItem(R.id.details);
        itemDisconnect.setVisible(false);
        itemForget.setVisible(false);
        itemCalibrate.setVisible(false);
        itemAddSubwoofer.setVisible(false);
        popupmenu.show();
        itemDetails.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.equals(itemDetails)) {
                    popDialogBox(bluetoothDevice.getName(), false, bluetoothDevice.getAddress());
                }
                return true;
            }
        });
    }

    /**
     * isConnectd selects the status string and connectionDetails is shown in the address field;
     * any failure while building or showing the dialog is printed and the dialog is not shown.
     */
    private void popDialogBox(String name, boolean isConnectd, String connectionDetails) {
        try {
            View b2_settings_view = View.inflate(getActivity(), R.layout.details_dialog, null);
            final TextView details_status_value = (TextView) b2_settings_view.findViewById(R.id.details_status_value);
            final TextView details_address_value = (TextView) b2_settings_view.findViewById(R.id.details_address_value);
            if (isConnectd) {
                details_status_value.setText(getString(R.string.connected));
            } else {
                details_status_value.setText(getString(R.string.disconnected));
            }
            details_address_value.setText(connectionDetails);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(name);
            builder.setCancelable(true);
            builder.setView(b2_settings_view);
            builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                }
            });
            mAlertDetails = builder.create();
            mAlertDetails.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first row whose address matches, ignoring case, or -1 if there is
     * none. Callers index the list with the result only when it is not -1.
     */
    private int searchForDevice(BluetoothDevice message) {
        List<SbxConnectionManager.Device> mDeviceCollection = adapterBluetoothDevices.getList();

        for (int i = 0; i < mDeviceCollection.size(); i++) {
            // The parameter must be non-null with a non-null address, since getAddress is called
            // on it for every row.
            if (message.getAddress().equalsIgnoreCase(mDeviceCollection.get(i).ADDRESS))
                return i;
        }
        return -1;
    }

    /**
     * Walks the whole remembered list from PreferencesUtils without stopping at the first match,
     * comparing addresses with exact, case-sensitive equals unlike searchForDevice; an empty list
     * gives false.
     */
    private boolean isDevicePreviouslyAdded(SbxConnectionManager.Device device) {
        boolean ISFOUND = false;
        ArrayList<SbxConnectionManager.Device> mRememberedDeviceList = PreferencesUtils.getRememberedDeviceList(getContext());
        for (int i = 0; i < mRememberedDeviceList.size(); i++) {
            if (device.ADDRESS.equals(mRememberedDeviceList.get(i).ADDRESS))
            ISFOUND = true;
        }
        return ISFOUND;
    }

    /**
     * Returns this fragment so it can be configured in one expression; it must be called before
     * onActivityCreated, where isAutoRefresh false shows the popup, and before discovery callbacks
     * compare against the name.
     */
    public Fragment setDeviceName(String deviceName,boolean isAutoRefresh) {
        this.mDeviceName = deviceName;
        mAutoRefresh = isAutoRefresh;
        return ClassicBluetoothConnectionFragment.this;
    }

}
