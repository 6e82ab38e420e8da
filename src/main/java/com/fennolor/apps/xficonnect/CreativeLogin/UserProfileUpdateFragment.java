/*
 * Shows one of four profile-edit panels, chosen by setUpdateType before the fragment is attached:
 * password, name, a country list, or date of birth. onActivityCreated binds the views and shows
 * the chosen panel, sets this fragment as listener on the authentication and users managers, loads
 * the active user, and builds the sorted country list and its RecyclerView. The update button
 * validates input and calls AuthenticationManager.updatePassword or
 * UsersManager.updateSelectiveUserInformation; results return through the listener callbacks,
 * which show dialogs or error text. Tapping a country row sends its code and goes back at once. A
 * receiver registered in onResume and unregistered in onPause keeps a no-connection bar in sync,
 * and while offline both the update button and the country rows blink that bar instead of acting.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.fennolor.apps.xficonnect.PreferencesUtils;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class UserProfileUpdateFragment extends Fragment implements AuthenticationManager.AuthenticationListener, UsersManager.UserManagerListener {

    private AlertDialog mAlertDialog;
    private final String TAG = "AvatarConnect.UserProfileUpdateFragment";
    private AuthenticationManager mAuthManager;
    private UsersManager mUsersManager;
    /**
     * User shown on screen: taken from UsersManager, falling back to stored preferences only in
     * onActivityCreated, and replaced whenever OnRetrieveUserSuccess delivers a fresh one.
     */
    private Users mUser = null;

	/**
	 * Values for mUpdateType; they pick which panel onInitialize shows and which branch the update
	 * button runs. Since mUpdateType starts at 0, the password panel is shown when setUpdateType
	 * is never called.
	 */
	public static final int UPDATE_PASSWORD = 0;
	public static final int UPDATE_NAME = 1;
	public static final int UPDATE_COUNTRY = 2;
	public static final int UPDATE_DOB = 3;
	
    private EditText mEtOldPassword = null;
    private EditText mEtNewPassword = null;
    private EditText mEtNewPasswordConfirm = null;
    private Button mBtnUpdate = null;
    
    /** Profile First & last Name part **/
    private EditText mEtFirstName = null;
    private EditText mEtLastName = null;
    
    private RecyclerView mGridView = null;
    private RecyclerViewAdapter mRecyclerViewAdapter = null;
    private Map<String, String> mCountries;
    /**
     * mArrayCountry (names) and mArrayCountryCode (codes) are read as parallel lists, so index i
     * in one matches index i in the other; mBackUpArrayCountry is a sorted copy of the names and
     * is what the grid displays.
     */
    private ArrayList mArrayCountry = null;
    private ArrayList mBackUpArrayCountry = null;
    private ArrayList mArrayCountryCode = null;
    private GridLayoutManager mGridLayoutMgr;
    /**
     * Row in the sorted list that is highlighted; set by refreshUI and by a row tap. A value of -1
     * (no match) leaves every row unhighlighted.
     */
    private int mPosition = 0;
    private String mSelectedCountryCode = "";
    
    private View mViewPassword = null;
    private View mViewName = null;
    private View mViewCountry = null;
    private View mViewDob = null;
	/**
	 * Set through setUpdateType; read by onInitialize to choose the visible panel and by the click
	 * handler to choose the action.
	 */
	private int mUpdateType = 0;
	
	private View mBottomBar1View = null;
	private ImageView mBottomBar1Bg = null;
	private TextView mBottomBar1TextView = null;
	/**
	 * Blink animation currently in flight, or null; the end listener resets it so a later blink
	 * only ends a set that is still active.
	 */
	private AnimatorSet mBottomBarAnim1 = null;
	   
	private TextView mTvErrorMsgFirstName;
	private TextView mTvErrorMsgLastName;
	private TextView mTvErrorMsgOldPassword;
	private TextView mTvErrorMsgPassword;
	private TextView mTvErrorMsgPasswordConfirm;
	private TextView mTvErrorMsgUpdatePassword;
	
	/**
	 * Stops the receiver being registered twice, and stops unregisterReceiver being called for a
	 * receiver that is not registered, which Android rejects with IllegalArgumentException.
	 */
	private boolean mIsBroadcastListenerRegistered = false;

	// Refreshes the no-connection bar whenever Wi-Fi or connectivity state changes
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_profile_update, container, false);
    }

    /**
     * Returns this so the call can be chained when the fragment is created. It has to run before
     * onActivityCreated, because that is when onInitialize reads the value to pick the panel.
     */
    public Fragment setUpdateType(int updateType) {
    	mUpdateType = updateType;
    	return this;
    }
    
    /**
     * onInitialize runs first because refreshUI writes into the views it looks up. refreshUI runs
     * before getCountryList here, so on this pass the country lists are still null and only the
     * name fields fill in; the country highlight comes from the refreshUI call in onResume, which
     * follows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInitialize();
        
        mAuthManager = AuthenticationManager.getInstance(getActivity());
        if (mAuthManager != null)
            mAuthManager.setAuthListener(this);
        mUsersManager = UsersManager.getInstance(getActivity());
        
        if (mUsersManager != null) {
            mUsersManager.setUserManagerListener(this);
            mUser = mUsersManager.getCurrentActiveUser();
            // Falls back to the user stored in preferences when the manager holds no active user.
            if (mUser == null)
            	mUser = PreferencesUtils.getActiveUserInformation(getActivity());
            refreshUI();
        }

        setHasOptionsMenu(true);
        getCountryList();
        constructRecyclerView();
    }

    /**
     * Looks views up through getView, so the view must already exist. Every panel and the update
     * button are hidden first, then only those matching mUpdateType are shown again. The country
     * and date-of-birth panels get no button, because a country is applied by tapping its row.
     * onResume also calls this method, so the visibility is reset on every resume.
     */
    private void onInitialize() {
        mGridView = (RecyclerView) getView().findViewById(R.id.selectiongrid);
         
        mViewPassword = getView().findViewById(R.id.view_password_change);
        mViewName = getView().findViewById(R.id.view_name_change);
        mViewCountry = getView().findViewById(R.id.view_country_change);
        mViewDob = getView().findViewById(R.id.view_dob_change);
        
        mEtOldPassword = (EditText) getView().findViewById(R.id.et_old_password);
        mEtNewPassword = (EditText) getView().findViewById(R.id.et_new_password);
        mEtNewPasswordConfirm = (EditText) getView().findViewById(R.id.et_new_password_confirm);
        mBtnUpdate = (Button) getView().findViewById(R.id.btn_update_profile);

        mTvErrorMsgOldPassword = (TextView) getView().findViewById(R.id.tv_error_msg_old_password);
        mTvErrorMsgPassword = (TextView) getView().findViewById(R.id.tv_error_msg_password);
        mTvErrorMsgPasswordConfirm = (TextView) getView().findViewById(R.id.tv_error_msg_password_confirm);
        mTvErrorMsgUpdatePassword = (TextView) getView().findViewById(R.id.tv_error_update_password);
        
        mEtFirstName = (EditText) getView().findViewById(R.id.et_first_name);
        mEtLastName = (EditText) getView().findViewById(R.id.et_last_name);
        
        mTvErrorMsgFirstName = (TextView) getView().findViewById(R.id.tv_error_msg_first_name);
        mTvErrorMsgLastName = (TextView) getView().findViewById(R.id.tv_error_msg_last_name);
        
        mBtnUpdate.setOnClickListener(mOnClickListener);

        if (mBtnUpdate != null)
        	mBtnUpdate.setVisibility(View.GONE);
        
        if (mViewPassword != null)
        	mViewPassword.setVisibility(View.GONE);
        if (mViewName != null)
        	mViewName.setVisibility(View.GONE);
        if (mViewCountry != null)
        	mViewCountry.setVisibility(View.GONE);
        if (mViewDob != null)
        	mViewDob.setVisibility(View.GONE);
        
        // Example: mUpdateType 1 (UPDATE_NAME) shows the name panel and the button, while the
        // password, country and date-of-birth panels stay GONE. Any unknown value leaves
        // everything hidden.
        switch(mUpdateType) {
		case UPDATE_PASSWORD:
        	if (mViewPassword != null)
        		mViewPassword.setVisibility(View.VISIBLE);
        	if (mBtnUpdate != null)
        		mBtnUpdate.setVisibility(View.VISIBLE);
			break;
		case UPDATE_NAME:
        	if (mViewName != null)
        		mViewName.setVisibility(View.VISIBLE);
        	if (mBtnUpdate != null)
        		mBtnUpdate.setVisibility(View.VISIBLE);
			break;
		case UPDATE_COUNTRY:
        	if (mViewCountry != null)
        		mViewCountry.setVisibility(View.VISIBLE);
			break;
		case UPDATE_DOB:
        	if (mViewDob != null)
        		mViewDob.setVisibility(View.VISIBLE);
			break;
		default:
			break;

        }
        
        // Tapping the no-connection bar opens the system Wi-Fi settings. ActivityNotFoundException
        // is caught for devices where nothing handles that intent.
        mBottomBar1View = getView().findViewById(R.id.bottombar1);
        if (mBottomBar1View != null) {
        	mBottomBar1View.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Go to Wifi settings
					try {
						Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
        }
        
        mBottomBar1Bg = (ImageView)getView().findViewById(R.id.bottombar1_bg);
        mBottomBar1TextView = (TextView)getView().findViewById(R.id.bottombar1_text);
        
        // Sets the bar right away, so an offline state shows without waiting for the first
        // broadcast.
        updateBottomBar();
    }

    /**
     * Both Wi-Fi state and connectivity broadcasts lead to updateBottomBar. The flag makes
     * repeated calls from onResume harmless.
     */
    private void registerMainIntentReceiver() {
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mBroadcastListener, filter);
            mIsBroadcastListenerRegistered = true;
        }
        mIsBroadcastListenerRegistered = true;
    }

    /**
     * The flag is cleared even when nothing was registered, so the next onResume registers again.
     */
    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mBroadcastListener);
        }
        mIsBroadcastListenerRegistered = false;
    }	
    
    /**
     * Shows the bar with the no-internet text when Utils.isNetworkAvailable reports false, and
     * hides it otherwise. Only the bar view is null-checked, because the text view sits inside it.
     */
    private void updateBottomBar() {
    	Log.d(TAG, "updateBottomBar");
    	if (!Utils.isNetworkAvailable(getActivity())) {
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
     * Ends any blink still active so two animator sets don't drive the same background at once.
     * Animator.isStarted exists only from API 14 (which also covers the start-delay period), so
     * older devices fall back to isRunning. A fresh set is inflated for each blink, aimed at the
     * background image, and the default notification sound is played with it.
     */
    private void blinkBottomBar1() {
	    if (mBottomBar1Bg != null) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            if (mBottomBarAnim1 != null && mBottomBarAnim1.isStarted()) {
	                mBottomBarAnim1.end();
	            }
	        } else {
	            if (mBottomBarAnim1 != null && mBottomBarAnim1.isRunning()) {
	                mBottomBarAnim1.end();
	            }
	        }
	        mBottomBarAnim1 =(AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
	        mBottomBarAnim1.setStartDelay(0);
	        mBottomBarAnim1.setTarget(mBottomBar1Bg);
	        mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationStart(Animator animator) {
	            }
	
	            @Override
	            public void onAnimationEnd(Animator animator) {
	                mBottomBarAnim1 = null;
	            }
	        });
	        mBottomBarAnim1.start();
			Utils.playDefaultNotificationSound(getActivity());
	    }
    }
    
	/**
	 * Utils.getCountry(1) fills the code list and getCountry(0) the name list, and a sorted copy
	 * of the names becomes the display list. If a call throws, the empty lists created first stay
	 * in place, so the later null checks still pass and indexOf simply returns -1.
	 */
	private void getCountryList() {
		try {
			mArrayCountry = new ArrayList();
			mArrayCountryCode = new ArrayList();
			mBackUpArrayCountry = new ArrayList();
			mArrayCountryCode = new ArrayList(Utils.getCountry(1));
			mArrayCountry = new ArrayList(Utils.getCountry(0));
			mBackUpArrayCountry = new ArrayList(Utils.getCountry(0));
			Collections.sort(mBackUpArrayCountry);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}    

	/**
	 * A one-column grid in which every item spans one cell, so it lays out as a plain vertical
	 * list. The adapter reads the fragment's lists and mPosition directly, so no data is passed to
	 * it.
	 */
	private void constructRecyclerView() {
    	try {
    		mGridLayoutMgr = new GridLayoutManager(getContext(), 1);
        mGridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
            	return 1;
            }
        });
	    	if (mGridView != null) {
	    		mGridView.setHasFixedSize(true);
	    		mGridView.setLayoutManager(mGridLayoutMgr);
	    		mRecyclerViewAdapter = new RecyclerViewAdapter(getActivity());
	    		mGridView.setAdapter(mRecyclerViewAdapter);
	    		mRecyclerViewAdapter.notifyDataSetChanged();
	    	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Fills the name fields, then finds the user's country row in three steps: the position of the
     * code in the code list, the name at that position, then that name's position in the sorted
     * list. Example: the code sits at index 0, mArrayCountry.get(0) is "Zeta", and the sorted list
     * is ["Alpha","Mid","Zeta"], so index2 is 2 and row 2 is highlighted.
     */
    private void refreshUI() {
        Log.d(TAG, "refreshUI");
        try {
            if (mUser != null) {
            	/** Profile Name Part **/
                if (mEtFirstName != null)
                	mEtFirstName.setText(mUser.firstName.toString());
            	if (mEtLastName != null)
            		mEtLastName.setText(mUser.lastName.toString());

            	
            	/** Profile Country Part **/
                	if (mArrayCountryCode != null && mBackUpArrayCountry != null  && mArrayCountry != null)
					{
                		int index = mArrayCountryCode.indexOf(mUser.country);
                		int index2 = index >= 0 ? mBackUpArrayCountry.indexOf(mArrayCountry.get(index)) : -1;
                		Log.d(TAG, "index " + index + " index2 " + index2);
                		// When the user's code is missing or unknown, the same lookup runs on the
                		// country taken from the SIM card; if that fails too, mPosition ends up as
                		// -1.
                		if (index2 == -1) {
                			String country = Utils.getUserCountryBasedOnSimCard(getActivity());
                			int codeIndex = mArrayCountryCode.indexOf(country);
                			index2 = codeIndex >= 0 ? mBackUpArrayCountry.indexOf(mArrayCountry.get(codeIndex)) : -1;
                    	}
                		mPosition = index2;
                		if (mRecyclerViewAdapter != null) {
                			mRecyclerViewAdapter.notifyDataSetChanged();
                			if (mGridLayoutMgr != null)
                				mGridLayoutMgr.scrollToPositionWithOffset(mPosition, (int) Utils.DIP(30.0F));
                		}
					}
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }    
    
    /**
     * Checks run in order and stop at the first failure, so only one error message shows at a
     * time. Fields must be non-empty, and both new fields must be at least PASSWORD_LENGTH
     * characters. The new password and its confirmation are compared with equals, so they must
     * match exactly, including letter case.
     */
    private boolean validatePassword(String oldPassword, String newPassword, String newPasswordConfirm) {
        try {
            // Each required-field failure writes the message into the field's label and also marks
            // the field itself with setError; setError runs only when the label exists.
            if (oldPassword == null || oldPassword.isEmpty() || oldPassword.equalsIgnoreCase("")) {
	    			if (mTvErrorMsgOldPassword != null)
	    			{
	    				mTvErrorMsgOldPassword.setText(getString(R.string.require));
	    				if (mEtOldPassword != null) {
	    					mEtOldPassword.setError(getString(R.string.require));
	    				}
	    			}
	                return false;
            } else if (newPassword == null || newPassword.isEmpty() || newPassword.equalsIgnoreCase("")) {
	    			if (mTvErrorMsgPassword != null)
	    			{
	    				mTvErrorMsgPassword.setText(getString(R.string.require));
	    				if (mEtNewPassword != null) {
	    					mEtNewPassword.setError(getString(R.string.require));
	    				}
	    			}	                	
	            	return false;
            } else if (newPasswordConfirm == null || newPasswordConfirm.isEmpty() || newPasswordConfirm.equalsIgnoreCase("")) {
	    			if (mTvErrorMsgPasswordConfirm != null)
	    			{
	    				mTvErrorMsgPasswordConfirm.setText(getString(R.string.require));
	    				if (mEtNewPasswordConfirm != null) {
	    					mEtNewPasswordConfirm.setError(getString(R.string.require));
	    				}
	    			}	                	
	            	return false;
            }
            // Lengths are measured on strings the click handler has already trimmed, so spaces at
            // either end don't count toward PASSWORD_LENGTH.
            if (newPassword.length() < CreativeRestAPIConstant.PASSWORD_LENGTH) {
    			if (mTvErrorMsgPassword != null)
    			{
    				mTvErrorMsgPassword.setText(getString(R.string.minimum_password_length) +
    						" " + String.valueOf(CreativeRestAPIConstant.PASSWORD_LENGTH));
    			}	 
            	return false;
            }
            if (newPasswordConfirm.length() < CreativeRestAPIConstant.PASSWORD_LENGTH) {
    			if (mTvErrorMsgPasswordConfirm != null)
    			{
    				mTvErrorMsgPasswordConfirm.setText(getString(R.string.minimum_password_length) +
    						" " + String.valueOf(CreativeRestAPIConstant.PASSWORD_LENGTH));
    			}	 
            	return false;
            }
            // A mismatch is marked on both password fields and written under the confirmation
            // field.
            if (!newPassword.equals(newPasswordConfirm)) {
    			if (mEtNewPassword != null) {
    				mEtNewPassword.setError(getString(R.string.password_not_match));
    			}
    			if (mEtNewPasswordConfirm != null) {
    				mEtNewPasswordConfirm.setError(getString(R.string.password_not_match));
    			}
    			if (mTvErrorMsgPasswordConfirm!= null) {
    				mTvErrorMsgPasswordConfirm.setText(getString(R.string.password_not_match));
    			}	 
            	return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    /**
     * Input arrives trimmed, so a name made only of spaces counts as empty. The first name is
     * checked before the last, so only one message shows at a time.
     */
    private boolean validateName(String firstName, String lastName) {
        try {
            if (firstName == null || firstName.isEmpty() || firstName.equalsIgnoreCase("")) {
	    			if (mTvErrorMsgFirstName != null)
	    			{
	    				mTvErrorMsgFirstName.setText(getString(R.string.require));
	    				if (mEtFirstName != null) {
	    					mEtFirstName.setError(getString(R.string.require));
	    				}
	    			}
	                return false;
            } else if (lastName == null || lastName.isEmpty() || lastName.equalsIgnoreCase("")) {
	    			if (mTvErrorMsgLastName != null)
	    			{
	    				mTvErrorMsgLastName.setText(getString(R.string.require));
	    				if (mEtLastName != null) {
	    					mEtLastName.setError(getString(R.string.require));
	    				}
	    			}	                	
	            	return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }
    
    /**
     * Pressing OK pops this screen through MainActivity.goBack. The dialog is kept in
     * mAlertDialog.
     */
    private void promptUserPasswordUpdated() {
		try {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(getResources().getString(R.string.password_updated));
			builder
					.setMessage("");
			builder
					.setCancelable(true)
					.setPositiveButton(getResources().getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									MainActivity.goBack(getActivity());
									dialog.dismiss();
								}
							});

			// create alert dialog
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * SUCCESS shows a dialog whose OK goes back. FAILED shows one whose OK only dismisses it,
     * leaving the user on the form to try again. Any other status shows a dialog with neither
     * title nor button set.
     */
    private void promptUserNameUpdated(int status) {
		try {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        if (status == SUCCESS) {
		        builder.setTitle(getResources().getString(R.string.name_updated_succes));
				builder
						.setMessage("");
				builder
						.setCancelable(true)
						.setPositiveButton(getResources().getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										MainActivity.goBack(getActivity());
										dialog.dismiss();
									}
								});
	        } else if (status == FAILED) {
		        builder.setTitle(getResources().getString(R.string.name_updated_failed));
				builder
						.setMessage("");
				builder
						.setCancelable(true)
						.setPositiveButton(getResources().getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});	        	
	        }
			// create alert dialog
			mAlertDialog = builder.create();
			mAlertDialog.show();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs onInitialize again, which redoes panel visibility and click listeners, and registers
	 * the connectivity receiver. It sets this fragment as listener again, asks the manager to
	 * validate the user's token, and calls refreshUI, which this time finds the country lists
	 * filled. Unlike onActivityCreated, there is no fallback to preferences here.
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
        if (mUsersManager != null) {
            mUsersManager.setUserManagerListener(this);
            mUser = mUsersManager.getCurrentActiveUser();
            mUsersManager.validateUsersToken();
            refreshUI();
        }      
        Utils.hideKeyboard(getActivity(), getView());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while the
        // fragment is resumed.
        unregisterMainIntentReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Status codes passed to promptUserNameUpdated by the update callbacks.
     */
    private final int SUCCESS = 0;
    private final int FAILED = 1;

    /**
     * Empty callbacks satisfy the listener interfaces; this screen takes no action for those
     * events.
     */
    @Override
    public void OnRegistrationSuccess(String message, String userId) {
    }

    @Override
    public void OnRegistrationFailed(String errorMsg) {
    }

    @Override
    public void onLoginSuccessful() {
    }

    @Override
    public void onLoginFailed(int errorMsg, String message) {
    }

    @Override
    public void OnHttpsError(int errorMsg) {
    }

    @Override
    public void onValidateUserEmailFailed(String errorMsg) {
    }
    
    @Override
    public void onPasswordChangeSuccess(String message) {
        Log.d(TAG, "onPasswordChangeSuccess message " + message);
        // The success dialog's OK button goes back to the previous screen.
        promptUserPasswordUpdated();
    }

    @Override
    public void onPasswordChangeFailed(int errorCode, String errorMsg) {
        Log.d(TAG, "onPasswordChangeFailed errorCode " + errorCode + " errorMsg " + errorMsg);
		// Shows the error text from the manager under the form; the next click on the update
		// button clears it.
		if (mTvErrorMsgUpdatePassword != null)
		{
	        mTvErrorMsgUpdatePassword.setText(errorMsg);
		}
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
    public void onLogoutSuccessful() {
    }

    @Override
    public void onLogoutFailed(int errorCode) {
    }
    
    /**
     * Replaces the shown user and refills the name fields and the country highlight.
     */
    @Override
	public void OnRetrieveUserSuccess(Users user) {
        mUser = user;
        refreshUI();
	}

	@Override
	public void OnRetrieveUserFailed(String errorMsg) {
	}
	
	@Override
	public void OnUpdateUserInfoSuccess(String message) {
        Log.d(TAG, "OnUpdateUserInfoSuccess msg " + message);
        // Only name updates get a dialog. Country updates use the same call, but the row tap has
        // already gone back by the time this arrives.
        if (mUpdateType == UPDATE_NAME)
        	promptUserNameUpdated(SUCCESS);
	}

	@Override
	public void OnUpdateUserInfoFailed(String errorMsg) {
		// Shown whatever mUpdateType is, so a failed country update also produces the name-failure
		// dialog.
		promptUserNameUpdated(FAILED);
	}
    
	@Override
    public void onValidateFBTokenSuccess() {
    }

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
    
    /**
     * The network check comes first, so nothing is validated or sent while offline. Old error
     * marks and texts are then cleared, so only the messages from this attempt remain. Password
     * changes go to AuthenticationManager.updatePassword and report back through
     * onPasswordChangeSuccess or onPasswordChangeFailed. Name changes send a new Users object
     * carrying only the two names to updateSelectiveUserInformation and report back through
     * OnUpdateUserInfoSuccess or OnUpdateUserInfoFailed.
     */
    OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                if (view.getId() == R.id.btn_update_profile) {
                	if (!Utils.isNetworkAvailable(getActivity())) {
                		// Blink bottom bar to notify user
                		blinkBottomBar1();
                		return;
                	}
                	switch (mUpdateType) {
            		case UPDATE_PASSWORD:
                        if (mEtOldPassword != null)
                        	mEtOldPassword.setError(null);
                        if (mEtNewPassword != null)
                        	mEtNewPassword.setError(null);
                        if (mEtNewPasswordConfirm != null)
                        	mEtNewPasswordConfirm.setError(null);
                        
                        if (mTvErrorMsgOldPassword != null)
                        	mTvErrorMsgOldPassword.setText("");
                        if (mTvErrorMsgPassword != null)
                        	mTvErrorMsgPassword.setText("");
                        if (mTvErrorMsgPasswordConfirm != null)
                        	mTvErrorMsgPasswordConfirm.setText("");
                        if (mTvErrorMsgUpdatePassword != null)
                        	mTvErrorMsgUpdatePassword.setText("");
                        
                        String oldPassword = mEtOldPassword.getText().toString().trim();
                        String newPassword = mEtNewPassword.getText().toString().trim();
                        String newPasswordConfirm = mEtNewPasswordConfirm.getText().toString().trim();

                        if (validatePassword(oldPassword, newPassword, newPasswordConfirm) && (mAuthManager != null)) {
                        	mAuthManager.updatePassword(oldPassword, newPassword);
                        }
                        break;
            		case UPDATE_NAME:
            			if (mEtFirstName != null)
                        	mEtFirstName.setError(null);
                        if (mEtLastName != null)
                        	mEtLastName.setError(null);
                        if (mTvErrorMsgFirstName != null)
                        	mTvErrorMsgFirstName.setText("");
                        if (mTvErrorMsgLastName != null)
                        	mTvErrorMsgLastName.setText("");
                        String firstname = mEtFirstName.getText().toString().trim();
                        String lastname = mEtLastName.getText().toString().trim();
                        if (validateName(firstname, lastname) && (mUsersManager != null)) {
                        	Users user = new Users();
                        	user.firstName = firstname;
                        	user.lastName = lastname;
                        	mUsersManager.updateSelectiveUserInformation(user);
                        }
            			break;
            		// The country is applied by tapping a row, and the date-of-birth panel has no
            		// action on this button.
            		case UPDATE_COUNTRY:
            			break;
            		case UPDATE_DOB:
            			break;
            		}	
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Row holder for the country list that also handles taps on its row. A tap maps the sorted
     * position back to a code: with the example from refreshUI, tapping row 2 ("Zeta") finds
     * "Zeta" at index 0 of mArrayCountry and sends the code at index 0.
     */
    public class CountryItem extends RecyclerView.ViewHolder implements OnClickListener {
        TextView title;
        public CountryItem(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.item_text);
        }

        public void onClick(View paramView) {
        	Log.d(TAG, "[CountryItem] latest position ");
        	// Checked before mPosition changes, so an offline tap leaves the current highlight as
        	// it is.
        	if (!Utils.isNetworkAvailable(getActivity())) {
        		// Blink bottom bar to notify user
        		blinkBottomBar1();
        		return ;
        	}        	
            mPosition = getPosition();
            
            if (mArrayCountryCode != null && mArrayCountry != null && mBackUpArrayCountry != null) {
                int index = mArrayCountry.indexOf(mBackUpArrayCountry.get(mPosition));
                mSelectedCountryCode = mArrayCountryCode.get(index).toString();
    			Log.d(TAG, "mSelectedCountryCode " + mSelectedCountryCode);
            }
            // Sends a Users object carrying only the country.
            if (mSelectedCountryCode != null && mUsersManager != null) {
            	Users user = new Users();
            	user.country = mSelectedCountryCode;
                mUsersManager.updateSelectiveUserInformation(user);
            }

            if (mRecyclerViewAdapter != null)
            	mRecyclerViewAdapter.notifyDataSetChanged();
        	
        	// Goes back right after sending, without waiting for the update result.
        	MainActivity.goBack(getActivity());
        }
    }
    
    /**
     * Reads mBackUpArrayCountry for row text and mPosition for the highlight. Both the bind and
     * the count lock on the list.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        public RecyclerViewAdapter(Context context)
        {
            this.context = context;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGourp, int viewType)
        {
            final View paramView = LayoutInflater.from(viewGourp.getContext()).inflate(R.layout.country_item, viewGourp, false);
            return new CountryItem(paramView);
        }

        /**
         * The background is cleared with resource 0 for rows that are not selected, because a
         * recycled view may still carry the highlight from an earlier row.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            synchronized (mBackUpArrayCountry) {
            try {
            	if (holder instanceof CountryItem) {
            		View view = (View) holder.itemView;
            		view.setSelected(position == mPosition);
            		if (position == mPosition) {
            			view.setBackgroundResource(R.drawable.list_item_highlight_alpha);
            		} else {
            			view.setBackgroundResource(0);
            		}            		
            		if (((CountryItem)holder).title != null) {
                		((CountryItem)holder).title.setText(mBackUpArrayCountry.get(position).toString());
            		}
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
                
            }
        }

        /**
         * Reports 0 rows when the country list has not been built yet.
         */
        public int getItemCount()
        {
            if (mBackUpArrayCountry != null) {
                synchronized (mBackUpArrayCountry) {
                    try {
                        return mBackUpArrayCountry.size();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        /**
         * Every row uses one view type, so onCreateViewHolder always builds a CountryItem.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public boolean isHeader(int position) {
            // True only for position 0.
            return (position == 0);
        }
    }    
}
