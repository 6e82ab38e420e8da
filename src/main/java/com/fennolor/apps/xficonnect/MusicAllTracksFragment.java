/*
 * Shows the track list of one storage source of a connected device (mode 1 for the SD card, mode 2
 * for the USB drive) and starts playback when a row is tapped. onActivityCreated and onResume
 * fetch the device manager and register a broadcast receiver. onResume then either asks the device
 * to switch to this source or calls refreshList, which runs LoadMusiclistAsyncTask to poll the
 * device for the track count. The adapter reports that count as mMusicListSize and reads rows from
 * the device's shared MUSIC_PLAYLIST, showing a loading label until each row arrives. The
 * main-thread mHandler runs the delayed work: taps, the return to home on a source mismatch, and
 * showing or hiding progress around each load.
 */
package com.fennolor.apps.xficonnect;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.MusicHistory.MusicHistory;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.io.InputStream;
import java.net.URL;

public class MusicAllTracksFragment extends Fragment {

    private final static String TAG = "XFIConnect.MusicAllTracksFragment";
    private final static boolean ENABLE_QUERY_MUSICLIST = false;

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    /**
     * Filled by getFeatureFlag only while the device is connected, so it stays null until then and
     * keeps its previous value after a disconnect.
     */
    boolean[] mFeatureFlag;

    /**
     * onStop and onDestroy remove every message id from 0 to MESSAGE_COUNT - 1, so this must stay
     * one more than the highest MSG_ constant (6 here). A new id at 7 or above would survive those
     * loops.
     */
    public static final int MESSAGE_COUNT = 7;
    public static final int MSG_POST = 0;
    /**
     * Milliseconds before MSG_GOTO_HOME fires. Each trigger first removes any pending copy, so
     * repeated triggers push the deadline later instead of queueing several returns home.
     */
    private static final int GOTO_HOME_DELAY = 3000;
    public static final int MSG_PLAY_MUSIC_INDEX = 1;
    public static final int MSG_GOTO_HOME = 2;
    public static final int MSG_SET_REFRESHING = 3;
    public static final int MSG_UNSET_REFRESHING = 4;
    public static final int MSG_SHOW_PROGRESS = 5;
    public static final int MSG_HIDE_PROGRESS = 6;

    /**
     * Both onActivityCreated and onResume call registerMainIntentReceiver, and this flag keeps the
     * receiver from being registered twice. It also keeps onPause from unregistering a receiver
     * that is not registered.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    /**
     * At most one loader exists at a time: refreshList and onPause cancel it and set this to null
     * before anything else. onCancelled relies on that null.
     */
    private LoadMusiclistAsyncTask mLoadMusiclistAsyncTask = null;

    /**
     * 1 selects the SD card and 2 the USB drive. isSourceAvailable, the empty-view text and the
     * analytics screen name all branch on these two values.
     */
    private int mSourceMode = 1;
    /**
     * In playlist mode the root view's bottom padding is set to 0, and after each load the list
     * scrolls to the device's play position instead of the saved scroll.
     */
    private boolean mIsPlaylistMode = false;

    /**
     * Adapter position of the first visible row, counting the header at position 0. It is saved in
     * onPause and onSaveInstanceState, restored by setSelectionFromTop after each load, and reset
     * to 0 when the list is reloaded from the top.
     */
    private int mScrollPos = 0;
    /**
     * Top pixel offset of that first visible row, so the restore returns to the exact scroll and
     * not just the row.
     */
    private int mScrollPosY = 0;

    private TextView mEmptyView = null;
    private ImageView mEmptyImageView = null;
    private ProgressBar mProgressBar = null;

    private SwipeRefreshLayout mMusicListRefreshLayout = null;
    private View mMusicListHeaderView = null;
    private ListView mMusicListView = null;
    private MusicListAdapter mMusicListAdapter = null;

    /**
     * The count the adapter reports. It changes only on the main thread: in onPostExecute, or when
     * refreshList sets it to 0.
     */
    private int mMusicListSize = 0;
    /**
     * Written by the loader's background thread and copied into mMusicListSize in onPostExecute,
     * so the adapter never sees the count change off the main thread.
     */
    private int mMusicRetrievingListSize = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The layout must contain every id that OnInitialize looks up. It is not attached to the
        // container here because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_music_list, container, false);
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

