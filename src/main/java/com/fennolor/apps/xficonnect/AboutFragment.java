/*
 * Shows the app's version and build stamp, a privacy-policy link and, while a supported device is
 * connected, that device's name and firmware version. Views are bound once in onActivityCreated,
 * and refreshUI fills them on every resume and on each of four device broadcasts. The receiver is
 * registered in onResume and unregistered in onPause, with a flag keeping the two calls paired.
 * Tapping the app icon eight times with gaps under two seconds switches the shared
 * ApplicationUpdateConstant.IM_SERVER_PATH_FINAL between its staging and production values.
 */
package com.fennolor.apps.xficonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.lib.utility.CtUtilitySystemCheck;
import com.fennolor.lib.utility.CtUtilityTime;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutFragment extends Fragment {

	private static String TAG = "XFIConnect.AboutFragment";

	/* Needed to store GUI object and data */
	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;

	/**
	 * Set by registerMainIntentReceiver and cleared by unregisterMainIntentReceiver, so a repeated
	 * register never adds the receiver twice and an unregister without a prior register never
	 * calls unregisterReceiver.
	 */
	private boolean mIsBroadcastListenerRegistered = false;
	private TextView mAppVer = null;
	private TextView mAppBuild = null;
	private View mAboutSpeaker = null;
	private TextView mSpeakerName = null;
	private TextView mSpeakerVer = null;
	/**
	 * Host activity, cast in onAttach; it is told each time the view is inflated.
	 */
	private FragmentCompleteListener mListener;
	/**
	 * Counts icon taps toward the server switch; the reset timer's task sets it back to 0 two
	 * seconds after the latest tap.
	 */
	private int mUseStagingCounter = 0;
	/**
	 * Holds the most recently scheduled reset timer so the next tap can cancel it before
	 * scheduling a new one.
	 */
	private Timer mStagingCounterResetTimer = null; 
	
	/**
	 * The host context must implement FragmentCompleteListener; otherwise the ClassCastException
	 * is rethrown with a message naming the context, so the fragment cannot attach.
	 */
	@Override
	public void onAttach (Context context) {
		
		super.onAttach (context);
		try {
			mListener = (FragmentCompleteListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is not attached to the container here; the fragment manager adds it after
		// onCreateView returns.
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		
		// We need to notify that the fragment is loading completed.
		mListener.onFragmentLoadingComplete()
		;
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after onCreateView, so getView() is non-null when OnInitialize looks up the child
	 * views.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);

		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();
		
		OnInitialize();
	}
	
	/**
	 * Only binds views and installs the icon listener; it writes no text, so nothing is shown
	 * until refreshUI runs in onResume.
	 */
	private void OnInitialize() {
		mAppVer = (TextView)getView().findViewById(R.id.app_version);
		mAppBuild = (TextView)getView().findViewById(R.id.app_build);
		mAboutSpeaker = (View)getView().findViewById(R.id.view_about_device);
		mSpeakerName = (TextView)getView().findViewById(R.id.textView_device_name);
		mSpeakerVer = (TextView)getView().findViewById(R.id.textView_firmware_version_value);

		// handle "Choose staging or production server" option
		mUseStagingCounter = 0;
		// If the layout has no app_icon view, the server toggle is simply not offered.
		View appIcon = getView().findViewById(R.id.app_icon);
		if (appIcon != null) {
			appIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancelling the old timer and starting a new one on each tap gives a
					// two-second window measured from the latest tap, e.g. eight taps 1.5 s apart
					// still reach the toggle, but a 2.5 s pause lets the timer reset the count to
					// 0.
					stopStagingCounterResetTimer();
					startStagingCounterResetTimer();
					mUseStagingCounter++;
					// On the eighth tap the count and timer are cleared, so the next eight taps
					// toggle again.
					if (mUseStagingCounter >= 8) {
						stopStagingCounterResetTimer();
						mUseStagingCounter = 0;
						// If the final path currently equals the staging path (case-insensitive)
						// it flips to production; any other value, including production, flips to
						// staging.
						if (ApplicationUpdateConstant.IM_SERVER_PATH_FINAL.equalsIgnoreCase(ApplicationUpdateConstant.IM_SERVER_PATH_STAGE)) {
							ApplicationUpdateConstant.IM_SERVER_PATH_FINAL = ApplicationUpdateConstant.IM_SERVER_PATH;
							Toast.makeText(getActivity(), "Using production server", Toast.LENGTH_LONG).show();
						}
						else {
							ApplicationUpdateConstant.IM_SERVER_PATH_FINAL = ApplicationUpdateConstant.IM_SERVER_PATH_STAGE;
							Toast.makeText(getActivity(), "Using staging server", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}
		
	}

	/**
	 * Timer runs its task on its own background thread, not the UI thread, after a single 2000 ms
	 * delay.
	 */
	private void startStagingCounterResetTimer() {
		mStagingCounterResetTimer = new Timer();
        mStagingCounterResetTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG, "[startStagingCounterResetTimer] reset Staging counter.");
				mUseStagingCounter = 0;
			}
        }, 2000);
	}

	/**
	 * purge drops the cancelled task from the timer's queue.
	 */
	private void stopStagingCounterResetTimer() {
		if (mStagingCounterResetTimer != null) {
			Log.d(TAG, "[stopStagingCounterResetTimer] killing timer...");
			mStagingCounterResetTimer.cancel();
            mStagingCounterResetTimer.purge();
        }
	}
	
	/**
	 * Called from onResume and from the broadcast receiver; every section checks its views for
	 * null, so a layout without one of them skips that section.
	 */
	private void refreshUI() {
		Log.v(TAG, "[refreshUI]");

		if (mAppVer != null) {
			try {
				PackageInfo packageInfo = (getActivity().getPackageManager()).getPackageInfo(getActivity().getPackageName(), 0);
				if (packageInfo != null) {
					// The version_number resource is a format string that receives the package
					// versionName as its argument.
					String version = getResources().getString(R.string.version_number, packageInfo.versionName);
					mAppVer.setText(version);

					if (mAppBuild != null) {
						// Official builds hide the build line; other builds show the app build
						// time formatted as yyMMdd-HHmmss, e.g. two-digit year, month, day, then
						// hours, minutes, seconds.
						if(CtUtilityBuildConstants.IS_OFFICIAL_BUILD)
						{ // hide extra build info in release build
							mAppBuild.setVisibility(View.GONE);
						}
						else
						{ // show extra build info in non-release build
							String buildDateTime = CtUtilityTime.getDateTimeString(CtUtilitySystemCheck.getAppBuildTime(getActivity()), "yyMMdd-HHmmss");
							version = getResources().getString(R.string.build_str, buildDateTime);
							mAppBuild.setText(version);
							mAppBuild.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			catch (PackageManager.NameNotFoundException nameNotFoundException) {
				nameNotFoundException.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Looked up through the activity's view tree rather than getView().
		TextView privacyPolicyTextView = (TextView)getActivity().findViewById(R.id.textView_privacy_policy);
		if (privacyPolicyTextView != null)
		{
			String privacyPolicyTextStr = getResources().getString(R.string.privacy_policy);
			privacyPolicyTextView.setText(privacyPolicyTextStr);
			// The privacy_policy text is also used as the regex, so the whole text becomes one
			// link to the given address.
			addLinks(privacyPolicyTextView, privacyPolicyTextStr, "http://www.vendor.example/home/privacy");
		}

		// Speaker details show only for a device whose type passes isSbxSppDeviceType while the
		// manager reports a connection; in every other case the block is hidden.
		if (
			mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)
			&& mDeviceManager.isDeviceConnected()
		) {
			try {
				String speakerName  = "---";
				if(mDevice.NAME != null && !mDevice.NAME.isEmpty()) {
					speakerName = mDevice.NAME;
				}
				String speakerVer  = "---";
				// Firmware text prefers FIRMWARE_VERSION_DESC, falls back to FIRMWARE_VERSION when
				// that is null or empty, and shows "---" when both are.
				String version = mDevice.FIRMWARE_VERSION_DESC;
				if (version == null || version.isEmpty()) {
					version = mDevice.FIRMWARE_VERSION;
				}
				if(version != null && !version.isEmpty()) {
					speakerVer = version;
				}

				if (mSpeakerName != null) {
					// For type 100 the name text is set only when DeviceUtils.isMegatronWii
					// accepts FRIENDLY_NAME, to the megatron_wireless_headset string; otherwise
					// the name view keeps its previous text.
					if(mDevice.TYPE == 100)
					{
						if(DeviceUtils.isMegatronWii(mDevice.FRIENDLY_NAME))
						{
							String headset =  getResources().getString(R.string.megatron_wireless_headset);
							mSpeakerName.setText(headset);
						}
					}
					else
					{
						mSpeakerName.setText(speakerName);
					}

				}
				if (mSpeakerVer != null) mSpeakerVer.setText(speakerVer);
				if (mAboutSpeaker != null) mAboutSpeaker.setVisibility(View.VISIBLE);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			if (mAboutSpeaker != null) mAboutSpeaker.setVisibility(View.GONE);
		}
	}

	/**
	 * Compiles regex as a pattern and links every match in tv to linkAddr.
	 */
	public void addLinks(TextView tv, String regex, String linkAddr)
	{
		Linkify.addLinks(
			tv,
			Pattern.compile(regex),
			linkAddr, // Scheme prefix (Link without this prefix wont work)
			new Linkify.MatchFilter() {
				@Override
				public boolean acceptMatch(CharSequence s, int start, int end) {
					return true;
				}
			},
			new Linkify.TransformFilter() {
				@Override
				public String transformUrl(Matcher match, String url) {
					// Linkify prepends the scheme to any URL not already starting with it, so the
					// empty string becomes exactly linkAddr regardless of the matched text.
					return "";
				}
			}
		);
	}

	/**
	 * Reads the manager's current device each time the fragment resumes, so refreshUI and the
	 * receiver use it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();

		registerMainIntentReceiver();
		refreshUI();
	}

	/**
	 * Unregistering here pairs with the registration in onResume, so no broadcast reaches
	 * refreshUI while the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterMainIntentReceiver();
	}
	
	// Main Intent Action Receiver
	private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
        	
	    	String action = intent.getAction();
	    	
	        // All four actions lead to the same full refreshUI; the log line is the only
	        // difference between them.
	        if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO")) {
	        	Log.d(TAG, "ACTION_REFRESH_DEVICE_INFO");
	        	refreshUI();
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
	        	Log.d(TAG, "ACTION_REFRESH_DEVICE");
	        	refreshUI();
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
	        	Log.d(TAG, "ACTION_REFRESH_VIEW");
	        	refreshUI();
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
	        	Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
	        	refreshUI();
	        }
	    }
	};
	
	private void registerMainIntentReceiver() {
    	if(mIsBroadcastListenerRegistered == false) {	    	
	    	IntentFilter intentFiter = new IntentFilter();
	    	intentFiter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
	    	intentFiter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
	    	intentFiter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
	    	intentFiter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
	    	getActivity().registerReceiver(mIntentActionReceiver, intentFiter);
    	}
    	mIsBroadcastListenerRegistered = true;
	}
	
	private void unregisterMainIntentReceiver() {
    	if(mIsBroadcastListenerRegistered) {    		
    		getActivity().unregisterReceiver(mIntentActionReceiver);
    	}
    	mIsBroadcastListenerRegistered = false;
	}

}
