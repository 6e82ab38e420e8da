/*
 * Drives the on-screen controls and now-playing display for SD-card playback on a connected
 * speaker, reading state from the shared SbxDevice and sending commands through the device
 * manager's remote manager. Device state changes arrive as broadcasts, which the receiver turns
 * into calls to refreshUI and the smaller update methods, while button, long-click and seek-bar
 * listeners send commands back to the device. A CountDownTimer ticks while playback is playing,
 * polling the elapsed time and smoothing the position shown on the duration text and both progress
 * bars. The receiver, timer, mini-player views and toolbar menu are acquired in
 * onActivityCreated/onResume and released in onPause, so every resume starts from a fresh set of
 * these resources.
 */
package com.fennolor.apps.xficonnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.apps.xficonnect.widget.dashboard.DashboardItemManager;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;

/**
 * Fragment for the SD-card now-playing screen; the hosting context must implement
 * FragmentCompleteListener, or onAttach throws.
 */
public class SDPlaybackFragment extends Fragment
{
    public static final String TAG = "XFIConnect.SDPlaybackFragment";
    /**
     * Device manager and device are fetched again on every resume, so any command or read after a
     * reconnect goes to the current device object.
     */
    private SbxDeviceManager    mDeviceManager      = null;
    private SbxDevice           mDevice             = null;
    /**
     * Guards against registering the broadcast receiver twice, because both onActivityCreated and
     * onResume call registerMainIntentReceiver.
     */
    private boolean			    mIsBroadcastListenerRegistered = false;
  
    ImageButton btnPlayAndPause;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnVolumeUp;
    ImageButton btnVolumeDown;
    ImageButton btnVolumeSelector;
    ImageButton btnNextFolder;
    ImageButton btnPreviousFolder;
    ImageButton btnRec;
    ImageButton btnPlayBackRec;

    ImageButton btnEQ;
    ImageButton btnROAR;
    ImageButton btnPlayListView;
    ImageButton btnLoop;
    ImageButton btnShuffle;
    ImageView   mAlbumArt;
    TextView    tvSource;
    TextView    tvSongName;
    TextView    tvArtist;
    TextView    tvAlphabet;
    TextView    tvBateryInfo;
    TextView    tvDisplaySongDuration;
    TextView    tvLoopMode;
    TextView    tvSDcard; 
    TextView    tvPlayInfo;
    LinearLayout mMusicInfo;
    SeekBar volumeSeekBar;
    ProgressBar progressDurationBar;
      
    // NOW PLAYING SubScreen
    ImageView miniAlbumArt = null;
    ImageButton miniPlayPause = null;
    TextView miniInfo1 = null;
    TextView miniInfo2 = null;
    ProgressBar miniSeekBar = null;
    TextView miniAlphabet = null;

    /**
     * Set in onAttach; onCreateView calls it, which relies on onAttach having run before the view
     * is created.
     */
    private FragmentCompleteListener mListener;
    private ListView mListView;
    private int mMusicListSize;
    /**
     * Track length and position as last read from the device; the timer and updateProgressBar
     * divide the position by mSongDuration to get a percentage.
     */
    private long mSongDuration;
    private long mCurrentPosition;
    /**
     * Play state cached by updateCurrentPlayState: 1 playing, 2 paused, 3 waiting, -1 unknown. The
     * play/pause click handler passes this cached value to startTimer, not a fresh read.
     */
    private int mSDCardPlayState;
    private int mProgressValue;
    private AlertDialog mAlertDialog;
    private MainActivity mActivity;
    /**
     * Copy of SDCARD_PLAYSTATE taken when a hardware-button broadcast or a play/pause click is
     * handled; -1 until the first of these.
     */
    private int mPlayStatePreset = -1;
    /**
     * Non-null only while a position timer runs; startTimer does nothing unless it is null, so
     * stopTimer must clear it before a new timer can start.
     */
    private CountDownTimer mTimer; 
    /**
     * Tick period in milliseconds for the timer that refreshUI starts.
     */
    private static long mInterval = (long) 500;
    
    int mCurrentvolumeLevel=0;
    /**
     * Preference key name shared as a public constant; the last mode itself is saved through
     * PreferencesUtils in onCreate.
     */
    public static String LASTMODEKEY = "LAST_ACTIVE_MODE_KEY";
    
    final int mLayoutid = R.id.container;
    
    private ArrayAdapter<String> mSpinnerAdapter=null;
    private ArrayList<String> mSpinnerText=null;
    
    private boolean mIsTeraBassPress=false;
	private boolean mIsFirstLaunch=true;
    private boolean mIsLastTexas=false; 
    private Menu mActionMenu=null;
    
    public SDPlaybackFragment() {
    }
     
