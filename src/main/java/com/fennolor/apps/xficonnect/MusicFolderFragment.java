/*
 * Shows the folder tree of a connected speaker's SD or USB storage as a scrolling list, with a
 * horizontal strip of the available storage sources in a collapsible parallax header. Lifecycle
 * callbacks fetch the device and connection managers, start network discovery and ask the device
 * for its root folder. Replies arrive as broadcasts that refill arrayListItemUI, and refreshUI
 * copies that list into mContent, the list behind the folder adapter. Tapping a row opens a folder
 * or a track on the device, and the path is tracked in the static AllFolderEntry and
 * mFolderLevelCount. Delayed UI work goes through mHandler, where each helper drops any pending
 * message of its kind before posting, so repeated requests collapse into the last one.
 */
package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.widget.ParallaxRecyclerview.ParallaxRecyclerAdapter;
import com.fennolor.apps.xficonnect.widget.dashboard.DashboardItemManager;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicFolder.LibreMusicFolderHelper;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

/**
 * @brief Fragment for Music Folder Content that perform scrolling and platform adaptor
 */

public class MusicFolderFragment extends Fragment{

	private static final String TAG = "XFIConnect.MusicFolderFragment";

	private RecyclerView mRecyclerView;
	private RecyclerView mRecyclerSource;
	private SourceAdapter mSourceAdapter;

	private static final String COLON = ":";
	
	/**
	 * Display labels for the selectable sources. They are index-aligned with
	 * mHotSwapAbleSourceTAG, so position n in one list names the same source as position n in the
	 * other.
	 */
	private ArrayList mHotSwapAbleSource;
	/**
	 * Source tags such as card_sdcard_1. setDeviceMode and getCurrentMode look them up, and a
	 * tapped card's tag is stored as the last used source.
	 */
	private ArrayList mHotSwapAbleSourceTAG;
	
	/**
	 * Filenames shown in the folder list. The same list object is handed to mParallaxAdapter, so
	 * refreshUI clears and refills it in place rather than replacing it.
	 */
	private ArrayList<String> mContent;
	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;
	private boolean mIsBroadcastListenerRegistered = false;
	/**
	 * Static context used by showPopUpMenu to anchor its popup; it is set to the host activity in
	 * onActivityCreated.
	 */
	private static Context mContext;
	public ProgressBar mProgressBar;

	/**
	 * Latest folder listing from the device; folder row i reads entry i. It is set to null in
	 * onPause and rebuilt in onResume.
	 */
	private ArrayList<MusicPlaylistItem> arrayListItemUI = null;
	/**
	 * Last listing that parsed, kept to restore arrayListItemUI when a later reply cannot be
	 * parsed.
	 */
	private ArrayList<MusicPlaylistItem> copyArrayListItemUI = null;
	private Menu mActionMenu = null;

	private Toolbar toolbar = null;
	private boolean mIsFolderView = false;
    private int mNoOfCardEachRow = 4;
	private LinearLayoutManager mLayoutManager;
	private GridLayoutManager mGridLayoutManager;
	private SbxConnectionManager mConnectionManager = null;
	private boolean mIsMulticastDiscoveryStarted = false;
	private ParallaxRecyclerAdapter<String> mParallaxAdapter;
	private TextView mEmptyView = null;
	private int mSourceMode = 1;
	/**
	 * Index of the highlighted source in both source lists; SourceAdapter compares it against each
	 * bound position.
	 */
	private int mSelecteItemSource = 0;
	private TextView mTvHeader;
	private View mMusicListHeaderView = null;
	private View mHeader;
	private boolean mIsScrollingDown = false;
	private View mBackAndShuffle;
	/**
	 * Copied from the device's active mode and index. getCurrentMode maps mode 1 with index 0 to 3
	 * to card_sdcard_1 to 4, and mode 2 with index 0 or 1 to card_usb_1 or 2.
	 */
	private int mCurrentMode = -1;
	private int mCurrentModeIndex = -1;
	private AlertDialog mAlertDialog;
	/**
	 * Last header fraction reported by the parallax scroll callback. The scroll-to-top messages
	 * read it to choose between rebuilding the adapter and scrolling.
	 */
	private float mPercentage = 0f;
	private TextView mMusicHeaderIndicator;
	/**
	 * True while a device reply is awaited. The show-progress message sets it and the
	 * hide-progress message clears it, and row taps are ignored while it is set.
	 */
	private boolean isWaitingLuciReply = false;

	private MusicPlaylistItem mPlayListItem = null;
	private MenuItem mMenuItem;
	/**
	 * True when at most one source is listed. In that case the parallax header is not attached and
	 * the header indicator stays hidden.
	 */
	private boolean mIsOnlyOneSource = false;
	private RecyclerView.OnScrollListener mScrollListener = null;

	
	private static final int LISTVIEW_TYPE = 1;
	
	private static int GRIDVIEW_TYPE;
	
	/**
	 * Favorite values checked by showPopUpMenu; liking an entry writes 1 and unliking writes
	 * NOT_YET_LIKE.
	 */
	private static final int NOT_YET_LIKE = 0;
	
	private static final int ALREADY_LIKED = 2;
	
	private static final String TESTING_TAG_1 = "{"+"\""+"CMD ID"+"\""+":1,"+"\""+"Title"+"\""+":"+"\""+"BrowseView"+"\""+","+"\"Window CONTENTS"+"\""+":{"+"\""+"Browser"+"\""+":"+"\""+"USB"+"\""+","+"\""+"Index"+"\""+":0,"+"\"Item Count"+"\""+":1,"+"\"ItemList"+"\""+":["+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":0,"+"\"ItemType"+"\""+":"+"\""+" Folder"+"\""+","+"\"Name\":"+"\"Song\""+"}]}}";;
	
	private static final String TESTING_TAG_2 = "{"+"\""+"CMD ID"+"\""+":1,"+"\""+"Title"+"\""+":"+"\""+"BrowseView"+"\""+","+"\"Window CONTENTS"+"\""+":{"+"\""+"Browser"+"\""+":"+"\""+"USB"+"\""+","+"\""+"Index"+"\""+":0,"+"\"Item Count"+"\""+":1,"+"\"ItemList"+"\""+":["+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":4,"+"\"ItemType"+"\""+":"+"\""+" Folder"+"\""+","+"\"Name\":"+"\"周杰倫 - 十二新作 - 320K\""+"}]}}";;

	private static final String TESTING_TAG_3 = "{"+"\""+"CMD ID"+"\""+":1,"+"\""+"Title"+"\""+":"+"\""+"BrowseView"+"\""+","+"\"Window CONTENTS"+"\""+":{"+"\""+"Browser"+"\""+":"+"\""+"USB"+"\""+","+"\""+"Index"+"\""+":0,"+"\"Item Count"+"\""+":12,"+"\"ItemList"+"\""+":["+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":0,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"01 - 四季列車.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":1,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"02 - 手語.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":2,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"03 - 公公偏頭痛.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":3,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"04 - 明明就.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":4,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"05 - 傻笑.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":5,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"06 - 比較大的大提琴.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":6,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"07 - 愛你沒差.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":7,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"08 - 紅塵客棧.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":8,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"09 - 夢想啟動.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":9,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"10 - 大笨鐘.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":10,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"11 - 哪里都是你.mp3\""+"},"+"{"+"\"Favorite"+"\""+":0,"+"\"Item ID"+"\""+":11,"+"\"ItemType"+"\""+":"+"\""+" File "+"\""+","+"\"Name\":"+"\"12 - 烏克麗麗.mp3\""+"}]}}";

