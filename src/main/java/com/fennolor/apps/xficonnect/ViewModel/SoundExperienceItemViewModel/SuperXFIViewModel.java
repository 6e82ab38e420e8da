/*
 * Drives the SXFI head-profile screen by joining a cloud account library, reached through the
 * SbxSXFIManager and SbxSXFIManagerExt singletons, with the connected device, reached through the
 * device manager's remote manager and answered by local broadcasts. addCallback must run first,
 * since it supplies the context, activity and device that the listeners, the receiver and most
 * methods use; the page must also fetch each LiveData before the calls that post to it. A
 * capabilities broadcast sets the channel bitmask and metadata version and, when signed in,
 * fetches the cloud email and active head profile, whose callback fetches RR data by one of two
 * paths. Cloud RR items collect in mRRDataInfoList and are then uploaded to the device one per
 * completion broadcast, after which a user profile record is written to the device. The user state
 * is derived from the login flag and two setup flags, then posted and stored in preferences, where
 * setRRDataToDevice reads it back.
 */
package com.fennolor.apps.xficonnect.ViewModel.SoundExperienceItemViewModel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.fennolor.apps.superxfimanager.SXFI.Constant.SXFIEnum;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManager;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManagerExt;
import com.fennolor.apps.superxfimanager.SXFI.Utility.PreferencesUtils;
import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.SXFIControl;
import com.fennolor.lib.utility.CtUtilitySharedPreference;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.logic.sbxapplogic.IRemoteManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.UserProfileItem;
import com.fennolor.xfial.SXFIHeadProfileInfo;
import com.fennolor.xfial.SXFIHeadphoneInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives callbacks from both SXFI listener interfaces; the ones left empty are received and
 * ignored.
 */
public class SuperXFIViewModel extends AndroidViewModel implements SbxSXFIManager.SXFIListener, SbxSXFIManagerExt.SXFIListener {
    private static final String TAG = "ViewModel.SuperXFIViewModel";
    /**
     * Key under which the last transfer direction is stored with TAG: setRRDataToDevice writes
     * LAST_STATE_SET on every call, and a finished RR upload writes LAST_STATE_NONE.
     */
    private static final String KEY_LAST_FILE_TRANSFER_STATE = "keyLastFileTransferState";
    private static final int LAST_STATE_NONE = 0;
    private static final int LAST_STATE_GET = 1;
    private static final int LAST_STATE_SET = 2;
    private Context mContext;
    private Activity mActivity;
    /**
     * Each LiveData stays null until the page calls its getter, and most getters replace the field
     * with a new instance, so posts reach only the instance returned last.
     */
    private MutableLiveData<Boolean> mIsLoggedInLiveData;
    private MutableLiveData<String> mUserEmailFromCloudLiveData;
    private MutableLiveData<String> mUserEmailFromDeviceLiveData;
    private MutableLiveData<Boolean> mIsRRDataFromCloudAvailableLiveData;
    private MutableLiveData<Boolean> mIsUserCalibratedLiveData;
    private MutableLiveData<SXFIEnum.SXFI_CASE> mSXFIUserStateLiveData;
    private MutableLiveData<Boolean> mSXFIEnableStateFromDeviceLiveData;
    private MutableLiveData<Boolean> mSXFIStateLiveData;
    private MutableLiveData<Integer> mSendRRDataProgressLiveData;
    private MutableLiveData<Long> mUserActiveHeadProfileTimeStampFromDeviceLiveData;
    private MutableLiveData<Boolean> mIsSendRRDataSuccessLiveData;
    private MutableLiveData<SXFIHeadProfileInfo> mUserActiveHeadProfileFromCloudLiveData;
    /**
     * Both are set by addCallback; the broadcast receiver returns early while mDevice is null.
     */
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private boolean mIsBroadcastListenerRegistered = false;
    /**
     * Static, so it is shared by every instance of this view model; the multimode receiver branch
     * starts a new query only when none exists or the last one has finished.
     */
    private static AsyncTaskGetSupportedModeChannelFromDevice asyncTaskGetSupportedModeChannelFromDevice;
    /**
     * The order of this list sets the bit positions read from the supported-mode-channel reply, so
     * it must not change between query and reply.
     */
    private ArrayList<String> mMultiModeRRSupportedChannelListToCheck = new ArrayList<>();
    private ArrayList<String> mMultiModeRRSupportedChannelListSupported = new ArrayList<>();
    /**
     * True from the first upload call until setRRDataToDevice runs past the last item or signOut
     * resets it; while true, getRRDataFromCloud refuses to clear and refetch the list.
     */
    private boolean mRRDataTransferInProgress = false;
    private ArrayList<RRDataInfo> mRRDataInfoList = new ArrayList<>();
    /**
     * Index of the next RR item to upload; once item i has been sent it holds i + 1, so progress
     * code uses index minus one for the item in flight.
     */
    private int mRRDataIndexToSend;
    /**
     * Item at this index goes out as RR_PROFILE and the rest as RR_PROFILE_STORE; only signOut
     * assigns it, to 0, so it stays at 0.
     */
    private int mRRDataIndexToBeSetActive;
    /**
     * Inputs to updateUserState: the device flag is set from the profile record the device
     * reports, the cloud flag from the cloud active-head-profile callback.
     */
    private boolean mIsUserSetupSXFIDevice = false;
    private boolean mIsUserSetupSXFICloud = false;
    /**
     * Zero until the capabilities broadcast arrives, which replaces a reported zero with the
     * 2-channel plus 7.1 default; its MULTI_MODE bit picks the RR fetch path.
     */
    private int mRRSupportedChannelBitmask = 0;
    private int mRRMetadataVersion = 0;
    /**
     * Device-side profile timestamp, set to -1 when the device reports no usable profile,
     * otherwise to the record's RRDateTime.
     */
    private long mCurrentActiveProfileFromDevice = 0;
    private long mCurrentActiveProfileFromCloud = 0;
    private DeviceRepository mRepository;
    /**
     * The repository is used only by update, to store sound experience items.
     */
    public SuperXFIViewModel(Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
    }

