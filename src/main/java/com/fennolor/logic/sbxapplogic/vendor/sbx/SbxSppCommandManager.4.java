package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.fennolor.lib.protocolmgr.definitions.AudioControlInformation;
import com.fennolor.lib.utility.CtUtilityMath;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

/**
 * Turns calls into numbered messages on mHandler. Every method is synchronized on the class, and
 * every request is dropped while mHandler is null.
 */
public class SbxSppCommandManager {
    private static SbxDevice mDevice = null;

    private static Context mAppContext = null;

    private static String mHandlerDeviceName = null;
    private static String mHandlerDeviceVer = null;

    /**
     * A value of 16 or less makes most setters request the payload size again.
     */
    public static int sMaxPayloadSize = 0;

    private static boolean mIsBlockCache = false;

    public static Handler mHandler;

    public static int sSpeakerLevelIndex;
    public static boolean sSpeakerLevelInDb = false;
    /**
     * Device-side range and step for the speaker level; setVolume and increaseVolume map against
     * it on AVATAR.
     */
    public static int sSpeakerLevelDiscreteMin = 0;
    public static int sSpeakerLevelDiscreteMax = 0;
    public static int sSpeakerLevelDiscreteStep = 0;
    public static int sSubwooferLevelIndex;

    public static int sMicInputLevelIndex = 0;
    public static boolean sMicInputLevelInDb = false;
    public static int sMicInputLevelDiscreteMin = 0;
    public static int sMicInputLevelDiscreteMax = 0;
    public static int sMicInputLevelDiscreteStep = 0;

    public static int sHeadphoneLevelIndex;
    public static boolean sHeadphoneInputLevelInDb = false;
    public static int sHeadphoneLevelDiscreteMin = 0;
    public static int sHeadphoneLevelDiscreteMax = 0;
    public static int sHeadphoneLevelDiscreteStep = 0;

