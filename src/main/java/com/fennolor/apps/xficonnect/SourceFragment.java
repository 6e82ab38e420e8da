/*
 * Shows the connected speaker's input sources as a list of cards, lets the user switch the device
 * to a tapped source, and keeps the checked row in step with the device. onActivityCreated loads
 * the card tables from SbxCardsManager, builds MainListAdapter, adds a footer with the gamer chat
 * panel and the auto-Bluetooth switch, and registers mIntentActionReceiver. Taps go through
 * onItemClick, which sends setDeviceMode through the device manager's remote manager, using a call
 * form chosen by the device model. Broadcasts from the device logic call refreshUI or
 * getCurrentMode; these read ACTIVE_DEVICE_MODE and the feature flags from the shared SbxDevice
 * and remote manager, check the matching row and rebind the rows. Row enablement comes from
 * findAvailability, and an output-target adapter, a tab pager and a rename dialog are built on the
 * same device state.
 */
package com.fennolor.apps.xficonnect;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.apps.xficonnect.SbxCardsManager.OutputSourcePage;
import com.fennolor.apps.xficonnect.SbxCardsManager.SourcePage;
import com.fennolor.apps.xficonnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.xficonnect.widget.ViewPagerChild;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode.MODES;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget.OUTPUTMASK;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;

import java.util.ArrayList;

/**
 * The class is its own row-click and switch listener, so one onItemClick serves every list it is
 * registered on. That method acts only on taps from the list whose id is lvSource.
 * onCheckedChanged is attached only to the auto-Bluetooth switch in the footer.
 */
