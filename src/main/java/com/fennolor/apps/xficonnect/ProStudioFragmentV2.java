/*
 * Presents a six-page sound editor: an EQ page with a draggable EQ graph, bass and treble sliders,
 * a preset spinner and a two-column voicing grid, plus dial pages for crystalizer, surround,
 * dialog plus, the mDolbySlider effect and smart volume. It keeps three SoundProfileEffectData
 * objects: a snapshot of the selected profile taken on entry, a working copy that every control
 * writes into, and the stored PersonalSound profile as it was on entry. All three are also placed
 * in static fields of SbxCardsManager.SbxProfileMainCards so that a recreated instance resumes the
 * same edit. Each control marks the data dirty and, on release, calls save(), which stores the
 * working copy as the PersonalSound custom profile and commits it while a device is connected, or
 * throws the edit away and redraws the controls when none is. revert() restores the entry state, a
 * Handler fades the graph overlay and slider labels, and a broadcast receiver reloads the working
 * copy when no edit is pending.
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
 * Call order matters: setListener, setFragmentMode and setViewPagerPage must come before
 * onActivityCreated, which reads the listener for the title, the mode for every view lookup and
 * mCurTabPage for the first tab. In non-fragment mode the host drives the lifecycle methods
 * itself, and each one that tests mIsFragment skips its super call. Most state lives in instance
 * fields shared by the many anonymous listeners created in onActivityCreated, so those listeners
 * all read and write the same mCurEffectData.
 */
public class ProStudioFragmentV2 extends Fragment {

    private static final String TAG = "XFIConnect.ProStudioFragmentV2";
    
    private static final boolean USE_2_STEP_UNDIM = false;
    /**
     * Alpha values used by updateDim: the dimmed EQ sub-panel is drawn at 0.2 opacity and the
     * active one at full opacity.
     */
    private static final float DIM = 0.2f;
    private static final float BRIGHT = 1.0f;
    
    /** Enables ActionMode toolbar style specific to this Fragment. */
    private static final boolean USE_ACTIONMODE = false;

    /**
     * These flags are recomputed in onActivityCreated: a smallestScreenWidthDp of 600 or more
     * counts as a tablet, split by orientation, and anything smaller counts as a phone.
     * Non-fragment mode always uses the phone flag. Only the two tablet flags are read later, in
     * initDataSource, where they narrow the tab strip.
     */
    private boolean LAYOUT_TABLET_LANDSCAPE = false;
    private boolean LAYOUT_TABLET_PORTRAIT = false;
    private boolean LAYOUT_PHONE_PORTRAIT = true;
    
    /**
     * Both are fetched again in onActivityCreated and onResume. save() asks mDeviceManager whether
     * a device is connected, and reloadView reads mDevice fields with no null check, so both must
     * be set before any control can fire.
     */
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    /**
     * Guards the receiver so that repeated onResume or onPause calls never register it twice or
     * unregister it when it is not registered; the flag is updated after each call either way.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    /**
     * True for normal Fragment hosting. setFragmentMode(false, ...) switches getContext() to the
     * supplied context, makes the lifecycle methods skip their super calls, and moves every view
     * lookup in onActivityCreated from getView() to mRootView.
     */
    private boolean mIsFragment = true;
    /**
     * Null in fragment mode. It is set only through setFragmentMode(false, context) and cleared in
     * onDestroy. The voicing grid's layout manager and adapter are built with this field.
     */
    public Context mContext = null;

    public static final int MSG_POST = 0;
    public static final int MSG_INIT_DATASOURCE = 1;
    public static final int MSG_SHOW_OVERLAY = 2;
    public static final int MSG_HIDE_OVERLAY = 3;
    public static final int MSG_SHOW_PROGRESS = 4;
    public static final int MSG_HIDE_PROGRESS = 5;

    /**
     * onStop and onDestroy clear every code from 0 to MESSAGE_COUNT - 1 in a loop. Any new message
     * code must therefore stay below this count, or a message with that code would survive
     * teardown.
     */
    public static final int MESSAGE_COUNT = 6;
    /**
     * TAB_COUNT sets both the adapter page count and the ViewPager offscreen limit.
     */
    public static final int TAB_COUNT = 6;

    /**
     * Page indexes 0 to 5. instantiateItem, setPrimaryItem, getPageTitle and the tab-selection
     * methods each map these same numbers to pages, so changing one mapping means changing all of
     * them.
     */
    public static final int TAB_EQ = 0;
    public static final int TAB_CRYSTALIZER = 1;
    public static final int TAB_SURROUND = 2;
    public static final int TAB_DIALOGPLUS = 3;
    public static final int TAB_DOLBY = 4;
    public static final int TAB_SMART_VOLUME = 5;
    /**
     * Arguments for updateDim: EQVIEW dims mEQSub1 and brightens mEQSub2, VOICINGVIEW does the
     * reverse, and mCurrentView records which one was applied last.
     */
    private static final int EQVIEW = 1;
    private static final int VOICINGVIEW = 2;
    private static final int INDEX_BOUNDARY = 64;

    /**
     * Replaced each time the voicing grid is rebuilt, in onActivityCreated, reloadView and
     * enableEQSub2.
     */
    private GridLayoutManager lLayout;

    /**
     * Set true only at the very end of onActivityCreated. While it is false, tab selection jumps
     * without animation and the showXPagerView methods do not skip reselecting the current page.
     * onTabSelected sets it back to false when there is no pager.
     */
    private boolean mIsInit = false;
    /**
     * Holds the container passed to onCreateView in non-fragment mode, and stays null in fragment
     * mode. onActivityCreated finds every child view through it, and onDestroy drops it.
     */
    private View mRootView = null;
    /**
     * Index into SbxProfileMainCards.VALUES_STR, used for the screen title. It is restored from
     * the Bundle on recreation, or taken from getSelectedPosition on a first start.
     */
    private int mPosition = 0;
    private Fragment mMainFragment = null;
    private boolean mIsMultiWindow = false;
    /**
     * Both flags describe how onActivityCreated obtained its data, restored from the static fields
     * or loaded fresh. Both are reset to false when that method finishes.
     */
    private boolean mIsFirstStart = true;
    private boolean mIsChangingOrientation = false;
    /**
     * Holds -1 until updateOrientation runs, then ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     * initDataSource reads the landscape value to size the tab strip at two thirds of
     * mScreenWidth.
     */
    private int mOrientation = -1;
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * Window size in pixels. updateOrientation takes it from the display metrics and replaces it
     * with the configuration's dp sizes whenever those are available.
     */
    public int mScreenHeight;
    public int mScreenWidth;

    private Menu mActionMenu = null;
    private ActionMode mActionMode = null;
    private ProStudioActionModeHandler mActionModeHandler = null;
    /**
     * Set once a save has stored the working copy as PersonalSound, and cleared by revert, onStop
     * and onDestroy through exitEditMode. It decides whether the revert item or the revert frame
     * is shown, and onSaveInstanceState stores it under "editmode".
     */
    private boolean mIsEditMode = false;

    private Toolbar mNowPlayingToolbar = null;
    private ImageView mViewPagerTabStripBg = null;
    private PagerSlidingTabStrip mViewPagerTabStrip = null;
    private ViewPagerChild mViewPager = null;
    private ViewPagerAdapter mViewPagerAdapter = null;
    private ViewPagerOnPageChangeListener mViewPagerOnPageChangeListener = null;

    /**
     * The two sub-panels whose alpha updateDim swaps. In fragment mode mEQSub1 and the title start
     * hidden.
     */
    private View mEQSub1 = null;
    private View mEQSub2 = null;
    private View mEQTitle = null;
    private LinearLayout mEqTabPage = null;
    private FrameLayout mCrystalizerTabPage = null;
    private FrameLayout mSurroundTabPage = null;
    private FrameLayout mDialogPlusTabPage = null;
    private FrameLayout mDolbyTabPage = null;
    private FrameLayout mSmartVolumeTabPage = null;
    private SlideSeekBarView mBassSlider = null;
    private SlideSeekBarView mTrebleSlider = null;
    private TextView mBassMinTextView = null;
    private TextView mBassMaxTextView = null;
    private TextView mTrebleMinTextView = null;
    private TextView mTrebleMaxTextView = null;
    private DialSeekBarView mCrystalizerSlider = null;
    private DialSeekBarView mSurroundSlider = null;
    private DialSeekBarView mDialogPlusSlider = null;
    private DialSeekBarView mDolbySlider = null;
    private DialSeekBarView mSmartVolumeSlider = null;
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
    private TextView mDolbyValueView = null;
    private TextView mDolbyValue2View = null;
    private TextView mSmartVolumeValueView = null;
    private TextView mSmartVolumeValue2View = null;
    private EQView mEqGraphView = null;
    private Spinner mEqSpinner = null;
    private ArrayAdapter<String> mEqSpinnerAdapter = null;
    /**
     * Non-fragment mode shows this frame, with its slide-up animation, from enterEditMode.
     * exitEditMode hides it in both modes.
     */
    private View mRevertFrame = null;
    private Button mRevertButton = null;

    /**
     * Set by every control change and by the voicing and EQ-panel taps. save() acts only while it
     * is set and always leaves it cleared, and revert() and reloadEffects() clear it too. The
     * refresh broadcast is ignored while it is set, so a change that has not been saved yet is not
     * replaced by reloaded data.
     */
    private boolean mIsDirty = false;

    private RecyclerView mVoicingList = null;
    private VoicingAdapter mVoicingListAdapter = null;
    /**
     * Grid position of the voicing that was last tapped, or last bound as the selected item.
     * enableEQSub1 copies it into mEqPresetIndex.
     */
    private int mSelectedVoicingPos= 0;
    private int mCurrentView = 0;
    
    /**
     * Record which EQ controls the user touched since the last reset. onPause, revert and
     * reloadEffects clear them.
     */
    private boolean mIsEqUsed = false;
    private boolean mIsBassUsed = false;
    private boolean mIsTrebleUsed = false;

    /**
     * Ended, if it is running, by each showXPagerView before the tab record changes.
     */
    private AnimatorSet mTabAnim1 = null;

    /**
     * Slide-up animation for mRevertFrame. Its end listener sets it back to null, and both
     * edit-mode methods end a running one before they start another or hide the frame.
     */
    private AnimatorSet mMenuAnim1 = null;

    private ArrayList<Button> mTabs = new ArrayList<Button>();

    /**
     * Starts at TAB_EQ and can be changed by setViewPagerPage before setup. Afterwards
     * setPrimaryItem keeps it current and moves the previous value into mPrevTabPage.
     */
    private int mCurTabPage = TAB_EQ;
    private int mPrevTabPage = TAB_SMART_VOLUME;
    /**
     * Page count for the adapter and the offscreen limit. Because the limit equals the number of
     * pages, all six pages stay instantiated while the user pages through them.
     */
    private int mViewPagerTabCount = TAB_COUNT;

    /**
     * mPrevEffectData is the entry snapshot that save() compares against and revert() restores.
     * mCurEffectData is the working copy that every control writes; its mName stays empty until
     * save() names it PersonalSound. mRecycledCustomEffectData is the stored PersonalSound profile
     * as it was on entry; revert() writes it back when the entry profile was a different one.
     */
    private SoundProfileEffectData mPrevEffectData = null;
    private SoundProfileEffectData mCurEffectData = null;
    private SoundProfileEffectData mRecycledCustomEffectData = null;
    /**
     * Device name under which save(), revert() and the last-used custom EQ curve are stored. It is
     * taken from mDevice.NAME on a first start and from the static copy on recreation, so the edit
     * stays tied to the device that was current on entry.
     */
    private String mEffectDataDeviceName = "";
    /**
     * Alpha shared by the graph overlay and the four min/max labels. MSG_SHOW_OVERLAY sets it to
     * 1, and each MSG_HIDE_OVERLAY step lowers it by 0.05.
     */
    private float mOverlayAlpha = 0.0f;
    // last dragged bass/mid/treble custom eq value for reloading in Custom EQ Spinner item
    private float[] mLastUsedCustomEQGain = new float[BassTreble.NUM_OF_BANDS];

