/*
 * Shows a Bluetooth now-playing screen for the connected speaker and turns its buttons and seek
 * bar into commands sent through the device manager's remote manager. Each onResume finds the
 * views, attaches listeners, fetches the current device, prepares LocalMusicManager and the
 * activity's mini player, and registers a broadcast receiver. Broadcasts then redraw the volume,
 * mute, icons and track metadata from fields on mDevice and static fields on LocalMusicManager.
 * onPause undoes the receiver and mini-player steps. Which command is sent, and which volume scale
 * is used, depends on the device model as tested by DeviceUtils on mDevice.NAME.
 */
package com.fennolor.apps.xficonnect;

import com.fennolor.apps.xficonnect.widget.dashboard.DashboardItemManager;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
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

public class BluetoothFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener{
	
	private static final String TAG = "XFIConnect."+BluetoothFragment.class.getSimpleName();

	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;

	/**
	 * Tracks whether mIntentActionReceiver is registered, so that register and unregister each
	 * happen once per resume/pause pair.
	 */
	private boolean mIsBroadcastListenerRegistered = false;

	/**
	 * Controls in the fragment's own layout. onInitialize fills them in, so they are null until
	 * the first onResume.
	 */
	ImageButton 
	btnROAR,
	btnEQ,
	btnVolumeDown,
	btnVolumeUp,			
	btnRec,
	btnPrevious,	
	btnNext,
	btnPlayAndPause,
	btnShuffle,
	btnLoop;

	LinearLayout mMusicInfo;
	TextView tvSongName;
	TextView tvAlphabet;
	TextView tvArtist;
	TextView tvDisplaySongDuration;
	TextView tvSource;
	ProgressBar progressDurationBar;
	ImageView mAlbumArt;

	SeekBar volumeSeekBar;
	
	/**
	 * Views of the mini player in the hosting activity's layout. initMiniPlayer binds them on
	 * resume and releaseMiniPlayer clears them on pause, so code that uses them must check for
	 * null.
	 */
	ImageView miniAlbumArt = null;
	ImageButton miniPlayPause = null;
	TextView miniInfo1 = null;
	TextView miniInfo2 = null;
	ProgressBar miniSeekBar = null;
	TextView miniAlphabet = null;
	
	/**
	 * Last master level read from mDevice by updateCurrentVolumeLevel. It is the target value of
	 * the seek bar animation.
	 */
	int mCurrentvolumeLevel = 0;
	
	protected Handler mHandler = new Handler();
	protected boolean mIsPlaying = false;
	
	/**
	 * True while the user is dragging the volume seek bar. While it is set, volume-level
	 * broadcasts skip updateCurrentVolumeLevel, so the device's reported level cannot move the
	 * thumb under the user's finger.
	 */
	private boolean mIsChangingVolume = false;
	private LocalMusicManager mLocalMusicManager = null;
	

