package com.fennolor.logic.sbxapplogic;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi security kinds, as the Wi-Fi setup requests and replies name them, and the phone's Wi-Fi
 * state.
 */
public class WifiUtils {
    public static final int SECURITY_UNKNOWN = -1;
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /** The Wi-Fi device address used until one is saved: this machine, as no Wi-Fi model is supported. */
    public static final String WIFI_IP_1 = "127.0.0.1";

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
