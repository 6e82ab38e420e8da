package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Bundle;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.Megaphone;
import com.fennolor.lib.protocolmgr.definitions.RelayMsg;
import com.fennolor.lib.protocolmgr.definitions.SDCard;
import com.fennolor.lib.protocolmgr.definitions.VoicePreview;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;

/**
 * Callback handlers that receive SPP protocol responses for SD card, audio
 * preset, voice preview, megaphone and relay message operations, and copy
 * their results into the device state.
 */
public class SbxSppCommandManager {

    /**
     * Shared by every callback here. Each handler writes to it only after isValidConnection()
     * passes.
     */
    private static SbxDevice mDevice = null;

    /**
     * Each flag records whether a usable reply for its query has arrived. They are public and
     * static, so any caller can read or reset them.
     */
    public static boolean sIsGetSDCardPlaybackFolderName = false;
    public static boolean sIsGetSDCardPlaybackFileInfo = false;
    public static boolean sIsGetSDCardRecordPlaybackFolderName = false;
    public static boolean sIsGetSDCardRecordPlaybackFileInfo = false;
    public static boolean sIsGetSDCardPlaybackMode = false;

    private static boolean sIsWaitingForAck = false;


    /**
     * Param 1 selects the operation and param 2 carries its single result. A result of the wrong
     * type fails at the cast. A null Long or enum fails at unboxing or at the switch.
     */
    private static void sdcardPlaybackRecordInfoCallback(CtProtocolMgrCallbackWrapper arrParams) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[sdcardPlaybackRecordInfoCallback]");

        // On a failed check the reply is dropped, and neither state nor flags change.
        if (!isValidConnection()) {
            return;
        }

        Bundle bUpdate = new Bundle();
        SDCard.PLAYBACK_RECORD_OPERATIONS eOperation = (SDCard.PLAYBACK_RECORD_OPERATIONS)arrParams.getParam(1);

