/*
 * Runs the second step of a password reset: the user types the reset code, a new password and its
 * confirmation, and after local checks the request goes to the users manager for the email given
 * through setEmail. The outcome comes back through listener callbacks. On success the fragment
 * logs in with the new password and, via the handler after a delay, shows a success dialog. On
 * failure the dialog offers to go back for a new code or to go home. Network state drives a bottom
 * bar: a receiver that is registered in onResume and unregistered in onPause keeps it current, and
 * clicks made while offline make it blink.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.CreativeRestAPIConstant;
import com.fennolor.apps.restapi.RESTAPI.Authentication.AuthenticationManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

/**
 * Registers itself with both managers, but only the two reset-password callbacks act; every other
 * callback in the class is empty.
 */
public class UserForgotPasswordFragment2 extends Fragment implements AuthenticationManager.AuthenticationListener, UsersManager.UserManagerListener {

    private final String TAG = "AvatarConnect.UserForgotPasswordFragment2";
    private AlertDialog mAlertDialog;

    private EditText mEtResetCode = null;
    private EditText mEtPassword = null;
    private EditText mEtPasswordConfirm = null;
    private Button mBtnConfirm = null;
    private TextView mTvErrorMsgCode = null;
    private TextView mTvErrorMsgPassword = null;
    private TextView mTvErrorMsgPasswordConfirm = null;
    private TextView mTvRecoveryDesc = null;
    /**
     * Starts empty, and validation rejects an empty email, so no reset request is sent until
     * setEmail has supplied a non-empty address.
     */
    private String mEmail = "";
    /**
     * Holds the password last sent in a reset request, so that onResetPasswordSuccess can log in
     * with it.
     */
    private String mPassword = "";

