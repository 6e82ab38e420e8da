package com.fennolor.xfial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.xfial.interfaces.OnGetDataCompleteListener;
import com.fennolor.xfial.interfaces.OnGetHeadProfileListCompleteListener;
import com.fennolor.xfial.interfaces.OnLoginDialogCanceledListener;
import com.fennolor.xfial.interfaces.OnQRCodeGeneratorListener;
import com.fennolor.xfial.interfaces.QuerySupportedHeadphonesListener;
import com.fennolor.xfial.interfaces.SXFIAccountStatusCallback;

import java.util.HashMap;
import java.util.List;

/**
 * SXFIAccountManager is a thread-safe singleton class which manages the user account and related operations.<br>
 * To initialize this class, call {@link #initialize(Context, String)} or {@link #initialize(Context, byte[])}.
 */
public class SXFIAccountManager
{
	/**
	 * volatile is required for the double-checked locking in getInstance. Without it, another
	 * thread could see a non-null reference to an object whose construction is not yet visible.
	 * This is the only field, so the class keeps no state of its own and every call forwards to
	 * other singletons.
	 */
	private static volatile SXFIAccountManager sSXFIAccountManager;

	private SXFIAccountManager()
	{
		// Guards against a second instance being made through reflection once the singleton
		// exists. getInstance never reaches this throw, because it only constructs while the field
		// is still null.
		if (sSXFIAccountManager != null)
		{
			throw new RuntimeException("Use getInstance() method to get the singleton instance.");
		}
	}

	/** Gets the singleton instance, creating it on first use. */
	public static SXFIAccountManager getInstance()
	{
		// The outer null check avoids taking the lock on every call after creation. The inner
		// check, made while holding the lock, stops two threads that both passed the outer check
		// from each creating an instance.
		if (sSXFIAccountManager == null)
		{
			synchronized (SXFIAccountManager.class)
			{
				if (sSXFIAccountManager == null)
				{
					sSXFIAccountManager = new SXFIAccountManager();
				}
			}
		}
		return sSXFIAccountManager;
	}

	/**
	 * Change the current logged in account's password.
	 * @param oldPassword the old password
	 * @param newPassword the new password
	 * @param listener contains the callback when the operation completes
	 */
	public void changePassword(String oldPassword, String newPassword, OnCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().changePassword(oldPassword, newPassword, listener);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		// Cloning would produce a second instance, so it is always refused.
		throw new CloneNotSupportedException();
	}

	/**
	 * Delete the currently logged in account.
	 * @param listener contains the callback when the operation completes
	 */
	public void deleteAccount(OnCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().deleteAccount(listener);
	}

	/**
	 * Generate a QR Code which another device can scan to log in.<br>
	 * @param listener contains the callback when the operation completes
	 */
	public void generateQRCodeForLogin(SXFIQRCodeGenerator qrCodeGenerator, OnQRCodeGeneratorListener listener)
	{
		BaseSXFIAccountManager.getInstance().startQRCodeGeneratorLogin(qrCodeGenerator,listener);
	}


	public HashMap<String,String> getBLEDevicesNameMapping()
	{
		return CloudHeadphoneManager.getInstance().getHeadphoneMappingData();
	}

	/**
	 * Retrieve a specific data of the head profile for the current user.
	 * @param id the head profile id
	 * @param tags a list of tag to denote the data requested
	 * @param type the type of byte format to be returned
	 * @param listener the listener to be called when the data is ready or failed
	 */
	public void getHeadProfileData(String id, List<String> tags, int type, OnGetDataCompleteListener listener)
	{
		// The current user is read at call time and handed over as is. Logging in or out
		// afterwards does not change a request that has already started.
		SXFIUserInfo userInfo = BaseSXFIAccountManager.getInstance().getCurrentUser();
		DeviceDataManager.getInstance().getHeadProfileData(userInfo, id, tags, type, listener);
	}

