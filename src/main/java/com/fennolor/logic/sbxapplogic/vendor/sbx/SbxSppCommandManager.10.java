package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.definitions.AudioControlInformation;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

public class SbxSppCommandManager {

    /**
     * Its range fields receive each applied range. It is read without a null check when a range is
     * applied.
     */
    private static SbxDevice mDevice = null;
    /**
     * Public and set outside this class. Most request paths check it for null first.
     */
    public static Handler mHandler;
    /**
     * The device name and version select the cache entries for every read and write in this class.
     */
    private static String mHandlerDeviceName;
    private static String mHandlerDeviceVer;
    // While true, the level callbacks skip writing the received values into the cache.
    private static boolean mIsBlockCache = false;
    private static Context mAppContext;
    /**
     * Last index reported for the speaker. It is written even when the cache write is blocked.
     */
    public static int sSpeakerLevelIndex;
    /**
     * True when the last speaker report was in dB. This selects the dB or the discrete cached
     * range.
     */
    public static boolean sSpeakerLevelInDb;
    /**
     * Last index reported for the subwoofer.
     */
    public static int sSubwooferLevelIndex;
    public static boolean sSubwooferLevelInDb;
    /**
     * Last index reported for the mic input.
     */
    public static int sMicInputLevelIndex;
    public static boolean sMicInputLevelInDb;
    /**
     * Last index reported for the headphone. Index 0 also drives the master range.
     */
    public static int sHeadphoneLevelIndex;
    /**
     * True when the last headphone report was in dB.
     */
    public static boolean sHeadphoneInputLevelInDb;

    /**
     * Handles one level report from the device for the control named by audioControlType. It
     * records the index and whether the level is in dB, caches them, then applies the cached range
     * or asks for it, and always ends with getVolume for that control. Reports for other control
     * types are ignored. The method is static synchronized because every branch shares the static
     * fields and the mIsBlockCache flag.
     */
    private static synchronized void audioCtrlWithTypeCallback(int index, boolean isDbLevel, int audioControlType) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[audioCtrlWithTypeCallback], speaker level index - " + index + ", is db - " + isDbLevel);

        // When the connection check fails, nothing is stored, cached or sent.
        if (!isValidConnection()) {
            return;
        }

