package com.fennolor.apps.xficonnect;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.SeekBar;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener,
        LightingSettingsFragment.onSegmentClicked,
        SampleHeaderView.ProfileDetailInfo, UsersManager.UserManagerListener, PhotoManager.PhotoListener, FacebookManager.FacebookListener, FragmentCompleteListener {

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private Context mContext = null;

    private boolean mIsChangingVolume = false;
    private int mCurNavId = -1;

    Dialog connectHeadsetDialog;
    private Intent mServiceIntent;
    SeekBar volumeSeekBar;
    private boolean isInit;

    private int themeId = R.style.AppTheme_NoActionBar;
    @Override
    public void setTheme(int resId) {
        super.setTheme(resId);
        // The resource id is recorded after the super call, so getThemeId reports the last theme
        // applied. Until then it reports AppTheme_NoActionBar.
        themeId = resId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void queryBasicInfoFromDevice() {
        // Each query is sent to the device in this order. All but the first go through
        // mDeviceManager, which must be set before this is called.
        SbxSppCommandManager.getDeviceProductAuthIdV2();
        mDeviceManager.getRemoteManager().getBatteryInfo();
        mDeviceManager.getRemoteManager().queryHardwareButtons();
        mDeviceManager.getRemoteManager().getEnabled(LEDControl.OPERATIONS.GET_ENABLED.getValue());
        mDeviceManager.getRemoteManager().indicationSupport();
        mDeviceManager.getRemoteManager().getAudioControlInfo();
    }

    public void cancelConnectHeadsetPopup() {
        // The reference is cleared only when the dialog was showing. A dialog that exists but is
        // hidden stays referenced.
        if (connectHeadsetDialog != null && connectHeadsetDialog.isShowing()) {
            connectHeadsetDialog.cancel();
            connectHeadsetDialog = null;
        }
    }

    public View.OnLongClickListener mOnLongCLickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!mDeviceManager.isDeviceConnected()) {
                // While disconnected, a long press sends nothing to the device and only blinks the
                // bottom bar.
                blinkBottomBar();
            } else if (v.getId() == R.id.imageButton_MasterVolumeDown) {
                // long press on volume down mutes the device
                Log.d("XFIConnect.MainActivity", "imageButton_MasterVolumeDown for Long click Listener");
                mDeviceManager.getRemoteManager().setVolumeMute();
                // The displayed level and mute state are refreshed after the command so the UI
                // follows the device.
                updateCurrentVolumeLevel();
                updateMuteState();
            }
            // Returning true consumes the long press, so the click listener does not also run and
            // the mute is not followed by a volume-down step.
            return true;
        }
    };

    public View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currVol = 0, currVolPercent = 0;

            switch (v.getId()) {
                case R.id.imageButton_MasterVolumeDown: {
                    Log.d("XFIConnect.MainActivity", "imageButton_MasterVolumeDown");
                    mDeviceManager.getRemoteManager().setVolumeDown();
                    // Volume and mute are refreshed before the analytics step, so a failure while
                    // reporting cannot leave the UI stale.
                    updateCurrentVolumeLevel();
                    updateMuteState();

                    try {
                        currVol = (int) mDevice.MASTER_LEVEL;
                        // Multiplying by 100 before dividing keeps integer division from
                        // truncating to 0. For example, level 13 of max 50 gives 1300 / 50 = 26. A
                        // max of 0 throws ArithmeticException, which the catch below absorbs, so
                        // no volume is reported.
                        currVol = currVol * 100;
                        int currVolMax = (int) mDevice.MASTER_LEVEL_MAX;
                        // volume as a percentage of the maximum level
                        currVolPercent = currVol / currVolMax;
                        Context context = getApplicationContext();
                        SbxApplication sbxApplication = (SbxApplication) context;
                        AnalyticsUtils.sendVolume(sbxApplication, currVolPercent);
                    }
                    catch (Throwable th) {
                        th.printStackTrace();
                    }
                    break;
                }

                case R.id.imageButton_MasterVolumeUp: {
                    Log.d("XFIConnect.MainActivity", "imageButton_MasterVolumeUp");
                    mDeviceManager.getRemoteManager().setVolumeUp();
                    updateCurrentVolumeLevel();
                    updateMuteState();

                    try {
                        currVol = (int) mDevice.MASTER_LEVEL;
                        currVol *= 100;
                        int currVolMax = (int) mDevice.MASTER_LEVEL_MAX;
                        currVolPercent = currVol / currVolMax;
                        Context context = getApplicationContext();
                        SbxApplication sbxApplication = (SbxApplication) context;
                        AnalyticsUtils.sendVolume(sbxApplication, currVolPercent);
                    }
                    catch (Throwable th) {
                        th.printStackTrace();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d("XFIConnect.MainActivity", "fromUser : " + fromUser);

            if (!mDeviceManager.isDeviceConnected()) {
                // not connected: revert user changes to the device's level
                if (fromUser) {
                    // Touch input while disconnected snaps the bar back to the last known device
                    // level, so the UI never shows a volume the device did not accept.
                    volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
                }
            } else {
                // Changes not made by the user are pinned back to the device's level. Only user
                // drags are sent to the device as a new volume.
                if (!fromUser) {
                    volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
                } else {
                    mDeviceManager.getRemoteManager().setVolume(progress);
                    updateMuteState();
                    Log.d("XFIConnect.MainActivity", "setVolume :" + String.valueOf(progress));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // This marks a drag in progress. It is cleared in onStopTrackingTouch.
            mIsChangingVolume = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (null != mDevice) {
                    // The cast applies to MASTER_LEVEL alone, then the product is taken. This is
                    // the same percent formula as the button handlers, e.g. 40 * 100 / 80 = 50.
                    int currVol = (int) mDevice.MASTER_LEVEL * 100;
                    int currVolMax = (int) mDevice.MASTER_LEVEL_MAX;
                    int currVolPercent = currVol / currVolMax;
                    Context context = getApplicationContext();
                    SbxApplication sbxApplication = (SbxApplication) context;
                    AnalyticsUtils.sendVolume(sbxApplication, currVolPercent);
                    // This is the only place the dragging flag is cleared. If mDevice is null, or
                    // anything above throws, mIsChangingVolume stays true.
                    mIsChangingVolume = false;
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
        }
    };

    /**
     * Each mode and slot index maps to one preference key. SD card and HDMI accept index 0–3,
     * optical and USB accept 0–1, and single-slot modes ignore the index. Any other mode or index
     * writes nothing. The stored value is the toString of the matching custom-name field on
     * mDevice.
     */
    private void storeDeviceModeCustomName(int currentDeviceMode, int index) {
        if (currentDeviceMode == DeviceMode.MODES.BLUETOOTH.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_Bluetooth", mDevice.DEVICE_MODE_CUSTOM_NAME_BLUETOOTH.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
            if (index == 0) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_sdcard_1",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_1_PLAYBACK.toString());
            } else if (index == 1) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_sdcard_2",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_2_PLAYBACK.toString());
            } else if (index == 2) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_sdcard_3",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_3_PLAYBACK.toString());
            } else if (index == 3) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_sdcard_4",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_4_PLAYBACK.toString());
            }
        } else if (currentDeviceMode == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_AUX_1", mDevice.DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
            if (index == 0) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_1",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK.toString());
            } else if (index == 1) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_2",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK.toString());
            } else if (index == 2) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_3",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK.toString());
            } else if (index == 3) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_4",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK.toString());
            }
        } else if (currentDeviceMode == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_RCA", mDevice.DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
            if (index == 0) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_OPTICAL_1",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK.toString());
            } else if (index == 1) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_OPTICAL_2",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK.toString());
            }
        } else if (currentDeviceMode == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_ANDROID_TV", mDevice.DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
            if (index == 0) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_usb_1",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_USB_1_PLAYBACK.toString());
            } else if (index == 1) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_usb_2",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_USB_2_PLAYBACK.toString());
            }
        } else if (currentDeviceMode == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_ARC", mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_WIFI_AUDIO", mDevice.DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK.toString());
        }
    }

    /**
     * Each static helper forwards only when the activity is a MainActivity. It is a no-op for null
     * or any other activity, and exceptions are printed rather than propagated to the calling
     * fragment.
     */
    public static void openFragment(FragmentActivity activity, int container, Fragment fragment, String addToStack, int args) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).openFragment(container, fragment, addToStack, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pushFragment(FragmentActivity activity, int container, Fragment fragment, String addToStack, int args) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).pushFragment(container, fragment, addToStack, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoPage(FragmentActivity activity, int navId) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).gotoPage(navId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoSbxProfilePage(FragmentActivity activity, int profilePageType) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).gotoSbxProfilePage(profilePageType, ((MainActivity)activity).mCurNavId == R.id.navdrawer_sbxeffects_modifiable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goHome(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).goHome();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goBack(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).goBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goBackConnectionPage(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).goBackConnectionPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goBackUserInformationPage(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).goBackUserInformationPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void expandNowPlaying(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).expandNowPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void collapseNowPlaying(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).collapseNowPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideNowPlaying(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).hideNowPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void blinkBottomBar(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).blinkBottomBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppTitle(FragmentActivity activity, int titleResId) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).setAppTitle(-1, titleResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts MainService while the app is in the foreground and stops it when the app goes to the background.
    private void initForeground(Context context) {
        // isInit is per instance, so each activity instance registers its listener at most once.
        if (!isInit) {
            Foreground.init((Application) context.getApplicationContext()).addListener(new Foreground.Listener() {
                @Override
                public void onBecameForeground() {
                    Log.d("XFIConnect.MainActivity", "[initForeground] onBecameForeground startService");
                    mServiceIntent = new Intent(context, MainService.class);
                    // From API 26 a service started while the app may be in the background must go
                    // through startForegroundService. The service then has to promote itself to
                    // the foreground soon after.
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(mServiceIntent);
                    } else {
                        context.startService(mServiceIntent);
                    }
                }

                @Override
                public void onBecameBackground() {
                    Log.d("XFIConnect.MainActivity", "[initForeground] onBecameBackground stopService");
                    // This stops the intent created by the last onBecameForeground. It depends on
                    // that callback having run first.
                    context.getApplicationContext().stopService(mServiceIntent);
                }
            });
            isInit = true;
        }
    }

    // Logs the Base64 SHA hash of each app signing certificate.
    private void generateHashKey() {
        try {
            // 64 is the value of PackageManager.GET_SIGNATURES, which is needed for the signatures
            // array to be filled.
            for (Signature signature : getPackageManager().getPackageInfo("com.fennolor.apps.xficonnect", 64).signatures) {
                // The standard providers resolve "SHA" to SHA-1.
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, so the logged string ends with a line break. If the
                // package or algorithm is not found, nothing is logged.
                Log.d("XFIConnect.MainActivity", "KeyHash : " + Base64.encodeToString(digest.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }
}
