package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.lib.protocolmgr.definitions.SpeakerPresetSelectionCtrl;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

/**
 * Holds the state of a single connected device in static fields. Callbacks update mDevice and a
 * cache keyed by device name and firmware version, and mHandler's message queue carries the
 * follow-up work.
 */
public class SbxSppCommandManager {

    private static Context mAppContext;

    private static CtProtocolMgr mProtocolMgr;

    private static SbxDevice mDevice = null;

    private static String mHandlerDeviceName;

    private static String mHandlerDeviceVer;

    private static boolean mIsConnectSilently;

    public static boolean sIsProtocolInit;

    public static Handler mHandler;

    private static int mPingTimeOutCount = 0;

    public static int sMaxPayloadSize;
    public static int sSpeakerLevelIndex;
    public static boolean sSpeakerLevelInDb;

    public static int sFirmwareNum;
    public static String[] sFirmwareVersion;

    private static boolean mIsBlockCache;

    public static boolean sIsControlGranted;

    //////////////////////
    // PROTOCOL DETAILS //
    //////////////////////

    private static void obsoleteAckCallback(int cmdCode, int status) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "obsoleteAckCallback in thread - " + Thread.currentThread().getId()
                + ", cmdId - " + String.format("0x%02X", cmdCode) + ", status - " + status);
    }

    private static void pendingAckCallback(int cmdCode, int status, int estimateWaitTime) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "pendingAckCallback in thread - " + Thread.currentThread().getId()
                + ", cmdId - " + String.format("0x%02X", cmdCode) + ", status - " + status + ", wait time - " + estimateWaitTime);
    }

    private static void fileAckCallback(int cmdCode, int status, int fileCmd) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "fileAckCallback in thread - " + Thread.currentThread().getId()
                + ", cmdId - " + String.format("0x%02X", cmdCode) + ", status - " + status + ", type - " + fileCmd);
    }

    private static void requestControlCallback(boolean decision) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "requestControlCallback in thread - " + Thread.currentThread().getId() + ", granted - " + decision);

        sIsControlGranted = true;
    }

    private static void initDtsProtocol() {
        int dts = BtProtocolCacheUtils.getDtsSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int dial = BtProtocolCacheUtils.getDtsDialogControlLevelMaxSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int dialmin = BtProtocolCacheUtils.getDtsDialogControlLevelMinSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int dialstep = BtProtocolCacheUtils.getDtsDialogControlLevelStepSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

        // -1 means not cached, so the support mask is requested from the device.
        if (dts == -1) {
            getDtsControlSupport();
        }else{
            mDevice.DTS_CONTROL_SUPPORT_MASK = dts;
        }
        // Cached dialog levels are used only when max, min and step are all cached. Otherwise all
        // three are requested.
        if ((dial != -1 && dialmin != -1) && dialstep != -1) {
            mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MAX = dial;
            mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MIN = dialmin;
            mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_STEP = dialstep;
        } else {
            getDialogControlLevelSupport();
        }
    }

    private static void initProtocol() {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[initProtocol]");

        if (!isValidConnection()) {
            return;
        }

        // Inactive or silent connections get no full setup and sIsProtocolInit stays false. Only
        // one device family gets a battery query here.
        if (!isConnectionActive() || mIsConnectSilently) {
            if (DeviceUtils.isMegatronOptimusBT(mHandlerDeviceName)) {
                getBatteryInfo(false);
            }
        } else {
            if (!sIsProtocolInit) {
                // Sent before any other query in this setup.
                getDeviceMaxPayloadSize();
                if (DeviceUtils.isMegatronOptimusBT(mHandlerDeviceName)) {
                    initProtocolMegatron();
                } else {
                    if (mHandler != null) {
                        // Remove-then-send keeps at most one message 21 pending.
                        mHandler.removeMessages(21);
                        mHandler.sendEmptyMessage(21);

                    }

                    // Clears these pending messages before the setup queries are sent.
                    if (mHandler != null)
                        mHandler.removeMessages(42);
                    if (mHandler != null)
                        mHandler.removeMessages(45);
                    if (mHandler != null)
                        mHandler.removeMessages(49);
                    if (mHandler != null) mHandler.removeMessages(51);
                    if (mHandler != null) mHandler.removeMessages(47);
                    if (mHandler != null) mHandler.removeMessages(82);
                    getDeviceSerialNumber(3);

                    getAudioControlInfo();
                    getDeviceModeSupport();
                    getDeviceMode();
                    getDeviceModeAvailability();
                    queryAllCalibrationSupport();

                    getOutputTargetSupportStatus(SpeakerOutputTarget.OPERATIONS.STATUS_ONLY_SUPPORT.getValue());
                    getOutputTargetSupport(SpeakerOutputTarget.OPERATIONS.SUPPORT.getValue());
                    getOutputTarget(SpeakerOutputTarget.OPERATIONS.GET_OUTPUT.getValue());

                    supportSpeakerPreset(SpeakerPresetSelectionCtrl.OPERATIONS.SUPPORT.getValue());

                    if (DeviceUtils.isMegatronOptimusBT(mHandlerDeviceName))
                        getBatteryInfo(true);

                    // check Malcolm support
                    getMalcolmProfileInfo(
                            MalcolmProfileInformation.OPERATION.GET.getValue(),
                            MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                            MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_ACTIVE.getValue()
                    );
                    getMalcolmSubfeatureSupport();


                    getDolbyControlSupport(
                            DolbyControl.OPERATIONS.GET_DOLBY_CONTROL_SUPPORT.getValue());
                    queryDeviceStatus();

                    // Get firmware auto update data from cache.
                    int autoUpdate = BtProtocolCacheUtils.getFirmwareAutoUpdateFlag(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                    int autoUpdateConstraints = BtProtocolCacheUtils.getFirmwareAutoUpdateFlagConstraint(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                    int autoUpdateSupported = BtProtocolCacheUtils.getFirmwareAutoUpdateSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

                    // -1 means the value is not cached. If any of the three is missing, the device
                    // is asked instead.
                    if (autoUpdate == -1 || autoUpdateConstraints == -1 || autoUpdateSupported == -1)
                        getFirmwareUpdateSupport(SelfFirmwareUpdate.OPERATIONS.GET_SUPPORT.getValue());
                    else {
                        mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT = autoUpdateSupported != 0;
                        mDevice.FIRMWARE_FLAG = autoUpdate;
                        mDevice.FIRMWARE_FLAG_CONSTRAINTS = autoUpdateConstraints;
                        // Bit 0 of the flag decides whether the last check is queried. For
                        // example, a flag of 3 gives true.
                        mDevice.FIRMWARE_SUPPORT_LAST_CHECK = ((mDevice.FIRMWARE_FLAG & 0x1) != 0);

                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_AUTO_UPDATE_SUPPORT " + mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG " + mDevice.FIRMWARE_FLAG);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG_CONSTRAINTS " + mDevice.FIRMWARE_FLAG_CONSTRAINTS);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_SUPPORT_LAST_CHECK " + mDevice.FIRMWARE_SUPPORT_LAST_CHECK);

                        // These state queries are only sent when the cached values are used.
                        if (mDevice.FIRMWARE_SUPPORT_LAST_CHECK)
                            getLastCheckFW(SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK.getValue());
                        if (mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT)
                            getFWUpdateState(SelfFirmwareUpdate.OPERATIONS.GET_STATE.getValue());
                    }

                    int spotifySupport = BtProtocolCacheUtils.getSpotifySupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
                    int spotifyPresetNum = BtProtocolCacheUtils.getSpotifyNoOfPreset(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

                    if (spotifySupport == -1 || spotifyPresetNum == -1) {
                        getSpotifySupport(SpotifyControl.OPERATIONS.GET_SUPPORT.getValue());
                        getSpotifyNumPreset(SpotifyControl.OPERATIONS.GET_NUM_PRESET.getValue());
                    } else {
                        // Bit 0 of the cached mask means playback support. For example, 3 gives
                        // true and 2 gives false.
                        int audioGo = 0x01;
                        mDevice.SPOTIFY_PLAYBACK_SUPPORT = (spotifySupport & audioGo) != 0;
                        mDevice.SPOTIFY_PRESET_NUM = spotifyPresetNum;
                        // The preset mask and streaming state are only queried here when both
                        // cached values exist.
                        getSpotifyPresetEmptyMask(SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK.getValue());
                        getSpotifyStreamingState(SpotifyControl.OPERATIONS.GET_STREAMING_STATE.getValue());
                    }

                    initDtsProtocol();
                }

                // Set on both device paths once the queries are sent, so a later call skips them.
                sIsProtocolInit = true;
            }

            if (mHandler != null) {
                mHandler.removeMessages(91);
                mHandler.sendEmptyMessage(91);
            }
        }

        // The flag is cleared before message 16 is posted, so one dirty mark posts it once.
        if (mDevice.sIsDeviceDirty) {
            mDevice.sIsDeviceDirty = false;
            if (mHandler != null) {
                mHandler.removeMessages(16);
                mHandler.sendEmptyMessage(16);
            }
        }

        // Same reposting of message 2 as in deviceInfoCallback.
        if (mHandler.hasMessages(2) && !mHandler.hasMessages(1)) {
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessage(2);
        }

        getAudioMute(AudioMute.OPERATIONS.GET_AUDIO_MUTE.getValue(), 0);
        // Start ping.
        mPingTimeOutCount = 0;
        ping();
    }

    private static void initProtocolMegatron() {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[initProtocolMegatron]");

        if (mHandler != null) {
            // Remove-then-send keeps at most one message 21 pending.
            mHandler.removeMessages(21);
            mHandler.sendEmptyMessage(21);

        }

        Log.d("SbxAppLogic.SbxSppCommandManager", "getAudioControlInfo");
        getAudioControlInfo();

        getDeviceModeSupport();
        getDeviceMode();
        getDeviceModeAvailability();

        Log.d("SbxAppLogic.SbxSppCommandManager", "getBatteryInfo");
        getBatteryInfo(true);

        Log.d("SbxAppLogic.SbxSppCommandManager", "getDeviceSerialNumber");
        getDeviceSerialNumber(3);
    }

    private static void deviceInfoCallback(int sbxId, int numFw) {
        boolean isSbx = isSbxDeviceId(sbxId);

        Log.d("SbxAppLogic.SbxSppCommandManager", "\n\n\n########################################################\n\n\n");
        Log.d("SbxAppLogic.SbxSppCommandManager", "deviceInfoCallback in thread - " + Thread.currentThread().getId() + ", deviceId - " + sbxId + ", is sbx - " + isSbx + ", numFw - " + numFw);

        // Device info has arrived, so a pending message 6 is dropped.
        if (mHandler != null)
            mHandler.removeMessages(6);

        setDeviceId(sbxId);

        sFirmwareNum = numFw;

        // When numFw is zero or less, any earlier array is kept as it is.
        if (sFirmwareNum > 0) {
            sFirmwareVersion = new String[sFirmwareNum];
        }

        if (isSbx) {
            // Fall back to a known device type when the type is still unset.
            if (mDevice.TYPE == 99) {
                mDevice.TYPE = 2;
            }

            if (!isValidConnection()) {
                return;
            }

            if (mHandler != null) {
                // Posted at the front of the queue, so it runs before messages already waiting.
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(32, 0, 0));
            }

            // Moves a pending, possibly delayed, message 2 to run now, but only when no message 1
            // is waiting. Removing it first leaves a single copy.
            if (mHandler.hasMessages(2) && !mHandler.hasMessages(1)) {
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessage(2);
            }

        }
    }

    private static void fwInfoCallback(int fwIndex, int major, int minor, int rev, int type) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "fwInfoCallback index - " + fwIndex +
                ", major - " + major +
                ", minor - " + minor +
                ", build - " + rev +
                ", mcu type - " + type);

        if (isValidConnection()) {
            try {
                // sFirmwareVersion stays null until a device info report gives numFw > 0. Indexes
                // at or beyond that count are ignored, and a negative index throws, which the
                // catch below logs.
                if (sFirmwareVersion != null && fwIndex < sFirmwareVersion.length) {
                    // For example, major 1, minor 2 and rev 35 give "1.02.35".
                    sFirmwareVersion[fwIndex] = String.format("%d.%02d.%02d", major, minor, rev);
                    if (fwIndex == 0) {
                        mDevice.FIRMWARE_VERSION = sFirmwareVersion[fwIndex];
                        // Set before initProtocol and before the cache write below, so both use
                        // the new version as the cache key.
                        mHandlerDeviceVer = mDevice.FIRMWARE_VERSION;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_VERSION " + mDevice.FIRMWARE_VERSION);

                        // Only the first report for index 0 starts the protocol. initProtocol sets
                        // sIsProtocolInit, so later reports skip this.
                        if (!sIsProtocolInit)
                        {
                            initProtocol();
                            Log.d("SbxAppLogic.SbxSppCommandManager", "initProtocol");
                        }
                    }
                    // Cache writes are skipped while mIsBlockCache is set, so replayed cached
                    // values are not stored again.
                    if (!mIsBlockCache) {
                        int[] info = {major, minor, rev, type};
                        BtProtocolCacheUtils.setFirmwareInfo(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, fwIndex, info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the store above failed or the index was out of range.
            runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
        }
    }

    private static void maxPlsCallback(int maxPls) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "maxPlsCallback in thread - " + Thread.currentThread().getId() + ", maxPls - " + maxPls);

        sMaxPayloadSize = maxPls;
        // The protocol manager gets the new limit before it is cached.
        mProtocolMgr.setMaxPayloadSize(sMaxPayloadSize);
        if (!mIsBlockCache) {
            BtProtocolCacheUtils.setMaxPayloadSize(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, sMaxPayloadSize);
        }
    }

    private static boolean isButtonSupported(long buttonMask) {
        // True when any bit of buttonMask is set in the support mask.
        return ((mDevice.BUTTON_SUPPORT_MASK & buttonMask) != 0);
    }

    private static boolean isButtonStatusSupported(long buttonMask) {
        return ((mDevice.BUTTON_STATUS_SUPPORT_MASK & buttonMask) == 0);
    }

    private static void hwBtnCallback(int sbxBtnStateMask, boolean isSbxOn, boolean isVoiceFocusOn, boolean isRoarOn, boolean isVxxOn, boolean isMegaphoneOn, boolean isMicMuted, boolean isMasterMuted) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "hwBtnCallback btnStateMask - " + sbxBtnStateMask + ", sbx - " + isSbxOn + ", voice focus - " + isVoiceFocusOn + ", roar - " + isRoarOn + ", vxx - " + isVxxOn + ", megaphone - " + isMegaphoneOn + ", mic mute - " + isMicMuted + ", master mute - " + isMasterMuted);

        if (!isValidConnection()) {
            return;
        }

        mDevice.BUTTON_STATE_MASK = sbxBtnStateMask;
        mDevice.MASTER_MUTE = isMasterMuted;
        mDevice.MIC_MUTE = isMicMuted;
        mDevice.MEGAPHONE = isMegaphoneOn;

        // The megaphone firmware version is kept only while the megaphone is on.
        if (!mDevice.MEGAPHONE) {
            mDevice.MEGAPHONE_FIRMWARE_VERSION = null;
        }

        runAppCallback(ConsoleCallbackMethod.onUpdateHwButton, new CallbackData().addParam(sbxBtnStateMask));
    }

    private static void audioCtrlCallback(int speakerLevelIndex, boolean isDb) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "audioCtrlCallback, speaker level index - " + speakerLevelIndex + ", is db - " + isDb);
        if (!isValidConnection())
            return;
        sSpeakerLevelIndex = speakerLevelIndex;
        sSpeakerLevelInDb = isDb;

        if (!mIsBlockCache) {
            BtProtocolCacheUtils.setSpeakerLevelIndex(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, sSpeakerLevelIndex);
            BtProtocolCacheUtils.setSpeakerLevelInDb(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, (sSpeakerLevelInDb ? 1 : 0));
        }

        // dB ranges are floats and discrete ranges are ints. The cached range is used only when
        // max, min and step are all zero or more.
        if (sSpeakerLevelInDb) {
            float max, min, step;
            max = BtProtocolCacheUtils.getSpeakerLevelDbMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
            min = BtProtocolCacheUtils.getSpeakerLevelDbMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
            step = BtProtocolCacheUtils.getSpeakerLevelDbStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

            if ((max >= 0) && (min >= 0) && (step >= 0)) {
                // Set while replaying values just read from the cache, so audioLvlRangeCallback
                // does not write them back. It is reset straight after the call.
                mIsBlockCache = true;
                audioLvlRangeCallback(speakerLevelIndex, max, min, step, 0, 0, 0);
                mIsBlockCache = false;
            } else {
                if (mHandler != null) {
                    // Replaces any pending message 69 with one carrying this level index.
                    mHandler.removeMessages(69);
                    mHandler.sendMessage(mHandler.obtainMessage(69, speakerLevelIndex, 0));
                }
            }


        } else {
            int max, min, step;
            max = BtProtocolCacheUtils.getSpeakerLevelDiscreteMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
            min = BtProtocolCacheUtils.getSpeakerLevelDiscreteMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
            step = BtProtocolCacheUtils.getSpeakerLevelDiscreteStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

            if ((max < 0) || (min < 0) || (step < 0)) {
                if (mHandler != null) {
                    mHandler.removeMessages(69);
                    mHandler.sendMessage(mHandler.obtainMessage(69, speakerLevelIndex, 0));
                }

            } else {
                mIsBlockCache = true;
                // dB fields are passed as zero on the discrete path.
                audioLvlRangeCallback(speakerLevelIndex, 0.0F, 0.0F, 0.0F, max, min, step);
                mIsBlockCache = false;
            }
        }

        // Posted every time without removing earlier copies, so several can queue.
        if (mHandler != null)
            mHandler.sendMessage(mHandler.obtainMessage(70, speakerLevelIndex, 0));
    }

}