	private static LibreMusicFolderHelper mLibreMusicFolderHelper;
	
	FragmentCompleteListener mListener;
	
	/**
	 * Type selectors for refreshUI: header only, list body only, or both.
	 */
	private static int HEADER = 0;
	
	private static int BODY = 1;
	
	private static int BOTH = 2;
	
	
	/**
	 * Handler message ids. They run from 0 to 7 so that onDestroy can purge all of them with a
	 * loop below MESSAGE_COUNT.
	 */
	public static final int MSG_GET_ROOT = 0;
	public static final int MSG_SHOW_PROGRESSBAR = 1;
	public static final int MSG_HIDE_PROGRESSBAR = 2;
	public static final int MSG_HIDE_HEADERMSG = 3;
	public static final int MSG_SMOOTH_SCROLL_TO = 4;
	public static final int MSG_HARD_SCROLL_TO = 5;
	public static final int MSG_SET_SOURCE_MODE = 6;
	public static final int MSG_GO_HOME = 7;
	public static final int MESSAGE_COUNT = 8; /* UPDATE THIS IF ADD MESSAGE */


	
	/* flag to keep ancestor path of current content */
	public static int mFolderLevelCount = 0;
	/**
	 * Names of the folders opened from the root, with the deepest one last. The list is static, so
	 * it outlives a fragment instance until onDestroy or a source change clears it.
	 * mFolderLevelCount is kept in step with it.
	 */
	public static ArrayList AllFolderEntry = new ArrayList();

	
	public MusicFolderFragment() { }


	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onAttach runs before this and stores the host as mListener, so the host can be told that
		// the layout is ready as soon as it is inflated.
		android.view.View view = inflater.inflate(R.layout.fragment_music_folder,container, false);
		
		mListener.onFragmentLoadingComplete();
		