public class SourceFragment extends Fragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "XFIConnect.SourceFragment";

    /**
     * The hosting activity, cast in onAttach. onCreateView calls it once the layout is inflated,
     * so the host must implement FragmentCompleteListener before the fragment is attached.
     */
    private FragmentCompleteListener mListener;

    /**
     * Both are fetched again in onActivityCreated and onResume. mDevice is the shared device state
     * object. Its NAME selects the per-model branch in nearly every method here, and
     * setDeviceModeCustomName also writes its custom-name fields.
     */
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;

    /**
     * The input-source list. It runs in single choice mode, so each setItemChecked call in
     * getCurrentMode or onItemClick moves the one checked mark to the row for the active source.
     */
    ListView LvSource;
    ListView LvSource_output;
    ArrayList<String> mArrayListSource;
    String[] mText;
    /**
     * Guards against registering or unregistering mIntentActionReceiver twice.
     * registerMainIntentReceiver runs from both onActivityCreated and onResume, and
     * unregisterMainIntentReceiver runs from onPause.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    private static final boolean USE_CARD_HEADER_STYLE = false;
    private static final boolean USE_CARD_FOOTER_STYLE = false;
    private static final boolean USE_CARD_ONLY_STYLE = true;
    /**
     * Set from SourcePage when the fragment is constructed and refreshed by every
     * MainListAdapter.getCount call. It therefore tracks whatever card list
     * SbxCardsManager.loadAllCardsInfo last produced.
     */
    private int mCardCount = SourcePage.getCount();
    private int mOutputCardCount = OutputSourcePage.getCount();
    private boolean mIsOn = true;
    /**
     * Stored in each input row's ViewHolder. getView reuses a recycled view only when the id it
     * holds equals this value, so a different value here would force every row to be inflated
     * again.
     */
    private int mDataSetId = 0;
    private int mOutputDataSetId = 0;
    private boolean LAYOUT_TABLET_LANDSCAPE = false;
    private boolean LAYOUT_TABLET_PORTRAIT = false;
    private boolean LAYOUT_PHONE_PORTRAIT = true;
    private boolean mIsFragment = true;
    private MainListAdapter mAdapter = null;
    /**
     * Set by getCurrentMode through SourcePage.getPosition, but only in the MegatronOptimusBT,
     * AVATAR and AVENGER branches. It stays at -1 until one of those branches matches a listed
     * mode.
     */
    private int mSelectedPosition = -1;
    private boolean isFlexibleList = false;

    /**
     * A copy of mDevice.ACTIVE_DEVICE_MODE taken in getCurrentMode. refreshUI compares it with 32
     * to set the gamer chat text opacity. When no device is connected, onItemClick checks row
     * mCurrentMode + 1.
     */
    private int mCurrentMode = -1;

    private ImageView mViewPagerTabStripBg = null;
    private PagerSlidingTabStrip mViewPagerTabStrip = null;
    private ViewPagerChild mViewPager = null;
    private ViewPagerAdapter mViewPagerAdapter = null;
    private ViewPagerOnPageChangeListener mViewPagerOnPageChangeListener = null;
    /**
     * Number of pager tabs. It starts at TAB_COUNT, and initDataSource sets it to 2 for AVATAR
     * devices and 1 for every other model. A count of 1 hides the tab strip.
     */
    private int mViewPagerTabCount = TAB_COUNT;
    /**
     * The previous and current tab are updated together in showInputSourcePagerView and
     * showOutputSourcePagerView. Each of those returns early when its tab is already current and
     * force is not set.
     */
    private int mPrevTabPage = 1;
    private int mCurTabPage = TAB_INPUT;
    /**
     * Pager positions. ViewPagerAdapter maps TAB_OUTPUT to mOutputTab and any other position to
     * mInputTab, and picks the tab title from the same two constants.
     */
    public static final int TAB_INPUT = 0;
    public static final int TAB_OUTPUT = 1;
    public static final int TAB_COUNT = 2;
    private FrameLayout mInputTab = null;
    private FrameLayout mOutputTab = null;

    /**
     * Feature identifier passed to the remote manager for the auto-Bluetooth switch. It is used to
     * ask whether the feature is supported, to read its state and to set its state to 1 or 0.
     */
    private static final int AUTO_BLUETOOTH = 17;

    /**
     * Local orientation codes that updateOrientation stores in mOrientation. initDataSource
     * compares mOrientation with ORIENTATION_LANDSCAPE to narrow the tab strip to two thirds of
     * the screen width.
     */
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;
    private static final int SDCARD = 1;

    TextView learnMoreLink;
    TextView gamerChatDescription;

    LinearLayout gamerChatLayout;

    SwitchCompat autoBluetooth;
    LinearLayout autoBluetoothLayout;
    TextView autoBluetoothText;
    TextView autoBluetoothDesc;
    private AlertDialog mRenameDialogBox;
    /**
     * Screen size in pixels, written by updateOrientation. Both fields keep their default of 0
     * until a configuration change reaches onConfigurationChanged, so onCreate on a new instance
     * logs 0x0.
     */
    public int mScreenWidth;
    public int mScreenHeight;

    private AnimatorSet mTabAnim1 = null;
    private AnimatorSet mMenuAnim1 = null;
    private int mOrientation = -1;
    public static final int FEATURE_DISABLE = 0;
    public static final int FEATURE_ENABLE = 1;
    /**
     * Feature flag array fetched from the remote manager in getCurrentMode. findAvailability
     * indexes it for the ACE2C, SKYHAWK, CHRONOS and TEXAS models, so getCurrentMode must run
     * before those lookups; refreshUI calls it first for that reason.
     */
    private boolean[] mFeatureFlag;
    private RadioButton mSelectedRB;
    /**
     * Compared with each output row's position so the matching row is drawn in bold. It starts at
     * -1, which matches no row.
     */
    private int mOutputSelectedPosition = -1;
    private OutputSourceListAdapter mOutputAdapter = null;
    /**
     * Written by updateAutoBluetoothSettings only while a device is connected. After a disconnect
     * it keeps the last value it had.
     */
    private boolean mIsAutoBluetoothSupported = false;

    /**
     * An empty public no-argument constructor. The framework needs one to re-create the fragment
     * from saved state.
     */
    public SourceFragment() {

    }

    /**
     * Runs before onCreateView, so mListener is set by the time onCreateView calls
     * onFragmentLoadingComplete on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (FragmentCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_source, container, false);
        // The host is told that loading is complete as soon as the layout exists. This happens
        // before onActivityCreated wires the lists, adapters and broadcast receiver.
        mListener.onFragmentLoadingComplete();
        return v;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "[onCreate]");

        Log.d(TAG, "[onCreate] Window screensize " + mScreenWidth + "x"
                + mScreenHeight);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "[onActivityCreated]");
        // The device manager and device are fetched before any adapter is built.
        // MainListAdapter.isEnabled and getCurrentMode read mDevice.NAME for every row.
        mDeviceManager = AppServices.getInstance().getDeviceManager();

        mDevice = mDeviceManager.getDevice();

        mText = new String[] {
                getResources().getString(R.string.sd_card),
                getResources().getString(R.string.usb_playback),
                getResources().getString(R.string.aux_playback) };

        // Card metadata is loaded before the adapter is created. MainListAdapter.getCount and
        // getView, and onItemClick, all index the SourcePage lists such as ITEMS_TAG, ITEMS_STR
        // and ITEMS_MODE by list position.
        SbxCardsManager.loadAllCardsInfo(getActivity());
        // Registering here as well as in onResume does no harm. The registration flag turns the
        // second call into a no-op until onPause clears it.
        registerMainIntentReceiver();
        LvSource = (ListView) getView().findViewById(R.id.lvSource);
        if (LvSource != null) {

            LvSource.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            LvSource.setOnItemClickListener(this);

            mAdapter = new MainListAdapter();
            LvSource.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            // The footer carries the gamer chat panel and the auto-Bluetooth controls. Those
            // footer fields are assigned only when lvSource exists in the inflated layout.
            View awesomeView = getLayoutInflater().inflate(R.layout.view_sources_footer, null);
            LvSource.addFooterView(awesomeView);
            gamerChatLayout = (LinearLayout) awesomeView.findViewById(R.id.view_gamerchat);
            gamerChatDescription = (TextView) awesomeView.findViewById(R.id.textview_gamerchat_description);
            // The gamer chat panel is shown only for a connected OptimusBT device, and only then
            // is learnMoreLink looked up and given the shared click handler. Otherwise the panel
            // is hidden and learnMoreLink stays unset.
            if(mDeviceManager.isDeviceConnected() && DeviceUtils.isOptimusBT(mDevice.NAME)){
                gamerChatLayout.setVisibility(View.VISIBLE);
                learnMoreLink = (TextView) getView().findViewById(R.id.textview_learn_more);
                learnMoreLink.setOnClickListener(mOnclickListener);
            } else {
                gamerChatLayout.setVisibility(View.GONE);
            }
            autoBluetoothLayout = (LinearLayout) awesomeView.findViewById(R.id.view_auto_bluetooth);
            autoBluetooth = (SwitchCompat) awesomeView.findViewById(R.id.bluetooth_switch);
            autoBluetoothText = (TextView) awesomeView.findViewById(R.id.enable_bluetooth);
            autoBluetoothDesc = (TextView) awesomeView.findViewById(R.id.autoBluetooth_desc);
        }

        // Once this listener is attached, any later setChecked call from
        // updateAutoBluetoothSettings that changes the switch also runs onCheckedChanged. That
        // call sends the feature state to the device.
        if(autoBluetooth != null){
            autoBluetooth.setOnCheckedChangeListener(this);
        }

        if(LvSource_output != null ){
            LvSource_output.setOnItemClickListener(this);

            mOutputAdapter = new OutputSourceListAdapter();
            LvSource_output.setAdapter(mOutputAdapter);
            mOutputAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers mIntentActionReceiver with the activity for the seven refresh and disconnect
     * actions that the receiver dispatches on. The flag is set after the check, so repeated calls
     * register only once until the receiver is unregistered.
     */
    private void registerMainIntentReceiver() {
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY");

            // The activity owns the registration, so unregisterMainIntentReceiver must run against
            // the same activity; onPause does that.
            getActivity().registerReceiver(mIntentActionReceiver, filter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    /**
     * Unregisters only when the flag is set. The platform throws IllegalArgumentException for a
     * receiver that is not registered, so a second onPause without a resume in between stays
     * harmless.
     */
    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    /**
     * Fetches the device again, registers for broadcasts, and asks the remote manager to query
     * feature control and the device mode. It then redraws the footer switch and the lists from
     * the values held on mDevice and the remote manager at this moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume]");
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        registerMainIntentReceiver();
        if(mDeviceManager != null){
            mDeviceManager.getRemoteManager().queryFeatureControl();
            mDeviceManager.getRemoteManager().getDeviceMode();
        }
        updateAutoBluetoothSettings();
        refreshUI();


        // Track the screen usage
        try {
            // The cast requires the application object to be an SbxApplication. Any Throwable from
            // the cast or from analytics is caught and printed, so a failure here does not stop
            // onResume from finishing.
            AnalyticsUtils.sendScreenUsage(
                    (SbxApplication) getActivity().getApplicationContext(), "Sources");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the input list, output list and footer in line with mDevice. getCurrentMode must run
     * first because it refreshes mCurrentMode and mFeatureFlag, which the availability lookup and
     * the mode comparison below read.
     */
    public void refreshUI(){
        getCurrentMode();
        getCurrentOutputTarget();
        updateAutoBluetoothSettings();
        // gamerChatDescription is assigned in onActivityCreated. The alpha change applies only
        // to a connected OptimusBT device.
        if (mDeviceManager.isDeviceConnected() && DeviceUtils.isOptimusBT(mDevice.NAME)) {
            // The description is fully opaque only when the gamer chat card is available and the
            // active mode is 32, the mode that getCurrentMode maps to card_GamerChat. Otherwise it
            // is drawn at half opacity.
            if (Boolean.valueOf(findAvailability("card_GamerChat")) && mCurrentMode == 32) {
                gamerChatDescription.setAlpha(1);
            } else {
                gamerChatDescription.setAlpha((float) 0.5);
            }
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so no refresh broadcast reaches
     * the fragment while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "[onPause]");
        unregisterMainIntentReceiver();
    }

    /**
     * Looks up the input list again from the fragment's view. Fragment.getView returns null before
     * the view exists, so this must only be called after onCreateView.
     */
    public void OnInitialize() {
        LvSource = (ListView) getView().findViewById(R.id.lvSource);
    }

    /**
     * Turns a tap on an input card into a setDeviceMode request whose arguments depend on the
     * device model. In single choice mode the ListView itself checks the tapped row. A later
     * getCurrentMode call moves the check to whatever mode the device reports.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        if (adapterView.getId() == R.id.lvSource) {
            // Taps on the footer, a title or any other row that is not a card are ignored.
            if (!SbxCardsManager.SourcePage.isCard(position)) {
                return;
            }

            // ITEMS_MODE, ITEMS_TAG and ITEMS_STR are all indexed by the same list position. The
            // mode read here and the tag used below therefore describe the same tapped card.
            int modeName = SbxCardsManager.SourcePage.ITEMS_MODE.get(position);

            Log.d(TAG, "  UPdated last tapped");

            try {

                if (mDeviceManager.isDeviceConnected()) {
                    // MegatronOptimusBT and AVENGER send index 0, and AVATAR sends the card's
                    // index from SbxCardsManager.getIndex. ACE2C, SKYHAWK, CHRONOS and TEXAS use
                    // the single-argument form. A connected model matched by none of these
                    // branches sends nothing.
                    if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                        mDeviceManager.getRemoteManager().setDeviceMode(modeName, 0);
                        Log.d(TAG,
                                "SbxCardsManager.SourcePage.ITEMS_MODE.get(position) "
                                        + modeName
                                        + " index "
                                        + SbxCardsManager
                                                .getIndex(SbxCardsManager.SourcePage.ITEMS_TAG
                                                        .get(position)));
                        // The recent-source count is raised by one and stored twice: with the
                        // tapped tag and as the new global count. Successive taps therefore get
                        // rising numbers. For example, a stored count of 4 saves this tag with 5
                        // and then saves 5 as the count.
                        int prefCount = PreferencesUtils.getLastSelectedSourceCount(getActivity());
                        int recentCount = prefCount + 1;
                        PreferencesUtils
                                .setLastSelectedSource(
                                        getActivity(),
                                        SourcePage.ITEMS_TAG.get(position).toString(),
                                        recentCount);
                        PreferencesUtils.setLastSelectedSourceCount(getActivity(), recentCount);
                    } else if (DeviceUtils.isACE2C(mDevice.NAME)) {
                        // While an ACE2C device reports mode 13 or 21, taps are refused.
                        // getCurrentMode checks the row for the device's real mode again, and an
                        // error broadcast carrying value 1 under BluzRemoteManager.ERROR_MSG is
                        // sent instead of a mode change.
                        if (mDevice.ACTIVE_DEVICE_MODE == 13
                                || mDevice.ACTIVE_DEVICE_MODE == 21
                                ) {
                            getCurrentMode();
                            mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR",
                                                    BluzRemoteManager.ERROR_MSG,
                                                    1);
                            return;
                        } else {
                            mDeviceManager.getRemoteManager().setDeviceMode(modeName);
                        }
                    } else if (DeviceUtils.isSKYHAWK(mDevice.NAME)) {
                        mDeviceManager.getRemoteManager().setDeviceMode(modeName);

                    } else if (DeviceUtils.isCHRONOS(mDevice.NAME)) {
                        mDeviceManager.getRemoteManager().setDeviceMode(modeName);

                    } else if (DeviceUtils.isTEXAS(mDevice.NAME)) {
                        mDeviceManager.getRemoteManager().setDeviceMode(modeName);
                    } else if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                        mDeviceManager.getRemoteManager().setDeviceMode(modeName, SbxCardsManager.getIndex(SbxCardsManager.SourcePage.ITEMS_TAG.get(position)));
                        Log.d(TAG,
                                "SbxCardsManager.SourcePage.ITEMS_MODE.get(position) "
                                        + modeName
                                        + " index "
                                        + SbxCardsManager
                                        .getIndex(SbxCardsManager.SourcePage.ITEMS_TAG
                                                .get(position)));
                        int prefCount = PreferencesUtils.getLastSelectedSourceCount(getActivity());
                        int recentCount = prefCount + 1;
                        PreferencesUtils
                                .setLastSelectedSource(
                                        getActivity(),
                                        SourcePage.ITEMS_TAG.get(position).toString(),
                                        recentCount);
                        PreferencesUtils.setLastSelectedSourceCount(getActivity(), recentCount);
                        Log.d(TAG, "setSelectedSource : " + SbxCardsManager.SourcePage.ITEMS_TAG.get(position).toString() + " prefCount : " + recentCount);
                    } else if (DeviceUtils.isAVENGER(mDevice.NAME)) {
                        mDeviceManager.getRemoteManager().setDeviceMode(modeName, 0);
                        Log.d(TAG,
                                "SbxCardsManager.SourcePage.ITEMS_MODE.get(position) "
                                        + modeName
                                        + " index "
                                        + SbxCardsManager
                                        .getIndex(SbxCardsManager.SourcePage.ITEMS_TAG
                                                .get(position)));
                        int prefCount = PreferencesUtils.getLastSelectedSourceCount(getActivity());
                        int recentCount = prefCount + 1;
                        PreferencesUtils
                                .setLastSelectedSource(
                                        getActivity(),
                                        SourcePage.ITEMS_TAG.get(position).toString(),
                                        recentCount);
                        PreferencesUtils.setLastSelectedSourceCount(getActivity(), recentCount);
                    }

                } else {
                    // Without a connection, the bottom bar blinks and row mCurrentMode + 1 is
                    // checked, which moves the check away from the tapped row. With the initial
                    // mode of -1, that is row 0.
                    MainActivity.blinkBottomBar(getActivity());
                    LvSource.setItemChecked(mCurrentMode + 1,
                            true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends feature state 1 or 0 for AUTO_BLUETOOTH, but only while a device is connected. It then
     * queries feature control whether or not a state was sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d(TAG, "Auto Bluetooth is on " + isChecked);
        if (mDeviceManager != null && mDeviceManager.isDeviceConnected()) {
            if (isChecked) {
                mDeviceManager.getRemoteManager().setFeatureState(AUTO_BLUETOOTH,1);
            } else {
                mDeviceManager.getRemoteManager().setFeatureState(AUTO_BLUETOOTH,0);
            }
        }
        mDeviceManager.getRemoteManager().queryFeatureControl();
    }

    /**
     * Shared click handler for the footer link. A click while disconnected only blinks the bottom
     * bar, and only the learn-more view opens a dialog.
     */
    public View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!mDeviceManager.isDeviceConnected()){
                MainActivity.blinkBottomBar(getActivity());
                return;
            }
            switch (view.getId()) {
                case R.id.textview_learn_more: {
                    showGamerChatInfoDialog();
                }
                break;
            }
        }
    };

    /**
     * Picks DarkTheme when the host activity reports it and a light fullscreen theme otherwise, so
     * the host must be a MainActivity. The dialog is shown on the child fragment manager, which
     * ties it to this fragment's lifecycle.
     */
    private void showGamerChatInfoDialog() {
        int theme =
                (((MainActivity)getActivity()).getThemeId() == R.style.DarkTheme) ? R.style.DarkTheme
                        : android.R.style.Theme_Light_NoTitleBar_Fullscreen;
        new GamerChatDialogFragment().setTheme(theme)
                .show(getChildFragmentManager(), GamerChatDialogFragment.TAG);
    }

    /**
     * Dispatches each registered action to a refresh. Hardware-button, mode and availability
     * changes and disconnects redraw through refreshUI. Custom-name changes rebind the rows and
     * check the mode row again. A device change builds new adapters, and an output-target change
     * only checks the output row again.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
                Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
                refreshUI();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE");
                refreshUI();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME")) {
                Log.d(TAG, "ACTION_REFRESH_DEVICEMODE_CUSTOM_NAME");
                // Rebinds every input row, then checks the active row again, since getCurrentMode
                // reads the mode after the rebind request.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    getCurrentMode();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                Log.d(TAG, "ACTION_REFRESH_DEVICE");
                // A device change builds new adapters instead of notifying the old ones, so the
                // row count and enablement are worked out for the new model. The mode and output
                // target are then checked on the new adapters.
                if (LvSource != null) {

                    LvSource.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    LvSource.setOnItemClickListener(SourceFragment.this);

                    mAdapter = new MainListAdapter();
                    LvSource.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }

                if(LvSource_output != null ){

                    LvSource_output.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    LvSource_output.setOnItemClickListener(SourceFragment.this);

                    mOutputAdapter = new OutputSourceListAdapter();
                    LvSource_output.setAdapter(mOutputAdapter);
                    mOutputAdapter.notifyDataSetChanged();
                }

                getCurrentMode();
                getCurrentOutputTarget();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET")) {
                Log.d(TAG, "ACTION_REFRESH_OUTPUT_TARGET");
                getCurrentOutputTarget();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY")) {
                Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE_AVAILABILITY");
                 // Rebinds the rows so isEnabled reads the new availability flags, then refreshUI
                 // checks the active row again and updates the footer.
                 if (LvSource !=null ){
                     mAdapter.notifyDataSetChanged();
                 }

                refreshUI();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
                refreshUI();
            }
        }
    };

    /**
     * Maps a card tag to whether the connected model offers that source now. MegatronOptimusBT,
     * AVATAR, AVENGER and the fallback branch read ENABLE_DEVICE_MODE fields on mDevice, while
     * ACE2C, SKYHAWK, CHRONOS and TEXAS read slots of mFeatureFlag. Tags are compared ignoring
     * case, and unknown tags or a null device manager give false. For example, card_Bluetooth on
     * an AVATAR device returns ENABLE_DEVICE_MODE_BLUETOOTH.
     */
    public synchronized boolean findAvailability(String listItemName) {
        boolean isAvailable = false;
        if (mDeviceManager != null) {
            if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME)){
               if(listItemName.equalsIgnoreCase("card_Bluetooth"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_BLUETOOTH;
                else if(listItemName.equalsIgnoreCase("card_SDPlayback"))
                   isAvailable = mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_BTwithUSB"))
                   isAvailable = mDevice.ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_SDwithUSB"))
                   isAvailable = mDevice.ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_USBSpeaker"))
                   isAvailable = mDevice.ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_GamerChat"))
                   isAvailable = mDevice.ENABLE_DEVICE_MODE_MUSICCALL;
                else
                    isAvailable = false;
            } else if (DeviceUtils.isACE2C(mDevice.NAME)) {
                // ACE2C and SKYHAWK read the same two slots of mFeatureFlag: card_AUXPlayback from
                // index 2 and card_USBSpeaker from index 3.
                if(listItemName.equalsIgnoreCase("card_AUXPlayback"))
                    isAvailable = mFeatureFlag[2];
                else if(listItemName.equalsIgnoreCase("card_USBSpeaker"))
                    isAvailable = mFeatureFlag[3];
                else
                    isAvailable = false;
            } else if (DeviceUtils.isSKYHAWK(mDevice.NAME)) {
                if(listItemName.equalsIgnoreCase("card_AUXPlayback"))
                    isAvailable = mFeatureFlag[2];
                else if(listItemName.equalsIgnoreCase("card_USBSpeaker"))
                    isAvailable = mFeatureFlag[3];
                else
                    isAvailable = false;
            } else if (DeviceUtils.isCHRONOS(mDevice.NAME)) {
                // CHRONOS checks only card_AUXPlayback at index 2; every other tag keeps the
                // initial false.
                if(listItemName.equalsIgnoreCase("card_AUXPlayback"))
                    isAvailable = mFeatureFlag[2];
            } else if (DeviceUtils.isTEXAS(mDevice.NAME)) {
                // TEXAS reads index 0 of mFeatureFlag for card_MP3 and returns false for every
                // other tag.
                if(listItemName.equalsIgnoreCase("card_MP3"))
                    isAvailable = mFeatureFlag[0];
                else
                    isAvailable = false;
            } else if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                // AVATAR covers the Bluetooth, HDMI, optical, OTT, Wi-Fi, RCA, ARC and AUX cards,
                // but it has no card_Computer entry. AVENGER and the fallback branch both have
                // one.
                if(listItemName.equalsIgnoreCase("card_Bluetooth"))
                isAvailable = mDevice.ENABLE_DEVICE_MODE_BLUETOOTH;
                else if(listItemName.equalsIgnoreCase("card_HDMI_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_1_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_2"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_2_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_3"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_3_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_4"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_4_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_OPTICAL_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OPTICAL_1_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_OPTICAL_2"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OPTICAL_2_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_ANDROID_TV"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OTT_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_WIFI_AUDIO"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_WIFI_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_RCA"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_RCA_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_ARC"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_ARC_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_AUX_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_AUX_PLAYBACK;
                else {
                    isAvailable = false;
                }
            } else if (DeviceUtils.isAVENGER(mDevice.NAME)) {
                if(listItemName.equalsIgnoreCase("card_Bluetooth"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_BLUETOOTH;
                else if(listItemName.equalsIgnoreCase("card_HDMI_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_1_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_2"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_2_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_3"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_3_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_4"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_4_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_OPTICAL_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OPTICAL_1_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_OPTICAL_2"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OPTICAL_2_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_ANDROID_TV"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OTT_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_WIFI_AUDIO"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_WIFI_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_RCA"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_RCA_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_ARC"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_ARC_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_AUX_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_AUX_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_Computer")) {
                    Log.d(TAG, "card_Computer");
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK;
                }
                else {
                    isAvailable = false;
                }
            } else {
                // Models not matched above use the same table as AVENGER, including card_Computer.
                if(listItemName.equalsIgnoreCase("card_Bluetooth"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_BLUETOOTH;
                else if(listItemName.equalsIgnoreCase("card_HDMI_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_1_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_2"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_2_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_3"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_3_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_4"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_4_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_OPTICAL_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OPTICAL_1_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_OPTICAL_2"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OPTICAL_2_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_ANDROID_TV"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_OTT_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_WIFI_AUDIO"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_WIFI_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_RCA"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_RCA_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_HDMI_ARC"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_HDMI_ARC_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_AUX_1"))
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_AUX_PLAYBACK;
                else if(listItemName.equalsIgnoreCase("card_Computer")) {
                    Log.d(TAG, "card_Computer");
                    isAvailable = mDevice.ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK;
                }
                else {
                    isAvailable = false;
                }
            }

        }
        return isAvailable;
    }

    /**
     * Only AVATAR devices report output cards. For them, card_SPEAKER, card_BT_HEADPHONE and
     * card_RCA_OUT map to the ENABLE_OUTPUT fields on mDevice, and every other model, tag or a
     * null device manager gives false.
     */
    public synchronized boolean findOutputSourceAvailability(String listItemName) {
        boolean isAvailable = false;
        if (mDeviceManager != null) {
            if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                if(listItemName.equalsIgnoreCase("card_SPEAKER"))
                    isAvailable = mDevice.ENABLE_OUTPUT_SPEAKER;
                else if(listItemName.equalsIgnoreCase("card_BT_HEADPHONE"))
                    isAvailable = mDevice.ENABLE_OUTPUT_BT_HEADPHONE;
                else if(listItemName.equalsIgnoreCase("card_RCA_OUT"))
                    isAvailable = mDevice.ENABLE_OUTPUT_RCA_OUT;
                else {
                    isAvailable = false;
                }
            }
        }
        return isAvailable;
    }

    /**
     * The Adapter for the listView
     */
    private class MainListAdapter extends BaseAdapter {

        /**
         * Taken from the activity in the constructor, so the adapter must be created while the
         * fragment is attached to an activity.
         */
        private LayoutInflater mLayoutInflater;

        MainListAdapter() {
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reads SourcePage.getCount again on each call, so a reload of the card info shows up on
         * the next layout pass. The log line prints the previous count, before it is refreshed.
         */
        @Override
        public int getCount() {
            Log.d(TAG, "mCardCount " + mCardCount);
            mCardCount = SourcePage.getCount();
            return mCardCount;
        }

        /**
         * Items are identified by their position alone; no card object is returned.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Decides whether each card row can be tapped, and through getView whether it is drawn at
         * full or 0.2 opacity. While disconnected, every card stays enabled. When connected,
         * findAvailability decides, except for fixed rows that stay enabled: position 1 for ACE2C,
         * SKYHAWK and the fallback models, and positions 1 and 2 for CHRONOS and TEXAS. Title and
         * partition rows return true.
         */
        @Override
        public boolean isEnabled(int position) {
            boolean isEnabled = true;

            if (SourcePage.isCard(position)) {
                if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                    if(mDeviceManager.isDeviceConnected()) {
                    isEnabled = findAvailability(SbxCardsManager.SourcePage.ITEMS_TAG.get(position));
                    }
                    else
                        isEnabled = true;

                } else if (DeviceUtils.isACE2C(mDevice.NAME)) {
                    if(position == 1) {
                        isEnabled = true;
                    } else  {
                        if(mDeviceManager.isDeviceConnected())
                            isEnabled = findAvailability(SbxCardsManager.SourcePage.ITEMS_TAG.get(position));
                        else
                            isEnabled = true;
                    }
                } else if (DeviceUtils.isSKYHAWK(mDevice.NAME)) {
                    if(position == 1) {
                        isEnabled = true;
                    } else  {
                        if(mDeviceManager.isDeviceConnected())
                            isEnabled = findAvailability(SbxCardsManager.SourcePage.ITEMS_TAG.get(position));
                        else
                            isEnabled = true;
                    }
                 } else if (DeviceUtils.isCHRONOS(mDevice.NAME)) {
                     // For CHRONOS and TEXAS the disconnected case has no branch of its own.
                     // isEnabled keeps its initial true, which gives the same result as the other
                     // models.
                     if(position == 1 || position == 2) {
                         isEnabled = true;
                     } else  if(mDeviceManager.isDeviceConnected()) {
                             isEnabled = findAvailability(SbxCardsManager.SourcePage.ITEMS_TAG.get(position));
                         }
                 } else if (DeviceUtils.isTEXAS(mDevice.NAME)) {
                    if(position == 1 || position == 2) {
                        isEnabled = true;
                    } else  if(mDeviceManager.isDeviceConnected()) {
                        isEnabled = findAvailability(SbxCardsManager.SourcePage.ITEMS_TAG.get(position));
                    }
                } else if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                if(mDeviceManager.isDeviceConnected())
                        isEnabled = findAvailability(SbxCardsManager.SourcePage.ITEMS_TAG.get(position));
                    else
                        isEnabled = true;
                } else if (DeviceUtils.isAVENGER(mDevice.NAME)) {
                    if(mDeviceManager.isDeviceConnected())
                        isEnabled = findAvailability(SbxCardsManager.SourcePage.ITEMS_TAG.get(position));
                    else
                        isEnabled = true;
                } else {
                    if(position == 1) {
                        isEnabled = true;
                    } else  {
                        if(mDeviceManager.isDeviceConnected())
                            isEnabled = findAvailability(SbxCardsManager.SourcePage.ITEMS_TAG.get(position));
                        else
                            isEnabled = true;
                    }
                }
            } else if (SbxCardsManager.SourcePage.isPartitionLine(position)) {
                // don't bother for partition line
            }
            return isEnabled;
        }

        /**
         * Builds a title row for non-card positions or a card row for cards. convertView is reused
         * only when its ViewHolder holds this same position and mDataSetId; otherwise a new view
         * is inflated. Positions outside the card count return convertView unchanged. Any
         * exception is logged, and the view built so far is returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "[getView] getCount " + SourcePage.getCount());

            if (position < 0 || position >= SourcePage.getCount()) {
                return convertView;
            }

            ViewHolder holder = null;
            View view = convertView;
            try {

                // Title rows use their own layout with a single text field. The card-only holder
                // fields stay null, so the shared binding below skips them.
                if (!SourcePage.isCard(position)) {
                    if (view != null &&
                            view.getTag() != null &&
                            ((ViewHolder) view.getTag()).position == position &&
                            ((ViewHolder) view.getTag()).datasetId == mDataSetId) {
                        holder = (ViewHolder) view.getTag();
                    } else {
                        view = mLayoutInflater.inflate(R.layout.speaker_source_title_item,
                                parent, false);
                        holder = new ViewHolder();
                        holder.position = position;
                        holder.datasetId = mDataSetId;
                        holder.text = (TextView) view
                                .findViewById(R.id.tvtitle);
                        holder.description = null;
                        holder.imagetext1 = null;
                        holder.info = null;
                        holder.imgSource = null;
                        holder.overFlow = null;
                        view.setTag(holder);
                    }

                    if (holder != null) {
                        if (holder.text != null) {
                            holder.text
                                    .setText(SbxCardsManager.SourcePage.ITEMS_STR
                                            .get(position));
                        }
                    }
                } else {
                    // Reuse also requires the same position, so a recycled view is only taken back
                    // for the very row it was built for. A different position always gets a newly
                    // inflated layout.
                    if (view != null &&
                            view.getTag() != null &&
                            ((ViewHolder) view.getTag()).position == position &&
                            ((ViewHolder) view.getTag()).datasetId == mDataSetId) {
                        holder = (ViewHolder) view.getTag();
                    } else {
                        view = mLayoutInflater.inflate(R.layout.speaker_source_item,
                                parent, false);
                        holder = new ViewHolder();
                        holder.position = position;
                        holder.datasetId = mDataSetId;
                        holder.text = (TextView) view
                                .findViewById(R.id.tvsource);
                        holder.description = (TextView) view.findViewById(R.id.tvDesc);
                        holder.icon =(ImageView) view.findViewById(R.id.imgIcon);
                        holder.imgSource = (ImageView) view
                                .findViewById(R.id.imageButton_source);
                        holder.overFlow = (ImageView) view.findViewById(R.id.imageButton_overflow_menu);
                        view.setTag(holder);
                    }
                }

                // This binding runs for both kinds of row. Title rows have null description, icon,
                // overflow and source image fields, so only their text is set again.
                if (holder != null) {
                    if (holder.description != null) {
                        // On the input list, card descriptions and the overflow button are hidden
                        // and the source image is shown.
                        holder.description.setVisibility(View.GONE);
                    }
                    if (holder.text != null) {
                        holder.text
                                .setText(SbxCardsManager.SourcePage.ITEMS_STR
                                        .get(position));
                    }
                    if (holder.icon != null) {
                        holder.icon.setImageResource(SourcePage.ITEMS_ICON.get(position));
                    }
                    if (holder.overFlow != null) {
                        holder.overFlow.setVisibility(View.GONE);
                    }
                    if (holder.imgSource != null) {
                        holder.imgSource.setVisibility(View.VISIBLE);
                    }
                }

                if (holder != null) {

                    // Unavailable sources are faded to 0.2 alpha rather than removed, so every
                    // card keeps its place in the list.
                    if (isEnabled(position)) {
                        view.setAlpha((float) 1);
                    } else {
                        view.setAlpha((float) 0.2);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "[getView] Exception - " + e);
                e.printStackTrace();

            }


            return view;

        }


        /**
         * Per-row cache of child views, plus the position and data-set id the view was built for.
         * getView compares those two ints before reusing a view. Both start at -1, so a holder
         * that was never filled matches no valid position.
         */
        class ViewHolder {

            int position = -1;
            int datasetId = -1;
            ImageView icon = null;
            TextView text = null;
            TextView description = null;
            TextView imagetext1 = null;
            ImageView info = null;
            ImageView imgSource = null;
            ImageView overFlow = null;
            View line = null;

        }

    }

    /**
     * Shows a rename dialog for one card. OK trims the entry and, if it has at most 20 characters,
     * passes it to setDeviceModeCustomName. The neutral button passes the marker default, and
     * Cancel only closes the dialog. The output list's overflow menu opens it with the row's label
     * and tag.
     */
    private void popDialogBox(String itemName, final String itemTag){
        try {
            View view = View.inflate(getActivity(), R.layout.rename_edittext, null);

            final EditText etRename = (EditText) view
                    .findViewById(R.id.edittext_rename);
            etRename.setHint(getString(R.string.rename_source_desc));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.rename_source_title,
                            itemName));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setView(view);
            etRename.requestFocus();
            alertDialogBuilder.setPositiveButton(
                    getResources().getString(android.R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                String sourcePageName = etRename.getText()
                                        .toString().trim();
                                int length = sourcePageName.length();
                                if (mDevice != null) {
                                    // A name longer than 20 characters after trimming only shows a
                                    // toast. An empty entry passes this check and is sent as the
                                    // custom name. If mDevice is null, OK does nothing.
                                    if (length > 20) {
                                        Toast.makeText(
                                                getActivity(),
                                                getString(R.string.max_custom_name_length),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        setDeviceModeCustomName(itemTag,
                                                sourcePageName, itemName);

                                        Toast.makeText(getActivity(),
                                                getString(R.string.rename_sucess),
                                                Toast.LENGTH_SHORT).show();
                                        dialogInterface.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            alertDialogBuilder.setNegativeButton(
                    getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            alertDialogBuilder.setNeutralButton(
                    getResources().getString(R.string.default_name), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The literal default is matched case-insensitively by
                            // setDeviceModeCustomName, which then stores itemName, the row's
                            // current label, as the name.
                            setDeviceModeCustomName(itemTag, "default",
                                    itemName);
                        }
                    });

            // Keeps the dialog that is currently shown in mRenameDialogBox, so the fragment holds
            // a reference to it.
            mRenameDialogBox = alertDialogBuilder.create();
            mRenameDialogBox.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a source name in three places for the card tag: on the device through
     * setDeviceModeCustomName with the mode value and instance index, in the preferences keyed by
     * the tag, and in the matching DEVICE_MODE_CUSTOM_NAME field on mDevice. For example,
     * card_HDMI_3 sends MODES.HDMI_PLAYBACK with index 2, and card_OPTICAL_2 sends
     * MODES.OPTICAL_PLAYBACK with index 1. Tags not listed change nothing, but the adapter is
     * still refreshed.
     */
    private void setDeviceModeCustomName(String itemTag, String custName, String defaultName) {

        try {
            if (mDeviceManager != null) {

                // A custName equal to default in any letter case, including one the user typed,
                // stores defaultName instead. Apart from which name they store, the two branches
                // do the same work for each tag.
                if (custName.equalsIgnoreCase("default")) {
                    if (itemTag
                            .equalsIgnoreCase("card_Bluetooth")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.BLUETOOTH.getValue(),
                                        0,
                                        defaultName);
                        PreferencesUtils.setCustomDeviceModeName(
                                getActivity(),
                                "card_Bluetooth",
                                defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_BLUETOOTH = defaultName;
                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_1")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_PLAYBACK.getValue(),
                                        0,
                                        defaultName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_1",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK = defaultName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_2")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_PLAYBACK.getValue(),
                                        1,
                                        defaultName);

                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_2",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK = defaultName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_3")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_PLAYBACK.getValue(),
                                        2,
                                        defaultName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_3",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK = defaultName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_4")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_PLAYBACK.getValue(),
                                        3,
                                        defaultName);

                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_4",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK = defaultName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_OPTICAL_1")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.OPTICAL_PLAYBACK.getValue(),
                                        0,
                                        defaultName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_OPTICAL_1",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK = defaultName;
                    } else if (itemTag
                            .equalsIgnoreCase("card_OPTICAL_2")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.OPTICAL_PLAYBACK.getValue(),
                                        1,
                                        defaultName);

                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_OPTICAL_2",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK = defaultName;
                    } else if (itemTag
                            .equalsIgnoreCase("card_ANDROID_TV")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.OTT_PLAYBACK.getValue(),
                                        0,
                                        defaultName);

                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_ANDROID_TV",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK = defaultName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_WIFI_AUDIO")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.WIFI_PLAYBACK.getValue(),
                                        0,
                                        defaultName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_WIFI_AUDIO",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK = defaultName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_RCA")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.RCA_PLAYBACK.getValue(),
                                        0,
                                        defaultName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_RCA",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK = defaultName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_ARC")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_ARC_PLAYBACK
                                                .getValue(),
                                        0,
                                        defaultName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_ARC",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK = defaultName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_AUX_1")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.AUX_PLAYBACK.getValue(),
                                        0,
                                        defaultName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_AUX_1",
                                        defaultName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK = defaultName;

                    }
                } else {
                    if (itemTag
                            .equalsIgnoreCase("card_Bluetooth")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.BLUETOOTH.getValue(),
                                        0,
                                        custName);
                        PreferencesUtils.setCustomDeviceModeName(
                                getActivity(),
                                "card_Bluetooth", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_BLUETOOTH = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_1")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_PLAYBACK.getValue(),
                                        0, custName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_1", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_2")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_PLAYBACK.getValue(),
                                        1, custName);

                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_2", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_3")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_PLAYBACK.getValue(),
                                        2, custName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_3", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_4")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_PLAYBACK.getValue(),
                                        3, custName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_4", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_OPTICAL_1")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.OPTICAL_PLAYBACK.getValue(),
                                        0, custName);

                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_OPTICAL_1", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_OPTICAL_2")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.OPTICAL_PLAYBACK.getValue(),
                                        1, custName);

                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_OPTICAL_2", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_ANDROID_TV")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.OTT_PLAYBACK.getValue(),
                                        0, custName);

                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_ANDROID_TV", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_WIFI_AUDIO")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.WIFI_PLAYBACK.getValue(),
                                        0, custName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_WIFI_AUDIO", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_RCA")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.RCA_PLAYBACK.getValue(),
                                        0, custName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_RCA", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_HDMI_ARC")) {

                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.HDMI_ARC_PLAYBACK
                                                .getValue(),
                                        0, custName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_HDMI_ARC", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK = custName;

                    } else if (itemTag
                            .equalsIgnoreCase("card_AUX_1")) {
                        mDeviceManager
                                .getRemoteManager()
                                .setDeviceModeCustomName(
                                        MODES.AUX_PLAYBACK.getValue(),
                                        0, custName);
                        PreferencesUtils
                                .setCustomDeviceModeName(
                                        getActivity(),
                                        "card_AUX_1", custName);
                        mDevice.DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK = custName;

                    }
                }
                Log.d(TAG, "Rename successful");

                // Rebinds the rows after the rename and checks the active mode's row again, so the
                // check survives the rebind.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    getCurrentMode();

                }

            }
        } catch(Exception e)
         {
            e.printStackTrace();
        }
    }

    /**
     * Tests ACTIVE_OUTPUT_SOURCE_MASK against the output bits in a fixed order: LINE_OUT,
     * POWER_AMP_OUT, HEADPHONE, RCA_OUT, then BT_OUT. Only the first bit that is set counts.
     * POWER_AMP_OUT checks card_SPEAKER. For example, a mask with both the RCA and BT bits set
     * checks card_RCA_OUT, because RCA_OUT is tested first. Any exception is printed and ignored.
     */
    public void getCurrentOutputTarget() {
        try {
            if (null != mDevice) {
                // line out and headphone have no card to check
                 if (checkOutputTarget(OUTPUTMASK.LINE_OUT.getMask())){
                 }
                  else
                if (checkOutputTarget(OUTPUTMASK.POWER_AMP_OUT.getMask())) {
                    LvSource_output
                            .setItemChecked(
                                    OutputSourcePage.ITEMS_TAG
                                            .indexOf("card_SPEAKER"), true);
                } else if (checkOutputTarget(OUTPUTMASK.HEADPHONE
                            .getMask())) {
                 } else if (checkOutputTarget(OUTPUTMASK.RCA_OUT.getMask())) {
                    LvSource_output
                            .setItemChecked(
                                    OutputSourcePage.ITEMS_TAG
                                            .indexOf("card_RCA_OUT"), true);
                } else if (checkOutputTarget(OUTPUTMASK.BT_OUT.getMask())) {
                    LvSource_output
                            .setItemChecked(
                                    OutputSourcePage.ITEMS_TAG
                                            .indexOf("card_BT_HEADPHONE"), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when any bit of bitMask is also set in the device's active output mask; with no
     * device it returns false. For example, an active mask of 0b0110 against a bitMask of 0b0100
     * gives true, and against 0b1000 gives false.
     */
    public boolean checkOutputTarget(long bitMask) {
        boolean isOutputTarget = false;
        if (mDevice != null) {
            isOutputTarget = (mDevice.ACTIVE_OUTPUT_SOURCE_MASK & bitMask) != 0 ? true
                    : false;
            Log.d(TAG, "[checkOutputTarget] ACTIVE_OUTPUT_SOURCE_MASK " + mDevice.ACTIVE_OUTPUT_SOURCE_MASK + " bitmask : " + bitMask + " isOutputTarget : " + isOutputTarget);
        }

        return isOutputTarget;
    }

    /**
     * Copies the active mode into mCurrentMode, refreshes mFeatureFlag, and checks the row for
     * that mode using the model's own mode-to-tag table. Rows are found by ITEMS_TAG.indexOf,
     * which gives -1 for a tag missing from the current card list. It does nothing without a
     * device manager, and any exception is printed.
     */
    public void getCurrentMode() {
        if (null != mDeviceManager) {
            try {
                mCurrentMode = mDevice.ACTIVE_DEVICE_MODE;
                Log.d(TAG, " CURRENT MODE === " + mCurrentMode);
                mFeatureFlag = mDeviceManager.getRemoteManager().getFeatureFlag();
                // In this branch and the AVATAR and AVENGER branches, the matched card's position
                // is also stored in mSelectedPosition. The other models only check the row.
                if(DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                    switch (mCurrentMode) {
                        case 0: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Bluetooth"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_Bluetooth",0);
                            break;
                        }
                        case 1: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_SDPlayback"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_SDPlayback",0);
                            break;
                        }
                        case 5: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_USBSpeaker"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_USBSpeaker",0);
                            break;
                        }
                        case 30: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_BTwithUSB"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_BTwithUSB",0);
                            break;
                        }
                        case 31: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_SDwithUSB"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_SDwithUSB",0);
                            break;
                        }
                        case 32: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_GamerChat"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_GamerChat",0);

                            break;
                        }
                        // An unlisted mode checks row 1 here and in the AVATAR and AVENGER
                        // branches. ACE2C, SKYHAWK, CHRONOS, TEXAS and the fallback branch check
                        // row 0 instead. mSelectedPosition is left unchanged.
                        default: {
                            Log.e(TAG, " Hit Default " + mCurrentMode);
                            LvSource.setItemChecked(1, true);
                            break;
                        }
                    }
                    Log.e(TAG, " SelectedPos "+mSelectedPosition);
                } else if (DeviceUtils.isACE2C(mDevice.NAME)) {
                    switch (mCurrentMode) {
                        case 0:
                        {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Bluetooth"), true);
                            break;
                        }
                        // Mode 13 picks its row from MainActivity.mLastMode. Previous modes 1 and
                        // 2 both check row 0, and a previous mode not listed leaves the check as
                        // it was.
                        case 13: {
                            // show the source that was active before
                            int preMode = MainActivity.mLastMode;
                            switch (preMode) {
                                case 0: {
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_Bluetooth"), true);
                                    break;
                                }
                                case 1:
                                case 2: {
                                    LvSource.setItemChecked(0, true);
                                    break;
                                }
                                case 3: {
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_USBSpeaker"), true);
                                    break;
                                }
                                case 5: {
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_AUXPlayback"), true);
                                    break;
                                }
                            }
                            break;
                        }
                        case 5: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_USBSpeaker"), true);
                            break;
                        }
                        case 3: {

                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_AUXPlayback"), true);
                            break;
                        }
                        default: {
                            LvSource.setItemChecked(0, true);
                            break;
                        }
                    }
                } else if (DeviceUtils.isSKYHAWK(mDevice.NAME)) {
                    switch (mCurrentMode) {
                        case 0:
                        {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Bluetooth"), true);
                            break;
                        }
                        case 5: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_USBSpeaker"), true);
                            break;
                        }
                        case 3: {

                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_AUXPlayback"), true);
                            break;
                        }
                        default: {
                            LvSource.setItemChecked(0, true);
                            break;
                        }
                    }
                } else if (DeviceUtils.isCHRONOS(mDevice.NAME)) {
                    switch (mCurrentMode) {
                        case 0:
                        {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Bluetooth"), true);
                            break;
                        }
                        case 4: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Radio"), true);
                            break;
                        }
                        case 3: {

                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_AUXPlayback"), true);
                            break;
                        }
                        default: {
                            LvSource.setItemChecked(0, true);
                            break;
                        }
                    }
                } else if (DeviceUtils.isTEXAS(mDevice.NAME)) {
                    switch (mCurrentMode) {
                        case 0:
                        {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Bluetooth"), true);
                            break;
                        }
                        case 1: {

                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_MP3"), true);
                            break;
                        }
                        default: {
                            LvSource.setItemChecked(0, true);
                            break;
                        }
                    }

                } else if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                    switch (mCurrentMode) {
                        case 0: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Bluetooth"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_Bluetooth",0);
                            break;
                        }
                        case 3: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_AUX_1"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_AUX_1",0);
                            break;
                        }
                        case 24: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_RCA"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_RCA",0);
                            break;
                        }
                        case 27: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_HDMI_ARC"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_HDMI_ARC",0);
                            break;
                        }
                        case 28: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_WIFI_AUDIO"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_WIFI_AUDIO",0);
                            break;
                        }
                        // Each optical and HDMI card shares one mode value with the others of its
                        // kind, so ACTIVE_DEVICE_MODE_INDEX picks the instance. Mode 25 with index
                        // 1 checks card_OPTICAL_2, and mode 23 with index 2 checks card_HDMI_3. An
                        // index that is not listed checks nothing.
                        case 25: {
                            switch (mDevice.ACTIVE_DEVICE_MODE_INDEX) {
                                case 0:
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_OPTICAL_1"), true);
                                    mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_OPTICAL_1",0);
                                    break;
                                case 1:
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_OPTICAL_2"), true);
                                    mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_OPTICAL_2",0);
                                    break;
                            }
                            break;
                        }
                        case 23: {
                            switch (mDevice.ACTIVE_DEVICE_MODE_INDEX) {
                                case 0:
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_HDMI_1"), true);
                                    mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_HDMI_1",0);
                                    break;
                                case 1:
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_HDMI_2"), true);
                                    mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_HDMI_2",0);
                                    break;
                                case 2:
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_HDMI_3"), true);
                                    mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_HDMI_3",0);
                                    break;
                                case 3:
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_HDMI_4"), true);
                                    mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_HDMI_4",0);
                                    break;
                            }
                            break;
                        }
                        case 26: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_ANDROID_TV"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_ANDROID_TV",0);
                            break;
                        }
                        default: {
                            LvSource.setItemChecked(1, true);
                            break;
                        }
                    }
                } else if (DeviceUtils.isAVENGER(mDevice.NAME)) {
                    switch (mCurrentMode) {
                        case 0:
                        {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Bluetooth"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_Bluetooth",0);
                            break;
                        }
                        // Mode 2 checks row 0 directly rather than looking up a tag, and leaves
                        // mSelectedPosition unchanged.
                        case 2: {
                            LvSource.setItemChecked(0, true);
                            break;
                        }
                        case 5: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Computer"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_Computer",0);
                            break;
                        }
                        case 3: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_AUX_1"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_AUX_1",0);
                            break;
                        }
                        case 24: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_RCA"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_RCA",0);
                            break;
                        }
                        case 27: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_HDMI_ARC"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_HDMI_ARC",0);
                            break;
                        }
                        case 28: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_WIFI_AUDIO"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_WIFI_AUDIO",0);
                            break;
                        }
                        case 25: {
                            switch (mDevice.ACTIVE_DEVICE_MODE_INDEX) {
                                case 0:
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_OPTICAL_1"), true);
                                    mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_OPTICAL_1",0);
                                    break;
                                case 1:
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_OPTICAL_2"), true);
                                    mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_OPTICAL_2",0);
                                    break;
                            }
                            break;
                        }
                        case 26: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_ANDROID_TV"), true);
                            mSelectedPosition = SbxCardsManager.SourcePage.getPosition(getActivity(),"card_ANDROID_TV",0);
                            break;
                        }
                        default:
                            LvSource.setItemChecked(1, true);
                            break;
                    }
                } else {
                    switch (mCurrentMode) {
                        case 0:
                        {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_Bluetooth"), true);
                            break;
                        }
                        // The fallback table uses the ACE2C mapping, including the mode 13 lookup,
                        // together with the 30, 31 and 32 cards of the MegatronOptimusBT table. It
                        // does not update mSelectedPosition.
                        case 13: {
                            // show the source that was active before
                            int preMode = MainActivity.mLastMode;
                            switch (preMode) {
                                case 0: {
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_Bluetooth"), true);
                                    break;
                                }
                                case 1:
                                case 2: {
                                    LvSource.setItemChecked(0, true);
                                    break;
                                }
                                case 3: {
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_USBSpeaker"), true);
                                    break;
                                }
                                case 5: {
                                    LvSource.setItemChecked(
                                            SbxCardsManager.SourcePage.ITEMS_TAG
                                                    .indexOf("card_AUXPlayback"), true);
                                    break;
                                }
                            }
                            break;
                        }
                        case 5: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_USBSpeaker"), true);
                            break;
                        }
                        case 3: {

                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_AUXPlayback"), true);
                            break;
                        }
                        case 30: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_BTwithUSB"), true);
                            break;
                        }
                        case 31: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_SDwithUSB"), true);
                            break;
                        }
                        case 32: {
                            LvSource.setItemChecked(
                                    SbxCardsManager.SourcePage.ITEMS_TAG
                                            .indexOf("card_GamerChat"), true);

                            break;
                        }
                        default: {

                            LvSource.setItemChecked(0, true);
                            break;
                        }
                    }
                }
                // The adapter is notified after the row is checked, so the rows redraw their
                // enablement and alpha from the freshly fetched mFeatureFlag.
                mAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getMusicCallMode() {
        mDeviceManager.getRemoteManager().getSXFIControlActiveFeatureMode("MC ");
    }

    /**
     * Recomputes mOrientation and the screen size from the new configuration once the superclass
     * has handled it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);

        updateOrientation();
    }

    /**
     * Stores the orientation code and the screen size in pixels. The size is first taken from
     * DisplayMetrics. When the configuration reports its size in dp, that size is converted to
     * pixels and rounded to the nearest integer. For example, 411 dp at density 2.625 is 1078.875,
     * and adding 0.5 before the int cast stores 1079.
     */
    private void updateOrientation() {

        Configuration config = getContext().getResources().getConfiguration();
        // An unchanged orientation is only logged; the size is still recomputed below.
        if (mOrientation == config.orientation) {
            Log.d(TAG, "[updateOrientation] unchanged.");

        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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

        // Prefer the screen size in dp units when the configuration provides it
        if (Build.VERSION.SDK_INT >= 13) {
            if (config.screenWidthDp > 0 && config.screenHeightDp > 0) {

                mScreenWidth = (int) (TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, dm) + 0.5f);
                mScreenHeight = (int) (TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, dm) + 0.5f);

                Log.d(TAG, "[updateOrientation] sw" + config.smallestScreenWidthDp + " "
                        + config.screenWidthDp + "x"
                        + config.screenHeightDp);
            }
        }
    }

    /**
     * Sets up the tab pager: one tab for non-AVATAR devices and two for AVATAR, a new
     * ViewPagerAdapter, the strip's minimum tab width and the pager's top margin. The width is
     * split evenly across tabs. For example, a portrait width of 1080 with two tabs gives tabs of
     * at least 540, and a landscape width of 1920 uses 1920 * 2 / 3 = 1280, or 640 per tab.
     */
    private void initDataSource(final boolean isRefresh) {
        Log.v(TAG, "[initDataSource]");


        if (mDevice != null) {
            if(DeviceUtils.isAVATAR(mDevice.NAME)){
                mViewPagerTabCount = 2;
            } else {
                mViewPagerTabCount = 1;
            }
        }

        if (mViewPager != null) {

            mViewPager.setChildMode(false);
            // The offscreen page limit equals the tab count, which keeps every tab page attached,
            // so switching tabs does not pass through destroyItem.
            mViewPager.setOffscreenPageLimit(mViewPagerTabCount); // Set
                                                                  // offset
                                                                  // pages

            mViewPagerAdapter = new ViewPagerAdapter();
            mViewPager.setAdapter(mViewPagerAdapter);

            if (mIsFragment) {// check if it's in fragment

                if (mViewPagerTabStrip != null) {

                    // Make a decision as to what this width should be.
                    mViewPager.getWidth();
                    int w;

                    if (mIsFragment) {
                        if (mOrientation == ORIENTATION_LANDSCAPE) {

                            w = mScreenWidth * 2 / 3;

                        } else {

                            w = mScreenWidth;

                        }
                    } else {
                        // Outside a fragment, the width starts at 410 dp converted by Utils.DIP.
                        // It is replaced by the width of the nearest ancestor that has already
                        // been laid out with a positive width.
                        w = (int) Utils.DIP(410); // hardcoded 410dp
                        try {
                            View root = mViewPager;
                            while (root != null && root.getParent() instanceof View) {
                                root = (View) root.getParent();
                                if (root != null) {
                                    int rooth = root.getWidth();
                                    if (rooth > 0) {
                                        w = rooth;

                                        break;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d(TAG, "mScreenWidth : " + mScreenWidth);
                    if (w > 0) {

                        // Tablet layouts use three fifths of the width. For example, 1280 becomes
                        // 768 before it is divided by the tab count.
                        if (LAYOUT_TABLET_LANDSCAPE || LAYOUT_TABLET_PORTRAIT) {
                            w = w * 3 / 5;
                        }

                        int tabMinWidth = (int) (w * 1);

                        Log.d(TAG, "w : " + w + " tabMinWidth : " + tabMinWidth / mViewPagerTabCount);
                        mViewPagerTabStrip.setTabMinWidth(tabMinWidth / mViewPagerTabCount);
                    }

                    mViewPagerOnPageChangeListener = new ViewPagerOnPageChangeListener();
                    mViewPagerTabStrip.setOnPageChangeListener(mViewPagerOnPageChangeListener);
                    mViewPagerTabStrip.setViewPager(mViewPager);

                }
            } else {
                if (mViewPagerTabStrip != null) {

                    // Make a decision as to what this width should be.
                    mViewPager.getWidth();
                    int w;

                    if (mIsFragment) {
                        if (mOrientation == ORIENTATION_LANDSCAPE) {

                            w = mScreenWidth * 2 / 3;

                        } else {

                            w = mScreenWidth;

                        }
                    } else {
                        w = (int) Utils.DIP(410); // hardcoded 410dp
                        try {
                            View root = mViewPager;
                            while (root != null && root.getParent() instanceof View) {
                                root = (View) root.getParent();
                                if (root != null) {
                                    int rooth = root.getWidth();
                                    if (rooth > 0) {
                                        w = rooth;

                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // This branch applies the tablet reduction to tabMinWidth rather than to w,
                    // which yields the same per-tab width as the fragment branch above.
                    if (w > 0) {
                        int tabMinWidth = w;
                        if (LAYOUT_TABLET_LANDSCAPE || LAYOUT_TABLET_PORTRAIT) {
                            tabMinWidth = tabMinWidth * 3 / 5;
                        }

                        mViewPagerTabStrip.setTabMinWidth(tabMinWidth * 1 / mViewPagerTabCount);
                    }

                    mViewPagerOnPageChangeListener = new ViewPagerOnPageChangeListener();
                    mViewPagerTabStrip.setOnPageChangeListener(mViewPagerOnPageChangeListener);
                    mViewPagerTabStrip.setViewPager(mViewPager);
                }

            }

            // With a single tab the strip is hidden and its reference is dropped, so the
            // tab-change notifications in showInputSourcePagerView and showOutputSourcePagerView
            // skip it. The pager then fills its parent with no top margin.
            if (mViewPagerTabCount <= 1) {
                if (mViewPagerTabStrip != null) {
                    mViewPagerTabStrip.setVisibility(View.GONE);
                    mViewPagerTabStrip = null;
                }

                if (mViewPagerTabStripBg != null) {
                    mViewPagerTabStripBg.setVisibility(View.GONE);
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                lp.topMargin = 0;
                mViewPager.setLayoutParams(lp);
            } else {
                if (mViewPagerTabStrip != null) {
                    mViewPagerTabStrip.setVisibility(View.VISIBLE);
                }

                if (mViewPagerTabStripBg != null) {
                    mViewPagerTabStripBg.setVisibility(View.VISIBLE);
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Utils.mMetrics is set before Utils.DIP is called for the 48 dp top margin. That
                // margin places the pages below the visible tab strip.
                if (Utils.mMetrics == null) {
                    Utils.mMetrics = getResources().getDisplayMetrics();
                }
                lp.topMargin = (int) Utils.DIP(48);

                mViewPager.setLayoutParams(lp);
            }

        }
    }

    /**
     * Serves the two tab views that already exist, mInputTab and mOutputTab, instead of inflating
     * pages. It never adds or removes views in the container; it only resets their transforms and
     * switches their visibility. It also gives PagerSlidingTabStrip the tab titles and colors.
     */
    private class ViewPagerAdapter
            extends PagerAdapter
            implements PagerSlidingTabStrip.TextTabProvider {

        /**
         * Create a new ViewPagerAdapter.
         */
        public ViewPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Reads mViewPagerTabCount on each call. initDataSource sets that count before it
            // creates this adapter.
            return mViewPagerTabCount;
        }

        /**
         * Create the page for the given position.
         *
         * @param container The containing View in which the page will be shown.
         * @param position The page position to be instantiated.
         * @return Returns an Object representing the new page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.v(TAG, "[ViewPagerAdapter.instantiateItem] " + position);

            View v = null;
            // Any position other than TAB_OUTPUT maps to the input tab. The view is reset to no
            // translation, unit scale and full opacity, which clears any transform left on it
            // earlier.
            if (position == TAB_OUTPUT) {
                v = mOutputTab;
            } else {
                v = mInputTab;
            }
            if (v != null) {
                v.setTranslationX(0);
                v.setScaleX(1);
                v.setScaleY(1);
                v.setAlpha(1);
                v.setVisibility(View.VISIBLE);
            }

            return v;
        }

        /**
         * Remove a page for the given position.
         *
         * @param container The containing View from which the page will be
         *            removed.
         * @param position The page position to be removed.
         * @param object The same object that was returned by
         *            {@link #instantiateItem(ViewGroup, int)}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.v(TAG, "[ViewPagerAdapter.destroyItem] " + position);
            View v = (View) object;
            if (v != null) {
                v.setTranslationX(0);
                v.setScaleX(1);
                v.setScaleY(1);
                v.setAlpha(1);
                // A destroyed page becomes INVISIBLE rather than GONE, so it keeps its layout
                // space while hidden.
                v.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Called to inform the adapter of which item is currently considered to
         * be the "primary", that is the one show to the user as the current
         * page.
         *
         * @param container The containing View from which the page will be
         *            removed.
         * @param position The page position that is now the primary.
         * @param object The same object that was returned by
         *            {@link #instantiateItem(ViewGroup, int)}.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Log.v(TAG, "[ViewPagerAdapter.setPrimaryItem] " + position);

            // ViewPager sets the primary item on every populate pass, often repeatedly for the
            // same page. The show methods return early when the tab is already current, so
            // repeated calls leave the strip alone.
            if (position == TAB_INPUT) {
                showInputSourcePagerView(false);
            } else if (position == TAB_OUTPUT) {
                showOutputSourcePagerView(false);
            }

        }

        /**
         * Determines whether a page View is associated with a specific key
         * object as returned by {@link #instantiateItem(ViewGroup, int)}.
         *
         * @param view Page View to check for association with object
         * @param object Object to check for association with view
         * @return true if view is associated with the key object object
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.v(TAG, "[ViewPagerAdapter.isViewFromObject]");
            // The page views themselves are the keys that instantiateItem returns, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            Log.v(TAG, "[ViewPagerAdapter.saveState]");
            // No pager state is saved; returning null leaves restoreState with nothing to restore.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Log.v(TAG, "[ViewPagerAdapter.restoreState]");
        }

        /**
         * Returns the title of the given tab.
         *
         * @param position The position of the title requested
         * @return A title for the requested page
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Log.v(TAG, "[ViewPagerAdapter.getPageTitle]");

            // Positions other than the two tabs get an empty title.
            CharSequence title = "";
            if (position == TAB_INPUT) {
                title = getContext().getResources().getString(R.string.input_source);
            } else if (position == TAB_OUTPUT) {
                title = getContext().getResources().getString(R.string.output_source);
            }

            return title;
        }

        /**
         * Returns the proportional width of a given page as a percentage of the
         * ViewPager's measured width from (0.f-1.f]
         *
         * @param position The position of the page requested
         * @return Proportional width for the given page position
         */
        @Override
        public float getPageWidth(int position) {
            Log.v(TAG, "[ViewPagerAdapter.getPageWidth]");
            // Each page takes the full width of the pager.
            return 1.f;
        }

        @Override
        public int getPageTitleColor(int position, boolean selected) {
            Log.v(TAG, "[ViewPagerAdapter.getPageTitleColor]");

            // The selected tab's title uses the colorAccent resource; the other titles are white.
            if (selected) {
                return getResources().getColor(R.color.colorAccent);
            } else {
                return Color.WHITE;
            }
        }

    }

    /**
     * All three callbacks are empty. The tab bookkeeping is driven from
     * ViewPagerAdapter.setPrimaryItem instead.
     */
    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * Makes the input tab current. It returns early when the input tab is already current and
     * force is not set, ends any tab animation in progress, records the previous tab, and asks the
     * strip to redraw its tabs. With force set, the current and previous tabs are left unchanged;
     * only the animation and the strip are updated.
     */
    private void showInputSourcePagerView(boolean force) {
        if (mCurTabPage == TAB_INPUT && !force) {
            return;
        }

        // From API level 14 the method checks isStarted, which is also true while an animation
        // waits out its start delay. Older levels only offer isRunning.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            if (mTabAnim1 != null && mTabAnim1.isStarted()) {
                mTabAnim1.end();
            }
        }

        else if (mTabAnim1 != null && mTabAnim1.isRunning()) {
                mTabAnim1.end();
            }

        if (!force) {
            mPrevTabPage = mCurTabPage;
            mCurTabPage = TAB_INPUT;
        }

        if (mViewPagerTabStrip != null) {
            mViewPagerTabStrip.notifyPageTabsChanged();
        }
    }

    /**
     * Works like showInputSourcePagerView but for TAB_OUTPUT: the same early return, animation
     * end, tab bookkeeping and strip notification apply.
     */
    private void showOutputSourcePagerView(boolean force) {
        if (mCurTabPage == TAB_OUTPUT && !force) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= 14) {
            if (mTabAnim1 != null && mTabAnim1.isStarted()) {
                mTabAnim1.end();
            }
        }

        else if (mTabAnim1 != null && mTabAnim1.isRunning()) {
            mTabAnim1.end();
        }

        if (!force) {
            mPrevTabPage = mCurTabPage;
            mCurTabPage = TAB_OUTPUT;
        }

        if (mViewPagerTabStrip != null) {
            mViewPagerTabStrip.notifyPageTabsChanged();
        }
    }

    /**
     * While connected, it asks whether AUTO_BLUETOOTH is supported. It enables the switch at full
     * opacity only when connected and supported; otherwise it dims the two texts to half and
     * disables the switch. While connected, it then sets the checked state from the device. A
     * change of checked state fires onCheckedChanged, which writes that state back and queries
     * feature control. It needs the footer views set in onActivityCreated.
     */
    public void updateAutoBluetoothSettings() {

        if(mDeviceManager.isDeviceConnected() == true) {
            if (mDeviceManager != null) {
                mIsAutoBluetoothSupported = mDeviceManager.getRemoteManager().isFeatureControlSupported(AUTO_BLUETOOTH);
                Log.d(TAG, "mIsAutoBluetoothSupported " + mIsAutoBluetoothSupported);
            }
        }

        if(mDeviceManager.isDeviceConnected()==true && mIsAutoBluetoothSupported ) {
            TypedValue value = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
            autoBluetoothDesc.setAlpha(1);
            autoBluetoothText.setAlpha(1);
            autoBluetooth.setEnabled(true);
        } else{
            autoBluetoothDesc.setAlpha((float) 0.5);
            autoBluetoothText.setAlpha(((float) 0.5));

            autoBluetooth.setEnabled(false);
         }

        if(mDeviceManager.isDeviceConnected() == true) {
            if (mDeviceManager != null) {
                boolean isAutoBluetoothEnable = mDeviceManager.getRemoteManager().isFeatureControlEnabled(AUTO_BLUETOOTH);
                Log.d(TAG, "isAutoBluetoothEnable " + isAutoBluetoothEnable);
                autoBluetooth.setChecked(isAutoBluetoothEnable);
            }
        }

    }

    /**
     * Adapter for the output-target list, built from SbxCardsManager.OutputSourcePage. Only AVATAR
     * devices get bound rows: header rows, and card rows with an icon, a description, bold
     * selection and an overflow menu that opens the rename dialog.
     */
    private class OutputSourceListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        OutputSourceListAdapter() {
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
                      Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            Log.d(TAG, "mOutputCardCount " + mOutputCardCount);
            // Reads OutputSourcePage.getCount again on each call. The log line prints the count
            // from before the refresh.
            mOutputCardCount = OutputSourcePage.getCount();
            return mOutputCardCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Card rows return true for AVATAR devices and false for any other model. Header and
         * partition rows return true.
         */
        @Override
        public boolean isEnabled(int position) {
            boolean isEnabled = true;
            if (OutputSourcePage.isCard(position)) {
                if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                    if(mDeviceManager.isDeviceConnected()) {
                        findOutputSourceAvailability(OutputSourcePage.ITEMS_TAG.get(position));
                    }
                    isEnabled = true;
                } else {
                    isEnabled = false;
                }
            } else if (OutputSourcePage.isPartitionLine(position)) {
                // don't bother for partition line
            }
            return isEnabled;
        }

        /**
         * For AVATAR devices it builds header rows from the title layout and card rows from the
         * card layout. A recycled view is reused only when its holder has the same position and
         * mOutputDataSetId. For other models no layout is inflated and convertView is returned as
         * given. Exceptions are logged, and the view built so far is returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "[getView] getCount " + OutputSourcePage.getCount());

            if (position < 0 || position >= OutputSourcePage.getCount()) {
                return convertView;
            }

            ViewHolder holder = null;
            View view = convertView;
            try {

            if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                    if (OutputSourcePage.isHeader(position)) {
                        if (view != null &&
                                view.getTag() != null &&
                                ((ViewHolder) view.getTag()).outputPosition == position &&
                                ((ViewHolder) view.getTag()).outputDatasetId == mOutputDataSetId) {
                            holder = (ViewHolder) view.getTag();
                        } else {
                            view = mLayoutInflater.inflate(R.layout.speaker_source_title_item,
                                    parent, false);
                            holder = new ViewHolder();
                            holder.outputPosition = position;
                            holder.outputDatasetId = mOutputDataSetId;
                            holder.outputText = (TextView) view
                                    .findViewById(R.id.tvtitle);
                            holder.outputDescription = null;
                            holder.outputImagetext1 = null;
                            holder.outputImgSource = null;
                            holder.outputOverFlow = null;
                            view.setTag(holder);
                        }

                        if (holder != null) {
                            if (holder.outputText != null) {
                                holder.outputText
                                        .setText(SbxCardsManager.OutputSourcePage.ITEMS_STR
                                                .get(position));
                            }
                        }
                    } else {
                        if (view != null &&
                                view.getTag() != null &&
                                ((ViewHolder) view.getTag()).outputPosition == position &&
                                ((ViewHolder) view.getTag()).outputDatasetId == mOutputDataSetId) {
                            holder = (ViewHolder) view.getTag();
                        } else {
                            view = mLayoutInflater.inflate(R.layout.speaker_source_item,
                                    parent, false);
                            holder = new ViewHolder();
                            holder.outputPosition = position;
                            holder.outputDatasetId = mOutputDataSetId;
                            holder.outputText = (TextView) view
                                    .findViewById(R.id.tvsource);
                            holder.outputDescription = (TextView) view.findViewById(R.id.tvDesc);
                            holder.outputIcon = (ImageView) view.findViewById(R.id.imgIcon);
                            holder.outputImgSource = (ImageView) view
                                    .findViewById(R.id.imageButton_source);
                            holder.outputOverFlow = (ImageView) view.findViewById(R.id.imageButton_overflow_menu);
                            view.setTag(holder);
                        }

                        if (holder != null) {
                            if (holder.outputText != null) {
                                holder.outputText
                                        .setText(SbxCardsManager.OutputSourcePage.ITEMS_STR
                                                .get(position));
                            }
                        }

                    }

                    // Bold marks the row whose position equals mOutputSelectedPosition. Other rows
                    // get NORMAL set explicitly, so a reused view does not keep an earlier bold
                    // style.
                    if (holder.outputText != null) {
                        if (position == mOutputSelectedPosition) {
                            holder.outputText.setTypeface(null, Typeface.BOLD);
                        } else {
                            holder.outputText.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                    if (holder.outputDescription != null) {
                        if (position == mOutputSelectedPosition) {
                            holder.outputDescription.setTypeface(null, Typeface.BOLD);
                        } else {
                            holder.outputDescription.setTypeface(null, Typeface.NORMAL);
                        }
                    }

                    if(holder != null) {
                        // Only card rows have both an overflow view and a source image view, so
                        // header rows never show the overflow button. Each bind sets a new click
                        // listener that captures this row's position for the rename dialog.
                        if (holder.outputOverFlow != null && holder.outputImgSource != null) {

                            holder.outputOverFlow.setVisibility(View.VISIBLE);
                            holder.outputImgSource.setVisibility(View.GONE);
                            holder.outputOverFlow.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // The popup opens only while a device is connected; otherwise
                                    // the bottom bar blinks. The rename item passes the row's
                                    // label and tag to popDialogBox, and every menu click is
                                    // reported as handled.
                                    if (mDeviceManager.isDeviceConnected()) {
                                        Log.d(TAG, "overFlow onclick ");
                                        PopupMenu overFlowMenu = new PopupMenu(
                                                getActivity(), v);
                                        MenuInflater inflater = overFlowMenu
                                                .getMenuInflater();
                                        inflater.inflate(
                                                R.menu.source_overflow_menu,
                                                overFlowMenu.getMenu());
                                        overFlowMenu.show();

                                        overFlowMenu
                                                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                                    @Override
                                                    public boolean onMenuItemClick(
                                                            MenuItem item) {

                                                        int id = item.getItemId();

                                                        if (id == R.id.rename) {
                                                            popDialogBox(
                                                                    OutputSourcePage.ITEMS_STR
                                                                            .get(position),
                                                                    OutputSourcePage.ITEMS_TAG
                                                                            .get(position));
                                                        }

                                                        return true;
                                                    }
                                                });
                                    } else {
                                        MainActivity.blinkBottomBar(getActivity());
                                    }
                                }
                            });
                        }
                    }

                    if(holder != null) {
                        if (holder.outputIcon != null) {
                            holder.outputIcon.setImageResource(OutputSourcePage.ITEMS_ICON.get(position));
                        }
                    }

                    if(holder != null) {
                        if (holder.outputDescription != null) {
                            // Output cards show their ITEMS_DESC text, while input cards hide
                            // their description.
                            holder.outputDescription.setText(SbxCardsManager.OutputSourcePage.ITEMS_DESC.get(position));
                            holder.outputDescription.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (holder != null) {
                    // Alpha follows isEnabled as it does on the input list, so on an AVATAR device
                    // every output card is drawn fully opaque.
                    if (isEnabled(position)) {
                        view.setAlpha((float) 1);
                    } else {
                        view.setAlpha((float) 0.2);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "[getView] Exception - " + e);
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Plays the same role as the input list's holder, with separate field names.
         * outputPosition and outputDatasetId decide whether a recycled view can be reused, and
         * both start at -1.
         */
        class ViewHolder {
            int outputPosition = -1;
            int outputDatasetId = -1;
            ImageView outputIcon = null;
            TextView outputText = null;
            TextView outputDescription = null;
            TextView outputImagetext1 = null;
            ImageView outputImgSource = null;
            ImageView outputOverFlow = null;
            View outputLine = null;
        }
    }
}
