package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import com.fennolor.lib.utility.CtUtilityMath;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;

/**
 * Holds the static level, battery, button and profile state, plus the callbacks that process
 * device notifications and pass updates to the app.
 */
public class SbxSppCommandManager {

    public static int STATE_ENABLE = 1;
    private static Context mAppContext;
    private static boolean mIsBlockCache = false;
    private static SbxDevice mDevice = null;
    private static String mHandlerDeviceName;
    private static String mHandlerDeviceVer;

    public static int sSpeakerLevelIndex;
    public static boolean sSpeakerLevelInDb;
    public static int sSpeakerLevelDiscreteMin;
    public static int sSpeakerLevelDiscreteMax;
    public static int sSpeakerLevelDiscreteStep;
    public static float sSpeakerLevelDbMin;
    public static float sSpeakerLevelDbMax;
    public static float sSpeakerLevelDbStep;

    public static int sSubwooferLevelIndex;
    public static boolean sSubwooferLevelInDb;

    public static int sMicInputLevelIndex;
    public static boolean sMicInputLevelInDb;
    public static int sMicInputLevelDiscreteMin;
    public static int sMicInputLevelDiscreteMax;
    public static int sMicInputLevelDiscreteStep;

    public static int sHeadphoneLevelIndex;
    public static boolean sHeadphoneInputLevelInDb;
    public static int sHeadphoneLevelDiscreteMin;
    public static int sHeadphoneLevelDiscreteMax;
    public static int sHeadphoneLevelDiscreteStep;
    public static int sBatteryMax;
    public static int sBatteryMin;
    public static int sBatteryStep;


