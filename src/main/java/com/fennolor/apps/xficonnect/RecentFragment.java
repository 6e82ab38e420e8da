/*
 * Shows a grid of cards (section headers, recently played songs, a shuffle-all card, sources and
 * sound profiles) and turns taps on them into commands for the connected device. The card list
 * comes from SbxCardsManager.Recent.loadValues and is kept in mRecentMusicList; every read of that
 * list here happens while holding the SbxCardsManager.Recent.RECENTMUSICLIST lock. Taps and
 * broadcasts do not call the remote manager directly for playback; they post coded messages to
 * mHandler, often delayed, so a device mode switch can finish before play, next or loop-mode
 * commands reach the device. The lifecycle sets the order: onCreate fetches the device manager,
 * onActivityCreated finds the RecyclerView and registers the broadcast receiver, onResume rebuilds
 * the grid, and onPause unregisters the receiver and trims the music history.
 */
package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicFolder.LibreMusicFolderHelper;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileDBHelper;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SqliteDatabaseAvenger;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;

import java.util.ArrayList;

/**
 * As a RecentFragmentManager.RecentFragmentListener this fragment gets panel-state callbacks;
 * onCreate registers it through setRecentFragmentListener, and a report that the panel is
 * collapsed reloads the grid through refreshUI.
 */
public class RecentFragment extends Fragment implements RecentFragmentManager.RecentFragmentListener {


    /**
     * Message codes for mHandler, stored in Message.what. Most codes have a handler* helper that
     * first removes any pending message with the same code and then posts a new one, so repeated
     * taps leave only the latest request of that kind waiting.
     */
    public static final int MSG_UPDATE_DEVICE_MODE = 0;
    public static final int MSG_UPDATE_LOOP_MODE = 1;
    public static final int MSG_TRIGGER_PLAY = 2;
    public static final int MSG_TRIGGER_NEXT = 3;
    public static final int MSG_TRIGGER_PLAY_INDEX = 4;
    public static final int MSG_TRIGGER_STOP_PLAY_INDEX = 5;
    public static final int MSG_TRIGGER_PAUSE = 6;
    public static final int MSG_GET_ROOT = 7;
    public static final int MSG_SELECT_RADIO = 8;

    /**
     * Base delay in milliseconds for the handler queue: 1000 ms before next or a direct song play,
     * 3000 ms for play after a mode switch, and 6000 ms for a song play when the device starts
     * from another mode.
     */
    public static final int DELAY = 1000;
    private static final String TAG = "XFIConnect.RecentFragment";
    private static final Object lock = new Object();
    private static final int TWO_LAYER = 2;
    private static final int THREE_LAYER = 3;
    /**
     * Static, so it is shared by every instance of the fragment; onCreate replaces it with a
     * listener whose callback has an empty body.
     */
    private static MusicListHelperAvenger.OnMusicManagerReady mOnMusicManagerReady;
    ArrayList<Integer> featureSupportList;
    /**
     * Filled by getFeatureFlag from the remote manager, but only while a device is connected;
     * otherwise it keeps its last array, or stays null if no connected read has happened yet.
     * onBindViewHolder reads indices 14 and 15.
     */
    boolean[] mFeatureFlag;
    /**
     * Pairs registerMainIntentReceiver with unregisterMainIntentReceiver, so the receiver is not
     * registered twice and is not unregistered while it is not registered, which Android rejects
     * with an IllegalArgumentException.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    public final int NUMBER_OF_IMAGE_BUTTONS = 5;
    private boolean mIsChangingMode = false;
    /**
     * mIndex, mFileName and the fields that follow are copied from the tapped card by
     * playLastPlayedMusic. The handler reads mIndex and mFileName only when the delayed play
     * message fires, so a second tap before then changes which song is played.
     */
    private int mIndex = 0;
    /**
     * Preference slot of the last tapped song; popErrorDialogBox passes it to
     * MusicHistoryManager.deleteMusicHistory to remove that entry.
     */
    private int mSharePrefIndex = 0;
    private int mSourceIcon = 0;
    private int mSource = 0;
    /**
     * Album art resource of the tapped shuffle-all card; shuffleAll copies it into both the SD and
     * USB album art fields of the device.
     */
    private int mAlbumArt = 0;
    private String mTitle = "";
    private String mArtist = "";
    private String mFileName = "";
    private String mUrlPath = "";
    private int mLayerCount = 0;
    /**
     * Column count of the grid and full-row span of header cards. constructRecyclerView sets it to
     * 5 or 3 and derives mNoOfMusic as twice this minus one: 5 columns give 9, 3 columns give 5.
     */
    private int mNoOfCardEachRow = 3;
    /**
     * Stays 0 until constructRecyclerView runs its size branch, which needs SDK 13 or higher;
     * loadValue passes whatever value it holds at that time.
     */
    private int mNoOfMusic = 0;
    private int mOrientation = 0;
    /**
     * Passed to playMusic when the play message fires; playLastPlayedMusic sets it true whenever
     * it asks the device for a mode change before playing.
     */
    private boolean isChangingMode = false;
    private boolean isPlayInKatana = false;
    private boolean isLastTexas = false;
    private RecyclerView rView;
    private GridLayoutManager lLayout;
    private int mCurrentMode;
    private RecentFragmentManager mRecentFragmentManager;
    private SqliteDatabaseAvenger mSqliteDatabaseAvenger;