    private ProStudioFragmentV2Listener mListener = null;
    /**
     * Host callbacks. onProStudioSetTitle receives either the profile name or the personal sound
     * string, and onProStudioExit fires when the action mode is destroyed.
     */
    public static interface ProStudioFragmentV2Listener {
        public void onProStudioExit();
        public void onProStudioSetTitle(String title);
    }
    /**
     * Must be set before onActivityCreated, or the initial title never reaches the host.
     */
    public void setListener(ProStudioFragmentV2Listener listener) {
        mListener = listener;
    }

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates this object, so every message below and every Runnable posted by showToast and
     * showDialog runs on that thread.
     */
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int tag = msg.what;
            switch (tag) {
                case MSG_INIT_DATASOURCE:
                    // Refresh data source.
                    Log.d(TAG, "[MSG_INIT_DATASOURCE]");
                    initDataSource(false);
                    break;
                // Shows the overlay at full alpha at once. It stays fully visible until some
                // caller starts an MSG_HIDE_OVERLAY chain.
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
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Each step lowers the alpha by 0.05 and posts itself again 200 ms later while the
                // alpha is above zero. From 1.0 that is about twenty steps, so the fade takes
                // about four seconds after the 1000 ms delay set on touch-up.
                case MSG_HIDE_OVERLAY:
                    try {
                        mOverlayAlpha -= 0.05f;
                        // The clamp keeps the alpha in 0..1, so a float result slightly below zero
                        // still reaches exactly 0 and ends the chain.
                        if (mOverlayAlpha > 1.0f)
                            mOverlayAlpha = 1.0f;
                        else if (mOverlayAlpha < 0.0f)
                            mOverlayAlpha = 0.0f;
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
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removing pending steps before posting the next keeps at most one fade step
                    // in the queue.
                    if (mOverlayAlpha > 0.0f) {
                        removeMessages(MSG_HIDE_OVERLAY);
                        sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 200);
                    }
                    break;
            }
        }
    };

    /**
     * Public tap listener that applies the voicing at mSelectedVoicingPos through enableEQSub1.
     */
    public View.OnClickListener mEQSub1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "[mEQSub1ClickListener]");
            enableEQSub1();
        }
    };

    /**
     * Public tap listener that switches back to the graph EQ through enableEQSub2.
     */
    public View.OnClickListener mEQSub2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "[mEQSub2ClickListener]");
            enableEQSub2();
        }
    };

    // Only used for the Tab Position change. Do not use this for the other case.
    public Fragment setViewPagerPage(int page) {
        // Has an effect only when called before onActivityCreated on a first start, because that
        // method reads mCurTabPage as the starting tab. On recreation the tab comes from the
        // Bundle instead.
        mCurTabPage = page;
        return this;
    }
    
    /**
     * Must be called before onCreate, because onCreate already reads display data through
     * getContext(). Fragment mode drops any stored context and uses getActivity() instead.
     */
    public void setFragmentMode(boolean isFragment, Context context) {
        mIsFragment = isFragment;
        if (mIsFragment) {
            mContext = null;
        }
        else {
            mContext = context;
        }
    }

    /**
     * This is the single source of Context for the whole class, so the mode flag decides whether
     * resources, preferences and dialogs come from the hosting activity or from the supplied
     * context.
     */
    @Override
    public Context getContext() {
        if (mIsFragment) {
            return getActivity();
        }
        else {
            return mContext;
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
      Log.v(TAG, "[onAttach]");
      super.onAttach(activity);
    }

    /**
     * Non-fragment mode skips the super call here, as it does in the other lifecycle methods that
     * test mIsFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "[onCreate]");
        if (mIsFragment) {
            super.onCreate(savedInstanceState);
        }
        mIsInit = false;
        mIsMultiWindow = false;
        
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Log.d(TAG, "[onCreate] metrics " + dm.widthPixels + "x" + dm.heightPixels);

        Configuration config = getContext().getResources().getConfiguration();
        // Converts the configuration's dp window size to pixels so that it can be compared with
        // the full display size read above.
        int winWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, getContext().getResources().getDisplayMetrics());
        int winHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, getContext().getResources().getDisplayMetrics());
        Log.d(TAG, "[onCreate] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
        // Multi-window is assumed only when the configuration reports exactly 480 x 640 dp and
        // that size in pixels is smaller than the display on both axes. Example: on a 1080 x 1920
        // display at density 3, 480 dp is 1440 px, which is not smaller than 1080, so the flag
        // stays false.
        if (Build.VERSION.SDK_INT >= 13) {
            // Multi-window: window smaller than the display
            if (config.screenWidthDp == 480 && config.screenHeightDp == 640) {
                if (winWidth < width && winHeight < height) {
                    Log.d(TAG, "[onCreate] ### MULTIWINDOW_APP ###");
                    mIsMultiWindow = true;
                }
            }
        }
        // Fills mOrientation, mScreenWidth and mScreenHeight here, before initDataSource later
        // uses them to size the tab strip.
        updateOrientation();
        Log.d(TAG, "[onCreate] Window screensize " + mScreenWidth + "x" + mScreenHeight);
    }

    /**
     * Listens only for the REFRESH_VIEW action. It is called from onResume and paired with
     * unregisterMainIntentReceiver in onPause; both go through getActivity().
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
    
    /**
     * Both modes inflate the same layout and return it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");
        if (mIsFragment) {
            mRootView = null;
            return inflater.inflate(R.layout.fragment_prostudio, container, false);
        }
        else {
            // In non-fragment mode the container becomes mRootView, and onActivityCreated looks up
            // every child view in that container rather than in the view returned here.
            mRootView = container;
            return inflater.inflate(R.layout.fragment_prostudio, container, false);
        }
    }

    /**
     * Wires the whole screen in a fixed order: layout flags, effect data (loaded or restored),
     * view lookups, one listener per control, setValues to fill the controls, initDataSource to
     * build the pager, and the starting tab. mIsInit becomes true only at the end, so everything
     * selected during setup happens without animation and without the reselect guard.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");
        if (mIsFragment) {
            super.onActivityCreated(savedInstanceState);
        }

        // The device is needed below: on a first start mDevice.NAME names the stored data.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        if (mIsFragment) {
            // Only for Fragment. Not for Activity(BasicActivity)
            if (Build.VERSION.SDK_INT >= 13) {
                LAYOUT_TABLET_LANDSCAPE = false;
                LAYOUT_TABLET_PORTRAIT = false;
                LAYOUT_PHONE_PORTRAIT = false;

                Configuration config = getContext().getResources().getConfiguration();
                // 600 dp of smallest width is the tablet boundary. A tablet's orientation picks
                // between the two tablet flags, and only those flags change the tab width in
                // initDataSource.
                if (config.smallestScreenWidthDp >= 600) {
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        LAYOUT_TABLET_PORTRAIT = true;
                    }
                    else {
                        LAYOUT_TABLET_LANDSCAPE = true;
                    }
                }
                else {
                    // Smartphone (Most cases)
                    LAYOUT_PHONE_PORTRAIT = true;
                }
            }
        }
        else {
            LAYOUT_TABLET_LANDSCAPE = false;
            LAYOUT_TABLET_PORTRAIT = false;
            LAYOUT_PHONE_PORTRAIT = true;

        }
        if (mIsFragment) {
            // The toolbar is looked up two levels above this Fragment's view. If that hierarchy is
            // different, the exception is caught and mNowPlayingToolbar stays null, and the revert
            // item is then shown in the options menu instead of on the toolbar.
            try {
                // Only for Fragment. Not for Activity(BasicActivity)
                View vp = (View) getView().getParent().getParent();
                if (vp != null) {
                    // Grab a reference to the Toolbar
                    mNowPlayingToolbar = (Toolbar) vp.findViewById(R.id.nowplaying_toolbar);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Position and tab start from defaults and are overwritten by one of the two branches
        // below. A restored tab outside 0..5 is reset to 0 further down.
        int position = 0;
        int tabPage;
        // On recreation the effect data comes from static fields, when they are still held, not
        // from the Bundle. The Bundle only carries the position, the tab and the edit-mode flag.
        if (savedInstanceState != null && SbxCardsManager.SbxProfileMainCards.sProStudioEffectData1 != null) {
            // The restore path needs both a Bundle and a surviving static working copy. If the
            // static copy is gone, the data is loaded fresh even after recreation.
            mIsFirstStart = false;
            mIsChangingOrientation = true;
            position = savedInstanceState.getInt("position", 0);
            tabPage = savedInstanceState.getInt("tab", 0);
            
            // Only fragment mode restores edit mode here, before the views are found;
            // enterEditMode then only sets the flag and refreshes the toolbar menu.
            if (mIsFragment && savedInstanceState.getBoolean("editmode", false)) {
                // Only for Fragment. Not for Activity(BasicActivity)
                enterEditMode();
            }

            // Restore from Memory Variable for Orientation change.
            mPrevEffectData = SbxCardsManager.SbxProfileMainCards.sProStudioEffectData0;
            mCurEffectData = SbxCardsManager.SbxProfileMainCards.sProStudioEffectData1;
            mRecycledCustomEffectData = SbxCardsManager.SbxProfileMainCards.sProStudioEffectData2;
            mEffectDataDeviceName = SbxCardsManager.SbxProfileMainCards.sProStudioDeviceName;
        }
        else {
            mIsFirstStart = true;
            mIsChangingOrientation = false;
            // On a first start the profile currently selected in SbxProfileMainCards supplies both
            // the position used for the title and the data being edited.
            position = SbxCardsManager.SbxProfileMainCards.getSelectedPosition(getContext(), position);
            tabPage = mCurTabPage; // set by setViewPagerPage()

            // The working copy starts with an empty mName. save() therefore writes only when the
            // data differs from the snapshot, until the first save names it PersonalSound; after
            // that, every dirty save writes.
            mPrevEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(getContext())));
            mCurEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(mPrevEffectData);
            mCurEffectData.mName = "";
            // The stored PersonalSound profile is kept as it was on entry so that revert() can
            // restore it when the user leaves after editing a different starting profile.
            mRecycledCustomEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectData("PersonalSound"));
            mEffectDataDeviceName = mDevice.NAME;
            // Publishing the three objects and the device name lets a recreated instance pick up
            // the same edit through the restore branch above.
            SbxCardsManager.SbxProfileMainCards.sProStudioEffectData0 = mPrevEffectData;
            SbxCardsManager.SbxProfileMainCards.sProStudioEffectData1 = mCurEffectData;
            SbxCardsManager.SbxProfileMainCards.sProStudioEffectData2 = mRecycledCustomEffectData;
            SbxCardsManager.SbxProfileMainCards.sProStudioDeviceName = mEffectDataDeviceName;
        }

        // Fragment mode hides the first sub-panel and the EQ title at start; non-fragment mode
        // leaves them as the layout has them.
        if (mIsFragment) {
            // Only for Fragment. Not for Activity(BasicActivity)
            mEQSub1 = getView().findViewById(R.id.eqSub1);
            if (mEQSub1 != null) {
                mEQSub1.setVisibility(View.GONE);
            }
            mEQSub2 = getView().findViewById(R.id.eqSub2);
            mEQTitle = (TextView)getView().findViewById(R.id.prostudio_eq_title_text);
            if(mEQTitle != null) {
                mEQTitle.setVisibility(View.GONE);
            }
            mViewPagerTabStripBg = (ImageView) getView().findViewById(R.id.pager_tab_strip_bg);
            mViewPagerTabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_tab_strip);
            mViewPager = (ViewPagerChild) getView().findViewById(R.id.pager);
            mEqTabPage = (LinearLayout) getView().findViewById(R.id.prostudio_eq_tabpage);
            mCrystalizerTabPage = (FrameLayout) getView().findViewById(R.id.prostudio_crystalizer_tabpage);
            mSurroundTabPage = (FrameLayout) getView().findViewById(R.id.prostudio_surround_tabpage);
            mDialogPlusTabPage = (FrameLayout) getView().findViewById(R.id.prostudio_dialogplus_tabpage);
            mDolbyTabPage = (FrameLayout) getView().findViewById(R.id.prostudio_dolby_tabpage);
            mSmartVolumeTabPage = (FrameLayout) getView().findViewById(R.id.prostudio_svm_tabpage);
            mBassSlider = (SlideSeekBarView) getView().findViewById(R.id.prostudio_bass);
            mTrebleSlider = (SlideSeekBarView) getView().findViewById(R.id.prostudio_treble);
            mBassMinTextView = (TextView) getView().findViewById(R.id.prostudio_bass_min);
            mBassMaxTextView = (TextView) getView().findViewById(R.id.prostudio_bass_max);
            mTrebleMinTextView = (TextView) getView().findViewById(R.id.prostudio_treble_min);
            mTrebleMaxTextView = (TextView) getView().findViewById(R.id.prostudio_treble_max);
            mCrystalizerSlider = (DialSeekBarView) getView().findViewById(R.id.prostudio_crystalizer);
            mSurroundSlider = (DialSeekBarView) getView().findViewById(R.id.prostudio_surround);
            mDialogPlusSlider = (DialSeekBarView) getView().findViewById(R.id.prostudio_dialogplus);
            mDolbySlider = (DialSeekBarView) getView().findViewById(R.id.prostudio_dolby);
            mSmartVolumeSlider = (DialSeekBarView) getView().findViewById(R.id.prostudio_svm);
            mCrystalizerValueView = (TextView) getView().findViewById(R.id.prostudio_crystalizer_value);
            mCrystalizerValue2View = (TextView) getView().findViewById(R.id.prostudio_crystalizer_value2);
            mSurroundValueView = (TextView) getView().findViewById(R.id.prostudio_surround_value);
            mSurroundValue2View = (TextView) getView().findViewById(R.id.prostudio_surround_value2);
            mDialogPlusValueView = (TextView) getView().findViewById(R.id.prostudio_dialogplus_value);
            mDialogPlusValue2View = (TextView) getView().findViewById(R.id.prostudio_dialogplus_value2);
            mDolbyValueView = (TextView) getView().findViewById(R.id.prostudio_dolby_value);
            mDolbyValue2View = (TextView) getView().findViewById(R.id.prostudio_dolby_value2);
            mSmartVolumeValueView = (TextView) getView().findViewById(R.id.prostudio_svm_value);
            mSmartVolumeValue2View = (TextView) getView().findViewById(R.id.prostudio_svm_value2);
            mEqGraphView = (EQView) getView().findViewById(R.id.prostudio_eq_graph);
            mEqSpinner = (Spinner) getView().findViewById(R.id.prostudio_eq_spinner);
            mVoicingList = (RecyclerView) getView().findViewById(R.id.voicing_list);
            mRevertFrame = getView().findViewById(R.id.revert_frame);
            mRevertButton = (Button) getView().findViewById(R.id.revert_button);

            // Marking these labels as selected allows them to scroll as a marquee if the layout
            // gives them marquee ellipsizing.
            TextView crystalizerText = (TextView) getView().findViewById(R.id.prostudio_crystalizer_text);
            if(crystalizerText != null) {
                crystalizerText.setSelected(true);
            }
            TextView surroundText = (TextView) getView().findViewById(R.id.prostudio_surround_text);
            if(surroundText != null) {
                surroundText.setSelected(true);
            }
            TextView dialogplusText = (TextView) getView().findViewById(R.id.prostudio_dialogplus_text);
            if(dialogplusText != null) {
                dialogplusText.setSelected(true);
            }
        }
        else {
            // Same lookups as the fragment branch, but through mRootView and without hiding the
            // first sub-panel or the title.
            mEQSub1 = mRootView.findViewById(R.id.eqSub1);
            mEQSub2 = mRootView.findViewById(R.id.eqSub2);
            mEQTitle = (TextView)mRootView.findViewById(R.id.prostudio_eq_title_text);
            mViewPagerTabStripBg = (ImageView) mRootView.findViewById(R.id.pager_tab_strip_bg);
            mViewPagerTabStrip = (PagerSlidingTabStrip) mRootView.findViewById(R.id.pager_tab_strip);
            mViewPager = (ViewPagerChild) mRootView.findViewById(R.id.pager);
            mEqTabPage = (LinearLayout) mRootView.findViewById(R.id.prostudio_eq_tabpage);
            mCrystalizerTabPage = (FrameLayout) mRootView.findViewById(R.id.prostudio_crystalizer_tabpage);
            mSurroundTabPage = (FrameLayout) mRootView.findViewById(R.id.prostudio_surround_tabpage);
            mDialogPlusTabPage = (FrameLayout) mRootView.findViewById(R.id.prostudio_dialogplus_tabpage);
            mDolbyTabPage = (FrameLayout) mRootView.findViewById(R.id.prostudio_dolby_tabpage);
            mSmartVolumeTabPage = (FrameLayout) mRootView.findViewById(R.id.prostudio_svm_tabpage);
            mBassSlider = (SlideSeekBarView) mRootView.findViewById(R.id.prostudio_bass);
            mTrebleSlider = (SlideSeekBarView) mRootView.findViewById(R.id.prostudio_treble);
            mBassMinTextView = (TextView) mRootView.findViewById(R.id.prostudio_bass_min);
            mBassMaxTextView = (TextView) mRootView.findViewById(R.id.prostudio_bass_max);
            mTrebleMinTextView = (TextView) mRootView.findViewById(R.id.prostudio_treble_min);
            mTrebleMaxTextView = (TextView) mRootView.findViewById(R.id.prostudio_treble_max);
            mCrystalizerSlider = (DialSeekBarView) mRootView.findViewById(R.id.prostudio_crystalizer);
            mSurroundSlider = (DialSeekBarView) mRootView.findViewById(R.id.prostudio_surround);
            mDialogPlusSlider = (DialSeekBarView) mRootView.findViewById(R.id.prostudio_dialogplus);
            mDolbySlider = (DialSeekBarView) mRootView.findViewById(R.id.prostudio_dolby);
            mSmartVolumeSlider = (DialSeekBarView) mRootView.findViewById(R.id.prostudio_svm);
            mCrystalizerValueView = (TextView) mRootView.findViewById(R.id.prostudio_crystalizer_value);
            mCrystalizerValue2View = (TextView) mRootView.findViewById(R.id.prostudio_crystalizer_value2);
            mSurroundValueView = (TextView) mRootView.findViewById(R.id.prostudio_surround_value);
            mSurroundValue2View = (TextView) mRootView.findViewById(R.id.prostudio_surround_value2);
            mDialogPlusValueView = (TextView) mRootView.findViewById(R.id.prostudio_dialogplus_value);
            mDialogPlusValue2View = (TextView) mRootView.findViewById(R.id.prostudio_dialogplus_value2);
            mDolbyValueView = (TextView) mRootView.findViewById(R.id.prostudio_dolby_value);
            mDolbyValue2View = (TextView) mRootView.findViewById(R.id.prostudio_dolby_value2);
            mSmartVolumeValueView = (TextView) mRootView.findViewById(R.id.prostudio_svm_value);
            mSmartVolumeValue2View = (TextView) mRootView.findViewById(R.id.prostudio_svm_value2);
            mEqGraphView = (EQView) mRootView.findViewById(R.id.prostudio_eq_graph);
            mEqSpinner = (Spinner) mRootView.findViewById(R.id.prostudio_eq_spinner);
            mVoicingList = (RecyclerView) mRootView.findViewById(R.id.voicing_list);
            mRevertFrame = mRootView.findViewById(R.id.revert_frame);
            mRevertButton = (Button) mRootView.findViewById(R.id.revert_button);

            TextView crystalizerText = (TextView) mRootView.findViewById(R.id.prostudio_crystalizer_text);
            if(crystalizerText != null) {
                crystalizerText.setSelected(true);
            }
            TextView surroundText = (TextView) mRootView.findViewById(R.id.prostudio_surround_text);
            if(surroundText != null) {
                surroundText.setSelected(true);
            }
            TextView dialogplusText = (TextView) mRootView.findViewById(R.id.prostudio_dialogplus_text);
            if(dialogplusText != null) {
                dialogplusText.setSelected(true);
            }
        }

        // The voicing grid is two equal columns, one item per column. reloadView and enableEQSub2
        // rebuild the layout manager and adapter the same way.
        if(mVoicingList != null) {
            // 1st param: Context
            // 2nd param: Number of Columns to create
            lLayout = new GridLayoutManager(mContext, 2);

            lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1; // each item takes one column
                }
            });

            mVoicingList.setHasFixedSize(true);
            mVoicingList.setLayoutManager(lLayout);
            mVoicingListAdapter = new VoicingAdapter(mContext);
            mVoicingList.setAdapter(mVoicingListAdapter);
        }

        // OnSeekBarChangeListener
        if (mBassSlider != null) {
            // The bass slider writes straight into mCurEffectData while it is dragged. Releasing
            // it may relabel the curve as CustomEQ and then calls save(), and touching it forces
            // graph EQ mode through enableEQSub2.
            mBassSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(View v, int value, boolean fromUser) {
                    // Only changes reported as coming from the user are applied to the data.
                    if (fromUser) {
                        // With half steps the slider covers twice the gain range, so slider value
                        // 7 becomes a gain of 3.5. The gain is clamped to plus or minus MAXGAIN
                        // and also stored as a percentage, where MAXGAIN maps to 100 and half of
                        // MAXGAIN maps to 50.
                        float snapValue = value;
                        if (EQView.USE_HALF_STEP) {
                            snapValue = snapValue / 2.0f;
                        }
                        if (snapValue > EQView.MAXGAIN) snapValue = EQView.MAXGAIN;
                        if (snapValue < -EQView.MAXGAIN) snapValue = -EQView.MAXGAIN;
                        float gainValue = 100.0f * snapValue / EQView.MAXGAIN;
                        // Comparing with the stored gain skips repeated reports of the same
                        // snapped value during a drag, so the preference write below happens only
                        // on a real change.
                        if (snapValue != mCurEffectData.mBassGain) {
                            mIsDirty = true;
                            mIsBassUsed = true;

                            mCurEffectData.mBass = gainValue;
                            mCurEffectData.mBassGain = snapValue;
                            if (mBassValueView != null) {
                                mBassValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mBassGain));
                            }
                            if (mEqGraphView != null) {
                                // The graph moves its bass region to the new gain. Its whole gain
                                // array then becomes the working EQ curve and is also stored,
                                // under the device name, as the last used custom curve, which the
                                // spinner reloads when CustomEQ is chosen.
                                mEqGraphView.setBassSyncGain(mCurEffectData.mBassGain, true);
                                float[] newGains = mEqGraphView.getEQGains();
                                mCurEffectData.mGraphEqGains = newGains.clone();
                                mLastUsedCustomEQGain = newGains.clone();
                                PreferencesUtils.setLastUsedCustomEQ(getContext(), mEffectDataDeviceName, mLastUsedCustomEQGain);
                            }
                        }
                    }
                }

                // Prepares the graph for a linked bass drag. onStopTrackingTouch turns the shadow
                // back on and the bass link off.
                @Override
                public void onStartTrackingTouch(View v) {
                    if (mEqGraphView != null) {
                        mEqGraphView.setBassTrebleRef();
                        mEqGraphView.setShadow(false, true);
                        mEqGraphView.setBassSync(true, true);
                    }
                }

                @Override
                public void onStopTrackingTouch(View v) {
                    if (mEqGraphView != null) {
                        mEqGraphView.setShadow(true, true);
                        mEqGraphView.setBassSync(false, true);
                    }
                    // If the curve came from a named preset and no longer matches that preset's
                    // stored gains, the working copy is renamed CustomEQ and the spinner is moved
                    // to that entry. Because mGraphEqName is updated first, the spinner's own
                    // listener compares the new selection with CustomEQ.
                    if(mCurEffectData.mGraphEqName != null && !mCurEffectData.mGraphEqName.equalsIgnoreCase("CustomEQ")) {
                        float[] defGains = SbxEqualizer.getEqGains(getContext(), SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
                        if (defGains != null && !Arrays.equals(defGains, mCurEffectData.mGraphEqGains)) {
                            mCurEffectData.mGraphEqName = "CustomEQ";
                            mCurEffectData.mGraphEqMode = SbxEqualizer.getEqMode(getContext(), mCurEffectData.mGraphEqName);
                            mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
                            if (mEqSpinner != null) {
                                mEqSpinner.setAdapter(mEqSpinnerAdapter);
                                mEqSpinner.setSelection(SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
                            }
                        }
                    }
                    // save() writes only if the drag set mIsDirty.
                    save();
                }

                // Shows the labels at once, cancels any pending fade, then switches the effect
                // data back to graph EQ through enableEQSub2, which saves.
                @Override
                public void onTouchDown(View v) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SHOW_OVERLAY);
                        mHandler.removeMessages(MSG_HIDE_OVERLAY);
                        mHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
                    }
                    enableEQSub2();
                }

                // Starts the fade one second after the finger is lifted, replacing any step
                // already queued.
                @Override
                public void onTouchUp(View v) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SHOW_OVERLAY);
                        mHandler.removeMessages(MSG_HIDE_OVERLAY);
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 1000);
                    }
                }
            });
            // The slider range matches the halving in onProgressChanged. The cast to int happens
            // before the doubling, so a fractional MAXGAIN is cut down before it is doubled.
            if (EQView.USE_HALF_STEP) {
                mBassSlider.setMaxValue((int) EQView.MAXGAIN * 2, true);
            }
            else {
                mBassSlider.setMaxValue((int) EQView.MAXGAIN, true);
            }
            mBassSlider.setColor(0xFFFF0D74);
            mBassSlider.setSecondaryColor(0xFFE20F69);
            if (!mIsFragment) {
                mBassSlider.setCtrlPointResource(R.drawable.svg_slider_adjust);
            }

            // The limit labels show plus and minus MAXGAIN as whole numbers.
            String bassMinText = String.valueOf((int) -EQView.MAXGAIN);
            String bassMaxText = String.valueOf((int) EQView.MAXGAIN);
            if (mBassMinTextView != null) {
                mBassMinTextView.setText(bassMinText);
            }
            if (mBassMaxTextView != null) {
                mBassMaxTextView.setText(bassMaxText);
            }
        }
        if (mTrebleSlider != null) {
            // Same flow as the bass slider, working on the treble fields and the graph's treble
            // sync instead.
            mTrebleSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(View v, int value, boolean fromUser) {
                    if (fromUser) {
                        float snapValue = value;
                        if (EQView.USE_HALF_STEP) {
                            snapValue = snapValue / 2.0f;
                        }
                        if (snapValue > EQView.MAXGAIN) snapValue = EQView.MAXGAIN;
                        if (snapValue < -EQView.MAXGAIN) snapValue = -EQView.MAXGAIN;
                        float gainValue = 100.0f * snapValue / EQView.MAXGAIN;
                        // Repeated reports of the same snapped treble gain are skipped, as for
                        // bass.
                        if (snapValue != mCurEffectData.mTrebleGain) {
                            mIsDirty = true;
                            mIsTrebleUsed = true;
                            
                            mCurEffectData.mTreble = gainValue;
                            mCurEffectData.mTrebleGain = snapValue;
                            if (mTrebleValueView != null) {
                                mTrebleValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mTrebleGain));
                            }
                            if (mEqGraphView != null) {
                                mEqGraphView.setTrebleSyncGain(mCurEffectData.mTrebleGain, true);
                                float[] newGains = mEqGraphView.getEQGains();
                                mCurEffectData.mGraphEqGains = newGains.clone();
                                mLastUsedCustomEQGain = newGains.clone();
                                PreferencesUtils.setLastUsedCustomEQ(getContext(), mEffectDataDeviceName, mLastUsedCustomEQGain);
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(View v) {
                    if (mEqGraphView != null) {
                        mEqGraphView.setBassTrebleRef();
                        mEqGraphView.setShadow(false, true);
                        mEqGraphView.setTrebleSync(true, true);
                    }
                }

                // Same CustomEQ relabelling and save as on bass release.
                @Override
                public void onStopTrackingTouch(View v) {
                    if (mEqGraphView != null) {
                        mEqGraphView.setShadow(true, true);
                        mEqGraphView.setTrebleSync(false, true);
                    }
                    if(mCurEffectData.mGraphEqName != null && !mCurEffectData.mGraphEqName.equalsIgnoreCase("CustomEQ")) {
                        float[] defGains = SbxEqualizer.getEqGains(getContext(), SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
                        if (defGains != null && !Arrays.equals(defGains, mCurEffectData.mGraphEqGains)) {
                            mCurEffectData.mGraphEqName = "CustomEQ";
                            mCurEffectData.mGraphEqMode = SbxEqualizer.getEqMode(getContext(), mCurEffectData.mGraphEqName);
                            mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
                            if(mEqSpinner != null) {
                                mEqSpinner.setAdapter(mEqSpinnerAdapter);
                                mEqSpinner.setSelection(SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
                            }
                        }
                    }
                    save();
                }

                @Override
                public void onTouchDown(View v) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SHOW_OVERLAY);
                        mHandler.removeMessages(MSG_HIDE_OVERLAY);
                        mHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
                    }
                    enableEQSub2();
                }

                @Override
                public void onTouchUp(View v) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SHOW_OVERLAY);
                        mHandler.removeMessages(MSG_HIDE_OVERLAY);
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 1000);
                    }
                }
            });
            // Treble uses the same range rule as bass.
            if (EQView.USE_HALF_STEP) {
                mTrebleSlider.setMaxValue((int) EQView.MAXGAIN * 2, true);
            }
            else {
                mTrebleSlider.setMaxValue((int) EQView.MAXGAIN, true);
            }
            mTrebleSlider.setColor(0xFF00FFFF);
            mTrebleSlider.setSecondaryColor(0xFF03E7E8);
            if (!mIsFragment) {
                mTrebleSlider.setCtrlPointResource(R.drawable.svg_slider_adjust);
            }

            String trebleMinText = String.valueOf((int) -EQView.MAXGAIN);
            String trebleMaxText = String.valueOf((int) EQView.MAXGAIN);
            if (mTrebleMinTextView != null) {
                mTrebleMinTextView.setText(trebleMinText);
            }
            if (mTrebleMaxTextView != null) {
                mTrebleMaxTextView.setText(trebleMaxText);
            }
        }
        if (mCrystalizerSlider != null) {
            // Three-level dial. The thresholds in STEPS are replaced at the start of each drag
            // (see onStartTrackingTouch), and STEPS2 keeps the even split.
            mCrystalizerSlider.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                // max at 100%, min at 0%
                private int[] STEPS = { 0, 33, 66 };

                private int[] STEPS2 = { 0, 33, 66 };

                @Override
                public void onProgressChanged(View v, int value, boolean fromUser, boolean alt) {
                    if (fromUser) {
                        float snapValue = value;
                        // Check
                        if (snapValue > 100)
                            snapValue = 100;
                        if (snapValue < 0)
                            snapValue = 0;
                        // When the widget reports alt as false, the even thresholds replace the
                        // per-drag ones until the next onStartTrackingTouch.
                        if (!alt) {
                            STEPS = STEPS2;
                        }
                        // The dial position is mapped to one of three stored levels: below
                        // STEPS[1] gives 0, below STEPS[2] gives 0.65, and anything higher gives
                        // 0.8. Example with the even thresholds: position 40 gives 0.65.
                        float relevantValue = 0.0f;
                        if (snapValue < STEPS[1]) {
                            // 0% - 32%
                            relevantValue = 0.0f;
                        } else if (snapValue < STEPS[2]) {
                            // 33% - 65%
                            relevantValue = 0.65f;
                        } else {
                            // 66% - 100%
                            relevantValue = 0.8f;
                        }

                        // Only a change of level touches the data and the labels. Any level above
                        // zero also turns the effect on.
                        if (relevantValue != mCurEffectData.mCrystalizerLevel) {
                            mIsDirty = true;
                            mCurEffectData.mCrystalizerLevel = relevantValue;
                            mCurEffectData.mIsCrystalizerEnabled = relevantValue > 0.0f;
                            if (mCrystalizerValueView != null) {
                                if (snapValue < STEPS[1]) {
                                    if (mCrystalizerSlider != null) {
                                        mCrystalizerSlider.setColor(0xFF25A5A7);
                                    }
                                    mCrystalizerValueView.setText("0");
                                    if (mCrystalizerValue2View != null) {
                                        mCrystalizerValue2View.setText(R.string.crystalizer_0);
                                    }
                                } else if (snapValue < STEPS[2]) {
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

                // Moves the thresholds toward the current level so that the next step in either
                // direction needs a shorter drag. From level 0 the middle band starts at 16. A
                // level of 0.65 gives 65, which falls in the middle band, so the middle band
                // becomes 42 to 57. From 0.8 the top band starts at 84.
                @Override
                public void onStartTrackingTouch(View v) {
                    float normalizedCrystalizerValue = mCurEffectData.mCrystalizerLevel * 100f;
                    if (normalizedCrystalizerValue < 65) {
                        STEPS = new int[] { 0, 16, 58 };
                    } else if (normalizedCrystalizerValue < 80) {
                        STEPS = new int[] { 0, 42, 58 };
                    } else {
                        STEPS = new int[] { 0, 42, 84 };
                    }
                }

                // Saves first, then snaps the dial to the position that matches the stored level:
                // 0, 50 or 100, with the secondary progress moved the same way.
                @Override
                public void onStopTrackingTouch(View v) {
                    save();
                    if (mCrystalizerSlider != null) {
                        float normalizedCrystalizerValue = mCurEffectData.mCrystalizerLevel * 100f;
                        int newSliderValue = 100;
                        int newSecondaryProgress = 50;
                        if (normalizedCrystalizerValue < 65) {
                            newSliderValue = 0;
                            newSecondaryProgress = 0;
                        } else if (normalizedCrystalizerValue < 80) {
                            newSliderValue = 50;
                        } else {
                            newSecondaryProgress = 100;
                        }
                        mCrystalizerSlider.setProgress(newSliderValue, newSecondaryProgress, true);
                    }
                }

                @Override
                public void onTouchDown(View v) {
                }

                @Override
                public void onTouchUp(View v) {
                }
            });
            // Dial range 0 to 100, the same range the listener clamps to. Non-fragment mode also
            // sets its own control-point and start-line images.
            mCrystalizerSlider.setMaxValue(100);
            mCrystalizerSlider.setColor(0xFF00B4FF);
            if (!mIsFragment) {
                mCrystalizerSlider.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                mCrystalizerSlider.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }
        // Three-level dial like the crystalizer, storing strengths 0, 0.33 and 0.66.
        if (mSurroundSlider != null) {
            mSurroundSlider.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                // max at 100%, min at 0%
                private int[] STEPS = { 0, 33, 66 };

                private int[] STEPS2 = { 0, 33, 66 };

                @Override
                public void onProgressChanged(View v, int value, boolean fromUser, boolean alt) {
                    if (fromUser) {
                        float snapValue = value;
                        // Check
                        if (snapValue > 100)
                            snapValue = 100;
                        if (snapValue < 0)
                            snapValue = 0;
                        if (!alt) {
                            STEPS = STEPS2;
                        }
                        float relevantValue = 0.0f;
                        // Each level also sets a surround mode number of 0, 1 or 2 next to the
                        // strength.
                        float relevantMode = 0.0f;
                        if (snapValue < STEPS[1]) {
                            // 0% - 32%
                            relevantValue = 0.0f;
                            relevantMode = 0.0f;
                        } else if (snapValue < STEPS[2]) {
                            // 33% - 65%
                            relevantValue = 0.33f;
                            relevantMode = 1.0f;
                        } else {
                            // 66% - 100%
                            relevantValue = 0.66f;
                            relevantMode = 2.0f;
                        }

                        // Only a change of strength writes the strength, mode and enabled flag and
                        // updates the labels.
                        if (relevantValue != mCurEffectData.mSurroundStrength) {
                            mIsDirty = true;
                            mCurEffectData.mSurroundStrength = relevantValue;
                            mCurEffectData.mSurroundMode = relevantMode;
                            mCurEffectData.mIsSurroundEnabled = relevantValue > 0.0f;
                            if (mSurroundValueView != null) {
                                if (snapValue < STEPS[1]) {
                                    if (mSurroundSlider != null) {
                                        mSurroundSlider.setColor(0xFF25A5A7);
                                    }
                                    mSurroundValueView.setText("0");
                                    if (mSurroundValue2View != null) {
                                        mSurroundValue2View.setText(R.string.surround_0);
                                    }
                                } else if (snapValue < STEPS[2]) {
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

                // Same threshold shifting as the crystalizer, with bands at 33 and 66. A strength
                // of 0.33 gives 33, which is not below 33, so the middle-band thresholds 42 and 58
                // are used.
                @Override
                public void onStartTrackingTouch(View v) {
                    float normalizedSurroundValue = mCurEffectData.mSurroundStrength * 100f;
                    if (normalizedSurroundValue < 33) {
                        STEPS = new int[] { 0, 16, 58 };
                    } else if (normalizedSurroundValue < 66) {
                        STEPS = new int[] { 0, 42, 58 };
                    } else {
                        STEPS = new int[] { 0, 42, 84 };
                    }
                }

                // Saves, then snaps the dial to 0, 50 or 100 to match the stored strength.
                @Override
                public void onStopTrackingTouch(View v) {
                    save();
                    if (mSurroundSlider != null) {
                        float normalizedSurroundValue = mCurEffectData.mSurroundStrength * 100f;
                        int newSliderValue = 100;
                        int newSecondaryProgress = 50;
                        if (normalizedSurroundValue < 33) {
                            newSliderValue = 0;
                            newSecondaryProgress = 0;
                        } else if (normalizedSurroundValue < 66) {
                            newSliderValue = 50;
                        } else {
                            newSecondaryProgress = 100;
                        }
                        mSurroundSlider.setProgress(newSliderValue, newSecondaryProgress, true);
                    }
                }

                @Override
                public void onTouchDown(View v) {
                }

                @Override
                public void onTouchUp(View v) {
                }
            });
            mSurroundSlider.setMaxValue(100);
            mSurroundSlider.setColor(0xFF35EBEE);
            if (!mIsFragment) {
                mSurroundSlider.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                mSurroundSlider.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }
        // Four-level dial with thresholds at 25, 50 and 75, storing strengths 0, 0.33, 0.66 and
        // 1.0.
        if (mDialogPlusSlider != null) {
            mDialogPlusSlider.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                // max at 100%, min at 0%
                private int[] STEPS = { 0, 25, 50, 75 };

                private int[] STEPS2 = { 0, 25, 50, 75 };

                @Override
                public void onProgressChanged(View v, int value, boolean fromUser, boolean alt) {
                    if (fromUser) {
                        float snapValue = value;
                        // Check
                        if (snapValue > 100)
                            snapValue = 100;
                        if (snapValue < 0)
                            snapValue = 0;
                        if (!alt) {
                            STEPS = STEPS2;
                        }
                        // Example: position 60 is not below 50 but is below 75, so the strength is
                        // 0.66.
                        float relevantValue = 0.0f;
                        if (snapValue < STEPS[1]) {
                            relevantValue = 0.0f;
                        } else if (snapValue < STEPS[2]) {
                            relevantValue = 0.33f;
                        } else if (snapValue < STEPS[3]) {
                            relevantValue = 0.66f;
                        } else {
                            relevantValue = 1.0f;
                        }

                        if (relevantValue != mCurEffectData.mDialogPlusStrength) {
                            mIsDirty = true;
                            mCurEffectData.mDialogPlusStrength = relevantValue;
                            mCurEffectData.mIsDialogPlusEnabled = relevantValue > 0.0f;
                            if (mDialogPlusValueView != null) {
                                // The second and third bands both show 1 in the number label; they
                                // differ only in the text resource.
                                if (snapValue < STEPS[1]) {
                                    mDialogPlusSlider.setColor(0xFF00628C);
                                    mDialogPlusValueView.setText("0");
                                    if (mDialogPlusValue2View != null) {
                                        mDialogPlusValue2View.setText(R.string.dialogplus_3);
                                    }
                                } else if (snapValue < STEPS[2]) {
                                    mDialogPlusSlider.setColor(0xFF0086BF);
                                    mDialogPlusValueView.setText("1");
                                    if (mDialogPlusValue2View != null) {
                                        mDialogPlusValue2View.setText(R.string.dialogplus_0);
                                    }
                                } else if (snapValue < STEPS[3]) {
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

                // All three branches choose the same quarter thresholds, so this dial keeps the
                // same split on every drag.
                @Override
                public void onStartTrackingTouch(View v) {
                    float normalizedSurroundValue = mCurEffectData.mDialogPlusStrength * 100f;
                    if (normalizedSurroundValue < 50) {
                        STEPS = new int[] { 0, 25, 50, 75 };
                    } else if (normalizedSurroundValue < 100) {
                        STEPS = new int[] { 0, 25, 50, 75 };
                    } else {
                        STEPS = new int[] { 0, 25, 50, 75 };
                    }
                }

                // The mode number is set only here, on release, from the stored strength. Example:
                // 0.33 gives 33, which is below 50, so the mode is 1 and the dial snaps to 33; a
                // strength of 1.0 gives mode 3 and both progress values at 100.
                @Override
                public void onStopTrackingTouch(View v) {
                    if (mDialogPlusSlider != null) {
                        float normalizedSurroundValue = mCurEffectData.mDialogPlusStrength * 100f;
                        int newSliderValue = 100;
                        int newSecondaryProgress = 50;
                        Log.d(TAG, "[onStopTrackingTouch]");
                        if (normalizedSurroundValue < 25.0f) {
                            mCurEffectData.mDialogPlusMode = 0.0f;
                            newSliderValue = 0;
                            newSecondaryProgress = 0;
                        } else if (normalizedSurroundValue < 50.0f) {
                            mCurEffectData.mDialogPlusMode = 1.0f;
                            newSliderValue = 33;
                            newSecondaryProgress = 33;
                        } else if (normalizedSurroundValue < 75.0f) {
                            mCurEffectData.mDialogPlusMode = 2.0f;
                            newSliderValue = 66;
                            newSecondaryProgress = 66;
                        } else {
                            mCurEffectData.mDialogPlusMode = 3.0f;
                            newSecondaryProgress = 100;
                        }
                        // save() runs after the mode is set, so the stored data includes the mode.
                        save();
                        mDialogPlusSlider.setProgress(newSliderValue, newSecondaryProgress, true);
                    }
                }

                @Override
                public void onTouchDown(View v) {
                }

                @Override
                public void onTouchUp(View v) {
                }
            });
            mDialogPlusSlider.setMaxValue(100);
            mDialogPlusSlider.setColor(0xFF00B4FF);
            if (!mIsFragment) {
                mDialogPlusSlider.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                mDialogPlusSlider.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }
        if (mDolbySlider != null) {
            mDolbySlider.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                // Two-state dial, off or on.
                private int[] STEPS = {0, 50, 100};

                private int[] STEPS2 = {0, 50, 100};

                @Override
                public void onProgressChanged(View v, int value, boolean fromUser, boolean alt) {
                    if (fromUser) {
                        float snapValue = value;
                        // Check
                        if (snapValue > 100)
                            snapValue = 100;
                        if (snapValue < 0)
                            snapValue = 0;
                        // When alt is false the thresholds 50 and 100 return until the next drag
                        // starts.
                        if (alt == false) {
                            STEPS = STEPS2;
                        }
                        float relevantValue = 0.0f;
                        // Every position at or above STEPS[1] gives strength 1.0, so only that
                        // first threshold separates off from on.
                        if (snapValue < STEPS[1]) {
                            relevantValue = 0.0f;
                        } else if (snapValue < STEPS[2]) {
                            relevantValue = 1.0f;
                        } else if (snapValue == STEPS[2]) {
                            relevantValue = 1.0f;
                        } else {
                            relevantValue = 1.0f;
                        }

                        if (relevantValue != mCurEffectData.mDolbyProcessStrength) {
                            mIsDirty = true;
                            mCurEffectData.mDolbyProcessStrength = relevantValue;
                            mCurEffectData.mDolbyEnabled = relevantValue > 0.0f;
                            if (mDolbyValueView != null) {
                                if (snapValue < STEPS[1]) {
                                    mDolbySlider.setColor(0xFF00628C);
                                    mDolbyValueView.setText("0");
                                    if (mDolbyValue2View != null) {
                                        mDolbyValue2View.setText(R.string.off);
                                    }
                                } else if (snapValue < STEPS[2]) {
                                    mDolbySlider.setColor(0xFF0086BF);
                                    mDolbyValueView.setText("1");
                                    if (mDolbyValue2View != null) {
                                        mDolbyValue2View.setText(R.string.on);
                                    }
                                } else {
                                    mDolbySlider.setColor(0xFF0098D9);
                                    mDolbyValueView.setText("2");
                                    if (mDolbyValue2View != null) {
                                        mDolbyValue2View.setText(R.string.on);
                                    }
                                }
                            }
                        }
                    }
                }

                // When off (strength 0) the on threshold drops to 16. When on, the strength gives
                // 100, which is not below 100, so the threshold rises to 42 and turning the effect
                // off needs a drag below 42.
                @Override
                public void onStartTrackingTouch(View v) {
                    float normalizedSurroundValue = mCurEffectData.mDolbyProcessStrength * 100f;
                    if (normalizedSurroundValue < 50) {
                        STEPS = new int[] { 0, 16, 58 };
                    } else if (normalizedSurroundValue < 100) {
                        STEPS = new int[] { 0, 42, 58 };
                    } else {
                        STEPS = new int[] { 0, 42, 84 };
                    }
                }

                // Saves, then snaps the dial to 0 when off or 100 when on, with the secondary
                // progress matching.
                @Override
                public void onStopTrackingTouch(View v) {
                    save();
                    if (mDolbySlider != null) {
                        float normalizedDolbyValue = mCurEffectData.mDolbyProcessStrength * 100f;
                        int newSliderValue = 100;
                        int newSecondaryProgress = 100;
                        if (normalizedDolbyValue < 50) {
                            newSliderValue = 0;
                            newSecondaryProgress = 0;
                        } else if (normalizedDolbyValue < 100) {
                            newSecondaryProgress = 100;
                        } else {
                            newSecondaryProgress = 100;
                        }
                        mDolbySlider.setProgress(newSliderValue, newSecondaryProgress, true);
                    }
                }

                @Override
                public void onTouchDown(View v) {
                }

                @Override
                public void onTouchUp(View v) {
                }
            });
            mDolbySlider.setMaxValue(100);
            mDolbySlider.setColor(0xFF00B4FF);
            if (!mIsFragment) {
                mDolbySlider.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                mDolbySlider.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }
        // Three-level dial storing strengths 0, 0.5 and 1.0.
        if (mSmartVolumeSlider != null) {
            mSmartVolumeSlider.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                // max at 100%, min at 0%
                private int[] STEPS = { 0, 33, 66 };

                private int[] STEPS2 = { 0, 33, 66 };

                @Override
                public void onProgressChanged(View v, int value, boolean fromUser, boolean alt) {
                    if (fromUser) {
                        float snapValue = value;
                        // Check
                        if (snapValue > 100)
                            snapValue = 100;
                        if (snapValue < 0)
                            snapValue = 0;
                        if (!alt) {
                            STEPS = STEPS2;
                        }
                        // Example with the even thresholds: position 50 is not below 33 but is
                        // below 66, so the strength is 0.5.
                        float relevantValue = 0.0f;
                        if (snapValue < STEPS[1]) {
                            relevantValue = 0.0f;
                            Log.d(TAG, "[onProgressChanged] value < STEPS[1] " + snapValue);
                        } else if (snapValue < STEPS[2]) {
                            relevantValue = 0.5f;
                            Log.d(TAG, "[onProgressChanged] value < STEPS[2] " + snapValue);
                        } else {
                            Log.d(TAG, "[onProgressChanged] else " + snapValue);
                            relevantValue = 1.0f;
                        }

                        if (relevantValue != mCurEffectData.mSvmStrength) {
                            mIsDirty = true;
                            mCurEffectData.mSvmStrength = relevantValue;
                            mCurEffectData.mIsSvmEnabled = relevantValue > 0.0f;
                            if (mSmartVolumeValueView != null) {
                                if (snapValue < STEPS[1]) {
                                    mSmartVolumeSlider.setColor(0xFF00628C);
                                    mSmartVolumeValueView.setText("0");
                                    if (mSmartVolumeValue2View != null) {
                                        mSmartVolumeValue2View.setText(R.string.smart_vol_0);
                                    }
                                } else if (snapValue < STEPS[2]) {
                                    mSmartVolumeSlider.setColor(0xFF0086BF);
                                    mSmartVolumeValueView.setText("1");
                                    if (mSmartVolumeValue2View != null) {
                                        mSmartVolumeValue2View.setText(R.string.smart_vol_1);
                                    }
                                } else {
                                    mSmartVolumeSlider.setColor(0xFF0098D9);
                                    mSmartVolumeValueView.setText("2");
                                    if (mSmartVolumeValue2View != null) {
                                        mSmartVolumeValue2View.setText(R.string.smart_vol_2);
                                    }
                                }
                            }
                        }
                    }
                }

                // Same threshold shifting as the other dials. A strength of 0.5 gives 50, which is
                // not below 50, so the middle set of 42 and 58 is used.
                @Override
                public void onStartTrackingTouch(View v) {
                    float normalizedSurroundValue = mCurEffectData.mSvmStrength * 100.0f;
                    if (normalizedSurroundValue < 50.0f) {
                        STEPS = new int[] { 0, 16, 58 };
                    } else if (normalizedSurroundValue < 100.0f) {
                        STEPS = new int[] { 0, 42, 58 };
                    } else {
                        STEPS = new int[] { 0, 42, 84 };
                    }
                }

                // On release the strength picks both a mode number and a dial position: 0 gives
                // mode 2.0 at 0, 0.5 gives mode 0.0 at 50 with a secondary value of 50, and 1.0
                // gives mode 1.0 at 100.
                @Override
                public void onStopTrackingTouch(View v) {
                    if (mSmartVolumeSlider != null) {
                        float normalizedSuperBassValue = mCurEffectData.mSvmStrength * 100.0f;
                        int newSliderValue = 100;
                        int newSecondaryProgress = 50;
                        if (normalizedSuperBassValue < 33.0f) {
                            mCurEffectData.mSvmPlusMode = 2.0f;
                            newSliderValue = 0;
                            newSecondaryProgress = 0;
                        } else if (normalizedSuperBassValue < 66.0f) {
                            mCurEffectData.mSvmPlusMode = 0.0f;
                            newSliderValue = 50;
                        } else {
                            mCurEffectData.mSvmPlusMode = 1.0f;
                            newSecondaryProgress = 100;
                        }
                        save();
                        mSmartVolumeSlider.setProgress(newSliderValue, newSecondaryProgress, true);
                    }
                }

                @Override
                public void onTouchDown(View v) {
                }

                @Override
                public void onTouchUp(View v) {
                }
            });
            mSmartVolumeSlider.setMaxValue(100);
            mSmartVolumeSlider.setColor(0xFF00B4FF);
            if (!mIsFragment) {
                mSmartVolumeSlider.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                mSmartVolumeSlider.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }
        // The graph has two listeners: a plain touch listener that forces graph EQ mode when the
        // finger lifts, and a value listener that moves the sliders and saves on release.
        if (mEqGraphView != null) {
            // catch touch event of mEqGraphView
            mEqGraphView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the graph handle the same touch itself.
                    if (event.getAction()==MotionEvent.ACTION_UP) {
                        enableEQSub2();
                    }
                    return false;
                }
            });

            // Touch-down shows the labels and forces graph EQ mode, value changes move the bass
            // and treble controls along with the curve, release may relabel the curve as CustomEQ
            // and saves, and touch-up schedules the fade.
            mEqGraphView.setValueChangedListener(new EQView.ValueChangedListener() {
                @Override
                public void onTouchDown(View v) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SHOW_OVERLAY);
                        mHandler.removeMessages(MSG_HIDE_OVERLAY);
                        mHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
                    }

                    enableEQSub2();
                }

                @Override
                public void onEQValueChanged(View v, float[] oldGains, float[] gains, boolean isMid, boolean isLinked) {
                    // A null array, or one equal to the current curve, is ignored, so repeated
                    // callbacks with the same gains change nothing.
                    if (gains == null || Arrays.equals(gains, mCurEffectData.mGraphEqGains)) {

                    }
                    else {
                        mIsDirty = true;
                        mIsEqUsed = true;

                        // The new curve becomes both the working curve and the last-used custom
                        // curve for this device.
                        mCurEffectData.mGraphEqGains = gains.clone();
                        mLastUsedCustomEQGain = gains.clone();
                        PreferencesUtils.setLastUsedCustomEQ(getContext(), mEffectDataDeviceName, mLastUsedCustomEQGain);

                        // Bass and treble are read back from the graph's sync points, clamped to
                        // plus or minus MAXGAIN, stored as gain and percentage, and pushed to the
                        // sliders and value labels.
                        if (mBassSlider != null) {
                            float bGain = mEqGraphView.getBassSyncGain();
                            if (bGain > EQView.MAXGAIN) { bGain = EQView.MAXGAIN; }
                            if (bGain < -EQView.MAXGAIN) { bGain = -EQView.MAXGAIN; }
                            float gainValue = 100.0f * bGain / EQView.MAXGAIN;
                            mCurEffectData.mBass = gainValue;
                            mCurEffectData.mBassGain = bGain;
                            Log.d(TAG, "mCurEffectData.mBassGain " + mCurEffectData.mBassGain);
                            // In half-step mode the slider position is twice the gain, the inverse
                            // of the halving in the slider listener.
                            if (EQView.USE_HALF_STEP) {
                                mBassSlider.setProgress(Utils.roundUpInt(mCurEffectData.mBassGain * 2.0f));
                            }
                            else {
                                mBassSlider.setProgress(Utils.roundDownInt(mCurEffectData.mBassGain));
                            }
                            if (mBassValueView != null) {
                                mBassValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mBassGain));
                            }
                        }
                        if (mTrebleSlider != null) {
                            float tGain = mEqGraphView.getTrebleSyncGain();
                            if (tGain > EQView.MAXGAIN) { tGain = EQView.MAXGAIN; }
                            if (tGain < -EQView.MAXGAIN) { tGain = -EQView.MAXGAIN; }
                            float gainValue = 100.0f * tGain / EQView.MAXGAIN;
                            mCurEffectData.mTreble = gainValue;
                            mCurEffectData.mTrebleGain = tGain;
                            Log.d(TAG, "mCurEffectData.mTrebleGain " + mCurEffectData.mTrebleGain);
                            if (EQView.USE_HALF_STEP) {
                                mTrebleSlider.setProgress(Utils.roundUpInt(mCurEffectData.mTrebleGain * 2.0f));
                            }
                            else {
                                mTrebleSlider.setProgress(Utils.roundDownInt(mCurEffectData.mTrebleGain));
                            }
                            if (mTrebleValueView != null) {
                                mTrebleValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mTrebleGain));
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(View v) {
                }

                // Same relabelling rule as on slider release: a named preset whose gains no longer
                // match becomes CustomEQ, and save() then writes the edit.
                @Override
                public void onStopTrackingTouch(View v) {
                    if(mCurEffectData.mGraphEqName != null && !mCurEffectData.mGraphEqName.equalsIgnoreCase("CustomEQ")) {
                        float[] defGains = SbxEqualizer.getEqGains(getContext(), SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
                        if (defGains != null && !Arrays.equals(defGains, mCurEffectData.mGraphEqGains)) {
                            mCurEffectData.mGraphEqName = "CustomEQ";
                            mCurEffectData.mGraphEqMode = SbxEqualizer.getEqMode(getContext(), mCurEffectData.mGraphEqName);
                            mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
                            if(mEqSpinner != null) {
                                mEqSpinner.setAdapter(mEqSpinnerAdapter);
                                mEqSpinner.setSelection(SbxEqualizer.getPosition(getContext(), mCurEffectData.mGraphEqName));
                            }
                        }
                    }
                    save();
                }

                @Override
                public void onTouchUp(View v) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SHOW_OVERLAY);
                        mHandler.removeMessages(MSG_HIDE_OVERLAY);
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 1000);
                    }
                }
            });
        }
        // Wires the preset spinner: a shorter popup in non-fragment mode, an adapter over
        // SbxEqualizer.VALUES_STR, a touch hook that forces graph EQ mode, and a selection
        // listener that loads the chosen curve.
        if (mEqSpinner != null) {
            if (!mIsFragment) {
                // Limit the height of the spinner popup via its private mPopup field
                try {
                    // Reflection on Spinner's private mPopup field. Any failure, such as the field
                    // being absent, is caught and the popup keeps its default height of 240 dp.
                    Field popupField = Spinner.class.getDeclaredField("mPopup");
                    popupField.setAccessible(true);
                    ListPopupWindow popup = (ListPopupWindow) popupField.get(mEqSpinner);
                    popup.setHeight((int) Utils.DIP(240F));
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Apply the adapter to the spinner
            mEqSpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.eq_spinner_view,
                    android.R.id.text1, SbxEqualizer.VALUES_STR) {
                // The collapsed spinner view gets an icon for the preset at its position and
                // 15-unit text: from a dimension in pixels in fragment mode, or as scaled pixels
                // otherwise.
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);
                    if(view != null) {
                        TextView selectedTextView = (TextView) view.findViewById(android.R.id.text1);
                        if (selectedTextView != null) {
                            if (mIsFragment) {
                                // Only for Fragment. Not for Activity(BasicActivity)
                                selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                            }
                            else {
                                selectedTextView.setTextSize(15);
                            }
                        }
                        ImageView iconImageView = (ImageView) view.findViewById(R.id.spinner_icon);
                        if (iconImageView != null) {
                            iconImageView.setImageResource(SbxEqualizer.getEqSpinnerIcon(getContext(),
                                    SbxEqualizer.getTagFromPosition(getContext(), position)));
                        }
                    }
                    return view;
                }

                // Drop-down rows are centered, use a highlight background and the light sans-serif
                // font, and get a soft shadow. The row is changed only when the view returned by
                // the superclass is a TextView.
                @Override
                public View getDropDownView(int position, View convertView,ViewGroup parent)
                {
                    View view = super.getDropDownView(position, convertView, parent);

                    if(view != null && view instanceof TextView) {
                        TextView selectedTextView = (TextView)view;
                        selectedTextView.setGravity(Gravity.CENTER);
                        selectedTextView.setBackgroundResource(R.drawable.list_item_highlight);

                        selectedTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

                        if (mIsFragment) {
                            // Only for Fragment. Not for Activity(BasicActivity)
                            selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                        }
                        else {
                            selectedTextView.setTextSize(15);
                        }

                        selectedTextView.setShadowLayer(2, 0, 2, 0x80000000);
                    }
                    return view;
                }
            };
            // The adapter is set here once; setValues and the relabelling code set it again before
            // moving the selection.
            mEqSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mEqSpinner.setAdapter(mEqSpinnerAdapter);
            // A press on the spinner forces graph EQ mode on the down event. Returning false still
            // lets the spinner open.
            mEqSpinner.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enableEQSub2();
                    }
                    return false;
                }
            });
            // Loads the chosen preset's curve into the working copy and the graph, then reads bass
            // and treble back from the graph and saves.
            mEqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    Log.d(TAG, "[onItemSelected] " + parent.getItemAtPosition(pos).toString() + " pos :" + String.valueOf(pos));
                    float[] newEqGains = null;
                    String newEqName = SbxEqualizer.getTagFromPosition(getContext(), pos);

                    // A null name, or one equal to the current curve name ignoring case, is
                    // skipped. That is why the setSelection calls in setValues and in the
                    // relabelling code leave the data unchanged.
                    if(newEqName == null || newEqName.equalsIgnoreCase(mCurEffectData.mGraphEqName)) {
                    }
                    else {
                        mIsDirty = true;
                        mIsEqUsed = true;

                        // CustomEQ restores the last curve the user shaped on this device, taking
                        // bass and treble directly from their band indexes. Those two values are
                        // read again from the graph below whenever the sliders exist.
                        if(newEqName != null && newEqName.equalsIgnoreCase("CustomEQ")) {
                        	mLastUsedCustomEQGain = PreferencesUtils.getLastUsedCustomEQ(getContext(), mEffectDataDeviceName);
                            newEqGains = mLastUsedCustomEQGain.clone();
                            mCurEffectData.mBassGain = newEqGains[EQView.BASS_INDEX];
                            mCurEffectData.mTrebleGain = newEqGains[EQView.TREBLE_INDEX];
                            mCurEffectData.mBass = 100.0f * newEqGains[EQView.BASS_INDEX] / EQView.MAXGAIN;
                            mCurEffectData.mTreble = 100.0f * newEqGains[EQView.TREBLE_INDEX] / EQView.MAXGAIN;
                        }
                        else {
                            // Other presets take their fixed gains by spinner position.
                            newEqGains = SbxEqualizer.getEqGains(getContext(), pos);
                        }
                        mCurEffectData.mGraphEqGains = newEqGains.clone();
                        mCurEffectData.mGraphEqName = newEqName;
                        mCurEffectData.mGraphEqMode = SbxEqualizer.getEqMode(getContext(), mCurEffectData.mGraphEqName);
                        mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);

                        // reloadView rebuilds the voicing grid against the new preset index before
                        // the graph is updated.
                        reloadView();

                        // The graph gets the new curve first, so the bass and treble values read
                        // back below follow the chosen preset rather than the old curve.
                        if (mEqGraphView != null) {
                            mEqGraphView.setEQGains(newEqGains, true);
                        }
                        if (mBassSlider != null) {
                            float bGain =  mEqGraphView.getBassSyncGain();
                            if (bGain > EQView.MAXGAIN) { bGain = EQView.MAXGAIN; }
                            if (bGain < -EQView.MAXGAIN) { bGain = -EQView.MAXGAIN; }
                            float gainValue = 100.0f * bGain / EQView.MAXGAIN;
                            mCurEffectData.mBass = gainValue;
                            mCurEffectData.mBassGain = bGain;
                            Log.d(TAG, "Spinner mCurEffectData.mBassGain " + mCurEffectData.mBassGain);
                            if (EQView.USE_HALF_STEP) {
                                mBassSlider.setProgress(Utils.roundUpInt(mCurEffectData.mBassGain * 2.0f));
                            }
                            else {
                                mBassSlider.setProgress(Utils.roundDownInt(mCurEffectData.mBassGain));
                            }
                            if (mBassValueView != null) {
                                mBassValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mBassGain));
                            }
                        }
                        if (mTrebleSlider != null) {
                            float tGain = mEqGraphView.getTrebleSyncGain();
                            if (tGain > EQView.MAXGAIN) { tGain = EQView.MAXGAIN; }
                            if (tGain < -EQView.MAXGAIN) { tGain = -EQView.MAXGAIN; }
                            float gainValue = 100.0f * tGain / EQView.MAXGAIN;
                            mCurEffectData.mTreble = gainValue;
                            mCurEffectData.mTrebleGain = tGain;
                            Log.d(TAG, "Spinner mCurEffectData.mTrebleGain " + mCurEffectData.mTrebleGain);
                            if (EQView.USE_HALF_STEP) {
                                mTrebleSlider.setProgress(Utils.roundUpInt(mCurEffectData.mTrebleGain * 2.0f));
                            }
                            else {
                                mTrebleSlider.setProgress(Utils.roundDownInt(mCurEffectData.mTrebleGain));
                            }
                            if (mTrebleValueView != null) {
                                mTrebleValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mTrebleGain));
                            }
                        }
                        // mIsDirty was set above, so this save writes unless no device is
                        // connected.
                        save();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // The revert button does the same as the revert menu and action-mode items.
        if (mRevertButton != null) {
            mRevertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revert();
                }
            });
        }

        // Fills every control from the working copy before the pager is built.
        setValues(mCurEffectData);

        // Prepare Tabs
        initDataSource(true);

        // Set Eventually.
        if (tabPage < 0 || tabPage >= TAB_COUNT) {
            // A tab outside 0..5, whether from the Bundle or from setViewPagerPage, falls back to
            // the EQ tab.
            tabPage = 0;
        }
        mPosition = position;
        // mIsInit is still false here, so the pager jumps to this tab without animation and the
        // reselect guard does not apply.
        setSelectedNavigationItem(tabPage);

        if (mIsFragment) {
            // Only for Fragment. Not for Activity(BasicActivity)
        	setHasOptionsMenu(true);
        }

        // When restored into edit mode, the title is the personal sound string; otherwise it is
        // the profile name at mPosition. An out-of-range position throws here and is caught.
        try {
            if (mListener != null) {
                if (mIsEditMode) {
                    mListener.onProStudioSetTitle(getContext().getResources().getString(R.string.personal_sound));
                }
                else {
                    mListener.onProStudioSetTitle(SbxCardsManager.SbxProfileMainCards.VALUES_STR.get(mPosition));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // From this point on, reselecting the current tab is ignored and tab changes animate.
        mIsInit = true;
        mIsFirstStart = false;
        mIsChangingOrientation = false;
    }

    /**
     * Builds a fresh adapter and tab strip, then sets each tab's minimum width so that all tabs
     * fit across one width. In fragment mode that width is mScreenWidth, or two thirds of it in
     * landscape; in non-fragment mode it is the first ancestor with a measured width, or 410 dp if
     * none has one. Tablets use three fifths of it. Example: a 2560 px landscape tablet gives
     * 1706, then 1023, then 170 px per tab. Also called from MSG_INIT_DATASOURCE.
     */
    @SuppressWarnings("deprecation")
    private void initDataSource(boolean restore) {
        Log.v(TAG, "[initDataSource]");
        if (mViewPager != null) {
            mViewPager.setChildMode(false);
            // An offscreen limit equal to the page count keeps every page instantiated.
            mViewPager.setOffscreenPageLimit(mViewPagerTabCount);

            mViewPagerAdapter = new ViewPagerAdapter();
            mViewPager.setAdapter(mViewPagerAdapter);
            if (mIsFragment) {
                // Only for Fragment. Not for Activity(BasicActivity)
            	if (mViewPagerTabStrip != null) {
            		// Inside this fragment-mode branch mIsFragment is always true, so the
            		// screen-based width below always replaces the pager's own width.
            		int pagingWidth = mViewPager.getWidth();
            		if (mIsFragment) {
		            	if (mOrientation == ORIENTATION_LANDSCAPE) {
		            		pagingWidth = mScreenWidth * 2 / 3;
		            	}
		            	else {
		            		pagingWidth = mScreenWidth;
		            	}
            		}
            		else {
            	        pagingWidth = (int)Utils.DIP(410F);
                        try {
                            // Walk up the parents until one with a measured width is found.
                            View parentView = mViewPager;
                            // Walks up the parents and stops at the first one with a width above
                            // zero. An unmeasured hierarchy leaves the 410 dp default in place.
                            while (parentView != null && parentView.getParent() instanceof View) {
                                parentView = (View) parentView.getParent();
                                if (parentView == null) break;
                                final int parentWidth = parentView.getWidth();
                                if (parentWidth > 0) {
                                    pagingWidth = parentWidth;
                                    break;
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
            		}
            		// Integer arithmetic truncates each step. A width of zero or less leaves the
            		// tab minimum width unchanged.
            		if (pagingWidth > 0) {
                        if (LAYOUT_TABLET_LANDSCAPE || LAYOUT_TABLET_PORTRAIT) {
		            		pagingWidth = pagingWidth * 3 / 5;
                        }
	            		mViewPagerTabStrip.setTabMinWidth(pagingWidth * 1 / mViewPagerTabCount);
            		}
	                mViewPagerOnPageChangeListener = new ViewPagerOnPageChangeListener();
	                mViewPagerTabStrip.setOnPageChangeListener(mViewPagerOnPageChangeListener);
	                mViewPagerTabStrip.setViewPager(mViewPager);
            	}
            }
            else {
            	// The non-fragment branch has the same steps. Here the inner mIsFragment test is
            	// always false, so the ancestor walk supplies the width.
            	if (mViewPagerTabStrip != null) {
            		int pagingWidth = mViewPager.getWidth();
            		if (mIsFragment) {
		            	if (mOrientation == ORIENTATION_LANDSCAPE) {
		            		pagingWidth = mScreenWidth * 2 / 3;
		            	}
		            	else {
		            		pagingWidth = mScreenWidth;
		            	}
            		}
            		else {
            	        pagingWidth = (int)Utils.DIP(410F);
                        try {
                            // Walk up the parents until one with a measured width is found.
                            View parentView = mViewPager;
                            while (parentView != null && parentView.getParent() instanceof View) {
                                parentView = (View) parentView.getParent();
                                if (parentView == null) break;
                                final int parentWidth = parentView.getWidth();
                                if (parentWidth > 0) {
                                    pagingWidth = parentWidth;
                                    break;
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
            		}
            		if (pagingWidth > 0) {
                        if (LAYOUT_TABLET_LANDSCAPE || LAYOUT_TABLET_PORTRAIT) {
		            		pagingWidth = pagingWidth * 3 / 5;
                        }
	            		mViewPagerTabStrip.setTabMinWidth(pagingWidth * 1 / mViewPagerTabCount);
            		}
	                mViewPagerOnPageChangeListener = new ViewPagerOnPageChangeListener();
	                mViewPagerTabStrip.setOnPageChangeListener(mViewPagerOnPageChangeListener);
	                mViewPagerTabStrip.setViewPager(mViewPager);
            	}
            }

            // With a single page the strip is hidden, the field is set to null, and the pager
            // fills the frame. Otherwise the pager starts 48 dp down to leave room for the strip.
            if (mViewPagerTabCount <= 1) {
                if (mViewPagerTabStrip != null) {
                    mViewPagerTabStrip.setVisibility(View.GONE);
                    mViewPagerTabStrip = null;
                }
                if (mViewPagerTabStripBg != null) {
                    mViewPagerTabStripBg.setVisibility(View.GONE);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.topMargin = 0;
                mViewPager.setLayoutParams(lp);
            }
            else {
                if (mViewPagerTabStrip != null) {
                    mViewPagerTabStrip.setVisibility(View.VISIBLE);
                }
                if (mViewPagerTabStripBg != null) {
                    mViewPagerTabStripBg.setVisibility(View.VISIBLE);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Utils.mMetrics is filled in, when it is still null, before the Utils.DIP
                // conversion below.
                if (Utils.mMetrics == null) {
                    Utils.mMetrics = getResources().getDisplayMetrics();
                }
                lp.topMargin = (int)Utils.DIP(48F);
                mViewPager.setLayoutParams(lp);
            }
        }
    }

    /**
     * Pushes a profile into every control and label; it does not change mIsDirty itself. Bass and
     * treble read mCurEffectData directly, and every call in this class passes mCurEffectData.
     */
    private void setValues(SoundProfileEffectData effectData) {

        // The half-step position is twice the gain, matching the slider listener.
        if (mBassSlider != null) {
            Log.d(TAG, "SetValue mCurEffectData.mBassGain " + mCurEffectData.mBassGain);
            if (EQView.USE_HALF_STEP) {
                mBassSlider.setProgress(Utils.roundUpInt(mCurEffectData.mBassGain * 2.0f));
            }
            else {
                mBassSlider.setProgress(Utils.roundDownInt(mCurEffectData.mBassGain));
            }
            if (mBassValueView != null) {
                mBassValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mBassGain));
            }
        }
        if (mTrebleSlider != null) {
            Log.d(TAG, "SetValue mCurEffectData.mTrebleGain " + mCurEffectData.mTrebleGain);
            if (EQView.USE_HALF_STEP) {
                mTrebleSlider.setProgress(Utils.roundUpInt(mCurEffectData.mTrebleGain * 2.0f));
            }
            else {
                mTrebleSlider.setProgress(Utils.roundDownInt(mCurEffectData.mTrebleGain));
            }
            if (mTrebleValueView != null) {
                mTrebleValueView.setText(Utils.roundDownIntSigned(mCurEffectData.mTrebleGain));
            }
        }
        // Dial position bands use 65 and 80, matching the stored levels 0.65 and 0.8. The label
        // bands below use 33 and 66, which give the same result for those three levels: 0.65 gives
        // 65, which is position 50 and label 1.
        if (mCrystalizerSlider != null) {
            float normalizedCrystalizerValue = effectData.mCrystalizerLevel * 100f;
            int newProgressValue = 100;
            int newSecondaryProgress = 100;
            if (normalizedCrystalizerValue < 65) {
                newProgressValue = 0;
                newSecondaryProgress = 0;
            } else if (normalizedCrystalizerValue < 80) {
                newProgressValue = 50;
                newSecondaryProgress = 50;
            } else {
                newSecondaryProgress = 100;
            }
            mCrystalizerSlider.setProgress(newProgressValue, newSecondaryProgress, false);

            if (mCrystalizerValueView != null) {
                if (normalizedCrystalizerValue < 33) {
                    if (mCrystalizerSlider != null) {
                        mCrystalizerSlider.setColor(0xFF25A5A7);
                    }
                    mCrystalizerValueView.setText("0");
                    if (mCrystalizerValue2View != null) {
                        mCrystalizerValue2View.setText(R.string.crystalizer_0);
                    }
                } else if (normalizedCrystalizerValue < 66) {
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
        // Surround bands at 33 and 66 match the stored strengths 0, 0.33 and 0.66, so a strength
        // of 0.33 shows position 50 and label 1.
        if (mSurroundSlider != null) {
            float normalizedSurroundValue = effectData.mSurroundStrength * 100f;
            int newProgressValue = 100;
            int newSecondaryProgress = 100;
            if (normalizedSurroundValue < 33) {
                newProgressValue = 0;
                newSecondaryProgress = 0;
            } else if (normalizedSurroundValue < 66) {
                newProgressValue = 50;
                newSecondaryProgress = 50;
            } else {
                newSecondaryProgress = 100;
            }
            mSurroundSlider.setProgress(newProgressValue, newSecondaryProgress, false);

            if (mSurroundValueView != null) {
                if (normalizedSurroundValue < 33) {
                    if (mSurroundSlider != null) {
                        mSurroundSlider.setColor(0xFF25A5A7);
                    }
                    mSurroundValueView.setText("0");
                    if (mSurroundValue2View != null) {
                        mSurroundValue2View.setText(R.string.surround_0);
                    }
                } else if (normalizedSurroundValue < 66) {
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
        // Four dial positions, 0, 33, 66 and 100, for the four stored strengths; strength 1.0
        // keeps both values at 100.
        if (mDialogPlusSlider != null) {
            float normalizedDialogPlusValue = effectData.mDialogPlusStrength * 100f;
            int newProgressValue = 100;
            int newSecondaryProgress = 50;
            if (normalizedDialogPlusValue < 25) {
                newProgressValue = 0;
                newSecondaryProgress = 0;
            } else if (normalizedDialogPlusValue < 50) {
                newProgressValue = 33;
                newSecondaryProgress = 33;
            } else if (normalizedDialogPlusValue < 75) {
                newProgressValue = 66;
                newSecondaryProgress = 66;
            } else {
                newSecondaryProgress = 100;
            }
            mDialogPlusSlider.setProgress(newProgressValue, newSecondaryProgress, false);

            if (mDialogPlusValueView != null) {
                if (normalizedDialogPlusValue < 25) {
                    mDialogPlusSlider.setColor(0xFF00628C);
                    mDialogPlusValueView.setText("0");
                    if (mDialogPlusValue2View != null) {
                        mDialogPlusValue2View.setText(R.string.dialogplus_3);
                    }
                } else if (normalizedDialogPlusValue < 50) {
                    mDialogPlusSlider.setColor(0xFF0086BF);
                    mDialogPlusValueView.setText("1");
                    if (mDialogPlusValue2View != null) {
                        mDialogPlusValue2View.setText(R.string.dialogplus_0);
                    }
                } else if (normalizedDialogPlusValue < 75) {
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
        // Off at 0 for any strength below 0.5. Otherwise the dial is at 100, and both on bands
        // show the on text.
        if (mDolbySlider != null) {
            float normalizedDolbyValue = effectData.mDolbyProcessStrength * 100f;
            int newProgressValue = 100;
            int newSecondaryProgress = 0;
            if (normalizedDolbyValue < 50) {
                newProgressValue = 0;
                newSecondaryProgress = 0;
            } else if (normalizedDolbyValue < 100) {
                newSecondaryProgress = 100;
            } else {
                newSecondaryProgress = 100;
            }
            mDolbySlider.setProgress(newProgressValue, newSecondaryProgress, false);

            if (mDolbyValueView != null) {
                if (normalizedDolbyValue < 50) {
                    mDolbySlider.setColor(0xFF00628C);
                    mDolbyValueView.setText("0");
                    if (mDolbyValue2View != null) {
                        mDolbyValue2View.setText(R.string.off);
                    }
                } else if (normalizedDolbyValue < 100) {
                    mDolbySlider.setColor(0xFF0086BF);
                    mDolbyValueView.setText("1");
                    if (mDolbyValue2View != null) {
                        mDolbyValue2View.setText(R.string.on);
                    }
                } else {
                    mDolbySlider.setColor(0xFF0098D9);
                    mDolbyValueView.setText("2");
                    if (mDolbyValue2View != null) {
                        mDolbyValue2View.setText(R.string.on);
                    }
                }
            }
        }
        // Strength 0.5 gives 50, which is position 50 and label 1.
        if (mSmartVolumeSlider != null) {
            float normalizedSvmValue = effectData.mSvmStrength * 100f;
            int newProgressValue = 100;
            int newSecondaryProgress = 50;
            if (normalizedSvmValue < 33) {
                newProgressValue = 0;
                newSecondaryProgress = 0;
            } else if (normalizedSvmValue < 66) {
                newProgressValue = 50;
                newSecondaryProgress = 50;
            } else {
                newSecondaryProgress = 100;
            }
            mSmartVolumeSlider.setProgress(newProgressValue, newSecondaryProgress, false);

            if (mSmartVolumeValueView != null) {
                if (normalizedSvmValue < 33) {
                    mSmartVolumeSlider.setColor(0xFF00628C);
                    mSmartVolumeValueView.setText("0");
                    if (mSmartVolumeValue2View != null) {
                        mSmartVolumeValue2View.setText(R.string.smart_vol_0);
                    }
                } else if (normalizedSvmValue < 66) {
                    mSmartVolumeSlider.setColor(0xFF0086BF);
                    mSmartVolumeValueView.setText("1");
                    if (mSmartVolumeValue2View != null) {
                        mSmartVolumeValue2View.setText(R.string.smart_vol_1);
                    }
                } else {
                    mSmartVolumeSlider.setColor(0xFF0098D9);
                    mSmartVolumeValueView.setText("2");
                    if (mSmartVolumeValue2View != null) {
                        mSmartVolumeValue2View.setText(R.string.smart_vol_2);
                    }
                }
            }
        }
        // The bass and treble sync points are set without notification before the full curve is
        // applied.
        if (mEqGraphView != null) {
            mEqGraphView.setBassSyncGain(effectData.mBassGain, false);
            mEqGraphView.setTrebleSyncGain(effectData.mTrebleGain, false);
            mEqGraphView.setEQGains(effectData.mGraphEqGains, true);
        }
        // Setting the adapter again, then selecting the stored name's position. The selection
        // listener skips it because the name already matches the working copy.
        if (mEqSpinner != null) {
            mEqSpinner.setAdapter(mEqSpinnerAdapter);
            mEqSpinner.setSelection(SbxEqualizer.getPosition(getContext(), effectData.mGraphEqName));
        }
    }

    /**
     * Restores the state from entry: the stored preferences, the selected profile, the working
     * copy and the controls, then leaves edit mode and resets the title.
     */
    private void revert() {
        // With no snapshot name, the stored preferences are left as they are and only the working
        // copy is reset.
        if (mPrevEffectData != null && mPrevEffectData.mName != null) {
            Log.d(TAG, "first ");
            // If the entry profile was PersonalSound, the snapshot itself is written back as the
            // custom profile and recommitted.
            if (mPrevEffectData.mName.equalsIgnoreCase("PersonalSound")) {
                Log.d(TAG, "second ");
                Log.d(TAG, "mDevice.EQ_ENABLED " + mDevice.EQ_ENABLED + " mPrevEffectData.mEqEnable " + mPrevEffectData.mEqEnable);

                // Just set PersonalSound back to its preference here.
                PreferencesUtils.setCustom(getContext(), 0, mEffectDataDeviceName, mPrevEffectData);
                // The reload, select and commit sequence is the same one save() uses, so the
                // restored custom profile becomes the active one.
                SpeakerSoundProfileEffects.loadEffects(getContext());
                SbxCardsManager.SbxProfileMainCards.loadValues(getContext());
                SbxCardsManager.SbxProfileMainCards.setSelectedValue(getContext(), "PersonalSound");
                SbxCardsManager.SbxProfileMainCards.commitEffect(getContext(), "PersonalSound");
                SbxCardsManager.SbxProfileMainCards.sIsProStudioEffectDataDirty = true;
            } else {
                // If the entry profile was another one, the custom slot gets back its entry
                // contents and that other profile is selected and committed again.
                Log.d(TAG, "third");
                // Just reverse the possible modified custom to its preference here.
                PreferencesUtils.setCustom(getContext(), 0, mEffectDataDeviceName, mRecycledCustomEffectData);
                SpeakerSoundProfileEffects.loadEffects(getContext());
                SbxCardsManager.SbxProfileMainCards.loadValues(getContext());
                SbxCardsManager.SbxProfileMainCards.setSelectedValue(getContext(), mPrevEffectData.mName);
                SbxCardsManager.SbxProfileMainCards.commitEffect(getContext(), mPrevEffectData.mName);
            }
        }

        Log.d(TAG, "fourth ");
        // The working copy is rebuilt from the snapshot and published again, so a recreated
        // instance also starts from the snapshot.
        mCurEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(mPrevEffectData);
        mCurEffectData.mName = "";
        SbxCardsManager.SbxProfileMainCards.sProStudioEffectData1 = mCurEffectData;
        setValues(mCurEffectData);

        // All edit flags are cleared, so the refresh broadcast is accepted again.
        mIsDirty = false;
        mIsEqUsed = false;
        mIsBassUsed = false;
        mIsTrebleUsed = false;

        // exitEditMode hides the revert control in both modes.
        exitEditMode();

        reloadView();

        // Always shows the actual selected page name.
        try {
            // The title always goes back to the profile name at mPosition, even if edit mode had
            // shown the personal sound string.
            if (mListener != null) {
                mListener.onProStudioSetTitle(SbxCardsManager.SbxProfileMainCards.VALUES_STR.get(mPosition));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the working copy as the PersonalSound custom profile when it is dirty and a device is
     * connected, then shows edit mode and reports analytics. Every path leaves mIsDirty cleared.
     */
    private void save() {
        // Calls with mIsDirty false do nothing except clear it again.
        if (mIsDirty) {
            // With no device connected, edits are thrown away: the working copy is reset from
            // mPrevEffectData and the controls are redrawn. This path clears mIsDirty before it
            // returns.
            if (!mDeviceManager.isDeviceConnected()) {
                // The working copy is published to the static field again so that recreation sees
                // the reset copy.
                mCurEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(mPrevEffectData);
                mCurEffectData.mName = "";
                SbxCardsManager.SbxProfileMainCards.sProStudioEffectData1 = mCurEffectData;
                setValues(mCurEffectData);

                // blink the bottom bar to remind user that the device is not connected
                MainActivity.blinkBottomBar(getActivity());
                // Cleared before the early return, so the discarded edit does not stop later
                // broadcasts from refreshing the screen.
                mIsDirty = false;
                return;
            }
            // Writes when the working copy already carries PersonalSound from an earlier save, or
            // when it differs from the snapshot. The first condition keeps later edits writing
            // even if they return to the snapshot values.
            if ((mCurEffectData.mName != null && mCurEffectData.mName.equalsIgnoreCase("PersonalSound")) || !SbxCardsManager.SbxProfileMainCards.equalsToEffectData(mCurEffectData, mPrevEffectData)) {

                Log.d(TAG, "save() mCurEffectData.mEqPresetIndex " + mCurEffectData.mEqPresetIndex);
                // Logs each band of the curve that is about to be stored.
                for (int i = 0; i < mCurEffectData.mGraphEqGains.length; i++) {
                    Log.d(TAG, "save() mCurEffectData.mGraphEqGains " + i + " " + mCurEffectData.mGraphEqGains[i]);
                }
                Log.d(TAG, "save() mCurEffectData.mRoar " + mCurEffectData.mRoar);
                Log.d(TAG, "save() mCurEffectData.mEqEnable " + mCurEffectData.mEqEnable);
                Log.d(TAG, "save() mCurEffectData.mSvmStrength " + mCurEffectData.mSvmStrength);
                Log.d(TAG, "save() mCurEffectData.mDolbyProcessStrength " + mCurEffectData.mDolbyProcessStrength);
                Log.d(TAG, "save() mCurEffectData.mSvmPlusMode " + mCurEffectData.mSvmPlusMode);
                Log.d(TAG, "save() mCurEffectData.mDialogPlusMode " + mCurEffectData.mDialogPlusMode);

                // Naming the copy here is what makes every later dirty save write, through the
                // first condition above.
                mCurEffectData.mName = "PersonalSound";

                // Just set PersonalSound to its preference here.
                PreferencesUtils.setCustom(getContext(), 0, mEffectDataDeviceName, mCurEffectData);
                // The same reload, select and commit sequence as in revert(), which makes
                // PersonalSound the selected, active profile.
                SpeakerSoundProfileEffects.loadEffects(getContext());
                SbxCardsManager.SbxProfileMainCards.loadValues(getContext());
                SbxCardsManager.SbxProfileMainCards.setSelectedValue(getContext(), "PersonalSound");
                SbxCardsManager.SbxProfileMainCards.commitEffect(getContext(), "PersonalSound");
                // The same static dirty flag is set by the PersonalSound branch of revert().
                SbxCardsManager.SbxProfileMainCards.sIsProStudioEffectDataDirty = true;

                // Entering edit mode shows the revert control.
                enterEditMode();

                // analytics
                try {
                    // Analytics splits preset indexes: 0 to 63 are reported as a voicing preset,
                    // 64 to 191 as an EQ preset, and any other value sends nothing. Any Throwable
                    // is caught after the profile has already been stored.
                    if (mCurEffectData.mEqPresetIndex >= 0
                            && mCurEffectData.mEqPresetIndex <= 63) {
                        AnalyticsUtils.sendVoicingPreset(((SbxApplication) getActivity().getApplicationContext()), 0);
                    }
                    else if (mCurEffectData.mEqPresetIndex >= 64
                            && mCurEffectData.mEqPresetIndex <= 191) {
                        AnalyticsUtils.sendEQPreset(((SbxApplication) getActivity().getApplicationContext()), 0);
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }

            } else {
            }
        }
        
        // Reached by every path except the disconnected one, which clears the flag itself.
        mIsDirty = false;
    }

    /**
     * Fragment mode sets the flag and shows the revert item on the toolbar or in the options menu.
     * Non-fragment mode animates the revert frame in, and only when the frame exists and is not
     * already visible, so the flag stays false there if the frame is missing.
     */
    public void enterEditMode() {
        if (mIsFragment) {
            // Only for Fragment. Not for Activity(BasicActivity)
            mIsEditMode = true;

            prepareToolbarMenu();
            getActivity().invalidateOptionsMenu();
        }
        else {
            if (mRevertFrame != null) {
                if(mRevertFrame.getVisibility() != View.VISIBLE) {
                    // isStarted also covers an animation that is waiting on a start delay, and it
                    // needs API 14; older versions check isRunning instead.
                    if (Build.VERSION.SDK_INT >= 14) {
                        if (mMenuAnim1 != null && mMenuAnim1.isStarted()) {
                            mMenuAnim1.end();
                        }
                    } else {
                        if (mMenuAnim1 != null && mMenuAnim1.isRunning()) {
                            mMenuAnim1.end();
                        }
                    }

                    // The animation is loaded with mContext, which is set only in non-fragment
                    // mode, the only mode that reaches this branch.
                    mMenuAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.menu_slideup_fadein);
                    mMenuAnim1.setStartDelay(0);
                    mMenuAnim1.setTarget(mRevertFrame);
                    // The frame is made visible when the animation starts, so the slide-up is
                    // seen. The end listener clears mMenuAnim1 so that the next call creates a new
                    // animation.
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
     * Clears edit mode in both modes. The revert frame is hidden whenever it exists, after any
     * running slide-up is ended so that it cannot make the frame visible again.
     */
    public void exitEditMode() {
        if (mIsFragment) {
            // Only for Fragment. Not for Activity(BasicActivity)
            mIsEditMode = false;

            prepareToolbarMenu();
            getActivity().invalidateOptionsMenu();
        }

        // Ending the animation runs its end listener, which shows the frame; hiding the frame
        // afterwards keeps it hidden.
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

    /**
     * Refreshes the device, shows the overlay at full alpha, starts listening for refresh
     * broadcasts, rebuilds the toolbar menu and the voicing grid, and reports screen usage.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "[onResume]");
        if (mIsFragment) {
            super.onResume();
        }

        // The device is read again so that reloadView below sees the current one.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        // No fade is scheduled here, so the labels stay at full alpha until a touch-up starts one.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_OVERLAY);
            mHandler.removeMessages(MSG_HIDE_OVERLAY);
            mHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
        }
        
        // Paired with unregisterMainIntentReceiver in onPause, so refreshes are received only
        // while the screen is resumed.
        registerMainIntentReceiver();

        // The toolbar menu is inflated on every resume and cleared on every pause, so its items do
        // not pile up.
        createToolbarMenu();

        // update views
        reloadView();

        // analytics
        try {
            // A failure in analytics is caught and does not affect the screen.
            AnalyticsUtils.sendScreenUsage(((SbxApplication) getActivity().getApplicationContext()), "EQ and Voicing");
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Undoes onResume in reverse order and clears the usage flags, so each resume starts with no
     * controls marked as used.
     */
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
    public void onSaveInstanceState(Bundle outstate) {
        // position, tab and editmode are read back in onActivityCreated; the effect data is
        // carried by the static fields, not by this Bundle.
        outstate.putInt("position", mPosition);
        outstate.putInt("tab", mCurTabPage);
        outstate.putBoolean("actionmode", mActionMode != null);
        outstate.putBoolean("editmode", mIsEditMode);

        Log.v(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(outstate);

    }

    @Override
    public void onStop() {
        Log.v(TAG, "[onStop]");
        if (mIsFragment) {
            super.onStop();
        }

        // Drops every queued message with a code from 0 to MESSAGE_COUNT - 1, including a pending
        // fade step, so that no message touches views after stop.
        if (mHandler != null) {
            for (int i = 0; i < MESSAGE_COUNT; i++) {
                mHandler.removeMessages(i);
            }
        }

        // Leaving edit mode on stop hides the revert control.
        exitEditMode();
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "[onDestroyView]");
        super.onDestroyView();
    }
    
    /**
     * Repeats the message cleanup and exitEditMode from onStop in case stop did not run. It then
     * drops mRootView and mContext so that this object no longer holds the host's container or
     * context.
     */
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

    /**
     * Updating the stored size here lets a later initDataSource size the tabs for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);

        updateOrientation();
    }
    
    /**
     * Records the orientation and the window size in pixels. The dp sizes from the configuration
     * replace the display metrics when both are positive, rounded to the nearest pixel: 360 dp at
     * density 3 gives 1080.5, which becomes 1080.
     */
    private void updateOrientation() {
        Configuration config = getContext().getResources().getConfiguration();
        // This check only logs; the size is recomputed in either case.
        if (mOrientation == config.orientation) {
            Log.d(TAG, "[updateOrientation] unchanged.");
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG, "[updateOrientation] LANDSCAPE.");
            mOrientation = ORIENTATION_LANDSCAPE;
            mScreenWidth = width;
            mScreenHeight = height;
        }
        else {
            Log.v(TAG, "[updateOrientation] PORTRAIT.");
            mOrientation = ORIENTATION_PORTRAIT;
            mScreenWidth = width;
            mScreenHeight = height;
        }
        if (Build.VERSION.SDK_INT >= 13 && config.screenWidthDp > 0 && config.screenHeightDp > 0) {
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of cutting the
            // fraction off.
            mScreenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, dm) + 0.5f);
            mScreenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, dm) + 0.5f);
            Log.d(TAG, "[updateOrientation] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
        }
    }
    
    /**
     * Stores the fragment reference as given.
     */
    public void setMainFragment(Fragment fragment) {
        mMainFragment = fragment;
    }

    /**
     * Inflates the revert menu into the options menu, keeps a reference to it, and applies
     * visibility at once through onPrepareOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The superclass is given a null inflater, so all items come from the inflate call below.
        super.onCreateOptionsMenu(menu, null);
        inflater.inflate(R.menu.prostudio_actionmode, menu);

        // Save reference for later
        mActionMenu = menu;

        if (mActionMenu != null) {
            onPrepareOptionsMenu(mActionMenu);
        }
    }

    /**
     * The revert item appears in the options menu only in edit mode and only when no toolbar was
     * found. With a toolbar, prepareToolbarMenu shows the same item there instead.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menu != null) {
        	if (mIsEditMode && mNowPlayingToolbar == null) {
                MenuItem revertMenuItem = menu.findItem(R.id.prostudio_revert);
                if (revertMenuItem != null) {
                    revertMenuItem.setVisible(true);
                }
            }
        	else {
                MenuItem revertMenuItem = menu.findItem(R.id.prostudio_revert);
                if (revertMenuItem != null) {
                    revertMenuItem.setVisible(false);
                }
        	}
        }
    }

    /**
     * Both the options menu and the toolbar route their clicks here. Revert is consumed;
     * everything else, including home, goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                break;
            case R.id.prostudio_revert:
                revert();
                return true;

            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the revert menu into the toolbar and sends its clicks through
     * onOptionsItemSelected, then sets the item's visibility. Does nothing when no toolbar was
     * found.
     */
    public void createToolbarMenu() {
        if(mNowPlayingToolbar != null) {
            mNowPlayingToolbar.inflateMenu(R.menu.prostudio_actionmode);
            mNowPlayingToolbar.setOnMenuItemClickListener(
                    new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            // Inflated Menus have been clicked
                            return onOptionsItemSelected(item);
                        }
                    });
            prepareToolbarMenu();
        }
    }

    /**
     * Shows the toolbar's revert item only in edit mode. Called on every entry to and exit from
     * edit mode in fragment mode.
     */
    public void prepareToolbarMenu() {
        if(mNowPlayingToolbar != null) {
            Menu nowPlayingMenu = mNowPlayingToolbar.getMenu();
            if (nowPlayingMenu != null) {
                if (mIsEditMode) {
                    MenuItem revertMenuItem = nowPlayingMenu.findItem(R.id.prostudio_revert);
                    if (revertMenuItem != null) {
                        revertMenuItem.setVisible(true);
                    }
                }
                else {
                    MenuItem revertMenuItem = nowPlayingMenu.findItem(R.id.prostudio_revert);
                    if (revertMenuItem != null) {
                        revertMenuItem.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Detaches the click listener and empties the toolbar menu so that createToolbarMenu can
     * inflate it cleanly on the next resume.
     */
    public void destroyToolbarMenu() {
        if(mNowPlayingToolbar != null) {
            mNowPlayingToolbar.setOnMenuItemClickListener(null);
            Menu nowPlayingMenu = mNowPlayingToolbar.getMenu();
            if(nowPlayingMenu != null) {
                nowPlayingMenu.clear();
            }
        }
    }

    /**
     * Checks the menu info type and the view, and adds no items.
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
        if (v == null) {
            Log.e(TAG, "[onCreateContextMenu] invalid item.");
            return;
        }
    }

    /**
     * Handles no context items and always returns false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.v(TAG, "[onContextItemSelected]");
        if (item == null)
            return false;
        int itemId = item.getItemId();
        switch (itemId) {
            default:
                break;
        }
        return false;
    }

    /**
     * Serves the six page views that onActivityCreated already found, instead of inflating new
     * ones. It also supplies tab titles and colors to the tab strip.
     */
    private class ViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider {
        @Override
        public int getCount() {
            // Reads the field, so a change of mViewPagerTabCount takes effect when initDataSource
            // creates a new adapter.
            return mViewPagerTabCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            Log.v(TAG, "[ViewPagerAdapter.isViewFromObject]");
            // Pages are identified by identity, because instantiateItem returns the page view
            // itself as the key.
            return view == o;
        }

        /**
         * saveState returns null and restoreState does nothing, so the pager keeps no adapter
         * state of its own.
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

        /**
         * Returns the existing page view for the position and does not add it to the container;
         * positions outside the known tabs get the EQ page. A page whose view was not found
         * returns null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.v(TAG, "[ViewPagerAdapter.instantiateItem] " + position);
            Object result = null;

            View v = null;
            if (position == TAB_SMART_VOLUME) {
                v = mSmartVolumeTabPage;
            } else if (position == TAB_DOLBY) {
                v = mDolbyTabPage;
            } else if (position == TAB_DIALOGPLUS) {
                v = mDialogPlusTabPage;
            } else if (position == TAB_SURROUND) {
                v = mSurroundTabPage;
            } else if (position == TAB_CRYSTALIZER) {
                v = mCrystalizerTabPage;
            } else { // default: TAB_EQ
                v = mEqTabPage;
            }
            // Clears any leftover transform and shows the page.
            if (v != null) {
                v.setTranslationX(0.0f);
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                v.setAlpha(1.0f);
                v.setVisibility(View.VISIBLE);
                result = v;
            }
            return result;
        }

        /**
         * Hides the page with INVISIBLE instead of removing it, so instantiateItem can show the
         * same view again later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.v(TAG, "[ViewPagerAdapter.destroyItem] " + position);
            View v = (View) object;
            if (v != null) {
                v.setTranslationX(0.0f);
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                v.setAlpha(1.0f);
                v.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The pager calls this for the current page. Each showXPagerView(false) returns early once
         * that tab is already current after setup, so repeated calls for the same page stop at the
         * guard.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Log.v(TAG, "[ViewPagerAdapter.setPrimaryItem] " + position);
            if (position == TAB_EQ) {
                showEqPagerView(false);
            } else if (position == TAB_CRYSTALIZER) {
                showCrystalizerPagerView(false);
            } else if (position == TAB_SURROUND) {
                showSurroundPagerView(false);
            } else if (position == TAB_DIALOGPLUS) {
                showDialogPlusPagerView(false);
            } else if (position == TAB_DOLBY) {
                showDolbyPagerView(false);
            } else if (position == TAB_SMART_VOLUME) {
                showSmartVolumePagerView(false);
            }
        }

        /**
         * Titles for positions 0 to 5 follow the TAB_ order. Any other position gets an empty
         * title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Log.v(TAG, "[ViewPagerAdapter.getPageTitle]");
            if (position == 0) {
                return getContext().getResources().getString(R.string.eq);
            }
            else if (position == 1) {
                return getContext().getResources().getString(R.string.crystalizer);
            }
            else if (position == 2) {
                return getContext().getResources().getString(R.string.surround);
            }
            else if (position == 3) {
                return getContext().getResources().getString(R.string.dialog_plus);
            }
            else if (position == 4) {
                return getContext().getResources().getString(R.string.dolby);
            }
            else if (position == 5) {
                return getContext().getResources().getString(R.string.smart_volume);
            }
            return "";
        }

        @Override
        public float getPageWidth(int position) {
            Log.v(TAG, "[ViewPagerAdapter.getPageWidth]");
            return 1.0f;
        }

        /**
         * The current tab uses the accent color and every other tab is opaque white.
         */
        @Override
        public int getPageTitleColor(int position, boolean currentTab) {
            Log.v(TAG, "[ViewPagerAdapter.getPageTitleColor]");
            if (currentTab) {
                return getResources().getColor(R.color.colorAccent);
            }
            else {
                return 0xFFFFFFFF;
            }
        }
    }

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * All six showXPagerView methods share one shape. With notify false, they skip when the tab is
     * already current after setup; otherwise they end any running tab animation, record the old
     * and new tab, and refresh the tab strip so that its colors follow the current tab. With
     * notify true, they only end the animation and refresh the strip.
     */
    private void showEqPagerView(boolean notify) {
        if (mCurTabPage == TAB_EQ && mIsInit && !notify)
            return;

        if (Build.VERSION.SDK_INT >= 14) {
            if (mTabAnim1 != null && mTabAnim1.isStarted()) {
                mTabAnim1.end();
            }
        } else {
            if (mTabAnim1 != null && mTabAnim1.isRunning()) {
                mTabAnim1.end();
            }
        }

        if (!notify) {
            mPrevTabPage = mCurTabPage;
            mCurTabPage = TAB_EQ;
        }

        if (mViewPagerTabStrip != null) {
            mViewPagerTabStrip.notifyPageTabsChanged();
        }
    }

    /**
     * Same steps as showEqPagerView, recording TAB_CRYSTALIZER.
     */
    private void showCrystalizerPagerView(boolean notify) {
        if (mCurTabPage == TAB_CRYSTALIZER && mIsInit && !notify)
            return;
        if (Build.VERSION.SDK_INT >= 14) {
            if (mTabAnim1 != null && mTabAnim1.isStarted()) {
                mTabAnim1.end();
            }
        } else {
            if (mTabAnim1 != null && mTabAnim1.isRunning()) {
                mTabAnim1.end();
            }
        }

        if (!notify) {
            mPrevTabPage = mCurTabPage;
            mCurTabPage = TAB_CRYSTALIZER;
        }

        if (mViewPagerTabStrip != null) {
            mViewPagerTabStrip.notifyPageTabsChanged();
        }
    }

    /**
     * Same steps as showEqPagerView, recording TAB_SURROUND.
     */
    private void showSurroundPagerView(boolean notify) {
        if (mCurTabPage == TAB_SURROUND && mIsInit && !notify)
            return;
        if (Build.VERSION.SDK_INT >= 14) {
            if (mTabAnim1 != null && mTabAnim1.isStarted()) {
                mTabAnim1.end();
            }
        } else {
            if (mTabAnim1 != null && mTabAnim1.isRunning()) {
                mTabAnim1.end();
            }
        }

        if (!notify) {
            mPrevTabPage = mCurTabPage;
            mCurTabPage = TAB_SURROUND;
        }

        if (mViewPagerTabStrip != null) {
            mViewPagerTabStrip.notifyPageTabsChanged();
        }
    }

    /**
     * Same steps as showEqPagerView, recording TAB_DIALOGPLUS.
     */
    private void showDialogPlusPagerView(boolean notify) {
        if (mCurTabPage == TAB_DIALOGPLUS && mIsInit && !notify)
            return;
        if (Build.VERSION.SDK_INT >= 14) {
            if (mTabAnim1 != null && mTabAnim1.isStarted()) {
                mTabAnim1.end();
            }
        } else {
            if (mTabAnim1 != null && mTabAnim1.isRunning()) {
                mTabAnim1.end();
            }
        }

        if (!notify) {
            mPrevTabPage = mCurTabPage;
            mCurTabPage = TAB_DIALOGPLUS;
        }

        if (mViewPagerTabStrip != null) {
            mViewPagerTabStrip.notifyPageTabsChanged();
        }
    }

    /**
     * Same steps as showEqPagerView, recording TAB_DOLBY.
     */
    private void showDolbyPagerView(boolean notify) {
        if (mCurTabPage == TAB_DOLBY && mIsInit && !notify)
            return;
        if (Build.VERSION.SDK_INT >= 14) {
            if (mTabAnim1 != null && mTabAnim1.isStarted()) {
                mTabAnim1.end();
            }
        } else {
            if (mTabAnim1 != null && mTabAnim1.isRunning()) {
                mTabAnim1.end();
            }
        }

        if (!notify) {
            mPrevTabPage = mCurTabPage;
            mCurTabPage = TAB_DOLBY;
        }

        if (mViewPagerTabStrip != null) {
            mViewPagerTabStrip.notifyPageTabsChanged();
        }
    }

    /**
     * Same steps as showEqPagerView, recording TAB_SMART_VOLUME.
     */
    private void showSmartVolumePagerView(boolean notify) {
        if (mCurTabPage == TAB_SMART_VOLUME && mIsInit && !notify)
            return;
        if (Build.VERSION.SDK_INT >= 14) {
            if (mTabAnim1 != null && mTabAnim1.isStarted()) {
                mTabAnim1.end();
            }
        } else {
            if (mTabAnim1 != null && mTabAnim1.isRunning()) {
                mTabAnim1.end();
            }
        }

        if (!notify) {
            mPrevTabPage = mCurTabPage;
            mCurTabPage = TAB_SMART_VOLUME;
        }

        if (mViewPagerTabStrip != null) {
            mViewPagerTabStrip.notifyPageTabsChanged();
        }
    }

    /**
     * With a pager, it only moves the pager, and mCurTabPage changes later through setPrimaryItem.
     * Without a pager, it records the tab directly and clears mIsInit, so the next call for the
     * same tab is not treated as a reselect. Positions outside 0..5 do nothing.
     */
    public void onTabSelected(int position) {
        Log.v(TAG, "[onTabSelected]");
        try {
            if (position == TAB_EQ) {
                if (mCurTabPage == TAB_EQ && mIsInit)
                    return;
                if (mViewPager != null) {
                    // The move is smooth only after setup; during onActivityCreated it jumps.
                    mViewPager.setCurrentItem(TAB_EQ, mIsInit ? true : false);
                } else {
                    mIsInit = false;
                    mCurTabPage = TAB_EQ;
                }
            }
            else if (position == TAB_CRYSTALIZER) {
                if (mCurTabPage == TAB_CRYSTALIZER && mIsInit)
                    return;
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(TAB_CRYSTALIZER, mIsInit ? true : false);
                } else {
                    mIsInit = false;
                    mCurTabPage = TAB_CRYSTALIZER;
                }
            }
            else if (position == TAB_SURROUND) {
                if (mCurTabPage == TAB_SURROUND && mIsInit)
                    return;
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(TAB_SURROUND, mIsInit ? true : false);
                } else {
                    mIsInit = false;
                    mCurTabPage = TAB_SURROUND;
                }
            }
            else if (position == TAB_DIALOGPLUS) {
                if (mCurTabPage == TAB_DIALOGPLUS && mIsInit)
                    return;
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(TAB_DIALOGPLUS, mIsInit ? true : false);
                } else {
                    mIsInit = false;
                    mCurTabPage = TAB_DIALOGPLUS;
                }
            }
            else if (position == TAB_DOLBY) {
                if (mCurTabPage == TAB_DOLBY && mIsInit)
                    return;
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(TAB_DOLBY, mIsInit ? true : false);
                } else {
                    mIsInit = false;
                    mCurTabPage = TAB_DOLBY;
                }
            }
            else if (position == TAB_SMART_VOLUME) {
                if (mCurTabPage == TAB_SMART_VOLUME && mIsInit)
                    return;
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(TAB_SMART_VOLUME, mIsInit ? true : false);
                } else {
                    mIsInit = false;
                    mCurTabPage = TAB_SMART_VOLUME;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same reselect guard as onTabSelected before delegating, and catches anything
     * that call throws.
     */
    public void setSelectedNavigationItem(int position) {
        // Ignore reselecting the current tab once initialized
        if (position == TAB_EQ) {
            if (mCurTabPage == TAB_EQ && mIsInit)
                return;
        } else if (position == TAB_CRYSTALIZER) {
            if (mCurTabPage == TAB_CRYSTALIZER && mIsInit)
                return;
        } else if (position == TAB_SURROUND) {
            if (mCurTabPage == TAB_SURROUND && mIsInit)
                return;
        } else if (position == TAB_DIALOGPLUS) {
            if (mCurTabPage == TAB_DIALOGPLUS && mIsInit)
                return;
        } else if (position == TAB_DOLBY) {
            if (mCurTabPage == TAB_DOLBY && mIsInit)
                return;
        } else if (position == TAB_SMART_VOLUME) {
            if (mCurTabPage == TAB_SMART_VOLUME && mIsInit)
                return;
        }

        try {
            onTabSelected(position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action-mode callback that titles the mode with the personal sound string, shows revert,
     * reverts on click, and tells the host to exit when the mode closes.
     */
    public class ProStudioActionModeHandler implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            ProStudioFragmentV2.this.getActivity().getMenuInflater().inflate(R.menu.prostudio_actionmode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning true with a null mode or menu still reports the mode as handled.
            if (actionMode == null || menu == null)
                return true;
            actionMode.setTitle(ProStudioFragmentV2.this.getContext().getResources().getString(R.string.personal_sound));
            MenuItem revertMenuItem = menu.findItem(R.id.prostudio_revert);
            if (revertMenuItem != null) {
                revertMenuItem.setVisible(true);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // mActionMode is cleared before the host is told, so a second destroy callback does
            // not notify again.
            if (mActionMode != null) {
                mActionMode = null;
                if (mListener != null) {
                    mListener.onProStudioExit();
                }
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            Log.v(TAG, "[onActionItemClicked]");
            if (menuItem == null)
                return false;
            int itemId = menuItem.getItemId();
            switch (itemId) {
                case R.id.prostudio_revert:
                    revert();
                    return true;
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Posted through mHandler, so it may be called from any thread. The toast is placed at the
     * top, 105 dp down, over a custom background; exceptions from building or showing it are
     * caught and printed.
     */
    public void showToast(final String message, final int duration) {
        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getContext().getResources().getDisplayMetrics());
        final int yOffset = y;

        mHandler.post(new Runnable() {
            public void run() {
                try {
                    Toast toast = Toast.makeText(getContext(), message, duration);
                    toast.getView().setBackgroundResource(R.drawable.toast_bg);
                    toast.setGravity(Gravity.TOP, 0, yOffset);
                    toast.show();
                }
                catch (Exception e) {
                  e.printStackTrace();
                }
            }

        });

    }

    /**
     * Posted through mHandler like showToast. The dialog can be cancelled, and its OK button only
     * closes it.
     */
    public void showDialog(final int titleId, final Drawable titleIcon, final String message) {
        mHandler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(titleId).setIcon(titleIcon).setMessage(message).setCancelable(true);

                builder.setPositiveButton(getContext().getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                builder.show();
            }
        });
    }
    
    /**
     * Reacts only to the REFRESH_VIEW action, and only to extras carrying UPDATE equal to 1.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                Log.d(TAG, "ACTION_REFRESH_VIEW");
                if (intent.getExtras() != null) {
                    int operationCode = intent.getExtras().getInt("UPDATE");
                    Log.d(TAG, "operationmainstudio " + operationCode);

                    // Reloading is skipped while an edit is pending, so a refresh from elsewhere
                    // cannot overwrite a change that save() has not stored yet.
                    if (operationCode == 1 && !mIsDirty) {
                        reloadEffects();
                        reloadView();
                    }
                }
            }
        }
    };
    
    /**
     * Replaces the working copy with the profile that is currently selected, not the entry
     * snapshot, and publishes it. mPrevEffectData is left unchanged, so revert() still returns to
     * the entry state.
     */
    private void reloadEffects() {

        mCurEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(getContext())));
        mCurEffectData.mName = "";
        SbxCardsManager.SbxProfileMainCards.sProStudioEffectData1 = mCurEffectData;
        setValues(mCurEffectData);

        mIsDirty = false;
        mIsEqUsed = false;
        mIsBassUsed = false;
        mIsTrebleUsed = false;
    }
    
    /**
     * Rebuilds the voicing grid with a new adapter so that every item binds again against the
     * current mEqEnable and mEqPresetIndex, then brightens the EQ panel with updateDim(EQVIEW).
     */
    public void reloadView() {
        // mDevice and mCurEffectData are read without null checks, so both must be set before this
        // is called.
        int terabass = mDevice.ROAR;

        Log.d(TAG, "mDevice.EQPRESETINDEX : " + mDevice.EQPRESETINDEX);
        Log.d(TAG, "mCurEffectData.mEqPresetIndex : " + mCurEffectData.mEqPresetIndex);
        Log.d(TAG, "mDevice.EQ_ENABLED : " + mDevice.EQ_ENABLED);
        Log.d(TAG, "mCurEffectData.mEqEnable : " + mCurEffectData.mEqEnable);
        Log.d(TAG, "terabass : " + terabass);

        if (mVoicingList != null) {
            lLayout = new GridLayoutManager(mContext, 2);
            lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1; // each item takes one column
                }
            });

            mVoicingList.setHasFixedSize(true);
            mVoicingList.setLayoutManager(lLayout);
            mVoicingListAdapter = new VoicingAdapter(mContext);
            mVoicingList.setAdapter(mVoicingListAdapter);
            mVoicingListAdapter.notifyDataSetChanged();

            // Called only when the voicing grid exists, so without a grid the panel alphas are
            // left as they were.
            updateDim(EQVIEW);
        }
    }

    /**
     * Swaps the alpha of the two sub-panels and records the choice. Any other id changes nothing.
     */
    private void updateDim(int dimID) {
        switch (dimID) {
            case EQVIEW:
                if(mEQSub1 != null) {
                    mEQSub1.setAlpha(DIM);
                }
                if (mEQSub2 != null) {
                    mEQSub2.setAlpha(BRIGHT);
                }
                mCurrentView = EQVIEW;
                break;
            case VOICINGVIEW:
                if(mEQSub1 != null) {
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
     * Switches the working copy to graph EQ mode: turns EQ on, sets the preset index from the
     * graph preset name, and forces a save.
     */
    private void enableEQSub2() {
        mCurEffectData.mEqEnable = true;
        // The index comes from the current preset name. The voicing grid marks an item as selected
        // only when that index is between 0 and 63 and equals the item's position.
        mCurEffectData.mEqPresetIndex = SbxEqualizer.getIndex(getContext(), mCurEffectData.mGraphEqName);
        Log.i(TAG, "touching the screen:mCurEffectData.mEqPresetIndex " + mCurEffectData.mEqPresetIndex);
        mIsDirty = true;

        // Setting mIsDirty first makes this save write, unless no device is connected.
        save();
        // The grid is rebuilt here, and reloadView below rebuilds it once more and applies
        // updateDim(EQVIEW).
        lLayout = new GridLayoutManager(mContext, 2);
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1; // each item takes one column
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

    /**
     * Applies the voicing at mSelectedVoicingPos. Indexes 0 to 3 turn EQ on and save at once; any
     * other index only marks the data dirty until the next save.
     */
    private void enableEQSub1() {
        mCurEffectData.mEqPresetIndex = mSelectedVoicingPos;
        mIsDirty = true;
        if (mVoicingListAdapter != null) {
            mVoicingListAdapter.notifyDataSetChanged();
        }

        // The four branches are identical, so any index from 0 to 3 leads to the same enable and
        // save.
        if (mCurEffectData.mEqPresetIndex == 0) {
            mCurEffectData.mEqEnable = true;
            save();
        } else if (mCurEffectData.mEqPresetIndex == 1) {
            mCurEffectData.mEqEnable = true;
            save();
        } else if (mCurEffectData.mEqPresetIndex == 2) {
            mCurEffectData.mEqEnable = true;
            save();
        } else if (mCurEffectData.mEqPresetIndex == 3) {
            mCurEffectData.mEqEnable = true;
            save();
        }
        // Rebuilds the grid so that the selection follows the new index.
        reloadView();
    }

    public void setViewPagerTab() {

    }

    /**
     * Binds one button per voicing card. Selection is taken from mCurEffectData each time an item
     * is bound, and the adapter is replaced rather than reused whenever the grid is rebuilt.
     */
    public class VoicingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        public VoicingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicing_btn_item, parent, false);
            return new VoicingHolderItem(view);
        }

        /**
         * A single item type.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * An item is shown as selected only while EQ is on and the preset index is a voicing index
         * from 0 to 63 equal to its position. Binding also copies that index into
         * mSelectedVoicingPos. The label comes from VoicingCards.VALUES_STR, and an out-of-range
         * position throws and is caught.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (mCurEffectData.mEqEnable) {
                    if (mCurEffectData.mEqPresetIndex >= 0 && mCurEffectData.mEqPresetIndex <= 63) {
                        holder.itemView.setSelected(mCurEffectData.mEqPresetIndex == position);
                        mSelectedVoicingPos = mCurEffectData.mEqPresetIndex;
                        Log.d(TAG, "onBindViewHolder mCurEffectData.mEqPresetIndex : " + mCurEffectData.mEqPresetIndex);
                    }
                } else {
                    if (mCurEffectData.mRoar == 4) {
                        Log.d(TAG, "onBindViewHolder mCurEffectData.mRoar : " + mCurEffectData.mRoar);
                    } else {
                        Log.d(TAG, "onBindViewHolder  otherwise");
                    }
                }
                ((VoicingHolderItem) holder).voicingName.setText(SbxCardsManager.VoicingCards.VALUES_STR.get(position));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The count comes from VoicingCards. Any exception yields an empty grid instead of a
         * crash.
         */
        @Override
        public int getItemCount() {
            try {
                return SbxCardsManager.VoicingCards.getCount();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }
    }

    /**
     * Holds one voicing button. A tap applies that voicing when a device is connected, and
     * otherwise blinks the bottom bar.
     */
    public class VoicingHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView voicingName;
        public ImageView img_button;

        /**
         * The whole item is made clickable and routes its clicks to this holder.
         */
        public VoicingHolderItem(final View itemView) {
            super(itemView);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            voicingName = (TextView) itemView.findViewById(R.id.item_text);
            img_button = (ImageView) itemView.findViewById(R.id.voicing_button);
        }

        /**
         * Uses the holder's position as the voicing index.
         */
        @Override
        public void onClick(View v) {
            Log.d(TAG, "getPosition : " + getPosition());

            try {
                // With no device connected, the tap changes no data and only blinks the bottom
                // bar.
                if (mDeviceManager != null) {
                    if (mDeviceManager.isDeviceConnected()) {
                        // The update runs while holding the lock on VoicingCards.VALUES_INDEX, so
                        // it does not interleave with other code that locks the same list.
                        synchronized (SbxCardsManager.VoicingCards.VALUES_INDEX) {
                            mSelectedVoicingPos = getPosition();
                            mCurEffectData.mEqPresetIndex = mSelectedVoicingPos;
                            mIsDirty = true;
                            if (mVoicingListAdapter != null) {
                                mVoicingListAdapter.notifyDataSetChanged();
                            }

                            // As in enableEQSub1, indexes 0 to 3 turn EQ on and save; other
                            // indexes stay dirty until the next save.
                            if (mCurEffectData.mEqPresetIndex == 0) {
                                mCurEffectData.mEqEnable = true;
                                save();
                            } else if (mCurEffectData.mEqPresetIndex == 1) {
                                mCurEffectData.mEqEnable = true;
                                save();
                            } else if (mCurEffectData.mEqPresetIndex == 2) {
                                mCurEffectData.mEqEnable = true;
                                save();
                            } else if (mCurEffectData.mEqPresetIndex == 3) {
                                mCurEffectData.mEqEnable = true;
                                save();
                            }

                            // Rebuilding the grid moves the selection highlight to the tapped
                            // item.
                            reloadView();
                            Log.d(TAG, "position : " + getPosition());
                        }
                    }
                    else {
                        // blink the bottom bar to remind user that the device is not connected
                        MainActivity.blinkBottomBar(getActivity());
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
