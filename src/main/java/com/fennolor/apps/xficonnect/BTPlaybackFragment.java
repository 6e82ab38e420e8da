/*
 * Drives the Bluetooth now-playing screen. It binds the buttons and labels of the inflated layout
 * and mirrors the connected SbxDevice's volume, mute, bass toggle and track metadata. Taps are
 * forwarded to the device manager's remote manager. onResume runs setup in a fixed order: bind
 * views, attach listeners, fetch the device, prepare LocalMusicManager, bind the hosting
 * activity's mini player, register a broadcast receiver, then refresh every indicator; onPause
 * undoes the receiver and mini player. The update methods read fields of mDevice and static
 * BLUETOOTH_* fields of LocalMusicManager, and broadcasts from the app logic re-run them whenever
 * those values change.
 */
package com.fennolor.apps.xficonnect;

import com.fennolor.apps.xficonnect.widget.dashboard.DashboardItemManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

public class BTPlaybackFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener 
{
	private static final String TAG = "XFIConnect.BluetoothFragment";
	
	/**
	 * View fields below are assigned in onInitialize from the fragment's own layout and stay null
	 * until the first onResume; several update methods dereference them without checks, so those
	 * methods must not run before onInitialize.
	 */
	ImageButton btnRec;
	ImageButton btnEQ;
	ImageButton btnROAR;
	
	ImageButton btnPlayAndPause;
	
	ImageButton btnNext;
	ImageButton btnPrevious;
	ImageButton btnShuffle;
	ImageButton btnLoop;
	ImageButton btnVolumeDown;
	ImageButton btnVolumeUp;
	ImageButton btnVolumeSelector;
	
	/* Music Information */
	LinearLayout mMusicInfo;
	TextView tvSongName;
	TextView tvArtist;
	TextView tvDisplaySongDuration;
	TextView tvAlphabet;
	TextView tvSource;
	ProgressBar progressDurationBar;
	ImageView mAlbumArt;
	
	SeekBar volumeSeekBar;
	
	/*variables only for here*/
	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;
	
	/**
	 * Pairs registerMainIntentReceiver with unregisterMainIntentReceiver so the receiver is added
	 * at most once and only removed when it was added.
	 */
	private boolean mIsBroadcastListenerRegistered = false;
	
	/* mini player */
	ImageView miniAlbumArt = null;
	ImageButton miniPlayPause = null;
	TextView miniInfo1 = null;
	TextView miniInfo2 = null;
	ProgressBar miniSeekBar = null;
	TextView miniAlphabet = null;
	
	/**
	 * Last MASTER_LEVEL copied into the seek bar by updateCurrentVolumeLevel.
	 */
	int mCurrentvolumeLevel = 0;
	
	protected Handler mHandler = new Handler();
	protected boolean mIsPlaying = false;
	/**
	 * True from onStartTrackingTouch until onStopTrackingTouch; while set, REFRESH.VOLUME_LEVEL
	 * broadcasts leave the seek bar alone so device echoes do not pull the thumb away from the
	 * user's drag.
	 */
	private boolean mIsChangingVolume = false;

