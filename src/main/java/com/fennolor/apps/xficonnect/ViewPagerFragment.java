/*
 * Fragment that shows the playback sources (Bluetooth, SD card, USB, AUX) as four swipeable pages
 * with a tab strip. Oninitialize caches the four page FrameLayouts from this fragment's layout, so
 * it must run before any page is instantiated. SetViewPagerAdapter then attaches ViewPagerAdapter,
 * the zoom Transformer and the tab strip. The adapter moves each cached FrameLayout into the pager
 * when a page is created and parks it in the activity's root view when the page is destroyed.
 * Selecting a page sends that page's index to mBluzManager as the device mode, but only while that
 * manager is set.
 */
package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.IAlarmManager;
import com.fennolor.apps.xficonnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.xficonnect.widget.SlidingTabLayout;
import com.fennolor.apps.xficonnect.widget.SmartFragmentStatePagerAdapter;
import com.fennolor.apps.xficonnect.widget.SmartViewPagerSlidingAdapter;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

/**
 * Hosts the source pager (Bluetooth, SD card, USB, AUX) and its tab strip.
 */
public class ViewPagerFragment extends Fragment {

    /**
     * Log tag used by the page-change listener and the adapter.
     */
    private final static String TAG = "XFIConnect.ViewPagerFragment";

    private ComponentName mRemoteControlReceiver;
    private ComponentName mBluetoothBoxControl;
    private MediaSession session;
    private AudioManager mAudioManager;
    private SbxDeviceManager mSbxDeviceManager;

    private TextView mBottomBarText = null;
    private ImageView mBatteryImageView;

    private Context mContext;
    private boolean mForeground = false;

     // Mode of device
    private int mMode = -1;
    public int mEQMode = 0;
     private IBluzDevice mBluzConnector;
     private IAlarmManager mAlarmManager = null;
     private BluzManager mBluzManager;
     private SbxDevice mSbxDevice;

     private boolean doubleBackToExitPressedOnce = false;

     /**
      * Page positions used by the adapter and the listener. onPageSelected passes the same number
      * to setMode, so page order and mode numbers must stay aligned.
      */
     private static final int BLUETOOTH = 0;
     private static final int SDCARD = 1;
     private static final int USB = 2;
    private static final int                AUX = 3;
    private AlertDialog                     mUSBPlugDialog;
    // Titles of the individual pages (displayed in tabs)
    CharSequence Titles[]={"Bluetooth","SDCARD","USB","AUX"};
    // Number of Tabs
    int Numboftabs =4;

    private FrameLayout mPagerView1 = null;
    private FrameLayout mPagerView2 = null;
    private FrameLayout mPagerView3 = null;
    private FrameLayout mPagerView4 = null;
    private FrameLayout mBottomBar = null;

    private PagerSlidingTabStrip mViewPagerTabStrip = null;
    /**
     * Returned by getCount. Keep it at 4 to match the four page cases, because any other position
     * falls into the shared Bluetooth branch.
     */
    private int mViewPagerTabCount = 4;

    private static final int[] mDialogRes = {
            R.array.array_dialog_normal,                     // Bluetooth
            0                                                // SD Card
            ,0                       // USB Music
            ,0                                                // AUX
            ,0                                                // DMS
            ,R.array.array_dialog_usbinsert   //USBPlayback
            ,0                        // Loading.
    };

    Runnable mShowPagerViewRunnable = null;


