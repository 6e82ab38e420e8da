package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.CtProtocolMgrEvents;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.ConnectionModeInfo;
import com.fennolor.lib.protocolmgr.definitions.HeadsetConnectionInfo;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.protocolmgr.definitions.VoicePreview;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

/**
 * All state is static, so every reply updates the single mDevice shared across the app. Handlers
 * that write to it check isValidConnection first.
 */
public class SbxSppCommandManager {
    /**
     * Cleared by any inbound reply, whatever its command ID.
     */
    private static boolean sIsWaitingForReply = false;
    /**
     * Cleared only by an acknowledgement (command 2).
     */
    private static boolean sIsWaitingForAck = false;

    private static Context mAppContext = null;

    /**
     * Public so callers can start an add-on install. It is cleared here when an install
     * acknowledgement reports failure.
     */
    public static boolean sInstallAddOnsRunning = false;

    public static String sFirmwareVersionString;
    private static int sWaitTimeout;

    private static SbxDevice mDevice = null;

    private static boolean mIsBlockCache = false;
    private static String mHandlerDeviceName = null;
    private static String mHandlerDeviceVer = null;

    /**
     * There is no connection check here, unlike the other callbacks. If mDevice is null, the
     * static string is already set before the exception. The app is still notified, because
     * runAppCallback sits outside the try.
     */
    private static void devicefwStringCallback(String fwString) {
        try {
            sFirmwareVersionString = fwString;
            mDevice.FIRMWARE_VERSION_DESC = sFirmwareVersionString;

            Log.d("SbxAppLogic.SbxSppCommandManager", "[devicefwStringCallback] firmware version string - " + sFirmwareVersionString);

            // The cache write is skipped while mIsBlockCache is set. The value still reaches
            // mDevice and listeners.
            if (!mIsBlockCache) {
                BtProtocolCacheUtils.setFirmwareVersionString(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, sFirmwareVersionString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
    }

    /**
     * Only logs the first profile record. No profile info is stored or forwarded.
     */
    private static void profileInfoRecFirstCallback(int totalProfile, int profileIndex, int profileType,
                                                    boolean defaultON, int subType, boolean autoSave, boolean isReadOnly,
                                                    int numParameters, boolean isExternalCustomizable) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "profileInfoRecFirstCallback total - " + totalProfile + ", index - " + profileIndex + ", type - " + profileType +
                ", isDefault - " + defaultON + ", subtype - " + subType + ", isAutoSave - " + autoSave + ", isUpdatable - " + isReadOnly +
                ", numParams - " + numParameters + ", isCustomizable - " + isExternalCustomizable);
    }

    /**
     * Only logs later profile records, as the first-record callback does.
     */
    private static void profileInfoRestCallback(int profileIndex, int profileType, boolean defaultON, int subType,
                                                boolean autoSave, boolean isReadOnly, int numParameters, boolean isExternalCustomizable) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "profileInfoRecRestCallback index - " + profileIndex + ", type - " + profileType + ", isDefault - " +
                defaultON + ", subtype - " + subType + ", isAutoSave - " + autoSave + ", isUpdatable - " + isReadOnly +
                ", numParams - " + numParameters + ", isCustomizable - " + isExternalCustomizable);
    }

    /**
     * isModified is only logged. Only the index reaches mDevice.
     */
    private static void activeProfileRecCallback(int profileIndex, boolean isModified) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "activeProfileRecCallback index - " + profileIndex + ", isModified - " + isModified);

        if (!isValidConnection()) {
            return;
        }

        mDevice.VOICEFX_INDEX = profileIndex;

        // The same notification with no data is used for megaphone changes. Listeners must read
        // both indexes from mDevice to see what changed.
        runAppCallback(ConsoleCallbackMethod.onUpdateSelection, null);
    }

    private static void activeProfileMegaCallback(int profileIndex, boolean isModified) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "activeProfileMegaCallback index - " + profileIndex + ", isModified - " + isModified);

        if (!isValidConnection()) {
            return;
        }

        // Updates MEGAPHONEFX_INDEX and leaves VOICEFX_INDEX as it was.
        mDevice.MEGAPHONEFX_INDEX = profileIndex;

        runAppCallback(ConsoleCallbackMethod.onUpdateSelection, null);
    }

    private static void voicePromptCtrlCallback(int voicePrompt) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "voicePromptCtrlCallback mode - " + voicePrompt);

        if (!isValidConnection()) {
            return;
        }

        mDevice.VOICE_PROMPT = voicePrompt;

        runAppCallback(ConsoleCallbackMethod.onUpdateSettings, null);
    }

    /**
     * Routes each protocol manager event to its handler. Exceptions from any handler are caught
     * and printed here, so one bad reply never stops later events.
     */
    private static void handleProtocolEvent(CtProtocolMgrCallbackWrapper callbackWrapper) {
        try {
            if (callbackWrapper.getEvent() == CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM) {
                // Any inbound reply clears the reply wait before dispatch, even for command IDs
                // that fall to the default case. A reply whose parameters fail to cast still
                // leaves the flag cleared, because the exception is caught below.
                sIsWaitingForReply = false;

                // Parameter 0 always holds the command ID. A non-Integer value throws
                // ClassCastException, which the outer catch absorbs.
                int commandID = (Integer)callbackWrapper.getParam(0);

                // dispatch the reply by its command ID
                switch (commandID) {
                    case 3:
                        Log.e("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] SOUNDCORE_COMMAND_MAXPAYLOAD.");
                        int maxPayloadSize = (Integer)callbackWrapper.getParam(1);
                        maxPlsCallback(maxPayloadSize);
                        break;

                    case 43:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SPEAKER_PRESET_SELECTION_CTRL]");
                        speakerPresetSelectionCtrlCallback(callbackWrapper);
                        break;

                    case 44:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_OUTPUT_TARGET_SELECTION_CTRL]");
                        speakerOutTargetCallback(callbackWrapper);
                        break;

                    case 2:
                        // Only command 2 clears the acknowledgement wait. Other replies leave it
                        // set.
                        sIsWaitingForAck = false;

                        int messageID = (Integer)callbackWrapper.getParam(1);
                        int status = (Integer)callbackWrapper.getParam(2);

                        // The app gets every acknowledgement, with message ID and status, before
                        // any message-specific handling runs. Listeners therefore see a failed
                        // add-on install before sInstallAddOnsRunning is reset.
                        runAppCallback(ConsoleCallbackMethod.onAcknowledgement, new CallbackData().addParam(messageID).addParam(status));

                        if (messageID == 154) {
                            // For message 154 the acknowledgement carries the operation code in
                            // parameter 4. It is unboxed as an Integer, so a missing or
                            // differently typed value throws and is caught below.
                            int OP_Code = (Integer) callbackWrapper.getParam(4);

                            // Order matters here. A post failure with status 1 is only logged. An
                            // install failure with status 1 clears the running flag. Any other
                            // operation, including a post with status 128 or higher, clears the
                            // flag only while an install is running. Status 1 never reaches the
                            // last branch because 1 is below 128.
                            if (OP_Code == SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA.getValue() && status == 1) {
                                Log.e("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] post addons data - ACK FAIL.");
                            } else if (OP_Code == SpeakerAddons.OPERATIONS.INSTALL_SPEAKER_ADDONS.getValue() && status == 1) {
                                if ( sInstallAddOnsRunning )
                                {
                                    sInstallAddOnsRunning = false;
                                    Log.e("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] install addons - ACK FAIL.");
                                }

                            }  else if (status >= 128 && sInstallAddOnsRunning ) {
                                sInstallAddOnsRunning = false;
                                Log.e("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] install addons - ACK FAIL.");
                            }
                        }
                        else if (messageID == 160) {
                            // An acknowledgement for 160 is only logged. Replies to command 160 go
                            // to megaphoneCtrlCallback instead.
                            Log.d("SbxAppLogic.SbxSppCommandManager", "############################## Tiger Firmware FAIL " + status);
                        }
                        else if (messageID == 152) {
                            // Acknowledgements for 152 go to the same handler as command 152
                            // replies. That handler must accept both shapes: here parameter 1 is
                            // the message ID and parameter 2 the status.
                            processTransferWithResumeSupport(callbackWrapper);
                        }
                        else if (messageID == 58) {
                            // As with 152, the LED handler gets both acknowledgement-shaped and
                            // reply-shaped wrappers.
                            ledControlCallback(callbackWrapper);
                        }

                        break;

                    case 27:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MALCOLMPROFILEASSOCIATION]");
                        malcolmProfileAssociationCallback(callbackWrapper);
                        break;

                    case 17:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_GETPARAM]");
                        malcolmParamCallback(callbackWrapper);
                        break;

                    case 26:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE]");
                        malcolmActiveProfileCallback(callbackWrapper);
                        break;

                    case 28:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MODIFYMALCOLMPROFILE]");
                        modifyMalcolmParamCallback(callbackWrapper);
                        break;

                    case 29:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MALCOLM_PROFILE_INFO_V2]");
                        malcolmProfileInfoV2CallBack(callbackWrapper);
                        break;

                    case 16:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SUBFEATURESUPPORT]");
                        malcolmSubFeatureSupportCallback(callbackWrapper);
                        break;

                    case 23:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MALCOLMPROFILEDATA_V2]");
                        malcolmProfileDataV2CallBack(callbackWrapper);
                        break;

                    case 24:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MALCOLMPROFILENAMEDATA]");
                        malcolmProfileNameData(callbackWrapper);
                        break;
                    case 38:
                        hardwareButtonCallback(callbackWrapper);
                        break;

                    case 39:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_BATTERYLEVEL]");
                        batteryLevelCallback(callbackWrapper);
                        break;

                    case 33:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_GETAUDIOCONTROLINFORMATION]");
                        audioControlInformationCallback(callbackWrapper);
                        break;

                    case 34:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES]");
                        audioLevelRangeCallback(callbackWrapper);
                        break;

                    case 35:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_AUDIOLEVEL]");
                        audioLevelCallback(callbackWrapper);
                        break;

                    case 36:
                        audioMuteCallback(callbackWrapper);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_AUDIOMUTE] audioMuteCallback");
                        break;

                    case 152:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_FILETRANSFERTODEVICE]");
                        processTransferWithResumeSupport(callbackWrapper);
                        break;

                    case 40:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_BATTERYSTATUS]");
                        batteryStatusCallback(callbackWrapper);
                        break;

                    case 81:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DATASTORE]");
                        DataStoreCallback(callbackWrapper);
                        break;

                    case 82:
                        indicationCallback(callbackWrapper);
                        break;

                    case 151:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DEVICENAME]");
                        deviceNameCallback(callbackWrapper);
                        break;

                    case 156:
                        deviceModeCtrlCallback(callbackWrapper);
                        break;

                    case 159:
                        // Command 159 is shared. The runtime type of parameter 1 picks the
                        // handler, and a reply of any other type is dropped without notice.
                        Object paramObj = (Object)callbackWrapper.getParam(1);

                        if (paramObj instanceof AudioPreset.OPERATIONS) {
                            audioPresetCallback(callbackWrapper);
                        }
                        else if (paramObj instanceof VoicePreview.OPERATIONS) {
                            voicePreviewCallback(callbackWrapper);
                        }

                        break;

                    case 154:
                        speakerAddonsCtrlCallback(callbackWrapper);
                        break;

                    case 149:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SELF_FIRMWARE_UPDATE]");
                        selfFirmwareUpdateCallback(callbackWrapper);
                        break;

                    case 70:
                        deviceInfoOfMUCallback(callbackWrapper);
                        break;

                    case 65:
                        deviceStatusCallback(callbackWrapper);
                        break;

                    case 153:
                        audioPromptControlCallback(callbackWrapper);
                        break;

                    case 7:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DEVICEINFO]");
                        deviceInformationCallback(callbackWrapper);
                        break;

                    case 9:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DEVICEINFO_V2]");
                        deviceInformationCallbackV2(callbackWrapper);
                        break;

                    case 57:
                        featureControlCallback(callbackWrapper);
                        break;

                    case 101:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DELAY_CONTROL]");
                        delayControlCallback(callbackWrapper);
                        break;

                    case 48:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_ADVANCESUBFEATURE]");
                        advancedSubFeatureCallback(callbackWrapper);
                        break;

                    case 102:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SPOTIFY_CONTROL]");
                        spotifyControlCallback(callbackWrapper);
                        break;

                    case 100:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_KARAOKE_CONTROL]");
                        karaokeControlCallback(callbackWrapper);
                        break;

                    case 12:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_CONNECTION_MODE]");
                        getConnectionModeCallback(callbackWrapper);
                        break;

                    case 10:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_ADVANCEDDEVICEFWINFO]");
                        advancedDeviceFwInfoCallback(callbackWrapper);
                        break;

                    case 14:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_HEADSET_CONNECTION_INFO]");
                        getHeadsetConnectionStateCallback(callbackWrapper);
                        break;

                    case 99:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DOLBY_CONTROL]");
                        dolbyControlCallback(callbackWrapper);
                        break;
                        
                    case 157:
                        sdcardPlaybackRecordInfoCallback(callbackWrapper);
                        break;
                        
                    case 97:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_WIFI_SETUP]");
                        wifiSetupCallback(callbackWrapper);
                        break;

                    case 98:
                        speakerCalibrationCallback(callbackWrapper);
                        break;
                        
                    case 150:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DEVICECALLBACK]");
                        deviceCallbackCallback(callbackWrapper);
                        break;

                    case 158:
                        sdcardMemoryInfoCallback(callbackWrapper);
                        break;

                    case 160:
                        megaphoneCtrlCallback(callbackWrapper);
                        break;
                        
                    case 58:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "handleProtocolEvent SOUNDCORE_COMMAND_LEDCONTROL , commandID : " + commandID);
                        ledControlCallback(callbackWrapper);
                        break;

                    case 161:
                        relayMsgCtrlCallback(callbackWrapper);
                        break;

                    case 162:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_GETRELAYMESSAGEINFORMATION]");
                        getRelayMessageInfoCallback(callbackWrapper);
                        break;
                        
                    case 163:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_RELAYDEVCOMM]");
                        getRelayDevCommCallback(callbackWrapper);
                        break;
                        
                    case 105:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DTS_CONTROL]");
                        getDtsDevCommCallback(callbackWrapper);
                        break;
                        
                    case 111:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SXFI_CONTROL]");
                        getSXFIControlCallback(callbackWrapper);
                        break;
                        
                    case 107:
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_BLUETOOTH_HP_CONTROL]");
                        getBluetoothHeadphoneControlDevCommCallback(callbackWrapper);
                        break;
                        
                    default:
                        break;
                }

            } else if (callbackWrapper.getEvent() == CtProtocolMgrEvents.EXTEND_TIMEOUT){
                Log.d("SbxAppLogic.SbxSppCommandManager","EXTEND_TIMEOUT!!");
                // Nothing shown here resets this, so the extended wait stays in effect after the
                // event.
                sWaitTimeout = 8000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the GET operation is handled. A null operation throws on the switch, and
     * handleProtocolEvent catches it.
     */
    private static void getConnectionModeCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        if (!isValidConnection()) {
            return;
        }

        Bundle responseBundle = new Bundle();

        ConnectionModeInfo.OPERATIONS operation = (ConnectionModeInfo.OPERATIONS) callbackWrapper.getParam(1);
        switch (operation) {
            case GET:
                int mode = (Integer)callbackWrapper.getParam(2);

                // Only mode 1 maps to true; any other value maps to false. The raw mode still goes
                // to the app, so listeners can tell other values apart.
                mDevice.CONNECTION_MODE = (mode == 1);

                runAppCallback(ConsoleCallbackMethod.onConnectionModeCallback, new CallbackData().addParam(mode));
                break;
            default:
                break;
        }
    }

    private static void getHeadsetConnectionStateCallback(CtProtocolMgrCallbackWrapper callbackWrapper){

        if (!isValidConnection()) {
            return;
        }

        Bundle responseBundle = new Bundle();

        HeadsetConnectionInfo.OPERATIONS operation = (HeadsetConnectionInfo.OPERATIONS) callbackWrapper.getParam(1);
        switch (operation) {
            case HEADSET_CONNECTION_INFO:
                int nMode = (Integer)callbackWrapper.getParam(2);

                // Any nonzero value counts as connected. For example, 2 sets true, and the app
                // still receives 2.
                mDevice.HEADSET_STATE = (nMode != 0);
                runAppCallback(ConsoleCallbackMethod.onHeadsetConnectionStateChanged, new CallbackData().addParam(nMode));
                break;
            default:
                break;
        }
    }
}