    /**
     * Listeners and the receiver are not released here; the page must call removeCallback itself.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Like most getters below, returns a fresh instance on every call, so observers of an earlier
     * instance receive nothing more.
     */
    public MutableLiveData<Boolean> getIsLoggedInLiveData() {
        mIsLoggedInLiveData = new MutableLiveData<>();
        return mIsLoggedInLiveData;
    }
    public MutableLiveData<String> getUserEmailFromCloudLiveData() {
        mUserEmailFromCloudLiveData = new MutableLiveData<>();
        return mUserEmailFromCloudLiveData;
    }
    public MutableLiveData<String> getUserEmailFromDeviceLiveData() {
        mUserEmailFromDeviceLiveData = new MutableLiveData<>();
        return mUserEmailFromDeviceLiveData;
    }
    public MutableLiveData<Boolean> getRRDataFromCloudAvailableLiveData() {
        mIsRRDataFromCloudAvailableLiveData = new MutableLiveData<>();
        return mIsRRDataFromCloudAvailableLiveData;
    }
    /**
     * The only getter that keeps an existing instance, so repeated calls return the same object.
     */
    public MutableLiveData<Boolean> getUserCalibratedLiveData() {
        if (mIsUserCalibratedLiveData == null) {
            mIsUserCalibratedLiveData = new MutableLiveData<>();
        }
        return mIsUserCalibratedLiveData;
    }
    public MutableLiveData<SXFIEnum.SXFI_CASE> getSXFIUserState() {
        mSXFIUserStateLiveData = new MutableLiveData<>();
        if (getLoginStateFromCloud()) {
            int SXFIUserState = PreferencesUtils.getLastUserXFIState(mContext);
            mSXFIUserStateLiveData.postValue(SXFIEnum.SXFI_CASE.getEnum(SXFIUserState));
        }
        else {
            PreferencesUtils.setLastUserXFIState(mContext, SXFIEnum.SXFI_CASE.NO_SIGN_IN_NO_SETUP.getValue());
            mSXFIUserStateLiveData.postValue(SXFIEnum.SXFI_CASE.NO_SIGN_IN_NO_SETUP);
        }
        return mSXFIUserStateLiveData;
    }
    public MutableLiveData<Boolean> getSXFIStateLiveData() {
        mSXFIStateLiveData = new MutableLiveData<>();
        return mSXFIStateLiveData;
    }
    public MutableLiveData<Boolean> getSXFIEnableStateLiveData() {
        mSXFIEnableStateFromDeviceLiveData = new MutableLiveData<>();
        return mSXFIEnableStateFromDeviceLiveData;
    }
    public MutableLiveData<Integer> getSendRRDataProgressLiveData() {
        mSendRRDataProgressLiveData = new MutableLiveData<>();
        return mSendRRDataProgressLiveData;
    }
    public MutableLiveData<Long> getUserActiveHeadProfileFromDeviceLiveData() {
        mUserActiveHeadProfileTimeStampFromDeviceLiveData = new MutableLiveData<>();
        return mUserActiveHeadProfileTimeStampFromDeviceLiveData;
    }
    public MutableLiveData<Boolean> getIsSendRRDataSuccessLiveData() {
        mIsSendRRDataSuccessLiveData = new MutableLiveData<>();
        return mIsSendRRDataSuccessLiveData;
    }
    public MutableLiveData<SXFIHeadProfileInfo> getUserActiveHeadProfileFromCloudLiveData() {
        mUserActiveHeadProfileFromCloudLiveData = new MutableLiveData<>();
        return mUserActiveHeadProfileFromCloudLiveData;
    }

    /**
     * Fields are set before the listeners and receiver are added, because their callbacks read
     * mDevice, mContext and mActivity; getDevice is called at once, so deviceManager must not be
     * null.
     */
    public void addCallback(Activity activity, Context context, SbxDeviceManager deviceManager) {
        mDeviceManager = deviceManager;
        mDevice = mDeviceManager.getDevice();
        mActivity = activity;
        mContext = context;
        SbxSXFIManager.getInstance().addSbxXFIManagerListener(this);
        SbxSXFIManagerExt.getInstance().addSXFIListener(this);
        registerMainIntentReceiver();
    }
    /**
     * Undoes addCallback; the receiver flag makes a second call skip unregisterReceiver, which
     * would throw for a receiver that is not registered.
     */
    public void removeCallback() {
        SbxSXFIManager.getInstance().removeSbxXFIManagerListener(this);
        SbxSXFIManagerExt.getInstance().removeSXFIListener(this);
        unregisterMainIntentReceiver();
    }

    /**
     * Only sends the SUPER_XFI button-state request on a background thread and returns nothing;
     * the receiver's hardware-button branches are where this class posts the device's SXFI flags.
     */
    public void getSXFIEnableStateFromDevice() {
        Log.d(TAG, "getSXFIEnableStateFromDevice");
        new AsyncTaskGetSXFIEnableStateFromDevice().execute();
    }

    /**
     * The device answers through the FILE_TRANSFER_WITH_RESUME_SUPPORT_RECEIVE_STATUS broadcast,
     * handled in the receiver's USER_PROFILE case.
     */
    public void getUserProfileFromDevice() {
        Log.d(TAG, "getUserProfileFromDevice");
        new AsyncTaskGetUserProfileFromDevice().execute();
    }

