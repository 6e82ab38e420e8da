/*
 * Edits one sound profile through bass and treble sliders, a graphic EQ view, an EQ preset
 * spinner, three stepped dials and a two-column voicing grid. The code edits a working copy,
 * mCurEffectData, and keeps two snapshots beside it: mPrevEffectData for revert and
 * mRecycledCustomEffectData for restoring the custom slot. All three are mirrored into static
 * fields of SbxProfileMainCards, so a recreated instance picks up edits in progress instead of
 * reloading. Each finished gesture ends in save(), which writes the copy as "PersonalSound",
 * commits it and enters edit mode so a revert control appears; revert() writes the snapshot back.
 * The class runs either as a normal fragment or embedded (mIsFragment false), where the host
 * supplies the context and container and the lifecycle calls to super are skipped.
 */
package com.fennolor.apps.xficonnect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.apps.xficonnect.SbxCardsManager.SbxProfileMainCards;
import com.fennolor.apps.xficonnect.SbxCardsManager.VoicingCards;
import com.fennolor.apps.xficonnect.SbxEffectsManager.SbxEqualizer;
import com.fennolor.apps.xficonnect.SbxEffectsManager.SpeakerSoundProfileEffects;
import com.fennolor.apps.xficonnect.widget.DialSeekBarView;
import com.fennolor.apps.xficonnect.widget.EQView;
import com.fennolor.apps.xficonnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.xficonnect.widget.SlideSeekBarView;
import com.fennolor.apps.xficonnect.widget.ViewPagerChild;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * In embedded use, call setFragmentMode before onCreate, because onCreate already reads resources
 * through getContext(), which returns mContext only in that mode.
 */
public class ProStudioFragment extends Fragment {

	/**
	 * Page indexes used by ViewPagerAdapter and the show*PagerView methods. TAB_COUNT bounds a
	 * restored tab index, but initDataSource always cuts the adapter down to one page, so only the
	 * EQ page is built.
	 */
	public final static int TAB_EQ = 0;
	public final static int TAB_CRYSTALIZER = 1;
	public final static int TAB_SURROUND = 2;
	public final static int TAB_DIALOGPLUS = 3;
	public final static int TAB_COUNT = 4;
	
	/**
	 * Handler message codes. onStop and onDestroy remove every code from 0 up to MESSAGE_COUNT -
	 * 1, so any new code must stay below MESSAGE_COUNT or the count must grow.
	 */
	public static final int MSG_POST = 0;
	public static final int MSG_INIT_DATASOURCE = 1;
	public static final int MSG_SHOW_OVERLAY = 2;
	public static final int MSG_HIDE_OVERLAY = 3;
	public static final int MSG_SHOW_PROGRESS = 4;
    public static final int MSG_HIDE_PROGRESS = 5;
    
    public static final int MESSAGE_COUNT = 6;

	/**
	 * Layout class flags, recomputed in onActivityCreated. Either tablet flag makes initDataSource
	 * shrink the tab strip width to 3/5.
	 */
	private boolean LAYOUT_TABLET_LANDSCAPE = false;
	private boolean LAYOUT_TABLET_PORTRAIT = false;
	private boolean LAYOUT_PHONE_PORTRAIT = true;
	
	private static final String TAG = "XFIConnect.ProStudioFragment";

	private static final boolean USE_ACTIONMODE = false;

	private static final boolean USE_2_STEP_UNDIM = false;
	private static final float DIM = 0.2f;
	private static final float BRIGHT = 1.0f;

	/**
	 * Fetched again in onResume, so a device swapped while paused is seen before reloadView reads
	 * mDevice.
	 */
	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;
	/**
	 * Guards the receiver so that repeated onResume or onPause calls never register or unregister
	 * it twice.
	 */
	private boolean mIsBroadcastListenerRegistered = false;
	
	private static final int INDEX_BOUNDARY = 64;
	/**
	 * Holds the context from setFragmentMode in embedded mode and is null in fragment mode. It is
	 * also the context handed to the grid layout manager and VoicingAdapter.
	 */
	public Context mContext = null;
	
	/**
	 * False until onActivityCreated finishes. The tab selection guards return early only when it
	 * is true, so the first selection always reaches the pager.
	 */
	private boolean mIsInit = false;    	
	private boolean mIsFragment = true;   
	/**
	 * The host container in embedded mode, where onActivityCreated looks up every child view; null
	 * in fragment mode, where getView() is used instead.
	 */
	private View mRootView = null;
	private int mPosition = 0;
	
	/**
	 * Window size in pixels from updateOrientation. In fragment mode it sets the tab strip minimum
	 * width.
	 */
	public int mScreenWidth = 0;
	public int mScreenHeight = 0;
	private Fragment mMainFragment = null;
	/**
	 * Set in onCreate when the multi-window size pattern is found; the flag only records that
	 * case.
	 */
	private boolean mIsMultiWindow = false;
	/**
	 * Both flags are set while onActivityCreated restores or loads data and are cleared at its
	 * end.
	 */
	private boolean mIsFirstStart = true;
	private boolean mIsChangingOrientation = false;
	/**
	 * These values equal Configuration.ORIENTATION_PORTRAIT (1) and ORIENTATION_LANDSCAPE (2).
	 * That is why initDataSource can compare mOrientation against the platform constant.
	 */
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	private int mOrientation = -1;

	private Menu mActionMenu = null;
	private ActionMode mActionMode = null;
	private ProStudioActionModeHandler mActionModeHandler = null;
	/**
	 * Becomes true once save() has written a personal profile, and decides whether the revert menu
	 * item or revert frame is shown.
	 */
	private boolean mIsEditMode = false;
	/**
	 * Found two parents above this view in fragment mode. When present, the revert item lives in
	 * this toolbar's menu instead of the options menu.
	 */
	private Toolbar mNowPlayingToolbar = null;
	
	private ImageView mViewPagerTabStripBg = null;
	private PagerSlidingTabStrip mViewPagerTabStrip = null;
	private ViewPagerChild mViewPager = null;
	private ViewPagerAdapter mViewPagerAdapter = null;
	private ViewPagerOnPageChangeListener mViewPagerOnPageChangeListener = null;
	
	/**
	 * Two screen sections dimmed by updateDim. mEQSub2 holds the EQ controls and becomes bright
	 * for EQVIEW; mEQSub1 holds the voicing grid and becomes bright for VOICINGVIEW.
	 */
	private View mEQSub1 = null;
	private View mEQSub2 = null;
	
	private LinearLayout mEqTabPage = null;
	private FrameLayout mCrystalizerTabPage = null;
	private FrameLayout mSurroundTabPage = null;
	private FrameLayout mDialogPlusTabPage = null;
	
	private SlideSeekBarView mBassSlider = null;
	private SlideSeekBarView mTrebleSlider = null;
	private TextView mBassMinTextView = null;
	private TextView mBassMaxTextView = null;
	private TextView mTrebleMinTextView = null;
	private TextView mTrebleMaxTextView = null;
	private DialSeekBarView mCrystalizerSlider = null;
	private DialSeekBarView mSurroundSlider = null;
	private DialSeekBarView mDialogPlusSlider = null;
	private ImageView mCrystalizerDialValue = null;
	private ImageView mSurroundDialValue = null;
	private ImageView mDialogPlusDialValue = null;
	private TextView mBassValueView = null;
	private TextView mTrebleValueView = null;
	private TextView mCrystalizerValueView = null;
	private TextView mCrystalizerValue2View = null;
	private TextView mSurroundValueView = null;
	private TextView mSurroundValue2View = null;
	private TextView mDialogPlusValueView = null;
	private TextView mDialogPlusValue2View = null;
	private EQView mEqGraphView = null;
	private Spinner mEqSpinner = null;
	private ArrayAdapter<String> mEqSpinnerAdapter = null; 
	
	/**
	 * Embedded-mode revert control, animated in by enterEditMode and hidden by exitEditMode.
	 */
	private View mRevertFrame = null;
	private Button mRevertButton = null;
	
	/**
	 * Set by any user change to mCurEffectData and cleared by save(), revert() and
	 * reloadEffects(). While set, REFRESH_VIEW broadcasts are ignored so unsaved edits are not
	 * overwritten.
	 */
	private boolean mIsDirty = false;
	
	private RecyclerView mVoicingList;
    private VoicingAdapter mVoicingListAdapter;
    private GridLayoutManager lLayout;
    /**
     * Last voicing index picked or bound. enableEQSub1 writes it back into mEqPresetIndex when the
     * voicing section is re-enabled.
     */
    private int mSelectedVoicingPos = 0; 
    
	/**
	 * Which section is active; only updateDim changes it. enableEQSub2 does work only while it is
	 * not EQVIEW, so repeated touches on EQ controls switch sections once.
	 */
	private int mCurrentView = 0;
	private final static int EQVIEW = 1;
	private final static int VOICINGVIEW = 2;
	
	/**
	 * Set when the user moves the EQ, bass or treble; cleared on pause, revert and reload.
	 */
	private boolean mIsEqUsed = false;
	private boolean mIsBassUsed = false;
	private boolean mIsTrebleUsed = false;
	
	private AnimatorSet mTabAnim1 = null;
	private AnimatorSet mMenuAnim1 = null;

	/**
	 * mCurTabPage is updated through setPrimaryItem, or directly by onTabSelected when there is no
	 * pager. mViewPagerTabCount is forced to 1 by initDataSource.
	 */
	private ArrayList<Button> mTabs = new ArrayList<Button>();
	private int mCurTabPage = TAB_EQ;
	private int mPrevTabPage = TAB_DIALOGPLUS;
	private int mViewPagerTabCount = TAB_COUNT;
	
	/**
	 * mPrevEffectData is the profile as it was when the screen opened. mCurEffectData is the
	 * editable copy. mRecycledCustomEffectData is the PersonalSound data before any save.
	 * mEffectDataDeviceName keys the custom slot and last-used EQ in preferences.
	 */
	private SoundProfileEffectData mPrevEffectData = null;
	private SoundProfileEffectData mCurEffectData = null;
	private SoundProfileEffectData mRecycledCustomEffectData = null;
	private String mEffectDataDeviceName = "";
	
	/**
	 * Current alpha of the EQ overlay and min/max labels. MSG_SHOW_OVERLAY sets it to 1; each
	 * MSG_HIDE_OVERLAY lowers it by 0.05.
	 */
	private float mOverlayAlpha = 0.0f;
	
	/**
	 * Band gains persisted per device after every bass, treble or graph change. Choosing
	 * "CustomEQ" in the spinner restores the curve from preferences.
	 */
	private float[] mLastUsedCustomEQGain= new float[BassTreble.NUM_OF_BANDS];

