/*
 * Runs the speaker settings screen: a voice prompt spinner, an auto standby checkbox with its idle
 * time text, a per-device dark theme switch, a tutorial link and a factory reset entry, all driven
 * by fields on the device object held by the device manager. onResume looks up the views, wires
 * listeners (leaving spinner and checkbox disabled), asks the remote manager to query feature and
 * audio prompt state, then refreshUI fills and re-enables the controls. While resumed, a broadcast
 * receiver reruns that update on a settings refresh and clears prompt state on disconnect. User
 * changes go to the device through the remote manager and are mirrored on the device fields.
 * Factory reset shows a blocking progress dialog that mHandler dismisses on a timer or after a
 * disconnect.
 */
package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fennolor.libs.database.DeviceDatabase;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The hosting context must implement FragmentCompleteListener: onAttach casts to it and
 * onCreateView calls it each time the view is inflated.
 */
public class SpeakerSettingsFragment extends Fragment {

    /**
     * Assigned in onAttach, so it is set before onCreateView dereferences it.
     */
    private FragmentCompleteListener mListener;
    private static final String TAG = "XFIConnect.SpeakerSettingsFragment";
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private boolean mIsBroadcastListenerRegistered = false;
    private Spinner mAudioPromptSpinner = null;
    private ArrayAdapter<String> mAudioPromptSpinnerAdapter = null;
    private AdapterView.OnItemSelectedListener mAudioPromptSpinnerItemSelectedListener = null;
    /**
     * Backing list for the spinner adapter; position i holds the label for the mode at index i of
     * VOICE_PROMPT_LIST, so spinner positions and list indexes line up. It is cleared and refilled
     * in place so an adapter built on it sees new contents after notifyDataSetChanged.
     */
    private ArrayList<String> AUDIOPROMPT_VALUES_SUPPORTED = new ArrayList<String>();
    private static final int[] AUDIOPROMPT_VALUES_STRID = {
            R.string.no_prompts,
            R.string.tone_voice_prompts,
            R.string.tone_prompts};
    private static final int[] AUDIOPROMPT_STATES = {};
    /**
     * Maps a chosen label to the mode value sent to the device (off to 0, tone and voice to 1,
     * tone to 2); analytics also indexes it by VOICE_PROMPT, so that value must be 0 to 2 there.
     */
    private static final int[] AUDIOPROMPT_STATES_TO_POS = {0, 1, 2};
    /**
     * Static, so it stays true for later instances in the same process; the first selection event
     * seen is not reported to analytics.
     */
    private static boolean mIsAudioPromptReady = false;

    private boolean LAYOUT_TABLET_LANDSCAPE = false;
    private boolean LAYOUT_TABLET_PORTRAIT = false;
    /**
     * Picks 14 or 18 as the spinner row text size; no code in this class assigns it, so rows use
     * 14.
     */
    private boolean LAYOUT_PHONE_PORTRAIT = true;

    private View mLaunchTutorialListItem = null;
    private View mSpeakerResetDefaultListItem = null;
    private View mSpeakerFirmwareUpdateListItem = null;
    private TextView mSpeakerFirmwareUpdateText = null;
    private TextView mSpeakerFirmwareUpdateDesc = null;
    private TextView mSpeakerFirmwareUpdateNum = null;

    private AlertDialog mAlertDialog = null;
    private ProgressDialog mProgressDialog = null;

    private int mProgressAction = -1;
    private String mUserName = "username";

    /**
     * Static gate for auto standby analytics, working like mIsAudioPromptReady.
     */
    private static boolean mIsAutoStandbyReady = false;
    /**
     * True only while updateAutoStandBySettings copies the device state into the checkbox, so the
     * checkbox listener can tell that copy from a user change.
     */
    private boolean mIsSyncingAutoSleep = false;
    private View mSpeakerAutoShutDownListItem = null;
    private View mSpeakerThemeListItem = null;
    private CheckBox cbAutoshut;
    private LinearLayout llVoicePrompt;
    /**
     * Cached support flag for the auto sleep feature; refreshed only while connected and cleared
     * on disconnect, which hides the auto standby row.
     */
    boolean mIsAutoSleepSupported = false;
    private TextView autoSleepDesc;
    private Switch darkThemeSwitch = null;

