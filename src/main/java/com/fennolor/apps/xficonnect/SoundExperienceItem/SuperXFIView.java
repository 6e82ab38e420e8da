/*
 * Runs one settings page that shows the SXFI enable switch, a sign-in/setup panel, the active
 * head-profile date and time, and the dialogs for downloading and transferring head-mapping data.
 * onActivityCreated binds the views and gets the device and connection managers and the view
 * model. Each onResume adds the view-model callback, the LiveData observers and a broadcast
 * receiver, then posts a delayed MSG_REFRESH. mHandler and queryValue poll the device until it is
 * ready and then ask the view model for device values; onPause removes what onResume added.
 * Results come back through the observers. Those observers pick the cloud or device data source
 * from getLoginStateFromCloud and keep mSXFIEnable in step with the switch.
 */
package com.fennolor.apps.xficonnect.SoundExperienceItem;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.superxfimanager.SXFI.Constant.SXFIEnum;
import com.fennolor.apps.xficonnect.Adapter.SoundExperiencePagerAdapter;
import com.fennolor.apps.xficonnect.AnalyticsUtils;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.HeadProfileFragment;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.apps.xficonnect.SoundExperienceSettingFragment;
import com.fennolor.apps.xficonnect.Utils;
import com.fennolor.apps.xficonnect.ViewModel.SharedViewModel.SelectedSoundExperienceViewModel;
import com.fennolor.apps.xficonnect.ViewModel.SoundExperienceItemViewModel.SuperXFIViewModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.xfial.SXFIHeadProfileInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuperXFIView extends SoundExperienceItemFragment {
    private static final String TAG = "SuperXFIView";

    private View mViewPersonalization;
    /**
     * Four alternative state panels. showView sets exactly one of them VISIBLE and the other three
     * GONE. The field names do not follow the layout ids in order: mLogInAndSetup is view_xfi_5
     * and mNotLogInAndNoSetup is view_xfi_2.
     */
    private View mLogInAndSetup;
    private View mLogInAndNotSetup;
    private View mNotLogInAndSetup;
    private View mNotLogInAndNoSetup;
    /**
     * Skip links that showView makes visible only while mConnectionManager reports a new device.
     * Each one returns to the home screen.
     */
    private TextView mTvSkip2;
    private TextView mTvSkip3;
    /**
     * mBtn1 and mBtn5 act as "done" buttons that go home. mBtn2 and mBtn3 sign out when the cloud
     * login is active and otherwise open the sign-in prompt.
     */
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    private Button mBtn5;
    private TextView mTvMessage1;
    private TextView mTvMessage3;
    private TextView mTvMessage5;
    private TextView mTvMessage7;
    private TextView mTvSubMessage1;
    private TextView mTvSubMessage3;
    private TextView mTvSubMessage5;

    private TextView mTvDateStamps;
    private TextView mTvTimeStamps;
    private ImageView mIvGeneration;
    /**
     * Last email written into the message views by either email observer. The switch-account
     * dialog shows it as its message, and it stays null until an email arrives.
     */
    private String mEmail;

    /**
     * These texts are made fully clickable by setHighlightText; tapping one starts head mapping
     * through the view model.
     */
    private TextView mTvOpenSXFIApp1;
    private TextView mTvOpenSXFIApp5;

    /**
     * Rebuilt on every switch-account prompt and kept only so the button handlers can dismiss it.
     */
    private AlertDialog mSwitchAlertDialog;
    /**
     * The builders and dialogs for progress, failure and download are created on first use and
     * then reused. This lets the isShowing checks stop a second copy of the same dialog from
     * stacking on screen.
     */
    private AlertDialog.Builder alertDialogProgressBuilder;
    private AlertDialog.Builder alertDialogFailureBuilder;
    private AlertDialog.Builder alertDialogDownloadBuilder;
    private AlertDialog alertDialogProgress;
    private AlertDialog alertDialogFailure;
    private AlertDialog alertDialogDownload;

    private View mSwitchPanel;

    /**
     * Pairs addCallback in initializeViewModel with removeCallback in onPause, so the callback is
     * added at most once per resume.
     */
    private boolean mIsListenerAdded = false;
    private SuperXFIViewModel mViewModel;
    private SwitchCompat mSXFISwitch = null;
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice;
    /**
     * Last known SXFI enable state. The check-change listener compares each new switch value with
     * it, so only real changes are written to the device and the selected model.
     */
    private boolean mSXFIEnable = false;
    /**
     * Equals the number of MSG_ codes below, which run from 0 to 3. These are the message "what"
     * values handled by mHandler.
     */
    public static final int MESSAGE_COUNT = 4;
    public static final int MSG_REFRESH = 0;
    public static final int MSG_SIGN_IN = 1;
    public static final int MSG_WAIT_FOR_DEVICE_TO_BE_READY = 2;
    public static final int MSG_DEVICE_IS_READY = 3;
    /**
     * Sentinel meaning no head-mapping transfer is being timed. The progress dialog replaces it
     * with a start time in milliseconds, and the success observer resets it after logging the
     * duration.
     */
    private final long RR_TRANSFER_DURATION_RESET = -1;
    private long mRRStartTransferTime = RR_TRANSFER_DURATION_RESET;

    /**
     * Activity-scoped, so it holds the same selected sound experience that sibling fragments of
     * the activity see.
     */
    private SelectedSoundExperienceViewModel selectedSoundExperienceViewModel;

    /**
     * Its isNewDevice flag decides whether the done/skip controls and the switch panel are shown.
     * onDestroy clears that flag.
     */
    private SbxConnectionManager mConnectionManager = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_super_xfi, container, false);

        final ImageView imageView = rootView.findViewById(R.id.image_view_superxfi);
        imageView.setImageResource(R.drawable.svg_ic_superxfi);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Re-adds the view-model callback that onPause removed. The observer registration below
        // needs mViewModel to be set.
        initializeViewModel();
        // The refresh is scheduled only when this fragment is the pager's current page, when the
        // pager has no current page yet, or when the parent is not the sound-experience settings
        // fragment. If that parent exists but its adapter is null, no refresh is queued.
        final Fragment fragment = getParentFragment();
        if (fragment instanceof SoundExperienceSettingFragment) {
            final SoundExperiencePagerAdapter soundExperiencePagerAdapter = ((SoundExperienceSettingFragment) fragment).mSoundExperiencePagerAdapter;
            if (soundExperiencePagerAdapter != null) {
                final Fragment currentFragment = soundExperiencePagerAdapter.getCurrentFragment();
                if (currentFragment == null) {
                    // Removing the message before posting it keeps at most one MSG_REFRESH queued
                    // when onResume runs repeatedly. The 500 ms delay lets the page settle before
                    // the device is queried.
                    mHandler.removeMessages(MSG_REFRESH);
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
                } else if (currentFragment instanceof SuperXFIView) {
                    mHandler.removeMessages(MSG_REFRESH);
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
                }
            }
        } else {
            mHandler.removeMessages(MSG_REFRESH);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
        }

        // Observers are bound with this fragment as owner. Because re-added observers receive each
        // LiveData's latest value, every resume re-renders the views from current data.
        registerSelectedSoundProfileObserver();
        registerMainIntentReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Drops any queued refresh or device-ready retry so it cannot run while paused. The
        // callback is removed so the next onResume adds it again.
        mHandler.removeMessages(MSG_REFRESH);
        mHandler.removeMessages(MSG_WAIT_FOR_DEVICE_TO_BE_READY);
        mHandler.removeMessages(MSG_DEVICE_IS_READY);
        if (null != mViewModel && mIsListenerAdded) {
            mViewModel.removeCallback();
            mIsListenerAdded = false;
        }
        // Detaches the observers, the broadcast receiver and any open progress or failure dialog,
        // so nothing updates this page while it is paused.
        unregisterSelectedSoundProfileObserver();
        unregisterMainIntentReceiver();
        dismissAllAlertDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the new-device flag so later visits no longer show the done and skip controls. It
        // also reports SXFI state to analytics with the value 1.
        mConnectionManager.setIsNewDevice(false);
        AnalyticsUtils.sendSuperXFIState((SbxApplication) this.getActivity().getApplicationContext(), 1);
    }

    /**
     * Tracks whether mIntentActionReceiver is registered. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and this flag keeps the
     * register and unregister calls balanced across resume and pause.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    private void registerMainIntentReceiver() {
        if (!mIsBroadcastListenerRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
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
     * Reads the current device from the manager on every broadcast. REFRESH_HW_BUTTON copies the
     * device's SUPER_XFI value into the switch. That setChecked fires mOnCheckChangeListener,
     * which writes to the device only if the value differs from mSXFIEnable. On a disconnect, the
     * progress and failure dialogs are closed.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            mDevice = mDeviceManager.getDevice();
            if (action != null) {
                if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                    mSXFISwitch.setChecked(mDevice.SUPER_XFI);
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                    dismissAllAlertDialog();
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible)
        {
            hideKeyboard();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // The order of steps matters. The device manager must be set before initializeViewModel,
        // because addCallback receives it. mDevice and mConnectionManager must be set before
        // onInitialize, because it reads both to decide whether the switch panel is shown.
        selectedSoundExperienceViewModel = ViewModelProviders.of(getActivity()).get(SelectedSoundExperienceViewModel.class);

        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        mConnectionManager = SbxConnectionManager.getInstance(SuperXFIView.this.getContext());

        initializeViewModel();
        onInitialize();
        setHasOptionsMenu(true);
    }

    private void onInitialize() {
        // Runs after onCreateView, so getView returns the inflated layout. The view lookups and
        // click listeners below are set up once per view creation.
        final View view = getView();
        if (view != null) {
            mSXFISwitch = (SwitchCompat) view.findViewById(R.id.sxfi_switch);
        }
        mBtn1 = getView().findViewById(R.id.btn_1);
        mBtn2 = getView().findViewById(R.id.btn_2);
        mBtn3 = getView().findViewById(R.id.btn_3);
        mBtn5 = getView().findViewById(R.id.btn_5);
        mBtn5.setText(R.string.done);
        mTvMessage1 = getView().findViewById(R.id.tv_message_1);
        mTvMessage3 = getView().findViewById(R.id.tv_message_3);
        mTvMessage5 = getView().findViewById(R.id.tv_message_5);
        mTvSubMessage1 = getView().findViewById(R.id.tv_submessage_1);
        mTvSubMessage3 = getView().findViewById(R.id.tv_submessage_3);
        mTvSubMessage5 = getView().findViewById(R.id.tv_submessage_5);
        mViewPersonalization = getView().findViewById(R.id.view_personalization);
        mTvDateStamps = getView().findViewById(R.id.tv_datestamps);
        mTvTimeStamps = getView().findViewById(R.id.tv_timestamps);
        mIvGeneration = getView().findViewById(R.id.gen_icon);
        mTvOpenSXFIApp1 = getView().findViewById(R.id.tv_open_SXFI_App1);
        mTvOpenSXFIApp5 = getView().findViewById(R.id.tv_open_SXFI_App5);
        mLogInAndSetup = getView().findViewById(R.id.view_xfi_5);
        mLogInAndNotSetup = getView().findViewById(R.id.view_xfi_1);
        mNotLogInAndSetup = getView().findViewById(R.id.view_xfi_3);
        mNotLogInAndNoSetup = getView().findViewById(R.id.view_xfi_2);
        mSwitchPanel = getView().findViewById(R.id.siwtch_panel);
        mTvSkip2 = getView().findViewById(R.id.tv_skip_2);
        mTvSkip3 = getView().findViewById(R.id.tv_skip_3);
        mTvMessage7 = getView().findViewById(R.id.tv_desc_2);

        // mBtn2 and mBtn3 share the same behavior. With a connected device, a logged-in user is
        // signed out and a logged-out user sees the open-app prompt. With no connected device, the
        // bottom bar blinks instead and nothing else happens.
        mBtn2.setOnClickListener(v -> {
            if (mDeviceManager != null && mDeviceManager.isDeviceConnected()) {
                if (null != mViewModel) {
                    Log.d(TAG, "mBtnLogin clicked");
                    if (mViewModel.getLoginStateFromCloud()) {
                        mViewModel.signOut();
                    } else {
                        alertDialogPromptOpenSXFIApp();
                    }
                }
            } else {
                com.fennolor.apps.xficonnect.Log.v("SuperXFIView", " Item OnClick ;  Device NOT Connected");
                MainActivity.blinkBottomBar((FragmentActivity) getContext());
            }
        });

        mBtn3.setOnClickListener(v -> {
            if (mDeviceManager != null && mDeviceManager.isDeviceConnected()) {
                if (null != mViewModel) {
                    Log.d(TAG, "mBtnLogin clicked");
                    if (mViewModel.getLoginStateFromCloud()) {
                        mViewModel.signOut();
                    } else {
                        alertDialogPromptOpenSXFIApp();
                    }
                }
            } else {
                com.fennolor.apps.xficonnect.Log.v("SuperXFIView", " Item OnClick ;  Device NOT Connected");
                MainActivity.blinkBottomBar((FragmentActivity) getContext());
            }
        });


        // All four handlers here (two done buttons and two skip links) simply return to the home
        // screen.
        mBtn1.setOnClickListener(v -> {
            Log.d(TAG, "Done clicked");
            MainActivity.goHome(getActivity());
        });

        mBtn5.setOnClickListener(v -> {
            Log.d(TAG, "Done clicked");
            MainActivity.goHome(getActivity());
        });

        mTvSkip2.setOnClickListener(v -> {
            Log.d(TAG, "Skip clicked");
            MainActivity.goHome(getActivity());
        });

        mTvSkip3.setOnClickListener(v -> {
            Log.d(TAG, "Skip clicked");
            MainActivity.goHome(getActivity());
        });

        // Tapping either email message opens the dialog to sign out or switch account, with mEmail
        // as its text.
        mTvMessage5.setOnClickListener(switchAccountClickListener);
        mTvMessage1.setOnClickListener(switchAccountClickListener);
        mViewPersonalization.setOnClickListener(selPersonalizationClickListener);
        // The span covers the whole text, from index 0 to its length, so a tap anywhere on these
        // labels starts head mapping.
        setHighlightText(mTvOpenSXFIApp1, 0, mTvOpenSXFIApp1.getText().length(), mTvOpenSXFIApp1.getText().toString());
        setHighlightText(mTvOpenSXFIApp5, 0, mTvOpenSXFIApp5.getText().length(), mTvOpenSXFIApp5.getText().toString());

        if (null != mTvMessage7) {
            addLinks(mTvMessage7, "sxfi.com", "http://sxfi.com");
        }

        // The listener is attached only after the views are bound. mSoundExperienceObserver later
        // detaches and re-attaches it around programmatic changes.
        mSXFISwitch.setOnCheckedChangeListener(mOnCheckChangeListener);

        // Hide the SXFI switch for Optimus BT devices and during new-device setup
        if (DeviceUtils.isOptimusBT(mDevice.NAME) || (mConnectionManager != null && mConnectionManager.isNewDevice())) {
            // INVISIBLE, not GONE, so the panel keeps its space in the layout.
            mSwitchPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            final View view = getActivity().getCurrentFocus();
            // Acts only when the focused view is an EditText. Focus is cleared before the window
            // token is used to hide the input method.
            if (view instanceof EditText) {
                Log.d(TAG, "[HideKeyboard]");
                view.clearFocus();
                final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    private void addLinks(TextView view, String sourceString, String clickableString) {

        // sourceString is compiled as a regular expression, not taken as literal text, so a '.' in
        // it matches any character.
        Pattern pattern = Pattern.compile(sourceString);
        // Linkify prepends the scheme to the transformed match when it has no scheme of its own.
        // Returning an empty string makes every link point exactly at clickableString, whatever
        // text matched.
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return "";
            }
        };

        // The match filter accepts every match, so each occurrence of the pattern in the text
        // becomes a link.
        Linkify.addLinks(view, pattern, clickableString, new Linkify.MatchFilter() {
            @Override
            public boolean acceptMatch(CharSequence s, int start, int end) {
                return true;
            }
        }, transformFilter);
    }

    /**
     * Wraps characters start to end-1 in a ClickableSpan that calls startHeadMapping.
     * LinkMovementMethod is needed for the span to receive taps. The transparent highlight and
     * removed underline keep the text looking plain. Any exception, such as span indices outside
     * the text, is printed and the text is left as it was.
     */
    private void setHighlightText(TextView view, int start, int end, String fullText) {
        try {
            SpannableString SpanTxt = new SpannableString(fullText);
            SpanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View view) {
                    mViewModel.startHeadMapping();
                }

                @Override
                public void updateDrawState(final TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(SpanTxt);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: with mSXFIEnable false, the user checks the switch, so arg1 is true. The value
     * differs, so it is written to the device, stored in mSXFIEnable, saved to the selected sound
     * experience model, and reported to analytics with the value 0. A setChecked that repeats the
     * stored value does nothing here. With no connected device the method returns after blinking
     * the bottom bar.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            Log.d(TAG, "is SuperXFI Enable " + arg1);
            if (mDeviceManager == null || !mDeviceManager.isDeviceConnected()) {
                com.fennolor.apps.xficonnect.Log.v("SuperXFIView", " Item OnClick ;  Device NOT Connected");
                MainActivity.blinkBottomBar((FragmentActivity) getContext());
                return;
            }
            if (mSXFIEnable != arg1) {
                mViewModel.setSXFIEnableStateToDevice(arg1);
                mSXFIEnable = arg1;
                Log.d(TAG, "mSXFIEnable " + mSXFIEnable);

                final SoundExperienceModel model = selectedSoundExperienceViewModel.getSelected().getValue();
                if (null != model) {
                    model.setSXFIEnable(mSXFIEnable);
                    mViewModel.update(model);
                }
                AnalyticsUtils.sendSuperXFIState((SbxApplication) getActivity().getApplicationContext(), 0);
            }
        }
    };

    private View.OnClickListener switchAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialogSwitchAccount(mEmail);
        }
    };

    /**
     * ViewModelProviders.of(this) returns the same instance for this fragment on every call, so
     * calling this from both onActivityCreated and onResume is harmless. mIsListenerAdded stops
     * the callback from being added twice. If the view model fails to initialize, the error is
     * printed and mViewModel keeps whatever value it had.
     */
    private void initializeViewModel() {
        try {
            mViewModel = ViewModelProviders.of(this).get(SuperXFIViewModel.class);
        } catch ( ExceptionInInitializerError error) {
            error.printStackTrace();
        }
        if (null != mViewModel && !mIsListenerAdded) {
            mViewModel.addCallback(getActivity(), getActivity().getApplicationContext(), mDeviceManager);
            mIsListenerAdded = true;
        }
    }

    /**
     * A small polling loop driven by mHandler. Example: MSG_REFRESH fires 500 ms after resume.
     * While the device state is 12, each call drops its own message and posts
     * MSG_WAIT_FOR_DEVICE_TO_BE_READY one second later. The first WAIT call after the device is
     * ready shows the download dialog (only when logged in) and posts MSG_DEVICE_IS_READY five
     * seconds later. That final message falls through to the else branch, which asks the device
     * for its enable state and supported RR format. A MSG_REFRESH that finds the device ready
     * queries it at once.
     */
    private void queryValue(final int what) {
        Log.d(TAG, "queryValue()");
        if (mDeviceManager.getDeviceState() == 12) { // device not ready yet
            Log.d(TAG, "queryValue() Device not ready...");
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(MSG_WAIT_FOR_DEVICE_TO_BE_READY, 1000);
            return;
        } else if (mViewModel != null) {
            if (what == MSG_WAIT_FOR_DEVICE_TO_BE_READY) {
                Log.d(TAG, "queryValue() Device is ready...");

                alertDialogDownloadHeadMapping(false);
                mHandler.removeMessages(what);
                mHandler.sendEmptyMessageDelayed(MSG_DEVICE_IS_READY, 5000);
                return;
            } else {
                mViewModel.getSXFIEnableStateFromDevice();
                mViewModel.getSupportedRRFormatFromDevice();
            }
        }
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * fragment. Every case except MSG_SIGN_IN goes back into queryValue. onPause removes the three
     * polling messages.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    Log.d(TAG, "[MSG_REFRESH]");
                    queryValue(msg.what);
                    break;
                case MSG_SIGN_IN:
                    Log.d(TAG, "[MSG_SIGN_IN]");
                    mViewModel.signIn(getActivity());
                    break;
                case MSG_WAIT_FOR_DEVICE_TO_BE_READY:
                    Log.d(TAG, "[MSG_WAIT_FOR_DEVICE_TO_BE_READY]");
                    queryValue(msg.what);
                    break;
                case MSG_DEVICE_IS_READY:
                    Log.d(TAG, "[MSG_DEVICE_IS_READY]");
                    queryValue(msg.what);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns without change until onInitialize has bound the panels. The default branch covers
     * NO_SIGN_IN_NO_SETUP and any other SXFI_CASE value. In each case, the done button or skip
     * link is shown only during new-device setup.
     */
    private void showView(final SXFIEnum.SXFI_CASE sxfiCase) {
        if (mLogInAndSetup == null || mLogInAndNotSetup == null || mNotLogInAndSetup == null || mNotLogInAndNoSetup == null) {
            return;
        }

        switch (sxfiCase) {
            case SIGN_IN_NO_SETUP:
                Log.d(TAG, "SIGN_IN_NO_SETUP");
                mLogInAndSetup.setVisibility(View.GONE);
                mLogInAndNotSetup.setVisibility(View.VISIBLE);
                mNotLogInAndSetup.setVisibility(View.GONE);
                mNotLogInAndNoSetup.setVisibility(View.GONE);
                if (mConnectionManager != null && mConnectionManager.isNewDevice()) {
                    mBtn1.setVisibility(View.VISIBLE);
                } else {
                    mBtn1.setVisibility(View.GONE);
                }
                break;
            case SIGN_IN_SETUP_DY:
                Log.d(TAG, "SIGN_IN_SETUP_DY");
                mLogInAndSetup.setVisibility(View.VISIBLE);
                mLogInAndNotSetup.setVisibility(View.GONE);
                mNotLogInAndSetup.setVisibility(View.GONE);
                mNotLogInAndNoSetup.setVisibility(View.GONE);
                if (mConnectionManager != null && mConnectionManager.isNewDevice()) {
                    mBtn5.setVisibility(View.VISIBLE);
                } else {
                    mBtn5.setVisibility(View.GONE);
                }
                break;
            case NO_SIGN_IN_SETUP_DY:
                Log.d(TAG, "NO_SIGN_IN_SETUP_DY");
                mLogInAndSetup.setVisibility(View.GONE);
                mLogInAndNotSetup.setVisibility(View.GONE);
                mNotLogInAndSetup.setVisibility(View.VISIBLE);
                mNotLogInAndNoSetup.setVisibility(View.GONE);
                if (mConnectionManager != null && mConnectionManager.isNewDevice()) {
                    mTvSkip3.setVisibility(View.VISIBLE);
                } else {
                    mTvSkip3.setVisibility(View.GONE);
                }
                break;
            default:
                Log.d(TAG, "NO_SIGN_IN_NO_SETUP");
                mLogInAndSetup.setVisibility(View.GONE);
                mLogInAndNotSetup.setVisibility(View.GONE);
                mNotLogInAndSetup.setVisibility(View.GONE);
                mNotLogInAndNoSetup.setVisibility(View.VISIBLE);
                if (mConnectionManager != null && mConnectionManager.isNewDevice()) {
                    mTvSkip2.setVisibility(View.VISIBLE);
                } else {
                    mTvSkip2.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The dialog is not cancelable, so one of its three buttons must close it. Sign out also
     * schedules a refresh 500 ms later so the state panels follow the change. Switch account signs
     * out and then opens the sign-in prompt again.
     */
    private void alertDialogSwitchAccount(final String message) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.super_xfi_account).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.sign_out, (dialog, id) -> {
                    mViewModel.signOut();
                    mSwitchAlertDialog.dismiss();
                    mHandler.removeMessages(MSG_REFRESH);
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
                }).setNeutralButton(R.string.switch_account, (dialog, id) -> {
                    mViewModel.signOut();
                    mSwitchAlertDialog.dismiss();
                    // prompt to sign in again through the SXFI app
                    alertDialogPromptOpenSXFIApp();
                }).setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    mSwitchAlertDialog.dismiss();
                }).setOnCancelListener(dialogInterface -> {

        });
        mSwitchAlertDialog= alertDialogBuilder.show();
    }

    /**
     * Shows or dismisses the 'downloading head-mapping' dialog.
     * @param isDownloaded = true: dismiss dialog; false: show dialog
     */
    private void alertDialogDownloadHeadMapping(final boolean isDownloaded) {
        // Uses the activity as context, unlike the other builders. It is built once and then only
        // shown or dismissed. When the cloud login is off, the call changes nothing on screen.
        if (alertDialogDownloadBuilder == null) {
            alertDialogDownloadBuilder = new AlertDialog.Builder(getActivity());
            alertDialogDownloadBuilder.setTitle(getResources().getString(R.string.update_head_mapping_progress_title));
            alertDialogDownloadBuilder.setMessage(getResources().getString(R.string.download_head_mapping_desc));
            alertDialogDownloadBuilder.setCancelable(true);
            alertDialogDownloadBuilder.setView(R.layout.progress_indicator_circular);
            alertDialogDownload = alertDialogDownloadBuilder.create();
        }
        if (mViewModel.getLoginStateFromCloud()) { // only while logged in to the cloud
            if (isDownloaded) {
                if (alertDialogDownload.isShowing()) {
                    alertDialogDownload.dismiss();
                }
            } else {
                if (!alertDialogDownload.isShowing()) {
                    alertDialogDownload.show();
                }
            }
        }
    }

    /**
     * A new dialog is built on each call. Retry asks the view model to fetch the RR data from the
     * cloud again; cancel just closes the dialog.
     */
    private void alertDialogUpdateHeadMappingFailed() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getResources().getString(R.string.update_head_mapping_failed_title))
                .setMessage(getResources().getString(R.string.update_head_mapping_failed_desc))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.retry), (dialog, id) -> mViewModel.getRRDataFromCloud()
                ).setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, id) -> {

                });
        alertDialogBuilder.show();
    }

    /**
     * The first update while the dialog is hidden records the transfer start time and keeps the
     * screen on. Each update rewrites the message with the percent, for example 42 gives
     * "...(42%)", where %% in the format yields a literal percent sign. At 100 the dialog closes,
     * but the keep-screen-on flag stays until the success observer clears it. An update arriving
     * after that dismissal shows the dialog again and restarts the timer.
     */
    private void alertDialogUpdateHeadMappingProgress(final int percent) {
        if (alertDialogProgressBuilder == null) {
            alertDialogProgressBuilder = new AlertDialog.Builder(getContext());
            alertDialogProgressBuilder.setTitle(getResources().getString(R.string.update_head_mapping_progress_title));
            alertDialogProgressBuilder.setCancelable(false);
            alertDialogProgressBuilder.setMessage("");
            alertDialogProgressBuilder.setView(R.layout.progress_indicator_circular);
            alertDialogProgress = alertDialogProgressBuilder.create();
        }

        if (alertDialogProgress != null && !alertDialogProgress.isShowing()) {
            mRRStartTransferTime = System.currentTimeMillis();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // disable auto sleep when transferring RR data
            alertDialogProgress.show();
        }

        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(getString(R.string.update_head_mapping_progress_desc)).append(String.format("(%d%%)", percent));
        alertDialogProgress.setMessage(strBuilder);

        if (percent == 100) {
            alertDialogProgress.dismiss();
        }
    }

    /**
     * Reused across failures, and not cancelable. Retry resends the RR data already held by the
     * view model to the device rather than downloading it again.
     */
    private void alertDialogSendHeadMappingToDeviceFailed() {
        if (alertDialogFailureBuilder == null) {
            alertDialogFailureBuilder = new AlertDialog.Builder(getContext());
            alertDialogFailureBuilder.setTitle(getResources().getString(R.string.update_head_mapping_failed_title));
            alertDialogFailureBuilder.setCancelable(false);
            alertDialogFailureBuilder.setMessage(getResources().getString(R.string.update_head_mapping_failed_desc));
            alertDialogFailureBuilder.setPositiveButton(getResources().getString(R.string.retry), (dialog, which) -> mViewModel.resendRRDataToDevice());
            alertDialogFailureBuilder.setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> {
            });
            alertDialogFailure = alertDialogFailureBuilder.create();
        }

        if (alertDialogFailure != null && !alertDialogFailure.isShowing()) {
            alertDialogFailure.show();
        }
    }

    private void alertDialogPromptOpenSXFIApp() {
        String btnPositive = getResources().getString(android.R.string.ok);
        final String app_name = getResources().getString(R.string.app_name);
        String sxfi_app_name = "SXFI App";
        String message = getResources().getString(R.string.prompt_open_app_desc, sxfi_app_name, app_name);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        // Counts the activities that can handle the login action. With none installed, the
        // positive button and message switch to a download prompt. The positive button calls
        // signIn in both cases, and declining is reported to analytics.
        final Intent intent = new Intent("com.fennolor.apps.superxfiplayer.ACTION_LOGIN");
        final int appfound = getActivity().getPackageManager().queryIntentActivities(intent, 0).size();
        if (appfound == 0) {
            btnPositive = getResources().getString(R.string.button_download);
            message = getResources().getString(R.string.prompt_download_app_desc, sxfi_app_name);
        }

        alertDialogBuilder.setTitle(getResources().getString(R.string.prompt_open_app_title, app_name, sxfi_app_name)).setMessage(message).setCancelable(false)
                .setPositiveButton(btnPositive, (dialog, id) -> mViewModel.signIn(getActivity()))
                .setNegativeButton(getResources().getString(R.string.button_do_not_allow), (dialog, id) -> AnalyticsUtils.sendSuperXFISignIn((SbxApplication) getActivity().getApplicationContext(), 0, true));
        alertDialogBuilder.show();
    }

    /**
     * Closes only the progress and failure dialogs. The download and switch-account dialogs are
     * not touched here.
     */
    private void dismissAllAlertDialog() {
        if (alertDialogProgress != null && alertDialogProgress.isShowing()) {
            alertDialogProgress.dismiss();
        }
        if (alertDialogFailure != null && alertDialogFailure.isShowing()) {
            alertDialogFailure.dismiss();
        }
    }

    /**
     * Add Head Personalization
     */
    private View.OnClickListener selPersonalizationClickListener = view -> {
        // Pushes a new HeadProfileFragment into the main container with the head-profile title.
        MainActivity.pushFragment(getActivity(), R.id.main_container, new HeadProfileFragment(), HeadProfileFragment.class.getName(),
                R.string.headprofile_title);
    };

    /**
     * Masks the local part of an email except its first and last characters,
     * e.g. alice@mail.example -> a***e@mail.example
     */
    private String hideFullEmail(final String email) {
        // Masks indices 1 through indexOf('@')-2. Example: "bob@x" has '@' at 3, so only index 1
        // changes, giving "b*b@x". With a local part of two characters or fewer, or no '@' at all
        // (where indexOf gives -1), the loop does not run and the text comes back unchanged.
        final StringBuilder strBuilder = new StringBuilder(email);
        for (int i = 1; i < email.indexOf('@') - 1; i++) {
            strBuilder.setCharAt(i, '*');
        }
        return strBuilder.toString();
    }

    private Observer<Boolean> mIsLoggedInObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isLoggedIn) {
            Log.d(TAG, "isLoggedIn " + isLoggedIn);
            if (mBtn2 != null) {
                if (isLoggedIn) {
                    AnalyticsUtils.sendSuperXFISignIn((SbxApplication) getActivity().getApplicationContext(), 1, false);
                    mBtn2.setText(getString(R.string.log_out));
                } else {
                    mBtn2.setText(getString(R.string.sign_in_sxfi));
                }
            }
            if (isLoggedIn) {
                mViewModel.getUserEmailFromCloud();
                mViewModel.getUserActiveHeadProfileFromCloud();
            }
        }
    };

    private Observer<String> mUserEmailFromDeviceObserver = new Observer<String>() {
        @Override
        public void onChanged(String email) {
            Log.d(TAG, "getUserEmailFromDeviceLiveData " + email);
            if (!mViewModel.getLoginStateFromCloud()) {
                if (mTvMessage1 == null || mTvMessage5 == null || mTvMessage3 == null) {
                    return;
                }
                mEmail = email;
                final String mTvMessage1String = getString(R.string.sign_in_submessage_1, email);
                mTvMessage1.setText(mTvMessage1String);
                mTvMessage5.setText(mTvMessage1String);
                mTvMessage3.setText(getString(R.string.sign_in_submessage_1, hideFullEmail(email)));
            }
        }
    };

    private Observer<String> mUserEmailFromCloudObserver = new Observer<String>() {
        @Override
        public void onChanged(String email) {
            Log.d(TAG, "userEmailFromCloudObserver " + email);
            if (mViewModel.getLoginStateFromCloud()) { // If current it is in login to cloud state
                if (mTvMessage1 == null || mTvMessage5 == null || mTvMessage3 == null) {
                    return;
                }
                mEmail = email;
                final String mTvMessage1String = getString(R.string.sign_in_submessage_1, email);
                mTvMessage1.setText(mTvMessage1String);
                mTvMessage5.setText(mTvMessage1String);
                mTvMessage3.setText(getString(R.string.sign_in_submessage_1, hideFullEmail(email)));
            }
        }
    };

    private Observer<SXFIHeadProfileInfo> mUserActiveHeadProfileFromCloudObserver = new Observer<SXFIHeadProfileInfo>() {
        @Override
        public void onChanged(SXFIHeadProfileInfo headProfileInfo) {
            if (mViewModel.getLoginStateFromCloud()) { // If current it is in login to cloud state
                if (null == headProfileInfo) {
                    Log.d(TAG, "User active head profile from cloud not available.");
                    return;
                }
                final long timeStamps = headProfileInfo.getDate();
                String mDisplayDate = Utils.getSimpleFormatDate("MMM dd, yyyy", Locale.getDefault(), timeStamps);
                mTvDateStamps.setText(mDisplayDate);
                String mDisplayTime = Utils.getSimpleFormatDate("hh:mm a", Locale.getDefault(), timeStamps);
                String mTimeValueAt = getString(R.string.headprofile_time_at, mDisplayTime);
                mTvTimeStamps.setText(mTimeValueAt);
                if (headProfileInfo.getProfileGen().equals("2")) {  // gen2 icon for gen2 head profiles
                    mIvGeneration.setImageDrawable(getResources().getDrawable(R.drawable.ic_gen2));
                    mIvGeneration.setVisibility(View.VISIBLE);
                } else {
                    mIvGeneration.setVisibility(View.GONE);
                }

                mDisplayDate = Utils.getSimpleFormatDate("MMM dd, yyyy", Locale.getDefault(), timeStamps);
                mDisplayTime = Utils.getSimpleFormatDate("hh:mm a", Locale.getDefault(), timeStamps);
                mTvSubMessage3.setText(getString(R.string.sign_in_submessage_5, mDisplayDate, mDisplayTime));

                AnalyticsUtils.sendSuperXFIHeadMappingSelection((SbxApplication) getActivity().getApplicationContext(), true, true);
            } else {
                mViewModel.getUserProfileFromDevice();
            }
        }
    };

    private Observer<Long> mUserActiveHeadProfileTimeStampFromDeviceObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long timeStamps) {
            Log.d(TAG, "userActiveHeadProfileTimeStampFromDeviceObserver " + timeStamps);
            if (!mViewModel.getLoginStateFromCloud()) {
                if (timeStamps == 0) {
                    Log.w(TAG, "User active head profile from device not available. Query from cloud...");
                    mViewModel.getUserActiveHeadProfileFromCloud();
                    return;
                }
                String mDisplayDate = Utils.getSimpleFormatDate("MMM dd, yyyy", Locale.getDefault(), timeStamps);
                mTvDateStamps.setText(mDisplayDate);
                String mDisplayTime = Utils.getSimpleFormatDate("hh:mm a", Locale.getDefault(), timeStamps);
                String mTimeValueAt = getString(R.string.headprofile_time_at, mDisplayTime);
                mTvTimeStamps.setText(mTimeValueAt);
                mIvGeneration.setVisibility(View.GONE);
                mDisplayDate = Utils.getSimpleFormatDate("MMM dd, yyyy", Locale.getDefault(), timeStamps );
                mDisplayTime = Utils.getSimpleFormatDate("hh:mm a", Locale.getDefault(), timeStamps );
                mTvSubMessage3.setText(getString(R.string.sign_in_submessage_5, mDisplayDate, mDisplayTime));
            }
            // Runs whether or not the user is logged in, but not after the early return for a zero
            // timestamp.
            AnalyticsUtils.sendSuperXFIHeadMappingSelection((SbxApplication) getActivity().getApplicationContext(), mViewModel.getLoginStateFromCloud(), true);
        }
    };

    /**
     * The listener is removed before setChecked so that this programmatic change does not echo
     * back to the device or the model. mSXFIEnable is updated first so it matches the switch once
     * the listener is re-attached.
     */
    private Observer<SoundExperienceModel> mSoundExperienceObserver = model -> {
        if (null != mSXFISwitch) {
            mSXFIEnable = model.isSXFIEnable();
            mSXFISwitch.setOnCheckedChangeListener(null);
            Log.d(TAG, "isSXFIEnable " + model.isSXFIEnable());
            mSXFISwitch.setChecked(model.isSXFIEnable());
            mSXFISwitch.setOnCheckedChangeListener(mOnCheckChangeListener);
        }
    };

    /**
     * Each progress percent from the view model updates, and on first use opens, the transfer
     * progress dialog.
     */
    private Observer<Integer> mSendRRDataProgressObserver = percent ->  alertDialogUpdateHeadMappingProgress(percent);

    private Observer<Boolean> mSendRRDataSuccessObserver = isSuccess -> {
        // Closes the progress and failure dialogs before handling the result. A duration is logged
        // only when a start time was recorded. Example: start at 10000 ms and now at 73500 ms
        // gives 63500 / 1000 = 63 seconds, using integer division.
        dismissAllAlertDialog();
        if (mRRStartTransferTime != RR_TRANSFER_DURATION_RESET) {
            long duration = (System.currentTimeMillis() - mRRStartTransferTime) / 1000;
            Log.d(TAG, "RR Transfer Duration " + duration);

            AnalyticsUtils.sendSuperXFIHeadMappingLoading((SbxApplication) getActivity().getApplicationContext(),
                    isSuccess, (int) duration);
            // Resets the start time so the next transfer is timed from its own first progress
            // update.
            mRRStartTransferTime = RR_TRANSFER_DURATION_RESET;
        }
        // Undoes the keep-screen-on flag set when the progress dialog opened. On failure, the
        // retry dialog follows.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!isSuccess) {
            alertDialogSendHeadMappingToDeviceFailed();
        }
    };

    /**
     * Shows or dismisses the 'downloading head-mapping' dialog as cloud RR data availability changes
     */
    private Observer<Boolean> mRRDataFromCloudAvailableObserver = hasRRData -> {
        // A null value means the view model has no RR availability result yet, so the dialog is
        // left as it is. true dismisses the download dialog and false shows it.
        if (hasRRData == null) {
            Log.w(TAG, "WARNING! RRData not available");
            return;
        }
        alertDialogDownloadHeadMapping(hasRRData);
    };

    private Observer<SXFIEnum.SXFI_CASE> mSXFIUserStateObserver = sxfiCase -> {
        // Each non-null SXFI_CASE from the view model selects the visible state panel.
        if (null != sxfiCase) {
            showView(sxfiCase);
        }
    };

    /**
     * Each observer is tied to this fragment's lifecycle, so delivery pauses while the fragment is
     * stopped. Called from onResume, so mViewModel must already be set by initializeViewModel.
     */
    void registerSelectedSoundProfileObserver() {
        selectedSoundExperienceViewModel.getSelected().observe(this, mSoundExperienceObserver);
        mViewModel.getUserEmailFromCloudLiveData().observe(this, mUserEmailFromCloudObserver);
        mViewModel.getUserEmailFromDeviceLiveData().observe(this, mUserEmailFromDeviceObserver);
        mViewModel.getIsLoggedInLiveData().observe(this, mIsLoggedInObserver);
        mViewModel.getUserActiveHeadProfileFromCloudLiveData().observe(this, mUserActiveHeadProfileFromCloudObserver);
        mViewModel.getSendRRDataProgressLiveData().observe(this, mSendRRDataProgressObserver);
        mViewModel.getIsSendRRDataSuccessLiveData().observe(this, mSendRRDataSuccessObserver);
        mViewModel.getRRDataFromCloudAvailableLiveData().observe(this, mRRDataFromCloudAvailableObserver);
        mViewModel.getSXFIUserState().observe(this, mSXFIUserStateObserver);
        mViewModel.getUserActiveHeadProfileFromDeviceLiveData().observe(this, mUserActiveHeadProfileTimeStampFromDeviceObserver);
    }

    /**
     * Called from onPause. It removes the observers added in the register method, listed here in
     * the same order.
     */
    void unregisterSelectedSoundProfileObserver() {
        selectedSoundExperienceViewModel.getSelected().removeObserver(mSoundExperienceObserver);
        mViewModel.getUserEmailFromCloudLiveData().removeObserver(mUserEmailFromCloudObserver);
        mViewModel.getUserEmailFromDeviceLiveData().removeObserver(mUserEmailFromDeviceObserver);
        mViewModel.getIsLoggedInLiveData().removeObserver(mIsLoggedInObserver);
        mViewModel.getUserActiveHeadProfileFromCloudLiveData().removeObserver(mUserActiveHeadProfileFromCloudObserver);
        mViewModel.getSendRRDataProgressLiveData().removeObserver(mSendRRDataProgressObserver);
        mViewModel.getIsSendRRDataSuccessLiveData().removeObserver(mSendRRDataSuccessObserver);
        mViewModel.getSXFIUserState().removeObserver(mSXFIUserStateObserver);
        mViewModel.getUserActiveHeadProfileFromDeviceLiveData().removeObserver(mUserActiveHeadProfileTimeStampFromDeviceObserver);
    }

    @Override
    public int getTitle() {
        return R.string.super_xfi;
    }
}
