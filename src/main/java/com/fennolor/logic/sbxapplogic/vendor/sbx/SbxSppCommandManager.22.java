package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.BatteryLevel;
import com.fennolor.lib.protocolmgr.definitions.BatteryStatus;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

public class SbxSppCommandManager {
    /**
     * This is read by every callback without synchronisation. Each callback either checks it or
     * relies on isValidConnection first.
     */
    private static SbxDevice mDevice = null;
    private static Context mAppContext;
    private static boolean mIsBlockCache;

    private static String mHandlerDeviceName;
    private static String mHandlerDeviceVer;

    /**
     * These static fields are shared by every callback and default to 0. While unset, all three
     * index fields match level index 0, so the speaker branch takes it and also sets the master
     * range.
     */
    public static int sSpeakerLevelIndex;
    public static int sSubwooferLevelIndex;
    public static int sHeadphoneLevelIndex;
    public static boolean sSpeakerLevelInDb;
    public static boolean sSubwooferLevelInDb;
    public static boolean sHeadphoneInputLevelInDb;
    /**
     * These stay 0 until a support response arrives. With max 0, battery readings are stored
     * unscaled.
     */
    public static int sBatteryMax;
    public static int sBatteryMin;
    public static int sBatteryStep;


    /**
     * Copies each reported output range into mDevice by matching its index against the static
     * index fields, which must be set before this arrives. If two index fields share a value, only
     * the first matching branch takes the range, checked in the order speaker, subwoofer,
     * headphone.
     */
    private static void audioLevelRangeCallback(CtProtocolMgrCallbackWrapper callbackWrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager","[audioLevelRangeCallback]");

            // numLevels drives the loop, so levelIndex and the three short arrays must each hold
            // at least numLevels entries. Any exception is only printed, and
            // onUpdateAudioLevelRange is then not sent.
            int numLevels = (Integer) callbackWrapper.getParam(1);
            int[] levelIndex = (int[]) callbackWrapper.getParam(2);
            short[] levelMax = (short[]) callbackWrapper.getParam(3);
            short[] levelMin = (short[]) callbackWrapper.getParam(4);
            short[] levelStep = (short[]) callbackWrapper.getParam(5);

            if (mDevice != null) {
                for (int i = 0; i < numLevels; i++) {
                    if (levelIndex[i] == sSpeakerLevelIndex) {
                        mDevice.SPEAKER_LEVEL_MAX = levelMax[i];
                        mDevice.SPEAKER_LEVEL_MIN = levelMin[i];
                        mDevice.SPEAKER_STEP = levelStep[i];
                        // Index 0 is treated as the master output. The master range is copied from
                        // whichever of speaker or headphone sits at index 0.
                        if (SbxSppCommandManager.sSpeakerLevelIndex == 0) {
                            mDevice.MASTER_LEVEL_MAX= (int) mDevice.SPEAKER_LEVEL_MAX;
                            mDevice.MASTER_LEVEL_MIN= (int) mDevice.SPEAKER_LEVEL_MIN;
                        }
                        // In dB mode the range goes into the float arguments with the int ones
                        // zeroed. Otherwise it is the reverse. The shorts widen without loss in
                        // both cases.
                        if (sSpeakerLevelInDb) {
                            audioLvlRangeCallback(sSpeakerLevelIndex, levelMax[i], levelMin[i], levelStep[i], 0, 0, 0);
                        } else {
                            audioLvlRangeCallback(sSpeakerLevelIndex, 0f, 0f, 0f, levelMax[i], levelMin[i], levelStep[i]);
                        }

                        Log.d("SbxAppLogic.SbxSppCommandManager","[SPEAKER] max " + levelMax[i] + " min " + levelMin[i] + " step " + levelStep[i]);

                    } else if (levelIndex[i] == sSubwooferLevelIndex) {
                        mDevice.SUBWOOFER_LEVEL_MAX = levelMax[i];
                        mDevice.SUBWOOFER_LEVEL_MIN = levelMin[i];
                        mDevice.SUBWOOFER_STEP = levelStep[i];
                        if (sSubwooferLevelInDb) {
                            audioLvlRangeCallback(sSubwooferLevelIndex, levelMax[i], levelMin[i], levelStep[i], 0, 0, 0);
                        } else {
                            audioLvlRangeCallback(sSubwooferLevelIndex, 0f, 0f, 0f, levelMax[i], levelMin[i], levelStep[i]);
                        }

                        Log.d("SbxAppLogic.SbxSppCommandManager","[SUBWOOFER] max " + levelMax[i] + " min " + levelMin[i] + " step " + levelStep[i]);

                    } else if (levelIndex[i] == sHeadphoneLevelIndex) {
                        mDevice.HEADPHONE_LEVEL_MAX = levelMax[i];
                        mDevice.HEADPHONE_LEVEL_MIN = levelMin[i];
                        mDevice.HEADPHONE_STEP = levelStep[i];
                        if (sHeadphoneLevelIndex == 0) {
                            mDevice.MASTER_LEVEL_MAX= (int) mDevice.HEADPHONE_LEVEL_MAX;
                            mDevice.MASTER_LEVEL_MIN= (int) mDevice.HEADPHONE_LEVEL_MIN;
                        }
                        if (sHeadphoneInputLevelInDb) {
                            audioLvlRangeCallback(sHeadphoneLevelIndex, levelMax[i], levelMin[i], levelStep[i], 0, 0, 0);
                        } else {
                            audioLvlRangeCallback(sHeadphoneLevelIndex, 0f, 0f, 0f, levelMax[i], levelMin[i], levelStep[i]);
                        }

                        Log.d("SbxAppLogic.SbxSppCommandManager","[HEADPHONE] max " + levelMax[i] + " min " + levelMin[i] + " step " + levelStep[i]);
                    }
                }
            }
            Log.d("SbxAppLogic.SbxSppCommandManager","SPEAKER_LEVEL_MAX "+mDevice.SPEAKER_LEVEL_MAX);
            Log.d("SbxAppLogic.SbxSppCommandManager","SPEAKER_LEVEL_MIN "+mDevice.SPEAKER_LEVEL_MIN);
            Log.d("SbxAppLogic.SbxSppCommandManager","SPEAKER_STEP "+mDevice.SPEAKER_STEP);
            Log.d("SbxAppLogic.SbxSppCommandManager","SUBWOOFER_LEVEL_MAX "+mDevice.SUBWOOFER_LEVEL_MAX);
            Log.d("SbxAppLogic.SbxSppCommandManager","SUBWOOFER_LEVEL_MIN "+mDevice.SUBWOOFER_LEVEL_MIN);
            Log.d("SbxAppLogic.SbxSppCommandManager","SUBWOOFER_STEP "+mDevice.SUBWOOFER_STEP);
            Log.d("SbxAppLogic.SbxSppCommandManager","HEADPHONE_LEVEL_MAX "+mDevice.HEADPHONE_LEVEL_MAX);
            Log.d("SbxAppLogic.SbxSppCommandManager","HEADPHONE_LEVEL_MIN "+mDevice.HEADPHONE_LEVEL_MIN);
            Log.d("SbxAppLogic.SbxSppCommandManager","HEADPHONE_STEP "+mDevice.HEADPHONE_STEP);

            // This is sent once, after every level has been handled, and carries no data.
            // Listeners read the ranges from the device fields.
            runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void audioLevelCallback(CtProtocolMgrCallbackWrapper callbackWrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager","[audioLevelCallback]");

            // Params here start at index 2. Unboxing a missing param throws, and the exception is
            // only printed.
            int levelIndex = (Integer) callbackWrapper.getParam(2);
            int level = (Integer) callbackWrapper.getParam(3);

            // The one reported level is passed for both value arguments.
            audioLvlCallback(levelIndex, level, level);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void malcolmParamCallback(CtProtocolMgrCallbackWrapper callbackWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmParamCallback]");
        try {
            // Returning before any params are read means onUpdateMalcolmEffect is not sent while
            // no device is set.
            if(mDevice == null) return;

            int noOfParam = (Integer)callbackWrapper.getParam(1);
            int[] commandIDParam = (int[]) callbackWrapper.getParam(2);
            int[] commandValueParam = (int[]) callbackWrapper.getParam(3);
            // This is sized from the value array, not from noOfParam, so any entries past
            // noOfParam stay 0.0f. The loop reads commandIDParam and commandValueParam up to
            // noOfParam, so both must hold at least that many entries. If they don't, the
            // out-of-bounds exception is caught below and no app callback is sent.
            float[] myFloatValue = new float[commandValueParam.length];
            int[] errCode= (int[]) callbackWrapper.getParam(4);
            int noOfErrorParam = (Integer)callbackWrapper.getParam(5);
            Log.d("SbxAppLogic.SbxSppCommandManager", "commandIDParam  size "+commandIDParam.length+" noOfParam "+noOfParam);
            for(int i=0; i<noOfParam; i++) {
                // Values arrive as raw IEEE-754 bit patterns in ints. intBitsToFloat reinterprets
                // the bits instead of converting the number, so 0x3F800000 becomes 1.0f, not
                // 1065353216.0f.
                float value = Float.intBitsToFloat(commandValueParam[i]);
                myFloatValue[i] = Float.intBitsToFloat(commandValueParam[i]);
                int commandID = commandIDParam[i];
                Log.d("SbxAppLogic.SbxSppCommandManager", "commandIDParam " + commandIDParam[i] + " myFloatValue "+value);
                // For these devices mDevice is never updated. The decoded values are still
                // collected into myFloatValue and reported to the app below.
                if(DeviceUtils.isAVENGER(mHandlerDeviceName))
                    continue;

                // Default EQ bands
                mDevice.EQGAINS = new float[10];

                // IDs are matched against the enum's getMask() values. An ID that matches no
                // branch leaves mDevice unchanged but is still passed on in the callback.
                if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getMask()) {
                    // Any non-zero float counts as enabled, including negative and fractional
                    // values. -0.0f compares equal to 0 and counts as disabled.
                    mDevice.EQ_ENABLED = (value != 0);
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.EQ_ENABLED " + mDevice.EQ_ENABLED);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_PREAMP_GAIN.getMask()) {
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_PREAMP_GAIN");
                }else  if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask()) {
                    mDevice.EQGAINS[0] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_0 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1.getMask()) {
                    mDevice.EQGAINS[1] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_1 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2.getMask()) {
                    mDevice.EQGAINS[2] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_2 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3.getMask()) {
                    mDevice.EQGAINS[3] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_3 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4.getMask()) {
                    mDevice.EQGAINS[4] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_4 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5.getMask()) {
                    mDevice.EQGAINS[5] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_5 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6.getMask()) {
                    mDevice.EQGAINS[6] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_6 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7.getMask()) {
                    mDevice.EQGAINS[7] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_7 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8.getMask()) {
                    mDevice.EQGAINS[8] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_8 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9.getMask()) {
                    mDevice.EQGAINS[9] = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] GRAPHIC_EQ_GAIN_9 : " + value);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_ENABLE.getMask()) {
                    mDevice.CMSS_ENABLE = (value != 0);
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.CMSS_ENABLE " + mDevice.CMSS_ENABLE);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_IMMERSION.getMask()) {
                    mDevice.CMSS_IMMERSION = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.CMSS_IMMERSION " + mDevice.CMSS_IMMERSION);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_MODE.getMask()) {
                    mDevice.CMSS_MODE = (value);
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.CMSS_MODE " + mDevice.CMSS_MODE);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_ENABLE.getMask()) {
                    mDevice.DIALOG_PLUS_ENABLE = (value != 0);
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.DIALOG_PLUS_ENABLE " + mDevice.DIALOG_PLUS_ENABLE);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_STRENGTH.getMask()) {
                    mDevice.DIALOG_PLUS_STRENGTH = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.DIALOG_PLUS_STRENGTH "+mDevice.DIALOG_PLUS_STRENGTH);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_MODE.getMask()) {
                    mDevice.DIALOG_PLUS_MODE = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.DIALOG_PLUS_MODE "+mDevice.DIALOG_PLUS_MODE);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.SVM_ENABLE.getMask()) {
                    mDevice.SVM_ENABLE = (value != 0);
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.SVM_ENABLE " + mDevice.SVM_ENABLE);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.SVM_STRENGTH.getMask()) {
                    mDevice.SVM_MODE_STRENGTH = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.SVM_MODE_STRENGTH " + mDevice.SVM_MODE_STRENGTH);
                }else if (commandIDParam[i] == MalcolmParam.MALCOLMCOMMANDID.SVM_PLUS_MODE.getMask()) {
                    mDevice.SVM_PLUS_MODE = value;
                    Log.d("SbxAppLogic.SbxSppCommandManager","[malcolmParamCallback] mDevice.SVM_PLUS_MODE " + mDevice.SVM_PLUS_MODE);
                }

            }
            //update status to UI
            CallbackData callbackData = new CallbackData().addParam(noOfParam).addParam(noOfErrorParam);
            // Count and error count are always sent. The three arrays are appended only when
            // noOfParam > 0, so listeners must check the count before reading them.
            if(noOfParam>0)
                callbackData.addParam(errCode).addParam(commandIDParam).addParam(myFloatValue);
            runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmEffect, callbackData);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void batteryLevelCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryLevelCallback]");

        // This guard runs before mDevice is touched, and an invalid connection drops the response
        // silently.
        if(!isValidConnection())
            return;

        Bundle extras = new Bundle();

        BatteryLevel.OPERATIONS operation =
                (BatteryLevel.OPERATIONS) callbackWrapper.getParam(1);
        switch (operation){
            case GET_BATTERY_LEVEL:
                int batteryLevel = (Integer)callbackWrapper.getParam(2);
                // The reading is scaled only after GET_BATTERY_LEVEL_SUPPORT has set a positive
                // max and a non-negative min. For example, max 10, min 0 and raw 7 give 70. Until
                // then the raw value is stored unchanged. Either way, the app callback receives
                // the raw reading, not the scaled one.
                if (sBatteryMax > 0 && sBatteryMin >= 0) {
                    mDevice.BATTERY_LEVEL = (int) ((float) batteryLevel*100f/(sBatteryMax - sBatteryMin));
                } else {
                    mDevice.BATTERY_LEVEL = batteryLevel;
                }
                Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryLevelCallback] level " + batteryLevel);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryLevelCallback] BATTERY_LEVEL " + mDevice.BATTERY_LEVEL);
                runAppCallback(ConsoleCallbackMethod.onUpdateBatteryLevel,
                        new CallbackData().addParam(batteryLevel));
                break;

            case GET_BATTERY_LEVEL_SUPPORT:
                sBatteryMax = (Integer)callbackWrapper.getParam(2);
                sBatteryMin = (Integer)callbackWrapper.getParam(3);
                sBatteryStep = (Integer)callbackWrapper.getParam(4);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryLevelCallback] sBatteryMax " + sBatteryMax);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryLevelCallback] sBatteryMin " + sBatteryMin);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryLevelCallback] sBatteryStep " + sBatteryStep);
                // While the cache is blocked the range is not persisted, but the static fields
                // above are still updated. Entries are stored per device name and version.
                if (!mIsBlockCache) {
                    BtProtocolCacheUtils.setBatteryLevelSupport(mAppContext,
                            "BatteryLevelMax", mHandlerDeviceName, mHandlerDeviceVer, sBatteryMax);
                    BtProtocolCacheUtils.setBatteryLevelSupport(mAppContext,
                            "BatteryLevelMin", mHandlerDeviceName, mHandlerDeviceVer, sBatteryMin);
                    BtProtocolCacheUtils.setBatteryLevelSupport(mAppContext,
                            "BatteryLevelStep", mHandlerDeviceName, mHandlerDeviceVer, sBatteryStep);
                }
                break;

            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[batteryLevelCallback] - Unknown Operation in callback: " + operation.name());
        }
    }

    private static void batteryStatusCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryStatusCallback]");

        if(!isValidConnection())
            return;

        Bundle extras = new Bundle();

        BatteryStatus.OPERATIONS operation =
                (BatteryStatus.OPERATIONS) callbackWrapper.getParam(1);
        switch (operation){
            case GET_BATTERY_STATUS:
                int batteryStatus = (Integer)callbackWrapper.getParam(2);
                // bit 0: battery low, bit 1: charging
                mDevice.BATTERY_LOW = (batteryStatus & 1)!=0;
                mDevice.BATTERY_CHARGING = (batteryStatus & 2)!=0;

                Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryStatusCallback] BATTERY_LOW " + mDevice.BATTERY_LOW);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[batteryStatusCallback] BATTERY_CHARGING " + mDevice.BATTERY_CHARGING);
                // Charging is added before low, so listeners must read the params in that order.
                runAppCallback(ConsoleCallbackMethod.onUpdateBatteryStatus, new CallbackData().
                        addParam(mDevice.BATTERY_CHARGING).addParam(mDevice.BATTERY_LOW));
                break;

            // The support response needs no handling: status bits are decoded whenever
            // GET_BATTERY_STATUS arrives.
            case GET_BATTERY_STATUS_SUPPORT:
                break;

            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[batteryStatusCallback] - Unknown Operation in callback: " + operation.name());
        }
    }

}