    /**
     * Synchronous: a null email posts nothing, and getUserEmailFromCloudLiveData must have been
     * called first.
     */
    public void getUserEmailFromCloud() {
        Log.d(TAG, "getUserEmailFromCloud");
        String userEmail = SbxSXFIManager.getInstance().getUserEmail();
        if (userEmail != null) {
            mUserEmailFromCloudLiveData.postValue(userEmail);
        }
    }

    /**
     * The result comes back through onGetUserActiveHeadProfile, not from this call.
     */
    public void getUserActiveHeadProfileFromCloud() {
        Log.d(TAG, "getUserActiveHeadProfileFromCloud");
        new AsyncTaskGetUserActiveHeadProfileFromCloud().execute();
    }

    /**
     * While an upload runs, the list being sent must not be cleared, so the call only reports the
     * user as calibrated and returns.
     */
    public void getRRDataFromCloud() {
        Log.d(TAG, "getRRDataFromCloud");
        if (mRRDataTransferInProgress) {
            Log.w(TAG, "WARNING! RRDataTransfer in Progress");
            if (mIsUserCalibratedLiveData != null) {
                mIsUserCalibratedLiveData.postValue(true);
            }

            return;
        }

        mRRDataInfoList.clear();

        if (mIsUserCalibratedLiveData != null) {
            mIsUserCalibratedLiveData.postValue(false);
        }

        // Multimode path: ask which speakers the device has enabled, continued by the
        // MULTIMODE_RR_ENABLED and SUPPORTED_MODE_CHANNEL broadcasts; otherwise one cloud request
        // uses the bitmask and metadata version taken from the capabilities broadcast.
        if ((mRRSupportedChannelBitmask & SXFIControl.RR_CHANNEL_BITMASK.MULTI_MODE.getValue()) != 0) {
            new AsyncTaskGetMultiModeRRSupportedFromDevice().execute();
        } else {
            new AsyncTaskGetRRDataFromCloud(mDevice.PRODUCT_AUTH_ID_V2, mRRSupportedChannelBitmask, mRRMetadataVersion).execute();
        }
    }
    /**
     * Starts the chain: the reply arrives as the SXFI control capabilities broadcast, which sets
     * the bitmask and version the RR fetch needs.
     */
    public void getSupportedRRFormatFromDevice() {
        Log.d(TAG, "getSupportedRRFormatFromDevice");
        new AsyncTaskGetSupportedRRFormatFromDevice().execute();
    }
    /**
     * Besides reading the login flag, this clears BLE_ALWAYS_ON and runs updateUserState, so every
     * caller also refreshes the posted and stored user state; mActivity must have been set by
     * addCallback.
     */
    public boolean getLoginStateFromCloud() {
        boolean loginState = false;
        SbxApplication sbxApp = ((SbxApplication) mActivity.getApplicationContext());
        if (sbxApp != null) {
            sbxApp.BLE_ALWAYS_ON = false;
            loginState = SbxSXFIManager.getInstance().isLoggedIn();
            updateUserState();
        }
        Log.d(TAG, "getLoginStateFromCloud " + loginState);
        return loginState;
    }

    /**
     * setRRDataToDevice has already advanced the index past the item in flight, so stepping it
     * back by one sends that same item again; for example index 2 becomes 1 and item 1 is resent.
     */
    public void resendRRDataToDevice() {
        mRRDataIndexToSend--;
        // setValue, unlike postValue, must be called on the main thread.
        mSendRRDataProgressLiveData.setValue(0);
        setRRDataToDevice();
    }
    /**
     * Writes a USER_PROFILE record to the device; a null device manager skips the write silently.
     */
    public void setUserProfileToDevice(String email, String description, long date, String authID) {
        Log.d(TAG, "setUserProfileToDevice " + email+ ", " + date);
        if (mDeviceManager == null) {
            return;
        }

        UserProfileItem userProfileItem = new UserProfileItem(email, description, date, authID);
        mDeviceManager.getRemoteManager().setFileTransferWithResumeSupportData(FileTransferToDevice.TYPES.USER_PROFILE.getValue(), userProfileItem.ToByteBuffer(), 0);
    }
    /**
     * Sends at most one RR item per call; the SEND_STATUS broadcast calls it again after each item
     * completes, so a list of three takes four calls, the last one finishing the run.
     */
    public void setRRDataToDevice() {
        if (mDeviceManager == null) {
            return;
        }

        // Uploads only when the stored user state is SIGN_IN_SETUP_DY, which updateUserState
        // writes when signed in with the cloud flag set.
        if (PreferencesUtils.getLastUserXFIState(mContext) != SXFIEnum.SXFI_CASE.SIGN_IN_SETUP_DY.getValue()) {
            return;
        }

        mRRDataTransferInProgress = true;
        CtUtilitySharedPreference.setPreference(mContext, TAG, KEY_LAST_FILE_TRANSFER_STATE, LAST_STATE_SET);

        // The loop only checks that mRRDataIndexToSend is inside the list; an index equal to or
        // above the size falls through to the finishing steps.
        for (int rrIndex = 0; rrIndex < mRRDataInfoList.size(); rrIndex++) {
            if (rrIndex == mRRDataIndexToSend) {
                RRDataInfo info = mRRDataInfoList.get(rrIndex);
                Log.d(TAG, "setRRDataToDevice RRIndex: " + rrIndex + ", length:" + info.mRRData.length);

                // With the index at 0 as shown, item 0 becomes the active RR_PROFILE and later
                // items are sent as RR_PROFILE_STORE.
                if (rrIndex == mRRDataIndexToBeSetActive) {
                    mDeviceManager.getRemoteManager().setFileTransferWithResumeSupportData(FileTransferToDevice.TYPES.RR_PROFILE.getValue(), info.mRRData, info.mRRData.length);
                }
                else {
                    mDeviceManager.getRemoteManager().setFileTransferWithResumeSupportData(FileTransferToDevice.TYPES.RR_PROFILE_STORE.getValue(), info.mRRData, info.mRRData.length);
                }

                // Advanced before the device confirms, which is why the progress and resend code
                // both work from index minus one.
                mRRDataIndexToSend++;
                return;
            }
        }

        // Past the last item: progress goes to 100 and the index returns to 0, which the
        // SEND_STATUS branch takes as the sign that the whole upload finished.
        mSendRRDataProgressLiveData.postValue(100);
        mRRDataIndexToSend = 0;
        mRRDataTransferInProgress = false;
    }
    /**
     * Delegates straight to the MalcolmHelper singleton, without the async task used for the read
     * path.
     */
    public void setSXFIEnableStateToDevice(boolean isChecked) {
        MalcolmHelper.getInstance().setSXFIOnOff(isChecked);
    }

