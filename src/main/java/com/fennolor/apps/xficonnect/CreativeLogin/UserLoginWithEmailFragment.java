/*
 * Runs the email login screen: it reads the email and password fields, validates them locally and
 * passes them to AuthenticationManager, whose outcome arrives back through this fragment's
 * listener callbacks. A bottom bar shows a no-internet message while the device is offline and
 * opens Wi-Fi settings when tapped. A broadcast receiver, registered in onResume and unregistered
 * in onPause, refreshes that bar on Wi-Fi and connectivity changes. The auth listener is attached
 * in onActivityCreated and onResume and detached in onPause, so callbacks only reach a resumed
 * fragment.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.RESTAPI.Authentication.AuthenticationManager;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

public class UserLoginWithEmailFragment extends Fragment implements AuthenticationManager.AuthenticationListener {

	private final String TAG = "AvatarConnect.UserLoginWithEmailFragment";

	/**
	 * Minimum length of the trimmed password, enforced by validateEmailAndPassword.
	 */
	private static int PASSWORD_LENGTH = 8;
	/**
	 * Chooses between a visible and a masked password field in onInitialize; being static, it is
	 * shared by every instance.
	 */
	private static boolean SHOW_PASSWORD = false;

	private AuthenticationManager mAuthManager;
	private EditText mEtLoginEmail;
	private EditText mEtLoginPassword;
	private Button mBtnLogin;
	private TextView mTvErrorMsgEmail;
	private TextView mTvErrorMsgPassword;
	private TextView mTvErrorMsgLogin;
	private TextView mTvForgotPassword;

	private View mBottomBar1View = null;
	private ImageView mBottomBar1Bg = null;
	private TextView mBottomBar1TextView = null;
	/**
	 * Holds the blink animation in progress; onAnimationEnd resets it to null, so a non-null value
	 * means a blink may still be playing.
	 */
	private AnimatorSet mBottomBarAnim1 = null;

	/**
	 * Guards registerReceiver and unregisterReceiver so each is paired, because unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean mIsBroadcastListenerRegistered = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_login_email, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAuthManager = AuthenticationManager.getInstance(getActivity());
		if (mAuthManager != null) {
			mAuthManager.setAuthListener(this);
		}
		// Runs here because onInitialize needs getView(), which exists once onCreateView has
		// returned the inflated layout.
		onInitialize();
		setHasOptionsMenu(true);
	}

	/**
	 * Looks up the views, wires the click handlers and the password input type, and refreshes the
	 * bottom bar; onResume calls it again, so the views are looked up and wired each time the
	 * fragment resumes.
	 */
	private void onInitialize() {

		mBtnLogin = (Button) getView().findViewById(R.id.btn_login);
		mEtLoginEmail = (EditText) getView().findViewById(R.id.et_login_email);
		mEtLoginPassword = (EditText) getView().findViewById(R.id.et_login_password);

		mTvErrorMsgEmail = (TextView) getView().findViewById(R.id.tv_error_msg_email);
		mTvErrorMsgPassword = (TextView) getView().findViewById(R.id.tv_error_msg_password);
		mTvErrorMsgLogin = (TextView) getView().findViewById(R.id.tv_error_login);

		mTvForgotPassword = (TextView) getView().findViewById(R.id.tv_forgot_password);

		mBtnLogin.setOnClickListener(mOnClickListener);
		mTvForgotPassword.setOnClickListener(mOnClickListener);

		if (mEtLoginPassword != null) {
			// The variation flag is OR'd with TYPE_CLASS_TEXT because a variation only takes
			// effect together with its input class.
			mEtLoginPassword.setInputType(
					(SHOW_PASSWORD? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD: InputType.TYPE_TEXT_VARIATION_PASSWORD)|
							InputType.TYPE_CLASS_TEXT);
			// Puts the cursor after any existing text once the input type has been set.
			mEtLoginPassword.setSelection(mEtLoginPassword.getText().length());
		}

		mBottomBar1View = getView().findViewById(R.id.bottombar1);
		if (mBottomBar1View != null) {
			mBottomBar1View.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Opens the system Wi-Fi settings so the user can reconnect; the catch
						// covers devices with no activity for that action.
						Intent intentOpenBluetoothSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intentOpenBluetoothSettings);
					} catch(ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}

		mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
		mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);

		// update the bottom bar
		updateBottomBar();
	}

	/**
	 * One listener serves both the login button and the forgot-password link, choosing the action
	 * by view id.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.btn_login:
						// While offline no login is attempted; the bar blinks with a sound instead
						// and the fields are left untouched.
						if (!Utils.isNetworkAvailable(getActivity())) {
							blinkBottomBar1();
							return;
						}

						// Defaults to empty, so a missing view leads to a "required" error rather
						// than a null value.
						String strEmail = "";
						String strPassword = "";
						if (mEtLoginEmail!=null) {
							// Earlier errors are cleared first so that only failures from this
							// attempt are shown.
							mEtLoginEmail.setError(null);
							strEmail = mEtLoginEmail.getText().toString().trim();
						}
						if (mEtLoginPassword!=null) {
							mEtLoginPassword.setError(null);
							strPassword = mEtLoginPassword.getText().toString().trim();
						}
						if (mTvErrorMsgEmail != null) {
							mTvErrorMsgEmail.setText("");
						}
						if (mTvErrorMsgPassword != null) {
							mTvErrorMsgPassword.setText("");
						}
						if (mTvErrorMsgLogin!=null) {
							mTvErrorMsgLogin.setText("");
						}
						if (validateEmailAndPassword(strEmail, strPassword)) {
							if (mAuthManager != null) {
								// The result comes back through onLoginSuccessful or
								// onLoginFailed, not as a return value.
								mAuthManager.login(strEmail, strPassword);
							}
						}
						break;
					case R.id.tv_forgot_password:
						com.fennolor.apps.xficonnect.Log.d(TAG, "tv_forgot_password");
						MainActivity.pushFragment(getActivity(), R.id.main_container, new UserForgotPasswordFragment1(),
								UserForgotPasswordFragment1.class.getName(), R.string.forgot_password);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Either a Wi-Fi state change or a connectivity change simply re-evaluates the bottom bar.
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

    @SuppressLint("NewApi")
	private void registerMainIntentReceiver() {
		// Skips registering again when onResume runs while the receiver is already registered.
		if (!mIsBroadcastListenerRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getActivity().registerReceiver(mBroadcastListener, intentFilter);
			mIsBroadcastListenerRegistered = true;
		}
		mIsBroadcastListenerRegistered = true;
	}

    @SuppressLint("NewApi")
	private void unregisterMainIntentReceiver() {
		if (mIsBroadcastListenerRegistered) {
			getActivity().unregisterReceiver(mBroadcastListener);
		}
		mIsBroadcastListenerRegistered = false;
	}

	@SuppressLint("NewApi")
	private void updateBottomBar() {
		Log.d(TAG, "updateBottomBar");
		if (!Utils.isNetworkAvailable(getActivity())) {
			if (mBottomBar1View != null) {
				mBottomBar1View.setVisibility(View.VISIBLE);
				mBottomBar1TextView.setText(R.string.no_internet_connection);				
			}	
			Log.d(TAG, "updateBottomBar network not available");
		} else {
			if (mBottomBar1View!=null) {
				mBottomBar1View.setVisibility(View.GONE);
			}
			Log.d(TAG, "updateBottomBar networkavailable");
		}
	}
	
    @SuppressLint("NewApi")
	private void blinkBottomBar1() {
		if (mBottomBar1Bg != null) {
            // Uses isStarted on ICE_CREAM_SANDWICH and later, and isRunning on older versions.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            	if (mBottomBarAnim1!=null && mBottomBarAnim1.isStarted()) {
            		// end() fires onAnimationEnd, which nulls the field before the new set is
            		// assigned below, so the new reference is not lost.
            		mBottomBarAnim1.end();
            	}
            } else {
            	if (mBottomBarAnim1!=null && mBottomBarAnim1.isRunning()) {
            		mBottomBarAnim1.end();
            	}
            }
            mBottomBarAnim1 = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            // Clears any delay the animator resource may set, so the blink starts at once.
            mBottomBarAnim1.setStartDelay(0);
            mBottomBarAnim1.setTarget(mBottomBar1Bg);
            mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                	mBottomBarAnim1 = null;
                }
            });
            mBottomBarAnim1.start();
            
            Utils.playDefaultNotificationSound(getActivity());
		}
	}

	/**
	 * Checks stop at the first failure, with the email checked first, so a password error appears
	 * only once the email passes. The email must contain "@" and a "." after it. The trimmed password
	 * needs at least PASSWORD_LENGTH characters, so "abc1234" (7) is rejected and "abc12345" (8)
	 * is accepted.
	 */
	private synchronized boolean validateEmailAndPassword(String strEmail, String strPassword) {
		try {
			// An empty email puts "required" both on the error label and on the field itself.
			if (strEmail == null || strEmail.isEmpty() || strEmail.equalsIgnoreCase("")) {
				if (mTvErrorMsgEmail != null) {
					mTvErrorMsgEmail.setText(getString(R.string.require));
					if(mEtLoginEmail != null) {
						mEtLoginEmail.setError(getString(R.string.require));
					}
				}
				return false;
			} else if (!strEmail.contains("@") || !strEmail.substring(strEmail.indexOf("@")).contains(".")) {
				if (mTvErrorMsgEmail != null) {
		            mTvErrorMsgEmail.setText(getString(R.string.invalid_email));
				}
				return false;
			}

			if (strPassword == null || strPassword.isEmpty() || strPassword.equalsIgnoreCase("")) {
				if (mTvErrorMsgPassword != null) {
					mTvErrorMsgPassword.setText(getString(R.string.require));
					if (mEtLoginPassword != null) {
						mEtLoginPassword.setError(getString(R.string.require));
					}
				}
				return false;
			} else if(strPassword.length() < PASSWORD_LENGTH) {
				if (mTvErrorMsgPassword != null) {
					mTvErrorMsgPassword.setText(getString(R.string.invalid_password));
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		onInitialize();
		registerMainIntentReceiver();
		// The manager is fetched again because onPause set the reference to null.
		mAuthManager = AuthenticationManager.getInstance(getActivity());
		if (mAuthManager != null) {
			mAuthManager.setAuthListener(this);
		}
		updateBottomBar();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with registerMainIntentReceiver in onResume, so the receiver is only active while
		// the fragment is resumed.
		unregisterMainIntentReceiver();

		if (mAuthManager != null) {
			// Detaching the listener stops login results from reaching a paused fragment; onResume
			// attaches it again.
			mAuthManager.setAuthListener(null);
			mAuthManager = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPasswordChangeSuccess(String msg) {
		// not handled here
	}

	@Override
	public void onPasswordChangeFailed(int resCode, String resMsg) {
		// not handled here
	}

	@Override
	public void onLoginSuccessful() {
		if (null != mTvErrorMsgLogin) {
			mTvErrorMsgLogin.setText("");
		}
		Utils.hideKeyboard(getActivity(), getView());
		MainActivity.goHome(getActivity());
	}

	@Override
	public void onLoginFailed(int errorCode, String errorMessage) {
		if(mTvErrorMsgLogin != null) {
			mTvErrorMsgLogin.setText(getString(R.string.wrong_email_or_password));
		}
	}
}