	private LocalMusicManager mLocalMusicManager = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_now_playing, container ,false);
		return view;      
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// This lookup supplies mDevice to the first onInitialize call, which happens in onResume
		// before onResume fetches the device again.
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
		
		// onInitialize must precede addListener and every update below, since they use the view
		// fields it assigns.
		onInitialize();
		addListener();
		
		// Fetched again on each resume so the updates below and the click handlers use the
		// manager's current device.
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();
		
		mLocalMusicManager = LocalMusicManager.getInstance();
		// The singleton is handed the manager and device and then initialised with the activity;
		// updateMetadata and the play/pause branch read its static BLUETOOTH_* fields.
		mLocalMusicManager.setup(mDeviceManager, mDevice);
		if (mLocalMusicManager != null) 
		{
			mLocalMusicManager.init(getActivity());
			Log.d(TAG, "init mLocalMusicManager");
		}
		
		// The mini player is bound before updateMetadata so its title, artist, art and play state
		// are filled in the same pass; the receiver then delivers later changes.
		initMiniPlayer();
		registerMainIntentReceiver();
		
		//init UI
		refreshUI();
		
		//Volume range
		updateVolumeRange();
		
		updateTeraBassImage();
		
		updateMetadata();
		
		// Runs last so its enable/disable decision overrides the buttons onInitialize has just
		// enabled.
		APIChecking();
	}
	
	/**
	 * Only for devices matching isSKYHAWK, isCHRONOS or isTEXAS: below API 21 it disables
	 * previous, next and play/pause and hides the mini play/pause; on 21 and above it re-enables
	 * them. Other devices, or a null mDevice, keep onInitialize's state.
	 */
	private void APIChecking()
	{
		if (mDevice != null) 
		{
			if ((DeviceUtils.isSKYHAWK(mDevice.NAME)) || (DeviceUtils.isCHRONOS(mDevice.NAME)) || (DeviceUtils.isTEXAS(mDevice.NAME))) 
			{
				// For this device group the click handler always calls the remote manager's
				// mediaController methods and has no hardware-button fallback like other devices,
				// so the controls are turned off below API 21.
				if (android.os.Build.VERSION.SDK_INT < 21) 
				{
					/*disable reverse control media buttons if API version < 21*/
					if (btnPrevious != null) {
						btnPrevious.setEnabled(false);
					}
					if (btnNext != null) {
						btnNext.setEnabled(false);
					}
					if (btnPlayAndPause != null) {
						btnPlayAndPause.setEnabled(false);
					}
					if (miniPlayPause != null) {
						miniPlayPause.setVisibility(View.INVISIBLE);
					}
				}
				else {
					if (btnPrevious != null) {
						btnPrevious.setEnabled(true);
					}
					if (btnNext != null) {
						btnNext.setEnabled(true);
					}
					if (btnPlayAndPause != null) {
						btnPlayAndPause.setEnabled(true);
					}
					if (miniPlayPause != null) {
						miniPlayPause.setVisibility(View.VISIBLE);
					}
				}
			}
		}	
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause");
		
		// The receiver is removed first so no broadcast updates the screen while paused, then the
		// mini player is cleared and its references dropped.
		unregisterMainIntentReceiver();
		releaseMiniPlayer();
	}
	
	/**
	 * Re-reads volume, mute and connection state from mDevice and the manager; called on resume
	 * and for REFRESH_HW_BUTTON and REFRESH_VIEW broadcasts.
	 */
	public void refreshUI()
	{
		updateCurrentVolumeLevel();
		updateMuteState();
		updateIcon();
	}

	/**
	 * Binds views through getView(), so it needs the view from onCreateView, then applies the
	 * Bluetooth layout: progress bar, duration and record button hidden, loop and shuffle
	 * disabled, track buttons enabled.
	 */
	public void onInitialize()
	{
		Log.d(TAG, "onInitialize");
		
		mMusicInfo = ((LinearLayout)getView().findViewById(R.id.layout_MusicInfo));
		btnRec = ((ImageButton) getView().findViewById(R.id.imageButton_Recording));
		btnEQ = ((ImageButton) getView().findViewById(R.id.imageButton_SBXeffect));
		btnROAR = ((ImageButton) getView().findViewById(R.id.imageButton_Roar));
		btnPlayAndPause = ((ImageButton) getView().findViewById(R.id.imageButton_PlayPause));
		btnPrevious = ((ImageButton) getView().findViewById(R.id.imageButton_PreviousFile));
		btnNext = ((ImageButton) getView().findViewById(R.id.imageButton_NextFile));
		btnVolumeDown = ((ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeDown));
		btnVolumeUp = ((ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeUp));
		btnVolumeSelector = ((ImageButton) getView().findViewById(R.id.imageButton_volume_selector));
		volumeSeekBar = ((SeekBar) getView().findViewById(R.id.seekBar_MasterVolume));
		
		tvSongName = ((TextView) getView().findViewById(R.id.textView_InfoLine1));
		tvAlphabet = ((TextView) getView().findViewById(R.id.textView_alphabet));
		tvArtist = ((TextView) getView().findViewById(R.id.textView_InfoLine2));
		tvDisplaySongDuration = ((TextView) getView().findViewById(R.id.textView_InfoLine3));
		progressDurationBar = ((ProgressBar) getView().findViewById(R.id.progressBar_Music_Location));
		
		btnShuffle = ((ImageButton) getView().findViewById(R.id.imageButton_shuffle));
		tvSource = ((TextView) getView().findViewById(R.id.textView_InfoLineSource));
		mAlbumArt = ((ImageView) getView().findViewById(R.id.image_view_albumArt));
		btnLoop = ((ImageButton) getView().findViewById(R.id.imageButton_loop));
		/*Display BT UI*/
		progressDurationBar.setVisibility(View.INVISIBLE);
		
	    btnPrevious.setVisibility(View.VISIBLE);
	    btnNext.setVisibility(View.VISIBLE);
	    tvSongName.setVisibility(View.VISIBLE);
	    tvArtist.setVisibility(View.VISIBLE);
	    tvDisplaySongDuration.setVisibility(View.INVISIBLE);
		btnRec.setVisibility(View.INVISIBLE);
		
		btnLoop.setEnabled(false);
		btnShuffle.setEnabled(false);
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);
		btnPlayAndPause.setEnabled(true);
		
		// When DeviceUtils.isOptimusBT matches and ACTIVE_DEVICE_MODE equals 32, the source label
		// shows the gamerchat string; every other case shows the bluetooth string. mDevice must be
		// non-null here.
		if (DeviceUtils.isOptimusBT(mDevice.NAME) && mDevice.ACTIVE_DEVICE_MODE == 32)
		{
			if (tvSource != null) {
				tvSource.setText(getResources().getText(R.string.gamerchat));
			}
		} else
		{
			if (tvSource != null) {
				tvSource.setText(getResources().getText(R.string.bluetooth));
			}
		}
	}
	
	/**
	 * Resets the activity's mini player to a blank Bluetooth placeholder: default art, empty texts
	 * and letter, progress 0 of 100. Its play/pause button shares mOnclickListener, whose switch
	 * handles miniplayer_playpause the same as the main play/pause button.
	 */
	public void initMiniPlayer() {
		miniAlbumArt = (ImageView)getActivity().findViewById(R.id.miniplayer_albumart);
		if (miniAlbumArt != null) {
			miniAlbumArt.setImageResource(R.drawable.svg_bg_bluetooth);
			miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		miniPlayPause = (ImageButton)getActivity().findViewById(R.id.miniplayer_playpause);
		if (miniPlayPause != null) {
			miniPlayPause.setOnClickListener(mOnclickListener);
			miniPlayPause.setSelected(false);
			miniPlayPause.setVisibility(View.VISIBLE);
		}
		miniInfo1 = (TextView)getActivity().findViewById(R.id.miniplayer_info1);
		if (miniInfo1 != null) {
			miniInfo1.setText("");
		}
		miniInfo2 = (TextView)getActivity().findViewById(R.id.miniplayer_info2);
		if (miniInfo2 != null) {
			miniInfo2.setText("");
		}
		miniSeekBar = (ProgressBar)getActivity().findViewById(R.id.miniplayer_seekbar);
		
		if (miniSeekBar != null) {
			miniSeekBar.setProgress(0);
			miniSeekBar.setMax(100);
		}
		miniAlphabet = (TextView)getActivity().findViewById(R.id.miniplayer_alphabet);
		if (miniAlphabet != null) {
			miniAlphabet.setText("");
		}
	}
	
	/**
	 * Detaches the click listener and clears content before dropping each reference, so this
	 * fragment stops driving the shared mini player once paused and the button no longer calls
	 * into it.
	 */
	public void releaseMiniPlayer() {
		if (miniAlbumArt != null) {
			miniAlbumArt.setImageDrawable(null);
			miniAlbumArt = null;
		}
		if (miniPlayPause != null) {
			miniPlayPause.setOnClickListener(null);
			miniPlayPause = null;
		}
		if (miniInfo1 != null) {
			miniInfo1.setText("");
			miniInfo1 = null;
		}
		if (miniInfo2 != null) {
			miniInfo2.setText("");
			miniInfo2 = null;
		}
		if (miniSeekBar != null) {
			miniSeekBar.setProgress(0);
			miniSeekBar = null;
		}
		if (miniAlphabet != null) {
			miniAlphabet.setText("");
			miniAlphabet = null;
		}
	}
	
	
	/**
	 * Every button shares mOnclickListener, which dispatches on view id; only volume-down also
	 * gets a long-click listener, for mute. Called on every resume, and each call replaces the
	 * previous listeners.
	 */
	public void addListener()
	{
		btnRec.setOnClickListener(mOnclickListener);
		btnEQ.setOnClickListener(mOnclickListener);
		btnROAR.setOnClickListener(mOnclickListener);
		btnPrevious.setOnClickListener(mOnclickListener);
		btnNext.setOnClickListener(mOnclickListener);
		btnPlayAndPause.setOnClickListener(mOnclickListener);
		btnVolumeDown.setOnClickListener(mOnclickListener);
		btnVolumeUp.setOnClickListener(mOnclickListener);
		btnVolumeDown.setOnLongClickListener(mOnLongCLickListener);
		
		volumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
	}
	
	private void registerMainIntentReceiver()
	{
		if (!mIsBroadcastListenerRegistered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
			// Registered on the activity, so unregistration in onPause goes through getActivity()
			// as well.
			getActivity().registerReceiver(mIntentActionReceiver, filter);
		}
		mIsBroadcastListenerRegistered = true;
	}
	
	private void unregisterMainIntentReceiver()
	{
		if (mIsBroadcastListenerRegistered)
		{
			getActivity().unregisterReceiver(mIntentActionReceiver);
		}
		mIsBroadcastListenerRegistered = false;
	}
	
	private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Dispatches on the action string; battery, button-enable and button-state actions
			// only log, while the rest re-run the matching update method.
			String action = intent.getAction();
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
			{
				Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
				// The seek bar is skipped during a drag, but the mute indicator is still
				// refreshed.
				if (mIsChangingVolume == false)
				{
    				updateCurrentVolumeLevel();
				}
				updateMuteState();
			} 
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE"))
			{
				Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL_RANGE");
				updateVolumeRange();
			} 
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON"))
			{
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
    			refreshUI();
    			updateTeraBassImage();
			} 
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO"))
			{
				Log.d(TAG, "ACTION_REFRESH_BATTERY_INFO");
			} 
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) 
			{
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
			} 
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE"))
			{
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_STATE");
			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
			{
				Log.d(TAG, "ACTION_REFRESH_VIEW");
				refreshUI();
				updateTeraBassImage();
			} 
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA"))
			{
				Log.d(TAG, "ACTION_REFRESH_MUSIC_METADATA");
				updateMetadata();
			} 
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected"))
			{
				Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");
				updateIcon();
			}
	        else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected"))
	        {
	            Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
	            updateIcon();
	        }
		}
	};

	/**
	 * Every tap first checks the connection; when disconnected it blinks the bottom bar and sends
	 * nothing to the device.
	 */
	public View.OnClickListener mOnclickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// if device is not connected, blink the bottom bar instead
			if (!mDeviceManager.isDeviceConnected())
			{
				MainActivity.blinkBottomBar(getActivity());
				return;
			}

			switch (v.getId())
			{
				// Transport depends on the device: isMegatronOptimusBT uses play/pause, the
				// isSKYHAWK/isCHRONOS/isTEXAS group uses mediaController calls, isAVENGER sends a
				// hardware button macro, and others use mediaController on API 21+ or the macro
				// below it. Where play state is consulted, BLUETOOTH_PLAYSTATE 3 pauses and any
				// other value plays; for example, state 2 leads to mediaControllerPlay.
				case R.id.imageButton_PlayPause:
				case R.id.miniplayer_playpause:
					if (mDevice != null) 
					{
						if (mDeviceManager != null) 
						{
							Log.d(TAG, "mDevice.NAME " + mDevice.NAME);
							if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
							{
								if(LocalMusicManager.BLUETOOTH_PLAYSTATE == 3)
								{
									mDeviceManager.getRemoteManager().pause();
								} else 
								{
									mDeviceManager.getRemoteManager().play();
								}
							} 
							else if (DeviceUtils.isSKYHAWK(mDevice.NAME) || (DeviceUtils.isCHRONOS(mDevice.NAME)) || (DeviceUtils.isTEXAS(mDevice.NAME))) 
							{
								if(LocalMusicManager.BLUETOOTH_PLAYSTATE == 3)
								{
									mDeviceManager.getRemoteManager().mediaControllerPause();
								} else if(LocalMusicManager.BLUETOOTH_PLAYSTATE == 2)
								{
									mDeviceManager.getRemoteManager().mediaControllerPlay();
								} else if(LocalMusicManager.BLUETOOTH_PLAYSTATE == 1)
								{
									mDeviceManager.getRemoteManager().mediaControllerPlay();
								} else {
									mDeviceManager.getRemoteManager().mediaControllerPlay();
								}
							} 
							else if (DeviceUtils.isAVENGER(mDevice.NAME)) 
							{
								// Play state is not consulted on this path; the same macro id 7
								// and command 1 are used for the previous and next macros.
								singleStateButtonSet(7, HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), 1);
							}
							else
							{
								if (android.os.Build.VERSION.SDK_INT >= 21) 
								{
									if(LocalMusicManager.BLUETOOTH_PLAYSTATE == 3)
									{
										mDeviceManager.getRemoteManager().mediaControllerPause();
									} else if(LocalMusicManager.BLUETOOTH_PLAYSTATE == 2)
									{
										mDeviceManager.getRemoteManager().mediaControllerPlay();
									} else if(LocalMusicManager.BLUETOOTH_PLAYSTATE == 1) 
									{
										mDeviceManager.getRemoteManager().mediaControllerPlay();
									} else {
										mDeviceManager.getRemoteManager().mediaControllerPlay();
									}
								} 
								else
								{
									// use the button protocol if API version < 21
									singleStateButtonSet(7, HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), 1);
								}
							}
						}
					}
					break;
				case R.id.imageButton_PreviousFile:
					if (mDevice != null) 
					{
						if (mDeviceManager != null) 
						{
							if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) 
							{
									mDeviceManager.getRemoteManager().previous();
							} 
							else if (DeviceUtils.isSKYHAWK(mDevice.NAME) || (DeviceUtils.isCHRONOS(mDevice.NAME)) || (DeviceUtils.isTEXAS(mDevice.NAME))) 
							{
							    Log.d(TAG, "[imageButton_NextFile] called next");
								mDeviceManager.getRemoteManager().mediaControllerPrevious();
							} 
							else
							{
								if (android.os.Build.VERSION.SDK_INT >= 21) {
									mDeviceManager.getRemoteManager().mediaControllerPrevious();
								} 
								else
								{
									// use the button protocol if API version < 21
									singleStateButtonSet(7, HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getValue(), 1);
								}
							}
						}
					}
					break;
				case R.id.imageButton_NextFile:
				   if (mDevice != null) 
					{
						if (mDeviceManager != null) 
						{
				    		if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) 
				    		{
				    				mDeviceManager.getRemoteManager().next();
				    			
				    		} 
				    		else if (DeviceUtils.isSKYHAWK(mDevice.NAME) || (DeviceUtils.isCHRONOS(mDevice.NAME)) || (DeviceUtils.isTEXAS(mDevice.NAME))) 
				    		{
					            Log.d(TAG, "[imageButton_NextFile] called next");
					            mDeviceManager.getRemoteManager().mediaControllerNext();
				    		} 
				    		else 
				    		{
				    			if (android.os.Build.VERSION.SDK_INT >= 21) {
				    				mDeviceManager.getRemoteManager().mediaControllerNext();
								} else {
									// use the button protocol if API version < 21
									singleStateButtonSet(7, HardwareButton.BUTTONS.MP3_NEXT_TRACK.getValue(), 1);
								}
				    		}
						}
					}
					break;
				case R.id.imageButton_MasterVolumeDown:
					if (mDeviceManager != null)
					{
						mDeviceManager.getRemoteManager().setVolumeDown();
						updateCurrentVolumeLevel();
						updateMuteState();
					}
					
					// Reports volume as a percentage with integer division, read after the volume
					// call; for example, MASTER_LEVEL 7 with MASTER_LEVEL_MAX 30 gives 700 / 30 =
					// 23. Any Throwable, including division by zero or a null device, is caught so
					// analytics cannot break the click.
					try {
						int vol = mDevice.MASTER_LEVEL * 100 / mDevice.MASTER_LEVEL_MAX;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), vol);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				case R.id.imageButton_MasterVolumeUp:
					if (mDeviceManager != null) 
					{
						mDeviceManager.getRemoteManager().setVolumeUp();
						updateCurrentVolumeLevel();
						updateMuteState();
					}
					
					try {
						int vol = mDevice.MASTER_LEVEL * 100 / mDevice.MASTER_LEVEL_MAX;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), vol);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				case R.id.imageButton_Recording:
					Log.d(TAG, "imageButton_Recording");
					mDeviceManager.getRemoteManager().setDeviceMode(13);
					break;
				case R.id.imageButton_SBXeffect:
					Log.d(TAG, "imageButton_SBXeffect");
					MainActivity.gotoSbxProfilePage(getActivity(), R.id.nowplaying_container);
					break;
				// Toggles the bass effect, then stores mDevice.ROAR in the selected profile's
				// effect data under the name PersonalSound, saves it as custom slot 0 for this
				// device name, reloads effects and cards, and selects PersonalSound. Analytics is
				// sent only for ROAR 4, reported as true, and ROAR 0, reported as false.
				case R.id.imageButton_Roar:
					if (mDeviceManager != null)
					{
						mDeviceManager.getRemoteManager().toggleTeraBass();
						
						/* save PersonalSound as current selected effect */
						SoundProfileEffectData data = SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(getActivity()));
						data.mRoar = mDevice.ROAR;
						data.mName = "PersonalSound";
						PreferencesUtils.setCustom(getActivity(), 0, mDevice.NAME, data);
						SbxEffectsManager.SpeakerSoundProfileEffects.loadEffects(getActivity());
						SbxCardsManager.SbxProfileMainCards.loadValues(getActivity());
						SbxCardsManager.SbxProfileMainCards.setSelectedValue(getActivity(), "PersonalSound");
						
						switch (mDevice.ROAR) {
						case 4:
							try {
								AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(), 0, true);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							break;
						case 0:
							try {
								AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(), 0, false);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
					break;
			}
		}
	};
	
	/**
	 * Returns true on every path, so the long press is consumed on both the connected and
	 * disconnected paths; a long press on volume-down mutes and refreshes the level and mute
	 * indicator.
	 */
	public View.OnLongClickListener mOnLongCLickListener = new View.OnLongClickListener() 
	{
		@Override
		public boolean onLongClick(View v) 
		{
			// if device is not connected, blink the bottom bar instead
			if (!mDeviceManager.isDeviceConnected())
			{
				MainActivity.blinkBottomBar(getActivity());
				return true;
			}		
			
			switch (v.getId())
			{
				case R.id.imageButton_MasterVolumeDown:
					Log.d(TAG, "imageButton_MasterVolumeDown for Long click Listener");
					mDeviceManager.getRemoteManager().setVolumeMute();
					updateCurrentVolumeLevel();
					updateMuteState();
					break;
			}
			return true;
		}				
	};
	
	public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		// Disconnected with a user drag: blink the bar and snap back to MASTER_LEVEL. Connected
		// with a user drag: send progress straight to setVolume, so the seek bar's max must match
		// the device scale. Connected programmatic change: re-pin to MASTER_LEVEL, which calls
		// back only if the value differs.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// if device is not connected, blink the bottom bar and restore the level
			if (!mDeviceManager.isDeviceConnected())
			{
				if (fromUser)
				{
					MainActivity.blinkBottomBar(getActivity());
					volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
					return;
				}
			}
			else 
			{				
				if (fromUser)
				{
					mDeviceManager.getRemoteManager().setVolume(progress);
					updateMuteState();
					Log.d(TAG,"setVolume :" + String.valueOf(progress));
				} 
				else
				{
					volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
				}
			}
		}

      	@Override
      	public void onStartTrackingTouch(SeekBar seekBar)
      	{
      		// Starts suppressing broadcast-driven seek bar updates for the duration of the drag.
      		mIsChangingVolume = true;
      	}
      	
      	@Override
      	public void onStopTrackingTouch(SeekBar seekBar)
      	{
      		// The volume percentage is reported once per drag here, not on every progress step;
      		// the flag is cleared after that attempt.
      		try {
				if (mDevice != null) {
					int vol = mDevice.MASTER_LEVEL * 100 / mDevice.MASTER_LEVEL_MAX;
					AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), vol);
				} else {
					return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
      		mIsChangingVolume = false;
		}
	};
	
	AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			Log.d(TAG, " onAudioFocusChange : " + focusChange);
		}
	};
	
	/**
	 * Sets the seek bar scale: fixed at 30 for isMegatronOptimusBT; otherwise MASTER_LEVEL_MAX
	 * when positive, else 100. For example, a reported max of 0 gives 100. Called on resume and
	 * for REFRESH.VOLUME_LEVEL_RANGE.
	 */
	public void updateVolumeRange()
	{
		if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
		{
			volumeSeekBar.setMax(30);
		}else 
		{
			if (mDevice.MASTER_LEVEL_MAX > 0)
			{
				volumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX);
			} else
			{
				volumeSeekBar.setMax(100);
			}
		}
		
	}
	
	/**
	 * Copies MASTER_LEVEL into the field and the seek bar; the bar clamps to its range, so level
	 * 40 on a max of 30 shows 30.
	 */
	public void updateCurrentVolumeLevel()
	{
		mCurrentvolumeLevel = mDevice.MASTER_LEVEL;
		Log.d(TAG, "updateCurrentVolumeLevel " + mCurrentvolumeLevel);
		
        Log.d(TAG+" Current Volume Progress" ,String.valueOf(volumeSeekBar.getProgress()));
        volumeSeekBar.setProgress(mCurrentvolumeLevel);
        Log.d(TAG+" Current Master Volume" ,String.valueOf(mCurrentvolumeLevel));
	}
	
	/**
	 * Volume-down's selected state shows mute, which pairs with its long-press mute action.
	 */
	public void updateMuteState()
	{
		if(mDevice.MASTER_MUTE) 
		{
			btnVolumeDown.setSelected(true);
		} 
		else 
		{
			btnVolumeDown.setSelected(false);
		}
	}
	
	/**
	 * Sends one hardware-button macro through the remote manager; nothing is sent when the manager
	 * is null.
	 */
	private void singleStateButtonSet(int macroId, int button, int command)
	{
		if (mDeviceManager != null)
		{
			Log.d(TAG, "singleStateButtonSet]");
			mDeviceManager.getRemoteManager().setSingleStateButton(macroId, button, command);
		}
	}
	
	/**
	 * Interface callback for the fragment itself; it does nothing.
	 */
	@Override
	public void onAudioFocusChange(int focusChange)
	{
	}
		
	/**
	 * The bass button is selected only when ROAR equals 4; values 0 to 3 and any other value leave
	 * it unselected, matching the values the Roar click reports.
	 */
	public void updateTeraBassImage()
	{
		switch(mDevice.ROAR)
		{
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
	 * Title and artist come from LocalMusicManager statics; null or empty values fall back to
	 * demo_track_title and unknown_artist, for both the main screen and the mini player when it is
	 * bound.
	 */
	private void updateMetadata() {
	    if (tvArtist != null) 
	    {
            if (LocalMusicManager.BLUETOOTH_ARTIST != null && !LocalMusicManager.BLUETOOTH_ARTIST.equalsIgnoreCase("")) 
            {//bt artist is not null
                tvArtist.setText(LocalMusicManager.BLUETOOTH_ARTIST);
            } 
            else 
            {
                tvArtist.setText(getString(R.string.unknown_artist));
            }
        }
        
        if (DeviceUtils.isAVATAR(mDevice.NAME)) {
            tvSongName.setSelected(true);
        } 
        else 
        {
            tvSongName.setSelected(false);
        }

        if (tvSongName != null) {
            if (LocalMusicManager.BLUETOOTH_TITLE != null && !LocalMusicManager.BLUETOOTH_TITLE.equalsIgnoreCase(""))
            {
                tvSongName.setText(LocalMusicManager.BLUETOOTH_TITLE);
            } 
            else 
            {
                tvSongName.setText(R.string.demo_track_title);
            }
        }

        if (miniInfo2 != null) 
        {
            if (LocalMusicManager.BLUETOOTH_ARTIST != null && !LocalMusicManager.BLUETOOTH_ARTIST.equalsIgnoreCase("")) {
                miniInfo2.setText(LocalMusicManager.BLUETOOTH_ARTIST);
            } 
            else
            {
                miniInfo2.setText(getString(R.string.unknown_artist));
            }
        }
        if (miniInfo1 != null) 
        {
            if (LocalMusicManager.BLUETOOTH_TITLE != null && !LocalMusicManager.BLUETOOTH_TITLE.equalsIgnoreCase("")) 
            {
                miniInfo1.setText(LocalMusicManager.BLUETOOTH_TITLE);
            } 
            else 
            {
                miniInfo1.setText(R.string.demo_track_title);
            }
        }
        
        // With a bitmap, it is shown centre-cropped and the letter badges are hidden. Without one,
        // the badges show and generated art is picked: an empty title uses assignAlbumArt(8) and
        // the letter "D"; otherwise the index is title length plus artist length, so "Hello" and
        // "Artist" give 5 + 6 = 11, with the letter from getAlphabet(title).
        if(mMusicInfo != null)
        {
            if (LocalMusicManager.BLUETOOTH_ALBUM_ART != null) 
            {
                BitmapDrawable d = new BitmapDrawable(getResources(), LocalMusicManager.BLUETOOTH_ALBUM_ART);
                mAlbumArt.setImageDrawable(d);
                mAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (miniAlbumArt != null) miniAlbumArt.setImageBitmap(LocalMusicManager.BLUETOOTH_ALBUM_ART);
                if (miniAlbumArt != null) miniAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (miniAlphabet != null) miniAlphabet.setVisibility(View.INVISIBLE);
                tvAlphabet.setVisibility(View.INVISIBLE);
            } 
            else
            {
                if (miniAlphabet != null) miniAlphabet.setVisibility(View.VISIBLE);
                tvAlphabet.setVisibility(View.VISIBLE);
                if (LocalMusicManager.BLUETOOTH_TITLE != null && LocalMusicManager.BLUETOOTH_ARTIST != null) 
                {//bt title and artist is not null
                    if (LocalMusicManager.BLUETOOTH_TITLE.equals("")) 
                    {//bt title is blank
                        if (miniAlbumArt != null) miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
                        mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
                        mAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (miniAlbumArt != null) miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                        Log.d(TAG, "[BLUETOOTH_TITLE] blank");
                        if (miniAlphabet != null) miniAlphabet.setText("D");
                        tvAlphabet.setText("D");
                    } 
                    else 
                    {
                        if (miniAlbumArt != null) miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(LocalMusicManager.BLUETOOTH_TITLE.length() + LocalMusicManager.BLUETOOTH_ARTIST.length()));
                        mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(LocalMusicManager.BLUETOOTH_TITLE.length() + LocalMusicManager.BLUETOOTH_ARTIST.length()));
                        mAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (miniAlbumArt != null) miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                        Log.d(TAG, "[BLUETOOTH_TITLE] " + LocalMusicManager.BLUETOOTH_TITLE);
                        if (miniAlphabet != null) miniAlphabet.setText(DashboardItemManager.getAlphabet(LocalMusicManager.BLUETOOTH_TITLE));
                        tvAlphabet.setText(DashboardItemManager.getAlphabet(LocalMusicManager.BLUETOOTH_TITLE));
                    }                 
                } 
                else 
                {//bt title or artist is null
                    // When title or artist is null, a random index from 0 to 23 is used
                    // (Math.random() * 24 truncated), so the art can change on every refresh.
                    int artIndex = (int) (Math.random() * 24);
                    if (miniAlbumArt != null) miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(artIndex));
                    mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(artIndex));
                    mAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (miniAlbumArt != null) miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (miniAlphabet != null) miniAlphabet.setText("");                 
                }
            }
        }
        
        // Play state 2 clears and 3 sets the selected state of both play/pause buttons; any other
        // value leaves them unchanged. The same value 3 makes the click handler pause.
        switch (LocalMusicManager.BLUETOOTH_PLAYSTATE) 
        {
        
        case 2:
            Log.d(TAG, "[updateMetadata] 2");
            if (btnPlayAndPause != null) 
            {
                btnPlayAndPause.setSelected(false);
            }
            if (miniPlayPause != null) 
            {
                miniPlayPause.setSelected(false);
            }
            break;
        case 3:
            Log.d(TAG, "[updateMetadata] 3");
            if (btnPlayAndPause != null) 
            {
                btnPlayAndPause.setSelected(true);
            }
            if (miniPlayPause != null) 
            {
                miniPlayPause.setSelected(true);
            }
            break;
        }
    }
	
	/**
	 * Nothing happens when mDevice is null. The bass button is set invisible whether or not a
	 * device is connected, and the EQ button is visible only while connected; called on resume and
	 * on connect and disconnect broadcasts.
	 */
	private void updateIcon()
    {
	    if (mDevice != null ) 
	    {
	        if(btnROAR != null) 
	        {
	            if(!mDeviceManager.isDeviceConnected())
	            {
	                btnROAR.setVisibility(View.INVISIBLE);
	            } 
	            else 
	            {
                    btnROAR.setVisibility(View.INVISIBLE);
	            }
	        }

	        if(btnEQ != null) 
	        {
	            if(!mDeviceManager.isDeviceConnected())
	            {
	                btnEQ.setVisibility(View.INVISIBLE);
	            } 
	            else
	            {
                    btnEQ.setVisibility(View.VISIBLE);
	            }
	        }
	    }
    }
}
