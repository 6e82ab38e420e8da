package com.fennolor.xfial;

import android.content.Context;

import com.fennolor.xfial.interfaces.OnDownloadFWDataCompleteListener;
import com.fennolor.xfial.interfaces.OnGetDataCompleteListener;
import com.fennolor.xfial.interfaces.OnGetFWListCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class that manages all the work related to the downloading of device data.  It first
 * initializes from a Context.  Requests are then made via the
 * {@link #getHeadphoneData(SXFIUserInfo, String, SXFIHeadphoneInfo, String, String, OnGetDataCompleteListener)}
 * or {@link #fetchHeadProfileData(SXFIUserInfo, SXFIHeadProfileInfo, boolean, String, List, int, OnGetDataCompleteListener)}
 * methods.
 *
 * When the download completes, the resulting {@link SXFIDeviceData} list is returned
 * via the {@link OnGetDataCompleteListener#onGetData(int, byte[], List)} method.
 *
 */
class DeviceDataManager {
    /**
     * Singleton, created lazily with double-checked locking on this volatile field.
     */
    private static volatile DeviceDataManager instance;

    /**
     * Null until init is called. Both fetch methods report 107 while it is null.
     */
    private Context context = null;

    /**
     * Each single add, remove or contains on these sets is thread safe, but iterating over them
     * needs a lock on the set.
     */
    private final Set<OnGetFWListCompleteListener> fwListListeners = Collections.synchronizedSet(new HashSet<>());
    private final Set<OnDownloadFWDataCompleteListener> fwDataListeners = Collections.synchronizedSet(new HashSet<>());

    private final SXFIExtraListener callbackAdapter = new DataManagerRef(this);

    /**
     * Throws when an instance already exists, which blocks a second construction by reflection.
     */
    private DeviceDataManager() {
        // only one instance may ever be created
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    static DeviceDataManager getInstance() {
        if (instance == null) {
            synchronized (DeviceDataManager.class) {
                if (instance == null) {
                    instance = new DeviceDataManager();
                }
            }
        }

        return instance;
    }

    // prevent clone
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * A simple method to initialize the SXFIDeviceDataManager from an application context.
     * @param context the application context.
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so a short-lived context is not
        // held.
        this.context = context.getApplicationContext();
    }

    /**
     * Fetches the head profile data from the server.
     * This calls {@link OnGetDataCompleteListener#onGetData(int, byte[], List)} with the results of this operation, which includes error codes.
     * @param user        The {@link SXFIUserInfo} of the currently logged in user.
     * @param headProfile the head profile info
     * @param isGlobal if true, indicates that the requested head profile is global
     * @param hpID the ID passed on with the download request
     * @param channels the channels that we want to enable
     * @param mode the mode
     * @param listener  the callback listener
     */
    public void fetchHeadProfileData(final SXFIUserInfo user, final SXFIHeadProfileInfo headProfile, boolean isGlobal, String hpID, final List<String> channels, int mode, final OnGetDataCompleteListener listener) {
        // Checks run in this order: 107 not initialized, 104 no logged-in user, 118 no URL
        // resource, 302 no channels. The listener must be non-null here, since it is called
        // without a check.
        if (context == null) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadProfileData> fail. SXFIDeviceDataManager is not initialized yet!");
            listener.onGetData(OpStatusCode.OP_FAIL_NOT_INITIALIZED, null, null);
            return;
        }
        if(user == null || !user.isLoggedIn()) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadProfileData> no user data or user not logged in");
            listener.onGetData(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED,null, null);
            return;
        }

        final String urlResourceJson = user.getURLResource();
        if(urlResourceJson == null || urlResourceJson.isEmpty()){
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadProfileData> FAIL, no url resource!");
            listener.onGetData(OpStatusCode.OP_FAIL_NO_USER_RESOURCE, null, null);
            return;
        }

        // channels must be non-null. An empty list ends with 302 before any download starts.
        if (channels.isEmpty()) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadProfileData> no requested channels");
            listener.onGetData(OpStatusCode.OP_FAIL_HEAD_PROFILE_NOT_FOUND, null, null);
            return;
        }

        // Only the 48000 Hz rate is requested.
        List<Integer> fsList = new ArrayList<>();
        fsList.add(48000);
        HeadProfileManager.getInstance().performDownloadHeadProfileData(hpID, user, headProfile, fsList, channels, mode, new HeadProfileDownloadCallback(this, headProfile, isGlobal, listener));
    }

    // use the user's active head profile, or the global head profile if there is none
    public void getHeadProfileData(final SXFIUserInfo user, final String hpID, final List<String> channels, int mode, final OnGetDataCompleteListener listener) {
        if (user == null || !user.isLoggedIn()) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadProfileData> no user data or user not logged in");
            if (listener != null) listener.onGetData(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null, null);

            return;
        }

        // see if an active head profile exist
        SXFIHeadProfileInfo activeHP;

        boolean isGlobal = false;
        // The user's own profile is used only when both the profile and its ID are non-null.
        if (user.getActiveSXFIHeadProfile() != null && user.getActiveSXFIHeadProfile().getID() != null) {
            Logger.logWarning("BaseSXFIDeviceDataMgr", "getHeadProfileData> user has an active head profile, using it");

            activeHP = user.getActiveSXFIHeadProfile();
        } else {
            Logger.logWarning("BaseSXFIDeviceDataMgr", "getHeadProfileData> user does not have any head profile, we use global head profile");

            activeHP = HeadProfileManager.getInstance().getGlobalHeadProfileInfo();
            // When no global profile is cached, a fetch starts, and its callback calls this method
            // again after a successful fetch.
            if (activeHP == null) {
                // need to wait for global head profile, create the callback
                HeadProfileManager.getInstance().performGetGlobalHeadProfileInfo(user, new HeadProfileFetchCallback(this, user, hpID, channels, mode, listener));
                return;
            }
            isGlobal = true;
        }

        fetchHeadProfileData(user, activeHP, isGlobal, hpID, channels, mode, listener);
    }

    /**
     * Fetches the headphone compensation from a headphone data file.
     * @param user     the user who owns the headphone.
     * @param productId the product ID which this headphone is used on.
     * @param headphoneInfo the {@link SXFIHeadphoneInfo} object
     * @param hpId The headphone ID.
     * @param hpCompFormat the headphone compensation format to fetch
     * @param listener  the callback listener.
     */
    public void getHeadphoneData(SXFIUserInfo user, String productId, SXFIHeadphoneInfo headphoneInfo, String hpId, String hpCompFormat, OnGetDataCompleteListener listener) {
        // Checks run in a fixed order. A cached file with a stored ckey returns 100 before the
        // login check, so a cached result needs no logged-in user.
        if (context == null) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadphoneData> fail. SXFIDeviceDataManager is not initialized yet!");
            listener.onGetData(OpStatusCode.OP_FAIL_NOT_INITIALIZED, null, null);
            return;
        }

        if (hpId == null || hpId.isEmpty()) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadphoneData> hpID cannot be null");
            listener.onGetData(OpStatusCode.OP_FAIL_HEADPHONE_NOT_SUPPORTED, null, null);

            return;
        }

        // check if hpCompFormat is supported by the library
        if (!hpCompFormat.equals("eqGainEx") && !hpCompFormat.equals("hcp1") && !hpCompFormat.equals("hcp3")) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadphoneData> hpCompFormat is not supported, hpCompFormat: " + hpCompFormat);
            listener.onGetData(OpStatusCode.OP_FAIL_HEADPHONE_NOT_SUPPORTED, null, null);
            return;
        }

        if (headphoneInfo != null) {
            Logger.logWarning("BaseSXFIDeviceDataMgr", "getHeadphoneData> headphone: " + headphoneInfo.toString());

            final boolean isSupportedByHeadphone;

            // this entire switch block checks if the headphone supports the requested compensation format
            switch (hpCompFormat) {
                case "eqGainEx":
                    isSupportedByHeadphone = headphoneInfo.isHCP0Supported("48k");
                    break;
                case "hcp1":
                    isSupportedByHeadphone = headphoneInfo.isHCP1Supported("48k");
                    break;
                case "hcp3":
                    isSupportedByHeadphone = headphoneInfo.isHCP3Supported("unified");
                    break;
                default:
                    isSupportedByHeadphone = true;
                    break;
            }

            if (!isSupportedByHeadphone) {
                Logger.logError("BaseSXFIDeviceDataMgr", "getHeadphoneData> format not supported by the headphone, format: " + hpCompFormat);
                listener.onGetData(OpStatusCode.OP_FAIL_HEADPHONE_NOT_SUPPORTED, null, null);
                return;
            }
        } else {
            // With no headphone info, support for the format is left to the server to decide.
            Logger.logWarning("BaseSXFIDeviceDataMgr", "getHeadphoneData> headphone is null, but we still need to verify with server if heapdhone is supported using the hpid: " + hpId);
        }

        // The same path serves both the cache lookup and the download target, so a download writes
        // where the next lookup reads.
        String profilePath = HeadProfileWriter.buildProfilePath(context, 48000, hpId, hpCompFormat, true);
        File file = new File(profilePath);
        if (file.exists()) {
            // The ckey is looked up by productId and the file's MD5, so a changed file finds no
            // key and is fetched again.
            final String destProfileMd5 = FileUtils.getFileMd5(file);

            // Get the ckey for this file
            String ckey = CacheStore.getHprrData(context, productId, destProfileMd5);
            // Without a stored ckey the cached file is ignored and the request goes on to the
            // server.
            if (ckey != null) {
                List<SXFIDeviceData> data = new ArrayList<>();
                data.add(HeadProfileWriter.createDeviceDataFromFile(file, hpId, ckey));
                listener.onGetData(OpStatusCode.OP_SUCCESS, null, data);
                return;
            }
        }

        if (user == null || !user.isLoggedIn()) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadphoneData> FAIL, no logged in user!");
            listener.onGetData(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null, null);
            return;
        }

        final String urlResource = user.getURLResource();
        if (urlResource == null || urlResource.isEmpty()) {
            Logger.logError("BaseSXFIDeviceDataMgr", "getHeadphoneData> FAIL, no url resource!");
            listener.onGetData(OpStatusCode.OP_FAIL_NO_USER_RESOURCE, null, null);
            return;
        }

        // The result, with a 404 reported as 106, arrives through HeadphoneDownloadCallback.
        CloudHeadphoneManager.getInstance().getHeadphoneCompensationData(productId, hpId, hpCompFormat, 48000, profilePath, user, new HeadphoneDownloadCallback(this, listener));
    }
}
