/*
 * Shows a recording screen for the current device from the app's device manager and sends record
 * and volume commands to it through the manager's remote manager. In onActivityCreated the
 * fragment binds its views, attaches listeners and registers a broadcast receiver. In onResume it
 * re-reads the device, binds the activity's mini-player views, refreshes the UI and the volume
 * range, and registers again; onPause undoes these steps. Button clicks queue messages on
 * mHandler, which makes the remote calls. While the record state is 0, a CountDownTimer ticks
 * every 500 ms to show elapsed time and blink a dot. Broadcasts trigger refreshes, and
 * mIsChangingVolume keeps them from moving the seek bar during a drag.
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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class USBRecordingFragment extends Fragment{

    private static final String TAG = "XFIConnect.USBRecordingFragment";

    ImageButton btnPrevious, btnPlayAndPause, btnNext, btnEQ, btnROAR, btnNextFolder, btnVolumeDown, btnVolumeUp;
    /**
     * Message codes handled by mHandler: the first three send a record command to the device, and
     * MSG_BLINK_REC toggles the recording dot.
     */
    public static final int MSG_PAUSE_REC = 0;
    public static final int MSG_START_REC = 1;
    public static final int MSG_STOP_REC = 2;
    public static final int MSG_BLINK_REC = 3;
    TextView tvSource, tvSongName, tvArtist, tvDisplaySongDuration;
    ImageButton btnRec, btnShuffle, btnLoop, btnPreviousFolder, btnPlayBackRec, btnPlayListView, mButtonDot;
    ProgressBar progressDurationBar;
    /**
     * Non-null only while a count-down is running; stopTimer and onFinish cancel it and set it
     * back to null.
     */
    private CountDownTimer mTimer;
    SeekBar volumeSeekBar;
    TextView tvSDcard, tvBateryInfo, tvLoopMode;
    ImageView mAlbumArt;
    LinearLayout mMusicInfo;
    /**
     * Both are re-read in onActivityCreated and onResume; most methods read mDevice fields without
     * a null check, so they rely on those calls having run.
     */
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    /**
     * Keeps registration and unregistration paired, so the receiver is registered at most once
     * between pauses.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    /**
     * Mini-player views belong to the activity layout, not this fragment's; they are bound in
     * initMiniPlayer and set to null in releaseMiniPlayer, so they are null while paused.
     */
    ImageView miniAlbumArt = null;
    ImageButton miniPlayPause = null;
    TextView miniInfo1 = null;
    TextView miniInfo2 = null;
    ProgressBar miniSeekBar = null;
    int mCurrentvolumeLevel = 0;
    /**
     * Flip state for the blinking dot: when true the dot was last hidden, so the next blink shows
     * it.
     */
    private boolean isBlink = false;
    private static long mInterval = 1;
    /**
     * True from the start of a seek bar drag until it is released (one second later for AVATAR
     * devices); while true, volume-level broadcasts do not overwrite the seek bar position.
     */
    private boolean mIsChangingVolume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sdrecording, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        // Views must be bound before listeners are attached and before the receiver is registered,
        // since broadcasts call refreshUI, which touches those views.
        OnInitialize();
        addListener();
        registerMainIntentReceiver();
    }

    private void registerMainIntentReceiver() {
        if ( mIsBroadcastListenerRegistered == false ) {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
            intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
            // Registered on the activity, so it must be unregistered through the same activity in
            // onPause.
            getActivity().registerReceiver(mIntentActionReceiver,intentfilter);
        }
        // The flag is set to true even when registration was skipped because it was already true.
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        if ( mIsBroadcastListenerRegistered == true ) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device is fetched again so the screen reflects whatever device the manager holds
        // after the fragment comes back.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        // Must run before refreshUI, because updateRecordingInfo writes to miniInfo1.
        initMiniPlayer();
        refreshUI();
        updateVolumeRange();
        registerMainIntentReceiver();
    }

    public void refreshUI() {
        // updateCurrentRecordState may select btnRec, then stopTimer clears that selection and
        // cancels any timer. updateRecordingInfo then starts a fresh timer only for state 0, so at
        // most one timer is ticking. For state 0, the blink messages set the selection again.
        updateCurrentRecordState();
        stopTimer();
        updateRecordingInfo();
        updateCurrentVolumeLevel();
        updateMuteState();
    }

    public void updateRecordingInfo() {
        if(mDeviceManager != null) {
            try {
                // State 0 starts an effectively endless count-down of Long.MAX_VALUE ms with 500
                // ms ticks, so onFinish is practically never reached; states 1, -1 and 2 only stop
                // the timer.
                if (mDevice.USB_RECORD_STATE == 0) {
                    startNewTimer(Long.MAX_VALUE,500);
                }else if (mDevice.USB_RECORD_STATE == 1) {
                    stopTimer();
                }else if (mDevice.USB_RECORD_STATE == -1) {
                    stopTimer();
                }else if (mDevice.USB_RECORD_STATE == 2) {
                    stopTimer();
                }
                // miniInfo1 is not null-checked here; if it is null, the exception is caught below
                // and the failure toast is shown.
                miniInfo1.setText(getString(R.string.sd_recordings));
                if(miniAlbumArt != null) {
                    miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(mDevice.USB_PLAYBACK_ID));
                    miniAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if(mAlbumArt != null) {
                    mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(mDevice.USB_PLAYBACK_ID));
                    mAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "updateCurrentMusicName Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering first stops broadcasts from calling refreshUI, which could start a new
        // timer, while the fragment is going away.
        unregisterMainIntentReceiver();
        stopTimer();
        releaseMiniPlayer();
    }

    public void initMiniPlayer() {
        miniAlbumArt = (ImageView)getActivity().findViewById(R.id.miniplayer_albumart);
        if (miniAlbumArt != null) {
            // Resource id 0 clears the image.
            miniAlbumArt.setImageResource(0);
        }
        miniPlayPause = (ImageButton)getActivity().findViewById(R.id.miniplayer_playpause);
        if(miniPlayPause != null) {
            miniPlayPause.setOnClickListener(mOnclickListener);
            // The play/pause button keeps a click listener but is hidden, so the user cannot tap
            // it on this screen.
            miniPlayPause.setVisibility(View.INVISIBLE);
        }
        miniInfo1 = (TextView)getActivity().findViewById(R.id.miniplayer_info1);
        if( miniInfo1 != null) {
            miniInfo1.setText("");
        }
        miniInfo2 = (TextView)getActivity().findViewById(R.id.miniplayer_info2);
        if(miniInfo2 != null) {
            miniInfo2.setText("");
        }
        miniSeekBar = (ProgressBar)getActivity().findViewById(R.id.miniplayer_seekbar);
        if(miniSeekBar != null ) {
            miniSeekBar.setProgress(0);
            // Progress is reset to 0 on a 0–100 scale.
            miniSeekBar.setMax(100);
        }
    }

    public void releaseMiniPlayer() {
        if(miniAlbumArt != null) {
            // Views are cleared before their references are dropped so the shared mini player does
            // not keep this screen's content.
            miniAlbumArt.setImageDrawable(null);
            miniAlbumArt = null;
        }
        if(miniPlayPause != null) {
            miniPlayPause.setOnClickListener(null);
            miniPlayPause = null;
        }
        if(miniInfo1 != null) {
            miniInfo1.setText("");
            miniInfo1 = null;
        }
        if(miniInfo2 != null) {
            miniInfo2.setText("");
            miniInfo2 = null;
        }
        if(miniSeekBar != null) {
            miniSeekBar.setProgress(0);
            miniSeekBar = null;
        }
    }

    public void OnInitialize() {
        // getView is non-null here because this runs from onActivityCreated, after onCreateView
        // has returned a view.
        mMusicInfo = (LinearLayout) getView().findViewById(R.id.layout_MusicInfo);
        btnRec = (ImageButton)getView().findViewById(R.id.imageButton_Recording);
        btnEQ = (ImageButton)getView().findViewById(R.id.imageButton_SBXeffect);
        btnROAR = (ImageButton)getView().findViewById(R.id.imageButton_Roar);
        btnPlayAndPause = (ImageButton)getView().findViewById(R.id.imageButton_PlayPause);
        btnPrevious = (ImageButton)getView().findViewById(R.id.imageButton_PreviousFile);
        btnNext = (ImageButton)getView().findViewById(R.id.imageButton_NextFile);
        btnVolumeDown = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeDown);
        btnVolumeUp = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeUp);
        volumeSeekBar = (SeekBar) getView().findViewById(R.id.seekBar_MasterVolume);
        btnShuffle = (ImageButton)getView().findViewById(R.id.imageButton_shuffle);
        tvSource = (TextView)getView().findViewById(R.id.textView_InfoLineSource);
        tvSongName = (TextView)getView().findViewById(R.id.textView_InfoLine1);
        tvArtist = (TextView)getView().findViewById(R.id.textView_InfoLine2);
        tvDisplaySongDuration = (TextView)getView().findViewById(R.id.textView_InfoLine3);
        progressDurationBar = (ProgressBar)getView().findViewById(R.id.progressBar_Music_Location);
        mAlbumArt = (ImageView) getView().findViewById(R.id.image_view_albumArt);
        btnLoop = (ImageButton)getView().findViewById(R.id.imageButton_loop);
        mButtonDot = (ImageButton) getView().findViewById(R.id.record_blinking_dot);

        progressDurationBar.setProgress(0);
        progressDurationBar.setMax(100);

        // Hide the Progress Bar
        progressDurationBar.setVisibility(View.INVISIBLE);
        tvDisplaySongDuration.setVisibility(View.VISIBLE);
        btnRec.setVisibility(View.VISIBLE);
        btnEQ.setVisibility(View.INVISIBLE);
        // Playback controls are disabled on this screen; only the record, volume and play/pause
        // buttons have enabled roles.
        btnShuffle.setEnabled(false);
        btnLoop.setEnabled(false);
        btnNext.setEnabled(false);
        btnPrevious.setEnabled(false);
        btnPlayAndPause.setEnabled(false);
    }

    public void addListener() {
        btnPlayAndPause.setOnClickListener(mOnclickListener);
        btnRec.setOnClickListener(mOnclickListener);
        btnVolumeDown.setOnLongClickListener(mOnLongCLickListener);
        btnVolumeDown.setOnClickListener(mOnclickListener);
        btnVolumeUp.setOnClickListener(mOnclickListener);
        btnLoop.setOnClickListener(mOnclickListener);
        btnShuffle.setOnClickListener(mOnclickListener);
        volumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When no device is connected, any tap blinks the bottom bar and sends nothing.
            if (!mDeviceManager.isDeviceConnected()) {
                MainActivity.blinkBottomBar(getActivity());
                return;
            }
            switch (v.getId()) {
                case R.id.imageButton_PlayPause:
                case R.id.miniplayer_playpause:
                    Log.d(TAG, "imageButton_PlayPause");
                    if (mDeviceManager != null) {
                        // Acts as a toggle: state 0 sends a pause, and any other state sends a
                        // start. Removing pending messages first means rapid taps queue at most
                        // one of each kind.
                        if (mDevice.USB_RECORD_STATE == 0) {
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_PAUSE_REC);
                                mHandler.sendEmptyMessage(MSG_PAUSE_REC);
                            }
                        } else {
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_START_REC);
                                mHandler.sendEmptyMessage(MSG_START_REC);
                            }
                        }
                    }
                    break;

                // The record button pauses immediately, stops the local timer, and then sends a
                // stop 500 ms later. A repeated tap within that window replaces the pending stop
                // instead of adding a second one.
                case R.id.imageButton_Recording:
                    Log.d(TAG, "imageButton_Recording");
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_PAUSE_REC);
                        mHandler.sendEmptyMessage(MSG_PAUSE_REC);
                    }
                    stopTimer();
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_STOP_REC);
                        mHandler.sendEmptyMessageDelayed(MSG_STOP_REC, 500);
                    }
                    break;

                case R.id.imageButton_MasterVolumeDown:
                    Log.d(TAG, "imageButton_MasterVolumeDown");
                    if (mDeviceManager != null) {
                        mDeviceManager.getRemoteManager().setVolumeDown();
                        try {
                            if(DeviceUtils.isAVATAR(mDevice.NAME)) {
                                // Integer arithmetic: for AVATAR, level 40 gives 40*100/100 = 40.
                                int volume = (mDevice.MASTER_LEVEL * 100)/100;
                                // Analytics errors are caught as Throwable so a reporting failure
                                // cannot break the volume click.
                                AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volume);
                            } else {
                                // For other devices, level 10 gives 10*100/20 = 50, and level 7
                                // gives 700/20 = 35 after integer division.
                                int volume = (mDevice.MASTER_LEVEL * 100)/20;
                                AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volume);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.id.imageButton_MasterVolumeUp:
                    Log.d(TAG, "imageButton_MasterVolumeUp");
                    if (mDeviceManager != null) {
                        mDeviceManager.getRemoteManager().setVolumeUp();
                        try {
                            if(DeviceUtils.isAVATAR(mDevice.NAME)) {
                                int volume = (mDevice.MASTER_LEVEL * 100)/100;
                                AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volume);
                            } else {
                                int volume = (mDevice.MASTER_LEVEL * 100)/20;
                                AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volume);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread and record commands go out one at a time, in queue order.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAUSE_REC:
                    if (mDeviceManager != null) {
                        mDeviceManager.getRemoteManager().recPause();
                    }
                    break;
                case MSG_START_REC:
                    if (mDeviceManager != null) {
                        mDeviceManager.getRemoteManager().recStart();
                    }
                    break;
                case MSG_STOP_REC:
                    if (mDeviceManager != null) {
                        mDeviceManager.getRemoteManager().recStop();
                        try {
                            // The recorded duration is read from the device when the stop message
                            // runs, not when the button was tapped.
                            AnalyticsUtils.sendRecording((SbxApplication) getActivity().getApplicationContext(), 21, mDevice.USB_RECORD_DURATION_TIME);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_BLINK_REC:
                    // Each 500 ms tick schedules one blink 250 ms later, so the dot changes
                    // visibility every half second and completes an on/off cycle in about one
                    // second.
                    if (mDevice.USB_RECORD_STATE == 0) {
                        btnRec.setSelected(true);
                        if (isBlink) {
                            isBlink = false;
                            mButtonDot.setVisibility(View.VISIBLE);
                        } else {
                            isBlink = true;
                            mButtonDot.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // When not recording, only the button is unselected; the dot keeps
                        // whichever visibility it last had.
                        btnRec.setSelected(false);
                    }
                    break;
            }
        }
    };

    public View.OnLongClickListener mOnLongCLickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the ordinary click (volume down) does not
            // also fire.
            if (!mDeviceManager.isDeviceConnected()) {
                MainActivity.blinkBottomBar(getActivity());
            } else if (v.getId() == R.id.imageButton_MasterVolumeDown) {
                Log.d(TAG, "imageButton_MasterVolumeDown for Long click Listener");
                mDeviceManager.getRemoteManager().setVolumeMute();
                // This programmatic setProgress(0) also runs onProgressChanged with fromUser
                // false, which sends setVolume(0) and a second mute while connected.
                volumeSeekBar.setProgress(0);
                updateMuteState();
            }
            return true;
        }
    };

    public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (mDevice != null) {
                    // For AVATAR devices the flag is cleared one second after release, presumably
                    // to let the device's level broadcasts settle. Other devices clear it at once.
                    if(DeviceUtils.isAVATAR(mDevice.NAME)) {
                        int volume = (mDevice.MASTER_LEVEL * 100)/100;
                        AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volume);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mIsChangingVolume = false;
                            }
                        }, 1000);
                    } else {
                        int volume = (mDevice.MASTER_LEVEL * 100)/20;
                        AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volume);
                        mIsChangingVolume = false;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsChangingVolume = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // While disconnected, a user drag snaps back to the device level and programmatic
            // changes are ignored. While connected, every change, including setProgress calls from
            // this class, is sent to the device.
            if (!mDeviceManager.isDeviceConnected()) {
                if (fromUser) {
                    MainActivity.blinkBottomBar(getActivity());
                    volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
                    return;
                }
            } else {
                mDeviceManager.getRemoteManager().setVolume(progress);
                // A progress of 0 also mutes, so dragging to the bottom behaves like the
                // long-press mute.
                if (progress == 0) {
                    mDeviceManager.getRemoteManager().setVolumeMute();
                }
                Log.d(TAG, "setVolume :" + String.valueOf(progress));
            }
        }
    };


    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW") ) {
                Log.d(TAG, "ACTION_REFRESH_VIEW");
                refreshUI();
            } else if ( action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged") ) {
                // A connection change only stops the elapsed-time timer and resets the record
                // button; the display is not refreshed here.
                stopTimer();
            } else if ( action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE") ) {
                Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL_RANGE");
                updateVolumeRange();
            } else if ( action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL") ) {
                Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
                // The level is skipped during a drag so the thumb is not pulled away from the
                // user, but the mute state is always updated.
                if(!mIsChangingVolume) {
                    updateCurrentVolumeLevel();
                }
                updateMuteState();
            }
        }
    };

    public void updateCurrentRecordState() {
        // Only state 0 selects the button; states 1, -1 and 2 unselect it, and any other value
        // leaves the selection unchanged.
        if (mDevice.USB_RECORD_STATE == 0) {
            btnRec.setSelected(true);
            Log.d(TAG, "SbxData.RecordState.PLAY ");
        } else if (mDevice.USB_RECORD_STATE == 1){
            btnRec.setSelected(false);
            Log.d(TAG, "SbxData.RecordState.PAUSE ");
        }else if (mDevice.USB_RECORD_STATE == -1){
            btnRec.setSelected(false);
            Log.d(TAG, "SbxData.RecordState.UNKNOWN ");
        }else if (mDevice.USB_RECORD_STATE == 2){
            btnRec.setSelected(false);
            Log.d(TAG, "SbxData.RecordState.STOP ");
        }
    }

    public void startNewTimer(long millisInFuture, long countDownInterval) {
        // mTimer is replaced without cancelling a previous instance, so callers stop the timer
        // first to keep only one ticking.
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                try {
                    if(mDevice != null){
                        // The elapsed time comes from the device field on each tick, not from this
                        // timer's remaining time, which is ignored.
                        String time = Utils.unixToTime(mDevice.USB_RECORD_ELAPSE_TIME);
                        tvDisplaySongDuration.setText(time);
                    }
                    if(miniInfo2 != null) {
                        String mTime = Utils.unixToTime(mDevice.USB_RECORD_ELAPSE_TIME);
                        miniInfo2.setText(mTime);
                    }
                    if(mHandler != null) {
                        mHandler.removeMessages(MSG_BLINK_REC);
                        // Removing a pending blink before scheduling a new one keeps at most one
                        // blink message in the queue.
                        mHandler.sendEmptyMessageDelayed(MSG_BLINK_REC, 250);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Clears the field so stopTimer and later checks see that no timer is running.
                mTimer.cancel();
                mTimer = null;
            }
        };
        if (mTimer != null) {
            mTimer.start();
        }
    }

    public void stopTimer() {
        if (btnRec != null) {
            // Resets the record button to its idle image and state whether or not a timer was
            // running.
            btnRec.setImageResource(R.drawable.btn_record);
            btnRec.setSelected(false);
        }
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void updateMuteState() {
        if(mDevice.MASTER_MUTE == true) {
            btnVolumeDown.setSelected(true);
        }else {
            btnVolumeDown.setSelected(false);
        }
    }

    public void updateVolumeRange() {
        // Known device families get a fixed maximum. Otherwise a positive MASTER_LEVEL_MAX is
        // used, so a value of 40 gives a 0–40 bar, and a value of 0 or less falls back to 100.
        if(DeviceUtils.isAVATAR(mDevice.NAME)) {
            volumeSeekBar.setMax(100);
        }else if (DeviceUtils.isSKYHAWK(mDevice.NAME)) {
            volumeSeekBar.setMax(16);
        }else if (DeviceUtils.isCHRONOS(mDevice.NAME)) {
            volumeSeekBar.setMax(31);
        }else if (DeviceUtils.isAVENGER(mDevice.NAME)) {
            volumeSeekBar.setMax(50);
        }else if (DeviceUtils.isTEXAS(mDevice.NAME)) {
            volumeSeekBar.setMax(15);
        }else if (DeviceUtils.isACE2C(mDevice.NAME)) {
            volumeSeekBar.setMax(20);
        }else if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            volumeSeekBar.setMax(30);
        }else if(mDevice.MASTER_LEVEL_MAX >0) {
            volumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX);
        }else {
            volumeSeekBar.setMax(100);
        }
    }

    public void updateCurrentVolumeLevel() {
        // The cached level is pushed to the seek bar; while connected, this setProgress also runs
        // onProgressChanged, which sends the same level back to the device.
        mCurrentvolumeLevel = mDevice.MASTER_LEVEL;
        Log.d(TAG, "updateCurrentVolumeLevel " + mCurrentvolumeLevel);
        volumeSeekBar.setProgress(mCurrentvolumeLevel);
    }
}