	private ProStudioFragmentListener mListener = null;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment.
	 * MSG_POST and the progress codes have no case here and are ignored.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds the pager adapter and tab strip on request.
			case MSG_INIT_DATASOURCE:
				Log.d(TAG, "[MSG_INIT_DATASOURCE]");
				initDataSource(false);
				break;
			// Shows the overlay at full alpha at once on the graph and the four bass/treble range
			// labels.
			case MSG_SHOW_OVERLAY:
				try {
					mOverlayAlpha = 1.0f;
					if (mEqGraphView != null) {
						mEqGraphView.setOverlayAlpha(mOverlayAlpha);
					}
					if (mBassMinTextView != null) {
						mBassMinTextView.setAlpha(mOverlayAlpha);
					}
					if (mBassMaxTextView != null) {
						mBassMaxTextView.setAlpha(mOverlayAlpha);
					}
					if (mTrebleMinTextView != null) {
						mTrebleMinTextView.setAlpha(mOverlayAlpha);
					}
					if (mTrebleMaxTextView != null) {
						mTrebleMaxTextView.setAlpha(mOverlayAlpha);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_HIDE_OVERLAY:
				// Fade the overlay out step by step
				try {
					// Starting from 1.0, about twenty 0.05 steps at 200 ms each fade the overlay
					// out in roughly four seconds. The fade starts 1000 ms after a touch ends, as
					// scheduled by onTouchUp.
					mOverlayAlpha = mOverlayAlpha - 0.05f;
					if (mOverlayAlpha > 1.0f) {
						mOverlayAlpha = 1.0f;
					} else if (mOverlayAlpha < 0.0f) {
						mOverlayAlpha = 0.0f;
					}
					if (mEqGraphView != null) {
						mEqGraphView.setOverlayAlpha(mOverlayAlpha);
					}
					if (mBassMinTextView != null) {
						mBassMinTextView.setAlpha(mOverlayAlpha);
					}
					if (mBassMaxTextView != null) {
						mBassMaxTextView.setAlpha(mOverlayAlpha);
					}
					if (mTrebleMinTextView != null) {
						mTrebleMinTextView.setAlpha(mOverlayAlpha);
					}
					if (mTrebleMaxTextView != null) {
						mTrebleMaxTextView.setAlpha(mOverlayAlpha);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mOverlayAlpha > 0.0f) {
					// Removing pending hide messages before posting the next one keeps only one
					// fade chain running, even if a touch restarted it.
					removeMessages(MSG_HIDE_OVERLAY);
					sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 200);
				}
				break;
			}
		}
	};
	
	/**
	 * Reacts to REFRESH_VIEW only when the "UPDATE" extra is 1 and there are no unsaved edits. It
	 * then reloads mCurEffectData from the selected profile and rebuilds the voicing grid and
	 * section dimming.
	 */
	private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				Log.d(TAG, "ACTION_REFRESH_VIEW");
				if (intent.getExtras() != null) {
					int update = intent.getExtras().getInt("UPDATE");
					Log.d(TAG, "operationmainstudio " + update);
					if (update == 1 && !mIsDirty) {
						reloadEffects();
						reloadView();
					}
				}
			}
		}
	};
	
	/**
	 * Lets the host set the title after load or revert, and learn when the action mode is closed.
	 */
	public interface ProStudioFragmentListener {
		void onProStudioSetTitle(String str);
		void onProStudioExit();
	}
	
	public ProStudioFragment() {
		super();
	}
	
	/**
	 * In fragment mode the stored context is dropped so getContext() falls back to the attached
	 * activity.
	 */
	public void setFragmentMode(boolean isFragment, Context context) {
		mIsFragment = isFragment;
		if (mIsFragment) {
			mContext = null;
		} else {
			mContext = context;
		}
	}
	
	public void setListener(ProStudioFragmentListener listener) {
		mListener = listener;
	}
	
	/**
	 * Routes every resource and preference access in this class through the host's context when
	 * embedded.
	 */
	@Override
	public Context getContext() {
		 if (mIsFragment) {
			 return getActivity();
		 } else {
			 return mContext;
		 }
	}
	
	@Override
	public void onAttach(Activity activity) {
	    Log.v(TAG, "[onAttach]");
	    super.onAttach(activity);
  	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Log.v(TAG, "[onCreate]");
	    // Embedded mode skips the framework's onCreate; the host drives these callbacks itself.
	    if (mIsFragment) {
	    	super.onCreate(savedInstanceState);
	    }
	    
	    mIsInit = false;
	    mIsMultiWindow = false;
	    
	    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		int windowScreenWidth = metrics.widthPixels;
		int windowScreenHeight = metrics.heightPixels;
		
		Log.d(TAG, "[onCreate] metrics " + metrics.widthPixels + "x" + metrics.heightPixels);
		
		Configuration config = getContext().getResources().getConfiguration();
		int windowScreenWidthDp = (int)TypedValue.complexToDimensionPixelSize(config.screenWidthDp,  
			               getContext().getResources().getDisplayMetrics());
		int windowScreenHeightDp = (int)TypedValue.complexToDimensionPixelSize(config.screenHeightDp,  
				getContext().getResources().getDisplayMetrics());
		
		Log.d(TAG, "[onCreate] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
		
		// On API 13+, a configuration of exactly 480x640 dp whose converted sizes fall below the
		// real pixel size is taken as a multi-window host.
		if (Build.VERSION.SDK_INT >= 13) {
			// A multi-window app reports a 480x640 dp screen
			if (config.screenWidthDp == 480 && config.screenHeightDp == 640 &&
					windowScreenWidthDp < windowScreenWidth && windowScreenHeightDp < windowScreenHeight) {
			
				Log.d(TAG, "[onCreate] ### MULTIWINDOW_APP ###");
			
				mIsMultiWindow = true;
			}
		}
		
		// Fills mScreenWidth and mScreenHeight before initDataSource uses them to size tabs.
		updateOrientation();
		
		Log.d(TAG, "[onCreate] Window screensize " + mScreenWidth + "x" + mScreenHeight);
	}
	
	/**
	 * The flag is set to true even when registration was skipped, because it was already
	 * registered. The receiver is bound to getActivity() in both modes.
	 */
	private void registerMainIntentReceiver() {
		if (!mIsBroadcastListenerRegistered) {
			IntentFilter filter = new IntentFilter();
		    filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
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

	// Called whenever the fragment has to create a view from scratch
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "[onCreateView]");
		if (mIsFragment) {
			mRootView = null;
			return inflater.inflate(R.layout.fragment_prostudio, container, false);
		} else {
			mRootView = container;
			return inflater.inflate(R.layout.fragment_prostudio, container, false);
		}
	}
	
	// Called when the Activity has finished with its onCreate
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "[onActivityCreated]");
		
		if (mIsFragment) {
			super.onActivityCreated(savedInstanceState);
		}
		
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();
		
		// On API 13+ a smallest width of 600 dp or more counts as a tablet, split by orientation;
		// anything narrower is phone portrait. Below API 13 the field defaults stay, and embedded
		// mode is always treated as phone portrait.
		if (mIsFragment) {
			if (Build.VERSION.SDK_INT >= 13) {
				LAYOUT_TABLET_LANDSCAPE = false;
				LAYOUT_TABLET_PORTRAIT = false;
				LAYOUT_PHONE_PORTRAIT = false;
				
				Configuration config = getContext().getResources().getConfiguration();
				if (config.smallestScreenWidthDp >= 600) {
					if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
						LAYOUT_TABLET_PORTRAIT = true;
					} else {
						LAYOUT_TABLET_LANDSCAPE = true;
					}
				} else {
					LAYOUT_PHONE_PORTRAIT = true;
				}  
			}
		} else {
			LAYOUT_TABLET_LANDSCAPE = false;
			LAYOUT_TABLET_PORTRAIT = false;
			LAYOUT_PHONE_PORTRAIT = true;
		}

		if (mIsFragment) {
			try {
				// Any failure, such as a missing parent, is swallowed and leaves
				// mNowPlayingToolbar null. The revert item then falls back to the options menu.
				View parent = (View)getView().getParent().getParent();
				if (parent != null) {
					mNowPlayingToolbar = (Toolbar)parent.findViewById(R.id.nowplaying_toolbar);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		int position = 0;
		int tab = 0;
		// Recreation restores the working data from the static copies, when they are still held,
		// instead of reloading the profile, so edits survive an orientation change.
		if (savedInstanceState != null && SbxProfileMainCards.sProStudioEffectData1 != null) {
			mIsFirstStart = false;
			mIsChangingOrientation = true;

			// These keys are the ones onSaveInstanceState writes. Edit mode is restored only in
			// fragment mode, because the embedded revert frame is not yet looked up here.
			position = savedInstanceState.getInt("position", 0);
			tab = savedInstanceState.getInt("tab", 0);
			if (mIsFragment) {
				if (savedInstanceState.getBoolean("editmode", false)) {
					enterEditMode();
				}
			}

			// Reserved values
			mPrevEffectData = SbxProfileMainCards.sProStudioEffectData0;
			mCurEffectData = SbxProfileMainCards.sProStudioEffectData1;
			mRecycledCustomEffectData = SbxProfileMainCards.sProStudioEffectData2;
			mEffectDataDeviceName = SbxProfileMainCards.sProStudioDeviceName;
		} else { 
			// On a first start the snapshot is a copy of the selected profile. The working copy
			// gets an empty name, so save() compares it with the snapshot before writing. The
			// recycled copy keeps PersonalSound as it was, so revert() can restore that slot when
			// the user opened a different profile.
			mIsFirstStart = true;
			mIsChangingOrientation = false;

			position = SbxProfileMainCards.getSelectedPosition(getContext(), 0);
			tab = mCurTabPage;
			
			mPrevEffectData = SbxProfileMainCards.copyEffectData(SbxProfileMainCards.getEffectData(SbxProfileMainCards.getSelectedValue(getContext())));
			mCurEffectData = SbxProfileMainCards.copyEffectData(mPrevEffectData);
			mCurEffectData.mName = "";
			mRecycledCustomEffectData = 
					SbxProfileMainCards.copyEffectData(SbxProfileMainCards.getEffectData("PersonalSound"));
			mEffectDataDeviceName = mDevice.NAME;
			
			// Kept for restoring after an orientation change
			SbxProfileMainCards.sProStudioEffectData0 = mPrevEffectData;
			SbxProfileMainCards.sProStudioEffectData1 = mCurEffectData;
			SbxProfileMainCards.sProStudioEffectData2 = mRecycledCustomEffectData;
			SbxProfileMainCards.sProStudioDeviceName = mEffectDataDeviceName;
		}
		
		// The two branches bind the same IDs, from getView() or from mRootView; an ID added to one
		// must be added to the other.
		if (mIsFragment) {
			mEQSub1 = getView().findViewById(R.id.eqSub1);
			mEQSub2 = getView().findViewById(R.id.eqSub2);
			
			mViewPagerTabStripBg = (ImageView)getView().findViewById(R.id.pager_tab_strip_bg);
			mViewPagerTabStrip = (PagerSlidingTabStrip)getView().findViewById(R.id.pager_tab_strip);
			mViewPager = (ViewPagerChild)getView().findViewById(R.id.pager);

			mEqTabPage = (LinearLayout)getView().findViewById(R.id.prostudio_eq_tabpage);
			mCrystalizerTabPage = (FrameLayout)getView().findViewById(R.id.prostudio_crystalizer_tabpage);
			mSurroundTabPage = (FrameLayout)getView().findViewById(R.id.prostudio_surround_tabpage);
			mDialogPlusTabPage = (FrameLayout)getView().findViewById(R.id.prostudio_dialogplus_tabpage);

			mBassSlider = (SlideSeekBarView)getView().findViewById(R.id.prostudio_bass);
			mTrebleSlider = (SlideSeekBarView)getView().findViewById(R.id.prostudio_treble);
			mBassMinTextView = (TextView)getView().findViewById(R.id.prostudio_bass_min);
			mBassMaxTextView = (TextView)getView().findViewById(R.id.prostudio_bass_max);
			mTrebleMinTextView = (TextView)getView().findViewById(R.id.prostudio_treble_min);
			mTrebleMaxTextView = (TextView)getView().findViewById(R.id.prostudio_treble_max);

			mCrystalizerSlider = (DialSeekBarView)getView().findViewById(R.id.prostudio_crystalizer);
			mSurroundSlider = (DialSeekBarView)getView().findViewById(R.id.prostudio_surround);
			mDialogPlusSlider = (DialSeekBarView)getView().findViewById(R.id.prostudio_dialogplus);
			
			mCrystalizerValueView = (TextView)getView().findViewById(R.id.prostudio_crystalizer_value);
			mCrystalizerValue2View = (TextView)getView().findViewById(R.id.prostudio_crystalizer_value2);
			mSurroundValueView = (TextView)getView().findViewById(R.id.prostudio_surround_value);
			mSurroundValue2View = (TextView)getView().findViewById(R.id.prostudio_surround_value2);
			mDialogPlusValueView = (TextView)getView().findViewById(R.id.prostudio_dialogplus_value);
			mDialogPlusValue2View = (TextView)getView().findViewById(R.id.prostudio_dialogplus_value2);

			mEqGraphView = (EQView)getView().findViewById(R.id.prostudio_eq_graph);
			mEqSpinner = (Spinner)getView().findViewById(R.id.prostudio_eq_spinner);	
			mVoicingList = (RecyclerView) getView().findViewById(R.id.voicing_list);
			
			mRevertFrame = getView().findViewById(R.id.revert_frame);
			mRevertButton = (Button)getView().findViewById(R.id.revert_button);
			
			// Selecting these labels lets a marquee ellipsize, if the layout sets one, scroll
			// without focus.
			TextView textView = (TextView)getView().findViewById(R.id.prostudio_crystalizer_text);
			if (textView != null)
				textView.setSelected(true);
			
			textView = (TextView)getView().findViewById(R.id.prostudio_surround_text);
			if (textView != null)
				textView.setSelected(true);
			
			textView = (TextView)getView().findViewById(R.id.prostudio_dialogplus_text);
			if (textView != null)
				textView.setSelected(true);
			
		} else {
			mEQSub1 = mRootView.findViewById(R.id.eqSub1);
			mEQSub2 = mRootView.findViewById(R.id.eqSub2);
			
			mViewPagerTabStripBg = (ImageView)mRootView.findViewById(R.id.pager_tab_strip_bg);
			mViewPagerTabStrip = (PagerSlidingTabStrip)mRootView.findViewById(R.id.pager_tab_strip);
			mViewPager = (ViewPagerChild)mRootView.findViewById(R.id.pager);

			mEqTabPage = (LinearLayout)mRootView.findViewById(R.id.prostudio_eq_tabpage);
			mCrystalizerTabPage = (FrameLayout)mRootView.findViewById(R.id.prostudio_crystalizer_tabpage);
			mSurroundTabPage = (FrameLayout)mRootView.findViewById(R.id.prostudio_surround_tabpage);
			mDialogPlusTabPage = (FrameLayout)mRootView.findViewById(R.id.prostudio_dialogplus_tabpage);

			mBassSlider = (SlideSeekBarView)mRootView.findViewById(R.id.prostudio_bass);
			mTrebleSlider = (SlideSeekBarView)mRootView.findViewById(R.id.prostudio_treble);
			mBassMinTextView = (TextView)mRootView.findViewById(R.id.prostudio_bass_min);
			mBassMaxTextView = (TextView)mRootView.findViewById(R.id.prostudio_bass_max);
			mTrebleMinTextView = (TextView)mRootView.findViewById(R.id.prostudio_treble_min);
			mTrebleMaxTextView = (TextView)mRootView.findViewById(R.id.prostudio_treble_max);

			mCrystalizerSlider = (DialSeekBarView)mRootView.findViewById(R.id.prostudio_crystalizer);
			mSurroundSlider = (DialSeekBarView)mRootView.findViewById(R.id.prostudio_surround);
			mDialogPlusSlider = (DialSeekBarView)mRootView.findViewById(R.id.prostudio_dialogplus);
			
			mCrystalizerValueView = (TextView)mRootView.findViewById(R.id.prostudio_crystalizer_value);
			mCrystalizerValue2View = (TextView)mRootView.findViewById(R.id.prostudio_crystalizer_value2);
			mSurroundValueView = (TextView)mRootView.findViewById(R.id.prostudio_surround_value);
			mSurroundValue2View = (TextView)mRootView.findViewById(R.id.prostudio_surround_value2);
			mDialogPlusValueView = (TextView)mRootView.findViewById(R.id.prostudio_dialogplus_value);
			mDialogPlusValue2View = (TextView)mRootView.findViewById(R.id.prostudio_dialogplus_value2);

			mEqGraphView = (EQView)mRootView.findViewById(R.id.prostudio_eq_graph);
			mEqSpinner = (Spinner)mRootView.findViewById(R.id.prostudio_eq_spinner);	
			
			mVoicingList = (RecyclerView) mRootView.findViewById(R.id.voicing_list);
			
			mRevertFrame = mRootView.findViewById(R.id.revert_frame);
			mRevertButton = (Button)mRootView.findViewById(R.id.revert_button);
			
			TextView textView = (TextView)mRootView.findViewById(R.id.prostudio_crystalizer_text);
			if (textView != null)
				textView.setSelected(true);
			
			textView = (TextView)mRootView.findViewById(R.id.prostudio_surround_text);
			if (textView != null)
				textView.setSelected(true);
			
			textView = (TextView)mRootView.findViewById(R.id.prostudio_dialogplus_text);
			if (textView != null)
				textView.setSelected(true);
		}
		
		// Two columns, each voicing item taking one span.
		if (mVoicingList != null) {
	        int spanCount = 2;
	        lLayout = new GridLayoutManager(mContext, spanCount);
	        
	        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
	            @Override
	            public int getSpanSize(int position) {
	                return 1;
	            }
	        });
	        
	        mVoicingList.setHasFixedSize(true);
	        mVoicingList.setLayoutManager(lLayout);
	        
	        mVoicingListAdapter = new VoicingAdapter(mContext);
	        mVoicingList.setAdapter(mVoicingListAdapter);
		}
		
		if (mBassSlider != null) {
			mBassSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(View view, int progress, boolean fromUser) {
					// Only user drags are handled. setProgress calls from setValues or the graph
					// sync arrive with fromUser false and do not loop back.
					if (fromUser) {
						// With USE_HALF_STEP the slider counts half units, so progress 7 becomes
						// gain 3.5. The gain is clamped to ±MAXGAIN, and mBass is the gain as a
						// percentage of MAXGAIN: a gain of half MAXGAIN gives 50.
						float gain = (float)progress;
						if (EQView.USE_HALF_STEP) {
							gain = gain/2.0f;
						}

						if (gain > EQView.MAXGAIN)
							gain = EQView.MAXGAIN;
						if (gain < -EQView.MAXGAIN)
							gain = -EQView.MAXGAIN;
						
						float bass = (gain)*100.0f/EQView.MAXGAIN;
						// Repeated events with the same gain leave the dirty flag and stored data
						// alone.
						if (gain != mCurEffectData.mBassGain) {
							mIsDirty = true;
							mIsBassUsed = true;
							mCurEffectData.mBass = bass;
							mCurEffectData.mBassGain = gain;
							
							if (mBassValueView != null) {
								mBassValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mBassGain));
							}
							
							if (mEqGraphView != null) {
								// The graph reshapes its bands around the new bass gain. Its
								// resulting gains become the stored curve and the per-device
								// last-used custom EQ.
								mEqGraphView.setBassSyncGain(mCurEffectData.mBassGain, true);
								
								float[] gainList = mEqGraphView.getEQGains();
								mCurEffectData.mGraphEqGains = gainList.clone();
								
								mLastUsedCustomEQGain = gainList.clone();
								PreferencesUtils.setLastUsedCustomEQ(getContext(), mEffectDataDeviceName, mLastUsedCustomEQGain);
							}
						}
					}
				}
				
				@Override
				public void onTouchDown(View view) {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_SHOW_OVERLAY);
						mHandler.removeMessages(MSG_HIDE_OVERLAY);
						mHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
					}
					enableEQSub2();
				}

				@Override
				public void onStartTrackingTouch(View view) {
					if (mEqGraphView != null) {
						mEqGraphView.setBassTrebleRef();
						mEqGraphView.setShadow(false, true);
						mEqGraphView.setBassSync(true, true);
					}
				}

				@Override
				public void onStopTrackingTouch(View view) {
					if (mEqGraphView != null) {
						mEqGraphView.setShadow(true, true);
						mEqGraphView.setBassSync(false, true);
					}
					// If a named preset no longer matches its stored gains, the profile is
					// relabeled "CustomEQ" and the spinner reselected. The spinner listener sees a
					// name equal to mGraphEqName and does nothing, so only save() commits the
					// change.
					if (mCurEffectData.mGraphEqName != null && !mCurEffectData.mGraphEqName.equalsIgnoreCase("CustomEQ")) {
						float[] gains = SbxEqualizer.getEqGains(getContext(), SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
						if (gains != null && !Arrays.equals(gains, mCurEffectData.mGraphEqGains)) {
							mCurEffectData.mGraphEqName = "CustomEQ";
							mCurEffectData.mGraphEqMode = SbxEqualizer.getEqMode(getContext(), mCurEffectData.mGraphEqName);
							mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
							
							if (mEqSpinner != null) {
								mEqSpinner.setAdapter(mEqSpinnerAdapter);
								mEqSpinner.setSelection(SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
							}
						}	
					}
					
					save();
				}

				@Override
				public void onTouchUp(View view) {
					// The overlay stays up for one second after release before the fade chain
					// begins.
					if (mHandler != null) {
						mHandler.removeMessages(MSG_SHOW_OVERLAY);
						mHandler.removeMessages(MSG_HIDE_OVERLAY);
						mHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 1000);
					}
				}
			});
			// The cast applies before the doubling. With half steps the slider range is twice
			// MAXGAIN, matching the division by 2 in onProgressChanged.
			if (EQView.USE_HALF_STEP) {
				mBassSlider.setMaxValue((int)EQView.MAXGAIN*2, true);
			} else {
				mBassSlider.setMaxValue((int)EQView.MAXGAIN, true);
			}
			mBassSlider.setColor(0xFFFF0D74);
			mBassSlider.setSecondaryColor(0xFFE20F69);
			if (!mIsFragment) {
				mBassSlider.setCtrlPointResource(R.drawable.svg_slider_adjust);
			}
			
			// The range labels show ±MAXGAIN truncated to whole numbers.
			String minText = String.valueOf((int)-EQView.MAXGAIN);
			String maxText = String.valueOf((int)EQView.MAXGAIN);
			if (mBassMinTextView != null) {
				mBassMinTextView.setText(minText);
			}
			if (mBassMaxTextView != null) {
				mBassMaxTextView.setText(maxText);
			}
		}
		
		if (mTrebleSlider != null) {
			// Mirrors the bass listener for treble, including the CustomEQ relabel on release;
			// changes to one listener usually belong in both.
			mTrebleSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(View view, int progress, boolean fromUser) {
					if (fromUser) {
						float gain = (float)progress;
						if (EQView.USE_HALF_STEP) {
							gain = gain/2.0f;
						}

						if (gain > EQView.MAXGAIN)
							gain = EQView.MAXGAIN;
						if (gain < -EQView.MAXGAIN)
							gain = -EQView.MAXGAIN;
						
						float treble = (gain)*100.0f/EQView.MAXGAIN;
						if (gain != mCurEffectData.mTrebleGain) {
							mIsDirty = true;
							mIsTrebleUsed = true;
							mCurEffectData.mTreble = treble;
							mCurEffectData.mTrebleGain = gain;
							if (mTrebleValueView != null) {
								mTrebleValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mTrebleGain));
							}
							
							if (mEqGraphView != null) {
								mEqGraphView.setTrebleSyncGain(mCurEffectData.mTrebleGain, true);
								
								float[] gainList = mEqGraphView.getEQGains();
								mCurEffectData.mGraphEqGains = gainList.clone();
								
								mLastUsedCustomEQGain = gainList.clone();
								PreferencesUtils.setLastUsedCustomEQ(getContext(), mEffectDataDeviceName, mLastUsedCustomEQGain);
							}
						}
					}
				}
				
				@Override
				public void onTouchDown(View view) {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_SHOW_OVERLAY);
						mHandler.removeMessages(MSG_HIDE_OVERLAY);
						mHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
					}
					
					enableEQSub2();
				}

				@Override
				public void onStartTrackingTouch(View view) {
					if (mEqGraphView != null) {
						mEqGraphView.setBassTrebleRef();
						mEqGraphView.setShadow(false, true);
						mEqGraphView.setTrebleSync(true, true);
					}
				}

				@Override
				public void onStopTrackingTouch(View view) {
					if (mEqGraphView != null) {
						mEqGraphView.setShadow(true, true);
						mEqGraphView.setTrebleSync(false, true);
					}
					
					if (mCurEffectData.mGraphEqName != null && !mCurEffectData.mGraphEqName.equalsIgnoreCase("CustomEQ")) {
						float[] gains = SbxEqualizer.getEqGains(getContext(), SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
						if (gains != null && !Arrays.equals(gains, mCurEffectData.mGraphEqGains)) {
							mCurEffectData.mGraphEqName = "CustomEQ";
							mCurEffectData.mGraphEqMode = SbxEqualizer.getEqMode(getContext(), mCurEffectData.mGraphEqName);
							mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
							
							if (mEqSpinner != null) {
								mEqSpinner.setAdapter(mEqSpinnerAdapter);
								mEqSpinner.setSelection(SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
							}
						}	
					}

					save();
				}

				@Override
				public void onTouchUp(View view) {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_SHOW_OVERLAY);
						mHandler.removeMessages(MSG_HIDE_OVERLAY);
						mHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 1000);
					}
				}
			});
			
			if (EQView.USE_HALF_STEP) {
				mTrebleSlider.setMaxValue((int)EQView.MAXGAIN*2, true);
			} else {
				mTrebleSlider.setMaxValue((int)EQView.MAXGAIN, true);
			}
			mTrebleSlider.setColor(0xFF00FFFF);
			mTrebleSlider.setSecondaryColor(0xFF03E7E8);
			if (!mIsFragment) {
				mTrebleSlider.setCtrlPointResource(R.drawable.svg_slider_adjust);
			}
			
			String minText = String.valueOf((int)-EQView.MAXGAIN);
			String maxText = String.valueOf((int)EQView.MAXGAIN);
			if (mTrebleMinTextView != null) {
				mTrebleMinTextView.setText(minText);
			}
			if (mTrebleMaxTextView != null) {
				mTrebleMaxTextView.setText(maxText);
			}
		}
		
		if (mCrystalizerSlider != null) {
			mCrystalizerSlider.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
				// STEPS holds the two thresholds that split progress 0..100 into three levels.
				// onStartTrackingTouch replaces it for each drag, and a primary-dial event swaps
				// in the even thirds of STEPS2 for the rest of that drag.
				private int[] STEPS = new int[]{0, 33, 66};
				private int[] STEPS2 = new int[]{0, 33, 66};
				
				@Override
				public void onProgressChanged(View view, int progress, boolean fromUser, boolean useSecondaryDial) {
					if (fromUser) {
						float level = 0.0f;
						
						float value = progress;
						
						if (value > 100.0f)
							value = 100.0f;
						if (value < 0.0f)
							value = 0.0f;
						
						if (!useSecondaryDial) {
							STEPS = STEPS2;
						}
						
						// Level 0, 0.65 or 0.80. For example, with thresholds {0, 33, 66}, a
						// progress of 50 lies between 33 and 66, so the level is 0.65 and the
						// label reads "1".
						if (value < STEPS[1])
							level = 0.0f;
						else if (value < STEPS[2])
							level = 0.65f;
						else
							level = 0.80f;
						
						// Crystalizer counts as enabled whenever the level is above zero.
						if (level != mCurEffectData.mCrystalizerLevel) {
							mIsDirty = true;
							mCurEffectData.mCrystalizerLevel = level;
							mCurEffectData.mIsCrystalizerEnabled = (level > 0) ? true : false;
							if (mCrystalizerValueView != null) {
								if (value < STEPS[1]) {
									if (mCrystalizerSlider != null) {
										mCrystalizerSlider.setColor(0xFF25A5A7);
									}
									
									mCrystalizerValueView.setText("0");
									if (mCrystalizerValue2View != null) {
										mCrystalizerValue2View.setText(R.string.crystalizer_0);
									}
								} else if (value < STEPS[2]) {
									if (mCrystalizerSlider != null) {
										mCrystalizerSlider.setColor(0xFF2ABCBE);
									}
									
									mCrystalizerValueView.setText("1");
									if (mCrystalizerValue2View != null) {
										mCrystalizerValue2View.setText(R.string.crystalizer_1);
									}
								} else {
									if (mCrystalizerSlider != null) {
										mCrystalizerSlider.setColor(0xFF30D4D7);
									}
									
									mCrystalizerValueView.setText("2");
									if (mCrystalizerValue2View != null) {
										mCrystalizerValue2View.setText(R.string.crystalizer_2);
									}
								}
							}
						}
					}
				}
				
				@Override
				public void onTouchDown(View view) {}
				
				@Override
				public void onTouchUp(View view) {}
				
				@Override
				public void onStartTrackingTouch(View view) {
					// Thresholds depend on the level at drag start. From the middle level (0.65
					// becomes 65) they are {0, 42, 58}: the drag must pass below 42 to drop a
					// level or above 58 to rise.
					float level = mCurEffectData.mCrystalizerLevel*100;
					if (level < 65.0f) {
						STEPS = new int[]{0, 16, 58};
					} else if (level < 80.0f) {
						STEPS = new int[]{0, 42, 58};
					} else {
						STEPS = new int[]{0, 42, 84};
					}
				}

				@Override
				public void onStopTrackingTouch(View view) {
					// After saving, the dial snaps to 0, 50 or 100 for the stored level: 0.65
					// falls in the 65..80 band and snaps to 50.
					save();
					
					if (mCrystalizerSlider != null) {
						float progressValue = mCurEffectData.mCrystalizerLevel*100;
						float secondaryValue = mCurEffectData.mCrystalizerLevel*100;
						if (progressValue < 65) {
							progressValue = 0;
							secondaryValue = 0;
						} else if (progressValue < 80) {
							progressValue = 50;
							secondaryValue = 50;
						} else {
							progressValue = 100;
							secondaryValue = 100;
						}
				
						mCrystalizerSlider.setProgress((int)progressValue, (int)secondaryValue, true);
					}
				}
			});
			
			mCrystalizerSlider.setMaxValue(100);	
			mCrystalizerSlider.setColor(0xFF00B4FF);
			if (!mIsFragment) {
				mCrystalizerSlider.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
				mCrystalizerSlider.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
			}
		}
		
		if (mSurroundSlider != null) {
			// Same three-step dial as crystalizer. Here the steps set surround strength to 0, 0.33
			// or 0.66 and mode to 0, 1 or 2, and the strength alone decides whether surround is
			// enabled.
			mSurroundSlider.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
				private int[] STEPS = new int[]{0, 33, 66};
				private int[] STEPS2 = new int[]{0, 33, 66};
				
				@Override
				public void onProgressChanged(View view, int progress, boolean fromUser, boolean useSecondaryDial) {
					if (fromUser) {
						float strength = 0.0f;
						float mode = 0.0f;
						
						float value = progress;
						
						if (value > 100.0f)
							value = 100.0f;
						if (value < 0.0f)
							value = 0.0f;

						if (!useSecondaryDial) {
							STEPS = STEPS2;
						}

						if (value < STEPS[1]) {
							strength = 0.0f;
							mode = 0.0f;
						} else if (value < STEPS[2]) {
							strength = 0.33f;
							mode = 1.0f;
						} else {
							strength = 0.66f;
							mode = 2.0f;
						}
						
						if (strength != mCurEffectData.mSurroundStrength) {
							mIsDirty = true;
							mCurEffectData.mSurroundStrength = strength;
							mCurEffectData.mSurroundMode = mode;
							
							mCurEffectData.mIsSurroundEnabled = (strength > 0) ? true : false;
							
							if (mSurroundValueView != null) {
								if (value < STEPS[1]) {
									if (mSurroundSlider != null) {
										mSurroundSlider.setColor(0xFF25A5A7);
									}
									
									mSurroundValueView.setText("0"); 
									if (mSurroundValue2View != null) {
										mSurroundValue2View.setText(R.string.surround_0);
									}
								} else if (value < STEPS[2]) {
									if (mSurroundSlider != null) {
										mSurroundSlider.setColor(0xFF2ABCBE);
									}
									
									mSurroundValueView.setText("1"); 
									if (mSurroundValue2View != null) {
										mSurroundValue2View.setText(R.string.surround_1);
									}
								} else {
									if (mSurroundSlider != null) {
										mSurroundSlider.setColor(0xFF30D4D7);
									}
									
									mSurroundValueView.setText("2");
									if (mSurroundValue2View != null) {
										mSurroundValue2View.setText(R.string.surround_2); 
									}
								}
							}
						}
					}
				}
				
				@Override
				public void onTouchDown(View view) {}
				
				@Override
				public void onTouchUp(View view) {}
				
				@Override
				public void onStartTrackingTouch(View view) {
					// The start thresholds use the strength as a percentage. 0.33 lands on 33,
					// which is not below 33, so a drag from the middle step uses {0, 42, 58}.
					float strength = mCurEffectData.mSurroundStrength*100;
					if (strength < 33.0f) {
						STEPS = new int[]{0, 16, 58};
					} else if (strength < 66.0f) {
						STEPS = new int[]{0, 42, 58};
					} else {
						STEPS = new int[]{0, 42, 84};
					}
				}

				@Override
				public void onStopTrackingTouch(View view) {
					save();
					
					if (mSurroundSlider != null) {
						// Snaps to 0, 50 or 100; the strengths 0.33 and 0.66 map to 50 and 100.
						float progressValue = mCurEffectData.mSurroundStrength*100;
						float secondaryValue = mCurEffectData.mSurroundStrength*100;
						if (progressValue < 33) {
							progressValue = 0;
							secondaryValue = 0;
						} else if (progressValue < 66) {
							progressValue = 50;
							secondaryValue = 50;
						}else {
							progressValue = 100;
							secondaryValue = 100;
						}
				
						mSurroundSlider.setProgress((int)progressValue, (int)secondaryValue, true);
					}
				}
			});
			
			mSurroundSlider.setMaxValue(100);	
			mSurroundSlider.setColor(0xFF35EBEE);
			if (!mIsFragment) {
				mSurroundSlider.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
				mSurroundSlider.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
			}
		}
		
		if (mDialogPlusSlider != null) {
			// Same three-step dial for dialog plus, with strengths 0, 0.5 and 1.0.
			mDialogPlusSlider.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
				private int[] STEPS = new int[]{0, 33, 66};
				private int[] STEPS2 = new int[]{0, 33, 66};
				
				@Override
				public void onProgressChanged(View view, int progress, boolean fromUser, boolean useSecondaryDial) {
					if (fromUser) {
						float strength = 0.0f;
						
						float value = progress;
						
						if (value > 100.0f)
							value = 100.0f;
						if (value < 0.0f)
							value = 0.0f;

						if (!useSecondaryDial) {
							STEPS = STEPS2;
						}

						if (value < STEPS[1]) {
							strength = 0.0f;
						} else if (value < STEPS[2]) {
							strength = 0.50f;
						} else {
							strength = 1.0f;
						}
						
						if (strength != mCurEffectData.mDialogPlusStrength) {
							mIsDirty = true;
							mCurEffectData.mDialogPlusStrength = strength;
							mCurEffectData.mIsDialogPlusEnabled = (strength > 0) ? true : false;
							
							if (mDialogPlusValueView != null) {
								if (value < STEPS[1]) {
									mDialogPlusSlider.setColor(0xFF00628C);
									mDialogPlusValueView.setText("0"); 
									if (mDialogPlusValue2View != null) {
										mDialogPlusValue2View.setText(R.string.dialogplus_0);
									}
								} else if (value < STEPS[2]) {
									mDialogPlusSlider.setColor(0xFF0086BF);
									mDialogPlusValueView.setText("1"); 
									if (mDialogPlusValue2View != null) {
										mDialogPlusValue2View.setText(R.string.dialogplus_1);
									}
								} else {
									mDialogPlusSlider.setColor(0xFF0098D9);
									mDialogPlusValueView.setText("2"); 
									if (mDialogPlusValue2View != null) {
										mDialogPlusValue2View.setText(R.string.dialogplus_2);
									}
								}
							}
						}
					}
				}
				
				@Override
				public void onTouchDown(View view) {}
				
				@Override
				public void onTouchUp(View view) {}
				
				@Override
				public void onStartTrackingTouch(View view) {
					float strength = mCurEffectData.mDialogPlusStrength*100;
					if (strength < 50.0f) {
						STEPS = new int[]{0, 16, 58};
					} else if (strength < 100.0f) {
						STEPS = new int[]{0, 42, 58};
					} else {
						STEPS = new int[]{0, 42, 84};
					}
				}

				@Override
				public void onStopTrackingTouch(View view) {
					save();
					
					if (mDialogPlusSlider != null) {
						// Strength 0.5 gives 50 and snaps to the middle position; 1.0 gives 100
						// and snaps to the end.
						float progressValue = mCurEffectData.mDialogPlusStrength*100;
						float secondaryValue = mCurEffectData.mDialogPlusStrength*100;
						if (progressValue < 50) {
							progressValue = 0;
							secondaryValue = 0;
						} else if (progressValue < 100) {
							progressValue = 50;
							secondaryValue = 50;
						} else {
							progressValue = 100;
							secondaryValue = 100;
						}
						mDialogPlusSlider.setProgress((int)progressValue, (int)secondaryValue, true);
					}
				}
			});
			
			mDialogPlusSlider.setMaxValue(100);	
			mDialogPlusSlider.setColor(0xFF00B4FF);
			if (!mIsFragment) {
				mDialogPlusSlider.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
				mDialogPlusSlider.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
			}
		}
		
		if (mEqGraphView != null) {
			// Returning false leaves the touch to the graph itself. This listener only switches to
			// the EQ section when a touch ends.
			mEqGraphView.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View view, MotionEvent motionEvent) {
			    	if (motionEvent.getAction() == android.view.MotionEvent.ACTION_UP) {
			    		enableEQSub2();
					}
			    	return false;
			    }
			});
			
			mEqGraphView.setValueChangedListener(new EQView.ValueChangedListener() {
				
				@Override
				public void onEQValueChanged(View view, float previousValues[], float currentValues[], 
					boolean fromUser, boolean bassTrebleChange) {
					// Identical curves are ignored. Otherwise copies of the new gains become the
					// stored curve and the last-used custom EQ.
					if (currentValues != null && !Arrays.equals(currentValues, mCurEffectData.mGraphEqGains)) {
						mIsDirty = true;
						mIsEqUsed = true;
						mCurEffectData.mGraphEqGains = currentValues.clone();
						
						mLastUsedCustomEQGain = currentValues.clone();
						PreferencesUtils.setLastUsedCustomEQ(getContext(), mEffectDataDeviceName, mLastUsedCustomEQGain);
						
						if (mBassSlider != null) {
							// The graph derives bass and treble from its bands. They are clamped
							// and pushed into the sliders with setProgress, which reaches the
							// slider listeners with fromUser false, so nothing loops. With half
							// steps, a gain of 3.5 is sent as progress 7.
							float gain = mEqGraphView.getBassSyncGain();
							
							if (gain > EQView.MAXGAIN)
								gain = EQView.MAXGAIN;
							if (gain < -EQView.MAXGAIN)
								gain = -EQView.MAXGAIN;
							
							float bass = (gain)*100.0f/EQView.MAXGAIN;
							mCurEffectData.mBass = bass;
							mCurEffectData.mBassGain = gain;
							Log.d(TAG, "mCurEffectData.mBassGain " + mCurEffectData.mBassGain);
							
							if (EQView.USE_HALF_STEP) {
								mBassSlider.setProgress(Utils.roundUpInt(mCurEffectData.mBassGain*2));
							} else {
								mBassSlider.setProgress(Utils.roundDownInt(mCurEffectData.mBassGain));
							}
							
							if (mBassValueView != null) {
								mBassValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mBassGain));
							}
						}
						if (mTrebleSlider != null) {
							float gain = mEqGraphView.getTrebleSyncGain();
							
							if (gain > EQView.MAXGAIN)
								gain = EQView.MAXGAIN;
							if (gain < -EQView.MAXGAIN)
								gain = -EQView.MAXGAIN;
							
							float treble = (gain)*100.0f/EQView.MAXGAIN;
							mCurEffectData.mTreble = treble;
							mCurEffectData.mTrebleGain = gain;
							Log.d(TAG, "mCurEffectData.mTrebleGain " + mCurEffectData.mTrebleGain);
							
							if (EQView.USE_HALF_STEP) {
								mTrebleSlider.setProgress(Utils.roundUpInt(mCurEffectData.mTrebleGain*2));
							} else {
								mTrebleSlider.setProgress(Utils.roundDownInt(mCurEffectData.mTrebleGain));
							}
							
							if (mTrebleValueView != null) {
								mTrebleValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mTrebleGain));
							}
						}
					}
				}
				
				@Override
				public void onTouchDown(View view) {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_SHOW_OVERLAY);
						mHandler.removeMessages(MSG_HIDE_OVERLAY);
						mHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
					}
					
					enableEQSub2();
				}

				@Override
				public void onStartTrackingTouch(View view) {
				}

				@Override
				public void onStopTrackingTouch(View view) {
					// A null or "CustomEQ" name needs no relabel. A named preset whose stored
					// gains now differ becomes "CustomEQ", as in the slider release handlers.
					if (mCurEffectData.mGraphEqName == null || mCurEffectData.mGraphEqName.equalsIgnoreCase("CustomEQ")) {
						
					} else {
						float[] gains = SbxEqualizer.getEqGains(getContext(), SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
						if (gains != null && !Arrays.equals(gains, mCurEffectData.mGraphEqGains)) {
							mCurEffectData.mGraphEqName = "CustomEQ";
							mCurEffectData.mGraphEqMode = SbxEqualizer.getEqMode(getContext(), mCurEffectData.mGraphEqName);
							mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
							
							if (mEqSpinner != null) {
								mEqSpinner.setAdapter(mEqSpinnerAdapter);
								mEqSpinner.setSelection(SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
							}
						}	
					}
					
					save();
				}

				@Override
				public void onTouchUp(View view) {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_SHOW_OVERLAY);
						mHandler.removeMessages(MSG_HIDE_OVERLAY);
						mHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 1000);
					}
				}
			} );
		}
		
		if (mEqSpinner != null) {
			// In embedded mode the spinner's private mPopup field is read by reflection to cap the
			// drop-down at 240 dip. Throwable is caught so a missing field or a different popup
			// type just leaves the default height.
			if (!mIsFragment) {
				try {
					Field popup = Spinner.class.getDeclaredField("mPopup");
					popup.setAccessible(true);

					// Get private mPopup member variable and try cast to ListPopupWindow
					ListPopupWindow popupWindow = (ListPopupWindow) popup.get(mEqSpinner);

					// Limit the drop-down height
					popupWindow.setHeight((int)Utils.DIP(240));
				}
				catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
			
			// Each row shows the preset icon looked up from the tag at its position. Text size
			// comes from a dimension in fragment mode and is 15 sp when embedded.
			mEqSpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.eq_spinner_view, 
					android.R.id.text1, SbxEqualizer.VALUES_STR) {
				@Override 
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					
					if (v != null) {
						TextView text1 = (TextView)v.findViewById(android.R.id.text1);
						if (text1 != null) {
							if (mIsFragment) {
								text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
										getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
							} else {
								text1.setTextSize(15.0f);
							}
						}
						
						ImageView imageView = (ImageView)v.findViewById(R.id.spinner_icon);
						if (imageView != null) {
							imageView.setImageResource(SbxEqualizer.getEqSpinnerIcon(getContext(), SbxEqualizer.getTagFromPosition(getContext(), position)));
						}
					}
					
					return v;
				}
				
				@Override 
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					if (v != null) {
						if (v instanceof TextView) {
							TextView text1 = (TextView)v;
							
							text1.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
							text1.setBackgroundResource(R.drawable.list_item_highlight);
					        text1.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL)); 
					        if (mIsFragment) {
								text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
										getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
							} else {
								text1.setTextSize(15.0f);
							}
					        text1.setShadowLayer(2.0f, 0.0f, 2.0f, 0x80000000);
						}
					}
					
					return v;
				}
			};
			
			mEqSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			mEqSpinner.setAdapter(mEqSpinnerAdapter);
			mEqSpinner.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View view, MotionEvent motionEvent) {
			    	// Touching the spinner switches to the EQ section before the drop-down opens.
			    	if (motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			    		enableEQSub2();
					}
			    	return false;
			    }
			});
			mEqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    // This also fires for programmatic setSelection calls. The name comparison turns
			    // reselecting the current preset into a no-op, so only a real change marks the
			    // data dirty and saves.
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	Log.d(TAG, "[onItemSelected] " + parent.getItemAtPosition(position).toString() + " pos :" + 
			    			String.valueOf(position));
			    	
			    	String equalizerPresetName = SbxEqualizer.getTagFromPosition(getContext(), position);
			    	if (equalizerPresetName == null) {
			    		return;
			    	}
			    	
			        if (!equalizerPresetName.equalsIgnoreCase(mCurEffectData.mGraphEqName)) {
			        	mIsDirty = true;
			    		mIsEqUsed = true;
			    		
			    		float[] gains = null;
			    		// Named presets take their stored gains. "CustomEQ" restores the last
			    		// curve saved for this device, and bass and treble are read straight from
			    		// its bands at BASS_INDEX and TREBLE_INDEX.
			    		if (equalizerPresetName == null || !equalizerPresetName.equalsIgnoreCase("CustomEQ")) {
			    			gains = SbxEqualizer.getEqGains(getContext(), position);
			    		} else {
			    			mLastUsedCustomEQGain = PreferencesUtils.getLastUsedCustomEQ(getContext(), mEffectDataDeviceName);
			    			gains = mLastUsedCustomEQGain.clone();
			    			
			    			mCurEffectData.mBassGain = gains[EQView.BASS_INDEX];
							mCurEffectData.mTrebleGain = gains[EQView.TREBLE_INDEX];
			    			mCurEffectData.mBass = (gains[EQView.BASS_INDEX])*100.0f/EQView.MAXGAIN;
							mCurEffectData.mTreble = (gains[EQView.TREBLE_INDEX])*100.0f/EQView.MAXGAIN;
			    		}
			    		mCurEffectData.mGraphEqGains = gains.clone();
			    		mCurEffectData.mGraphEqName = equalizerPresetName; 
			    		mCurEffectData.mGraphEqMode = SbxEqualizer.getEqMode(getContext(), mCurEffectData.mGraphEqName);
			    		mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
			    		
			    		reloadView();
			    		
			    		// The graph gets the new curve first, so the bass and treble sync gains
			    		// read back below match the chosen preset.
			    		if (mEqGraphView != null) {
			    			mEqGraphView.setEQGains(gains, true);
			    		}

			    		if (mBassSlider != null) {
							float gain = mEqGraphView.getBassSyncGain();
							
							if (gain > EQView.MAXGAIN)
								gain = EQView.MAXGAIN;
							if (gain < -EQView.MAXGAIN)
								gain = -EQView.MAXGAIN;
							
							float bass = (gain)*100.0f/EQView.MAXGAIN;
							mCurEffectData.mBass = bass;
							mCurEffectData.mBassGain = gain;
							Log.d(TAG, "Spinner mCurEffectData.mBassGain " + mCurEffectData.mBassGain);
							
							if (EQView.USE_HALF_STEP) {
								mBassSlider.setProgress(Utils.roundUpInt(mCurEffectData.mBassGain*2));
							} else {
								mBassSlider.setProgress(Utils.roundDownInt(mCurEffectData.mBassGain));
							}
							
							if (mBassValueView != null) {
								mBassValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mBassGain));
							}
						}
						if (mTrebleSlider != null) {
							float gain = mEqGraphView.getTrebleSyncGain();
							
							if (gain > EQView.MAXGAIN)
								gain = EQView.MAXGAIN;
							if (gain < -EQView.MAXGAIN)
								gain = -EQView.MAXGAIN;
							
							float treble = (gain)*100.0f/EQView.MAXGAIN;
							mCurEffectData.mTreble = treble;
							mCurEffectData.mTrebleGain = gain;
							Log.d(TAG, "Spinner mCurEffectData.mTrebleGain " + mCurEffectData.mTrebleGain);
							
							if (EQView.USE_HALF_STEP) {
								mTrebleSlider.setProgress(Utils.roundUpInt(mCurEffectData.mTrebleGain*2));
							} else {
								mTrebleSlider.setProgress(Utils.roundDownInt(mCurEffectData.mTrebleGain));
							}
							
							if (mTrebleValueView != null) {
								mTrebleValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mTrebleGain));
							}
						}
			    		
			    		save();
			        }
			    }
			    public void onNothingSelected(AdapterView<?> parent) {
			    	
			    }
			});
		}
		
		if (mRevertButton != null) {
			mRevertButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					revert();
				}
			});
		}
		
		// Widgets are filled only after every listener and the spinner adapter exist, so the
		// spinner selection has data to show.
		setValues(mCurEffectData);
	
		initDataSource(true);
		
		// A restored tab outside 0..TAB_COUNT-1 falls back to the EQ tab.
		if (tab < TAB_EQ || tab >= TAB_COUNT)
			tab = TAB_EQ;
		mPosition = position;
		setSelectedNavigationItem(tab);
		
		if (mIsFragment) {
			setHasOptionsMenu(true); 
		}
		
		try {
			// In edit mode the title is the personal sound string; otherwise it is the profile
			// name at the restored or selected position.
			if (mListener != null) {
				if (mIsEditMode) {
					mListener.onProStudioSetTitle(getContext().getResources().getString(R.string.personal_sound));
				} else {
					mListener.onProStudioSetTitle(SbxProfileMainCards.VALUES_STR.get(mPosition));
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		mIsInit = true;
		mIsFirstStart = false;
		mIsChangingOrientation = false;
	}
	
	/**
	 * Rebuilds the pager with a fresh adapter and sizes the tab strip. With the count fixed at 1,
	 * the strip and its background are hidden and the pager fills its parent. The init parameter
	 * does not change the behavior.
	 */
	private void initDataSource(boolean init) {
		Log.v(TAG, "[initDataSource]");
		
		if (mViewPager == null) {
			return;
		}
		
		mViewPagerTabCount = 1;
		mViewPager.setChildMode(false);
		mViewPager.setOffscreenPageLimit(mViewPagerTabCount);
		
		mViewPager.setAdapter(mViewPagerAdapter = new ViewPagerAdapter());
		
		if (mIsFragment) {
			if (mViewPagerTabStrip != null) {
				// Fragment mode uses 2/3 of the screen width in landscape and the full width
				// otherwise. Embedded mode walks up the parents to the first one with a width
				// above zero, defaulting to 410 dip. Tablets then take 3/5: 1920 px in landscape
				// gives 1280, then 768, divided by the tab count.
				int screenTabWidth = mViewPager.getWidth();
				
				if (mIsFragment) {
					if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						screenTabWidth = mScreenWidth*2/3;
					} else {
						screenTabWidth = mScreenWidth;
					}
				} else {
					screenTabWidth = (int)Utils.DIP(410.0f);
					
					try {
						View parentView = mViewPager;
						do { 
							if (parentView != null && parentView.getParent() instanceof View) {
								parentView = (View)parentView.getParent();
								
								if (parentView == null) {
									break;
								}
								
								int width = parentView.getWidth();
								if (width > 0) {
									screenTabWidth = width;
									break;
								}
							} else {
								break;
							}
						} while (true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
		        if (screenTabWidth > 0) {
		        	if (LAYOUT_TABLET_LANDSCAPE || LAYOUT_TABLET_PORTRAIT) {
		        		screenTabWidth = screenTabWidth * 3/5;
		        	}
		        	
		        	mViewPagerTabStrip.setTabMinWidth(screenTabWidth*1/mViewPagerTabCount);
		        }
				
				mViewPagerTabStrip.setOnPageChangeListener(
						mViewPagerOnPageChangeListener = new ViewPagerOnPageChangeListener());
				mViewPagerTabStrip.setViewPager(mViewPager);
			}
		} else {
			if (mViewPagerTabStrip != null) {
				int screenTabWidth = mViewPager.getWidth();
				
				if (mIsFragment) {
					if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						screenTabWidth = mScreenWidth*2/3;
					} else {
						screenTabWidth = mScreenWidth;
					}
				} else {
					screenTabWidth = (int)Utils.DIP(410.0f);
					
					try {
						View parentView = mViewPager;
						do { 
							if (parentView != null && parentView.getParent() instanceof View) {
								parentView = (View)parentView.getParent();
								
								if (parentView == null) {
									break;
								}
								
								int width = parentView.getWidth();
								if (width > 0) {
									screenTabWidth = width;
									break;
								}
							} else {
								break;
							}
						} while (true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
		        if (screenTabWidth > 0) {
		        	if (LAYOUT_TABLET_LANDSCAPE || LAYOUT_TABLET_PORTRAIT) {
		        		screenTabWidth = screenTabWidth * 3/5;
		        	}

		        	mViewPagerTabStrip.setTabMinWidth(screenTabWidth*1/mViewPagerTabCount);
		        }
				
				mViewPagerTabStrip.setOnPageChangeListener(
						mViewPagerOnPageChangeListener = new ViewPagerOnPageChangeListener());
				mViewPagerTabStrip.setViewPager(mViewPager);
			}
		}
		
		if (mViewPagerTabCount <= 1) {
			if (mViewPagerTabStrip != null) {
				mViewPagerTabStrip.setVisibility(View.GONE);
				// Clearing the field means later calls skip all tab strip setup and
				// notifyPageTabsChanged.
				mViewPagerTabStrip = null;
		    }
						
			if (mViewPagerTabStripBg != null) {
				mViewPagerTabStripBg.setVisibility(View.GONE);
		    }
			
			FrameLayout.LayoutParams params = 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
			params.topMargin = 0;
			mViewPager.setLayoutParams(params);
		} else {
			if (mViewPagerTabStrip != null) {
				mViewPagerTabStrip.setVisibility(View.VISIBLE);
			}
			if (mViewPagerTabStripBg != null) {
				mViewPagerTabStripBg.setVisibility(View.VISIBLE);
			}
			
			FrameLayout.LayoutParams params = 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
						
			// Utils.mMetrics is filled here if still null, before Utils.DIP is called for the 48
			// dip top margin.
			if (Utils.mMetrics == null)
				Utils.mMetrics = getResources().getDisplayMetrics();
			params.topMargin = (int)Utils.DIP(48.0f);
			mViewPager.setLayoutParams(params);
		}
	}
	
	/**
	 * Pushes effect data into every widget without firing user paths, since setProgress calls
	 * arrive with fromUser false. Bass and treble are read from mCurEffectData and the rest from
	 * effectData; every call in this class passes mCurEffectData.
	 */
	private void setValues(SoundProfileEffectData effectData) {
		if (mBassSlider != null) {
			Log.d(TAG, "SetValue mCurEffectData.mBassGain " + mCurEffectData.mBassGain);
			if (EQView.USE_HALF_STEP) {
				mBassSlider.setProgress(Utils.roundUpInt(mCurEffectData.mBassGain*2));
			} else {
				mBassSlider.setProgress(Utils.roundDownInt(mCurEffectData.mBassGain));
			}
			if (mBassValueView != null) {
				mBassValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mBassGain));
			}
		}
		
		if (mTrebleSlider != null) {
			Log.d(TAG, "SetValue mCurEffectData.mTrebleGain " + mCurEffectData.mTrebleGain);
			if (EQView.USE_HALF_STEP) {
				mTrebleSlider.setProgress(Utils.roundUpInt(mCurEffectData.mTrebleGain*2));
			} else {
				mTrebleSlider.setProgress(Utils.roundDownInt(mCurEffectData.mTrebleGain));
			}
			if (mTrebleValueView != null) {
				mTrebleValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mTrebleGain));
			}
		}
		
		if (mCrystalizerSlider != null) {
			float level = effectData.mCrystalizerLevel*100;
			float progressValue = effectData.mCrystalizerLevel*100;
			float secondaryValue = effectData.mCrystalizerLevel*100;
			// The crystalizer dial snaps to 0 below level 65, to 50 below 80, and to 100 above
			// that. The label then uses 33 and 66, so the stored levels 0, 0.65 and 0.80 read "0",
			// "1" and "2".
			if (progressValue < 65) {
				progressValue = 0;
				secondaryValue = 0;
			} else if (progressValue < 80) {
				progressValue = 50;
				secondaryValue = 50;
			} else {
				progressValue = 100;
				secondaryValue = 100;
			}
	
			mCrystalizerSlider.setProgress((int)progressValue, (int)secondaryValue, false);
			if (mCrystalizerValueView != null) {
				if (level < 33) {
					if (mCrystalizerSlider != null) {
						mCrystalizerSlider.setColor(0xFF25A5A7);
					}
					
					mCrystalizerValueView.setText("0");
					if (mCrystalizerValue2View != null) {
						mCrystalizerValue2View.setText(R.string.crystalizer_0);
					}
				} else if (level < 66) {
					if (mCrystalizerSlider != null) {
						mCrystalizerSlider.setColor(0xFF2ABCBE);
					}
					
					mCrystalizerValueView.setText("1");
					if (mCrystalizerValue2View != null) {
						mCrystalizerValue2View.setText(R.string.crystalizer_1);
					}
				} else {
					if (mCrystalizerSlider != null) {
						mCrystalizerSlider.setColor(0xFF30D4D7);
					}
					
					mCrystalizerValueView.setText("2");
					if (mCrystalizerValue2View != null) {
						mCrystalizerValue2View.setText(R.string.crystalizer_2); 
					}
				}
			}
		}
		
		if (mSurroundSlider != null) {
			
			float progressValue = effectData.mSurroundStrength*100;
			float secondaryValue = effectData.mSurroundStrength*100;
			if (progressValue < 33) {
				progressValue = 0;
				secondaryValue = 0;
			} else if (progressValue < 66) {
				progressValue = 50;
				secondaryValue = 50;
			} else {
				progressValue = 100;
				secondaryValue = 100;
			}

			mSurroundSlider.setProgress((int)progressValue, (int)secondaryValue, false);
			if (mSurroundValueView != null) {
				if (progressValue < 33) {
					if (mSurroundSlider != null) {
						mSurroundSlider.setColor(0xFF25A5A7);
					}
					
					mSurroundValueView.setText("0");
					if (mSurroundValue2View != null) {
						mSurroundValue2View.setText(R.string.surround_0);
					}
				} else if (progressValue < 66) {
					if (mSurroundSlider != null) {
						mSurroundSlider.setColor(0xFF2ABCBE);
					}
					
					mSurroundValueView.setText("1");
					if (mSurroundValue2View != null) {
						mSurroundValue2View.setText(R.string.surround_1);
					}
				} else {
					if (mSurroundSlider != null) {
						mSurroundSlider.setColor(0xFF30D4D7);
					}
					
					mSurroundValueView.setText("2");
					if (mSurroundValue2View != null) {
						mSurroundValue2View.setText(R.string.surround_2); 
					}
				}
			}
		}
		
		if (mDialogPlusSlider != null) {
			
			float progressValue = effectData.mDialogPlusStrength*100;
			float secondaryValue = effectData.mDialogPlusStrength*100;
			if (progressValue < 50) {
				progressValue = 0;
				secondaryValue = 0;
			} else if (progressValue < 100) {
				progressValue = 50;
				secondaryValue = 50;
			} else {
				progressValue = 100;
				secondaryValue = 100;
			}

			mDialogPlusSlider.setProgress((int)progressValue, (int)secondaryValue, false);
			if (mDialogPlusValueView != null) {
				if (progressValue < 50) {
					mDialogPlusSlider.setColor(0xFF00628C);
					mDialogPlusValueView.setText("0"); 
					if (mDialogPlusValue2View != null) {
						mDialogPlusValue2View.setText(R.string.dialogplus_0);
					}
				} else if (progressValue < 100) {
					mDialogPlusSlider.setColor(0xFF0086BF);
					mDialogPlusValueView.setText("1"); 
					if (mDialogPlusValue2View != null) {
						mDialogPlusValue2View.setText(R.string.dialogplus_1);
					}
				} else {
					mDialogPlusSlider.setColor(0xFF0098D9);
					mDialogPlusValueView.setText("2"); 
					if (mDialogPlusValue2View != null) {
						mDialogPlusValue2View.setText(R.string.dialogplus_2);
					}
				}
			}
		}
			
		if (mEqGraphView != null) {
			// Sync gains are set before the curve so the graph's bass and treble references match
			// the stored values.
			mEqGraphView.setBassSyncGain(effectData.mBassGain, false);
			mEqGraphView.setTrebleSyncGain(effectData.mTrebleGain, false);
			
			mEqGraphView.setEQGains(effectData.mGraphEqGains, true);
			for ( int i = 0; i < effectData.mGraphEqGains.length ; ++i ) {
				Log.d(TAG, "max [mGraphEqGains] " +  effectData.mGraphEqGains[i]);
			}
			
		}
		
		if (mEqSpinner != null) {
			// Resetting the adapter before setSelection rebuilds the rows. The selection listener
			// then finds the same preset name and does nothing.
			mEqSpinner.setAdapter(mEqSpinnerAdapter);
			
			mEqSpinner.setSelection(SbxEqualizer.getPosition(getContext(), effectData.mGraphEqName));
		}
	}
	
	/**
	 * Undoes every save made since the screen opened. If the profile was PersonalSound, its
	 * snapshot goes back into the custom slot and stays selected. Otherwise the slot gets the
	 * recycled copy of the old personal data and the original profile is reselected. Either way
	 * the working copy is rebuilt from the snapshot with an empty name, flags clear and edit mode
	 * ends.
	 */
	private void revert() {
		// Revert to oldValue
		if (mPrevEffectData != null && mPrevEffectData.mName != null) {
			Log.d(TAG, "first ");
			if (mPrevEffectData.mName.equalsIgnoreCase("PersonalSound")) {
				Log.d(TAG, "second ");
				Log.d(TAG, "mDevice.EQ_ENABLED " + mDevice.EQ_ENABLED + " mPrevEffectData.mEqEnable " + mPrevEffectData.mEqEnable);
				
				PreferencesUtils.setCustom(getContext(), 0, mEffectDataDeviceName, mPrevEffectData);
				SpeakerSoundProfileEffects.loadEffects(getContext());
				
				SbxProfileMainCards.loadValues(getContext());
				SbxProfileMainCards.setSelectedValue(getContext(), "PersonalSound");
				SbxProfileMainCards.commitEffect(getContext(), "PersonalSound");
				// The static dirty flag tells other screens the personal profile changed.
				SbxProfileMainCards.sIsProStudioEffectDataDirty = true;
			} else {
				Log.d(TAG, "third");
				PreferencesUtils.setCustom(getContext(), 0, mEffectDataDeviceName, mRecycledCustomEffectData);
				SpeakerSoundProfileEffects.loadEffects(getContext());
				
				SbxProfileMainCards.loadValues(getContext());
				SbxProfileMainCards.setSelectedValue(getContext(), mPrevEffectData.mName);
				SbxProfileMainCards.commitEffect(getContext(), mPrevEffectData.mName);
			}
		}
		
		Log.d(TAG, "fourth ");
		
		mCurEffectData = SbxProfileMainCards.copyEffectData(mPrevEffectData);
		mCurEffectData.mName = "";
		SbxProfileMainCards.sProStudioEffectData1 = mCurEffectData;
		setValues(mCurEffectData);
		
		mIsDirty = false;
		mIsEqUsed = false;
		mIsBassUsed = false;
		mIsTrebleUsed = false;

		exitEditMode();
		
		reloadView();
		
		try {
			if (mListener != null) {
				mListener.onProStudioSetTitle(SbxProfileMainCards.VALUES_STR.get(mPosition));
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Commits the working copy as the personal profile when it is dirty. With no device connected,
	 * the edits are dropped and the widgets reset. A copy not yet named PersonalSound that equals
	 * the snapshot is not written. Once saved, the name is "PersonalSound", so later saves skip
	 * that comparison. mIsDirty is false on every exit.
	 */
	private void save() {
		if (mIsDirty) {
			if (!mDeviceManager.isDeviceConnected()) {
				mCurEffectData = SbxProfileMainCards.copyEffectData(mPrevEffectData);
				mCurEffectData.mName = "";
				SbxProfileMainCards.sProStudioEffectData1 = mCurEffectData;
				setValues(mCurEffectData);
				MainActivity.blinkBottomBar(getActivity());
				mIsDirty = false;
				return;
			}
			
			if ((mCurEffectData.mName == null || !mCurEffectData.mName.equalsIgnoreCase("PersonalSound"))
					&& SbxProfileMainCards.equalsToEffectData(mCurEffectData, mPrevEffectData)) {
				mIsDirty = false;
				return;
			}
			
			Log.d(TAG, "save() mCurEffectData.mEqPresetIndex " + mCurEffectData.mEqPresetIndex);
			for (int i = 0; i < mCurEffectData.mGraphEqGains.length; i++) {
				Log.d(TAG, "save() mCurEffectData.mGraphEqGains " + i + " " + mCurEffectData.mGraphEqGains[i]);
			}
			Log.d(TAG, "save() mCurEffectData.mRoar " + mCurEffectData.mRoar);
			Log.d(TAG, "save() mCurEffectData.mEqEnable " + mCurEffectData.mEqEnable);
			Log.d(TAG, "save() mEffectDataDeviceName " + mEffectDataDeviceName);
			
			mCurEffectData.mName = "PersonalSound";
			// Writes custom slot 0 under the device name, reloads effects and card values, then
			// selects and commits PersonalSound so the device gets the new settings.
			PreferencesUtils.setCustom(getContext(), 0, mEffectDataDeviceName, mCurEffectData);
			SpeakerSoundProfileEffects.loadEffects(getContext());
			
			SbxProfileMainCards.loadValues(getContext());
			SbxProfileMainCards.setSelectedValue(getContext(), "PersonalSound");
			SbxProfileMainCards.commitEffect(getContext(), "PersonalSound");
			SbxProfileMainCards.sIsProStudioEffectDataDirty = true;
			
			enterEditMode();
			
			try {
				// Indexes 0..63 are reported as voicing presets and 64..191 as EQ presets; any
				// other index sends nothing. Throwable is caught so a reporting failure never
				// blocks the save.
				if (mCurEffectData.mEqPresetIndex >= 0 && mCurEffectData.mEqPresetIndex <= 63) {
					AnalyticsUtils.sendVoicingPreset((SbxApplication)getActivity().getApplicationContext(), 0);
				} else if (mCurEffectData.mEqPresetIndex >= 64 && mCurEffectData.mEqPresetIndex <= 191) {
					AnalyticsUtils.sendEQPreset((SbxApplication)getActivity().getApplicationContext(), 0);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		mIsDirty = false;
	}

	/**
	 * Fragment mode only flips the flag and refreshes both menus. Embedded mode slides in the
	 * revert frame once: a running animation is ended first, the frame becomes visible at
	 * animation start, and the flag is set only on this path.
	 */
	public void enterEditMode() {
		if (mIsFragment) {
			mIsEditMode = true;
			prepareToolbarMenu();
			getActivity().invalidateOptionsMenu();
		} else {
			if (mRevertFrame != null) {
				if (mRevertFrame.getVisibility() != View.VISIBLE) {
					// Animator.isStarted exists from API 14; older versions check isRunning.
					if (Build.VERSION.SDK_INT >= 14) {
						if (mMenuAnim1 != null && mMenuAnim1.isStarted()) {
							mMenuAnim1.end();
						}
					} else {
						if (mMenuAnim1 != null && mMenuAnim1.isRunning()) {
							mMenuAnim1.end();
						}
					}
					mMenuAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.menu_slideup_fadein);
					mMenuAnim1.setStartDelay(0);
					mMenuAnim1.setTarget(mRevertFrame);
					mMenuAnim1.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							mRevertFrame.setVisibility(View.VISIBLE);
						}
			
						@Override
						public void onAnimationEnd(Animator animation) {
							mRevertFrame.setVisibility(View.VISIBLE);
							mMenuAnim1 = null;
						}
					});
					mMenuAnim1.start();
					mIsEditMode = true;
				}
			}
		}
	}

	/**
	 * The revert frame is hidden in either mode when it exists, ending any slide-in still running.
	 */
	public void exitEditMode() {
		if (mIsFragment) {
			mIsEditMode = false;
			prepareToolbarMenu();
			getActivity().invalidateOptionsMenu();
		} 
		
		if (mRevertFrame != null) {
			if (Build.VERSION.SDK_INT >= 14) {
				if (mMenuAnim1 != null && mMenuAnim1.isStarted()) {
					mMenuAnim1.end();
				}
			} else {
				if (mMenuAnim1 != null && mMenuAnim1.isRunning()) {
					mMenuAnim1.end();
				}
			}
			mRevertFrame.setVisibility(View.GONE);
			mIsEditMode = false;
		}
	}
	
	@Override
	public void onStart() {
		Log.v(TAG, "[onStart]");
		if (mIsFragment) {
			super.onStart();
		}
	}
	
	@Override
	public void onResume() {
	    Log.v(TAG, "[onResume]");
	    if (mIsFragment) {
	    	super.onResume();
	    }
	    
	    mDeviceManager = AppServices.getInstance().getDeviceManager();
	    mDevice = mDeviceManager.getDevice();
	    
	    // Overlay labels appear at full alpha on resume and fade only after the next touch on a
	    // slider or the graph ends.
	    if (mHandler != null) {
			mHandler.removeMessages(MSG_SHOW_OVERLAY);
			mHandler.removeMessages(MSG_HIDE_OVERLAY);
			mHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
		}
		
		// The receiver and toolbar menu are set up here and torn down in onPause, so they exist
		// only while the screen is resumed.
		registerMainIntentReceiver();
		createToolbarMenu();
		reloadView();
		
		try {
			AnalyticsUtils.sendScreenUsage((SbxApplication)getActivity().getApplicationContext(), "EQ and Voicing");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.v(TAG, "[onPause]");
	    if (mIsFragment) {
	    	super.onPause();
	    }

	    destroyToolbarMenu();
	    
	    unregisterMainIntentReceiver();
		
		mIsEqUsed = false;
		mIsBassUsed = false;
		mIsTrebleUsed = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", mPosition);
		outState.putInt("tab", mCurTabPage);
		// The bundle holds only the position, tab and mode flags. The effect data itself survives
		// through the static fields in SbxProfileMainCards.
		outState.putBoolean("actionmode", (mActionMode != null));
		outState.putBoolean("editmode", (mIsEditMode));
		Log.v(TAG, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		Log.v(TAG, "[onStop]");
		if (mIsFragment) {
			super.onStop();
		}

		if (mHandler != null) {
			// Clears every message code, which also stops a running overlay fade chain.
			for (int i = 0; i < MESSAGE_COUNT; i++) {
				mHandler.removeMessages(i);
			}
		}
		
		exitEditMode();
	}
	
	@Override
	public void onDestroyView() {
		Log.v(TAG, "[onDestroyView]");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		if (mHandler != null) {
			for (int i = 0; i < MESSAGE_COUNT; i++) {
				mHandler.removeMessages(i);
			}
		}
		
		exitEditMode();
		
		mRootView = null;
		mContext = null;
		Log.v(TAG, "[onDestroy]");
		if (mIsFragment) {
			super.onDestroy();
		}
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
		
		// The window size is recomputed for the new orientation. The pager is not rebuilt here.
		updateOrientation();
	}
	
	/**
	 * Fills mOrientation and the window size in pixels. An unchanged orientation is only logged
	 * and the sizes are still recomputed. On API 13+ the configuration dp sizes replace the
	 * metrics and are rounded: 360 dp at density 3 gives 1080 px.
	 */
	private void updateOrientation() {
		Configuration config = getContext().getResources().getConfiguration();
		if (mOrientation == config.orientation) {
			Log.d(TAG, "[updateOrientation] unchanged.");
		}
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		int windowScreenWidth = metrics.widthPixels;
		int windowScreenHeight = metrics.heightPixels;
		
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.v(TAG, "[updateOrientation] LANDSCAPE.");
			mOrientation = ORIENTATION_LANDSCAPE;
			
			mScreenWidth = windowScreenWidth;
			mScreenHeight = windowScreenHeight;
		} else { 
			Log.v(TAG, "[updateOrientation] PORTRAIT.");
			mOrientation = ORIENTATION_PORTRAIT;
			
			mScreenWidth = windowScreenWidth;
			mScreenHeight = windowScreenHeight;
		}

		if (Build.VERSION.SDK_INT >= 13) {
			if (config.screenWidthDp > 0 && config.screenHeightDp > 0) {
				mScreenWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, metrics) + 0.5f);
				mScreenHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, metrics) + 0.5f);
				
				Log.d(TAG, "[updateOrientation] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
			}
		}
	}
	
	public void setMainFragment(Fragment fragment) {
		mMainFragment = fragment;
	}
	
	@Override	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		// After inflating, the menu is prepared at once so the revert item's visibility matches
		// edit mode.
		super.onCreateOptionsMenu(menu, null);	
		inflater.inflate(R.menu.prostudio_actionmode, menu); 

		mActionMenu = menu;	
		if (mActionMenu != null) {
			onPrepareOptionsMenu(mActionMenu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (menu != null) {
			// The options-menu revert item shows only in edit mode and only when no toolbar
			// exists; with a toolbar, prepareToolbarMenu controls its copy.
			if (mIsEditMode && mNowPlayingToolbar == null) {
				MenuItem revertItem = menu.findItem(R.id.prostudio_revert);
				if (revertItem != null) {
					revertItem.setVisible(true);
				}
			} else {
				MenuItem revertItem = menu.findItem(R.id.prostudio_revert);
				if (revertItem != null) {
					revertItem.setVisible(false);
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
	    switch (id) {
	    	default:
	        	break;
	        case android.R.id.home:
	            break;
	        // Revert is consumed here. Home and other items go to the superclass.
	        case R.id.prostudio_revert:
	        	revert();
				return true;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called on each resume. destroyToolbarMenu clears the menu on pause, so inflating again does
	 * not duplicate items.
	 */
	public void createToolbarMenu() {
		if (mNowPlayingToolbar != null) {
			mNowPlayingToolbar.inflateMenu(R.menu.prostudio_actionmode);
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
				if (mIsEditMode) {
					MenuItem revertItem = menu.findItem(R.id.prostudio_revert);
					if (revertItem != null) {
						revertItem.setVisible(true);
					}
				} else {
					MenuItem revertItem = menu.findItem(R.id.prostudio_revert);
					if (revertItem != null) {
						revertItem.setVisible(false);
					}
				}
			}
		}
	}
	
	public void destroyToolbarMenu() {
		if (mNowPlayingToolbar != null) {
			mNowPlayingToolbar.setOnMenuItemClickListener(null);
			
			Menu menu = mNowPlayingToolbar.getMenu();
			if (menu != null) {
				menu.clear();
			}
		}
	}
	
	/**
	 * Only checks the menu info type and target; no items are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.v(TAG, "[onCreateContextMenu]");
	    AdapterView.AdapterContextMenuInfo info;
	    try {
	    	info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    } catch (ClassCastException e) {
	        Log.e(TAG, "bad menuInfo", e);
	        return;
	    }
	    
	    View target = v;
	    if (target == null) {
	    	Log.e(TAG, "[onCreateContextMenu] invalid item.");
	    	return;
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.v(TAG, "[onContextItemSelected]");
		if (item == null) {
			return false;
		}
		return false;
	}
	
	/**
	 * Public click hooks for the section headers: one re-enables the voicing section and the other
	 * the EQ section.
	 */
	public View.OnClickListener mEQSub1ClickListener = new View.OnClickListener()  {
	    @Override
	    public void onClick(View v) { 
			Log.v(TAG, "[mEQSub1ClickListener]");
	        enableEQSub1();
	    }
	};

	public View.OnClickListener mEQSub2ClickListener = new View.OnClickListener()  {
	    @Override
	    public void onClick(View v) {
			Log.v(TAG, "[mEQSub2ClickListener]");
	        enableEQSub2();
	    }
	};
	
	private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener { 		
		// This method will be invoked when a new page becomes selected. 		
		@Override 	
		public void onPageSelected(int position) {		
		}

		// This method will be invoked when the current page is scrolled
		@Override 	
		public void onPageScrolled(int position,
			float positionOffset, int positionOffsetPixels) {
		}	
		
		// Called when the scroll state changes: 	
		// SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING 	
		@Override 	
		public void onPageScrollStateChanged(int state) { 
		} 	
	}

	/**
	 * Pages are views that already exist in the inflated layout. instantiateItem does not add them
	 * to the container; it resets their transforms and makes them visible, and destroyItem hides
	 * them. The page count follows mViewPagerTabCount.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider {
		@Override		
		public int getCount() {			
			return mViewPagerTabCount;		
		}
	
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.v(TAG, "[ViewPagerAdapter.instantiateItem] " + position);
			View view = null;
			if (position == TAB_DIALOGPLUS) {
				view = mDialogPlusTabPage;
			} else if (position == TAB_SURROUND) {
				view = mSurroundTabPage;
			} else if (position == TAB_CRYSTALIZER) {
				view = mCrystalizerTabPage;
			} else {
				view = mEqTabPage;
			}
			if (view != null) {
				view.setTranslationX(0.0f);
				view.setScaleX(1.0f);
				view.setScaleY(1.0f);
				view.setAlpha(1.0f);
				view.setVisibility(View.VISIBLE);
			}
			
			return view;
		}
	
		@Override	
		public void destroyItem(ViewGroup container, int position, Object object) {	
			Log.v(TAG, "[ViewPagerAdapter.destroyItem] " + position);
			
			View view = ((View)object);
			if (view != null) {
				view.setTranslationX(0.0f);
				view.setScaleX(1.0f);
				view.setScaleY(1.0f);
				view.setAlpha(1.0f);
				view.setVisibility(View.INVISIBLE);
			}
		} 
		
		/**
		 * The pager reports its current page here, and this is where mCurTabPage is updated after
		 * setCurrentItem.
		 */
		@Override 	
		public void setPrimaryItem(ViewGroup container, int position, 
			Object object) { 	
			Log.v(TAG, "[ViewPagerAdapter.setPrimaryItem] " + position);
			
			// Set the currently displayed item.
			if (position == TAB_EQ) {
				showEqPagerView(false);
			} else if (position == TAB_CRYSTALIZER) {
				showCrystalizerPagerView(false);
			} else if (position == TAB_SURROUND) {
				showSurroundPagerView(false);
			} else if (position == TAB_DIALOGPLUS) {
				showDialogPlusPagerView(false);
			}
		}	
		
		@Override 	
		public boolean isViewFromObject(View view, Object object) {		
			return (view == object); 	
		}
		
		/**
		 * No pager state is kept; the tab is restored from the instance bundle instead.
		 */
		@Override 	
		public Parcelable saveState() {
			Log.v(TAG, "[ViewPagerAdapter.saveState]");
			return null; 
		} 
		
		@Override 	
		public void restoreState(Parcelable state, ClassLoader loader) {
			Log.v(TAG, "[ViewPagerAdapter.restoreState]");
		}
		
		@Override 	
		public CharSequence getPageTitle(int position) {
			Log.v(TAG, "[ViewPagerAdapter.getPageTitle]");
			// Show a title in the tab strip. 	
			if (position == TAB_EQ) {
				return getContext().getResources().getString(R.string.eq);
			} else if (position == TAB_CRYSTALIZER) {
				return getContext().getResources().getString(R.string.crystalizer);
			} else if (position == TAB_SURROUND) {
				return getContext().getResources().getString(R.string.surround);
			} else if (position == TAB_DIALOGPLUS) {
				return getContext().getResources().getString(R.string.dialog_plus);
			}
			return "";	
		} 
		
		@Override 	
		public float getPageWidth(int position) {
			Log.v(TAG, "[ViewPagerAdapter.getPageWidth]");
			// Return the fraction of available width that the specified page will occupy.		
			return 1.0f; 	
		}
	
		@Override
		public int getPageTitleColor(int position, boolean selected) {
			Log.v(TAG, "[ViewPagerAdapter.getPageTitleColor]");
			// Return the text color for specified tab strip text view item.
			if (selected) {
				// The selected tab title uses the accent color; other titles get a fixed color.
				return getResources().getColor(R.color.colorAccent);
			} else {
				return 0xFFFFFFFF;
			}
		}
	} 
	
	public class ProStudioActionModeHandler implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getActivity().getMenuInflater().inflate(R.menu.prostudio_actionmode, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			if (mode != null && menu != null) {
				mode.setTitle(getContext().getResources().getString(R.string.personal_sound));
				MenuItem revertItem = menu.findItem(R.id.prostudio_revert);
				if (revertItem != null) {
					revertItem.setVisible(true);
				}
			}
			return true;
		}

		/**
		 * Notifies the host only once, when an action mode was recorded, and clears it first so a
		 * second call does nothing.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if (mActionMode != null) {
				mActionMode = null;
				if (mListener != null) {
					mListener.onProStudioExit();
				}
			}
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Log.v(TAG, "[onActionItemClicked]");
			if (item == null) {
				return false;
			}
			if (item.getItemId() != R.id.prostudio_revert) {
				return false;
			}
			revert();
			return true;
		}
	}
	
	/**
	 * Skips work when the EQ tab is already current after init, unless forced. It ends any running
	 * tab animation, records the previous tab unless forced, and asks the strip to redraw. The
	 * crystalizer, surround and dialog plus versions below do the same for their tab.
	 */
	private void showEqPagerView(boolean force) {
		if (mCurTabPage == TAB_EQ && mIsInit && !force) {
			return;
		}
		
		if (Build.VERSION.SDK_INT >= 14) {
			if (mTabAnim1 != null && mTabAnim1.isStarted()) {
				mTabAnim1.end();
			}
		} else {
			if (mTabAnim1 != null && mTabAnim1.isRunning()) {
				mTabAnim1.end();
			}
		}
		
		if (!force) {
			mPrevTabPage = mCurTabPage;
			mCurTabPage = TAB_EQ;
		}
		
		if (mViewPagerTabStrip != null) {
			mViewPagerTabStrip.notifyPageTabsChanged();
		}
	}
	
	private void showCrystalizerPagerView(boolean force) {
		if (mCurTabPage == TAB_CRYSTALIZER && mIsInit && !force) {
			return;
		}
		
		if (Build.VERSION.SDK_INT >= 14) {
			if (mTabAnim1 != null && mTabAnim1.isStarted()) {
				mTabAnim1.end();
			}
		} else {
			if (mTabAnim1 != null && mTabAnim1.isRunning()) {
				mTabAnim1.end();
			}
		}
		
		if (!force) {
			mPrevTabPage = mCurTabPage;
			mCurTabPage = TAB_CRYSTALIZER;
		}
		
		if (mViewPagerTabStrip != null) {
			mViewPagerTabStrip.notifyPageTabsChanged();
		}
	}
	
	private void showSurroundPagerView(boolean force) {
		if (mCurTabPage == TAB_SURROUND && mIsInit && !force) {
			return;
		}
		
		if (Build.VERSION.SDK_INT >= 14) {
			if (mTabAnim1 != null && mTabAnim1.isStarted()) {
				mTabAnim1.end();
			}
		} else {
			if (mTabAnim1 != null && mTabAnim1.isRunning()) {
				mTabAnim1.end();
			}
		}

		if (!force) {
			mPrevTabPage = mCurTabPage;
			mCurTabPage = TAB_SURROUND;
		}
		
		if (mViewPagerTabStrip != null) {
			mViewPagerTabStrip.notifyPageTabsChanged();
		}
	}
	
	private void showDialogPlusPagerView(boolean force) {
		if (mCurTabPage == TAB_DIALOGPLUS && mIsInit && !force) {
			return;
		}
		
		if (Build.VERSION.SDK_INT >= 14) {
			if (mTabAnim1 != null && mTabAnim1.isStarted()) {
				mTabAnim1.end();
			}
		} else {
			if (mTabAnim1 != null && mTabAnim1.isRunning()) {
				mTabAnim1.end();
			}
		}

		if (!force) {
			mPrevTabPage = mCurTabPage;
			mCurTabPage = TAB_DIALOGPLUS;
		}
		
		if (mViewPagerTabStrip != null) {
			mViewPagerTabStrip.notifyPageTabsChanged();
		}
	}
	
	/**
	 * With a pager, setCurrentItem moves there, smoothly only after init, and mCurTabPage follows
	 * through setPrimaryItem. ViewPager clamps the index to the adapter count, so with one page
	 * every tab resolves to page 0. Without a pager the tab is stored directly and mIsInit is
	 * reset.
	 */
	public void onTabSelected(int i) {
		Log.v(TAG, "[onTabSelected]");

		try {
			if (i == TAB_EQ) {
				if (mCurTabPage == TAB_EQ && mIsInit) {
					return;
				}
		    	
				if (mViewPager != null) {
					mViewPager.setCurrentItem(TAB_EQ, (mIsInit ? true : false));
				} else {
					mIsInit = false;
					mCurTabPage = TAB_EQ;
				}
			} else if (i == TAB_CRYSTALIZER) {
				if (mCurTabPage == TAB_CRYSTALIZER && mIsInit) {
					return;
				}
		    	
				if (mViewPager != null) {
					mViewPager.setCurrentItem(TAB_CRYSTALIZER, (mIsInit ? true : false));
				} else {
					mIsInit = false;
					mCurTabPage = TAB_CRYSTALIZER;
				}
			} else if (i == TAB_SURROUND) {
				if (mCurTabPage == TAB_SURROUND && mIsInit) {
					return;
				}
		    	
				if (mViewPager != null) {
					mViewPager.setCurrentItem(TAB_SURROUND, (mIsInit ? true : false));
				} else {
					mIsInit = false;
					mCurTabPage = TAB_SURROUND;
				}
			} else if (i == TAB_DIALOGPLUS) {
				if (mCurTabPage == TAB_DIALOGPLUS && mIsInit) {
					return;
				}
		    	
				if (mViewPager != null) {
					mViewPager.setCurrentItem(TAB_DIALOGPLUS, (mIsInit ? true : false));
				} else {
					mIsInit = false;
					mCurTabPage = TAB_DIALOGPLUS;
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns early when the requested tab is already current after init; otherwise onTabSelected
	 * does the move.
	 */
	public void setSelectedNavigationItem(int position) {
		if (position == TAB_EQ) {
			if (mCurTabPage == TAB_EQ && mIsInit) {
				return;
			}
		} else if (position == TAB_CRYSTALIZER) {
			if (mCurTabPage == TAB_CRYSTALIZER && mIsInit) {
				return;
			}
		} else if (position == TAB_SURROUND) {
			if (mCurTabPage == TAB_SURROUND && mIsInit) {
				return;
			}
		} else if (position == TAB_DIALOGPLUS) {
			if (mCurTabPage == TAB_DIALOGPLUS && mIsInit) {
				return;
			}
		}
		
		try {
			onTabSelected(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showToast(final String text, final int duration) {
		// The toast is placed 105 dip below the top. Building and showing happen on the handler's
		// thread, and any failure is only printed.
		final int y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105,  
			getContext().getResources().getDisplayMetrics());
		
		mHandler.post(new Runnable() {
			@Override  
			public void run() {
				Toast toast;
				try {
					toast = Toast.makeText(getContext(), text, duration);
					toast.getView().setBackgroundResource(R.drawable.toast_bg);
					toast.setGravity(Gravity.TOP, 0, y);
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The dialog is built on the handler's thread. Its OK button has an empty listener, so it only
	 * dismisses.
	 */
	public void showDialog(final int titleResId, final Drawable icon, final String text) {
		mHandler.post(new Runnable() {
			@Override  
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			    builder.setTitle(titleResId)
			        .setIcon(icon)
			        .setMessage(text)
			        .setCancelable(true)
			        .setPositiveButton(getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        }
			        });
			    builder.show();
			}
		});
	}
	
	/**
	 * Rebuilds the working copy from the profile now selected, used when another screen changed
	 * it. mPrevEffectData is left alone, so revert still targets the profile as it was when the
	 * screen opened.
	 */
	private void reloadEffects() {
		mCurEffectData = SbxProfileMainCards.copyEffectData( 
			SbxProfileMainCards.getEffectData(
				SbxProfileMainCards.getSelectedValue(getContext())));
		mCurEffectData.mName = "";
		SbxProfileMainCards.sProStudioEffectData1 = mCurEffectData;
		setValues(mCurEffectData);
		
		mIsDirty = false;
		mIsEqUsed = false;
		mIsBassUsed = false;
		mIsTrebleUsed = false;
	}
	
	/**
	 * Recreates the voicing grid and picks the active section from the working copy. EQ enabled
	 * with an index in 64..191, for example 70, activates the EQ section; an index in 0..63, or EQ
	 * disabled, activates the voicing section. EQ enabled with any other index leaves the grid and
	 * dimming unchanged.
	 */
	public void reloadView() {
		int terabass = mDevice.ROAR;
		
		Log.d(TAG, "mDevice.EQPRESETINDEX : "  + mDevice.EQPRESETINDEX);
		Log.d(TAG, "mCurEffectData.mEqPresetIndex : "  + mCurEffectData.mEqPresetIndex);
		Log.d(TAG, "mDevice.EQ_ENABLED : "  + mDevice.EQ_ENABLED);
		Log.d(TAG, "mCurEffectData.mEqEnable : "  + mCurEffectData.mEqEnable);
		Log.d(TAG, "terabass : "  + terabass);
		if(mCurEffectData.mEqEnable){
			if(mCurEffectData.mEqPresetIndex >= 64 && mCurEffectData.mEqPresetIndex <= 191) {
				Log.d(TAG, "reload view with mEqEnable true");
				if (mVoicingList != null) {
					int spanCount = 2;
			        lLayout = new GridLayoutManager(mContext, spanCount);
			        
			        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			            @Override
			            public int getSpanSize(int position) {
			                return 1;
			            }
			        });
			        
			        mVoicingList.setHasFixedSize(true);
			        mVoicingList.setLayoutManager(lLayout);
			        
			        mVoicingListAdapter = new VoicingAdapter(mContext);
			        mVoicingList.setAdapter(mVoicingListAdapter);
			        mVoicingListAdapter.notifyDataSetChanged();
			        
					updateDim(EQVIEW);
				}
			}else if(mCurEffectData.mEqPresetIndex >= 0 && mCurEffectData.mEqPresetIndex <= 63){
				Log.d(TAG, "reload view with mEqEnable false");
				if (mVoicingList != null) {
					int spanCount = 2;
			        lLayout = new GridLayoutManager(mContext, spanCount);
			        
			        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			            @Override
			            public int getSpanSize(int position) {
			                return 1;
			            }
			        });
			        
			        mVoicingList.setHasFixedSize(true);
			        mVoicingList.setLayoutManager(lLayout);
			        
			        mVoicingListAdapter = new VoicingAdapter(mContext);
			        mVoicingList.setAdapter(mVoicingListAdapter);
			        mVoicingListAdapter.notifyDataSetChanged();
				
					updateDim(VOICINGVIEW);
				}
			}
		}else{	
			if (mVoicingList != null) {
				int spanCount = 2;
		        lLayout = new GridLayoutManager(mContext, spanCount);
		        
		        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
		            @Override
		            public int getSpanSize(int position) {
		                return 1;
		            }
		        });
		        
		        mVoicingList.setHasFixedSize(true);
		        mVoicingList.setLayoutManager(lLayout);
		        
		        mVoicingListAdapter = new VoicingAdapter(mContext);
		        mVoicingList.setAdapter(mVoicingListAdapter);
		        mVoicingListAdapter.notifyDataSetChanged();
		        
				updateDim(VOICINGVIEW);
			}
		}
	}


	/**
	 * One item per voicing card, labeled from VoicingCards.VALUES_STR. Items are inflated from the
	 * parent's context; the context passed in is only stored.
	 */
	public class VoicingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
		private Context context;
		
		public VoicingAdapter(Context context2){
			context = context2;
		}
		
		@Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    		View currentCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.
    				voicing_btn_item, parent, false);
    		
            return new VoicingHolderItem(currentCard); 
        }
		
		@Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				// Selection is set only when EQ is enabled and the index is a voicing index
				// (0..63). The item whose position equals that index is selected, and the index is
				// kept in mSelectedVoicingPos.
				if(mCurEffectData.mEqEnable){
					if (mCurEffectData.mEqPresetIndex >= 0 && mCurEffectData.mEqPresetIndex <= 63) {
						holder.itemView.setSelected(mCurEffectData.mEqPresetIndex == position);
						 mSelectedVoicingPos = mCurEffectData.mEqPresetIndex;
						 Log.d(TAG, "onBindViewHolder mCurEffectData.mEqPresetIndex : "  + mCurEffectData.mEqPresetIndex);
					}
				}else{
					if(mCurEffectData.mRoar == 4){
						 Log.d(TAG, "onBindViewHolder mCurEffectData.mRoar : "  + mCurEffectData.mRoar);
					}else{
						 Log.d(TAG, "onBindViewHolder  otherwise");
					}
				}

				((VoicingHolderItem) holder).voicingName.setText(VoicingCards.VALUES_STR.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		@Override
        public long getItemId(int position)
        {
            return super.getItemId(position);
        }
		
		@Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

		@Override
        public int getItemViewType(int position) {
            return 0;
        }


        /**
         * Any failure reading the card count gives an empty grid instead of a crash.
         */
        @Override
        public int getItemCount() {
        	int count = 0;
            
        	try {
        		count = VoicingCards.getCount();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        	return count;
        }

    }

    public class VoicingHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView voicingName;
        public ImageView img_button;
       
        public VoicingHolderItem(View view){
            super(view);
            view.setClickable(true);
            view.setOnClickListener(this);
            voicingName = (TextView) view.findViewById(R.id.item_text);
            img_button = (ImageView) view.findViewById(R.id.voicing_button);
        }
        
        @Override
        public void onClick(View v) {
        	Log.d(TAG, "getPosition : "  + this.getPosition());
        	try{
        		if(mDeviceManager != null) {
        			if(mDeviceManager.isDeviceConnected()) {
        				synchronized (VoicingCards.VALUES_INDEX) {
	        				mSelectedVoicingPos = this.getPosition();
	        				mCurEffectData.mEqPresetIndex = mSelectedVoicingPos;
	        				
	        				mIsDirty = true;
	        			 	if (mVoicingListAdapter != null) {
	        					mVoicingListAdapter.notifyDataSetChanged();
	        				}
	        			 	
	        			 	switch(mCurEffectData.mEqPresetIndex){
	        			 		case 0:case 1:case 2:
								mCurEffectData.mEqEnable = true;
								save();
								break;
	        			 		case 3:
	        			 			mCurEffectData.mEqEnable = true;
									save();
	        			 			break;
	        			 	} 
	        			 	reloadView();
	        			 	
	        			 	Log.d(TAG, "position : "  + this.getPosition());
        				}
        			} else {
        				MainActivity.blinkBottomBar(getActivity());
					}
        		}
        	}catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
        
    }
    
    /**
     * Makes the chosen section bright (1.0) and the other dim (0.2), and records it in
     * mCurrentView; any other argument changes nothing.
     */
    private void updateDim(int view){

        switch(view){
        	case EQVIEW:
        		if (mEQSub1 != null) {
        			mEQSub1.setAlpha(DIM);
        		}
        		if (mEQSub2 != null) {
					mEQSub2.setAlpha(BRIGHT);
				}
        		mCurrentView = EQVIEW;	         
        		break;
            case VOICINGVIEW:
            	if (mEQSub1 != null) {
					mEQSub1.setAlpha(BRIGHT);
				}
		        if (mEQSub2 != null) {
		        	mEQSub2.setAlpha(DIM);
				}
		        mCurrentView = VOICINGVIEW;
                break;
        }
    }
    
    /**
     * Re-enables the voicing section by restoring the last voicing index. Indexes 0 to 3 then
     * enable EQ and save, and reloadView redraws the grid and dimming.
     */
    private void enableEQSub1(){
    	
    	mCurEffectData.mEqPresetIndex = mSelectedVoicingPos;
    	mIsDirty = true;
    	if (mVoicingListAdapter != null) {
   			mVoicingListAdapter.notifyDataSetChanged();
   		}
	 	switch(mCurEffectData.mEqPresetIndex){
	 		case 0:case 1:case 2:
				mCurEffectData.mEqEnable = true;
				save();
				break;
	 		case 3:
	 			mCurEffectData.mEqEnable = true;
				save();
	 			break;
	 	} 
	 	reloadView();
    }
    
    /**
     * Runs only while the EQ section is inactive, so the first touch on any EQ control switches
     * sections and later touches do nothing. It sets the preset index from the graph's current EQ
     * name and saves before the control's own change is applied, then rebuilds the grid and lets
     * reloadView brighten the EQ section when that index lies in 64..191.
     */
    private void enableEQSub2(){	  
    	if(mCurrentView != EQVIEW){    		
    		mCurEffectData.mEqEnable = true;
    		mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
    		Log.i(TAG,"touching the screen:mCurEffectData.mEqPresetIndex " +mCurEffectData.mEqPresetIndex );
    		mIsDirty = true;
    		save();
    		int spanCount = 2;
	        
	        lLayout = new GridLayoutManager(mContext, spanCount);
	        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
	            @Override
	            public int getSpanSize(int position) {
	                return 1;
	            }
	        });
	        if (mVoicingList != null) {
		        mVoicingList.setHasFixedSize(true);
		        mVoicingList.setLayoutManager(lLayout);
		        
		        mVoicingListAdapter = new VoicingAdapter(mContext);
		        mVoicingList.setAdapter(mVoicingListAdapter);
		        mVoicingListAdapter.notifyDataSetChanged();
	        }
    		
    		reloadView();
    	}
    	
    }
	
	
}