    /**
     * BLE_ALWAYS_ON is set through mActivity, not the activity passed in, so addCallback must
     * already have run.
     */
    public  void signIn(Activity activity) {
        Log.d(TAG, "signIn");
        ((SbxApplication) mActivity.getApplicationContext()).BLE_ALWAYS_ON = true;
        Log.d(TAG, "BLE_ALWAYS_ON true");
        SbxSXFIManager.getInstance().startUserLogin(activity, 1000);
        // Posts the login flag as it stands when startUserLogin returns; later changes reach the
        // page through onUserDataReady.
        mIsLoggedInLiveData.postValue(SbxSXFIManager.getInstance().isLoggedIn());
    }
    /**
     * Resets upload and setup state before logging out and clearing the extension library's cached
     * RR data and head profile; mRRMetadataVersion is left as it was.
     */
    public void signOut() {
        if (mRRDataInfoList != null) {
            mRRDataInfoList.clear();
        }
        mIsUserSetupSXFIDevice = false;
        mIsUserSetupSXFICloud = false;
        mRRDataIndexToSend = 0;
        mRRDataIndexToBeSetActive = 0;
        mRRDataTransferInProgress = false;
        mRRSupportedChannelBitmask = 0;
        mCurrentActiveProfileFromDevice = 0;
        mCurrentActiveProfileFromCloud = 0;
        SbxSXFIManager.getInstance().logout();
        SbxSXFIManagerExt.getInstance().clearCacheRRData();
        SbxSXFIManagerExt.getInstance().clearCacheActiveHeadProfile();
        // The posts and the stored NO_SIGN_IN_NO_SETUP state are applied only when the page has
        // fetched the login LiveData.
        if (mIsLoggedInLiveData != null) {
            mIsLoggedInLiveData.postValue(false);
            mSXFIUserStateLiveData.postValue(SXFIEnum.SXFI_CASE.NO_SIGN_IN_NO_SETUP);
            PreferencesUtils.setLastUserXFIState(mContext, SXFIEnum.SXFI_CASE.NO_SIGN_IN_NO_SETUP.getValue());
        }
    }
    /**
     * Starts the library's head-mapping flow from mActivity, not from an activity passed by the
     * caller.
     */
    public void startHeadMapping() {
        SbxSXFIManager.getInstance().startHeadMappingProcess(mActivity, 1001);
    }
    /**
     * Stamps the current time before handing the item to the repository.
     */
    public void update(SoundExperienceModel soundExperienceItem) {
        soundExperienceItem.setUpdatedAt(new Date());
        mRepository.update(soundExperienceItem);
    }

    /**
     * Maps three flags to one of four states: signed in with cloud setup gives SIGN_IN_SETUP_DY,
     * signed in without it SIGN_IN_NO_SETUP, signed out with device setup NO_SIGN_IN_SETUP_DY,
     * otherwise NO_SIGN_IN_NO_SETUP.
     */
    private void updateUserState() {
        boolean isUserLoggedIn = SbxSXFIManager.getInstance().isLoggedIn();
        Log.v(TAG, "updateUserState isLoggedIn " + isUserLoggedIn + ", isSetupDev " + mIsUserSetupSXFIDevice + ", isSetupCloud " + mIsUserSetupSXFICloud);
        // When signed in the device flag is ignored, and when signed out the cloud flag is
        // ignored.
        if (isUserLoggedIn) {
            if (mIsUserSetupSXFICloud) {
                // Both the post and the preference write depend on the LiveData existing, so
                // before getSXFIUserState runs the stored state is not updated here.
                if (mSXFIUserStateLiveData != null) {
                    mSXFIUserStateLiveData.postValue(SXFIEnum.SXFI_CASE.SIGN_IN_SETUP_DY);
                    PreferencesUtils.setLastUserXFIState(mContext, SXFIEnum.SXFI_CASE.SIGN_IN_SETUP_DY.getValue());
                }
            }
            else {
                if (mSXFIUserStateLiveData != null) {
                    mSXFIUserStateLiveData.postValue(SXFIEnum.SXFI_CASE.SIGN_IN_NO_SETUP);
                    PreferencesUtils.setLastUserXFIState(mContext, SXFIEnum.SXFI_CASE.SIGN_IN_NO_SETUP.getValue());
                }
            }
        }
        else {
            if (mIsUserSetupSXFIDevice) {
                if (mSXFIUserStateLiveData != null) {
                    mSXFIUserStateLiveData.postValue(SXFIEnum.SXFI_CASE.NO_SIGN_IN_SETUP_DY);
                    PreferencesUtils.setLastUserXFIState(mContext, SXFIEnum.SXFI_CASE.NO_SIGN_IN_SETUP_DY.getValue());
                }
            }
            else {
                if (mSXFIUserStateLiveData != null) {
                    mSXFIUserStateLiveData.postValue(SXFIEnum.SXFI_CASE.NO_SIGN_IN_NO_SETUP);
                    PreferencesUtils.setLastUserXFIState(mContext, SXFIEnum.SXFI_CASE.NO_SIGN_IN_NO_SETUP.getValue());
                }
            }
        }
    }

