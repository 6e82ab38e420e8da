/*
 * Runs the first sign-up screen: it reads an email, a password and a confirmation, checks them
 * locally and, when all checks pass, puts the email and password into a Users object and pushes
 * the detail sign-up screen with it. A bottom bar shows a no-connection message while the network
 * is down. A broadcast receiver, registered in onResume and removed in onPause, refreshes that bar
 * when Wi-Fi or connectivity changes. Tapping Continue while offline only blinks the bar and plays
 * a sound. The fragment sets itself as the UsersManager listener, but every listener callback here
 * only logs or does nothing.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.CreativeRestAPIConstant;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

public class UserSignUpEmailFragment extends Fragment implements UsersManager.UserManagerListener {
	
    private final String TAG = "AvatarConnect.UserSignUpEmailFragment";

    private Button			  	mBtnContinue	  	  	  = null;
	private EditText	      	mEtSignupEmail            = null;
	private EditText	      	mEtSignupPassword         = null;
	private EditText	      	mEtSignupPasswordConfirm  = null;
	private TextView 			mTvErrorMsgEmail          = null;
    private TextView			mTvErrorMsgPassword       = null;
	private TextView 			mTvErrorMsgLogin   	 	  = null;
	private TextView 			mTvErrorMsgPasswordConfirm= null;
	/**
	 * Private and never reassigned in this class, so it stays false and both password fields stay
	 * masked; flipping it would switch both fields to visible text together.
	 */
	private static boolean      SHOW_PASSWORD       	= false;

    private View                mBottomBar1View           = null;
    private ImageView           mBottomBar1Bg             = null;
    private TextView            mBottomBar1TextView       = null;
    /**
     * Holds the blink animation only while it runs; its end listener sets this back to null, so a
     * non-null value means a blink may still be in progress.
     */
    private AnimatorSet 		mBottomBarAnim1           = null;
	
	private UsersManager 		mUsersManager	    	= null;
	/**
	 * Tracks registration so the receiver is never registered twice or unregistered when absent,
	 * since unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private boolean 			mIsBroadcastListenerRegistered = false;
    /**
     * Both handled actions lead to the same updateBottomBar call, so the bar follows any Wi-Fi
     * state or connectivity change while the receiver is registered; other actions are ignored.
     */
    private BroadcastReceiver 	mBroadcastListener 		= new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            	com.fennolor.apps.xficonnect.Log.d(TAG, "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");
            	updateBottomBar();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	com.fennolor.apps.xficonnect.Log.d(TAG, "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");
            	updateBottomBar();
            }
        }
    };
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after a
	 * configuration change or process restart.
	 */
	public UserSignUpEmailFragment(){
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_signup_email, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		com.fennolor.apps.xficonnect.Log.d(TAG, "onActivityCreated");
		// onPause drops this reference, which is why onResume fetches the manager again and sets
		// the listener a second time.
		mUsersManager = UsersManager.getInstance(getActivity());
		if (mUsersManager!= null) {
			mUsersManager.setUserManagerListener(this);
		}

		// Must run after the view exists, because every lookup goes through getView(); onResume
		// calls it again, which re-finds the views and re-attaches the listeners.
		onInitialize();
		
		setHasOptionsMenu(true);
	}
	
	private void onInitialize(){
		mBtnContinue 				=(Button)getView().findViewById(R.id.btn_continue);
		mEtSignupEmail 				= (EditText)getView().findViewById(R.id.et_signup_email);
		mEtSignupPassword 			= (EditText)getView().findViewById(R.id.et_signup_password);
		mEtSignupPasswordConfirm    = (EditText)getView().findViewById(R.id.et_signup_password_confirm);
		mTvErrorMsgEmail      		= (TextView)getView().findViewById(R.id.tv_error_msg_email);
        mTvErrorMsgPassword      	= (TextView)getView().findViewById(R.id.tv_error_msg_password);
		mTvErrorMsgLogin   			= (TextView)getView().findViewById(R.id.tv_error_signup);
		mTvErrorMsgPasswordConfirm  = (TextView)getView().findViewById(R.id.tv_error_msg_password_confirm);
		
		mBtnContinue.setOnClickListener(mOnClickListener);
		
		if (null != mEtSignupPassword) {
			// Input type combines the text class with a masked or visible variation, chosen by
			// SHOW_PASSWORD.
			mEtSignupPassword.setInputType(InputType.TYPE_CLASS_TEXT | (SHOW_PASSWORD ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
			// Changing the input type can move the cursor, so it is put back at the end of any
			// text already typed, for example text kept when the screen resumes.
			mEtSignupPassword.setSelection(mEtSignupPassword.getText().length());
		}
		if (null != mEtSignupPasswordConfirm) {
			mEtSignupPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | (!SHOW_PASSWORD ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
			mEtSignupPasswordConfirm.setSelection(mEtSignupPasswordConfirm.getText().length());
		}
		
        mBottomBar1View = getView().findViewById(R.id.bottombar1);
        // The bar opens the system Wi-Fi settings when tapped; the catch covers devices with no
        // activity for that intent, where the tap then does nothing.
        if (null != mBottomBar1View) {
            mBottomBar1View.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);
        // Sets the bar for the current network state at once, so a change that happened while the
        // receiver was unregistered is still shown on resume.
        updateBottomBar();
    }
	
	/**
	 * Called from onResume; together with unregisterMainIntentReceiver in onPause, this keeps the
	 * receiver active only while the fragment is in the foreground.
	 */
	private void registerMainIntentReceiver() {
    	if (!mIsBroadcastListenerRegistered) {
	    	IntentFilter intentFilter = new IntentFilter();
	    	intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        getActivity().registerReceiver(mBroadcastListener, intentFilter);
	        mIsBroadcastListenerRegistered = true;
    	}
    	mIsBroadcastListenerRegistered = true;
    }
    
    private void unregisterMainIntentReceiver() {
    	if (mIsBroadcastListenerRegistered) {
    		getActivity().unregisterReceiver(mBroadcastListener);
    	}
    	mIsBroadcastListenerRegistered = false;
    }
    
    private void updateBottomBar() {
        com.fennolor.apps.xficonnect.Log.d(TAG, "updateBottomBar");
        // The bar is shown with the no-internet text when the network check fails and hidden with
        // GONE otherwise, so it takes no layout space while online.
        boolean isNetworkAvailable = com.fennolor.apps.xficonnect.Utils.isNetworkAvailable(getActivity());
        
        if (!isNetworkAvailable){
        	if (null != mBottomBar1View) {
        		mBottomBar1View.setVisibility(View.VISIBLE);
                mBottomBar1TextView.setText(R.string.no_internet_connection);
        	}
	        com.fennolor.apps.xficonnect.Log.d(TAG, "updateBottomBar network not available");
        }else{
        	if (null != mBottomBar1View) {
                mBottomBar1View.setVisibility(View.GONE);
        	}
	        com.fennolor.apps.xficonnect.Log.d(TAG, "updateBottomBar networkavailable");
        }
    }
    
    /**
     * Restarts the blink from the beginning: any blink still in progress is ended first, then a
     * new AnimatorSet is loaded from the resource, aimed at the bar background and started, and a
     * notification sound plays. Nothing happens if the background view was not found.
     */
    private void blinkBottomBar1() {
        if (null != mBottomBar1Bg) {
            // isStarted exists only from API 14, so older versions fall back to isRunning when
            // deciding whether to end the previous blink.
            if (Build.VERSION.SDK_INT >= 14) {
                if ((null != mBottomBarAnim1) && (mBottomBarAnim1.isStarted())) {
                    mBottomBarAnim1.end();
                }
            } else {
                if ((null != mBottomBarAnim1) && (mBottomBarAnim1.isRunning())) {
                    mBottomBarAnim1.end();
                }
            }
            mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            mBottomBarAnim1.setStartDelay(0);
            mBottomBarAnim1.setTarget(mBottomBar1Bg);
            mBottomBarAnim1.addListener(new AnimatorListenerAdapter(){
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationEnd(Animator animation) {
                    mBottomBarAnim1 = null;
                }
            });
            mBottomBarAnim1.start();
            
            com.fennolor.apps.xficonnect.Utils.playDefaultNotificationSound(getActivity());
        }
    }
	
	View.OnClickListener mOnClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			try {
                // The network check comes before the view id is read, so while offline no input is
                // read or validated; the user only sees the bar blink.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    blinkBottomBar1();
                    return;
                }

				if (v.getId() == R.id.btn_continue){
					String email = "";
					String password = "";
					String password_confirm = "";
					
					// Each value is trimmed, so a field holding only spaces reaches validation as
					// empty and fails the required check.
					if (null != mEtSignupEmail) {
						mEtSignupEmail.setError(null);
						email = mEtSignupEmail.getText().toString().trim();
					}
					if (null != mEtSignupPassword) {
						mEtSignupPassword.setError(null);
						password = mEtSignupPassword.getText().toString().trim();
					}
					if (null != mEtSignupPasswordConfirm) {
						mEtSignupPasswordConfirm.setError(null);
						password_confirm = mEtSignupPasswordConfirm.getText().toString().trim();
					}
					// Messages from the previous tap are cleared first, so after validation only
					// the error for the current input is visible.
					if (null != mTvErrorMsgEmail) {
						mTvErrorMsgEmail.setText("");
					}
	                if (null != mTvErrorMsgPassword) {
	                    mTvErrorMsgPassword.setText("");
	                }
					if (null != mTvErrorMsgLogin){
						mTvErrorMsgLogin.setText("");
					}
					if (null != mTvErrorMsgPasswordConfirm) {
						mTvErrorMsgPasswordConfirm.setText("");
					}
					
					if (validateEmailAndPassword(email, password, password_confirm)){
						Users users = new Users();
						users.email = email;
						users.password = password;
						// On success the detail fragment receives the Users object and also the
						// raw email and password; its class name and a title resource go to
						// MainActivity.pushFragment with the main container id.
						MainActivity.pushFragment(getActivity(), R.id.main_container, new UserSignUpDetailFragment().setUsers(users, email, password), UserSignUpDetailFragment.class.getName(), R.string.account);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Checks run in a fixed order (email required, email format, password required, confirmation
	 * required, password length, match) and stop at the first failure, so each tap shows at most
	 * one error group. Any exception counts as failure.
	 */
	private synchronized boolean validateEmailAndPassword(String email, String password, String password_confirm) {
		try {
			if (email == null || email.isEmpty() || email.equalsIgnoreCase("")) {
				if (null != mTvErrorMsgEmail) {
					mTvErrorMsgEmail.setText(getString(R.string.require));
					if (null != mEtSignupEmail)
						mEtSignupEmail.setError(getString(R.string.require));
				}
				return false;
			}

			if (!email.contains("@") || email.indexOf('.', email.lastIndexOf('@')) < 0){
				if (null != mTvErrorMsgEmail) {
					mTvErrorMsgEmail.setText(getString(R.string.invalid_email));
				}
				return false;
			}

			if (password == null || password.isEmpty() || password.equalsIgnoreCase("")) {
				if (null != mTvErrorMsgPassword) {
					mTvErrorMsgPassword.setText(getString(R.string.require));
					if (null != mEtSignupPassword)
						mEtSignupPassword.setError(getString(R.string.require));
				}
				return false;
			}
			
			if (password_confirm == null || password_confirm.isEmpty() || password_confirm.equalsIgnoreCase("")) {
				if (null != mTvErrorMsgPasswordConfirm) {
					mTvErrorMsgPasswordConfirm.setText(getString(R.string.require));
					if (null != mEtSignupPasswordConfirm)
						mEtSignupPasswordConfirm.setError(getString(R.string.require));
				}
				return false;
			}
			
			// The minimum length comes from CreativeRestAPIConstant.PASSWORD_LENGTH and is
			// appended to the message, so the rule and its displayed number stay in step.
			if (password.length() < CreativeRestAPIConstant.PASSWORD_LENGTH){
				if (null != mTvErrorMsgPassword) {
					mTvErrorMsgPassword.setText(getString(R.string.minimum_password_length) + " " + String.valueOf(CreativeRestAPIConstant.PASSWORD_LENGTH));
				}
				return false;
			}
			
			// The comparison is exact and case-sensitive, run on the trimmed values; a mismatch
			// marks both password fields and the confirmation label.
			if(!password.equals(password_confirm)){
				if (null != mEtSignupPassword) {
					mEtSignupPassword.setError(getString(R.string.password_not_match));
				}
				if (null != mEtSignupPasswordConfirm) {
					mEtSignupPasswordConfirm.setError(getString(R.string.password_not_match));
				}
				if (null != mTvErrorMsgPasswordConfirm) {
					mTvErrorMsgPasswordConfirm.setText(getString(R.string.password_not_match));
				}
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		com.fennolor.apps.xficonnect.Log.d(TAG, "onResume");
		// Re-initializing here also re-runs updateBottomBar, so the bar shows the current network
		// state before any broadcast arrives.
		onInitialize();
		registerMainIntentReceiver();
		
		mUsersManager = UsersManager.getInstance(getActivity());
		if (mUsersManager!= null) {
			mUsersManager.setUserManagerListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.fennolor.apps.xficonnect.Log.d(TAG, "onPause");
		// Unregistering here matches the registration in onResume; the flag makes a repeated pause
		// harmless.
		unregisterMainIntentReceiver();

		if (mUsersManager!= null) {
			mUsersManager = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		com.fennolor.apps.xficonnect.Log.d(TAG, "onStop");
	}
	
	/**
	 * This callback and all the UsersManager callbacks below only log or are empty; this screen
	 * only validates input locally and leaves the next step to the detail fragment.
	 */
	@Override
	public void OnRegistrationSuccess(String UID, String Token) {
        com.fennolor.apps.xficonnect.Log.d(TAG, "OnRegistrationSuccess");
	}

	@Override
	public void OnRegistrationFailed(String ErrorMsg) {
        com.fennolor.apps.xficonnect.Log.d(TAG, "OnRegistrationFailed");
	}
	
	@Override
	public void OnRetrieveUserSuccess(Users users) {
        com.fennolor.apps.xficonnect.Log.d(TAG, "OnRetrieveUserSuccess");
	}

	@Override
	public void OnRetrieveUserFailed(String ErrorMsg) {
        com.fennolor.apps.xficonnect.Log.d(TAG, "OnRetrieveUserFailed");
	}

	@Override
	public void OnUpdateUserInfoSuccess(String msg) {
        com.fennolor.apps.xficonnect.Log.d(TAG, "OnUpdateUserInfoSuccess");
	}

	@Override
	public void OnUpdateUserInfoFailed(String ErrorMsg) {
        com.fennolor.apps.xficonnect.Log.d(TAG, "OnUpdateUserInfoFailed");
	}

	@Override
	public void OnHttpsError(int ErrorMsg) {
        com.fennolor.apps.xficonnect.Log.d(TAG, "OnHttpsError");
	}

	@Override
	public void onLogoutSuccessful() {
        com.fennolor.apps.xficonnect.Log.d(TAG, "onLogoutSuccessful");
	}

	@Override
	public void onValidateFBTokenSuccess() {}

	@Override
	public void onValidateFBTokenFailed(String ErrorMsg) {
		// The only callback here that logs the error text it receives; the others log just their
		// own name.
		com.fennolor.apps.xficonnect.Log.d(TAG, "errorMsg " + ErrorMsg);
	}

	@Override
	public void onValidateGOOGLETokenSuccess() {}

	@Override
	public void onValidateGOOGLETokenFailed(String errorMsg) {}

	@Override
	public void onValidateUserEmailFailed(String errorMsg) {}

	@Override
	public void onRequestResetCodeFailed(String errorMsg) {}

	@Override
	public void onLogoutFailed(int errorStatusCode) {
	    com.fennolor.apps.xficonnect.Log.d(TAG, "onLogoutFailed");
	}

	@Override
	public void onResetPasswordSuccess() {}

	@Override
	public void onResetPasswordFailed(String msg) {}

	@Override
	public void onRequestResetCodeSuccess() {}
}
