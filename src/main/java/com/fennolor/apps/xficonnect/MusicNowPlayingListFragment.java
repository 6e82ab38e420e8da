/*
 * Shows the now-playing playlist of the connected device as a list, and turns taps into play
 * requests. onResume calls refreshList. When the device is connected and in mode 1 or 2,
 * refreshList starts LoadMusiclistAsyncTask, which polls the remote manager for the list size.
 * onPostExecute then publishes that size as mMusicListSize, the adapter's row count. Rows read
 * items from the device's shared MUSIC_PLAYLIST under its lock, and rows with no loaded item show
 * loading text. Broadcasts from the device logic trigger either a reload or a redraw. mHandler
 * serializes delayed work on one looper: progress display, the pull-to-refresh spinner, and
 * debounced play requests.
 */
package com.fennolor.apps.xficonnect;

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
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.io.InputStream;
import java.net.URL;

public class MusicNowPlayingListFragment extends Fragment {

    private static final String TAG = "XFIConnect."+MusicNowPlayingListFragment.class.getSimpleName();

    private static final boolean ENABLE_QUERY_MUSICLIST = false;

    /**
     * Message codes for mHandler. They run from 0 upward with no gaps, so onStop and onDestroy can
     * clear every pending one by looping from 0 to MESSAGE_COUNT.
     */
    public static final int MSG_POST = 0;
    public static final int MSG_PLAY_MUSIC_INDEX = 1;
    public static final int MSG_GOTO_HOME = 2;
    public static final int MSG_SET_REFRESHING = 3;
    public static final int MSG_UNSET_REFRESHING = 4;
    public static final int MSG_SHOW_PROGRESS = 5;
    public static final int MSG_HIDE_PROGRESS = 6;
    /**
     * Must stay one more than the highest code. A code added above it would survive the clearing
     * loops in onStop and onDestroy.
     */
    public static final int MESSAGE_COUNT = 7;

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    /**
     * Both onActivityCreated and onResume register the receiver, and onPause unregisters it. This
     * flag keeps registration to once per cycle, and keeps unregisterReceiver from being called on
     * a receiver that is not registered.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    private LoadMusiclistAsyncTask mLoadMusiclistAsyncTask = null;
    /**
     * Set from the saved bundle, from onPause, or reset to 0 when the device mode changes.
     */
    private int mScrollPos = 0;
    private int mScrollPosY = 0;
    private TextView                mEmptyView                  = null;
    private ProgressBar             mProgressBar                = null;
    private SwipeRefreshLayout      mMusicListRefreshLayout     = null;
    private ListView                mMusicListView              = null;
    private MusicListAdapter        mMusicListAdapter           = null;
    /**
     * The row count the adapter reports. It changes only in onPostExecute or when refreshList
     * zeroes it. It can exceed the number of items actually in MUSIC_PLAYLIST, and the extra rows
     * show loading text.
     */
    private int                     mMusicListSize              = 0;
    /**
     * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute.
     * onPreExecute resets it to 0, so a load that never gets a non-negative size publishes 0 rows.
     */
    private int                     mMusicRetrievingListSize    = 0;
    private Menu                    mActionMenu                 = null;
    private Toolbar                 mNowPlayingToolbar          = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Every
     * branch below therefore touches views on that thread, including those posted from worker
     * code.
     */
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_MUSIC_INDEX: {
                    // arg1 is the 1-based position built in onItemClick.
                    playMusic(msg.arg1);
                    break; // case MSG_PLAY_MUSIC_INDEX:
                }
                case MSG_GOTO_HOME: {
                    MainActivity.goHome(getActivity());
                    break;
                }
                case MSG_SET_REFRESHING: {
                    if (mMusicListRefreshLayout != null) {
                        mMusicListRefreshLayout.setRefreshing(true);
                    }
                    break;
                }
                case MSG_UNSET_REFRESHING: {
                    if (mMusicListRefreshLayout != null) {
                        mMusicListRefreshLayout.setRefreshing(false);
                    }
                    break;
                }
                // Posted 1800 ms after a load starts, so loads that finish sooner never show the
                // spinner or the toast. It hides both the list and the empty text so only the
                // progress bar is visible.
                case MSG_SHOW_PROGRESS: {
                    if (mEmptyView != null) {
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
                    showToast(getResources().getString(R.string.communicating), Toast.LENGTH_SHORT);
                    break;
                }
                // Restores the list, then lets updateEmptyView choose between the empty text and
                // the rows.
                case MSG_HIDE_PROGRESS: {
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
                }
                default:
                    break;
            }
        }
    }; // END private Handler mHandler = new Handler()

    /**
     * The count comes from mMusicListSize, not from MUSIC_PLAYLIST. The list can therefore be
     * sized before its items arrive, and REFRESH_SONGLIST redraws fill them in.
     */
    private class MusicListAdapter extends BaseAdapter {

        class ViewHolder {
            int layoutId = 0;
            TextView track_name = null;
            TextView album_name = null;
            TextView artist_name = null;
            ImageView album_art = null;
        }

        private LayoutInflater mLayoutInflater = null;

        MusicListAdapter() {
            mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mMusicListSize;
        }

        /**
         * Every row accepts taps, including rows still showing loading text; playMusic asks the
         * device for the song id of those.
         */
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Locks MUSIC_PLAYLIST so the bounds check and the get see the same list. Out-of-range
         * positions give null; for example, position 10 against 4 loaded items gives null. Any
         * exception, such as a null mDevice, is logged and also gives null.
         */
        public Object getItem(int position) {
            MusicPlaylistItem ret = null;
            try {
                synchronized (mDevice.MUSIC_PLAYLIST) {
                    if ((position >= 0) && (position < mDevice.MUSIC_PLAYLIST.size())) {
                        ret = mDevice.MUSIC_PLAYLIST.get(position);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Resolves the theme's textColorPrimary on each call, to color rows that are not the
         * current track.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
            try {
                ViewHolder holder;
                // A recycled view is reused only if its tag is a ViewHolder built for
                // music_list_item; otherwise a fresh row is inflated and tagged.
                if ((ret == null) || (ret.getTag() == null) || (((ViewHolder)ret.getTag()).layoutId != R.layout.music_list_item)) {
                    holder = new ViewHolder();
                    ret = mLayoutInflater.inflate(R.layout.music_list_item, parent, false);
                    holder.layoutId = R.layout.music_list_item;
                    holder.track_name = (TextView)ret.findViewById(R.id.playlist_TrackName);
                    holder.album_name = (TextView)ret.findViewById(R.id.playlist_AlbumName);
                    holder.artist_name = (TextView)ret.findViewById(R.id.playlist_ArtistName);
                    holder.album_art = (ImageView)ret.findViewById(R.id.playlist_AlbumArt);
                    ret.setTag(holder);
                } else {
                    holder = (ViewHolder)ret.getTag();
                }
                // Compared with the 0-based row position. The matching row gets the accent color
                // and every other row gets the theme color, so a recycled row never keeps a stale
                // highlight.
                int current_play_position = mDevice.MUSIC_PLAYLIST_PLAYPOSITION;
                if (ret != null) {
                    ret.setPadding((int)Utils.DIP(15), (int)Utils.DIP(15), (int)Utils.DIP(15), (int)Utils.DIP(15));
                }
                // Visibility is reset on every bind, because recycled views may arrive in any
                // state. Artist is INVISIBLE rather than GONE, so it still reserves its space.
                if (holder.track_name != null) {
                    holder.track_name.setVisibility(View.VISIBLE);
                }
                if (holder.album_name != null) {
                    holder.album_name.setVisibility(View.GONE);
                }
                if (holder.artist_name != null) {
                    holder.artist_name.setVisibility(View.INVISIBLE);
                }
                if (holder.album_art != null) {
                    holder.album_art.setVisibility(View.GONE);
                }
                // An item counts as loaded only if its filename is non-empty. The row shows the
                // title if present, otherwise the filename. A null item or an empty filename falls
                // to the loading text.
                MusicPlaylistItem item = (MusicPlaylistItem)getItem((int)position);
                if ((item != null) && (item.filename != null) && (!item.filename.isEmpty())) {
                    if (holder.track_name != null) {
                        if (item.title != null) {
                            holder.track_name.setText(item.title);
                        } else if (item.filename != null) {
                            holder.track_name.setText(item.filename);
                        } else {
                            holder.track_name.setText(R.string.loading);
                        }
                        if (position == current_play_position) {
                            holder.track_name.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            holder.track_name.setTextColor(typedValue.data);
                        }
                    }
                    Log.d(TAG, "=== index " + item.id);
                    Log.d(TAG, "artist " + item.artist);
                    Log.d(TAG, "album " + item.album);
                    Log.d(TAG, "filename " + item.filename);
                    Log.d(TAG, "title " + item.title);
                    Log.d(TAG, "genre " + item.genre);
                } else {
                    if (holder.track_name != null) {
                        holder.track_name.setText(R.string.loading);
                        if (position == current_play_position) {
                            holder.track_name.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            holder.track_name.setTextColor(typedValue.data);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }

    } // END  private class MusicListAdapter extends BaseAdapter

    /**
     * Waits until the device reports a usable playlist size, then publishes it to the adapter on
     * the UI thread.
     */
    private class LoadMusiclistAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            Log.v(TAG, "[onPreExecute]");
            if (mHandler != null) {
                // Drops any show or hide left from an earlier load before scheduling this load's
                // delayed spinner.
                mHandler.removeMessages(MSG_HIDE_PROGRESS);
                mHandler.removeMessages(MSG_SHOW_PROGRESS);
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1800);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            if (mMusicListRefreshLayout != null) {
                mMusicListRefreshLayout.setVisibility(View.INVISIBLE);
            }
            if (mMusicListView != null) {
                mMusicListView.setVisibility(View.INVISIBLE);
            }
            mMusicRetrievingListSize = 0;
        }

        @Override
        protected Boolean doInBackground(Integer... args) {
            Log.v(TAG, "[doInBackground]");

            // Polls every 500 ms for at most 60 s, which is 120 calls. A negative size means not
            // ready. For example, results of -1, -1, 5 end the loop after about 1 s with 5.
            int mi_wait_time = 60 * 1000; // 60 sec
            Integer mi_music_list_size = -1;
            try {
                while ((!isCancelled()) && (mi_music_list_size < 0) && (mi_wait_time > 0) ) {
                    mi_music_list_size = mDeviceManager.getRemoteManager().getMusicListSize();
                    Log.d(TAG, "[doInBackground] getMusicListSize " + mi_music_list_size);
                    if (mi_music_list_size >= 0) {
                        break;
                    }
                    Thread.sleep(500);
                    mi_wait_time -= 500;
                }
                // Never got a non-negative size, so mMusicRetrievingListSize stays 0.
                if (mi_music_list_size < 0) {
                    return false;
                }
                mMusicRetrievingListSize = mi_music_list_size;
                if (isCancelled()) {
                    return false;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.v(TAG, "[onProgressUpdate]");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.v(TAG, "[onPostExecute]");
            if (mHandler != null) {
                mHandler.removeMessages(MSG_SHOW_PROGRESS);
                mHandler.removeMessages(MSG_HIDE_PROGRESS);
                mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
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
                // Scrolls so the row of the playing track sits Utils.DIP(30) below the top of the
                // list.
                mMusicListView.setSelectionFromTop(mDevice.MUSIC_PLAYLIST_PLAYPOSITION, (int)Utils.DIP(30));
            }
        }

        @Override
        protected void onCancelled() {
            Log.v(TAG, "[onCancelled]");
            if ((mLoadMusiclistAsyncTask == null) && (mHandler != null)) {
                mHandler.removeMessages(MSG_SHOW_PROGRESS);
                mHandler.removeMessages(MSG_HIDE_PROGRESS);
                mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        }

    }  // END private class LoadMusiclistAsyncTask extends AsyncTask<Integer, Integer, Boolean>

    /**
     * Fetches urls[0] and decodes it on the worker thread, then sets the bitmap on the given view
     * on the UI thread. On any failure the result is null, which setImageBitmap takes as clearing
     * the image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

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

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    // ================================= BROADCAST EVENTS

    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action either resets and reloads, compares sizes, or only redraws the rows.
            String action = intent.getAction();
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.d(TAG, "[ACTION_REFRESH_DEVICE_MODE]");
                // A mode change starts over at the top and reloads, because refreshList decides
                // from the active mode whether any list exists.
                mScrollPos = 0;
                mScrollPosY = 0;
                refreshList();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                Log.d(TAG, "[ACTION_REFRESH_DEVICE]");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                // If a load is already running, the event is skipped, because that load will
                // publish the size itself. Otherwise the size is compared with the shown count: if
                // they differ, the list is reloaded; if they match, the rows are redrawn, which
                // moves the accent color. A device answer of -1 against 12 shown rows differs and
                // causes a reload.
                Log.d(TAG, "[ACTION_REFRESH_HW_BUTTON]");
                if (mDeviceManager.isDeviceConnected()) {
                    if ((mLoadMusiclistAsyncTask == null) || (mLoadMusiclistAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                        int brl_size = mDeviceManager.getRemoteManager().getMusicListSize();
                        if (brl_size != mMusicListSize) {
                            refreshList();
                        } else {
                            if (mMusicListAdapter != null) {
                                mMusicListAdapter.notifyDataSetChanged();
                                updateEmptyView();
                            }
                        }
                    }
                } else {
                    // Disconnected: refreshList cancels any load and empties the list.
                    refreshList();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                // Handled exactly like REFRESH_HW_BUTTON.
                Log.d(TAG, "[ACTION_REFRESH_VIEW]");
                if (mDeviceManager.isDeviceConnected()) {
                    if ((mLoadMusiclistAsyncTask == null) || (mLoadMusiclistAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                        int brl_size = mDeviceManager.getRemoteManager().getMusicListSize();
                        if (brl_size != mMusicListSize) {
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
                refreshList();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST")) {
                // Redraw only, without reloading the size, so rows pick up newly filled playlist
                // items.
                Log.d(TAG, "[ACTION_REFRESH_SONGLIST]");
                if (mMusicListAdapter != null) {
                    mMusicListAdapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            }
        }
    };

    // ================================= VIEW

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_music_list, container, false);
    }

    @Override
    public void onCreate(Bundle b) {
        Log.v(TAG, "[onCreate]");
        super.onCreate(b);
    }

    @Override
    public void onActivityCreated(Bundle b) {
        Log.v(TAG, "[onActivityCreated]");
        super.onActivityCreated(b);

        // Fetched before OnInitialize, because the refresh listener and the adapter read mDevice.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        if (b != null) {
            mScrollPos = b.getInt("mScrollPos", 0);
            mScrollPosY = b.getInt("mScrollPosY", 0);
        }

        // OnInitialize must run first, because addListener attaches to mMusicListView, which
        // OnInitialize looks up.
        OnInitialize();
        addListener();
        registerMainIntentReceiver();

        try {
            // Looks two parents up for the toolbar. If the hierarchy is shallower, the exception
            // is caught and mNowPlayingToolbar stays null; createToolbarMenu then does nothing,
            // and the options menu path is used.
            View parentView = (View) getView().getParent().getParent();
            if (parentView != null) {
                mNowPlayingToolbar = (Toolbar) parentView.findViewById(R.id.nowplaying_toolbar);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //called in onActivityCreated
    public void OnInitialize() {
        // Initialize objects here.
        mEmptyView = (TextView) getView().findViewById(R.id.musiclist_Empty);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.musiclist_ProgressBar);
        mMusicListRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.musiclist_MainListRefreshLayout);
        if (mMusicListRefreshLayout != null) {
            mMusicListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads only once the load position has reached the end. For
                    // example, with 20 rows and LOADPOSITION 19, 20 >= 20, so the position resets
                    // to -1 and the list reloads. With LOADPOSITION 5, nothing reloads. With 0
                    // rows, nothing ever reloads.
                    int mi_next_song_pos = mDevice.MUSIC_PLAYLIST_LOADPOSITION + 1;
                    int mi_music_list_size = mMusicListSize;
                    if ((mi_music_list_size > 0) && (mi_next_song_pos >= mi_music_list_size)) {
                        // Reached the end of the playlist: reset the load position and reload the list
                        mDevice.MUSIC_PLAYLIST_LOADPOSITION = -1;
                        refreshList();
                    }
                    // The spinner is cleared 1000 ms later whether or not a reload started. The
                    // remove keeps repeated pulls to a single pending clear.
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_UNSET_REFRESHING);
                        mHandler.sendEmptyMessageDelayed(MSG_UNSET_REFRESHING, 1000);
                    }
                }
            });
            // Hidden until a load finishes or updateEmptyView decides to show the list.
            mMusicListRefreshLayout.setVisibility(View.INVISIBLE);
        }
        mMusicListView = (ListView) getView().findViewById(R.id.musiclist_MainList);
        if (mMusicListView != null) {
            mMusicListAdapter = new MusicListAdapter();
            mMusicListView.setAdapter(mMusicListAdapter);
            // Clear the bottom padding of the fragment view
            getView().setPadding(getView().getLeft(), getView().getTop(), getView().getRight(), 0);
            mMusicListView.setVisibility(View.INVISIBLE);
        }
    }

    public void addListener() {
        if (mMusicListView != null) {
            mMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "clicked position " + position);
                    // ListView positions are 0-based, and the play index is 1-based. Tapping row 0
                    // sends 1, which playMusic maps back to item 0; 0 is left for playMusic's skip
                    // branch.
                    int i_pos = position + 1;
                    Log.d(TAG, "song position " + i_pos);
                    try {
                        if (mDeviceManager.isDeviceConnected()) {
                            if (mHandler != null) {
                                // Drop any pending play request so quick clicks only play the last one, after 1000 ms
                                mHandler.removeMessages(MSG_PLAY_MUSIC_INDEX);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAY_MUSIC_INDEX, i_pos, 0), 1000);
                            }
                        } else {
                            // The device is no longer connected
                            MainActivity.blinkBottomBar(getActivity());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Index 0 sets loop mode 3 and skips to the next track. Any other index n plays row n-1, using
     * the loaded item's id or, when that row is not loaded, the id the device reports. A negative
     * id plays nothing. If the remote playMusic returns false, the now-playing view is expanded.
     */
    private void playMusic(int i_pos) {
        try {
            if (mDeviceManager.isDeviceConnected()) {
                if (i_pos == 0) {
                    mDeviceManager.getRemoteManager().setLoopMode(3);
                    mDeviceManager.getRemoteManager().next();
                } else if (mMusicListAdapter != null) {
                    MusicPlaylistItem item = (MusicPlaylistItem)mMusicListAdapter.getItem(i_pos - 1);
                    int mi_song_id = -1;
                    if (item != null) {
                        mi_song_id = item.id;
                    } else {
                        // Item not loaded yet: ask the device for the song id
                        mi_song_id = mDeviceManager.getRemoteManager().getSongId(i_pos - 1);
                    }
                    if (mi_song_id >= 0) {
                        if (!mDeviceManager.getRemoteManager().playMusic(mi_song_id, (item != null) ? item.filename : "", false)) {
                            MainActivity.expandNowPlaying(getActivity());
                        }
                    }
                }
            } else {
                // The device is no longer connected
                MainActivity.blinkBottomBar(getActivity());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerMainIntentReceiver() {
        // On first start, onActivityCreated registers and the onResume call is a no-op. After
        // onPause unregisters, the next onResume registers again.
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");
            getActivity().registerReceiver(mIntentActionReceiver, filter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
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
        // Re-read on every resume, so mDevice matches whatever device the manager holds now. The
        // refreshList call that follows reloads the list each time the fragment returns.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        registerMainIntentReceiver();

        refreshList();
        createToolbarMenu();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "[onPause]");
        super.onPause();
        try {
            if (mLoadMusiclistAsyncTask != null) {
                // The field is nulled right after cancel, so the task's onCancelled sees null and
                // restores the hidden views.
                mLoadMusiclistAsyncTask.cancel(true);
                mLoadMusiclistAsyncTask = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        unregisterMainIntentReceiver();
        // Save the scroll position
        if (mMusicListView != null) {
            // Stores the first visible row and the pixel offset of its top edge.
            mScrollPos = mMusicListView.getFirstVisiblePosition();
            View v = mMusicListView.getChildAt(0);
            if (v != null) {
                mScrollPosY = v.getTop();
            }
        }
        destroyToolbarMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        // Save the scroll position
        if (mMusicListView != null) {
            // mScrollPosY is written only when a child view exists. onActivityCreated reads a
            // missing key as 0.
            b.putInt("mScrollPos", mMusicListView.getFirstVisiblePosition());
            View v = mMusicListView.getChildAt(0);
            if (v != null) {
                b.putInt("mScrollPosY", v.getTop());
            }
        }
        Log.v(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(b);
    }

    @Override
    public void onStop() {
        Log.v(TAG, "[onStop]");
        super.onStop();
        // Clears every pending message, so a delayed play request or spinner does not fire after
        // the fragment stops. onDestroy repeats this.
        if (mHandler != null) {
            for (int i = 0; i < MESSAGE_COUNT; i++) {
                mHandler.removeMessages(i);
            }
        }
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            for (int i=0; i < MESSAGE_COUNT; i++) {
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // After inflating, calls onPrepareOptionsMenu directly, so the playlist item is hidden
        // from the start.
        super.onCreateOptionsMenu(menu, null);
        inflater.inflate(R.menu.nowplaying_playlist, menu);
        mActionMenu = menu;
        if (mActionMenu != null) {
            onPrepareOptionsMenu(mActionMenu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            if (mNowPlayingToolbar == null) {
                MenuItem actionItem = menu.findItem(R.id.nowplaying_playlistItem);
                if (actionItem != null) {
                    actionItem.setVisible(false);
                    actionItem.setIcon(R.drawable.svg_btn_listview);
                }
            } else {
                MenuItem actionItem = menu.findItem(R.id.nowplaying_playlistItem);
                if (actionItem != null) {
                    actionItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The playlist item leaves this screen and returns to the previous one. Toolbar clicks
        // also arrive here, through createToolbarMenu.
        if (id == R.id.nowplaying_playlistItem) {
            MainActivity.goBack(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Called on every resume. destroyToolbarMenu clears the toolbar menu in onPause, so items do
     * not pile up across resume cycles.
     */
    public void createToolbarMenu() {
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
        if (mNowPlayingToolbar != null) {
            Menu menu = mNowPlayingToolbar.getMenu();
            if (menu != null) {
                MenuItem actionItem = menu.findItem(R.id.nowplaying_playlistItem);
                if (actionItem != null) {
                    actionItem.setVisible(false);
                    actionItem.setIcon(R.drawable.svg_btn_listview);
                }
            }
        }
    }

    public void destroyToolbarMenu() {
        if (mNowPlayingToolbar != null) {
            // Detaches the click listener, so the toolbar stops forwarding to this fragment while
            // it is paused.
            mNowPlayingToolbar.setOnMenuItemClickListener(null);
            Menu menu = mNowPlayingToolbar.getMenu();
            if (menu != null) {
                menu.clear();
            }
        }
    }

    /**
     * When connected, any running load is cancelled first, so only one task ever writes
     * mMusicRetrievingListSize. A new load starts only in modes 1 and 2. In any other mode, or
     * when disconnected, the list is set to 0 rows and redrawn.
     */
    public void refreshList() {
        if (mDeviceManager.isDeviceConnected()) {
            try {
                if (mLoadMusiclistAsyncTask != null) {
                    mLoadMusiclistAsyncTask.cancel(true);
                    mLoadMusiclistAsyncTask = null;
                }
                // Only device modes 1 and 2 provide a music list
                if ((mDevice.ACTIVE_DEVICE_MODE == 1) || (mDevice.ACTIVE_DEVICE_MODE == 2)) {
                    mLoadMusiclistAsyncTask = new LoadMusiclistAsyncTask();
                    mLoadMusiclistAsyncTask.execute(mDevice.ACTIVE_DEVICE_MODE);
                } else {
                    mMusicListSize = 0;
                    if (mMusicListAdapter != null) {
                        mMusicListAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * While a load is RUNNING, the empty text stays hidden. Otherwise a count of 0 shows the empty
     * text and hides the list, and a positive count shows the list.
     */
    public void updateEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setText(R.string.no_playlist);
            if ((mLoadMusiclistAsyncTask != null) && (mLoadMusiclistAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                mEmptyView.setVisibility(View.GONE); // We let user see the progress bar instead
            } else if (mMusicListAdapter.getCount() <= 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                if (mMusicListRefreshLayout != null) {
                    mMusicListRefreshLayout.setVisibility(View.INVISIBLE);
                }
                if (mMusicListView != null) {
                    mMusicListView.setVisibility(View.INVISIBLE);
                }
            } else {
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

    /**
     * Converts 105 dip to pixels with the display metrics. The toast is built and shown through
     * mHandler, so it runs on the handler's looper even when called from elsewhere.
     */
    public void showToast(final String text, final int duration) {
        // To popup the toast at the upper part of the screen
        final int yOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getContext().getResources().getDisplayMetrics());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(getContext(), text, duration);
                    View toastView = toast.getView();
                    toastView.setBackgroundResource(R.drawable.toast_bg);
                    toast.setGravity(Gravity.TOP, 0, yOffset);
                    toast.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

}