        // The manager and device are fetched again in onResume, so references taken here can be
        // replaced while the fragment lives.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        // The keys match those written in onSaveInstanceState, and the defaults match the field
        // initializers. mScrollPosY falls back to 0 when no row was visible at save time.
        if (savedInstanceState != null) {
            mSourceMode = savedInstanceState.getInt("mSourceMode", 1);
            mIsPlaylistMode = savedInstanceState.getBoolean("mIsPlaylistMode",
                    false);
            mScrollPos = savedInstanceState.getInt("mScrollPos", 0);
            mScrollPosY = savedInstanceState.getInt("mScrollPosY", 0);
        }

        // OnInitialize must run before addListener, which needs mMusicListView. The receiver is
        // registered last so that any broadcast arriving straight away finds the views and adapter
        // already created.
        OnInitialize();
        addListener();

        registerMainIntentReceiver();
    }

    /**
     * Looks up views through getView(), so it can run only after onCreateView has returned a view.
     * Both list containers start INVISIBLE, and updateEmptyView or the loader later reveals them.
     */
    public void OnInitialize() {

        mEmptyView = (TextView) getView().findViewById(R.id.musiclist_Empty);
        mEmptyImageView = (ImageView) getView().findViewById(R.id.musiclist_Empty_img);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.musiclist_ProgressBar);

        mMusicListRefreshLayout = (SwipeRefreshLayout) getView().findViewById(
                R.id.musiclist_MainListRefreshLayout);
        if (mMusicListRefreshLayout != null) {
            mMusicListRefreshLayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh() {

                            // A pull reloads only once the device has loaded rows up to the end.
                            // Example: size 40 and MUSIC_PLAYLIST_LOADPOSITION 39 gives 40 >= 40,
                            // so the scroll resets, the load position becomes -1 and refreshList
                            // runs. With the position at 20 (21 < 40), nothing reloads. An empty
                            // list (size 0) never reloads from here.
                            int loadposition, listend;
                            loadposition = mDevice.MUSIC_PLAYLIST_LOADPOSITION + 1;
                            listend = mMusicListSize;
                            if (listend > 0 && loadposition >= listend) {
                                mScrollPos = 0;
                                mScrollPosY = 0;
                                // Setting -1 makes the next onPostExecute treat the list as never
                                // loaded, so it prepares the list again and queries from row 0.
                                mDevice.MUSIC_PLAYLIST_LOADPOSITION = -1;
                                refreshList();
                            }

                            // The loader never touches the refreshing spinner, so it is always
                            // cleared one second after a pull, whether or not a reload started.
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_UNSET_REFRESHING);
                                mHandler.sendEmptyMessageDelayed(MSG_UNSET_REFRESHING, 1000);
                            }
                        }
                    });

            mMusicListRefreshLayout.setVisibility(View.INVISIBLE);
        }

        // The header row takes list position 0, so every click position is one more than its
        // playlist index. playMusic subtracts 1 for that reason.
        mMusicListHeaderView = this.getActivity().getLayoutInflater()
                .inflate(R.layout.music_shuffle_item, null);

        mMusicListView = (ListView) getView().findViewById(R.id.musiclist_MainList);
        if (mMusicListView != null) {
            mMusicListView.addHeaderView(mMusicListHeaderView);

            mMusicListAdapter = new MusicListAdapter();
            mMusicListView.setAdapter(mMusicListAdapter);
            // In playlist mode the root view's bottom padding becomes 0, which matches the later
            // scroll to the play position.
            if (mIsPlaylistMode) {
                getView().setPadding(getView().getLeft(), getView().getTop(),
                        getView().getRight(), 0);
            }
            mMusicListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a history record from the tapped item, plus the playback mime type and duration read
     * from the device fields for this source. Mode 2 reads the USB fields and any other mode the
     * SD fields. With no device it stores an empty mime type and a duration of 0, and the
     * repository inserts the record or updates its count.
     */
    private void addToMusicHistory(MusicPlaylistItem mpi) {
        MusicHistory musicHistory = new MusicHistory();
        // The numeric id becomes a string through concatenation, so 17 is stored as "17".
        String id = "" + mpi.id;
        musicHistory.setId(id);
        musicHistory.setArtist(mpi.artist);
        musicHistory.setAlbum(mpi.album);
        musicHistory.setTitle(mpi.title);
        musicHistory.setMimeType(mDevice != null ? (mSourceMode == 2 ? mDevice.USB_PLAYBACK_MIMETYPE
                : mDevice.SDCARD_PLAYBACK_MIMETYPE) : "");
        musicHistory.setGenre(mpi.genre);
        // Only a favorite value of exactly 1 counts as favourited; every other value stores false.
        musicHistory.setFavourited(mpi.favorite == 1 ? true : false);
        musicHistory.setDuration(mDevice != null ? (int) (mSourceMode == 2 ? mDevice.USB_PLAYBACK_DURATION_TIME
                : mDevice.SDCARD_PLAYBACK_DURATION_TIME) : 0);
        musicHistory.setLastPlayedTime(System.currentTimeMillis());
        // USB (mode 2) is recorded as USB_1, the SD modes as SD_1.
        musicHistory.setSourceMode((mSourceMode == 2 ? DeviceSourceDefinition.MODES.USB_1
                : DeviceSourceDefinition.MODES.SD_1).getValue());
        musicHistory.setFileName(mpi.filename);

        Log.d(TAG, "Opening music (" + id + ") " + mpi.title);

        // The cast needs the fragment to be attached, because getActivity() supplies the
        // application context.
        DeviceRepository.getInstance((Application) getActivity().getApplicationContext())
                .insertOrUpdateCount(musicHistory);
    }

    public void addListener() {
        if (mMusicListView != null) {
            // A tap does not play at once. It posts MSG_PLAY_MUSIC_INDEX with the raw list
            // position in arg1, delayed by 1000 ms, after removing any pending one. Several taps
            // within a second therefore play only the last row tapped. While disconnected, the
            // bottom bar blinks instead.
            mMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "position " + position);

                    try {
                        if (mDeviceManager.isDeviceConnected()) {
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_PLAY_MUSIC_INDEX);
                                mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(MSG_PLAY_MUSIC_INDEX, position, 0),
                                        1000);
                            }
                        } else {
                            MainActivity.blinkBottomBar(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Position 0 is the header row: it sets loop mode 3 and then calls next. Any other position
     * maps to playlist index position - 1; for example, a tap on list position 3 plays index 2.
     * Connection is checked again here because the device can drop during the one-second delay.
     */
    private void playMusic(int position) {
        try {
            if (mDeviceManager.isDeviceConnected()) {
                if (position == 0) {
                    mDeviceManager.getRemoteManager().setLoopMode(3);
                    mDeviceManager.getRemoteManager().next();
                } else {
                    if (mMusicListAdapter != null) {
                        int songId = -1;
                        MusicPlaylistItem mpi = null;
                        // When the row has already arrived, its id and filename are used and a
                        // history entry is written. Otherwise the remote manager supplies the song
                        // id for that index, the filename is null and no history is recorded.
                        mpi = (MusicPlaylistItem) mMusicListAdapter.getItem(position - 1);
                        if (mpi != null) {
                            songId = mpi.id;
                        } else {
                            songId = mDeviceManager.getRemoteManager().getSongId(position - 1);
                        }
                        // A negative id means no song was found, so nothing plays.
                        if (songId >= 0) {
                            if (mpi != null) {
                                addToMusicHistory(mpi);
                            }
                            if (mDeviceManager.getRemoteManager().playMusic(songId,
                                    mpi != null ? mpi.filename : null, false) == false) {
                                // The now-playing panel expands only when the remote playMusic
                                // call returns false.
                                MainActivity.expandNowPlaying(getActivity());
                            }
                        }
                    }
                }
            } else {
                MainActivity.blinkBottomBar(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered with the activity and no handler, so onReceive runs on the main thread. It can
     * touch the views and mHandler directly.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.d(TAG, "[ACTION_REFRESH_DEVICE_MODE]");
                // If the device has moved to another source than this fragment shows, the fragment
                // goes home after three seconds. If the source matches, any pending return home is
                // cancelled and the list reloads from the top. Example: mode 2 shown and the
                // device switches to 1, then MSG_GOTO_HOME fires after 3000 ms unless a later
                // broadcast reports mode 2 first.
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

                // While a load is running the broadcast is ignored, because that load's
                // onPostExecute redraws anyway. Otherwise the list reloads only when the device's
                // count differs from the shown one.
                if (mDeviceManager.isDeviceConnected()) {
                    if (mLoadMusiclistAsyncTask != null
                            && mLoadMusiclistAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        // do nothing
                    } else {
                        // Example: 40 rows shown and the device reports 42, so a full reload runs.
                        // If it reports 40, only the rows and the empty view are redrawn.
                        if (mDeviceManager.getRemoteManager().getMusicListSize() != mMusicListSize) {
                            refreshList();
                        } else {
                            if (mMusicListAdapter != null) {
                                mMusicListAdapter.notifyDataSetChanged();
                                updateEmptyView();
                            }
                        }
                    }
                } else {
                    // refreshList takes its disconnected branch here, which clears the list to 0
                    // rows.
                    refreshList();
                }

            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                Log.d(TAG, "[ACTION_REFRESH_VIEW]");

                // Handled exactly like REFRESH_HW_BUTTON: a load in progress is left alone, a
                // changed count reloads, and an unchanged count only redraws.
                if (mDeviceManager.isDeviceConnected()) {
                    if (mLoadMusiclistAsyncTask != null
                            && mLoadMusiclistAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        // do nothing
                    } else {
                        if (mDeviceManager.getRemoteManager().getMusicListSize() != mMusicListSize) {
                            refreshList();
                        } else {
                            if (mMusicListAdapter != null) {
                                mMusicListAdapter.notifyDataSetChanged();
                                updateEmptyView();
                            }
                        }
                    }
                } else {
                    refreshList();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.d(TAG, "[ACTION_ON_DEVICE_DISCONNECTED]");

                // After a disconnect, refreshList cancels any load and shows the empty list with
                // the disconnected message.
                refreshList();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST")) {
                Log.d(TAG, "[ACTION_REFRESH_SONGLIST]");
                // New rows have arrived in MUSIC_PLAYLIST but the count is unchanged. A redraw
                // replaces the loading labels without starting a new load.
                if (mMusicListAdapter != null) {
                    mMusicListAdapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            }
        }
    };

    /**
     * Do registration of {@link #mIntentActionReceiver}
     */
    private void registerMainIntentReceiver() {

        // The flag is set to true even when registration is skipped, so calling this twice leaves
        // exactly one registration.
        if (!mIsBroadcastListenerRegistered) {

            IntentFilter intentFilter;

            intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");

            getActivity().registerReceiver(mIntentActionReceiver, intentFilter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    /**
     * Do unregistration of {@link #mIntentActionReceiver}
     */
    private void unregisterMainIntentReceiver() {

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag gates the call.
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    /**
     * Returns this so the caller can chain setters before adding the fragment. On recreation the
     * value restored in onActivityCreated replaces it.
     */
    public Fragment setSourceMode(int mode) {
        mSourceMode = mode;

        return this;
    }

    public Fragment setPlaylistMode(boolean flag) {
        mIsPlaylistMode = flag;

        return this;
    }

    /**
     * Mode 1 checks feature flag index 0 and mode 2 checks index 1. Any other mode returns false,
     * and the flag array must hold at least two entries.
     */
    public boolean isSourceAvailable() {
        boolean[] featureFlag = mDeviceManager.getRemoteManager().getFeatureFlag();
        if ((mSourceMode == 1 && featureFlag[0] == true)
                || (mSourceMode == 2 && featureFlag[1] == true)) {
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        Log.v(TAG, "[onStart]");

        super.onStart();

    }

    @Override
    public void onResume() {
        Log.d(TAG, "[onResume]");

        super.onResume();

        // Fetched again on every resume so that the manager and device in use are current ones.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        registerMainIntentReceiver();

        // If the device is connected, this source is present and the device is on the other
        // source, the device is asked to switch. The later REFRESH_DEVICE_MODE broadcast then
        // reloads the list. Every other case calls refreshList now, which clears the list when
        // disconnected or still mismatched. Example: mode 2 shown, device in mode 1, USB present,
        // so only setDeviceMode(2) runs.
        if (mDeviceManager.isDeviceConnected() && isSourceAvailable() &&
                mDevice.ACTIVE_DEVICE_MODE != mSourceMode) {
            mDeviceManager.getRemoteManager().setDeviceMode(mSourceMode);
        } else {
            refreshList();
        }

        // Throwable is caught so that an analytics failure cannot abort onResume.
        try {
            if (mSourceMode == 2) {
                AnalyticsUtils.sendScreenUsage(((SbxApplication) getActivity()
                        .getApplicationContext()), "USB Drive");
            } else if (mSourceMode == 1) {
                AnalyticsUtils.sendScreenUsage(((SbxApplication) getActivity()
                        .getApplicationContext()), "SD Card");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "[onPause]");

        super.onPause();

        try {
            // cancel(true) interrupts the background poll. The field is set to null here, so the
            // later onCancelled sees null and hides the progress bar.
            if (mLoadMusiclistAsyncTask != null) {
                mLoadMusiclistAsyncTask.cancel(true);
                mLoadMusiclistAsyncTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Broadcasts are not handled while paused; onResume registers the receiver again.
        unregisterMainIntentReceiver();

        // The scroll is saved here so that the next onPostExecute can restore it with
        // setSelectionFromTop.
        if (mMusicListView != null) {
            mScrollPos = mMusicListView.getFirstVisiblePosition();
            View vi = mMusicListView.getChildAt(0);
            if (vi != null)
            {
                mScrollPosY = vi.getTop();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match those read in onActivityCreated. mScrollPosY is written only when a
        // row is visible.
        outState.putInt("mSourceMode", mSourceMode);
        outState.putBoolean("mIsPlaylistMode", mIsPlaylistMode);

        if (mMusicListView != null) {
            outState.putInt("mScrollPos", mMusicListView.getFirstVisiblePosition());
            View vi = mMusicListView.getChildAt(0);
            if (vi != null)
            {
                outState.putInt("mScrollPosY", vi.getTop());
            }
        }

        Log.v(TAG, "[onSaveInstanceState]");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Log.v(TAG, "[onStop]");

        super.onStop();

        // Removes every pending message id, so a delayed play, return home or progress change
        // cannot fire after the fragment has stopped.
        if (mHandler != null) {
            for (int i = 0; i < MESSAGE_COUNT; i++) {
                mHandler.removeMessages(i);
            }
        }
        if (mMusicListRefreshLayout != null) {
            mMusicListRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {

        Log.v(TAG, "[onDestroyView]");

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Cleared again in onDestroy because messages posted between onStop and onDestroy would
        // otherwise still run.
        if (mHandler != null) {
            for (int i = 0; i < MESSAGE_COUNT; i++) {
                mHandler.removeMessages(i);
            }
        }

        Log.v(TAG, "[onDestroy]");

        super.onDestroy();
    }

    @Override
    public void onDetach() {

        Log.v(TAG, "[onDetach]");

        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.v(TAG, "[onConfigurationChanged]");

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any running load is cancelled first in both branches. A new load starts only when the device
     * is connected and on this fragment's source. Otherwise the count drops to 0 and
     * updateEmptyView shows why. Exceptions are logged so that a broadcast or resume never crashes
     * here.
     */
    public void refreshList() {
        if (mDeviceManager.isDeviceConnected()) {
            try {
                if (mLoadMusiclistAsyncTask != null) {
                    mLoadMusiclistAsyncTask.cancel(true);
                    mLoadMusiclistAsyncTask = null;
                }
                if (mDevice.ACTIVE_DEVICE_MODE == mSourceMode) {
                    mLoadMusiclistAsyncTask = new LoadMusiclistAsyncTask();
                    mLoadMusiclistAsyncTask.execute(mDevice.ACTIVE_DEVICE_MODE);
                } else {
                    mMusicListSize = 0;
                    if (mMusicListAdapter != null) {
                        mMusicListAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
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
                if (mMusicListAdapter != null) {
                    mMusicListAdapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First picks the message. Disconnected shows the speaker icon. Connected with this source
     * missing shows the insert-card or insert-USB prompt. A device on another source shows a blank
     * text and schedules the return home. Otherwise it shows the no-music text. Then it sets
     * visibility from the loader state and the row count.
     */
    public void updateEmptyView() {
        if (mEmptyView != null && mEmptyImageView != null) {
            if (mDeviceManager.isDeviceConnected()) {
                if (mSourceMode == 1
                        && isSourceAvailable() == false) {
                    mEmptyImageView.setVisibility(View.VISIBLE);
                    mEmptyImageView.setImageResource(R.drawable.ic_icon_insert_sd_card);
                    mEmptyView.setText(R.string.no_music_insert_sdcard);
                } else if (mSourceMode == 2
                        && isSourceAvailable() == false) {
                    mEmptyImageView.setVisibility(View.VISIBLE);
                    mEmptyImageView.setImageResource(R.drawable.ic_icon_insert_usb_drive);
                    mEmptyView.setText(R.string.no_music_insert_usb);
                } else if (mDevice.ACTIVE_DEVICE_MODE != mSourceMode) {
                    mEmptyImageView.setVisibility(View.GONE);
                    mEmptyView.setText("");
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_GOTO_HOME);
                        mHandler.sendEmptyMessageDelayed(MSG_GOTO_HOME, GOTO_HOME_DELAY);
                    }
                } else {

                    mEmptyImageView.setVisibility(View.VISIBLE);
                    mEmptyImageView.setImageResource(R.drawable.ic_icon_add_music);
                    mEmptyView.setText(R.string.no_music_mp3);
                }
            } else {
                mEmptyImageView.setVisibility(View.VISIBLE);
                mEmptyImageView.setImageResource(R.drawable.ic_icon_speaker);
                mEmptyView.setText(R.string.no_music);
            }

            // While a load runs, both empty widgets stay hidden and the delayed progress bar is
            // the only feedback.
            if (mLoadMusiclistAsyncTask != null
                    && mLoadMusiclistAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                mEmptyImageView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                // The count is mMusicListSize and excludes the header. At 0, the list and refresh
                // layout hide and the empty text shows; the image keeps whatever visibility the
                // message branch set.
                int itemCount = mMusicListAdapter.getCount();
                if (itemCount <= 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    if (mMusicListRefreshLayout != null) {
                        mMusicListRefreshLayout.setVisibility(View.INVISIBLE);
                    }
                    if (mMusicListView != null) {
                        mMusicListView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mEmptyImageView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    if (mMusicListRefreshLayout != null) {
                        mMusicListRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    if (mMusicListView != null) {
                        mMusicListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Reads the track count off the main thread. onPreExecute clears the screen, doInBackground
     * polls the device, and onPostExecute publishes the count, restores the scroll and asks for
     * the first rows.
     */
    private class LoadMusiclistAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {

            Log.v(TAG, "[onPreExecute]");

            // The progress bar appears only if a load takes longer than 800 ms. onPostExecute
            // removes the pending show, so a quick load never flashes the spinner.
            if (mHandler != null) {
                mHandler.removeMessages(MSG_HIDE_PROGRESS);
                mHandler.removeMessages(MSG_SHOW_PROGRESS);
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 800);
            }

            if (mEmptyView != null && mEmptyImageView != null) {
                mEmptyImageView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
            }
            if (mMusicListRefreshLayout != null) {
                mMusicListRefreshLayout.setVisibility(View.INVISIBLE);
            }
            if (mMusicListView != null) {
                mMusicListView.setVisibility(View.INVISIBLE);
            }

            // Reset before the background work starts, so a load that times out publishes 0 rows.
            mMusicRetrievingListSize = 0;
        }

        /**
         * doInBackground
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(Integer... devicemode) {

            Log.v(TAG, "[doInBackground]");

            try {
                // Polls every 500 ms for up to 60000 ms, which is at most 120 calls. It stops
                // early on cancellation or on the first count of 0 or more.
                int maxWait = 60000;
                int waitInterval = 500;
                int listsize = -1;

                // Poll the device for the list size until it answers or the wait runs out
                while (isCancelled() != true && listsize < 0 && maxWait > 0) {
                    listsize = mDeviceManager.getRemoteManager().getMusicListSize();
                    Log.d(TAG, "[doInBackground] " + "getMusicListSize " + listsize);
                    if (listsize >= 0) {
                        break;
                    }
                    Thread.sleep(waitInterval);
                    maxWait = maxWait - waitInterval;
                }

                // A timeout returns false with mMusicRetrievingListSize still 0. onPostExecute
                // copies that value whatever the result.
                if (listsize < 0) {
                    return false;
                } else {
                    mMusicRetrievingListSize = listsize;
                }

                if (isCancelled()) {
                    return false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return true;
        }

        /**
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            Log.v(TAG, "[onProgressUpdate]");

        }

        @Override
        protected void onPostExecute(Boolean result) {

            Log.v(TAG, "[onPostExecute]");

            // The progress bar is hidden at once by a message sent without delay, after any
            // pending show is removed.
            if (mHandler != null) {
                mHandler.removeMessages(MSG_SHOW_PROGRESS);
                mHandler.removeMessages(MSG_HIDE_PROGRESS);
                mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }

            // The background count becomes the adapter count here, on the main thread, before the
            // redraw.
            mMusicListSize = mMusicRetrievingListSize;
            if (mMusicListAdapter != null) {
                mMusicListAdapter.notifyDataSetChanged();
                updateEmptyView();
            }

            if (mMusicListRefreshLayout != null) {
                mMusicListRefreshLayout.setVisibility(View.VISIBLE);
            }
            if (mMusicListView != null) {
                mMusicListView.setVisibility(View.VISIBLE);
                // In playlist mode the list scrolls so that list position
                // MUSIC_PLAYLIST_PLAYPOSITION sits Utils.DIP(30f) from the top. Otherwise the
                // saved first row and its pixel offset come back.
                if (mIsPlaylistMode) {
                    mMusicListView.setSelectionFromTop(mDevice.MUSIC_PLAYLIST_PLAYPOSITION,
                            (int) Utils.DIP(30f));
                } else {
                    mMusicListView.setSelectionFromTop(mScrollPos, mScrollPosY);
                }
            }

            // Rows are requested when none have been loaded (load position below 0) or when the
            // remote manager reports the list changed. It prepares storage for the count and
            // queries 5 entries after the last loaded one. Example: position -1 and 40 rows gives
            // queryMusicList(0, 5). Position 39 of 40 gives next 40, which is not below 40, so no
            // query runs.
            if (mDevice.MUSIC_PLAYLIST_LOADPOSITION < 0
                    || mDeviceManager.getRemoteManager().isMusicListChanged()) {
                mDeviceManager.getRemoteManager().prepareMusicList(mMusicRetrievingListSize);
                int currentPosition = mDevice.MUSIC_PLAYLIST_LOADPOSITION;
                int nextPosition = (mDevice.MUSIC_PLAYLIST_LOADPOSITION + 1);
                if (nextPosition < mMusicListSize) {
                    mDeviceManager.getRemoteManager().queryMusicList(nextPosition, 5);
                }
            }
        }

        /**
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {

            Log.v(TAG, "[onCancelled]");

            // refreshList may already have stored a new loader before this runs. In that case the
            // field is not null and the progress state belongs to the new load, so it is left
            // alone.
            if (mLoadMusiclistAsyncTask ==  null) {
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_SHOW_PROGRESS);
                    mHandler.removeMessages(MSG_HIDE_PROGRESS);
                    mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                }
            }
        }

    }

    /**
     * The count comes from mMusicListSize, while rows come from MUSIC_PLAYLIST, which may hold
     * fewer entries than that count. Positions without a row yet are drawn with the loading label.
     */
    private class MusicListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater = null;

        class ViewHolder {

            /**
             * Checked before a recycled view is reused, so only views inflated from
             * music_list_item are rebound.
             */
            int layoutId = 0;
            TextView track_name = null;
            TextView album_name = null;
            TextView artist_name = null;
            ImageView album_art = null;
        }

        MusicListAdapter() {
            // Runs inside OnInitialize, when the fragment is attached, so getContext() has a
            // context to give.
            mLayoutInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mMusicListSize;
        }

        @Override
        public Object getItem(int position) {

            MusicPlaylistItem item = null;

            try {
                // The lock is on the shared playlist object. The index is checked against its real
                // size, so positions beyond the rows received return null instead of throwing.
                synchronized (mDevice.MUSIC_PLAYLIST) {
                    if (position >= 0 && position < mDevice.MUSIC_PLAYLIST.size()) {
                        item = mDevice.MUSIC_PLAYLIST.get(position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return item;
        }

        @Override
        public long getItemId(int id) {
            // Every row reports id 0; click handling uses the position and never this id.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            ViewHolder holder = null;

            try {
                if (convertView != null && ((convertView.getTag()) != null)
                        && ((ViewHolder) convertView.getTag()).layoutId == R.layout.music_list_item) {

                    holder = ((ViewHolder) convertView.getTag());

                } else {
                    holder = new ViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.music_list_item, parent, false);

                    holder.layoutId = R.layout.music_list_item;
                    holder.track_name = (TextView) convertView
                            .findViewById(R.id.playlist_TrackName);
                    holder.album_name = (TextView) convertView
                            .findViewById(R.id.playlist_AlbumName);
                    holder.artist_name = (TextView) convertView
                            .findViewById(R.id.playlist_ArtistName);
                    holder.album_art = (ImageView) convertView.findViewById(R.id.playlist_AlbumArt);

                    convertView.setTag(holder);
                }

                MusicPlaylistItem item = (MusicPlaylistItem) getItem(position);

                // A row counts as loaded only when it has a non-empty filename. The title falls
                // back to the filename. Album and artist text is set but their views stay hidden,
                // as does the album art.
                if (item != null && item.filename != null && item.filename.isEmpty() == false) {

                    if (holder.track_name != null) {
                        if (item.title != null) {
                            holder.track_name.setText(item.title);
                        } else if (item.filename != null) {
                            holder.track_name.setText(item.filename);
                        } else {
                            holder.track_name.setText(R.string.loading);
                        }
                    }

                    if (holder.album_name != null) {
                        if (item.album != null) {
                            holder.album_name.setText(item.album);
                        } else {
                            holder.album_name.setText(R.string.unknown_album);
                        }
                        holder.album_name.setVisibility(View.GONE);
                    }

                    if (holder.artist_name != null) {
                        if (item.artist != null) {
                            holder.artist_name.setText(item.artist);
                        } else {
                            holder.artist_name.setText(R.string.unknown_artist);
                        }
                        holder.artist_name.setVisibility(View.GONE);
                    }
                    if (holder.album_art != null) {
                        holder.album_art.setVisibility(View.GONE);
                    }

                    Log.d(TAG, "=== index " + item.id);
                    Log.d(TAG, "artist " + item.artist);
                    Log.d(TAG, "album " + item.album);
                    Log.d(TAG, "filename " + item.filename);
                    Log.d(TAG, "title " + item.title);
                    Log.d(TAG, "genre " + item.genre);
                } else {
                    // The texts are cleared so that a recycled view does not show the previous
                    // row's strings while this row is loading.
                    if (holder.track_name != null) {
                        holder.track_name.setText(R.string.loading);
                    }
                    if (holder.album_name != null) {
                        holder.album_name.setText(null);
                        holder.album_name.setVisibility(View.GONE);
                    }
                    if (holder.artist_name != null) {
                        holder.artist_name.setText(null);
                        holder.artist_name.setVisibility(View.GONE);
                    }
                    if (holder.album_art != null) {
                        holder.album_art.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Converts 105 dp to pixels with the display metrics; for example, density 2.0 gives 210 px.
     * The toast is built inside a Runnable posted to mHandler, so callers on any thread can use
     * it.
     */
    public void showToast(final String text, final int duration){

        int offsetInDp = 105;// 105dp
        final int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetInDp, getContext().getResources().getDisplayMetrics());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    Toast toast = Toast.makeText(getContext(), text, duration);
                    toast.getView().setBackgroundResource(R.drawable.toast_bg);
                    toast.setGravity(Gravity.TOP, 0, yOffset);
                    toast.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing while disconnected, so mFeatureFlag keeps its last value.
     */
    public void getFeatureFlag(){
        if (mDeviceManager.isDeviceConnected()) {
            mFeatureFlag = mDeviceManager.getRemoteManager().getFeatureFlag();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every view change below relies on that being the UI thread.
     */
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_MUSIC_INDEX:
                    // arg1 is the raw list position from the click, header included, and playMusic
                    // subtracts 1 for the track rows.
                    playMusic(msg.arg1);
                    break;
                case MSG_GOTO_HOME:
                    MainActivity.goHome(getActivity());
                    break;
                case MSG_SET_REFRESHING:
                    if (mMusicListRefreshLayout != null) {
                        mMusicListRefreshLayout.setRefreshing(true);
                    }
                    break;
                case MSG_UNSET_REFRESHING:
                    if (mMusicListRefreshLayout != null) {
                        mMusicListRefreshLayout.setRefreshing(false);
                    }
                    break;
                // Hides the empty widgets and the list so that only the progress bar shows during
                // a slow load.
                case MSG_SHOW_PROGRESS:
                    if (mEmptyView != null && mEmptyImageView != null) {
                        mEmptyImageView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.GONE);
                    }
                    if (mMusicListRefreshLayout != null) {
                        mMusicListRefreshLayout.setVisibility(View.INVISIBLE);
                    }
                    if (mMusicListView != null) {
                        mMusicListView.setVisibility(View.INVISIBLE);
                    }
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // Shows the list and then calls updateEmptyView, which hides it again when the
                // count is 0.
                case MSG_HIDE_PROGRESS:
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (mMusicListRefreshLayout != null) {
                        mMusicListRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    if (mMusicListView != null) {
                        mMusicListView.setVisibility(View.VISIBLE);
                    }
                    updateEmptyView();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fetches a bitmap from a URL on a background thread and sets it on the given ImageView on the
     * main thread. A failed fetch sets a null bitmap, which clears the image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
