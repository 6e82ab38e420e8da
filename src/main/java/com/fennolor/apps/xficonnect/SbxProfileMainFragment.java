/*
 * Shows the sound profile cards from SbxCardsManager.SbxProfileMainCards as a one-column
 * TvRecyclerView list, adds one quotes row after the last card, and keeps the highlighted card in
 * step with the stored selection. Tapping a card while a device is connected saves that card's tag
 * as the selected value and commits its effect. Without a connection the tap only blinks the
 * bottom bar. mPosition holds the selected card index and is shared by the adapter, the click
 * handler, updateSelection and the scroll in onResume. mCardCount sets the row count and, through
 * getItemToViewCount, where the quotes row sits. Broadcasts received between onResume and onPause,
 * and MSG_REFRESH messages on mHandler, both re-read the stored selection and rebind the list.
 */
package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.apps.xficonnect.widget.tvrecyclerview.TvGridLayoutManager;
import com.fennolor.apps.xficonnect.widget.tvrecyclerview.TvRecyclerView;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

/**
 * Main selection
 */
public class SbxProfileMainFragment extends Fragment {
    private final String TAG = "XFIConnect.SbxProfileMainFragment";
    public Context mContext = null;

    private static final int ORIENTATION_PORTRAIT = android.content.res.Configuration.ORIENTATION_PORTRAIT;
    private static final int ORIENTATION_LANDSCAPE = android.content.res.Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Fetched again in both onActivityCreated and onResume; the adapter reads its connection state
     * when binding and on every tap.
     */
    private SbxDeviceManager mDeviceManager = null;

    private SbxDevice mDevice = null;

    private BroadcastReceiver mBroadcastListener = null;
    /**
     * Tracks registration so the receiver is never registered twice and is unregistered only when
     * registered.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    public static final int MSG_POST = 0;
    public static final int MSG_REFRESH = 1;
    public static final int MSG_SHOW_PROGRESS = 2;
    public static final int MSG_HIDE_PROGRESS = 3;
    /**
     * Loop bound in onStop and onDestroy: removing what codes 0 through MESSAGE_COUNT - 1 covers
     * each MSG_ constant above.
     */
    public static final int MESSAGE_COUNT = 4;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment; posted toasts, dialogs and the scroll run there.
     */
    public final Handler mHandler;

    /**
     * False until onActivityCreated has built the list. While it is false, a tap moves only the
     * highlight and commits no effect, and that tap then sets it to true.
     */
    private boolean mIsInit = false;

    /**
     * Card count last read from SbxProfileMainCards; getItemCount adds one to it for the quotes
     * row.
     */
    private int mCardCount = 0;
    private final boolean USE_GRID_FOOTER = true;
    /**
     * Incremented each time updateSelection sees the card count change.
     */
    private int mDataSetId = 0;

    private int mOrientation = -1;
    public int mScreenWidth = 0;
    public int mScreenHeight = 0;

    /**
     * Index into the card lists (ICONS, VALUES_TAG, VALUES_STR and so on), not a row index, though
     * the two match for every card because the quotes row comes last.
     */
    private int mPosition = 0;
    private boolean mIsOn = true;

    /**
     * mIsFirstStart is true during a fresh setup and mIsChangingOrientation during a re-creation
     * from saved state; onActivityCreated clears both when it ends.
     */
    private boolean mIsFirstStart = true;
    private boolean mIsChangingOrientation = false;
    private boolean mIsAutoRefreshRunning = false;

    /**
     * Reset to 1 in onActivityCreated. The item decoration and span lookup read the field live, so
     * a later change would reach them.
     */
    private int COLUMN_NUM = 2;
    private int CARD_WIDTH = 158;
    /**
     * Row index of the quotes row. It starts at 4, but every getItemCount call overwrites it with
     * mCardCount, which puts the row after the last card.
     */
    private int QUOTES_POSITION = 4;
    /**
     * Set in onActivityCreated on API 13 and later. A smallestScreenWidthDp of 600 or more counts
     * as a tablet, split by orientation. Only LAYOUT_TABLET_LANDSCAPE is read, to block the
     * preview screen.
     */
    private boolean LAYOUT_TABLET_LANDSCAPE = false;
    private boolean LAYOUT_TABLET_PORTRAIT = false;
    private boolean LAYOUT_PHONE_PORTRAIT = true;

