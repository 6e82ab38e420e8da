/*
 * Runs the playback screen for a device's recordings. It builds the views, shows the state the
 * device reports and sends the user's commands to the device through the device manager's remote
 * manager. The shown state comes from public fields of a shared SbxDevice object: play state,
 * master level and mute, playback mode and ROAR. Each refresh reads those fields again and writes
 * them into the buttons and seek bar. Broadcasts from the logic layer start refreshes. The
 * receiver is registered in onActivityCreated and onResume and removed in onPause. The mini player
 * views belong to the activity, so they are bound in onResume and released in onPause. The main
 * views are bound in onInitialize, which must run before addListener and before any refresh.
 */
package com.fennolor.apps.xficonnect;

import com.fennolor.apps.xficonnect.widget.dashboard.DashboardItemManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;

/**
 * Keeps only cached copies of device values. Anything shown on screen lags the device until a
 * broadcast or onResume triggers the matching update method.
 */
public class RecPlaybackFragment extends Fragment {

    // ----------------------------------------------------------------
    //
    // Constants
    //
    // ----------------------------------------------------------------

    //Logs
    public static final String TAG = "XFIConnect.RecPlaybackFragment";

    //key for the last active mode
    public static String LASTMODEKEY = "LAST_ACTIVE_MODE_KEY";

    private static long mInterval = 500;

    // ----------------------------------------------------------------
    //
    //Member Variables
    //
    // ----------------------------------------------------------------
    private MainActivity mActivity;

    /**
     * Taken from the AppServices singleton in onActivityCreated and again in onResume. Every
     * command goes through its remote manager.
     */
    private SbxDeviceManager mDeviceManager = null;

    /**
     * Device object whose public fields are read directly on each refresh. It is fetched again in
     * onResume, so a device that the manager swapped while the screen was paused is picked up.
     */
    private SbxDevice mDevice = null;

    private CountDownTimer mTimer;

    /**
     * Guards registration so that the double call from onActivityCreated and onResume registers
     * only once, and onPause never unregisters a receiver that was not registered; Android's
     * unregisterReceiver throws IllegalArgumentException for an unknown receiver.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    /* Main Player UI*/

    //Layout
    LinearLayout mMusicInfo;

    //ListView
    private ListView mListView;

    //ImageButton
    ImageButton btnRec;
    ImageButton btnEQ;
    ImageButton btnROAR;
    ImageButton btnPlayAndPause;
    ImageButton btnPrevious;
    ImageButton btnNext;
    ImageButton btnVolumeDown;
    ImageButton btnVolumeUp;
    ImageButton btnLoop;
    ImageButton btnShuffle;
    ImageButton btnPlayListView;
    ImageButton btnNextFolder;
    ImageButton btnPreviousFolder;
    ImageButton btnPlayBackRec;

    //SeekBar
    SeekBar volumeSeekBar;
    ProgressBar progressDurationBar;

    //TextView
    TextView tvSource;
    TextView tvSongName;
    TextView tvArtist;
    TextView tvDisplaySongDuration;
    TextView tvBateryInfo;
    TextView tvSDcard;
    TextView tvLoopMode;
    TextView tvPlayInfo;


    //ImageView
    ImageView mAlbumArt = null;

    /* mini player UI*/
    ImageView miniAlbumArt = null;
    ImageButton miniPlayPause   = null;
    TextView    miniInfo1        = null;
    TextView    miniInfo2        = null;
    ProgressBar miniSeekBar     = null;
    TextView    miniAlphabet   = null;

    /**
     * Last SDCARD_PLAYSTATE read by the receiver or the play/pause click. It is -1 until the first
     * read; the case comments treat 1 as playing and 2 as paused.
     */
    private int mPlayStatePreset = -1;

    private   int mProgressValue;

    /**
     * Copy of SDCARD_PLAYSTATE taken by updateCurrentPlayState each time it runs.
     */
    private   int    mSDCardPlayState;

    /**
     * Last MASTER_LEVEL pushed into the volume seek bar.
     */
    int mCurrentvolumeLevel = 0;
    private   long   mSongDuration;
    private   long   mCurrentPosition;

    final int mLayoutid = R.id.container;

    private int mMusicListSize;

