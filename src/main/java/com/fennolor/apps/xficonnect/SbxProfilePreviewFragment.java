/*
 * Shows a scrolling column of cards that preview the active sound profile: a header card with the
 * profile's quote, author name and title, and an effect card with dials, labels and an equalizer
 * graph. Card lists and selections come from the shared SbxProfilePreviewCards,
 * SbxProfileMainCards and SpeakerSmartVolumeCards lists. GridAdapter feeds them into a
 * TvRecyclerView and picks each position's holder from its ANALYTICS_STR label. Views are wired in
 * onActivityCreated. onResume registers a broadcast receiver whose two refresh actions call
 * updateOnOff, and onPause unregisters it. Tapping the card or one of its effect tiles pushes
 * ProStudioFragmentV2, opened on the page that matches the tapped effect.
 */
package com.fennolor.apps.xficonnect;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.apps.xficonnect.SbxCardsManager.SbxProfileMainCards;
import com.fennolor.apps.xficonnect.SbxCardsManager.SbxProfilePreviewCards;
import com.fennolor.apps.xficonnect.SbxCardsManager.SpeakerSmartVolumeCards;
import com.fennolor.apps.xficonnect.SbxEffectsManager.SbxEqualizer;
import com.fennolor.apps.xficonnect.widget.CardLayout;
import com.fennolor.apps.xficonnect.widget.DialIndicatorView;
import com.fennolor.apps.xficonnect.widget.EQView;
import com.fennolor.apps.xficonnect.widget.tvrecyclerview.TvGridLayoutManager;
import com.fennolor.apps.xficonnect.widget.tvrecyclerview.TvRecyclerView;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

/**
 * Lifecycle callbacks, the posted runnables of mHandler and the broadcast receiver all run on the
 * main thread and share the fields below: layout flags, the restore position and the adapter
 * state.
 */
public class SbxProfilePreviewFragment extends Fragment  {
	/**
	 * Log tag also used by the inner holder and adapter classes.
	 */
	private final String TAG = "XFIConnect." + SbxProfilePreviewFragment.class.getSimpleName();



	/**
	 * What codes for mHandler. onStop and onDestroy clear each code from 0 to MESSAGE_COUNT - 1,
	 * so a new code must stay below MESSAGE_COUNT to be cleared too. Only MSG_REFRESH has a case
	 * in handleMessage.
	 */
	public static final int MSG_POST            		= 0;
	public static final int MSG_REFRESH			 		= 1;
	public static final int MSG_SHOW_PROGRESS   		= 2;
	public static final int MSG_HIDE_PROGRESS   		= 3;
	public static final int MESSAGE_COUNT       		= 4;

	private final boolean USE_GRID_FOOTER = true;
	/**
	 * Column count read by the item decoration and the span lookup; onActivityCreated sets it
	 * again from the layout flags.
	 */
	private int COLUMN_NUM              = 1;
	private int CARD_WIDTH              = 158;
	/**
	 * Adapter index whose span lookup returns COLUMN_NUM, so that item fills a whole row; with one
	 * column every item already does.
	 */
	private int QUOTES_POSITION			= 4;
	/**
	 * On API 13 and up, onActivityCreated sets exactly one of these flags from the smallest screen
	 * width and the orientation; below that the phone default stays. The tablet flags also choose
	 * the larger fallback size of the equalizer bitmap in onBindViewHolder.
	 */
	private boolean LAYOUT_TABLET_LANDSCAPE = false;
	private boolean LAYOUT_TABLET_PORTRAIT  = false;
	private boolean LAYOUT_PHONE_PORTRAIT   = true;

	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice               = null;

	/**
	 * Keeps register and unregister of mBroadcastListener paired, because unregisterReceiver
	 * throws IllegalArgumentException for a receiver that is not registered.
	 */
	private boolean mIsBroadcastListenerRegistered = false;

	//global variable
	public Context mContext = null;
	/**
	 * False until onActivityCreated has built the list.
	 */
	private boolean mIsInit = false;
	/**
	 * Item count cached from SbxProfilePreviewCards.getCount(); getItemCount refreshes it on every
	 * call and keeps the old value if that call throws.
	 */
	private int mCardCount = 0;
	/**
	 * Incremented each time updateOnOff reloads the list.
	 */
	private int mDataSetId = 0;
	/**
	 * Adapter index that onResume scrolls to and onSaveInstanceState saves as "position". It comes
	 * back from the bundle on a restore, or from the stored selection in SbxProfilePreviewCards on
	 * a fresh start.
	 */
	private int mPosition = 0;
	private int mSubPosition = -1;
	private int mGotoProStudioTab = -1;
	/**
	 * Last on state seen by updateOnOff, which reloads the list only when the state it computes
	 * differs from this value.
	 */
	private boolean mIsOn         = true;
	/**
	 * When false, onBindViewHolder makes every effect tile unclickable after giving it a listener.
	 */
	private boolean mIsEnableProStudioButton = true;
	/**
	 * These two flags are set while onActivityCreated runs, to tell a fresh start from a restore,
	 * and both are cleared at its end.
	 */
	private boolean mIsFirstStart = true;
	private boolean mIsChangingOrientation = false;
	private boolean mIsAutoRefreshRunning = false;
	/**
	 * These equal Configuration.ORIENTATION_PORTRAIT (1) and ORIENTATION_LANDSCAPE (2), so
	 * updateOrientation can compare mOrientation with config.orientation directly.
	 */
	private static final int ORIENTATION_PORTRAIT  = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	private int mOrientation = -1;
	/**
	 * Window size in pixels, set by updateOrientation; on API 13 and up it is recomputed from the
	 * configuration's dp size.
	 */
	public  int mScreenWidth = 0;
	public  int mScreenHeight= 0;

	private Menu mActionMenu   = null;
	private TvRecyclerView mGridView = null;
	private TvGridLayoutManager mGridLayoutManager = null;
	private GridAdapter mGridAdapter = null;