    @Override
    public void onQuerySupportedHeadphones(int errorCode, ArrayList<SXFIHeadphoneInfo> sxfiHeadphoneInfo) {

    }

    /**
     * With both setup flags cleared, the state becomes SIGN_IN_NO_SETUP if the library still
     * reports a login, otherwise NO_SIGN_IN_NO_SETUP.
     */
    @Override
    public void onUserExpired() {
        Log.d(TAG, "onUserExpired ");
        mIsUserSetupSXFIDevice = false;
        mIsUserSetupSXFICloud = false;
        updateUserState();
    }

    /**
     * The library's signed-in state reaches the page: the login LiveData is posted when it differs
     * from the page's, since each fetch the page then makes brings the user data again.
     */
    @Override
    public void onUserDataReady(boolean success, boolean expired) {
        Boolean isLoggedIn = SbxSXFIManager.getInstance().isLoggedIn();
        if (mIsLoggedInLiveData != null && !isLoggedIn.equals(mIsLoggedInLiveData.getValue())) {
            mIsLoggedInLiveData.postValue(isLoggedIn);
        }
    }

    /**
     * Records the cloud profile, decides whether RR data must be refetched, then recomputes the
     * user state; the profile is used even when signed out, for the date comparison.
     */
    @Override
    public void onGetUserActiveHeadProfile(int status, SXFIHeadProfileInfo profile) {
        Log.d(TAG, "onGetUserActiveHeadProfile status " + status + ", profile " + profile.toString());

        // Only a signed-in user counts as set up in the cloud; the profile's date is kept for the
        // upload's user profile record.
        if (SbxSXFIManager.getInstance().isLoggedIn()) {
            mCurrentActiveProfileFromCloud = profile.getDate();
            mUserActiveHeadProfileFromCloudLiveData.postValue(profile);
            mIsUserSetupSXFICloud = true;
        }
        else {
            mIsUserSetupSXFICloud = false;
        }

        // A zero device timestamp or one that differs from the cloud profile date triggers a
        // refetch; for example cloud date 500 and device 400 refetch, while 500 and 500 do not.
        long fileTransferUserTime = SbxSXFIManagerExt.getInstance().getUserActiveHeadProfileFromDevice();
        if (fileTransferUserTime != 0) {
            if (profile.getDate() != fileTransferUserTime) {
                getRRDataFromCloud();
            }
        }
        else {
            getRRDataFromCloud();
        }

        // Runs after the refetch request, so a cloud flag set above is stored as SIGN_IN_SETUP_DY
        // once the RR items come back and setRRDataToDevice checks it.
        updateUserState();
    }

    @Override
    public void onSetUserActiveHeadProfile(int status, SXFIHeadProfileInfo profile) {

    }

    @Override
    public void onLogoutComplete(int status) {

    }

    @Override
    public void onEmailVerificationComplete(int status) {

    }

    @Override
    public void onGetUserMappedHeadProfileListComplete(int status, List<SXFIHeadProfileInfo> profiles) {

    }

    @Override
    public void onSetActiveHeadphoneComplete(int status) {

    }

    @Override
    public void onGetUserMeasuredHeadProfileListComplete(int status, List<SXFIHeadProfileInfo> profiles) {

    }