		return view;
	}
	
	/**
	 * Stores the mode and returns this fragment so the call can be chained where the fragment is
	 * created.
	 */
	public Fragment setSourceMode(int mode)
	{
        this.mSourceMode = mode;
        return this;
	}
   
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		try {
			// The host activity must implement FragmentCompleteListener; otherwise attaching fails
			// with a ClassCastException that names the context.
			mListener = (FragmentCompleteListener) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		
		// Finds the views first because getView only returns a view after onCreateView; the later
		// steps and createAdapter depend on these views.
		onInitialize();
		
		mContext = getActivity();
		
		// The path fields are static and already hold their values, so the saved bundle is only
		// logged here.
		if(savedInstanceState != null) {
			Log.d(TAG, ""+"mFolderLevelCount : "+mFolderLevelCount);
			Log.d(TAG, ""+"AllFolderEntry : "+AllFolderEntry);
		}
			
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();
		mConnectionManager = SbxConnectionManager.getInstance(getContext());
		
		// If the connected device is not an AVATAR model, a go-home message is put ahead of
		// everything queued, so the app leaves this screen before any other handler work runs.
		if(mDeviceManager != null && DeviceUtils.isAVATAR(mDevice.NAME) == false){
			
			if(mHandler != null) {
				mHandler.removeMessages(MSG_GO_HOME);
				mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GO_HOME,0,0));
				Log.d(TAG, "Connected device Not avatar, Go Home");
			}
		}
		
		//start Luci discovery to get all available device from the network
		if(Utils.isWifiAvailable(getContext())) {
			try{
            	// Discovery starts only when Wi-Fi is available. A failure is printed and leaves
            	// mIsMulticastDiscoveryStarted false.
            	mConnectionManager.startLibreDiscovery(MusicFolderFragment.this, false);
            	mIsMulticastDiscoveryStarted = true;
			} catch (Exception ex){ex.printStackTrace();}
		}
		
		// The helper is static and is rebuilt in onResume as well, each time with the current
		// device.
		mLibreMusicFolderHelper = new LibreMusicFolderHelper(getActivity(), mDeviceManager, mDevice);

		/* request for device root query */
		if(mDeviceManager.isDeviceConnected()) {

			if(mConnectionManager != null) {
				// Progress shows at once; the flag it sets then blocks row taps until a song list
				// reply hides it.
				showProgress(0);

				// getRoot takes a delay in ms and MSG_GET_ROOT equals 0. So the root is requested
				// at once when multicast is running, and otherwise after 2000 ms.
				if(mConnectionManager.isLibreMulticastStarted())
					getRoot(MSG_GET_ROOT);
				else
					getRoot(2000);

			}

			if(mEmptyView!=null) mEmptyView.setVisibility(View.INVISIBLE);
		}

		else
		{
			if(mEmptyView!=null)mEmptyView.setVisibility(View.VISIBLE);
		}

       
		setHasOptionsMenu(true);
		// The source list must be built before createAdapter, which reads mIsOnlyOneSource to
		// decide whether to attach the header.
		createFlexibleSourceList();
		arrayListItemUI = new ArrayList<>();
		// copyArrayListItemUI is set only after a reply has been parsed, so on a first start the
		// list stays empty until the device answers.
		if(copyArrayListItemUI != null) {
			
			if(mDevice !=null)
				arrayListItemUI = mDeviceManager.getRemoteManager().getMusicPlayList();
			
			hideProgress(0);
		}

		createAdapter(mRecyclerView);

		// Tapping the header indicator scrolls back to the top through the handler.
		mMusicHeaderIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			 public void onClick(View view) {
				 Log.d(TAG, "mMusicHeaderIndicator clicked");
				smoothScrollTop(0);
			}
		});
	}


	/**
	 * Rebuilds the source labels and tags from the device's swappable mode list. Each entry adds
	 * at most one pair: the first tag that its text contains and whose enable flag is set. Entries
	 * with a disabled flag or no known tag add nothing. Example: entries containing card_sdcard_1
	 * and card_usb_1, both enabled, give tags [card_sdcard_1, card_usb_1] and a two-card header.
	 */
	private synchronized void createFlexibleSourceList() {

		Log.d(TAG,"ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK);
		Log.d(TAG,"ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK);
		Log.d(TAG,"ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK);
		Log.d(TAG,"ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK);

		Log.d(TAG,"ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK);
		Log.d(TAG,"ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK);
		Log.d(TAG,"mDevice.SWAPABLE_DEVICE_MODE_LIST: " + mDevice.SWAPABLE_DEVICE_MODE_LIST.size());
	
		mHotSwapAbleSource = new ArrayList<>();
		mHotSwapAbleSourceTAG = new ArrayList<>();
		if(mDeviceManager != null) {

			/* if there are later on changes */
			mHotSwapAbleSource.clear();
			mHotSwapAbleSourceTAG.clear();

			for (int i = 0; i<mDevice.SWAPABLE_DEVICE_MODE_LIST.size();i++) {

				if(mDevice.SWAPABLE_DEVICE_MODE_LIST.get(i).toString().contains("card_sdcard_1") && mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK) {
					mHotSwapAbleSource.add(""+getResources().getString(R.string.sd_card_1));
					mHotSwapAbleSourceTAG.add("card_sdcard_1");
					Log.d(TAG,"mHotSwapAbleSourceTAG add card_sdcard_1");
				}
				else if(mDevice.SWAPABLE_DEVICE_MODE_LIST.get(i).toString().contains("card_sdcard_2")  && mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK)  {
					mHotSwapAbleSource.add(""+getResources().getString(R.string.sd_card_2));
					mHotSwapAbleSourceTAG.add("card_sdcard_2");
					Log.d(TAG,"mHotSwapAbleSourceTAG add card_sdcard_2");
				}
				else if(mDevice.SWAPABLE_DEVICE_MODE_LIST.get(i).toString().contains("card_sdcard_3") && mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK)  {
					mHotSwapAbleSource.add(""+getResources().getString(R.string.sd_card_3));
					mHotSwapAbleSourceTAG.add("card_sdcard_3");
					Log.d(TAG,"mHotSwapAbleSourceTAG add card_sdcard_3");
				}
				else if(mDevice.SWAPABLE_DEVICE_MODE_LIST.get(i).toString().contains("card_sdcard_4") && mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK)  {
					mHotSwapAbleSource.add(""+getResources().getString(R.string.sd_card_4));
					mHotSwapAbleSourceTAG.add("card_sdcard_4");
					Log.d(TAG,"mHotSwapAbleSourceTAG add card_sdcard_4");
				}

				else if(mDevice.SWAPABLE_DEVICE_MODE_LIST.get(i).toString().contains("card_usb_1") && mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK)  {
					mHotSwapAbleSource.add(""+getResources().getString(R.string.USB_1));
					mHotSwapAbleSourceTAG.add("card_usb_1");
					Log.d(TAG,"mHotSwapAbleSourceTAG add card_usb_1");
				}
				else if(mDevice.SWAPABLE_DEVICE_MODE_LIST.get(i).toString().contains("card_usb_2") && mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK)  {
					mHotSwapAbleSource.add(""+getResources().getString(R.string.USB_2));
					mHotSwapAbleSourceTAG.add("card_usb_2");
					Log.d(TAG,"mHotSwapAbleSourceTAG add card_usb_2");
				}
			}

		}

        if(mHotSwapAbleSource.isEmpty() && mHotSwapAbleSourceTAG.isEmpty()) {
			Log.d(TAG,"mHotSwapAbleSource.isEmpty");
		}

        Log.d(TAG,"mHotSwapAbleSourceTAG.size "+mHotSwapAbleSourceTAG.size());
        // Zero sources and one source are treated alike. Example: with only card_usb_1 enabled,
        // the size is 1, mIsOnlyOneSource becomes true, and the indicator below is hidden.
        if(mHotSwapAbleSourceTAG.size() <= 1) {
        	Log.d(TAG,"mHotSwapAbleSourceTAG is less than <= 1 source ");
			mIsOnlyOneSource=true;
        }else {
       		mIsOnlyOneSource=false;
        }

		// The adapter is rebuilt only when the listing and the view already exist, so a source
		// change picks up the new header state.
		if(arrayListItemUI != null && mRecyclerView != null) {
			createAdapter(mRecyclerView);
		}

		if(mMusicHeaderIndicator !=null)
		{
            if(mIsOnlyOneSource == true){
                mMusicHeaderIndicator.setVisibility(View.GONE);
            } else {
                mMusicHeaderIndicator.setVisibility(View.VISIBLE);
            }
		}
	}

	/**
	 * Looks up the list, progress bar, empty text and header indicator. The indicator starts fully
	 * transparent, and only the parallax callback raises its alpha.
	 */
	private void onInitialize() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_musicFolder);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.musicFolder_ProgressBar);
        mProgressBar.setVisibility(View.INVISIBLE);
        mEmptyView = (TextView) getView().findViewById(R.id.musiclist_Empty);
		mMusicHeaderIndicator = (TextView) getView().findViewById(R.id.music_source_header);
		mMusicHeaderIndicator.setAlpha(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// The receiver and discovery are stopped while paused and restarted in onResume, so the
		// two calls stay paired.
		unregisterMainIntentReceiver();


		try{ //end Luci Discovery
			mConnectionManager.stopLibreDiscovery(MusicFolderFragment.this);
			mIsMulticastDiscoveryStarted = false;
		} catch (Exception ex){ex.printStackTrace();}

		// onResume builds a new listing, taken from the remote manager's playlist when a parsed
		// copy exists.
		arrayListItemUI = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");

        // The managers, device and helper are fetched again on each resume, so later calls use the
        // device that is connected at that moment.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
		mConnectionManager = SbxConnectionManager.getInstance(getContext());
		
		mLibreMusicFolderHelper = new LibreMusicFolderHelper(getActivity(), mDeviceManager, mDevice);
		
		if(mDeviceManager != null && DeviceUtils.isAVATAR(mDevice.NAME) == false){

			if(mHandler != null) {
				mHandler.removeMessages(MSG_GO_HOME);
				mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GO_HOME,0,0));
				Log.d(TAG, "Connected device Not avatar, Go Home");
			}
		}
		
		if(Utils.isWifiAvailable(getContext())) {
			try{
				mConnectionManager.startLibreDiscovery(MusicFolderFragment.this, false);
				mIsMulticastDiscoveryStarted = true;
			} catch (Exception ex){ex.printStackTrace();}
		}


		// Registers for the device refresh broadcasts while the fragment is visible.
		registerMainIntentReceiver();

		arrayListItemUI = new ArrayList<>();

		if(copyArrayListItemUI != null) {

			if(mDevice !=null)
				arrayListItemUI = mDeviceManager.getRemoteManager().getMusicPlayList();

			hideProgress(0);
		}


		/* set the source mode to what on SBX */
		changeMode(3000);

		// Syncs the highlighted source with the device before the header and list are redrawn.
		getCurrentMode();

		refreshUI(BOTH);

		// For AVATAR devices with multicast running, asks the helper for the PLAY view.
		if(DeviceUtils.isAVATAR(mDevice.NAME) && mConnectionManager.isLibreMulticastStarted())
			LibreMusicFolderHelper.getUI(LibreMusicFolderHelper.PLAY);

		if(mDeviceManager.isDeviceConnected()) {
			if(mEmptyView!=null)mEmptyView.setVisibility(View.INVISIBLE);
		} else {
			if(mEmptyView!=null)mEmptyView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG,"[onDestroy]");
	    if(mHandler!=null) {
        	// Removes every pending message id from 0 to MESSAGE_COUNT - 1, so no delayed work
        	// reaches the destroyed fragment.
        	for(int i=0; i<MESSAGE_COUNT; i++)
        		mHandler.removeMessages(i);
        }
	    
	    /* clear folder path entries for next use */
		AllFolderEntry.clear();
		// The static path is reset so the next instance starts at the root.
		mFolderLevelCount = 0;
	} 

	@Override
	public void onDestroyView() {
		Log.v(TAG,"[onDestroyView]");
        super.onDestroyView();
	}
	
	
	/**
	 * Registers once for the seven refresh actions. The flag stops a second call from registering
	 * the same receiver again, and unregisterMainIntentReceiver only unregisters while the flag is
	 * set.
	 */
	private void registerMainIntentReceiver() {
		if ( mIsBroadcastListenerRegistered == false) {
            final IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");

            getActivity().registerReceiver(mIntentActionReceiver, intentFilter);

        }
		
		mIsBroadcastListenerRegistered = true;
	}
	
	private void unregisterMainIntentReceiver() {
		if (mIsBroadcastListenerRegistered == true) {
            this.getActivity().unregisterReceiver(mIntentActionReceiver);
        }
		mIsBroadcastListenerRegistered = false ;
	}
	
    /**
     * Dispatches on the action string. Any exception, including one thrown by a UI step, is
     * printed and dropped, so one bad broadcast does not stop later ones.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
           
        	try{
                final String action = intent.getAction();
                
                // A hardware button may have changed the source, so the selection is read from the
                // device again before both parts are redrawn.
                if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                	Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
                	getCurrentMode();
                	refreshUI(BOTH);
           
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                	Log.d(TAG,"ACTION_REFRESH_DEVICE_MODE");

					// A mode change can add or remove sources, so the source list and header are
					// rebuilt before the new root is requested, with the same 0 or 2000 ms delay
					// used at start.
					createFlexibleSourceList();

					if(mConnectionManager != null) {
						if(mConnectionManager.isLibreMulticastStarted())
							getRoot(MSG_GET_ROOT);
						else
							getRoot(2000);
					}

					getCurrentMode();

                	refreshUI(BOTH);

                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST")) {
                	Log.d(TAG, "ACTION_REFRESH_SONGLIST");
                	
                    if (intent != null) {
                    	
                    	// The raw device reply travels in the LUCI_MSG_ACK extra.
                    	final String stringMessage = intent.getStringExtra("LUCI_MSG_ACK");

						if(mDevice != null) {

							// A reply that parses replaces the listing and becomes the new
							// fallback copy. A reply that does not parse restores the previous
							// copy, so the screen keeps its last good content.
							arrayListItemUI = LibreMusicFolderHelper.parseJsonMessage(stringMessage);
	                    	if(arrayListItemUI != null) {
	                    		if(mEmptyView!=null)mEmptyView.setVisibility(View.INVISIBLE);
	                    		copyArrayListItemUI = new ArrayList<>(arrayListItemUI);
	               
		                    	refreshUI(BODY);
	                    	}
	                    	else 
	                    	{
	                    		if(copyArrayListItemUI !=null)
	                    		{
	                    			arrayListItemUI = new ArrayList<>(copyArrayListItemUI);
	                    			refreshUI(BODY);
	                    		}
	                    	}
					

		                 	// The progress bar is hidden and taps are unblocked whether or not the
		                 	// reply parsed.
		                 	hideProgress(0);
						}
                    }
                   
                } else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR")){
                	Log.d(TAG, "ACTION_REFRESH_ERROR");

					if(intent != null) {
						final String msg = intent.getStringExtra("LUCI_MSG_CALLBACK");


						if(msg!=null) {
							if(mDevice != null) {
								// The callback text is matched by substring: a play failure shows
								// a dialog and redraws, a success only redraws, and a busy device
								// only shows a dialog.
								if(msg.contains("error_playfail")) {
									popErrorDialogBox("error_playfail");
									refreshUI(BODY);

								}else if(msg.contains("success")){
									refreshUI(BODY);
								}else if(msg.contains("error_deviceBusy")){
									popErrorDialogBox("error_deviceBusy");
								}
							}
						}else {

							// With no callback text, a FOLDER_IS_EMPTY extra of 0 marks the opened
							// folder as empty. The default of -1 keeps a missing extra from
							// triggering this branch.
							if (intent.getIntExtra("FOLDER_IS_EMPTY", -1) == 0) {
								if(mEmptyView!=null) mEmptyView.setVisibility(View.VISIBLE);
								hardScrollTop(0);
								hideHeaderMsg(0);
							}
						}

					}


                }else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
					Log.d(TAG, "ACTION_REFRESH_DEVICE");


					refreshUI(BOTH);
				}else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
					Log.d(TAG, "ACTION_REFRESH_VIEW");

					refreshUI(BOTH);
				}else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
					Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");

				}

            } catch(Exception ex){ex.printStackTrace();}

        }
    };       
	
	/**
	 * Syncs the screen with arrayListItemUI. HEADER only redraws the source strip. BODY copies
	 * each entry's filename into mContent and redraws the list. Any other value, BOTH included,
	 * does both. mContent must already exist, which createAdapter ensures, and the copy holds the
	 * listing's lock while it reads.
	 */
	public synchronized void refreshUI(int type) {
        
		if(type == HEADER) {
			/* if type is header only - this is when change mode */
			 if (mSourceAdapter != null) {
				 mSourceAdapter.notifyDataSetChanged();
			 }
		}else if(type == BODY) {
			/* update the data set with new list , that it will reflect on screen */
			mContent.clear();
			if(arrayListItemUI != null)
			synchronized (arrayListItemUI) {
				for (int i = 0; i < arrayListItemUI.size(); i++) {
					mContent.add(arrayListItemUI.get(i).filename);
				}
			}
			
	    	if (mParallaxAdapter != null) {
	    		mParallaxAdapter.notifyDataSetChanged();
	    	}
		}
		
	    else {
	        if (mSourceAdapter != null) {
				mSourceAdapter.notifyDataSetChanged();
	        }
	    	
	        mContent.clear();
			/* update the data set with new list , that it will reflect on screen */
			 if(arrayListItemUI!=null) {
				 synchronized (arrayListItemUI) {
					 for (int i = 0; i < arrayListItemUI.size(); i++) {
						 mContent.add(arrayListItemUI.get(i).filename);
					 }
				 }
			 }

	    	if (mParallaxAdapter != null) {
	    		mParallaxAdapter.notifyDataSetChanged();
	    	}
	    }
	}
	
	/**
	 * Runs only when the active mode is neither 1 nor 2, and sends the device the mode stored as
	 * the last used source. SD tags map to SD playback with index 0 to 3, and USB tags map to USB
	 * playback with index 0 or 1. A stored tag whose enable flag is off, or an unknown tag, falls
	 * back to USB playback index 1. Example: a stored card_sdcard_3 with its flag on sends SD
	 * playback, index 2.
	 */
	private void setLastUsedMusicMode() {
		Log.d(TAG, "[setLastUsedMusicMode]");
	
		try{
			if(mDeviceManager != null) {
				mCurrentMode = mDevice.ACTIVE_DEVICE_MODE;
				mCurrentModeIndex = mDevice.ACTIVE_DEVICE_MODE_INDEX;

				if((mCurrentMode != 1 && mCurrentMode != 2)){
					Log.d(TAG,"[setLastUsedMusicMode] need to change mode");
					String lastSrc = PreferencesUtils.getLastMusicSourceMode(getActivity());
					if(lastSrc.equalsIgnoreCase("card_sdcard_1") && mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK) {
						mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.SD_PLAYBACK.getValue(),0);
					}else if(lastSrc.equalsIgnoreCase("card_sdcard_2") && mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK)	{
						mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.SD_PLAYBACK.getValue(),1);
					}else if(lastSrc.equalsIgnoreCase("card_sdcard_3") && mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK) {
						mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.SD_PLAYBACK.getValue(),2);
					}else if(lastSrc.equalsIgnoreCase("card_sdcard_4") && mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK) {
						mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.SD_PLAYBACK.getValue(),3);
					}else if(lastSrc.equalsIgnoreCase("card_usb_1") && mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK) {
						mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue(),0);
					}else if(lastSrc.equalsIgnoreCase("card_usb_2") && mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK) {
						mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue(),1);
					}else {
						mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue(),1);
					}
				} else {
					Log.d(TAG,"[setLastUsedMusicMode] No need to change mode");
				}

			}
		} catch (Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Copies the device's active mode and index. For AVATAR devices that are not ACE2C, it turns
	 * them into mSelecteItemSource by finding the matching tag, redraws the strip and writes that
	 * source's label to the header indicator. Example: mode 2, index 1 with tags [card_sdcard_1,
	 * card_usb_2] selects index 1. Any exception in these steps is printed and the method returns.
	 */
	public void getCurrentMode() {
		
		if(mDeviceManager != null) {
			try{
				
					mCurrentMode = mDevice.ACTIVE_DEVICE_MODE;
					mCurrentModeIndex = mDevice.ACTIVE_DEVICE_MODE_INDEX;
					
					if(!DeviceUtils.isACE2C(mDevice.NAME)) {
						if(DeviceUtils.isAVATAR(mDevice.NAME)) {

							if (mCurrentMode == 1) {
									if (mCurrentModeIndex == 0)
										mSelecteItemSource = mHotSwapAbleSourceTAG.indexOf("card_sdcard_1");
									else if (mCurrentModeIndex == 1)
										mSelecteItemSource = mHotSwapAbleSourceTAG.indexOf("card_sdcard_2");
									else if (mCurrentModeIndex == 2)
										mSelecteItemSource = mHotSwapAbleSourceTAG.indexOf("card_sdcard_3");
									else if (mCurrentModeIndex == 3)
										mSelecteItemSource = mHotSwapAbleSourceTAG.indexOf("card_sdcard_4");
							}  else if (mCurrentMode == 2) {

									if (mCurrentModeIndex == 0)
										mSelecteItemSource = mHotSwapAbleSourceTAG.indexOf("card_usb_1");

									else if (mCurrentModeIndex == 1)
										mSelecteItemSource = mHotSwapAbleSourceTAG.indexOf("card_usb_2");
								}

							if (mSourceAdapter != null) {
								mSourceAdapter.notifyDataSetChanged();
							}

							if (mMusicHeaderIndicator != null && mHotSwapAbleSource.size() != 0 && mHotSwapAbleSource != null) {
								mMusicHeaderIndicator.setText(mHotSwapAbleSource.get(mSelecteItemSource).toString());
								Log.d(TAG, "source " + mHotSwapAbleSource.get(mSelecteItemSource).toString());
							}
						}
					}
					
					
			} catch (Exception ex) {ex.printStackTrace();}
		}
		
		
	}
	
	/**
	 * Writes the static path state into the bundle. onActivityCreated only logs these values
	 * because the static fields still hold them.
	 */
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
	{
        savedInstanceState.putInt("mFolderLevelCount", mFolderLevelCount);
        savedInstanceState.putStringArrayList("AllFolderEntry",AllFolderEntry);
        Log.v(TAG,"[onSaveInstanceState]");
        super.onSaveInstanceState(savedInstanceState);
    }
	
	/**
	 * Shows a dialog the user can dismiss for error_deviceBusy or error_playfail; any other key
	 * gives an empty message. The OK button only closes the dialog.
	 */
	private void popErrorDialogBox(String errorMsg) {
		
		try{

			String msg = "";
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			if(errorMsg.equalsIgnoreCase("error_deviceBusy"))
				msg = getResources().getString(R.string.device_busy);
			else if(errorMsg.equalsIgnoreCase("error_playfail"))
				msg = getResources().getString(R.string.play_fail);

		    builder.setMessage(msg);

	        builder.setCancelable(true);
	        builder.setPositiveButton(
	                getResources().getString(android.R.string.ok),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    	
	                    }
	                });
	  
	        mAlertDialog = builder.create();
	        mAlertDialog.show();

		} catch (Exception ex) {ex.printStackTrace();}
		
	}



	/* builds the folder list adapter and the source selector header for the given view */
	private synchronized void createAdapter(RecyclerView recyclerView) {

		// A new mContent is made on each call and filled with the current filenames; refreshUI
		// later edits this same list.
		mContent = new ArrayList<>();

		/* update the data set with new list , that it will reflect on screen */
		if(arrayListItemUI!=null) {
			synchronized (arrayListItemUI) {
				for (int i = 0; i < arrayListItemUI.size(); i++) {
					mContent.add(arrayListItemUI.get(i).filename);
				}
			}
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The header is inflated again on each call, so the source strip and its SourceAdapter are
		// new every time.
		mHeader = getActivity().getLayoutInflater().inflate(R.layout.musicfolder_header, recyclerView, false);

		mRecyclerSource = (RecyclerView) mHeader.findViewById(R.id.recycler_view_musicSource);

		if(mRecyclerSource!= null) {

			Log.d(TAG,"mRecyclerSource not Null");

			mLayoutManager = new LinearLayoutManager(getActivity());
			mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mRecyclerSource.setLayoutManager(mLayoutManager);
			mSourceAdapter = new SourceAdapter();

			mRecyclerSource.setAdapter(mSourceAdapter);

		} else {
            Log.d(TAG,"mRecyclerSource is Null");
        }

        mParallaxAdapter = new ParallaxRecyclerAdapter<String>(mContent) {
			@Override
			public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<String> adapter, int i) {
				try {


					// Row 0 is the path row. With two or more path entries it shows the last two,
					// so [Music, Rock, 90s] gives Rock > 90s. With one entry it shows the home
					// label and then that entry, and with none it shows only the home label.
					if(i == 0) {

						/* handle for root path header */
						final String home = getString(R.string.home);
						/* show the last 2 entries of the path */
						if (AllFolderEntry!=null && AllFolderEntry.size() > 1) {

							String text = "";

							int position = AllFolderEntry.size();

							String lastItem = AllFolderEntry.get(position - 2).toString();
							String currentItem = AllFolderEntry.get(position - 1).toString();

							text = lastItem + " > " + currentItem;

							((MusicFolderFragment.ViewHolder) viewHolder).itemTitle.setText(text);
						} else if (AllFolderEntry.size() == 1) {

							final String lastItem = AllFolderEntry.get(0).toString();

							((MusicFolderFragment.ViewHolder) viewHolder).itemTitle.setText(home + " > " + lastItem);
						} else {
							((MusicFolderFragment.ViewHolder) viewHolder).itemTitle.setText(getString(R.string.home));
						}

						((MusicFolderFragment.ViewHolder) viewHolder).mMusicOverFlowMenu.setVisibility(View.GONE);

						((MusicFolderFragment.ViewHolder) viewHolder).itemIcon.setVisibility(View.GONE);

						((MusicFolderFragment.ViewHolder) viewHolder).mLine.setVisibility(View.VISIBLE);
					}
					/*  not root */
					else {
						((MusicFolderFragment.ViewHolder) viewHolder).itemTitle.setText(adapter.getData().get(i));

						// Rows other than 0 read arrayListItemUI at the same index. Folders get
						// the folder icon, and files get album art chosen from the length of the
						// filename.
						if (arrayListItemUI.get(i).isFolder) {
							((MusicFolderFragment.ViewHolder) viewHolder).itemIcon.setImageResource(R.drawable.svg_ic_folder);
								((MusicFolderFragment.ViewHolder) viewHolder).mMusicOverFlowMenu.setVisibility(View.GONE);
						} else {
							((MusicFolderFragment.ViewHolder) viewHolder).itemIcon.setImageResource(DashboardItemManager.assignAlbumArt(arrayListItemUI.get(i).filename.length()));
								((MusicFolderFragment.ViewHolder) viewHolder).mMusicOverFlowMenu.setVisibility(View.GONE);
						}

						((MusicFolderFragment.ViewHolder) viewHolder).mLine.setVisibility(View.INVISIBLE);
						((MusicFolderFragment.ViewHolder) viewHolder).itemIcon.setVisibility(View.VISIBLE);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<String> stringParallaxRecyclerAdapter, int i) {

				return new MusicFolderFragment.ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.musicfolder_item_listview, viewGroup, false));
			}

			@Override
			public int getItemCountImpl(ParallaxRecyclerAdapter<String> stringParallaxRecyclerAdapter) {
				// The row count is the size of mContent, which includes the path row at index 0.
				return mContent.size();
			}

			@Override
			public int getItemViewType(final int position) {
				return super.getItemViewType(position);
			}
		};

		mParallaxAdapter.setOnClickEvent(new ParallaxRecyclerAdapter.OnClickEvent() {
			@Override
			public void onClick(View view, int position) {

				try{

					if(mDeviceManager!=null) {

						if(mDeviceManager.isDeviceConnected() == true) {

							// Taps are ignored while a reply is awaited, and a tap while
							// disconnected blinks the bottom bar instead.
							if(isWaitingLuciReply ==false ){

								boolean isFolder = arrayListItemUI.get(position).isFolder;
								String filename = arrayListItemUI.get(position).filename;

								Log.d(TAG, "[onclick] Position " + position + " isFolder = " + isFolder + " name = " + filename);

								// Tapping the path row goes up. The device is asked to open folder
								// -1 only when the view is below the root, and the last path entry
								// is then removed.
								if(position == 0 ) {


									if(mDevice!=null) {
										if(mFolderLevelCount > 0) {
											mDeviceManager.getRemoteManager().openMusicFolder(-1);
											mFolderLevelCount--;
											Log.d(TAG,"[mFolderLevelCount ] "+mFolderLevelCount);
										}

										LibreMusicFolderHelper.IS_SELECTING_MUSIC = false;

										final int position1 = AllFolderEntry.size();

										AllFolderEntry.remove(position1 - 1);

										AllFolderEntry.trimToSize();

									}


								}else {
									/* offset position with root */
									final int mselectfolder = position - 1;
									// Rows after the path row map to device index position - 1, so
									// tapping row 3 opens item 2. Opening a folder deepens the
									// path; opening a file sets IS_SELECTING_MUSIC instead.
									if(mDevice!=null) {

										mDeviceManager.getRemoteManager().openMusicFolder(mselectfolder);

										if (isFolder) {
											mFolderLevelCount++;
											Log.d(TAG, "[mFolderLevelCount ] " + mFolderLevelCount);

											AllFolderEntry.add(filename);

										}else {
											LibreMusicFolderHelper.IS_SELECTING_MUSIC = true;
										}
									}
								}

								mParallaxAdapter.notifyDataSetChanged();

								// Progress shows 50 ms later and blocks further taps until the
								// reply arrives. Opening a folder also jumps to the top and hides
								// the header indicator after 100 ms.
								if(isFolder) {
									showProgress(50);
									hardScrollTop(0);
									hideHeaderMsg(100);
								} else {
									showProgress(50);
								}
							} else {
								Log.d(TAG,"is Waiting LUCI reply");
							}
						}else {
							MainActivity.blinkBottomBar(getActivity());
						}
					}

				} catch (Exception ex) { ex.printStackTrace();}

	
			}
		});

		// The percentage is used directly as the indicator's alpha, so 0.5 makes it half
		// transparent. At 0 the indicator is removed, and with a single source it is always gone.
		mParallaxAdapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll() {
			@Override
			public void onParallaxScroll(float percentage, float offset, View parallax) {

				mPercentage = percentage;

				if(mMusicHeaderIndicator!=null) {
					mMusicHeaderIndicator.setAlpha(percentage);

					if(mIsOnlyOneSource == true){
						mMusicHeaderIndicator.setVisibility(View.GONE);
					} else {
						if (percentage == 0.0f) {
							mMusicHeaderIndicator.setVisibility(View.GONE);
						} else {
							mMusicHeaderIndicator.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		if(mRecyclerView != null) {
			// Any listener from an earlier call is removed first, so rebuilding the adapter does
			// not stack scroll listeners.
			if(mScrollListener != null) mRecyclerView.removeOnScrollListener(mScrollListener);
			mScrollListener = new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					// Records the scroll direction from the sign of dy; a dy of 0 leaves the last
					// direction unchanged.
					if (dy < 0) {
						mIsScrollingDown = false;

					} else if (dy > 0) {
						mIsScrollingDown = true;

					}
				}
			};
			mRecyclerView.addOnScrollListener(mScrollListener);
		}


        mSourceAdapter.notifyDataSetChanged();
		mParallaxAdapter.setShouldClipView(true);
	    // The parallax header with the source strip is attached only when there is more than one
	    // source.
	    if(mIsOnlyOneSource == false) {
			mParallaxAdapter.setParallaxHeader(mHeader, recyclerView);
		}
		mParallaxAdapter.setData(mContent);
		recyclerView.setAdapter(mParallaxAdapter);

		mParallaxAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds one folder row's title, icon, separator line and overflow button.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
			public TextView itemTitle;
			public ImageView itemIcon;
			public View mLine;
			public ImageView mMusicOverFlowMenu;
			public RelativeLayout mRowLayout;


		public ViewHolder( View itemView ) {
			super( itemView );

			itemTitle = (TextView) itemView.findViewById(R.id.item_title);
			itemIcon = (ImageView) itemView.findViewById(R.id.item_icon);
			mLine =itemView.findViewById(R.id.separation_line);
			mMusicOverFlowMenu = (ImageView)itemView.findViewById(R.id.imageButton_music_overflow_menu);


			mMusicOverFlowMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (view instanceof ImageView) {
						Log.d(TAG, "getPosition : " + String.valueOf(getPosition()));
						// The adapter position is reduced by one for the path row before the popup
						// reads arrayListItemUI.
						showPopUpMenu(getPosition() - 1, view);
					}
				}
			});
		}
	}

	/**
	 * Opens the overflow menu for listing entry pos and titles the favourite item Like or Unlike
	 * from the entry's favorite value. The other menu items pass straight through to
	 * LibreMusicFolderHelper calls.
	 */
	private void showPopUpMenu(int pos,View v) {

		try {

			if(arrayListItemUI != null) {

				Log.d(TAG," [arrayListItemUI.GETpOST]");

				mPlayListItem = arrayListItemUI.get(pos);
			}

			PopupMenu menu = new PopupMenu(mContext, v);

			MenuInflater inflater = menu.getMenuInflater();

			inflater.inflate(R.menu.music_folder_overflow_menu, menu.getMenu());

			mMenuItem = menu.getMenu().findItem(R.id.favourite);

			if (mPlayListItem.favorite == NOT_YET_LIKE) {

				Log.d(TAG, " [NOT_YET_LIKE]");

				mMenuItem.setTitle(R.string.like);
			} else {

				Log.d(TAG, " [ALREADY_LIKE]");

				mMenuItem.setTitle(R.string.unlike);
			}

			menu.show();

			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.add_to_playlist:
							Log.d(TAG, "add_to_playlist clicked");
							LibreMusicFolderHelper.createPlayList("Libre");
							break;
						case R.id.add_track_to_playlist:
							Log.d(TAG, "add_track_to_playlist clicked");
							LibreMusicFolderHelper.addTrackToPlaylist("Libre", "/media/usb/Song/Jason Mraz-i melt with you.wma");
							break;
						case R.id.favourite:

							// Toggles favorite between 0 and 1, tells the device, writes the entry
							// back and flips the title. Example: an entry at 0 becomes 1 and the
							// item then reads Unlike.
							if (mPlayListItem.favorite == NOT_YET_LIKE) {

								LibreMusicFolderHelper.setMusicFavourite(pos);
								Log.d(TAG, " Music at position : " + pos + " liked ");
								mPlayListItem.favorite = 1;
								arrayListItemUI.set(pos, mPlayListItem);
								mMenuItem.setTitle(R.string.unlike);
							} else {
								LibreMusicFolderHelper.removeMusicFavourite(pos);
								Log.d(TAG, " Music at position : " + pos + " unliked ");
								mPlayListItem.favorite = NOT_YET_LIKE;
								arrayListItemUI.set(pos, mPlayListItem);
								mMenuItem.setTitle(R.string.like);
							}

							if(mParallaxAdapter!=null) mParallaxAdapter.notifyDataSetChanged();

							break;
						case R.id.getUI_home:
							Log.d(TAG, "getUI_home clicked");
							LibreMusicFolderHelper.getUI(LibreMusicFolderHelper.HOME);

							break;
						case R.id.getUI_play:
							Log.d(TAG, "getUI_play clicked");
							LibreMusicFolderHelper.getUI(LibreMusicFolderHelper.PLAY);

							break;
						case R.id.get_playlist_content:
							Log.d(TAG, "get_playlist_content clicked");

							LibreMusicFolderHelper.getPlayListContent("Libre");

							break;
						case R.id.list_playlist:
							Log.d(TAG, "list_playlist clicked");

							LibreMusicFolderHelper.showAllPlaylist();
							break;
						case R.id.seek_to:
							Log.d(TAG, "seek_to clicked");

							LibreMusicFolderHelper.seekTo(5000);
							break;
						case R.id.toggle_fav:

							Log.d(TAG, "toogle clicked");

							LibreMusicFolderHelper.toggleFav();
							break;
						default:
							break;
					}
					return true;
				}
			});
		} catch (Exception ex) {ex.printStackTrace();}
	}
	
	
	/**
	 * Binds one card for each entry of mHotSwapAbleSource, highlights the card at
	 * mSelecteItemSource, and switches the device when a card is tapped.
	 */
	private class SourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private LayoutInflater mLayoutInflater = (LayoutInflater)MusicFolderFragment.this.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		@Override
		public long getItemId(int position) {
			// Item ids equal positions because each card is identified only by its index in the
			// source lists.
			return position; 
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
	        public View card = null;
	        public ImageView image = null;
	        public TextView text = null;

	        public ViewHolder(View itemView) {
	            super(itemView); 
	            card = itemView.findViewById(R.id.card_view_sources);
	            image = (ImageView) itemView.findViewById(R.id.item_icon_grid);
	            text = (TextView) itemView.findViewById(R.id.item_source);
	        }  
	    }

		@Override 
	    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        Log.v(TAG, "[onCreateViewHolder]");

			View v = mLayoutInflater.inflate(R.layout.musicsource_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);

	        return viewHolder;
	    }

	    @Override
	    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
	        Log.v(TAG, "[onBindViewHolder]");

			final ViewHolder holder = (ViewHolder)vh;
	        
	        // Marks the card as selected only when its position matches mSelecteItemSource.
	        vh.itemView.setSelected((mSelecteItemSource == position));
	        
	        if(holder == null) Log.d(TAG,"holder is null"); 
	        if(holder.card ==null ) Log.d(TAG,"holder card is null");
   	        if(holder.image ==null) Log.d(TAG,"holder image is null");
   	        if(holder.text==null) Log.d(TAG,"holder text is null");
	        
	        if(holder != null && holder.card !=null) {
	
	            // The listener captures the bound position. A tap while connected selects that
	            // source, sends the matching device mode, clears the folder path and level,
	            // redraws all cards so only one stays highlighted, and stores the tag as the last
	            // used source.
	            holder.card.setOnClickListener(new View.OnClickListener() {
	
	                @Override
	                public void onClick(View v) {
	                	
	                	Log.d(TAG,"[onClick] "+position+" SOURCE : "+mHotSwapAbleSource.get(position).toString());
                		
                		mSelecteItemSource = position; /* update new position for selection */

						if(mDeviceManager!=null) {
							if(mDeviceManager.isDeviceConnected()==true) {
								setDeviceMode(position);
								if (holder != null && holder.image != null) {
									if (mSelecteItemSource == position) {
										holder.image.setSelected(true);
									} else {
										holder.image.setSelected(false);
									}
								}

								/* clear the AllFolderEntry */
								AllFolderEntry.clear();
								mFolderLevelCount = 0;

			/* need to unselect and select */
								mSourceAdapter.notifyDataSetChanged();

								/* save to shared preference */
								PreferencesUtils.setLastMusicSourceMode(getActivity(), mHotSwapAbleSourceTAG.get(position).toString());

							} else {
								MainActivity.blinkBottomBar(getActivity());
							}
						}
										
	                }
	            });
	        }
	        if(holder != null && holder.image!=null) {
                if (mSelecteItemSource == position) {
                    holder.image.setSelected(true);
                } else {
                    holder.image.setSelected(false);
                }
            }

	        if(holder != null && holder.image!=null) {
				try {

					synchronized (mHotSwapAbleSourceTAG) {

						// The icon is chosen by tag prefix: any card_sdcard_ tag gets the SD image
						// and any card_usb_ tag gets the USB image.
						if (mHotSwapAbleSourceTAG.get(position).toString().contains("card_sdcard_")) {
							holder.image.setImageDrawable(getResources().getDrawable(R.drawable.btn_ic_sd_circular));
						} else if (mHotSwapAbleSourceTAG.get(position).toString().contains("card_usb_")) {
							holder.image.setImageDrawable(getResources().getDrawable(R.drawable.btn_ic_usb_circular));
						}

					}
				}catch (Exception ex)
				{
						ex.printStackTrace();
				}
	        }
			if(holder != null && holder.text!=null)
	        holder.text.setText(mHotSwapAbleSource.get(position).toString());
	    }
	    
	    @Override
	    public int getItemCount() {
	    	// One card for each source label.
	    	return mHotSwapAbleSource.size();
	    }
	 
		}
	
	    /**
	     * Maps the tag at position to a device mode and index: SD cards 1 to 4 go to SD playback 0
	     * to 3, and USB 1 and 2 go to USB playback 0 and 1. With no tags, nothing is sent.
	     */
	    private void setDeviceMode(int position) {

			if(mHotSwapAbleSourceTAG!=null && !mHotSwapAbleSourceTAG.isEmpty()) {
				if (mHotSwapAbleSourceTAG.get(position).toString().contains("card_sdcard_1")) {
					mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.SD_PLAYBACK.getValue(), 0);
				} else if (mHotSwapAbleSourceTAG.get(position).toString().contains("card_sdcard_2")) {
					mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.SD_PLAYBACK.getValue(), 1);
				} else if (mHotSwapAbleSourceTAG.get(position).toString().contains("card_sdcard_3")) {
					mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.SD_PLAYBACK.getValue(), 2);
				} else if (mHotSwapAbleSourceTAG.get(position).toString().contains("card_sdcard_4")) {
					mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.SD_PLAYBACK.getValue(), 3);
				} else if (mHotSwapAbleSourceTAG.get(position).toString().contains("card_usb_1")) {
					mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue(), 0);
				} else if (mHotSwapAbleSourceTAG.get(position).toString().contains("card_usb_2")) {
					mDeviceManager.getRemoteManager().setDeviceMode(DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue(), 1);
				}
			}

	    }


	/**
	 * Replaces any pending root request with one posted after timeToDelay ms.
	 */
	private void getRoot(int timeToDelay) {

		if(mHandler!=null) {
			mHandler.removeMessages(MSG_GET_ROOT);
			mHandler.sendEmptyMessageDelayed(MSG_GET_ROOT,timeToDelay);
		}
	}


	private void showProgress(int timeToDelay) {

		if(mHandler!=null) {
			mHandler.removeMessages(MSG_SHOW_PROGRESSBAR);
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESSBAR,timeToDelay);
		}
	}

	/**
	 * Also drops a pending show, so a show posted with a delay cannot reappear after this hide.
	 */
	private void hideProgress(int timeToDelay) {

		if(mHandler!=null) {
			mHandler.removeMessages(MSG_SHOW_PROGRESSBAR);
			mHandler.removeMessages(MSG_HIDE_PROGRESSBAR);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESSBAR,	timeToDelay);
		}
	}


	/**
	 * Replaces any pending hide of the header indicator with one posted after timeToDelay ms.
	 */
	private void hideHeaderMsg(int timeToDelay) {

		if(mHandler!=null) {
			mHandler.removeMessages(MSG_HIDE_HEADERMSG);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_HEADERMSG,	timeToDelay);
		}
	}


	private void smoothScrollTop(int timeToDelay) {

		if(mHandler!=null) {
			mHandler.removeMessages(MSG_SMOOTH_SCROLL_TO);
			mHandler.sendEmptyMessageDelayed(MSG_SMOOTH_SCROLL_TO,	timeToDelay);
		}
	}

	/**
	 * Posts a jump to the top; unlike smoothScrollTop it scrolls without animation when the header
	 * is not mid-collapse.
	 */
	private void hardScrollTop(int timeToDelay) {

		if(mHandler!=null) {
			mHandler.removeMessages(MSG_HARD_SCROLL_TO);
			mHandler.sendEmptyMessageDelayed(MSG_HARD_SCROLL_TO,	timeToDelay);
		}
	}

	/**
	 * Replaces any pending source-mode request with one posted after timeToDelay ms.
	 */
	private void changeMode(int timeToDelay) {

		if(mHandler!=null) {
			mHandler.removeMessages(MSG_SET_SOURCE_MODE);
			mHandler.sendEmptyMessageDelayed(MSG_SET_SOURCE_MODE,	timeToDelay);
		}
	}



	/**
	 * Created on the main thread during field setup, so every message runs there and the UI work
	 * in each branch is allowed.
	 */
	public final Handler mHandler = new Handler() {	
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {

				case MSG_GET_ROOT:

					if(mDevice!=null && mDeviceManager!=null) {
						// Modes 2 and 1 both open root 0; any other active mode requests nothing.
						if(mDevice.ACTIVE_DEVICE_MODE == 2) {
							mDeviceManager.getRemoteManager().openMusicFolderRoot(0);
						}else if(mDevice.ACTIVE_DEVICE_MODE == 1) {
							mDeviceManager.getRemoteManager().openMusicFolderRoot(0);
						}
					}
					break;

				case MSG_SHOW_PROGRESSBAR:

					if(mProgressBar!=null) mProgressBar.setVisibility(View.VISIBLE);
					// Row taps are blocked from here until a hide-progress message clears the
					// flag.
					isWaitingLuciReply = true;
					break;

				case MSG_HIDE_PROGRESSBAR:

					if(mProgressBar!=null) mProgressBar.setVisibility(View.GONE);
					isWaitingLuciReply = false;
					break;
			
				case MSG_HIDE_HEADERMSG:

					if(mMusicHeaderIndicator!=null) {
						Log.d(TAG, " mMusicHeaderIndicator is set gone");
						mMusicHeaderIndicator.setVisibility(View.GONE);
					}
					break;

				case MSG_SMOOTH_SCROLL_TO:

					if(mRecyclerView!=null) {
						// While the header is partly collapsed, with a fraction strictly between 0
						// and 1, the adapter is rebuilt with a fresh layout manager, which puts
						// the list back at its start. Otherwise the list scrolls to row 0.
						if (mPercentage < 1.0 && mPercentage > 0) {
							Log.d(TAG, " mPercentage < 1.0");
							createAdapter(mRecyclerView);
						} else {
							mRecyclerView.smoothScrollToPosition(0);
						}
					}
					break;
					
				case MSG_HARD_SCROLL_TO:
	
					if (mPercentage < 1.0 && mPercentage > 0) {
						Log.d(TAG," mPercentage < 1.0");
						createAdapter(mRecyclerView);
					} else {
						mRecyclerView.scrollToPosition(0);
					}
					
	
					break;

				case MSG_SET_SOURCE_MODE:
		
					setLastUsedMusicMode();
					
					break;

				case MSG_GO_HOME:


					// Sent by the lifecycle code when the device is not an AVATAR model; it leaves
					// this screen for the home screen.
					MainActivity.goHome(getActivity());

					break;

				default:
					break;
			}
		}
	};
}
