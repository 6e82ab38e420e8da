/*
 * Collects the second page of sign-up data and sends it to UsersManager.registerNewUser: first and
 * last name, a birth date picked from a dialog, a country chosen from a sorted spinner, and a
 * policy checkbox, along with the email and password handed in through setUsers. Text watchers and
 * the checkbox keep per-field length counters and a flag, and these enable the sign-up button only
 * when the first name, last name and birth date are non-empty and the box is checked. The tap
 * handler checks the network, reads the fields, validates them in a fixed order and registers the
 * user. As UsersManager's listener, the fragment then gets OnRegistrationSuccess, which logs in
 * automatically and shows a dialog that leads home, or OnRegistrationFailed, which shows the error
 * text. Typed data survives in two ways: a Bundle restored in onActivityCreated, and a Users
 * record written to PreferencesUtils in onPause and read back in onResume, which runs later and so
 * wins.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.apps.restapi.RESTAPI.Authentication.AuthenticationManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PreferencesUtils;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Implements UsersManager.UserManagerListener so that registration results reach this fragment.
 * The listener is attached in onActivityCreated and again in every onResume, and set to null in
 * onPause.
 */
public class UserSignUpDetailFragment extends Fragment implements UsersManager.UserManagerListener {

    //region Members
    private final String TAG = "AvatarConnect.UserSignUpDetailFragment";

    private Button mBtnSignUp;
    private EditText mEtFirstName;
    private EditText mEtLastName;
    private EditText mEtCountry;
    private EditText mEtBirthDate;
    private CheckBox mCbAgreement;
    private Calendar mMyCalendar;
    private TextView mTvErrorMsgFName;
    private TextView mTvErrorMsgLName;
    private TextView mTvErrorMsgDob;
    private TextView mTvErrorMsgCountry;
    private TextView mTvErrorMsgSignUp;
    /**
     * Mirrors the policy checkbox and is set only by its change listener. It is read when enabling
     * the button, on the sign-up tap and when saving the form in onPause.
     */
    private boolean mIsPolicyChecked = false;
    /**
     * mUserEmail and mUserPassword are what registerNewUser sends. They come from setUsers or,
     * when the fragment is recreated without setUsers, from the saved Bundle.
     */
    private String mUserEmail;
    private String mUserPassword;

    private AlertDialog mAlertDialog;
    /**
     * The mSave* fields are the copies written to the instance-state Bundle. They are refreshed by
     * setUsers, by each sign-up tap, by the Bundle restore and by the preferences load in
     * onResume, not on every keystroke.
     */
    private String mSaveEmail = "";
    private String mSavePassword = "";
    private String mSaveFirstName = "";
    private String mSaveLastName = "";
    private String mSaveDOB = "";
    private String mSaveCountry = "";
    /**
     * Text lengths kept by the TextWatchers. updateButtonState needs the first-name, last-name and
     * birth-date counts above zero before it enables the button.
     */
    private int mCountFName = 0;
    private int mCountLName = 0;
    private int mCountDOB = 0;
    private int mCountCountry = 0;
    /**
     * Policy-box state captured at the last sign-up tap or load. It is saved in the Bundle and
     * reapplied to the checkbox on restore.
     */
    private boolean mSaveIsPolicyCheck;
    private boolean mIsRegistrationSuccesful = false; // Determine if new user has successfully registered.

    /**
     * Built fresh in createCalender, which runs at the end of every onResume. The birth-date touch
     * handler passes it to the DatePickerDialog.
     */
    private DatePickerDialog.OnDateSetListener mDate;

    private UsersManager mUsersManager;
    private AuthenticationManager mAuthManager;

    /**
     * Country names and codes, in the order Utils.getCountry returns them. The code pairs them by
     * index, so the code for mArrayCountry.get(i) is mArrayCountryCode.get(i).
     */
    private ArrayList mArrayCountry = null;
    private ArrayList mArrayCountryCode = null;
    /**
     * Alphabetically sorted copy of the names. It backs the spinner, so spinner positions index
     * this list, not mArrayCountry.
     */
    private ArrayList mBackUpArrayCountry = null;
    private Spinner mCountrySpinner = null;
    private ArrayAdapter<String> mCountrySpinnerAdapter = null;
    /**
     * Code of the country last reported by the spinner's onItemSelected. It is empty until the
     * spinner reports a selection, and it is the country value sent on registration.
     */
    private String mSelectedCountryCode = "";

    private Map<String, String> mCountries;

    // Bottom Bar
    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;
    /**
     * The current blink animation, or null once it ends. blinkBottomBar1 ends a running one before
     * starting the next.
     */
    private AnimatorSet mBottomBarAnim1 = null;


    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is registered once per resume
     * and unregistered only when registered. Unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean mIsBroadcastListenerRegistered = false;


    // Save the user information
    private Users mNewUser;
    //endregion

