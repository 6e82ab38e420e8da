/*
 * Shows the now-playing screen for a USB source on a connected speaker. It mirrors device state
 * held in a shared SbxDevice object and sends user actions through the device manager's remote
 * manager. Device-side changes arrive as broadcasts, which the receiver turns into refreshUI or
 * narrower update calls; each of these reads fields such as ACTIVE_DEVICE_MODE, USB_PLAYSTATE and
 * MASTER_LEVEL into the main views and, when found, the activity's mini player. While mode 2 is
 * playing, a CountDownTimer polls elapsed time every half second to move the progress bars. The
 * receiver, timer, mini player and toolbar menu are set up in onResume and torn down in onPause.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;

/**
 * Fragment whose view is inflated from fragment_now_playing; most state lives in the shared
 * SbxDevice, and the fields below cache views plus a few flags that steer refreshes.
 */
public class USBPlaybackFragment extends Fragment {

	//////////////////////////////////////////////////////////////////////
	// Properties
	//////////////////////////////////////////////////////////////////////
	public static final String TAG = "XFIConnect.USBPlaybackFragment";
	
	/**
	 * Both references are fetched again in onActivityCreated and onResume, so handlers read the
	 * device object current at the last resume; they stay null until onActivityCreated runs.
	 */
	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;
	
	// UI 
	ImageButton btnRec, btnEQ, btnROAR, btnPlayAndPause, btnPrevious,
				btnNext, btnVolumeDown, btnVolumeUp, btnLoop, 
				btnShuffle;
	TextView tvSongName, tvArtist, tvDisplaySongDuration, tvSource, 
				tvAlphabet, tvPlayInfo;
	SeekBar volumeSeekBar;
	ImageView mAlbumArt, mIcon;
	ProgressBar progressDurationBar;
	LinearLayout mMusicInfo;
	
	// for mini player, from nowplayingfragment
	ImageView miniAlbumArt = null;
	/**
	 * These mini-player fields, together with miniAlbumArt above, come from the activity layout,
	 * not this fragment's view; they stay null until initMiniPlayer finds them and are set back to
	 * null by releaseMiniPlayer, so every use below checks for null first.
	 */
	ImageButton miniPlayPause = null;
	TextView miniInfo1 = null;
	TextView miniInfo2 = null;
	ProgressBar miniSeekBar = null;
	TextView miniAlphabet = null;
		
	/**
	 * Last MASTER_LEVEL copied into the volume slider by updateCurrentVolumeLevel.
	 */
	int mCurrentvolumeLevel = 0;	
	private ArrayAdapter<String> mSpinnerAdapter = null;
	private ArrayList mSpinnerText = null;
		
	private long mCurrentPosition;		// duration = progress bar 0% , have to ++ until 100%
	private long mSongDuration;			// max duration  = progress bar 100%
	
	/**
	 * Percent shown by both progress bars, whose max is 100; a position of 45000 against a
	 * duration of 180000 gives 25.
	 */
	private int mProgressValue;		// for progress bar, eg: 80/100
	/**
	 * Copy of mDevice.USB_PLAYSTATE taken on hardware button broadcasts, on play/pause clicks and
	 * on refresh; 1 is handled as playing and 2 as paused.
	 */
	private int mCurrentPlayState;
	
	/**
	 * Passed by refreshUI as the tick spacing, so the bars and time text update twice a second
	 * while polling runs.
	 */
	private static long mInterval = 500;	// 500 milliseconds
	
	// For TeraBass 
	private boolean mIsTeraBassPress = false;
	private boolean mIsFirstLaunch = true;
	/**
	 * Polling timer; non-null means one is running, and startTimer will not create another until
	 * stopTimer has set this back to null.
	 */
	private CountDownTimer mTimer;
	private Menu mActionMenu = null;
	/**
	 * Toolbar found two levels above this fragment's view in onActivityCreated; when it exists,
	 * the playlist item lives on it instead of the activity options menu.
	 */
	private Toolbar mNowPlayingToolbar = null;
	/**
	 * True when the loop mode was last read or set as repeat one; written by the loop and shuffle
	 * clicks and by updateLoopMode, and read by startTimer.
	 */
	private boolean mIsRepeatOne = false;
	/**
	 * Set while the user drags the volume slider, so incoming volume-level broadcasts do not move
	 * the thumb under the finger; cleared in onStopTrackingTouch.
	 */
	private boolean mIsChangingVolume = false;
	/** check whether broadcast receiver is register or not. true=register, false=unregister */
	private boolean mIsBroadcastListenerRegistered = false;
	
	// active device mode: 2 = USB playback, 5 = USB speaker
	private int mLastActiveDeviceMode = -1;
	/**
	 * True after updateCurrentMode last saw mode 5 and false after mode 2; getSongName and
	 * getArtistName use it to return blank text once the device is disconnected.
	 */
	private boolean mIsLastUSBSPK = false;
		