    public static final int UNKNOWN = -1;
    /**
     * Values passed to setFeatureState and setFactoryReset.
     */
    public static final int FEATURE_DISABLE = 0;
    public static final int FEATURE_ENABLE = 1;

    /**
     * Feature control ids; AUTO_SLEEP (12) is the one this fragment passes to the remote manager.
     */
    public static final int AAC = 1;
    public static final int WIDE_BAND_BT_STREAM_SUPPORT = 2;
    public static final int ANC_SUPPORT = 3;
    public static final int RESTORE_DEFAULT_SUPPORT = 4;
    public static final int SIREN_SUPPORT = 5;
    public static final int DIRECT_MODE_SUPPORT = 6;
    public static final int HEADPHONE_HIGHGAIN_SUPPORT = 7;
    public static final int SPDIF_SUPPORT = 8;
    public static final int POWER_ADAPTER_HIGH_WATTAGE_SUPP = 9;
    public static final int HIGH_RES_AUDIO_PLAY_SUPP = 10;
    public static final int HRTF = 11;
    public static final int AUTO_SLEEP = 12;

    /**
     * Message codes for mHandler; codes without a case in handleMessage are ignored, and only
     * MSG_DISMISS_PROGRESSDIALOG does more than log.
     */
    public static final int MESSAGE_COUNT = 9;
    public static final int MSG_POST = 0;
    public static final int MSG_REFRESH_DEVICE = 1;
    public static final int MSG_UPDATE_SETTINGS = 2;
    public static final int MSG_UPDATE_INDICATOR = 3;
    public static final int MSG_SYNC_BUTTON_PROFILE = 4;
    public static final int MSG_SHOW_VERSION = 5;
    public static final int MSG_DISMISS_PROGRESSDIALOG = 6;
    public static final int MSG_SHOW_PROGRESS = 7;
    public static final int MSG_HIDE_PROGRESS = 8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_speaker_settings, container, false);
        // Tells the host as soon as the layout is inflated, before onResume looks up the child
        // views.
        mListener.onFragmentLoadingComplete();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here at attach time with a message naming it, not
            // later at the first callback.
            mListener = (FragmentCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        // onResume registers again; the flag in registerMainIntentReceiver turns the second call
        // into a no-op.
        registerMainIntentReceiver();
    }

    private void registerMainIntentReceiver() {
        // The flag keeps the same receiver from being registered twice when onActivityCreated and
        // onResume both call this.
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            getActivity().registerReceiver(mIntentActionReceiver, filter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards the call.
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can touch views
     * directly.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS":
                        Log.d(TAG, "ACTION_REFRESH_SETTINGS");
                        // voicePrompt swaps in a fresh adapter with the listener detached and the
                        // spinner disabled; refreshUI then refills labels, restores the selection
                        // and reattaches the listener.
                        voicePrompt();
                        refreshUI();

                        break;
                    case "com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected":
                        Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
                        // VOICE_PROMPT -1 and a zero count make refreshUI empty the label list and
                        // hide the voice prompt row.
                        mDevice.VOICE_PROMPT = -1;
                        mDevice.VOICE_PROMPT_MODE_COUNT = 0;
                        mIsAutoSleepSupported = false;
                        // Drops any pending dismiss before posting one 3 seconds out, so a reset
                        // progress dialog closes shortly after the speaker drops off and at most
                        // one delayed dismiss is queued from here.
                        mHandler.removeMessages(MSG_DISMISS_PROGRESSDIALOG);
                        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PROGRESSDIALOG, 3000);
                        refreshUI();
                        break;
                    case "com.fennolor.logic.sbxapplogic.action.OnDeviceConnected":
                        Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");
                        break;
                }
            }
        }
    };

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment and its messages run there.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_REFRESH_DEVICE:
                    Log.d(TAG, "[MSG_REFRESH_DEVICE]");
                    break;
                case MSG_UPDATE_SETTINGS:
                    Log.d(TAG, "[MSG_UPDATE_SETTINGS]");
                    break;
                case MSG_UPDATE_INDICATOR:
                    Log.d(TAG, "[MSG_UPDATE_INDICATOR]");
                    break;
                case MSG_SYNC_BUTTON_PROFILE:
                    Log.d(TAG, "[MSG_SYNC_BUTTON_PROFILE]");
                    break;

                case MSG_DISMISS_PROGRESSDIALOG:
                    Log.d(TAG, "[MSG_DISMISS_PROGRESSDIALOG]");
                    // Both the reset timer and the disconnect path can post this message; the
                    // second one finds the dialog already null.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    // Refreshes after the dialog closes so the controls show the state after a
                    // reset or disconnect.
                    refreshUI();
                    break;
            }
        }
    };

    /**
     * updateAutoStandBySettings dereferences the auto standby row, checkbox and description
     * without null checks, so OnInitialize must have found those views first.
     */
    public void refreshUI() {
        updateVoicePromptSettings();
        updateAutoStandBySettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Fetched again on every resume, so a device that changed while paused is the one shown.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        // Order matters: views are looked up first because each wiring helper skips a null view,
        // voicePrompt builds the adapter that refreshUI fills, and the query calls go out before
        // refreshUI shows what the device object holds now.
        OnInitialize();
        registerMainIntentReceiver();
        initLaunchTutorial();
        voicePrompt();
        factoryReset();
        autoStandby();
        darkMode();

        if (mDeviceManager != null) {
            mDeviceManager.getRemoteManager().queryFeatureControl();
            mDeviceManager.getRemoteManager().queryAudioPromptControl();
        }

        refreshUI();

        // Analytics failures are caught as Throwable so they never interrupt onResume.
        try {
            AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "Settings");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        unregisterMainIntentReceiver();
    }


    public void OnInitialize() {
        // getView is null before onCreateView and after the view is destroyed; the fields then
        // keep their previous values.
        if (getView() != null) {
            mLaunchTutorialListItem = getView().findViewById(R.id.tutorial_listitem);
            mAudioPromptSpinner = (Spinner) getView().findViewById(R.id.audio_prompts_spinner);
            mSpeakerResetDefaultListItem = getView().findViewById(R.id.speaker_reset_default_listitem);
            mSpeakerAutoShutDownListItem = getView().findViewById(R.id.speaker_idle_listitem);
            mSpeakerThemeListItem = getView().findViewById(R.id.speaker_toggle_dark_theme);
            cbAutoshut = (CheckBox) getView().findViewById(R.id.cb_enable_autoshut);
            llVoicePrompt = (LinearLayout) getView().findViewById(R.id.audio_prompts_listitem);
            autoSleepDesc = (TextView) getView().findViewById(R.id.speaker_idle_description);
            darkThemeSwitch = (Switch) getView().findViewById(R.id.switch_dark_mode_toggle);
        }
    }

    private void initLaunchTutorial() {
        if (mLaunchTutorialListItem != null) {
            // mDevice is read when the item is clicked, so the tutorial gets the name of the
            // device current at that moment.
            mLaunchTutorialListItem.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), Tutorial.class);
                intent.putExtra("DEVICE_NAME", mDevice.NAME);
                startActivity(intent);
            });
        }
    }

    /**
     * Leaves the spinner detached and disabled so no user change can be sent until
     * updateVoicePromptSettings reattaches and enables it.
     */
    private void voicePrompt() {
        spinnerAdapter();
        mAudioPromptSpinner.setOnItemSelectedListener(null);
        mAudioPromptSpinner.setEnabled(false);
    }

    /**
     * Rebuilds labels from the first VOICE_PROMPT_MODE_COUNT codes in VOICE_PROMPT_LIST; a code
     * outside 0 to 2 adds no label, so later labels move up one position. Example: list [0, 2]
     * with VOICE_PROMPT 2 gives labels [off, tone prompts] and selection index 1.
     */
    private void updateVoicePromptSettings() {
        if (mAudioPromptSpinner != null) {
            AUDIOPROMPT_VALUES_SUPPORTED.clear();
            if (mDevice.VOICE_PROMPT_MODE_COUNT > 0) {
                for (int count = 0; count < mDevice.VOICE_PROMPT_MODE_COUNT; ++count) {
                    switch (mDevice.VOICE_PROMPT_LIST.get(count)) {
                        case 0: {
                            AUDIOPROMPT_VALUES_SUPPORTED.add(getResources().getString(R.string.off));
                            break;
                        }
                        case 1: {
                            AUDIOPROMPT_VALUES_SUPPORTED.add(getResources().getString(R.string.tone_voice_prompts));
                            break;
                        }
                        case 2: {
                            AUDIOPROMPT_VALUES_SUPPORTED.add(getResources().getString(R.string.tone_prompts));
                            break;
                        }
                    }
                }
            }
            if (mAudioPromptSpinnerAdapter != null) {
                mAudioPromptSpinnerAdapter.notifyDataSetChanged();
            }
            try {
                if (mDevice.VOICE_PROMPT_LIST != null) {
                    Log.d(TAG, "index " + mDevice.VOICE_PROMPT_LIST.indexOf(mDevice.VOICE_PROMPT));
                    // indexOf gives -1 when the current mode is not in the list; any exception
                    // from the selection is caught so the listener is still reattached below.
                    mAudioPromptSpinner.setSelection(mDevice.VOICE_PROMPT_LIST.indexOf(mDevice.VOICE_PROMPT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Attached only after the selection is set, so restoring the device value is not
            // treated as a user choice.
            mAudioPromptSpinner.setOnItemSelectedListener(mAudioPromptSpinnerItemSelectedListener);
            mAudioPromptSpinner.setEnabled(true);
        }
        if (llVoicePrompt != null) {
            // The row is hidden whenever no modes are reported, including after a disconnect.
            if (mDevice.VOICE_PROMPT_MODE_COUNT == 0) {
                llVoicePrompt.setVisibility(View.GONE);
            } else {
                llVoicePrompt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the label list the same way as updateVoicePromptSettings, then builds a new adapter
     * and a new selection listener; the listener is attached later by updateVoicePromptSettings.
     */
    public void spinnerAdapter() {
        Log.d(TAG, "mDevice.VOICE_PROMPT_MODE_COUNT " + mDevice.VOICE_PROMPT_MODE_COUNT);
        AUDIOPROMPT_VALUES_SUPPORTED.clear();
        if (mDevice.VOICE_PROMPT_MODE_COUNT > 0) {
            for (int count = 0; count < mDevice.VOICE_PROMPT_MODE_COUNT; ++count) {
                switch (mDevice.VOICE_PROMPT_LIST.get(count)) {
                    case 0: {
                        AUDIOPROMPT_VALUES_SUPPORTED.add(getResources().getString(R.string.off));
                        break;
                    }
                    case 1: {
                        AUDIOPROMPT_VALUES_SUPPORTED.add(getResources().getString(R.string.tone_voice_prompts));
                        break;
                    }
                    case 2: {
                        AUDIOPROMPT_VALUES_SUPPORTED.add(getResources().getString(R.string.tone_prompts));
                        break;
                    }
                }
            }
        }
        // ArrayAdapter works on the list it is given, so later clear and add calls on
        // AUDIOPROMPT_VALUES_SUPPORTED show up after notifyDataSetChanged.
        mAudioPromptSpinnerAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, AUDIOPROMPT_VALUES_SUPPORTED) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because the root of simple_spinner_item is a TextView.
                View row = super.getView(position, convertView, parent);
                TextView tv = (TextView) row;
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                if (LAYOUT_PHONE_PORTRAIT) {
                    tv.setTextSize(14.0f);
                } else {
                    tv.setTextSize(18.0f);
                }
                // Draws a shadow 2 px below the text in semi-transparent black.
                tv.setShadowLayer(2.0f, 0.0f, 2.0f, 0x80000000);
                return row;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Drop-down rows get the same styling as the closed spinner plus a highlight
                // background.
                View row = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) row;
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.list_item_highlight);
                tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                if (LAYOUT_PHONE_PORTRAIT) {
                    tv.setTextSize(14.0f);
                } else {
                    tv.setTextSize(18.0f);
                }
                tv.setShadowLayer(2.0f, 0.0f, 2.0f, 0x80000000);
                return row;
            }
        };
        mAudioPromptSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mAudioPromptSpinner != null)
            mAudioPromptSpinner.setAdapter(mAudioPromptSpinnerAdapter);

        mAudioPromptSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                if (position >= 0) {
                    try {

                        Log.d(TAG, "pos :" + position);
                        // The mode is chosen by comparing the label text case-insensitively, not
                        // by position, so the label order in the list does not matter here.
                        String item = AUDIOPROMPT_VALUES_SUPPORTED.get(position);

                        if (item.equalsIgnoreCase(getResources().getString(R.string.off))) {
                            // With no manager nothing is sent and VOICE_PROMPT stays unchanged.
                            if (mDeviceManager != null) {
                                // The first argument is always 0 here; VOICE_PROMPT is updated
                                // locally so a later indexOf finds the new mode without waiting
                                // for the device.
                                mDeviceManager.getRemoteManager().setAudioPromptControl(0, AUDIOPROMPT_STATES_TO_POS[0]);
                                mDevice.VOICE_PROMPT = AUDIOPROMPT_STATES_TO_POS[0];
                            }
                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.tone_voice_prompts))) {
                            if (mDeviceManager != null) {
                                mDeviceManager.getRemoteManager().setAudioPromptControl(0, AUDIOPROMPT_STATES_TO_POS[1]);
                                mDevice.VOICE_PROMPT = AUDIOPROMPT_STATES_TO_POS[1];
                            }
                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.tone_prompts))) {
                            if (mDeviceManager != null) {
                                mDeviceManager.getRemoteManager().setAudioPromptControl(0, AUDIOPROMPT_STATES_TO_POS[2]);
                                mDevice.VOICE_PROMPT = AUDIOPROMPT_STATES_TO_POS[2];
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Skips the first event; VOICE_PROMPT indexes AUDIOPROMPT_STATES_TO_POS,
                        // and any exception, such as a -1 value after disconnect, is caught and
                        // printed.
                        if (mIsAudioPromptReady)
                            AnalyticsUtils.sendAudioPromptSettings((SbxApplication) getActivity().getApplicationContext(), AUDIOPROMPT_STATES_TO_POS[mDevice.VOICE_PROMPT]);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    // Set after every event, so from the second selection on each change is
                    // reported.
                    mIsAudioPromptReady = true;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        };
    }


    /**
     * While connected, re-reads support and enabled state for AUTO_SLEEP; when not connected the
     * cached support flag decides whether the row shows. Finally re-enables the controls that
     * autoStandby disabled.
     */
    public void updateAutoStandBySettings() {

        if (mDeviceManager.isDeviceConnected()) {
            if (mDeviceManager != null) {
                mIsAutoSleepSupported = mDeviceManager.getRemoteManager().isFeatureControlSupported(AUTO_SLEEP);
                Log.d(TAG, "mIsAutoSleepSupported " + mIsAutoSleepSupported);
            }
        }

        if (mIsAutoSleepSupported) {
            mSpeakerAutoShutDownListItem.setVisibility(View.VISIBLE);
        } else {
            mSpeakerAutoShutDownListItem.setVisibility(View.GONE);
        }
        if (mDeviceManager.isDeviceConnected()) {
            if (mDeviceManager != null) {
                boolean isAutoSleepEnable = mDeviceManager.getRemoteManager().isFeatureControlEnabled(AUTO_SLEEP);
                Log.d(TAG, "isAutoSleepEnable " + isAutoSleepEnable);
                // setChecked fires the checkbox listener from autoStandby when the value changes.
                // The listener skips sending and reporting while this sync is in progress.
                mIsSyncingAutoSleep = true;
                cbAutoshut.setChecked(isAutoSleepEnable);
                mIsSyncingAutoSleep = false;
                // The listener also sets this field during the sync; this line keeps it right when
                // setChecked does not fire because the value is unchanged.
                mDevice.AUTO_SHUTDOWN = isAutoSleepEnable;
            }
        }
        if (mDevice != null) {
            // Fills the description template with the idle time string from getHourAndMinute.
            autoSleepDesc.setText(getResources().getString(R.string.speaker_idle_desc, getHourAndMinute()));
        }

        cbAutoshut.setEnabled(true);
        mSpeakerAutoShutDownListItem.setEnabled(true);
    }

    /**
     * Formats the auto sleep time in minutes, preferring FEATURE_CTRL_AUTOSLEEP_DETAIL_AVENGER
     * when positive; examples: 30 gives 30 minutes, 90 gives 1 hours 30 minutes, 120 gives 2
     * hours, 2000 gives 1 day with the remainder dropped. Returns an empty string when mDevice is
     * null or an exception is thrown.
     */
    private String getHourAndMinute() {
        try {
            if (mDevice != null) {
                double valueInMin = (mDevice.FEATURE_CTRL_AUTOSLEEP_DETAIL_AVENGER > 0) ? mDevice.FEATURE_CTRL_AUTOSLEEP_DETAIL_AVENGER : mDevice.FEATURE_CTRL_AUTOSLEEP_DETAIL;
                int hour = 0;
                int minute = 0;
                int day = 0;

                // 1440 minutes is one day; at or above that only whole days are shown.
                if (valueInMin >= (1 * 60 * 24)) {
                    day = (int) Math.floor(valueInMin / (1 * 60 * 24));
                } else if (valueInMin < 60) {
                    minute = (int) valueInMin;
                } else {
                    hour = (int) Math.floor(valueInMin / 60);
                    // Cast to int before the modulo, so any fraction of a minute is dropped.
                    minute = ((int) valueInMin) % 60;
                }

                Log.d(TAG, " day : " + day + " hours : " + hour + " minute : " + minute);

                if (day > 0) {
                    return String.valueOf(day) + " " + getResources().getString(R.string.day);
                } else if (hour == 0) {
                    return String.valueOf(minute) + " " + getResources().getString(R.string.minutes);
                } else {
                    if (hour > 0 && hour <= 24) {
                        if (minute > 0) {
                            return String.valueOf(hour) + " " + getResources().getString(R.string.hours) + " " + String.valueOf(minute) + " " + getResources().getString(R.string.minutes);
                        } else {
                            return String.valueOf(hour) + " " + getResources().getString(R.string.hours);
                        }
                    } else {
                        return String.valueOf(hour) + " " + getResources().getString(R.string.hours) + " " + String.valueOf(minute) + " " + getResources().getString(R.string.minutes);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private void factoryReset() {
        if (mSpeakerResetDefaultListItem != null) {
            // A click while disconnected only blinks the bottom bar through MainActivity instead
            // of opening the reset dialog.
            mSpeakerResetDefaultListItem.setOnClickListener(view -> {
                if (mDeviceManager.isDeviceConnected()) {
                    resetFactoryDefault();
                } else {
                    MainActivity.blinkBottomBar(getActivity());
                }
            });
        }
    }

    /**
     * The theme row shows only when connected and DeviceUtils.isOptimusBT accepts the device name;
     * the switch reflects the theme stored for that name.
     */
    private void darkMode() {

        if (mDeviceManager.isDeviceConnected()) {
            if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                mSpeakerThemeListItem.setVisibility(View.VISIBLE);

                if (darkThemeSwitch != null) {

                    if (ThemeUtils.getThemePreference(getContext(), mDevice.NAME).equals("DARK")) {
                        darkThemeSwitch.setChecked(true);
                    } else {
                        darkThemeSwitch.setChecked(false);
                    }

                    // The listener is set after the initial setChecked, so on the first pass
                    // syncing the switch does not call changeToTheme.
                    darkThemeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            ThemeUtils.changeToTheme(getActivity(), mDevice.NAME, "DARK");
                        } else {
                            ThemeUtils.changeToTheme(getActivity(), mDevice.NAME, "LIGHT");
                        }
                    });


                }
            } else {
                mSpeakerThemeListItem.setVisibility(View.GONE);
            }
        } else {
            mSpeakerThemeListItem.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable confirmation; Reset re-checks the connection because it can drop
     * while the dialog is open.
     */
    private void resetFactoryDefault() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(null).setMessage(getResources().getString(R.string.speaker_reset_default_text))
                .setCancelable(false).setPositiveButton(getResources().getString(R.string.reset), (DialogInterface di, int i) -> {
                    if (mDeviceManager != null && mDeviceManager.isDeviceConnected()) {
                        // Sets the static reset flag on SbxDeviceManager before the reset command
                        // is sent.
                        SbxDeviceManager.IS_RESET_CLICKED = true;
                        mDeviceManager.getRemoteManager().setFactoryReset(FEATURE_ENABLE);
                        // Clears both preference stores right after sending the reset.
                        PreferencesUtils.clearPreferences(getContext());
                        com.fennolor.apps.superxfimanager.SXFI.Utility.PreferencesUtils.clearPreferences(getContext());

                        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) || DeviceUtils.isMegatronWii(mDevice.NAME)) {
                            // Only for devices matched by isMegatronOptimusBT or isMegatronWii is
                            // the local device database cleared, on a background thread.
                            new deleteAllAsyncTask().execute();
                        }

                        // Blocks the screen for 5000 ms, or until the disconnect path dismisses
                        // sooner.
                        waitForReboot(R.string.speaker_reset_default_title, R.string.reset_device_complete_text, 5000);
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.cancel), (DialogInterface dialog1, int which1) -> {

                })
        ;
        dialog.show();
    }

    /**
     * Clears every table of DeviceDatabase off the main thread; getActivity() is read on the
     * background thread when the task runs.
     */
    private class deleteAllAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(final String... params) {
            DeviceDatabase.clearAllTable(getActivity());
            return null;
        }

    }

    /**
     * Replaces any open progress dialog with a non-cancelable indeterminate one and sets
     * SbxEffectsManager.mIsWaitingForReboot before starting the timer.
     */
    private void waitForReboot(int title, int msg, int wait) {
        Log.d(TAG, "waitForReboot...");
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(getResources().getString(msg));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Null formats hide the number and percent text under the horizontal bar.
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setProgressPercentFormat(null);
        mProgressDialog.show();
        SbxEffectsManager.mIsWaitingForReboot = true;

        // Dismiss the progress dialog after wait ms
        Timer timer = new Timer();
        // TimerTask runs on the Timer's own thread, so the dismiss goes through mHandler and runs
        // on the handler's thread instead of touching the dialog here. Either this timeout or the
        // disconnect broadcast dismisses the dialog, whichever comes first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Also cancels the 3-second dismiss the disconnect path may have queued, so the
                // dialog is dismissed once.
                mHandler.removeMessages(MSG_DISMISS_PROGRESSDIALOG);
                mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESSDIALOG);
            }
        }, wait);
    }

    /**
     * Row clicks set the checkbox to the opposite of AUTO_SHUTDOWN, which fires the checkbox
     * listener; the row listener is installed only if connected at resume. Both controls start
     * disabled until updateAutoStandBySettings enables them.
     */
    private void autoStandby() {
        if (mSpeakerAutoShutDownListItem != null) {
            if (mDeviceManager.isDeviceConnected()) {
                mSpeakerAutoShutDownListItem.setOnClickListener(view -> {
                    if (mDeviceManager.isDeviceConnected()) {
                        Log.d(TAG, "View auto ShutDown ");
                        if (mDevice.AUTO_SHUTDOWN) {
                            cbAutoshut.setChecked(false);
                        } else {
                            cbAutoshut.setChecked(true);
                        }
                    }
                });
            }
        }
        if (cbAutoshut != null) {
            cbAutoshut.setOnCheckedChangeListener((buttonView, isChecked) -> {

                Log.d(TAG, "CheckBox auto ShutDown " + isChecked);
                // Mirrored first, so updateCheckbox and the analytics below read the new value.
                mDevice.AUTO_SHUTDOWN = isChecked;
                if (mIsSyncingAutoSleep) {
                    // A sync marks the gate ready, so the next real user change is reported.
                    mIsAutoStandbyReady = true;
                    return;
                }

                // Only user changes while connected are written to the device.
                if (mDeviceManager != null && mDeviceManager.isDeviceConnected()) {
                    updateCheckbox();
                }

                try {
                    if (mIsAutoStandbyReady) {
                        if (mDevice.AUTO_SHUTDOWN)
                            AnalyticsUtils.sendAutoStandby((SbxApplication) getActivity().getApplicationContext(), 1);
                        else
                            AnalyticsUtils.sendAutoStandby((SbxApplication) getActivity().getApplicationContext(), 0);
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }
                mIsAutoStandbyReady = true;
            });
            cbAutoshut.setEnabled(false);
        }
        if (mSpeakerAutoShutDownListItem != null) {
            mSpeakerAutoShutDownListItem.setEnabled(false);
        }
    }

    /**
     * Writes AUTO_SHUTDOWN to the device as FEATURE_ENABLE or FEATURE_DISABLE for AUTO_SLEEP; does
     * nothing until OnInitialize has found the checkbox.
     */
    private void updateCheckbox() {
        if (cbAutoshut != null) {
            if (mDevice.AUTO_SHUTDOWN) {
                mDeviceManager.getRemoteManager().setFeatureState(AUTO_SLEEP, FEATURE_ENABLE);
                mDevice.AUTO_SHUTDOWN = true;
            } else {
                mDeviceManager.getRemoteManager().setFeatureState(AUTO_SLEEP, FEATURE_DISABLE);
                mDevice.AUTO_SHUTDOWN = false;
            }
            Log.d(TAG, "mDevice.AUTO_SHUTDOWN " + mDevice.AUTO_SHUTDOWN);
        }
    }

}
