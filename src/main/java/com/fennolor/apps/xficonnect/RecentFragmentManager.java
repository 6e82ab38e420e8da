/*
 * Drives the dashboard's recent-items screen for the connected speaker. A process-wide singleton
 * wraps the device manager and the current device, and posts playback, mode and folder commands
 * through one main-thread Handler so they run later and in order. The delayed posts let a mode
 * switch reach the device before the playback that depends on it. Broadcast actions are turned
 * into UpdateAdapter callbacks, and the class also builds the grid layout and sets the battery and
 * source icons. Get the instance through the FragmentActivity overload before calling anything
 * that uses the activity or the device.
 */
package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.fennolor.apps.xficonnect.widget.dashboard.DashboardItemManager;
import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.RecentItem;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;

import java.util.List;

/**
 * Playback requests are not sent straight away: they are queued as Handler messages with a delay.
 * Some values the handler needs (track index, file name, mode-change flag) sit in fields and are
 * read only when the message runs.
 */
public class RecentFragmentManager {
    private static final String TAG = "XFIConnect.RecentFragmentManager";
    private static final int OP_IS_PANEL_COLLAPSED = 0;
    /**
     * Single shared instance, cleared by release() and rebuilt by either getInstance overload.
     */
    private static RecentFragmentManager INSTANCE;
    private RecentFragmentListener mRecentFragmentListener;
    /**
     * Static, so it is shared across instances and every getInstance(FragmentActivity) call
     * replaces it; dialogs, resources and preferences all come from it.
     */
    private static FragmentActivity mAty;
    /**
     * Slot passed to MusicHistoryManager.deleteMusicHistory; nothing in this class changes it from
     * 0.
     */
    private int mSharePrefIndex = 0;
    private CtProtocolMgr mProtocolMgr = null;
    private SbxConnectionManager mConnectionManager = null;
    /**
     * Set only after startLibreDiscovery returns without throwing.
     */
    private boolean mIsMulticastDiscoveryStarted = false;
    /**
     * Keeps a reference to the last dialog built by popErrorDialogBox.
     */
    private AlertDialog mAlertDialog;

    public static final int MSG_UPDATE_DEVICE_MODE = 0;
    public static final int MSG_UPDATE_LOOP_MODE = 1;
    public static final int MSG_TRIGGER_SHUFFLEPLAY = 2;
    public static final int MSG_TRIGGER_PLAY = 3;
    public static final int MSG_TRIGGER_NEXT = 4;
    public static final int MSG_TRIGGER_PLAY_INDEX = 5;
    public static final int MSG_TRIGGER_STOP_PLAY_INDEX = 6;
    public static final int MSG_TRIGGER_PAUSE = 7;
    public static final int MSG_GET_ROOT = 8;
    public static final int MSG_SELECT_RADIO = 9;