    /**
     * Routes a level report to the matching UI slider by comparing index against the stored level
     * indices. The order of the branches matters: if two indices hold the same value, for example
     * both still at the default 0, the speaker branch wins and the others are never reached. The
     * first app parameter identifies the slider: 0 speaker, 2 subwoofer, 3 headphone, 1 mic.
     */
    private static void audioLvlCallback(int index, float db, int fDiscrete) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "audioLvlCallback, " + " index - " + index + ", db - " + db + ", discrete - " + fDiscrete);

        if (!isValidConnection()) {
            return;
        }

        Bundle data = new Bundle();

        if (index == sSpeakerLevelIndex) {
            if (!sSpeakerLevelInDb) {
                if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                    // The value is rescaled with getValueInRange using the discrete min and max
                    // from audioLvlRangeCallback. Until a range report arrives, both bounds are
                    // still the default 0. Only AVATAR devices are rescaled; others pass the
                    // device value through unchanged.
                    fDiscrete = CtUtilityMath.getValueInRange(fDiscrete, sSpeakerLevelDiscreteMin, sSpeakerLevelDiscreteMax, 0, 100, 1);
                }
            } else {
                // In dB mode the speaker slider is always sent 0, and db is not used.
                fDiscrete = 0;
            }

            Log.d("SbxAppLogic.SbxSppCommandManager", "volLevel : " + fDiscrete);
            runAppCallback(ConsoleCallbackMethod.onUpdateVolume, new CallbackData()
                    .addParam(0)
                    .addParam((float) fDiscrete));
        } else if (index == sSubwooferLevelIndex) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "dbValue " + db);
            Log.d("SbxAppLogic.SbxSppCommandManager", "discreteValue " + fDiscrete);
            float uiSeekBar;
            if (sSubwooferLevelInDb) {
                // The cast truncates toward zero before the lookup, so -3.7 dB becomes -3.
                int dbValue = (int) db;
                uiSeekBar = Utils.getSubwooferVolumeDB(dbValue);
            } else {
                uiSeekBar = fDiscrete;
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateVolume, new CallbackData()
                    .addParam(2)
                    .addParam(uiSeekBar));
        } else if (index == sHeadphoneLevelIndex) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "dbValue " + db);
            Log.d("SbxAppLogic.SbxSppCommandManager", "discreteValue " + fDiscrete);

            // In dB mode the headphone slider is sent 0. In discrete mode the raw value is sent
            // unless the device is AVATAR.
            float uiSeekBar = sHeadphoneInputLevelInDb ? 0 : fDiscrete;
            if (!sHeadphoneInputLevelInDb) {
                if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                    uiSeekBar = CtUtilityMath.getValueInRange(fDiscrete, sHeadphoneLevelDiscreteMin, sHeadphoneLevelDiscreteMax, 0, 100, 1);
                }
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateVolume, new CallbackData()
                    .addParam(3)
                    .addParam(uiSeekBar));
        } else if (index == sMicInputLevelIndex) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "dbValue " + db);
            Log.d("SbxAppLogic.SbxSppCommandManager", "discreteValue " + fDiscrete);

            // Uses the same rule as the headphone branch: 0 in dB mode, and rescaling only for
            // AVATAR devices in discrete mode.
            float uiSeekBar = sMicInputLevelInDb ? 0 : fDiscrete;
            if (!sMicInputLevelInDb) {
                if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                    uiSeekBar = CtUtilityMath.getValueInRange(fDiscrete, sMicInputLevelDiscreteMin, sMicInputLevelDiscreteMax, 0, 100, 1);
                }
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateVolume, new CallbackData()
                    .addParam(1)
                    .addParam(uiSeekBar));
        }
    }


    /**
     * Records the range reported for a level index. Speaker keeps only the set that matches its
     * mode in memory. Subwoofer keeps nothing in memory. Mic and headphone keep only the discrete
     * set, and only in discrete mode. Whenever caching is not blocked, all six values are cached
     * regardless of mode.
     */
    private synchronized static void audioLvlRangeCallback(int index, float maxDb, float minDb, float stepDb, int maxDiscrete, int minDiscrete, int stepDiscrete) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback]  index " +
                "- " + index + ", max db - " + maxDb + ", min db - " + minDb + ", step db - " + stepDb +
                ", max discrete - " + maxDiscrete + ", min discrete - " + minDiscrete + ", step discrete - " + stepDiscrete);

        if (!isValidConnection()) {
            return;
        }

        Log.d("SbxAppLogic.SbxSppCommandManager", "sSpeakerLevelIndex : " + sSpeakerLevelIndex + " index : " + index);
        if (index == sSpeakerLevelIndex) {
            if (sSpeakerLevelInDb) {
                sSpeakerLevelDbMin = minDb;
                sSpeakerLevelDbMax = maxDb;
                sSpeakerLevelDbStep = stepDb;
            } else {
                sSpeakerLevelDiscreteMin = minDiscrete;
                sSpeakerLevelDiscreteMax = maxDiscrete;
                sSpeakerLevelDiscreteStep = stepDiscrete;
            }

            // Both the dB and the discrete values are cached even though only one set was kept in
            // memory above.
            if (!mIsBlockCache) {
                BtProtocolCacheUtils.setSpeakerLevelDbMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, minDb);
                BtProtocolCacheUtils.setSpeakerLevelDbMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, maxDb);
                BtProtocolCacheUtils.setSpeakerLevelDbStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, stepDb);
                BtProtocolCacheUtils.setSpeakerLevelDiscreteMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, minDiscrete);
                BtProtocolCacheUtils.setSpeakerLevelDiscreteMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, maxDiscrete);
                BtProtocolCacheUtils.setSpeakerLevelDiscreteStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, stepDiscrete);
            }

        } else if (index == sSubwooferLevelIndex) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] sub minDb " + minDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] sub maxDb " + maxDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] sub stepDb " + stepDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] sub minDiscrete " + minDiscrete);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] sub maxDiscrete " + maxDiscrete);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] sub stepDiscrete " + stepDiscrete);

            // The subwoofer range is only cached, since no static subwoofer range fields exist to
            // update.
            if (!mIsBlockCache) {
                BtProtocolCacheUtils.setSubwooferLevelDbMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, minDb);
                BtProtocolCacheUtils.setSubwooferLevelDbMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, maxDb);
                BtProtocolCacheUtils.setSubwooferLevelDbStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, stepDb);
                BtProtocolCacheUtils.setSubwooferLevelDiscreteMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, minDiscrete);
                BtProtocolCacheUtils.setSubwooferLevelDiscreteMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, maxDiscrete);
                BtProtocolCacheUtils.setSubwooferLevelDiscreteStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, stepDiscrete);
            }

        } else if (index == sMicInputLevelIndex) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] mic minDb " + minDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] mic maxDb " + maxDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] mic stepDb " + stepDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] mic minDiscrete " + minDiscrete);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] mic maxDiscrete " + maxDiscrete);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] mic stepDiscrete " + stepDiscrete);

            if (!sMicInputLevelInDb) {
                sMicInputLevelDiscreteMin = minDiscrete;
                sMicInputLevelDiscreteMax = maxDiscrete;
                sMicInputLevelDiscreteStep = stepDiscrete;
            }

            if (!mIsBlockCache) {
                BtProtocolCacheUtils.setDBLevelValue(mAppContext, "MicInputLevelDbMin", mHandlerDeviceName, mHandlerDeviceVer, minDb);
                BtProtocolCacheUtils.setDBLevelValue(mAppContext, "MicInputLevelDbMax", mHandlerDeviceName, mHandlerDeviceVer, maxDb);
                BtProtocolCacheUtils.setDBLevelValue(mAppContext, "MicInputLevelDbStep", mHandlerDeviceName, mHandlerDeviceVer, stepDb);
                BtProtocolCacheUtils.setDiscreteLevelValue(mAppContext, "MicInputLevelDiscreteMin", mHandlerDeviceName, mHandlerDeviceVer, minDiscrete);
                BtProtocolCacheUtils.setDiscreteLevelValue(mAppContext, "MicInputLevelDiscreteMax", mHandlerDeviceName, mHandlerDeviceVer, maxDiscrete);
                BtProtocolCacheUtils.setDiscreteLevelValue(mAppContext, "MicInputLevelDiscreteStep", mHandlerDeviceName, mHandlerDeviceVer, stepDiscrete);
            }

        } else if (index == sHeadphoneLevelIndex) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] hp minDb " + minDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] hp maxDb " + maxDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] hp stepDb " + stepDb);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] hp minDiscrete " + minDiscrete);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] hp maxDiscrete " + maxDiscrete);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] hp stepDiscrete " + stepDiscrete);

            if (!sHeadphoneInputLevelInDb) {
                sHeadphoneLevelDiscreteMin = minDiscrete;
                sHeadphoneLevelDiscreteMax = maxDiscrete;
                sHeadphoneLevelDiscreteStep = stepDiscrete;
            }

            if (!mIsBlockCache) {
                BtProtocolCacheUtils.setDBLevelValue(mAppContext, "HeadphoneLevelDbMin", mHandlerDeviceName, mHandlerDeviceVer, minDb);
                BtProtocolCacheUtils.setDBLevelValue(mAppContext, "HeadphoneLevelDbMax", mHandlerDeviceName, mHandlerDeviceVer, maxDb);
                BtProtocolCacheUtils.setDBLevelValue(mAppContext, "HeadphoneLevelDbStep", mHandlerDeviceName, mHandlerDeviceVer, stepDb);
                BtProtocolCacheUtils.setDiscreteLevelValue(mAppContext, "HeadphoneLevelDiscreteMin", mHandlerDeviceName, mHandlerDeviceVer, minDiscrete);
                BtProtocolCacheUtils.setDiscreteLevelValue(mAppContext, "HeadphoneLevelDiscreteMax", mHandlerDeviceName, mHandlerDeviceVer, maxDiscrete);
                BtProtocolCacheUtils.setDiscreteLevelValue(mAppContext, "HeadphoneLevelDiscreteStep", mHandlerDeviceName, mHandlerDeviceVer, stepDiscrete);
            }
        }
    }


    /**
     * This stores the raw battery range that batteryLevelCallback reads back later. Unlike the
     * other support callbacks, it writes even when mIsBlockCache is set and does not check the
     * connection.
     */
    private static void batteryLevelSupportCallback(int maxRawValue, int minRawValue, int stepRawValue) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "batteryLevelSupportCallback, max - " + maxRawValue + ", min - " + minRawValue + ", step - " + stepRawValue);

        //Keep battery level support for using
        BtProtocolCacheUtils.setBatteryLevelSupport(mAppContext, "BatteryLevelMax", mHandlerDeviceName, mHandlerDeviceVer, maxRawValue);
        BtProtocolCacheUtils.setBatteryLevelSupport(mAppContext, "BatteryLevelMin", mHandlerDeviceName, mHandlerDeviceVer, minRawValue);
        BtProtocolCacheUtils.setBatteryLevelSupport(mAppContext, "BatteryLevelStep", mHandlerDeviceName, mHandlerDeviceVer, stepRawValue);
    }

    private static void batteryLevelCallback(int batteryLevel) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "batteryLevelCallback, level - " + batteryLevel);

        if (!isValidConnection()) {
            return;
        }

        sBatteryMax = BtProtocolCacheUtils.getBatteryLevelSupport(mAppContext, "BatteryLevelMax", mHandlerDeviceName, mHandlerDeviceVer);
        sBatteryMin = BtProtocolCacheUtils.getBatteryLevelSupport(mAppContext, "BatteryLevelMin", mHandlerDeviceName, mHandlerDeviceVer);
        sBatteryStep = BtProtocolCacheUtils.getBatteryLevelSupport(mAppContext, "BatteryLevelStep", mHandlerDeviceName, mHandlerDeviceVer);
        // The percentage divides by the span (max - min) but does not subtract min from the level,
        // and the cast truncates toward zero. For example, level 7 with max 9 and min 0 gives 700
        // / 9 = 77.7, stored as 77. The bounds come from the cache written by
        // batteryLevelSupportCallback, so that callback has to run first for these values to be
        // meaningful.
        mDevice.BATTERY_LEVEL = (int) ((float) batteryLevel * 100.0f / (float) (sBatteryMax - sBatteryMin));
        // The app callback receives the raw device level, not the percentage stored in
        // mDevice.BATTERY_LEVEL.
        runAppCallback(ConsoleCallbackMethod.onUpdateBatteryLevel, new CallbackData().addParam(batteryLevel));
    }

    /**
     * Support flags are logged only and change no state.
     */
    private static void batteryStatusSupportCallback(boolean isLowBatteryLevel, boolean isCharging) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "batteryStatusSupportCallback, low battery - " + isLowBatteryLevel + ", charging - " + isCharging);
    }

    private static void batteryStatusCallback(boolean isLowBatteryLevel, boolean isCharging) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "batteryStatusCallback, low battery - " + isLowBatteryLevel + ", charging - " + isCharging);

        if (!isValidConnection()) {
            return;
        }

        // Both flags are written to mDevice before the app is notified, so the callback sees the
        // new state. The app receives charging first and low battery second, which is the reverse
        // of this method's parameter order.
        mDevice.BATTERY_CHARGING = isCharging;
        mDevice.BATTERY_LOW = isLowBatteryLevel;

        runAppCallback(ConsoleCallbackMethod.onUpdateBatteryStatus,
                new CallbackData()
                        .addParam(isCharging)
                        .addParam(isLowBatteryLevel));
    }

    /**
     * Stores the supported-button mask without a connection check. The cache is updated only when
     * caching is not blocked.
     */
    private static void hwBtnSupportCallback(int hwBtnMask, boolean isSbx, boolean isVxx, boolean isRoar, boolean isVxxOwn,
                                             boolean isMegaphone, boolean isMicMute, boolean isMasterMute) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "hwBtnSupportCallback" +
                " btnSupportMask - " + hwBtnMask +
                ", sbx support - " + isSbx +
                ", voice focus support - " + isVxx +
                ", roar support - " + isRoar +
                ", vxx support - " + isVxxOwn +
                ", megaphone support - " + isMegaphone +
                ", mic mute support - " + isMicMute +
                ", master mute support - " + isMasterMute);

        mDevice.BUTTON_SUPPORT_MASK = hwBtnMask;

        if (!mIsBlockCache)
            BtProtocolCacheUtils.setHwButtonSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, hwBtnMask);
    }

    /**
     * Only the mask is kept; the individual flags are logged but otherwise unused.
     */
    private static void hwBtnStatusSupportCallback(int hwBtnStatusSupportMask, boolean isSbx, boolean isVxx, boolean isRoar, boolean isVxxOwn,
                                                   boolean isMegaphone, boolean isMicMute, boolean isMasterMute) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "hwBtnStatusSupportCallback" +
                " btnStatusSupportMask - " + hwBtnStatusSupportMask +
                ", sbx status - " + isSbx +
                ", voice focus status - " + isVxx +
                ", roar status - " + isRoar +
                ", vxx status - " + isVxxOwn +
                ", megaphone status - " + isMegaphone +
                ", mic mute status - " + isMicMute +
                ", master mute status - " + isMasterMute);

        mDevice.BUTTON_STATUS_SUPPORT_MASK = hwBtnStatusSupportMask;
    }

    /**
     * The enable mask and flags are applied only while the connection is valid. The individual
     * flags are copied into mDevice, and the mask is forwarded to the app.
     */
    private static void hwBtnEnabledCallback(int hwBtnMask, boolean isSbx, boolean isVxx, boolean isRoar, boolean isVxxOwn,
                                             boolean isMegaphone, boolean isMicMute, boolean isMasterMute) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "hwBtnEnabledCallback" +
                " btnEnableMask - " + hwBtnMask +
                ", sbx - " + isSbx +
                ", voice focus - " + isVxx +
                ", roar - " + isRoar +
                ", vxx - " + isVxxOwn +
                ", megaphone - " + isMegaphone +
                ", mic mute - " + isMicMute +
                ", master mute - " + isMasterMute);
        if (!isValidConnection()) {
            return;
        }

        mDevice.BUTTON_ENABLE_MASK = hwBtnMask;

        mDevice.ENABLE_MASTER_MUTE = isMasterMute;
        mDevice.ENABLE_MIC_MUTE = isMicMute;
        // Old devices report AXX through the sbx flag, newer ones through the roar flag
        if (isOldSbxDevice()) {
            mDevice.ENABLE_AXX = isSbx;
            mDevice.ENABLE_VXX = isVxx;
        } else {
            mDevice.ENABLE_AXX = isRoar;
            mDevice.ENABLE_VXX = isVxx;
        }
        // Megaphone and the two mute flags are mapped the same way for old and new devices.
        mDevice.ENABLE_MEGAPHONE = isMegaphone;

        runAppCallback(ConsoleCallbackMethod.onUpdateHwButtonEnable, new CallbackData().addParam(hwBtnMask));
    }

    /**
     * The size argument is logged under the label "version".
     */
    private static void sbxProfileInfoCallback(int type, int size) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "sbxProfileInfoCallback" +
                " type - " + type +
                ", version - " + size);
    }

    private static void sbxProfileDataCallback(int size) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "sbxProfileDataCallback" +
                " filesize - " + size);
    }

    private static void btAutoConnectCallback(int state) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "btAutoConnectCallback" +
                " status - " + state);

        if (!isValidConnection()) {
            return;
        }

        // Any state other than STATE_ENABLE, including unknown values, turns auto-connect off.
        mDevice.BT_AUTO_CONNECT = state == STATE_ENABLE;
        // No parameters are sent, because the settings update only signals that mDevice changed.
        runAppCallback(ConsoleCallbackMethod.onUpdateSettings, null);
    }

    // The firmware string is zero-terminated; only the bytes before the first zero are decoded.
    private static void devicefwStringCallback(int[] firwareRawBytes) {
        StringBuilder sbDevRawBytes = new StringBuilder();
        for (int devRawByte : firwareRawBytes) {
            String rawByte = String.format("%02X ", devRawByte);
            sbDevRawBytes.append(rawByte);
        }
        Log.d("SbxAppLogic.SbxSppCommandManager", "devicefwStringCallback - " + sbDevRawBytes);

        int fwStringLength = 0;
        try {
            // Stops at the first zero. If there is no zero, the whole array is used as the string.
            for (int i = 0; i < firwareRawBytes.length && firwareRawBytes[i] != 0; i++) {
                fwStringLength++;
            }

            byte[] fwStringBytes = new byte[fwStringLength];
            for (int j = 0; j < fwStringLength; j++) {
                // The narrowing cast keeps only the low 8 bits of each int.
                fwStringBytes[j] = (byte) firwareRawBytes[j];
            }

            // Naming the charset by string throws the checked UnsupportedEncodingException, which
            // the catch below absorbs along with any other failure.
            String sFirmwareVersionString = new String(fwStringBytes, "UTF-8");
            // Hands the decoded text to the String overload of this method.
            devicefwStringCallback(sFirmwareVersionString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
