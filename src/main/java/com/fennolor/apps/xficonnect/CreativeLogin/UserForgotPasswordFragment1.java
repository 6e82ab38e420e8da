/*
 * First step of a password reset: the entered email is checked locally and, if it passes, passed
 * to UsersManager.resetPassword, and then UserForgotPasswordFragment2 is pushed with that email. A
 * bottom bar appears whenever Utils reports no network, and tapping it opens the system Wi-Fi
 * settings. While the fragment is resumed, Wi-Fi state and connectivity broadcasts keep the bar
 * current. Pressing continue while offline blinks the bar and plays the notification sound instead
 * of submitting. Both onActivityCreated and onResume look up the views and set this fragment as
 * listener on AuthenticationManager and UsersManager, whose callbacks here are all empty.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.RESTAPI.Authentication.AuthenticationManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

public class UserForgotPasswordFragment1 extends Fragment implements AuthenticationManager.AuthenticationListener,
        UsersManager.UserManagerListener
{
    private final String TAG = "AvatarConnect.UserForgotPasswordFragment1";
    private EditText mEtEmail = null;
    private TextView mTvErrorMsg = null;
    private Button mBtnContinue = null;
    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;
    private UsersManager mUsersManager = null;
    private AnimatorSet mBottomBarAnim1 = null;
    private AuthenticationManager mAuthManager = null;
    /**
     * Guards the receiver so that it is registered on the activity once per resume and
     * unregistered only when registered. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    /**
     * Either broadcast action triggers a refresh of the bottom bar against the current network
     * state; any other action is ignored.
     */
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                Log.d(TAG, "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");
                updateBottomBar();
            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                Log.d(TAG, "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");
                updateBottomBar();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_forgot_password1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // init
        onInitialize();

        mAuthManager = AuthenticationManager.getInstance(getActivity());
        if (mAuthManager != null)
        {
            mAuthManager.setAuthListener(UserForgotPasswordFragment1.this);
        }

        mUsersManager = UsersManager.getInstance(getActivity());
        if (mUsersManager != null)
        {
            mUsersManager.setUserManagerListener(UserForgotPasswordFragment1.this);
        }
        setHasOptionsMenu(true);

    }

    /**
     * Reads views through getView(), so it must run after onCreateView has returned the layout. It
     * runs from both onActivityCreated and onResume, each time setting the click listeners again
     * and refreshing the bottom bar.
     */
    private void onInitialize()
    {
        mEtEmail = (EditText) getView().findViewById(R.id.et_forgot_password_email);
        mTvErrorMsg = (TextView) getView().findViewById(R.id.tv_error_msg_forgot_password);
        mBtnContinue = (Button) getView().findViewById(R.id.btn_continue);
        mBtnContinue.setOnClickListener(mOnClickListener);

        mBottomBar1View = getView().findViewById(R.id.bottombar1);
        if (mBottomBar1View != null)
        {
            mBottomBar1View.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Opens the system Wi-Fi settings screen. ActivityNotFoundException is
                        // caught and printed, so tapping the bar on a device without that screen
                        // does nothing.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);
        updateBottomBar();
    }

    /**
     * Registers on the activity rather than on the fragment, so the receiver must be unregistered
     * from the same activity in onPause.
     */
    private void registerMainIntentReceiver()
    {
        if (mIsBroadcastListenerRegistered == false)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mBroadcastListener,intentFilter);
            mIsBroadcastListenerRegistered = true;
        }
        mIsBroadcastListenerRegistered = true;

    }

    private void unregisterMainIntentReceiver()
    {
        if (mIsBroadcastListenerRegistered == true)
        {
            getActivity().unregisterReceiver(mBroadcastListener);
        }
        mIsBroadcastListenerRegistered = false;
    }

    private void updateBottomBar()
    {
        Log.d(TAG, "updateBottomBar");
        // Offline shows the bar with the no-internet text and online hides it. The text view is
        // assumed present whenever the bar view was found.
        if (Utils.isNetworkAvailable(getActivity()) == false)
        {
            if (mBottomBar1View != null)
            {
                mBottomBar1View.setVisibility(View.VISIBLE);
                mBottomBar1TextView.setText(R.string.no_internet_connection);
            }
            Log.d(TAG, "updateBottomBar network not available");
        }
        else
        {
            if (mBottomBar1View != null)
            {
                mBottomBar1View.setVisibility(View.GONE);
            }
            Log.d(TAG, "updateBottomBar networkavailable");
        }
    }

    /**
     * Ends any blink still in progress on the same background, then loads a fresh bottombar_blink
     * animator and targets it at the background. The end listener clears the field, so a later
     * call only ends an animation that is actually active. The default notification sound plays
     * together with the blink, and nothing happens if the background view was not found.
     */
    private void blinkBottomBar1()
    {
        if (mBottomBar1Bg != null)
        {
            // Animator.isStarted exists only from ICE_CREAM_SANDWICH on and also covers the
            // start-delay phase; older versions fall back to isRunning.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isStarted())
                {
                    mBottomBarAnim1.end();
                }
            }
            else
            {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isRunning())
                {
                    mBottomBarAnim1.end();
                }
            }

            mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            mBottomBarAnim1.setStartDelay(0);
            mBottomBarAnim1.setTarget(mBottomBar1Bg);
            mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clearing the field means the next blink sees no active set; calling end()
                    // above also triggers this.
                    mBottomBarAnim1 = null;
                }
            });
            mBottomBarAnim1.start();

            Utils.playDefaultNotificationSound(getActivity());
        }
    }

    /**
     * The network check comes first and applies to any view this listener is attached to; only the
     * continue button goes on to validation. The next screen is pushed straight after
     * resetPassword is called, without waiting for a reset callback, and it is pushed even when
     * mUsersManager is null. Exceptions are printed and swallowed, leaving the user on this
     * screen.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if (Utils.isNetworkAvailable(UserForgotPasswordFragment1.this.getActivity()) == false)
                {
                    blinkBottomBar1();
                }
                else
                {
                    if (v.getId() == R.id.btn_continue)
                    {
                        if (mTvErrorMsg != null)
                        {
                            // Clears the previous message and field error so that only the result
                            // of this attempt is shown.
                            mTvErrorMsg.setText("");
                        }
                        if (mEtEmail != null)
                        {
                            mEtEmail.setError(null);
                            String email = mEtEmail.getText().toString().trim();
                            if (validateEmail(email) == true)
                            {
                                if (mUsersManager != null)
                                {
                                    mUsersManager.resetPassword(email);

                                }
                                MainActivity.pushFragment(getActivity(), R.id.main_container, new UserForgotPasswordFragment2().setEmail(email),
                                        UserForgotPasswordFragment2.class.getName(),
                                        R.string.forgot_password);
                            }
                        }
                    }

                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Returns true only for a non-empty string that contains '@' and has a '.' at or after the
     * last '@'. On failure it writes the reason to the error text: invalid_email for a bad format,
     * or require for an empty input, which is also set as the field error only when the message
     * view exists. If the check throws, the exception is printed and the email is treated as
     * valid.
     */
    private synchronized boolean validateEmail(String email)
    {
        try
        {
            if (email != null && email.isEmpty() == false && email.equalsIgnoreCase("") == false)
            {
                if (email.contains("@") && email.indexOf('.', email.lastIndexOf('@')) >= 0)
                {
                    return true;
                }
                else
                {
                    if (mTvErrorMsg != null)
                    {
                        mTvErrorMsg.setText(getString(R.string.invalid_email));
                    }
                    return false;
                }
            }
            else
            {
                if (mTvErrorMsg != null)
                {
                    mTvErrorMsg.setText(getString(R.string.require));
                    if (mEtEmail != null)
                    {
                        mEtEmail.setError(getString(R.string.require));
                    }
                }
                return false;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Repeating the view setup on each resume means that returning from another screen, such
        // as Wi-Fi settings, shows the bar for the current network state.
        onInitialize();

        registerMainIntentReceiver();

        mAuthManager = AuthenticationManager.getInstance(getActivity());
        if (mAuthManager != null)
        {
            mAuthManager.setAuthListener(UserForgotPasswordFragment1.this);
        }
        mUsersManager = UsersManager.getInstance(getActivity());
        if (mUsersManager != null)
        {
            mUsersManager.setUserManagerListener(UserForgotPasswordFragment1.this);
        }

        // Hides the soft keyboard on every resume, so it is not left open from an earlier screen.
        Utils.hideKeyboard(getActivity(), getView());

        updateBottomBar();

    }

    public void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause");
        // Paired with registerMainIntentReceiver in onResume. Broadcasts sent while paused are
        // missed, which is why onResume refreshes the bar itself.
        unregisterMainIntentReceiver();

    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Every AuthenticationListener and UserManagerListener callback from here on is empty, so
     * reset and login results are not acted on in this fragment.
     */
    @Override
    public void OnHttpsError(int i)
    {

    }

    @Override
    public void OnRegistrationSuccess(String s, String s1)
    {

    }

    @Override
    public void OnRegistrationFailed(String s)
    {

    }

    @Override
    public void OnUpdateUserInfoSuccess(String s)
    {

    }

    @Override
    public void OnUpdateUserInfoFailed(String s)
    {

    }

    @Override
    public void OnRetrieveUserSuccess(Users users)
    {

    }

    @Override
    public void OnRetrieveUserFailed(String s)
    {

    }

    @Override
    public void onValidateUserEmailFailed(String s)
    {

    }

    @Override
    public void onRequestResetCodeSuccess()
    {

    }

    @Override
    public void onRequestResetCodeFailed(String s)
    {

    }

    @Override
    public void onResetPasswordSuccess()
    {

    }

    @Override
    public void onResetPasswordFailed(String s)
    {

    }

    @Override
    public void onPasswordChangeSuccess(String s)
    {

    }

    @Override
    public void onPasswordChangeFailed(int i, String s)
    {

    }

    @Override
    public void onValidateFBTokenSuccess()
    {

    }

    @Override
    public void onValidateFBTokenFailed(String s)
    {

    }

    @Override
    public void onValidateGOOGLETokenSuccess()
    {

    }

    @Override
    public void onValidateGOOGLETokenFailed(String s)
    {

    }

    @Override
    public void onLoginSuccessful()
    {

    }

    @Override
    public void onLoginFailed(int i, String s)
    {

    }

    @Override
    public void onLogoutSuccessful()
    {

    }

    @Override
    public void onLogoutFailed(int i)
    {

    }
}