	private AnimatorSet mCardAnim1 = null;
	private int mCardAnimPosition  = -1;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them from
	 * saved state; real setup waits for the lifecycle callbacks.
	 */
	public SbxProfilePreviewFragment() {
		super();
		mContext = null;
		mIsInit = false;

		mCardCount = 0;
		mDataSetId = 0;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.v(TAG, "[onAttach]");
		super.onAttach(activity);
	}

	/**
	 * The screen size is read here, before any view exists; resources are reachable because the
	 * fragment is already attached to its activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "[onCreate]");
		super.onCreate(savedInstanceState);

		mIsInit = false;
		updateOrientation();
		Log.d(TAG, "[onCreate] Window screensize " + mScreenWidth + "x" + mScreenHeight);
	}

	/**
	 * Only inflates the layout. The list inside it is found and wired in onActivityCreated, once
	 * getView() returns this view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "[onCreateView]");
		View v = inflater.inflate(R.layout.fragment_sbxprofile_preview, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		Log.v(TAG, "[onActivityCreated]");

		// Always call the superclass so it can restore the view hierarchy
		super.onActivityCreated(savedState);

		// Device manager and device are fetched again in onResume, so a device that changes while
		// the fragment is paused is picked up.
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();

		// init view
		if (Utils.mMetrics == null) {
			Utils.mMetrics = getResources().getDisplayMetrics();
		}
		// smallestScreenWidthDp exists from API 13, and 600dp or more counts as a tablet. For
		// example, a phone whose smallest width is 411dp sets LAYOUT_PHONE_PORTRAIT even when held
		// in landscape, while an 800dp tablet in landscape sets LAYOUT_TABLET_LANDSCAPE.
		if (Build.VERSION.SDK_INT >= 13) {
			// check screen size
			LAYOUT_TABLET_LANDSCAPE = false;
			LAYOUT_TABLET_PORTRAIT  = false;
			LAYOUT_PHONE_PORTRAIT   = false;
			Configuration config = getResources().getConfiguration();
			if(config.smallestScreenWidthDp >= 600) { //tablet
				if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					LAYOUT_TABLET_PORTRAIT  = true;
				} else {
					LAYOUT_TABLET_LANDSCAPE  = true;
				}
			} else { //phone
				LAYOUT_PHONE_PORTRAIT = true;
			}
		}

		// Each layout flag has its own branch so the column count can differ per layout; all three
		// give one column.
		if(LAYOUT_TABLET_LANDSCAPE) {
			COLUMN_NUM = 1;
		} else if (LAYOUT_TABLET_PORTRAIT) {
			COLUMN_NUM = 1;
		} else {
			COLUMN_NUM = 1;
		}

		int top = 0;
		int itemtop = 0;
		int position = 0;
		int subposition = -1;
		// A bundle means the fragment is being recreated, so the saved position and sub-position
		// are read back. The sub-position defaults to 0 here, but a fresh start uses the field's
		// -1.
		if (savedState != null) {
			mIsFirstStart = false;
			mIsChangingOrientation = true;
			position = savedState.getInt("position", 0);
			subposition = savedState.getInt("subposition", 0);
			top = savedState.getInt("top", 0);
			itemtop = savedState.getInt("itemtop", 0);
		} else {
			// On a fresh start the scroll target is the selection stored in
			// SbxProfilePreviewCards.
			mIsFirstStart = true;
			mIsChangingOrientation = false;
			position = SbxProfilePreviewCards.getSelectedPosition(getContext(), 0);
			subposition = mSubPosition;
		}

		// The grid is wired only if the layout has selectiongrid. Without it mGridView stays null,
		// and the handler, updateOnOff and onSaveInstanceState skip their list work.
		mGridView = (TvRecyclerView)getView().findViewById(R.id.selectiongrid);
		if(mGridView != null) {
			mGridView.setHasFixedSize(true);

			// Only children in the first row, those whose layout position is below COLUMN_NUM, get
			// a Utils.DIP(8) top gap; with one column that is just adapter index 0.
			mGridView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					outRect.left = 0;
					outRect.right = 0;
					outRect.bottom = 0;
					if (parent.getChildLayoutPosition(view) < COLUMN_NUM) {
						outRect.top = (int) Utils.DIP(8);
					} else {
						outRect.top = 0;
					}
				}
			});

			// The span lookup is attached before the manager goes to the grid, so the first layout
			// pass already uses it.
			mGridLayoutManager = new TvGridLayoutManager(getContext(), COLUMN_NUM);
			mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				public int getSpanSize(int position) {
					if(position == QUOTES_POSITION) {
						return COLUMN_NUM;
					}
					return 1;
				}
			});

			mGridView.setLayoutManager(mGridLayoutManager);

			// mPosition and mSubPosition are committed before the adapter is attached; onResume
			// later scrolls to mPosition.
			mCardCount = SbxProfilePreviewCards.getCount();
			Log.d(TAG, "mCardCount : " + mCardCount);

			mPosition = position;
			mSubPosition = subposition;

			mGridAdapter = new GridAdapter(getActivity());
			mGridView.setAdapter(mGridAdapter);
		}

		// updateOnOff runs once the adapter exists, so any reload it triggers can notify it; the
		// flags below then mark setup as finished.
		updateOnOff();

		mIsInit = true;
		mIsFirstStart = false;
		mIsChangingOrientation = false;
		mGotoProStudioTab = -1;
	}

	@Override
	public void onStart() {
		Log.v(TAG, "[onStart]");
		super.onStart();
	}

	/**
	 * Receiver registration follows resume and pause, so refresh broadcasts reach only a resumed
	 * fragment; the flag prevents a second registration.
	 */
	@Override
	public void onResume() {
		Log.v(TAG, "[onResume]");
		super.onResume();

		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();

		if (!mIsBroadcastListenerRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
			getActivity().registerReceiver(mBroadcastListener, intentFilter);
			mIsBroadcastListenerRegistered = true;
		}

		updateOnOff();
		// The scroll is posted so it runs after onResume returns, with the adapter already set.
		// The offset puts the selected card Utils.DIP(30) below the start edge of the list.
		mHandler.post(new Runnable() {
			public void run() {
				if(mGridLayoutManager != null) {
					mGridLayoutManager.scrollToPositionWithOffset(mPosition, (int)Utils.DIP(30));
				}
			}
		});
	}