    /**
     * Inflates the now-playing layout and tells the host activity that loading is complete before
     * the view is returned; views are looked up later, in onActivityCreated, once getView() is
     * available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.fragment_now_playing, container, false);
        
        mListener.onFragmentLoadingComplete();
       
        return view;
    }
    
    /**
     * Runs once the view exists: fetches the device, binds the views (onInitialize) before
     * attaching listeners to them (addListener), then registers the broadcast receiver. The order
     * matters, because addListener dereferences the buttons onInitialize finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState); 
        
        mActivity = (MainActivity)getActivity();
         
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        
        this.onInitialize();
        this.addListener();
    	this.registerMainIntentReceiver();
    	
    	try
    	{
    	    // The toolbar sits in a layout two levels above this fragment's view; if the hierarchy
    	    // is shorter, getParent() returns null, the exception is caught, and
    	    // mNowPlayingToolbar stays null, so the playlist item falls back to the options menu.
    	    View myView = (View)getView().getParent().getParent();
			if(myView!= null)
			{    
				mNowPlayingToolbar = (Toolbar)myView.findViewById(R.id.nowplaying_toolbar);
			}
        } 
    	catch(Exception e)
    	{
      	  e.printStackTrace();
        }

    }
    
	/**
	 * Casts the context to the completion listener; a host that does not implement it fails here
	 * with a ClassCastException naming the context, rather than later in onCreateView.
	 */
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (FragmentCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }

    }
	
    /**
     * Registers one receiver for all nine refresh, volume, battery, button and connection actions;
     * the flag makes a second call a no-op until unregisterMainIntentReceiver clears it.
     */
    private void registerMainIntentReceiver() {
    	if(!mIsBroadcastListenerRegistered)
    	{
		    IntentFilter intentfilter = new IntentFilter();
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
		    intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
		    
		    this.getActivity().registerReceiver(mIntentActionReceiver, intentfilter);
    	}
    	mIsBroadcastListenerRegistered = true;
	}
    
    /**
     * Unregisters only if registered, so calling onPause twice never hands an unknown receiver to
     * unregisterReceiver.
     */
    private void unregisterMainIntentReceiver()
    {
    	if(mIsBroadcastListenerRegistered)
    	{
    		this.getActivity().unregisterReceiver(mIntentActionReceiver);
    	}
    	mIsBroadcastListenerRegistered = false;
    }
    
    /**
     * Maps each device broadcast to the UI update it needs; runs on the main thread, so it can
     * touch views directly. Battery and button-state actions are only logged.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {   
        	final String action = intent.getAction();
        	Log.d(TAG, " Broadcast receiver " +action);

        	if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON"))
        	{
        		Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
    			// States 1 (playing) and 2 (paused) both trigger a full refreshUI, which also
    			// restarts or stops the position timer; other states only refresh the ROAR button.
    			mPlayStatePreset = mDevice.SDCARD_PLAYSTATE;	
    			switch(mPlayStatePreset)
    			{    			
    				case 1: // playing
		    	        {
		    	        	refreshUI();
		    	        }break;
    				case 2: // paused
		    			{
		    	        	refreshUI();
		    	        }break;    				
    				default:break;
    			}
    	        updateTeraBassImage();
        	}
        	else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
        	{
        		Log.d(TAG, "ACTION_REFRESH_VIEW ; filename = "+ mDevice.SDCARD_PLAYBACK_FILE_NAME);               	   
        	   refreshUI();
        	   updateTeraBassImage();
        	}
        	else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE"))
        	{
         	   Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL_RANGE");
			   updateVolumeRange();
        	}
        	else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
        	{
         	   Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
         	   // While the user drags the volume seek bar, incoming level updates are skipped so
         	   // the thumb is not pulled back mid-drag; the mute state is still refreshed.
         	   if (!mIsChangingVolume) {
         		   updateCurrentVolumeLevel();
         	   }
			   updateMuteState();
        	}
        	else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO"))
        	{
         	   Log.d(TAG, "ACTION_REFRESH_BATTERY_INFO");
        	}
        	else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE"))
        	{
         	   Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
         	   refreshUI();
        	}
        	else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE"))
        	{
         	   Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_STATE");
        	}    
        	else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected"))
        	{
         	   Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");
         	   // Connection and disconnection only re-set the source label; playback fields
         	   // refresh through the other actions.
         	   updateSourceName();
        	}   
        	else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected"))
        	{
         	   Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
         	   updateSourceName();
        	}    
        	
        }
    };
       
    /**
     * True when the device reports repeat-one mode (1); set by updateLoopMode and the shuffle and
     * loop click handlers.
     */
    private boolean mIsRepeatOne = false;
    /**
     * Set between onStartTrackingTouch and onStopTrackingTouch on the volume seek bar.
     */
    private boolean mIsChangingVolume = false;
    @Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    // Records this fragment's TAG as the last active mode each time the fragment is created.
	    PreferencesUtils.setLastMode(this.getActivity(), TAG);
    }
  
    /**
     * Re-reads the device and rebinds the activity-level mini player before registering the
     * receiver, so broadcasts that arrive right away find the mini-player views. refreshUI then
     * restarts the timer if playback is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "SD onResume");
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        initMiniPlayer();
        registerMainIntentReceiver();	    
        
        this.refreshUI();
	    this.updateVolumeRange();
	    this.updateTeraBassImage();
		// Needs mNowPlayingToolbar, which onActivityCreated sets before the first onResume; with
		// no toolbar this does nothing.
		this.createToolbarMenu();
    }
    
	/**
	 * Pulls every displayed value from mDevice in a fixed order: play state, volume and mute,
	 * titles, then elapsed-time request, duration and position, before the progress bar is
	 * computed from them. The timer is stopped first because startTimer only creates a new one
	 * when mTimer is null; the new timer is started only in play state 1.
	 */
	public void refreshUI() {
		updateCurrentPlayState();
		updateCurrentVolumeLevel();
		updateMuteState();
		updateCurrentMusicName();
		// Asks the remote manager for the elapsed time; updateCurrentPosition below reads whatever
		// value mDevice holds at that moment.
		getSongElapsedTime();
		updateDuration();
		updateCurrentPosition();
		// Must follow updateDuration and updateCurrentPosition, since it divides the freshly read
		// position by the freshly read duration.
		setProgressDurationBar();
		stopTimer();
		updateLoopMode();
		startTimer(mSongDuration, mInterval, mCurrentPosition,mDevice.SDCARD_PLAYSTATE);
		updateRecButton();
		
	}
     
    
    /**
     * Releases everything onResume acquired: receiver, timer (which saves the last position),
     * mini-player references and toolbar menu items, so the next onResume rebuilds them without
     * duplicates.
     */
    @Override
    public void onPause() {
        super.onPause();  
        Log.d(TAG, "SD onPause");   
        this.unregisterMainIntentReceiver();
        this.stopTimer();
        this.releaseMiniPlayer();
		this.destroyToolbarMenu();
    }
      
    /**
     * Looks up the now-playing views and puts them into the SD-card layout: progress bar scaled
     * 0..100, track navigation visible and enabled, recording button hidden. Must run after the
     * view exists, because it calls getView().
     */
    public void onInitialize()
    {
        Log.d(TAG, "SD onInitialize");  

        mMusicInfo = (LinearLayout) getView().findViewById(R.id.layout_MusicInfo); 
        btnRec = (ImageButton) getView().findViewById(R.id.imageButton_Recording);
        btnEQ = (ImageButton) getView().findViewById(R.id.imageButton_SBXeffect);
		btnROAR = (ImageButton) getView().findViewById(R.id.imageButton_Roar);
        btnPlayAndPause = (ImageButton) getView().findViewById(R.id.imageButton_PlayPause);
        btnPrevious = (ImageButton) getView().findViewById(R.id.imageButton_PreviousFile);
        btnNext = (ImageButton) getView().findViewById(R.id.imageButton_NextFile);
        btnVolumeDown = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeDown);
        btnVolumeUp = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeUp);
        btnVolumeSelector = (ImageButton) getView().findViewById(R.id.imageButton_volume_selector);
        volumeSeekBar = (SeekBar) getView().findViewById(R.id.seekBar_MasterVolume);
        btnShuffle = (ImageButton) getView().findViewById(R.id.imageButton_shuffle);
        tvSource = (TextView) getView().findViewById(R.id.textView_InfoLineSource);
        tvSongName = (TextView) getView().findViewById(R.id.textView_InfoLine1);
        tvAlphabet = (TextView) getView().findViewById(R.id.textView_alphabet);
        tvArtist = (TextView) getView().findViewById(R.id.textView_InfoLine2);
        tvDisplaySongDuration = (TextView) getView().findViewById(R.id.textView_InfoLine3);
        progressDurationBar = (ProgressBar)getView().findViewById(R.id.progressBar_Music_Location);
        mAlbumArt = (ImageView) getView().findViewById(R.id.image_view_albumArt);
        btnLoop = (ImageButton) getView().findViewById(R.id.imageButton_loop);
        tvPlayInfo = (TextView) getView().findViewById(R.id.textView_InfoLinePlay);

        // The bar works in whole percent: setProgressDurationBar and updateProgressBar convert
        // position/duration to 0..100.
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
        updateSourceName();
    }
   
    /**
     * Binds the mini-player views that live in the activity, not in this fragment's layout; each
     * may be missing, so every use elsewhere checks for null. Its play/pause button shares
     * mOnclickListener, which handles its id together with the main play button.
     */
    public void initMiniPlayer()
    {
    	// NOW PLAYING SubScreen
        miniAlbumArt =  (ImageView) this.getActivity().findViewById(R.id.miniplayer_albumart); 
        if(miniAlbumArt != null)
        {
            miniAlbumArt.setImageResource(0);
        }
        miniPlayPause = (ImageButton) this.getActivity().findViewById(R.id.miniplayer_playpause); 
        if(miniPlayPause != null)
        {
            miniPlayPause.setOnClickListener(mOnclickListener);
            miniPlayPause.setVisibility(View.VISIBLE);
        }
        miniInfo1 = (TextView) this.getActivity().findViewById(R.id.miniplayer_info1); 
        if(miniInfo1 != null)
        {
            miniInfo1.setText("");
        }
        miniInfo2 = (TextView) this.getActivity().findViewById(R.id.miniplayer_info2); 
        if(miniInfo2 != null)
        {
            miniInfo2.setText("");
        }
        miniSeekBar = (ProgressBar) this.getActivity().findViewById(R.id.miniplayer_seekbar); 
        if(miniSeekBar != null)
        {
            miniSeekBar.setProgress(0);
            miniSeekBar.setMax(100); 
        }
        miniAlphabet = (TextView) this.getActivity().findViewById(R.id.miniplayer_alphabet); 
        if(miniAlphabet != null)
        {
            miniAlphabet.setText("");
        }
    }
    
    /**
     * Clears the mini-player's content, detaches the click listener and drops the references, so
     * no update reaches the activity's views while the fragment is paused.
     */
    public void releaseMiniPlayer()
    {
        if(miniAlbumArt != null)
        {
            miniAlbumArt.setImageDrawable(null);
            miniAlbumArt=null;
        }
        if(miniPlayPause != null) 
        {
            miniPlayPause.setOnClickListener(null);
            miniPlayPause=null; 
        }
        if(miniInfo1 != null)
        {
            miniInfo1.setText("");
            miniInfo1=null; 
        }
        if(miniInfo2 != null)
        {
            miniInfo2.setText("");
            miniInfo2=null; 
        }
        if(miniSeekBar != null)
        {
            miniSeekBar.setProgress(0);
            miniSeekBar=null; 
        }  
        if(miniAlphabet != null)
        {
            miniAlphabet.setText("");
            miniAlphabet=null;
        } 
    }
    
    /**
     * All buttons share one click listener that switches on the view id; volume-down also gets a
     * long-click listener that mutes.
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
        btnVolumeSelector.setOnClickListener(mOnclickListener);
        btnLoop.setOnClickListener(mOnclickListener);
        btnShuffle.setOnClickListener(mOnclickListener);
        volumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        btnVolumeDown.setOnLongClickListener(mOnLongCLickListener);
    }
    
    /**
     * Mirrors play state 1 as the selected state of both play/pause buttons; any other state,
     * including -1 and 3, shows the not-playing image.
     */
    public void updateCurrentPlayState() {
        mSDCardPlayState = mDevice.SDCARD_PLAYSTATE;  
        Log.d(TAG, "mDevice.SDCARD_PLAYSTATE : "+ mDevice.SDCARD_PLAYSTATE);
        if(mSDCardPlayState == 1) // playing
        {
            btnPlayAndPause.setSelected(true);
            if(miniPlayPause != null)
            {
                miniPlayPause.setSelected(true);
            }
        }
        else
        {
            btnPlayAndPause.setSelected(false);
            if(miniPlayPause != null)
            {
                miniPlayPause.setSelected(false);
            }
        }
    }
     
    /**
     * Sets the seek bar range: a fixed 30 when DeviceUtils.isMegatronOptimusBT matches the device
     * name, otherwise the device's MASTER_LEVEL_MAX when positive, else 100.
     */
    public void updateVolumeRange()
    {             
        if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
        {
            volumeSeekBar.setMax(30);
            
        }
        else
        {
            if(mDevice.MASTER_LEVEL_MAX > 0)
            {
                volumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX);
            }
            else
            {
                volumeSeekBar.setMax(100);
            }          
        }
    }

    /**
     * Copies the device's master level into the seek bar; the seek-bar listener ignores this
     * because fromUser is false, so no volume command is sent back.
     */
    public void updateCurrentVolumeLevel() {
    	mCurrentvolumeLevel = mDevice.MASTER_LEVEL;  
		Log.d(TAG, "updateCurrentVolumeLevel "+mCurrentvolumeLevel );
        volumeSeekBar.setProgress(mCurrentvolumeLevel);
    } 
    
    /**
     * Volume-down shows as selected while the device reports mute, matching the long click on it
     * that mutes.
     */
    public void updateMuteState() {          
        if(mDevice.MASTER_MUTE == true)
        {
        	btnVolumeDown.setSelected(true);
        }  
        else
        {
        	btnVolumeDown.setSelected(false);
        }
    }  
    
    /**
     * Only sends the request; the answer is read from mDevice.SDCARD_PLAYBACK_ELAPSE_TIME by the
     * caller afterward.
     */
    public void getSongElapsedTime() {
        mDeviceManager.getRemoteManager().getSongElapsedTime();

    } 
     
    public void updateDuration() {
        mSongDuration = mDevice.SDCARD_PLAYBACK_DURATION_TIME;
    }
        
    /**
     * Reads the elapsed time from the device into mCurrentPosition and shows it on the duration
     * line, formatted by Utils.showTime.
     */
    public void updateCurrentPosition()
    {
        mCurrentPosition = mDevice.SDCARD_PLAYBACK_ELAPSE_TIME;
        String duration_time = Utils.showTime((int)mCurrentPosition);
        tvDisplaySongDuration.setText(duration_time);  
    }
    
    /**
     * Computes the percentage played, e.g. position 90000 of duration 240000 gives 0.375, shown as
     * 37 on both bars. When either value is zero or less, the bars are left unchanged.
     */
    public void setProgressDurationBar()
    {      
        if ((mCurrentPosition > 0) && (mSongDuration > 0)){
            double perpercentageDistance = (double)mCurrentPosition/(double)mSongDuration;
            
            try {
            	mProgressValue = (int)(perpercentageDistance*100);
                progressDurationBar.setProgress(mProgressValue);  
                if(miniSeekBar != null){
                    miniSeekBar.setProgress(mProgressValue);  
                }
                Log.d(TAG, "mCurrentPosition :" +String.valueOf(mCurrentPosition) + " ");
                Log.d(TAG, "mSongDuration :" +String.valueOf(mSongDuration));
                Log.d(TAG, "mProgressValue :" +String.valueOf(mProgressValue)+ "%");
                Log.d(TAG, "position now :" + Utils.showTime((int)mCurrentPosition));
                Log.d(TAG, "song duration :" + Utils.showTime((int)mSongDuration));
            }  catch(Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            Log.d(TAG, "No Sound found or currently not PLAYING STATE");   
        }    
    }

    /**
     * Values from the previous tick, used to advance the shown position by the time the timer
     * itself measured.
     */
    private long mPrevUntilFinished = 0;
    private long mPrevPosition = 0;
    /**
     * Starts a repeating tick from a fresh position baseline; the parameters shadow the fields of
     * the same name, so the first argument is only the timer length.
     */
    public void startNewTimer(long mSongDuration,long mInterval) { 
    	// Resets the bars to 0 and clears the baseline, so the first tick cannot interpolate
    	// (mPrevUntilFinished is 0) and simply shows the device position.
    	updateProgressBar(0);
    	mPrevUntilFinished = 0;
    	mPrevPosition = 0;
    	// Each tick polls the device, or blanks the time and stops when it is disconnected, then
    	// chooses between the device's position and a locally advanced one.
    	mTimer = new CountDownTimer(mSongDuration,mInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                	// On disconnect, stopTimer nulls mTimer, yet the rest of this tick still runs
                	// once with the last position.
                	if(!mDeviceManager.isDeviceConnected())
                	{
                		tvDisplaySongDuration.setText("");
                		stopTimer();
                	}
                	else
                	{
                		getSongElapsedTime();
                		updateCurrentPosition();
                	}
                	
                	// Interpolate the position locally while it stays close to the device's value
                	if(mPrevUntilFinished > millisUntilFinished)
                	{
                		long lPosition = mPrevPosition + (mPrevUntilFinished - millisUntilFinished);
                		// Uses the local estimate only within 800 of the device's value: previous
                		// position 10000 plus 500 elapsed gives 10500, accepted if the device says
                		// 10200, rejected in favour of the device value after a seek to 60000.
                		if(Math.abs(lPosition - mDevice.SDCARD_PLAYBACK_ELAPSE_TIME) < 800)
                		{
                			mCurrentPosition = lPosition;
                		}
                	}
                	
                	// Stores this tick's countdown and position as the baseline for the next
                	// tick's interpolation.
                	mPrevUntilFinished = millisUntilFinished;
                	mPrevPosition = mCurrentPosition;
                    tvDisplaySongDuration.setText(Utils.showTime((int)mCurrentPosition)); 
                    updateProgressBar((int)mCurrentPosition); 
                } 
                catch(Exception e) {
                    e.printStackTrace();
                }                
            }
            //Callback fired when the time is up.
            @Override
            public void onFinish() {
                // Reached only if the countdown expires; clears the reference so startTimer can
                // create a new timer.
                if (mTimer != null) {
                    Log.d(TAG, " Timer stop");
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        };
        
        mTimer.start();
    } 
    
    /**
     * Starts the position timer only when none exists and the given state is 1 (playing); states
     * 2, 3 and -1 stop it, and any other value does nothing.
     */
    public void startTimer(long lSongDuration,long interval, long lCurrentPosition,int isSDCARD_PLAYSTATE) {
        if (mTimer == null) {
            if (isSDCARD_PLAYSTATE == 1){ // playing
                Log.d(TAG, "*********************************");
                Log.d(TAG, "Is PLAYING STATE , Start New Timer ");
                Log.d(TAG, "********************************");
            	// Remaining time is computed for logging; when it is zero or less, mSongDuration
            	// is set to Long.MAX_VALUE, which drives updateProgressBar's percentage toward 0.
            	long remainingDuration = lSongDuration- lCurrentPosition;
            	Log.d(TAG, "duration :" +Utils.showTime((int)lSongDuration) );
            	Log.d(TAG, "currentPos :" +Utils.showTime((int)lCurrentPosition) );
            	Log.d(TAG, "remainingDuration :" +Utils.showTime((int)remainingDuration) );
                Log.d(TAG, "remainingDuration in mili :" +String.valueOf(remainingDuration) );
                if(remainingDuration <= 0){
                	mSongDuration = Long.MAX_VALUE;
                }
        		boolean mRepeatMode = this.mIsRepeatOne;
        		
                // Runs with a Long.MAX_VALUE length, so the countdown does not end while the track
                // plays; stopTimer ends it.
                this.startNewTimer(Long.MAX_VALUE, interval );
                
                
            }
            else if (isSDCARD_PLAYSTATE == 2) { // paused
                // stopTimer is a no-op here, because this branch is only reached when mTimer is
                // already null.
                stopTimer();
                Log.d(TAG, "*********************************");
                Log.d(TAG, "IS PAUSE STATE , Stop Timer ");
                Log.d(TAG, "********************************");
            }
            else if ((isSDCARD_PLAYSTATE == -1)) { // unknown
                stopTimer(); 
                Log.d(TAG, "*********************************");
                Log.d(TAG, "IS UNKNOWN STATE , Stop Timer ");
                Log.d(TAG, "********************************");
            }
            else if ((isSDCARD_PLAYSTATE == 3)) { // waiting
                stopTimer(); 
                Log.d(TAG, "*********************************");
                Log.d(TAG, "IS WAITING STATE , Stop Timer ");
                Log.d(TAG, "********************************");
            }

        }
    }
    
    /**
     * Before cancelling, saves the last shown position under NOW_PLAYING_TIMER in the PREF
     * preferences, then nulls mTimer so the next startTimer can create a new one.
     */
    public void  stopTimer(){ 
        if (mTimer != null) {
        	Log.d(TAG, " Timer stop "+mCurrentPosition);
        	
        	// getContext() is used on every stop, including from onPause and from the timer's
        	// tick.
        	SharedPreferences preferences =getContext().getSharedPreferences("PREF",Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = preferences.edit();
        	editor.putLong("NOW_PLAYING_TIMER", mCurrentPosition);
        	editor.commit();
        	  
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * Converts a position into whole percent of mSongDuration, e.g. 30000 of 120000 is 25; the
     * result goes to both progress bars.
     */
    public void updateProgressBar(int progress)
    {
        double currentposition = progress;
        
		try {
			mProgressValue = (int)((double)currentposition/(double)mSongDuration*100.0);
	      	progressDurationBar.setProgress(mProgressValue);
	      	  if(miniSeekBar != null){
	                    miniSeekBar.setProgress(mProgressValue);  
	                }  
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
     
    /**
     * Only for devices matching DeviceUtils.isMegatronOptimusBT: mode 1 shows repeat-one, 2
     * repeat-all, 3 shuffle with the shuffle button selected. Any mode clears mIsRepeatOne except
     * 1.
     */
    public void updateLoopMode() {
        if (mDevice != null && DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
        {
            switch(mDevice.SDCARD_PLAYBACK_MODE)
            {
                // In repeat-one and repeat-all the info line reads "play"; only shuffle (3) shows
                // the shuffle text.
                case 1: // repeat one
                {
                    btnShuffle.setSelected(false);
                    btnLoop.setImageResource(R.drawable.svg_btn_repeat_one_normal);
                    if(tvPlayInfo != null){
                        tvPlayInfo.setText(getString(R.string.play));
                    }
                    mIsRepeatOne = true;
                }
                break;
                case 2: // repeat all
                {        
                    btnShuffle.setSelected(false);
                    btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
                    if(tvPlayInfo != null){
                        tvPlayInfo.setText(getString(R.string.play));
                    }
                    mIsRepeatOne = false; 
                }
                break;
                case 3: // shuffle
                {
                    btnShuffle.setSelected(true);
                    btnLoop.setImageResource(R.drawable.svg_btn_loop_selected);
                    if(tvPlayInfo != null){
                        tvPlayInfo.setText(getString(R.string.shuffle));
                    }
                    mIsRepeatOne = false;
    			}break;
    			default:
    				mIsRepeatOne = false;break;
            }
         
        }
    }    
    /**
     * Fills the title, artist and letter tile on both the main screen and the mini player from
     * getSongName/getArtistName. Album art is chosen from the title's letter, with a fixed image
     * for the demo track title. Any exception is logged and shown as a toast.
     */
    public void updateCurrentMusicName() {
        if( mDeviceManager !=null ) {
            try  {
            	//Display Information
            	if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
            	{
            		tvSongName.setSelected(true);
            	}
            	else{
            		tvSongName.setSelected(false);	
            	}
                tvSongName.setText(getSongName());
                if(miniInfo1 != null){
                    miniInfo1.setText(getSongName());
                }
                if(tvArtist != null){
                    tvArtist.setText(getArtistName());
                }
                if(miniAlbumArt != null){
                	 // Art is first picked from the title's letter, then replaced when the title
                	 // equals the demo track title string.
                	 miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArtFromTitle(DashboardItemManager.getAlphabet(getSongName())));
                	 if( getSongName() != null && getSongName().equals(getResources().getString(R.string.demo_track_title)))
                	 {
                		 miniAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
                	 }
                	 miniAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if(miniInfo2 != null){
                    miniInfo2.setText(getArtistName());
                }
                if(mAlbumArt != null){
                	 mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArtFromTitle(DashboardItemManager.getAlphabet(getSongName())));
                	 if( getSongName() != null && getSongName().equals(getResources().getString(R.string.demo_track_title)))
                	 {
                    	  mAlbumArt.setImageResource(DashboardItemManager.assignAlbumArt(8));
                	 }
                	
                	 mAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP); 
                }
              
                // The letter tile shows DashboardItemManager.getAlphabet of the same title used
                // for the art.
                if(tvAlphabet != null){
                	tvAlphabet.setVisibility(View.VISIBLE); 
                    tvAlphabet.setText(DashboardItemManager.getAlphabet(getSongName()));
                }
                if(miniAlphabet != null){
                    miniAlphabet.setVisibility(View.VISIBLE); 
                    miniAlphabet.setText(DashboardItemManager.getAlphabet(getSongName()));
                }
            }  catch(Exception e){
            	e.printStackTrace();
            	Log.d(TAG, "updateCurrentMusicName Failed");
            	Toast.makeText(getActivity(), "updateCurrentMusicName Failed", Toast.LENGTH_SHORT).show();
            }
        }    
    }
    
    /**
     * Only ROAR value 4 shows the button as selected; 0 to 3 and any other value show it
     * unselected.
     */
    public void updateTeraBassImage() { 
		Log.d(TAG, "updateTeraBassImage "+ mDevice.ROAR );
		     
	   	switch(mDevice.ROAR) {
			case 0:
				 {
                     btnROAR.setSelected(false);
            	 }break;
			case 1:
			{
                 btnROAR.setSelected(false);
			}break;
			case 2:
		    {
                btnROAR.setSelected(false);
		    }break;
			case 3:
			{
                btnROAR.setSelected(false);
			}break;
			case 4:
			{
                btnROAR.setSelected(true);
			}break;
			default:
                btnROAR.setSelected(false);
                break;
	   	}
   	
   }
    
    /**
     * Picks the title by active mode: 1 or 31 use the SD-card title, then the file name, then the
     * saved NOW_PLAYING_NAME preference (default "Demo"). Mode 2 uses the USB title, then file
     * name. Modes 13 and 0x15 give an empty string. Any other mode returns the demo track title
     * resource.
     */
    public String getSongName() { 
		String demoSong = this.getResources().getString(R.string.demo_track_title); 
		if(mDevice.ACTIVE_DEVICE_MODE == 1 || mDevice.ACTIVE_DEVICE_MODE == 31)
		{ 
			demoSong = mDevice.SDCARD_PLAYBACK_TITLE;
			if(demoSong == null || demoSong.isEmpty()) {
			   demoSong = mDevice.SDCARD_PLAYBACK_FILE_NAME;
			}			
			// In modes 1 and 31 the saved preference replaces the resource title, so the demo
			// track title resource is never returned on this path.
			if(demoSong == null || demoSong.isEmpty() || demoSong.equalsIgnoreCase(""))
			{
				demoSong = this.getResources().getString(R.string.demo_track_title);
				SharedPreferences preferences =getContext().getSharedPreferences("PREF",Context.MODE_PRIVATE);
	        	demoSong = preferences.getString("NOW_PLAYING_NAME", "Demo");  
			} 
		} 
		else if(mDevice.ACTIVE_DEVICE_MODE == 2)
		{  
			demoSong = mDevice.USB_PLAYBACK_TITLE;
			if(demoSong == null || demoSong.isEmpty()) {
			    demoSong = mDevice.USB_PLAYBACK_FILE_NAME;
 			}
		} 
		else if(mDevice.ACTIVE_DEVICE_MODE == 13 || mDevice.ACTIVE_DEVICE_MODE == 0x15)
		{   
    		// Empty title for these modes, so the title views and letter tile get empty text.
    		demoSong = "";  
		} 
		Log.d(TAG, "mode= "+mDevice.ACTIVE_DEVICE_MODE +" getSongName "+demoSong);
        return demoSong;
    }
    
    /**
     * Same mode split as getSongName: 1 or 31 use the SD-card artist, else the NOW_PLAYING_ARTIST
     * preference defaulting to the unknown-artist string. Mode 2 uses the USB artist as is, even
     * when null. Modes 13 and 0x15 give an empty string. Others return unknown-artist.
     */
    public String getArtistName() {
        String artist = this.getResources().getString(R.string.unknown_artist );
        
        if(mDevice.ACTIVE_DEVICE_MODE == 1 || mDevice.ACTIVE_DEVICE_MODE == 31)
        { 
        	artist =  mDevice.SDCARD_PLAYBACK_ARTIST;
        	if(artist == null || artist.isEmpty() || artist.equalsIgnoreCase(""))
 			{
	        	artist = this.getResources().getString(R.string.unknown_artist );
	        	SharedPreferences preferences =getContext().getSharedPreferences("PREF",Context.MODE_PRIVATE);
	        	artist = preferences.getString("NOW_PLAYING_ARTIST", artist ); 
			} 
		} 
		else if(mDevice.ACTIVE_DEVICE_MODE == 2)
		{   
			artist = mDevice.USB_PLAYBACK_ARTIST;
		}
		else if(mDevice.ACTIVE_DEVICE_MODE == 13|| mDevice.ACTIVE_DEVICE_MODE == 0x15)
		{   
			artist = "";
		}
        return artist;
    }
    
    
    /* Notes that this callback is on the UI thread */
    public View.OnClickListener mOnclickListener = new View.OnClickListener() {

        // Every command needs a connected device; otherwise the bottom bar blinks and nothing is
        // sent.
        @Override
        public void onClick(View v) {

        	if(mDeviceManager.isDeviceConnected())
        	{
            	switch (v.getId()) {
            	case R.id.imageButton_Recording:			
            		Log.d(TAG, "imageButton_Recording");   
            		// The recording button sends a device-mode change to mode 13; the button
            		// starts hidden in onInitialize.
            		mDeviceManager.getRemoteManager().setDeviceMode(13);
            		break;
            	case R.id.imageButton_SBXeffect:
            		Log.d(TAG, "imageButton_SBXeffect");
            		MainActivity.gotoSbxProfilePage(getActivity(),R.id.nowplaying_container);
            		break;
            	case R.id.imageButton_PreviousFile: 
            		Log.d(TAG, "imageButton_PreviousFile");
            		mDeviceManager.getRemoteManager().previous();
            		break;
            	case R.id.imageButton_NextFile:  
            		Log.d(TAG, "imageButton_NextFile");
            		mDeviceManager.getRemoteManager().next(); 
            		break;
            	// The mini player's button shares this case, so both play/pause buttons act alike.
            	case R.id.miniplayer_playpause: 
            	case R.id.imageButton_PlayPause:
            		Log.d(TAG, "imageButton_PlayPause");
            		
                    // Reads the live state: paused (2) resumes, and every other state, including
                    // unknown and waiting, pauses.
                    mPlayStatePreset = mDevice.SDCARD_PLAYSTATE;	
                    
                    switch(mPlayStatePreset)
                    {    			
                        case 2: // paused
                        {
							Log.d(TAG, "PAUSE ==> PLAY");
                            mDeviceManager.getRemoteManager().play();
                            // startTimer gets the cached mSDCardPlayState, so a timer starts here
                            // only if the last refresh already saw state 1; otherwise the
                            // state-change broadcast's refreshUI starts it.
                            startTimer(mDevice.SDCARD_PLAYBACK_DURATION_TIME, 1000, mCurrentPosition,mSDCardPlayState);
                        }break; 
                        default:
                        {  
							Log.d(TAG, "PLAY ==> PAUSE");
                            // Pausing cancels the timer at once; the position it saves is the last
                            // one shown.
                            mDeviceManager.getRemoteManager().pause();
                            stopTimer();
                        }break; 
                    }
            		break;
            	// Shuffle toggles for devices matching DeviceUtils.isMegatronOptimusBT only: from
            	// repeat-one (1) or repeat-all (2) it sends mode 3, from shuffle (3) it sends mode
            	// 2. The label and analytics are updated before the device confirms;
            	// updateLoopMode redraws the icons on the next refresh.
            	case R.id.imageButton_shuffle:
                    Log.d(TAG, "imageButton_shuffle"); 
                    if(mDeviceManager !=null && DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
                    {
                    	switch(mDevice.SDCARD_PLAYBACK_MODE)
                        {
                        	case 1: // repeat one
                            {
                                mDeviceManager.getRemoteManager().setLoopMode(3);
                                if(tvPlayInfo != null){
                                    tvPlayInfo.setText(getString(R.string.shuffle));
                                } 
                                try
                                {
                                    if(mDevice != null)
                                    {
                                    	AnalyticsUtils.sendShuffle(((SbxApplication)getActivity().getApplicationContext()),3);
                                    } 
                                }
                                catch(Throwable e)
                                {
                                    e.printStackTrace();
                                }
                                mIsRepeatOne = false;
                            }break;
                        	case 2: // repeat all
                        	{ 
                        	    mDeviceManager.getRemoteManager().setLoopMode(3); 
                        	    if(tvPlayInfo != null){
                        	        tvPlayInfo.setText(getString(R.string.shuffle));
                        	    }
                        	    try
                        	    {
                        	        if(mDevice != null)
                        	        {
                                        AnalyticsUtils
                                                .sendShuffle(
                                                        ((SbxApplication)getActivity().getApplicationContext()),
                                                        3);
                        	        } 
                        		}
                        		catch(Throwable e)
                        		{
                        			e.printStackTrace();
                        		}
                        	    mIsRepeatOne = false;
                        	}break;
                        	case 3: // shuffle
                            {
                                mDeviceManager.getRemoteManager().setLoopMode(2);
                                if(tvPlayInfo != null){
                                    tvPlayInfo.setText(getString(R.string.play));
                                } 
                                try
                                {
                                    if(mDevice != null)
                                    {
                                    	AnalyticsUtils.sendShuffle(((SbxApplication)getActivity().getApplicationContext()),2);
                                    } 
                                }
                                catch(Throwable e)
                                {
                                    e.printStackTrace();
                                }
                                mIsRepeatOne = false;
                            }break;
                        	// For any unrecognised mode, sends repeat-all and writes 2 into the
                        	// shared device field, so the next updateLoopMode shows repeat-all
                        	// without waiting for the device.
                        	default:
                                mDeviceManager.getRemoteManager().setLoopMode(2);
                                mDevice.SDCARD_PLAYBACK_MODE = 2;
                        	break;
                        }
                    }
            		break;
            	// Loop button cycles: repeat-one (1) goes to repeat-all (2), while repeat-all and
            	// shuffle both go to repeat-one (1); other modes send nothing.
            	case R.id.imageButton_loop:
                    Log.d(TAG, "imageButton_loop");  
                    if(mDeviceManager !=null && DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
                    {
                    switch(mDevice.SDCARD_PLAYBACK_MODE)
                    {
                        case 1: // repeat one
                        {
                            mDeviceManager.getRemoteManager().setLoopMode(2);
                            try
                            {
                                if(mDevice != null)
                                {
                                	AnalyticsUtils.sendShuffle(((SbxApplication)getActivity().getApplicationContext()),2);
                                } 
                            }
                            catch(Throwable e)
                            {
                                e.printStackTrace();
                            }
                            mIsRepeatOne = false;
                        }break;
                        case 2: // repeat all
                        {
                            mDeviceManager.getRemoteManager().setLoopMode(1); 
                            try
                            {
                                if(mDevice != null)
                                {
                                	AnalyticsUtils.sendShuffle(((SbxApplication)getActivity().getApplicationContext()),1);
                                } 
                            }
                            catch(Throwable e)
                            {
                                e.printStackTrace();
                            }
                            mIsRepeatOne = true;
                        }break;
                        case 3: // shuffle
                        {
                            mDeviceManager.getRemoteManager().setLoopMode(1);
                            try
                            {
                                if(mDevice != null)
                                {
                                	AnalyticsUtils.sendShuffle(((SbxApplication)getActivity().getApplicationContext()),1);
                                } 
                            }
                            catch(Throwable e)
                            {
                                e.printStackTrace();
                            }
                            mIsRepeatOne = true;
                        }break;
                        default:
                        break;
                    }
                    }
                    break;
            	// Toggles ROAR on the device, then saves the device's current ROAR value into the
            	// "PersonalSound" custom profile for this device name, reloads effects and cards
            	// and selects that profile. Analytics are sent for ROAR 0 and 4 only.
            	case R.id.imageButton_Roar: 
                    Log.d(TAG, "imageButton_Roar");
            		if(mDeviceManager != null) {
						mDeviceManager.getRemoteManager().toggleTeraBass();
						SoundProfileEffectData data = SbxCardsManager.SbxProfileMainCards.getEffectData(
								SbxCardsManager.SbxProfileMainCards.getSelectedValue(getActivity()));
						data.mRoar = mDevice.ROAR;
						data.mName = "PersonalSound";
						PreferencesUtils.setCustom(getActivity(), 0, mDevice.NAME, data);
						SbxEffectsManager.SpeakerSoundProfileEffects.loadEffects(getActivity());
						SbxCardsManager.SbxProfileMainCards.loadValues(getActivity());
						SbxCardsManager.SbxProfileMainCards.setSelectedValue(getActivity(), "PersonalSound");
						
						// Reads mDevice.ROAR right after the toggle command; the value depends on
						// when the device object is updated.
						switch (mDevice.ROAR) {
						case 0:
							try {
								AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(), 0, false);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							break;
						case 4:
							try {
								AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(), 0, true);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
            		}
            		break;

            	// Steps volume down, then redraws the seek bar and mute state from the device
            	// fields.
            	case R.id.imageButton_MasterVolumeDown: 
                    Log.d(TAG, "imageButton_MasterVolumeDown");
            		if(mDeviceManager != null) {
						mDeviceManager.getRemoteManager().setVolumeDown();
						updateCurrentVolumeLevel();
						updateMuteState();
						// analytics
						try {
							// Percent for analytics, e.g. level 15 of max 30 gives 50. A zero max
							// throws ArithmeticException, which the catch absorbs, so nothing is
							// sent.
							int volumePercent = mDevice.MASTER_LEVEL * 100 / mDevice.MASTER_LEVEL_MAX;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), volumePercent);
						} catch (Throwable e) {
							e.printStackTrace();
							}
						}
						break;
            	case R.id.imageButton_MasterVolumeUp:  
            		Log.d(TAG, "imageButton_MasterVolumeUp");
            		if(mDeviceManager != null) {
						mDeviceManager.getRemoteManager().setVolumeUp();
						updateCurrentVolumeLevel();
						updateMuteState();
						// analytics
						try {
							int volumePercent = mDevice.MASTER_LEVEL * 100 / mDevice.MASTER_LEVEL_MAX;
							AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), volumePercent);
						} catch (Throwable e) {
							e.printStackTrace();
						}
            		}
            		break;
            	default:break;
		    }
        	}
        	else
        	{
        		// Any click while disconnected blinks the bottom bar instead of sending a command.
        		MainActivity.blinkBottomBar(getActivity());
        	}
        }
    };
    
    /**
     * Long click on volume-down sends mute, then redraws level and mute state.
     */
    public View.OnLongClickListener mOnLongCLickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
        	if(mDeviceManager.isDeviceConnected()){
	        	switch(v.getId()) {
		        	case R.id.imageButton_MasterVolumeDown: 
	                    Log.d(TAG, "imageButton_MasterVolumeDown for Long click Listener");   
	         
	                    mDeviceManager.getRemoteManager().setVolumeMute();
	                    updateCurrentVolumeLevel();
	                    updateMuteState();
	    
	        		break;   	     		
		        	default:
		        	    break;
	        	}  
        	}
        	else
        	{
        		MainActivity.blinkBottomBar(getActivity());
        	}
    		// Returns true even when disconnected, so the long press is consumed and the click
    		// listener does not also fire.
    		return true;
        }
    }; 
    
    /**
     * Sends the seek-bar value as the new volume, but only for user drags; programmatic
     * setProgress calls arrive with fromUser false and are ignored.
     */
    public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	Log.d(TAG,"fromUser : " + fromUser);
        	if(mDeviceManager.isDeviceConnected())
        	{ 
        		if(fromUser)
        		{
        			mDeviceManager.getRemoteManager().setVolume(progress); 
        			updateMuteState();
                    Log.d(TAG, "setVolume :"+ String.valueOf(progress));
        		}
        	}
        	else
        	{
           	 	// While disconnected, a user drag snaps back to the device level; that setProgress
           	 	// arrives here again with fromUser false, so it does not loop.
           	 	if(fromUser)
		   		{
        		MainActivity.blinkBottomBar(getActivity());
        		volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
        			return;
            	}   	  
        	}
        }

        // Blocks incoming level broadcasts from moving the thumb until the drag ends.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsChangingVolume = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	mIsChangingVolume = false;
        	// analytics
        	try {
        		// Reports the final volume as a percent of MASTER_LEVEL_MAX once per drag, not on
        		// every step.
        		int volumePercent = mDevice.MASTER_LEVEL * 100 / mDevice.MASTER_LEVEL_MAX;
    			AnalyticsUtils.sendVolume((SbxApplication)getActivity().getApplicationContext(), volumePercent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }
    };
    
    /**
     * Logs each message's arg1; no message type is handled.
     */
    @SuppressLint("HandlerLeak") 
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
        	Log.d(TAG, " Handler "+msg.arg1);

            switch(msg.what) {  
            default :
                break;
            }
        } 
    }; 
   
	/**
	 * Toolbar found in onActivityCreated two levels above this fragment's view; null when that
	 * layout has none.
	 */
	private Toolbar mNowPlayingToolbar = null; 
	/**
	 * Inflates the playlist item into the activity menu and applies its visibility at once; the
	 * LayoutInflater-free super call passes null for the inflater.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, null);
		inflater.inflate(R.menu.nowplaying_playlist, menu);
		mActionMenu = menu;
		if(mActionMenu !=null)
		    onPrepareOptionsMenu(mActionMenu);

	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(menu != null)
	    {   
           // The playlist item shows in the activity menu only when there is no now-playing
           // toolbar; otherwise it is hidden here and shown on the toolbar by prepareToolbarMenu.
           if(mNowPlayingToolbar == null)
           {
               // items on the overflow menu
               MenuItem mPlaylistMenuItem = menu.findItem(R.id.nowplaying_playlistItem);
               if(mPlaylistMenuItem != null)
               {
                   mPlaylistMenuItem.setVisible(true);
       			   mPlaylistMenuItem.setIcon(R.drawable.ic_icon_now_playing_list);
               }
   
           }
           else {
               // items on the overflow menu
               MenuItem mPlaylistMenuItem = menu.findItem(R.id.nowplaying_playlistItem);
               if(mPlaylistMenuItem != null)
               {
                   mPlaylistMenuItem.setVisible(false);
               }
           }
	    }
	}
	
	/**
	 * Opens the SD-card page for the playlist item when connected; when disconnected, any item
	 * blinks the bottom bar. The result always comes from the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			if(mDeviceManager !=null && mDeviceManager.isDeviceConnected())
			{  
		        if(item.getItemId() == R.id.nowplaying_playlistItem)
		        {
		        	MainActivity.gotoPage(getActivity(), R.id.navdrawer_sdcard);
		        }  
			}
			else
			{
				MainActivity.blinkBottomBar(getActivity());
			} 
	        return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Adds the playlist menu to the now-playing toolbar and sends its clicks to
	 * onOptionsItemSelected, so toolbar and activity menu share one handler.
	 */
	public void createToolbarMenu()
	{
		if(mNowPlayingToolbar != null)
		{
			// inflateMenu adds items to the existing menu, which is why destroyToolbarMenu clears
			// it in onPause before the next onResume inflates again.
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
	

    /**
     * Makes the toolbar's playlist item visible with the now-playing list icon; callers must
     * ensure mNowPlayingToolbar is set, since its menu is read before the inner null check.
     */
    public void prepareToolbarMenu()
    {
        if( mNowPlayingToolbar.getMenu().findItem(R.id.nowplaying_playlistItem) != null)
        {
        	if(mNowPlayingToolbar != null) {
                Menu menu = mNowPlayingToolbar.getMenu();
                if(menu != null) {
    				MenuItem mPlaylistMenuItem = menu.findItem(R.id.nowplaying_playlistItem);
    				if(mPlaylistMenuItem != null)
    				{
    					mPlaylistMenuItem.setVisible(true);
    	                mPlaylistMenuItem.setIcon(R.drawable.ic_icon_now_playing_list);
    				}
    			}
	        }
        }
    }


    /**
     * Detaches the click listener and empties the toolbar menu, undoing createToolbarMenu so the
     * next resume starts from an empty menu.
     */
    public void destroyToolbarMenu()
    {
        if(mNowPlayingToolbar != null)
        {
            mNowPlayingToolbar.setOnMenuItemClickListener(null);

            Menu menu = mNowPlayingToolbar.getMenu();
            if(menu != null)
            {
        		menu.clear();
            }
        }
    }

    /**
     * The source label always reads the SD-card string, whether the device has just connected or
     * disconnected.
     */
    private void updateSourceName() {
        if (this.tvSource != null) {
            tvSource.setText(getResources().getText(R.string.sd_card));
        }
    }

    private void updateIcon() {
    }

    private void updateRecButton() {
    }

}