    /**
     * Delay in milliseconds before the next-track command that shuffleAll sends on the SD-card
     * path; it is public and mutable, so changing it changes that timing app-wide.
     */
    public static int DELAY = 1000;
    /**
     * new Handler() with no arguments binds to the Looper of the thread running the constructor,
     * so every command below runs on that thread in queue order.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DEVICE_MODE:
                    // arg1 and arg2 come from handlerDeviceMode's obtainMessage(what, mode,
                    // modeIndex).
                    int nMode = msg.arg1;
                    int nModeIndex = msg.arg2;

                    if (mDeviceManager != null) {
                        mDeviceManager.getRemoteManager().setDeviceMode(nMode, nModeIndex);
                    }
                    break;
                case MSG_UPDATE_LOOP_MODE:
                    setLoopModeToShuffle();
                    break;
                case MSG_TRIGGER_SHUFFLEPLAY:
                    if (mDeviceManager != null) {
                        Log.d(TAG, "MSG_TRIGGER_SHUFFLEPLAY");
                        // 3 = shuffle all
                        mDeviceManager.getRemoteManager().setLoopMode(3);
                        mDeviceManager.getRemoteManager().play();
                    }
                    break;
                case MSG_TRIGGER_PLAY:
                    if (mDeviceManager != null) {
                        Log.d(TAG, "MSG_TRIGGER_PLAY");
                        mDeviceManager.getRemoteManager().play();
                    }
                    break;
                case MSG_TRIGGER_NEXT:
                    if(mDeviceManager != null) {
                        Log.d(TAG, "MSG_TRIGGER_NEXT");
                        mDeviceManager.getRemoteManager().next();
                    }
                    break;
                case MSG_TRIGGER_PLAY_INDEX:
                    // Reads mIndex, mFileName and mIsChangingMode as they are when the message
                    // runs, not when it was posted. mDevice must be non-null here. If playMusic
                    // returns false, the now-playing panel is expanded.
                    if (mDeviceManager != null && DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                        if (!mDeviceManager.getRemoteManager().playMusic(mIndex, mFileName, mIsChangingMode)) {
                            MainActivity.expandNowPlaying(mAty);
                        }

                    }
                    break;
                case MSG_TRIGGER_STOP_PLAY_INDEX:
                    // Takes the same path as MSG_TRIGGER_PLAY_INDEX, with the same fields.
                    // handlerStopAndPlayMusic does not remove earlier copies, so each one it posts
                    // runs.
                    if (mDeviceManager != null && DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                        if (!mDeviceManager.getRemoteManager().playMusic(mIndex, mFileName, mIsChangingMode)) {
                            MainActivity.expandNowPlaying(mAty);
                        }
                    }
                    break;
                case MSG_TRIGGER_PAUSE:
                    Log.d(TAG, "MSG_TRIGGER_PAUSE");
                    if (mDeviceManager != null) {
                        // 1 = SD card, 31 = SD card + USB, 2 = USB; play state 1 = playing
                        if (mDevice.ACTIVE_DEVICE_MODE == 1 || mDevice.ACTIVE_DEVICE_MODE == 31) {
                            Log.d(TAG, "mDevice.SDCARD_PLAYSTATE = " + mDevice.SDCARD_PLAYSTATE);
                            if (mDevice.SDCARD_PLAYSTATE == 1) {
                                mDeviceManager.getRemoteManager().pause();
                            }
                        } else if (mDevice.ACTIVE_DEVICE_MODE == 2) {
                            if (mDevice.USB_PLAYSTATE == 1)
                                mDeviceManager.getRemoteManager().pause();
                        }
                    }

                    break;
                case MSG_GET_ROOT:
                    // Returning here also skips the folder-level reset below.
                    if (mDevice == null) {
                        return;
                    }

                    if (mDeviceManager != null) {
                        if (mDevice.ACTIVE_DEVICE_MODE == 2) {
                            mDeviceManager.getRemoteManager().openMusicFolderRoot(0);
                        } else if (mDevice.ACTIVE_DEVICE_MODE == 1 || mDevice.ACTIVE_DEVICE_MODE == 31) {
                            mDeviceManager.getRemoteManager().openMusicFolderRoot(0);
                        }

                    }

                    // Runs even when mDeviceManager is null, so the folder fragment's depth
                    // counter goes back to the root level on every request that gets past the null
                    // check.
                    MusicFolderFragment.mFolderLevelCount = 0;
                    break;
                case MSG_SELECT_RADIO:
                    if (mDeviceManager != null) {
                        // msg.obj must be an Integer; the cast unboxes it and throws on null or on
                        // another type.
                        int index = (int)msg.obj;
                        mDeviceManager.getRemoteManager().select(index);
                    }
                    break;
            }
        }
    };
    /**
     * True while a shuffle or play request has had to switch the device's source first; it is
     * passed through to playMusic.
     */
    private boolean mIsChangingMode = false;
    /**
     * Set on every connect event from the device name; not read elsewhere in this class.
     */
    private boolean isLastTexas = false;
    private String mLastMode;
    /**
     * Cached result of the remote manager's feature query; refreshed only by getFeatureFlag while
     * a device is connected.
     */
    boolean[] mFeatureFlag;
    SbxDeviceManager mDeviceManager;
    SbxDevice mDevice;