	@Override
	public void onPause() {
		Log.v(TAG, "[onPause]");

		super.onPause();

		// Undoes the registration made in onResume.
		if (mIsBroadcastListenerRegistered) {
			getActivity().unregisterReceiver(mBroadcastListener);
			mIsBroadcastListenerRegistered = false;
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// position and subposition are what onActivityCreated reads back. "top" holds the first
		// visible adapter index, and "itemtop" holds the pixel top of the first attached child,
		// written only when such a child exists.
		outState.putInt("position", mPosition);
		outState.putInt("subposition", mSubPosition);

		if(mGridView != null && mGridLayoutManager != null) {
			outState.putInt("top", mGridLayoutManager.findFirstVisibleItemPosition());
			View view = mGridLayoutManager.getChildAt(0);
			if (view != null) {
				outState.putInt("itemtop", view.getTop());
			}
		}

		Log.v(TAG, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		Log.v(TAG, "[onStop]");
		super.onStop();

		// Pending messages are dropped when the fragment stops, by removing each what code from 0
		// to MESSAGE_COUNT - 1.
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
		// The adapter is detached before the fields are nulled, so the grid releases its holders.
		// After this, the MSG_REFRESH case finds mGridAdapter null and does nothing.
		if (mHandler != null) {
			for (int i = 0; i < MESSAGE_COUNT; i++) {
				mHandler.removeMessages(i);
			}
		}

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

	/**
	 * Recomputes the stored screen size after a configuration change handled without recreation;
	 * the layout flags and column count from onActivityCreated are not recomputed here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "[onConfigurationChanged]");
		super.onConfigurationChanged(newConfig);
		updateOrientation();
	}

	// Orientation, You can call this function
	private void updateOrientation() {
		// has orientation changed
		Configuration config = getResources().getConfiguration();
		// The orientation comparison only logs; the size is recomputed either way. Both branches
		// copy the raw display pixels. Then, on API 13 and up with known dp sizes, each dp size is
		// converted to pixels and rounded by adding 0.5 before truncating: 411dp at density 2.625
		// gives 1078.875, plus 0.5, stored as 1079.
		if(mOrientation == config.orientation) {
			Log.d(TAG, "[updateOrientation] unchanged.");
		}

		// set screen size
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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

		if (Build.VERSION.SDK_INT >= 13) {
			//check screen size
			if (config.screenWidthDp > 0 && config.screenHeightDp > 0) {
				mScreenWidth =(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, dm)+0.5f);
				mScreenHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, dm)+0.5f);
				Log.d(TAG, "[updateOrientation] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
			}
		}
	}


	/**
	 * Keeps the menu and prepares it at once; this fragment inflates no items of its own.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, null);
		mActionMenu = menu;
		if(mActionMenu != null) {
			onPrepareOptionsMenu(mActionMenu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item id has its own case, so every selection goes on to the superclass.
		switch(item.getItemId()) {
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.v(TAG, "[onCreateContextMenu]");

		AdapterView.AdapterContextMenuInfo info;
		try {
			// A menuInfo of another type makes the cast throw; the method then logs and returns
			// without adding items.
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
		// A null item, and every id, returns false, leaving the selection to other handlers.
		if (item == null) {
			return false;
		}

		boolean ret = false;
		switch(item.getItemId()) {
			default:
				break;
		}

		return ret;
	}

	/**
	 * Both refresh actions go to updateOnOff. The receiver is registered without a handler, so
	 * onReceive runs on the main thread, like the adapter calls it may trigger.
	 */
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				Log.d(TAG, "[mBroadcastListener] SbxProfilePreviewFragment recv ACTION_REFRESH_VIEW.");
				updateOnOff();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")){
				Log.d(TAG, "[mBroadcastListener] SbxProfilePreviewFragment recv ACTION_REFRESH_EFFECT_DATA.");
				updateOnOff();
			}
		}
	};