    private Menu mActionMenu = null;

    private TvRecyclerView mGridView = null;
    private TvGridLayoutManager mGridLayoutManager = null;
    private GridAdapter mGridAdapter = null;

    /**
     * The receiver and handler are built here, so the final mHandler exists before any lifecycle
     * callback runs.
     */
    public SbxProfileMainFragment() {
        mBroadcastListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                 // Both refresh actions are handled alike: update the on state, then re-read the
                 // stored selection and rebind if it moved.
                 if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                    Log.d(TAG, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_REFRESH_VIEW.");

                    updateOnOff();
                    updateSelection();
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) {
                    Log.d(TAG, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_REFRESH_EFFECT_DATA.");
                    updateOnOff();
                    updateSelection();
                }
            }
        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Only MSG_REFRESH does any work; the other codes are accepted and ignored.
                switch (msg.what) {
                    case MSG_POST:
                        break;
                    case MSG_REFRESH:
                        Log.d(TAG, "[MSG_REFRESH]");
                        updateSelection();
                        break;
                    case MSG_SHOW_PROGRESS:
                        break;
                    case MSG_HIDE_PROGRESS:
                        break;
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "[onAttach]");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);

        mIsInit = false;

        // Fills mOrientation, mScreenWidth and mScreenHeight before any view exists;
        // onConfigurationChanged repeats the same step.
        updateOrientation();

