package com.fennolor.logic.sbxapplogic;

import java.util.Locale;

/**
 * Model predicates on a device's Bluetooth name. The app supports the three models that
 * AddNewDeviceType lists ("... SXFI AIR", "... SXFI AIR GAMER" over classic Bluetooth SPP and
 * "... SXFI THEATER" over BLE); the other model families the screens test for are not among them,
 * so no name is taken for one of those.
 */
public class DeviceUtils {

    private static final String MODEL_MEGATRON_BT = "SXFI AIR";
    private static final String MODEL_OPTIMUS_BT = "SXFI AIR GAMER";
    private static final String MODEL_MEGATRON_WII = "SXFI THEATER";

    private static boolean isModel(String deviceName, String model) {
        return deviceName != null && deviceName.trim().toUpperCase(Locale.ENGLISH).endsWith(model);
    }

    /** SXFI AIR (classic Bluetooth). */
    public static boolean isMegatronBT(String deviceName) {
        return isModel(deviceName, MODEL_MEGATRON_BT);
    }

    public static boolean isMEGATRONBT(String deviceName) {
        return isMegatronBT(deviceName);
    }

    /** SXFI AIR GAMER (classic Bluetooth). */
    public static boolean isOptimusBT(String deviceName) {
        return isModel(deviceName, MODEL_OPTIMUS_BT);
    }

    /** Either classic Bluetooth headset: the SPP devices that SbxSppCommandManager drives. */
    public static boolean isMegatronOptimusBT(String deviceName) {
        return isMegatronBT(deviceName) || isOptimusBT(deviceName);
    }

    /** SXFI THEATER (BLE). */
    public static boolean isMegatronWii(String deviceName) {
        return isModel(deviceName, MODEL_MEGATRON_WII);
    }

    // Model families outside the supported list: no name of theirs is known to the app.
    public static boolean isAVATAR(String deviceName) {
        return false;
    }

    public static boolean isAVENGER(String deviceName) {
        return false;
    }

    public static boolean isCHRONOS(String deviceName) {
        return false;
    }

    public static boolean isTEXAS(String deviceName) {
        return false;
    }

    public static boolean isACE(String deviceName) {
        return false;
    }

    public static boolean isACE2C(String deviceName) {
        return false;
    }

    public static boolean isSKYHAWK(String deviceName) {
        return false;
    }

    public static boolean isAccentBLE(String deviceName) {
        return false;
    }
}