        switch (eOperation) {
            case GET_PLAYBACK_FOLDER_NAME: {
                    String strFolderName = (String)arrParams.getParam(2);
                    SbxSppCommandManager.mDevice.SDCARD_PLAYBACK_FOLDER_NAME = strFolderName;
                    // A blank or whitespace-only name counts as not received. The name itself is
                    // stored as sent, including surrounding spaces. The reply string must be
                    // non-null, because trim() is called on it.
                    sIsGetSDCardPlaybackFolderName = !strFolderName.trim().isEmpty();

                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            case GET_PLAYBACK_FILE_INFO: {
                    String strFileInfoRaw = (String)arrParams.getParam(2);
                    SbxSppCommandManager.mDevice.SDCARD_PLAYBACK_FILE_NAME = Utils.formatSDCardPlaybackFileInfo(strFileInfoRaw);
                    sIsGetSDCardPlaybackFileInfo = !strFileInfoRaw.trim().isEmpty();

                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            case GET_RECORD_PLAYBACK_FOLDER_NAME: {
                    String strRecFolderName = (String) arrParams.getParam(2);
                    SbxSppCommandManager.mDevice.SDCARD_RECORD_PLAYBACK_FOLDER_NAME = strRecFolderName;
                    sIsGetSDCardRecordPlaybackFolderName = !strRecFolderName.trim().isEmpty();

                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            case GET_RECORD_PLAYBACK_FILE_INFO: {
                    String strRecFileInfoRaw = (String)arrParams.getParam(2);
                    // Both slots start as empty strings, so a slot the formatter leaves unset is
                    // stored as "". Slot 0 is the sub-info and slot 1 is the name.
                    String[] fileInfoData = { "", "" };
                    Utils.formatRecordingFileInfo(strRecFileInfoRaw, fileInfoData);

                    SbxSppCommandManager.mDevice.SDCARD_RECORD_PLAYBACK_FILE_SUBINFO = fileInfoData[0];
                    SbxSppCommandManager.mDevice.SDCARD_RECORD_PLAYBACK_FILE_NAME = fileInfoData[1];
                    // Tests the raw reply, not the formatted name, so a non-blank reply sets the
                    // flag even if formatting yields an empty name.
                    sIsGetSDCardRecordPlaybackFileInfo = !strRecFileInfoRaw.trim().isEmpty();

                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            case GET_PLAYBACK_ELAPSE_TIME: {
                    // Param 2 must be a non-null Long, because the unboxing cast throws otherwise.
                    long lElapsedTime = (Long)arrParams.getParam(2);
                    SbxSppCommandManager.mDevice.SDCARD_PLAYBACK_ELAPSE_TIME = lElapsedTime;
                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            case GET_RECORD_ELAPSE_TIME: {
                    long lElapsedTime = (Long)arrParams.getParam(2);
                    SbxSppCommandManager.mDevice.SDCARD_RECORD_ELAPSE_TIME = lElapsedTime;
                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            case GET_RECORD_REMAINING_TIME: {
                    long lRemainingTime = (Long)arrParams.getParam(2);
                    SbxSppCommandManager.mDevice.SDCARD_RECORD_REMAINING_TIME = lRemainingTime;
                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            case GET_PLAYBACK_MODE: {
                    SDCard.PLAYBACK_MODES eMode = (SDCard.PLAYBACK_MODES)arrParams.getParam(2);

                    // 3 = shuffle, 2 = repeat, -1 = unknown
                    switch (eMode) {
                        // Only SHUFFLE and REPEAT map to a value. Every other mode is stored as -1
                        // and logged.
                        case SHUFFLE:
                            SbxSppCommandManager.mDevice.SDCARD_PLAYBACK_MODE = 3;
                            break;
                        case REPEAT:
                            SbxSppCommandManager.mDevice.SDCARD_PLAYBACK_MODE = 2;
                            break;
                        default:
                            Log.e("SbxAppLogic.SbxSppCommandManager", "sdcardPlaybackRecordInfoCallback() - Unknown Playback Mode in callback: " + eMode);
                            SbxSppCommandManager.mDevice.SDCARD_PLAYBACK_MODE = -1;
                            break;
                    }

                    // Set even when the mode fell to -1, so this flag means a reply arrived, not
                    // that the mode is known.
                    sIsGetSDCardPlaybackMode = true;

                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[sdcardPlaybackRecordInfoCallback] - Unknown Operation in callback: " + eOperation.name());
                break;
        }
    }


    /**
     * Param 2 is the used space and param 3 is the free space. Both must be non-null Longs.
     */
    private static void sdcardMemoryInfoCallback(CtProtocolMgrCallbackWrapper arrParams) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[sdcardMemoryInfoCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle bUpdate = new Bundle();
        SDCard.MEMORY_OPERATIONS eOperation = (SDCard.MEMORY_OPERATIONS)arrParams.getParam(1);

        switch (eOperation) {
            case GET_MEMORY_INFO: {
                    long lSpaceUsed = (Long)arrParams.getParam(2);
                    long lSpaceFree = (Long)arrParams.getParam(3);
                    SbxSppCommandManager.mDevice.SDCARD_MEMORY_SPACE_USED = lSpaceUsed;
                    SbxSppCommandManager.mDevice.SDCARD_MEMORY_SPACE_FREE = lSpaceFree;
                    runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
                }
                break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[sdcardMemoryInfoCallback] - Unknown Operation in callback: " + eOperation.name());
        }
    }


    /**
     * Param 2 is the preset type and param 3 the preset. Only the two VoiceFX types are stored, as
     * the preset's numeric value.
     */
    private static void audioPresetCallback(CtProtocolMgrCallbackWrapper arrParams) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle bUpdate = new Bundle();
        AudioPreset.OPERATIONS eOperation = (AudioPreset.OPERATIONS)arrParams.getParam(1);

        switch (eOperation) {
            case GET_ACTIVE_PRESET:
                {
                    AudioPreset.TYPES eType = (AudioPreset.TYPES)arrParams.getParam(2);
                    AudioPreset.PRESETS ePreset = (AudioPreset.PRESETS)arrParams.getParam(3);

                    switch (eType) {
                        case VOICEFX_FOR_RECORDING:
                            mDevice.VOICEFX_INDEX = ePreset.getValue();
                            break;
                        case VOICEFX_FOR_MEGAPHONE:
                            mDevice.MEGAPHONEFX_INDEX = ePreset.getValue();
                            break;
                        // Returns before onUpdateSelection, so an unknown type neither changes
                        // state nor refreshes the view.
                        default:
                            Log.e("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback] - Unknown Type in callback: " + eType.name());
                            return;
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateSelection, null);
                }
                break;
            // Accepted but ignored. No state changes and no app callback runs.
            case GET_SUPPORTED_PRESETS:
                break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback] - Unknown Operation in callback: " + eOperation.name());
        }
    }

    /**
     * Param 2 is the preview type and param 3 the enable state, stored as the state's numeric
     * value.
     */
    private static void voicePreviewCallback(CtProtocolMgrCallbackWrapper arrParams) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle bUpdate = new Bundle();
        VoicePreview.OPERATIONS eOperation = (VoicePreview.OPERATIONS)arrParams.getParam(1);

        switch (eOperation) {
            case GET_VOICE_PREVIEW_ENABLE_STATE: {
                    VoicePreview.TYPE eType = (VoicePreview.TYPE)arrParams.getParam(2);
                    VoicePreview.STATE eState = (VoicePreview.STATE)arrParams.getParam(3);

                    switch (eType) {
                        case VOICEFX_FOR_RECORDING:
                            mDevice.VOICEFX_PREVIEW = eState.getValue();
                            runAppCallback(ConsoleCallbackMethod.onUpdateSettings, null);
                            break;
                        case VOICEFX_FOR_MEGAPHONE:
                            mDevice.MEGAPHONEFX_PREVIEW = eState.getValue();
                            runAppCallback(ConsoleCallbackMethod.onUpdateSettings, null);
                            break;
                        // An unknown type logs only. The settings callback runs only for the two
                        // known types.
                        default:
                            Log.e("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback] - Unknown Type in callback: " + eType.name());
                    }
                }
                break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback] - Unknown Operation in callback: " + eOperation.name());
        }
    }

    /**
     * The shortcut preset arrives in param 2. The firmware version arrives as three Integers in
     * params 2 to 4.
     */
    private static void megaphoneCtrlCallback(CtProtocolMgrCallbackWrapper arrParams) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[megaphoneCtrlCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle bUpdate = new Bundle();
        Megaphone.OPERATIONS eOperation = (Megaphone.OPERATIONS)arrParams.getParam(1);

        switch (eOperation) {
            case GET_SHORTCUT_PRESET:
                {
                    AudioPreset.PRESETS ePreset = (AudioPreset.PRESETS)arrParams.getParam(2);

                    mDevice.MEGAPHONEFX_SHORTCUT_INDEX = ePreset.getValue();
                    runAppCallback(ConsoleCallbackMethod.onUpdateSettings, null);
                }
                break;
            case QUERY_FIRMWARE_VERSION:
                {
                    int strFirmwareMajorVersion     = (Integer)arrParams.getParam(2);
                    int strFirmwareMinorVersion     = (Integer)arrParams.getParam(3);
                    int strFirmwareReleaseVersion   = (Integer)arrParams.getParam(4);

                    // Minor is zero-padded to two digits and the others are not, so major 1, minor
                    // 5, release 3 gives "1.05.3". A minor of 100 or more prints in full.
                    mDevice.MEGAPHONE_FIRMWARE_VERSION = String.format("%d.%02d.%d", strFirmwareMajorVersion, strFirmwareMinorVersion, strFirmwareReleaseVersion);
                    runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
                }
                break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[megaphoneCtrlCallback] - Unknown Operation in callback: " + eOperation.name());
        }
    }


    /**
     * Params 2 to 6 hold enable, three reverb parameters and the profile UUID, all non-null
     * Integers.
     */
    private static void relayMsgCtrlCallback(CtProtocolMgrCallbackWrapper arrParams) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[relayMsgCtrlCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle bUpdate = new Bundle();
        RelayMsg.OPERATIONS eOperation = (RelayMsg.OPERATIONS)arrParams.getParam(1);

        switch (eOperation) {
            case GET_MEGAPHONE_REVERB_PROFILE:
                {
                    int mReverbEnable               = (Integer)arrParams.getParam(2);
                    int mReverbParam1               = (Integer)arrParams.getParam(3);
                    int mReverbParam2               = (Integer)arrParams.getParam(4);
                    int mReverbParam3               = (Integer)arrParams.getParam(5);
                    int mMegaphoneBTProfileUUID     = (Integer)arrParams.getParam(6);

                    // A negative enable value leaves every reverb field and the profile UUID
                    // unchanged, yet onUpdateSelection below still fires. Zero means disabled and
                    // any positive value means enabled.
                    if( mReverbEnable >= 0 ) {
                        mDevice.MEGAPHONE_REVERB_ENABLE         = mReverbEnable == 0 ? false : true;
                        mDevice.MEGAPHONE_REVERB_PARAM1         = mReverbParam1;
                        mDevice.MEGAPHONE_REVERB_PARAM2         = mReverbParam2;
                        mDevice.MEGAPHONE_REVERB_PARAM3         = mReverbParam3;
                        mDevice.MEGAPHONE_BTPROFILE_UUID        = mMegaphoneBTProfileUUID;
                    }

                    runAppCallback(ConsoleCallbackMethod.onUpdateSelection, null);
                }
                break;
            case ACKNOWLEDGE:
                // This is the only place in this class that clears the flag.
                sIsWaitingForAck = false;
                break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[relayMsgCtrlCallback] - Unknown Operation in callback: " + eOperation.name());
        }
    }

}
