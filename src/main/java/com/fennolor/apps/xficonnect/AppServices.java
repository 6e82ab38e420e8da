/*
 * Holds the application context and configuration in a lazily created single instance and hands
 * out the shared SbxDeviceManager. init must run before getDeviceManager, which otherwise throws
 * UninitializedError, and getInstance must run before the static getters because they read the
 * instance directly.
 */
package com.fennolor.apps.xficonnect;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

public class AppServices {
	
	private static final String TAG = "XFIConnect.AppServices";
	private static AppServices INSTANCE = null;
	
	private Context mAppContext = null;
	private ApplicationConfig mAppConfig = null;
	private SbxDeviceManager mDeviceManager = null;
	
	private AppServices() { };
	
	public static AppServices getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AppServices();			
		}
		return INSTANCE;
	}
	
	public static Context getAppContext() {
		return INSTANCE.mAppContext;
	}
	
	public static ApplicationConfig getAppConfig() {
		return INSTANCE.mAppConfig;
	}
	
	/**
	 * Later calls are ignored once a context is set, so the first context and configuration stay
	 * in place.
	 */
	public void init(Context c, ApplicationConfig appConfig) {
		if (mAppContext != null) {
			Log.w(TAG, "AppServices already init. Doing nothing!");
			return;
		}
		mAppContext = c;
		mAppConfig = appConfig;			
	}
	
	public SbxDeviceManager getDeviceManager() {
		if (mAppContext == null) {
			throw new UninitializedError("creating SbxDeviceManager without app context");
		}
			// Each call initializes the manager again with the stored context.
			mDeviceManager = SbxDeviceManager.getInstance();
			mDeviceManager.init(mAppContext);
		
		return mDeviceManager;
	}
	

    public void release() {
    	Log.v(TAG, "[release]");
    	mDeviceManager = null;
    }
    
    
    public class UninitializedError extends Error {
    	public UninitializedError (String message) {
    		super(message);
    	}
    }
}
