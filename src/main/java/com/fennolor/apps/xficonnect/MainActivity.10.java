package com.fennolor.apps.xficonnect;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Facebook.FacebookProfile;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.CreativeLogin.UserInformationFragment;
import com.fennolor.apps.xficonnect.CreativeLogin.UserLoginMainFragment;
import com.fennolor.apps.xficonnect.widget.CircleImageView;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.JSON.JSONFWUpdateItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener,
        LightingSettingsFragment.onSegmentClicked,
        SampleHeaderView.ProfileDetailInfo,
        UsersManager.UserManagerListener,
        PhotoManager.PhotoListener,
        FacebookManager.FacebookListener,
        FragmentCompleteListener
{
    private SbxDevice       mDevice                   = null;
    private Context         mContext                  = null;

    private View mVolumeCtrlMinibar = null;
    private SlidingUpPanelLayout mNowPlayingSlidingLayout = null;

    private TextView mDrawerHeaderText1 = null;
    private CircleImageView mCircleImage = null;
    private UsersManager mUsersManager = null;
    private PhotoManager mPhotoManager = null;
    private FacebookManager mFacebookManager = null;
    private boolean mIsUserLoginSuccess = false;

    /**
     * This is read by the user-related navigation and by the avatar refresh. While it is false,
     * all of them do nothing.
     */
    public static boolean IS_USER_LOGIN_SUPPORTED;

    private Users mUser = null;
    private String mFBToken = "";
    private FacebookProfile mFacebookProfile = null;
    private String mPhotoUrl = null;

    public static boolean IS_SHOWN_FW_UPDATE_AVENGER = false;
    public static boolean IS_SHOWN_FW_UPDATE_CHRONO = false;

    private void firmwareCheckingAvenger() {
        try {

            Log.d("XFIConnect.MainActivity", "firmwareCheckingAvenger " + IS_SHOWN_FW_UPDATE_AVENGER);

            if (!IS_SHOWN_FW_UPDATE_AVENGER) {

                BluetoothDevice btDevice = BluetoothUtils.getConnectedA2dpDevice(mContext);

                // The reminder preference is keyed by both the device name and its address.
                boolean isRemindAgain = PreferencesUtils.
                        getFirmwareUpdateReusableReminderByProduct(
                                mContext, btDevice.getName(), btDevice.getAddress());

                String deviceName = btDevice.getName();
                String address = btDevice.getAddress();

                Log.d("XFIConnect.MainActivity", "deviceName "    + deviceName);
                Log.d("XFIConnect.MainActivity", "address "       + address);
                Log.d("XFIConnect.MainActivity", "isRemindAgain " + isRemindAgain);

                // Only devices that DeviceUtils recognises as AVENGER reach the firmware prompt.
                if (DeviceUtils.isAVENGER(deviceName)) {

                    Log.d("XFIConnect.MainActivity", "isAvenger");

                    if (btDevice != null &&
                            deviceName != null &&
                            address != null &&
                            isRemindAgain) {

                        Log.d("XFIConnect.MainActivity", "isRemindAgain");

                        // The prompt is shown only while no firmware info has been stored for this
                        // name and address pair.
                        boolean isFwVersionSave = PreferencesUtils.getFirmwareUpdateDeviceInfo(mContext, deviceName, address);
                        if (!isFwVersionSave) {

                            Log.d("XFIConnect.MainActivity", "not isFwVersionSave");

                            // This is also a static once-per-process guard. It is set only when
                            // the reminder preference allows the prompt and no firmware info has
                            // been saved for this name and address.
                            IS_SHOWN_FW_UPDATE_AVENGER = true;

                            pushFragment(R.id.main_container,
                                    new UpdateFirmwareReusableFragment().setDevice(deviceName, address),
                                    UpdateFirmwareReusableFragment.class.getName(),
                                    R.string.update_firmware_new);

                            // The now-playing panel and the volume minibar are hidden so they do
                            // not sit over the pushed firmware update screen.
                            if (mNowPlayingSlidingLayout != null) {
                                mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                            }

                            if(mVolumeCtrlMinibar != null)
                                mVolumeCtrlMinibar.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            if (ex != null)
                ex.printStackTrace();
        }
    }

    private void firmwareCheckingChrono(JSONFWUpdateItem jsonFWUpdateItem) {

        Log.d("XFIConnect.MainActivity", "[firmwareCheckingChrono]");

        try {

            // FIRMWARE_VERSION_DESC is read as a decimal number, scaled by 100 and truncated so it
            // can be compared with the integer version code. For example "1.5" gives 150, which is
            // older than a code of 151. A value that does not parse as a number throws, and the
            // catch below ends the check without showing anything.
            int chronoScaledCurrentFWNum = (int)(Double.parseDouble(mDevice.FIRMWARE_VERSION_DESC) * 100);

            Log.d("XFIConnect.MainActivity", "chronoScaledCurrentFWNum " + chronoScaledCurrentFWNum);
            Log.d("XFIConnect.MainActivity", "mAvailableFWUpdateItem.getFwVersionCode() " + jsonFWUpdateItem.getFwVersionCode());

            // The prompt is considered only when the device firmware is strictly older. An equal
            // or higher scaled number skips the prompt entirely.
            if (chronoScaledCurrentFWNum < jsonFWUpdateItem.getFwVersionCode()) {

                Log.d("XFIConnect.MainActivity", "[firmwareCheckingChrono] IS_SHOWN_FW_UPDATE_CHRONO " + IS_SHOWN_FW_UPDATE_CHRONO);

                if (!IS_SHOWN_FW_UPDATE_CHRONO) {

                    BluetoothDevice btDevice = BluetoothUtils.getConnectedA2dpDevice(mContext);

                    // For this device type, the reminder is also keyed by the current firmware
                    // description. A new firmware version therefore gets its own reminder state.
                    boolean isRemindAgain = PreferencesUtils.
                            getChronoFirmwareUpdateReminder(mContext,
                                    btDevice.getName(),
                                    btDevice.getAddress(),
                                    mDevice.FIRMWARE_VERSION_DESC);

                    String deviceName = btDevice.getName();
                    String address = btDevice.getAddress();


                    Log.d("XFIConnect.MainActivity", "deviceName = " + deviceName);
                    Log.d("XFIConnect.MainActivity", "address = " +    address);
                    Log.d("XFIConnect.MainActivity", "isRemindAgain = " + isRemindAgain);

                    // Only devices that isMegatronOptimusBT accepts reach this prompt.
                    if (DeviceUtils.isMegatronOptimusBT(deviceName)) {

                        Log.d("XFIConnect.MainActivity", "isCHRONOS");

                        if (btDevice != null &&
                                deviceName != null &&
                                address != null &&
                                isRemindAgain) {

                            // The flag is static, so the prompt is offered at most once per
                            // process even if this activity is recreated. It is set before the
                            // fragment is pushed, so a failure while pushing does not cause a
                            // retry either.
                            IS_SHOWN_FW_UPDATE_CHRONO = true;

                            pushFragment(R.id.main_container,
                                    new UpdateFirmwareReusableFragment().setDevice(
                                            deviceName, address, jsonFWUpdateItem),
                                    UpdateFirmwareReusableFragment.class.getName(),
                                    R.string.update_firmware_new);

                            if (mNowPlayingSlidingLayout != null) {
                                mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                            }

                            if (mVolumeCtrlMinibar != null) {
                                mVolumeCtrlMinibar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

            if (ex != null)
                ex.printStackTrace();
        }
    }

    private boolean isNewerFirmwareAvailable(String major, String minor)
    {
        boolean result = false;

        if(major.equalsIgnoreCase(minor))
            return result;

        int resultComparePatchSecond;

        // If either string runs out of parts before the result is decided, nextToken throws, and
        // the catch returns false.
        try
        {
            StringTokenizer stV1 = new StringTokenizer(major, ".");
            StringTokenizer stV2 = new StringTokenizer(minor, ".");

            // Check major version
            int resultCompareMajor = (stV1.nextToken()).compareToIgnoreCase(stV2.nextToken());

            // This version (first parameter) is higher
            // than the second parameter
            if (resultCompareMajor > 0) {
                return result;
            }

            // This version (first parameter) is smaller
            // than the second parameter
            else if (resultCompareMajor < 0) {
                return true;
            }

            // Check minor version
            int resultCompareMinor = (stV1.nextToken()).compareToIgnoreCase(stV2.nextToken());

            // This version (first parameter) is higher
            // than the second parameter
            if (resultCompareMinor > 0) {
                return result;
            }

            // This version (first parameter) is smaller
            // than the second parameter
            else if (resultCompareMinor < 0) {
                return true;
            }

            // Check First patch version
            int resultComparePatchFirst = (stV1.nextToken()).compareToIgnoreCase(stV2.
                    nextToken());

            // This version (first parameter) is higher
            // than the second parameter
            if (resultComparePatchFirst > 0) {
                return result;
            }

            // This version (first parameter) is smaller
            // than the second parameter
            else if (resultComparePatchFirst < 0) {
                return true;
            }

            // Check second patch version
            resultComparePatchSecond = (stV1.nextToken()).compareToIgnoreCase(stV2.
                    nextToken());
        }
        catch(Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
            return result;
        }

        // This version (first parameter) is higher
        // than the second parameter
        if (resultComparePatchSecond > 0) {
            return result;
        }

        // This version (first parameter) is smaller
        // than the second parameter
        return resultComparePatchSecond < 0;
    }

    private boolean isPermissionGranted(String permission){

        boolean bIsPermitted = true;

        try
        {
            // On API 23 and later, an app that targets 23 or later reads the runtime grant
            // directly. An app that targets a lower level goes through PermissionChecker, which
            // also reflects app-op state. Below API 23 the result stays true, since permissions
            // are granted at install time. Any exception also leaves it true.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getPackageManager().getPackageInfo(getPackageName(),0).applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M)
                bIsPermitted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                bIsPermitted = PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        catch(Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }

        return bIsPermitted;
    }

    private void requestRuntimePermissions()
    {

        // This request code must match the value checked in onRequestPermissionsResult, or the
        // results are not recognised.
        final int CODE = 1111;

        final String[] PERMISSIONS =
        {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                int iCount = PERMISSIONS.length;
                boolean isAnyPermissionNotGranted = false;

                for(int i = 0; i < iCount; i++)
                {
                    // One missing permission is enough. The whole list is then requested, and the
                    // system prompts only for the ones not yet granted.
                    if(!isPermissionGranted(PERMISSIONS[i]))
                    {
                        isAnyPermissionNotGranted = true;
                        break;
                    }
                }

                if(isAnyPermissionNotGranted)
                    ActivityCompat.requestPermissions(this, PERMISSIONS, CODE);
            }
        }
        catch(Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The results are only logged. grantResults is empty when the request was interrupted, so
        // the loop then does nothing.
        if(requestCode == 1111)
        {
            for(int i = 0; i < grantResults.length; i++)
            {
                String permission = permissions[i];

                boolean isPermitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                Log.d("XFIConnect.MainActivity", "[onRequestPermissionsResult] isPermitted " + isPermitted);
                Log.d("XFIConnect.MainActivity", "[onRequestPermissionsResult] grantResults " + grantResults[i]);
            }
        }
    }

    @Override
    public void OnRegistrationSuccess(String regInfo, String url) {
        Log.d("XFIConnect.MainActivity", "OnRegistrationSuccess");
    }

    @Override
    public void OnRegistrationFailed(String requester) {
        Log.d("XFIConnect.MainActivity", "OnRegistrationFailed");
    }

    @Override
    public void OnRetrieveUserSuccess(Users user) {
        Log.d("XFIConnect.MainActivity", "OnRetrieveUserSuccess");

        try
        {
            if(mDrawerHeaderText1 != null)
            {
                // The display order is last name, then first name. The same order is used in
                // navigateToUserInfo.
                String name = user.lastName.toString() + " " + user.firstName.toString() ;
                mDrawerHeaderText1.setText(name);
            }

            // The flag must be set before refreshUserImage runs, because that method shows the
            // stored photo file only for a logged-in user.
            mIsUserLoginSuccess = true;

            PreferencesUtils.setActiveUserInformation(MainActivity.this, user);

            if(mPhotoManager != null) {
                refreshUserImage(mPhotoManager.getFile(), false);
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    @Override
    public void OnRetrieveUserFailed(String requester) {
        Log.d("XFIConnect.MainActivity", "OnRetrieveUserFailed");

        try
        {
            if(mDrawerHeaderText1 != null)
                mDrawerHeaderText1.setText(R.string.sign_in);

            // The flag is cleared before the refresh, so the avatar falls back to the placeholder
            // image.
            mIsUserLoginSuccess = false;


            if(mPhotoManager != null)
            {
                refreshUserImage(null, false);
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    @Override
    public void OnUpdateUserInfoSuccess(String requester) {
        Log.d("XFIConnect.MainActivity", "OnUpdateUserInfoSuccess");
    }

    @Override
    public void OnUpdateUserInfoFailed(String requester) {
        Log.d("XFIConnect.MainActivity", "OnUpdateUserInfoFailed");
    }


    @Override
    public void OnHttpsError(int errorCode) {
        Log.d("XFIConnect.MainActivity", "OnHttpsError");
    }

    @Override
    public void onLogoutSuccessful() {
        Log.d("XFIConnect.MainActivity", "onLogoutSuccessful");
        // Removing the stored user makes the next navigateToUserInfo fall back to the login
        // screen, unless the users manager still reports an active user.
        PreferencesUtils.removeActiveUserInformation(this);
    }

    @Override
    public void onLogoutFailed(int errorCode) {
        Log.d("XFIConnect.MainActivity", "onLogoutFailed");
    }

    @Override
    public void onFileDeleted() {
        Log.d("XFIConnect.MainActivity", "onFileDeleted");
        // Passing true forces the placeholder avatar, unless a valid Facebook token takes
        // precedence.
        refreshUserImage(null, true);
    }

    @Override
    public void onFileRotated(File file) {
        Log.d("XFIConnect.MainActivity", "onFileRotated");
        refreshUserImage(file, false);
    }

    @Override
    public void onImageCaptured(File file) {
        Log.d("XFIConnect.MainActivity", "onImageCaptured");
        refreshUserImage(file, false);
    }

    @Override
    public void onImageSeleted(File file) {
        Log.d("XFIConnect.MainActivity", "onImageSeleted");
        refreshUserImage(file, false);
    }

    @Override
    public void onFacebookLoginSuccesful(FacebookProfile mFacebookProfile) {
        Log.d("XFIConnect.MainActivity", "onFacebookLoginSuccesful");

        mFBToken = mFacebookProfile.getToken();
        // The parameter shadows the field of the same name, so the field is written through this.
        this.mFacebookProfile        = mFacebookProfile;

        // validateFacebookToken is skipped when there is no users manager or no token. In that
        // case mFBToken still holds whatever getToken returned.
        if(mUsersManager != null && mFBToken != null)
        {
            mUsersManager.validateFacebookToken(mFBToken);
        }
    }

    @Override
    public void onFacebookLoginFailed() {
        Log.d("XFIConnect.MainActivity", "onFacebookLoginFailed");
    }

    @Override
    public void onFacebookTokenValidity(boolean valid) {
        Log.d("XFIConnect.MainActivity", "onFacebookTokenValidity valid " + valid);
        // The image is refreshed whether the token is valid or not. A valid token loads the
        // profile photo, and an invalid one falls through to the other cases.
        refreshUserImage(null, false);
    }

    @Override
    public void onValidateFBTokenSuccess() {
        Log.d("XFIConnect.MainActivity", "onValidateFBTokenSuccess");
    }

    @Override
    public void onValidateFBTokenFailed(String description) {
        Log.d("XFIConnect.MainActivity", "onValidateFBTokenFailed " + description);
    }

    @Override
    public void onFacebookLogout()
    {
        Log.d("XFIConnect.MainActivity", "onFacebookLogout ");
        refreshUserImage(null, false);
    }

    private void navigateToUserInfo()
    {
        try {


            if (IS_USER_LOGIN_SUPPORTED) {

                // setPanelState is called only when the panel is not already hidden.
                if (mNowPlayingSlidingLayout != null && mNowPlayingSlidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }

                if (mVolumeCtrlMinibar != null)
                    mVolumeCtrlMinibar.setVisibility(View.GONE);

                // The stored user is the fallback. A current active user from the users manager
                // takes precedence when one exists.
                mUser = PreferencesUtils.getActiveUserInformation(this);

                // Without a users manager, no fragment is pushed. Only the panel and minibar are
                // hidden.
                if (mUsersManager != null) {

                    if (mUsersManager.getCurrentActiveUser() != null)
                        mUser = mUsersManager.getCurrentActiveUser();

                    if (mUser != null) {

                        if (mDrawerHeaderText1 != null) {
                            String name = mUser.lastName.toString() + " " + mUser.firstName.toString();
                            mDrawerHeaderText1.setText(name);
                        }

                        pushFragment(this,
                                R.id.main_container,
                                new UserInformationFragment(),
                                UserInformationFragment.class.getName(),
                                R.string.account_info);

                    } else {

                        if (mDrawerHeaderText1 != null)
                            mDrawerHeaderText1.setText(getString(R.string.sign_in));

                        pushFragment(this,
                                R.id.main_container,
                                new UserLoginMainFragment(),
                                UserLoginMainFragment.class.getName(),
                                R.string.account);

                    }
                }

                // The hiding is repeated 300 ms later. Whatever state the panel and minibar reach
                // in that interval is overridden, so they end up hidden.
                if (mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mNowPlayingSlidingLayout != null)
                                mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.
                                        PanelState.HIDDEN);

                            if (mVolumeCtrlMinibar != null)
                                mVolumeCtrlMinibar.setVisibility(View.GONE);
                        }
                    }, 300);
                }
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    private void firstTimeUsageNavigation()
    {
        try
        {
            // This runs only until the first-time flag is stored as true. If an exception is
            // thrown before that point, the flag stays unset and the navigation runs again on the
            // next call.
            if(IS_USER_LOGIN_SUPPORTED && !PreferencesUtils.getFirstTimeUserLogin(this))
            {
                if (mNowPlayingSlidingLayout != null && mNowPlayingSlidingLayout.
                        getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.
                            PanelState.HIDDEN);
                }
                if (mVolumeCtrlMinibar != null)
                {
                    mVolumeCtrlMinibar.setVisibility(View.GONE);
                }

                if (mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mNowPlayingSlidingLayout != null)
                                mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.
                                        PanelState.HIDDEN);

                            if (mVolumeCtrlMinibar != null)
                                mVolumeCtrlMinibar.setVisibility(View.GONE);
                        }
                    }, 300);
                }

                // The flag is written last, after the panel and minibar have been hidden and the
                // delayed re-hide has been scheduled.
                PreferencesUtils.setFirstTimeUserLogin(this, true);
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    private void refreshUserImage(File file, boolean isDeleted)
    {
        try
        {
            Log.d("XFIConnect.MainActivity", "refreshUserImage");

            if(IS_USER_LOGIN_SUPPORTED)
            {
                // Message 6 loads the Facebook profile photo
                if(mHandler != null)
                    mHandler.removeMessages(6);

                // The checks run in order of precedence: a valid Facebook token first, then a
                // deleted photo, then a logged-in user with a photo file. Every other case shows
                // the placeholder avatar.
                if(mPhotoManager != null && mCircleImage != null)
                {
                    if(mFacebookManager != null && mFacebookManager.isFacebookTokenValid())
                    {
                        mPhotoUrl = mFacebookManager.getFacebookProfileUrl(200);

                        if(mPhotoUrl != null)
                        {
                            Log.d("XFIConnect.MainActivity", "mPhotoUrl " + mPhotoUrl);

                            // A delay of 0 still runs the load later on the handler's queue, not
                            // inside this call.
                            if(mHandler != null)
                                mHandler.sendEmptyMessageDelayed(
                                        6,
                                        0);
                        }
                        else
                        {
                            // The token is valid but no profile URL was returned, so the
                            // placeholder avatar is shown.
                            mCircleImage.setImageDrawable(getResources().
                                    getDrawable(R.drawable.svg_icn_user_avatar));
                        }
                    }
                    else if(isDeleted)
                    {
                        Log.d("XFIConnect.MainActivity", "isDelete");
                        mCircleImage.setImageDrawable(getResources().
                                getDrawable(R.drawable.svg_icn_user_avatar));
                    }
                    else if(mIsUserLoginSuccess)
                    {
                        // A missing file and a file that no longer exists on disk both fall back
                        // to the placeholder avatar.
                        if (file != null) {

                            if (file.exists())
                            {
                                Log.d("XFIConnect.MainActivity", "file.exists()");
                                Bitmap bitmap = mPhotoManager.getBitmapFromFile(file.getAbsoluteFile());
                                mCircleImage.setImageBitmap(bitmap);
                            }
                            else
                            {
                                mCircleImage.setImageDrawable(getResources().
                                        getDrawable(R.drawable.svg_icn_user_avatar));
                                Log.d("XFIConnect.MainActivity", "file not exists()");
                            }
                        }
                        else
                        {
                            mCircleImage.setImageDrawable(getResources().
                                    getDrawable(R.drawable.svg_icn_user_avatar));
                            Log.d("XFIConnect.MainActivity", "file is null");
                        }
                    }
                    else
                    {
                        mCircleImage.setImageDrawable(getResources().
                                getDrawable(R.drawable.svg_icn_user_avatar));
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

}
