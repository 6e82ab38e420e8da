/*
 * Singleton ApplicationConfig that supplies feature flags and device-support checks. getInstance
 * creates the instance on first use and republishes it to ApplicationConfig.APPCONFIG on every
 * call. Most flags are copied from SbxApplication constants when the class loads. The device
 * checks match on a numeric id, on name tests from DeviceUtils, on upper-cased name prefixes and
 * on a Bluetooth address prefix.
 */
package com.fennolor.apps.xficonnect;

import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

import java.util.Locale;

public class SbxApplicationConfig extends ApplicationConfig {

    private static SbxApplicationConfig INSTANCE = null;
    /**
     * Static copies taken from SbxApplication when this class is initialized, so changing a value
     * here does not affect SbxApplication.
     */
    private static boolean ENABLE_CHECK_FIRMWARE = SbxApplication.ENABLE_CHECK_FIRMWARE;
    private static boolean ENABLE_GOOGLE_ANALYTICS = SbxApplication.ENABLE_GOOGLE_ANALYTICS;
    private static boolean ENABLE_GOOGLE_SYNC = SbxApplication.ENABLE_GOOGLE_SYNC;

    private static boolean ENABLE_OFFLINE_BROWSING = SbxApplication.ENABLE_OFFLINE_BROWSING;
    private static boolean ENABLE_USE_SERVICE_IF_AVAILABLE = false;
    private static boolean ENABLE_CONNECT_SPP_WITHOUT_A2DP = SbxApplication.ENABLE_SPP_WITHOUT_A2DP;
    /**
     * Compared as a prefix against the upper-cased Bluetooth address in isSupportedBluetoothName.
     */
    private static final String CREATIVE_MAC_ADDRESS = "00:02:3C";
    private static final boolean TOMCAT_SUPPORTED = true;
    private static final boolean TEXAS_SUPPORTED = true;
    private static final boolean MEGATRON_BT_SUPPORTED = true;
    private static final boolean KATANA_SUPPORTED = true;

    private static final String TAG = "XFIConnect.SbxApplicationConfig";

    public static SbxApplicationConfig getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SbxApplicationConfig();
            Log.v(TAG, "[SbxApplicationConfig] Instantiated.");
        }

        // Assigned on every call, not just the first, so APPCONFIG refers to this singleton once
        // getInstance has run.
        ApplicationConfig.APPCONFIG = INSTANCE;
        return INSTANCE;
    }

    protected SbxApplicationConfig() {
    }

    @Override
    public boolean useServiceIfAvailable() {
        return ENABLE_USE_SERVICE_IF_AVAILABLE;
    }

    @Override
    public boolean isEnableCheckFirmware() {
        return ENABLE_CHECK_FIRMWARE;
    }

    @Override
    public boolean isEnableGoogleAnalytics() {
        return ENABLE_GOOGLE_ANALYTICS;
    }

    @Override
    public boolean isEnableGoogleSync() {
        return ENABLE_GOOGLE_SYNC;
    }

    @Override
    public boolean isEnableOfflineBrowsing() {
        return ENABLE_OFFLINE_BROWSING;
    }

    @Override
    public boolean isEnableConnectSPPWithoutA2DP() {
        return ENABLE_CONNECT_SPP_WITHOUT_A2DP;
    }

    @Override
    public boolean isPhoneBlacklisted() {
        return false;
    }

    @Override
    public boolean isSupportedDeviceId(int deviceId) {
        Log.d(TAG, "[isSupportedDeviceId] deviceId " + deviceId);

        // Both branches accept the same single id, so the build flag does not change the result:
        // 0x3248 gives true and any other id gives false.
        if (CtUtilityBuildConstants.IS_OFFICIAL_BUILD) {
            if (deviceId == 0x3248) {
                return true;
            }
        } else {
            if (deviceId == 0x3248) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportedBluzDevice(String deviceName) {
        if (deviceName == null) {
            return false;
        }
        Log.d(TAG, "[isSupportedBluzDevice] deviceName : " + deviceName);
        return DeviceUtils.isMegatronOptimusBT(deviceName);
    }

    @Override
    public boolean isSupportedBluetoothName(String deviceName, String address) {
        if (deviceName == null) {
            return false;
        }

        Log.d(TAG, "[isSupportedBluetoothName] deviceAddress " + address + " deviceName : " + deviceName);

        // A null address short-circuits before toUpperCase is reached. Whatever passes this check,
        // the result equals isSbx, so it is true only for names accepted by isMegatronOptimusBT or
        // isMegatronWii. For example, a name accepted only by isTEXAS returns false.
        if (DeviceUtils.isMegatronOptimusBT(deviceName) || DeviceUtils.isMegatronWii(deviceName)
                || DeviceUtils.isCHRONOS(deviceName) || DeviceUtils.isTEXAS(deviceName)
                || (address == null)
                || (address.toUpperCase(Locale.ENGLISH).startsWith(CREATIVE_MAC_ADDRESS))) {
            boolean isSbx = DeviceUtils.isMegatronOptimusBT(deviceName) || DeviceUtils.isMegatronWii(deviceName);
            Log.d(TAG, "isSupportedBluetoothName isSbx " + isSbx);
            return isSbx;
        }
        return false;
    }

    @Override
    public boolean isSupportedWifiName(String deviceName) {
        return false;
    }

    @Override
    public boolean isSupportWolfScript(String deviceName) {
        if (deviceName == null) {
            return false;
        }
        // The prefix tests use the upper-cased name, so "sbx roar" matches "SBX ROAR". The last
        // clause runs its regex on the original name: "WO" plus 3 word characters, a hyphen and 6
        // word characters is exactly 12 characters. "WOabc-123456" matches, while "woabc-123456"
        // passes startsWith but fails the case-sensitive regex.
        return (deviceName.toUpperCase(Locale.ENGLISH).startsWith("SB ROAR 800"))
                || (deviceName.toUpperCase(Locale.ENGLISH).startsWith("SBX 800"))
                || (deviceName.toUpperCase(Locale.ENGLISH).startsWith("SBX ROAR"))
                || (deviceName.toUpperCase(Locale.ENGLISH).startsWith("SBX "))
                || (deviceName.toUpperCase(Locale.ENGLISH).startsWith("IROAR"))
                || (deviceName.toUpperCase(Locale.ENGLISH).endsWith("IROAR"))
                || (deviceName.toUpperCase(Locale.ENGLISH).startsWith("WO 6P"))
                || (deviceName.toUpperCase(Locale.ENGLISH).startsWith("WO") && deviceName.length() == 12 && deviceName
                .matches("WO(\\w{3})-(\\w{6})"));
    }

    @Override
    public boolean isSupportedSbxDevice(String deviceName) {
        if (deviceName == null) {
            return false;
        }
        return DeviceUtils.isMegatronOptimusBT(deviceName);
    }

    @Override
    public boolean isSupportMegaphone(String deviceName) {
        // True for any non-null name.
        return (deviceName != null) ? true : false;
    }
}
