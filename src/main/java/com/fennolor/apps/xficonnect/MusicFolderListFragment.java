/*
 * Shows the music on a connected device's SD or USB source, either as one flat track list or, when
 * mDevice.IS_NEW_FIRMWARE is set, as a folder list whose rows open into the tracks of that folder.
 * Device broadcasts and lifecycle callbacks call refreshList, which starts LoadMusiclistAsyncTask;
 * that task polls the remote manager for a list size, and its onPostExecute copies the sizes into
 * the count fields, redraws both adapters, updates the empty view and chooses folder view or track
 * view. Row taps are turned into mHandler messages that run openFolder or playMusic on the main
 * thread. The adapters read shared state from the device and from this fragment: mMusicListSize,
 * mMusicFolderSize, mMusicInFolderSize and songsInFolder. OnInitialize must run before addListener
 * and before any refresh, because both adapters and every view field are created there.
 */
package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.MusicHistory.MusicHistory;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;

import java.util.ArrayList;

/**
 * The host context must implement FragmentCompleteListener (onAttach enforces this). The source is
 * chosen through setSourceMode, and mHandler delivers all of the fragment's delayed UI work.
 */
public class MusicFolderListFragment extends Fragment
{
	private static final String TAG = "XFIConnect." + MusicFolderListFragment.class.getSimpleName();

	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;
	/**
	 * Both onActivityCreated and onResume call registerMainIntentReceiver, and onPause
	 * unregisters. This flag stops a second registration of the same receiver, and stops an
	 * unregister call when nothing is registered.
	 */
	private boolean mIsBroadcastListenerRegistered = false;

	public MusicFolderListFragment() {
		// Required empty public constructor
	}

	/**
	 * Subscribes mIntentActionReceiver to the eight device actions it handles. The flag is set
	 * after the check, so repeated calls leave exactly one registration.
	 */
	private void registerMainIntentReceiver() {
		if (!mIsBroadcastListenerRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR");
			getActivity().registerReceiver(this.mIntentActionReceiver, intentFilter);
		}
		mIsBroadcastListenerRegistered = true;
	}

	/**
	 * Undoes registerMainIntentReceiver. The flag is cleared afterwards, so the next onResume
	 * registers again.
	 */
	private void unregisterMainIntentReceiver() {
		if (mIsBroadcastListenerRegistered) {
			getActivity().unregisterReceiver(this.mIntentActionReceiver);
		}
		mIsBroadcastListenerRegistered = false;
	}



	/**
	 * The message codes take the values 0 to 7, plus 9 for MSG_TRIGGER_PAUSE; no constant uses 8.
	 * MSG_POST itself has no case in handleMessage.
	 */
	public static final int MSG_POST = 0;
	public static final int MSG_PLAY_MUSIC_INDEX = MSG_POST + 1;
	public static final int MSG_GOTO_HOME = MSG_POST + 2;
	public static final int MSG_SET_REFRESHING = MSG_POST + 3;
	public static final int MSG_UNSET_REFRESHING = MSG_POST + 4;
	public static final int MSG_SHOW_PROGRESS = MSG_POST + 5;
	public static final int MSG_HIDE_PROGRESS = MSG_POST + 6;
	public static final int MSG_OPEN_FOLDER = MSG_POST + 7;
	public static final int MSG_TRIGGER_PAUSE = MSG_POST + 9;
	/**
	 * Upper bound for the removal loops in onPause, onStop and onDestroy, which clear the codes 0
	 * through 7.
	 */
	public static final int MESSAGE_COUNT = 8;
	/**
	 * Milliseconds to wait before MSG_GOTO_HOME fires. Every sender removes the pending message
	 * first, so each new mode-mismatch report restarts the full 3000 ms wait.
	 */
	private static final int GOTO_HOME_DELAY = 3000;

	private FragmentCompleteListener mListener;

	/**
	 * The no-argument Handler runs on the looper of the thread that builds the fragment. Clicks,
	 * progress changes and refresh-spinner changes therefore run one after another on that thread,
	 * not inside the listener that raised them.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PLAY_MUSIC_INDEX: {
					playMusic(msg.arg1);
					break;
				}
				case MSG_OPEN_FOLDER:{
					openFolder(msg.arg1);
					break;
				}
				case MSG_GOTO_HOME: {
					MainActivity.goHome(getActivity());
					break;
				}
				// Sent 800 ms after LoadMusiclistAsyncTask.onPreExecute. onPostExecute removes it
				// first, so a load that finishes inside 800 ms never shows the progress bar.
				case MSG_SHOW_PROGRESS: {
					if (mEmptyView != null && mEmptyImageView != null) {
						mEmptyImageView.setVisibility(View.GONE);
						mEmptyView.setVisibility(View.GONE);
					}
					if (mMusicListView != null) {
						mMusicListView.setVisibility(View.INVISIBLE);
					}
					if (mMusicFolderListView != null) {
						mMusicFolderListView.setVisibility(View.INVISIBLE);
					}

					if(mProgressBar != null){
						mProgressBar.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Uses the same test as onPostExecute. With new firmware and no folder open
				// (mIsListLevel false), the folder list is shown; otherwise the track list is
				// shown.
				case MSG_HIDE_PROGRESS: {
					if(mProgressBar != null){
						mProgressBar.setVisibility(View.GONE);
					}
					if(mDevice.IS_NEW_FIRMWARE && !mIsListLevel){
						showRemoteMusicFolders();
						hidePList();
					}else{
						showPList();
						hideRemoteMusicFolders();
					}
					updateEmptyView();
					break;
				}
				case MSG_SET_REFRESHING: {
					if (mMusicListRefreshLayout != null) {
						mMusicListRefreshLayout.setRefreshing(true);
					}
					if (mMusicFolderRefreshLayout != null) {
						mMusicFolderRefreshLayout.setRefreshing(true);
					}
					break;
				}
				// Ends a pull-to-refresh. Clearing mIsRefreshing here unblocks the root-label
				// click, which ignores taps until this message runs about 1000 ms after onRefresh.
				case MSG_UNSET_REFRESHING: {
					if (mMusicListRefreshLayout != null) {
						mMusicListRefreshLayout.setRefreshing(false);
					}
					if (mMusicFolderRefreshLayout != null) {
						mMusicFolderRefreshLayout.setRefreshing(false);
					}
					mIsRefreshing = false;
					break;
				}

				// Pauses only when something is playing on the active source. In device mode 1 or
				// 31 it needs SDCARD_PLAYSTATE 1, or else a TEXAS-named device; in mode 2 it needs
				// USB_PLAYSTATE 1. For example, mode 2 with USB_PLAYSTATE 0 does nothing.
				case MSG_TRIGGER_PAUSE: {
					Log.d(TAG, "MSG_TRIGGER_PAUSE");
					if (mDeviceManager != null) {
						int deviceMode = mDevice.ACTIVE_DEVICE_MODE;
						if(deviceMode == 1 || deviceMode == 31){
							Log.d(TAG, "mDevice.SDCARD_PLAYSTATE = " + mDevice.SDCARD_PLAYSTATE);
							if (mDevice.SDCARD_PLAYSTATE == 1) {
								mDeviceManager.getRemoteManager().pause();
							} else {
								if(DeviceUtils.isTEXAS(mDevice.NAME)){
									mDeviceManager.getRemoteManager().pause();
								}
							}
						}else if (deviceMode == 2) {
							if (mDevice.USB_PLAYSTATE == 1) {
								mDeviceManager.getRemoteManager().pause();
							}
						}
					}
					break;
				}
			}
		}
	};
	private TextView mEmptyView = null;
	private ImageView mEmptyImageView = null;
	private ProgressBar mProgressBar = null;
	private SwipeRefreshLayout mMusicListRefreshLayout = null;
	private SwipeRefreshLayout mMusicFolderRefreshLayout = null;
	private AlertDialog mAlertDialog;
	/**
	 * Read only from saved state. When true, OnInitialize sets the root view's bottom padding to
	 * 0.
	 */
	private boolean mIsPlaylistMode = false;
	/**
	 * The source this screen lists. The analytics labels and empty-view messages treat 1 as SD
	 * card, 2 as USB drive and 31 as SD card and USB. It defaults to 1 until setSourceMode or
	 * saved state changes it.
	 */
	private int mSourceMode = 1;