        Log.d(TAG, "[onCreate] Window screensize " + mScreenWidth + "x" + mScreenHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");
        return inflater.inflate(R.layout.fragment_sbxprofile_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        // These must be loaded before the adapter binds, since onBindViewHolder reads mDevice.NAME
        // and the connection state.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        // Utils.mMetrics is shared static state; whichever caller finds it null first fills it.
        if (Utils.mMetrics == null) {
            Utils.mMetrics = getResources().getDisplayMetrics();
        }

        // smallestScreenWidthDp needs API 13. On older versions the defaults stay, which means
        // phone portrait.
        if (Build.VERSION.SDK_INT >= 13) {
            LAYOUT_TABLET_LANDSCAPE = false;
            LAYOUT_TABLET_PORTRAIT = false;
            LAYOUT_PHONE_PORTRAIT = false;

            Configuration config = getResources().getConfiguration();
            if (config.smallestScreenWidthDp >= 600) {
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LAYOUT_TABLET_PORTRAIT = true;
                }
                else {
                    LAYOUT_TABLET_LANDSCAPE = true;
                }
            } else {
                LAYOUT_PHONE_PORTRAIT = true;
            }
        }

        // Forced to one column whatever the flags above say, so the list is a single vertical
        // column.
        COLUMN_NUM = 1;

        int position = 0;

        // A saved state means re-creation, for example after rotation. In that case the saved
        // position wins over the stored selection.
        if (savedInstanceState != null) {
            mIsFirstStart = false;
            mIsChangingOrientation = true;
            position = savedInstanceState.getInt("position", 0);
            savedInstanceState.getInt("top", 0);
            savedInstanceState.getInt("itemtop", 0);
        } else {
            mIsFirstStart = true;
            mIsChangingOrientation = false;
            position = SbxCardsManager.SbxProfileMainCards.getSelectedPosition(getActivity(), 0);
        }

        mGridView = (TvRecyclerView) getView().findViewById(R.id.selectiongrid);
        if(mGridView != null) {
            mGridView.setHasFixedSize(true);
            // Only rows whose layout position is below COLUMN_NUM get a top offset of
            // Utils.DIP(4.0f); with one column that is just row 0.
            mGridView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.bottom = 0;

                    if(parent.getChildLayoutPosition(view) < COLUMN_NUM) {
                        outRect.top = (int)Utils.DIP(4.0f);
                    } else {
                        outRect.top = 0;
                    }
                }
            });

            mGridLayoutManager = new TvGridLayoutManager(getContext(), COLUMN_NUM);
            // Lets the quotes row span the full width; with COLUMN_NUM at 1, every row already
            // fills the single column.
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(position == QUOTES_POSITION) {
                        return COLUMN_NUM;
                    }
                    return 1;
                }
            });

            mGridView.setLayoutManager(mGridLayoutManager);

            // mCardCount and mPosition must be set before setAdapter, because the adapter reads
            // them for the row count and the highlight.
            mCardCount = SbxCardsManager.SbxProfileMainCards.getCount();
            mPosition = position;
            mGridAdapter = new GridAdapter();
            mGridView.setAdapter(mGridAdapter);
        }

        updateOnOff();

        // From here on a tap on a card commits its effect, and the setup flags are cleared.
        mIsInit = true;

        mIsFirstStart = false;
        mIsChangingOrientation = false;
    }

    @Override
    public void onStart() {
        Log.v(TAG, "[onStart]");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.v(TAG, "[onResume]");
        super.onResume();

        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        // Registering only when the flag is false keeps a second onResume from adding the receiver
        // again.
        if(!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
            getActivity().registerReceiver(mBroadcastListener, filter);
            mIsBroadcastListenerRegistered = true;
        }

        // Picks up a selection that was changed elsewhere while the fragment was paused.
        updateSelection();

        // Posted so the scroll runs after onResume returns, with the layout manager already
        // attached. mPosition works as a row index here because each card row keeps its card
        // index. The second argument is the offset from the top.
        mHandler.post(new Runnable() {
            public void run() {
                if(mGridLayoutManager != null) {
                    mGridLayoutManager.scrollToPositionWithOffset(mPosition, (int) Utils.DIP(30.0f));
                }
            }
        });
    }

    @Override
    public void onPause() {
        Log.v(TAG, "[onPause]");
        super.onPause();

        if(mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mBroadcastListener);
            mIsBroadcastListenerRegistered = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // "top" is the first visible row and "itemtop" is the top edge of the first child; the
        // latter is saved only when a child view exists.
        outState.putInt("position", mPosition);
        if(mGridView != null && mGridLayoutManager != null) {
            outState.putInt("top", mGridLayoutManager.findFirstVisibleItemPosition());
            View v = mGridLayoutManager.getChildAt(0);
            if (v != null) {
                outState.putInt("itemtop", v.getTop());
            }
        }
        Log.v(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Log.v(TAG, "[onStop]");
        super.onStop();

        // Drops pending messages for every MSG_ code, so no refresh runs after the fragment has
        // stopped.
        if (mHandler != null) {
            for (int i = 0; i < MESSAGE_COUNT; i++)
                mHandler.removeMessages(i);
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
            for (int i = 0; i < MESSAGE_COUNT; i++)
                mHandler.removeMessages(i);
        }

        // Detaches the adapter from the list and clears the fragment's references to the adapter,
        // the layout manager and mContext.
        if(mGridView != null) {
            mGridView.setAdapter(null);
        }
        mGridAdapter = null;

        mGridLayoutManager = null;
        mContext = null;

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

        updateOrientation();
    }

    private void updateOrientation() {
        Configuration conf = getResources().getConfiguration();
        // An unchanged orientation is only logged; the values below are still recomputed.
        if (mOrientation == conf.orientation) {
            Log.d(TAG, "[updateOrientation] unchanged.");
        }

        DisplayMetrics metric = getResources().getDisplayMetrics();
        int screenWidth = metric.widthPixels;
        int screenHeight = metric.heightPixels;

        // Both branches store the same pixel sizes; only mOrientation differs.
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG, "[updateOrientation] LANDSCAPE.");
            mOrientation = ORIENTATION_LANDSCAPE;
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
        } else {
            Log.v(TAG, "[updateOrientation] PORTRAIT.");
            mOrientation = ORIENTATION_PORTRAIT;
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
        }

        // On API 13 and later the sizes come from the configuration's dp values, rounded by adding
        // 0.5 before truncation. For example, 411 dp at density 2.625 gives 1078.875, plus 0.5 is
        // 1079.375, stored as 1079.
        if (Build.VERSION.SDK_INT >= 13) {
            if (conf.screenWidthDp > 0 && conf.screenHeightDp > 0) {
                mScreenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, conf.screenWidthDp, metric) + 0.5f);
                mScreenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, conf.screenHeightDp, metric) + 0.5f);

                Log.d(TAG, "[updateOrientation] sw" + conf.smallestScreenWidthDp + " " + conf.screenWidthDp + "x" + conf.screenHeightDp);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hands null instead of the inflater to the base class. The menu is kept in mActionMenu
        // and prepared at once instead of waiting for the framework.
        super.onCreateOptionsMenu(menu, null);
        mActionMenu = menu;

        if (mActionMenu != null) {
            onPrepareOptionsMenu(mActionMenu);
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is matched here; every selection goes to the base implementation.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info;
        Log.v(TAG, "[onCreateContextMenu]");

        // A menuInfo of another type is logged and ends the method. Neither path adds menu items.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return;
        }

        if (v == null) {
            Log.e(TAG, "[onCreateContextMenu] invalid item.");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.v(TAG, "[onContextItemSelected]");

        // Returns false on every path, so the selection is not consumed here.
        if(item == null)
            return false;

        item.getItemId();
        return false;
    }


    private void updateOnOff() {
        // mIsOn is always set to true, and alpha changes only when the value flips: 1.0 when on,
        // 0.1 when off.
        boolean bOn = mIsOn;
        mIsOn = true;
        if (mIsOn != bOn) {
            if (mIsOn) {
                if(mGridView != null) {
                    mGridView.setAlpha(1.0f);
                }
            }
            else {
                if(mGridView != null) {
                    mGridView.setAlpha(0.1f);
                }
            }
        }
    }

    private void updateSelection() {
        // The stored selection defaults to 0. If it equals mPosition the method returns at once,
        // so a change in card count is not picked up on that call.
        int position = SbxCardsManager.SbxProfileMainCards.getSelectedPosition(getActivity(), 0);
        if (position == mPosition) {
            return;
        }

        mPosition = position;
        if(mGridView != null) {

            int oldCount = mCardCount;
            int realCount = SbxCardsManager.SbxProfileMainCards.getCount();
            // Both branches rebind every row. A count change also updates mCardCount, which moves
            // the quotes row on the next getItemCount, and bumps mDataSetId.
            if (realCount != oldCount) {
                mCardCount = realCount;
                mDataSetId++;

                if(mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();
                }
            } else {
                if(mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void showToast(final String message, final int duration) {
        // The offset is computed on the calling thread at call time, so 105 dp is 315 px at
        // density 3.0. The toast itself is built inside the posted runnable, and any exception
        // there is printed.
        final int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());

        mHandler.post(new Runnable() {
            public void run() {
                try {
                    Toast toast = Toast.makeText(getActivity(), message, duration);
                    toast.getView().setBackgroundResource(R.drawable.toast_bg);
                    toast.setGravity(Gravity.TOP, 0, offsetY);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showDialog(final int titleid, final Drawable drawable, final String message) {
        // The dialog is built inside a runnable posted to mHandler. The OK button's listener is
        // empty, so the button only closes the dialog.
        mHandler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(titleid)
                    .setIcon(drawable)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(SbxProfileMainFragment.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                builder.show();
            }
        });
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Read from the activity when the adapter is constructed, so the adapter can be built only
         * while the fragment is attached, as in onActivityCreated.
         */
        private LayoutInflater mLayoutInflater = SbxProfileMainFragment.this.getActivity().getLayoutInflater();

        GridAdapter() {
        }

        /**
         * Serves both row layouts. Any lookup below returns null when a layout lacks that id, and
         * the binding code checks each view before using it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView title = null;
            public ImageView icon = null;
            public TextView text = null;
            public TextView description = null;
            public int textPaddingRight = 0;

            public ViewHolder(View itemView) {
                super(itemView);

                title = (TextView) itemView.findViewById(R.id.quote_title);
                this.icon = (ImageView) itemView.findViewById(R.id.item_icon);
                this.text = (TextView) itemView.findViewById(R.id.item_text);
                this.description = (TextView) itemView.findViewById(R.id.item_description);
                itemView.setOnClickListener(this);

                // The base right padding is saved once, so the extra padding for the selected
                // state never builds up across rebinds.
                if (this.text != null)
                    this.textPaddingRight = this.text.getPaddingRight();
            }

            public void onClick(View view) {
                // After setup, a tap on the row already highlighted is ignored; before setup it
                // falls through.
                int itemPos = getAdapterPosition();
                if (itemPos == getItemToViewPosition(mPosition) && mIsInit) {
                    return;
                }

                // Without a connection nothing changes except the blink.
                if(!mDeviceManager.isDeviceConnected()) { // not connected

                    MainActivity.blinkBottomBar(getActivity());
                    return;
                }

                // Converts the row to a card index. The quotes row maps back to the current
                // mPosition, so the highlight stays where it was.
                mPosition = getViewToItemPosition(itemPos);

                if(mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();
                }

                // Only after setup: the card's tag from VALUES_TAG is saved as the selected value,
                // then its effect is committed. A failure is printed, and the highlight stays on
                // the new card.
                if (mIsInit) {
                    try {
                        String tag = SbxCardsManager.SbxProfileMainCards.VALUES_TAG.get(mPosition);
                        SbxCardsManager.SbxProfileMainCards.setSelectedValue(getActivity(), tag);

                        SbxCardsManager.SbxProfileMainCards.commitEffect(getActivity(), tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mIsInit = true;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.v(TAG, "[onCreateViewHolder]");

            // viewType is itself a layout resource id, supplied by getItemViewType, so it is
            // inflated directly.
            View v = mLayoutInflater.inflate(viewType, parent, false);
            RecyclerView.ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Log.v(TAG, "[onBindViewHolder]");

            ViewHolder holder = (ViewHolder) viewHolder;

            // Rows after QUOTES_POSITION shift down by one. Because getItemCount puts the quotes
            // row at mCardCount, each card row keeps its own index. With 6 cards, rows 0 to 5 are
            // cards 0 to 5 and row 6 is the quotes row.
            int itemPosition = position;
            if(position > QUOTES_POSITION) {
                itemPosition = position  - 1;
            }

            if(position == QUOTES_POSITION) {
                try {
                    View view = holder.itemView;

                    // The quotes row is made non-clickable and disabled.
                    view.setClickable(false);
                    view.setEnabled(false);

                    if (holder != null) {
                        if (holder.title != null) {
                            holder.title.setText(getResources().getString(R.string.sound_profile));
                            holder.title.setSelected(true);
                        }

                        if (holder.description != null) {
                            holder.description.setText(getResources().getString(R.string.speaker_soundmood_description));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(itemPosition >= 0 && itemPosition < SbxCardsManager.SbxProfileMainCards.getCount()){
                try {
                    View view = holder.itemView;

                    // The row's selected state carries the highlight for the chosen card.
                    view.setSelected((itemPosition == mPosition));

                    if (holder != null) {
                        if (holder.icon != null) {
                            holder.icon.setImageResource(SbxCardsManager.SbxProfileMainCards.ICONS.get(itemPosition));
                        }

                        if (holder.title != null) {
                            // The title depends on DeviceUtils.isAVENGER for the current device
                            // name, and either string is shown upper case.
                            if(DeviceUtils.isAVENGER(mDevice.NAME)) {
                                holder.title.setText(getResources().getString(R.string.blasterx_experience).toUpperCase());
                            } else {
                                holder.title.setText(getResources().getString(R.string.sound_profile).toUpperCase());
                            }
                        }

                        if (holder.text != null) {
                            holder.text.setText(SbxCardsManager.SbxProfileMainCards.VALUES_STR.get(itemPosition));
                        }

                        if (holder.description != null) {
                            holder.description.setText(SbxCardsManager.SbxProfileMainCards.DESCRIPTION2_STR.get(itemPosition));
                        }

                        if (holder.text != null) {
                            // Text selection is updated only while connected; otherwise a reused
                            // view keeps whatever state it had before.
                            if(mDeviceManager.isDeviceConnected()) {
                                if (itemPosition == mPosition) {
                                    holder.text.setSelected(true);
                                } else {
                                    holder.text.setSelected(false);
                                }
                            }
                        }

                        if (view != null) {
                            View but = view.findViewById(R.id.item_info_button);
                            if (but != null) {
                                // Only the selected card shows the info button. If the saved base
                                // padding is 8 and Utils.DIP(16) yields 32, the right padding
                                // becomes 40, and deselecting puts it back to 8.
                                if (itemPosition == mPosition) {
                                    /* Extra right padding leaves room for the info button. */
                                    if (holder.text != null) {
                                        holder.text.setPadding(holder.text.getPaddingLeft(), holder.text.getPaddingTop(), (int) Utils.DIP(16) + holder.textPaddingRight, holder.text.getPaddingBottom());
                                    }
                                    but.setVisibility(View.VISIBLE);
                                    but.setClickable(true);

                                    // Copied to a final local so the listener keeps this row's
                                    // card index.
                                    final int itemPos = itemPosition;
                                    but.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // On a tablet in landscape the tap does nothing.
                                            // Elsewhere it pushes a preview fragment with this
                                            // card's VALUES_STRID entry.
                                            if (!LAYOUT_TABLET_LANDSCAPE) {
                                                MainActivity.pushFragment(getActivity(), -1,
                                                        new SbxProfilePreviewFragment(),
                                                        SbxProfilePreviewFragment.class.getName(),
                                                        SbxCardsManager.SbxProfileMainCards.VALUES_STRID.get(itemPos));
                                            }
                                        }
                                    });
                                } else {
                                    /* Restore default padding. */
                                    if (holder.text != null) {
                                        holder.text.setPadding(holder.text.getPaddingLeft(), holder.text.getPaddingTop(), holder.textPaddingRight, holder.text.getPaddingBottom());
                                    }
                                    but.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The returned value doubles as the layout id that onCreateViewHolder inflates.
            if(position == QUOTES_POSITION) {
                return R.layout.sbx_footer_quotes;
            } else {
                return R.layout.sbx_card_vertical;
            }
        }

        @Override
        public int getItemCount() {
            // Side effect: this call also moves QUOTES_POSITION to mCardCount.
            return getItemToViewCount(mCardCount);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row index as the id, so ids follow positions, not cards.
            return position;
        }
    }

    /**
     * Converts a card index to a row index: indexes at or past the quotes row move up by one. With
     * QUOTES_POSITION at 4, card 4 becomes row 5; without mGridView the index is returned
     * unchanged.
     */
    private int getItemToViewPosition(int position) {
        if(mGridView != null && position >= QUOTES_POSITION) {
            return position + 1;
        }
        return position;
    }

    /**
     * Reverses getItemToViewPosition. The quotes row, and rows below it that fall outside 0 to
     * count - 1, map to the current mPosition. Without mGridView the input is returned as it is.
     */
    private int getViewToItemPosition(int position) {
        if(mGridView != null) {
            if (position > QUOTES_POSITION) {
                return position - 1;
            } else if(position == QUOTES_POSITION) {
                return mPosition;
            }
            if(position < 0 || position >=SbxCardsManager.SbxProfileMainCards.getCount()) {
                return mPosition;
            }
        }
        return position;
    }

    /**
     * Puts the quotes row right after the last card and returns the row count: 6 cards set
     * QUOTES_POSITION to 6 and return 7.
     */
    private int getItemToViewCount(int count) {
        QUOTES_POSITION = count;
        return QUOTES_POSITION + 1;
    }

    /**
     * Card count without the quotes row.
     */
    private int getViewToItemCount() {
        return mCardCount;
    }
}