    /**
     * Snapshots the device manager's current device into mDevice once. Later device changes are
     * seen only if the manager keeps returning the same object or the instance is rebuilt.
     */
    public RecentFragmentManager(FragmentActivity aty) {
        mAty = aty;
        mDeviceManager = SbxDeviceManager.getInstance();
        mDevice = mDeviceManager.getDevice();
        mProtocolMgr = new CtProtocolMgr();
        mConnectionManager = SbxConnectionManager.getInstance(mAty);
    }

    /**
     * An instance the Context overload built (calledByActivity) is rebuilt once, with the
     * activity. mAty is static and is replaced on every call, even when the instance is reused.
     */
    public static synchronized RecentFragmentManager getInstance(FragmentActivity aty) {
        if (INSTANCE == null || calledByActivity) {
            INSTANCE = new RecentFragmentManager(aty);
            calledByActivity = false;
            Log.v(TAG, "[RecentFragmentManager] Instantiated.");
        }

        mAty = aty;

        return INSTANCE;
    }

    /**
     * Set by the Context overload so the next activity-based getInstance throws away the bare
     * instance it made.
     */
    static boolean calledByActivity = false;
    /**
     * Builds an instance with no device manager, device, protocol or connection manager; those
     * fields stay null or false, so the handler cases guarded by mDeviceManager do nothing until
     * the activity overload replaces it.
     */
    public RecentFragmentManager(Context context) {
    }

    /**
     * Reuses any existing instance, whichever overload built it, and marks the flag only when it
     * creates one itself.
     */
    public static synchronized RecentFragmentManager getInstance(Context context) {
        if(INSTANCE == null) {
            INSTANCE = new RecentFragmentManager(context);
            calledByActivity = true;
        }
        return INSTANCE;
    }

    public void release() {
        // Only drops the static reference. Queued handler messages still run against the old
        // instance, and the static activity reference stays set.
        INSTANCE = null;
    }

    /**
     * Returns false only if handleSuccessResponse throws, and in that case the listener is sent
     * the failure callback instead.
     */
    public synchronized boolean isPanelCollapsed(boolean collapsed) {
        boolean isAvailable = true;
        try {
            Log.d(TAG, "[isPlayerCollapsed] = " + collapsed);
            handleSuccessResponse(OP_IS_PANEL_COLLAPSED, collapsed);
        } catch (Exception e) {
            isAvailable = false;
            e.printStackTrace();
            handleFailedResponse(OP_IS_PANEL_COLLAPSED);
        }
        return isAvailable;
    }

