/*
 * Wraps the SXFIAccountManager library in a process-wide singleton and relays its account events
 * and request results to any number of SXFIListener objects. init must run first: it reads the
 * licence file, initializes the library and registers this object as the library's status
 * callback. mIsRegistered makes sure that registration happens only once. Status callbacks and
 * each request's completion callback walk a copy of the shared static listener list and call the
 * matching listener method. After release, the guarded methods return early or report logged out,
 * while logout, requestAccountVerificationEmail, getSupportedHeadphones and setActiveHeadphone
 * call the library directly.
 */
package com.fennolor.apps.superxfimanager.SXFI.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennolor.apps.superxfimanager.SXFI.Utility.Log;
import com.fennolor.apps.superxfimanager.SXFI.Utility.Utils;
import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIAccountManager;
import com.fennolor.xfial.SXFIHeadphoneInfo;
import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.interfaces.QuerySupportedHeadphonesListener;
import com.fennolor.xfial.interfaces.SXFIAccountStatusCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SbxSXFIManager implements SXFIAccountStatusCallback{
	private static final String TAG = "Main.SbxSXFIManager";
	private Context mContext;
	private static SbxSXFIManager INSTANCE;
	private boolean mIsRegistered = false;
	private SXFIAccountManager mSXfiManager;
	/**
	 * The list is static and unsynchronized. A listener added twice is called twice, and each
	 * remove drops one occurrence.
	 */
	private static List<SXFIListener > listeners = new ArrayList<SXFIListener>();
	
	/**
	 * Synchronized so that threads racing on the first call still get a single instance.
	 */
	public synchronized static SbxSXFIManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SbxSXFIManager();	
			Log.v(TAG, "[SbxSXFIManager] Instantiated.");
		}
		return INSTANCE;
	}

	@Override
	public void onUserExpired() {
		Log.d(TAG, "onUserExpired");
		// Called on the cloud's thread, so a copy is walked while pages add and remove listeners.
		for (SXFIListener listener : new ArrayList<SXFIListener>(listeners)){
			listener.onUserExpired();
		}
	}

	@Override
	public void onUserDataReady(boolean success, boolean expired) {
		Log.d(TAG, "onUserDataReady");
		// Called on the cloud's thread, so a copy is walked while pages add and remove listeners.
		for (SXFIListener listener : new ArrayList<SXFIListener>(listeners)){
			listener.onUserDataReady(success, expired);
		}
	}

	@Override
	public void onUserResourceQueryFailed() {
		// Query failures are only logged and reach no listener.
		Log.d(TAG, "onUserResourceQueryFailed");
	}
	
	public void addSbxXFIManagerListener(SXFIListener listener){
		listeners.add(listener);
	}
	
	public void removeSbxXFIManagerListener(SXFIListener listener){
		listeners.remove(listener);
	}
	
	public void init(Context context) {
		mContext = context;
		mSXfiManager = SXFIAccountManager.getInstance();
		// The library gets the application context, while the caller's context is only used to
		// look up the license path.
		// The licence file's contents go to the library, which reads the cloud app ID from them.
		File licenseFile = new File(Utils.retrieveLicenseFilepath(mContext));
		// The array is sized from the file length. A missing file has length 0 and opening it
		// throws FileNotFoundException, so the library is initialized with an empty array.
		byte[] license = new byte[(int) licenseFile.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(licenseFile))) {
			in.readFully(license);
		} catch (IOException e) {
			Log.d(TAG, "init> no licence file: " + e.getMessage());
		}
		mSXfiManager.initialize(mContext.getApplicationContext(), license);
		// Repeated init calls reinitialize the library but register the callback only once.
		registerLibXFIStatusCallback();
	}
	
	public void release() {
		// Unregistering must come before the manager is dropped, since it calls into the manager.
		unregisterLibXFIStatusCallback();
		mSXfiManager = null;
	}
	
	public void setLoginAndHeadMappingResultData(Intent intent) {
		if(mSXfiManager == null) {
			return;
		}
		// Hands the given intent to the library as new login result data; does nothing before init
		// or after release.
		mSXfiManager.setNewLoginResultData(intent);
	}
	
	public void startUserLogin(Activity activity, int requestCode) {
		if(mSXfiManager == null) {
			return;
		}
		mSXfiManager.startUserLogin(activity, requestCode, null, true, false);
	}
	
	public void startHeadMappingProcess(Activity activity, int requestCode) {
		if(mSXfiManager == null) {
			return;
		}
		mSXfiManager.startHeadMappingProcess(activity, requestCode);
	}

	public boolean isLoggedIn() {
		if(mSXfiManager == null) {
			return false;
		}
		return mSXfiManager.isLoggedIn();
	}

	public String getUserEmail() {
		if(mSXfiManager == null) {
				return null;
		}
		if (mSXfiManager.isLoggedIn()) {
			// Returns the library's user ID when logged in, and null when logged out, before init
			// or after release.
			return mSXfiManager.getUserID();
		}
		return null;
	}

	public void logout() {
		// Only the result code reaches listeners; the error detail is dropped.
		mSXfiManager.logout(new OnCompleteListener() {
			@Override
			public void onComplete(int resultCode, CloudRateLimitErrorDetail errorDetail) {
				for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
					l.onLogoutComplete(resultCode);
				}	
			}
		});
	}
	
	public void requestAccountVerificationEmail() {
		mSXfiManager.requestAccountVerificationEmail(new OnCompleteListener() {
			@Override
			public void onComplete(int resultCode, CloudRateLimitErrorDetail errorDetail) {
				for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
					l.onEmailVerificationComplete(resultCode);
				}
			}
		});
	}
	
	public void getSupportedHeadphones(){
		mSXfiManager.getSupportedHeadphones(new QuerySupportedHeadphonesListener() {
			@Override
			public void onQuerySupportedHeadphones(int resultCode, ArrayList<SXFIHeadphoneInfo> supportedHeadphones, 
					CloudRateLimitErrorDetail errorDetail) {
				for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
					// The same list object goes to every listener.
					l.onQuerySupportedHeadphones(resultCode, supportedHeadphones);
				}			
			}
		});
	}

	public void setActiveHeadphone(SXFIHeadphoneInfo headphoneInfo){
		mSXfiManager.setActiveHeadphone(headphoneInfo, new OnCompleteListener() {
			@Override
			public void onComplete(int resultCode, CloudRateLimitErrorDetail errorDetail) {
				for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
					l.onSetActiveHeadphoneComplete(resultCode);
				}
			}
		});
	}
	
	private void registerLibXFIStatusCallback() {
		// The flag keeps the library from holding this callback twice, and keeps unregister from
		// running when nothing was registered.
		if (!mIsRegistered) {
			mSXfiManager.registerSXFIAccountStatusCallback(this);
			mIsRegistered = true;
		}
	}
	
	private void unregisterLibXFIStatusCallback() {
		if(mIsRegistered) {
			mSXfiManager.unregisterSXFIAccountStatusCallback(this);
			mIsRegistered = false;
		}
	}
	
	public interface SXFIListener{
		public void onUserExpired();
		/** The signed-in user's data has arrived (after a sign-in and after each fetch). */
		public void onUserDataReady(boolean success, boolean expired);
		public void onLogoutComplete(int resultCode);
		public void onEmailVerificationComplete(int resultCode);
		public void onQuerySupportedHeadphones(int resultCode, ArrayList<SXFIHeadphoneInfo> supportedHeadphones);
		public void onSetActiveHeadphoneComplete(int resultCode);
	}
}
