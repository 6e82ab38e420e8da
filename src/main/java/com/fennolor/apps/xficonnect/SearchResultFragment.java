/*
 * Shows the search results that MainActivity keeps in its static mSearchResult list and starts
 * playback of a tapped result on the connected device. The views, the adapter and the list
 * reference are static. This lets the static notifyDataChange, called by the receiver on a
 * REFRESH_SEARCHLIST broadcast, re-read the results and redraw the views set last. onResume looks
 * up the views, attaches the click listener and installs a fresh adapter. A tap first queues a
 * device-mode change if the item's source differs from the active mode. It then queues playback
 * through mHandler, which passes the position on to playMusic.
 */
package com.fennolor.apps.xficonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class SearchResultFragment extends Fragment 
{
    private static final String TAG = "XFIConnect.SearchResultFragment";

    /**
     * Because these are static, every instance shares them, and each onResume overwrites them with
     * its own views and a new adapter.
     */
    private static ListView mResultListView;
    private static TextView mEmptyView;
    private static MusicListAdapter mMusicListAdapter;
    private static ArrayList<MusicPlaylistItem> mSearchResult;        
    
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;    
    
    /**
     * True from a register until the next unregister; it keeps the receiver from being registered
     * twice.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    private String mSearchString = "";
    /**
     * Set when a tap had to switch the device mode first. It is handed to the remote manager's
     * playMusic and cleared after each play attempt with a valid index.
     */
    private boolean isChangingModeAndPlay = false;
    
    // Message handling    
    public static final int MSG_POST = 0;    
    public static final int MSG_PLAY_MUSIC_INDEX = 1;
    public static final int MSG_UPDATE_DEVICE_MODE = 2;
    
    public static final int MESSAGE_COUNT = 7;  
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);   
         // The term comes from MainActivity, not from the saved bundle.
         mSearchString = MainActivity.mSearchTerm;
         Log.d(TAG, "mSearchString " +  mSearchString);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);        
        // Both are fetched again in onResume, so they follow any device change made while paused.
        mDeviceManager = AppServices.getInstance().getDeviceManager();     
        mDevice = mDeviceManager.getDevice();
        
        registerMainIntentReceiver();
    }

    /**
     * getView() is used here, so this must run after onCreateView. onResume calls it every time,
     * keeping the static views pointed at the current layout.
     */
    public void onInitialize()
    {
        // get the listview
        mResultListView = (ListView) getView().findViewById(R.id.search_MainList);
        mEmptyView = (TextView) getView().findViewById(R.id.musiclist_Empty);
    }
    
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // This is the single action added to the filter in registerMainIntentReceiver.
            if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SEARCHLIST"))
            {
                Log.d(TAG, "[ACTION_REFRESH_SEARCHLIST]");
                notifyDataChange();                
            }                
        }
    };
    
    private void registerMainIntentReceiver() 
    {
        // onActivityCreated and onResume both call this; the second call finds the flag set and
        // does nothing. After onPause unregisters, the next onResume registers again.
        if (!mIsBroadcastListenerRegistered)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SEARCHLIST");            
            getActivity().registerReceiver(mIntentActionReceiver, intentFilter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() 
    {
        if (mIsBroadcastListenerRegistered)
        {
            // unregisterReceiver must get the same receiver object that was registered, which
            // mIntentActionReceiver provides.
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }
    
    @Override
    public void onResume() 
    {
        super.onResume(); 
                
        mDeviceManager = AppServices.getInstance().getDeviceManager();     
        mDevice = mDeviceManager.getDevice(); 
        
        registerMainIntentReceiver();
        
        onInitialize();    
        
        addListener();        

        // MainActivity.mSearchResult must be non-null here, since size() is read right away.
        mSearchResult = MainActivity.mSearchResult;
        for (int i =0; i < mSearchResult.size(); i++){
            Log.d(TAG, "onResume mSearchResult.get(i).title " + mSearchResult.get(i).title);    
        }
        // Set adapter to a new instance.
        mMusicListAdapter = new MusicListAdapter();
        mResultListView.setAdapter(mMusicListAdapter);   
        mResultListView.setVisibility(View.VISIBLE);
        
        if (mEmptyView != null)
        {
            if (mSearchResult.size() == 0)                
                mEmptyView.setVisibility(View.VISIBLE);            
            else                
                mEmptyView.setVisibility(View.GONE);
        }
    
    }
    
    private void getSearchResult(String text)
    {
        // The text is wrapped in quotes and percent signs, so "rock" is passed as '%rock%'.
        if (mDeviceManager != null)
            mSearchResult = mDeviceManager.getRemoteManager().searchMusic(getActivity(), "'%" + text +"%'");
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        // Pairs with the registration in onResume, so no refresh broadcast reaches a paused
        // fragment.
        unregisterMainIntentReceiver();
    }
        
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
    }
    
    @Override
    public void onStop() 
    {
        super.onStop();     
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // Stored under the key "mSearchString".
        outState.putString("mSearchString", mSearchString);
        Log.v(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }
        
    /**
     * Static so the receiver can call it without an instance. It acts on whatever views the last
     * onResume set and needs MainActivity.mSearchResult to be non-null. Setting the adapter again
     * after notifyDataSetChanged makes the list rebuild its rows from the refreshed data.
     */
    public static void notifyDataChange()
    {
        mSearchResult = MainActivity.mSearchResult;
        for (int i =0; i < mSearchResult.size(); i++){
            Log.d(TAG, " mSearchResult.get(i).title " + mSearchResult.get(i).title);    
        }
        if (mMusicListAdapter != null)
        {
            mMusicListAdapter.notifyDataSetChanged();            
        }
        if (mResultListView != null)
            mResultListView.setAdapter(mMusicListAdapter);
        
        if (mEmptyView != null)
        {
            if (mSearchResult.size() == 0)                
                mEmptyView.setVisibility(View.VISIBLE);            
            else                
                mEmptyView.setVisibility(View.GONE);
        }
    }
       
    public void addListener()
    {
        if (mResultListView != null)
        {
            // Set on every onResume, replacing any earlier listener on the same list view.
            mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                {           
                    Log.d(TAG, "position " +  position);
                    
                    try 
                    {
                        // Without a connected device nothing is queued, and the bottom bar blinks
                        // instead.
                        if (mDeviceManager.isDeviceConnected())
                        {
                            if (mSearchResult != null)
                            {                                   
                                // The item's source string is compared with the decimal text of a
                                // mode value. SD_1 items need active mode 1 and USB_1 items need
                                // mode 2. A tap on an item with any other source does nothing.
                                if (mSearchResult.get(position).source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.SD_1.getValue())))
                                {
                                    if (mDevice.ACTIVE_DEVICE_MODE != 1)
                                    {
                                        // The mode change is sent at once, and playback waits 1000
                                        // ms so the switch comes first. The flag is set after both
                                        // posts but before the delayed play message runs.
                                        handlerDeviceMode(1);
                                        handlerPlayMusic(position, 1 * 1000);                            
                                        isChangingModeAndPlay = true;
                                    }
                                    else
                                    {
                                        // The mode already matches, so playback is queued with no
                                        // delay and the flag is left as it is.
                                        handlerPlayMusic(position, 0);                            
                                    }
                                }
                                else if (mSearchResult.get(position).source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.USB_1.getValue())))
                                {
                                    if (mDevice.ACTIVE_DEVICE_MODE != 2)
                                    {
                                        handlerDeviceMode(2);
                                        handlerPlayMusic(position, 1 * 1000);                            
                                        isChangingModeAndPlay = true;
                                    }
                                    else
                                    {
                                        handlerPlayMusic(position, 0);                            
                                    }
                                }
                            }                        
                        }
                        else
                        {
                            MainActivity.blinkBottomBar(getActivity());    
                        }
                    } 
                    catch (Exception e) 
                    {
                        // Any exception from the checks or the queued calls is printed, and the
                        // tap has no further effect.
                        e.printStackTrace();
                    }  
                }
                
            });
        }
    }
    
    /**
     * Runs from mHandler with the tapped position. The row is looked up again at play time, so it
     * reflects the list as it is then.
     */
    private void playMusic(int position)
    {
        try 
        {
            if (mDeviceManager.isDeviceConnected())
            {
                if (mMusicListAdapter != null)
                {
                    MusicPlaylistItem item = (MusicPlaylistItem) mMusicListAdapter.getItem(position);
                    int index = 0;
                    // getItem returns null for a position outside the list; in that case the
                    // remote manager is asked for a song id by position.
                    if (item != null)    
                        index = item.id;
                    else
                        index = mDeviceManager.getRemoteManager().getSongId(position);
                    
                    // A negative id starts nothing and leaves isChangingModeAndPlay set for the
                    // next attempt.
                    if (index >= 0)
                    {
                        // Expand the Now Playing bar only when playback could not be started.
                        if (!mDeviceManager.getRemoteManager().playMusic(index, item != null ? item.filename : null, isChangingModeAndPlay))
                            MainActivity.expandNowPlaying(getActivity());
                        
                        // Reset even when playback could not start, so a later tap whose mode
                        // already matches does not carry the flag.
                        isChangingModeAndPlay = false;
                    }    
                }            
            }
            else
            {
                MainActivity.blinkBottomBar(getActivity());    
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }  
    }
    
    private void handlerDeviceMode(int mode)
    {
        if (mHandler != null)
        {
            // Dropping pending mode messages first keeps only the latest request; the mode travels
            // in arg1.
            mHandler.removeMessages(MSG_UPDATE_DEVICE_MODE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DEVICE_MODE, mode, 0));          
        }
    }
    
    private void handlerPlayMusic(int index, int delayTime)
    {
        if (mHandler != null)
        {
            // Only one play request is ever pending. For example, tapping row 3 and then row 5
            // within the one-second delay plays only row 5.
            mHandler.removeMessages(MSG_PLAY_MUSIC_INDEX);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAY_MUSIC_INDEX, index, 0), delayTime);          
        }
    }    
    
    /**
     * Bound to the Looper of the thread that constructs the fragment. arg1 carries a list position
     * for play messages and a device mode for mode messages.
     */
    public final Handler mHandler = new Handler() 
    {

        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {              
                case MSG_PLAY_MUSIC_INDEX : 
                {
                    int index = msg.arg1;                
                    playMusic(index);
                }
                break;
                    
                case MSG_UPDATE_DEVICE_MODE:
                {      
                    if (mDeviceManager != null)
                    {
                        int mode = msg.arg1; 
                        mDeviceManager.getRemoteManager().setDeviceMode(mode);
                    }
                }
                break;
              
            }
        }
    };  
   
    private class MusicListAdapter extends BaseAdapter
    { 
        private LayoutInflater mLayoutInflater = null;
        
        MusicListAdapter()
        {
            // Uses getContext(), so the adapter must be built while the fragment is attached, as
            // onResume does.
            mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() 
        {
            // Reads the static list at call time, so the count follows notifyDataChange replacing
            // it.
            return mSearchResult.size();
        }

        @Override
        public Object getItem(int position)
        {       
            MusicPlaylistItem item = null;
            try
            {
                // Out-of-range positions give null instead of throwing. getView and playMusic both
                // handle a null item.
                if (position >= 0 && position < mSearchResult.size())
                {
                    item = mSearchResult.get(position);      
                    Log.d(TAG, "mSearchResult.get(position) ");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }  
            return item;
        }

        @Override
        public long getItemId(int position) 
        {
            // Every row reports id 0; the click path works from the position instead.
            return 0;
        }

        class ViewHolder
        {            
            /**
             * getView reuses a recycled row only if it was inflated from music_list_item.
             */
            int layoutId = 0;       
            
            TextView track_name = null;
            TextView album_name = null;
            TextView artist_name = null;            
            ImageView album_art = null;
        }
        
        @Override
        public View getView(int position, android.view.View convertView, android.view.ViewGroup parent) 
        {
            View view = convertView;
            try
            {
                ViewHolder viewHolder = null;
                    
                // A new row is inflated when there is nothing to recycle, when the view has no
                // holder, or when its holder came from another layout. Otherwise the cached child
                // views are reused.
                if (view == null || (view != null && view.getTag() == null) || (view != null 
                        && view.getTag() != null && ((ViewHolder) view.getTag()).layoutId != R.layout.music_list_item))
                {       
                    viewHolder = new ViewHolder();
                    view = mLayoutInflater.inflate(R.layout.music_list_item, parent, false); 
                    viewHolder.layoutId = R.layout.music_list_item;
                
                    // track name view      
                    viewHolder.track_name = (TextView) view.findViewById(R.id.playlist_TrackName);
                        
                    // album name view      
                    viewHolder.album_name = (TextView) view.findViewById(R.id.playlist_AlbumName);
                        
                    // artist name view
                    viewHolder.artist_name = (TextView) view.findViewById(R.id.playlist_ArtistName);                        
                        
                    // album art view
                    viewHolder.album_art = (ImageView) view.findViewById(R.id.playlist_AlbumArt);
                    
                    view.setTag(viewHolder);
                }
                else
                {
                    // get holder back...much faster than inflate
                    viewHolder = (ViewHolder) view.getTag();
                }
                        
                MusicPlaylistItem item = (MusicPlaylistItem) getItem(position);
                
                // A row is filled only when the item exists and has a non-empty filename. Any
                // other row shows the loading text with its remaining fields cleared or hidden.
                if (item != null && item.filename != null && !item.filename.isEmpty())
                {                    
                    if (viewHolder.track_name != null)
                    {
                        // Uses the title first and falls back to the filename.
                        if (item.title != null)
                            viewHolder.track_name.setText(item.title);  // fill in track name 
                        else if (item.filename != null)
                            viewHolder.track_name.setText(item.filename);  // fill in track file name 
                        else
                            viewHolder.track_name.setText(R.string.loading);    
                        
                        
                    }
    
                    if (viewHolder.album_name != null)
                    {
                        if (item.album != null)
                            viewHolder.album_name.setText(item.album);
                        else
                            viewHolder.album_name.setText(R.string.unknown_album);    
                        
                        // Album and artist text are filled in but hidden, so only the track name
                        // and the source icon show.
                        viewHolder.album_name.setVisibility(View.GONE);
                    }
    
                    if (viewHolder.artist_name != null)
                    {
                        if (item.artist != null)
                            viewHolder.artist_name.setText(item.artist);
                        else
                            viewHolder.artist_name.setText(R.string.unknown_artist); 
                        
                        viewHolder.artist_name.setVisibility(View.GONE);
                    }
                    
                    if (viewHolder.album_art != null)
                    {                        
                        // USB_1 items get a flash-drive icon and SD_1 items an SD-card icon. For
                        // other sources, the image already in the view is left as it is.
                        if (item.source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.USB_1.getValue())))
                            viewHolder.album_art.setImageDrawable(getResources().getDrawable(R.drawable.svg_ic_flashdrive_normal));
                        else if (item.source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.SD_1.getValue())))
                            viewHolder.album_art.setImageDrawable(getResources().getDrawable(R.drawable.svg_ic_sd_card_normal));
                        
                        viewHolder.album_art.setVisibility(View.VISIBLE);                    
                    }    
                    
                    Log.d(TAG, "=== index " +  item.id);
                    Log.d(TAG, "artist " +  item.artist);
                    Log.d(TAG, "album " +  item.album);
                    Log.d(TAG, "filename " +  item.filename);
                    Log.d(TAG, "title " +  item.title);
                    Log.d(TAG, "genre " +  item.genre);                
                }
                else
                {                    
                    if (viewHolder.track_name != null)
                        viewHolder.track_name.setText(R.string.loading);
                
                    if (viewHolder.album_name != null)
                    {
                        // Clearing the text as well as hiding it keeps a recycled row from holding
                        // old album or artist values.
                        viewHolder.album_name.setText(null);
                        viewHolder.album_name.setVisibility(View.GONE);
                    }
                    
                    if (viewHolder.artist_name != null)
                    {
                        viewHolder.artist_name.setText(null);
                        viewHolder.artist_name.setVisibility(View.GONE);
                    }
                    
                    if (viewHolder.album_art != null)
                        viewHolder.album_art.setVisibility(View.GONE);  // hide album art
                }            	
            }
            catch (Exception e)
            {
                // A binding error is printed, and the view built so far is still returned.
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Every row can be tapped, including rows that still show the loading text.
         */
        public boolean isEnabled(int position) 
        {
            return true;
        }    
    }
}