	private ListView mMusicListView;
	private ListView mMusicFolderListView;
	private MusicListAdapter musicListAdapter = null;
	private MusicFolderListAdapter musicFolderListAdapter = null;
	/**
	 * First visible row and its top offset. They are captured in onPause and onSaveInstanceState,
	 * and reset to 0 on a matching mode broadcast and on a pull-to-refresh that restarts loading.
	 */
	private int mScrollPos = 0;
	private int mScrollPosY = 0;
	private LoadMusiclistAsyncTask mLoadMusiclistAsyncTask = null;
	private View mMusicListHeaderView = null;
	private LinearLayout mShuffleLayout = null;
	private FrameLayout mShuffleFLayout = null;
	private LinearLayout mNavLayout = null;
	private TextView mFolderTxt = null;
	private View mMusicNavHeaderView = null;
	/**
	 * True while a folder's tracks are shown under new firmware. showPList sets it to
	 * IS_NEW_FIRMWARE; showRemoteMusicFolders and every reset path in refreshList set it to false.
	 */
	public boolean mIsListLevel = false;
	private TextView mRootTxt = null;
	private TextView mBackTxt = null;
	private TextView mHomeTxt = null;

	/**
	 * Count fields that the adapters' getCount methods return directly. mMusicListSize feeds the
	 * flat list, mMusicInFolderSize the tracks of the open folder, and mMusicFolderSize the folder
	 * list. Setting them to 0 and notifying the adapters empties the screen.
	 */
	private int mMusicListSize = 0;
	/**
	 * Written on the background thread by doInBackground and reset in onPreExecute. It is copied
	 * to mMusicListSize only in onPostExecute, on the main thread.
	 */
	private int mMusicRetrievingListSize = 0;
	private int mMusicFolderSize = 0;
	private int mMusicInFolderSize = 0;

	private boolean mIsRefreshing = false;
	/**
	 * Kept so that onPause can remove the delayed refresh that onResume posted before it runs.
	 */
	private Runnable mResumeRefreshRunnable = null;
	/**
	 * Tracks of the folder opened last, filled by openFolder. Under new firmware MusicListAdapter
	 * reads rows from this list instead of MUSIC_PLAYLIST.
	 */
	private ArrayList<MusicPlaylistItem> songsInFolder = new ArrayList<MusicPlaylistItem>();

	/**
	 * Turns device broadcasts into reloads or redraws. A reload (refreshList) starts a new load or
	 * clears the counts; a redraw only notifies both adapters and updates the empty view.
	 */
	private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			Log.e(TAG, " BroadcastReceiver === " + action);
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
				Log.d(TAG, "[ACTION_REFRESH_DEVICE_MODE]");