        if (audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.SPEAKER_LEVEL.getValue()) {
            // Speaker level
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioControlType] Speaker level index " + index + " isDbLevel " + isDbLevel);
            sSpeakerLevelIndex = index;
            sSpeakerLevelInDb = isDbLevel;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioCtrlWithTypeCallback] sSpeakerLevelIndex " + sSpeakerLevelIndex);

            // Only the speaker branch honours mIsBlockCache. The subwoofer, mic and headphone
            // branches always write their index and dB flag to the cache.
            if (!mIsBlockCache) {
                BtProtocolCacheUtils.setSpeakerLevelIndex(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, sSpeakerLevelIndex);
                // The dB flag is stored as 1 for true and 0 for false.
                BtProtocolCacheUtils.setSpeakerLevelInDb(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, (sSpeakerLevelInDb ? 1 : 0));
            }

            if (sSpeakerLevelInDb) {
                float max = BtProtocolCacheUtils.getSpeakerLevelDbMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                float min = BtProtocolCacheUtils.getSpeakerLevelDbMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                float step = BtProtocolCacheUtils.getSpeakerLevelDbStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

                // A negative cached value is treated as no range being known. Here all three
                // values must be non-negative, so a negative dB max or min also takes the else
                // path.
                if (max >= 0 && min >= 0 && step >= 0) {
                    // The flag is raised only for the length of this replay and dropped right
                    // after. Reports that arrive later are cached again.
                    mIsBlockCache = true;
                    audioLvlRangeCallback(sSpeakerLevelIndex, max, min, step, 0, 0, 0);
                    mIsBlockCache = false;

                    // The device fields are set before runAppCallback, so listeners of
                    // onUpdateAudioLevelRange read the new range.
                    mDevice.SPEAKER_LEVEL_MAX = max;
                    mDevice.SPEAKER_LEVEL_MIN = min;
                    mDevice.SPEAKER_STEP = step;
                    // Index 0 also sets the master range. The cast truncates toward zero, so a max
                    // of 6.5 dB becomes 6 and a min of -12.5 dB becomes -12. The headphone branch
                    // does the same, so the last index-0 report wins.
                    if (sSpeakerLevelIndex == 0) {
                        mDevice.MASTER_LEVEL_MAX = (int)mDevice.SPEAKER_LEVEL_MAX;
                        mDevice.MASTER_LEVEL_MIN = (int)mDevice.SPEAKER_LEVEL_MIN;
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
                } else {
                    Object[] params = {sSpeakerLevelIndex};
                    // Removing pending messages before sending keeps at most one message 69
                    // queued. Quick repeated reports collapse into a single message carrying the
                    // latest index.
                    mHandler.removeMessages(69);
                    mHandler.sendMessage(mHandler.obtainMessage(69, params));
                }
            } else {
                int discreteMax = BtProtocolCacheUtils.getSpeakerLevelDiscreteMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                int discreteMin = BtProtocolCacheUtils.getSpeakerLevelDiscreteMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                int discreteStep = BtProtocolCacheUtils.getSpeakerLevelDiscreteStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

                if (discreteMax >= 0 && discreteMin >= 0 && discreteStep >= 0) {
                    mIsBlockCache = true;
                    // In the discrete form the dB arguments are passed as zero, and in the dB form
                    // the discrete arguments are zero. Only one set is meaningful per call.
                    audioLvlRangeCallback(sSpeakerLevelIndex, 0.0F, 0.0F, 0.0F, discreteMax, discreteMin, discreteStep);
                    mIsBlockCache = false;

                    mDevice.SPEAKER_LEVEL_MAX = discreteMax;
                    mDevice.SPEAKER_LEVEL_MIN = discreteMin;
                    mDevice.SPEAKER_STEP = discreteStep;
                    if (sSpeakerLevelIndex == 0) {
                        mDevice.MASTER_LEVEL_MAX = (int)mDevice.SPEAKER_LEVEL_MAX;
                        mDevice.MASTER_LEVEL_MIN = (int)mDevice.SPEAKER_LEVEL_MIN;
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
                } else {
                    // The null check leaves the range unrequested when no handler is set.
                    // getVolume below still runs.
                    if(mHandler!=null) {
                        Object[] params = {sSpeakerLevelIndex};
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage(69, params));
                    }
                }
            }
            // Runs on every path of this branch, whether the range was applied, requested or
            // neither.
            getVolume(1);

        } else if (audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.SUBWOOFER_LEVEL.getValue()) {
            // Subwoofer level
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioControlType] Subwoofer level index " + index+ " isDbLevel " + isDbLevel);
            sSubwooferLevelIndex = index;
            sSubwooferLevelInDb = isDbLevel;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioCtrlWithTypeCallback] sSubwooferLevelIndex " + sSubwooferLevelIndex);

            BtProtocolCacheUtils.setSubwooferLevelIndex(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, sSubwooferLevelIndex);
            BtProtocolCacheUtils.setSubwooferLevelInDb(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, (sSubwooferLevelInDb ? 1 : 0));

            if (sSubwooferLevelInDb) {
                float max = BtProtocolCacheUtils.getSubwooferLevelDbMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                float min = BtProtocolCacheUtils.getSubwooferLevelDbMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                float step = BtProtocolCacheUtils.getSubwooferLevelDbStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

                // Unlike the speaker branch, only step is checked. A negative max or min is
                // accepted and replayed as is.
                if(step >= 0) {
                    mIsBlockCache = true;
                    audioLvlRangeCallback(sSubwooferLevelIndex, max, min, step, 0, 0, 0);
                    mIsBlockCache = false;

                    mDevice.SUBWOOFER_LEVEL_MAX = max;
                    mDevice.SUBWOOFER_LEVEL_MIN = min;
                    mDevice.SUBWOOFER_STEP = step;
                    runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
                } else {
                    if(mHandler!=null) {
                        Object[] params = {sSubwooferLevelIndex};
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage(69, params));
                    }
                }
            } else {
                int discreteMax = BtProtocolCacheUtils.getSubwooferLevelDiscreteMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                int discreteMin = BtProtocolCacheUtils.getSubwooferLevelDiscreteMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                int discreteStep = BtProtocolCacheUtils.getSubwooferLevelDiscreteStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

                if (discreteMax >= 0 && discreteMin >= 0 && discreteStep >= 0) {
                    mIsBlockCache = true;
                    audioLvlRangeCallback(sSubwooferLevelIndex, 0.0F, 0.0F, 0.0F, discreteMax, discreteMin, discreteStep);
                    mIsBlockCache = false;

                    mDevice.SUBWOOFER_LEVEL_MAX = discreteMax;
                    mDevice.SUBWOOFER_LEVEL_MIN = discreteMin;
                    mDevice.SUBWOOFER_STEP = discreteStep;
                    runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
                } else {
                    if(mHandler!=null) {
                        Object[] params = {sSubwooferLevelIndex};
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage(69, params));
                    }
                }
            }
            getVolume(13);

        } else if (audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.MIC_INPUT_LEVEL.getValue()) {
            // Microphone input level
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioControlType] Mic input level index " + index + " isDbLevel " + isDbLevel);
            sMicInputLevelIndex = index;
            sMicInputLevelInDb = isDbLevel;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioCtrlWithTypeCallback] sMicInputLevelIndex " + sMicInputLevelIndex);

            // Mic and headphone use the generic setters with explicit keys. Speaker and subwoofer
            // use dedicated setters.
            BtProtocolCacheUtils.setLevelIndex(mAppContext, "MicInputLevelIndex", mHandlerDeviceName, mHandlerDeviceVer, sMicInputLevelIndex);
            BtProtocolCacheUtils.setLevelInDb(mAppContext, "MicInputLevelInDb", mHandlerDeviceName, mHandlerDeviceVer, (sMicInputLevelInDb ? 1 : 0));

            if (sMicInputLevelInDb) {
                float max = BtProtocolCacheUtils.getDBLevelValue(mAppContext, "MicInputLevelDbMax", mHandlerDeviceName, mHandlerDeviceVer);
                float min = BtProtocolCacheUtils.getDBLevelValue(mAppContext, "MicInputLevelDbMin", mHandlerDeviceName, mHandlerDeviceVer);
                float step = BtProtocolCacheUtils.getDBLevelValue(mAppContext, "MicInputLevelDbStep", mHandlerDeviceName, mHandlerDeviceVer);

                if(step >= 0) {
                    mIsBlockCache = true;
                    audioLvlRangeCallback(sMicInputLevelIndex, max, min, step, 0, 0, 0);
                    mIsBlockCache = false;

                    mDevice.MIC_INPUT_LEVEL_MAX = max;
                    mDevice.MIC_INPUT_LEVEL_MIN = min;
                    mDevice.MIC_INPUT_STEP = step;
                    runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
                } else {
                    if(mHandler!=null) {
                        Object[] params = {sMicInputLevelIndex};
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage(69, params));
                    }
                }
            } else {
                int discreteMax = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "MicInputLevelDbMax", mHandlerDeviceName, mHandlerDeviceVer);
                int discreteMin = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "MicInputLevelDbMin", mHandlerDeviceName, mHandlerDeviceVer);
                int discreteStep = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "MicInputLevelDbStep", mHandlerDeviceName, mHandlerDeviceVer);

                if (discreteMax >= 0 && discreteMin >= 0 && discreteStep >= 0) {
                    mIsBlockCache = true;
                    audioLvlRangeCallback(sMicInputLevelIndex, 0.0F, 0.0F, 0.0F, discreteMax, discreteMin, discreteStep);
                    mIsBlockCache = false;

                    mDevice.MIC_INPUT_LEVEL_MAX = discreteMax;
                    mDevice.MIC_INPUT_LEVEL_MIN = discreteMin;
                    mDevice.MIC_INPUT_STEP = discreteStep;
                    runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
                } else {
                    if(mHandler!=null) {
                        Object[] params = {sMicInputLevelIndex};
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage(69, params));
                    }
                }
            }
            getVolume(3);

        } else if (audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.HEADPHONE_LEVEL.getValue()) {
            // Headphone
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioControlType] Headphone level index " + index + " isDbLevel " + isDbLevel);
            sHeadphoneLevelIndex = index;
            sHeadphoneInputLevelInDb = isDbLevel;

            Log.d("SbxAppLogic.SbxSppCommandManager", "####################1");
            Log.d("SbxAppLogic.SbxSppCommandManager", "####################1");
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioCtrlWithTypeCallback] sHeadphoneLevelIndex " + sHeadphoneLevelIndex);

            // The same 1/0 encoding of the dB flag as the other branches, computed once and
            // reused.
            int inDb = sHeadphoneInputLevelInDb ? 1 : 0;
            BtProtocolCacheUtils.setLevelIndex(mAppContext, "HeadphoneLevelIndex", mHandlerDeviceName, mHandlerDeviceVer, sHeadphoneLevelIndex);
            BtProtocolCacheUtils.setLevelInDb(mAppContext, "HeadphoneLevelInDb", mHandlerDeviceName, mHandlerDeviceVer, inDb);

            if (sHeadphoneInputLevelInDb) {
                float max = BtProtocolCacheUtils.getDBLevelValue(mAppContext, "HeadphoneLevelDbMax", mHandlerDeviceName, mHandlerDeviceVer);
                float min = BtProtocolCacheUtils.getDBLevelValue(mAppContext, "HeadphoneLevelDbMin", mHandlerDeviceName, mHandlerDeviceVer);
                float step = BtProtocolCacheUtils.getDBLevelValue(mAppContext, "HeadphoneLevelDbStep", mHandlerDeviceName, mHandlerDeviceVer);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[value1]  " + max);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[value2]  " + min);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[value3]  " + step);
                if(step >= 0) {
                    mIsBlockCache = true;
                    audioLvlRangeCallback(sHeadphoneLevelIndex, max, min, step, 0, 0, 0);
                    mIsBlockCache = false;

                    mDevice.HEADPHONE_LEVEL_MAX = max;
                    mDevice.HEADPHONE_LEVEL_MIN = min;
                    mDevice.HEADPHONE_STEP = step;
                    // The same master-range copy as the speaker branch, with the same truncation.
                    // A headphone report overrides a prior speaker one.
                    if (sHeadphoneLevelIndex == 0) {
                        mDevice.MASTER_LEVEL_MAX = (int)mDevice.HEADPHONE_LEVEL_MAX;
                        mDevice.MASTER_LEVEL_MIN = (int)mDevice.HEADPHONE_LEVEL_MIN;
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
                } else {
                    if(mHandler!=null) {
                        Object[] params = {sHeadphoneLevelIndex};
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage(69, params));
                    }
                }
            } else {
                int discreteMax = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "HeadphoneLevelDiscreteMax", mHandlerDeviceName, mHandlerDeviceVer);
                int discreteMin = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "HeadphoneLevelDiscreteMin", mHandlerDeviceName, mHandlerDeviceVer);
                int discreteStep = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "HeadphoneLevelDiscreteStep", mHandlerDeviceName, mHandlerDeviceVer);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[value1]  " + discreteMax);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[value2]  " + discreteMin);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[value3]  " + discreteStep);

                if (discreteMax >= 0 && discreteMin >= 0 && discreteStep >= 0) {
                    mIsBlockCache = true;
                    audioLvlRangeCallback(sHeadphoneLevelIndex, 0.0F, 0.0F, 0.0F, discreteMax, discreteMin, discreteStep);
                    mIsBlockCache = false;

                    mDevice.HEADPHONE_LEVEL_MAX = discreteMax;
                    mDevice.HEADPHONE_LEVEL_MIN = discreteMin;
                    mDevice.HEADPHONE_STEP = discreteStep;
                    if (sHeadphoneLevelIndex == 0) {
                        mDevice.MASTER_LEVEL_MAX = (int)mDevice.HEADPHONE_LEVEL_MAX;
                        mDevice.MASTER_LEVEL_MIN = (int)mDevice.HEADPHONE_LEVEL_MIN;
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);
                } else {
                    if(mHandler!=null) {
                        Object[] params = {sHeadphoneLevelIndex};
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage(69, params));
                    }
                }
            }
            getVolume(2);
        }
    }

}