	/**
	 * Bound to the looper of the thread that creates the fragment; the post() calls from onResume,
	 * showToast and showDialog run through it. The MSG_REFRESH case rebinds every card through
	 * notifyDataSetChanged, but only while both the list and the adapter exist.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_REFRESH:
					if (mGridView != null && mGridAdapter != null) {
						mGridAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	/**
	 * Computes the on state and acts only when it differs from the previous mIsOn. The on branch
	 * takes the real card count and the off branch a single card; both increment mDataSetId and
	 * redraw the list. synchronized makes the read, compare and write of mIsOn one step per call.
	 */
	private synchronized void updateOnOff() {
		boolean isOn = mIsOn;
		mIsOn = true;
		if (mIsOn != isOn) {
			if (mIsOn) {
				if (mGridView != null) {
					mCardCount = SbxProfilePreviewCards.getCount();
					Log.d(TAG, "mCardCount : " + mCardCount);

					mDataSetId++;

					if(mGridAdapter != null) {
						mGridAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (mGridView != null) {
					mCardCount = 1;
					mDataSetId++;
					if(mGridAdapter != null) {
						mGridAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	// sound profile card
	public class ProfileViewHolderItem  extends RecyclerView.ViewHolder implements View.OnClickListener {
		/**
		 * Views of one effect-preview card. Any id missing from the inflated layout leaves its
		 * field null, and onBindViewHolder checks each field before use. The fields ending in
		 * _button are the tappable layouts around each dial.
		 */
		CardLayout  cardView = null;
		TextView title = null;
		ImageView icon = null;
		TextView text = null;
		TextView description = null;
		ImageView eq_dial = null;
		DialIndicatorView bass_dial = null;
		DialIndicatorView treble_dial = null;
		DialIndicatorView crystalizer_dial = null;
		DialIndicatorView surround_dial = null;
		DialIndicatorView dialogplus_dial = null;
		TextView eq_value = null;
		TextView bass_value = null;
		TextView treble_value = null;
		TextView crystalizer_value = null;
		TextView surround_value = null;
		TextView dialogplus_value = null;
		LinearLayout expandview = null;
		LinearLayout expandanimview = null;
		ImageButton expandbutton = null;
		View hscrollview = null;
		View eq_button = null;
		View bass_button = null;
		View treble_button = null;
		View crystalizer_button = null;
		View surround_button = null;
		View dialogplus_button = null;
		TextView imagetext1 = null;
		TextView imagetext2 = null;
		ImageView graph1 = null;
		ImageView graph2 = null;
		DialIndicatorView dolby_dial = null;
		DialIndicatorView svm_dial = null;
		TextView surround_value_indicator = null;
		TextView dialogplus_value_indicator = null;
		TextView crystalizer_value_indicator = null;
		TextView dolby_value_indicator = null;
		TextView svm_value_indicator = null;
		TextView dolby_value = null;
		TextView svm_value = null;
		View dolby_button = null;
		View svm_button = null;
		TextView soundTitle;

		private AnimatorSet mAnim1 = null;
		private View mSoundModeCardView = null;
		private View mSoundModeExpandView = null;
		private View mSoundModeExpandAnimView = null;
		private ImageButton mSoundModeExpandButton = null;

		public ProfileViewHolderItem(View itemView) {
			super(itemView);

			// The holder listens for taps on the whole item. The inner card layout gets its own
			// listener below, and that listener takes the taps that land on the card.
			itemView.setOnClickListener(this);

			cardView = (CardLayout)itemView.findViewById(R.id.card_layout);
			title = (TextView) itemView.findViewById(R.id.item_title);
			icon = (ImageView) itemView.findViewById(R.id.item_icon);
			text = (TextView) itemView.findViewById(R.id.item_text);
			description = (TextView) itemView.findViewById(R.id.item_description);
			eq_dial = (ImageView) itemView.findViewById(R.id.infographic_eq_dial);
			bass_dial = (DialIndicatorView) itemView.findViewById(R.id.infographic_bass_dial);
			treble_dial = (DialIndicatorView) itemView.findViewById(R.id.infographic_treble_dial);
			crystalizer_dial = (DialIndicatorView) itemView.findViewById(R.id.infographic_crystalizer_dial);
			surround_dial = (DialIndicatorView) itemView.findViewById(R.id.infographic_surround_dial);
			dialogplus_dial = (DialIndicatorView) itemView.findViewById(R.id.infographic_dialogplus_dial);
			dolby_dial = (DialIndicatorView) itemView.findViewById(R.id.infographic_dolby_dial);
			svm_dial = (DialIndicatorView) itemView.findViewById(R.id.infographic_svm_dial);
			eq_value = (TextView) itemView.findViewById(R.id.infographic_eq_value);
			bass_value = (TextView) itemView.findViewById(R.id.infographic_bass_value);
			treble_value = (TextView) itemView.findViewById(R.id.infographic_treble_value);
			crystalizer_value = (TextView) itemView.findViewById(R.id.infographic_crystalizer_value);
			surround_value = (TextView) itemView.findViewById(R.id.infographic_surround_value);
			dialogplus_value = (TextView) itemView.findViewById(R.id.infographic_dialogplus_value);

			expandview = (LinearLayout)itemView.findViewById(R.id.item_card_mid);
			expandanimview = (LinearLayout)itemView.findViewById(R.id.item_card_expandable);
			expandbutton = (ImageButton) itemView.findViewById(R.id.item_expand);
			hscrollview = itemView.findViewById(R.id.hscrollview);
			eq_button = itemView.findViewById(R.id.infographic_eq_layout);
			bass_button = itemView.findViewById(R.id.infographic_bass_layout);
			treble_button = itemView.findViewById(R.id.infographic_treble_layout);
			crystalizer_button = itemView.findViewById(R.id.infographic_crystalizer_layout);
			surround_button = itemView.findViewById(R.id.infographic_surround_layout);
			dialogplus_button = itemView.findViewById(R.id.infographic_dialogplus_layout);
			soundTitle = (TextView) itemView.findViewById(R.id.sbxProfile_title);

			surround_value_indicator=(TextView) itemView.findViewById(R.id.infographic_surround_desc);
			dialogplus_value_indicator=(TextView) itemView.findViewById(R.id.infographic_dialogplus_desc);
			crystalizer_value_indicator=(TextView) itemView.findViewById(R.id.infographic_crystalizer_desc);
			dolby_value_indicator=(TextView) itemView.findViewById(R.id.infographic_dolby_desc);
			svm_value_indicator=(TextView) itemView.findViewById(R.id.infographic_svm_desc);
			dolby_value = (TextView) itemView.findViewById(R.id.infographic_dolby_value);
			svm_value = (TextView) itemView.findViewById(R.id.infographic_svm_value);
			dolby_button = itemView.findViewById(R.id.infographic_dolby_layout);
			svm_button = itemView.findViewById(R.id.infographic_svm_layout);

			// A tap on the card opens ProStudioFragmentV2 on its first page. Any exception from
			// the push is caught and printed, so a failed navigation does not crash the list.
			if(cardView != null) {
				cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.d(TAG, "cardView Onclicked");
						try {
							MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(0),
									ProStudioFragmentV2.class.getName(), 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@Override
		public void onClick(View v) {
			synchronized (SbxCardsManager.Recent.RECENTMUSICLIST)
			{
			}

		}

		/**
		 * Shows the expandable part, runs the expand animation on hvView and records the expanded
		 * state in the shared SbxProfilePreviewCards flag; a null argument makes the call do
		 * nothing. The end listener rechecks that flag, so if collapse ran in the meantime, the
		 * final visibility follows the later call.
		 */
		public void expand(final View expandview, final View hvView) {
			if(expandview == null || hvView == null) {
				return;
			}
			Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.spinner_expand);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(expandview != null) {
						if(SbxProfilePreviewCards.mIsSoundProfileExpanded) {
							expandview.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			expandview.setVisibility(View.VISIBLE);
			hvView.startAnimation(slide);
			SbxProfilePreviewCards.mIsSoundProfileExpanded = true;
		}

		/**
		 * Keeps the view visible while the collapse animation plays on hvView. It hides the view
		 * with GONE only when the animation ends, and only if no expand has set the shared flag
		 * back to true in between.
		 */
		public void collapse(final View expandview, final View hvView) {
			if(expandview == null || hvView == null) {
				return;
			}
			Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.spinner_collapse);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(expandview != null) {
						if(!SbxProfilePreviewCards.mIsSoundProfileExpanded) {
							expandview.setVisibility(View.GONE);
						}
					}
				}
			});
			expandview.setVisibility(View.VISIBLE);
			hvView.startAnimation(slide);
			SbxProfilePreviewCards.mIsSoundProfileExpanded = false;
		}
	}

	// smart volume card
	public class ProfileSmartVolumeHolderItem  extends RecyclerView.ViewHolder {
		/**
		 * Holder for the smart-volume layout; it caches no views, and onBindViewHolder leaves it
		 * as inflated.
		 */
		public ProfileSmartVolumeHolderItem(View itemView) {
			super(itemView);
		}
	}

	// card header
	public class ProfileHeaderHolderItem  extends RecyclerView.ViewHolder {
		/**
		 * Filled in onBindViewHolder from the quote, name and title lists of SbxProfileMainCards.
		 */
		TextView authorQuote = null;
		TextView authorName = null;
		TextView authorTitle = null;

		public ProfileHeaderHolderItem(View itemView) {
			super(itemView);

			authorQuote = (TextView)itemView.findViewById(R.id.item_quote);
			authorName = (TextView)itemView.findViewById(R.id.item_author);
			authorTitle = (TextView)itemView.findViewById(R.id.item_author_title);
		}
	}


	// card adapter
	public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Adapter over the shared card lists. getItemCount and getItemViewType read
		 * SbxProfilePreviewCards, onCreateViewHolder inflates one of three layouts for the type,
		 * and onBindViewHolder fills the holder.
		 */
		private Context context;

		@SuppressWarnings("unused")
		public GridAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Type 0 is the header, 1 the effect card and 2 the smart-volume card, matching
			// getItemViewType; any other type returns null.
			if(viewType == 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_card_horizontal_header, parent, false);
				return new ProfileHeaderHolderItem(view);
			} else if(viewType == 1) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_card_horizontal_body, parent, false);
				return new ProfileViewHolderItem(view);
			} else if(viewType == 2) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_card_horizontal, parent, false);
				return new ProfileSmartVolumeHolderItem(view);
			}
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			try {
				if(holder instanceof ProfileHeaderHolderItem) {
					// The header follows the profile selected in SbxProfileMainCards, not the
					// adapter position, so any header shows the active profile's quote, author and
					// title.
					int selectedPosition = SbxProfileMainCards.getSelectedPosition(getContext(), 0);
					((ProfileHeaderHolderItem) holder).authorQuote.setText(SbxProfileMainCards.PROFILE_QUOTE_STR.get(selectedPosition));
					((ProfileHeaderHolderItem) holder).authorName.setText(SbxProfileMainCards.PROFILE_NAME_STR.get(selectedPosition));
					((ProfileHeaderHolderItem) holder).authorTitle.setText(SbxProfileMainCards.PROFILE_TITLE_STR.get(selectedPosition));
				} else if(holder instanceof ProfileViewHolderItem) {
					// vi is the item root. After all fields are bound, it is cast to CardLayout to
					// start its auto refresh with the position's card tag, the selected value's
					// tag and the selected index.
					View vi = holder.itemView;

					// These defaults stay in place when the position's tag matches neither card
					// kind, and for every effect value of the smart-volume kind: zero gains and
					// strengths, the CustomEQ name and a flat ten-band graph.
					String value = "";
					String tag = "";
					int icon = 0, storeId = 0, color = 0;
					int selectedPosition = 0;
					String description = "";
					float bassGain = 0;
					float trebleGain = 0;
					float crystalizerValue = 0;
					float surroundValue = 0;
					float dialogplusValue = 0;
					float svmValue = 0;
					String eqValue = "CustomEQ";
					float[] eqGraphs = new float[]{0,0,0,0,0,0,0,0,0,0};
					boolean dolbyValue = false;
					float dolbySelected = 0;
					// For the sound-profile card, values come from the effect data of the selected
					// profile. Strengths are multiplied by 100, so a stored 0.7 becomes 70 before
					// it meets the thresholds below.
					if (SbxProfilePreviewCards.ITEMS_TAG.get(position).equalsIgnoreCase("card_SpeakerSoundProfileCards")) {
						selectedPosition = SbxProfileMainCards.getSelectedPosition(getContext(), 0);
						icon = SbxProfileMainCards.ICONS2.get(selectedPosition);
						value = SbxProfileMainCards.VALUES_STR.get(selectedPosition);
						tag = SbxProfileMainCards.VALUES_TAG.get(selectedPosition);
						color = SbxProfileMainCards.VALUES_COLOR.get(selectedPosition);
						description = SbxProfileMainCards.DESCRIPTION2_STR.get(selectedPosition);

						SoundProfileEffectData soundProfileEffectData = SbxProfileMainCards.getEffectData(SbxProfileMainCards.getSelectedValue(getContext()));
						bassGain = soundProfileEffectData.mBassGain;
						trebleGain = soundProfileEffectData.mTrebleGain;
						storeId = soundProfileEffectData.mHdsLevel;
						surroundValue = soundProfileEffectData.mSurroundStrength * 100;
						crystalizerValue = soundProfileEffectData.mCrystalizerLevel * 100;
						dialogplusValue = soundProfileEffectData.mDialogPlusStrength * 100;
						dolbySelected = soundProfileEffectData.mDolbyProcessStrength * 100;
						svmValue = soundProfileEffectData.mSvmStrength * 100;
						eqValue = SbxEqualizer.getEqName(getContext(), soundProfileEffectData.mGraphEqName);
						SbxEqualizer.getEqIcon(getContext(), soundProfileEffectData.mGraphEqName);
						eqGraphs = soundProfileEffectData.mGraphEqGains;
						dolbyValue = soundProfileEffectData.mDolbyEnabled;
					} else if (SbxProfilePreviewCards.ITEMS_TAG.get(position).equalsIgnoreCase("card_SpeakerSmartVolumeCards")) {
						// The smart-volume kind fills only the icon, value text, tag, color and
						// description; its effect values keep their defaults.
						selectedPosition = SpeakerSmartVolumeCards.getSelectedPosition(getContext(), 0);
						icon = SpeakerSmartVolumeCards.ICONS2.get(selectedPosition);
						value = SpeakerSmartVolumeCards.VALUES_STR.get(selectedPosition);
						tag = SpeakerSmartVolumeCards.VALUES_TAG.get(selectedPosition);
						color = SpeakerSmartVolumeCards.VALUES_COLOR.get(selectedPosition);
						description = SpeakerSmartVolumeCards.DESCRIPTION_STR.get(selectedPosition);
					}

					if (holder != null) {
						// icon
						if (SbxProfilePreviewCards.ITEMS_TAG.get(position).equalsIgnoreCase("card_SpeakerSoundProfileCards")) {
							if(((ProfileViewHolderItem)holder).icon != null) {
								((ProfileViewHolderItem) holder).icon.setImageResource(icon);
							}
						} else {
							if(((ProfileViewHolderItem)holder).icon != null) {
								((ProfileViewHolderItem) holder).icon.setImageResource(icon);
							}
						}

						if(((ProfileViewHolderItem)holder).soundTitle != null) {
							((ProfileViewHolderItem)holder).soundTitle.setText(getString(R.string.sound));
						}

						// title
						if(((ProfileViewHolderItem)holder).title != null) {
							((ProfileViewHolderItem) holder).title.setText(SbxProfilePreviewCards.ITEMS_STR.get(position));
						}

						// text
						if(((ProfileViewHolderItem)holder).text != null) {
							((ProfileViewHolderItem) holder).text.setText(value);
						}

						// actual description
						if(((ProfileViewHolderItem)holder).description != null) {
							((ProfileViewHolderItem) holder).description.setText(description);

							// A null or empty description hides the view with GONE, so it takes no
							// space.
							if((description != null) && !description.isEmpty()) {
								((ProfileViewHolderItem) holder).description.setVisibility(View.VISIBLE);
							} else {
								((ProfileViewHolderItem) holder).description.setVisibility(View.GONE);
							}
						}

						// bitmap
						if(((ProfileViewHolderItem)holder).eq_dial != null) {

							// A measured view gives its own size. Before the first layout both
							// sizes are 0, and the bitmap falls back to Utils.DIP(48), or
							// Utils.DIP(56) on tablets. The graph is drawn with EQView.STEP_X as
							// band positions and the profile's gains as heights.
							int width = (int) Utils.DIP(48);
							int height = (int) Utils.DIP(48);
							if ((((ProfileViewHolderItem) holder).eq_dial.getWidth() > 0)
									|| (((ProfileViewHolderItem) holder).eq_dial.getHeight() > 0)) {
								width = ((ProfileViewHolderItem) holder).eq_dial.getWidth();
								height = ((ProfileViewHolderItem) holder).eq_dial.getHeight();
							} else {
								if (LAYOUT_TABLET_LANDSCAPE || LAYOUT_TABLET_PORTRAIT) {
									width = (int) Utils.DIP(56);
									height = (int) Utils.DIP(56);
								}
							}
							float[] DEFAULTSTEP = EQView.STEP_X;
							Bitmap bmp = EQView.EQImage.getBitmap(width, height, DEFAULTSTEP, eqGraphs);

							((ProfileViewHolderItem) holder).eq_dial.setImageBitmap(bmp);
						}
						// The dial value is the gain times 150, divided by BassTreble.MAXGAIN and
						// passed through Utils.roundDownInt. A gain equal to MAXGAIN gives 150,
						// and half of MAXGAIN gives 75.
						if(((ProfileViewHolderItem)holder).bass_dial != null) {
							((ProfileViewHolderItem) holder).bass_dial.setDialValue(Utils.roundDownInt(bassGain * 150 / BassTreble.MAXGAIN), -1, true);
						}
						if(((ProfileViewHolderItem)holder).treble_dial != null) {
							((ProfileViewHolderItem)holder).treble_dial.setDialValue(Utils.roundDownInt(150 * trebleGain / BassTreble.MAXGAIN),-1,true);
						}
						// The crystalizer level times 100 maps to three dial steps: below 65 gives
						// 0, 65 up to 80 gives 180, and 80 or more gives 360. A level of 0.7
						// becomes 70 and shows 180. The indicator text is the float through
						// String.valueOf, so it reads "180.0".
						if (((ProfileViewHolderItem)holder).crystalizer_dial != null && ((ProfileViewHolderItem)holder).crystalizer_value_indicator != null) {
							float cry = 0;
							if (crystalizerValue < 65) {
								cry = 0;
							} else if (crystalizerValue < 80) {
								cry = 180;
							} else {
								cry = 360;
							}
							((ProfileViewHolderItem) holder).crystalizer_dial.setDialValue(Utils.roundDownInt(cry), -1, false);
							((ProfileViewHolderItem) holder).crystalizer_value_indicator.setText(String.valueOf(cry));
						}
						// Surround uses thirds: below 33 gives 0, below 66 gives 180, and anything
						// else 360. A strength of 0.5 becomes 50 and lands on 180.
						if (((ProfileViewHolderItem)holder).surround_dial != null&& ((ProfileViewHolderItem)holder).surround_value_indicator != null) {
							float sur = 0;
							if (surroundValue < 33) {
								sur = 0;
							} else if (surroundValue < 66) {
								sur = 180;
							} else {
								sur = 360;
							}
							((ProfileViewHolderItem) holder).surround_dial.setDialValue(Utils.roundDownInt(sur), -1, false);
							((ProfileViewHolderItem) holder).surround_value_indicator.setText(String.valueOf(sur));
						}
						// Dialog plus uses quarters, giving 0, 120, 240 or 360. A strength of 0.3
						// becomes 30 and lands on 120.
						if (((ProfileViewHolderItem)holder).dialogplus_dial != null && ((ProfileViewHolderItem)holder).dialogplus_value_indicator != null) {
							float dia = 0;
							if (dialogplusValue < 25) {
								dia = 0;
							} else if (dialogplusValue < 50) {
								dia = 120;
							} else if (dialogplusValue < 75) {
								dia = 240;
							} else {
								dia = 360;
							}
							((ProfileViewHolderItem) holder).dialogplus_dial.setDialValue(Utils.roundDownInt(dia), -1, false);
							((ProfileViewHolderItem) holder).dialogplus_value_indicator.setText(String.valueOf(dia));
						}
						// The dolby dial is all or nothing: a process strength below 0.5 (50 after
						// scaling) gives 0, and anything higher gives 360.
						if (((ProfileViewHolderItem)holder).dolby_dial != null&& ((ProfileViewHolderItem)holder).dolby_value_indicator != null) {
							float dol = 0;
							int selected = -1;
							if (dolbySelected <  50) {
								dol = 0;
								selected =  -1;
							} else  {
								if (dialogplusValue < 100) {
									selected =  -1;
								} else if (dialogplusValue ==  100) {
									selected =  0;
								} else  {
									selected =  1;
								}

								dol = 360;
							}
							((ProfileViewHolderItem) holder).dolby_dial.setDialValue(Utils.roundDownInt(dol), -1, false);
						}
						// Smart volume uses the same thirds as surround for its dial, while its
						// text below switches at 50 and 100. A strength of 0.6 becomes 60, giving
						// dial 180 and the smart_vol_1 text.
						if (((ProfileViewHolderItem)holder).svm_dial != null&& ((ProfileViewHolderItem)holder).svm_value_indicator != null) {
							float svm = 0;
							if (svmValue < 33) {
								svm = 0;
							} else if (svmValue < 66) {
								svm = 180;
							} else {
								svm = 360;
							}
							((ProfileViewHolderItem) holder).svm_dial.setDialValue(Utils.roundDownInt(svm), -1, false);
						}


						if(((ProfileViewHolderItem)holder).eq_value != null) {
							((ProfileViewHolderItem) holder).eq_value.setText(eqValue);
						}
						if(((ProfileViewHolderItem)holder).bass_value != null) {
							((ProfileViewHolderItem) holder).bass_value.setText(Utils.roundDownIntSigned(bassGain));
						}
						if(((ProfileViewHolderItem)holder).treble_value != null) {
							((ProfileViewHolderItem) holder).treble_value.setText(Utils.roundDownIntSigned(trebleGain));
						}
						// The on/off label follows mDolbyEnabled, while the dial above follows the
						// process strength; the two are read separately.
						if(((ProfileViewHolderItem)holder).dolby_value != null) {
							if(dolbyValue) {
								((ProfileViewHolderItem) holder).dolby_value.setText(getString(R.string.on));
							} else {
								((ProfileViewHolderItem) holder).dolby_value.setText(getString(R.string.off));
							}
						}
						// Crystalizer labels use the same 65 and 80 cut points as its dial.
						if(((ProfileViewHolderItem)holder).crystalizer_value != null) {
							if (crystalizerValue < 65) {
								((ProfileViewHolderItem) holder).crystalizer_value.setText(R.string.crystalizer_0);
							} else if (crystalizerValue < 80) {
								((ProfileViewHolderItem) holder).crystalizer_value.setText(R.string.crystalizer_1);
							} else {
								((ProfileViewHolderItem) holder).crystalizer_value.setText(R.string.crystalizer_2);
							}
						}
						// Surround text has a fourth step the dial lacks. A value of 120 or more
						// (a stored strength of 1.2 or higher) shows surround_3 while the dial
						// stays at 360.
						if(((ProfileViewHolderItem)holder).surround_value != null) {
							if (surroundValue < 33) {
								((ProfileViewHolderItem) holder).surround_value.setText(R.string.surround_0);
							} else if (surroundValue < 66) {
								((ProfileViewHolderItem) holder).surround_value.setText(R.string.surround_1);
							} else if (surroundValue < 120) {
								((ProfileViewHolderItem) holder).surround_value.setText(R.string.surround_2);
							} else {
								((ProfileViewHolderItem) holder).surround_value.setText(R.string.surround_3);
							}
						}
						// Label order does not follow the resource suffix: below 25 shows
						// dialogplus_3, and the higher quarters show dialogplus_0, _1 and _2.
						if(((ProfileViewHolderItem)holder).dialogplus_value != null) {
							if (dialogplusValue < 25) {
								((ProfileViewHolderItem) holder).dialogplus_value.setText(R.string.dialogplus_3);
							} else if (dialogplusValue < 50) {
								((ProfileViewHolderItem) holder).dialogplus_value.setText(R.string.dialogplus_0);
							} else if (dialogplusValue < 75) {
								((ProfileViewHolderItem) holder).dialogplus_value.setText(R.string.dialogplus_1);
							} else {
								((ProfileViewHolderItem) holder).dialogplus_value.setText(R.string.dialogplus_2);
							}
						}
						if(((ProfileViewHolderItem)holder).svm_value != null) {
							if (svmValue < 50) {
								((ProfileViewHolderItem) holder).svm_value.setText(R.string.smart_vol_0);
							} else if (svmValue < 100) {
								((ProfileViewHolderItem) holder).svm_value.setText(R.string.smart_vol_1);
							} else {
								((ProfileViewHolderItem) holder).svm_value.setText(R.string.smart_vol_2);
							}
						}

						// Selecting the value text lets it scroll when its layout uses marquee
						// ellipsizing.
						if(((ProfileViewHolderItem)holder).text != null) {
							((ProfileViewHolderItem) holder).text.setSelected(true);
						}

						// Listeners are set again on every bind, so a recycled holder opens the
						// page for its current position; the last argument passes that position's
						// ITEMS_STRID. setOnClickListener also makes a view clickable, so the
						// disabling step must come after it.
						if(((ProfileViewHolderItem)holder).eq_button != null) {
							((ProfileViewHolderItem)holder).eq_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(0),
											ProStudioFragmentV2.class.getName(), SbxProfilePreviewCards.ITEMS_STRID.get(position));
								}
							});

							if(mIsEnableProStudioButton == false) {
								((ProfileViewHolderItem)holder).eq_button.setClickable(false);
							}
						}

						if(((ProfileViewHolderItem)holder).bass_button != null) {
							((ProfileViewHolderItem)holder).bass_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(0),
											ProStudioFragmentV2.class.getName(), SbxProfilePreviewCards.ITEMS_STRID.get(position));
								}
							});

							if(mIsEnableProStudioButton == false) {
								((ProfileViewHolderItem)holder).bass_button.setClickable(false);
							}
						}

						if(((ProfileViewHolderItem)holder).treble_button != null) {
							((ProfileViewHolderItem)holder).treble_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(0),
											ProStudioFragmentV2.class.getName(), SbxProfilePreviewCards.ITEMS_STRID.get(position));
								}
							});

							if(mIsEnableProStudioButton == false) {
								((ProfileViewHolderItem)holder).treble_button.setClickable(false);
							}
						}

						// Tile-to-page map: eq, bass and treble open page 0, crystalizer page 1,
						// surround page 2, dialog plus page 3, dolby page 4 and smart volume page
						// 5.
						if(((ProfileViewHolderItem)holder).crystalizer_button != null) {
							((ProfileViewHolderItem)holder).crystalizer_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(1),
											ProStudioFragmentV2.class.getName(), SbxProfilePreviewCards.ITEMS_STRID.get(position));
								}
							});
							if(mIsEnableProStudioButton == false) {
								((ProfileViewHolderItem)holder).crystalizer_button.setClickable(false);
							}
						}
						if(((ProfileViewHolderItem)holder).surround_button != null) {
							((ProfileViewHolderItem)holder).surround_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Log.d(TAG,"surround_button onclicked : ");
									MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(2),
											ProStudioFragmentV2.class.getName(), SbxProfilePreviewCards.ITEMS_STRID.get(position));
								}
							});
							if(mIsEnableProStudioButton == false) {
								((ProfileViewHolderItem)holder).surround_button.setClickable(false);
							}
						}

						if(((ProfileViewHolderItem)holder).dialogplus_button != null) {
							((ProfileViewHolderItem)holder).dialogplus_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(3),
											ProStudioFragmentV2.class.getName(), SbxProfilePreviewCards.ITEMS_STRID.get(position));
								}
							});
							if(mIsEnableProStudioButton == false) {
								((ProfileViewHolderItem)holder).dialogplus_button.setClickable(false);
							}
						}

						if(((ProfileViewHolderItem)holder).dolby_button != null) {
							((ProfileViewHolderItem)holder).dolby_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(4),
											ProStudioFragmentV2.class.getName(), SbxProfilePreviewCards.ITEMS_STRID.get(position));
								}
							});
							if(mIsEnableProStudioButton == false) {
								((ProfileViewHolderItem)holder).dolby_button.setClickable(false);
							}
						}

						if(((ProfileViewHolderItem)holder).svm_button != null) {
							((ProfileViewHolderItem)holder).svm_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									MainActivity.pushFragment(getActivity(), -1, new ProStudioFragmentV2().setViewPagerPage(5),
											ProStudioFragmentV2.class.getName(), SbxProfilePreviewCards.ITEMS_STRID.get(position));
								}
							});
							if(mIsEnableProStudioButton == false) {
								((ProfileViewHolderItem)holder).svm_button.setClickable(false);
							}
						}
					}

					((CardLayout)vi).startAutoRefresh(SbxProfilePreviewCards.ITEMS_TAG.get(position), tag, selectedPosition, false);
				} else if(holder instanceof ProfileSmartVolumeHolderItem) {
				}
			} catch (Exception e) {
				// Any exception while binding, such as an index past the end of a shared list, is
				// printed, and the card keeps whatever was set before the exception.
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			// Locks ITEMS_TAG, the same list object onBindViewHolder indexes, while counting; if
			// getCount throws, the previous count is returned.
			synchronized (SbxProfilePreviewCards.ITEMS_TAG) {
				try {
					mCardCount = SbxProfilePreviewCards.getCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mCardCount;
		}

		@Override
		public long getItemId(int position) {
			// Defers to the superclass, which gives no stable ids unless the adapter enables them.
			return super.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			// Locks ANALYTICS_STR and maps its label, ignoring case: HEADER to 0, Sound Experience
			// to 1 and Smart Volume to 2. An unknown label or a failed lookup falls through to 0,
			// so that position is built as a header.
			synchronized (SbxProfilePreviewCards.ANALYTICS_STR) {
				try {
					String tmp = SbxProfilePreviewCards.ANALYTICS_STR.get(position);
					if (tmp.equalsIgnoreCase("HEADER")) {
						return 0;
					} else if (tmp.equalsIgnoreCase("Sound Experience")) {
						return 1;
					} else if (tmp.equalsIgnoreCase("Smart Volume")) {
						return 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		/**
		 * True only for adapter index 0, whatever its label; getItemViewType is what decides the
		 * layout.
		 */
		public boolean isHeader(int position) {
			return position == 0;
		}

		@Override
		public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
			super.onViewAttachedToWindow(holder);
		}
	}

	/**
	 * The 105dp top offset is converted on the calling thread. The toast is built inside the
	 * posted runnable, anchored at the top with that offset and given the toast_bg background. Any
	 * exception there, such as one from a missing activity, is printed.
	 */
	public void showToast(final String title, final int duration) {
		final int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());

		mHandler.post(new Runnable() {
			public void run() {
				try {
					Toast toast = Toast.makeText(getActivity(), title, duration);
					toast.getView().setBackgroundResource(R.drawable.toast_bg);
					toast.setGravity(Gravity.TOP, 0, top);
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts a cancelable alert with the given title resource, icon and message. Its OK button has
	 * an empty listener, and the dialog still closes, since alert buttons dismiss it by default.
	 */
	public void showDialog(final int title, final Drawable drawable, final String details) {
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(title)
						.setIcon(drawable)
						.setMessage(details)
						.setCancelable(true).setPositiveButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.show();
			}
		});
	}
}
