/*
 * Feeds a RecyclerView dashboard from the shared DashboardItemManager.mRecentMusicList, where each
 * item's integer type picks a layout: even types are headers or an empty-state message, and odd
 * types are cards. Binding decides from the device's connection and source availability whether a
 * card is shown or collapsed. Card taps go through the RecentFragment callbacks to play music,
 * shuffle, switch device mode or toggle sound experience features. Public update methods find
 * cards by type with getFirstIndex, change their icon or view state in the list and refresh only
 * that row. Reads of the shared list run while holding its monitor, and getItemViewType repoints
 * the list field at that shared list every time it runs.
 */
package com.fennolor.apps.xficonnect.widget.dashboard;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PreferencesUtils;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SourceFragment;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.RecentItem.RecentItemObject;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;

import java.util.ArrayList;
import java.util.List;

public class RecentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final String TAG = "RecentItemAdapter";

    /**
     * Local view of the items, used by the index lookups and icon updates. It starts as the
     * constructor's or setList's list but is reassigned to DashboardItemManager.mRecentMusicList
     * inside getItemViewType.
     */
    List<RecentItemObject> list = new ArrayList<>();
    RecentFragment.HandlerCallback callback;
    RecentFragment.SoundExperienceHandler soundExpCallback;
    boolean isSourceAvailable;
    Context mContext;
    SbxDeviceManager mDeviceManager;
    /**
     * Two flags indexed by how many header items the constructor has counted. They are only
     * written in the constructor.
     */
    boolean[] SHOW_MORE = new boolean[]{false, false};
    /**
     * Last states pushed in through the update methods, indexed 0 SXFi, 1 EQ, 2 Lighting.
     * updateSoundExperienceIcons replaces the whole array, so a caller's array shorter than three
     * makes a later updateSoundExperienceState with pos 2 throw, which that method catches.
     */
    boolean[] soundExpSettings = new boolean[]{false, false, false};

    /**
     * Device captured from the manager when the adapter is built. Later name and mode checks use
     * this reference, not a fresh getDevice call.
     */
    SbxDevice mDevice;

    /**
     * isSourceAvailable is fixed for the adapter's life and is read by both onCreateViewHolder and
     * onBindViewHolder to collapse music items while a device is connected without a source.
     */
    public RecentItemAdapter(Context context, List<RecentItemObject> list, RecentFragment.HandlerCallback callback, RecentFragment.SoundExperienceHandler handler, boolean isSourceAvailable) {
        this.mContext = context;
        this.list = list;
        mDeviceManager = SbxDeviceManager.getInstance();
        mDevice = mDeviceManager.getDevice();
        this.callback = callback;
        this.isSourceAvailable = isSourceAvailable;
        setSoundExpCallback(handler);
        int countMusic = 0;
        for (RecentItemObject item : list) {
            int type = item.getType();

            // header types: 0 music, 2 sources, 6 sound experience
            if (type == 0 || type == 2 || type == 6) {
                countMusic++;
                if (countMusic == 2) {
                    SHOW_MORE[0] = false;
                } else if (countMusic == 3) {
                    SHOW_MORE[1] = false;
                }
            }

            item.getTitle().equals(mContext.getResources().getText(R.string.recent_music_header));
        }

        Log.v(TAG, " Instantiating ; list = " + list.size());
    }

    /**
     * Cuts to the first length characters and appends three dots, so the result can be up to
     * length + 3 long. For example, "Hello World" with 5 gives "Hello...", while a string of
     * exactly length characters comes back unchanged. A null value throws.
     */
    public String truncate(String value, int length) {
        if (value.length() > length) {
            value = value.substring(0, length) + "...";
        }
        return value;
    }

    /**
     * Swaps in a new list and redraws every row. The next getItemViewType call points list back at
     * the shared manager list, and binding always reads the shared list.
     */
    public void setList(List<RecentItemObject> list) {
        this.list = list;
        Log.v(TAG, " setList ; list size = " + list.size());
        notifyDataSetChanged();
    }

    public void setSoundExpCallback(RecentFragment.SoundExperienceHandler soundExperienceHandler) {
        Log.d(TAG, " SoundExperienceCallback set");
        this.soundExpCallback = soundExperienceHandler;
    }

    /**
     * Reads the type from the shared list rather than the passed-in list, and replaces the list
     * field with it as a side effect. An empty list or a null item gives type 0, which inflates
     * the music header.
     */
    @Override
    public int getItemViewType(int position) {

        RecentItemObject object;
        // Locks the shared list object, the same monitor that binding, counting and clicks use, so
        // the size check and get happen together.
        synchronized (DashboardItemManager.mRecentMusicList) {
            list = DashboardItemManager.mRecentMusicList;
            if (list != null && list.size() > 0) {
                object = list.get(position);
                if (object != null) {
                    return object.getType();
                }
            }
        }

        return 0;
    }

    // view types: 0 music header, 2 sources header, 4 music not available,
    // 6 sound experience header; 1, 3, 5 and 7 are cards
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (position) {
            case 1:
            case 3:
            case 5:
            case 7:

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_item, parent, false);
                viewHolder = new RecentViewHolderItem(view, callback, soundExpCallback);


                break;
            case 0:


                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_music, parent, false);


                // When a device is connected but has no music source, the music header is both
                // made GONE and given 0 by 0 layout params so it takes no space in the list. This
                // happens only at creation, so a recycled header keeps whatever sizing it was
                // created with.
                if (!isSourceAvailable) {
                    boolean isConnected = mDeviceManager.isDeviceConnected();
                    if (isConnected) {
                        viewHeader.setVisibility(View.GONE);
                        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(0, 0);
                        viewHeader.setLayoutParams(lp);
                    }
                }
                viewHolder = new RecentViewHolderHeaderMusic(viewHeader);

                break;
            case 2:


                View viewHeaderSource = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_source, parent, false);
                viewHolder = new RecentViewHolderHeaderSources(viewHeaderSource);

                break;


            case 4:

                View viewHeaderMusicNotAvailable = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_music_not_available, parent, false);
                viewHolder = new RecentViewHolderHeaderMusicDummy(viewHeaderMusicNotAvailable);

                break;

            case 6:

                View viewHeaderBlasterX = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_blasterx, parent, false);

                viewHolder = new RecentViewHolderHeaderBlasterX(viewHeaderBlasterX);

                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first type 7 item is the SXFi card. A long press opens the SXFi mode popup
                // only when that exact row is pressed, a device is connected and its name passes
                // isOptimusBT. Returning true consumes the long press in every case, so no click
                // follows it.
                final int SXFI_CARD_POSITION = getFirstIndex(7);
                if (mDeviceManager.isDeviceConnected()) {
                    if (holder instanceof RecentViewHolderItem && SXFI_CARD_POSITION == holder.getAdapterPosition()) {

                        if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                            Log.d("LongClick", "SXFI Card");
                            callback.showPopupSxfiModeSelection(v);

                        }
                    }
                }
                return true;
            }
        });
        try {
            synchronized (DashboardItemManager.mRecentMusicList) {

                Resources r = mContext.getResources();

                RecentItemObject item = DashboardItemManager.mRecentMusicList.get(position);

                if (holder instanceof RecentViewHolderItem) {

                    Log.d(TAG, " Item - " + item.getTitle() + " : " + item.getSubtitle() + " " + item.getType() + " " + item.getItemIcon());

                    // With no device connected every card is fully bound. That includes music
                    // cards that would be collapsed while connected without a source.
                    if (!mDeviceManager.isDeviceConnected()) {

                        setRecentViewHolderItem(r, item, holder);
                    } else {



                        if (!isSourceAvailable) {

                            // device connected, but source not available

                            if (position == 1) {

                                hideRecentMusicHolderItem(holder);

                            } else if (item.getType() == 1) {

                                Log.v(TAG, "position=" + position);
                                hideRecentMusicHolderItem(holder);
                            } else {

                                setRecentViewHolderItem(r, item, holder);
                            }
                        } else {

                            // device connected, and source available

                            setRecentViewHolderItem(r, item, holder);

                        }


                    }


                } else if (holder instanceof RecentViewHolderHeaderMusic) {

                    RecentViewHolderHeaderMusic holderHeader = (RecentViewHolderHeaderMusic) holder;

                    Log.v(TAG, position + " is RecentViewHolderHeaderMusic ");

                    holderHeader.txtTitle.setText(r.getText(R.string.recent_music_header));
                    holderHeader.txtSub.setText(r.getText(R.string.recent_music_subtitle));


                    // The "more" link is always visible on the music header and opens the full
                    // music list through the fragment callback.
                    holderHeader.tvMore.setVisibility(View.VISIBLE);

                    holderHeader.tvMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.showAllMusic();

                        }
                    });

                } else if (holder instanceof RecentViewHolderHeaderSources) {


                    RecentViewHolderHeaderSources holderHeader = (RecentViewHolderHeaderSources) holder;


                    holderHeader.txtSources.setText(r.getText(R.string.recent_sources_header));
                    holderHeader.txtSourcesSub.setText(r.getText(R.string.recent_sources_subtitle));

                    // For isAVATAR devices the threshold is 6 sources, or 5 when the header item
                    // itself has type 1. getCountRecentSource with type 2 counts every item after
                    // this header, so a header at 3 in a 10-item list counts 6 and reaches the
                    // threshold. The visibility is then set to INVISIBLE unconditionally
                    // afterwards.
                    if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                        // check source
                        int BASE_SOURCE = 6;
                        if (item.getType() == 1) {
                            BASE_SOURCE = 5;
                        }
                        if (getCountRecentSource(position, 2) < BASE_SOURCE) {
                            holderHeader.txtMoreSources.setVisibility(View.INVISIBLE);
                        } else {
                            holderHeader.txtMoreSources.setVisibility(View.VISIBLE);
                        }
                        holderHeader.txtMoreSources.setVisibility(View.INVISIBLE);
                        holderHeader.txtMoreSources.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, " more source clicked ");

                                // This handler checks the connection and only blinks the bottom
                                // bar when disconnected. It is replaced by the listener set just
                                // below, which pushes SourceFragment without that check.
                                boolean isConnected = mDeviceManager.isDeviceConnected();
                                if (isConnected) {
                                    MainActivity.pushFragment((android.support.v4.app.FragmentActivity) mContext, R.id.main_container,
                                            new com.fennolor.apps.xficonnect.SourceFragment(), SourceFragment.class.getName(), R.string.nav_source);
                                    MainActivity.hideNowPlaying((android.support.v4.app.FragmentActivity) mContext);
                                } else {
                                    MainActivity.blinkBottomBar((FragmentActivity) mContext);
                                }

                            }
                        });
                    } else {
                        holderHeader.txtMoreSources.setVisibility(View.VISIBLE);
                    }
                    // Set for every device type and overrides any listener set above. It pushes
                    // SourceFragment into main_container and hides the now-playing bar.
                    holderHeader.txtMoreSources.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, " more source clicked ");

                            MainActivity.pushFragment((android.support.v4.app.FragmentActivity) mContext, R.id.main_container,
                                    new com.fennolor.apps.xficonnect.SourceFragment(), SourceFragment.class.getName(), R.string.nav_source);
                            MainActivity.hideNowPlaying((android.support.v4.app.FragmentActivity) mContext);
                        }
                    });

                } else if (holder instanceof RecentViewHolderHeaderBlasterX) {


                    RecentViewHolderHeaderBlasterX holderHeader = (RecentViewHolderHeaderBlasterX) holder;

                    holderHeader.txtBlasterX.setText(r.getText(R.string.nav_sound_experience));
                    holderHeader.txtBlasterXSub.setText(r.getText(R.string.blasterx_subtitle));


                    holderHeader.txtSeeAll.setVisibility(View.VISIBLE);

                    holderHeader.txtSeeAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, " more blasterx clicked ");

                            // Opens the profile page with -1 as the argument and hides the
                            // now-playing bar.
                            MainActivity.gotoSbxProfilePage((android.support.v4.app.FragmentActivity) mContext, -1);
                            MainActivity.hideNowPlaying((android.support.v4.app.FragmentActivity) mContext);

                        }
                    });

                } else if (holder instanceof RecentViewHolderHeaderMusicDummy) {


                    RecentViewHolderHeaderMusicDummy holderHeader = (RecentViewHolderHeaderMusicDummy) holder;
                    // The empty-state item's title acts as a marker, compared ignoring case.
                    // "OFFLINE" asks the user to connect a speaker and "NOSOURCE" asks for USB or
                    // SD media. Any other title leaves the text from the previous bind.
                    if (item.getTitle().equalsIgnoreCase("OFFLINE")) {
                        holderHeader.tvEmptyMsg.setText(r.getText(R.string.connect_to_speaker));
                    } else if (item.getTitle().equalsIgnoreCase("NOSOURCE")) {
                        holderHeader.tvEmptyMsg.setText(r.getText(R.string.no_music_insert_usb_or_sd));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        int size = list.size();

        synchronized (DashboardItemManager.mRecentMusicList) {
            try {
                size = DashboardItemManager.mRecentMusicList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;

    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Counts items after position in the local list, and the loop ends when STOP_CHECK turns
     * false. TYPE 2 never stops it, so it counts everything to the end. TYPE 0 counts consecutive
     * type 1 items and jumps over index 1. TYPE 1 counts until the first type 2 item. For example,
     * TYPE 1 from position 0 over types 0,3,3,2,3 counts 2. Any other TYPE leaves STOP_CHECK true
     * and counts to the end.
     */
    private int getCountRecentSource(int position, int TYPE) {
        int numSource = 0;

        try {
            Log.d(TAG, "getCountRecentSource : num category items for " + position + " ");

            boolean STOP_CHECK = true;
            int i = position + 1;
            while (STOP_CHECK && (i < list.size())) {

                switch (TYPE) {
                    case 2:
                        STOP_CHECK = true;
                        break;
                    case 0:

                        // Skips index 1 only when counting starts right after position 0. The get
                        // after it can then read one past the end when the list has exactly two
                        // items, which the catch turns into 0.
                        if (i == 1) i++;

                        STOP_CHECK = (list.get(i).getType() == 1);
                        break;
                    case 1:

                        if (list.get(i).getType() == 2)
                            STOP_CHECK = false;
                        else
                            STOP_CHECK = true;
                        break;

                }

                if (STOP_CHECK) {
                    numSource++;
                }

                i++;
            }

            Log.d(TAG, "getCountRecentSource : end num category items for " + i + "  : " + numSource);

            return numSource;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Linear scan of the local list that returns the first index whose type matches, or -1. The
     * sound experience update methods use it with type 7 as the base for the SXFi, EQ and Lighting
     * cards that follow in order.
     */
    public int getFirstIndex(int TYPE) {
        for (int i = 0; i < list.size(); i++) {
            Log.d(TAG, " getFirstIndex " + list.get(i).getType() + " " + list.get(i).getTitle());
            if (list.get(i).getType() == TYPE)
                return i;
        }

        return -1;
    }

    /**
     * Matches the trimmed url path, the "card_" tag, exactly and returns the first hit or -1. An
     * item with a null url path throws.
     */
    public int getIndexFromTag(String tag) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUrlPath().trim().equals(tag))
                return i;
        }

        return -1;
    }

    public void updateSoundExperienceIcons(boolean[] states) {
        updateSoundExperienceIcons(states, 0);
    }

    /**
     * Assumes the SXFi, EQ and Lighting cards sit at first, first + 1 and first + 2 after the
     * first type 7 item. For example, if the first type 7 item is at 9, then 9, 10 and 11 are
     * updated from states[0..2]. If there is no type 7 item, only the stored array changes.
     */
    public void updateSoundExperienceIcons(boolean[] states, int sxfiMode) {
        try {
            soundExpSettings = states;
            int first = getFirstIndex(7);

            if (first >= 0) {
                updateSXFiIcon(first, states[0], sxfiMode);
                updateEQIcon(1 + first, states[1]);
                updateLightingIcon(2 + first, states[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSoundExperienceState(int pos, boolean state) {
        updateSoundExperienceState(pos, state, SbxDevice.SXFI_MODE_MOVIE);
    }

    /**
     * pos selects the feature: 0 SXFi, 1 EQ, 2 Lighting, and the row is first + pos. For example,
     * first 9 and pos 1 refreshes the EQ card at 10. Any pos outside 0 to 2 throws when it indexes
     * the three-slot array, and the exception is caught before any icon changes.
     */
    public void updateSoundExperienceState(int pos, boolean state, int sxfiMode) {
        try {
            soundExpSettings[pos] = state;
            int first = getFirstIndex(7);
            int index = first + pos;

            if (first >= 0) {
                Log.d("SXFI_ON_OFF", "callback");
                if (pos == 0) updateSXFiIcon(index, state, sxfiMode);
                else if (pos == 1) updateEQIcon(index, state);
                else if (pos == 2) updateLightingIcon(index, state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the item back and refreshes only that row. The rebind reads the shared list, so the
     * change shows when list refers to that same list, as it does after getItemViewType has run.
     */
    private void updateObjInList(int index, RecentItemObject newObj) {
        Log.d(TAG, " update object - item icon :   " + newObj.getItemIcon());
        list.set(index, newObj);
        notifyItemChanged(index);
    }

    /**
     * The three toggles only forward to the sound experience handler. The new on or off state is
     * read back from that handler afterwards by the click code.
     */
    private void toggleSXFi() {
        soundExpCallback.onOffSXFi();
    }

    private void toggleEQ() {
        soundExpCallback.onOffEQ();
    }

    private void toggleLighting() {
        soundExpCallback.onOffLighting();
    }

    /**
     * On isOptimusBT devices the icon depends on both state and mode: on with PCG mode uses slot
     * 8, on in any other mode uses slot 6, and off uses slot 7. Other devices ignore the mode and
     * use slot 0 for on and slot 1 for off.
     */
    private void updateSXFiIcon(int pos, boolean sxfiState, int sxfimode) {

        RecentItemObject item = list.get(pos);
        Log.d("SXFI_ON_OFF", "UpdIco - set");
        Log.d(TAG, " Update Icon " + pos + " : " + item.getItemIcon() + " " + sxfiState);
        if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
            if (sxfiState) {
                if (sxfimode == SbxDevice.SXFI_MODE_PCG) {

                    item.setItemIcon(MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[8]);

                } else {
                    item.setItemIcon(MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[6]);

                }

            } else {

                item.setItemIcon(MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[7]);

            }
        } else item.setItemIcon((sxfiState) ? MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[0] : MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[1]);
        updateObjInList(pos, item);
    }

    /**
     * Public entry that finds the SXFi card as the first type 7 item. It does nothing when there
     * is none, and catches index errors from a stale list.
     */
    public void updateSXFiIcon(boolean sxfiState, int sxfimode) {

        try {
            int pos = getFirstIndex(7);
            if (pos >= 0) {
                updateSXFiIcon(pos, sxfiState, sxfimode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * EQ uses icon slot 2 for on and 3 for off. Lighting below uses slot 4 for on and 5 for off.
     */
    private void updateEQIcon(int pos, boolean sxfiState) {

        RecentItemObject item = list.get(pos);
        Log.d(TAG, " Update Icon " + pos + " : " + item.getItemIcon());
        item.setItemIcon((sxfiState) ? MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[2] : MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[3]);
        updateObjInList(pos, item);
    }

    private void updateLightingIcon(int pos, boolean sxfiState) {

        RecentItemObject item = list.get(pos);
        Log.d(TAG, " Update Icon " + pos + " : " + item.getItemIcon() + soundExpCallback.getLightingEnabled());
        item.setItemIcon((sxfiState) ? MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[4] : MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[5]);
        updateObjInList(pos, item);
    }

    /**
     * The item is read from the list and logged before the null check, so a null item throws at
     * the log line. updateObjInList also runs when the item is null.
     */
    private void updateSourceMusicCallIcon(int pos, boolean musicCallstateOn) {

        RecentItemObject item = list.get(pos);
        Log.d(TAG, " Update MusicCall Icon " + pos + " : " + item.getItemIcon() + " " + musicCallstateOn);
        if (item != null) {
            // view state 1 = normal, 3 = dimmed
            if (musicCallstateOn) {
                item.setViewState(1);
            } else {
                item.setViewState(3);
            }


        }
        updateObjInList(pos, item);
    }

    /**
     * The targeted card is three rows after the first type 3 source card. For example, if the
     * first source card is at 4, the card at 7 is set to view state 1 when on or 3 when off.
     */
    public void updateSourceMusicCallIcon(boolean musicCallstateOn) {
        try {
            int pos = getFirstIndex(3);
            if (pos >= 0) {
                updateSourceMusicCallIcon(pos + 3, musicCallstateOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bound holders are reused, so every sub-view is made visible again first to undo a collapse
     * from hideRecentMusicHolderItem. Title and subtitle rules then depend on the type and on a
     * "card_" url path. Type 5 overwrites the title and subtitle at the end with the shuffle-all
     * texts.
     */
    public void setRecentViewHolderItem(Resources r, RecentItemObject item, RecyclerView.ViewHolder holder) {

        RecentViewHolderItem holderItem = (RecentViewHolderItem) holder;
        holderItem.musicName.setVisibility(View.VISIBLE);
        holderItem.subtitle.setVisibility(View.VISIBLE);
        holderItem.musicAlphabet.setVisibility(View.VISIBLE);
        holderItem.musicAlbumArt.setVisibility(View.VISIBLE);
        holderItem.cardView.setVisibility(View.VISIBLE);

        if (item.getType() == 1) {
            String subtitle = item.getSubtitle();
            holderItem.musicName.setText(item.getTitle());
            // An empty subtitle, or one containing "null", is shown as unknown artist. A null
            // subtitle falls to the else branch and sets null text.
            if (subtitle != null && (subtitle.equalsIgnoreCase("") || subtitle.isEmpty() || subtitle.contains("null"))) {
                holderItem.subtitle.setText(R.string.unknown_artist);
            } else {
                holderItem.subtitle.setText(subtitle);
            }
        } else if (item.getUrlPath().contains("card_")) {
            holderItem.musicName.setText(item.getTitle());
            holderItem.subtitle.setVisibility(View.INVISIBLE);
        } else {
            String subtitle = item.getSubtitle();
            holderItem.subtitle.setVisibility(View.VISIBLE);
            if (item.getType() == 7) {
                holderItem.musicName.setText(item.getTitle());
                holderItem.subtitle.setText(item.getSubtitle());
                // A sound experience card with an empty subtitle keeps its slot but hides the
                // text, so card heights stay equal.
                holderItem.subtitle.setVisibility((item.getSubtitle().equals("")) ? View.INVISIBLE : View.VISIBLE);
            } else {
                if (subtitle != null && (subtitle.equalsIgnoreCase("") || subtitle.isEmpty() || subtitle.contains("null"))) {
                    // For type 6 the item's own empty or "null" subtitle is kept. All other types
                    // show unknown artist instead.
                    holderItem.subtitle.setText((item.getType() == 6) ? item.getSubtitle() : mContext.getString(R.string.unknown_artist));
                } else {
                    holderItem.subtitle.setText(subtitle);
                }
            }
        }
        holderItem.musicAlbumArt.setImageResource(item.getItemIcon());
        holderItem.musicAlphabet.setText(item.getAlphabet());

        // view state: 1 normal, 2 invisible, 3 dimmed, 4 hidden
        switch (item.getViewState()) {
            case 1:
                holderItem.cardView.setVisibility(View.VISIBLE);
                holderItem.cardView.setAlpha(1.0f);
                break;
            case 3:
                holderItem.cardView.setVisibility(View.VISIBLE);
                holderItem.cardView.setAlpha(0.2f);
                break;
            case 2:
                holderItem.cardView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                holderItem.cardView.setVisibility(View.GONE);
                break;
        }

        // A source icon id of 0 means the item has no source, and the view is hidden but keeps its
        // space.
        if (item.getSourceIcon() == 0) {
            holderItem.sourceIcon.setVisibility(View.INVISIBLE);
        } else {
            holderItem.sourceIcon.setImageResource(item.getSourceIcon());
            holderItem.sourceIcon.setVisibility(View.VISIBLE);
        }

        if (item.getType() == 5) {
            holderItem.shuffleIcon.setVisibility(View.VISIBLE);
            holderItem.shuffleIcon.setImageResource(R.drawable.btn_shuffle_all);
            holderItem.sourceIcon.setVisibility(View.GONE);
            holderItem.musicName.setText(R.string.recent_shuffle_all);
            holderItem.subtitle.setText(R.string.sd_card_music);
        } else {
            holderItem.shuffleIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collapses every part of a music card to GONE. setRecentViewHolderItem must restore
     * visibility when the holder is reused for a visible card.
     */
    public void hideRecentMusicHolderItem(RecyclerView.ViewHolder holder) {

        RecentViewHolderItem holderItem = (RecentViewHolderItem) holder;
        holderItem.musicName.setVisibility(View.GONE);
        holderItem.subtitle.setVisibility(View.GONE);
        holderItem.musicAlphabet.setVisibility(View.GONE);
        holderItem.musicAlbumArt.setVisibility(View.GONE);
        holderItem.sourceIcon.setVisibility(View.GONE);
        holderItem.shuffleIcon.setVisibility(View.GONE);
        holderItem.cardView.setVisibility(View.GONE);
    }

    /**
     * Holder for all card types that handles its own taps. Each tap reads the shared list at the
     * holder's layout position under the list's lock and acts according to the item's type.
     */
    public class RecentViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView musicName;
        public TextView subtitle;
        public TextView musicAlphabet;
        public ImageView musicAlbumArt;
        public ImageView sourceIcon;
        public ImageView shuffleIcon;
        public View cardView;


        private List<RecentItemObject> mRecentMusicList;
        private RecentFragment.HandlerCallback callback;
        private RecentFragment.SoundExperienceHandler soundExpCallback;
        /**
         * Passed to the play callback. It is set true before a mode switch and only the
         * constructor sets it back to false, so it stays true for later taps on this holder.
         */
        private boolean isChangingMode;


        public RecentViewHolderItem(View itemView, RecentFragment.HandlerCallback callback, RecentFragment.SoundExperienceHandler soundExpCallback) {
            super(itemView);
            itemView.setOnClickListener(this);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            subtitle = (TextView) itemView.findViewById(R.id.music_artist);
            musicAlphabet = (TextView) itemView.findViewById(R.id.music_alphabet);
            musicAlbumArt = (ImageView) itemView.findViewById(R.id.music_album_art);
            sourceIcon = (ImageView) itemView.findViewById(R.id.music_source_icon);
            shuffleIcon = (ImageView) itemView.findViewById(R.id.music_shuffle_icon);
            cardView = itemView.findViewById(R.id.card_view_recent);

            isChangingMode = false;

            this.callback = callback;
            this.soundExpCallback = soundExpCallback;
        }

        /**
         * Taps do nothing but blink the bottom bar while disconnected. While the active device
         * mode is 13 or 21 they only broadcast a refresh-error action. Otherwise the type decides:
         * 1 plays or shuffles, 7 toggles a sound experience feature, 3 switches the source and 5
         * shuffles.
         */
        @Override
        public void onClick(View view) {
            synchronized (DashboardItemManager.mRecentMusicList) {
                int position = getLayoutPosition();
                mRecentMusicList = DashboardItemManager.mRecentMusicList;
                // Reads mDevice.NAME and calls isDeviceConnected before the null check on
                // mDeviceManager below, and this line is outside the try.
                Log.d(TAG, "findMode: Device name" + mDevice.NAME + " DeviceMgr " + ((mDeviceManager == null) ? "NULL" : "OK") + " Connected=" + mDeviceManager.isDeviceConnected());
                Log.v(TAG, " Item " + getLayoutPosition() + "  OnClick ; size=" + mRecentMusicList.size());
                try {
                    if (mDeviceManager != null) {
                        if (mDeviceManager.isDeviceConnected()) {
                            Log.v(TAG, " Item OnClick ; isDeviceConnected");
                            if (mDevice.ACTIVE_DEVICE_MODE == 13
                                    || mDevice.ACTIVE_DEVICE_MODE == 21) {

                                mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR", BluzRemoteManager.ERROR_MSG, 1);

                            } else {


                                switch (DashboardItemManager.mRecentMusicList.get(position).getType()) {
                                    case 1:
                                        Log.d(TAG, "VIEW_CARD_MUSIC title = " + DashboardItemManager.mRecentMusicList.get(position).getTitle());
                                        // A type 1 card whose title equals the localized
                                        // shuffle-all text is treated as a shuffle request with
                                        // its icon id. Any other music card is marked as last
                                        // played in DeviceRepository before playback starts.
                                        if (DashboardItemManager.mRecentMusicList.get(position).getTitle().equalsIgnoreCase(mContext.getResources().getString(R.string.recent_shuffle_all))) {
                                            int item = DashboardItemManager.mRecentMusicList.get(position).getItemIcon();
                                            callback.callShuffleAll(item);
                                        } else {

                                            RecentItemObject object = DashboardItemManager.mRecentMusicList.get(position);

                                            DeviceRepository deviceRepository = DeviceRepository.getInstance((Application) mContext.getApplicationContext());

                                            deviceRepository.updateLastPlayed(object.getId());

                                            playLastPlayedMusic(position);
                                        }
                                        break;
                                    case 7:


                                        // Sound experience cards are told apart by their url path
                                        // tag. Each one toggles its feature and then redraws its
                                        // icon from the handler's state after the toggle. The SXFi
                                        // card also uses the last saved SXFi mode.
                                        String tag = list.get(position).getUrlPath().trim();
                                        Log.d(TAG, " Tag = " + tag);

                                        switch (tag) {

                                            case "card_SXFi":
                                                toggleSXFi();
                                                updateSXFiIcon(position, soundExpCallback.getSXFiEnabled(),
                                                        PreferencesUtils.getLastSxfiMode(mContext));
                                                break;
                                            case "card_EQ":
                                                toggleEQ();
                                                updateEQIcon(position, soundExpCallback.getEQEnabled());
                                                break;
                                            case "card_Lighting":
                                                toggleLighting();
                                                updateLightingIcon(position, soundExpCallback.getLightingEnabled());
                                                break;

                                        }
                                        break;

                                    case 3:
                                        Log.d(TAG, " Source tapped ");
                                        // findMode reads mRecentMusicList, which this method
                                        // assigned just above. Calling it before that assignment
                                        // would find null and do nothing.
                                        findMode(getLayoutPosition());

                                        break;

                                    case 5:
                                        int item = DashboardItemManager.mRecentMusicList.get(position).getItemIcon();
                                        callback.callShuffleAll(item);
                                        break;

                                }
                            }
                        } else {
                            Log.v(TAG, " Item OnClick ;  Device NOT Connected");
                            MainActivity.blinkBottomBar((FragmentActivity) mContext);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only for isMegatronOptimusBT devices, the tapped source card's tag is mapped to a device
         * mode. For example, "card_BTwithUSB" gives mode 30. An unmatched tag still sends mode -1
         * to callHandlerDevice.
         */
        private void findMode(int position) {
            synchronized (DashboardItemManager.mRecentMusicList) {
                int mode = -1;
                try {
                    Log.d(TAG, "findMode: Device name" + mDevice.NAME);
                    if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                        if (mRecentMusicList != null && mRecentMusicList.size() > 0) {


                            String tag = mRecentMusicList.get(position).getUrlPath().trim();

                            Log.d(TAG, "findMode source :" + tag + ":");

                            // map the source card to its device mode
                            switch (tag) {
                                case "card_Bluetooth":
                                    mode = 0;
                                    break;
                                case "card_SDPlayback":
                                    mode = 1;
                                    break;
                                case "card_BTwithUSB":
                                    mode = 30;
                                    break;
                                case "card_SDwithUSB":
                                    mode = 31;
                                    break;
                                case "card_USBSpeaker":
                                    mode = 5;
                                    break;
                                case "card_GamerChat":
                                    mode = 32;
                                    break;

                            }
                            callback.callHandlerDevice(mode, 0);

                        }

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }



        /**
         * Plays only when connected, when the item index is not negative and when the device name
         * passes isMegatronOptimusBT. If the device is already in mode 1 or 31 with mode index 0,
         * it plays with argument 1000. Otherwise it first switches to mode 1 through
         * callHandlerDevice and then plays with 3000 and isChangingMode set true.
         */
        private void playLastPlayedMusic(int position) {
            if (mDeviceManager.isDeviceConnected()) {
                synchronized (DashboardItemManager.mRecentMusicList) {
                    try {
                        mRecentMusicList = DashboardItemManager.mRecentMusicList;
                        int mIndex = mRecentMusicList.get(position).getIndex();
                        String mUrlPath = mRecentMusicList.get(position).getUrlPath();
                        int mSource = mRecentMusicList.get(position).getSource();

                        Log.d(TAG, "urlPath : " + mUrlPath);
                        Log.d(TAG, mDevice.NAME + " isMegatron " + DeviceUtils.isMegatronOptimusBT(mDevice.NAME) + " mIndex : " + mIndex + ";  Source: " + mSource + " Curr Mode" + mDevice.ACTIVE_DEVICE_MODE + "");
                        if (mIndex >= 0) {
                            if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {

                                // already in a music playback mode (1 or 31)
                                if (mDevice.ACTIVE_DEVICE_MODE == 1
                                        || mDevice.ACTIVE_DEVICE_MODE == 31) {

                                    if (mDevice.ACTIVE_DEVICE_MODE_INDEX == 0) {
                                        callback.callHandlerPlay(1000, mIndex, mUrlPath, isChangingMode);

                                        Log.d(TAG, "handlerPlayMusic(1000) :");
                                    } else {
                                        isChangingMode = true;
                                        callback.callHandlerDevice(1, 0);
                                        callback.callHandlerPlay(3000, mIndex, mUrlPath, isChangingMode);
                                        Log.d(TAG, "handlerPlayMusic(DELAY * 3) : inside USBHOST");
                                    }
                                } else {
                                    isChangingMode = true;
                                    callback.callHandlerDevice(1, 0);
                                    callback.callHandlerPlay(3000, mIndex, mUrlPath, isChangingMode);
                                    Log.d(TAG, "TAG RECENT ERROR: RecentFragment outside else MusicListHelperAvenger.initMusicManager();");
                                    Log.d(TAG, "handlerPlayMusic(DELAY * 3) : outside USBHOST");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Holds the title, subtitle and "more" views of the music header. onBindViewHolder fills them
     * and wires "more" to showAllMusic.
     */
    public class RecentViewHolderHeaderMusic extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtSub;
        TextView tvMore;

        public RecentViewHolderHeaderMusic(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.tvMusicHeader);
            txtSub = (TextView) view.findViewById(R.id.tvMusicsub);
            tvMore = (TextView) view.findViewById(R.id.tvMore);
        }
    }

    /**
     * Holds the sources header views. The "more" link opens SourceFragment.
     */
    public class RecentViewHolderHeaderSources extends RecyclerView.ViewHolder {

        TextView txtSources;
        TextView txtSourcesSub;
        TextView txtMoreSources;

        public RecentViewHolderHeaderSources(View view) {
            super(view);
            txtSources = (TextView) view.findViewById(R.id.tvSources);
            txtSourcesSub = (TextView) view.findViewById(R.id.tvSourcesSub);
            txtMoreSources = (TextView) view.findViewById(R.id.tvMoreSource);
        }
    }

    /**
     * Holds the sound experience header views. "See all" opens the profile page.
     */
    public class RecentViewHolderHeaderBlasterX extends RecyclerView.ViewHolder {


        TextView txtBlasterX;
        TextView txtBlasterXSub;
        TextView txtSeeAll;

        public RecentViewHolderHeaderBlasterX(View view) {
            super(view);
            txtBlasterX = (TextView) view.findViewById(R.id.tvBlasterxHeader);
            txtBlasterXSub = (TextView) view.findViewById(R.id.tvBlasterxsub);
            txtSeeAll = (TextView) view.findViewById(R.id.tvBlasterxMore);

        }
    }

    /**
     * Holds the single message view for the empty-music state. Its text is chosen by the item's
     * title marker.
     */
    public class RecentViewHolderHeaderMusicDummy extends RecyclerView.ViewHolder {

        TextView tvEmptyMsg;

        public RecentViewHolderHeaderMusicDummy(View view) {
            super(view);
            tvEmptyMsg = (TextView) view.findViewById(R.id.musicSource_Empty);

        }
    }

    /**
     * Declares a callback that takes a position and returns a boolean. No code in this adapter
     * calls it.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClicked(int position);
    }


}
