package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;
import java.util.ArrayList;

/**
 * Static handler that turns protocol-manager responses into fields on the shared SbxDevice and
 * notifies the app; all state here is static, so one device is served at a time.
 */
public class SbxSppCommandManager {

    private static Context mAppContext;
    private static String mHandlerDeviceName;
    private static String mHandlerDeviceVer;
    /**
     * Stays null until a device is assigned; every response parser below dereferences it without a
     * null check.
     */
    private static SbxDevice mDevice = null;
    /**
     * Public and static, so code outside this class can read or reset it between queries.
     */
    public static boolean sQueryChannelMask = false;

    /**
     * Parses a speaker calibration response.
     */
    private static void speakerCalibrationCallback(CtProtocolMgrCallbackWrapper cwb) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerCalibrationCallback]");
        // Returns before any parsing, so a reply that arrives after the connection is no longer
        // valid leaves the device fields untouched.
        if (!isValidConnection()) {
            return;
        }

        Bundle bundle = new Bundle();
        // One CallbackData is shared by both GET_MODE branches, and each branch fills it exactly
        // once.
        CallbackData cd = new CallbackData();
        int count_of_tones = 0;
        // A null operation would make the switch throw NullPointerException. Operations not listed
        // here fall through without effect.
        SpeakerCalibration.OPERATIONS mOps = (SpeakerCalibration.OPERATIONS) cwb.getParam(1);
        switch (mOps) {

            case GET_LEVEL:
                int channel = (int) cwb.getParam(2);
                int level = (int) cwb.getParam(3);

                storeCalibrationValue(SpeakerCalibration.OPERATIONS.GET_LEVEL.getValue(),
                        channel, level);

                // The ready flag is set only by the TOP_RIGHT reply and never reset here, so it
                // marks the level set as complete only if TOP_RIGHT is the last channel answered.
                if (channel == SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getValue()) {
                    mDevice.CALIBRATION_LEVEL_READY = true;
                }
                Log.d("SbxAppLogic.SbxSppCommandManager", "[SbxAppLogic.SbxSppCommandManager] mDevice.CALIBRATION_LEVEL "+mDevice.CALIBRATION_LEVEL);
                runAppCallback(ConsoleCallbackMethod.onUpdateCalibration, new CallbackData()
                        .addParam(SpeakerCalibration.OPERATIONS.GET_LEVEL.getValue())
                        .addParam(channel));
                break;

            case GET_DELAY:
                int channel1 = (int) cwb.getParam(2);
                int delay = (int) cwb.getParam(3);
                storeCalibrationValue(SpeakerCalibration.OPERATIONS.GET_DELAY.getValue(),
                        channel1, delay);
                // The same rule holds for delays: only the SUBWOOFER reply sets the flag, so that
                // channel has to be answered last.
                if (channel1 == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getValue()) {
                    mDevice.CALIBRATION_DELAY_READY = true;
                }

                Log.d("SbxAppLogic.SbxSppCommandManager", "delay " + delay);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[SbxAppLogic.SbxSppCommandManager] mDevice.CALIBRATION_DELAY "+mDevice.CALIBRATION_DELAY);
                runAppCallback(ConsoleCallbackMethod.onUpdateCalibration, new CallbackData()
                        .addParam(SpeakerCalibration.OPERATIONS.GET_DELAY.getValue())
                        .addParam(channel1));
                break;

            case GET_CALIBRATION_SUPPORT:
                int config = (int) cwb.getParam(2);
                switch (config) {
                    // Config 1 reports calibration tones. They are only logged, and the loop runs
                    // to the reported count rather than to the array length.
                    case 1:
                        count_of_tones = (int) cwb.getParam(3);
                        int[] calTones = (int[]) cwb.getParam(4);
                        for (int i = 0; i < count_of_tones; ++i) {
                            Log.d("SbxAppLogic.SbxSppCommandManager", "tone[" + i + "]:" + calTones[i]);
                        }
                        break;

                    case 2:
                        mDevice.CALIBRATION_DELAY_SUPPORT = true;
                        // The payload order is max, min, step, mask, global. Max comes before min,
                        // so swapping these reads would invert the range.
                        int maxDelay = (int) cwb.getParam(3);
                        int minDelay = (int) cwb.getParam(4);
                        int stepSize = (int) cwb.getParam(5);
                        int channelMask = (int) cwb.getParam(6);
                        int globalConfig = (int) cwb.getParam(7);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "minDelay : " + minDelay);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "maxDelay : " + maxDelay);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "stepDelay : " + stepSize);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "channelMaskDelay : " + channelMask);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "globalDelay : " + globalConfig);
                        // Support replies carry a channel bit mask, compared with getMask();
                        // GET_LEVEL and GET_DELAY replies carry a channel index, compared with
                        // getValue(). Mixing the two would never match.
                        if (channelMask == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask()) {
                            Log.d("SbxAppLogic.SbxSppCommandManager", "[SUBWOOFER] DELAY " + channelMask + " minDelay "
                                    + minDelay + " maxDelay " + maxDelay);
                            mDevice.CALIBRATION_SUB_MIN_DELAY_SUPPORTED = minDelay;
                            mDevice.CALIBRATION_SUB_MAX_DELAY_SUPPORTED = maxDelay;
                            // Subwoofer and other channels share one step-size field and one cache
                            // key, so whichever reply arrives last sets the step for both.
                            mDevice.CALIBRATION_DELAY_STEP_SIZE = stepSize;

                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext,
                                    mHandlerDeviceName, mHandlerDeviceVer,
                                    minDelay, "calibrationSubMinDelay");
                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext,
                                    mHandlerDeviceName, mHandlerDeviceVer,
                                    maxDelay, "calibrationSubMaxDelay");
                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext,
                                    mHandlerDeviceName, mHandlerDeviceVer,
                                    stepSize, "calibrationDelayStepSize");

                        } else {
                            Log.d("SbxAppLogic.SbxSppCommandManager", "[NOT SUBWOOFER] DELAY " + channelMask + " minDelay "
                                    + minDelay + " maxDelay " + maxDelay);
                            mDevice.CALIBRATION_MIN_DELAY_SUPPORTED = minDelay;
                            mDevice.CALIBRATION_MAX_DELAY_SUPPORTED = maxDelay;
                            mDevice.CALIBRATION_DELAY_STEP_SIZE = stepSize;

                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext,
                                    mHandlerDeviceName, mHandlerDeviceVer,
                                    minDelay, "calibrationMinDelay");
                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext,
                                    mHandlerDeviceName, mHandlerDeviceVer,
                                    maxDelay, "calibrationMaxDelay");
                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext,
                                    mHandlerDeviceName, mHandlerDeviceVer,
                                    stepSize, "calibrationDelayStepSize");

                        }
                        break;
                    case 3:
                        mDevice.CALIBRATION_LEVEL_SUPPORT = true;
                        int maxLevel = (int) cwb.getParam(3);
                        int minLevel = (int) cwb.getParam(4);
                        stepSize = (int) cwb.getParam(5);
                        channelMask = (int) cwb.getParam(6);
                        globalConfig = (int) cwb.getParam(7);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "minLevel : " + minLevel);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "maxLevel : " + maxLevel);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "stepLevel : " + stepSize);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "channelMaskLevel : " + channelMask);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "globalLevel : " + globalConfig);

                        if (channelMask == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask()) {
                            Log.d("SbxAppLogic.SbxSppCommandManager", "[SUBWOOFER] LEVEL " + channelMask + " minLevel " + minLevel
                                    + " maxLevel " + maxLevel);
                            // The device fields hold values converted with
                            // Utils.getReverseSecondComplement, but the cache calls below store
                            // the raw wire values. Anything that reads the cache has to convert
                            // them the same way.
                            mDevice.CALIBRATION_SUB_MIN_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(minLevel);
                            mDevice.CALIBRATION_SUB_MAX_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(maxLevel);
                            mDevice.CALIBRATION_LEVEL_STEP_SIZE = Utils.getReverseSecondComplement(stepSize);

                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                    minLevel, "calibrationsubMinLevel");
                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                    maxLevel, "calibrationsubMaxLevel");
                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                    stepSize, "calibrationLevelStepSize");
                        } else {
                            Log.d("SbxAppLogic.SbxSppCommandManager", "[NOT SUBWOOFER] LEVEL " + channelMask + " minLevel "
                                    + minLevel + " maxLevel " + maxLevel);
                            mDevice.CALIBRATION_MIN_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(minLevel);
                            mDevice.CALIBRATION_MAX_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(maxLevel);
                            mDevice.CALIBRATION_LEVEL_STEP_SIZE = Utils.getReverseSecondComplement(stepSize);

                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                    minLevel, "calibrationMinLevel");
                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                    maxLevel, "calibrationMaxLevel");
                            BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                    stepSize, "calibrationLevelStepSize");
                        }
                        break;
                    // Config 4 reports the supported channel mask, and it is the only support
                    // reply that triggers a further query.
                    case 4:
                        mDevice.CALIBRATION_CHANNEL_SUPPORT = true;
                        int mask = (int) cwb.getParam(3);
                        mDevice.CALIBRATION_CHANNEL_MASK = mask;

                        Log.d("SbxAppLogic.SbxSppCommandManager", "channelMask : " + mask);

                        BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                mask, "calibrationSupportedMask");

                        // Cleared before queryCalibrationSupport() runs, so anything that call
                        // reads from this flag already sees the channel mask as received.
                        sQueryChannelMask = false;
                        queryCalibrationSupport();
                        break;
                    case 5:
                        mDevice.CALIBRATION_INTERVAL_SUPPORT = true;
                        int maxInterval = (int) cwb.getParam(3);
                        int minInterval = (int) cwb.getParam(4);
                        int stepInterval = (int) cwb.getParam(5);

                        mDevice.CALIBRATION_MIN_INTERVAL_SUPPORTED = minInterval;
                        mDevice.CALIBRATION_MAX_INTERVAL_SUPPORTED = maxInterval;

                        Log.d("SbxAppLogic.SbxSppCommandManager", "minInterval : " + minInterval);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "maxInterval : " + maxInterval);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "stepInterval : " + stepInterval);

                        BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                minInterval, "calibrationMinToneInterval");
                        BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                maxInterval, "calibrationMaxToneInterval");
                        break;
                    case 6:
                        mDevice.CALIBRATION_DURATION_SUPPORT = true;
                        int maxDuration = (int) cwb.getParam(3);
                        int minDuration = (int) cwb.getParam(4);
                        int stepDuration = (int) cwb.getParam(5);

                        mDevice.CALIBRATION_MIN_DURATION_SUPPORTED = minDuration;
                        mDevice.CALIBRATION_MAX_DURATION_SUPPORTED = maxDuration;

                        Log.d("SbxAppLogic.SbxSppCommandManager", "minDuration : " + minDuration);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "maxDuration : " + maxDuration);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "stepDuration : " + stepDuration);

                        BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                minDuration, "calibrationMinToneDuration");
                        BtProtocolCacheUtils.setCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                maxDuration, "calibrationMaxToneDuration");
                        break;

                }
                break;

            case GET_MODE:
                int configMode = (int) cwb.getParam(2);
                switch (configMode) {
                    // Config 2 carries the mode only. Every other config also carries a flag at
                    // param 4, which is stored before the app is notified.
                    case 2:
                        int mode = (int) cwb.getParam(3);

                        cd.addParam(SpeakerCalibration.OPERATIONS.GET_MODE.getValue());
                        cd.addParam(mode);
                        runAppCallback(ConsoleCallbackMethod.onUpdateCalibration, cd);
                        break;

                    default:
                        mode = (int) cwb.getParam(3);
                        int flag = (int) cwb.getParam(4);
                        mDevice.CALIBRATION_MODE_FLAG = flag;

                        cd.addParam(SpeakerCalibration.OPERATIONS.GET_MODE.getValue());
                        cd.addParam(mode);
                        runAppCallback(ConsoleCallbackMethod.onUpdateCalibration, cd);
                        break;
                }
                break;
        }
    }

    /**
     * Stores one calibration reading by channel index 0 to 9, ordered front left, front right,
     * front center, subwoofer, rear left, rear right, side left, side right, top left, top right.
     * Any other index is ignored without error.
     */
    private static void storeCalibrationValue(int config, int channel, int calibrationValue) {
        // Only GET_LEVEL values are converted to float levels. Every other config value is treated
        // as a delay and stored unchanged.
        if (config == SpeakerCalibration.OPERATIONS.GET_LEVEL.getValue()) {
            float level = Utils.getReverseSecondComplement(calibrationValue);
            switch (channel) {
                case 0:
                    mDevice.CALIBRATION_LEVEL_FRONT_LEFT = level;
                    break;
                case 1:
                    mDevice.CALIBRATION_LEVEL_FRONT_RIGHT = level;
                    break;
                case 2:
                    mDevice.CALIBRATION_LEVEL_FRONT_CENTER =level;
                    break;
                case 3:
                    mDevice.CALIBRATION_LEVEL_SUBWOOFER = level;
                    break;
                case 4:
                    mDevice.CALIBRATION_LEVEL_REAR_LEFT = level;
                    break;
                case 5:
                    mDevice.CALIBRATION_LEVEL_REAR_RIGHT = level;
                    break;
                case 6:
                    mDevice.CALIBRATION_LEVEL_SIDE_LEFT = level;
                    break;
                case 7:
                    mDevice.CALIBRATION_LEVEL_SIDE_RIGHT = level;
                    break;
                case 8:
                    mDevice.CALIBRATION_LEVEL_TOP_LEFT = level;
                    break;
                case 9:
                    mDevice.CALIBRATION_LEVEL_TOP_RIGHT = level;
                    break;


            }
        } else {
            switch (channel) {
                case 0:
                    mDevice.CALIBRATION_DELAY_FRONT_LEFT = calibrationValue;
                    break;
                case 1:
                    mDevice.CALIBRATION_DELAY_FRONT_RIGHT = calibrationValue;
                    break;
                case 2:
                    mDevice.CALIBRATION_DELAY_FRONT_CENTER = calibrationValue;
                    break;
                case 3:
                    mDevice.CALIBRATION_DELAY_SUBWOOFER = calibrationValue;
                    Log.d("SbxAppLogic.SbxSppCommandManager", "CALIBRATION_DELAY_SUBWOOFER " + mDevice.CALIBRATION_DELAY_SUBWOOFER);

                    break;
                case 4:
                    mDevice.CALIBRATION_DELAY_REAR_LEFT = calibrationValue;
                    break;
                case 5:
                    mDevice.CALIBRATION_DELAY_REAR_RIGHT = calibrationValue;
                    break;
                case 6:
                    mDevice.CALIBRATION_DELAY_SIDE_LEFT = calibrationValue;
                    break;
                case 7:
                    mDevice.CALIBRATION_DELAY_SIDE_RIGHT = calibrationValue;
                    break;
                case 8:
                    mDevice.CALIBRATION_DELAY_TOP_LEFT = calibrationValue;
                    break;
                case 9:
                    mDevice.CALIBRATION_DELAY_TOP_RIGHT = calibrationValue;
                    break;
            }
        }
    }
    /**
     * Parses an audio prompt response.
     */
    private static void audioPromptControlCallback(CtProtocolMgrCallbackWrapper cwb) {
        AudioPrompt.OPERATIONS mOps = (AudioPrompt.OPERATIONS) cwb.getParam(1);
        switch (mOps) {
            case GET_AUDIO_PROMPT:
                int audioPrompt = (int) cwb.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "Voice Prompt : " + audioPrompt);
                mDevice.VOICE_PROMPT = audioPrompt;
                break;
            case SUPPORT_AUDIO_PROMPT:
                int count_voice_prompt = (int) cwb.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "no of Voice Prompt Mode : " + count_voice_prompt);
                int[] supportedModes = (int[]) cwb.getParam(3);
                // A fresh list is created on every reply, so modes from an earlier reply never
                // linger. The list follows the array length, while the reported count is stored
                // separately in VOICE_PROMPT_MODE_COUNT.
                mDevice.VOICE_PROMPT_LIST = new ArrayList<>();
                for (int i = 0; i < supportedModes.length; i++) {
                    Log.d("SbxAppLogic.SbxSppCommandManager", "supportedModes " + " :" + supportedModes[i]);
                    mDevice.VOICE_PROMPT_LIST.add(i,supportedModes[i]);
                }
                mDevice.VOICE_PROMPT_MODE_COUNT = count_voice_prompt;
                break;
        }
        // Fires for every operation, including unmatched ones, always with null data, so listeners
        // must re-read the device fields.
        runAppCallback(ConsoleCallbackMethod.onUpdateSettings, null);
    }

    /**
     * Parses a feature control response.
     */
    private static void featureControlCallback(CtProtocolMgrCallbackWrapper cwb) {
        FeatureControl.OPERATIONS mOps = (FeatureControl.OPERATIONS) cwb.getParam(1);
        switch (mOps) {
            case GET_FEATURE_CONTROL_SUPPORT:
                int supportedMask = (int) cwb.getParam(2);
                mDevice.FEATURE_CTRL_SUPPORTED_MASK = supportedMask;
                break;
            case GET_FEATURE_CTL_STATUS_ONLY:
                int statusMask = (int) cwb.getParam(2);
                mDevice.FEATURE_CTRL_STATUS_MASK = statusMask;
                break;
            case GET_FEATURE_CTL_SET_ONLY:
                int setMask = (int) cwb.getParam(2);
                mDevice.FEATURE_CTRL_SET_MASK = setMask;
                break;
            case GET_FEATURE_CTL:
                int enableMask = (int) cwb.getParam(2);
                mDevice.FEATURE_CTRL_ENABLE_MASK = enableMask;
                break;
            case QUERY_FEATURE_CTL_INFO:
                int infoMask = (int) cwb.getParam(2);
                mDevice.FEATURE_CTRL_INFO_MASK = infoMask;
                Log.d("SbxAppLogic.SbxSppCommandManager", "QUERY_FEATURE_CTL_INFO : ");
                break;
            case GET_FEATURE_ADDITIONAL_PARAMETER:
                Log.d("SbxAppLogic.SbxSppCommandManager", "GET_FEATURE_ADDITIONAL_PARAMETER : ");
                int featureBitPos = (int) cwb.getParam(2);
                // The auto-sleep detail is stored only when the reply concerns the AUTO_SLEEP
                // feature bit.
                if (featureBitPos == FeatureControl.FEATURE_ID.AUTO_SLEEP.getValue()) {
                    int detail = (int) cwb.getParam(3);
                    mDevice.FEATURE_CTRL_AUTOSLEEP_DETAIL = detail;
                    Log.d("SbxAppLogic.SbxSppCommandManager", "GET_FEATURE_ADDITIONAL_PARAMETER : feature bit pos : "
                            + featureBitPos + " info : " + detail);
                }
                // This branch is independent of the feature bit: for this device it always copies
                // param 3 into a separate field, and it can run in the same reply as the
                // AUTO_SLEEP branch.
                if (DeviceUtils.isAVENGER(mHandlerDeviceName)) {
                    int detail = (int) cwb.getParam(3);
                    mDevice.FEATURE_CTRL_AUTOSLEEP_DETAIL_AVENGER = detail;
                }
                int timerNo = (int) cwb.getParam(4);
                // A timer number of -1 keeps the previous FEATURE_CTRL_TIMER_COUNT, so a reply
                // without a timer does not clear it.
                if (timerNo != -1) {
                    mDevice.FEATURE_CTRL_TIMER_COUNT = timerNo;
                }
                break;
        }
        // Runs after every feature-control reply, matched or not, with no payload.
        runAppCallback(ConsoleCallbackMethod.onUpdateSettings, null);
    }

}