    /**
     * Forwards the panel state to the listener if one is set; other operation codes are ignored,
     * and listener exceptions are caught and only printed.
     */
    public void handleSuccessResponse(int dwOperation, boolean isCollapsed) {
        try {
            Log.d(TAG, "handleSuccessResponse  ****************************************");
            switch (dwOperation) {
                case OP_IS_PANEL_COLLAPSED:
                    Log.d(TAG, "OP_IS_PANEL_COLLAPSED");
                    if (mRecentFragmentListener != null)
                        mRecentFragmentListener.onGetPanelStateSuccess(isCollapsed);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only OP_IS_PANEL_COLLAPSED has a failure callback.
     */
    private void handleFailedResponse(int nOperationID) {
        try {
            Log.d(TAG, "handleFailedResponse  ****************************************");

            switch (nOperationID) {
                case OP_IS_PANEL_COLLAPSED:
                    if (mRecentFragmentListener != null)
                        mRecentFragmentListener.onGetPanelStateFailed();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface RecentFragmentListener {
        void onGetPanelStateSuccess(boolean isCollapsed);

        void onGetPanelStateFailed();

        /**
         * Declared for listeners, but nothing in this class calls it.
         */
        void updateBatteryIcon();
    }

    public void setRecentFragmentListener(RecentFragmentListener listener) {
        mRecentFragmentListener = listener;
    }

    public interface UpdateAdapter {
        void refreshConstructorView();
        void doUpdate();
    }

    /**
     * mColumnCount is read once here to set the grid width and again on every span lookup, so
     * full-row items span whatever value element 0 holds at that moment.
     */
    public GridLayoutManager getRecyclerViewLayout(final Context mContext, final int[] mColumnCount) {
        GridLayoutManager sLayout = new GridLayoutManager(mContext, mColumnCount[0]);

        sLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int ret = 1;
                // Locks on the shared recent list so its size and its elements are read without
                // another thread changing it in between.
                synchronized (DashboardItemManager.mRecentMusicList) {
                    try {
                        List list = DashboardItemManager.mRecentMusicList;
                        // Positions past the end of the list take a span of 1 and log an error
                        // instead of throwing. Example: 3 columns, item type 4 takes span 3, item
                        // type 1 takes span 1.
                        if (position < list.size()) {
                            int iView = ((RecentItem.RecentItemObject) list.get(position)).getType();

                            // these item types span the full row
                            if (iView == 0 ||
                                    iView == 2 ||
                                    iView == 4 ||
                                    iView == 6) {
                                ret = mColumnCount[0];
                            }
                        } else {
                            Log.e(TAG,"[constructRecyclerView] lLayout.setSpanSizeLookup - IndexOutOfBounds! " +
                                    position + " > " + list.size());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return ret;
            }
        });
        return sLayout;
    }

    /**
     * strAction must be non-null, and callback must be non-null for every action that calls it;
     * unknown actions are ignored.
     */
    public void processIntent(String strAction, Bundle data, int index, UpdateAdapter callback) {

        if (strAction.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
            Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
            if (mDevice != null) {
                if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) ) {
                    if (mDeviceManager != null) {
                        Log.d(TAG, "getDeviceModeAvailability");
                        // Asks the device which sources are available; the answer arrives later as
                        // a separate availability action.
                        mDeviceManager.getRemoteManager().getDeviceModeAvailability();
                    }
                    callback.doUpdate();
                }
            }
        } else if (strAction.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
            Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE");
            if (mDevice != null) {
                if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) ) {
                    if (mDeviceManager != null) {
                        Log.d(TAG, "getDeviceModeAvailability");
                        mDeviceManager.getRemoteManager().getDeviceModeAvailability();
                    }
                }
            }

            if (mDevice != null) {
                Log.d(TAG, " New Device Mode " + mDevice.ACTIVE_DEVICE_MODE);
            }

            // Called for this action even when there is no device or the name check fails.
            callback.doUpdate();

        } else if (strAction.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
            Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");

            if (mDeviceManager != null) {

                // The view is rebuilt only when a device manager exists, so an instance built
                // through the Context overload skips it.
                callback.refreshConstructorView();
            }

            if (mDevice != null && DeviceUtils.isTEXAS(mDevice.NAME)) {
                isLastTexas = true;
            } else {
                isLastTexas = false;
            }
        } else if (strAction.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
            Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");

            callback.doUpdate();

        } else if (strAction.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
            Log.d(TAG, "ACTION_REFRESH_VIEW");

        } else if (strAction.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY")) {
            Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE_AVAILABILITY");

            if (mDevice != null) {
                if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                    callback.doUpdate();
                }
            }

        } else if (strAction.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR")) {
            Log.d(TAG, "ACTION_REFRESH_ERROR");
            if (data != null) {
                // Bundle.getInt returns 0 when the key is missing, so an error bundle without that
                // key also opens the song-not-found dialog.
                int err_no = data.getInt(BluzRemoteManager.ERROR_MSG);
                if (err_no == 0) {// Means the song is not found
                    popErrorDialogBox(callback, index);

                }
            }
        }
    }

    /**
     * Shows the song-not-found dialog, then removes the stale entry from the repository (keyed by
     * index as a string) and from music history, and rebuilds the list. Any exception is printed
     * and skips the remaining steps, including the deletions.
     */
    private void popErrorDialogBox(UpdateAdapter callback, int index) {


        Resources r = mAty.getResources();
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(mAty);
            builder.setTitle(r.getString(R.string.recent_song_not_found));

            // The message text depends on the active source. Modes other than 1, 31 and 2 get a
            // title with no message.
            if (mDevice.ACTIVE_DEVICE_MODE == 1 || mDevice.ACTIVE_DEVICE_MODE == 31) {
                if (DeviceUtils.isTEXAS(mDevice.NAME)) {
                    builder.setMessage(r.getString(R.string.mp3_no_songs));
                } else {
                    builder.setMessage(r.getString(R.string.sd_no_songs));
                }
            } else if (mDevice.ACTIVE_DEVICE_MODE == 2) {
                builder.setMessage(r.getString(R.string.usb_no_songs));
            }
            // Not cancelable, so the OK button is the only way to dismiss the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(r.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            mAlertDialog = builder.create();
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }

            // Needs the application context to be an Application, which holds for any Android app
            // process.
            DeviceRepository repo = DeviceRepository.getInstance((Application)mAty.getApplicationContext());
            if (repo != null) {
                repo.deleteConflict(Integer.toString(index));
            }
            MusicHistoryManager.deleteMusicHistory(mAty, mSharePrefIndex);

            callback.refreshConstructorView();


            Log.d(TAG, "[popErrorDialogBox()] handlerPause when errorDialog pop out");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mDevice must be non-null, since its name is read without a check. object is passed to
     * discovery unchanged.
     */
    public void startTrackingAndWifiDiscovery(Object object) {

        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            if (mDeviceManager != null) {
                Log.d(TAG, "getDeviceModeAvailability");
                mDeviceManager.getRemoteManager().getDeviceModeAvailability();
            }
        }

        try {
            // Catches Throwable, so an analytics failure, including a failed cast to
            // SbxApplication, never stops the discovery step below.
            AnalyticsUtils.sendScreenUsage((SbxApplication) mAty.getApplicationContext(), "Dashboard");
        } catch (Throwable e) {
            e.printStackTrace();
        }


        // Wi-Fi discovery starts only for devices whose name passes the AVATAR check and only
        // while Wi-Fi is available; the second argument is passed as false.
        if (DeviceUtils.isAVATAR(mDevice.NAME)) {
            if (Utils.isWifiAvailable(mAty)) {
                try {
                    mConnectionManager.startLibreDiscovery(object, false);
                    mIsMulticastDiscoveryStarted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void refreshBatteryIcon(View view) {
        try {
            // Default icon, kept when there is no device or the level is negative.
            int icon = R.drawable.svg_ic_battery_empty;

            Log.d(TAG, "refreshBatteryIcon Battery Level " + mDevice.BATTERY_LEVEL);


            if (mDevice != null) {
                int iBatteryLevel = mDevice.BATTERY_LEVEL;
                boolean isCharging = mDevice.BATTERY_CHARGING;
                // Each band is 20 wide and checked from the top down. Example: charging at 65
                // shows the 3-bar charging icon, not charging at 19 shows 0 bars, and 100 or more
                // shows the full 5-bar icon whether charging or not.
                if (isCharging) {
                    if (iBatteryLevel < 100) {
                        if (iBatteryLevel >= 80) {
                            icon = R.drawable.svg_ic_battery_4bar_charging;
                        } else if (iBatteryLevel >= 60) {
                            icon = R.drawable.svg_ic_battery_3bar_charging;
                        } else if (iBatteryLevel >= 40) {
                            icon = R.drawable.svg_ic_battery_2bar_charging;
                        } else if (iBatteryLevel >= 20) {
                            icon = R.drawable.svg_ic_battery_1bar_charging;
                        } else if (iBatteryLevel >= 0) {
                            icon = R.drawable.svg_ic_battery_0bar_charging;
                        }

                    } else {
                        icon = R.drawable.svg_ic_battery_5bar;
                    }
                } else {
                    if (iBatteryLevel < 100) {
                        if (iBatteryLevel >= 80) {
                            icon = R.drawable.svg_ic_battery_4bar;
                        } else if (iBatteryLevel >= 60) {
                            icon = R.drawable.svg_ic_battery_3bar;
                        } else if (iBatteryLevel >= 40) {
                            icon = R.drawable.svg_ic_battery_2bar;
                        } else if (iBatteryLevel >= 20) {
                            icon = R.drawable.svg_ic_battery_1bar;
                        } else if (iBatteryLevel >= 0) {
                            icon = R.drawable.svg_ic_battery_0bar;
                        }

                    } else {
                        icon = R.drawable.svg_ic_battery_5bar;
                    }

                }

                // The view passed in must contain the battery_icon id, otherwise nothing is set.
                ImageView batteryIcon = view.findViewById(R.id.battery_icon);

                if (batteryIcon != null) {
                    batteryIcon.setImageResource(icon);
                    Drawable batteryAnimation = batteryIcon.getDrawable();
                    // Some battery drawables are frame animations; starting one here makes it play
                    // rather than sit on its first frame.
                    if (batteryAnimation instanceof AnimationDrawable) {
                        ((AnimationDrawable)batteryAnimation).start();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the source icon from the mode code, using the drawable shown for each case. Modes not
     * listed leave the current image unchanged. The view must contain icDeviceMode.
     */
    public void changeDeviceModeIcon(View view, int mode) {
        if (mDevice != null) {
            ImageView imageView = view.findViewById(R.id.icDeviceMode);
            Log.d(TAG, " changeDeviceModeIcon " + mode);
            switch (mode) {
                case 0:
                    imageView.setImageResource(R.drawable.svg_ic_bluetooth);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.svg_ic_sd_card);
                    break;
                case 30:
                    imageView.setImageResource(R.drawable.svg_ic_enable_bt_and_usb);
                    break;
                case 31:
                    imageView.setImageResource(R.drawable.svg_ic_enable_sdcard_and_usb);
                    break;
                case 32:
                    imageView.setImageResource(R.drawable.svg_ic_enable_gamerchat);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.svg_ic_enable_usb_audio);
                    break;
            }

        }

    }

    /**
     * Any pending mode change is removed first, so rapid calls collapse into the latest one. The
     * new one is skipped when both mode and index already match the device. Example: device on
     * mode 1 index 0, call (1, 0): nothing new is sent, but a queued earlier change is still
     * cancelled.
     */
    public void handlerDeviceMode(int mode, int modeIndex) {
        Log.v(TAG, "[handlerDeviceMode]");

        if(mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_DEVICE_MODE);
            if (mDevice.ACTIVE_DEVICE_MODE == mode && mDevice.ACTIVE_DEVICE_MODE_INDEX == modeIndex) {
                Log.d(TAG, "is same mode , no need set mode " + mode);
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DEVICE_MODE, mode, modeIndex));
                Log.d(TAG, "is not same mode , need set mode " + mode + " index " + modeIndex);
            }
        }
    }

    /**
     * Sends shuffle only when the SD-card playback mode is not already 3, which avoids a redundant
     * command. mDeviceManager is used without a null check.
     */
    public void setLoopModeToShuffle() {

        if (mDevice != null) {
            if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                Log.d(TAG, "setLoopModetoShuffle() isMEGATRON");
                if (mDevice.SDCARD_PLAYBACK_MODE != 3) {
                    mDeviceManager.getRemoteManager().setLoopMode(3);
                    Log.d(TAG, "set isMEGATRON to shuffle");
                }
            }
        }
    }

    private int mSource = 0;

    private int mAlbumArt = 0;

    /**
     * Sets the album art on both sources, then follows one of two paths. Example: active mode 1 or
     * 31 means loop-to-shuffle now and next after DELAY, 1000 ms by default. Any other mode, such
     * as 2, requests mode 1 index 0 and sends shuffle-plus-play 3000 ms later, so the switch
     * reaches the device first.
     */
    public void shuffleAll(int albumArt) {
        // Refreshes the feature-flag cache; the returned value is not used here.
        getFeatureFlag();
        mIsChangingMode = false;
        // Last mode read from preferences; kept in mLastMode and not read elsewhere in this class.
        mLastMode = PreferencesUtils.getLastMode(mAty);
        this.mAlbumArt = albumArt;
        mDevice.USB_PLAYBACK_ALBUMART = this.mAlbumArt;
        mDevice.SDCARD_PLAYBACK_ALBUMART = this.mAlbumArt;
        if (mDevice.ACTIVE_DEVICE_MODE == 1
                || mDevice.ACTIVE_DEVICE_MODE == 31) {

            handlerLoop();
            handlerNext(DELAY);
        } else {
            handlerDeviceMode(1, 0);
            mIsChangingMode = true;
            handlerShufflePlay(3000);
            Log.d(TAG, "shuffle all is changing mode");
        }
    }

    public void handlerLoop() {
        if (mHandler != null) {
            // Removing before sending keeps at most one loop-mode message in the queue.
            mHandler.removeMessages(MSG_UPDATE_LOOP_MODE);
            mHandler.sendEmptyMessage(MSG_UPDATE_LOOP_MODE);
        }
    }

    public void handlerShufflePlay(int delayTime) {
        if(mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_SHUFFLEPLAY);
            // Re-posting cancels the earlier shuffle, so the delay restarts from the latest call.
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_SHUFFLEPLAY, delayTime);
        }
    }

    public void handlerPlay(int delayTime) {
        if(mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_PLAY);
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_PLAY, delayTime);
        }
    }

    public void handlerNext(int delayTime) {
        if(mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_NEXT);
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_NEXT, delayTime);
        }
    }

    private int mIndex = 0;

    private String mFileName = "";

    /**
     * The parameter shadows the field of the same name. The message is posted before the fields
     * are set, but it runs later on the handler's thread and so reads the new values. A later call
     * within the delay replaces both the pending message and the values, so only the last request
     * plays.
     */
    public void handlerPlayMusic(boolean mIsChangingMode , int index,String filename,int delayTime) {
        if(mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_PLAY_INDEX);
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_PLAY_INDEX, delayTime);
            this.mIsChangingMode = mIsChangingMode;
            this.mIndex = index;
            this.mFileName = filename;
        }
    }

    /**
     * Unlike the other helpers, this one does not remove pending messages first, so repeated calls
     * queue repeated playMusic attempts.
     */
    public void handlerStopAndPlayMusic(int delayTime) {
        if(mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_STOP_PLAY_INDEX, delayTime);
        }
    }

    /**
     * Re-posting replaces any pending root request, so only the last one opens the folder root.
     */
    public void getRoot(int delayTime) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_ROOT);
            mHandler.sendEmptyMessageDelayed(MSG_GET_ROOT, delayTime);
        }
    }

    /**
     * Returns the cached array when no device is connected: the last fetched value, or null if it
     * was never fetched. mDeviceManager must be non-null.
     */
    public boolean[] getFeatureFlag() {
        if (mDeviceManager.isDeviceConnected()) {
            mFeatureFlag = mDeviceManager.getRemoteManager().getFeatureFlag();
        }
        return mFeatureFlag;
    }
}
