/*
 * Shows the user's speakers in a two-section list (remembered devices first, then discovered ones)
 * and lets them connect, disconnect, forget or inspect a device by tapping a row or its overflow
 * menu. Nearly all work runs through mHandler: lifecycle callbacks, broadcasts and clicks post
 * MSG_REFRESH, which rebuilds both device lists from SbxConnectionManager and hands them to the
 * list adapter as cursors. The adapter's bindView then reads the same lists by partition and
 * offset. A connect or disconnect attempt records the target device and arms a timeout message
 * that clears it, and the connection broadcasts can clear it sooner. Receivers and discovery are
 * started in onResume and stopped in onPause, and onStop and onDestroy drop every pending handler
 * message.
 */
package com.fennolor.apps.xficonnect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.apps.xficonnect.widget.pinnedheaderlistview.PinnedHeaderListAdapter;
import com.fennolor.apps.xficonnect.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.logic.sbxapplogic.BluetoothLE.BLEConnectionManager;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager.Device;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment that owns the speaker list and handles its row clicks itself; the hosting activity must
 * implement FragmentCompleteListener, or onAttach throws.
 */
public class ConnectionFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    private static final String TAG = "XFIConnect.ConnectionFragment";

    /**
     * The host activity, cast in onAttach; it is told in onCreateView that loading has completed.
     */
    private FragmentCompleteListener mListener;

    /**
     * Partition indices of the list adapter. They match the order in which onActivityCreated calls
     * addPartition (remembered first, available second), and they also index HEADERS.
     */
    private static final int PARTITION_REMEMBERED_DEVICES = 0;
    private static final int PARTITION_AVAILABLE_DEVICES = 1;
    /**
     * Handler message codes. They run from 0 to 8 without gaps, so the loops in onStop and
     * onDestroy that remove codes 0 to MESSAGE_COUNT-1 clear all of them. A new code must stay
     * below MESSAGE_COUNT, or MESSAGE_COUNT must grow with it.
     */
    public static final int MSG_POST = 0;
    public static final int MSG_REFRESH = 1;
    public static final int MSG_CONNECTING_TIMEOUT = 2;
    public static final int MSG_DISCONNECTING_TIMEOUT = 3;
    public static final int MSG_START_BLUETOOTH_DISCOVERY = 4;
    public static final int MSG_START_WIFI_DISCOVERY = 5;
    public static final int MSG_START_LIBRE_DISCOVERY = 6;
    public static final int MSG_SHOW_PROGRESS = 7;
    public static final int MSG_HIDE_PROGRESS = 8;
    public static final int MESSAGE_COUNT = 9;

    /**
     * Delay before MSG_CONNECTING_TIMEOUT fires and forgets the pending connect target: 30000 ms,
     * or 30 seconds.
     */
    private static final int CONNECT_TIMEOUT = 30000;   // msec
    /**
     * Delay before MSG_DISCONNECTING_TIMEOUT forgets the pending disconnect target: 8 seconds.
     * While that target is set, its row shows a spinner.
     */
    private static final int DISCONNECT_TIMEOUT = 8000; // msec

    // the title of the group associated with each of the device list partitions
    private static final int[] HEADERS = {
        R.string.my_speakers,
        R.string.available_speakers,
    };

    /**
     * Values stored in mOrientation. They equal Android's Configuration.ORIENTATION_PORTRAIT (1)
     * and ORIENTATION_LANDSCAPE (2), which is what lets updateOrientation compare mOrientation
     * directly with config.orientation.
     */
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * Window size in pixels, set by updateOrientation. It starts from the display metrics and is
     * replaced by the configuration's dp size converted to pixels when that size is known.
     */
    public int mScreenWidth; //px
    public int mScreenHeight; //px
    
    /**
     * Layout class flags, recomputed only in onActivityCreated. Phone portrait stays the default
     * when the API level is too old to report smallestScreenWidthDp.
     */
    private boolean LAYOUT_TABLET_LANDSCAPE = false;
    private boolean LAYOUT_TABLET_PORTRAIT = false;
    private boolean LAYOUT_PHONE_PORTRAIT = true;

    /**
     * The manager and a snapshot of its current device, re-read in onActivityCreated and onResume
     * only. Rows and clicks compare list entries with this snapshot to decide which device is the
     * selected one.
     */
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;

    /**
     * Pairs registerReceiver in onResume with unregisterReceiver in onPause. Without it, a second
     * onResume would register the receiver again, and onPause would call unregisterReceiver on a
     * receiver that is not registered, which Android rejects with an exception.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    private SbxConnectionManager mConnectionManager = null;
    private BLEConnectionManager mBleConnectionManager = null;
    /**
     * Backing data for the two partitions, replaced on every refresh. onItemClick, bindView and
     * showPopUpMenu index these lists by offset within the partition, so they must stay in step
     * with the cursors that the refresh builds from them.
     */
    private ArrayList<Device> mRememberedDeviceList = new ArrayList<Device>();
    private ArrayList<Device> mAvailableDeviceList = new ArrayList<Device>();
    /**
     * Set once MSG_START_LIBRE_DISCOVERY has actually called startLibreDiscovery.
     */
    private boolean mIsLibreDiscoveryStarted = false;

    /**
     * False from onCreate until onActivityCreated has finished wiring the views.
     */
    private boolean mIsInit = false;
    /**
     * Saved scroll state: mScrollPos is the index of the first visible row and mScrollPosY is that
     * row's top offset in pixels. Both are captured in onPause and onSaveInstanceState and
     * restored from the bundle in onActivityCreated. The first refresh after the list is created
     * applies them once, guarded by mIsScrollRestorePending.
     */
    private int mPosition = 0;
    private int mScrollPos = 0;
    private int mScrollPosY = 0;
    private boolean mIsScrollRestorePending = false;
    private boolean mIsFirstStart = true;
    private boolean mIsChangingOrientation = false;
    private boolean mIsAutoRefreshRunning = false;

    /**
     * -1 until updateOrientation first runs, so the first comparison with config.orientation never
     * reports "unchanged".
     */
    private int mOrientation = -1;

    private Menu mActionMenu = null;

    /**
     * Bottom bar 1. Tapping it opens the Wi-Fi settings, and it blinks when a device of TYPE 3 is
     * tapped while Wi-Fi is off.
     */
    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;

    /**
     * Bottom bar 2. Tapping it opens the Bluetooth settings, updateBottomBar shows it only while
     * Bluetooth is disabled, and it blinks when a device of TYPE 2 or 100 is tapped without
     * Bluetooth.
     */
    private View mBottomBar2View = null;
    private ImageView mBottomBar2Bg = null;
    private TextView mBottomBar2TextView = null;

    /**
     * The running blink animation of each bar, held so that a new blink can end the old one first.
     * Each animation's end listener sets its field back to null.
     */
    private AnimatorSet mBottomBarAnim1 = null;
    private AnimatorSet mBottomBarAnim2 = null;
    /**
     * Sound played with every blink. Both bars share it, it is created on the first blink, and
     * onDestroy stops and releases it.
     */
    private Ringtone mErrorTone = null;

    private PinnedHeaderListView mConnectionList = null;
    private ConnectionListAdapter mConnectionListAdapter = null;
    /**
     * Pending targets of a connect or disconnect attempt. performConnectDevice sets them;
     * timeouts, connection broadcasts, MSG_REFRESH and onStop clear them. bindView reads
     * mDisconnectingDevice to draw the spinner on the row that is disconnecting.
     */
    private Device mConnectingDevice = null;
    private Device mDisconnectingDevice = null;

    private AlertDialog mConnectionDialog = null;
    
    private boolean mIsSppConnected = false;
    
    /**
     * The remembered device whose overflow menu is open, and its TYPE. The menu's click listener
     * acts on this field.
     */
    private Device mSelectedDevice = null;
    private int mConnectionType;
    private AlertDialog mAlertDetails;

    /**
     * Casts the host to the completion listener. The rethrown ClassCastException carries a
     * readable message, so adding this fragment to any other activity fails immediately.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (FragmentCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    /**
     * Computes the screen size before any view exists. mIsInit is reset because onActivityCreated
     * sets it again for the new view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG,"[onCreate]");
        super.onCreate(savedInstanceState);
        mIsInit = false;
        updateOrientation();
        Log.d(TAG,"[onCreate] Window screensize " + mScreenWidth + "x" + mScreenHeight);
    }

    /**
     * Tells the host that loading is complete before the layout is inflated. attachToRoot is false
     * because the fragment manager attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG,"[onCreateView]");
        mListener.onFragmentLoadingComplete();
        return inflater.inflate(R.layout.fragment_connection, container, false);
    }

    /**
     * Runs after onCreateView, so getView() is available here. It fetches the services, picks the
     * layout class, restores scroll state, builds the two-partition list, wires the bottom bars
     * and finally runs the firmware check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        Log.d(TAG,"mDevice = "+mDeviceManager.getDevice());

        mConnectionManager = SbxConnectionManager.getInstance(getContext());
        mBleConnectionManager = BLEConnectionManager.getInstance(getContext());
        
        // Utils.mMetrics is shared static state and is filled here only if no one has set it yet.
        if (Utils.mMetrics == null)
            Utils.mMetrics = getResources().getDisplayMetrics();

        // On API 13 and later all three flags are cleared and recomputed. A smallest width of at
        // least 600dp counts as a tablet, split by orientation; for example, 720dp in landscape
        // sets only LAYOUT_TABLET_LANDSCAPE, and 360dp sets only LAYOUT_PHONE_PORTRAIT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            LAYOUT_TABLET_LANDSCAPE = false;
            LAYOUT_TABLET_PORTRAIT = false;
            LAYOUT_PHONE_PORTRAIT = false;
            
            final Configuration config = getResources().getConfiguration();
            if(config.smallestScreenWidthDp >= 600) {
                if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LAYOUT_TABLET_PORTRAIT = true;
                } else {
                    LAYOUT_TABLET_LANDSCAPE = true;
                }
            } else {
                LAYOUT_PHONE_PORTRAIT = true;
            }
        }
        
        // Restores the scroll state using the same keys that onSaveInstanceState writes; a missing
        // key defaults to the top of the list.
        if(savedInstanceState!=null)
        {
            mScrollPos = savedInstanceState.getInt("mScrollPos", 0);
            mScrollPosY = savedInstanceState.getInt("mScrollPosY", 0);
        }
        
        
        // The order of the two addPartition calls fixes partition 0 as remembered devices and 1 as
        // available ones. Both partitions start without data until the first MSG_REFRESH supplies
        // cursors.
        mConnectionList = (PinnedHeaderListView) getView().findViewById(R.id.connection_list);
        if (mConnectionList != null) {
            mConnectionList.enablePinnedHeader(false);
            mConnectionListAdapter = new ConnectionListAdapter(getContext());
            mConnectionListAdapter.setHeaders(HEADERS);
            mConnectionListAdapter.addPartition(false, true);
            mConnectionListAdapter.addPartition(true, true);
            mConnectionList.setAdapter(mConnectionListAdapter);
            mConnectionList.setOnItemClickListener(this);
            // Scroll restoration is deferred to the first MSG_REFRESH, because the list has no
            // rows to scroll to until its cursors are filled.
            mIsScrollRestorePending = true;
        }

        mBottomBar1View = (View) getView().findViewById(R.id.bottombar1);
        if (mBottomBar1View != null)
            mBottomBar1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A device with no Wi-Fi settings screen only gets a logged
                    // ActivityNotFoundException, so the tap does nothing.
                    try {
                        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { e.printStackTrace(); }
                }
            });
        mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);
        mBottomBar2View = (View) getView().findViewById(R.id.bottombar2);
        if (mBottomBar2View != null)
            mBottomBar2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { e.printStackTrace(); }
                }
            });
        mBottomBar2Bg = (ImageView) getView().findViewById(R.id.bottombar2_bg);
        mBottomBar2TextView = (TextView) getView().findViewById(R.id.bottombar2_text);
        
        // firmwareChecking runs last, once for each view this fragment creates.
        mIsInit = true;
        mIsFirstStart = false;
        mIsChangingOrientation = false;
        firmwareChecking();
    }
    
    /**
     * Only bar 2 is toggled here: it is visible while Bluetooth is off and gone otherwise. Bar 1's
     * visibility is never changed in this class. Called from onResume and from the Bluetooth,
     * Wi-Fi and connectivity broadcasts.
     */
    private void updateBottomBar() {
        if (!BluetoothUtils.isBluetoothEnabled()) {
            if (mBottomBar2View != null)
                mBottomBar2View.setVisibility(View.VISIBLE);
        } else {
            if (mBottomBar2View != null)
                mBottomBar2View.setVisibility(View.GONE);
        }
    }
    
    /**
     * Draws attention to the Wi-Fi bar. Any blink still in progress is ended first so two
     * animators never drive the same background. Then a fresh animator is inflated for this blink,
     * and the tone is played from the start.
     */
    private void blinkBottomBar1() {
        if (mBottomBar1Bg != null) {
            // From API 14, isStarted also covers an animation still in its start delay; older
            // levels only have isRunning. Ending the old animation fires its end listener, which
            // clears the field before it is reassigned below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isStarted())
                    mBottomBarAnim1.end();
            } else {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isRunning())
                    mBottomBarAnim1.end();
            }

            mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            mBottomBarAnim1.setStartDelay(0);
            mBottomBarAnim1.setTarget(mBottomBar1Bg);
            mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationStart(Animator animation) { }
                @Override public void onAnimationEnd(Animator animation) {
                    mBottomBarAnim1 = null;
                }
            });
            mBottomBarAnim1.start();

            try {
                if (mErrorTone == null) {
                    // The tone is a raw resource in this app's own package, addressed through an
                    // android.resource URI and looked up only once.
                    final Uri sound = Uri.parse("android.resource://"+getActivity().getPackageName()+"/raw/tethys");
                    mErrorTone = RingtoneManager.getRingtone(getContext(), sound);
                }
                if (mErrorTone != null) {
                    // A tone that is still sounding is stopped so that each blink restarts it from
                    // the beginning instead of being ignored.
                    if (mErrorTone.isPlaying())
                        mErrorTone.stop();
                    mErrorTone.play();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    /**
     * Same as blinkBottomBar1, but for the Bluetooth bar and its own animator field; the error
     * tone is shared by both.
     */
    private void blinkBottomBar2() {
        if (mBottomBar2Bg != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (mBottomBarAnim2 != null && mBottomBarAnim2.isStarted())
                    mBottomBarAnim2.end();
            } else {
                if (mBottomBarAnim2 != null && mBottomBarAnim2.isRunning())
                    mBottomBarAnim2.end();
            }

            mBottomBarAnim2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            mBottomBarAnim2.setStartDelay(0);
            mBottomBarAnim2.setTarget(mBottomBar2Bg);
            mBottomBarAnim2.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationStart(Animator animation) { }
                @Override public void onAnimationEnd(Animator animation) {
                    mBottomBarAnim2 = null;
                }
            });
            mBottomBarAnim2.start();

            try {
                if (mErrorTone == null) {
                    final Uri sound = Uri.parse("android.resource://"+getActivity().getPackageName()+"/raw/tethys");
                    mErrorTone = RingtoneManager.getRingtone(getContext(), sound);
                }
                if (mErrorTone != null) {
                    if (mErrorTone.isPlaying())
                        mErrorTone.stop();
                    mErrorTone.play();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    /**
     * Reloads partition 0. A null list from the manager becomes an empty list, so the adapter gets
     * an empty cursor rather than none. It must run before updateAvailableDeviceList, which merges
     * discovered data into this list.
     */
    private void updateRememberedDeviceList() {
        try {
            mRememberedDeviceList = mConnectionManager.getRememberedDeviceList();
            if (mRememberedDeviceList == null)
                mRememberedDeviceList = new ArrayList<Device>();
            Cursor rememberedDevices = makeCursor(mRememberedDeviceList);
            if (mConnectionListAdapter != null)
                mConnectionListAdapter.changeCursor(PARTITION_REMEMBERED_DEVICES, rememberedDevices);
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Reloads partition 1, taking remembered devices out of it. Every discovered device equal to a
     * remembered one has its current fields copied into the remembered entry and is removed here,
     * so each device is listed once, under My Speakers. The merged list is saved back only when a
     * name, friendly name or address really changed.
     */
    private void updateAvailableDeviceList() {
        try {
            mAvailableDeviceList = mConnectionManager.getAllDeviceList();
            if (mAvailableDeviceList == null)
                mAvailableDeviceList = new ArrayList<Device>();

            try {
                boolean isChanged = false;
                // Walks backwards so that remove(a) only shifts entries already visited. Example:
                // available [A, B, C] and remembered [B]. At a=2, C has no match; at a=1, B
                // matches, is merged and removed, leaving [A, C]; at a=0, A has no match.
                for (int a=mAvailableDeviceList.size()-1; a>=0; a--) {
                    Device availableDevice = mAvailableDeviceList.get(a);
                    for (Device rememberedDevice : mRememberedDeviceList) {
                        if (availableDevice.equals(rememberedDevice)) {
                            // Names and addresses are compared ignoring case. A null field throws
                            // inside this inner try, which leaves isChanged as it was but still
                            // lets the copy below run.
                            try {
                                if (!rememberedDevice.NAME.equalsIgnoreCase(availableDevice.NAME)
                                        || !rememberedDevice.FRIENDLY_NAME.equalsIgnoreCase(availableDevice.FRIENDLY_NAME)
                                        || !rememberedDevice.ADDRESS.equalsIgnoreCase(availableDevice.ADDRESS)) {
                                    isChanged = true;
                                }
                            } catch (Exception e) { e.printStackTrace(); }

                            // The remembered entry takes the discovered state and availability
                            // too, so its row reflects live presence even though it is drawn from
                            // the remembered list.
                            rememberedDevice.TYPE = availableDevice.TYPE;
                            rememberedDevice.NAME = availableDevice.NAME;
                            rememberedDevice.FRIENDLY_NAME = availableDevice.FRIENDLY_NAME;
                            rememberedDevice.ADDRESS = availableDevice.ADDRESS;
                            rememberedDevice.BLUETOOTHDEVICE = availableDevice.BLUETOOTHDEVICE;
                            rememberedDevice.mDeviceState = availableDevice.mDeviceState;
                            rememberedDevice.mIsAvailable = availableDevice.mIsAvailable;

                            mAvailableDeviceList.remove(a);
                            break;
                        }
                    }
                }
                if (isChanged) {
                    mConnectionManager.setRememberedDeviceList(mRememberedDeviceList);
                }
            } catch (Exception e) { e.printStackTrace(); }
            
            /* Add 'Add Speaker' entry at the top of Available Speakers */
            Device AvailableDeviceList = new Device();
            // TYPE 0 matches none of the types handled by performConnectDevice and bindView (2,
            // 100, 3). The row therefore reaches the ".AddSpeaker" name check when clicked and the
            // generic add-icon branch when drawn. Its null ADDRESS hides the description line.
            AvailableDeviceList.TYPE = 0;
            AvailableDeviceList.NAME = ".AddSpeaker";
            AvailableDeviceList.FRIENDLY_NAME = getString(R.string.add_new_audio_device_title);

            AvailableDeviceList.ADDRESS = null;
            
            synchronized (mAvailableDeviceList) {
                // Inserted at index 0, so the add row is always the first available row and every
                // discovered device sits one offset lower. The cursor built next has the same
                // order.
                mAvailableDeviceList.add(0, AvailableDeviceList);
            }
            
            Cursor availableDevices = makeCursor(mAvailableDeviceList);
            if (mConnectionListAdapter != null)
                mConnectionListAdapter.changeCursor(PARTITION_AVAILABLE_DEVICES, availableDevices);
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Builds a cursor with one row per device, in list order: _id is the 0-based index, plus the
     * friendly name and the address. Row i therefore stands for dataSet.get(i), which is how
     * adapter offsets map back to the lists. An empty list gives an empty cursor, and an exception
     * midway keeps the rows already added.
     */
    private Cursor makeCursor(ArrayList<Device> dataSet) {
        final MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "DeviceName", "DeviceAddress" });
        try {
            int a = 0;
            for (Device device : dataSet) {
                matrixCursor.addRow(new Object[] { a, device.FRIENDLY_NAME, device.ADDRESS });
                a++;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return matrixCursor;
    }

    /**
     * Translates the list's flat position, which also counts header rows, into a partition and an
     * offset within it. The offset then indexes the matching device list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        if (mConnectionListAdapter != null) {
            int partition = mConnectionListAdapter.getPartitionForPosition(pos);
            int position = mConnectionListAdapter.getOffsetInPartition(pos);
            Log.d(TAG, "[onItemClick] partition " + partition);
            Log.d(TAG, "[onItemClick] pos " + position);

            try {
                if (partition == PARTITION_REMEMBERED_DEVICES) {
                    Device device = mRememberedDeviceList.get(position);
                    boolean isActive = device.equals(mDevice) && mDeviceManager.isDeviceConnected();

                    // Tapping the first remembered row while it is the connected current device
                    // does not toggle the connection. Instead it sends an indication command to
                    // the device through the remote manager; every other remembered row goes to
                    // performConnectDevice.
                    if(position == 0 && isActive){
                        if (mDeviceManager != null && mDeviceManager.isDeviceConnected()) {
                            // For names matched by DeviceUtils.isACE2C the voice prompt indication
                            // is always sent. For names matched by isAVENGER, the last entry of
                            // INDICATION_SUPPORTED_LIST decides: RGB_LED or VOICE_PROMPT is sent,
                            // and any other value sends nothing. For example, a list ending in the
                            // RGB_LED value sends RGB_LED.
                            if(DeviceUtils.isACE2C(mDevice.NAME)){
                                mDeviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.VOICE_PROMPT.getValue());
                            }
                            else if(DeviceUtils.isAVENGER(mDevice.NAME)){
                                try{
                                    // Checking for an empty list first keeps get(size - 1) from
                                    // reading index -1.
                                    if (mDevice.INDICATION_SUPPORTED_LIST.size() != 0) {
                                        int model_max_index = mDevice.INDICATION_SUPPORTED_LIST.size();
                                        int mLed = (Integer) mDevice.INDICATION_SUPPORTED_LIST.get(model_max_index - 1);

                                        if (mLed == Indication.INDICATIONTYPE.RGB_LED.getValue()){
                                            /** RGB_LED **/
                                            mDeviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.RGB_LED.getValue());

                                        } else if (mLed == Indication.INDICATIONTYPE.VOICE_PROMPT.getValue()){
                                            /** VOICE_PROMPT **/
                                            mDeviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.VOICE_PROMPT.getValue());

                                        }
                                    }
                                }catch (Exception e) { e.printStackTrace(); }
                            }

                        }
                        Log.d(TAG, "Set tone");
                    }
                    else{
                        if (device != null) {
                            performConnectDevice(device);
                        }
                    }
                }
                else if (partition == PARTITION_AVAILABLE_DEVICES) {
                    Device device = mAvailableDeviceList.get(position);
                    Log.d(TAG, "[onItemClick] NAME " + device.NAME);
                    Log.d(TAG, "[onItemClick] FRIENDLY_NAME " + device.FRIENDLY_NAME);
                    Log.d(TAG, "[onItemClick] mDeviceState " + device.mDeviceState);
                    Log.d(TAG, "[onItemClick] ADDRESS " + device.ADDRESS);
                    if (device != null) {
                        performConnectDevice(device);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    /**
     * Dispatches on TYPE. Types 2 and 100 need Bluetooth and type 3 needs Wi-Fi; without it the
     * matching settings bar blinks and nothing else happens. For the selected device, a connected
     * one is disconnected under an 8 s timeout and a disconnected one is reconnected by address.
     * Any other device becomes the pending target under a 30 s timeout and is made current. A
     * refresh is posted at once so the row redraws in its new state. Rows identified by NAME
     * instead open the add screen or a settings screen.
     */
    private void performConnectDevice(Device device) {
        Log.d(TAG, "performConnectDevice");
        if (device != null) {
            try {
                // isSelected relies on Device.equals against the mDevice snapshot. isActive
                // additionally needs the manager to report a live connection.
                boolean isSelected = device.equals(mDevice);
                boolean isActive = isSelected && mDeviceManager.isDeviceConnected();

                if (device.TYPE == 2) {
                    if (!BluetoothUtils.isBluetoothEnabled()) {
                        // Please enable bluetooth.
                        blinkBottomBar2();
                        return;
                    }

                    if (isSelected) {
                        if (isActive) {
                            // disconnect
                            mDisconnectingDevice = device;
                            // Removing any earlier timeout before sending a new one keeps exactly
                            // one timeout pending, so tapping again restarts the full 8 s window.
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                                mHandler.sendEmptyMessageDelayed(MSG_DISCONNECTING_TIMEOUT, DISCONNECT_TIMEOUT);
                            }
                            
                            mDeviceManager.disconnect(0);
                        } else {
                            // connect
                            mDeviceManager.connect(mDevice.ADDRESS);
                        }
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_REFRESH);
                            mHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                    } else {
                        // connect
                        mConnectingDevice = device;
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(MSG_CONNECTING_TIMEOUT, CONNECT_TIMEOUT);
                        }
                        
                        // If the current device is of TYPE 100, it is disconnected first, before
                        // the switch to this type 2 device.
                        if (mDevice.TYPE == 100) {
                            mDeviceManager.disconnect(0);
                        }

                        // If the device already has an A2DP link, the current device is cleared
                        // with true. Otherwise an A2DP connection is requested and the device is
                        // cleared with false. The manager's device is then null until the
                        // connection logic picks a new one.
                        if (mConnectionManager.isConnectedA2dpDevice(device.BLUETOOTHDEVICE)) {
                            mDeviceManager.setDevice(null, true);
                        } else {
                            mConnectionManager.connectA2dp(device.BLUETOOTHDEVICE);
                            mDeviceManager.setDevice(null, false);
                        }
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_REFRESH);
                            mHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                    }
                } else if (device.TYPE == 100) {
                    if (!BluetoothUtils.isBluetoothEnabled()) {
                        // Please enable bluetooth.
                        blinkBottomBar2();
                        return;
                    }
                    
                    // Same flow as type 2, except that a new target is wrapped in a new SbxDevice
                    // and made current directly, with no A2DP step.
                    if (isSelected) {
                        if (isActive) {
                            // disconnect
                            mDisconnectingDevice = device;
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                                mHandler.sendEmptyMessageDelayed(MSG_DISCONNECTING_TIMEOUT, DISCONNECT_TIMEOUT);
                            }
                            
                            mDeviceManager.disconnect(0);
                        } else {
                            // connect
                            mDeviceManager.connect(mDevice.ADDRESS);
                        }
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_REFRESH);
                            mHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                    } else {
                        // connect
                        mConnectingDevice = device;
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(MSG_CONNECTING_TIMEOUT, CONNECT_TIMEOUT);
                        }

                        // setDevice receives a new SbxDevice built from the list entry, not the
                        // entry itself.
                        mDeviceManager.setDevice(new SbxDevice(device), true);
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_REFRESH);
                            mHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                    }
                } else if (device.TYPE == 3) {
                    if (!WifiUtils.isWifiEnabled(getContext())) {
                        // Please enable wifi.
                        blinkBottomBar1();
                        return;
                    }
                    
                    // Unlike the Bluetooth types, a type 3 disconnect also clears the manager's
                    // current device right away.
                    if (isSelected) {
                        if (isActive) {
                            // disconnect
                            mDisconnectingDevice = device;
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                                mHandler.sendEmptyMessageDelayed(MSG_DISCONNECTING_TIMEOUT, DISCONNECT_TIMEOUT);
                            }
                            
                            mDeviceManager.disconnect(0);
                            mDeviceManager.setDevice(null, true);
                        } else {
                            // connect
                            mDeviceManager.connect(mDevice.ADDRESS);
                        }
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_REFRESH);
                            mHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                    } else {
                        // connect
                        mConnectingDevice = device;
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(MSG_CONNECTING_TIMEOUT, CONNECT_TIMEOUT);
                        }

                        mDeviceManager.setDevice(new SbxDevice(device), true);
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_REFRESH);
                            mHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                    }
                } else if (".AddSpeaker".equals(device.NAME) &&
                        device.BLUETOOTHDEVICE == null) {
                    try {
                        // The add-speaker row pushes AddNewDeviceType into main_container with the
                        // add-device title.
                        MainActivity.pushFragment(getActivity(), R.id.main_container, new AddNewDeviceType(), AddNewDeviceType.class.getName(), R.string.add_new_audio_device_title);
                    } catch (ActivityNotFoundException e) { e.printStackTrace(); }
                } else if (".BluetoothSettings".equals(device.NAME) &&
                        device.BLUETOOTHDEVICE == null) {
                    try {
                        final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { e.printStackTrace(); }
                } else if (".WifiSettings".equals(device.NAME) &&
                        device.BLUETOOTHDEVICE == null) {

                    try {
                        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { e.printStackTrace(); }
                } else if (".AvatarWifiSetup".equals(device.NAME)) {
                    BluetoothDevice bluetoothDevice = device.BLUETOOTHDEVICE;
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    @Override
    public void onStart() {
        Log.v(TAG,"[onStart]");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.v(TAG,"[onResume]");
        super.onResume();

        // Services are fetched again because the current device may have changed while the
        // fragment was paused; every later comparison uses this new snapshot.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        mConnectionManager = SbxConnectionManager.getInstance(getContext());
        mBleConnectionManager = BLEConnectionManager.getInstance(getContext());
        
        // Registers the one receiver under three filters. A single unregisterReceiver call in
        // onPause removes all three registrations.
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICELIST");
            ifilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            ifilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            ifilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            ifilter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
            
            getActivity().registerReceiver(mBroadcastListener, ifilter);

            ifilter = new IntentFilter();
            ifilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mBroadcastListener, ifilter);

            ifilter = new IntentFilter();
            ifilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mBroadcastListener, ifilter);

            mIsBroadcastListenerRegistered = true;
        }
        
        // Discovery starts are staggered: Bluetooth and startLibreDiscovery after 200 ms, Wi-Fi
        // after 8000 ms. Each is removed before it is sent, so resuming repeatedly never queues
        // duplicates.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_START_BLUETOOTH_DISCOVERY);
            mHandler.sendEmptyMessageDelayed(MSG_START_BLUETOOTH_DISCOVERY, 200);
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_START_WIFI_DISCOVERY);
            mHandler.sendEmptyMessageDelayed(MSG_START_WIFI_DISCOVERY, 8000);
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_START_LIBRE_DISCOVERY);
            mHandler.sendEmptyMessageDelayed(MSG_START_LIBRE_DISCOVERY, 200);
        }
        
        // An immediate refresh fills both partitions, and on first creation it also applies the
        // deferred scroll restore.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH);
            mHandler.sendEmptyMessage(MSG_REFRESH);
        }
    
        updateBottomBar();
    }

    /**
     * Undoes onResume. It unregisters the receiver, saves the scroll position, cancels discovery
     * starts that have not yet fired, and stops Bluetooth and Wi-Fi discovery. Each stop call is
     * wrapped separately so that one failure does not skip the other.
     */
    @Override
    public void onPause() {
        Log.v(TAG,"[onPause]");
        super.onPause();
        
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mBroadcastListener);
            mIsBroadcastListenerRegistered = false;
        }

        if (mConnectionList != null) {
            mScrollPos = mConnectionList.getFirstVisiblePosition();
            // The first child is the first visible row. Its top is 0 or negative when partly
            // scrolled off; for example, row 5 pushed 40 px up gives mScrollPos 5 and mScrollPosY
            // -40, which setSelectionFromTop later reproduces.
            View v = mConnectionList.getChildAt(0);
            if (v != null) mScrollPosY = v.getTop();
        }
        
        if (mHandler != null) {
            mHandler.removeMessages(MSG_START_BLUETOOTH_DISCOVERY);
            mHandler.removeMessages(MSG_START_WIFI_DISCOVERY);
            mHandler.removeMessages(MSG_START_LIBRE_DISCOVERY);
        }

        try {
            mConnectionManager.stopBluetoothDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mConnectionManager.stopWifiDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the same two keys that onActivityCreated reads back. The offset key is left out when
     * the list has no children, so restoring then uses 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mConnectionList != null) {
            outState.putInt("mScrollPos", mConnectionList.getFirstVisiblePosition());
            View v = mConnectionList.getChildAt(0);
            if (v != null) outState.putInt("mScrollPosY", v.getTop());
        }

        Log.v(TAG,"[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Drops every queued message (codes 0 to 8) and forgets pending targets, so no timeout or
     * refresh fires while the fragment is invisible, and rows start without a stale spinner when
     * it returns.
     */
    @Override
    public void onStop() {
        Log.v(TAG,"[onStop]");
        super.onStop();
        if (mHandler != null) {
            for (int a=0; a<MESSAGE_COUNT; a++)
                mHandler.removeMessages(a);
        }
        mConnectingDevice = null;
        mDisconnectingDevice = null;
    }
    
    @Override
    public void onDestroyView() {
        Log.v(TAG,"[onDestroyView]");
        super.onDestroyView();
    }

    /**
     * Repeats the message cleanup of onStop and releases what this fragment holds. It dismisses
     * any connection dialog, detaches the adapter so the list stops binding through it, and stops
     * the error tone.
     */
    @Override
    public void onDestroy() {
        if (mHandler != null) {
            for (int a=0; a<MESSAGE_COUNT; a++)
                mHandler.removeMessages(a);
        }
        mConnectingDevice = null;
        mDisconnectingDevice = null;

        if (mConnectionDialog != null) {
            mConnectionDialog.dismiss();
            mConnectionDialog = null;
        }
        if (mConnectionList != null)
            mConnectionList.setAdapter((ConnectionListAdapter) null);
        mConnectionListAdapter = null;
        
        try {
            if (mErrorTone != null) {
                mErrorTone.stop();
                mErrorTone = null;
            }
        } catch (Exception e) { e.printStackTrace(); }

        Log.v(TAG,"[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.v(TAG,"[onDetach]");
        super.onDetach();
    }

    /**
     * Recomputes only the screen size and orientation; the layout flags are set in
     * onActivityCreated alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG,"[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    /**
     * Stores the orientation and the window size in pixels. On API 13 and later, when the
     * configuration reports dp sizes, those are converted to pixels and rounded by adding 0.5
     * before truncating. For example, 411dp at density 2.625 gives 1078.875 + 0.5, which truncates
     * to 1079.
     */
    private void updateOrientation() {
        final Configuration config = getResources().getConfiguration();
        // Only logs; the sizes are recomputed even when the orientation is unchanged.
        if (mOrientation == config.orientation) {
            Log.d(TAG,"[updateOrientation] unchanged.");
        }
        
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG,"[updateOrientation] LANDSCAPE.");
            mOrientation = ORIENTATION_LANDSCAPE;
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
        } else {
            Log.v(TAG,"[updateOrientation] PORTRAIT.");
            mOrientation = ORIENTATION_PORTRAIT;
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && config.screenWidthDp > 0 && config.screenHeightDp > 0) {
            mScreenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, dm) + 0.5f);
            mScreenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, dm) + 0.5f);
            Log.d(TAG,"[updateOrientation] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
        }
    }
    
    /**
     * Keeps a reference to the menu and prepares it at once instead of waiting for the framework's
     * prepare pass.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, null);

        mActionMenu = menu;
        if (mActionMenu != null) {
            onPrepareOptionsMenu(mActionMenu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        
        return super.onOptionsItemSelected(item);
    }


    /**
     * Handler bound to the looper of the thread that constructs the fragment. Every list rebuild,
     * timeout and discovery start is serialized through it, and it is public so that other code
     * can post to it.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_POST:
            {
                break;
            }
            // If the pending connect target now matches the current device by address (ignoring
            // case) and by type, and the manager state is no longer 12, the attempt is over: the
            // target and its timeout are dropped. Then both lists are rebuilt, remembered first
            // because the available list merges into it.
            case MSG_REFRESH:
                Log.d(TAG, "[MSG_REFRESH]");
                try {
                    if (mConnectingDevice != null && mConnectingDevice.ADDRESS != null &&
                            mConnectingDevice.ADDRESS.equalsIgnoreCase(mDevice.ADDRESS) && mConnectingDevice.TYPE == mDevice.TYPE) {
                        if (mDeviceManager.getDeviceState() != 12) {
                            mConnectingDevice = null;
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            }
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
                
                updateRememberedDeviceList();
                updateAvailableDeviceList();
                // The saved scroll is applied exactly once, after the first data load, because the
                // flag is cleared here.
                if (mIsScrollRestorePending && mConnectionList != null) {
                    mIsScrollRestorePending = false;
                    mConnectionList.setSelectionFromTop(mScrollPos, mScrollPosY);
                }

                ((MainActivity) getActivity()).checkIsNewDevice();
                
                break;
            // The attempt timed out. Clearing the target and refreshing removes the spinner; no
            // connection is cancelled here.
            case MSG_CONNECTING_TIMEOUT:
                mConnectingDevice = null;
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_REFRESH);
                    mHandler.sendEmptyMessage(MSG_REFRESH);
                }
                break;
            case MSG_DISCONNECTING_TIMEOUT:
                mDisconnectingDevice = null;
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_REFRESH);
                    mHandler.sendEmptyMessage(MSG_REFRESH);
                }
                break;
            // Discovery starts only if the radio is on. Otherwise nothing is retried until the
            // next onResume or a Bluetooth STATE_ON broadcast.
            case MSG_START_BLUETOOTH_DISCOVERY:
                try {
                    if (BluetoothUtils.isBluetoothEnabled()) {
                        mConnectionManager.startBluetoothDiscovery();
                    }
                } catch (Exception e) { e.printStackTrace(); }
                break;
            case MSG_START_WIFI_DISCOVERY:
                try {
                    if (WifiUtils.isWifiEnabled(getContext())) {
                        mConnectionManager.startWifiDiscovery();
                    }
                } catch (Exception e) { e.printStackTrace(); }
                break;
            // Gated by Utils.isWifiAvailable instead of isWifiEnabled. The fragment passes itself
            // to the connection manager.
            case MSG_START_LIBRE_DISCOVERY:
                try {
                    if (Utils.isWifiAvailable(getContext())) {
                        mConnectionManager.startLibreDiscovery(ConnectionFragment.this, true);
                        mIsLibreDiscoveryStarted = true;
                    }
                } catch (Exception e) { e.printStackTrace(); }
                break;
            case MSG_SHOW_PROGRESS:
                break;
            case MSG_HIDE_PROGRESS:
                break;
            }
        }
    };
    
    /**
     * Every app broadcast ends in an immediate refresh. A connect broadcast clears the pending
     * connect target and a disconnect broadcast clears the pending disconnect target, each with
     * its timeout. A state-change broadcast with manager state 14 clears both.
     */
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            try {
                if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICELIST")) {
                    Log.d(TAG, "[mBroadcastListener] recv ACTION_REFRESH_DEVICELIST.");
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_REFRESH);
                        mHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
                else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                    Log.d(TAG, "[mBroadcastListener] recv ACTION_REFRESH_DEVICE.");
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_REFRESH);
                        mHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
                else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                    Log.d(TAG, "[mBroadcastListener] recv ACTION_ON_DEVICE_CONNECTED.");
                    mConnectingDevice = null;
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_CONNECTING_TIMEOUT);
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_REFRESH);
                        mHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
                else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                    Log.d(TAG, "[mBroadcastListener] recv ACTION_ON_DEVICE_DISCONNECTED.");
                    mDisconnectingDevice = null;
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_REFRESH);
                        mHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
                else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged")) {
                    Log.d(TAG, "[mBroadcastListener] recv ACTION_ON_CONNECTION_STATE_CHANGED.");
                    if (mDeviceManager.getDeviceState() == 14) {
                        mConnectingDevice = null;
                        mDisconnectingDevice = null;
                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            mHandler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                        }
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_REFRESH);
                        mHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
                else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Log.d(TAG, "[BroadcastListener] BluetoothAdapter.ACTION_STATE_CHANGED");
                    // A missing extra reads as -1, which is not STATE_ON, so discovery is stopped.
                    int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    
                    mConnectingDevice = null;
                    mDisconnectingDevice = null;
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_CONNECTING_TIMEOUT);
                        mHandler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                    }
                    updateBottomBar();

                    if (currentState == BluetoothAdapter.STATE_ON) {
                        try {
                            mConnectionManager.startBluetoothDiscovery();
                        } catch (Exception e) { e.printStackTrace(); }
                    } else {
                        try {
                            mConnectionManager.stopBluetoothDiscovery();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                }
                else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    Log.d(TAG, "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");
                    updateBottomBar();
                }
                else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.d(TAG, "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");
                    updateBottomBar();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    };
    

    /**
     * Shows a toast 105dp below the top of the screen, with the app's own background. It is posted
     * through mHandler so that callers on any thread end up on the handler's thread, and failures
     * are only logged.
     */
    public void showToast(final String toastString, final int length) {
        final int finalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final Toast toast = Toast.makeText(getActivity(), toastString, length);
                    toast.getView().setBackgroundResource(R.drawable.toast_bg);
                    toast.setGravity(Gravity.TOP, 0, finalOffset);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Posts a simple dialog with a title, an icon, a message and an OK button. AlertDialog buttons
     * dismiss the dialog on their own, so the empty click handler is enough. Nothing keeps a
     * reference to it.
     */
    public void showDialog(final int titleId, final Drawable icon, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder
                    .setTitle(titleId)
                    .setIcon(icon)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                alertDialogBuilder.show();
            }
        });
    }
    
    /**
     * Adapter with one header per partition and one row per cursor entry. bindView does not read
     * the cursor's columns; it takes the device from the fragment's lists by partition and
     * position, so the cursor only fixes the row count and order.
     */
    private class ConnectionListAdapter extends PinnedHeaderListAdapter {
        private int[] mHeaders;
        private LayoutInflater mLayoutInflater;

        public ConnectionListAdapter(Context context) {
            super(context);
            setPinnedPartitionHeadersEnabled(true);
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Header string ids indexed by partition; getPinnedHeaderCount returns this array's
         * length, so it must be set before the list is attached.
         */
        public void setHeaders(int[] headers) {
            mHeaders = headers;
        }

        @Override
        protected View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent) {
            final View view = mLayoutInflater.inflate(R.layout.connection_title_item, null);
            return view;
        }

        /**
         * Sets the header title from mHeaders. The available-speakers header also shows its
         * subtext, detected by comparing the header text with that string ignoring case.
         */
        @Override
        protected void bindHeaderView(final View view, int partition, Cursor cursor) {
            try {
                TextView titleTextView = (TextView) view.findViewById(R.id.connection_title);
                if (titleTextView!=null) {
                    titleTextView.setText(mHeaders[partition]);

                    if (titleTextView.getText().toString().equalsIgnoreCase(getString(R.string.available_speakers))) {
                        view.findViewById(R.id.connection_subtext).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }

        @Override
        protected View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
            View view = mLayoutInflater.inflate(R.layout.connection_item, null);
            return view;
        }

        /**
         * Styles one device row from the fragment's lists. Remembered rows get the overflow button
         * and available rows hide it together with the headset icon. Rows of TYPE 2, 100 and 3 are
         * then drawn as active, in progress, available or unavailable, and every other type gets
         * the add icon with its address as description.
         */
        @Override
        protected void bindView(View view, int partition, Cursor cursor, int position) {
            try {
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.connection_progressbar);
                final ImageView deviceIcon = (ImageView) view.findViewById(R.id.connection_icon);
                final ImageView overflowMenu = (ImageView) view.findViewById(R.id.imageButton_connection_overflow_menu);
                final ImageView imageview = (ImageView) view.findViewById(R.id.imgDetectHeadset);
                final TextView speakerNameTextView = (TextView) view.findViewById(R.id.connection_speakername);
                final TextView speakerDescriptionTextView = (TextView) view.findViewById(R.id.connection_speakerdescription);

                Log.d(TAG, "[bindView] partition " + partition);
                Log.d(TAG, "[bindView] pos " + position);
                
                Device device = null;

                if (partition == PARTITION_REMEMBERED_DEVICES) {
                    device = mRememberedDeviceList.get(position);

                    // Move dots to 'My Speakers'
                    if (overflowMenu != null)
                        overflowMenu.setVisibility(View.VISIBLE);
                }
                else if (partition == PARTITION_AVAILABLE_DEVICES) {
                    device = mAvailableDeviceList.get(position);

                    // Move dots to 'My Speakers'
                    if (overflowMenu != null) {
                        overflowMenu.setVisibility(View.INVISIBLE);
                        imageview.setVisibility(View.GONE);
                    }
                }

                if (device != null) {
                    // A row is active when its address (ignoring case) and type match the current
                    // device and the manager is connected. It is connecting when the same match
                    // holds with manager state 12, or when BluetoothUtils reports its Bluetooth
                    // device connecting. It is disconnecting when it matches mDisconnectingDevice.
                    boolean isActive = device.ADDRESS != null &&
                            device.ADDRESS.equalsIgnoreCase(mDevice.ADDRESS) && device.TYPE == mDevice.TYPE && mDeviceManager.isDeviceConnected();
                    boolean isConnecting = device.ADDRESS != null &&
                            device.ADDRESS.equalsIgnoreCase(mDevice.ADDRESS) && device.TYPE == mDevice.TYPE && mDeviceManager.getDeviceState() == 12;
                    boolean isConnecting2 = BluetoothUtils.isDeviceConnecting(device.BLUETOOTHDEVICE);
                    boolean isDisconnecting = mDisconnectingDevice != null && device.ADDRESS != null &&
                            device.ADDRESS.equalsIgnoreCase(mDisconnectingDevice.ADDRESS) && device.TYPE == mDisconnectingDevice.TYPE;

                    // The add-speaker row's name is drawn in the accent color.
                    if (device.TYPE == 0 && device.NAME == ".AddSpeaker") {
                        speakerNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                    }

                    // Active Bluetooth rows show the headset icon, a white icon for names matched
                    // by isSKYHAWK, isCHRONOS or isTEXAS and the connected icon otherwise, a
                    // medium typeface and full opacity. Rows in progress swap the icon for the
                    // spinner. Idle rows use the grey icon when available and the off icon
                    // otherwise, and unavailable rows fade to 30% opacity with the secondary text
                    // color.
                    if (device.TYPE == 2) {
                        if (deviceIcon != null) {
                            if (isActive){
                                imageview.setVisibility(View.VISIBLE);

                                // White speaker icon for SKYHAWK, CHRONOS and TEXAS
                                Log.d(TAG,"mDevice.NAME = "+mDevice.NAME);
                                if ((DeviceUtils.isSKYHAWK(mDevice.NAME))|| (DeviceUtils.isCHRONOS(mDevice.NAME)) || (DeviceUtils.isTEXAS(mDevice.NAME))){
                                    deviceIcon.setImageResource(R.drawable.svg_ic_bluetoothspk_white);
                                }else{
                                    deviceIcon.setImageResource(R.drawable.svg_ic_speaker_connected);
                                }

                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    deviceIcon.setVisibility(View.VISIBLE);
                                }
                                if (speakerNameTextView != null) {
                                    Log.d(TAG,"friendly name = "+device.FRIENDLY_NAME);
                                    speakerNameTextView.setText(device.FRIENDLY_NAME);
                                    speakerNameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                                    TypedValue outValue = new TypedValue();
                                    getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true);
                                    speakerNameTextView.setTextColor(outValue.data);
                                }
                                if (view != null)
                                    view.setAlpha(1.0f);
                            } else {
                                if (isConnecting || isConnecting2 || isDisconnecting) {
                                    deviceIcon.setImageResource(R.drawable.svg_ic_bluetoothspk_grey);
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        deviceIcon.setVisibility(View.INVISIBLE);
                                    }
                                    imageview.setVisibility(View.GONE);
                                    
                                    if (speakerNameTextView != null) {
                                        speakerNameTextView.setText(device.FRIENDLY_NAME);
                                        speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                        TypedValue outValue = new TypedValue();
                                        getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true);
                                        speakerNameTextView.setTextColor(outValue.data);
                                    }
                                    if (view != null)
                                        view.setAlpha(1.0f);
                                } else {
                                    imageview.setVisibility(View.GONE);
                                    if (device.mIsAvailable)
                                        deviceIcon.setImageResource(R.drawable.svg_ic_bluetoothspk_grey);
                                    else
                                        deviceIcon.setImageResource(R.drawable.svg_ic_bluetoothspk_off);

                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        deviceIcon.setVisibility(View.VISIBLE);
                                    }

                                    if (device.mIsAvailable) {

                                        if (speakerNameTextView != null) {
                                            
                                            speakerNameTextView.setText(device.FRIENDLY_NAME);
                                            speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                            TypedValue outValue = new TypedValue();
                                            getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true);
                                            speakerNameTextView.setTextColor(outValue.data);
                                        }
                                        if (view != null)
                                            view.setAlpha(1.0f);
                                    } else {
                                        if (speakerNameTextView != null) {
                                            speakerNameTextView.setText(device.FRIENDLY_NAME);
                                            speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                            TypedValue outValue = new TypedValue();
                                            getActivity().getTheme().resolveAttribute(android.R.attr.textColorSecondary, outValue, true);
                                            speakerNameTextView.setTextColor(outValue.data);
                                        }
                                        if (view != null)
                                            view.setAlpha(0.3f);
                                    }
                                }
                            }
                        }
                        // The address is overwritten before use, so the description always reads
                        // connected or disconnected according to isActive.
                        if (speakerDescriptionTextView != null) {
                            String text = device.ADDRESS;
                            text = isActive ?getString(R.string.connected):getString(R.string.disconnected);
                            
                            if (text != null) {
                                speakerDescriptionTextView.setText(text);
                                speakerDescriptionTextView.setVisibility(View.VISIBLE);
                            } else {
                                speakerDescriptionTextView.setText(text);
                                speakerDescriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if (device.TYPE == 100) {
                        if (deviceIcon != null) {
                            if (isActive) {
                                imageview.setVisibility(View.VISIBLE);
                                // White speaker icon for SKYHAWK, CHRONOS and TEXAS
                                Log.d(TAG,"mDevice.NAME = "+mDevice.NAME);
                                if ((DeviceUtils.isSKYHAWK(mDevice.NAME))|| (DeviceUtils.isCHRONOS(mDevice.NAME)) || (DeviceUtils.isTEXAS(mDevice.NAME))){
                                    deviceIcon.setImageResource(R.drawable.svg_ic_bluetoothspk_white);
                                }else{
                                    deviceIcon.setImageResource(R.drawable.svg_ic_speaker_connected);
                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    deviceIcon.setVisibility(View.VISIBLE);
                                }
                                if (speakerNameTextView != null) {
                                    Log.d(TAG,"friendly name = "+device.FRIENDLY_NAME);
                                    speakerNameTextView.setText(device.FRIENDLY_NAME);
                                    speakerNameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                                    TypedValue outValue = new TypedValue();
                                    getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true);
                                    speakerNameTextView.setTextColor(outValue.data);
                                }
                                if (view != null)
                                    view.setAlpha(1.0f);
                            } else {
                                if (isConnecting || isConnecting2 || isDisconnecting) {
                                    deviceIcon.setImageResource(R.drawable.svg_ic_bluetoothspk_grey);
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        deviceIcon.setVisibility(View.INVISIBLE);
                                    }
                                    imageview.setVisibility(View.GONE);
                                    if (speakerNameTextView != null) {
                                        speakerNameTextView.setText(device.FRIENDLY_NAME);
                                        speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                        TypedValue outValue = new TypedValue();
                                        getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true);
                                        speakerNameTextView.setTextColor(outValue.data);
                                    }
                                    if (view != null)
                                        view.setAlpha(1.0f);
                                } else {
                                    imageview.setVisibility(View.GONE);
                                    if (device.mIsAvailable)
                                        deviceIcon.setImageResource(R.drawable.svg_ic_bluetoothspk_grey);
                                    else
                                        deviceIcon.setImageResource(R.drawable.svg_ic_bluetoothspk_off);
                                    
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        deviceIcon.setVisibility(View.VISIBLE);
                                    }
                                    
                                    if (device.mIsAvailable) {
                                        if (speakerNameTextView != null) {
                                           
                                            speakerNameTextView.setText(device.FRIENDLY_NAME);
                                            speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                            TypedValue outValue = new TypedValue();
                                            getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true);
                                            speakerNameTextView.setTextColor(outValue.data);
                                        }
                                        if (view != null)
                                            view.setAlpha(1.0f);
                                    } else {
                                        if (speakerNameTextView != null) {
                                            speakerNameTextView.setText(device.FRIENDLY_NAME);
                                            speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                            TypedValue outValue = new TypedValue();
                                            getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true);
                                            speakerNameTextView.setTextColor(outValue.data);
                                        }
                                        if (view != null)
                                            view.setAlpha(0.3f);
                                    }
                                }
                            }
                        }
                        if (speakerDescriptionTextView != null) {
                            String text = device.ADDRESS;
                            text = isActive ? getString(R.string.connected):getString(R.string.disconnected);
                            if (text != null) {
                                speakerDescriptionTextView.setText(text);
                                speakerDescriptionTextView.setVisibility(View.VISIBLE);
                            } else {
                                speakerDescriptionTextView.setText(text);
                                speakerDescriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if (device.TYPE == 3) {
                        if (deviceIcon != null) {
                            if (isActive) {
                                deviceIcon.setImageResource(R.drawable.svg_ic_speaker_connected);
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    deviceIcon.setVisibility(View.VISIBLE);
                                }
                                if (speakerNameTextView != null) {
                                    speakerNameTextView.setText(device.FRIENDLY_NAME);
                                    speakerNameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                                    speakerNameTextView.setTextColor(getResources().getColor(R.color.black));
                                }
                                if (view != null)
                                    view.setAlpha(1.0f);
                            } else {
                                if (isConnecting) {
                                    deviceIcon.setImageResource(R.drawable.ic_wifi_device);
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        deviceIcon.setVisibility(View.INVISIBLE);
                                    }
                                    if (speakerNameTextView != null) {
                                        speakerNameTextView.setText(device.FRIENDLY_NAME);
                                        speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                        speakerNameTextView.setTextColor(getResources().getColor(R.color.black));
                                    }
                                    if (view != null)
                                        view.setAlpha(1.0f);
                                } else {
                                    if (device.mIsAvailable)
                                        deviceIcon.setImageResource(R.drawable.ic_wifi_device);
                                    else
                                        deviceIcon.setImageResource(R.drawable.ic_wifi_device_off);
                                    
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        deviceIcon.setVisibility(View.VISIBLE);
                                    }
                                    
                                    if (device.mIsAvailable) {
                                        if (speakerNameTextView != null) {
                                            speakerNameTextView.setText(device.FRIENDLY_NAME);
                                            speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                            speakerNameTextView.setTextColor(getResources().getColor(R.color.black));
                                        }
                                        if (view != null)
                                            view.setAlpha(1.0f);
                                    } else {
                                        if (speakerNameTextView != null) {
                                            speakerNameTextView.setText(device.FRIENDLY_NAME);
                                            speakerNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                            speakerNameTextView.setTextColor(getResources().getColor(R.color.black));
                                        }
                                        if (view != null)
                                            view.setAlpha(0.3f);
                                    }
                                }
                            }
                        }
                        // Sets the name again outside the icon branch, so the name appears even if
                        // the layout has no icon view.
                        if (speakerNameTextView != null) {
                            speakerNameTextView.setText(device.FRIENDLY_NAME);
                        }
                        if (speakerDescriptionTextView != null) {
                            String text = device.ADDRESS;
                            text = isActive ?getString(R.string.connected):getString(R.string.disconnected);
                            if (text != null) {
                                speakerDescriptionTextView.setText(text);
                                speakerDescriptionTextView.setVisibility(View.VISIBLE);
                            } else {
                                speakerDescriptionTextView.setText(text);
                                speakerDescriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // The setup row's list entry has its ADDRESS replaced by the setup title,
                        // so the description line below shows that title.
                        if(".AvatarWifiSetup".equals(device.NAME) &&
                                device.BLUETOOTHDEVICE == null){
                            device.ADDRESS = getString(R.string.avatar_setup_title);
                        }
                        
                        if (deviceIcon != null) {
                            deviceIcon.setImageResource(R.drawable.ic_add);
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                                deviceIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        if (speakerNameTextView != null) {
                            speakerNameTextView.setText(device.FRIENDLY_NAME);
                        }
                        if (speakerDescriptionTextView != null) {
                            String text = device.ADDRESS;
                            if (text != null) {
                                speakerDescriptionTextView.setText(text);
                                speakerDescriptionTextView.setVisibility(View.VISIBLE);
                            } else {
                                speakerDescriptionTextView.setText(text);
                                speakerDescriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // The overflow button passes the row's offset, and showPopUpMenu reads it from the
                // remembered list. This works because only remembered rows make the button
                // visible.
                if (overflowMenu != null) {
                    overflowMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, " overflow item : "+position);
                            showPopUpMenu(position,v);
                        }
                    });
                }


                // The headset icon is visible only on active rows of TYPE 2 and 100; tapping it
                // sends an indication command to the current device.
                if(imageview != null){
                    imageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            promptHeadset();
                        }
                    });
                }

            } catch (Exception e) { e.printStackTrace(); }
        }

        /**
         * A new header view is inflated on each call, with no recycling, and made non-focusable
         * and disabled. It is bound with a null cursor, which bindHeaderView never reads.
         */
        @Override
        public View getPinnedHeaderView(int partition, View convertView, ViewGroup parent) {
            View view = mLayoutInflater.inflate(R.layout.connection_title_item, parent, false);
            view.setFocusable(false);
            view.setEnabled(false);
            bindHeaderView(view, partition, null);
            return view;
        }

        @Override
        public int getPinnedHeaderCount() {
            return mHeaders.length;
        }
        
        /**
         * All rows share one view type, so a recycled view can come from either partition;
         * bindView sets every visibility it depends on for that reason.
         */
        @Override
        protected int getItemViewType(int partition, int position) {
            return 1;
        }
    }

    /**
     * The last entry of the current device's INDICATION_SUPPORTED_LIST picks which indication to
     * send: LED_VOICE_PROMPT, RGB_LED or VOICE_PROMPT. Any other value, or an empty list, sends
     * nothing.
     */
    private void promptHeadset() {

        if (mDevice.INDICATION_SUPPORTED_LIST.size() != 0) {

            int model_max_index = mDevice.INDICATION_SUPPORTED_LIST.size();
            int mLed = (Integer) mDevice.INDICATION_SUPPORTED_LIST.get(model_max_index - 1);

            if (mLed == Indication.INDICATIONTYPE.LED_VOICE_PROMPT.getValue()){
                /** LED_VOICE_PROMPT **/
                mDeviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.LED_VOICE_PROMPT.getValue());

            } else if (mLed == Indication.INDICATIONTYPE.RGB_LED.getValue()){
                /** RGB_LED **/
                mDeviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.RGB_LED.getValue());

            } else if (mLed == Indication.INDICATIONTYPE.VOICE_PROMPT.getValue()){
                /** VOICE_PROMPT **/
                mDeviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.VOICE_PROMPT.getValue());

            }
        }
    }

    /**
     * Builds the overflow menu for a remembered row from its state, captured when the menu opens.
     * The disconnect item doubles as Connect when the device is not connected. While a connection
     * is in progress only the details item is offered. Calibrate and add-subwoofer appear only for
     * a connected TYPE 3 device, and any other type gets the menu unchanged.
     */
    private void showPopUpMenu(final int position, View v) {
        try {
            mSelectedDevice = mRememberedDeviceList.get(position);
            final boolean isActiveDevice = mSelectedDevice.equals(mDevice);
            final boolean isActiveConnected =  isActiveDevice && mDeviceManager.isDeviceConnected();
            final boolean isActiveConnecting =  isActiveDevice && mDeviceManager.getDeviceState() == 12;
            final boolean isConnecting = BluetoothUtils.isDeviceConnecting(mSelectedDevice.BLUETOOTHDEVICE);

            mConnectionType =mSelectedDevice.TYPE;
            
            final PopupMenu popup = new PopupMenu(getActivity(), v);
            popup.getMenuInflater().inflate(R.menu.connection_overflow_menu, popup.getMenu());
            final MenuItem disconnect = popup.getMenu().findItem(R.id.disconnect);
            final MenuItem forget = popup.getMenu().findItem(R.id.forget);
            final MenuItem calibrate = popup.getMenu().findItem(R.id.calibrate);
            final MenuItem addSubwoofer = popup.getMenu().findItem(R.id.add_subwoofer);
            final MenuItem details = popup.getMenu().findItem(R.id.details);
            

            if(mConnectionType== 2){
                if(isActiveConnected){
                    disconnect.setTitle(getString(R.string.disconnect));
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                }
                else if(isActiveConnecting || isConnecting){
                    disconnect.setVisible(false);
                    forget.setVisible(false);
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                    details.setVisible(true);
                }
                else{
                    disconnect.setTitle(getString(R.string.connect));
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                }
            }
            else if(mConnectionType== 100){
                if(isActiveConnected){
                    disconnect.setTitle(getString(R.string.disconnect));
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                }
                else if(isActiveConnecting){
                    disconnect.setVisible(false);
                    forget.setVisible(false);
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                    details.setVisible(true);
                }
                else{
                    disconnect.setTitle(getString(R.string.connect));
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                }
            }
            else if(mConnectionType== 3){
                if(isActiveConnected){
                    disconnect.setTitle(getString(R.string.disconnect));
                    calibrate.setVisible(true);
                    addSubwoofer.setVisible(true);
                }
                else if(isActiveConnecting || isConnecting){
                    disconnect.setVisible(false);
                    forget.setVisible(false);
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                    details.setVisible(true);
                }
                else{
                    disconnect.setTitle(getString(R.string.connect));
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                }
            }


            popup.show();
            // The click flags are captured when the menu opens, not when an item is clicked.
            // Disconnect and Connect both go through performConnectDevice, which toggles the
            // state.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item){
                    switch (item.getItemId()){
                        case R.id.disconnect:
                            performConnectDevice(mSelectedDevice);
                            break;
                        // Forget disconnects first if the device is connected and clears the
                        // last-used device if it is the selected one. It then removes the
                        // remembered entry and refreshes so the row disappears.
                        case R.id.forget:
                            Log.d(TAG,"forget clicked");
                            if(isActiveConnected)
                                performConnectDevice(mSelectedDevice);

                            if(isActiveDevice)
                                mConnectionManager.removeLastUsedDevice();

                            mConnectionManager.removeRememberedDevice(mSelectedDevice);


                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_REFRESH);
                                mHandler.sendEmptyMessage(MSG_REFRESH);
                            }

                            mConnectionDialog = null;
                            break;
                        case R.id.details:
                            if(mSelectedDevice != null){
                                String deviceAddress = mSelectedDevice.ADDRESS;
                                String deviceName = mSelectedDevice.FRIENDLY_NAME;
                                popDialogBox(deviceName,isActiveConnected,deviceAddress);
                            }
                            
                            break;
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the details dialog with the status (connected or disconnected, from the flag passed
     * in) and the address. The dialog is kept in mAlertDetails, and OK dismisses it.
     */
    private void popDialogBox(String dialogTitle, boolean isDeviceConnected,String deviceAddress) {
        try {
            

            View detailsView = View.inflate(getActivity(), R.layout.details_dialog, null);
            TextView status = (TextView) detailsView.findViewById(R.id.details_status_value);
            TextView address = (TextView) detailsView.findViewById(R.id.details_address_value);

            String statusText;

            if (isDeviceConnected)
                statusText = getString(R.string.connected);
            else
                statusText = getString(R.string.disconnected);
            
            status.setText(statusText);
            address.setText(deviceAddress);
            
            AlertDialog.Builder detailsDialog = new AlertDialog.Builder(getActivity());
            detailsDialog
                    .setTitle(dialogTitle)
                    .setCancelable(true)
                    .setView(detailsView)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            mAlertDetails = detailsDialog.create();
            mAlertDetails.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a firmware update at most once per process, guarded by the static
     * MainActivity.IS_SHOWN_FW_UPDATE. It fires only when the reminder preference is on, an A2DP
     * device is connected, its name matches DeviceUtils.isSKYHAWK and its address lacks the given
     * prefix. In that case UpdateFirmwareReusableFragment is pushed for that device name.
     */
    private void firmwareChecking() {
        try {
            Log.d(TAG,"firmwareChecking "+MainActivity.IS_SHOWN_FW_UPDATE);
            if (!MainActivity.IS_SHOWN_FW_UPDATE) {
                if(PreferencesUtils.getFirmwareUpdateReusableReminder(getActivity())) {
                    BluetoothDevice bluetoothDevice = BluetoothUtils.getConnectedA2dpDevice(getActivity());
                    if (bluetoothDevice != null) {
                        String deviceName = bluetoothDevice.getName();
                        String deviceAddress = bluetoothDevice.getAddress();
                        Log.d(TAG,"deviceName "+deviceName);

                        Log.d(TAG,"address "+deviceAddress);

                        if ((deviceName != null) && (deviceAddress != null)) {
                            if (DeviceUtils.isSKYHAWK(deviceName)) {
                                // The address is uppercased with a fixed English locale, so the
                                // prefix comparison does not depend on the device's language, and
                                // lower-case addresses still match.
                                if (deviceAddress.toUpperCase(Locale.ENGLISH).startsWith("00:02:3C")) {
                                    Log.d(TAG, "[firmwareChecking] Is Creative Muvo 2/2c with updated Firmware ");
                                } else {
                                    MainActivity.IS_SHOWN_FW_UPDATE = true;
                                    Log.d(TAG, "[firmwareChecking] Is Creative Muvo 2/2c with old firmware - address : " + deviceAddress);
                                    MainActivity.pushFragment(getActivity(), R.id.main_container, new UpdateFirmwareReusableFragment().setDevice(deviceName), UpdateFirmwareReusableFragment.class.getName(), R.string.update_firmware_new);

                                }

                            }
                        }
                    }
                }
            }
            // The flag is set even when no prompt was shown, so every later fragment creation
            // skips the check.
            MainActivity.IS_SHOWN_FW_UPDATE = true;



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
