/*
 * Runs the sign-in landing screen, which offers Facebook sign-in, email sign-in and sign-up, and
 * shows a bottom bar while the device is offline. The Facebook path runs like this: clicking shows
 * a progress dialog, logs out, then signs in 500 ms later. A successful Facebook login sends the
 * token to UsersManager for validation. A "No customer found" reply registers the profile as a new
 * user, and either validation or registration success goes home. Listener registration with the
 * three singleton managers and the connectivity receiver is redone on every onResume and undone
 * (receiver only) on onPause.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Facebook.FacebookProfile;
import com.fennolor.apps.restapi.RESTAPI.Authentication.AuthenticationManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.LoginButton;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserLoginMainFragment extends Fragment implements AuthenticationManager.AuthenticationListener,
														       UsersManager.UserManagerListener,
														       FacebookManager.FacebookListener
														       {
	private final String TAG = "AvatarConnect.UserLoginMainFragment";
	private Button mBtnSignInWithFB = null;
	private Button mBtnSignInWithEmail = null;
	private Button mBtnSignUpAccount = null;
	/**
	 * Set by the caller through setIsFirstTime before the fragment is created. It only decides, in
	 * onActivityCreated, whether the skip menu is offered, and onPause clears it.
	 */
	private boolean mIsFirstTime = false;
	private MenuItem mMenuItem = null;
	private FacebookManager mFacebookManager;
	private LoginButton mFBLoginButton;
	private AuthenticationManager mAuthManager;
	private UsersManager mUsersManager;
	/**
	 * Token taken from the last successful Facebook login and sent for validation; it stays ""
	 * until then.
	 */
	private String mFBToken = "";
	/**
	 * Profile kept from onFacebookLoginSuccesful so that a later "No customer found" validation
	 * failure can register it without another Facebook round trip.
	 */
	private FacebookProfile mFacebookProfile = null;
	/**
	 * Progress dialog shown on Facebook sign-in; every callback that ends the flow dismisses it,
	 * so it must be created before the login starts.
	 */
	private ProgressDialog mDialog;
	
	private View mBottomBar1View = null;
	private ImageView mBottomBar1Bg = null;
	private TextView mBottomBar1TextView = null;
	/**
	 * Current blink animation; its end listener sets it back to null, so non-null means a blink
	 * may still be playing.
	 */
	private AnimatorSet mBottomBarAnim1 = null;

	/**
	 * Guards registerReceiver and unregisterReceiver so each is called at most once per
	 * resume/pause pair; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean mIsBroadcastListenerRegistered = false;
	
	public static final int MSG_REFRESH = 0;
    public static final int MESSAGE_COUNT = 2;
    
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {  
            switch( msg.what ) {
            	
            }
        }
    };
    
	/**
	 * Initializes the Facebook SDK only once per process, logging whether a still-valid access
	 * token already exists, then inflates the layout without attaching it to the container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if( !FacebookSdk.isInitialized() ) {
			FacebookSdk.sdkInitialize(getActivity().getApplicationContext(), new FacebookSdk.InitializeCallback() {
			    @Override
			    public void onInitialized() {
			        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
			        if( currentAccessToken != null && !currentAccessToken.isExpired() ) {
			        	Log.d(TAG, "is logged in");
			        } else {
			        	Log.d(TAG, "is not logged in");
			        }
			    }
			});
			AppEventsLogger.activateApp(getActivity());
		}
		            
		return inflater.inflate(R.layout.fragment_user_login_main_, container, false);
	}

	/**
	 * Returns this so the call can be chained onto construction.
	 */
	public Fragment setIsFirstTime(boolean isFirstTime) {
		mIsFirstTime = isFirstTime;
		return UserLoginMainFragment.this;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views can be looked up here because onCreateView has already returned the fragment's
		// view.
		onInitialize();
		
		if( mIsFirstTime ) {
			setHasOptionsMenu(true);
		} else {
			setHasOptionsMenu(false);
		}	
		
		// Registers as listener on the shared managers; the Facebook listener is only set in
		// onResume, which always follows.
		mAuthManager = AuthenticationManager.getInstance(getActivity());		
		if( mAuthManager != null ) {			
			mAuthManager.setAuthListener(UserLoginMainFragment.this);			
		}
		
		mUsersManager = UsersManager.getInstance(getActivity());		
		if( mUsersManager != null ) {			
			mUsersManager.setUserManagerListener(UserLoginMainFragment.this);			
		}	
		
		mFacebookManager = FacebookManager.getInstance(getActivity());		
	}
				
	
	/**
	 * Shared by the three buttons and the Facebook LoginButton. When offline, no click navigates;
	 * the bottom bar blinks instead.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			try {				
				if( Utils.isNetworkAvailable(getActivity()) ) {
					switch (v.getId()) {
		        	case R.id.button_facebook_login:
		        		Log.d(TAG, "button_facebook_login");
		        		try {
		        			if( mFacebookManager != null ) {
		        				
								// The dialog is created and shown before logout so it covers the
								// whole 500 ms gap and the Facebook round trip.
								mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true);
								mDialog.show();
		        				
		        				// The dialog is shown first. OnRegistrationSuccess and
		        				// onValidateFBTokenSuccess dismiss it just before going home, and
		        				// the Facebook login and token validation failures dismiss it. The
		        				// logout clears any current session, and sign-in follows 500 ms
		        				// later from the handler.
		        				mFacebookManager.logoutFacebook();
		        				
		        				// Sign in again shortly after the logout
		        				if (mHandler != null) {
    		                    	mHandler.postDelayed(new Runnable() {
		        				    public void run() {  
		        				    	mFacebookManager.signInWithFacebook(mFBLoginButton);
		        				    }    		
		        				}, 500);
		        				}
		        			}
		        		} catch (Exception e) {
							e.printStackTrace();
						}
		        		break;
		        	// Forwards to the Facebook LoginButton; because that button also uses this
		        	// listener, the click lands in the button_facebook_login case above.
		        	case R.id.btn_continue_fb:		        		
		        		Log.d(TAG, "mBtnSignInWithFB clicked");		        		
		        		if(mFBLoginButton!=null){
		        			mFBLoginButton.performClick();
		        		}
			            break;
		        	case R.id.btn_login_email:		        		
		        		Log.d(TAG, "mBtnSignInWithEmail clicked");		        		
		        		// Both email paths push a new fragment into main_container with its class
		        		// name as tag and a title string resource.
		        		MainActivity.pushFragment(UserLoginMainFragment.this.getActivity(), 
		        								  R.id.main_container, 
		        								  new UserLoginWithEmailFragment(), 
		        								  UserLoginWithEmailFragment.class.getName(), 
		        								  R.string.sign_in);
			            break;
		        	case R.id.btn_signup:		        		
		        		Log.d(TAG, "mBtnSignUpAccount clicked");		        		
		        		MainActivity.pushFragment(UserLoginMainFragment.this.getActivity(), 
												  R.id.main_container, 
												  new UserSignUpEmailFragment(), 
												  UserSignUpEmailFragment.class.getName(), 
												  R.string.sign_up);
			            break;
		        	default:
		        		break;
					}
				} else {
					// Offline: flashes the bar that updateBottomBar has already made visible and
					// plays the notification sound.
					blinkBottomBar1();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	};
	
	/**
	 * Any Wi-Fi state or connectivity change re-evaluates the offline bar; other actions are
	 * ignored.
	 */
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				Log.d(TAG, "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");
				updateBottomBar();
			} else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d(TAG, "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");
				updateBottomBar();
			}
		}
	};
	
	/**
	 * Called from onResume; the filter covers both actions the receiver handles.
	 */
	private void registerMainIntentReceiver() {
	    if( !mIsBroadcastListenerRegistered ){
	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	    	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    	getActivity().registerReceiver(mBroadcastListener, filter);
	    	mIsBroadcastListenerRegistered = true;
	    }	
		mIsBroadcastListenerRegistered = true;
	}
	/**
	 * Called from onPause, so the receiver only lives while the fragment is resumed.
	 */
	private void unregisterMainIntentReceiver() {
		if( mIsBroadcastListenerRegistered ) {
			getActivity().unregisterReceiver(mBroadcastListener);
		}
		mIsBroadcastListenerRegistered = false;
	}
	
	/**
	 * Runs on both onActivityCreated and onResume, so lookups and listeners are simply set again
	 * each time.
	 */
	private void onInitialize() {		
		// Looked up through the activity rather than getView, so it searches the whole activity's
		// view hierarchy.
		mFBLoginButton = (LoginButton) getActivity().findViewById(R.id.button_facebook_login);
		mBtnSignInWithFB = (Button) getView().findViewById(R.id.btn_continue_fb);
		mBtnSignInWithEmail = (Button) getView().findViewById(R.id.btn_login_email);
		mBtnSignUpAccount = (Button) getView().findViewById(R.id.btn_signup);		
		mBtnSignInWithFB.setOnClickListener(mOnClickListener);
		mBtnSignInWithEmail.setOnClickListener(mOnClickListener);
		mBtnSignUpAccount.setOnClickListener(mOnClickListener);	
		mFBLoginButton.setOnClickListener(mOnClickListener);
		
		mBottomBar1View = (View) getView().findViewById(R.id.bottombar1);
		if( mBottomBar1View != null ) {			
			// Tapping the offline bar opens the system Wi-Fi settings; if no activity handles that
			// intent the exception is only printed.
			mBottomBar1View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {					
					try {
						Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				        startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
				        anfe.printStackTrace();
				    }					
				}				
			});
		}		
		mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);	
		mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);		
		// Syncs the bar with the current network state at once instead of waiting for the first
		// broadcast.
		updateBottomBar();	
	}
	
	/**
	 * The offline bar is VISIBLE with the no-connection text when the network is down and GONE
	 * otherwise; a layout without the bar leaves only logging.
	 */
	private void updateBottomBar() {
		Log.d(TAG, "updateBottomBar");		
		if( !Utils.isNetworkAvailable(getActivity()) ) {
			if (mBottomBar1View != null) {
				mBottomBar1View.setVisibility(View.VISIBLE);
				mBottomBar1TextView.setText(R.string.no_internet_connection);
			}
			Log.d(TAG, "updateBottomBar network not available");
		} else {			
			if (mBottomBar1View != null) {
				mBottomBar1View.setVisibility(View.GONE);
			}
			Log.d(TAG, "updateBottomBar networkavailable");				
		}
	}

	/**
	 * Does nothing when the bar background view is missing. A blink already in progress is ended
	 * first, so rapid offline clicks restart the animation rather than overlap.
	 */
	private void blinkBottomBar1() {	
		if( mBottomBar1Bg != null ) {
			// On API 14 and later isStarted also covers the start delay; older levels check
			// isRunning.
			if (Build.VERSION.SDK_INT >= 14) {
				if( mBottomBarAnim1 != null && mBottomBarAnim1.isStarted() ) {
					mBottomBarAnim1.end();
				}
			} else {
				if( mBottomBarAnim1 != null && mBottomBarAnim1.isRunning() ) {
					mBottomBarAnim1.end();
				}
			}
			// A fresh AnimatorSet is inflated each time because the previous one has been ended
			// and its field cleared.
			mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
			mBottomBarAnim1.setStartDelay(0);
			mBottomBarAnim1.setTarget(mBottomBar1Bg);
			mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					// Clearing here also runs when end() is called above, just before the field is
					// reassigned.
					mBottomBarAnim1 = null;
				}
			});
			mBottomBarAnim1.start();		
			Utils.playDefaultNotificationSound(getActivity());
		}
	}
	
	
	
    /**
     * Only called when setHasOptionsMenu(true) was set, that is, on the first-time flow.
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){	    	
		super.onCreateOptionsMenu(menu, null);		
		inflater.inflate(R.menu.skip_menu, menu);
		try{
			// Keeps the first item of skip_menu; on an empty menu the exception is only printed.
			mMenuItem = menu.getItem(0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
    
    @Override
	public void onPrepareOptionsMenu(Menu menu) {    	
		super.onPrepareOptionsMenu(menu);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.skip_item) {			
			Log.d(TAG, "skip_item clicked ");
			try {				
				mMenuItem = item;
				// Skipping goes straight home without signing in.
				MainActivity.goHome(getActivity());	
			} catch(Exception ex) {
				ex.printStackTrace();
			}				
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Hands the Facebook login activity result to the SDK CallbackManager, which is how
	 * FacebookManager learns the outcome and calls onFacebookLoginSuccesful or
	 * onFacebookLoginFailed.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(TAG, "[onActivityResult]");
		try {
			if( mFacebookManager != null ) {
				CallbackManager callBackManager = mFacebookManager.getCallbackManager();
				if( callBackManager != null ) {
					callBackManager.onActivityResult(requestCode, resultCode, intent);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Re-attaches to the managers every time, since another screen may have replaced their single
	 * listener while this one was paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		onInitialize();
		
		registerMainIntentReceiver();
		
		mAuthManager = AuthenticationManager.getInstance(getActivity());		
		if( mAuthManager != null ) {			
			mAuthManager.setAuthListener(UserLoginMainFragment.this);			
		}
		
		mUsersManager = UsersManager.getInstance(getActivity());		
		if( mUsersManager != null ) {			
			mUsersManager.setUserManagerListener(UserLoginMainFragment.this);			
		}
		
		// Only here is the Facebook listener set, so Facebook callbacks reach this fragment once
		// it has resumed.
		mFacebookManager = FacebookManager.getInstance(getActivity());
		if( mFacebookManager != null ) {
			mFacebookManager.setFacebookListener(UserLoginMainFragment.this);
		}
		
		Utils.hideKeyboard(getActivity(), getView());
		updateBottomBar();
	}

	/**
	 * Builds a new account from the Facebook profile and registers it; the result comes back
	 * through OnRegistrationSuccess or OnRegistrationFailed. A null profile or missing
	 * UsersManager returns without calling either, so the dialog is not dismissed here.
	 */
	private void backgroundRegistrationForFB(FacebookProfile mFacebookProfile) {
		Log.d(TAG, "backgroundRegistrationForFB");
		
		if( mFacebookProfile == null ) { return; }

		String email = "";
		String firstName = "";
		String lastName = "";
		String dob = "";
		String country = "";
		String facebookid= "";
		String usersource = "";
		String notdisturb = "";
		
		try{
			if( mUsersManager != null ) {
				email = mFacebookProfile.email;
				firstName = mFacebookProfile.firstName;
				lastName = mFacebookProfile.lastName;
				dob = mFacebookProfile.dateOfBirth;
				country = mFacebookProfile.country;
				facebookid = mFacebookProfile.facebookid;
				usersource = UsersManager.REGISTRATION_SOURCE;
				notdisturb = UsersManager.UNKNOWN;
				
				if( dob == null 
						|| dob.equalsIgnoreCase("") ) {
					// Empty or missing birthday uses the manager's unknown value.
					dob = UsersManager.UNKNOWN_DOB;
				} else {
					// Facebook gives MM/dd/yyyy (or a part of it); the service takes yyyy-MM-dd.
					Date birthday = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(dob, new ParsePosition(0));
					// Example: "04/15/1990" becomes "1990-04-15"; "04/15" fails at the missing
					// year, parse returns null, and UNKNOWN_DOB is used.
					dob = birthday == null ? UsersManager.UNKNOWN_DOB : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday);
				}
				if( country == null 
						|| country.equalsIgnoreCase("") ) {
					country = UsersManager.UNKNOWN;
				}
				if( email == null 
						|| email.equalsIgnoreCase("") ) {
					email = UsersManager.UNKNOWN;
				}
				// Names may be empty but never null; email and country fall back to UNKNOWN
				// instead.
				if( firstName == null ) {
					firstName = "";
				}
				if( lastName == null ) {
					lastName = "";
				}
				
				// The country code passed to createUser comes from the SIM card lookup, not from
				// the Facebook profile.
				String countryCode = Utils.getUserCountryBasedOnSimCard(getActivity());
				
				// The account gets a random password, turned into a string, because Facebook users
				// sign in with their token, not a password.
				String password = String.valueOf(Utils.getRandom());
				Log.d(TAG, "randomPassword generated countryCode " + countryCode);
				
				Users mUserObj = mUsersManager.createUser(0,
						  firstName,
						  lastName,
						  email,
						  dob,
						  countryCode,
						  password, 
						  false,
						  usersource,
						  facebookid
						 );
				
				// Any exception from building or registering the user is only printed, leaving the
				// dialog open.
				mUsersManager.registerFacebookUser(mUserObj);

			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Clearing the flag means a later onActivityCreated on this instance no longer turns on
		// the skip menu.
		mIsFirstTime = false;
		
		unregisterMainIntentReceiver();		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * End of the new-user path: dismisses the dialog and goes home.
	 */
	@Override
	public void OnRegistrationSuccess(String userId, String message) {

		Log.d(TAG, "OnRegistrationSuccess");
		if (mDialog != null) {
			mDialog.dismiss();
		}
		MainActivity.goHome(getActivity());
	}

	/**
	 * Registration failed: the dialog is dismissed and the user stays on this screen.
	 */
	@Override
	public void OnRegistrationFailed(String message) {
		Log.d(TAG, "OnRegistrationFailed");
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void OnHttpsError(int responseCode) {
	}

	@Override
	public void OnRetrieveUserFailed(String error) {
	}

	@Override
	public void OnRetrieveUserSuccess(Users obj) {
	}



	@Override
	public void OnUpdateUserInfoFailed(String arg0) {
	}

	@Override
	public void OnUpdateUserInfoSuccess(String arg0) {
	}

	@Override
	public void onLoginFailed(int arg0, String arg1) {
	}

	@Override
	public void onLoginSuccessful() {
	}

	@Override
	public void onLogoutFailed(int arg0) {
	}

	@Override
	public void onLogoutSuccessful() {
	}

	@Override
	public void onPasswordChangeFailed(int arg0, String arg1) {
	}

	@Override
	public void onPasswordChangeSuccess(String arg0) {
	}

	@Override
	public void onRequestResetCodeFailed(String arg0) {
	}

	@Override
	public void onRequestResetCodeSuccess() {
	}

	@Override
	public void onResetPasswordFailed(String arg0) {
	}

	@Override
	public void onResetPasswordSuccess() {
	}

	@Override
	public void onValidateGOOGLETokenFailed(String arg0) {
	}

	@Override
	public void onValidateGOOGLETokenSuccess() {
	}

	@Override
	public void onValidateUserEmailFailed(String arg0) {
	}

	/**
	 * Existing account found for the Facebook ID: dismisses the dialog and goes home.
	 */
	@Override
	public void onValidateFBTokenSuccess() {
		
		Log.d(TAG, "onValidateFBTokenSuccess");
		if (mDialog != null) {
			mDialog.dismiss();
		}
		MainActivity.goHome(getActivity());		
	}

	/**
	 * The branch is picked by comparing the server message text, ignoring case. "No customer found
	 * with the specified Facebook ID" keeps the dialog open and registers the stored profile; any
	 * other message dismisses it.
	 */
	@Override
	public void onValidateFBTokenFailed(String arg0) {
		
		Log.d(TAG, "errorMsg " + arg0);
		if( arg0.equalsIgnoreCase("No customer found with the specified Facebook ID") ) {
			if( mFacebookProfile != null ) {
				backgroundRegistrationForFB(mFacebookProfile);
			}
		} else if( arg0.equalsIgnoreCase("Invalid or expired Facebook Token") ) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} else {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	@Override
	public void onFacebookLoginFailed() {
		Log.d(TAG, "onFacebookLoginFailed");
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Stores the token and profile, then asks the server whether an account exists for them; the
	 * reply arrives in onValidateFBTokenSuccess or onValidateFBTokenFailed.
	 */
	@Override
	public void onFacebookLoginSuccesful(FacebookProfile facebookProfile) {
		
		Log.d(TAG, "onFacebookLoginSuccesful");
		String fbToken = facebookProfile.getToken();
		mFBToken = fbToken;
		mFacebookProfile = facebookProfile;
		// A null token skips validation, so the dialog remains until another callback dismisses
		// it.
		if( mUsersManager != null && mFBToken != null ) {
			mUsersManager.validateFacebookToken(mFBToken);
		}
	}

	@Override
	public void onFacebookLogout() {
		Log.d(TAG, "onFacebookLogout");
	}

	@Override
	public void onFacebookTokenValidity(boolean arg0) {
		Log.d(TAG, "onFacebookTokenValidity");
	}

}