    /**
     * Replaced whole by constructRecyclerView and loadValue, and null before the first load.
     * Adapter methods catch the exception this causes and fall back to 0 items, type 0 or span 1.
     */
    private ArrayList<RecentItemObject> mRecentMusicList = null;
    /**
     * Highest position setAnimation has animated so far; only positions beyond it get the slide-up
     * animation.
     */
    private int lastPosition = -1;
    private SbxDeviceManager mDeviceManager;
    private SbxDevice mDevice;
    private RecyclerViewAdapter mRCAdapter = null;
    private SbxSoundExpProfileDBHelper mSbxSoundExpProfileDBHelper;
    private ArrayList<SbxSoundExpProfile> mSbxSoundExpProfiles;
    private LibreMusicFolderHelper mLibreMusicFolderHelper;
    private SbxSoundExpProfileManager mSoundExpProfileManager;
    private AlertDialog mAlertDialog;
    private String mLastMode;
    private boolean mIsRecentCardTapped = false;
    private SbxConnectionManager mConnectionManager = null;
    private boolean mIsMulticastDiscoveryStarted =  false;
    /**
     * Dispatches on the intent action. It is registered in onActivityCreated and onResume and
     * unregistered in onPause, so broadcasts sent while the fragment is paused are not received.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            Bundle bundle=intent.getExtras();

            // Hardware button refresh: for devices that pass DeviceUtils.isMegatronOptimusBT, asks
            // the device for its mode availability again and redraws the current list without
            // reloading it.
            if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")){
                Log.d(TAG,"ACTION_REFRESH_HW_BUTTON_ENABLE");
                if( mDevice != null ) {
                    if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                        if( mDeviceManager != null ) {
                            Log.d(TAG, "getDeviceModeAvailability");
                            mDeviceManager.getRemoteManager().getDeviceModeAvailability();
                        }

                        if( mRCAdapter != null )
                            mRCAdapter.notifyDataSetChanged();
                    }
                }
            } else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")){
                Log.d(TAG,"ACTION_REFRESH_DEVICE_MODE");
                if( mDevice != null ) {
                    if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {

                        if (mDeviceManager != null){
                            Log.d(TAG, "getDeviceModeAvailability");
                            mDeviceManager.getRemoteManager().getDeviceModeAvailability();
                        }
                    }
                }

                // Unlike the hardware-button branch, this redraw runs for every device type, even
                // when mDevice is null.
                if( mRCAdapter != null )
                    mRCAdapter.notifyDataSetChanged();

            } else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                Log.d(TAG,"ACTION_ON_DEVICE_CONNECTED");

                // Flags are read before the rebuild so the new adapter binds with the connected
                // device's features; constructRecyclerView reloads the list and attaches a new
                // adapter.
                getFeatureFlag();

                if( mDeviceManager != null ){
                    constructRecyclerView();
                }
                // Reads mDevice.NAME as it was fetched in onCreate or onResume; this broadcast
                // does not fetch the device again.
                if(DeviceUtils.isTEXAS(mDevice.NAME))
                    isLastTexas = true;
                else
                    isLastTexas = false;

            } else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")){
                Log.d(TAG,"ACTION_ON_DEVICE_DISCONNECTED");

                // getFeatureFlag does nothing while disconnected, so the old flags remain; the
                // list is then reloaded and the existing adapter is told to redraw.
                getFeatureFlag();
                loadValue();

                if( mRCAdapter != null )
                    mRCAdapter.notifyDataSetChanged();

            } else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")){
                // Logged only; this action causes no reload or redraw.
                Log.d(TAG,"ACTION_REFRESH_VIEW");
            } else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY")){
                Log.d(TAG,"ACTION_REFRESH_DEVICE_MODE_AVAILABILITY");
                getFeatureFlag();

                Log.d(TAG, " Get music listtt ");
                // Runs for every device type, before the device checks below, with the arguments 0
                // and 5.
                mDeviceManager.getRemoteManager().queryMusicList(0,5);

                // Only devices that pass isMegatronOptimusBT reload and redraw the list after the
                // availability update.
                if (mDevice != null) {
                    if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                        loadValue();
                        if( mRCAdapter != null )
                            mRCAdapter.notifyDataSetChanged();
                    }
                }
            } else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR")){
                Log.d(TAG, "ACTION_REFRESH_ERROR");

                // Bundle.getInt returns 0 when the key is missing, so both an explicit ERROR_MSG
                // of 0 and a broadcast without that extra pop the dialog. The card tap for modes
                // 13 and 21 sends 1, which shows nothing.
                if( bundle != null ) {
                    if (bundle.getInt(BluzRemoteManager.ERROR_MSG) == 0)
                        popErrorDialogBox();
                }
            }
        }
    };

    /**
     * While connected the switch has only a default case, so a click does nothing; while
     * disconnected it blinks the main activity's bottom bar.
     */
    public View.OnClickListener mOnclickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if( mDeviceManager.isDeviceConnected()) {
                int id = v.getId();
                switch (id) {
                    default:
                        break;
                }
            } else {
                MainActivity.blinkBottomBar(getActivity());
            }
        }
    };

    private Context mContext;
    /**
     * Created with the fragment, so it uses the looper of the thread that built it and runs every
     * device command one at a time on that thread. Delays between messages give the device time to
     * change mode before the next command.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DEVICE_MODE:
                    if (mDeviceManager != null) {
                        // handlerDeviceMode packs the mode into arg1 and the mode index into arg2.
                        int deviceMode = msg.arg1;
                        int index = msg.arg2;
                        mDeviceManager.getRemoteManager().setDeviceMode(deviceMode,index);
                    }
                    break;
                case MSG_UPDATE_LOOP_MODE:
                    // The loop mode is checked against the device state at the time the message
                    // runs, not when it was posted.
                    setLoopModeToShuffle();
                    break;
                case MSG_TRIGGER_PLAY:
                    if(mDeviceManager != null) {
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
                // Plays the song described by mIndex, mFileName and isChangingMode as they are
                // when the message fires, and only for devices that pass isMegatronOptimusBT.
                case MSG_TRIGGER_PLAY_INDEX:
                    if (mDeviceManager != null) {
                        if( DeviceUtils.isMegatronOptimusBT(mDevice.NAME) ) {
                            if (!mDeviceManager.getRemoteManager().playMusic(mIndex, mFileName, isChangingMode))
                                MainActivity.expandNowPlaying(getActivity()); //when user tap on the same song , no need to send play command again. so expand now playing panel
                        }
                    }

                    break;
                // Runs the same playMusic call as MSG_TRIGGER_PLAY_INDEX; only the posting helper
                // differs.
                case MSG_TRIGGER_STOP_PLAY_INDEX:
                    if (mDeviceManager != null) {
                        if( DeviceUtils.isMegatronOptimusBT(mDevice.NAME) ) {
                            if (!mDeviceManager.getRemoteManager().playMusic(mIndex, mFileName, isChangingMode))
                                MainActivity.expandNowPlaying(getActivity()); //when user tap on the same song , no need to send play command again. so expand now playing panel
                        }
                    }

                    break;
                case MSG_TRIGGER_PAUSE:
                    Log.d(TAG, "MSG_TRIGGER_PAUSE");

                    if (mDeviceManager != null) {
                        // Sends pause only when the play state of the active mode is 1:
                        // SDCARD_PLAYSTATE for mode 1, USB_PLAYSTATE for mode 2. Any other mode is
                        // ignored.
                        if( mDevice.ACTIVE_DEVICE_MODE == 1 ) {
                            Log.d(TAG, "mDevice.SDCARD_PLAYSTATE = " + mDevice.SDCARD_PLAYSTATE);

                            if( mDevice.SDCARD_PLAYSTATE == 1 )//if playing
                                mDeviceManager.getRemoteManager().pause();

                        } else if( mDevice.ACTIVE_DEVICE_MODE == 2 ) {

                            if( mDevice.USB_PLAYSTATE == 1 )//if playing
                                mDeviceManager.getRemoteManager().pause();
                        }
                    }
                    break;
                case MSG_GET_ROOT:
                    if( mDevice != null ) {
                        if( mDeviceManager != null ) {
                            // Modes 2 and 1 both open the folder root with argument 0; other modes
                            // send nothing. The folder depth counter below is reset whenever
                            // mDevice is non-null, even if no command was sent.
                            if (mDevice.ACTIVE_DEVICE_MODE == 2) {
                                mDeviceManager.getRemoteManager().openMusicFolderRoot(0);
                            } else if (mDevice.ACTIVE_DEVICE_MODE == 1) {
                                mDeviceManager.getRemoteManager().openMusicFolderRoot(0);
                            }
                        }
                        MusicFolderFragment.mFolderLevelCount = 0;
                    }
                    break;
                case MSG_SELECT_RADIO:
                    if(mDeviceManager != null) {
                        // selectRadio boxes the channel into msg.obj; this cast unboxes it.
                        int channel = (Integer) msg.obj;
                        mDeviceManager.getRemoteManager().select(channel);
                    }
                    break;

                default:

                    break;

            }
        }
    };
    private int mAnimStartOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the RecyclerView is looked up later in onInitialize through the activity,
        // once this view is in the activity's hierarchy.
        View rootView = inflater.inflate(R.layout.fragment_recent, container, false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is kept as the context for preferences, card loading and the adapter.
        mContext = getActivity();

        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        mSoundExpProfileManager = new SbxSoundExpProfileManager(getActivity());

        mLibreMusicFolderHelper = new LibreMusicFolderHelper(getActivity(), mDeviceManager, mDevice);
        mOnMusicManagerReady = new MusicListHelperAvenger.OnMusicManagerReady() {
            @Override
            public void onMusicManagerIsReady(boolean isReady) {
            }
        };

        mConnectionManager = SbxConnectionManager.getInstance(getContext());

        // Only for devices that pass isAVATAR: starts discovery when Wi-Fi is available, and
        // leaves the started flag false if startLibreDiscovery throws.
        if (DeviceUtils.isAVATAR(mDevice.NAME) ) {
            if(Utils.isWifiAvailable(getContext())) {
                try {
                    mConnectionManager.startLibreDiscovery(this, false);
                    mIsMulticastDiscoveryStarted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(mConnectionManager != null) {
                // Asks for the music folder root at once when multicast is already running,
                // otherwise after 2000 ms, so discovery started just above has time to get going.
                if(mConnectionManager.isLibreMulticastStarted()){
                    getRoot(0);
                }
                else{
                    getRoot(2000);
                }
            }
        }

        // Registering here lets the manager deliver the panel-state callbacks handled at the end
        // of this class.
        mRecentFragmentManager = RecentFragmentManager.getInstance(getContext());
        mRecentFragmentManager.setRecentFragmentListener(this);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ){
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated");
        // onInitialize must run before onResume calls constructRecyclerView, because the adapter
        // is attached only when rView is not null.
        onInitialize();
        addListener();
        registerMainIntentReceiver();

        // Cached for onBindViewHolder, which also reads it again from preferences when binding a
        // shuffle card.
        mLastMode = PreferencesUtils.getLastMode(mContext);
    }


    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume");

        // Device manager, device, connection manager and folder helper are fetched again on each
        // resume, so these fields follow what AppServices and SbxConnectionManager hold now.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        mConnectionManager = SbxConnectionManager.getInstance(getContext());

        mLibreMusicFolderHelper = new LibreMusicFolderHelper(getActivity(), mDeviceManager, mDevice);

        // On the first resume the flag set in onActivityCreated makes this a no-op; after a pause
        // it registers the receiver again.
        registerMainIntentReceiver();

        // Asks devices that pass isMegatronOptimusBT for their mode availability; the answer can
        // come back as the REFRESH_DEVICE_MODE_AVAILABILITY broadcast handled above.
        if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME)  && mDeviceManager != null) {
            Log.d(TAG, "getDeviceModeAvailability");
            mDeviceManager.getRemoteManager().getDeviceModeAvailability();
        }

        getFeatureFlag();

        // Rebuilds the grid with a new adapter on every resume, using the flags just read.
        constructRecyclerView();

        try {
            // Catches Throwable, so a failure in the cast or the analytics call does not stop the
            // resume.
            AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "Dashboard");
        }catch(Throwable e){
            e.printStackTrace();
        }

        // Discovery is started again on each resume for these devices, but unlike onCreate no
        // folder-root request follows.
        if( DeviceUtils.isAVATAR(mDevice.NAME) ) {
            if(Utils.isWifiAvailable(getContext())) {
                try {
                    mConnectionManager.startLibreDiscovery(this, false);
                    mIsMulticastDiscoveryStarted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // Unregistered first, so no broadcast refresh reaches the list while the fragment is
        // leaving the screen.
        unregisterMainIntentReceiver();

        // Trims the stored music history for the current device, passing its name wrapped in
        // single quotes and the value 50.
        MusicHistoryManager.cleanupMusicHistory("'"+mDevice.NAME+"'", mContext, 50);

        clearAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * rView stays null if the activity layout has no R.id.recycler_view; constructRecyclerView
     * then builds the list and layout manager but attaches nothing.
     */
    public void onInitialize(){
        rView = (RecyclerView)getActivity().findViewById(R.id.recycler_view);

    }

    private void registerMainIntentReceiver(){
        // The filter lists the same seven actions that mIntentActionReceiver checks.
        if(mIsBroadcastListenerRegistered==false){
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");

            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY");

            getActivity().registerReceiver(mIntentActionReceiver, filter);
        }
        // Set after the check either way, so a second call leaves a single registration.
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver(){
        if(mIsBroadcastListenerRegistered==true){
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    /**
     * Leaves mFeatureFlag unchanged while disconnected, so callers may see flags from the previous
     * connection or null.
     */
    public void getFeatureFlag(){
        if(mDeviceManager.isDeviceConnected())
           mFeatureFlag = mDeviceManager.getRemoteManager().getFeatureFlag();
    }

    /**
     * Order matters: the loop-mode message is first posted with no delay, so it is handled before
     * the next or play message posted after it. If the device is already in mode 1, next runs after
     * 1000 ms. Otherwise the mode switch goes first, and the loop-mode message is moved to 3000 ms,
     * just ahead of play, which waits 3000 ms.
     */
    public void shuffleAll() {

        // Flags are refreshed first; getFeatureFlag leaves them unchanged while disconnected.
        getFeatureFlag();

        handlerLoop();

        mIsChangingMode = false;

        mLastMode = PreferencesUtils.getLastMode(mContext);

        // Chained assignment: both album art fields get mAlbumArt. A tapped type-1 shuffle-all
        // card sets it just before calling; a type-5 card leaves the value from the last tap that
        // set it.
        mDevice.SDCARD_PLAYBACK_ALBUMART = mDevice.USB_PLAYBACK_ALBUMART = mAlbumArt;

        // Only devices that pass isMegatronOptimusBT get next or play commands; for other devices
        // only the loop-mode message posted above is sent.
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            Log.d(TAG, "shuffle all is isMEGATRON");

            if (mDevice.ACTIVE_DEVICE_MODE == 1 ) {
                handlerNext(DELAY);

            } else {
                // The device is not in mode 1 here, so handlerDeviceMode always posts the switch
                // to mode 1, index 0, with no delay.
                handlerDeviceMode(1,0);
                mIsChangingMode = true;
                mHandler.removeMessages(MSG_UPDATE_LOOP_MODE);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOOP_MODE, DELAY*3);
                handlerPlay(DELAY*3);
                Log.d(TAG, "shuffle all is changing mode");
            }
        }
    }

    /**
     * Sends loop mode 3 only when the device is in mode 1 and its SD playback mode is not already
     * 3, so a device already in that mode gets no command.
     */
    private void setLoopModeToShuffle(){

        if( mDevice != null ) {
            if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) ) {
                Log.d(TAG, "setLoopModetoShuffle() isMEGATRON");

                if (mDevice.ACTIVE_DEVICE_MODE == 1) {
                    if( mDevice.SDCARD_PLAYBACK_MODE != 3) {
                        mDeviceManager.getRemoteManager().setLoopMode(3);
                        Log.d(TAG, "set isMEGATRON to shuffle");
                    }
                }
            }
        }
    }

    /**
     * Boxes the channel into the message object; a newer call cancels a radio selection still
     * waiting.
     */
    private void selectRadio(int channel, int delay) {

        if (mHandler != null) {
            Log.d(TAG, "[selectRadio] channel " + channel);
            mHandler.removeMessages(MSG_SELECT_RADIO);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECT_RADIO, (Integer)channel), delay);
        }

    }

    /**
     * Replaces any play message still pending, so only the last requested delay counts.
     */
    private void handlerPlay(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_PLAY);
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_PLAY, delay);
        }
    }

    /**
     * Same replace-then-post pattern for pause; the handler decides when the message runs whether
     * the device is playing.
     */
    private void handlerPause(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_PAUSE);
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_PAUSE, delay);
        }
    }

    /**
     * Posted with no delay, so it reaches the queue ahead of the delayed messages posted by
     * shuffleAll afterwards.
     */
    private void handlerLoop() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_LOOP_MODE);
            mHandler.sendEmptyMessage(MSG_UPDATE_LOOP_MODE);
        }
    }

    /**
     * Removes any pending mode change even when nothing new is sent. Example: with
     * ACTIVE_DEVICE_MODE 1 and index 0, a request for (1, 0) posts nothing, and a request for (1,
     * 2) posts at once with arg1 1 and arg2 2.
     */
    private void handlerDeviceMode(int mode, int index) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_DEVICE_MODE);

            if( mDevice.ACTIVE_DEVICE_MODE == mode && mDevice.ACTIVE_DEVICE_MODE_INDEX == index)
                Log.d(TAG, "is same mode , no need set mode " + mode);
            else {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DEVICE_MODE, mode, index));

                Log.d(TAG, "is not same mode , need set mode " + mode + " index " + index);
            }

        }
    }

    private void handlerNext(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_NEXT);
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_NEXT, delay);
        }
    }

    private void handlerPlayMusic(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_PLAY_INDEX);
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_PLAY_INDEX, delay);
        }
    }

    /**
     * Unlike the other helpers it removes nothing, so each call adds one more delayed play
     * message.
     */
    private void handlerStopAndPlayMusic(int delay) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_STOP_PLAY_INDEX, delay);
        }
    }


    /**
     * Replace-then-post pattern; onCreate uses a delay of 0 or 2000 ms depending on whether
     * multicast has started.
     */
    private void getRoot(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_ROOT);
            mHandler.sendEmptyMessageDelayed(MSG_GET_ROOT, delay);
        }
    }

    /**
     * Handles taps on type-3 cards: for devices that pass isMegatronOptimusBT it requests device
     * mode 1, index 0, if the position holds a card.
     */
    private void findMode(int position) {

        synchronized (SbxCardsManager.Recent.RECENTMUSICLIST) {
            getFeatureFlag();

            try {
                if( (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) && mRecentMusicList != null) {
                    // throws for an invalid position, which skips the mode change
                    mRecentMusicList.get(position).getTitle();
                    Log.d(TAG, "isMEGATRON source");
                    handlerDeviceMode(1,0);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the column count from MainActivity.mScreenLayout, loads the card list for it, and
     * attaches a new GridLayoutManager and adapter. Example: layout 720 gives 5 columns and a
     * music count of 9; 600, 320 or any other value gives 3 columns and 5. Below SDK 13 the
     * previous counts are kept.
     */
    private void constructRecyclerView() {

        int widthPixel = Utils.mMetrics.widthPixels;
        int heightPixel = Utils.mMetrics.heightPixels;

        try{

            Log.d(TAG,  "mWidth : " +  widthPixel
                    + " mHeight : " + heightPixel);

            if (Build.VERSION.SDK_INT >= 13) {

                if (MainActivity.mScreenLayout == 720) {

                    mNoOfCardEachRow = 5;
                    mNoOfMusic = (mNoOfCardEachRow*2)-1;
                    Log.v(TAG, "[updateOrientation] Tablet LANDSCAPE. "
                            + "mScreenWidth :" + widthPixel
                            + " mScreenHeight :" + heightPixel);


                } else if (MainActivity.mScreenLayout == 600) {
                    mNoOfCardEachRow = 3;
                    mNoOfMusic = (mNoOfCardEachRow*2)-1;
                    Log.v(TAG, "[updateOrientation] Tablet PORTRAIT. "
                            + "mScreenWidth :" + widthPixel
                            + " mScreenHeight :" + heightPixel);

                } else if (MainActivity.mScreenLayout == 320){
                    mNoOfCardEachRow = 3;
                    mNoOfMusic = (mNoOfCardEachRow*2)-1;
                    Log.v(TAG, "[updateOrientation] Phone PORTRAIT. "
                            + "mScreenWidth :" + widthPixel
                            + " mScreenHeight :" + heightPixel);
                } else {
                    mNoOfCardEachRow = 3;
                    mNoOfMusic = (mNoOfCardEachRow*2)-1;
                    Log.v(TAG, "[updateOrientation] else PORTRAIT. "
                            + "mScreenWidth :" + widthPixel
                            + " mScreenHeight :" + heightPixel);
                }

                Log.v(TAG, "[updateOrientation]mNoOfMusic. " + mNoOfMusic);
            }



        } catch(Exception e){
            e.printStackTrace();
        }

        // The list is loaded after the counts are set so loadValues gets the column count and
        // music count that match the grid.
        mRecentMusicList = SbxCardsManager.Recent.loadValues(mContext,mNoOfMusic,mNoOfCardEachRow);

        lLayout = new GridLayoutManager(mContext, mNoOfCardEachRow);
        // Type decides width: types 0, 2, 4 and 6 fill a whole row; types 1, 3, 5, 7 and any other
        // value take one cell. With 3 columns, a type-0 header takes a row, then three type-1
        // cards share the next row. A missing list or position gives 1.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                synchronized (SbxCardsManager.Recent.RECENTMUSICLIST) {
                    try {
                        if( mRecentMusicList.get(position).getType() == 0 )
                            return mNoOfCardEachRow;
                        else if( mRecentMusicList.get(position).getType() == 2)
                            return mNoOfCardEachRow;
                        else if( mRecentMusicList.get(position).getType() == 6)
                            return mNoOfCardEachRow;
                        else if( mRecentMusicList.get(position).getType() == 1)
                            return 1;
                        else if( mRecentMusicList.get(position).getType() == 3)
                            return 1;
                        else if( mRecentMusicList.get(position).getType() == 5)
                            return 1;
                        else if( mRecentMusicList.get(position).getType() == 7)
                            return 1;
                        else if(mRecentMusicList.get(position).getType() == 4)
                            return mNoOfCardEachRow;
                        else
                            return 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return 1;
            }
        });

        if (rView != null) {
            // Tells the RecyclerView that content changes do not change its own size, so it can
            // skip relayout of itself on updates.
            rView.setHasFixedSize(true);
            rView.setLayoutManager(lLayout);
            // A new adapter each call; it reads mRecentMusicList directly rather than holding a
            // copy.
            mRCAdapter = new RecyclerViewAdapter(mContext);
            rView.setAdapter(mRCAdapter);
        }
    }

    /**
     * Replaces the list without touching the adapter; every caller here follows it with
     * notifyDataSetChanged when an adapter exists.
     */
    private void loadValue() {

        mRecentMusicList = SbxCardsManager.Recent.loadValues(mContext,mNoOfMusic,mNoOfCardEachRow);

    }

    /**
     * Acts only while connected. It copies the tapped card's fields, then for a non-negative index
     * on a device that passes isMegatronOptimusBT and a card whose source is SD_1, schedules play:
     * 1000 ms when already in mode 1 index 0, a mode switch plus 3000 ms for mode 1 with another
     * index, and a mode switch plus 6000 ms from any other mode. Other sources schedule nothing.
     */
    private void playLastPlayedMusic(int position) {

        if (mDeviceManager.isDeviceConnected()) {

            synchronized (SbxCardsManager.Recent.RECENTMUSICLIST) {
                try {

                    mIndex = mRecentMusicList.get(position).getIndex();
                    mSourceIcon = mRecentMusicList.get(position).getSourceIcon();
                    mTitle = mRecentMusicList.get(position).getTitle();
                    mArtist = mRecentMusicList.get(position).getArtist();
                    mAlbumArt = mRecentMusicList.get(position).getAlbumArt();
                    mSharePrefIndex = mRecentMusicList.get(position).getPrefIndex();
                    mFileName = mRecentMusicList.get(position).getFileName();
                    mUrlPath = mRecentMusicList.get(position).getUrlPath();
                    mSource = mRecentMusicList.get(position).getSource();

                    Log.d(TAG, "urlPath : " + mUrlPath);
                    Log.d(TAG, "mSource : " + mSource);
                    Log.d(TAG, "mIndex : " + mIndex);

                    // A negative card index schedules nothing, though the fields above keep the
                    // copied values.
                    if (mIndex >= 0) {
                        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                            if (mSource == DeviceSourceDefinition.MODES.SD_1.getValue()) {

                                isChangingMode = false;
                                if (mDevice.ACTIVE_DEVICE_MODE == 1) {
                                    if (mDevice.ACTIVE_DEVICE_MODE_INDEX == 0) {
                                        handlerPlayMusic(DELAY);
                                        Log.d(TAG, "handlerPlayMusic(1000) :");

                                    } else {
                                        // Tells playMusic that a mode change came first, since
                                        // handlerDeviceMode posts the switch before the play
                                        // message fires.
                                        isChangingMode = true;
                                        handlerDeviceMode(1, 0);
                                        handlerPlayMusic(DELAY * 3);
                                        Log.d(TAG, "handlerPlayMusic(DELAY * 3) : inside USBHOST");

                                    }

                                } else {
                                    isChangingMode = true;
                                    handlerDeviceMode(1, 0);
                                    handlerPlayMusic(DELAY * 6);

                                    Log.d(TAG, "TAG RECENT ERROR: RecentFragment" + " outside else MusicListHelperAvenger.initMusicManager();");
                                    Log.d(TAG, "handlerPlayMusic(DELAY * 3) : outside USBHOST");

                                    // Set only on the path that starts from a mode other than 1.
                                    isPlayInKatana = true;
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Staggers entry animations: each started one gets an offset 150 ms larger than the last, and
     * each finished one takes 150 ms off again. Example: positions 0, 1 and 2 bound before any
     * animation ends start at 0, 150 and 300 ms; a position at or below lastPosition is not
     * animated.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_slideup_fadein);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    mAnimStartOffset -= 150;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setStartOffset(mAnimStartOffset);
            mAnimStartOffset += 150;
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Called from onPause, so animations on the grid view do not keep running after the fragment
     * is paused.
     */
    public void clearAnimation(){

        if( rView != null )
            rView.clearAnimation();

    }
    /**
     * Builds a non-cancelable dialog whose message follows the active mode: mode 1 uses the MP3
     * text for devices that pass isTEXAS and the SD text otherwise, mode 2 the USB text, and any
     * other mode shows only the title. It then deletes the history entry of the last tapped song
     * and rebuilds the grid.
     */
    private void popErrorDialogBox(){
        try{
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.recent_song_not_found));
                if (mDevice.ACTIVE_DEVICE_MODE == 1) {
                    if(DeviceUtils.isTEXAS(mDevice.NAME))
                        builder.setMessage(getResources().getString(R.string.mp3_no_songs));
                    else
                        builder.setMessage(getResources().getString(R.string.sd_no_songs));
                } else if (mDevice.ACTIVE_DEVICE_MODE == 2) {
                    builder.setMessage(getResources().getString(R.string.usb_no_songs));
                }
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // A fresh dialog is created on each call and kept in mAlertDialog.
                mAlertDialog = builder.create();
                if (!mAlertDialog.isShowing())
                    mAlertDialog.show();

                // The entry is deleted right after the dialog is shown, without waiting for the OK
                // button.
                MusicHistoryManager.deleteMusicHistory(getActivity(), mSharePrefIndex);

                constructRecyclerView();

            }catch(Exception e){
                e.printStackTrace();
            }
        }finally{

        }
    }

    /**
     * Counts distinct recent sources, walking preference slots from the newest count down to 1 and
     * stopping additions at SbxCardsManager.LIMIT_OF_SOURCE. Example: count 4 with slots 4..1
     * holding A, B, A, C gives A, B, C, so 3. Returns 0 if reading preferences throws.
     */
    private int getCountRecentSource(){

        int size = 0;
        int prefCount = 0;
        try {

            prefCount = PreferencesUtils.getLastSelectedSourceCount(getActivity());

            ArrayList<String> mLastUsedSourceArray = new ArrayList<String>();

            for (int i = prefCount; i >= 1; i--) {
                String source = PreferencesUtils.getLastSelectedSource(getActivity(), i);
                if (!SbxCardsManager.isDuplicatedItem(mLastUsedSourceArray, source)) {

                    if (mLastUsedSourceArray.size() < SbxCardsManager.LIMIT_OF_SOURCE) {
                        mLastUsedSourceArray.add(source);
                    }
                }
            }

            Log.d(TAG, " mLastUsedSourceArray size : " + mLastUsedSourceArray.size());

            size = mLastUsedSourceArray.size();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Slots are numbered from 1: with a stored count of 2 the profile goes into slot 3 and the
     * count becomes 3. The slot is written before the count.
     */
    private void storeLastSelectedProfile(String profileName){
        int prefCount = PreferencesUtils.getLastSelectedSbxProfileCount(getActivity());

        prefCount++;

        PreferencesUtils.setLastSelectedSbxProfile(getActivity(), profileName, prefCount);
        PreferencesUtils.setLastSelectedSbxProfileCount(getActivity(), prefCount);

        Log.d(TAG, "setLastSelectedSbxProfile : " + profileName
                + " prefCount : " + prefCount);
    }


    /**
     * The view type of each row is the type of its card in mRecentMusicList, and binding reads
     * that same list, so the list and the adapter stay in step only through notifyDataSetChanged
     * or a new adapter.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public RecyclerViewAdapter(Context mContext) {
            this.context = mContext;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 0 gives the music header, types 1, 3, 5 and 7 the song card, 6 the sound
            // experience header, 2 the sources header, and 4 the empty-music message; any other
            // type returns null.
            if (viewType == 0){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_music, parent, false);

                return new recentViewHolderHeaderMusic(v);

            } else if (viewType == 1 || viewType == 3
                || viewType == 5 || viewType == 7
               ) {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_item, parent, false);

                return new recentViewHolderItem(v);

            }  else if (viewType == 6){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_blasterx, parent, false);

                return new recentViewHolderHeaderBlasterX(v);

            } else if (viewType == 2){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_source, parent, false);

                return new recentViewHolderHeaderSources(v);
            } else if (viewType == 4){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_music_not_available, parent, false);

                return new recentViewHolderHeaderMusicDummy(v);

            }else
                return null;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The whole bind runs under the list lock; an exception part way through is caught,
            // which leaves that holder partly bound.
            synchronized (SbxCardsManager.Recent.RECENTMUSICLIST) {
                try {
                    if (holder instanceof recentViewHolderHeaderMusic) {
                        ((recentViewHolderHeaderMusic) holder).txtTitle.setText(getResources().getText(R.string.recent_music_header));
                        ((recentViewHolderHeaderMusic) holder).txtSub.setText(getResources().getText(R.string.recent_music_subtitle));
                    } else if (holder instanceof recentViewHolderItem) {


                        Log.d(TAG, " Song Title " + mRecentMusicList.get(position).getTitle());

                        ((recentViewHolderItem) holder).musicName.setText(mRecentMusicList.get(position).getTitle());

                        Log.d(TAG, "artist : " + mRecentMusicList.get(position).getArtist().toString());

                        // Cards whose URL path contains "card_" hide the artist line altogether.
                        if (mRecentMusicList.get(position).getUrlPath().contains("card_")) {
                            ((recentViewHolderItem) holder).musicArtist.setVisibility(View.INVISIBLE);
                        } else {
                            // An artist that is empty or contains the text "null" is shown as the
                            // unknown artist string.
                            if (mRecentMusicList.get(position).getArtist().toString().equalsIgnoreCase("")
                                    || mRecentMusicList.get(position).getArtist().isEmpty()
                                    || mRecentMusicList.get(position).getArtist().toString().contains("null")) {
                                ((recentViewHolderItem) holder).musicArtist.setText(getString(R.string.unknown_artist));
                            } else {
                                ((recentViewHolderItem) holder).musicArtist.setText(mRecentMusicList.get(position).getArtist());
                            }

                            ((recentViewHolderItem) holder).musicArtist.setVisibility(View.VISIBLE);
                        }

                        ((recentViewHolderItem) holder).musicAlbumArt.setImageResource(mRecentMusicList.get(position).getAlbumArt());

                        ((recentViewHolderItem) holder).musicAlphabet.setText(mRecentMusicList.get(position).getAlphabet());

                        // View state 1 shows the card fully opaque, 2 hides it but keeps its
                        // space, 3 shows it at 20 percent opacity, and 4 removes it from layout.
                        // Any other value leaves whatever a recycled holder had before.
                        switch (mRecentMusicList.get(position).getViewState()) {

                            case 1:
                                ((recentViewHolderItem) holder).cardView.setVisibility(View.VISIBLE);
                                ((recentViewHolderItem) holder).cardView.setAlpha((float) 1.0);
                                break;

                            case 2:
                                ((recentViewHolderItem) holder).cardView.setVisibility(View.INVISIBLE);
                                break;

                            case 3:
                                ((recentViewHolderItem) holder).cardView.setVisibility(View.VISIBLE);
                                ((recentViewHolderItem) holder).cardView.setAlpha((float) 0.2);
                                break;

                            case 4:
                                ((recentViewHolderItem) holder).cardView.setVisibility(View.GONE);
                                break;
                        }

                        // A source icon id of 0 means no icon, so the view is hidden and no image
                        // is set.
                        if (mRecentMusicList.get(position).getSourceIcon() == 0) {
                            ((recentViewHolderItem) holder).sourceIcon.setVisibility(View.INVISIBLE);
                            Log.d(TAG, "sourceIcon RecentFragment " + mRecentMusicList.get(position).getSourceIcon());
                        } else {
                            ((recentViewHolderItem) holder).sourceIcon.setImageResource(mRecentMusicList.get(position).getSourceIcon());
                            ((recentViewHolderItem) holder).sourceIcon.setVisibility(View.VISIBLE);
                        }

                        // The shuffle card's subtitle and icon follow the device state: mode 1
                        // shows the MP3 storage text and icon 15 for devices that pass isTEXAS,
                        // otherwise the SD text and icon 0; mode 2 shows USB text and icon 1. For
                        // other modes, on devices that pass isMegatronOptimusBT with a last mode
                        // of the USB playback fragment, feature flag 14 or 15 picks USB, otherwise
                        // SD.
                        if (mRecentMusicList.get(position).getType() == 5) {
                            ((recentViewHolderItem) holder).shuffleIcon.setVisibility(View.VISIBLE);
                            ((recentViewHolderItem) holder).shuffleIcon.setImageResource(R.drawable.btn_shuffle_all);

                            mLastMode = PreferencesUtils.getLastMode(mContext);

                            if (mDevice != null) {
                                if (mDevice.ACTIVE_DEVICE_MODE == 1) {
                                    if(DeviceUtils.isTEXAS(mDevice.NAME)){
                                        ((recentViewHolderItem) holder).musicArtist.setText(getResources().getString(R.string.storage_mp3));
                                        ((recentViewHolderItem) holder).sourceIcon.setImageResource(SbxCardsManager.Recent.PREDEFINED_SOURCE_ICONS[15]);
                                    } else {
                                        ((recentViewHolderItem) holder).musicArtist.setText(getResources().getString(R.string.sd_card));
                                        ((recentViewHolderItem) holder).sourceIcon.setImageResource(SbxCardsManager.Recent.PREDEFINED_SOURCE_ICONS[0]);
                                    }
                                } else if (mDevice.ACTIVE_DEVICE_MODE == 2) {
                                    ((recentViewHolderItem) holder).musicArtist.setText(getResources().getString(R.string.usb_playback));
                                    ((recentViewHolderItem) holder).sourceIcon.setImageResource(SbxCardsManager.Recent.PREDEFINED_SOURCE_ICONS[1]);
                                } else {
                                    getFeatureFlag();
                                    if( (DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
                                            && mLastMode.equalsIgnoreCase("XFIConnect.USBPlaybackFragment")) {

                                        if(mFeatureFlag[14] ||
                                                mFeatureFlag[15]) {
                                            ((recentViewHolderItem) holder).musicArtist.setText(getResources().getString(R.string.usb_playback));
                                            ((recentViewHolderItem) holder).sourceIcon.setImageResource(SbxCardsManager.Recent.PREDEFINED_SOURCE_ICONS[1]);
                                        } else {
                                            ((recentViewHolderItem) holder).musicArtist.setText(getResources().getString(R.string.sd_card));
                                            ((recentViewHolderItem) holder).sourceIcon.setImageResource(SbxCardsManager.Recent.PREDEFINED_SOURCE_ICONS[0]);
                                        }
                                    }
                                }
                            }
                        } else if (mRecentMusicList.get(position).getType() == 7) {
                            ((recentViewHolderItem) holder).shuffleIcon.setVisibility(View.INVISIBLE);
                            ((recentViewHolderItem) holder).musicArtist.setVisibility(View.INVISIBLE);
                        } else {
                            // For devices that pass isCHRONOS, the shuffle icon slot shows source
                            // icon 13 on radio cards; every other card hides it.
                            if (DeviceUtils.isCHRONOS(mDevice.NAME)) {
                                if (mRecentMusicList.get(position).getSource() == DeviceSourceDefinition.MODES.RADIO.getValue()) {
                                    ((recentViewHolderItem) holder).shuffleIcon.setVisibility(View.VISIBLE);
                                    ((recentViewHolderItem) holder).shuffleIcon.setImageResource(SbxCardsManager.Recent.PREDEFINED_SOURCE_ICONS[13]);
                                } else {
                                    ((recentViewHolderItem) holder).shuffleIcon.setVisibility(View.INVISIBLE);
                                }
                            } else
                                ((recentViewHolderItem) holder).shuffleIcon.setVisibility(View.INVISIBLE);
                        }

                    } else if (holder instanceof recentViewHolderHeaderSources) {

                        ((recentViewHolderHeaderSources) holder).txtSources.setText(getResources().getText(R.string.recent_sources_header));
                        ((recentViewHolderHeaderSources) holder).txtSourcesSub.setText(getResources().getText(R.string.recent_sources_subtitle));

                        // The more-sources link is removed for devices that pass
                        // isMegatronOptimusBT and for unknown device types. For devices that pass
                        // isAVATAR it is visible only with 6 or more distinct recent sources, and
                        // opening SourceFragment from it needs a connection.
                        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                            ((recentViewHolderHeaderSources) holder).txtMoreSources.setVisibility(View.GONE);
                        } else if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                            if (getCountRecentSource() < 6)
                                ((recentViewHolderHeaderSources) holder).txtMoreSources.setVisibility(View.INVISIBLE);
                            else
                                ((recentViewHolderHeaderSources) holder).txtMoreSources.setVisibility(View.VISIBLE);

                            ((recentViewHolderHeaderSources) holder).txtMoreSources.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d(TAG, " more source clicked ");
                                    if (mDeviceManager.isDeviceConnected()) {
                                        MainActivity.pushFragment(getActivity(), R.id.main_container, new SourceFragment(), SourceFragment.class.getName(), R.string.nav_source);
                                        MainActivity.hideNowPlaying(getActivity());
                                    } else {
                                        MainActivity.blinkBottomBar(getActivity());
                                    }
                                }
                            });
                        } else {
                            ((recentViewHolderHeaderSources) holder).txtMoreSources.setVisibility(View.GONE);
                        }

                    } else if (holder instanceof recentViewHolderHeaderBlasterX) {

                        ((recentViewHolderHeaderBlasterX) holder).txtBlasterX.setText(getResources().getText(R.string.nav_sound_experience));
                        ((recentViewHolderHeaderBlasterX) holder).txtBlasterXSub.setText(getResources().getText(R.string.blasterx_subtitle));

                        // See-all is always visible. For devices that pass isMegatronOptimusBT it
                        // always opens the profile page; for other devices its listener opens the
                        // page only while no device is connected.
                        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                            ((recentViewHolderHeaderBlasterX) holder).txtSeeAll.setVisibility(View.VISIBLE);
                            ((recentViewHolderHeaderBlasterX) holder).txtSeeAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d(TAG, " more blasterx clicked ");
                                    MainActivity.gotoSbxProfilePage(getActivity(), -1);
                                    MainActivity.hideNowPlaying(getActivity());
                                }
                            });
                        } else {
                            ((recentViewHolderHeaderBlasterX) holder).txtSeeAll.setVisibility(View.VISIBLE);
                            ((recentViewHolderHeaderBlasterX) holder).txtSeeAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                if (mDeviceManager.isDeviceConnected()) {
                                } else {
                                    MainActivity.gotoSbxProfilePage(getActivity(), -1);
                                    MainActivity.hideNowPlaying(getActivity());
                                }
                                }
                            });
                        }
                    } else if (holder instanceof recentViewHolderHeaderMusicDummy) {

                        // The empty card's text depends on its title: OFFLINE asks to connect to
                        // the speaker, NOSOURCE asks to insert USB or SD; any other title keeps
                        // the layout text.
                        if (mRecentMusicList.get(position).getTitle().equalsIgnoreCase("OFFLINE")) {
                            ((recentViewHolderHeaderMusicDummy) holder).tvEmptyMsg.setText(getResources().getText(R.string.connect_to_speaker));
                        } else if (mRecentMusicList.get(position).getTitle().equalsIgnoreCase("NOSOURCE")) {
                            ((recentViewHolderHeaderMusicDummy) holder).tvEmptyMsg.setText(getResources().getText(R.string.no_music_insert_usb_or_sd));
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

        @Override
        public int getItemCount() {
            // A null list throws inside the lock, is caught, and gives 0 rows.
            synchronized (SbxCardsManager.Recent.RECENTMUSICLIST) {
                try {
                    return  mRecentMusicList.size();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {

            // On a null list or bad position the type falls back to 0, the music header.
            synchronized (SbxCardsManager.Recent.RECENTMUSICLIST) {
                try {
                    return mRecentMusicList.get(position).getType();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        /**
         * Only position 0 counts as the header.
         */
        public boolean isHeader(int position){
            return (position == 0);
        }

    }

    public class recentViewHolderHeaderMusic extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtSub;

        public recentViewHolderHeaderMusic(final View view) {
            super(view);

            txtTitle = (TextView) view.findViewById(R.id.tvMusicHeader);
            txtSub = (TextView) view.findViewById(R.id.tvMusicsub);
        }
    }

    public class recentViewHolderHeaderMusicDummy extends RecyclerView.ViewHolder {

        TextView tvEmptyMsg;

        public recentViewHolderHeaderMusicDummy(final View view) {
            super(view);

            tvEmptyMsg = (TextView) view.findViewById(R.id.musicSource_Empty);

        }
    }


    /**
     * Song, shuffle and profile cards all use this holder; the whole item view is its click
     * target.
     */
    public class recentViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View cardView;
        public TextView musicName;
        public TextView musicArtist;
        public TextView musicAlphabet;
        public ImageView musicAlbumArt;
        public ImageView sourceIcon;
        public ImageView shuffleIcon;

        public recentViewHolderItem(final View itemView) {
            super(itemView);

            // The holder is its own click listener, so onClick below handles every tap on the
            // card.
            itemView.setOnClickListener(this);

            musicName = (TextView)itemView.findViewById(R.id.music_name);
            musicArtist = (TextView)itemView.findViewById(R.id.music_artist);
            musicAlphabet = (TextView)itemView.findViewById(R.id.music_alphabet);
            musicAlbumArt = (ImageView)itemView.findViewById(R.id.music_album_art);
            sourceIcon = (ImageView)itemView.findViewById(R.id.music_source_icon);
            shuffleIcon = (ImageView)itemView.findViewById(R.id.music_shuffle_icon);
            cardView = itemView.findViewById(R.id.card_view_recent);

        }

        @Override
        public void onClick(View view) {

            // Runs under the list lock, so the card looked up by getPosition matches the list
            // being read.
            synchronized (SbxCardsManager.Recent.RECENTMUSICLIST) {
                try {
                    if( mDeviceManager != null ) {
                        if( mDeviceManager.isDeviceConnected() ) {

                            Log.d(TAG, " Current Device Mode " + mDevice.ACTIVE_DEVICE_MODE);

                            // In modes 13 and 21 no card action runs; the REFRESH_ERROR broadcast
                            // carries ERROR_MSG 1, which the receiver ignores.
                            if( mDevice.ACTIVE_DEVICE_MODE == 13 ||
                                    mDevice.ACTIVE_DEVICE_MODE == 21) {
                                mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR", BluzRemoteManager.ERROR_MSG, 1);
                            } else {

                                // getPosition gives the adapter position of this holder. Type 1
                                // plays a song or shuffles, 7 activates the profile named by the
                                // URL path, 5 shuffles, 3 may switch mode, and header types do
                                // nothing.
                                switch (mRecentMusicList.get(getPosition()).getType()) {

                                    case 1:
                                        Log.d(TAG, "VIEW_CARD_MUSIC title = " + mRecentMusicList.get(getPosition()).getTitle());
                                        // A type-1 card titled with the recent_shuffle_all string
                                        // acts as shuffle all, taking its album art first so
                                        // shuffleAll can copy it to the device.
                                        if( mRecentMusicList.get(getPosition()).getTitle().equalsIgnoreCase(getResources().getString(R.string.recent_shuffle_all)) ) {
                                            mAlbumArt = mRecentMusicList.get(getPosition()).getAlbumArt();

                                            shuffleAll();
                                        } else {
                                            playLastPlayedMusic(getPosition());
                                            // Set after the call even when playLastPlayedMusic
                                            // schedules nothing.
                                            mIsRecentCardTapped = true;
                                        }
                                        break;

                                    case 7:
                                        Log.d(TAG, "profile clicked = " + mRecentMusicList.get(getPosition()).getUrlPath().toString());
                                        mSoundExpProfileManager.performOperation(SbxSoundExpProfile.Operation.ACTIVATE,
                                                mRecentMusicList.get(getPosition()).getUrlPath().toString());
                                        break;

                                    case 5:
                                        shuffleAll();
                                        break;

                                    case 3:
                                        findMode(getPosition());
                                        break;

                                    case 0:
                                        break;

                                    case 2:
                                        break;

                                    case 6:
                                        break;
                                }
                            }
                        }else {
                            MainActivity.blinkBottomBar(getActivity());
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public class recentViewHolderHeaderSources extends RecyclerView.ViewHolder {

        TextView txtSources;
        TextView txtSourcesSub;
        TextView txtMoreSources;

        public recentViewHolderHeaderSources(final View view) {
            super(view);

            txtSources = (TextView) view.findViewById(R.id.tvSources);
            txtSourcesSub = (TextView) view.findViewById(R.id.tvSourcesSub);
            txtMoreSources = (TextView) view.findViewById(R.id.tvMoreSource);
        }
    }

    public class recentViewHolderHeaderBlasterX extends RecyclerView.ViewHolder {

        TextView txtBlasterX;
        TextView txtBlasterXSub;
        TextView txtSeeAll;

        public recentViewHolderHeaderBlasterX(final View view) {
            super(view);

            txtBlasterX = (TextView) view.findViewById(R.id.tvBlasterxHeader);
            txtBlasterXSub = (TextView) view.findViewById(R.id.tvBlasterxsub);
            txtSeeAll = (TextView) view.findViewById(R.id.tvBlasterxMore);
        }
    }

    /**
     * Refreshes only when the panel reports collapsed; an expanded panel leaves the list as it is.
     */
    @Override
    public void onGetPanelStateSuccess(boolean isPanelCollapsed){
        Log.d(TAG, "isPanelCollapsed " + isPanelCollapsed);

        if(isPanelCollapsed) {
            Log.d(TAG, "panel is collapsed, refreshUI()");
            refreshUI();

        }

    }

    /**
     * Reloads with the current column and music counts and redraws through the existing adapter,
     * without building a new layout manager.
     */
    public void refreshUI(){
        loadValue();
        Log.d(TAG, "[refreshUI]");

        if( mRCAdapter != null ) {
            mRCAdapter.notifyDataSetChanged();
            Log.d(TAG, "notifyDataSetChanged");
        }
    }

    /**
     * A failed panel-state query leaves the list unchanged.
     */
    @Override
    public void onGetPanelStateFailed() {

    }

    /**
     * Called from onActivityCreated; the body is empty, so it registers nothing.
     */
    public void addListener() {

    }

    /**
     * Listener callback with an empty body; nothing in this fragment changes when it is called.
     */
    @Override
    public void updateBatteryIcon() {
    }
}