    /**
     * Called once per cloud RR item; items gather in mRRDataInfoList and the one marked isLastRR
     * starts the upload.
     */
    @Override
    public void onGetRRDataComplete(int status, String dataType, long timeStamp, byte[] rrData, boolean isLastRR) {
        Log.d(TAG, "onGetRRDataComplete isLastRR " + isLastRR + ", type " + dataType + ", timeStamp " + timeStamp);
        // A missing type drops the whole callback, including a last-item flag.
        if (dataType == null) {
            return;
        }
        if (mRRDataInfoList == null) {
            mRRDataInfoList = new ArrayList<>();
        }

        // Any type whose text contains 5.1.2 is left out of the list and so never sent to the
        // device.
        if (dataType.contains("5.1.2")) {
            Log.d(TAG, "onGetRRDataComplete filter out 5.1.2");
        } else {
            RRDataInfo rrDataInfo = new RRDataInfo(dataType, timeStamp, rrData);
            mRRDataInfoList.add(rrDataInfo);
        }

        // Upload starts from mRRDataIndexToSend, which is 0 after a finished upload or signOut.
        if (isLastRR) {
            if (mIsRRDataFromCloudAvailableLiveData != null) {
                mIsRRDataFromCloudAvailableLiveData.postValue(true);
            }

            setRRDataToDevice();
        }
    }
    /**
     * The flag keeps a repeated addCallback from registering the same receiver twice; mContext
     * must already be set.
     */
    private void registerMainIntentReceiver() {
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.FILE_TRANSFER_WITH_RESUME_SUPPORT_RECEIVE_STATUS");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.FILE_TRANSFER_WITH_RESUME_SUPPORT_SEND_STATUS");
            filter.addAction("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_CAPABILITIES");
            filter.addAction("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_MULTIMODE_RR_ENABLED");
            filter.addAction("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_SUPPORTED_MODE_CHANNEL");
            mContext.registerReceiver(mIntentActionReceiver, filter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            mContext.unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    /**
     * Runs the device side of every flow; each branch unpacks a serializable ArrayList under DATA
     * in the BUNDLE_EXTRA bundle, with positions fixed per action.
     */
    private final BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDevice == null) {
                return;
            }
            String action = intent.getAction();
            // Both button branches post fields already held on mDevice rather than reading them
            // from the intent.
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
                if (mSXFIStateLiveData != null) {
                    mSXFIStateLiveData.postValue(mDevice.SUPER_XFI);
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
                Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
                if (mSXFIEnableStateFromDeviceLiveData != null) {
                    mSXFIEnableStateFromDeviceLiveData.postValue(mDevice.SUPER_XFI_ENABLE);
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.FILE_TRANSFER_WITH_RESUME_SUPPORT_RECEIVE_STATUS")) {
                Log.d(TAG, "ACTION_FILE_TRANSFER_WITH_RESUME_SUPPORT_RECEIVE_STATUS");
                // Positions: 0 is the transfer type, 1 the status, 2 the record bytes when
                // present.
                ArrayList<?> receiveData = (ArrayList<?>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                FileTransferToDevice.TYPES dataType = FileTransferToDevice.TYPES.getEnum((int) receiveData.get(0));
                int status = (int) receiveData.get(1);
                switch (dataType) {
                    case USER_PROFILE:
                    {
                        if (status == 3)/* Not Available on Device */{
                            Log.d(TAG, "ACTION_FILE_TRANSFER_WITH_RESUME_SUPPORT_RECEIVE_STATUS User profile not available");
                            // -1 tells observers that the device holds no profile, as distinct
                            // from the 0 the field starts at.
                            mCurrentActiveProfileFromDevice = -1;
                            mUserActiveHeadProfileTimeStampFromDeviceLiveData.postValue(mCurrentActiveProfileFromDevice);

                            mIsUserSetupSXFIDevice = false;
                            updateUserState();
                        } else {
                            if (receiveData.size() >= 3) {
                                byte[] byteArray = (byte[]) receiveData.get(2);
                                UserProfileItem userProfileItem = UserProfileItem.FromByteBuffer(byteArray, 0);

                                // A decoded record without an email counts as no device setup, and
                                // no timestamp or email is posted.
                                if (userProfileItem.UserEmail != null) {
                                    mCurrentActiveProfileFromDevice = userProfileItem.RRDateTime;
                                    Log.d(TAG, "ACTION_FILE_TRANSFER_WITH_RESUME_SUPPORT_RECEIVE_STATUS " + mCurrentActiveProfileFromDevice);
                                    mUserEmailFromDeviceLiveData.postValue(userProfileItem.UserEmail);
                                    mUserActiveHeadProfileTimeStampFromDeviceLiveData.postValue(userProfileItem.RRDateTime);
                                    mIsUserSetupSXFIDevice = true;
                                }
                                else {
                                    mIsUserSetupSXFIDevice = false;
                                }
                                updateUserState();
                            } else {
                                Log.w(TAG, "WARNING! USER_PROFILE unexpected data size...");
                                mCurrentActiveProfileFromDevice = -1;
                                mUserActiveHeadProfileTimeStampFromDeviceLiveData.postValue(mCurrentActiveProfileFromDevice);

                                mIsUserSetupSXFIDevice = false;
                                updateUserState();
                            }
                        }
                        break;
                    }

                    default:
                        Log.w(TAG, "WARNING! FILE_TRANSFER_TO_DEVICE_DATA_TYPE not handled: " + dataType);
                        break;
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.FILE_TRANSFER_WITH_RESUME_SUPPORT_SEND_STATUS")) {
                // Same layout as the receive branch; for RR transfers in progress, positions 2 and
                // 3 also carry the two numbers used for progress.
                ArrayList<?> receiveData = (ArrayList<?>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                FileTransferToDevice.TYPES dataType = FileTransferToDevice.TYPES.getEnum((int) receiveData.get(0));
                int status = (int) receiveData.get(1);
                switch (dataType) {
                    case USER_PROFILE:
                    {
                        // A finished user profile write only refreshes the user state.
                        if (status == FileTransferToDevice.STATUS.COMPLETED.getValue()) {
                            Log.d(TAG, "setUserProfileToDevice successfully");

                            updateUserState();
                        } else if (status == FileTransferToDevice.STATUS.TRANSMITTING.getValue()) {
                            // transfer still in progress, nothing to do
                        } else {
                            Log.w(TAG, "WARNING! setUserProfileToDevice failed: " + status);
                        }
                        break;
                    }

                    case RR_PROFILE:
                    case RR_PROFILE_STORE:
                    {
                        // SendRRDataProgress
                        if (status == FileTransferToDevice.STATUS.COMPLETED.getValue() || status == FileTransferToDevice.STATUS.ALREADY_EXIST.getValue()) {
                            // Progress steps by whole items with integer division: three items
                            // give 100 / 3 = 33 per item, so after the second item 66 is posted.
                            if (mRRDataInfoList != null && mRRDataInfoList.size() != 0) {
                                mSendRRDataProgressLiveData.postValue(100 / mRRDataInfoList.size() * mRRDataIndexToSend);
                                setRRDataToDevice();
                                // setRRDataToDevice either sent the next item or, past the last
                                // one, reset the index to 0; only the second case gets here.
                                if (mRRDataIndexToSend == 0) {
                                    Log.d(TAG, "setRRProfileToDevice successfully");
                                    mIsSendRRDataSuccessLiveData.postValue(true);
                                    CtUtilitySharedPreference.setPreference(mContext, TAG, KEY_LAST_FILE_TRANSFER_STATE, LAST_STATE_NONE);

                                    long date = 0;
                                    String description = "current active head profile";
                                    String email = SbxSXFIManager.getInstance().getUserEmail();

                                    // The record copies the description and date of the cloud
                                    // profile last posted, with a fixed description when the
                                    // profile has none and date 0 when none was posted.
                                    SXFIHeadProfileInfo headProfileInfo = mUserActiveHeadProfileFromCloudLiveData.getValue();
                                    if (headProfileInfo != null) {
                                        if (headProfileInfo.getDescription() != null) {
                                            description = headProfileInfo.getDescription();
                                        }
                                        date = headProfileInfo.getDate();
                                        // A cloud profile with date 0 counts as not set up.
                                        mIsUserSetupSXFICloud = (date == 0)? false : true;
                                    }
                                    PreferencesUtils.setLastUserEmail(mContext, email);
                                    setUserProfileToDevice(email, description, date, "MasterID");

                                    mUserEmailFromCloudLiveData.postValue(email);

                                    updateUserState();
                                }
                            }
                        } else if (status == FileTransferToDevice.STATUS.TRANSMITTING.getValue()) {
                            if (mRRDataInfoList != null && mRRDataInfoList.size() != 0) {
                                int totalUploadProgress = (int) receiveData.get(2);
                                int packageIndex = (int) receiveData.get(3);

                                // Each item owns 100 / size points; the first number times that
                                // share, divided by the second, plus the shares of the items
                                // already done; for example two items, values 10 and 20, first
                                // item in flight: 10 * 50 / 20 + 0 = 25.
                                int out = ((totalUploadProgress * (100 / mRRDataInfoList.size()) / packageIndex) + ((mRRDataIndexToSend - 1) * (100 / mRRDataInfoList.size())));
                                mSendRRDataProgressLiveData.postValue(out);
                            }
                        } else {
                            Log.w(TAG, "WARNING! setRRProfileToDevice failed: " + status);
                            mIsSendRRDataSuccessLiveData.postValue(false);
                            // no retry at the moment.
                        }
                        break;
                    }

                    default:
                        Log.w(TAG, "WARNING! FILE_TRANSFER_TO_DEVICE_DATA_TYPE not handled: " + dataType);
                        break;
                }
            }
            else if (action.equals("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_CAPABILITIES")) {
                Log.d(TAG, "ACTION_REFRESH_SXFI_CONTROL_CAPABILITIES");
                // Position 0 holds the metadata version and position 2 the RR channel bitmask;
                // position 1 is not read.
                ArrayList<?> receiveData = (ArrayList<?>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                if (receiveData == null) {
                    return;
                }
                int metaDataVersion = (int) receiveData.get(0);
                mRRMetadataVersion = metaDataVersion;

                int RRChannelBitMask = (int) receiveData.get(2);
                mRRSupportedChannelBitmask = RRChannelBitMask;
                Log.d(TAG, "ACTION_REFRESH_SXFI_CONTROL_CAPABILITIES RRChannelsMask " + mRRSupportedChannelBitmask);
                if (mRRSupportedChannelBitmask == 0) {
                    Log.w(TAG, "WARNING! RRSupportedChannelBitmask not available! Default to 2 and 7.1");
                    mRRSupportedChannelBitmask = SXFIControl.RR_CHANNEL_BITMASK.CHANNEL_2.getValue() | SXFIControl.RR_CHANNEL_BITMASK.CHANNEL_7_1.getValue();
                }

                // Only a signed-in user goes on to the cloud fetches, whose head-profile callback
                // leads to the RR data fetch.
                boolean isLoggedIn = getLoginStateFromCloud();
                if (isLoggedIn) {
                    getUserEmailFromCloud();
                    getUserActiveHeadProfileFromCloud();
                }
            }
            else if (action.equals("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_MULTIMODE_RR_ENABLED")) {
                Log.d(TAG, "ACTION_REFRESH_SXFI_CONTROL_MULTIMODE_RR_ENABLED");
                ArrayList<?> receiveData = (ArrayList<?>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                if (receiveData == null) {
                    return;
                }
                // Each enabled speaker name gets four suffixed entries in a fixed order; for a
                // name S the list gains S0002.0, S05.1.2, S0007.1 and S07.1.2.
                mMultiModeRRSupportedChannelListToCheck.clear();
                for (String speaker : (ArrayList<String>)receiveData) {
                    mMultiModeRRSupportedChannelListToCheck.add(speaker + "0002.0");
                    mMultiModeRRSupportedChannelListToCheck.add(speaker + "05.1.2");
                    mMultiModeRRSupportedChannelListToCheck.add(speaker + "0007.1");
                    mMultiModeRRSupportedChannelListToCheck.add(speaker + "07.1.2");
                }
                if (mMultiModeRRSupportedChannelListToCheck.isEmpty()) {
                    Log.w(TAG, "WARNING! MultiModeRRSupportedChannelList is empty!");
                    return;
                }

                // While an earlier query runs, the list above is still replaced but no new query
                // is sent for it.
                if (asyncTaskGetSupportedModeChannelFromDevice == null || asyncTaskGetSupportedModeChannelFromDevice.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncTaskGetSupportedModeChannelFromDevice = new AsyncTaskGetSupportedModeChannelFromDevice(mMultiModeRRSupportedChannelListToCheck);
                    asyncTaskGetSupportedModeChannelFromDevice.execute();
                }
            }
            else if (action.equals("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_SUPPORTED_MODE_CHANNEL")) {
                Log.d(TAG, "ACTION_REFRESH_SXFI_CONTROL_SUPPORTED_MODE_CHANNEL");
                ArrayList<?> receiveData = (ArrayList<?>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                if (receiveData == null) {
                    return;
                }
                // Bit i of the reply, lowest bit first, matches entry i of the list to check; with
                // four entries and a mask of 5, entries 0 and 2 are kept.
                mMultiModeRRSupportedChannelListSupported.clear();
                int multiModeRRSupportedBitmask = (int) receiveData.get(0);
                for (int i = 0; i < mMultiModeRRSupportedChannelListToCheck.size(); i++) {
                    if ((multiModeRRSupportedBitmask & 0x01) > 0) {
                        Log.d(TAG, "MultiModeRRSupported " + mMultiModeRRSupportedChannelListToCheck.get(i));
                        mMultiModeRRSupportedChannelListSupported.add(mMultiModeRRSupportedChannelListToCheck.get(i));
                    }
                    multiModeRRSupportedBitmask >>= 1;
                }
                // A copy is passed so clearing the field on a later broadcast cannot change the
                // list the task sends.
                AsyncTaskGetMultiModeRRProfile asyncTask = new AsyncTaskGetMultiModeRRProfile(mDevice.PRODUCT_AUTH_ID_V2, new ArrayList<>(mMultiModeRRSupportedChannelListSupported), mRRMetadataVersion);
                asyncTask.execute();
            }
        }
    };

    /**
     * The tasks are static and reach the device through SbxDeviceManager.getInstance() rather than
     * this instance's fields; each only sends a request, and results come back through broadcasts
     * or listener callbacks, not onPostExecute.
     */
    private static class AsyncTaskGetSXFIEnableStateFromDevice extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SbxDeviceManager deviceManager = SbxDeviceManager.getInstance();
            if (deviceManager != null) {
                int SuperXFIButtonID = HardwareButton.BUTTONS.SUPER_XFI.getValue();
                deviceManager.getRemoteManager().getButtonState(SuperXFIButtonID);
            }
            return null;
        }
    }

    private static class AsyncTaskGetUserProfileFromDevice extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SbxDeviceManager deviceManager = SbxDeviceManager.getInstance();
            if (deviceManager != null) {
                deviceManager.getRemoteManager().getFileTransferWithResumeSupportData(FileTransferToDevice.TYPES.USER_PROFILE.getValue(), 0);
            }
            return null;
        }
    }

    private static class AsyncTaskGetUserActiveHeadProfileFromCloud extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SbxSXFIManagerExt.getInstance().getUserActiveHeadProfile();
            return null;
        }
    }

    /**
     * Captures the auth id, bitmask and version when created, so later field changes do not alter
     * a request already queued.
     */
    private static class AsyncTaskGetRRDataFromCloud extends AsyncTask<Void, Void, Void> {
        String productAuthID;
        int supportedChannelBitMask = 0;
        int metadataVersion = 0;

        AsyncTaskGetRRDataFromCloud(String authID, int RRChannelMask, int metaDataVersion) {
            productAuthID = authID;
            supportedChannelBitMask = RRChannelMask;
            metadataVersion = metaDataVersion;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SbxSXFIManagerExt.getInstance().getRRProfile(productAuthID, supportedChannelBitMask, metadataVersion);
            return null;
        }
    }

    private static class AsyncTaskGetSupportedRRFormatFromDevice extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SbxDeviceManager deviceManager = SbxDeviceManager.getInstance();
            if (deviceManager != null) {
                deviceManager.getRemoteManager().getSXFIControlCapabilities();
            }
            return null;
        }
    }

    private static class AsyncTaskGetMultiModeRRSupportedFromDevice extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SbxDeviceManager deviceManager = SbxDeviceManager.getInstance();
            if (deviceManager != null) {
                IRemoteManager remoteManager = deviceManager.getRemoteManager();
                if (remoteManager != null) {
                    remoteManager.getSXFIControlMultiModeRREnabled();
                }
            }
            return null;
        }
    }

    private static class AsyncTaskGetSupportedModeChannelFromDevice extends AsyncTask<Void, Void, Void> {
        ArrayList<String> multiModeRRSupportedChannelList;
        AsyncTaskGetSupportedModeChannelFromDevice(ArrayList<String> multiRRChannelList) {
            // Copies the list, since the receiver clears and refills its field on the next
            // MULTIMODE_RR_ENABLED broadcast.
            multiModeRRSupportedChannelList = new ArrayList<>(multiRRChannelList);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            SbxDeviceManager deviceManager = SbxDeviceManager.getInstance();
            if (deviceManager != null) {
                IRemoteManager remoteManager = deviceManager.getRemoteManager();
                if (remoteManager != null) {
                    remoteManager.getSXFIControlSupportedModeChannel(multiModeRRSupportedChannelList);
                }
            }
            return null;
        }
    }

    /**
     * Asks the cloud for RR profiles of only the channel names the device reported; results arrive
     * through onGetRRDataComplete like the single-mode path.
     */
    private static class AsyncTaskGetMultiModeRRProfile extends AsyncTask<Void, Void, Void> {
        String productAuthID;
        ArrayList<String> supportedChannelType;
        int metadataVer = 0;
        AsyncTaskGetMultiModeRRProfile(String authID, ArrayList<String> supportedChannel, int metaDataVersion) {
            productAuthID = authID;
            supportedChannelType = supportedChannel;
            metadataVer = metaDataVersion;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            String logMessage = "AsyncTaskGetMultiModeRRProfile " + productAuthID + ", " + metadataVer;
            Log.d(TAG, logMessage);
            SbxSXFIManagerExt.getInstance().getMultiModeRRProfile(productAuthID, supportedChannelType, metadataVer);
            return null;
        }
    }

    /**
     * One cloud RR item as received; setRRDataToDevice reads only mRRData, sending its full
     * length.
     */
    private static class RRDataInfo
    {
        private String mDataType;
        private long mTimeStamp;
        private byte[] mRRData;
        RRDataInfo(String dataType, long timeStamp, byte[] rrData)
        {
            mDataType = dataType;
            mTimeStamp = timeStamp;
            mRRData = rrData;
        }
    }
}