    public static synchronized void setMalcolmProfileInfo(int deviceId, int flags, int defVol, int profileCount, int id, int configId) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, flags, defVol, profileCount, id, configId };
            // Removing the pending 121 first collapses rapid calls to the last one, which then
            // goes ahead of everything already queued.
            mHandler.removeMessages(121);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(121, object));

            // query the device's max payload size when it is pending or still unknown
            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getMalcolmProfileData(int deviceId, int type, int start, int len) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type, start, len };
            // Nothing is removed, so requests for different start/len ranges each stay queued.
            mHandler.sendMessage(mHandler.obtainMessage(125, object));
        }
    }

    public static synchronized void setMalcolmProfileName(boolean isApply, int group, int id, int type, byte[] data) {
        if (mHandler != null) {
            Object[] object = new Object[] { isApply, group, id, type, data };
            mHandler.sendMessage(mHandler.obtainMessage(193, object));
        }
    }

    public static synchronized void getMalcolmProfileName(boolean isDefineName, int group, int id) {
        if (mHandler != null) {
            Object[] object = new Object[] { isDefineName, group, id };
            mHandler.sendMessage(mHandler.obtainMessage(192, object));
        }
    }

    public static synchronized void setMalcolmProfileData(int group, int id, int subFeature, int effect, int mask, int usageMask, int len, int[] configValueList, int[] moreConfigValueList, float[] coefficientList) {
        // On AVENGER every profile write queues behind earlier ones and none are dropped, so
        // writes reach the device in call order. Other devices keep only the latest write and send
        // it ahead of queued work.
        if (DeviceUtils.isAVENGER(mHandlerDeviceName)) {
            if (mHandler != null) {
                Object[] object = new Object[] { group, id, subFeature, effect, mask, usageMask, len, configValueList, moreConfigValueList, coefficientList };
                mHandler.sendMessage(mHandler.obtainMessage(124, object));

                if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
        else {
            if (mHandler != null) {
                Object[] object = new Object[] { group, id, subFeature, effect, mask, usageMask, len, configValueList, moreConfigValueList, coefficientList };
                mHandler.removeMessages(124);
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(124, object));

                if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
    }

    public static synchronized void getMalcolmSubfeatureSupport() {
        if (mHandler != null) {
            mHandler.removeMessages(123);
            mHandler.sendEmptyMessage(123);
        }
    }

    /**
     * Only the latest active-profile change is kept, and it is sent first.
     */
    public static synchronized void setActiveMalcolmProfile(int group, int id, int type) {
        if (mHandler != null) {
            Object[] object = new Object[] { group, id, type };
            mHandler.removeMessages(126);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(126, object));

            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getActiveMalcolmProfile(int group, int id) {
        if (mHandler != null) {
            Object[] object = new Object[] { group, id };
            mHandler.removeMessages(127);
            mHandler.sendMessage(mHandler.obtainMessage(127, object));
        }
    }

    /**
     * Association requests are never removed, so each call reaches the handler.
     */
    public static synchronized void getMalcolmProfileAssociation(int deviceId, int type, int infoType) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type, infoType };
            mHandler.sendMessage(mHandler.obtainMessage(215, object));

            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void setMalcolmProfileAssociation(int deviceId, int type, int infoType, int byteNum, int txPowerMode) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type, infoType, byteNum, txPowerMode };
            mHandler.sendMessage(mHandler.obtainMessage(216, object));

            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    /**
     * Like restore, copy and swap below, a newer call replaces a pending one of the same kind and
     * queues at the back.
     */
    public static synchronized void save(int index, int id) {
        if (mHandler != null) {
            Object[] object = new Object[] { index, id };
            mHandler.removeMessages(128);
            mHandler.sendMessage(mHandler.obtainMessage(128, object));
        }

    }

    public static synchronized void restore(int index, int id) {
        if (mHandler != null) {
            Object[] object = new Object[] { index, id };
            mHandler.removeMessages(129);
            mHandler.sendMessage(mHandler.obtainMessage(129, object));
        }
    }


    public static synchronized void restoreWithTarget(int index, int id, int target) {
        if (mHandler != null) {
            Object[] object = new Object[] { index, id, target };
            mHandler.removeMessages(130);
            mHandler.sendMessage(mHandler.obtainMessage(130, object));
        }
    }

    public static synchronized void copy(int originIndex, int originId, int targetId) {
        if (mHandler != null) {
            Object[] object = new Object[] { originIndex, originId, targetId };
            mHandler.removeMessages(131);
            mHandler.sendMessage(mHandler.obtainMessage(131, object));
        }
    }

    public static synchronized void swap(int originIndex, int originId, int targetId) {
        if (mHandler != null) {
            Object[] object = new Object[] { originIndex, originId, targetId };
            mHandler.removeMessages(132);
            mHandler.sendMessage(mHandler.obtainMessage(132, object));
        }
    }

    public static synchronized void setEnable(int deviceId, int type, int isEnable) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type, isEnable };

            // On AVENGER every enable change is kept; elsewhere a newer change replaces a pending
            // one.
            if (!DeviceUtils.isAVENGER(mHandlerDeviceName)) {
                mHandler.removeMessages(133);
            }

            mHandler.sendMessage(mHandler.obtainMessage(133, object));
        }
    }

    public static synchronized void getEnable(int deviceId, int type) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type };
            mHandler.sendMessage(mHandler.obtainMessage(134, object));
        }
    }

    public static synchronized void setButtonState(int value, boolean enable) {

        if (mHandler != null) {
            // No pending 25 is removed, so every call is kept. Because each call goes to the
            // front, calls made in one burst before the handler runs execute newest first.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(25, value, enable ? 1 : 0));

            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getButtonStates() {
        if (mHandler != null) {
            mHandler.removeMessages(23);
            // getButtonStates and setSingleStateButton post the same message 23, and both remove
            // any pending one, so either call cancels a pending request from the other. This one
            // goes to the front, setSingleStateButton to the back.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(23));

            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getHardwareButtonSupportedOptions(int buttonId, int buttonMapLength) {
        if (mHandler != null) {
            Object[] object = new Object[] { buttonId, buttonMapLength };
            // Like setButtonState, this posts to the front without removal, so queued calls run
            // newest first.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(141, object));

            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void setEnabledStateOptions(int enabledStateOptions, int buttonMap, int buttonMapLength) {
        if (mHandler != null) {
            Object[] object = new Object[] { enabledStateOptions, buttonMap, buttonMapLength };
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(143, object));

            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getEnabledStateOptions(int buttonMap, int buttonMapLength) {
        if (mHandler != null) {
            Object[] object = new Object[] { buttonMap, buttonMapLength };
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(142, object));

            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void setSingleStateButton() {
        if (mHandler != null) {
            mHandler.removeMessages(23);
            mHandler.sendEmptyMessage(23);
        }
    }

    public static synchronized void setAudioMute(int type, int mode, boolean isMute) {
        if (mHandler != null) {
            mHandler.removeMessages(106);
            // The mute flag is sent as 1 or 0.
            Object[] object = new Object[] { type, mode, isMute == true ? 1 : 0 };
            mHandler.sendMessage(mHandler.obtainMessage(106, object));
        }
    }

    public static synchronized void getAudioMute(int type, int mode) {
        if (mHandler != null) {
            mHandler.removeMessages(107);
            Object[] object = new Object[] { type, mode };
            mHandler.sendMessage(mHandler.obtainMessage(107, object));
        }
    }

    public static synchronized void getAudioControlInfo() {
        // The branch below treats any negative value as missing, and one missing value is enough
        // to query the device for all of them.
        int value1 = BtProtocolCacheUtils.getSpeakerLevelIndex(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int value2 = BtProtocolCacheUtils.getSpeakerLevelInDb(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int value3 = BtProtocolCacheUtils.getSubwooferLevelIndex(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int value4 = BtProtocolCacheUtils.getSubwooferLevelInDb(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int value5 = BtProtocolCacheUtils.getLevelIndex(mAppContext, "HeadphoneLevelIndex", mHandlerDeviceName, mHandlerDeviceVer);
        int value6 = BtProtocolCacheUtils.getLevelInDb(mAppContext, "HeadphoneLevelInDb", mHandlerDeviceName, mHandlerDeviceVer);
        int value7 = BtProtocolCacheUtils.getLevelIndex(mAppContext, "MicInputLevelIndex", mHandlerDeviceName, mHandlerDeviceVer);
        int value8 = BtProtocolCacheUtils.getLevelInDb(mAppContext, "MicInputLevelInDb", mHandlerDeviceName, mHandlerDeviceVer);

        Log.d("SbxAppLogic.SbxSppCommandManager", "[value1]  " + value1);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value2]  " + value2);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value3]  " + value3);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value4]  " + value4);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value5]  " + value5);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value6]  " + value6);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value7]  " + value7);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value8]  " + value8);

        // use cached values when all of them are available, otherwise query the device
        if (value1 >= 0 && value2 >= 0 && value3 >= 0
                && value4 >= 0 && value5 >= 0 && value6 >= 0
                && value7 >= 0 && value8 >= 0) {
            // mIsBlockCache is true only while the cached values are replayed through the
            // callbacks and is cleared right after.
            mIsBlockCache = true;

            // Cached dB flags are ints; any non-zero value means the level is in dB.
            audioCtrlWithTypeCallback(value1, value2 != 0, AudioControlInformation.AUDIO_CTRL_TYPE.SPEAKER_LEVEL.getValue());
            audioCtrlWithTypeCallback(value3, value4 != 0, AudioControlInformation.AUDIO_CTRL_TYPE.SUBWOOFER_LEVEL.getValue());
            audioCtrlWithTypeCallback(value5, value6 != 0, AudioControlInformation.AUDIO_CTRL_TYPE.HEADPHONE_LEVEL.getValue());
            audioCtrlWithTypeCallback(value7, value8 != 0, AudioControlInformation.AUDIO_CTRL_TYPE.MIC_INPUT_LEVEL.getValue());

            mIsBlockCache = false;
        }
        else if (mHandler != null) {
            // With mHandler null and an incomplete cache, this call does nothing.
            mHandler.removeMessages(68);
            mHandler.sendEmptyMessage(68);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[MSG_GET_AUDIO_CTRL_INFO]");
        }
    }

    public static synchronized void setVolume(int type, int value) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "setVolume  type : " + type
                    + " level : " + value);

            if (mHandler != null) {
                Message msg = null;

                switch (type) {
                    case 1: // speaker level
                    {
                        // In dB mode the call is dropped before any state changes or any message
                        // is posted.
                        if (sSpeakerLevelInDb)
                            return;

                        int volLevel = value;

                        if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                            // value is on a 0 to 100 scale. Only AVATAR maps it onto the device's
                            // discrete min..max with the given step; other devices get it
                            // unchanged.
                            volLevel = CtUtilityMath.getValueInRange(value, 0, 100, sSpeakerLevelDiscreteMin, sSpeakerLevelDiscreteMax,
                                    sSpeakerLevelDiscreteStep);
                        }

                        Log.d("SbxAppLogic.SbxSppCommandManager", "[setVolume] - minRange: " + sSpeakerLevelDiscreteMin
                                + " maxRange: " + sSpeakerLevelDiscreteMax
                                + " stepRange: " + sSpeakerLevelDiscreteStep);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[setVolume] - level: " + value + " + volLevel: " + volLevel);

                        // The speaker level always goes out at index 0, whereas headphone and mic
                        // use their stored indices.
                        msg = mHandler.obtainMessage(71, new Object[] { 0, (float) volLevel });
                        // If mDevice is null, this throws after the message is obtained but before
                        // it is posted. The catch below swallows the exception, so nothing is
                        // sent. The stored value is the 0 to 100 level, not volLevel.
                        mDevice.SPEAKER_LEVEL = value;

                        // When the speaker index is 0, MASTER_LEVEL follows the speaker level.
                        if (sSpeakerLevelIndex == 0)
                            mDevice.MASTER_LEVEL = (int) mDevice.SPEAKER_LEVEL;

                        break;
                    }
                    case 2: // headphone level
                    {
                        if (sHeadphoneInputLevelInDb)
                            return;

                        int volLevel = value;

                        if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                            volLevel = CtUtilityMath.getValueInRange(value, 0, 100, sHeadphoneLevelDiscreteMin, sHeadphoneLevelDiscreteMax,
                                    sHeadphoneLevelDiscreteStep);
                        }

                        Log.d("SbxAppLogic.SbxSppCommandManager", "[setVolume] - minRange: " + sHeadphoneLevelDiscreteMin
                                + " maxRange: " + sHeadphoneLevelDiscreteMax
                                + " stepRange: " + sHeadphoneLevelDiscreteStep);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[setVolume] - level: " + value + " + volLevel: " + volLevel);

                        msg = mHandler.obtainMessage(71, new Object[] { sHeadphoneLevelIndex, (float) volLevel });
                        mDevice.HEADPHONE_LEVEL = value;

                        if (sHeadphoneLevelIndex == 0) {
                            mDevice.MASTER_LEVEL = (int) mDevice.HEADPHONE_LEVEL;
                        }

                        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) || DeviceUtils.isMegatronWii(mDevice.NAME)) {
                            if (sHeadphoneLevelIndex == 0) {
                                // On these devices a headphone level of 0 or less at index 0 sets
                                // master and headphone mute, and a positive level clears both.
                                mDevice.MASTER_MUTE = (value <= 0) ? true : false;
                                mDevice.HEADPHONE_MUTE = (value <= 0) ? true : false;
                            }
                        }
                        break;
                    }
                    case 3: // mic input level
                    {
                        if (sMicInputLevelInDb)
                            return;

                        int volLevel = value;

                        if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                            volLevel = CtUtilityMath.getValueInRange(value, 0, 100, sMicInputLevelDiscreteMin, sMicInputLevelDiscreteMax,
                                    sMicInputLevelDiscreteStep);
                        }

                        Log.d("SbxAppLogic.SbxSppCommandManager", "[setVolume] - minRange: " + sMicInputLevelDiscreteMin
                                + " maxRange: " + sMicInputLevelDiscreteMax
                                + " stepRange: " + sMicInputLevelDiscreteStep);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[setVolume] - level: " + value + " + volLevel: " + volLevel);

                        msg = mHandler.obtainMessage(71, new Object[] { sMicInputLevelIndex, (float) volLevel });

                        mDevice.MIC_INPUT_LEVEL = value;

                        break;
                    }

                    default: {
                        return;
                    }
                }

                // Every level type shares message 71, so a pending speaker change is dropped when
                // a headphone or mic change follows it before the handler runs. Only the newest
                // level of any type reaches the device, and it goes ahead of everything already
                // queued.
                mHandler.removeMessages(71);

                mHandler.sendMessageAtFrontOfQueue(msg);

                if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 13 is accepted. The float is sent as given with no range mapping, and the message
     * is still sent when mDevice is null.
     */
    public static synchronized void setSubwooferVolume(int type, float value) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "setVolume  type : " + type
                    + " level : " + value);

            if (mHandler != null) {
                Message msg = null;

                switch (type) {
                    case 13: // subwoofer level
                    {
                        msg = mHandler.obtainMessage(71, new Object[] { sSubwooferLevelIndex, value });

                        if (mDevice != null) {
                            mDevice.SUBWOOFER_LEVEL = value;
                        }
                        break;
                    }

                    default:
                        return;
                }

                mHandler.removeMessages(71);
                mHandler.sendMessageAtFrontOfQueue(msg);

                if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises a 0 to 100 level by one device step and returns the level now in effect. The class
     * lock is reentrant, so the nested setVolume call does not block.
     */
    public static synchronized int increaseVolume(int type, int level) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "increaseVolume  type : " + type
                + " curLevel : " + level);

        int newLevel = level;

        switch (type) {
            case 1: { // speaker level
                if (!sSpeakerLevelInDb) {
                    // Example without AVATAR: level 10, step 2 and max 30 give 12, which is sent
                    // and returned. Level 30 gives 32, which is above max, so nothing is sent and
                    // 30 is returned. A step of 0 resends the same level.
                    int volLevel = newLevel + sSpeakerLevelDiscreteStep;

                    if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                        // For AVATAR the step is added on the device scale. The level is mapped
                        // onto min..max, one step is added, and the result is checked against max
                        // before being mapped back to 0..100 with step 1.
                        volLevel = CtUtilityMath.getValueInRange(newLevel, 0, 100, sSpeakerLevelDiscreteMin, sSpeakerLevelDiscreteMax,
                                sSpeakerLevelDiscreteStep) + sSpeakerLevelDiscreteStep;
                    }

                    if (volLevel > sSpeakerLevelDiscreteMax) {
                        Log.w("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - Volume level already max!");
                    }
                    else {
                        newLevel = volLevel;

                        if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                            newLevel = CtUtilityMath.getValueInRange(newLevel, sSpeakerLevelDiscreteMin, sSpeakerLevelDiscreteMax, 0, 100,
                                    1);
                        }

                        Log.d("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - minRange: " + sSpeakerLevelDiscreteMin
                                + " maxRange: " + sSpeakerLevelDiscreteMax
                                + " stepRange: " + sSpeakerLevelDiscreteStep);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - curLevel: " + level + " + newLevel: " + newLevel + " + volLevel: " + volLevel);

                        // For AVATAR, newLevel is back on the 0 to 100 scale here, and setVolume
                        // maps it onto the device range again. Passing volLevel instead would be
                        // read as a 0 to 100 value.
                        setVolume(type, newLevel);
                    }

                    Log.d("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] newLevel : " + newLevel);
                }
                break;
            }
            case 2: { // headphone level
                if (!sHeadphoneInputLevelInDb) {
                    int volLevel = newLevel + sHeadphoneLevelDiscreteStep;

                    if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                        volLevel = CtUtilityMath.getValueInRange(newLevel, 0, 100, sHeadphoneLevelDiscreteMin, sHeadphoneLevelDiscreteMax,
                                sHeadphoneLevelDiscreteStep) + sHeadphoneLevelDiscreteStep;
                    }

                    if (volLevel > sHeadphoneLevelDiscreteMax) {
                        Log.w("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - Volume level already max!");
                    }
                    else {
                        newLevel = volLevel;

                        if (DeviceUtils.isAVATAR(mHandlerDeviceName)) {
                            newLevel = CtUtilityMath.getValueInRange(newLevel, sHeadphoneLevelDiscreteMin, sHeadphoneLevelDiscreteMax, 0,
                                    100, 1);
                        }

                        Log.d("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - minRange: " + sHeadphoneLevelDiscreteMin
                                + " maxRange: " + sHeadphoneLevelDiscreteMax
                                + " stepRange: " + sHeadphoneLevelDiscreteStep);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - curLevel: " + level + " + newLevel: " + newLevel + " + volLevel: " + volLevel);

                        setVolume(type, newLevel);
                    }

                    Log.d("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] newLevel : " + newLevel);
                }
                break;
            }
            default: {

                break;
            }
        }

        // The input level comes back unchanged when it is already at max, when the type is in dB,
        // or for any type other than 1 and 2. Mic input (3) is never stepped here.
        return newLevel;
    }
}