	/**
	 * Sends each registered action to the matching UI refresh. Actions not listed in an if branch
	 * reach no branch and do nothing.
	 */
	private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Mute is refreshed even during a drag; only the seek bar position waits for the drag
			// to end.
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
			{
				Log.d(TAG,"ACTION_REFRESH_VOLUME_LEVEL");

				if (!mIsChangingVolume)
				{
					updateCurrentVolumeLevel();
				}

				updateMuteState();
			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE"))
			{
				Log.d(TAG,"ACTION_REFRESH_VOLUME_LEVEL_RANGE");
				updateVolumeRange();
			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON"))
			{
				Log.d(TAG,"ACTION_REFRESH_HW_BUTTON");

				// A hardware button press can change both volume and ROAR state, so both the
				// general refresh and the ROAR image update run.
				refreshUI();
				updateTeraBassImage();
			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO"))
			{
				Log.d(TAG,"ACTION_REFRESH_BATTERY_INFO");

			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE"))
			{
				Log.d(TAG,"ACTION_REFRESH_HW_BUTTON_ENABLE");
			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE"))
			{
				Log.d(TAG,"ACTION_REFRESH_HW_BUTTON_STATE");		
			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
			{
				Log.d(TAG,"ACTION_REFRESH_VIEW");

				refreshUI();
				updateTeraBassImage();		
			}

			else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA"))
			{
				Log.d(TAG,"ACTION_REFRESH_MUSIC_METADATA");
				updateMetadata();
			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected"))
			{
				Log.d(TAG,"ACTION_ON_DEVICE_CONNECTED");
				// Connect and disconnect only change which icons are visible.
				updateIcon();
			}
			else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected"))
			{
				Log.d(TAG,"ACTION_ON_DEVICE_DISCONNECTED");
				updateIcon();
			}					
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The view is not attached here (false) because the fragment manager attaches the returned
		// view. Child views are looked up later in onInitialize via getView().
		View v = inflater.inflate(R.layout.fragment_now_playing, container, false);


		
		return v;
	}


	public void onAudioFocusChange(int focusChange)
	{

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// These are fetched again in onResume, so after each resume the fields hold the manager's
		// current device.
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();	

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG,"onResume");

		// The order matters. onInitialize needs getView() and fills the button fields, and
		// addListener dereferences those fields, so swapping the two calls would throw a
		// NullPointerException.
		onInitialize();				
		addListener();

		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();

		// The LocalMusicManager singleton is given the current manager and device before init, so
		// it works with the device fetched just above.
		mLocalMusicManager = LocalMusicManager.getInstance();

		mLocalMusicManager.setup(mDeviceManager, mDevice);

		if(mLocalMusicManager !=null)
		{
			mLocalMusicManager.init(getActivity());
			Log.d(TAG,"init mLocalMusicManager");
		}

		// Done before registering the receiver and calling updateMetadata, so the first metadata
		// pass can also fill in the mini player.
		initMiniPlayer();

		registerMainIntentReceiver();
	
		refreshUI();

		updateVolumeRange();
		updateTeraBassImage();
		updateMetadata();
		// Runs last so it can override the enabled state that onInitialize just gave to the
		// transport buttons.
		APIChecking();
	}
	
	/**
	 * For SKYHAWK, CHRONOS and TEXAS, the transport controls depend on the platform level. Below
	 * API 21 previous, next and play/pause are disabled and the mini play/pause is hidden. From
	 * API 21 up they are enabled and shown. Other models are left as onInitialize set them.
	 * Nothing happens when mDevice is null.
	 */
	private void APIChecking() {
		if(null != mDevice){
		if(DeviceUtils.isSKYHAWK(mDevice.NAME) || DeviceUtils.isCHRONOS(mDevice.NAME) || DeviceUtils.isTEXAS(mDevice.NAME) ){
			if(android.os.Build.VERSION.SDK_INT < 21)
			{
				if(btnPrevious !=null)  btnPrevious.setEnabled(false);
				if(btnNext !=null ) btnNext.setEnabled(false);
				if(btnPlayAndPause !=null) btnPlayAndPause.setEnabled(false);
				if(miniPlayPause !=null) miniPlayPause.setVisibility(View.INVISIBLE);
			}
			else
			{
				if(btnPrevious !=null)  btnPrevious.setEnabled(true);
				if(btnNext !=null ) btnNext.setEnabled(true);
				if(btnPlayAndPause !=null) btnPlayAndPause.setEnabled(true);
				if(miniPlayPause !=null) miniPlayPause.setVisibility(View.VISIBLE);
			}		
		
		}
		}
	}
	
	

	@Override
	public void onStop() {

		super.onStop();

	}

	@Override
	public void onPause() {

		super.onPause();
		Log.d(TAG,"onPause");
		// Undoes the two onResume steps that touch the activity: the receiver and the mini-player
		// views.
		unregisterMainIntentReceiver();
		releaseMiniPlayer();

	}

	/**
	 * Redraws the volume position, the mute state and the icon visibility from the current mDevice
	 * fields.
	 */
	public  void refreshUI()
	{
		updateCurrentVolumeLevel();
		updateMuteState();
		updateIcon();
	}


	public void onInitialize()
	{
		Log.d(TAG,"onInitialize");

		// Every lookup goes through getView(), so this must run after onCreateView has returned a
		// view.
		mMusicInfo = (LinearLayout)getView().findViewById(R.id.layout_MusicInfo);
		btnRec = (ImageButton)getView().findViewById(R.id.imageButton_Recording);
		btnEQ = (ImageButton)getView().findViewById(R.id.imageButton_SBXeffect);
		btnROAR  = (ImageButton)getView().findViewById(R.id.imageButton_Roar);	
		btnPlayAndPause = (ImageButton)getView().findViewById(R.id.imageButton_PlayPause);		
		btnPrevious = (ImageButton)getView().findViewById(R.id.imageButton_PreviousFile);
		btnNext = (ImageButton)getView().findViewById(R.id.imageButton_NextFile);		
		btnVolumeDown = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeDown);		
		btnVolumeUp = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeUp);
		volumeSeekBar = (SeekBar)getView().findViewById(R.id.seekBar_MasterVolume);
		tvSongName = (TextView)getView().findViewById(R.id.textView_InfoLine1);
		tvAlphabet=(TextView)getView().findViewById(R.id.textView_alphabet);
		tvArtist = (TextView)getView().findViewById(R.id.textView_InfoLine2);
		tvDisplaySongDuration = (TextView)getView().findViewById(R.id.textView_InfoLine3);
		progressDurationBar = (ProgressBar)getView().findViewById(R.id.progressBar_Music_Location);
		btnShuffle = (ImageButton)getView().findViewById(R.id.imageButton_shuffle);
		tvSource = (TextView)getView().findViewById(R.id.textView_InfoLineSource);
		mAlbumArt = (ImageView) getView().findViewById(R.id.image_view_albumArt);		
		btnLoop = (ImageButton)getView().findViewById(R.id.imageButton_loop);

		// Default visibility for Bluetooth playback: there is no track position or duration to
		// show, recording is hidden, and loop and shuffle are disabled.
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
		

		if(tvSource != null)
			tvSource.setText(getResources().getText(R.string.bluetooth));
		
	}

	/**
	 * Binds the activity's mini-player views and resets them to a blank Bluetooth state. Each view
	 * is optional; a missing id leaves its field null and later code skips it. The play/pause
	 * button shares mOnclickListener with the full-screen control, so both go through the same
	 * play/pause branch.
	 */
	public void initMiniPlayer()
	{
		miniAlbumArt = (ImageView)getActivity().findViewById(R.id.miniplayer_albumart);
		if (miniAlbumArt != null)
		{
			miniAlbumArt.setImageResource(R.drawable.svg_bg_bluetooth);
			miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		miniPlayPause = (ImageButton)getActivity().findViewById(R.id.miniplayer_playpause);
		if (miniPlayPause != null)
		{
			miniPlayPause.setOnClickListener(mOnclickListener);
			miniPlayPause.setSelected(false);	
			miniPlayPause.setVisibility(View.VISIBLE);
		}

		miniInfo1 = (TextView)getActivity().findViewById(R.id.miniplayer_info1);
		if (miniInfo1 != null)
		{
			miniInfo1.setText("");
		}

		miniInfo2 = (TextView)getActivity().findViewById(R.id.miniplayer_info2);
		if (miniInfo2 != null)
		{
			miniInfo2.setText("");
		}

		miniSeekBar = (ProgressBar)getActivity().findViewById(R.id.miniplayer_seekbar);
		if (miniSeekBar != null)
		{
			miniSeekBar.setProgress(0);
			// The mini seek bar is set to a 0–100 scale and starts at 0.
			miniSeekBar.setMax(100);
		}

		miniAlphabet = (TextView)getActivity().findViewById(R.id.miniplayer_alphabet);
		if (miniAlphabet != null)
		{
			miniAlphabet.setText("");
		}
	}

	/**
	 * The views belong to the activity, so they are blanked and their click listener removed
	 * rather than destroyed. The fields are then nulled so updateMetadata and APIChecking skip
	 * them until the next initMiniPlayer.
	 */
	public void releaseMiniPlayer()
	{
		if (miniAlbumArt != null)
		{
			miniAlbumArt.setImageDrawable(null);
			miniAlbumArt = null;
		}

		if (miniPlayPause != null)
		{
			miniPlayPause.setOnClickListener(null);
			miniPlayPause = null;
		}

		if (miniInfo1 != null)
		{
			miniInfo1.setText("");
			miniInfo1 = null;
		}

		if (miniInfo2 != null)
		{
			miniInfo2.setText("");
			miniInfo2 = null;
		}

		if (miniSeekBar != null)
		{
			miniSeekBar.setProgress(0);
			miniSeekBar = null;
		}	

		if (miniAlphabet != null)
		{
			miniAlphabet.setText("");
			miniAlphabet = null;
		}

	}


	/**
	 * Only the volume-down button gets a long-click listener, which mutes the device.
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

	/**
	 * The flag prevents registering the same receiver twice if this is called again before
	 * unregisterMainIntentReceiver.
	 */
	private void registerMainIntentReceiver()
	{				
		if (!mIsBroadcastListenerRegistered)			
		{
			IntentFilter filter = new IntentFilter ();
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
			
			// Registered on the activity, so it must be unregistered on the same activity, which
			// onPause does.
			getActivity().registerReceiver(mIntentActionReceiver, filter);			
		}
		mIsBroadcastListenerRegistered = true;
	}

	private void unregisterMainIntentReceiver()
	{
		if (mIsBroadcastListenerRegistered)
		{
			// The guard avoids unregistering a receiver that is not registered, which Android
			// rejects with IllegalArgumentException.
			getActivity().unregisterReceiver(mIntentActionReceiver);						
		}

		mIsBroadcastListenerRegistered = false;
	}

	/**
	 * Sets the seek bar's maximum to the model's volume scale. The first matching model wins; for
	 * example, SKYHAWK gives a 0–16 bar. Models with no branch use mDevice.MASTER_LEVEL_MAX when
	 * it is positive, and 100 otherwise. These scales match the divisors used to turn the level
	 * into a percentage for analytics.
	 */
	public void updateVolumeRange()
	{
		if (DeviceUtils.isAVATAR(mDevice.NAME))
		{				
			volumeSeekBar.setMax(100);				
		}		
		else
			if (DeviceUtils.isSKYHAWK(mDevice.NAME))
			{				
				volumeSeekBar.setMax(16);				
			}
			else
				if (DeviceUtils.isCHRONOS(mDevice.NAME))
				{				
					volumeSeekBar.setMax(31);				
				}		
				else
					if (DeviceUtils.isAVENGER(mDevice.NAME))
					{				
						volumeSeekBar.setMax(50);				
					}           
					else
						if (DeviceUtils.isTEXAS(mDevice.NAME))
						{

							volumeSeekBar.setMax(15);
						}	
						else
							if (DeviceUtils.isACE2C(mDevice.NAME))
							{
								volumeSeekBar.setMax(20);
							}
							else
                                if (DeviceUtils.isMEGATRONBT(mDevice.NAME))
                                {
                                    volumeSeekBar.setMax(3000);
                                }
                                else
								if (mDevice.MASTER_LEVEL_MAX > 0)
								{				
									volumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX );				
								}		
								else
								{				
									volumeSeekBar.setMax(100);				
								}		
	}


	public void updateCurrentVolumeLevel()
	{
        // Reads the level straight from the device object. mDevice must be non-null here.
        mCurrentvolumeLevel = mDevice.MASTER_LEVEL;
        	    
        Log.d(TAG,"updateCurrentVolumeLevel " +mCurrentvolumeLevel);

        int currentProgress = volumeSeekBar.getProgress();
				Log.d(TAG + " Current Volume Progress", String.valueOf(currentProgress));
        // Animates the bar's progress property from where it is now to the device level over 200
        // ms with a decelerating curve. The direct setProgress below also sets the final value.
        // Both changes are programmatic, so onProgressChanged gets fromUser false and sends
        // nothing back to the device.
        ObjectAnimator animation = ObjectAnimator.ofInt(volumeSeekBar, "progress", currentProgress, mCurrentvolumeLevel);

        animation.setDuration (200); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
        volumeSeekBar.setProgress(mCurrentvolumeLevel);
				Log.d(TAG + " Current Master Volume", String.valueOf(mCurrentvolumeLevel));

	}


	/**
	 * Volume-down is drawn as selected when the device reports mute, which matches the long-press
	 * mute action on that same button.
	 */
	public void updateMuteState()
	{
		if (mDevice.MASTER_MUTE)
		{
			btnVolumeDown.setSelected(true);
		}			
		else
		{
			btnVolumeDown.setSelected(false);
		}

	}


	/**
	 * Shared click handler for every transport, volume, effect and recording button, plus the
	 * mini-player play/pause. When no device is connected, every click just blinks the bottom bar
	 * and sends no command.
	 */
	public View.OnClickListener mOnclickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (!mDeviceManager.isDeviceConnected())
			{
				MainActivity.blinkBottomBar(getActivity());
			}
			else			
			{
				switch (v.getId())
				{			
				case R.id.imageButton_NextFile:
					if(mDevice != null && mDeviceManager != null)
					{

						// SKYHAWK, CHRONOS and TEXAS always skip through the media controller.
						// MEGATRONBT uses the remote manager's own next. Other models send
						// single-state button op 7 with the next-track id and state 1 below API
						// 21, and use the media controller from API 21 up.
						if(DeviceUtils.isSKYHAWK(mDevice.NAME) || DeviceUtils.isCHRONOS(mDevice.NAME)|| DeviceUtils.isTEXAS(mDevice.NAME))
						{
							Log.d(TAG,"[imageButton_NextFile] called next");
							mDeviceManager.getRemoteManager().mediaControllerNext();
						}
						else
							if(DeviceUtils.isMEGATRONBT(mDevice.NAME) )
							{
								mDeviceManager.getRemoteManager().next();
							}
							else
								{
									if(Build.VERSION.SDK_INT<21)
									{
										singleStateButtonSet(7,HardwareButton.BUTTONS.MP3_NEXT_TRACK.getValue(),1);
									}
									else
									{		
										mDeviceManager.getRemoteManager().mediaControllerNext();
									}	
								}
					}
					break;

				case R.id.imageButton_PreviousFile:
					if(mDevice != null && mDeviceManager != null)
					{
						// Follows the same model and API split as the next-track branch, with
						// previous-track commands.
						if(DeviceUtils.isSKYHAWK(mDevice.NAME) || DeviceUtils.isCHRONOS(mDevice.NAME)|| DeviceUtils.isTEXAS(mDevice.NAME))
						{
							Log.d(TAG,"[imageButton_NextFile] called next");
							mDeviceManager.getRemoteManager().mediaControllerPrevious();
						}
						else
							if(DeviceUtils.isMEGATRONBT(mDevice.NAME) )
							{
								mDeviceManager.getRemoteManager().previous();
							}
							else	
								{
								if(Build.VERSION.SDK_INT<21)
								{
									singleStateButtonSet(7,HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getValue(),1);
								}
								else
								{		
									mDeviceManager.getRemoteManager().mediaControllerPrevious();
								}	
								}
					}
					break;

				case R.id.imageButton_PlayPause:
				case R.id.miniplayer_playpause:
					if(mDevice != null && mDeviceManager != null)
					{					
						Log.d(TAG, "mDevice.NAME " + mDevice.NAME);
						// For the media-controller models, only a playing state leads to pause;
						// paused, stopped and any other state all send play. AVENGER always sends
						// the hardware play/pause toggle, whatever the state. MEGATRONBT pauses
						// when playing and plays otherwise.
						if(DeviceUtils.isSKYHAWK(mDevice.NAME) || DeviceUtils.isCHRONOS(mDevice.NAME) || DeviceUtils.isTEXAS(mDevice.NAME) )
						{		
							if(LocalMusicManager.BLUETOOTH_PLAYSTATE == PlaybackState.STATE_PLAYING)
							{
								mDeviceManager.getRemoteManager().mediaControllerPause();
							}
							else
								if(LocalMusicManager.BLUETOOTH_PLAYSTATE == PlaybackState.STATE_PAUSED)
								{
									mDeviceManager.getRemoteManager().mediaControllerPlay();
								}
								else
									if(LocalMusicManager.BLUETOOTH_PLAYSTATE == PlaybackState.STATE_STOPPED)
									{
										mDeviceManager.getRemoteManager().mediaControllerPlay();
									}
									else
									{
										mDeviceManager.getRemoteManager().mediaControllerPlay();
									}
						}
						else if(DeviceUtils.isAVENGER(mDevice.NAME))
                        {
                            singleStateButtonSet(7,HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(),1);
                        }
						
						else if(DeviceUtils.isMEGATRONBT(mDevice.NAME))
						{
							if(LocalMusicManager.BLUETOOTH_PLAYSTATE == PlaybackState.STATE_PLAYING)
							{
								mDeviceManager.getRemoteManager().pause();
							}
							else
							{
								mDeviceManager.getRemoteManager().play();
							}
						}
						else 
						{
							// Below API 21 the other models use the hardware play/pause toggle.
							// From API 21 up they use the same state test as the media-controller
							// models.
							if(Build.VERSION.SDK_INT<21)
							{
								singleStateButtonSet(7,HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(),1);
							}
							else
							{
								if(LocalMusicManager.BLUETOOTH_PLAYSTATE == PlaybackState.STATE_PLAYING)
								{
									mDeviceManager.getRemoteManager().mediaControllerPause();
								}
								else
									if(LocalMusicManager.BLUETOOTH_PLAYSTATE == PlaybackState.STATE_PAUSED)
									{
										mDeviceManager.getRemoteManager().mediaControllerPlay();
									}
									else
										if(LocalMusicManager.BLUETOOTH_PLAYSTATE == PlaybackState.STATE_STOPPED)
										{
											mDeviceManager.getRemoteManager().mediaControllerPlay();
										}
										else
										{
											mDeviceManager.getRemoteManager().mediaControllerPlay();
										}
							}
						}
					}
					break;

				case R.id.imageButton_SBXeffect:			
					Log.d(TAG,"imageButton_SBXeffect");
					MainActivity.gotoSbxProfilePage(getActivity(), R.id.nowplaying_container);						
					break;

				case R.id.imageButton_Recording:
					Log.d(TAG,"imageButton_Recording");
					// Switches the device to mode 13 through the remote manager. This button is
					// hidden by onInitialize.
					mDeviceManager.getRemoteManager().setDeviceMode(13);
					break;

				case R.id.imageButton_MasterVolumeDown:
					if (mDeviceManager != null)
					{
						// For AVENGER the bar is moved to one step below the cached level before
						// the command is sent, so the thumb moves without waiting for the device.
						// Other models send the command and then redraw from mDevice.MASTER_LEVEL,
						// which shows whatever level the device object holds at that moment.
						if(DeviceUtils.isAVENGER(mDevice.NAME))
						{
							if (volumeSeekBar != null)
							{
								int speakerVol = mDevice.MASTER_LEVEL - 1;
								volumeSeekBar.setProgress(speakerVol);
							}			
							mDeviceManager.getRemoteManager().setVolumeDown();
						
						}
						else
						{
						mDeviceManager.getRemoteManager().setVolumeDown();
						updateCurrentVolumeLevel();
						updateMuteState();
						}
					}
					
					// Reports the level as a percentage of the model's scale using integer
					// division. For example, SKYHAWK at level 8 gives 8*100/16 = 50, and CHRONOS
					// at level 10 gives 1000/31 = 32. Models without a branch, MEGATRONBT
					// included, divide by MASTER_LEVEL_MAX. Any exception, such as
					// ArithmeticException when that max is 0, is caught and printed, so the click
					// still completes.
					try{

						if (DeviceUtils.isAVATAR(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 100;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);

						}
						else if(DeviceUtils.isSKYHAWK(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 16;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else if (DeviceUtils.isCHRONOS(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 31;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else if (DeviceUtils.isAVENGER(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 50;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else if (DeviceUtils.isTEXAS(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 15;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else if (DeviceUtils.isACE2C(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 20;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / mDevice.MASTER_LEVEL_MAX;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);

						}
					}catch (Throwable t){
						t.printStackTrace();
					}

					break;

				case R.id.imageButton_MasterVolumeUp:
					if (mDeviceManager != null)
					{
						// Mirrors volume-down: AVENGER moves the bar one step up from the cached
						// level before the command is sent, and other models redraw from the
						// device object afterwards.
						if(DeviceUtils.isAVENGER(mDevice.NAME))
						{
							if (volumeSeekBar != null)
							{
								int speakerVol = mDevice.MASTER_LEVEL + 1;
								volumeSeekBar.setProgress(speakerVol);
							}			
							mDeviceManager.getRemoteManager().setVolumeUp();
						
						}
						else
						{
						mDeviceManager.getRemoteManager().setVolumeUp();
						updateCurrentVolumeLevel();
						updateMuteState();
						}
					}
					
					// Uses the same percentage rules as volume-down, e.g. TEXAS at level 15 gives
					// 1500/15 = 100.
					try{
						if (DeviceUtils.isAVATAR(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 100;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);

						}
						else if(DeviceUtils.isSKYHAWK(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 16;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else if (DeviceUtils.isCHRONOS(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 31;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else if (DeviceUtils.isAVENGER(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 50;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else if (DeviceUtils.isTEXAS(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 15;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else if (DeviceUtils.isACE2C(mDevice.NAME))
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / 20;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						}
						else
						{
							int percentage = (mDevice.MASTER_LEVEL * 100) / mDevice.MASTER_LEVEL_MAX;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);

						}
					}
					catch (Throwable t){
						t.printStackTrace();
					}
					break;			

				case R.id.imageButton_Roar:
					if (mDeviceManager != null)
					{
						// After the ROAR toggle, the device's ROAR value is copied into the effect
						// data of the currently selected profile card. That data is saved under
						// the name PersonalSound as custom slot 0 for this device name. Effects
						// and cards are then reloaded and PersonalSound is selected, so the
						// profile screen shows the new ROAR setting.
						mDeviceManager.getRemoteManager().toggleTeraBass();

						// Save to edit profile and reload		
						SoundProfileEffectData effect = (SoundProfileEffectData)SbxCardsManager.SbxProfileMainCards.getEffectData(
								SbxCardsManager.SbxProfileMainCards.getSelectedValue(getActivity()));			
						effect.mRoar = mDevice.ROAR;
						effect.mName = "PersonalSound";
						PreferencesUtils.setCustom(getActivity(), 
								0,
								mDevice.NAME, 
								effect);
						SbxEffectsManager.SpeakerSoundProfileEffects.loadEffects(getActivity());
						SbxCardsManager.SbxProfileMainCards.loadValues(getActivity());
						SbxCardsManager.SbxProfileMainCards.setSelectedValue(getActivity(), "PersonalSound");

						// mDevice.ROAR is read right after the toggle command, so the report shows
						// the value the device object holds at that point. Level 4 reports preset
						// 0 as on, level 0 reports it as off, and other levels send no report.
						switch (mDevice.ROAR)
						{
						case 4:
							try{	
								AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(), 0, true);
							}
							catch (Throwable t){
								t.printStackTrace();
							}

							break;
						case 0:
							try{
								AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(),0, false);
							}
							catch (Throwable t){
								t.printStackTrace();
							}

							break;
						}			

					}
					break;
				}
			}
		}
	};

	/**
	 * Long-pressing volume-down mutes the device and then redraws the level and mute state.
	 * Returning true consumes the press, so the plain click handler does not also lower the
	 * volume. True is also returned when disconnected, after the bar blinks.
	 */
	public View.OnLongClickListener mOnLongCLickListener = new View.OnLongClickListener()
	{
		public boolean onLongClick(View v)
		{
			if (!mDeviceManager.isDeviceConnected())
			{
				MainActivity.blinkBottomBar(getActivity());
			}
			else			
			{
				switch (v.getId())
				{			
				case R.id.imageButton_MasterVolumeDown:
					Log.d(TAG,"imageButton_MasterVolumeDown for Long click Listener");
					mDeviceManager.getRemoteManager().setVolumeMute();			
					updateCurrentVolumeLevel();
					updateMuteState();
					break;					
				}
			}
			return true;
		}
	};

	public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener   = new SeekBar.OnSeekBarChangeListener()
	{
		// Only changes made by the user are sent to the device. The programmatic updates from
		// updateCurrentVolumeLevel arrive with fromUser false and are ignored, which stops them
		// being echoed back. When disconnected, a user drag snaps the bar back to the cached
		// device level.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (!mDeviceManager.isDeviceConnected())
			{
				if (fromUser)
				{
					MainActivity.blinkBottomBar(getActivity());
					volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
				}
			}
			else			
			{
				if (fromUser)
				{
					// The progress is sent as a raw level on the scale set by updateVolumeRange,
					// e.g. 0–31 for CHRONOS.
					mDeviceManager.getRemoteManager().setVolume(progress);		
					updateMuteState();
					Log.d(TAG,"setVolume :" + String.valueOf(progress));
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{
			mIsChangingVolume = true;
		}

		// Sends the final level as a percentage for analytics, using the same divisors as the
		// volume buttons, and ends the drag so volume broadcasts move the bar again.
		public void onStopTrackingTouch(SeekBar seekBar)
		{						
			try{
				if (mDevice != null)
				{

					if (DeviceUtils.isAVATAR(mDevice.NAME))
					{
						int percentage = (mDevice.MASTER_LEVEL * 100) / 100;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						// For AVATAR the drag flag stays set for another 1000 ms, so volume
						// broadcasts that arrive just after release do not move the bar yet. All
						// other models clear it at once.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()  {
							public void run() 
							{
								mIsChangingVolume = false;
							}
						}, 1000);

					}					
					else if(DeviceUtils.isSKYHAWK(mDevice.NAME))
					{
						int percentage = (mDevice.MASTER_LEVEL * 100) / 16;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						mIsChangingVolume = false;
					}
					else if (DeviceUtils.isCHRONOS(mDevice.NAME))
					{
						int percentage = (mDevice.MASTER_LEVEL * 100) / 31;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						mIsChangingVolume = false;
					}
					else if (DeviceUtils.isAVENGER(mDevice.NAME))
					{
						int percentage = (mDevice.MASTER_LEVEL * 100) / 50;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						mIsChangingVolume = false;
					}
					else if (DeviceUtils.isTEXAS(mDevice.NAME))
					{
						int percentage = (mDevice.MASTER_LEVEL * 100) / 15;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						mIsChangingVolume = false;
					}
					else if (DeviceUtils.isACE2C(mDevice.NAME))
					{
						int percentage = (mDevice.MASTER_LEVEL * 100) / 20;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
						mIsChangingVolume = false;
					}
					else
					{
						mIsChangingVolume = false;
						int percentage = (mDevice.MASTER_LEVEL * 100) / mDevice.MASTER_LEVEL_MAX;
						AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), percentage);
					}

				}
			}catch (Throwable t){
				t.printStackTrace();}

		}
	};

	AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange)
		{
			Log.d(TAG, " onAudioFocusChange : "+focusChange);
		}
	};

	/**
	 * Forwards a single-state button command (op, button id, state) to the remote manager. Every
	 * caller here passes op 7 and state 1 with a value from HardwareButton.BUTTONS. Nothing is
	 * sent when mDeviceManager is null.
	 */
	private void singleStateButtonSet(int op, int id,int state)
	{
		if(mDeviceManager !=null)
		{
			Log.d(TAG,"singleStateButtonSet]");
			mDeviceManager.getRemoteManager().setSingleStateButton(op, id, state);
		}
	}

	/**
	 * Levels 0–3 and any value outside the listed cases leave the ROAR button unselected.
	 */
	public void updateTeraBassImage()
	{
		// only level 4 shows the button as selected
		switch (mDevice.ROAR)
		{
		case 0:
			btnROAR.setSelected(false);;
			break;
		case 1:		
			btnROAR.setSelected(false);;
			break;
		case 2:
			btnROAR.setSelected(false);;
			break;
		case 3:
			btnROAR.setSelected(false);;
			break;
		case 4:	
			btnROAR.setSelected(true);;
			break;

		default:
			btnROAR.setSelected(false);;
			break;
		}
	}

	/**
	 * Fills the main and mini track info from LocalMusicManager's static Bluetooth fields. Null or
	 * empty artist and title fall back to the unknown-artist and demo-title strings. It also picks
	 * album art and the play/pause selected state.
	 */
	private void updateMetadata()
	{
		if(tvArtist != null)
		{
			if(LocalMusicManager.BLUETOOTH_ARTIST != null && !LocalMusicManager.BLUETOOTH_ARTIST.equalsIgnoreCase(""))
			{
				tvArtist.setText(LocalMusicManager.BLUETOOTH_ARTIST);
			}
			else
			{
				tvArtist.setText(getString(R.string.unknown_artist));
			}
		}

		// Only AVATAR shows the song-name view in the selected state.
		if(DeviceUtils.isAVATAR(mDevice.NAME))
		{
			tvSongName.setSelected(true);
		}
		else
		{
			tvSongName.setSelected(false);
		}

		if(tvSongName != null)
		{
			if(LocalMusicManager.BLUETOOTH_TITLE != null && !LocalMusicManager.BLUETOOTH_TITLE.equalsIgnoreCase(""))
			{
				tvSongName.setText(LocalMusicManager.BLUETOOTH_TITLE);
			}
			else
			{
				tvSongName.setText(R.string.demo_track_title);
			}
		}

		if(miniInfo2 != null)
		{
			if(LocalMusicManager.BLUETOOTH_ARTIST != null && !LocalMusicManager.BLUETOOTH_ARTIST.equalsIgnoreCase(""))
			{
				miniInfo2.setText(LocalMusicManager.BLUETOOTH_ARTIST);
			}
			else
			{
				miniInfo2.setText(getString(R.string.unknown_artist));
			}
		}

		if(miniInfo1 != null)
		{
			if(LocalMusicManager.BLUETOOTH_TITLE != null && !LocalMusicManager.BLUETOOTH_TITLE.equalsIgnoreCase(""))
			{
				miniInfo1.setText(LocalMusicManager.BLUETOOTH_TITLE);				
			}
			else
			{
				miniInfo1.setText(R.string.demo_track_title);
			}
		}
		
		if (mMusicInfo != null)
		{
			// A received album bitmap is shown in both image views with center crop, and the
			// letter overlays are hidden. Without a bitmap, a generated image from
			// DashboardItemManager is used and the letter overlay is shown.
			if(LocalMusicManager.BLUETOOTH_ALBUM_ART != null)
			{
				BitmapDrawable albumArt = new BitmapDrawable(getResources(), LocalMusicManager.BLUETOOTH_ALBUM_ART); 
				mAlbumArt.setImageDrawable(albumArt);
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
				
				if(LocalMusicManager.BLUETOOTH_TITLE !=null&& LocalMusicManager.BLUETOOTH_ARTIST!=null)
				{

					// An empty title uses art index 8 and the letter D. Otherwise the index is the
					// title length plus the artist length, e.g. title "Song" and artist "Band"
					// give 4 + 4 = 8, the same image as an empty title. The letter comes from
					// getAlphabet on the title.
					if(LocalMusicManager.BLUETOOTH_TITLE.equals(""))
					{
						if (miniAlbumArt != null) miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
						mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
						mAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
						if (miniAlbumArt != null) miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
						Log.d(TAG,"[BLUETOOTH_TITLE] blank");
						if (miniAlphabet != null) miniAlphabet.setText("D");
						tvAlphabet.setText("D");
					}

					else
					{
						if (miniAlbumArt != null) miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(LocalMusicManager.BLUETOOTH_TITLE.length()+LocalMusicManager.BLUETOOTH_ARTIST.length()));
						mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(LocalMusicManager.BLUETOOTH_TITLE.length()+LocalMusicManager.BLUETOOTH_ARTIST.length()));
						mAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
						if (miniAlbumArt != null) miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
						Log.d(TAG,"[BLUETOOTH_TITLE] "+LocalMusicManager.BLUETOOTH_TITLE );
						if (miniAlphabet != null) miniAlphabet.setText(DashboardItemManager.getAlphabet(LocalMusicManager.BLUETOOTH_TITLE));
						tvAlphabet.setText(DashboardItemManager.getAlphabet(LocalMusicManager.BLUETOOTH_TITLE));
					}
					
				}
				else
				{
					// When title or artist is null, Math.random()*24 cast to int picks an index
					// from 0 to 23, so the image can change on each call. The mini letter is
					// cleared, but tvAlphabet keeps its previous text.
					int artIndex = (int)(Math.random() * 24);
					if (miniAlbumArt != null) miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(artIndex));
					mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(artIndex));
					mAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
					if (miniAlbumArt != null) miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
					if (miniAlphabet != null) miniAlphabet.setText("");
				}
				

			}
		}

		
		// Only paused and playing change the button state: selected means playing. Stopped and
		// other states leave the buttons as they were.
		switch(LocalMusicManager.BLUETOOTH_PLAYSTATE)
		{
		case PlaybackState.STATE_PAUSED:
			Log.d(TAG,"[updateMetadata] 2");
			if (btnPlayAndPause != null) btnPlayAndPause.setSelected(false);
			if (miniPlayPause != null) miniPlayPause.setSelected(false);
			break;
		case PlaybackState.STATE_PLAYING:
			Log.d(TAG,"[updateMetadata] 3");
			if (btnPlayAndPause != null) btnPlayAndPause.setSelected(true);
			if (miniPlayPause != null) miniPlayPause.setSelected(true);
			break;
		default:
			break;

		}


	}
    /**
     * Both buttons depend on mDevice being non-null. The ROAR button ends up invisible whether or
     * not a device is connected. The EQ button is visible only while connected.
     */
    private void updateIcon()
    {
        if (mDevice != null)
        {       
            if (btnROAR != null)
            {       
                if(!mDeviceManager.isDeviceConnected())
                {          
                    btnROAR.setVisibility(View.INVISIBLE );                      
                }
                else
                {
                    btnROAR.setVisibility(View.INVISIBLE );                    
                }
            }

            if (btnEQ!= null)
            {       
                if(!mDeviceManager.isDeviceConnected())
                {          
                    btnEQ.setVisibility(View.INVISIBLE );                      
                }
                else
                {
                    btnEQ.setVisibility(View.VISIBLE );                    
                }               
            }
        }
    }

}