    private ArrayAdapter<String> mSpinnerAdapter = null;
    private ArrayList<String> mSpinnerText = null;

    private boolean mIsTeraBassPress = false;

    // Boolean value to determine first launch
    private boolean mIsFirstLaunch = true;

    private Menu mActionMenu = null;

    private Toolbar mNowPlayingToolbar = null;

    /**
     * True only while the playback mode is 1 (single repeat). It is set by updateLoopMode and by
     * the loop and shuffle clicks.
     */
    private boolean mIsRepeatOne = false;

    protected boolean mIsPlaying = false;

    /**
     * True while the user drags the volume seek bar, so that level broadcasts don't move the thumb
     * under the finger. For AVATAR devices it stays true for another second after release.
     */
    private boolean mIsChangingVolume = false;

    // ----------------------------------------------------------------
    //
    // Override Methods
    //
    // ----------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_now_playing, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be MainActivity; any other host fails here with ClassCastException.
        mActivity = (MainActivity) getActivity();


        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        // Views must be bound before addListener runs, because addListener dereferences the button
        // fields without null checks.
        onInitialize();
        addListener();

        // get Main Intent Broadcast Listener
        registerMainIntentReceiver();

        // The toolbar sits two levels above this fragment's view. Any missing parent throws, the
        // exception is caught here and mNowPlayingToolbar stays null.
        try {
            View parent = (View) (this.getView().getParent().getParent());
            if(parent != null)
                mNowPlayingToolbar = (Toolbar) parent.findViewById(R.id.nowplaying_toolbar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Listens for every logic-layer action handled by mIntentActionReceiver. The action strings
     * here must match the comparisons in onReceive exactly.
     */
    private void registerMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered == false) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            // The receiver is registered on the activity, so it must be unregistered on the same
            // activity; unregisterMainIntentReceiver does that.
            getActivity().registerReceiver(mIntentActionReceiver, intentFilter);
        }
        // Set after the branch, so the flag is true whether this call registered the receiver or
        // it was already registered.
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "SD onResume");
        // Fetched again because the device may have changed while the fragment was paused.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        // The mini player is bound first so that updateCurrentPlayState, inside refreshUI, can
        // also set the mini play/pause button's selected state.
        initMiniPlayer();

        registerMainIntentReceiver();

        // refreshUI does not set the volume range or the ROAR selection, so both are updated on
        // the following lines.
        refreshUI();
        updateVolumeRange();

        updateTeraBassImage();
    }

    /**
     * Reads play state, master level, mute, playback mode and connection in turn and pushes each
     * to its views. It is shared by onResume and the refresh broadcasts. Because
     * updateCurrentVolumeLevel calls setProgress, a refresh can also send a volume command through
     * onProgressChanged.
     */
    public void refreshUI()
    {
        updateCurrentPlayState();
        updateCurrentVolumeLevel();
        updateMuteState();
        updateLoopMode();
        updateIcon();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "SD onPause");
        // Stops broadcasts first, so no update touches the views while the fragment is not
        // resumed.
        unregisterMainIntentReceiver();
        // The mini player views outlive this fragment, so they are reset and their listener is
        // detached here.
        releaseMiniPlayer();
    }

    // ----------------------------------------------------------------
    //
    // methods
    //
    // ----------------------------------------------------------------
    public void onInitialize() {
        Log.d(TAG, "SD onInitialize");
        mMusicInfo = (LinearLayout)getView().findViewById(R.id.layout_MusicInfo);

        btnRec = (ImageButton)getView().findViewById(R.id.imageButton_Recording);
        btnEQ  = (ImageButton)getView().findViewById(R.id.imageButton_SBXeffect);
        btnROAR  = (ImageButton)getView().findViewById(R.id.imageButton_Roar);
        btnPlayAndPause = (ImageButton)getView().findViewById(R.id.imageButton_PlayPause);
        btnPrevious = (ImageButton)getView().findViewById(R.id.imageButton_PreviousFile);
        btnNext = (ImageButton)getView().findViewById(R.id.imageButton_NextFile);
        btnVolumeDown = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeDown);
        btnVolumeUp = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeUp);
        volumeSeekBar = (SeekBar)getView().findViewById(R.id.seekBar_MasterVolume);
        btnShuffle = (ImageButton)getView().findViewById(R.id.imageButton_shuffle);

        // Text View
        tvSource = (TextView) getView().findViewById(R.id.textView_InfoLineSource);
        tvSongName = (TextView) getView().findViewById(R.id.textView_InfoLine1);
        tvArtist = (TextView) getView().findViewById(R.id.textView_InfoLine2);
        tvDisplaySongDuration = (TextView) getView().findViewById(R.id.textView_InfoLine3);

        progressDurationBar = (ProgressBar) getView().findViewById(R.id.progressBar_Music_Location);

        // Image View
        mAlbumArt = (ImageView) getView().findViewById(R.id.image_view_albumArt);

        btnLoop = (ImageButton)getView().findViewById(R.id.imageButton_loop);
        tvPlayInfo = (TextView) getView().findViewById(R.id.textView_InfoLinePlay);

        // The position bar starts empty on a 0 to 100 scale.
        progressDurationBar.setProgress(0);
        progressDurationBar.setMax(100);
        progressDurationBar.setVisibility(View.VISIBLE);

        //Show Pre and Next button
        btnPrevious.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        // Song name, artist and duration stay hidden on this screen, and the record button is
        // hidden as well.
        tvSongName.setVisibility(View.INVISIBLE);
        tvArtist.setVisibility(View.INVISIBLE);
        tvDisplaySongDuration.setVisibility(View.INVISIBLE);
        btnRec.setVisibility(View.INVISIBLE);

        //disable shuffle and loop button
        btnShuffle.setEnabled(false);
        btnLoop.setEnabled(false);

        //set default button state
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        btnPlayAndPause.setEnabled(true);

        if(tvSource != null)
        {
            // Source line shows the recording label instead of a track source.
            tvSource.setText(getResources().getText(R.string.recording));
        }

        if(mAlbumArt != null)
        {
            // Uses the same assignAlbumArt argument as initMiniPlayer, so the main and mini player
            // show the same image.
            mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(22));
        }
    }

    /**
     * Finds the mini player views in the activity rather than the fragment, because they live
     * outside this fragment's layout. Any of them may be absent, so each is null-checked. The
     * texts are cleared, progress is reset to 0 of 100, and the play/pause button is routed to the
     * shared click listener, which handles miniplayer_playpause the same way as the main button.
     */
    public void initMiniPlayer() {
        // ImageView
        miniAlbumArt = (ImageView) getActivity().findViewById(R.id.miniplayer_albumart);
        if(miniAlbumArt != null){
            miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(22));
        }

        // ImageButton
        miniPlayPause   = (ImageButton) getActivity().findViewById(R.id.miniplayer_playpause);
        if(miniPlayPause != null) {
            miniPlayPause.setOnClickListener(mOnclickListener);
            miniPlayPause.setVisibility(View.VISIBLE);
        }

        // TextView
        miniInfo1        = (TextView) getActivity().findViewById(R.id.miniplayer_info1);
        if(miniInfo1 != null){
            miniInfo1.setText("");
        }
        miniInfo2        = (TextView) getActivity().findViewById(R.id.miniplayer_info2);
        if(miniInfo2 != null){
            miniInfo2.setText("");
        }
        miniAlphabet   = (TextView) getActivity().findViewById(R.id.miniplayer_alphabet);
        if(miniAlphabet != null){
            miniAlphabet.setText("");
        }

        // ProgressBar
        miniSeekBar = (ProgressBar) getActivity().findViewById(R.id.miniplayer_seekbar);
        if(miniSeekBar != null){
            miniSeekBar.setProgress(0);
            miniSeekBar.setMax(100);
        }
    }

    /**
     * Undoes initMiniPlayer: it empties each view and drops the reference, so later null checks
     * skip them until the next onResume.
     */
    public void releaseMiniPlayer() {
        // ImageView
        if(miniAlbumArt != null){
            miniAlbumArt.setImageDrawable(null);
            miniAlbumArt = null;
        }

        // ImageButton
        if(miniPlayPause != null) {
            // Detaching the listener stops the activity's mini play/pause button from calling into
            // this fragment after it has paused.
            miniPlayPause.setOnClickListener(null);
            miniPlayPause = null;
        }

        // TextView
        if(miniInfo1 != null){
            miniInfo1.setText("");
            miniInfo1 = null;
        }
        if(miniInfo2 != null){
            miniInfo2.setText("");
            miniInfo2 = null;
        }
        if(miniAlphabet != null){
            miniAlphabet.setText("");
            miniAlphabet = null;
        }

        // ProgressBar
        if(miniSeekBar != null){
            miniSeekBar.setProgress(0);
            miniSeekBar = null;
        }
    }


    //--------------------------------------------------------------------------------------------//
    // ------------- Listener----------------- //
    public void addListener() {

        // Every button shares one click listener that dispatches on view id. Only volume down also
        // gets a long-click handler, which mutes.
        btnRec.setOnClickListener(mOnclickListener);
        btnEQ.setOnClickListener(mOnclickListener);
        btnROAR.setOnClickListener(mOnclickListener);
        btnPrevious.setOnClickListener(mOnclickListener);
        btnNext.setOnClickListener(mOnclickListener);
        btnPlayAndPause.setOnClickListener(mOnclickListener);
        btnVolumeDown.setOnClickListener(mOnclickListener);
        btnVolumeUp.setOnClickListener(mOnclickListener);
        btnLoop.setOnClickListener(mOnclickListener);
        btnShuffle.setOnClickListener(mOnclickListener);

        // The seek bar listener sends volume changes to the device and tracks dragging through
        // mIsChangingVolume.
        volumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        btnVolumeDown.setOnLongClickListener(mOnLongCLickListener);

    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch views
     * directly. It dispatches on the action string, and each branch updates only the views that
     * the action concerns.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
                // The state is stored for the play/pause click. Only 1 and 2 trigger a full
                // refresh, but the ROAR image is updated for every state.
                mPlayStatePreset = mDevice.SDCARD_PLAYSTATE;

                switch (mPlayStatePreset)
                {
                    // playing
                    case 1 :
                        refreshUI();
                        break;
                    // paused
                    case 2 :
                        refreshUI();
                        break;
                    default:
                        break;
                }
                updateTeraBassImage();
            }else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
            {
                Log.d(TAG, "ACTION_REFRESH_VIEW");
                // A generic view refresh also updates ROAR, which refreshUI does not cover.
                refreshUI();
                updateTeraBassImage();

            }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE"))
            {
                Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL_RANGE");
                // The range is set again whenever the logic layer reports that the device's volume
                // range changed.
                updateVolumeRange();
            }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
            {
                Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
                // Skips the level while the user is dragging, but still applies the mute state.
                if (!mIsChangingVolume)
                    updateCurrentVolumeLevel();
                updateMuteState();
            }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO")) {
                // Battery info is only logged; this screen shows no battery view.
                Log.d(TAG, "ACTION_REFRESH_BATTERY_INFO");
            }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE"))
            {
                Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
                // Enable changes go through refreshUI, which rereads play state, volume, mute,
                // mode and button visibility.
                refreshUI();
            }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE"))
            {
                // Only logged; no view changes for this action.
                Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_STATE");

            }                    else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");
                // A connection change affects only which effect buttons are visible; the other
                // views wait for a refresh broadcast.
                updateIcon();

            } else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
                updateIcon();
            }
        }
    };

    /**
     * State 1 selects the play/pause buttons, which the comments treat as showing pause. Every
     * other value, including 2 and -1, deselects them. The mini button is updated only while it is
     * bound.
     */
    public void updateCurrentPlayState() {
        mSDCardPlayState = mDevice.SDCARD_PLAYSTATE;
        if (mSDCardPlayState == 1)
        {
            // Change button state selected to pause
            btnPlayAndPause.setSelected(true);
            if(miniPlayPause!=null)
                miniPlayPause.setSelected(true);
        } else {
            // Change button state selected to resume
            btnPlayAndPause.setSelected(false);
            if(miniPlayPause!=null)
                miniPlayPause.setSelected(false);
        }
    }

    /**
     * Picks the seek bar maximum from the device model. Checks run in order and the first match
     * wins. For example, a CHRONOS device gets 31, so seek positions 0 to 31 are sent unchanged as
     * device levels by onProgressChanged. An unmatched model uses MASTER_LEVEL_MAX when it is
     * positive and falls back to 100 when it is 0 or negative.
     */
    public void updateVolumeRange()
    {
        if(DeviceUtils.isAVATAR(mDevice.NAME)){
            volumeSeekBar.setMax(100);
        }
        else if (DeviceUtils.isSKYHAWK(mDevice.NAME)){
            volumeSeekBar.setMax(16);
        }
        else if (DeviceUtils.isCHRONOS(mDevice.NAME)){
            volumeSeekBar.setMax(31);
        }
        else if (DeviceUtils.isAVENGER(mDevice.NAME)){
            volumeSeekBar.setMax(50);
        }
        else if (DeviceUtils.isTEXAS(mDevice.NAME)){
            volumeSeekBar.setMax(15);
        }
        else if (DeviceUtils.isACE2C(mDevice.NAME)){
            volumeSeekBar.setMax(20);
        }
        else if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)){
            volumeSeekBar.setMax(30);
        }
        else
        {
            if (mDevice.MASTER_LEVEL_MAX > 0) {
                volumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX);
            }
            else {
                volumeSeekBar.setMax(100);
            }
        }
    }

    /**
     * setProgress also fires onProgressChanged with fromUser false. When connected, that sends
     * this level back to the device, and a level of 0 sends mute as well.
     */
    public void updateCurrentVolumeLevel() {
        // get current volume level
        mCurrentvolumeLevel = mDevice.MASTER_LEVEL;
        Log.d(TAG,"updateCurrentVolumeLevel " + mCurrentvolumeLevel);
        // set current volume level
        volumeSeekBar.setProgress(mCurrentvolumeLevel);
    }

    /**
     * Mute is shown as the selected state of the volume-down button, which is also the button
     * whose long click mutes.
     */
    public void updateMuteState() {
        // check for mute

        if (mDevice.MASTER_MUTE) {
            btnVolumeDown.setSelected(true);
        }else{
            btnVolumeDown.setSelected(false);
        }
    }
    /**
     * Maps playback mode 1, 2 and 3 to the shuffle selection, the loop icon and the play label.
     * Any other mode leaves the views as they are and only clears mIsRepeatOne. Unlike the other
     * update methods, it does nothing when mDevice is null.
     */
    public void updateLoopMode() {
        if(mDevice != null) {
            switch(mDevice.SDCARD_PLAYBACK_MODE)
            {
                // Single play mode
                case 1:
                    btnShuffle.setSelected(false);
                    btnLoop.setImageResource(R.drawable.svg_btn_repeat_one_normal);
                    if (tvPlayInfo != null)
                        tvPlayInfo.setText(getString(R.string.play));
                    mIsRepeatOne = true;
                    break;

                // Loop play mode
                case 2:
                    btnShuffle.setSelected(false);
                    btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
                    if (tvPlayInfo!=null)
                        tvPlayInfo.setText(getString(R.string.play));
                    mIsRepeatOne = false;
                    break;

                // Shuffle play mode
                case 3:
                    btnShuffle.setSelected(true);
                    btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
                    if (tvPlayInfo!=null)
                        tvPlayInfo.setText(getString(R.string.shuffle));
                    mIsRepeatOne = false;
                    break;
                default:
                    mIsRepeatOne = false;
                    break;
            }
        }
    }

    /**
     * Only ROAR value 4 shows the button as selected. Values 0 to 3 and anything else deselect it,
     * which matches the click handler reporting 4 as on.
     */
    public void updateTeraBassImage() {
        Log.d(TAG, "updateTeraBassImage " + mDevice.ROAR);

        switch(mDevice.ROAR) {
            case 0:
                btnROAR.setSelected(false);
                break;
            case 1:
                btnROAR.setSelected(false);
                break;
            case 2:
                btnROAR.setSelected(false);
                break;
            case 3:
                btnROAR.setSelected(false);
                break;
            case 4:
                btnROAR.setSelected(true);
                break;
            default:
                btnROAR.setSelected(false);
                break;
        }
    }

    /**
     * EQ and ROAR are visible only while a device is connected. For AVATAR devices both ROAR
     * branches hide the button, so ROAR is never shown for them. INVISIBLE keeps the buttons'
     * layout space, so the row doesn't shift.
     */
    private void updateIcon() {
        if(mDevice != null) {
            if(DeviceUtils.isAVATAR(mDevice.NAME)){
                if(btnROAR != null){
                    if (!mDeviceManager.isDeviceConnected()) {
                        btnROAR.setVisibility(View.INVISIBLE);
                    }else{
                        btnROAR.setVisibility(View.INVISIBLE);
                    }
                }
                if(btnEQ != null){
                    if (!mDeviceManager.isDeviceConnected()) {
                        btnEQ.setVisibility(View.INVISIBLE);
                    }else{
                        btnEQ.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                if(btnROAR != null){
                    if (!mDeviceManager.isDeviceConnected()) {
                        btnROAR.setVisibility(View.INVISIBLE);
                    }else{
                        btnROAR.setVisibility(View.VISIBLE);
                    }
                }
                if(btnEQ != null){
                    if (!mDeviceManager.isDeviceConnected()) {
                        btnEQ.setVisibility(View.INVISIBLE);
                    }else{
                        btnEQ.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // --------------------- Listener ---------------------------------
    // ----------------------------------------------------------------
    public View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // While no device is connected, every click only blinks the bottom bar and sends no
            // command.
            if (!mDeviceManager.isDeviceConnected()) {
                MainActivity.blinkBottomBar(getActivity());
            } else {

                switch (v.getId()){
                    case R.id.imageButton_NextFile:
                        Log.d(TAG,"imageButton_NextFile");
                        mDeviceManager.getRemoteManager().next();
                        break;
                    // Main and mini play/pause share this branch, so both buttons behave the same.
                    case R.id.imageButton_PlayPause:
                    case R.id.miniplayer_playpause:
                        Log.d(TAG,"imageButton_PlayPause");

                        // Play or pause is chosen from the device's latest state, as the USB page
                        // does: a page opened after the last report still knows it. Any state
                        // other than 2 (paused), including -1, sends pause.
                        mPlayStatePreset = mDevice.SDCARD_PLAYSTATE;
                        if(mPlayStatePreset == 2){
                            //resume
                            Log.d(TAG, "Current state is pause , play now");
                            mDeviceManager.getRemoteManager().play();
                        }else{
                            //set pause mode
                            Log.d(TAG, "Current state is play , pause now");
                            mDeviceManager.getRemoteManager().pause();
                        }
                        break;

                    case R.id.imageButton_PreviousFile:
                        Log.d(TAG,"imageButton_PreviousFile");
                        mDeviceManager.getRemoteManager().previous();
                        break;

                    // The analytics percentage uses MASTER_LEVEL as the device object holds it at
                    // this point. AVATAR levels are already on 0 to 100 and pass unchanged. Other
                    // models are scaled as if out of 20 with integer division: level 10 gives 50
                    // and level 7 gives 35.
                    case R.id.imageButton_MasterVolumeDown:
                        Log.d(TAG, "imageButton_MasterVolumeDown");
                        if(mDeviceManager != null) {
                            mDeviceManager.getRemoteManager().setVolumeDown();
                            try {
                                if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                                    int volume = mDevice.MASTER_LEVEL * 100 / 100;
                                    SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                    AnalyticsUtils.sendVolume(application, volume);
                                } else {
                                    int volume = mDevice.MASTER_LEVEL * 100 / 20;
                                    SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                    AnalyticsUtils.sendVolume(application, volume);
                                }
                            } catch (Throwable t){
                                t.printStackTrace();
                            }
                        }
                        break;

                    // Same analytics scaling as volume down: AVATAR passes unchanged, others use
                    // level * 100 / 20.
                    case R.id.imageButton_MasterVolumeUp:
                        Log.d(TAG,"imageButton_MasterVolumeUp");
                        if(mDeviceManager != null) {
                            mDeviceManager.getRemoteManager().setVolumeUp();
                            try {
                                if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                                    int volume = mDevice.MASTER_LEVEL * 100 / 100;
                                    SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                    AnalyticsUtils.sendVolume(application, volume);
                                } else {
                                    int volume = mDevice.MASTER_LEVEL * 100 / 20;
                                    SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                    AnalyticsUtils.sendVolume(application, volume);
                                }
                            } catch (Throwable t){
                                t.printStackTrace();
                            }
                        }
                        break;

                    // Shuffle toggles between modes: 1 or 2 becomes 3, and 3 becomes 2. The label
                    // changes at once, but the button images wait for the next refreshUI after the
                    // device reports the new mode.
                    case R.id.imageButton_shuffle:
                        Log.d(TAG,"imageButton_shuffle");
                        if(mDeviceManager != null) {
                            switch (mDevice.SDCARD_PLAYBACK_MODE) {

                                // Single play mode
                                case 1:
                                    mDeviceManager.getRemoteManager().setLoopMode(3);
                                    if (tvPlayInfo != null)
                                        tvPlayInfo.setText(getString(R.string.shuffle));
                                    try {
                                        if(mDevice !=null) {
                                            SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                            AnalyticsUtils.sendShuffle(application, 3);
                                        }
                                    } catch (Throwable t){
                                        t.printStackTrace();
                                    }
                                    mIsRepeatOne = false;
                                    break;

                                // Loop play mode
                                case 2:
                                    mDeviceManager.getRemoteManager().setLoopMode(3);
                                    if (tvPlayInfo != null)
                                        tvPlayInfo.setText(getString(R.string.shuffle));
                                    try {
                                        if(mDevice !=null) {
                                            SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                            AnalyticsUtils.sendShuffle(application, 3);
                                        }
                                    } catch (Throwable t){
                                        t.printStackTrace();
                                    }
                                    mIsRepeatOne = false;
                                    break;

                                // Shuffle play mode
                                case 3:
                                    mDeviceManager.getRemoteManager().setLoopMode(2);
                                    if (tvPlayInfo!=null)
                                        tvPlayInfo.setText(getString(R.string.play));
                                    try {
                                        if(mDevice !=null) {
                                            SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                            AnalyticsUtils.sendShuffle(application, 2);
                                        }
                                    } catch (Throwable t){
                                        t.printStackTrace();
                                    }
                                    mIsRepeatOne = false;
                                    break;
                                // For an unknown mode it sends loop and also writes 2 into the
                                // device object, so the next press takes the mode-2 branch and
                                // switches to shuffle.
                                default:
                                    mDeviceManager.getRemoteManager().setLoopMode(2);
                                    mDevice.SDCARD_PLAYBACK_MODE = 2;
                                    break;
                            }
                        }
                        break;

                    // Loop cycles single and loop modes: 1 becomes 2, while 2 and 3 both become 1,
                    // so shuffle is left for single repeat. The new mode is reported through
                    // sendShuffle. An unknown mode sends nothing.
                    case R.id.imageButton_loop:
                        Log.d(TAG,"imageButton_loop");

                        if(mDeviceManager != null) {
                            switch (mDevice.SDCARD_PLAYBACK_MODE) {

                                // Single play mode
                                case 1:
                                    mDeviceManager.getRemoteManager().setLoopMode(2);
                                    try {
                                        if(mDevice !=null) {
                                            SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                            AnalyticsUtils.sendShuffle(application, 2);
                                        }
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    mIsRepeatOne = false;
                                    break;

                                // Loop play mode
                                case 2:
                                    mDeviceManager.getRemoteManager().setLoopMode(1);
                                    try {
                                        if(mDevice !=null) {
                                            SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                            AnalyticsUtils.sendShuffle(application, 1);
                                        }
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    mIsRepeatOne = true;
                                    break;

                                // Shuffle play mode
                                case 3:
                                    mDeviceManager.getRemoteManager().setLoopMode(1);
                                    try {
                                        if(mDevice !=null) {
                                            SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                            AnalyticsUtils.sendShuffle(application, 1);
                                        }
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    mIsRepeatOne = true;
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;

                    case R.id.imageButton_Recording:
                        Log.d(TAG, "imageButton_Recording");
                        mDeviceManager.getRemoteManager().setDeviceMode(13);
                        break;

                    case R.id.imageButton_SBXeffect:
                        Log.d(TAG,"imageButton_SBXeffect");
                        // Opens the sound profile page inside the now-playing container.
                        MainActivity.gotoSbxProfilePage(getActivity(), R.id.nowplaying_container);
                        break;

                    // Toggles ROAR on the device, then stores the ROAR value the device object now
                    // holds in the selected profile's effect data under the name PersonalSound. It
                    // saves that data as custom slot 0 for this device name. The data is saved
                    // before the effects and cards are reloaded so that the reload sees it, and
                    // selection happens after loadValues so it applies to the reloaded cards.
                    case R.id.imageButton_Roar:
                        Log.d(TAG, "imageButton_Roar");
                        if (mDeviceManager != null) {
                            mDeviceManager.getRemoteManager().toggleTeraBass();

                            SoundProfileEffectData data = SbxCardsManager.SbxProfileMainCards.getEffectData(
                                    SbxCardsManager.SbxProfileMainCards.getSelectedValue(getActivity()));
                            data.mRoar = mDevice.ROAR;
                            data.mName = "PersonalSound";

                            PreferencesUtils.setCustom(getActivity(), 0, mDevice.NAME, data);

                            SbxEffectsManager.SpeakerSoundProfileEffects.loadEffects(getActivity());
                            SbxCardsManager.SbxProfileMainCards.loadValues(getActivity());
                            SbxCardsManager.SbxProfileMainCards.setSelectedValue(getActivity(),
                                    "PersonalSound");

                            // Analytics fire only for 0 (off) and 4 (on), the same two values
                            // updateTeraBassImage treats as unselected and selected; values 1 to 3
                            // are not reported.
                            switch (mDevice.ROAR) {
                                case 0:
                                    try {
                                        SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                        AnalyticsUtils.sendRoarPreset(application,
                                                0, false);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    break;
                                case 3:
                                    break;
                                case 4:
                                    try {
                                        SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                                        AnalyticsUtils.sendRoarPreset(application,
                                                0, true);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Long press on volume down mutes. Returning true consumes the event, so the ordinary click
     * and its volume-down command are not also sent.
     */
    public View.OnLongClickListener mOnLongCLickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!mDeviceManager.isDeviceConnected()) {
                MainActivity.blinkBottomBar(getActivity());
            } else {
                switch (v.getId()) {
                    case R.id.imageButton_MasterVolumeDown:
                        Log.d(TAG, "imageButton_MasterVolumeDown for Long click Listener");
                        mDeviceManager.getRemoteManager().setVolumeMute();
                        // Resetting the bar to 0 passes through onProgressChanged, which when
                        // connected sends setVolume(0) and a second mute.
                        volumeSeekBar.setProgress(0);
                        updateMuteState();
                        break;
                    default:
                        break;

                }
            }
            return true;
        }
    };

    public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Set when a drag starts, so volume broadcasts stop moving the thumb.
            mIsChangingVolume = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            try{

                if(mDevice != null) {

                    // For AVATAR devices the flag is cleared 1000 ms later on the main thread, so
                    // level reports arriving just after release are still ignored. Other models
                    // clear it at once. The analytics value uses the same scaling as the volume
                    // buttons.
                    if (DeviceUtils.isAVATAR(mDevice.NAME)){
                        int volume = mDevice.MASTER_LEVEL * 100 / 100;
                        SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                        AnalyticsUtils.sendVolume(application, volume);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIsChangingVolume = false;
                            }
                        }, 1000);
                    }
                    else {
                        int volume = mDevice.MASTER_LEVEL * 100 / 20;
                        SbxApplication application = (SbxApplication) RecPlaybackFragment.this.getActivity().getApplicationContext();
                        AnalyticsUtils.sendVolume(application, volume);
                        mIsChangingVolume = false;
                    }
                }

            } catch (Throwable t){
                t.printStackTrace();
            }

        }

        // Also called for programmatic setProgress with fromUser false, so every refresh of the
        // level reaches this method as well.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // While disconnected, a user drag snaps back to the device's level. That snap is
            // itself a non-user change, so it does not blink again or recurse. Programmatic
            // changes while disconnected do nothing.
            if (!mDeviceManager.isDeviceConnected()) {
                if (fromUser == true) {
                    MainActivity.blinkBottomBar(getActivity());
                    volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
                }
            } else {
                // Sends every intermediate position during a drag, not just the final one.
                // Reaching 0 also sends mute, which updateMuteState shows as a selected
                // volume-down button.
                mDeviceManager.getRemoteManager().setVolume(progress);
                if (progress == 0) {
                    mDeviceManager.getRemoteManager().setVolumeMute();
                }
                Log.d(TAG,"setVolume :" + String.valueOf(progress));
            }
        }
    };
}