    //region Return the layout for this fragment
    public UserSignUpDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates without attaching (false) because the fragment manager adds the returned view to
     * the container itself. Views are looked up later in onInitialize through getView(), so this
     * must have returned first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_user_signup_detail, container, false);
    }
    //endregion

    public Fragment setUsers(Users user, String email, String password) {
        // Meant to be called right after construction, before the fragment is shown, and returns
        // this so the call can be chained. The email and password are also copied into mSaveEmail
        // and mSavePassword, which feed the Bundle and the automatic login after registration.
        mNewUser = user;

        mUserEmail = email;
        mUserPassword = password;

        mSaveEmail = email;
        mSavePassword = password;

        return this;
    }

    //region onActivityCreated
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated");


        // The manager is obtained through getInstance. Registering this fragment as its listener
        // routes registration results to OnRegistrationSuccess and OnRegistrationFailed below.
        mUsersManager = UsersManager.getInstance(getActivity());
        if (mUsersManager != null)
            mUsersManager.setUserManagerListener(this);

        mAuthManager = AuthenticationManager.getInstance(getActivity());

        // Must run before setupCountrySpinner and the Bundle restore, because both use the views
        // it looks up. It works here because getView() already returns the view inflated in
        // onCreateView.
        onInitialize();

        // Add 3dots menu
        setHasOptionsMenu(true);

        // The country lists must exist before the spinner adapter is created over
        // mBackUpArrayCountry in the next step.
        getCountryList();

        setupCountrySpinner();

        // Runs only after recreation. Values set here can be overwritten in onResume when
        // PreferencesUtils still holds a saved user, since onResume runs later.
        if (savedInstanceState != null) {
            try {
                Log.d(TAG, "savedInstanceState not null");

                mSaveEmail = savedInstanceState.getString("mSaveEmail", null);
                mSavePassword = savedInstanceState.getString("mSavePassword", null);
                // A fragment recreated by the system has not had setUsers called, so the email and
                // password fall back to the Bundle copies.
                if (mUserEmail == null)
                    mUserEmail = mSaveEmail;
                if (mUserPassword == null)
                    mUserPassword = mSavePassword;
                mSaveFirstName = savedInstanceState.getString("mSaveFirstName", null);
                mSaveLastName = savedInstanceState.getString("mSaveLastName", null);
                mSaveDOB = savedInstanceState.getString("mSaveDOB", null);
                mSaveCountry = savedInstanceState.getString("mSaveCountry", null);
                mSaveIsPolicyCheck = savedInstanceState.getBoolean("mSaveIsPolicyCheck", false);

                // getString with a null default means a missing key leaves the field untouched
                // rather than clearing it. Setting text here fires the field's TextWatcher, so the
                // counters and button state follow the restored values.
                if (mSaveFirstName != null && mEtFirstName != null)
                    mEtFirstName.setText(mSaveFirstName);
                if (mSaveLastName != null && mEtLastName != null)
                    mEtLastName.setText(mSaveLastName);
                if (mSaveDOB != null && mEtBirthDate != null)
                    mEtBirthDate.setText(mSaveDOB);
                if (mSaveCountry != null && mEtCountry != null)
                    mEtCountry.setText(mSaveCountry);
                if (mCbAgreement != null)
                    mCbAgreement.setChecked(mSaveIsPolicyCheck);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion

    //region getCountryList
    private void getCountryList() {
        // Rebuilt on every call, from both onActivityCreated and onResume. If Utils.getCountry
        // throws, the catch keeps whichever lists were assigned before the failure.
        try {
            mArrayCountry = new ArrayList<>();
            mArrayCountryCode = new ArrayList<>();
            mBackUpArrayCountry = new ArrayList<>();

            // 1 returns the country codes, 0 the country names.
            mArrayCountryCode = new ArrayList<Object>(Utils.getCountry(1));
            mArrayCountry = new ArrayList<Object>(Utils.getCountry(0));
            mBackUpArrayCountry = new ArrayList<Object>(Utils.getCountry(0));

            // Sort in alphabet order
            Collections.sort(mBackUpArrayCountry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region createCalender
    private void createCalender() {
        // Create the Calendar object.
        mMyCalendar = Calendar.getInstance();

        // mMyCalendar is reset to the current time each time createCalender runs, so the picker
        // opens on today after every resume. The listener writes the chosen date into mMyCalendar
        // and rewrites the birth-date text. That fires the field's TextWatcher, which updates
        // mCountDOB and the button state.
        mDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, which matches Calendar.MONTH, so it is stored without
                // adjustment.
                mMyCalendar.set(Calendar.YEAR, year);
                mMyCalendar.set(Calendar.MONTH, monthOfYear);
                mMyCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateLabel();
            }
        };
    }
    //endregion

    //region updateLabel
    private void updateLabel() {
        // Locale.US keeps the output in Western digits whatever the device locale. For example,
        // year 1990, monthOfYear 4 and day 7 produce 1990-05-07, because Calendar months count
        // from 0.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        if (mEtBirthDate != null)
            mEtBirthDate.setText(sdf.format(mMyCalendar.getTime()));
    }
    //endregion

    //region onInitialize
    private void onInitialize() {
        // Looks up every view through getView(), so the fragment's view must already exist; it
        // runs from onActivityCreated and from each onResume. Any exception stops the remaining
        // wiring and is only printed. For example, a null checkbox throws at
        // setOnCheckedChangeListener, and the sign-up button and text watchers after it are not
        // wired.
        try {
            //get the UI element
            mEtFirstName = (EditText) getView().findViewById(R.id.et_signup_fname);
            mEtLastName = (EditText) getView().findViewById(R.id.et_signup_lname);
            mEtBirthDate = (EditText) getView().findViewById(R.id.et_signup_birthday);
            mEtCountry = (EditText) getView().findViewById(R.id.et_signup_country);
            mBtnSignUp = (Button) getView().findViewById(R.id.btn_signup);
            mCbAgreement = (CheckBox) getView().findViewById(R.id.cb_policy_agreement);
            mCountrySpinner = (Spinner) getView().findViewById(R.id.spinner_country_selection);

            mTvErrorMsgFName = (TextView) getView().findViewById(R.id.tv_error_msg_fname);
            mTvErrorMsgLName = (TextView) getView().findViewById(R.id.tv_error_msg_lname);
            mTvErrorMsgDob = (TextView) getView().findViewById(R.id.tv_error_msg_birthday);
            mTvErrorMsgCountry = (TextView) getView().findViewById(R.id.tv_error_msg_country);
            mTvErrorMsgSignUp = (TextView) getView().findViewById(R.id.tv_error_signup);

            // Bottom Bar 1
            mBottomBar1View = getView().findViewById(R.id.bottombar1);
            // Tapping the bar opens the system Wi-Fi settings. If no activity handles that intent,
            // the exception is caught and nothing happens.
            if (mBottomBar1View != null) {
                mBottomBar1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Open Wi-Fi settings.
                            Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(wifiSettingIntent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
            mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);

            // Update the Bottom Bar information.
            updateBottomBar();

            // The checkbox is the only source of mIsPolicyChecked. setChecked calls on the restore
            // paths fire this listener when they change the state, so the button follows restored
            // values too.
            mCbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsPolicyChecked = isChecked;
                    updateButtonState();
                }
            });

            if (mBtnSignUp != null) {
                mBtnSignUp.setOnClickListener(mOnClickListener);
                // Starts disabled; only updateButtonState enables it, once the required counters
                // and the policy flag are all set.
                mBtnSignUp.setEnabled(false);           // Disable the button by default.
            }
            if (mEtFirstName != null) {
                // Any edit first clears the red error mark and the error text. onTextChanged then
                // records the new full length, so deleting back to empty sets the count to 0 and
                // disables the button.
                mEtFirstName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Restore the EditText box (remove the red rectangle error box and text)
                        if (mEtFirstName != null)
                            mEtFirstName.setError(null);
                        if (mTvErrorMsgFName != null)
                            mTvErrorMsgFName.setText("");
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        mCountFName = s.length();
                        updateButtonState();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Only logs; unlike the later fields, gaining focus here does not check an earlier
                // field.
                mEtFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Log.d(TAG, "mEtFirstName " + hasFocus);
                        }
                    }
                });
            }
            if (mEtLastName != null) {
                mEtLastName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Restore the EditText box (remove the red rectangle error box and text)
                        if (mEtLastName != null)
                            mEtLastName.setError(null);
                        if (mTvErrorMsgLName != null)
                            mTvErrorMsgLName.setText("");
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        mCountLName = s.length();
                        updateButtonState();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // When the last name gains focus, the first name is checked with validateEditText.
                // Empty or whitespace-only text shows the require message on the first name;
                // anything else clears it.
                mEtLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Log.d(TAG, "mEtLastName " + hasFocus);

                            // Check that the previous EditText is not empty
                            if (validateEditText(mEtFirstName)) {
                                // Clear the text
                                if (mEtFirstName != null)
                                    mEtFirstName.setError(null);
                                if (mTvErrorMsgFName != null)
                                    mTvErrorMsgFName.setText("");
                            } else {
                                // Show the information
                                if (mEtFirstName != null)
                                    mEtFirstName.setError(getString(R.string.require));
                                if (mTvErrorMsgFName != null)
                                    mTvErrorMsgFName.setText(getString(R.string.require));
                            }
                        }
                    }
                });
            }
            if (mEtCountry != null) {
                mEtCountry.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Restore the EditText box (remove the red rectangle error box and text)
                        if (mEtCountry != null)
                            mEtCountry.setError(null);
                        if (mTvErrorMsgCountry != null)
                            mTvErrorMsgCountry.setText("");
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // count is the number of characters the edit inserted, not the total
                        // length. A deletion therefore records 0, and pasting three letters
                        // records 3.
                        mCountCountry = count;
                        updateButtonState();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // When the country field gains focus, the last name is checked the same way the
                // last-name field checks the first name.
                mEtCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Log.d(TAG, "mEtCountry " + hasFocus);

                            // Check that the previous EditText is not empty
                            if (validateEditText(mEtLastName)) {
                                // Clear the text
                                if (mEtLastName != null)
                                    mEtLastName.setError(null);
                                if (mTvErrorMsgLName != null)
                                    mTvErrorMsgLName.setText("");
                            } else {
                                // Show the information
                                if (mEtLastName != null)
                                    mEtLastName.setError(getString(R.string.require));
                                if (mTvErrorMsgLName != null)
                                    mTvErrorMsgLName.setText(getString(R.string.require));
                            }
                        }
                    }
                });
            }

            if (mEtBirthDate != null) {
                // This field gets its text from the date picker through updateLabel, or from
                // restored values. The touch listener below opens the picker.
                mEtBirthDate.setClickable(true);
                mEtBirthDate.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Restore the EditText box (remove the red rectangle error box and text)
                        if (mEtBirthDate != null)
                            mEtBirthDate.setError(null);
                        if (mTvErrorMsgDob != null)
                            mTvErrorMsgDob.setText("");

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // updateLabel and the restore paths set this text, so this is how the
                        // birth date counts toward enabling the button.
                        mCountDOB = s.length();
                        updateButtonState();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                mEtBirthDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Opens the picker on ACTION_UP only, so one tap opens one dialog rather
                        // than one per touch event. It starts at the date held in mMyCalendar,
                        // which is today unless a date was picked since the last resume.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Hide the keyboard.
                            Utils.hideKeyboard(getActivity(), getView());

                            // Show date dialog for birthday
                            Dialog dialog = new DatePickerDialog(getActivity(),
                                    mDate,
                                    mMyCalendar.get(Calendar.YEAR),
                                    mMyCalendar.get(Calendar.MONTH),
                                    mMyCalendar.get(Calendar.DAY_OF_MONTH)
                            );

                            DatePickerDialog pickerDialog = ((DatePickerDialog) dialog);
                            DatePicker picker = pickerDialog.getDatePicker();
                            // Limits the picker to the current moment or earlier, so a future
                            // birth date cannot be chosen.
                            picker.setMaxDate(System.currentTimeMillis());

                            pickerDialog.show();
                        }
                        // Returning false leaves the event to the EditText's own handling,
                        // including taking focus.
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region registerMainIntentReceiver.
    private void registerMainIntentReceiver() {
        // Register the broadcast receiver for WifiManager events.
        if (!mIsBroadcastListenerRegistered) {
            // Both actions lead the receiver to call updateBottomBar, so the bar tracks Wi-Fi
            // being switched on or off as well as connectivity changes.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);        // Use to determine if this is around and available.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);      // Used to determine if Wi-Fi is made available with/without Internet access.
            // Registered on the activity. unregisterMainIntentReceiver must unregister it through
            // the same activity in onPause.
            getActivity().registerReceiver(mBroadcastListener, intentFilter);
            mIsBroadcastListenerRegistered = true;
        }

        mIsBroadcastListenerRegistered = true;
    }
    //endregion

    //region unregisterMainIntentReceiver
    private void unregisterMainIntentReceiver() {
        // Checks the flag so that a pause without a matching registration does not call
        // unregisterReceiver on an unknown receiver.
        if (mIsBroadcastListenerRegistered)
            getActivity().unregisterReceiver(mBroadcastListener);
        mIsBroadcastListenerRegistered = false;
    }
    //endregion

    //region updateBottomBar.
    private void updateBottomBar() {
        Log.d(TAG, "updateBottomBar");
        // Only the visibility and text change here. The blink shown on an offline sign-up tap is
        // handled separately by blinkBottomBar1.
        if (!Utils.isNetworkAvailable(getActivity())) {
            if (mBottomBar1View != null) {
                mBottomBar1View.setVisibility(View.VISIBLE);
                mBottomBar1TextView.setText(R.string.no_internet_connection);
            }
            Log.d(TAG, "updateBottomBar network not available");
        } else {
            if (mBottomBar1View != null)
                mBottomBar1View.setVisibility(View.GONE);
            Log.d(TAG, "updateBottomBar networkavailable");
        }
    }
    //endregion

    //region blinkBottomBar1.
    private void blinkBottomBar1() {
        // Without the background view there is nothing to animate, so neither the animation nor
        // the sound runs.
        if (mBottomBar1Bg == null) {
            return;
        }

        // isStarted is available from API 14, where it also counts a set still waiting out its
        // start delay. Older versions fall back to isRunning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mBottomBarAnim1 != null && mBottomBarAnim1.isStarted()) {
                mBottomBarAnim1.end();
            }
        } else {
            if (mBottomBarAnim1 != null && mBottomBarAnim1.isRunning()) {
                mBottomBarAnim1.end();
            }
        }

        // A fresh set is inflated on each call. Ending the old one first fires its onAnimationEnd,
        // which nulls the field before it is reassigned here.
        mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);

        mBottomBarAnim1.setStartDelay(0);
        mBottomBarAnim1.setTarget(mBottomBar1Bg);
        mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field records that no blink is running, so the next call skips the
                // end() step.
                mBottomBarAnim1 = null;
            }
        });

        mBottomBarAnim1.start();

        // Play notification sound.
        Utils.playDefaultNotificationSound(getActivity());
    }
    //endregion

    //region updateButtonState
    private void updateButtonState() {
        // Country takes no part in this check; validateUserInformation covers it on the tap. For
        // example, with both names typed and a date picked but the box unchecked, the button stays
        // disabled until the box is checked.
        try {
            if (mBtnSignUp != null) {
                // Check if the first name, last name, and date of birth is valid.
                // If all are valid then we need to enable the button.
                if (mCountFName > 0 && mCountLName > 0 && mCountDOB > 0 && mIsPolicyChecked) {
                    mBtnSignUp.setEnabled(true);
                } else {
                    mBtnSignUp.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region validateEditText - Checks that there is no error in the input.
    private boolean validateEditText(EditText editText) {
        // Returns false for a null view, for text that is empty after trimming, and on any
        // exception. So "  " counts as empty, while " a " passes.
        if (editText == null)
            return false;

        try {
            String data = editText.getText().toString().trim();

            // Check that the text is not empty.
            if (data.equalsIgnoreCase("") || data.isEmpty() || data.length() == 0)
                return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    //endregion

    //region validateUserInformation - Checks that user information is not empty.
    private synchronized boolean validateUserInformation(String fname, String lname, String dob, String country,
                                                         boolean agreementChecked) {
        // Checks the fields in a fixed order (first name, last name, birth date, country code,
        // policy) and marks only the first one that fails. A form missing both names shows the
        // error on the first name only. Returns true when every check passes.
        boolean validated = false;

        try {
            // Check that the name is not empty
            if (fname == null || fname.isEmpty() || fname.equalsIgnoreCase("")) {

                // Both the EditText error mark and the error label are set only when the label
                // view exists; the same holds for each field below.
                if (mTvErrorMsgFName != null) {
                    // Show the error text of required field.
                    mTvErrorMsgFName.setText(getString(R.string.require));

                    // Show the error EditText box
                    if (mEtFirstName != null)
                        mEtFirstName.setError(getString(R.string.require));
                }
            } else if (lname == null || lname.isEmpty() || lname.equalsIgnoreCase("")) {

                if (mTvErrorMsgLName != null) {
                    // Show the error text of required field.
                    mTvErrorMsgLName.setText(getString(R.string.require));

                    // Show the error EditText box
                    if (mEtLastName != null)
                        mEtLastName.setError(getString(R.string.require));
                }
            } else if (dob == null || dob.isEmpty() || dob.equalsIgnoreCase("")) {
                if (mTvErrorMsgDob != null) {
                    // Show the error text of required field.
                    mTvErrorMsgDob.setText(getString(R.string.require));

                    // Show the error EditText box
                    if (mEtBirthDate != null)
                        mEtBirthDate.setError(getString(R.string.require));
                }
            } else if (country == null || country.isEmpty() || country.equalsIgnoreCase("")) {
                // The country value here is the spinner's country code, so this check fails while
                // no spinner item has been reported yet.
                if (mTvErrorMsgCountry != null) {
                    // Show the error text of required field.
                    mTvErrorMsgCountry.setText(getString(R.string.require));

                    // Show the error EditText box
                    if (mEtCountry != null)
                        mEtCountry.setError(getString(R.string.require));
                }
            } else if (!agreementChecked) {
                // A policy failure marks the checkbox itself; CheckBox inherits setError from
                // TextView.
                if (mCbAgreement != null)
                    mCbAgreement.setError(getString(R.string.require));
            } else {
                validated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return validated;
    }
    //endregion

    //region setupCountrySpinner
    private void setupCountrySpinner() {
        // Builds the adapter over the sorted names, wires the touch and selection listeners, then
        // preselects a country. It runs from onActivityCreated and from every onResume, and
        // replaces the adapter each time.
        try {
            if (mCountrySpinner == null) {
                return;
            }

            // Provide custom adapter to have control over the list
            mCountrySpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_spinner_view, android.R.id.text1, mBackUpArrayCountry) {
                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    if (view != null) {
                        TextView tv = (TextView) view.findViewById(android.R.id.text1);
                        if (tv != null) {
                            // The font size is read from a dimension resource in pixels, so
                            // COMPLEX_UNIT_PX applies it without scaling it again.
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                        }

                        // Hides the layout's icon in the closed spinner view.
                        ImageView icon = (ImageView) view.findViewById(R.id.spinner_icon);
                        if (icon != null)
                            icon.setVisibility(View.GONE);
                    }

                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    //  Get the dropdown view customize view
                    View view = super.getDropDownView(position, convertView, parent);

                    // Restyles a dropdown row only when the row view is itself a TextView:
                    // centered, highlighted on touch, light typeface, the same pixel size as the
                    // closed view, and a drop shadow.
                    if (view != null && (view instanceof TextView)) {
                        TextView tv = (TextView) view;
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tv.setBackgroundResource(R.drawable.list_item_highlight);
                        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                        tv.setShadowLayer(2, 0, 2, 0x80000000);
                    }

                    return view;
                }
            };

            // Rows in the open list come from this platform layout, which getDropDownView then
            // restyles.
            mCountrySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mCountrySpinner.setAdapter(mCountrySpinnerAdapter);

            // Listen to the event when the drop down menu is activated.
            mCountrySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hides the keyboard when the spinner is pressed. Returning false lets the
                    // spinner still open its list.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Hide the keyboard.
                        Utils.hideKeyboard(getActivity(), getView());
                    }

                    return false;
                }
            });

            mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Log.d(TAG, "[onItemSelected] " + parent.getItemAtPosition(position).toString() + " pos :" + String.valueOf(position));

                    // Spinner positions index the sorted list, so the chosen name is looked up in
                    // the unsorted list to find its code. Example: names [France, Brazil] with
                    // codes [FR, BR] sort to [Brazil, France]. Position 0 gives Brazil, which sits
                    // at index 1 of the unsorted list, so the code is BR.
                    if (mArrayCountryCode != null) {

                        int index = mArrayCountry.indexOf(mBackUpArrayCountry.get(position));
                        mSelectedCountryCode = mArrayCountryCode.get(index).toString();
                        String selectedCountry = mArrayCountry.get(index).toString();

                        Log.d(TAG, "mSelectedCountryCode " + mSelectedCountryCode);
                        Log.d(TAG, "mSelectedCountry " + selectedCountry);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Get the user country.
            String userCountryCode = Utils.getUserCountryBasedOnSimCard(getActivity());
            // The starting country comes from the SIM card's country code, converted to a country
            // name.
            String userCountry = Utils.getCountryNameBaseOnCountryCode(userCountryCode);
            // A country already chosen in the spinner is kept.
            int selectedIndex = mArrayCountryCode.indexOf(mSelectedCountryCode);
            if (selectedIndex >= 0)
                userCountry = mArrayCountry.get(selectedIndex).toString();

            Log.d(TAG, "countryCode : " + userCountryCode);
            Log.d(TAG, "countryName : " + userCountry);

            // Go through the list of countries.
            for (int x = 0; x < mBackUpArrayCountry.size(); x++) {
                if (userCountry.equalsIgnoreCase(mBackUpArrayCountry.get(x).toString())) {
                    // Set the selected country.
                    if (mCountrySpinner != null)
                        mCountrySpinner.setSelection(x);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region autoLoginForNewUser
    private void autoLoginForNewUser() {
        // Logs in with the mSave* copies of the email and password, which setUsers or the Bundle
        // restore filled. The login result goes to AuthenticationManager; this fragment has no
        // handler for it.
        try {
            if (mAuthManager != null) {
                mAuthManager.login(mSaveEmail, mSavePassword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region promptUserAccountCreated
    private void promptUserAccountCreated() {
        // Stored in mAlertDialog. Pressing OK calls MainActivity.goHome before dismissing, while
        // the back key closes the dialog without going home, because it is cancelable. Any failure
        // while building or showing it is printed and leaves the user on this screen.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String title = getResources().getString(R.string.account_created);
            String msg = getResources().getString(R.string.account_created_desc);

            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Go to the main screen.
                            MainActivity.goHome(getActivity());
                            dialog.dismiss();
                        }
                    }
            );
            // Show the dialog
            mAlertDialog = builder.create();
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Save the text data if user switches app
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the mSave* copies rather than reading the fields. Text typed since the last
        // sign-up tap or onResume load is therefore not part of the Bundle; onActivityCreated
        // reads these same keys back.
        savedInstanceState.putString("mSaveEmail", mSaveEmail);
        savedInstanceState.putString("mSavePassword", mSavePassword);
        savedInstanceState.putString("mSaveFirstName", mSaveFirstName);
        savedInstanceState.putString("mSaveLastName", mSaveLastName);
        savedInstanceState.putString("mSaveDOB", mSaveDOB);
        savedInstanceState.putString("mSaveCountry", mSaveCountry);
        savedInstanceState.putBoolean("mSaveIsPolicyCheck", mSaveIsPolicyCheck);

        Log.v(TAG, "[onSaveInstanceState]");

        super.onSaveInstanceState(savedInstanceState);
    }
    //endregion

    // region UI interaction

    //region onClickSignUpButton
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Attached to the sign-up button in onInitialize. The id check below ties the form
        // handling to that button.
        @Override
        public void onClick(View v) {
            try {

                // With no network, the tap only blinks the bottom bar and plays the sound; the
                // form is neither read nor validated.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    // Show the bottom bar to indicate that there is no network connection.
                    blinkBottomBar1();
                    return;
                }

                if (v.getId() == R.id.btn_signup) {
                    String fname = "";
                    String lname = "";
                    String dob = "";
                    String country = "";

                    // Get Firstname
                    if (mEtFirstName != null) {
                        // Clear the error prompt if user enter correctly this time
                        mEtFirstName.setError(null);

                        // The trimmed value is both what gets sent and what is stored in mSave*
                        // for the Bundle.
                        fname = mEtFirstName.getText().toString().trim();
                        mSaveFirstName = fname;
                    }

                    // Get Lastname
                    if (mEtLastName != null) {
                        // Clear the error prompt if user enter correctly this time
                        mEtLastName.setError(null);

                        lname = mEtLastName.getText().toString().trim();
                        mSaveLastName = lname;
                    }

                    // Get Date Of Birth.
                    // Clear the error prompt if user choose the date again
                    if (mEtBirthDate != null) {
                        // Clear the error prompt if user enter correctly this time
                        mEtBirthDate.setError(null);

                        dob = mEtBirthDate.getText().toString().trim();
                        mSaveDOB = dob;
                    }

                    // Get the country.
                    // Clear the error prompt if user choose the country again
                    if (mEtCountry != null) {
                        // Clear the error prompt if user enter correctly this time
                        mEtCountry.setError(null);

                        // This copy of the typed country text is overwritten just below, so
                        // mSaveCountry ends up holding the spinner code.
                        mSaveCountry = mEtCountry.getText().toString().trim();
                    }
                    // The country code selected in the spinner is what gets registered.
                    country = mSelectedCountryCode;
                    mSaveCountry = country;

                    // Clear any policy check error box, don't need to save this state.
                    if (mCbAgreement != null)
                        mCbAgreement.setError(null);

                    // Clear any error text.
                    if (mTvErrorMsgFName != null)
                        mTvErrorMsgFName.setText("");
                    if (mTvErrorMsgLName != null)
                        mTvErrorMsgLName.setText("");
                    if (mTvErrorMsgDob != null)
                        mTvErrorMsgDob.setText("");
                    if (mTvErrorMsgCountry != null)
                        mTvErrorMsgCountry.setText("");
                    // The general error from an earlier failed registration is cleared as well, so
                    // a new attempt starts with a blank label.
                    if (mTvErrorMsgSignUp != null)
                        mTvErrorMsgSignUp.setText("");

                    // Copied once, so validation, logging and mSaveIsPolicyCheck all see the same
                    // value.
                    boolean isPolicyChecked = mIsPolicyChecked;
                    // Save the policy check state for the action the user takes on the Sign Up Screen.
                    mSaveIsPolicyCheck = mIsPolicyChecked;

                    // Set as normal registration
                    String regSource = UsersManager.REGISTRATION_SOURCE;

                    Log.d(TAG, "fname " + fname);
                    Log.d(TAG, "lname " + lname);
                    Log.d(TAG, "mUserEmail " + mUserEmail);
                    Log.d(TAG, "dob " + dob);
                    Log.d(TAG, "country " + country);
                    Log.d(TAG, "isSubscribe " + true);
                    Log.d(TAG, "isPolicyChecked " + isPolicyChecked);
                    Log.d(TAG, "regSource " + regSource);
                    Log.d(TAG, "facebookID " + "");

                    // Validate the user information. If it is valid, register the new user.
                    if (validateUserInformation(fname, lname, dob, country, isPolicyChecked)) {

                        // Check if there is an Internet connection before continuing.
                        if (!Utils.isNetworkAvailable(getActivity())) {
                            if (mTvErrorMsgSignUp != null)
                                mTvErrorMsgSignUp.setText(getString(R.string.no_internet_connection));
                            return;
                        }

                        // createUser receives an id of 0, the trimmed names, mUserEmail, the
                        // birth-date text as shown, the spinner country code and mUserPassword,
                        // then true, the registration source and an empty string; the log lines
                        // above label these last values isSubscribe, regSource and facebookID. If
                        // onPause has cleared mUsersManager, the tap ends here.
                        if (mUsersManager != null) {
                            mUsersManager.registerNewUser(
                                    mUsersManager.createUser(
                                            0,
                                            fname,
                                            lname,
                                            mUserEmail,
                                            dob,
                                            country,
                                            mUserPassword,
                                            true,
                                            regSource,
                                            ""
                                    )
                            );
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //endregion

    //region onResume
    @Override
    public void onResume() {
        // Repeats the setup from onActivityCreated because onPause clears mUsersManager and
        // unregisters the receiver. Each resume therefore rewires the views and rebuilds the lists
        // and the spinner before refilling the form.
        super.onResume();

        Log.d(TAG, "onResume");

        onInitialize();

        registerMainIntentReceiver();

        mUsersManager = UsersManager.getInstance(getActivity());
        if (mUsersManager != null)
            mUsersManager.setUserManagerListener(this);

        mAuthManager = AuthenticationManager.getInstance(getActivity());

        getCountryList();

        setupCountrySpinner();

        Log.d(TAG, "getUserInformation ");
        // A Users record saved by onPause refills the form here. This fragment removes that record
        // from preferences after a successful registration.
        mNewUser = PreferencesUtils.getUserInformation(getActivity());

        try {
            if (mNewUser != null) {
                Log.d(TAG, "mNewUser not null");
                // The saved email replaces mSaveEmail, which the automatic login uses; mUserEmail,
                // which registration sends, is left as it was.
                mSaveEmail = mNewUser.email;
                mSaveFirstName = mNewUser.firstName;
                mSaveLastName = mNewUser.lastName;
                mSaveDOB = mNewUser.dateOfBirth;
                mSaveCountry = mNewUser.country;
                // wantsEmail carries the policy checkbox state, because onPause stores
                // mIsPolicyChecked in it.
                mSaveIsPolicyCheck = mNewUser.wantsEmail;

                if (mSaveFirstName != null && mEtFirstName != null)
                    mEtFirstName.setText(mSaveFirstName);
                if (mSaveLastName != null && mEtLastName != null)
                    mEtLastName.setText(mSaveLastName);
                if (mSaveDOB != null && mEtBirthDate != null)
                    mEtBirthDate.setText(mSaveDOB);
                // The country restored here is the text field's value, the same one onPause
                // stores, not the spinner code.
                if (mSaveCountry != null && mEtCountry != null)
                    mEtCountry.setText(mSaveCountry);
                if (mCbAgreement != null)
                    mCbAgreement.setChecked(mSaveIsPolicyCheck);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last, so the calendar and date listener exist before the birth-date field can be
        // touched after a resume. It also resets the picker's starting date to today.
        createCalender();
    }
    //endregion

    //region onPause
    @Override
    public void onPause() {
        super.onPause();

        // Paired with registerMainIntentReceiver in onResume.
        unregisterMainIntentReceiver();

        Log.d(TAG, "onPause");

        // From here until onResume sets the listener again, this fragment is no longer the
        // manager's listener.
        if (mUsersManager != null) {
            mUsersManager.setUserManagerListener(null);
            mUsersManager = null;
        }

        // Until registration succeeds, the form is saved to preferences on every pause, so
        // onResume can refill it; the email comes from mUserEmail and the policy state goes into
        // wantsEmail. Example: leaving the app with only a first name typed stores that name with
        // empty last-name, birth-date and country strings.
        if (!mIsRegistrationSuccesful) {
            Users user = new Users();

            Log.d(TAG, "mUserEmail " + mUserEmail);

            user.email = mUserEmail;

            if (mEtFirstName != null)
                user.firstName = mEtFirstName.getText().toString().trim();
            if (mEtLastName != null)
                user.lastName = mEtLastName.getText().toString().trim();
            if (mEtBirthDate != null)
                user.dateOfBirth = mEtBirthDate.getText().toString().trim();
            if (mEtCountry != null)
                user.country = mEtCountry.getText().toString().trim();
            user.wantsEmail = mIsPolicyChecked;

            Log.d(TAG, "setUserInformation ");
            PreferencesUtils.setUserInformation(getActivity(), user);
        }
    }
    //endregion

    //region onStop
    @Override
    public void onStop() {
        // onStop and onDestroy only log. Receiver and listener teardown happens in onPause.
        super.onStop();

        Log.d(TAG, "onStop");
    }
    //endregion

    //region onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
    }
    //endregion

    //endregion

    //region Broadcast Listener
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        // Both actions lead to the same updateBottomBar call. That method reads the current
        // network state itself rather than using the intent's extras.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // The Wi-Fi state changed
                Log.d(TAG, "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");

                updateBottomBar();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The network connectivity changed
                Log.d(TAG, "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");

                updateBottomBar();
            }
        }
    };
    //endregion

    //region UsersManager Listener
    @Override
    public void OnRegistrationSuccess(String successMsg, String userInfo) {
        Log.d(TAG, "OnRegistrationSuccess status " + successMsg + " msg " + userInfo);

        // The order matters here. The success flag is set first, so the onPause that follows
        // leaving this screen does not write the form back to preferences after
        // removeUserInformation has cleared it. Then the automatic login is started and the
        // account-created dialog is shown.
        try {
            // Determine that registration has been successful.
            mIsRegistrationSuccesful = true;

            // Since this is successful, we need to clear the user information.
            PreferencesUtils.removeUserInformation(getActivity());

            // Login the new user.
            autoLoginForNewUser();

            // Prompt user that the account has been created.
            promptUserAccountCreated();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnRegistrationFailed(String errorMsg) {
        Log.d(TAG, "OnRegistrationFailed " + errorMsg);

        // Clearing the flag keeps onPause saving the form, so the user's input survives for a
        // retry.
        mIsRegistrationSuccesful = false;

        // The message from UsersManager is shown as-is in the general sign-up label; the next
        // sign-up tap clears it.
        if (mTvErrorMsgSignUp != null)
            mTvErrorMsgSignUp.setText(errorMsg);
    }

    /**
     * The callbacks from here to the end only log or do nothing; among the listener callbacks,
     * this screen acts only on registration success and failure.
     */
    @Override
    public void OnRetrieveUserSuccess(Users users) {
        Log.d(TAG, "OnRetrieveUserSuccess");
    }

    @Override
    public void OnRetrieveUserFailed(String errorMsg) {
        Log.d(TAG, "OnRetrieveUserFailed");
    }

    @Override
    public void OnUpdateUserInfoSuccess(String successMsg) {
        Log.d(TAG, "OnUpdateUserInfoSuccess");
    }

    @Override
    public void OnUpdateUserInfoFailed(String errorMsg) {
        Log.d(TAG, "OnUpdateUserInfoFailed");
    }

    @Override
    public void OnHttpsError(int errorCode) {
        Log.d(TAG, "OnHttpsError");
    }

    @Override
    public void onLogoutSuccessful() {
        Log.d(TAG, "onLogoutSuccessful");
    }

    @Override
    public void onLogoutFailed(int errorCode) {
        Log.d(TAG, "onLogoutFailed");
    }

    @Override
    public void onRequestResetCodeSuccess() {

    }

    @Override
    public void onRequestResetCodeFailed(String errorMsg) {

    }

    @Override
    public void onResetPasswordSuccess() {

    }

    @Override
    public void onResetPasswordFailed(String errorMsg) {

    }

    @Override
    public void onValidateFBTokenSuccess() {

    }

    /**
     * Only logs the message; a token-validation failure changes nothing on this screen.
     */
    @Override
    public void onValidateFBTokenFailed(String errorMsg) {
        Log.d(TAG, "errorMsg " + errorMsg);
    }

    @Override
    public void onValidateGOOGLETokenSuccess() {

    }

    @Override
    public void onValidateGOOGLETokenFailed(String errorMsg) {

    }

    @Override
    public void onValidateUserEmailFailed(String errorMsg) {

    }
    //endregion
}