	/**
	 * Retrieve a specific headphone's data for the current user.
	 * @param id the id of the headphone
	 * @param info the headphone info
	 * @param quality quality of the data to be returned
	 * @param listener the listener to be called when the data is ready or failed
	 */
	public void getHeadphoneData(String id, SXFIHeadphoneInfo info, String quality, OnGetDataCompleteListener listener)
	{
		// A null info is accepted, and both info and the derived ID are then passed on as null.
		// getID is the raw id, not the MD5-based getHeadphoneID.
		String headphoneID = info != null ? info.getID() : null;
		SXFIUserInfo userInfo = BaseSXFIAccountManager.getInstance().getCurrentUser();
		DeviceDataManager.getInstance().getHeadphoneData(userInfo, id, info, headphoneID, quality, listener);
	}

	/**
	 * Lookup is by Bluetooth device name and is answered by CloudHeadphoneManager, not by the
	 * account manager.
	 */
	public SXFIHeadphoneMapping getHeadphoneMapping(String BLEDeviceName)
	{
		return CloudHeadphoneManager.getInstance().findHeadphoneMapping(BLEDeviceName);
	}

	/**
	 * Retrieve the list of supported headphones
	 * @param listener contains the callback when the operation completes
	 */
	public void getSupportedHeadphones(QuerySupportedHeadphonesListener listener)
	{
		BaseSXFIAccountManager.getInstance().querySupportedHeadphoneList(listener);
	}

	/**
	 * Gets the current active user head profile
	 * @param listener listener callback when the operation completes
	 */
	public void getUserActiveHeadProfile(OnGetActiveHeadProfileCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().getUserActiveHeadProfile(listener);
	}

	/** Gets the user id of the logged in user. */
	public String getUserID()
	{
		return BaseSXFIAccountManager.getInstance().getUserID();
	}

	/**
	 * Gets a list of user head profiles which are mapped/tagged to any headphones.
	 * @param listener listener callback when the operation completes
	 */
	public void getUserMappedHeadProfilesList(OnGetHeadProfileListCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().getUserMappedHeadProfilesList(listener);
	}

	/**
	 * Gets a list of the user's measured head profiles.
	 * @param listener contains the callback when the operation completes
	 */
	public void getUserMeasuredHeadProfilesList(OnGetHeadProfileListCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().getUserMeasuredHeadProfilesList(listener);
	}

	/**
	 * Initialize this singleton class.
	 * @param context context can be of activity, application, service, etc.. anything that implements Context interface
	 * @param clientID the client ID
	 */
	public void initialize(Context context, String clientID)
	{
		// Both initialize overloads set up the same two singletons in the same order with the same
		// context. They differ only in how BaseSXFIAccountManager receives its credentials: a
		// client ID string or license file bytes.
		BaseSXFIAccountManager.getInstance().initialize(context, clientID);
		DeviceDataManager.getInstance().init(context);
	}

	/**
	 * Initialize this singleton class.
	 * @param context context can be of activity, application, service, etc.. anything that implements Context interface
	 * @param licenseFile the license file content
	 */
	public void initialize(Context context, byte[] licenseFile)
	{
		BaseSXFIAccountManager.getInstance().initializeFromLicenseBytes(context, licenseFile);
		DeviceDataManager.getInstance().init(context);
	}

	/**
	 * Check if a user is currently logged in.
	 * @return true if any account is logged in, false otherwise
	 */
	public boolean isLoggedIn()
	{
		return BaseSXFIAccountManager.getInstance().isLoggedIn();
	}

	/** Check whether LIVE or QA is being used. */
	public boolean isServerConnectionLive()
	{
		return BaseSXFIAccountManager.getInstance().isUsingLiveServer();
	}

	/**
	 * Logout the current user.
	 * @param listener listener callback when the operation completes
	 */
	public void logout(OnCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().logout(listener);
	}

	protected SXFIAccountManager readResolve()
	{
		return getInstance();
	}

	/**
	 * Registers for all the account status callbacks
	 * @param callback callback when the operation completes
	 */
	public void registerSXFIAccountStatusCallback(SXFIAccountStatusCallback callback)
	{
		BaseSXFIAccountManager.getInstance().registerAccountStatusCallback(callback);
	}

