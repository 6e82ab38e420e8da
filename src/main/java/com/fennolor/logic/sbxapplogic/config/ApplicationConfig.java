package com.fennolor.logic.sbxapplogic.config;

/**
 * What the app tells the device layer about itself: the features it enables and the devices it
 * accepts. The app's own subclass publishes its instance as APPCONFIG.
 */
public abstract class ApplicationConfig {

    public static ApplicationConfig APPCONFIG = null;

    public abstract boolean useServiceIfAvailable();

    public abstract boolean isEnableCheckFirmware();

    public abstract boolean isEnableGoogleAnalytics();

    public abstract boolean isEnableGoogleSync();

    public abstract boolean isEnableOfflineBrowsing();

    public abstract boolean isEnableConnectSPPWithoutA2DP();

    public abstract boolean isPhoneBlacklisted();

    public abstract boolean isSupportedDeviceId(int deviceId);

    public abstract boolean isSupportedBluzDevice(String deviceName);

    public abstract boolean isSupportedBluetoothName(String deviceName, String address);

    public abstract boolean isSupportedWifiName(String deviceName);

    public abstract boolean isSupportWolfScript(String deviceName);

    public abstract boolean isSupportedSbxDevice(String deviceName);

    public abstract boolean isSupportMegaphone(String deviceName);
}
