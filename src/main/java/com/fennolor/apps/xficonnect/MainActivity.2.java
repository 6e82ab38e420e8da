package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManagerExt;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.JSON.JSONHelper;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;
import com.fennolor.logic.sbxapplogic.crashlog.CrashLog;
import com.fennolor.logic.sbxapplogic.crashlog.CrashLogItem;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener, LightingSettingsFragment.onSegmentClicked,
        SampleHeaderView.ProfileDetailInfo, UsersManager.UserManagerListener, PhotoManager.PhotoListener,
        FacebookManager.FacebookListener, FragmentCompleteListener {

    /**
     * Static and public, so the setting is shared by every instance and can be changed from
     * outside this class.
     */
    public static boolean ENABLE_CRASHLOG_UPLOAD_AWS = false;

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private Context mContext = null;
    private CrashLog mCrashLog = null;
    /**
     * While true, device volume-level broadcasts do not overwrite the current level.
     */
    private boolean mIsChangingVolume = false;
    private DrawerListAdapter mDrawerListAdapter = null;
    /**
     * Taken from NavDrawer at construction, and re-read after each loadItems in the receiver.
     */
    private int mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();

    private JSONHelper mJsonHelper = null;

    /**
     * Reset to the server path before each file name is appended, so names never accumulate.
     */
    private String JsonFileUrl = ApplicationUpdateConstant.IM_SERVER_PATH_FINAL;
    private ParseJsonTask mParseJSONTask = null;

    /**
     * Dispatches on the action string. Actions without a branch are ignored, and several branches
     * only log.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                Log.d("XFIConnect.MainActivity", "ACTION_ON_DEVICE_CONNECTED");

                updateActionBar();
                updateAppTitle();

                setBottomBarState(0);

                SbxSppCommandManager.getDeviceProductAuthIdV2();

                queryBasicInfoFromDevice();

                SbxDrawerManager.NavDrawer.loadItems(MainActivity.this, mDeviceManager, mDevice);
                // The count depends on the items just loaded, so it must be re-read after every
                // loadItems call.
                mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();
                if (mDrawerListAdapter != null) {
                    mDrawerListAdapter.notifyDataSetChanged();
                }
                // This runnable is not removed by later broadcasts, so quick repeats queue one
                // extra refresh each.
                if ((mDrawerListAdapter != null) && (mHandler != null)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDrawerListAdapter.notifyDataSetChanged();
                        }
                    }, 200);
                }

                if (mHandler != null) {
                    // Removing before sending leaves at most one message 1 queued, however many
                    // broadcasts arrive.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                queryAllInfo();

                try {
                    if (mDevice != null) {
                        // The Throwable catch keeps an analytics failure from aborting the rest of
                        // the connect handling.
                        AnalyticsUtils.sendSpeakerUsage((SbxApplication) getApplicationContext(), mDevice.NAME);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (mHandler != null) {
                    // Each connect restarts the 20 s timer for message 3 instead of adding a
                    // second one.
                    mHandler.removeMessages(3);
                    mHandler.sendEmptyMessageDelayed(3, 20 * 1000);
                }

                if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)
                        || DeviceUtils.isMegatronWii(mDevice.NAME)) {
                    if (mHandler != null) {
                        mHandler.removeMessages(7);
                        mHandler.sendEmptyMessageDelayed(7, 1 * 1000);
                    }
                }

                if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)
                        || DeviceUtils.isMegatronWii(mDevice.NAME)) {
                    if (mHandler != null) {
                        mHandler.removeMessages(8);
                        mHandler.sendEmptyMessageDelayed(8, 30 * 1000);
                    }
                }

                if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                    String sPrefThemeType = ThemeUtils.getThemePreference(context, mDevice.NAME);

                    // "EMPTY" means no stored theme for this device, so DARK is used as the
                    // default.
                    if (sPrefThemeType.equals("EMPTY")) {
                        ThemeUtils.changeToTheme(MainActivity.this, mDevice.NAME, "DARK");
                    } else {
                        ThemeUtils.changeToTheme(MainActivity.this, mDevice.NAME, sPrefThemeType);
                    }
                }

                // Called last, after the bar, drawer and queued messages have been updated.
                onFragmentLoadingComplete();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.d("XFIConnect.MainActivity", "ACTION_ON_DEVICE_DISCONNECTED");

                updateActionBar();
                updateAppTitle();

                setBottomBarState(2);

                SbxDrawerManager.NavDrawer.loadItems(MainActivity.this, mDeviceManager, mDevice);
                mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();
                if (mDrawerListAdapter != null) {
                    mDrawerListAdapter.notifyDataSetChanged();
                }
                if ((mDrawerListAdapter != null) && (mHandler != null)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDrawerListAdapter.notifyDataSetChanged();
                        }
                    }, 200);
                }

                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                // Dropped on disconnect so the next connection starts with an empty cache.
                SbxSXFIManagerExt.getInstance().clearCacheRRData();

                onFragmentLoadingComplete();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged")) {
                Log.d("XFIConnect.MainActivity", "ACTION_ON_CONNECTION_STATE_CHANGED");

                updateActionBar();
                updateAppTitle();

                // The device state picks the bar state: 11 gives 0, 12 gives 1, 14 depends on
                // TYPE, and any other state gives 2.
                if (mDeviceManager.getDeviceState() == 11) {
                    setBottomBarState(0);
                } else if (mDeviceManager.getDeviceState() == 12) {
                    setBottomBarState(1);
                } else if (mDeviceManager.getDeviceState() == 14) {
                    // Order matters. TYPE 3 with Wi-Fi on and TYPE 2 with Bluetooth on both fall
                    // through to state 5.
                    if (mDevice.TYPE == 0) {
                        setBottomBarState(2);
                    } else if (mDevice.TYPE == 1) {
                        // device type 1 leaves the bottom bar unchanged
                    } else if (mDevice.TYPE == 3 && !WifiUtils.isWifiEnabled(mContext)) {
                        setBottomBarState(3);
                    } else if (mDevice.TYPE == 2 && !BluetoothUtils.isBluetoothEnabled()) {
                        setBottomBarState(4);
                    } else {
                        setBottomBarState(5);
                    }
                } else {
                    setBottomBarState(2);
                }

                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                // Set on every connection-state change, whatever the new state is.
                SbxSoundExpProfileManager.isNewConnection = true;
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceReady")) {
                Log.d("XFIConnect.MainActivity", "ACTION_ON_DEVICE_READY");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_SETTINGS");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE");

                updateActionBar();
                updateAppTitle();

                if (mDeviceManager.getDeviceState() == 11) {
                    setBottomBarState(0);
                } else if (mDeviceManager.getDeviceState() == 12) {
                    setBottomBarState(1);
                } else if (mDeviceManager.getDeviceState() == 14) {
                    if (mDevice.TYPE == 0) {
                        setBottomBarState(2);
                    } else if (mDevice.TYPE == 1) {
                        // device type 1 leaves the bottom bar unchanged
                    } else if (mDevice.TYPE == 3 && !WifiUtils.isWifiEnabled(mContext)) {
                        setBottomBarState(3);
                    } else if ((mDevice.TYPE == 2 && !BluetoothUtils.isBluetoothEnabled())
                            || mDevice.TYPE == 100) {
                        setBottomBarState(4);
                    } else {
                        setBottomBarState(5);
                    }
                } else {
                    setBottomBarState(2);
                }

                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                SbxDrawerManager.NavDrawer.loadItems(MainActivity.this, mDeviceManager, mDevice);
                mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();
                if (mDrawerListAdapter != null) {
                    mDrawerListAdapter.notifyDataSetChanged();
                }
                if ((mDrawerListAdapter != null) && (mHandler != null)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDrawerListAdapter.notifyDataSetChanged();
                        }
                    }, 200);
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_MODE");
                updateCurrentMode();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO_V2")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_INFO_V2");
                updateSXFIHeadProfiles();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_EFFECT_DATA");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_ERROR");
                Bundle receivedBundle = intent.getExtras();
                if (receivedBundle != null) {
                    int errorMessage = receivedBundle.getInt(BluzRemoteManager.ERROR_MSG);
                    if (errorMessage == 1) {
                        promptMsgIsRecording();
                    }
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_VOLUME_LEVEL_RANGE");
                updateVolumeRange();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_VOLUME_LEVEL");
                // While mIsChangingVolume is set, the incoming level is not written back. The mute
                // state is updated either way.
                if (!mIsChangingVolume) {
                    updateCurrentVolumeLevel();
                }
                updateMuteState();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_HW_BUTTON_ENABLE");
                if (mHandler != null) {
                    // Debounce: a burst of these broadcasts yields one message 4, one second after
                    // the last of them.
                    mHandler.removeMessages(4);
                    mHandler.sendEmptyMessageDelayed(4, 1000);
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICEMODE_CUSTOM_NAME");
                try {
                    if (mDevice != null) {
                        Bundle receivedBundle = intent.getExtras();
                        if (receivedBundle != null) {
                            int[] customNameIndex = receivedBundle.getIntArray("CUSTOM_NAME");
                            // The array needs at least two entries. A null or shorter array
                            // throws, the catch below logs it, and nothing is stored.
                            int deviceModeIndex = customNameIndex[0];
                            int deviceModeCustomNameIndex = customNameIndex[1];
                            storeDeviceModeCustomName(deviceModeIndex, deviceModeCustomNameIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_TIMEOUT_COUNT")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_TIMEOUT_COUNT");
                try {
                    if (mDevice != null) {
                        Bundle receivedBundle = intent.getExtras();
                        if (receivedBundle != null) {
                            int timeoutCount = receivedBundle.getInt("TIMEOUT_COUNT");
                            Log.d("XFIConnect.MainActivity", "timeoutCount " + timeoutCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_INFO");
                try {
                    if (mDevice != null) {
                        // The firmware info and the JSON fetch share one try block. Any exception
                        // here also skips the fetch.
                        BluetoothDevice reportBTdevice = BluetoothUtils.getConnectedA2dpDevice(mContext);
                        String btDeviceName = reportBTdevice.getName();
                        String btDeviceAddress = reportBTdevice.getAddress();

                        String curDeviceFW = mDevice.FIRMWARE_VERSION;
                        if (curDeviceFW != null) {
                            PreferencesUtils.setFirmwareUpdateDeviceInfo(mContext, btDeviceName, btDeviceAddress, true);
                        }
                    }

                    mJsonHelper = JSONHelper.getInstance();
                    mJsonHelper.init(MainActivity.this);
                    if (Utils.isNetworkAvailable(MainActivity.this)) {
                        // Cancelling the previous task leaves only the most recent fetch running.
                        if (mParseJSONTask != null) {
                            mParseJSONTask.cancel(true);
                        }

                        mParseJSONTask = new ParseJsonTask();
                        Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_INFO, executing mParseJSONTask");
                        // start from the server path so repeated refreshes do not stack file names
                        JsonFileUrl = ApplicationUpdateConstant.IM_SERVER_PATH_FINAL;
                        // If no model matches, the bare server path is fetched.
                        if (DeviceUtils.isMegatronBT(mDevice.NAME)) {
                            JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR;
                        } else if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                            JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_THEATER;
                        } else if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                            JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR_GAMER;
                        }
                        mParseJSONTask.execute(JsonFileUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_CRASH_INFO")) {
                Log.d("XFIConnect.MainActivity", "[ACTION_REFRESH_CRASH_INFO]");
                // A missing extra reads as 0 here and for the signature.
                int timestampSec = intent.getIntExtra("timestampSec", 0);
                // Reads the 32-bit seconds value as unsigned, so values past Integer.MAX_VALUE
                // stay positive. For example, -1 becomes 4294967295.
                long timestampSecUnsigned = timestampSec & 0xffffffffL;
                int signature = intent.getIntExtra("signature", 0);
                byte[] crashData = intent.getByteArrayExtra("crashdata");

                Log.d("XFIConnect.MainActivity", "timestampSec " + timestampSec);
                Log.d("XFIConnect.MainActivity", "timestampSecUnsigned " + timestampSecUnsigned);
                Log.d("XFIConnect.MainActivity", "signature " + signature);

                // Seconds are scaled to milliseconds, then the default zone's raw offset is
                // subtracted. With a +8 h zone, 1000 s gives 1,000,000 - 28,800,000 ms. The raw
                // offset leaves out daylight saving.
                long timestamp = (timestampSecUnsigned * 1000) - TimeZone.getDefault().getRawOffset();
                String crashInfoString = "";
                // report timestamp
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                String tmpString = String.format("Timestamp: %s\n", dateFormat.format(new Date(timestamp)));
                crashInfoString += tmpString;
                // report signature
                tmpString = String.format("Signature: 0x%04X\n\n", signature);
                crashInfoString += tmpString;
                Log.d("XFIConnect.MainActivity", "[CrashLog]\n" + crashInfoString);

                // Created from the current device's name and serial number each time a crash
                // report arrives.
                mCrashLog = CrashLog.getInstance(MainActivity.this.mContext, mDevice.NAME, mDevice.SERIAL_NUMBER_STRING);
                CrashLogItem crashItem = null;
                if (mCrashLog != null) {
                    // Only a successfully parsed item is stored and starts the message 9 timer.
                    crashItem = mCrashLog.parse(crashData);
                    if (crashItem != null) {
                        mCrashLog.addCrashLog(crashItem);

                        // Each parsed crash restarts the 5 s delay for message 9.
                        if (mHandler != null) {
                            mHandler.removeMessages(9);
                            mHandler.sendEmptyMessageDelayed(9, 5 * 1000);
                        }
                    }

                    // Off by default. Both AWS init and message 10 run only when this static flag
                    // is set.
                    if (ENABLE_CRASHLOG_UPLOAD_AWS) {
                        mCrashLog.initAWS((Activity) MainActivity.this.mContext);

                        if (mHandler != null) {
                            mHandler.removeMessages(10);
                            mHandler.sendEmptyMessageDelayed(10, 10 * 1000);
                        }
                    }
                }
            }
        }
    };

}