	//////////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; views are looked up later in OnInitialize, once getView returns this
		// view.
		View rootView = inflater.inflate(
				R.layout.fragment_now_playing, 
				container, 
				false);	
		return rootView;
	}
	
	/**
	 * Runs once the view exists, so OnInitialize and addListener can resolve views through
	 * getView. Registering the receiver here and again in onResume is harmless because
	 * registerMainIntentReceiver checks mIsBroadcastListenerRegistered.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceData) {
		super.onActivityCreated(savedInstanceData);
		
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();
		
		OnInitialize();
		addListener();
		registerMainIntentReceiver();
		
        // If any parent in the chain is missing, the cast chain throws; the catch leaves
        // mNowPlayingToolbar null, and the activity options menu then carries the playlist item.
        try {
			View parent = (View) getView().getParent().getParent();
			if (parent != null) {
				mNowPlayingToolbar = (Toolbar) parent.findViewById(R.id.nowplaying_toolbar);
			}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// TAG is stored through PreferencesUtils.setLastMode as soon as the fragment is created,
		// before any view exists.
		super.onCreate(savedInstanceState);
		PreferencesUtils.setLastMode(getActivity(), TAG);
	}
	
	@Override
	public void onResume() {
		// Order matters: initMiniPlayer runs before refreshUI so the mini views are filled in the
		// same pass, and createToolbarMenu runs last so its visibility rule sees the refreshed
		// ACTIVE_DEVICE_MODE.
		super.onResume();
		
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();
		
		initMiniPlayer();
		registerMainIntentReceiver();
		refreshUI();
		updateVolumeRange();
		updateTeraBassImage();
		createToolbarMenu();
	}
	
	@Override
	public void onPause() {
		// Undoes onResume: stops broadcasts, halts polling, detaches the mini player and clears
		// the toolbar menu, so nothing touches views while the fragment is in the background and
		// the next onResume can inflate the menu without duplicate items.
		super.onPause();
		unregisterMainIntentReceiver();
		stopTimer();
		releaseMiniPlayer();
		destroyToolbarMenu();
	}
		
	/**
	 * Rebuilds the whole screen from the device object. updateCurrentMode goes first so visibility
	 * and enabled states are set before texts are written; duration and position are read before
	 * setProgressDurationBar uses them; stopTimer precedes startTimer because startTimer does
	 * nothing while mTimer is non-null, so each refresh restarts polling with fresh values.
	 */
	public void refreshUI() {
		updateCurrentMode();
		getSongElapsedTime();
		updateCurrentPlayState();
		updateCurrentVolumeLevel();
		updateMuteState();
		updateCurrentMusicName();		// for USB, SDcard, AirMusic
		updateDuration();
		updateCurrentPosition();
		setProgressDurationBar();
		stopTimer();
		// USB_PLAYSTATE is passed directly, so the timer decision follows the device field rather
		// than any older copy in mCurrentPlayState.
		startTimer(mSongDuration, mInterval, mCurrentPosition, mDevice.USB_PLAYSTATE);
		updateLoopMode();
		
		updateIcon();
	}
	
	/**
	 * Needs getView to be non-null, so it is only called from onActivityCreated. Setting the bar
	 * max to 100 lets the percentages from setProgressDurationBar and updateProgressBar map
	 * straight onto it. The views start in the mode-2 layout, and refreshUI switches them to the
	 * mode-5 layout when needed.
	 */
	public void OnInitialize(){
		// top bar		
		mMusicInfo = (LinearLayout)getView().findViewById(R.id.layout_MusicInfo);
		
		// Standard
		btnRec = (ImageButton)getView().findViewById(R.id.imageButton_Recording);
		btnEQ = (ImageButton)getView().findViewById(R.id.imageButton_SBXeffect);
		btnROAR = (ImageButton)getView().findViewById(R.id.imageButton_Roar);
		btnPlayAndPause = (ImageButton)getView().findViewById(R.id.imageButton_PlayPause);
		btnPrevious = (ImageButton)getView().findViewById(R.id.imageButton_PreviousFile);
		btnNext = (ImageButton)getView().findViewById(R.id.imageButton_NextFile);
		btnVolumeDown = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeDown);
		btnVolumeUp = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeUp);
		volumeSeekBar = (SeekBar)getView().findViewById(R.id.seekBar_MasterVolume);
		btnShuffle = (ImageButton)getView().findViewById(R.id.imageButton_shuffle);
		
		tvSongName = (TextView)getView().findViewById(R.id.textView_InfoLine1);	
		tvAlphabet = (TextView)getView().findViewById(R.id.textView_alphabet);
		tvArtist = (TextView)getView().findViewById(R.id.textView_InfoLine2);	
		tvDisplaySongDuration = (TextView)getView().findViewById(R.id.textView_InfoLine3);
		progressDurationBar = (ProgressBar)getView().findViewById(R.id.progressBar_Music_Location);
		tvSource = (TextView) getView().findViewById(R.id.textView_InfoLineSource);
		
		mAlbumArt = (ImageView)getView().findViewById(R.id.image_view_albumArt);
		mIcon = (ImageView) getView().findViewById(R.id.image_icon_albumArt);
		btnLoop = (ImageButton) getView().findViewById(R.id.imageButton_loop);
		tvPlayInfo = (TextView) getView().findViewById(R.id.textView_InfoLinePlay);
				
		progressDurationBar.setProgress(0);
		progressDurationBar.setMax(100);
		progressDurationBar.setVisibility(View.VISIBLE);
		
		btnPrevious.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		tvSongName.setVisibility(View.VISIBLE);
		tvArtist.setVisibility(View.VISIBLE);
		tvDisplaySongDuration.setVisibility(View.VISIBLE);
		btnRec.setVisibility(View.INVISIBLE);
		
		btnShuffle.setEnabled(true);
		btnLoop.setEnabled(true);
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);
		btnPlayAndPause.setEnabled(true);
		if(tvSource != null) tvSource.setText(getResources().getText(R.string.usb_playback));
		
	}
	
	/**
	 * Looks up the mini player in the activity, which may not contain it; each view found is reset
	 * to blank, and the play/pause button shares mOnclickListener, where miniplayer_playpause is
	 * handled like the main play/pause button.
	 */
	public void initMiniPlayer() {
		miniAlbumArt = (ImageView)getActivity().findViewById(R.id.miniplayer_albumart);
		if(miniAlbumArt != null)
			miniAlbumArt.setImageResource(0);
		
		miniPlayPause = (ImageButton)getActivity().findViewById(R.id.miniplayer_playpause);
		if(miniPlayPause != null) {
			miniPlayPause.setOnClickListener(mOnclickListener);
			miniPlayPause.setVisibility(View.VISIBLE);
		}
		
		miniInfo1 = (TextView)getActivity().findViewById(R.id.miniplayer_info1);
		if(miniInfo1 != null)
			miniInfo1.setText("");
		
		miniInfo2 = (TextView)getActivity().findViewById(R.id.miniplayer_info2);
		if(miniInfo2 != null)
			miniInfo2.setText("");
		
		miniSeekBar = (ProgressBar)getActivity().findViewById(R.id.miniplayer_seekbar);
		if(miniSeekBar!= null) {
			miniSeekBar.setProgress(0);
			miniSeekBar.setMax(100);
		}
		
		miniAlphabet = (TextView)getActivity().findViewById(R.id.miniplayer_alphabet);
		if(miniAlphabet != null)
			miniAlphabet.setText("");
	}

	/**
	 * Blanks the mini views, detaches the click listener and drops the references, so later
	 * refreshes skip the mini player through their null checks until initMiniPlayer runs again.
	 */
	public void releaseMiniPlayer() {
		if(miniAlbumArt != null) {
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
		
		if(miniSeekBar!= null) {
			miniSeekBar.setProgress(0);
			miniSeekBar = null;
		}
		
		if(miniAlphabet != null) {
			miniAlphabet.setText("");
			miniAlphabet = null;
		}
	}
	
	/**
	 * One click listener serves all buttons and dispatches on view id. Only the volume-down button
	 * gets a long-click listener, which mutes.
	 */
	public void addListener(){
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
		volumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		btnVolumeDown.setOnLongClickListener(mOnLongCLickListener);
	}
	
	//////////////////////////////////////////////////////////////////////
	// Broadcast Receivers
	//////////////////////////////////////////////////////////////////////
	private void registerMainIntentReceiver() {
		// The flag makes repeated calls from onActivityCreated and onResume register at most once
		// until unregisterMainIntentReceiver runs; the filter lists every action that onReceive
		// distinguishes.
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
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
			
			getActivity().registerReceiver(mIntentActionReceiver, intentFilter);
		}
		
		mIsBroadcastListenerRegistered = true;
	}
	
	/**
	 * Unregisters only when the flag says registered, because Android's unregisterReceiver throws
	 * IllegalArgumentException for a receiver it does not know.
	 */
	private void unregisterMainIntentReceiver() {
		if (mIsBroadcastListenerRegistered == true) {
			getActivity().unregisterReceiver(mIntentActionReceiver);
		}
		
		mIsBroadcastListenerRegistered = false;
	}

	/**
	 * Maps each device-logic broadcast to the narrowest refresh that covers it; actions missing
	 * from the filter never reach it.
	 */
	private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
				// The play state is re-read from the device on each hardware button event and
				// decides whether the whole screen is rebuilt.
				mCurrentPlayState = mDevice.USB_PLAYSTATE;
				Log.d(TAG, "USB mCurrentPlayState :"+mCurrentPlayState);
				
				// In mode 2, play states 1 and 2 trigger a refresh, while -1 and any other value
				// leave the screen unchanged.
				if(mDevice.ACTIVE_DEVICE_MODE == 2) {
					switch(mCurrentPlayState) {
						case 2:
							refreshUI();
							break;
						case 1:
							refreshUI();
							break;
						case -1:
							break;
					}
				} else if (mDevice.ACTIVE_DEVICE_MODE == 5) {
					// In mode 5, states 1 and -1 refresh once and state 0 refreshes twice through
					// the case below; other values do nothing.
					switch (mCurrentPlayState) {
						case 0:
							refreshUI();
							// no break: refresh once more
						case 1:
							refreshUI();
							break;
						case -1:
							refreshUI();
							break;
					}
				}
				
				// The roar button is updated for every hardware button event, whatever the mode or
				// state.
				updateTeraBassImage();
								
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				Log.d(TAG, "ACTION_REFRESH_VIEW");
				refreshUI();
				updateTeraBassImage();
				
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE")) {
				Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL_RANGE");
				updateVolumeRange();
				
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")) {
				Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
				// While the slider is being dragged the thumb is left alone, but the mute
				// highlight is still updated.
				if (!mIsChangingVolume) {
					updateCurrentVolumeLevel();
				}
				updateMuteState();
				
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO")) {
				// Battery and button enable/state actions are only logged here.
				Log.d(TAG, "ACTION_REFRESH_BATTERY_INFO");
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE")) {
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_STATE");
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
				Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");
                // Connect and disconnect only update EQ and roar button visibility;
                // OnConnectionStateChanged below does the full refresh.
                updateIcon();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
				Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
                updateIcon();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged")) {
				Log.d(TAG, "ACTION_ON_CONNECTION_STATE_CHANGED");
				refreshUI();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
				Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE");
				if (mDevice != null) {
					// Remembers the mode so getSongName, getArtistName and the album art choice
					// can still tell what was playing after the device disconnects.
					mLastActiveDeviceMode = mDevice.ACTIVE_DEVICE_MODE;
				}
			}
		}
	};

	//////////////////////////////////////////////////////////////////////
	// UI Event Handlers
	//////////////////////////////////////////////////////////////////////
	public View.OnClickListener mOnclickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Each button checks the connection first; when disconnected the bottom bar blinks and
			// no command is sent.
			if (!mDeviceManager.isDeviceConnected()) {
				MainActivity.blinkBottomBar(getActivity());
			} else {
				switch(v.getId()){
					case R.id.imageButton_MasterVolumeDown:
						Log.d(TAG, "imageButton_MasterVolumeDown");
						mDeviceManager.getRemoteManager().setVolumeDown();
						// After the remote command, the slider and mute highlight are redrawn from
						// MASTER_LEVEL and MASTER_MUTE as the device object holds them at this
						// moment.
						updateCurrentVolumeLevel();
						updateMuteState();
						
						// Analytics gets the level as a percent of the model's range, multiplying
						// before dividing to keep integer precision: SKYHAWK at level 8 gives
						// 8*100/16 = 50, and at level 7 gives 700/16 truncated to 43. The divisors
						// match the slider maxima in updateVolumeRange for these four models;
						// other models use MASTER_LEVEL_MAX. A zero MASTER_LEVEL_MAX throws
						// ArithmeticException, which the catch absorbs after the volume command
						// has already gone out.
						try {
								if(DeviceUtils.isAVATAR(mDevice.NAME)){
									int percent = mDevice.MASTER_LEVEL*100/100;
									AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
									
								} else if(DeviceUtils.isSKYHAWK(mDevice.NAME)){
									int percent = mDevice.MASTER_LEVEL*100/16;
									AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
									
								} else if(DeviceUtils.isAVENGER(mDevice.NAME)){
									int percent = mDevice.MASTER_LEVEL*100/50;
									AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
	
								} else if(DeviceUtils.isACE2C(mDevice.NAME)){
									int percent = mDevice.MASTER_LEVEL*100/20;
									AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
	
								} else{
									int percent = mDevice.MASTER_LEVEL*100/mDevice.MASTER_LEVEL_MAX;
									AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
								}
							} catch (Throwable throwable) {
								throwable.printStackTrace();
							}
						
						break;
					case R.id.imageButton_MasterVolumeUp:
						Log.d(TAG, "imageButton_MasterVolumeUp");
						mDeviceManager.getRemoteManager().setVolumeUp();
						updateCurrentVolumeLevel();
						updateMuteState();
						
						// Same percent calculation as the volume-down branch, applied to the level
						// after the step up.
						try {
							if(DeviceUtils.isAVATAR(mDevice.NAME)){
								int percent = mDevice.MASTER_LEVEL*100/100;
								AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
								
							} else if(DeviceUtils.isSKYHAWK(mDevice.NAME)){
								int percent = mDevice.MASTER_LEVEL*100/16;
								AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
								
							} else if(DeviceUtils.isAVENGER(mDevice.NAME)){
								int percent = mDevice.MASTER_LEVEL*100/50;
								AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
								
							} else if(DeviceUtils.isACE2C(mDevice.NAME)){
								int percent = mDevice.MASTER_LEVEL*100/20;
								AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
								
							} else{
								int percent = mDevice.MASTER_LEVEL*100/mDevice.MASTER_LEVEL_MAX;
								AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), percent);
							}
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
						
						break;
					case R.id.imageButton_NextFile:
						Log.d(TAG, "imageButton_NextFile");
						mDeviceManager.getRemoteManager().next();
						break;
					case R.id.imageButton_PlayPause:
					case R.id.miniplayer_playpause:
						Log.d(TAG, "imageButton_PlayPause");
						// The state is read fresh from the device. Only state 2 sends play; 1, -1,
						// 3 or any other value sends pause.
						mCurrentPlayState = mDevice.USB_PLAYSTATE;
						
						// 2 = paused
						if(mCurrentPlayState == 2)
							mDeviceManager.getRemoteManager().play();
						else
							mDeviceManager.getRemoteManager().pause();
						break;
					case R.id.imageButton_PreviousFile:
						Log.d(TAG, "imageButton_PreviousFile");
						mDeviceManager.getRemoteManager().previous();
						break;
					case R.id.imageButton_Recording:
						Log.d(TAG, "imageButton_Recording");
						// Asks the device to switch to mode 13; getSongName and getArtistName
						// return blank text while that mode is active.
						mDeviceManager.getRemoteManager().setDeviceMode(13);
						break;
						
					case R.id.imageButton_Roar:
						Log.d(TAG, "tv_terabass");
						if (mDeviceManager != null) {
							// After the toggle, the current ROAR value is copied into the selected
							// main sound-profile card, saved as custom slot 0 under the device
							// name with the name PersonalSound, and effects and cards are reloaded
							// so that entry becomes the selected one.
							mDeviceManager.getRemoteManager().toggleTeraBass();
							
							SoundProfileEffectData mainCardData =
									SbxCardsManager.SbxProfileMainCards.getEffectData(
										SbxCardsManager.SbxProfileMainCards.getSelectedValue(getActivity()));
							mainCardData.mRoar = mDevice.ROAR;
							mainCardData.mName = "PersonalSound";
							PreferencesUtils.setCustom(getActivity(), 0, mDevice.NAME, mainCardData);
							// reload profile 1st eq 
							SbxEffectsManager.SpeakerSoundProfileEffects.loadEffects(getActivity());
							SbxCardsManager.SbxProfileMainCards.loadValues(getActivity());
							SbxCardsManager.SbxProfileMainCards.setSelectedValue(getActivity(), "PersonalSound");
							// Analytics is sent only for ROAR 0, reported as false, and 4,
							// reported as true; 4 is also the one value that highlights the button
							// in updateTeraBassImage.
							switch (mDevice.ROAR) {
								case 0:
									try {
										AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(), 0, false);
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									break;
								case 4:
									try {
										AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(), 0, true);
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									break;
								default:
									break;
							}
						}
						break;
					case R.id.imageButton_SBXeffect:
						Log.d(TAG, "imageButton_SBXeffect");
						// Opens the profile page inside nowplaying_container, the same container
						// the playlist fragment is pushed into.
						MainActivity.gotoSbxProfilePage(getActivity(), 
								R.id.nowplaying_container);
						break;
					case R.id.imageButton_loop:
						Log.d(TAG, "imageButton_loop");
						if (mDeviceManager != null) {
							// For these three models, USB_PLAYBACK_MODE 1 becomes 2, and both 2
							// and 3 become 1. The button therefore toggles between repeat one and
							// repeat all, and leaves shuffle by going to repeat one. mIsRepeatOne
							// is set to match the new mode at once, and sendShuffle receives the
							// new mode number.
							if(DeviceUtils.isACE2C(mDevice.NAME) ||
									DeviceUtils.isSKYHAWK(mDevice.NAME) || 
									DeviceUtils.isAVENGER(mDevice.NAME)){
								
								switch(mDevice.USB_PLAYBACK_MODE){
								case 1:
									mDeviceManager.getRemoteManager().setLoopMode(2);
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 2);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = false;
									break;
					
								case 2:
									mDeviceManager.getRemoteManager().setLoopMode(1);
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 1);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}	
									mIsRepeatOne = true;
									break;
					
								case 3:
									mDeviceManager.getRemoteManager().setLoopMode(1);
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 1);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = true;
									break;
								}
								
							} else if(DeviceUtils.isAVATAR(mDevice.NAME)){
								
								// AVATAR cycles its own loop values 0 to 1 to 2 and back to 0,
								// keeps shuffle separate, sends analytics only for the first two
								// steps and leaves mIsRepeatOne untouched.
								switch(mDevice.USB_PLAYBACK_MODE){
								case 0:
									mDeviceManager.getRemoteManager().setLoopMode(1);
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 1);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									break;
					
								case 1:
									mDeviceManager.getRemoteManager().setLoopMode(2);
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 2);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}	
									break;
					
								case 2:
									mDeviceManager.getRemoteManager().setLoopMode(0);
									break;
								}
							} else {
								
								// Unlisted models use the same toggle as the three-model group
								// above.
								switch(mDevice.USB_PLAYBACK_MODE){
								case 1:
									mDeviceManager.getRemoteManager().setLoopMode(2);
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 2);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = false;
									break;
					
								case 2:
									mDeviceManager.getRemoteManager().setLoopMode(1);
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 1);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = true;
									break;
					
								case 3:
									mDeviceManager.getRemoteManager().setLoopMode(1);
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 1);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = true;
									break;
								}
				
							}
						}
													
						break;
					case R.id.imageButton_shuffle:
						if (mDeviceManager != null) {
							// Here shuffle is loop value 3: from 1 or 2 the mode switches to 3,
							// and from 3 it drops back to 2 (repeat all), not to the earlier mode.
							// The info label changes at once, so it matches before the next
							// refresh arrives.
							if(DeviceUtils.isACE2C(mDevice.NAME) || 
									DeviceUtils.isSKYHAWK(mDevice.NAME) || 
									DeviceUtils.isAVENGER(mDevice.NAME)){
								
								switch(mDevice.USB_PLAYBACK_MODE){
								case 1:
									mDeviceManager.getRemoteManager().setLoopMode(3);
									if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.shuffle));
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 3);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = false;
									break;
	
								case 2:
									mDeviceManager.getRemoteManager().setLoopMode(3);
									if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.shuffle));
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 3);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = false;
									break;
									
								case 3:
									mDeviceManager.getRemoteManager().setLoopMode(2);
									if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 2);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = false;
									break;
								}
								
							} else if(DeviceUtils.isAVATAR(mDevice.NAME)){
							
								// AVATAR keeps shuffle in USB_SHUFFLE_MODE and toggles it between
								// 0 and 1 with setShuffleMode, reporting analytics value 3 only
								// when turning shuffle on.
								switch(mDevice.USB_SHUFFLE_MODE){
								case 1:
									mDeviceManager.getRemoteManager().setShuffleMode(0);
									if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
									break;
					
								case 0:
									mDeviceManager.getRemoteManager().setShuffleMode(1);
									if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.shuffle));
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 3);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									break;
					
								}
							} else {
								
								// Same mapping as the three-model group above.
								switch(mDevice.USB_PLAYBACK_MODE){
								case 1:
									mDeviceManager.getRemoteManager().setLoopMode(3);
									if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.shuffle));
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 3);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = false;
									break;
					
								case 2:
									mDeviceManager.getRemoteManager().setLoopMode(3);
									if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.shuffle));
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 3);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = false;
									break;
					
								case 3:
									mDeviceManager.getRemoteManager().setLoopMode(2);
									if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
									try {
										if (mDevice != null) {
											AnalyticsUtils.sendShuffle((SbxApplication) getActivity().getApplicationContext(), 2);
										}
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
									mIsRepeatOne = false;
									break;
								}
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
     * Long-pressing volume down sends mute. Returning true marks the long press as consumed, so
     * Android does not also deliver a click that would step the volume down; true is returned when
     * disconnected as well.
     */
    public View.OnLongClickListener mOnLongCLickListener = new View.OnLongClickListener(){
    	public boolean onLongClick(View v) {
            if (!mDeviceManager.isDeviceConnected()) {
				MainActivity.blinkBottomBar(getActivity());
            } else {
            	switch(v.getId()){
            	case R.id.imageButton_MasterVolumeDown:
            		mDeviceManager.getRemoteManager().setVolumeMute();
            		updateCurrentVolumeLevel();
          			updateMuteState();
            		break;
            	}
            }
            
            return true;
    	}
    };
    
	/**
	 * The slider sends volume only for user drags; setProgress calls from updateCurrentVolumeLevel
	 * arrive with fromUserInput false and are not echoed back to the device.
	 */
	public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUserInput){
			Log.d(TAG, "fromUser : " + fromUserInput);
			if (!mDeviceManager.isDeviceConnected()) {
				if (fromUserInput) {
					MainActivity.blinkBottomBar(getActivity());
					// When disconnected, a user drag is undone by snapping the thumb back to the
					// device's MASTER_LEVEL; that setProgress re-enters this method with
					// fromUserInput false.
					volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
				}
			} else {
				if (fromUserInput) {
					// Each progress step during a drag sends its own setVolume, so one long drag
					// issues many commands.
					mDeviceManager.getRemoteManager().setVolume(progress);
					updateMuteState();
					Log.d(TAG, "setVolume :" + String.valueOf(progress));
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Starts ignoring incoming VOLUME_LEVEL broadcasts for the length of the drag.
			mIsChangingVolume = true;
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Reports the final level as a percent, with the same per-model divisors as the volume
			// buttons, and ends the suppression. For AVATAR the flag clears one second later
			// through a Handler on the current thread's looper. In the last branch the flag is
			// cleared before dividing by MASTER_LEVEL_MAX, so it resets even if that division
			// throws.
			try {
				if (mDevice != null) {
					if(DeviceUtils.isAVATAR(mDevice.NAME)){
						int volPercent = mDevice.MASTER_LEVEL*100/100;
						AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volPercent);
						// keep ignoring volume level refreshes for 1 sec after the slider stops
						new Handler().postDelayed(new Runnable() {
							public void run() {
								mIsChangingVolume = false;
							}
						}, 1000);
					
					} else if(DeviceUtils.isSKYHAWK(mDevice.NAME)){
						int volPercent = mDevice.MASTER_LEVEL*100/16;
						AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volPercent);
						mIsChangingVolume = false;
						
					} else if(DeviceUtils.isAVENGER(mDevice.NAME)){
						int volPercent = mDevice.MASTER_LEVEL*100/50;
						AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volPercent);
						mIsChangingVolume = false;
						
					} else if(DeviceUtils.isACE2C(mDevice.NAME)){
						int volPercent = mDevice.MASTER_LEVEL*100/20;
						AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volPercent);
						mIsChangingVolume = false;
						
					} else{
						mIsChangingVolume = false;
						int volPercent = mDevice.MASTER_LEVEL*100/mDevice.MASTER_LEVEL_MAX;
						AnalyticsUtils.sendVolume((SbxApplication) getActivity().getApplicationContext(), volPercent);
					}
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	};
	 
	//////////////////////////////////////////////////////////////////////
	// Private Methods
	//////////////////////////////////////////////////////////////////////
	/** update current play state of USB SDcard
	 * 
	 */
	public void updateCurrentPlayState() {
		// Play state 1 selects both play/pause buttons. In mode 2 every other state deselects
		// them. In mode 5 only 0 and -1 deselect, so other values keep the previous selection, and
		// any other mode leaves both buttons unchanged.
		mCurrentPlayState = mDevice.USB_PLAYSTATE;
		Log.d(TAG, "updateCurrentPlayState is USB " + String.valueOf(mDevice.USB_PLAYSTATE));
		
		if(mDevice.ACTIVE_DEVICE_MODE == 2) {
			if(mCurrentPlayState == 1){
				btnPlayAndPause.setSelected(true);
				if (miniPlayPause != null)	miniPlayPause.setSelected(true);
			} else {
				btnPlayAndPause.setSelected(false);
				if (miniPlayPause != null)	miniPlayPause.setSelected(false);
			}			
		} else if(mDevice.ACTIVE_DEVICE_MODE == 5) {
			if(mCurrentPlayState == 1){
				btnPlayAndPause.setSelected(true);
				if (miniPlayPause != null)	miniPlayPause.setSelected(true);
			} else if(mCurrentPlayState == 0){
				btnPlayAndPause.setSelected(false);
				if (miniPlayPause != null)	miniPlayPause.setSelected(false);
			} else if(mCurrentPlayState == -1){
				btnPlayAndPause.setSelected(false);
				if (miniPlayPause != null)	miniPlayPause.setSelected(false);
			}
		}		
	}

	/**
	 * The slider max is fixed per model; an unlisted model uses MASTER_LEVEL_MAX when it is
	 * positive, else 100. It runs on resume and on VOLUME_LEVEL_RANGE broadcasts, and later
	 * setProgress values are clamped to this max by the SeekBar.
	 */
	public void updateVolumeRange() {
		if(DeviceUtils.isAVATAR(mDevice.NAME)){
			volumeSeekBar.setMax(100);
		} else if(DeviceUtils.isSKYHAWK(mDevice.NAME)){
			volumeSeekBar.setMax(16);
		} else if(DeviceUtils.isCHRONOS(mDevice.NAME)){
			volumeSeekBar.setMax(31);
		} else if(DeviceUtils.isAVENGER(mDevice.NAME)){
			volumeSeekBar.setMax(50);
		} else if(DeviceUtils.isTEXAS(mDevice.NAME)){
			volumeSeekBar.setMax(15);
		} else if(DeviceUtils.isACE2C(mDevice.NAME)){
			volumeSeekBar.setMax(20);
		} else if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME)){
			volumeSeekBar.setMax(30);
		} else{
			if(mDevice.MASTER_LEVEL_MAX > 0){
				volumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX);
			} else {
				volumeSeekBar.setMax(100);
			}
		}
	
	}
	public void updateCurrentVolumeLevel() {
		// setProgress here is not user input, so the slider listener sees fromUserInput false and
		// sends nothing back.
		mCurrentvolumeLevel = mDevice.MASTER_LEVEL;
		Log.d(TAG, "updateCurrentVolumeLevel "+mCurrentvolumeLevel);
		volumeSeekBar.setProgress(mCurrentvolumeLevel);
	}
	public void updateMuteState() {
		// The volume-down button doubles as the mute indicator, matching its long-press mute
		// action.
		if(mDevice.MASTER_MUTE == true){
			btnVolumeDown.setSelected(true);
		} else {
			btnVolumeDown.setSelected(false);
		}
	}
	
	public void updateCurrentMusicName() {
				
		// Writes title, artist, art and first-letter badge to both the main and the mini views.
		// getSongName is called again for each use, so the name is recomputed (and logged) several
		// times per refresh. Any exception is caught and shown as a short toast, so the rest of
		// refreshUI still runs.
		if (mDeviceManager != null) {
					try {
						if(DeviceUtils.isAVATAR(mDevice.NAME))
						{
							tvSongName.setSelected(true);
						} else {
							tvSongName.setSelected(false);
						}
						// top line
						tvSongName.setText(getSongName());
						if (miniInfo1 != null)	miniInfo1.setText(getSongName());
						
						if (tvArtist != null) tvArtist.setText(getArtistName());
						if (miniAlbumArt != null) {
							// Current mode 2 uses artwork chosen from USB_PLAYBACK_ID, replaced by
							// artwork 8 when the name equals the demo track title, ignoring case.
							// Otherwise, if the last recorded mode was 2 and the device is
							// disconnected, artwork 8 is used. Because that test comes before the
							// mode-5 test, a connected device now in mode 5 with
							// mLastActiveDeviceMode still 2 keeps whatever art was already there.
							if(mDevice.ACTIVE_DEVICE_MODE == 2) {
								miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(mDevice.USB_PLAYBACK_ID));
								if(getSongName().equalsIgnoreCase(getResources().getString(R.string.demo_track_title)))
									miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
								
								miniAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
							} else if(mLastActiveDeviceMode == 2) {
								if((mDeviceManager != null) && (!mDeviceManager.isDeviceConnected())) {
									miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
								}
							} else if(mDevice.ACTIVE_DEVICE_MODE == 5) {
								miniAlbumArt.setImageResource(R.drawable.svg_ic_usb_audio_sources);
								miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}
						if (miniInfo2 != null) miniInfo2.setText(getArtistName());
						
						// The main art follows the same choice as the mini art; in mode 2 the
						// overlay icon is hidden, and in mode 5 it gets a computer image but stays
						// GONE.
						if (null != mAlbumArt){
							if(mDevice.ACTIVE_DEVICE_MODE == 2) {
								Log.d(TAG,"mDevice.USB_PLAYBACK_ID "+ mDevice.USB_PLAYBACK_ID);
								mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(mDevice.USB_PLAYBACK_ID));
								if(getSongName() != null && getSongName().equalsIgnoreCase(getResources().getString(R.string.demo_track_title)))
									mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
								
								mAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
								if (mIcon != null) mIcon.setVisibility(View.INVISIBLE);
							} else if(mLastActiveDeviceMode == 2) {
								if((mDeviceManager != null) && (!mDeviceManager.isDeviceConnected())) {
									mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
								}
							} else if(mDevice.ACTIVE_DEVICE_MODE == 5) {
								if (mAlbumArt != null) {
									mAlbumArt.setImageResource(R.drawable.svg_ic_usb_audio_sources);
									mAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
								}
								if (mIcon != null) {
									mIcon.setVisibility(View.GONE);
									mIcon.setImageResource(R.drawable.ic_computer);
									mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
								}
							}
						}
						
						// The badge is made visible on every call, including in mode 5, where
						// updateCurrentMode has just hidden it and getSongName returns an empty
						// string.
						if(null != tvAlphabet){
							tvAlphabet.setVisibility(View.VISIBLE);
							tvAlphabet.setText(DashboardItemManager.getAlphabet(getSongName()));
						}
						
						if(null != miniAlphabet){
							miniAlphabet.setVisibility(View.VISIBLE);
							miniAlphabet.setText(DashboardItemManager.getAlphabet(getSongName()));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "updateCurrentMusicName Failed", Toast.LENGTH_SHORT).show();
					}
		}
	}
	
	public void getSongElapsedTime(){
		// Only asks the remote manager for a new elapsed time; updateCurrentPosition reads
		// whatever USB_PLAYBACK_ELAPSE_TIME the device object holds.
		mDeviceManager.getRemoteManager().getSongElapsedTime();
	}
	
	public void updateDuration() {
		// startTimer may later overwrite this with Long.MAX_VALUE, which holds until the next call
		// here.
		mSongDuration = mDevice.USB_PLAYBACK_DURATION_TIME;
	}
	public void updateCurrentPosition() {
		mCurrentPosition = mDevice.USB_PLAYBACK_ELAPSE_TIME;
		// The position is cast to int for Utils.showTime, so it has to fit in an int.
		tvDisplaySongDuration.setText(Utils.showTime((int) mCurrentPosition));
	}
	public void setProgressDurationBar() {
		// The percent is computed in double and truncated: position 45000 of duration 180000 gives
		// 25. When either value is zero or negative, the bars keep their previous progress and
		// only a log line is written.
		if (mCurrentPosition > 0 && mSongDuration > 0) {
			int progressPercen = (int) ((double) mCurrentPosition
					/ (double) mSongDuration * 100);
			try {
				mProgressValue = progressPercen;
				progressDurationBar.setProgress(mProgressValue);
				if (miniSeekBar != null)	miniSeekBar.setProgress(mProgressValue);
				
				Log.d(TAG, "mCurrentPosition :"
						+ String.valueOf(mCurrentPosition));
				Log.d(TAG, "mSongDuration :" + String.valueOf(mSongDuration));
				Log.d(TAG, "mProgressValue :"
						+ String.valueOf(mProgressValue) + "%");
				Log.d(TAG, "position now :" + Utils.showTime((int) mCurrentPosition));
				Log.d(TAG, "song duration :" + Utils.showTime((int) mSongDuration));
			} catch (Exception e) {
				e.printStackTrace();
			}				
		} else {
			Log.d(TAG, "No Sound found or currently not PLAYING STATE");
		}
		
	}
	
	// for Timer , Running every 0.5 seconds
	/** timer to run every 0.5 sec, for progress bar refresh and position/time refresh
	 * 
	 * @param millisInFuture
	 * @param countDownInterval
	 */
	public void startNewTimer(long millisInFuture, long countDownInterval) {
		// CountDownTimer calls onTick every countDownInterval on the creating thread's looper;
		// startTimer passes Long.MAX_VALUE as the total, so ticks continue until stopTimer cancels
		// the timer.
		mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
					// While connected, each tick requests a new elapsed time and then shows the
					// value the device object holds. When disconnected, the tick blanks the time
					// text and stops the timer, yet still redraws the bars once from the last
					// position.
					try {
						if (!(mDeviceManager.isDeviceConnected())) {
							tvDisplaySongDuration.setText("");
							stopTimer();
						} else {
							getSongElapsedTime();
							updateCurrentPosition();
						}
						
						updateProgressBar((int) mCurrentPosition);

					} catch (Exception e) {
						e.printStackTrace();
					}				
			}
			@Override
			public void onFinish() {
				// Clears mTimer if the total ever elapses, so startTimer can create a new timer.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
			}

		};
		mTimer.start();
	}

	/** start timer
	 * 
	 * @param duration 			total duration of the current playing track
	 * @param interval 			interval to run
	 * @param position 			current playing position
	 * @param mCurrentPlayState current play state
	 */
	public void startTimer(long duration, long interval, long position, int mCurrentPlayState) {
		// Start Timer
		if (mTimer == null) {
			// Polling is started only in mode 2; other modes create no timer, and refreshUI has
			// already stopped any earlier one.
			if (mDevice.ACTIVE_DEVICE_MODE == 2) {
				if (mCurrentPlayState == 1) {
					Log.d(TAG, "*********************************");
					Log.d(TAG, "Is PLAYING STATE , Start New Timer ");
					Log.d(TAG, "********************************");
	
					// remainingDuration is logged and used to detect a position at or past the
					// end. For duration 180000 at position 180500 it is -500, so mSongDuration
					// becomes Long.MAX_VALUE, and updateProgressBar then yields 0 percent until
					// updateDuration runs again.
					long remainingDuration = duration - position;
					
					Log.d(TAG, "duration :" + Utils.showTime((int) duration));
					Log.d(TAG, "currentPos :" + Utils.showTime((int) position));
					Log.d(TAG, "remainingDuration :"	+ Utils.showTime((int) remainingDuration));
					Log.d(TAG,
							"remainingDuration in mili :"
									+ String.valueOf(remainingDuration));
					if(remainingDuration <= 0){
						// position at or past the end of the track
						mSongDuration = Long.MAX_VALUE;
					}				
					// Both loop settings start the same open-ended timer, so mIsRepeatOne does not
					// change polling here.
					if(mIsRepeatOne) {
						startNewTimer(Long.MAX_VALUE, interval);
					} else {
						startNewTimer(Long.MAX_VALUE, interval);
					}
	
				} else if (mCurrentPlayState == 2) {
					// States 2, -1 and 3 leave polling off with a log line; any other state also
					// starts nothing.
					stopTimer();
					Log.d(TAG, "*********************************");
					Log.d(TAG, "IS PAUSE STATE , Stop Timer ");
					Log.d(TAG,
							"********************************");
	
				} else if (mCurrentPlayState == -1) {
					stopTimer();
					Log.d(TAG, "*********************************");
					Log.d(TAG, "IS UNKNOWN STATE , Stop Timer ");
					Log.d(TAG,
							"********************************");
				} else if (mCurrentPlayState == 3) {
					stopTimer();
					Log.d(TAG, "*********************************");
					Log.d(TAG, "IS WAITING STATE , Stop Timer ");
					Log.d(TAG,
							"********************************");
				}
			}

		}

	}

	/** stop the timer
	 * 
	 */
	public void stopTimer() {
		// Cancelling and nulling together are what let startTimer create a new timer afterwards.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/** called by timer to update the progress bar
	 * 
	 * @param currentPos currentPosition
	 */
	public void updateProgressBar(int currentPos) {
		// Update mProgressValue
		try {
			// Same percent rule as setProgressDurationBar but without the positive-value guard:
			// position 90000 of 180000 gives 50, while a zero duration produces a double Infinity
			// or NaN that the int cast turns into Integer.MAX_VALUE or 0.
			mProgressValue = (int) ((double) currentPos / (double) mSongDuration * 100);
			progressDurationBar.setProgress(mProgressValue);
			if (miniSeekBar != null)	miniSeekBar.setProgress(mProgressValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * update Loop Mode, such as loop/shuffle button state
	 * 		shuffle and loop button disable for USB speaker
	 * 		and show play/shuffle info text
	 */
	public void updateLoopMode() {
		// Redraws loop and shuffle controls from the device modes. In mode 5 every model group
		// disables both buttons; modes other than 2 and 5 change nothing. For the non-AVATAR
		// groups it also resets mIsRepeatOne from the device, which the loop click handler
		// otherwise sets.
		if(mDevice != null) {
			if(DeviceUtils.isACE2C(mDevice.NAME) || DeviceUtils.isSKYHAWK(mDevice.NAME) 
					|| DeviceUtils.isAVENGER(mDevice.NAME)){
				
				if(mDevice.ACTIVE_DEVICE_MODE == 2) {
					// 1: repeat one, 2: repeat all, 3: shuffle
					switch(mDevice.USB_PLAYBACK_MODE){
					case 1:
						btnShuffle.setSelected(false);
						btnLoop.setImageResource(R.drawable.svg_btn_repeat_one_normal);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
						mIsRepeatOne = true;
						break;
					
					case 2:
						btnShuffle.setSelected(false);
						btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
						mIsRepeatOne = false;
						break;
		
					case 3:
						btnShuffle.setSelected(true);
						btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.shuffle));
						mIsRepeatOne = false;
						break;
		
					default:
						mIsRepeatOne = false;
						break;
					}
				} else if (mDevice.ACTIVE_DEVICE_MODE == 5) {
					btnShuffle.setEnabled(false);
					btnLoop.setEnabled(false);
				}
			} else if(DeviceUtils.isAVATAR(mDevice.NAME)){
				
				// For AVATAR, the loop image comes from USB_PLAYBACK_MODE and the shuffle state
				// from USB_SHUFFLE_MODE; the shuffle switch writes the info text last, so for
				// values 0 and 1 it decides between the play and shuffle labels.
				if(mDevice.ACTIVE_DEVICE_MODE == 2) {
					switch(mDevice.USB_PLAYBACK_MODE){
					case 0:
						btnLoop.setImageResource(R.drawable.svg_btn_loop_normal);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
						break;
		
					case 1:
						btnLoop.setImageResource(R.drawable.svg_btn_repeat_one_normal);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
						break;
					
					case 2:
						btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
						break;
						
					}
					
					switch(mDevice.USB_SHUFFLE_MODE){
					case 1:
						btnShuffle.setSelected(true);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.shuffle));
						break;
		
					case 0:
						btnShuffle.setSelected(false);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
						break;
		
					}
					
				} else if (mDevice.ACTIVE_DEVICE_MODE == 5) {
					btnShuffle.setEnabled(false);
					btnLoop.setEnabled(false);
				}
			} else{
				
				// Unlisted models share the three-model mapping; an unknown mode value only clears
				// mIsRepeatOne and leaves the images as they were.
				if(mDevice.ACTIVE_DEVICE_MODE == 2) {
					switch(mDevice.USB_PLAYBACK_MODE){
					case 1:
						btnShuffle.setSelected(false);
						btnLoop.setImageResource(R.drawable.svg_btn_repeat_one_normal);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
						mIsRepeatOne = true;
						break;
					
					case 2:
						btnShuffle.setSelected(false);
						btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.play));
						mIsRepeatOne = false;
						break;
		
					case 3:
						btnShuffle.setSelected(true);
						btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
						if (tvPlayInfo != null) tvPlayInfo.setText(getString(R.string.shuffle));
						mIsRepeatOne = false;
						break;
		
					default:
						mIsRepeatOne = false;
						break;
					}
				} else if (mDevice.ACTIVE_DEVICE_MODE == 5) {
					btnShuffle.setEnabled(false);
					btnLoop.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Mode 2 restores visibility and re-enables shuffle, loop and transport controls. Mode 5 blanks the texts, shows
	 * the USB source art and disables transport controls. mIsLastUSBSPK is changed only by these
	 * two modes and keeps its value through any other.
	 */
	private void updateCurrentMode() {
		// refreshUI calls this first, so the visibility and enabled states set here are in place
		// before updateCurrentMusicName and updateLoopMode adjust individual views.
		if (mDevice.ACTIVE_DEVICE_MODE == 2) {
			mIsLastUSBSPK = false;
			
			if (progressDurationBar != null) progressDurationBar.setVisibility(View.VISIBLE);
			if (btnPrevious != null) btnPrevious.setVisibility(View.VISIBLE);
			if (btnNext != null) btnNext.setVisibility(View.VISIBLE);
			if (tvSongName != null) tvSongName.setVisibility(View.VISIBLE);
			if (tvArtist != null) tvArtist.setVisibility(View.VISIBLE);
			if (tvDisplaySongDuration != null) tvDisplaySongDuration.setVisibility(View.VISIBLE);
			if (tvSource != null) tvSource.setText(getResources().getText(R.string.usb_playback));
			
			if (btnShuffle != null) btnShuffle.setEnabled(true);
			if (btnLoop != null)	btnLoop.setEnabled(true);
			if (btnPrevious != null) btnPrevious.setEnabled(true);
			if (btnNext != null) btnNext.setEnabled(true);
			if (btnPlayAndPause != null) btnPlayAndPause.setEnabled(true);
			
			if (miniAlphabet != null) miniAlphabet.setVisibility(View.VISIBLE);
			if (null != tvAlphabet) tvAlphabet.setVisibility(View.VISIBLE);
			
		} else if (mDevice.ACTIVE_DEVICE_MODE == 5) {
			// In mode 5 the main play/pause is disabled with the other transport buttons; the mini
			// player's play/pause is not disabled here and still reaches the click handler.
			mIsLastUSBSPK = true;
			
			if (miniInfo1 != null)	miniInfo1.setText("");
			if (miniInfo2 != null)	miniInfo2.setText("");
			if (miniAlbumArt != null) {
				miniAlbumArt.setImageResource(R.drawable.svg_ic_usb_audio_sources);
				miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
            if (progressDurationBar != null) progressDurationBar.setVisibility(View.INVISIBLE);
            if (tvSongName != null) {
            	tvSongName.setVisibility(View.VISIBLE);
            	tvSongName.setText("");
            }
            if (tvArtist != null) {
            	tvArtist.setVisibility(View.VISIBLE);
            	tvArtist.setText("");
            }
            if (tvDisplaySongDuration != null) tvDisplaySongDuration.setVisibility(View.INVISIBLE);
            if (tvSource != null) tvSource.setText(getResources().getText(R.string.usb_playback));
			
            if (btnShuffle != null) btnShuffle.setEnabled(false);
            if (btnLoop != null) {
        		Log.d(TAG, "btnLoop usbspk ");
            	btnLoop.setEnabled(false);
            }
            if (btnPrevious != null) btnPrevious.setEnabled(false);
			if (btnNext != null) btnNext.setEnabled(false);
			
            
            if (miniAlphabet != null) miniAlphabet.setVisibility(View.INVISIBLE);
            if (null != tvAlphabet) tvAlphabet.setVisibility(View.INVISIBLE);
            
			if (btnPlayAndPause != null) btnPlayAndPause.setEnabled(false);
			
		}
	}
	
	/** select the roar button only at roar level 4
	 * 
	 */
	public void updateTeraBassImage() {
		
		switch (mDevice.ROAR) {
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
		
	/** get song name to assign in:
	 * 		1. view - tvSongName.setText
	 * 		2. miniplayer - miniInfo1.setText
	 * 
	 * @return String of song name
	 */
	public String getSongName() {
		// Returns an empty string when disconnected and the last known mode was 5, either recorded
		// from a REFRESH_DEVICE_MODE broadcast or flagged by updateCurrentMode through
		// mIsLastUSBSPK. Otherwise the name starts as the demo track title and is replaced by
		// mode.
		Log.d(TAG, "mDeviceManager.isDeviceConnected =" + mDeviceManager.isDeviceConnected());
		Log.d(TAG, "mLastActiveDeviceMode =" + mLastActiveDeviceMode);
		Log.d(TAG, "mIsLastUSBSPK = " + mIsLastUSBSPK);
		
		if ((mDeviceManager != null) && (!mDeviceManager.isDeviceConnected())
				&& (mLastActiveDeviceMode == 5 || mIsLastUSBSPK)) return "";
		
		String songName = getResources().getString(R.string.demo_track_title);
		
		// Modes 1 and 31 use the SD card title with the file name as fallback, and may return null
		// when both are null.
		if ((mDevice.ACTIVE_DEVICE_MODE == 1) ||
			(mDevice.ACTIVE_DEVICE_MODE == 31)) {			
			songName = mDevice.SDCARD_PLAYBACK_TITLE;
			if(songName == null || songName.isEmpty())
				songName = mDevice.SDCARD_PLAYBACK_FILE_NAME;							
		} else if (mDevice.ACTIVE_DEVICE_MODE == 2) {
			// Mode 2 tries title, then file name, then the demo title: an empty title with file
			// name track01.mp3 yields track01.mp3. Modes not listed keep the demo title.
			songName = mDevice.USB_PLAYBACK_TITLE;
			
			if (songName == null || songName.isEmpty())
				songName = mDevice.USB_PLAYBACK_FILE_NAME;
			
			if (songName == null || songName.isEmpty())
				songName = getResources().getString(R.string.demo_track_title); // assign default song name
		} else if (mDevice.ACTIVE_DEVICE_MODE == 5 ||
					mDevice.ACTIVE_DEVICE_MODE == 13   || mDevice.ACTIVE_DEVICE_MODE == 21) {
			songName = "";		// blank top line
		} 
		
		return songName;		
	}
	
	/** Get Artist, store in tvArtist.setText
	 * 
	 * @return String of Artist name
	 */
	public String getArtistName() {
		// Uses the same offline rule and mode split as getSongName, with the unknown-artist string
		// as default. Only mode 2 replaces a null or empty artist with that default; modes 1 and
		// 31 return SDCARD_PLAYBACK_ARTIST as it is.
		String artistName = "";
		Log.d(TAG, "mDeviceManager.isDeviceConnected =" + mDeviceManager.isDeviceConnected());
		Log.d(TAG, "mLastActiveDeviceMode =" + mLastActiveDeviceMode);
		
		if ((mDeviceManager != null) && (!mDeviceManager.isDeviceConnected())
				&& (mLastActiveDeviceMode == 5 || mIsLastUSBSPK)) {
			Log.d(TAG, "return offline artist= " + artistName);
			return artistName;
		}
		
		artistName = getResources().getString(R.string.unknown_artist);

		if ((mDevice.ACTIVE_DEVICE_MODE == 1) ||
			(mDevice.ACTIVE_DEVICE_MODE == 31)) {			
			artistName = mDevice.SDCARD_PLAYBACK_ARTIST;
		} else if (mDevice.ACTIVE_DEVICE_MODE == 2) {
			artistName = mDevice.USB_PLAYBACK_ARTIST;
			if(artistName == null || artistName.isEmpty() || artistName.equalsIgnoreCase("")){
				artistName = getResources().getString(R.string.unknown_artist);				
			}	
		} else if (mDevice.ACTIVE_DEVICE_MODE == 5 || 
					mDevice.ACTIVE_DEVICE_MODE == 13   || 
					mDevice.ACTIVE_DEVICE_MODE == 21) {
			artistName = "";
		}
		
		Log.d(TAG, "return online artist= " + artistName);
		return artistName;
	}
	
	// for option menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the playlist item and runs onPrepareOptionsMenu at once, so its visibility is
		// right on first display.
		super.onCreateOptionsMenu(menu, null);
		inflater.inflate(R.menu.nowplaying_playlist, menu);
		mActionMenu = menu;
		
		if (mActionMenu != null) {
			onPrepareOptionsMenu(mActionMenu);
		}
	}
	
	/**
	 * Without the toolbar, the playlist item is shown only in mode 2. With the toolbar, it is
	 * hidden here because createToolbarMenu puts the item on the toolbar, which avoids two copies.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(menu != null) {
			if (mNowPlayingToolbar == null) {
			
				MenuItem menuItem = menu.findItem(R.id.nowplaying_playlistItem);
				
				if (menuItem != null && (mDevice.ACTIVE_DEVICE_MODE == 2)) {
					menuItem.setVisible(true);
					menuItem.setIcon(R.drawable.ic_icon_now_playing_list);
				} else {
					menuItem.setVisible(false);
				}
			} else {
				MenuItem menuItem = menu.findItem(R.id.nowplaying_playlistItem);
				if (menuItem != null) {
					menuItem.setVisible(false);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Any item chosen while disconnected only blinks the bottom bar. The playlist item opens
		// the now-playing list in nowplaying_container only in mode 2, tagged with its class name
		// plus .USBHOST. The superclass result is returned in every case, and toolbar clicks
		// arrive here too.
		if (mDeviceManager != null && mDeviceManager.isDeviceConnected()) {
			if (item.getItemId() == R.id.nowplaying_playlistItem) {
				if (mDevice.ACTIVE_DEVICE_MODE == 2) {
					MainActivity.pushFragment(
							getActivity(), 
							R.id.nowplaying_container, 
							new MusicNowPlayingListFragment(), 
							MusicNowPlayingListFragment.class.getName() + ".USBHOST",
							R.string.now_playing);						
				}
			}
		} else {
			MainActivity.blinkBottomBar(getActivity());
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void createToolbarMenu() {
		// Runs from onResume and inflates into the toolbar each time; destroyToolbarMenu clears
		// the menu in onPause, so items do not pile up. Toolbar clicks are routed through
		// onOptionsItemSelected, so both menus share one handler.
		if (mNowPlayingToolbar != null) {
			mNowPlayingToolbar.inflateMenu(R.menu.nowplaying_playlist);
			mNowPlayingToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return onOptionsItemSelected(item);
				}
			});
			prepareToolbarMenu();
		}
	}
	
	public void prepareToolbarMenu() {
		// Applies the mode-2 visibility rule of onPrepareOptionsMenu to the toolbar copy; it is
		// reached only from createToolbarMenu, after that method has checked the toolbar for null.
		if (mNowPlayingToolbar.getMenu().findItem(R.id.nowplaying_playlistItem) != null) {
			if (mNowPlayingToolbar != null) {
				Menu menu = mNowPlayingToolbar.getMenu();
				if (menu != null) {
					MenuItem menuItem = menu.findItem(R.id.nowplaying_playlistItem);
					
					if (menuItem != null && (mDevice.ACTIVE_DEVICE_MODE == 2)) {
						menuItem.setVisible(true);
						menuItem.setIcon(R.drawable.ic_icon_now_playing_list);
					} else {
						menuItem.setVisible(false);
					}
				}
			}
		}
	}
	
	public void destroyToolbarMenu() {
		// Removes the click listener and every menu item, leaving the toolbar empty until the next
		// createToolbarMenu.
		if (mNowPlayingToolbar != null) {
			mNowPlayingToolbar.setOnMenuItemClickListener(null);
			Menu menu = mNowPlayingToolbar.getMenu();
			if (menu != null) {
				menu.clear();
			}
		}
	}
	
    private void updateIcon() {
        // Runs on refresh and on connect and disconnect broadcasts. In every branch btnROAR ends
        // invisible; btnEQ is visible only while connected, except on SKYHAWK, where it is hidden
        // as well.
        if(mDevice != null) {
            if(DeviceUtils.isAVATAR(mDevice.NAME)|| (DeviceUtils.isAVENGER(mDevice.NAME))){
                if(btnROAR != null){
                    if(!mDeviceManager.isDeviceConnected()) {
                        btnROAR.setVisibility(View.INVISIBLE);
                    } else {
                        btnROAR.setVisibility(View.INVISIBLE);
                    }
                }
                if(btnEQ != null){
                    if(!mDeviceManager.isDeviceConnected()){
                        btnEQ.setVisibility(View.INVISIBLE);
                    } else {
                        btnEQ.setVisibility(View.VISIBLE);
                    }
                }
            } else if(DeviceUtils.isSKYHAWK(mDevice.NAME)){
                if(btnEQ != null) btnEQ.setVisibility(View.INVISIBLE);
                if(btnROAR != null) btnROAR.setVisibility(View.INVISIBLE);
            } else {
                if(btnROAR != null){
                    if(!mDeviceManager.isDeviceConnected()) {
                        btnROAR.setVisibility(View.INVISIBLE);
                    } else {
                        btnROAR.setVisibility(View.INVISIBLE);
                    }
                }
                if(btnEQ != null){
                    if(!mDeviceManager.isDeviceConnected()){
                        btnEQ.setVisibility(View.INVISIBLE);
                    } else {
                        btnEQ.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