    SmartViewPagerSlidingAdapter adapter;
    SmartFragmentStatePagerAdapter adapterViewPager;
    ViewPager pager;
    SlidingTabLayout tabs;
    private int currentPage;


    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bluetooth, container, false);

    }
    /**
     * getView() is only non-null after onCreateView, so the view lookups are done here rather than
     * in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Oninitialize();
    }
    /**
     * Caches views from this fragment's own layout; getView() must be non-null, so call it only
     * after onCreateView. The four pagerview layouts become the page contents that
     * ViewPagerAdapter hands to the pager.
     */
    public void Oninitialize() {
        pager  = (ViewPager) getView().findViewById(R.id.viewPager);
        mPagerView1 = (FrameLayout) getView().findViewById(R.id.pagerview1);
        mPagerView2 = (FrameLayout) getView().findViewById(R.id.pagerview2);
        mPagerView3 = (FrameLayout) getView().findViewById(R.id.pagerview3);
        mPagerView4 = (FrameLayout) getView().findViewById(R.id.pagerview4);
        mBottomBar = (FrameLayout) getView().findViewById(R.id.bottombarview);
        mBottomBarText = (TextView) getView().findViewById(R.id.bottombar_text);

    }


    /**
     * Builds a fresh adapter and looks up the pager and tab strip in the activity, not in this
     * fragment's view. The page-change listener is registered on the tab strip, which is then
     * bound to the pager.
     */
    public void SetViewPagerAdapter(){
        // Assigning ViewPager View and setting the adapter

        ViewPagerAdapter adapter =  new ViewPagerAdapter();

        pager =(ViewPager) getActivity().findViewById(R.id.viewPager);

        pager.setAdapter(adapter);
        // apply the Transformer
        if (null != pager) {
            // Passing true makes the pager draw its pages in reverse order while the Transformer
            // scales and shifts them.
            pager.setPageTransformer(true, new Transformer());
        }
        // Assiging the Sliding Tab Layout View
        /** Set up tab strip on the main ui.*/
        mViewPagerTabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tab);
        // Setup the ViewPager
        ViewPagerOnPageChangeListener onPageChangerListener = new ViewPagerOnPageChangeListener();

        /** Bind the tabs to the ViewPager */
        mViewPagerTabStrip.setOnPageChangeListener(onPageChangerListener);
        mViewPagerTabStrip.setViewPager(pager);
        // Both notifications come after binding, so the strip rebuilds its tabs from the adapter's
        // count, titles and icons.
        adapter.notifyDataSetChanged();
        mViewPagerTabStrip.notifyDataSetChanged();
    }


    /**
     * Replaces whatever fragment sits in main_fragment1 with a new BTPlaybackFragment.
     * instantiateItem calls this each time the page is created, so a page that scrolls back in
     * gets a fresh fragment. commit() is asynchronous, so the fragment appears only once the
     * transaction runs.
     */
    private void initBluetoothPagerView() {
        Log.v(TAG, "[initMobilePagerView]");

        BTPlaybackFragment btPlaybackFragment = new BTPlaybackFragment();
        getFragmentManager().beginTransaction().replace(R.id.main_fragment1, btPlaybackFragment).commit();


    }


    /**
     * Same pattern as the Bluetooth page: a new SDPlaybackFragment replaces the content of
     * main_fragment2 on every page creation.
     */
    private void initSDMusicPagerView() {
            SDPlaybackFragment sdPlaybackFragment = new SDPlaybackFragment();
            getFragmentManager().beginTransaction().replace(R.id.main_fragment2, sdPlaybackFragment).commit();
    }


    /**
     * A new USBPlaybackFragment replaces the content of main_fragment3 each time the USB page is
     * created.
     */
    private void initUSBPlaybackPagerView() {
            USBPlaybackFragment usbPlaybackFragment = new USBPlaybackFragment();
            getFragmentManager().beginTransaction().replace(R.id.main_fragment3, usbPlaybackFragment).commit();
    }

    /**
     * Initialize AUX playback pager view.
     */
    private void initAUXPagerView() {
            // Each call commits a fresh AUXPlaybackFragment into main_fragment4, discarding the
            // previous one.
            AUXPlaybackFragment auxPlaybackFragment = new AUXPlaybackFragment();
            getFragmentManager().beginTransaction().replace(R.id.main_fragment4, auxPlaybackFragment).commit();
    }




    public void addListener() {

    }


    /**
     * Zoom-and-fade page effect that also tints the pager background while swiping. positionOffset
     * is the page's position relative to the current one: 0 is centred, -1 is one page to the
     * left, 1 is one page to the right.
     */
    public class Transformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float positionOffset) {
            float absPositionOffsetValue;
            float absPositionOffsetValueScale;
            float absPositionOffsetValueElasticScale;
            int pageWidth ;
            int pageHeight ;

            pageWidth = view.getWidth();
            pageHeight = view.getHeight();

            // Pages a full page or more to the left are reset to the identity transform, so no
            // leftover scale or alpha stays on them.
            if (positionOffset <= -1.0f) {
                view.setTranslationX(0.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setAlpha(1.0f);
            }
            else if (positionOffset < 1) {
                //----------------------------------------------------------------------------------
                absPositionOffsetValue = Math.max(MIN_SCALE, 1 - Math.abs(positionOffset));
                // scale = max(0.85, 1 - |offset|), then the shrink amount is 1 - scale, which is
                // never more than 0.15. Example: offset 0.1 gives scale 0.9 and shrink 0.1.
                absPositionOffsetValueScale = absPositionOffsetValue;
                absPositionOffsetValue = (1 - absPositionOffsetValueScale);

                // Each translation is half the pixels lost to shrinking. For a 1000x1600 page at
                // offset 0.1, translateX = 50 and translateY = 80.
                float translateY = ((pageHeight * absPositionOffsetValue) / 2);
                float translateX = ((pageWidth * absPositionOffsetValue) / 2);

                // Left pages shift right and right pages shift left, pulling both toward the
                // centre. In the example, translateX - translateY/2 = 50 - 40 = 10 px, or -10 px
                // on the right side.
                if (positionOffset < 0) {
                    view.setTranslationX(translateX - (translateY / 2));
                }
                else {
                    view.setTranslationX(-translateX + (translateY / 2));

                }

                // zooming
                view.setScaleX(absPositionOffsetValueScale);
                view.setScaleY(absPositionOffsetValueScale);
                //Change Alpha Value
                absPositionOffsetValueElasticScale = absPositionOffsetValueScale - MIN_SCALE;
                // Maps scale 0.85..1 linearly to alpha 0.5..1. Scale 0.9 gives 0.5 +
                // (0.05/0.15)*0.5 ≈ 0.67; a centred page stays fully opaque.
                view.setAlpha(MIN_ALPHA + (absPositionOffsetValueElasticScale / (1 - MIN_SCALE)) * (1.0f - MIN_ALPHA));
                //------------------------------------------------------------------------------
                // background gradient animation
                if (pager != null) {
                    // Folds the distance into 0..0.5 so the tint peaks halfway through a swipe.
                    // Example: offset 0.7 becomes 0.3. Each visible page's call overwrites the
                    // pager background, so the last page transformed in a pass decides it.
                    absPositionOffsetValue = Math.min(1.0f, Math.abs(positionOffset));
                    if (absPositionOffsetValue > 0.5f) {
                        absPositionOffsetValue = 1.0f - absPositionOffsetValue; //normalize 0 - 0.5
                    }
                    // A settled page (offset exactly 0) clears the background.
                    if (absPositionOffsetValue == 0) {
                        pager.setBackgroundDrawable(null);
                    } else if (absPositionOffsetValue > 0.4f) {
                        // align center direction to show more elasticity
                        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                new int[] { 0, 0x88000000, 0x88000000 });
                        background.setGradientCenter(0.5f, 0.2f);
                        pager.setBackgroundDrawable(background);
                    }
                    else {
                        // align center direction to show more elasticity
                        absPositionOffsetValue = (int) ((absPositionOffsetValue * 136) / 0.4f);
                        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                new int[] { 0, Color.argb((int) absPositionOffsetValue, 0, 0, 0),
                                        Color.argb((int) absPositionOffsetValue, 0, 0, 0) });
                        background.setGradientCenter(0.5f, 0.2f);
                        pager.setBackgroundDrawable(background);
                    }
                }
                //------------------------------------------------------------
            }
            else {
                view.setTranslationX(0.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setAlpha(1.0f);
            }
        }
    }

    /** Responding to the Event OnPageChangeListener*/
    class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private int mPosition = 0;
        private float mOffset = 0.0f;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            mPosition = position;
            mOffset = positionOffset;
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "[ViewPagerOnPageChangeListener.onPageSelected] " + position);

            // default sits before the BLUETOOTH case, so any unexpected position selects mode 0.
            // Each case sends its own position as the mode, and nothing is sent while mBluzManager
            // is null.
            switch (position) {
                default:
                case BLUETOOTH: {
                    if (null != mBluzManager) {
                        mBluzManager.setMode(0);
                        Log.d(TAG, "******************************************");
                        Log.d(TAG, "Mode Selected : Bluetooth");
                        Log.d(TAG, "******************************************");
                    }
                }
                break;
                case SDCARD: {
                    if (null != mBluzManager) {
                        mBluzManager.setMode(1);
                        Log.d(TAG, "******************************************");
                        Log.d(TAG, "Mode Selected : SDCARD");
                        Log.d(TAG, "******************************************");
                    }
                }
                break;
                case USB: {
                    if (null != mBluzManager) {
                        mBluzManager.setMode(2);
                        Log.d(TAG, "******************************************");
                        Log.d(TAG, "Mode Selected : USB");
                        Log.d(TAG, "******************************************");
                    }
                }
                break;
                case AUX: {
                    if (null != mBluzManager) {
                        mBluzManager.setMode(3);
                        Log.d(TAG, "******************************************");
                        Log.d(TAG, "Mode Selected : AUX");
                        Log.d(TAG, "******************************************");
                    }
                }}

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * Pager view adapter
     */
    class ViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        @Override
        public int getCount() {
            return mViewPagerTabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "[ViewPagerAdapter.instantiateItem] " + position);

            View itemView = null;

            // default falls through to BLUETOOTH, so positions outside 0..3 reuse the Bluetooth
            // view.
            switch (position) {
                default:
                case BLUETOOTH:
                    itemView = mPagerView1;
                    initBluetoothPagerView();
                    break;

                case SDCARD:
                    itemView = mPagerView2;
                    initSDMusicPagerView();
                    break;

                case USB:
                    itemView = mPagerView3;
                    initUSBPlaybackPagerView();
                    break;

                case AUX:
                    itemView = mPagerView4;
                    initAUXPagerView();
                    break;

            }

            // A View can have only one parent, so it must leave rootview before addView below.
            // Otherwise the pager would throw IllegalStateException.
            FrameLayout rootView = (FrameLayout) getActivity().findViewById(R.id.rootview);
            if (null != rootView) {
                rootView.removeView(itemView);
            }
            // Clears any transform the Transformer left on the view from its last position before
            // the view is shown again.
            if (null != itemView) {
                itemView.setTranslationX(0.0f);
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
                itemView.setAlpha(1);
                itemView.setVisibility(View.VISIBLE);
            }

            ((ViewPager) container).addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG, "[ViewPagerAdapter.destroyItem] " + position);
            // The removed view is reset, made INVISIBLE and re-added to rootview so it stays alive
            // for reuse. Without rootview it is only detached from the pager.
            View itemView = (View)object;
            ViewPager pager = (ViewPager)container;
            pager.removeView(itemView);

            FrameLayout rootView = (FrameLayout) getActivity().findViewById(R.id.rootview);
            if (null != itemView) {
                itemView.setTranslationX(0.0f);
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
                itemView.setAlpha(1);
                itemView.setVisibility(View.INVISIBLE);
            }
            if (null != rootView) {
                rootView.addView(itemView);

                // Keeps the pager above the parked invisible pages in rootview's drawing order.
                pager.bringToFront();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Log.d(TAG, "[ViewPagerAdapter.setPrimaryItem] " + position);
        }

        /**
         * instantiateItem returns the view itself as the key, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning null saves no adapter state, and restoreState ignores whatever it receives, so
         * pages are rebuilt from scratch.
         */
        @Override
        public Parcelable saveState() {
            Log.d(TAG, "[ViewPagerAdapter.saveState]");
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Log.d(TAG, "[ViewPagerAdapter.restoreState]");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.d(TAG, "[ViewPagerAdapter.getPageTitle]");
            // Titles come from string resources; any other position gets an empty title.
            switch (position) {
                case BLUETOOTH:
                    return getString(R.string.bluetooth);

                case SDCARD:
                    return getString(R.string.sd_card);

                case USB:
                    return getString(R.string.usb_playback);

                case AUX:
                    return getString(R.string.aux_playback);

                default:
                    break;
            }

            return "";
        }

        @Override
        public float getPageWidth(int position) {
            Log.d(TAG, "[ViewPagerAdapter.getPageWidth]");
            // Every page fills the full pager width.
            return 1.0f;
        }

        public int getPageTitleColor(int position, boolean selected) {
            Log.d(TAG, "[ViewPagerAdapter.getPageTitleColor]");
            // Opaque ARGB values: white when not selected, a different opaque colour when
            // selected.
            return (selected ? 0xFFF7920C : 0xFFFFFFFF);
        }

        /**
         * USB and AUX share the same play_recording icon pair. Positions outside 0..3 return 0,
         * meaning no resource.
         */
        @Override
        public int getPageIconResId(int position, boolean selected) {
            int resId = 0;
            switch (position) {
                case BLUETOOTH:
                    resId = selected ? R.drawable.ic_remote_ast_tab_bluetooth_selected : R.drawable.ic_remote_ast_tab_bluetooth_normal;
                    break;

                case SDCARD:
                    resId = selected ? R.drawable.ic_remote_ast_tab_sdmusic_selected : R.drawable.ic_remote_ast_tab_sdmusic_normal;
                    break;

                case USB:
                    resId = selected ? R.drawable.ic_remote_ast_tab_play_recording_selected : R.drawable.ic_remote_ast_tab_play_recording_normal;
                    break;

                case AUX:
                    resId = selected ? R.drawable.ic_remote_ast_tab_play_recording_selected : R.drawable.ic_remote_ast_tab_play_recording_normal;
                    break;

                default:
                    break;
            }

            return resId;
        }

        @Override
        public boolean isPageIconOn(int position) {
            // Reports the icon as on for every position.
            return true;
        }
    }

}