	/**
	 * Removes a head profile mapping that is previously tagged to a headphone
	 * @param headProfileInfo removes the head profile
	 * @param listener listener callback when the operation completes
	 */
	public void removeMappedProfile(SXFIHeadProfileInfo headProfileInfo, OnGetActiveHeadProfileCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().removeMappedProfile(headProfileInfo, listener);
	}

	/**
	 * Request an account verification email for the user.
	 * @param listener contains the callback when the operation completes
	 */
	public void requestAccountVerificationEmail(OnCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().requestAccountVerificationEmail(listener);
	}

	/**
	 * set active headphone.
	 * @param info target headphone to be set as the active headphone
	 * @param listener contains the callback when the operation completes
	 */
	public void setActiveHeadphone(SXFIHeadphoneInfo info, OnCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().setActiveHeadphone(info, listener);
	}

	public void setNewLoginResultData(Intent data)
	{
		BaseSXFIAccountManager.getInstance().handleLoginResult(data, null);
	}

	/** Set to use the LIVE or QA server. */
	public int setServerConnection(boolean useLiveServer)
	{
		// Returns the int result from BaseSXFIAccountManager unchanged.
		return BaseSXFIAccountManager.getInstance().setServerConnection(useLiveServer);
	}

	/**
	 * sets a new user active head profile
	 * @param info head profile info
	 * @param listener contains the callback when the operation completes
	 */
	public void setUserActiveHeadProfile(SXFIHeadProfileInfo info, OnCompleteListener listener)
	{
		BaseSXFIAccountManager.getInstance().setUserActiveHeadProfile(info, listener);
	}

	/**
	 * Start the head mapping UI.
	 * @param activity activity that calls startActivityForResult
	 * @param requestCode the value to be returned together with the result data
	 * @return result code
	 */
	public int startHeadMappingProcess(Activity activity, int requestCode)
	{
		return BaseSXFIAccountManager.getInstance().startHeadMappingProcess(activity, requestCode);
	}

	/**
	 * Start the login UI with user ID.
	 * @param activity activity that calls startActivityForResult
	 * @param requestCode the value to be returned together with the result data
	 * @param userID prefill User ID
	 * @return result code
	 */
	public int startUserLogin(Activity activity, int requestCode, String userID, boolean hasMarketingOptIn, boolean forceUserLogin)
	{
		return BaseSXFIAccountManager.getInstance().startUserLogin(activity, requestCode, userID, hasMarketingOptIn, forceUserLogin);
	}

	/**
	 * Start the login dialog UI with user ID.
	 * @param activity activity that calls startActivityForResult
	 * @param requestCode the value to be returned together with the result data
	 * @param userID prefill User ID
	 * @return result code
	 */
	public int startUserLoginDialog(Activity activity, int requestCode, String userID)
	{
		return BaseSXFIAccountManager.getInstance().startUserLoginDialog(activity, requestCode, userID);
	}

	/**
	 * Start the login dialog UI with user ID.
	 * @param activity activity that calls startActivityForResult
	 * @param requestCode the value to be returned together with the result data
	 * @param userID prefill User ID
	 * @param listener called when the login dialog is canceled
	 * @return result code
	 */
	public int startUserLoginDialog(Activity activity, int requestCode, String userID, boolean connectBluetoothAfterAutoLogout, boolean showLoginDialog, OnLoginDialogCanceledListener listener)
	{
		// Unlike the three-argument overload, this goes to showLoginDialog and passes through the
		// two extra flags and the cancel listener.
		return BaseSXFIAccountManager.getInstance().showLoginDialog(activity, requestCode, userID, connectBluetoothAfterAutoLogout, showLoginDialog, listener);
	}

	/**
	 * Stops QR Code generator login.
	 */
	public void stopGenerateQRCodeForLogin()
	{
		BaseSXFIAccountManager.getInstance().cancelQRCodeGeneratorLogin();
	}

	/**
	 * Unregisters the account status callbacks
	 */
	public void unregisterSXFIAccountStatusCallback(SXFIAccountStatusCallback callback)
	{
		BaseSXFIAccountManager.getInstance().unregisterAccountStatusCallback(callback);
	}
}