				// Example: this fragment shows USB (2) and the device switches to mode 1.
				// MSG_GOTO_HOME is queued for 3000 ms, and a later broadcast reporting mode 2
				// cancels it and reloads instead.
				if (mDevice.ACTIVE_DEVICE_MODE != mSourceMode) {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_GOTO_HOME);
						mHandler.sendEmptyMessageDelayed(MSG_GOTO_HOME, GOTO_HOME_DELAY);
					}
				} else {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_GOTO_HOME);
					}
					mScrollPos = 0;
					mScrollPosY = 0;
					refreshList();
				}
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
				Log.d(TAG, "[ACTION_REFRESH_DEVICE]");
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
				Log.d(TAG, "[ACTION_REFRESH_HW_BUTTON]");
				if (mDeviceManager.isDeviceConnected()) {
					// Acts only when no load is running, unless the source is missing. If the
					// remote size differs from the cached one (for example 40 cached, 42 reported)
					// the list reloads; otherwise the counts are zeroed for a missing source and
					// the rows are redrawn.
					if (mLoadMusiclistAsyncTask == null || mLoadMusiclistAsyncTask.getStatus() != AsyncTask.Status.RUNNING || !isSourceAvailable()) {
						if (mDeviceManager.getRemoteManager().getMusicListSize() != mMusicListSize) {
							refreshList();
						} else {
							if (!isSourceAvailable()) {
								mMusicListSize = 0;
								mMusicFolderSize = 0;
								mMusicInFolderSize = 0;
								mIsListLevel = false;
							}
							if (musicFolderListAdapter != null) {
								musicFolderListAdapter.notifyDataSetChanged();
							}
							if (musicListAdapter != null) {
								musicListAdapter.notifyDataSetChanged();
							}
							updateEmptyView();
						}
					}
				} else {
					refreshList();
				}
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				Log.d(TAG, "[ACTION_REFRESH_VIEW]");
				if (mDeviceManager.isDeviceConnected()) {
					// Same handling as REFRESH_HW_BUTTON above.
					if (mLoadMusiclistAsyncTask == null || mLoadMusiclistAsyncTask.getStatus() != AsyncTask.Status.RUNNING || !isSourceAvailable()) {
						if (mDeviceManager.getRemoteManager().getMusicListSize() != mMusicListSize) {
							refreshList();
						} else {
							if (!isSourceAvailable()) {
								mMusicListSize = 0;
								mMusicFolderSize = 0;
								mMusicInFolderSize = 0;
								mIsListLevel = false;
							}
							if (musicFolderListAdapter != null) {
								musicFolderListAdapter.notifyDataSetChanged();
							}
							if (musicListAdapter != null) {
								musicListAdapter.notifyDataSetChanged();
							}
							updateEmptyView();
						}
					}
				} else {
					refreshList();
				}
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
				Log.d(TAG, "[ACTION_ON_DEVICE_DISCONNECTED]");
				refreshList();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
				Log.d(TAG, "[ACTION_ON_DEVICE_CONNECTED]");
				refreshList();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST")) {
				Log.d(TAG, "[ACTION_REFRESH_SONGLIST]");
				// Redraws rows without reloading, so playlist entries that have arrived in
				// MUSIC_PLAYLIST since the last draw replace their loading placeholders.
				if (musicFolderListAdapter != null) {
					musicFolderListAdapter.notifyDataSetChanged();
				}
				if (musicListAdapter != null) {
					musicListAdapter.notifyDataSetChanged();
				}
				updateEmptyView();

			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR")) {
				Log.d(TAG, "[ACTION_REFRESH_ERROR]");

				// Only logs, and only when the ERROR_MSG extra is 0. Other values pass through
				// without any action.
				if (intent.getExtras() != null && intent.getExtras().getInt(BluzRemoteManager.ERROR_MSG) == 0) {
					Log.d(TAG, "[ACTION_REFRESH_ERROR] MSG_ERROR_FILE_NOT_FOUND");
				}
			}
		}
	};

	/**
	 * Casting the context to FragmentCompleteListener makes a host that lacks the interface fail
	 * at attach time, with a message naming the host context.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try
		{
			mListener = (FragmentCompleteListener) context;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString()
					+ " must implement OnCompleteListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View mView = inflater.inflate(R.layout.fragment_music_folder_list,
				container, false);
		// The host is told loading is complete as soon as the layout is inflated. The views are
		// only looked up and wired later, in onActivityCreated.
		mListener.onFragmentLoadingComplete();
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "[onCreate]");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
		try {
			String deviceName = Build.MODEL ;
			String deviceMan = Build.MANUFACTURER ;
			Log.d(TAG, "deviceName "+deviceName +" deviceMan "+deviceMan);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The device manager and device are fetched again in onResume, since the fragment reads
		// both on almost every path.
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();
		// Saved values replace whatever setSourceMode set before a recreation. Missing keys fall
		// back to mode 1, not playlist mode, and a zero scroll.
		if (savedInstanceState != null) {
			mSourceMode = savedInstanceState.getInt("mSourceMode", 1);
			mIsPlaylistMode = savedInstanceState.getBoolean("mIsPlaylistMode", false);
			mScrollPos = savedInstanceState.getInt("mScrollPos", 0);
			mScrollPosY = savedInstanceState.getInt("mScrollPosY", 0);
		}

		// The order matters: OnInitialize creates the views and adapters that addListener wires,
		// and broadcasts are accepted only once both exist, because the receiver calls into the
		// adapters and updateEmptyView.
		OnInitialize();
		addListener();
		registerMainIntentReceiver();
	}



	/**
	 * Looks up every view in the inflated layout, builds both adapters, and installs one
	 * pull-to-refresh listener shared by the track list and the folder list. getView() must be
	 * non-null, so this can only run after onCreateView.
	 */
	public void OnInitialize() {
		mIsListLevel = false;
		mMusicFolderSize = 0;

		mEmptyView = (TextView) getView().findViewById(R.id.musiclist_Empty);
		mEmptyImageView = (ImageView) getView().findViewById(R.id.musiclist_Empty_img);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.musiclist_ProgressBar);

		mMusicListRefreshLayout =
				(SwipeRefreshLayout) getView().findViewById(R.id.musiclist_MainListRefreshLayout);

		mMusicFolderRefreshLayout =
				(SwipeRefreshLayout) getView().findViewById(R.id.musicfolder_MainListRefreshLayout);

		// A pull restarts track loading only when the loaded position has reached the end of the
		// list. In every case the spinner is cleared 1000 ms later through MSG_UNSET_REFRESHING.
		SwipeRefreshLayout.OnRefreshListener onRefreshListener =
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

						mIsRefreshing = true;

						int currentPos = mDevice.MUSIC_PLAYLIST_LOADPOSITION + 1;
						int listSize = mMusicListSize;
						final int max = 5;
						// Example: mMusicListSize 40 and MUSIC_PLAYLIST_LOADPOSITION 39 give
						// currentPos 40, which is at least 40, so loading restarts. A load
						// position of 20 gives 21 and no restart. An empty list never restarts.
						if (listSize > 0 && currentPos >= listSize) {
							mScrollPos = 0;
							mScrollPosY = 0;
							mDevice.MUSIC_PLAYLIST_LOADPOSITION = -1;

							mDeviceManager.getRemoteManager().prepareMusicList(mMusicRetrievingListSize);

							// The load position is read again after prepareMusicList. If it is
							// still -1, the first query asks for up to 5 items starting at index
							// 0.
							currentPos = mDevice.MUSIC_PLAYLIST_LOADPOSITION;
							currentPos++;
							listSize = mMusicListSize;
							if (currentPos < listSize) {
								mDeviceManager.getRemoteManager().queryMusicList(currentPos, max);
							}
							refreshList();
						}

						if (mHandler != null) {
							mHandler.removeMessages(MSG_UNSET_REFRESHING);
							mHandler.sendEmptyMessageDelayed(MSG_UNSET_REFRESHING, 1000);
						}
					}
				};


		mMusicListRefreshLayout.setOnRefreshListener(onRefreshListener);

		mMusicFolderRefreshLayout.setOnRefreshListener(onRefreshListener);

		mRootTxt = (TextView) getView().findViewById(R.id.root_text);
		mBackTxt = (TextView) getView().findViewById(R.id.back_text);
		mHomeTxt = (TextView) getView().findViewById(R.id.home_text);
		mFolderTxt = (TextView) getView().findViewById(R.id.folder_text);
		mNavLayout = (LinearLayout) getView().findViewById(R.id.header_layout_nav);



		// The shuffle row is inflated without a parent, and only the folder list gets it as a
		// header. mShuffleLayout and mShuffleFLayout are inside it, which lets show and hide calls
		// toggle shuffle without touching the list.
		mMusicListHeaderView = getActivity().getLayoutInflater().inflate(R.layout.music_shuffle_item, null);
		mShuffleLayout = (LinearLayout) mMusicListHeaderView.findViewById(R.id.shuffle_layout);
		mShuffleFLayout = (FrameLayout) mMusicListHeaderView.findViewById(R.id.shuffle_flayout);


		mMusicListView = (ListView) getView().findViewById(R.id.musiclist_MainList);
		if (mMusicListView != null) {
			musicListAdapter = new MusicListAdapter();
			mMusicListView.setAdapter(musicListAdapter);

			if (mIsPlaylistMode) {
				getView().setPadding(getView().getLeft(), getView().getTop(), getView().getRight(), 0);
			}

			mMusicListView.setVisibility(View.INVISIBLE);

			// A row moved to the scrap heap loses focus before reuse. Blocking descendant focus
			// keeps children inside a row from taking focus, so taps reach the list's item-click
			// listener.
			mMusicListView.setRecyclerListener(new AbsListView.RecyclerListener() {
				public void onMovedToScrapHeap(View view) {
					if (view.hasFocus()) {
						view.clearFocus();
					}
				}
			});
			mMusicListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);


		}

		mMusicFolderListView = (ListView) getView().findViewById(R.id.musicfolder_MainList);
		if (mMusicFolderListView != null) {
			// As the header, the shuffle row takes ListView position 0. The folder rows start at
			// position 1, and the folder adapter sees them from 0.
			mMusicFolderListView.addHeaderView(mMusicListHeaderView);
			musicFolderListAdapter = new MusicFolderListAdapter();
			mMusicFolderListView.setAdapter(musicFolderListAdapter);

			if (mIsPlaylistMode) {
				getView().setPadding(getView().getLeft(), getView().getTop(), getView().getRight(), 0);
			}

			mMusicListView.setVisibility(View.INVISIBLE);

			mMusicFolderListView.setRecyclerListener(new AbsListView.RecyclerListener() {
				public void onMovedToScrapHeap(View view) {
					if (view.hasFocus()) {
						view.clearFocus();
					}
				}
			});
			mMusicFolderListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);

		}
	}

	/**
	 * Nothing is wired unless the folder list and root label both exist; the track list's click
	 * handler is also nested inside that check. Taps go through mHandler, and a device that is not
	 * connected blinks the bottom bar instead.
	 */
	public void addListener() {
		if (mMusicFolderListView != null && mRootTxt != null) {
			// Positions are shifted by one so that the shuffle header maps to 1 in openFolder
			mMusicFolderListView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    if (mDeviceManager.isDeviceConnected()) {
                        Log.d(TAG, "position " + position);

                        if (mHandler != null) {
                            mHandler.removeMessages(MSG_OPEN_FOLDER);
                            // Example: tapping the first folder row (ListView position 1) sends 2,
                            // and openFolder reads MUSIC_FOLDER.get(0). Removing the pending
                            // message first leaves only the latest tap to run.
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MSG_OPEN_FOLDER, position +1, 0));
                        }
                    } else {
                        MainActivity.blinkBottomBar(getActivity());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

			// Ignored during a pull-to-refresh. With new firmware it returns to the folder view;
			// otherwise it sends setLoopMode(3) then next(), the same calls as the shuffle header.
			mRootTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (mIsRefreshing) {
							return;
						}

						if (mDevice.IS_NEW_FIRMWARE) {
							Log.d(TAG, "is New Firmware");
							showRemoteMusicFolders();
							hidePList();
						} else {
							Log.d(TAG, "is not New Firmware");
							mDeviceManager.getRemoteManager().setLoopMode(3);
							mDeviceManager.getRemoteManager().next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			if(mMusicListView != null){
				// The track list has no header, so the raw position is passed to playMusic and
				// used as the adapter index.
				mMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							if (mDeviceManager.isDeviceConnected()) {
								if (mHandler != null) {
									mHandler.removeMessages(MSG_PLAY_MUSIC_INDEX);
									mHandler.sendMessage(mHandler.obtainMessage(
											MSG_PLAY_MUSIC_INDEX, position, 0));
								}
							} else {
								MainActivity.blinkBottomBar(getActivity());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		}
	}


	/**
	 * Runs from MSG_OPEN_FOLDER with the shifted position. 1 is the shuffle header, 2 and above
	 * are folders, and 0 is ignored. Any failure, such as a folder index outside MUSIC_FOLDER, is
	 * printed and the view stays as it was.
	 */
	public void openFolder(int pos){
		try {
			if (mDeviceManager.isDeviceConnected()){

				// setLoopMode(3) comes before next(), so the track that next() moves to is chosen
				// under that loop mode.
				if (pos == 1){
					// shuffle
					mDeviceManager.getRemoteManager()
							.setLoopMode(3);
					mDeviceManager.getRemoteManager().next();
				}
				else if (pos != 0) {
					Log.d(TAG, "[openFolder] ");
					songsInFolder.clear();
					// Subtracting 2 removes the +1 shift from the click listener and the header
					// row. Shifted position 5 is MUSIC_FOLDER index 3.
					BluzManagerData.RemoteMusicFolder mRemoteMusicFolder = mDevice.MUSIC_FOLDER.get(pos-2);
					for (MusicPlaylistItem item : mDevice.MUSIC_PLAYLIST){
						// The folder bounds are inclusive. With musicBeginIndex 10 and
						// musicEndIndex 14, items whose id is 10 to 14 are kept, in MUSIC_PLAYLIST
						// order. Ids not yet loaded into MUSIC_PLAYLIST are simply absent.
						if (item.id <= mRemoteMusicFolder.musicEndIndex && item.id >= mRemoteMusicFolder.musicBeginIndex){
							songsInFolder.add(item);
							Log.d(TAG, "[openFolder] " +
									"name " + mRemoteMusicFolder.name + " " +
									"filename " + item.filename + " " +
									"index " + item.id + " " +
									"folder.musicBeginIndex " + mRemoteMusicFolder.musicBeginIndex + " " +
									"folder.musicEndIndex " + mRemoteMusicFolder.musicEndIndex);
						}
					}

					// The count is set before showPList, so the notifyDataSetChanged it posts 10
					// ms later draws exactly the rows in songsInFolder.
					mMusicInFolderSize = songsInFolder.size();

					CURRENT_FOLDER_NAME = mRemoteMusicFolder.name;
					setFolderNav(mRemoteMusicFolder);
					hideRemoteMusicFolders();
					showPList();
				}
			}else {
				MainActivity.blinkBottomBar(getActivity());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Name of the folder opened last. playMusic stores it in the history entry's folder name; it
	 * is not cleared when returning to the folder view.
	 */
	private String CURRENT_FOLDER_NAME = "";

	/**
	 * Starts playback of the row at index in the current track adapter. The song id comes from the
	 * adapter's item when present, otherwise from the remote manager's getSongId for that index.
	 */
	private void playMusic(int index)
	{
		try {
			Log.d(TAG, "[playMusic] position " + index);
			if (mDeviceManager.isDeviceConnected()) {
				if (musicListAdapter != null) {

					MusicPlaylistItem item = musicListAdapter.getItem(index);

					int id = -1;

					// Under old firmware getItem returns null for rows not yet loaded into
					// MUSIC_PLAYLIST. Those taps use the remote id and skip the history entry.
					if (item != null)
						id = item.id;
					else
						id = mDeviceManager.getRemoteManager().getSongId(index);

					Log.d(TAG, " Song ID " + id + "  : : " + mDevice.SDCARD_PLAYBACK_ID);

					// A negative id means neither the adapter nor the remote manager knows the
					// song, so nothing is played or recorded.
					// Without the adapter's item there is nothing to record, only the id to play.
					if (id >= 0) {
						if (item != null) {
						MusicHistory history = new MusicHistory();
						history.setId(item.id + "");
						history.setArtist(item.artist);
						history.setAlbum(item.album);
						history.setTitle(item.title);
						// USB mode 2 takes the USB mime type and duration; every other mode takes
						// the SD card values. A null device gives an empty mime type and a zero
						// duration.
						history.setMimeType(mDevice != null ? (mSourceMode == 2 ? mDevice.USB_PLAYBACK_MIMETYPE : mDevice.SDCARD_PLAYBACK_MIMETYPE) : "");
						history.setGenre(item.genre);
						history.setFavourited(item.favorite==1);
						history.setDuration(mDevice != null ? (int) (mSourceMode == 2 ? mDevice.USB_PLAYBACK_DURATION_TIME : mDevice.SDCARD_PLAYBACK_DURATION_TIME) : 0);
						history.setLastPlayedTime(System.currentTimeMillis());
						history.setSourceMode((mSourceMode == 2 ? DeviceSourceDefinition.MODES.USB_1 : DeviceSourceDefinition.MODES.SD_1).getValue());
						history.setFileName(item.filename);
						history.setFolderName(!item.isFolder ? CURRENT_FOLDER_NAME : "");

						Log.d(TAG, "Opening music (" + item.id + "" + ") " +item.title+ " from " + CURRENT_FOLDER_NAME);

						// The history entry is written before playback is requested, so it is
						// recorded even when playMusic reports failure. USB (mode 2) is stored as
						// USB_1, the SD modes as SD_1.
						DeviceRepository.getInstance((Application) getActivity().getApplicationContext())
								.insertOrUpdateCount(history);
						}

						// The filename is passed only when the adapter supplied the item. A false
						// return from playMusic expands the now-playing panel.
						if (!mDeviceManager.getRemoteManager().playMusic(id, item != null ? item.filename : null, false)) {
							MainActivity.expandNowPlaying(getActivity());
						}

                    }
				}
			} else {
				MainActivity.blinkBottomBar(getActivity());
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the fragment so the call can be chained where it is created. It has to be called
	 * before onActivityCreated and onResume, which read mSourceMode.
	 */
	public Fragment setSourceMode(int sourceMode) {
		this.mSourceMode = sourceMode;
		return this;
	}

	/**
	 * Decides from the remote feature flags whether the chosen source can be listed. For
	 * MegatronOptimusBT-named devices, mode 1 needs flag 1 and mode 31 needs flag 21. For other
	 * devices, mode 1 needs flag 0, and mode 2 needs flag 1 or either USB playback switch. Mode 31
	 * on other devices always returns false.
	 */
	public boolean isSourceAvailable() {
		boolean isCapable = false;
		boolean[] featureFlag = mDeviceManager.getRemoteManager().getFeatureFlag();

		if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
			if ((this.mSourceMode == 1 && featureFlag[1])
					|| (this.mSourceMode == 31 && featureFlag[21])) {
				isCapable = true;
				// This branch, and the USB-switch branch below, set IS_KATANA_MUSIC to true as a
				// side effect. Nothing in this method sets it back to false.
				mDevice.IS_KATANA_MUSIC = true;
			}
		}
		else {
			if ((this.mSourceMode == 1 && featureFlag[0])
					|| (this.mSourceMode == 2 && featureFlag[1])) {
				isCapable = true;
			}
			else if (this.mSourceMode == 2 && (mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK || mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK)) {
				isCapable = true;
				mDevice.IS_KATANA_MUSIC = true;
			}
		}
		return isCapable;
	}

	@Override
	public void onStart()
	{
		Log.v(TAG, "[onStart]");
		super.onStart();
	}

	/**
	 * Registers broadcasts again and schedules one refresh 1000 ms later. Screen usage is reported
	 * by source mode; any Throwable from reporting is printed so it cannot stop onResume.
	 */
	@Override
	public void onResume()
	{
		Log.d(TAG, "[onResume]");

		super.onResume();

		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();

		registerMainIntentReceiver();
		if (mHandler != null) {
			// The delay is 1000 ms. It is posted without a message code, so onPause removes it
			// through mResumeRefreshRunnable.
			mHandler.postDelayed(mResumeRefreshRunnable = new Runnable() {
				@Override
				public void run() {
					// If the device is in another mode, it is asked to switch to mSourceMode
					// instead of reloading. A later REFRESH_DEVICE_MODE broadcast with a matching
					// mode reloads through the receiver.
					if (mDeviceManager.isDeviceConnected() && isSourceAvailable()) {
						if (mDevice.ACTIVE_DEVICE_MODE != mSourceMode) {
							mDeviceManager.getRemoteManager().setDeviceMode(mSourceMode, 0);
						} else {
							refreshList();
						}
					} else {
						refreshList();
					}
				}
			}, 1000);
		}
		try {
			if (mSourceMode == 2) {
				AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "USB Drive");
			}
			else if (mSourceMode == 1) {
				AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "SD Card");
			}
			else if (mSourceMode == 31) {
				AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "SD Card & USB");
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cancels the load, drops queued work, clears both spinners and the refresh flag, stops
	 * receiving broadcasts, and records the scroll position.
	 */
	@Override
	public void onPause()
	{
		Log.d(TAG, "[onPause]");
		super.onPause();

		try {
			// The field is set to null right after cancel, so the task's onCancelled, which runs
			// later, finds null and posts MSG_HIDE_PROGRESS. That message is sent after the
			// removal loop below, so it still runs.
			if (mLoadMusiclistAsyncTask != null) {
				mLoadMusiclistAsyncTask.cancel(true);
				mLoadMusiclistAsyncTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(mResumeRefreshRunnable);
			for (int i = 0; i < MESSAGE_COUNT; i++) {
				mHandler.removeMessages(i);
			}
		}
		if (mMusicListRefreshLayout != null) {
			mMusicListRefreshLayout.setRefreshing(false);
		}
		if (mMusicFolderRefreshLayout != null) {
			mMusicFolderRefreshLayout.setRefreshing(false);
		}
		mIsRefreshing = false;

		unregisterMainIntentReceiver();

		// Stores the first visible row and the pixel offset of its top edge. If the list has no
		// children, the previous mScrollPosY stays.
		if (mMusicListView != null) {
			mScrollPos = mMusicListView.getFirstVisiblePosition();
			View firstView = mMusicListView.getChildAt(0);
			if (firstView != null) {
				mScrollPosY = firstView.getTop();
			}
		}
	}

	/**
	 * Both lists write to the same keys, and the folder list writes second. When both exist, as
	 * they do after OnInitialize, the saved scroll values come from the folder list.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("mSourceMode", mSourceMode);
		outState.putBoolean("mIsPlaylistMode", mIsPlaylistMode);
		if (mMusicListView != null) {
			outState.putInt("mScrollPos", mMusicListView.getFirstVisiblePosition());
			View firstView = mMusicListView.getChildAt(0);
			if (firstView != null) {
				outState.putInt("mScrollPosY", firstView.getTop());
			}
		}

		if (mMusicFolderListView != null) {
			outState.putInt("mScrollPos", mMusicFolderListView.getFirstVisiblePosition());
			View firstView = mMusicFolderListView.getChildAt(0);
			if (firstView != null) {
				outState.putInt("mScrollPosY", firstView.getTop());
			}
		}

		Log.v(TAG, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Removes codes 0 through 7 again, so no delayed navigation or visibility change runs while
	 * the fragment is stopped.
	 */
	@Override
	public void onStop() {
		Log.v(TAG, "[onStop]");
		super.onStop();
		if (mHandler != null) {
			for (int i = 0; i < MESSAGE_COUNT; i++) {
				mHandler.removeMessages(i);
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		Log.v(TAG, "[onDestroyView]");
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// Removal runs before super.onDestroy, so delayed messages such as MSG_GOTO_HOME cannot
		// reach getActivity() after destruction.
		if (mHandler != null) {
			for (int i = 0; i < MESSAGE_COUNT; i++) {
				mHandler.removeMessages(i);
			}
		}
		Log.v(TAG, "[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		Log.v(TAG, "[onDetach]");
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "[onConfigurationChanged]");
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Shows the folder's display name, converted from its file name, in the navigation header. A
	 * null name leaves the previous text.
	 */
	private void setFolderNav(BluzManagerData.RemoteMusicFolder f) {
		try {
			Log.d(TAG, "setFolderNav");
			if (mFolderTxt != null && f.name != null) {
				mFolderTxt.setText(Utils.getFriendlyNameFromFilename(f.name));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Switches to track view. Under new firmware it shows the navigation bar with back, root and
	 * folder-name labels and hides shuffle; otherwise it shows shuffle and hides navigation. The
	 * method is synchronized on the fragment, as are the other three show and hide methods.
	 */
	public synchronized void showPList() {
		Log.d(TAG, "[showPList]");
		// Track view counts as list level only under new firmware. Under old firmware the flat
		// list is the top level and the flag stays false.
		mIsListLevel = mDevice.IS_NEW_FIRMWARE ? true : false;

		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}

		if (mEmptyImageView != null) {
			mEmptyImageView.setVisibility(View.GONE);
		}

		if(mDevice.IS_NEW_FIRMWARE){

			Log.d(TAG, "[showPList] IS_NEW_FIRMWARE");

			try {
				if(mShuffleLayout!=null) {
					mShuffleLayout.setVisibility(View.GONE);
				}
				if(mShuffleFLayout!=null) {
					mShuffleFLayout.setVisibility(View.GONE);
				}
				if(mNavLayout!=null) {
					mNavLayout.setVisibility(View.VISIBLE);
				}

				if(mRootTxt!=null) {
					mRootTxt.setVisibility(View.VISIBLE);
				}

				if(mHomeTxt!=null) {
					mHomeTxt.setVisibility(View.GONE);
				}

				if(mBackTxt!=null) {
					mBackTxt.setVisibility(View.VISIBLE);
				}
				if(mFolderTxt!=null) {
					mFolderTxt.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {

			Log.d(TAG, "[showPList] NOT IS_NEW_FIRMWARE");

			try {
				if(mShuffleLayout!=null) {
					mShuffleLayout.setVisibility(View.VISIBLE);
				}
				if(mShuffleFLayout!=null) {
					mShuffleFLayout.setVisibility(View.VISIBLE);
				}
				if(mNavLayout!=null) {
					mNavLayout.setVisibility(View.GONE);
				}

				if(mRootTxt!=null) {
					mRootTxt.setVisibility(View.GONE);
				}

				if(mHomeTxt!=null) {
					mHomeTxt.setVisibility(View.GONE);
				}

				if(mBackTxt!=null) {
					mBackTxt.setVisibility(View.GONE);
				}
				if(mFolderTxt!=null) {
					mFolderTxt.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try{
			Log.d(TAG, "mMusicListRefreshLayout.setVisibility");
			if (mMusicListRefreshLayout != null) {
				mMusicListRefreshLayout.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// The adapter is notified 10 ms after this call, and the list becomes visible 150 ms after
		// it. The rows are therefore redrawn before the list appears.
		try {
			if (mHandler != null) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "musicListAdapter.notifyDataSetChanged");
						if (musicListAdapter != null) {
							musicListAdapter.notifyDataSetChanged();
						}
					}
				}, 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mHandler != null) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "musicListAdapter.notifyDataSetChanged");
						Log.d(TAG, "mMusicListView.setVisibility");
						if (mMusicListView != null) {
							mMusicListView.setVisibility(View.VISIBLE);
						}
					}
				}, 150);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the track list but keeps its layout space through INVISIBLE. Only the refresh wrapper
	 * goes GONE.
	 */
	public synchronized void hidePList() {
		try {
			Log.d(TAG, "hidePList");
			if (mMusicListRefreshLayout != null) {
				mMusicListRefreshLayout.setVisibility(View.GONE);
			}
			if (mMusicListView != null) {
				mMusicListView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches to folder view. It clears mIsListLevel, shows the home label and the shuffle
	 * header, hides back, root and folder-name labels, and makes the folder list visible at once,
	 * with no delay.
	 */
	public synchronized void showRemoteMusicFolders() {
		try {
			Log.d(TAG, "showRemoteMusicFolders");

			mIsListLevel = false;

			if (mEmptyView != null) {
				Log.d(TAG, "showRemoteMusicFolders A");
				mEmptyView.setVisibility(View.GONE);
			}
			if (mEmptyImageView != null) {
				Log.d(TAG, "showRemoteMusicFolders B");
				mEmptyImageView.setVisibility(View.GONE);
			}
			if(mNavLayout!=null) {
				Log.d(TAG, "showRemoteMusicFolders C");
				mNavLayout.setVisibility(View.VISIBLE);
			}
			if(mRootTxt!=null) {
				Log.d(TAG, "showRemoteMusicFolders D");
				mRootTxt.setVisibility(View.GONE);
			}
			if(mHomeTxt!=null) {
				Log.d(TAG, "showRemoteMusicFolders E");
				mHomeTxt.setVisibility(View.VISIBLE);
			}
			if(mBackTxt!=null) {
				Log.d(TAG, "showRemoteMusicFolders F");
				mBackTxt.setVisibility(View.GONE);
			}
			if(mFolderTxt!=null) {
				Log.d(TAG, "showRemoteMusicFolders G");
				mFolderTxt.setVisibility(View.GONE);
			}
			if(mShuffleLayout!=null) {
				Log.d(TAG, "showRemoteMusicFolders H");
				mShuffleLayout.setVisibility(View.VISIBLE);
			}
			if(mShuffleFLayout!=null) {
				Log.d(TAG, "showRemoteMusicFolders I");
				mShuffleFLayout.setVisibility(View.VISIBLE);
			}
			if (mMusicFolderRefreshLayout != null) {
				Log.d(TAG, "showRemoteMusicFolders J");
				mMusicFolderRefreshLayout.setVisibility(View.VISIBLE);
			}
			if (mMusicFolderListView != null) {
				Log.d(TAG, "showRemoteMusicFolders K");
				mMusicFolderListView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void hideRemoteMusicFolders() {
		Log.d(TAG, "hideRemoteMusicFolders");
		try {
			if (mMusicFolderRefreshLayout != null) {
				mMusicFolderRefreshLayout.setVisibility(View.GONE);
			}
			if (mMusicFolderListView != null) {
				mMusicFolderListView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any running load is cancelled first. A new load starts only when the device is connected,
	 * already in this fragment's mode, and the source is available. Otherwise the counts are
	 * zeroed, the adapters redrawn, and the empty view updated.
	 */
	public void refreshList() {
		Log.d(TAG, "refreshList");
		if (mDeviceManager.isDeviceConnected()) {

			try {
				// The field is set to null and then replaced by the new task. When the old task's
				// onCancelled later runs, it finds the new task and leaves the progress state to
				// it.
				if (mLoadMusiclistAsyncTask != null) {
					mLoadMusiclistAsyncTask.cancel(true);
					mLoadMusiclistAsyncTask = null;
				}

				if (mDevice.ACTIVE_DEVICE_MODE == mSourceMode && isSourceAvailable()) {
					mLoadMusiclistAsyncTask = new LoadMusiclistAsyncTask();
					// The active mode is passed as the task parameter; doInBackground reads the
					// device fields directly.
					mLoadMusiclistAsyncTask.execute(mDevice.ACTIVE_DEVICE_MODE);
				} else {
					mMusicListSize = 0;
					mMusicFolderSize = 0;
					mMusicInFolderSize = 0;
					mIsListLevel = false;
					if (musicFolderListAdapter != null) {
						musicFolderListAdapter.notifyDataSetChanged();
					}
					if (musicListAdapter != null) {
						musicListAdapter.notifyDataSetChanged();
					}
					updateEmptyView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (mLoadMusiclistAsyncTask != null) {
					mLoadMusiclistAsyncTask.cancel(true);
					mLoadMusiclistAsyncTask = null;
				}
				mMusicListSize = 0;
				mMusicFolderSize = 0;
				mMusicInFolderSize = 0;
				mIsListLevel = false;
				if (musicFolderListAdapter != null) {
					musicFolderListAdapter.notifyDataSetChanged();
				}
				if (musicListAdapter != null) {
					musicListAdapter.notifyDataSetChanged();
				}
				updateEmptyView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * First chooses the empty message and icon. Disconnected shows the headphones icon; an
	 * unavailable SD (1, 31) or USB (2) source asks for the card or drive; a device in another
	 * mode shows a blank text and schedules going home; otherwise the add-music prompt appears. It
	 * then decides visibility. Both views must exist, and musicListAdapter must already be built.
	 */
	public void updateEmptyView() {
		Log.d(TAG, "updateEmptyView");
		if (mEmptyView != null && mEmptyImageView != null) {
			if (mDeviceManager.isDeviceConnected()) {
				if ((this.mSourceMode == 1 || this.mSourceMode == 31) && !isSourceAvailable()) {
					mEmptyImageView.setVisibility(View.VISIBLE);
					mEmptyImageView.setImageResource(R.drawable.ic_icon_insert_sd_card);
					mEmptyView.setText(R.string.no_music_insert_sdcard);
				} else if (this.mSourceMode == 2 && !isSourceAvailable()) {
					mEmptyImageView.setVisibility(View.VISIBLE);
					mEmptyImageView.setImageResource(R.drawable.ic_icon_insert_usb_drive);
					mEmptyView.setText(R.string.no_music_insert_usb);
				} else {
					// The connected device is in a different mode, so the blank message is shown
					// and MSG_GOTO_HOME is queued 3000 ms out, restarting any pending one.
					if (mDevice.ACTIVE_DEVICE_MODE != mSourceMode) {
						mEmptyImageView.setVisibility(View.GONE);
						mEmptyView.setText("");
						if (mHandler != null) {
							mHandler.removeMessages(MSG_GOTO_HOME);
							mHandler.sendEmptyMessageDelayed(MSG_GOTO_HOME, GOTO_HOME_DELAY);
						}
					} else {
						if (DeviceUtils.isTEXAS(mDevice.NAME) && mMusicListSize == 0) {
							mEmptyImageView.setVisibility(View.VISIBLE);
							mEmptyImageView.setImageResource(R.drawable.ic_icon_add_music);
							mEmptyView.setText(R.string.no_music_mp3);
						} else {
							mEmptyImageView.setVisibility(View.VISIBLE);
							mEmptyImageView.setImageResource(R.drawable.ic_icon_add_music);
							mEmptyView.setText(R.string.no_music_mp3);
						}
					}
				}
			} else {
				mEmptyImageView.setVisibility(View.VISIBLE);
				mEmptyImageView.setImageResource(R.drawable.svg_ic_headphones);
				mEmptyView.setText(R.string.no_music);
			}

			// While a load runs, the empty text, icon and headers are hidden, so a partial result
			// never shows an empty prompt.
			if (mLoadMusiclistAsyncTask != null && mLoadMusiclistAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				mEmptyImageView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.GONE);
				if (mNavLayout != null) {
					mNavLayout.setVisibility(View.GONE);
				}
				if (mMusicNavHeaderView != null) {
					mMusicNavHeaderView.setVisibility(View.GONE);
				}
				if (mMusicListHeaderView != null) {
					mMusicListHeaderView.setVisibility(View.GONE);
				}
			} else if ((musicListAdapter.getCount() <= 0) && (!mDevice.IS_NEW_FIRMWARE)) {
				// Old firmware with no track rows: the message is shown and both lists are hidden.
				// The icon keeps the visibility chosen above.
				mEmptyView.setVisibility(View.VISIBLE);
				if (mMusicFolderRefreshLayout != null) {
					mMusicFolderRefreshLayout.setVisibility(View.GONE);
				}
				if (mMusicFolderListView != null) {
					mMusicFolderListView.setVisibility(View.INVISIBLE);
				}
				if (mMusicListRefreshLayout != null) {
					mMusicListRefreshLayout.setVisibility(View.GONE);
				}
				if (mMusicListView != null) {
					mMusicListView.setVisibility(View.INVISIBLE);
				}
				if (mNavLayout != null) {
					mNavLayout.setVisibility(View.GONE);
				}
				if (mMusicNavHeaderView != null) {
					mMusicNavHeaderView.setVisibility(View.GONE);
				}
				if (mMusicListHeaderView != null) {
					mMusicListHeaderView.setVisibility(View.GONE);
				}
			} else if (musicFolderListAdapter.getCount() <= 0 && mDevice.IS_NEW_FIRMWARE){
				// New firmware with no folder rows is treated like the old-firmware empty case
				// above.
				mEmptyView.setVisibility(View.VISIBLE);
				if (mMusicFolderRefreshLayout != null) {
					mMusicFolderRefreshLayout.setVisibility(View.GONE);
				}
				if (mMusicFolderListView != null) {
					mMusicFolderListView.setVisibility(View.INVISIBLE);
				}
				if (mMusicListRefreshLayout != null) {
					mMusicListRefreshLayout.setVisibility(View.GONE);
				}
				if (mMusicListView != null) {
					mMusicListView.setVisibility(View.INVISIBLE);
				}

				if (mNavLayout != null) {
					mNavLayout.setVisibility(View.GONE);
				}

				if (mMusicNavHeaderView != null) {
					mMusicNavHeaderView.setVisibility(View.GONE);
				}
				if (mMusicListHeaderView != null) {
					mMusicListHeaderView.setVisibility(View.GONE);
				}
			} else {
				// There are rows to show, so the prompt is hidden and the headers shown. Which
				// list is visible is left to the show and hide methods.
				mEmptyView.setVisibility(View.GONE);
				mEmptyImageView.setVisibility(View.GONE);

				if (mNavLayout != null) {
					mNavLayout.setVisibility(View.VISIBLE);
				}

				if (mMusicNavHeaderView != null) {
					mMusicNavHeaderView.setVisibility(View.VISIBLE);
				}
				if (mMusicListHeaderView != null) {
					mMusicListHeaderView.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * One load cycle. onPreExecute hides the lists and schedules progress, doInBackground waits
	 * for the device to report a size, and onPostExecute publishes the sizes and picks the view.
	 * onCancelled tidies up only when no newer task has replaced it.
	 */
	private class LoadMusiclistAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			Log.v(TAG, "[onPreExecute]");

			// Progress appears only if the load still runs after 800 ms. Pending show and hide
			// messages from an earlier task are removed first.
			if (mHandler != null) {
				mHandler.removeMessages(MSG_HIDE_PROGRESS);
				mHandler.removeMessages(MSG_SHOW_PROGRESS);
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 800);
			}

			if (mEmptyView != null && mEmptyImageView != null) {
				mEmptyView.setVisibility(View.GONE);
				mEmptyImageView.setVisibility(View.GONE);
			}
			if (mMusicListRefreshLayout != null) {
				mMusicListRefreshLayout.setVisibility(View.GONE);
			}

			if (mMusicFolderRefreshLayout != null) {
				mMusicFolderRefreshLayout.setVisibility(View.GONE);
			}

			// Reset so a cancelled or failed cycle cannot publish a size from an earlier load.
			mMusicRetrievingListSize = 0;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Log.v(TAG, "[doInBackground] Mode = " + mDevice.ACTIVE_DEVICE_MODE + " :: ");


			// Polls every 500 ms for up to 120000 ms, which is 240 attempts. New firmware waits
			// for MUSIC_FOLDER_NUM, older firmware for the remote list size, until the value is 0
			// or more.
			int listsize = -1;
			int timeout = 120000;
			int timeStep = 500;

			try {
					while (!isCancelled() && listsize < 0 && timeout > 0) {
						if(mDevice.IS_NEW_FIRMWARE) {
							listsize = mDevice.MUSIC_FOLDER_NUM;
						}else {
							listsize = mDeviceManager.getRemoteManager().getMusicListSize();
						}
						Log.d(TAG, "[doInBackground] "+mDevice.IS_NEW_FIRMWARE + " getMusicListSize " + listsize);
						if (listsize >= 0) {
							break;
						}
						Thread.sleep(timeStep);
						timeout -= timeStep;
					}
				// A timeout leaves listsize negative and returns false. The track count is then
				// read once more from the remote manager, whatever the firmware.
				if (listsize < 0) {
					return false;
				}
				mMusicRetrievingListSize = mDeviceManager.getRemoteManager().getMusicListSize();
				if (isCancelled()) {
					return false;
				}
			}catch (Throwable t){
				// An exception, including an interrupt from cancel(true) during sleep, is printed
				// and falls through to return true. A cancelled task still goes to onCancelled,
				// not onPostExecute.
				t.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.v(TAG, "[onProgressUpdate]");

		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.v(TAG, "[onPostExecute]");
			try {

				// MSG_HIDE_PROGRESS is queued, not handled at once, so the handler's own view
				// choice and updateEmptyView run again after the steps below.
				if (mHandler != null) {
					mHandler.removeMessages(MSG_SHOW_PROGRESS);
					mHandler.removeMessages(MSG_HIDE_PROGRESS);
					mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				}

				// The sizes are published on the main thread before the adapters are notified, so
				// getCount matches the redraw.
				mMusicListSize = mMusicRetrievingListSize;

				mMusicFolderSize = mDevice.MUSIC_FOLDER_NUM;

				if (musicFolderListAdapter != null) {
					musicFolderListAdapter.notifyDataSetChanged();
				}
				if (musicListAdapter != null) {
					musicListAdapter.notifyDataSetChanged();
				}
				updateEmptyView();
				
				if(mDevice.IS_NEW_FIRMWARE && !mIsListLevel){
					showRemoteMusicFolders();
					hidePList();
				}else{
					showPList();
					hideRemoteMusicFolders();
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			Log.v(TAG, "[onCancelled]");
			// A null field means the task was cancelled with no replacement, as in onPause. Only
			// then is progress hidden here; a replaced task leaves the progress state to its
			// successor.
			if (mLoadMusiclistAsyncTask == null) {
				if(mHandler != null) {
					mHandler.removeMessages(MSG_SHOW_PROGRESS);
					mHandler.removeMessages(MSG_HIDE_PROGRESS);
					mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				}
			}
		}
	}

	/**
	 * Track rows. Under new firmware they come from songsInFolder, and otherwise from the device's
	 * MUSIC_PLAYLIST, whose count can exceed the items loaded so far.
	 */
	public class MusicListAdapter extends BaseAdapter {
		private static final String TAG = "MusicListAdapter";
		public static final int MUSIC_NOT_IN_THE_LIST = -1;
		private int mSelectedPostion;

		/**
		 * The inflater is taken from the fragment's context when the adapter is built, so the
		 * adapter can only be built while the fragment is attached, as in OnInitialize.
		 */
		private LayoutInflater mInflater = (LayoutInflater)MusicFolderListFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		MusicListAdapter() {}

		/**
		 * Old firmware uses the remote size, so rows can outnumber loaded items. Example: 40
		 * reported but 12 loaded shows rows 12 to 39 as loading until later items arrive.
		 */
		@Override
		public int getCount() {
			if(mDevice.IS_NEW_FIRMWARE){
				return mMusicInFolderSize;
			}else{
				return mMusicListSize;
			}
		}

		@Override
		public MusicPlaylistItem getItem(int position) {
			if (mDevice.IS_NEW_FIRMWARE){
				return  songsInFolder.get(position);
			}else {
				MusicPlaylistItem item = null;
				try {
					// Reads under the playlist's lock and returns null for any position outside
					// the loaded items.
					synchronized (mDevice.MUSIC_PLAYLIST) {
						if (position >= 0 && position < mDevice.MUSIC_PLAYLIST.size()) {
							item = mDevice.MUSIC_PLAYLIST.get(position);
						} else {
							item = null;
						}
					} // synchronized
				} catch (Exception e) {
					e.printStackTrace();
				}
				return item;
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; item clicks rely on the position, not the id.
			return 0;
		}

		private final class MusicViewHolder {
			int layoutId = 0;
			public TextView textMusicName = null;
			public TextView textArtistName = null;
			public TextView textAlbumName = null;
			public ImageView albumArt = null;
		}

		/**
		 * Reuses a row's holder when the list recycles it, then fills the title. The title is the
		 * item's title, else a name derived from its filename, else the loading text. Rows with a
		 * missing or empty filename show the loading text instead.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				Log.d(TAG, "[MusicListAdapter] getView ");

				MusicViewHolder holder = null;
				if (convertView == null) {
					holder = new MusicViewHolder();
					convertView = mInflater.inflate(R.layout.music_list_item, parent, false);
					holder.layoutId = R.layout.music_list_item;
					holder.textMusicName  = (TextView) convertView.findViewById(R.id.playlist_TrackName);
					holder.textArtistName = (TextView) convertView.findViewById(R.id.playlist_ArtistName);
					holder.textAlbumName  = (TextView) convertView.findViewById(R.id.playlist_AlbumName);
					holder.albumArt   = (ImageView) convertView.findViewById(R.id.playlist_AlbumArt);
					convertView.setTag(holder);
				} else {
					holder = (MusicViewHolder) convertView.getTag();
				}

				if (mDevice.IS_NEW_FIRMWARE){
					if (songsInFolder != null &&
							songsInFolder.get(position).filename != null &&
							!songsInFolder.get(position).filename.isEmpty()) {
						if (holder.textMusicName != null) {
							String title = "";
							if (songsInFolder.get(position).title != null) {
								title = songsInFolder.get(position).title;
							} else {
								if (songsInFolder.get(position).filename != null) {
									title = Utils.getFriendlyNameFromFilename(songsInFolder.get(position).filename);
								} else {
									title = getString(R.string.loading);
								}
							}
							holder.textMusicName.setText(title);
							try {
								if (mDevice != null) {
									if (mSourceMode == 1 || mSourceMode == 31) {
										// The title matching the current source's playback title,
										// ignoring case, is drawn in the accent color; other rows
										// get the theme's primary text color. In modes other than
										// 1, 2 and 31 the color is not set, so a recycled row
										// keeps its previous color.
										if (title.equalsIgnoreCase(mDevice.SDCARD_PLAYBACK_TITLE)) {
											holder.textMusicName.setTextColor(getResources().getColor(R.color.colorAccent));
										} else {
											TypedValue typedValue = new TypedValue();
											getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
											holder.textMusicName.setTextColor(typedValue.data);
										}
									} else if (mSourceMode == 2) {
										if (title.equalsIgnoreCase(mDevice.USB_PLAYBACK_TITLE)) {
											holder.textMusicName.setTextColor(getResources().getColor(R.color.colorAccent));
										} else {
											TypedValue typedValue = new TypedValue();
											getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
											holder.textMusicName.setTextColor(typedValue.data);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (holder.textAlbumName != null) {
							if (songsInFolder.get(position).album != null) {
								holder.textAlbumName.setText(songsInFolder.get(position).album);
							}else{
								holder.textAlbumName.setText(R.string.unknown_album);
							}
							// The album and artist texts are filled in but stay GONE, as does the
							// album art, so only the title is visible.
							holder.textAlbumName.setVisibility(View.GONE);
						}

						if (holder.textArtistName != null) {
							if (songsInFolder.get(position).album != null) {
								holder.textArtistName.setText(songsInFolder.get(position).artist);
							}else{
								holder.textArtistName.setText(R.string.unknown_artist);
							}
							holder.textArtistName.setVisibility(View.GONE);
						}

						if (holder.albumArt != null) {
							holder.albumArt.setVisibility(View.GONE);
						}

					} else {
						if (holder.textMusicName != null) {
							holder.textMusicName.setText(R.string.loading);
						}
						if (holder.textAlbumName != null) {
							holder.textAlbumName.setText(null);
							holder.textAlbumName.setVisibility(View.GONE);
						}
						if (holder.textArtistName != null) {
							holder.textArtistName.setText(null);
							holder.textArtistName.setVisibility(View.GONE);
						}
						if (holder.albumArt != null) {
							holder.albumArt.setVisibility(View.GONE);
						}
					}
				}else {
					// Uses the bounds-checked getItem, so rows beyond the loaded playlist fall
					// through to the loading branch below.
					MusicPlaylistItem item = getItem(position);

					if (item != null && item.filename != null && !item.filename.isEmpty()) {
						if (holder.textMusicName != null) {
							String title = "";
							if (item.title != null) {
								title = item.title;
							} else {
								if (item.filename != null) {
									title = Utils.getFriendlyNameFromFilename(item.filename);
								} else {
									title = getString(R.string.loading);
								}
							}
							holder.textMusicName.setText(title);

							try {
								if (mDevice != null) {
									if (mSourceMode == 1 || mSourceMode == 31) {
										if (title.equalsIgnoreCase(mDevice.SDCARD_PLAYBACK_TITLE)) {
											holder.textMusicName.setTextColor(getResources().getColor(R.color.colorAccent));
										} else {
											TypedValue typedValue = new TypedValue();
											getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
											holder.textMusicName.setTextColor(typedValue.data);
										}
									} else if (mSourceMode == 2) {
										if (title.equalsIgnoreCase(mDevice.USB_PLAYBACK_TITLE)) {
											holder.textMusicName.setTextColor(getResources().getColor(R.color.colorAccent));
										} else {
											TypedValue typedValue = new TypedValue();
											getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
											holder.textMusicName.setTextColor(typedValue.data);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (holder.textAlbumName != null) {
							if (item.album != null) {
								holder.textAlbumName.setText(item.album);
							} else {
								holder.textAlbumName.setText(R.string.unknown_album);
							}
							holder.textAlbumName.setVisibility(View.GONE);
						}

						if (holder.textArtistName != null) {
							if (item.album != null) {
								holder.textArtistName.setText(item.artist);
							} else {
								holder.textArtistName.setText(R.string.unknown_artist);
							}
							holder.textArtistName.setVisibility(View.GONE);
						}

						if (holder.albumArt != null) {
							holder.albumArt.setVisibility(View.GONE);
						}

						Log.d(TAG, "=== index " + item.id);
						Log.d(TAG, "artist " + item.artist);
						Log.d(TAG, "album " + item.album);
						Log.d(TAG, "filename " + item.filename);
						Log.d(TAG, "title " + item.title);
						Log.d(TAG, "genre " + item.genre);

					} else {
						if (holder.textMusicName != null) {
							holder.textMusicName.setText(R.string.loading);
						}
						if (holder.textAlbumName != null) {
							holder.textAlbumName.setText(null);
							holder.textAlbumName.setVisibility(View.GONE);
						}
						if (holder.textArtistName != null) {
							holder.textArtistName.setText(null);
							holder.textArtistName.setVisibility(View.GONE);
						}
						if (holder.albumArt != null) {
							holder.albumArt.setVisibility(View.GONE);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		void setSelectedPostion(int position) {
			mSelectedPostion = position;
		}
	}

	/**
	 * Folder rows for new firmware, drawn from the device's MUSIC_FOLDER. Adapter position 0 is
	 * the first folder, because the shuffle header is outside the adapter.
	 */
	public class MusicFolderListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = (LayoutInflater)MusicFolderListFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		private int mPlayingPostion;

		MusicFolderListAdapter() {}

		@Override
		public int getCount() {
			// Equals MUSIC_FOLDER_NUM as copied in onPostExecute, or 0 after a reset.
			return mMusicFolderSize;
		}

		@Override
		public MusicPlaylistItem getItem(int position) {
			return mDevice.MUSIC_PLAYLIST.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class FolderViewHolder {
			int layoutId = 0;
			public TextView textFolderName = null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				Log.d(TAG, "[MusicFolderListAdapter] getView ");

				FolderViewHolder holder = null;
				if (convertView == null) {
					holder = new FolderViewHolder();
					convertView = mInflater.inflate(R.layout.music_folder_list, parent, false);
					holder.layoutId = R.layout.music_folder_list;
					holder.textFolderName = (TextView) convertView.findViewById(R.id.text_folder_name);
					convertView.setTag(holder);
				} else {
					holder = (FolderViewHolder) convertView.getTag();
				}
				// A failed lookup or a null name leaves the recycled row's previous text. The
				// inner catch still lets the inflated row be returned.
				try {
					if (mDevice.MUSIC_FOLDER.get(position).name != null &&
							holder.textFolderName != null) {
							holder.textFolderName.setText(Utils.getFriendlyNameFromFilename(mDevice.MUSIC_FOLDER.get(position).name));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			return convertView;
		}

		void setPlayingPosition(int position) {
			mPlayingPostion = position;
		}
	}
}