    private AuthenticationManager mAuthManager;
    private UsersManager mUsersManager;
    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;
    private AnimatorSet mBottomBarAnim1 = null;
    /**
     * Records whether the receiver is registered, so unregisterMainIntentReceiver only unregisters
     * after a matching register call.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    /**
     * Both Wi-Fi state changes and general connectivity changes lead to the same bottom bar
     * refresh.
     */
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.d(TAG, "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");
                updateBottomBar();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");
                updateBottomBar();
            }
        }
    };

    /**
     * Checks the network before anything else; an offline click only blinks the bar and sends
     * nothing. Only the reset button's id is handled.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                if (!Utils.isNetworkAvailable(getActivity())) {
                    blinkBottomBar1();
                } else {

                    switch (v.getId()) {

                        case R.id.btn_reset: {

                            // Trimming makes whitespace-only input count as empty for the required
                            // checks, and the password that gets sent and stored is the trimmed
                            // text.
                            String code = mEtResetCode.getText().toString().trim();
                            String password = mEtPassword.getText().toString().trim();
                            String passwordConfirm = mEtPasswordConfirm.getText().toString().trim();
                            if (validateCodeAndPassword(mEmail, code, password, passwordConfirm)) {
                                if (mUsersManager != null) {
                                    mUsersManager.updateResetPassword(mEmail, password, code);
                                    // Stored so the login after a successful reset uses the same
                                    // password that was submitted.
                                    mPassword = password;
                                    Log.d(TAG, " btn_reset mEmail " + mEmail);
                                }
                            }
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public static final int MESSAGE_COUNT = 1;
    public static final int MSG_PROMPT_ALERT_DIALOG = 0;

    /**
     * These values travel in msg.arg1 to promptPasswordUpdated and pick which dialog is built.
     */
    private static final int SUCCESS = 0;
    private static final int FAILED = 1;
    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment. Delayed prompts from the manager callbacks therefore run there.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_PROMPT_ALERT_DIALOG: {
                        int passwordUpdatedStatus = msg.arg1;
                        promptPasswordUpdated(passwordUpdatedStatus);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes attachToRoot as false because the fragment framework adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_user_forgot_password2, container, false);
    }

    /**
     * Returns this so the call can be chained on construction. It must run before onInitialize for
     * the description to include the email.
     */
    public Fragment setEmail(String email) {
        this.mEmail = email;
        Log.d(TAG, "mEmail " + mEmail);
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must follow onCreateView, because onInitialize looks up every widget through getView().
        onInitialize();

        // Makes this fragment the listener of the shared manager instances; onResume repeats this
        // step.
        mAuthManager = AuthenticationManager.getInstance(getActivity());
        if (mAuthManager != null)
            mAuthManager.setAuthListener(this);

        mUsersManager = UsersManager.getInstance(getActivity());
        if (mUsersManager != null)
            mUsersManager.setUserManagerListener(this);

        setHasOptionsMenu(true);

    }

    /**
     * Finds the widgets and attaches the reset click listener. It fills the description with the
     * email and wires the bottom bar to open Wi-Fi settings, then sets the bar to the current
     * network state. It runs from both onActivityCreated and onResume.
     */
    private void onInitialize() {

        mEtResetCode = (EditText) getView().findViewById(R.id.et_recovery_code);
        mEtPassword = (EditText) getView().findViewById(R.id.et_recovery_password);
        mEtPasswordConfirm = (EditText) getView().findViewById(R.id.et_recovery_password_confirm);

        mBtnConfirm = (Button) getView().findViewById(R.id.btn_reset);
        mTvErrorMsgCode = (TextView) getView().findViewById(R.id.tv_error_msg_recovery_code);
        mTvErrorMsgPassword = (TextView) getView().findViewById(R.id.tv_error_msg_recovery_password);
        mTvErrorMsgPasswordConfirm = (TextView) getView().findViewById(R.id.tv_error_msg_recovery_password_confirm);
        mTvRecoveryDesc = (TextView) getView().findViewById(R.id.tv_recovery_desc);

        mBtnConfirm.setOnClickListener(mOnClickListener);

        if (mTvRecoveryDesc != null && mEmail != null && !mEmail.equalsIgnoreCase("")) {
            // The email is passed as a format argument to the string resource. When the email is
            // empty this step is skipped and the layout's own text stays.
            String passwordRecoveryDesc = getResources().getString(R.string.forgot_password_recovery, mEmail);
            mTvRecoveryDesc.setText(passwordRecoveryDesc);
        }

        mBottomBar1View = (View) getView().findViewById(R.id.bottombar1);
        if (mBottomBar1View != null) {
            mBottomBar1View.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        // ActivityNotFoundException is caught in case no activity handles the
                        // Wi-Fi settings action.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);
        // Sets the initial state, since the receiver only reacts to later changes.
        updateBottomBar();

    }

    private void registerMainIntentReceiver() {
        // The flag check keeps a second onResume from registering the same receiver twice.
        if (mIsBroadcastListenerRegistered == false) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mBroadcastListener, intentFilter);
            mIsBroadcastListenerRegistered = true;
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered == true)
            getActivity().unregisterReceiver(mBroadcastListener);
        mIsBroadcastListenerRegistered = false;
    }

    private void updateBottomBar() {
        Log.d(TAG, "updateBottomBar");

        // While offline the bar is shown with the no-internet text; once online it is set to GONE
        // so it takes no layout space.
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

    /**
     * Restarts the blink from the beginning. Any animation still in progress is ended first, then
     * a fresh set is loaded, aimed at the bar background and started along with the default
     * notification sound.
     */
    private void blinkBottomBar1() {

        if (mBottomBar1Bg != null) {
            // Animator.isStarted exists only from API 14, so older versions fall back to isRunning
            // to detect an animation in progress.
            if (Build.VERSION.SDK_INT >= 14) {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isStarted()) {
                    mBottomBarAnim1.end();
                }
            } else {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isRunning()) {
                    mBottomBarAnim1.end();
                }
            }
            // The cast requires the bottombar_blink resource to define an animator set rather than
            // a single animator.
            mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            mBottomBarAnim1.setStartDelay(0);
            mBottomBarAnim1.setTarget(mBottomBar1Bg);
            mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the field when the animation ends, so the next blink finds nothing to
                    // end.
                    mBottomBarAnim1 = null;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            mBottomBarAnim1.start();
            Utils.playDefaultNotificationSound(getActivity());
        }

    }

    /**
     * Runs the checks in this order: email, code, password, confirmation, length, then match. The
     * first failure writes its error and returns false, and later checks do not run. For example,
     * code "123" with password "secret1" and confirmation "secret2" passes the required checks. If
     * the password meets the length rule, it then fails the match check, which marks both fields.
     */
    private synchronized boolean validateCodeAndPassword(String email, String code, String password, String passwordConfirm) {

        try {
            // A missing email fails without showing any message, because no field on this screen
            // holds it.
            if (email == null || email.isEmpty() || email.equalsIgnoreCase("")) {
                return false;
            }

            if (code == null || code.isEmpty() || code.equalsIgnoreCase("")) {

                if (mTvErrorMsgCode != null) {
                    mTvErrorMsgCode.setText(getString(R.string.require));
                    if (mEtResetCode != null)
                        mEtResetCode.setError(getString(R.string.require));
                }
                return false;
            }
            if (password == null || password.isEmpty() || password.equalsIgnoreCase("")) {
                if (mTvErrorMsgPassword != null) {
                    mTvErrorMsgPassword.setText(getString(R.string.require));
                    if (mEtPassword != null)
                        mEtPassword.setError(getString(R.string.require));
                }
                return false;
            }
            if (passwordConfirm == null || passwordConfirm.isEmpty() || passwordConfirm.equalsIgnoreCase("")) {
                if (mTvErrorMsgPasswordConfirm != null) {
                    mTvErrorMsgPasswordConfirm.setText(getString(R.string.require));
                    if (mEtPasswordConfirm != null)
                        mEtPasswordConfirm.setError(getString(R.string.require));
                }
                return false;
            }

            // Length is counted on the trimmed password, and this error appears only in the text
            // view, not as a field error.
            if (password.length() < CreativeRestAPIConstant.PASSWORD_LENGTH) {
                if (mTvErrorMsgPassword != null)
                    mTvErrorMsgPassword.setText(getString(R.string.minimum_password_length) + " " + String.valueOf(CreativeRestAPIConstant.PASSWORD_LENGTH));
                return false;
            }

            // The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match.
            if (!password.equals(passwordConfirm)) {
                if (mEtPassword != null)
                    mEtPassword.setError(getString(R.string.password_not_match));

                if (mEtPasswordConfirm != null)
                    mEtPasswordConfirm.setError(getString(R.string.password_not_match));

                if (mTvErrorMsgPasswordConfirm != null)
                    mTvErrorMsgPasswordConfirm.setText(getString(R.string.password_not_match));

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * On success, the Done button goes home. On failure, the resend button goes back to the
     * previous screen and Cancel goes home. Both dialogs can also be dismissed by back press,
     * because they are cancelable.
     */
    private void promptPasswordUpdated(int passwordUpdatedStatus) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (passwordUpdatedStatus == SUCCESS) {

                String title = getResources().getString(R.string.password_changed);
                String message = getResources().getString(R.string.password_changed_desc);

                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(true);

                builder.setPositiveButton(getResources().getString(R.string.done_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        MainActivity.goHome(getActivity());
                        dialog.dismiss();

                    }
                });

            } else if (passwordUpdatedStatus == FAILED) {

                String title = getResources().getString(R.string.invalid_code);
                String message = getResources().getString(R.string.password_changed_failed_desc);

                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(true);

                builder.setPositiveButton(getResources().getString(R.string.resend_code), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        MainActivity.goBack(getActivity());
                    }
                });

                builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.goHome(getActivity());
                        dialog.dismiss();
                    }
                });
            }

            // The dialog is kept in a field so it can be referred to after it is shown.
            mAlertDialog = builder.create();
            mAlertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each return to the foreground rebuilds the widget references, and registers the network
     * receiver and the manager listeners again. It then hides the keyboard.
     */
    @Override
    public void onResume() {
        super.onResume();

        onInitialize();

        registerMainIntentReceiver();

        mAuthManager = AuthenticationManager.getInstance(getActivity());
        if (mAuthManager != null)
            mAuthManager.setAuthListener(this);

        mUsersManager = UsersManager.getInstance(getActivity());
        if (mUsersManager != null)
            mUsersManager.setUserManagerListener(this);

        Utils.hideKeyboard(getActivity(), getView());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so network broadcasts reach this fragment only
        // while it is resumed.
        unregisterMainIntentReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Authentication callbacks other than the reset-password ones need no action on this screen.
     */
    @Override
    public void onLoginSuccessful() {

    }

    @Override
    public void onLoginFailed(int serverCode, String msg) {

    }

    @Override
    public void onLogoutSuccessful() {
    }

    @Override
    public void onLogoutFailed(int serverCode) {
    }

    @Override
    public void onRequestResetCodeSuccess() {
    }

    @Override
    public void onRequestResetCodeFailed(String response) {
    }

    @Override
    public void onPasswordChangeSuccess(String response) {
    }

    @Override
    public void onPasswordChangeFailed(int serverCode, String msg) {

    }

    @Override
    public void onValidateUserEmailFailed(String response) {

    }

    /**
     * First starts a login with the stored email and password. It then queues the success dialog
     * to appear after 1000 ms. Any pending prompt is removed first, so only one success prompt is
     * queued.
     */
    @Override
    public void onResetPasswordSuccess() {
        Log.d(TAG, "onResetPasswordSuccess");
        if (mAuthManager != null)
            mAuthManager.login(mEmail, mPassword);

        if (mHandler != null) {
            mHandler.removeMessages(MSG_PROMPT_ALERT_DIALOG);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROMPT_ALERT_DIALOG, SUCCESS, 0), 1000);
        }
    }

    /**
     * Queues the failure dialog after 500 ms. Unlike the success path, it does not remove earlier
     * pending prompts.
     */
    @Override
    public void onResetPasswordFailed(String response) {
        if (mHandler != null)
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROMPT_ALERT_DIALOG, FAILED, 0), 500);
    }

    @Override
    public void OnHttpsError(int responseCode) {
    }

    @Override
    public void onValidateFBTokenSuccess() {

    }

    @Override
    public void onValidateFBTokenFailed(String response) {

    }

    /**
     * User retrieval, registration and profile update results are not used by this screen.
     */
    @Override
    public void OnRetrieveUserSuccess(Users user) {

    }

    @Override
    public void OnRetrieveUserFailed(String response) {

    }

    @Override
    public void OnRegistrationSuccess(String response, String activationState) {

    }

    @Override
    public void OnRegistrationFailed(String response) {

    }

    @Override
    public void onValidateGOOGLETokenSuccess() {

    }

    @Override
    public void onValidateGOOGLETokenFailed(String response) {

    }

    @Override
    public void OnUpdateUserInfoSuccess(String response) {

    }

    @Override
    public void OnUpdateUserInfoFailed(String response) {

    }


}
