/*
 * Builds a three-tab lighting settings screen (motion, colour, speed) and turns input on each tab
 * into LED requests sent through the device manager's remote manager. onActivityCreated runs a
 * fixed order: classify the screen as tablet or phone, measure it, look up the views and the
 * device, wire the pager and tab strip and send the first LED queries, then set up the colour dial
 * and the speed dial. The three pager pages are FrameLayouts already inside the fragment's own
 * layout, and the adapter only resets, shows or hides them. Colour segment taps go to the host
 * activity, while motion picks and speed changes go straight to the device.
 */
package com.fennolor.apps.xficonnect;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.widget.DialSeekBarView;
import com.fennolor.apps.xficonnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.xficonnect.widget.ViewPagerChild;
import com.fennolor.apps.xficonnect.widget.colorpicker.DialColorChooserView;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class LightingSettingsFragment extends Fragment {

    private static final String TAG = "XFIConnect.LightingSettingsFragment";
    private Context mContext;
    /**
     * Set in onAttach from the host context, so the host activity must implement onSegmentClicked;
     * the colour dial's click listener calls it without a null check.
     */
    private onSegmentClicked mOnSegmentClicked;

    public interface onSegmentClicked {
        /**
         * Receives the tapped dial segment index and the colour stored in preferences under key
         * index + 100.
         */
        void sendIndex(int index, int color);
    }

    private ImageView mViewPagerTabStripBg = null;
    private PagerSlidingTabStrip mViewPagerTabStrip = null;
    private ViewPagerChild mViewPager = null;
    /**
     * Page count that the adapter, the offscreen limit and the tab width split all read; it starts
     * equal to TAB_COUNT, which instantiateItem uses to pick pages.
     */
    private int mViewPagerTabCount = 3;
    public static final int TAB_MOTION = 0;
    public static final int TAB_COLOR = 1;
    public static final int TAB_SPEED = 2;
    public static final int TAB_COUNT = 3;
    private FrameLayout mMotionTabPage = null;
    private FrameLayout mColorTabPage = null;
    private FrameLayout mSpeedTabPage = null;

    private TextView mDialogPlusValueView = null;
    private TextView mDialogPlusValue2View  = null;

    /**
     * Layout class flags; onActivityCreated rewrites all three on API 13 and up, so the
     * phone-portrait default only survives on older platforms.
     */
    private boolean LAYOUT_TABLET_LANDSCAPE = false;
    private boolean LAYOUT_TABLET_PORTRAIT = false;
    private boolean LAYOUT_PHONE_PORTRAIT = true;

    private ViewPagerAdapter mViewPagerAdapter = null;

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;

    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * Holds -1 until updateOrientation runs, then one of the two constants above, which
     * initializeDataSource reads to size the tabs.
     */
    private int mOrientation = -1;
    /**
     * Pixel sizes of the current window, filled by updateOrientation before initializeDataSource
     * divides mScreenWidth among the tabs.
     */
    public int mScreenWidth;
    public int mScreenHeight;
    private RecyclerView mLightingMotionRecyler;
    private RecyclerView.Adapter mLightingMotionRecylerAdapter;
    private RecyclerView.LayoutManager mLightingMotionRecylerLayoutManager;
    private Spinner mColorSpinner;
    private DialColorChooserView mDialIndicatorView;
    private Spinner mSpeedSpinner;
    private DialSeekBarView mDialSeekbarView;
    /**
     * Starts empty in initialize and is filled once by createColorTabAction; because initialize
     * makes a fresh list, a repeated onActivityCreated does not append to old values.
     */
    private ArrayList<Integer> mDialCustomizationValue;
    private int[] mCustomizationValue;
    /**
     * Public, static and mutable, so any change affects every instance; createColorTabAction
     * builds 1 + 2 * 7 = 15 colour values from it.
     */
    public static int DIAL_SEGMENTS_NUMBER = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");

        View view = inflater.inflate(R.layout.fragment_settings_lighting, container, false);

        // The application context is kept instead of the activity, and initialize hands it to the
        // grid layout manager and the motion adapter.
        mContext = getActivity().getApplicationContext();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.v(TAG, "[onActivityCreated]");

        // HONEYCOMB_MR2 is API 13, where Configuration gained smallestScreenWidthDp; with 600 dp
        // or more the device counts as a tablet, and its current orientation picks portrait or
        // landscape.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            LAYOUT_TABLET_LANDSCAPE = false;
            LAYOUT_TABLET_PORTRAIT = false;
            LAYOUT_PHONE_PORTRAIT = false;

            final Configuration config = getContext().getResources().getConfiguration();
            final int minEdge = config.smallestScreenWidthDp;
            if (minEdge >= 600) {
                // Tablet Device
                if (config.orientation == ORIENTATION_PORTRAIT) {
                    LAYOUT_TABLET_PORTRAIT = true;
                } else {
                    LAYOUT_TABLET_LANDSCAPE = true;
                }
            } else {
                // Phone Device
                LAYOUT_PHONE_PORTRAIT = true;
            }
        }

        // Order matters: initializeDataSource needs the screen width from updateOrientation and
        // the views and device from initialize, and createColorTabAction fills the list that
        // initialize creates.
        updateOrientation();
        initialize();
        initializeDataSource();

        createMotionTabAction();
        createColorTabAction();
        createSpeedTabAction();
    }

    @Override
    public void onResume(){
        super.onResume();
        // mDialIndicatorView is set in initialize during onActivityCreated, which runs before
        // onResume, so it is non-null here.
        mDialIndicatorView.refreshDialChooser();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement onSegmentClicked, rethrowing
        // ClassCastException with the context's string as message, rather than later on a dial
        // tap.
        try {
            mOnSegmentClicked = (onSegmentClicked) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    private void initialize() {
        mViewPagerTabStripBg = (ImageView) getView().findViewById(R.id.pager_tab_strip_bg);
        mViewPagerTabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_tab_strip);
        mViewPager = (ViewPagerChild) getView().findViewById(R.id.pager);

        mMotionTabPage = (FrameLayout)getView().findViewById(R.id.lighting_settings_motion_tabpage);
        mColorTabPage = (FrameLayout)getView().findViewById(R.id.lighting_settings_color_tabpage);
        mSpeedTabPage = (FrameLayout)getView().findViewById(R.id.lighting_settings_speed_tabpage);

        mLightingMotionRecyler =  (RecyclerView)getView().findViewById(R.id.lighting_motion_recycler);
        // Motion choices are laid out three per row; the adapter supplies one cell per entry of
        // the lighting motion array.
        mLightingMotionRecylerLayoutManager = new GridLayoutManager(mContext, 3);
        mLightingMotionRecyler.setLayoutManager(mLightingMotionRecylerLayoutManager);
        mLightingMotionRecylerAdapter = new RecyclerViewAdapter(mContext);
        mLightingMotionRecyler.setAdapter(mLightingMotionRecylerAdapter);

        mDialIndicatorView = (DialColorChooserView)getView().findViewById(R.id.infographic_bass_dial);

        mColorSpinner = (Spinner)getView().findViewById(R.id.lighting_color_customization_name);

        mDialSeekbarView = (DialSeekBarView)getView().findViewById(R.id.prostudio_dialogplus);
        mDialogPlusValueView = (TextView)getView().findViewById(R.id.prostudio_dialogplus_value);
        mDialogPlusValue2View = (TextView)getView().findViewById(R.id.prostudio_dialogplus_value2);

        mSpeedSpinner = (Spinner)getView().findViewById(R.id.lighting_speed_customization);

        // The device manager and its current device are fetched once here; later remote requests
        // and the speed listener reuse these references.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        mDialCustomizationValue = new ArrayList<>();
    }

    private void initializeDataSource() {
        if (mViewPager != null) {
            mViewPager.setChildMode(false);

            // With the limit equal to the tab count (3), the pager keeps every page instantiated,
            // so no page is destroyed while the user swipes.
            mViewPager.setOffscreenPageLimit(mViewPagerTabCount);

            mViewPagerAdapter = new ViewPagerAdapter();

            mViewPager.setAdapter(mViewPagerAdapter);

            if (mViewPagerTabStrip != null) {
                mViewPager.getWidth();
                int tabWidth = 0;
                // Tabs share two thirds of the width in landscape and the full width otherwise;
                // tablets then use three fifths of that. Example: a 1920 px landscape tablet gives
                // 1280, then 768, so each of 3 tabs is at least 256 px; a 1080 px phone in
                // portrait gives 360 px.
                if (mOrientation == ORIENTATION_LANDSCAPE) {
                    tabWidth = (mScreenWidth * 2 / 3);
                } else {
                    tabWidth = mScreenWidth;
                }
                // A width of zero leaves the tab strip's own minimum width in place.
                if (tabWidth > 0) {
                    if (LAYOUT_TABLET_LANDSCAPE || LAYOUT_TABLET_PORTRAIT) {
                        tabWidth = (tabWidth * 3 / 5);
                    }
                    mViewPagerTabStrip.setTabMinWidth(tabWidth * 1 / mViewPagerTabCount);
                }
                mViewPagerTabStrip.setViewPager(mViewPager);
            }

            if (mViewPagerTabStrip != null) {
                mViewPagerTabStrip.setVisibility(View.VISIBLE);
            }

            if (mViewPagerTabStripBg != null) {
                mViewPagerTabStripBg.setVisibility(View.VISIBLE);
            }

            // The pager is placed 48 dp below the top of its frame; Utils.mMetrics is filled first
            // if still null, before the Utils.DIP call that converts the value.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            if (Utils.mMetrics == null) {
                Utils.mMetrics = getResources().getDisplayMetrics();
            }

            params.topMargin = (int)Utils.DIP(48.0f);

            mViewPager.setLayoutParams(params);
        }

        // Initial device queries: the LED mode, then the supported customization, LED grouping and
        // colour customization. The second and third pass mDevice.LED_CURRENT_MODE as it stands at
        // this moment.
        mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 1);
        mDeviceManager.getRemoteManager().getSupportedModeCustomization(LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION.getValue(), mDevice.LED_CURRENT_MODE);
        mDeviceManager.getRemoteManager().getLEDGrouping(LEDControl.OPERATIONS.GET_LED_GROUPING.getValue(), 0, mDevice.LED_CURRENT_MODE);
        mDeviceManager.getRemoteManager().getModeCustomization(LEDControl.OPERATIONS.GET_LED_MODE_CUSTOMIZATION.getValue(), LEDControl.TARGET_TYPE.PROFILE.getValue(), 1, LEDControl.CUSTOMIZATION.COLOUR.getValue(), 1, 7);

        // The dial is refreshed after the queries are sent, and again in onResume.
        mDialIndicatorView.refreshDialChooser();
    }

    private void showMotionPagerView(boolean bAnimate) {

    }

    private void showColorPagerView(boolean bAnimate) {

    }

    private void showSpeedPagerView(boolean bAnimate) {

    }

    /**
     * Called once from onActivityCreated; the unchanged check only logs, so the width, height and
     * orientation fields are always recomputed.
     */
    private void updateOrientation() {
        Configuration conf = getContext().getResources().getConfiguration();
        if (mOrientation == conf.orientation) {
            Log.d(TAG, "[updateOrientation] unchanged.");
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        // Both branches take the raw display metrics; only the stored orientation constant differs
        // between them.
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG, "[updateOrientation] LANDSCAPE.");
            mOrientation = ORIENTATION_LANDSCAPE;
            mScreenWidth = w;
            mScreenHeight = h;
        } else {
            Log.v(TAG, "[updateOrientation] PORTRAIT.");
            mOrientation = ORIENTATION_PORTRAIT;
            mScreenWidth = w;
            mScreenHeight = h;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On API 13 and up, the window's size in dp replaces the display metrics, converted to
            // pixels and rounded by adding 0.5 before truncation. Example: 411 dp at density 2.625
            // gives 1078.875 + 0.5, stored as 1079.
            if (conf.screenWidthDp > 0 && conf.screenHeightDp > 0) {
                mScreenWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, conf.screenWidthDp, dm) + 0.5f);
                mScreenHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, conf.screenHeightDp, dm) + 0.5f);

                Log.d(TAG, "[updateOrientation] sw" + conf.smallestScreenWidthDp + " " + conf.screenWidthDp + "x" + conf.screenHeightDp);
            }
        }
    }

    /**
     * Pager adapter over the three fixed pages; it also supplies tab titles and title colours to
     * the tab strip through TextTabProvider.
     */
    private class ViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider {

        @Override
        public int getCount() {
            return mViewPagerTabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.v(TAG, "[ViewPagerAdapter.instantiateItem] " + position);

            View v = null;
            if (position == TAB_COUNT - 1) {
                v = mSpeedTabPage;
            }else if(position == TAB_COUNT - 2) {
                v = mColorTabPage;
            }else {
                v = mMotionTabPage;
            }
            if (v != null) {
                v.setTranslationX(0.0f);
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                v.setAlpha(1.0f);
                v.setVisibility(View.VISIBLE);
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.v(TAG, "[ViewPagerAdapter.destroyItem] " + position);

            View v = (View)object;
            if (v != null) {
                v.setTranslationX(0.0f);
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                v.setAlpha(1.0f);
                v.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Log.v(TAG, "[ViewPagerAdapter.setPrimaryItem] " + position);

            switch(position){
                case TAB_MOTION:
                    showMotionPagerView(false);
                    break;
                case TAB_COLOR:
                    showColorPagerView(false);
                    break;
                case TAB_SPEED:
                    showSpeedPagerView(false);
                    break;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.v(TAG, "[ViewPagerAdapter.isViewFromObject]");
            // Works because instantiateItem returns the page view itself as the key object.
            return (view == object);
        }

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
            if(position == TAB_MOTION){
                return getContext().getResources().getString(R.string.lighting_motion);
            }else if(position == TAB_COLOR){
                return getContext().getResources().getString(R.string.lighting_color);
            }else if(position == TAB_SPEED){
                return getContext().getResources().getString(R.string.lighting_speed);
            }else{
                return "";
            }
        }

        @Override
        public float getPageWidth(int position) {
            Log.v(TAG, "[ViewPagerAdapter.getPageWidth]");
            // Each page fills the full pager width, so only one page shows at a time.
            return 1.0f;
        }

        @Override
		public int getPageTitleColor(int position, boolean isCurrent){
            // Every tab title is opaque white, whether or not it is the current tab.
            return 0xffffffff;
        }
    }

    /**
     * Grid adapter for the motion choices; it keeps a single selected position, starting at the
     * first item, and sends the chosen mode to the device on tap.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>{

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView mMotionIcon;
            public TextView mMotionName;


            public ViewHolder(View itemView) {
                super(itemView);
                mMotionIcon = (ImageView)itemView.findViewById(R.id.image_motion);
                mMotionName = (TextView)itemView.findViewById(R.id.text_motion);
            }
        }


        private Context context;
        private int mSelectedPosition = 0;
        public RecyclerViewAdapter(Context context){
            this.context = context;
        }

        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View LightingMotionView = LayoutInflater.from(context)
                    .inflate(R.layout.view_motion_lighting_icon, parent, false);
            RecyclerViewAdapter.ViewHolder viewHolder = new RecyclerViewAdapter.ViewHolder(LightingMotionView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, int position) {
                // The position indexes SbxLEDManager.LEDModes.LIGHTING_MOTION directly, which is
                // safe because getItemCount returns that array's length.
                holder.mMotionName.setText(getString(SbxLEDManager.LEDModes.LIGHTING_MOTION[position]));
                holder.mMotionIcon.setSelected(mSelectedPosition == position);
                holder.mMotionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old selection is redrawn first so its icon loses the selected state,
                        // then the new one is redrawn as selected. getAdapterPosition is read at
                        // click time because the bound position can be out of date when items
                        // move.
                        notifyItemChanged(mSelectedPosition);
                        mSelectedPosition = holder.getAdapterPosition();
                        notifyItemChanged(mSelectedPosition);
                        // After setMode sends the change, the mode is queried again.
                        setMode(mSelectedPosition);
                        mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 1);
                    }
                });
        }

        /**
         * Maps grid positions 0 to 5 onto LED modes, each followed by a mode query; positions 0
         * and 4 both send STATIC, and any other position sends nothing.
         */
        private void setMode(int position){
            switch(position){
                case 0:
                    mDeviceManager.getRemoteManager().setMode(LEDControl.OPERATIONS.SET_LED_MODE.getValue(), 1, LEDControl.MODES.STATIC.getValue());
                    mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 1);
                    break;
                case 1:
                    mDeviceManager.getRemoteManager().setMode(LEDControl.OPERATIONS.SET_LED_MODE.getValue(), 1, LEDControl.MODES.AURORA.getValue());
                    mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 1);
                    break;
                case 2:
                    mDeviceManager.getRemoteManager().setMode(LEDControl.OPERATIONS.SET_LED_MODE.getValue(), 1, LEDControl.MODES.WAVE.getValue());
                    mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 1);
                    break;
                case 3:
                    mDeviceManager.getRemoteManager().setMode(LEDControl.OPERATIONS.SET_LED_MODE.getValue(), 1, LEDControl.MODES.PULSATE.getValue());
                    mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 1);
                    break;
                case 4:
                    mDeviceManager.getRemoteManager().setMode(LEDControl.OPERATIONS.SET_LED_MODE.getValue(), 1, LEDControl.MODES.STATIC.getValue());
                    mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 1);
                    break;
                case 5:
                    mDeviceManager.getRemoteManager().setMode(LEDControl.OPERATIONS.SET_LED_MODE.getValue(), 1, LEDControl.MODES.COLOUR_CYCLE.getValue());
                    mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 1);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The item count follows the length of the motion array, so adding a motion there adds
            // a cell, but setMode only handles positions 0 to 5.
            return SbxLEDManager.LEDModes.LIGHTING_MOTION.length;
        }
    }

    private void createMotionTabAction(){

    }

    private void createColorTabAction(){
        // The colour spinner lists the strings of SbxLEDManager.LEDModes.PREDEFINED_ITEMS_STRID,
        // resolved in array order.
        int[] stringIds = SbxLEDManager.LEDModes.PREDEFINED_ITEMS_STRID;
        ArrayList<String> strList = new ArrayList<>();
        for(int stringId : stringIds){
            strList.add(getString(stringId));
        }
        ArrayAdapter<String> mColorArraySpinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, strList);
        mColorSpinner.setAdapter(mColorArraySpinnerAdapter);

        // Builds the colour payload: a leading 1, then for each segment i the colours stored under
        // keys i + 200 and i + 100. Example: with 7 segments the order is 1, c(200), c(100),
        // c(201), c(101), up to c(206), c(106), which is 15 values.
        for(int i=0; i<DIAL_SEGMENTS_NUMBER; i++){
            if(i == 0){
                mDialCustomizationValue.add(1);
            }
            mDialCustomizationValue.add(PreferencesUtils.getSegmentColor(getActivity(), i + 200));
            mDialCustomizationValue.add(PreferencesUtils.getSegmentColor(getActivity(), i + 100));
        }

        // The boxed list is copied into an int array because setModeCustomization takes int[].
        mCustomizationValue = new int[mDialCustomizationValue.size()];
        for (int j = 0; j < mCustomizationValue.length; j++) {
            mCustomizationValue[j] = mDialCustomizationValue.get(j);
        }

        mDialIndicatorView.setNumberOfSegments(DIAL_SEGMENTS_NUMBER);
        mDialIndicatorView.setOnClickListener(new DialColorChooserView.setOnClickListener() {
            @Override
            public void onClick(View v, int index) {
                // Taps are ignored until DialColorChooserView.IS_PATH_FOUND is set; otherwise the
                // colour under key index + 100 is read and passed to the host.
                if(!DialColorChooserView.IS_PATH_FOUND)
                    return;
                // Get corresponding color from indicator
                int color = PreferencesUtils.getSegmentColor(getActivity(), (index + 100));
                mOnSegmentClicked.sendIndex(index,color);
            }
        });

        // The whole stored colour set is sent once each time the tab is set up, not only when the
        // user changes a segment.
        mDeviceManager.getRemoteManager().setModeCustomization(LEDControl.OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getValue(), LEDControl.TARGET_TYPE.PROFILE.getValue(), 1, LEDControl.CUSTOMIZATION.COLOUR.getValue(), mCustomizationValue);
    }

    private void createSpeedTabAction() {
        // The speed spinner is filled from the same predefined string array as the colour spinner.
        int[] stringIds = SbxLEDManager.LEDModes.PREDEFINED_ITEMS_STRID;
        ArrayList<String> strList = new ArrayList<>();
        for(int stringId : stringIds){
            strList.add(getString(stringId));
        }
        ArrayAdapter<String> mSpeedArraySpinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, strList);
        mSpeedSpinner.setAdapter(mSpeedArraySpinnerAdapter);

        mDialSeekbarView.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(View view, int progress, boolean fromUser, boolean touch) {
                // Only user changes are sent; progress is clamped to 0 to 100, the same range as
                // setMaxValue(100) below.
                if(fromUser){
                    if(progress > 100){
                        progress = 100;
                    }
                    if(progress < 0) {
                        progress = 0;
                    }
                    // Scales progress to the device value and truncates it: 100 gives 65525, and
                    // 50 gives 32762.5, sent as 32762.
                    int speedValue = (int) (progress * 655.25);
                    int[] speedRange = {speedValue};
                    // The value is shown and sent only when the second value label exists, so
                    // without that view, dial moves reach neither the label nor the device.
                    if (mDialogPlusValue2View != null) {
                        mDialogPlusValue2View.setText(String.valueOf(progress));
                        // Speed goes to the MODE target for mDevice.LED_CURRENT_MODE, read at each
                        // change, so it applies to whatever mode is current then.
                        mDeviceManager.getRemoteManager().setModeCustomization(LEDControl.OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getValue(), LEDControl.TARGET_TYPE.MODE.getValue(), mDevice.LED_CURRENT_MODE, LEDControl.CUSTOMIZATION.SPEED.getValue(), speedRange);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(View seekBar) {

            }

            @Override
            public void onStopTrackingTouch(View seekBar) {

            }

            @Override
            public void onTouchDown(View v) {

            }

            @Override
            public void onTouchUp(View v) {

            }
        });
        // Dial configuration is applied after the listener is attached; the colour is opaque, with
        // an alpha byte of FF.
        mDialSeekbarView.setMaxValue(100);
        mDialSeekbarView.setColor(0xFF00B4FF);
        mDialSeekbarView.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
        mDialSeekbarView.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
    }
}
