package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.CtProtocolMgrEvents;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.ActiveMalcolmProfile;
import com.fennolor.lib.protocolmgr.definitions.AdvancedDeviceFwInfo;
import com.fennolor.lib.protocolmgr.definitions.AudioControlInformation;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.BatteryLevel;
import com.fennolor.lib.protocolmgr.definitions.BatteryStatus;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import com.fennolor.lib.protocolmgr.definitions.ConnectionModeInfo;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DelayControl;
import com.fennolor.lib.protocolmgr.definitions.DeviceCallback;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfo;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfoV2;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DeviceName;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.lib.protocolmgr.definitions.GetRelayMessageInfo;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.HeadsetConnectionInfo;
import com.fennolor.lib.protocolmgr.definitions.KaraokeControl;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModifyProfile;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileAssociation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileNameData;
import com.fennolor.lib.protocolmgr.definitions.Megaphone;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphone;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphoneState;
import com.fennolor.lib.protocolmgr.definitions.RelayDevComm;
import com.fennolor.lib.protocolmgr.definitions.RelayMsg;
import com.fennolor.lib.protocolmgr.definitions.SDCard;
import com.fennolor.lib.protocolmgr.definitions.SXFIControl;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.lib.protocolmgr.definitions.SpeakerPresetSelectionCtrl;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.lib.protocolmgr.definitions.VoicePreview;
import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityMath;
import com.fennolor.logic.sbxapplogic.AudioInfoItem;
import com.fennolor.logic.sbxapplogic.ConnectedItem;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.logic.sbxapplogic.Managers.BluetoothHeadphoneManager;
import com.fennolor.logic.sbxapplogic.PeripheralItem;
import com.fennolor.logic.sbxapplogic.RelayDevCommManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.apps.xficonnect.Utils;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;
import com.fennolor.logic.sbxapplogic.WifiUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

// Protocol constants of the SPP command channel: acknowledgement and file-transfer status codes,
// profile types, MCU types and the message identifiers used for device command handling.
public class SbxSppCommandManager {
    private static final boolean IS_ENABLE_PING_CHECKING = true;
    
    /**
     * This background interval is ten times the foreground one (300000 vs 30000). Keep that in
     * mind when tuning either value.
     */
    private static final int IS_BACKGROUND_INTERVAL = 300000;
    private static final int IS_FOREGROUND_INTERVAL = 30000;

    /**
     * This shares the value 0x98 with MSG_SET_CALIBRATION_MODE. It is a command code rather than a
     * message id, so the two must not be handled in the same switch.
     */
    private static final int CMD_SEND_FILE = 0x98;

    /**
     * This has the same value as ACK_FILE_STATUS_SEND_SUCCESS, so a zero status reads as success
     * in either the general or the file acknowledgement.
     */
    private static final int ACK_STATUS_GEN_SUCCESS = 0;

    public static int ACK_FILE_STATUS_SEND_SUCCESS  = 0;
    public static int ACK_FILE_STATUS_SEND_FAIL     = 1;
    /**
     * FW_START and FW_END (2 and 3) mark the two ends of a firmware transfer. SEND_SUCCESS and
     * SEND_FAIL (0 and 1) report individual sends.
     */
    public static int ACK_FILE_STATUS_FW_START      = 2;
    public static int ACK_FILE_STATUS_FW_END        = 3;

    /**
     * The enable flag and the state flag are both 0/1 pairs. They are kept as separate constants
     * because they describe different fields of a button report.
     */
    public static final int HW_BTN_ENABLE_FALSE = 0;
    public static final int HW_BTN_ENABLE_TRUE  = 1;

    public static final int HW_BTN_STATE_OFF    = 0;
    public static final int HW_BTN_STATE_ON     = 1;
    
    public static final int GET_SBAXX_PROFILE_DATA_TYPE_GENERAL = 0x00;

    /**
     * These are lower bounds: a payload shorter than 16 or a firmware field shorter than 4 is
     * below the protocol minimum.
     */
    private static final int BTPROTOCOL_MIN_PAYLOAD_SIZE = 16;
    private static final int BTPROTOCOL_MIN_FIRMWARE_LEN = 4;

    private static final int BTPROTOCOL_VALID_DEFAULT_VALUE = 0;

    private static final int DELAY = 0;
    private static final boolean ENABLE_PROTOCOL_DEBUG = true;
    private static final boolean ENABLE_SHOW_PROGRESS = false;

    // MALCOLM PROFILE TYPES
    public static int MAL_NO_ACTIVE_PROFILE = 255;
    /**
     * 255 is the largest unsigned one-byte value. It sits well apart from the profile types 64 and
     * 65, so it cannot be mistaken for either.
     */
    public static int MAL_PROFILE_TYPE_UNDEFINED_RECORD = 64;
    public static int MAL_PROFILE_TYPE_COMMUNICATION = 65;
    /**
     * The subtype values 0 to 4 overlap numerically with other constants in this class. Only
     * compare them against a subtype field, never against a message id.
     */
    public static int MAL_PROFILE_SUBTYPE_COMM_UNDEFINED = 0;
    public static int MAL_PROFILE_SUBTYPE_COMM_SUBYPE_VOICE_CHAT = 1;
    public static int MAL_PROFILE_SUBTYPE_COMM_SUBYPE_VOICE_FOCUS = 2;
    public static int MAL_PROFILE_SUBTYPE_COMM_SUBYPE_VOICE_RECOG = 3;
    public static int MAL_PROFILE_SUBTYPE_COMM_SUBYPE_VOICE_MORPH = 4;

    public static final int MESSAGE_COUNT = 281; // request codes run from 0 to 280
    
    /**
     * Zero lies below every message id here, because the lowest is MSG_CONNECT at 0x01.
     */
    public static final int MSG_POST = 0;

    // MESSAGE ID AVAILABLE

    public static final int MSG_CONNECT = 0x01;
    public static final int MSG_DISCONNECT = 0x02;
    public static final int MSG_RECV = 0x03;
    public static final int MSG_SEND = 0x04;
    public static final int MSG_DEVICE_INFO = 0x05;
    public static final int MSG_CHECK_DEVICE_INFO_TIMEOUT = 0x06;
    public static final int MSG_MAX_PAYLOAD_SIZE = 0x07;
    public static final int MSG_COMMIT_SETTINGS = 0x0F;

    public static final int MSG_SET_CRYSTALVOICE_SMARTVOLUME = 0x0B;
    public static final int MSG_SET_CRYSTALVOICE_VOICEFOCUS = 0x0C;
    public static final int MSG_SET_CRYSTALVOICE_VOICEFX = 0x0D;
    public static final int MSG_SET_CRYSTALVOICE_ALL = 0x0E;
    public static final int MSG_CHECK_NEW_FIRMWARE = 0x28;
    public static final int MSG_DEVICE_FW_STRING = 0x27;
    public static final int MSG_FIRMWARE_INFO = 0x20;

    public static final int MSG_GET_BT_AUTO_CONNECT = 0x21;
    public static final int MSG_SET_BT_AUTO_CONNECT = 0x22;

    public static final int MSG_SEND_FILE = 0x23;
    public static final int MSG_SENDFILE_SETSIZE = 0x24;
    public static final int MSG_SENDFILE_DATA = 0x25;
    public static final int MSG_SENDFILE_CANCEL = 0x26;

    // FILE TRANSFER WITH RESUME SUPPORT
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT = 258;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP = 259;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_DATA = 260;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_DATA_ACK = 261;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SHIFT_WINDOW = 262;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_INFORMATION = 263;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_ADDITIONAL_INFO = 264;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP_FOR_GET_TRANSFER = 265;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP_ACK_FOR_GET_TRANSFER = 266;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_DATA_ACK_FOR_GET_TRANSFER = 267;
    public static final int MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SHIFT_WINDOW_GET_TRANSFER = 268;

    /**
     * 288 & 0xFF is 0x20, which equals MSG_FIRMWARE_INFO, so this id must travel as a full int.
     */
    public static final int MSG_MULTI_PACKET_ACKNOWLEDGMENT = 288;

    public static final int MSG_GET_SUPPORTED_PRESET_VOICEFX = 0x29;
    public static final int MSG_GET_ACTIVE_PRESET_VOICEFX = 0x2A;
    public static final int MSG_SET_ACTIVE_PRESET_VOICEFX = 0x2B;

    public static final int MSG_GET_SUPPORTED_PRESET_MEGAPHONEFX = 0x2C;
    public static final int MSG_GET_ACTIVE_PRESET_MEGAPHONEFX = 0x2D;
    public static final int MSG_SET_ACTIVE_PRESET_MEGAPHONEFX = 0x2E;

    public static final int MSG_GET_SHORTCUT_PRESET_MEGAPHONEFX = 0x2F;

    public static final int MSG_GET_VOICEFX_PREVIEW = 0x31;
    public static final int MSG_GET_MEGAPHONEFX_PREVIEW = 0x33;
    public static final int MSG_GET_VOICE_PROMPT = 0x35;
    public static final int MSG_FACTORY_RESET = 0x37;
    public static final int MSG_GET_SDCARD_MEMORY_INFO = 0x50;
    public static final int MSG_GET_MEGAPHONE_REVERB_PROFILE = 0x52;
    public static final int MSG_GET_MEGAPHONE_FIRMWARE_VERSION = 0x51;

    public static final int MSG_GET_SDCARD_PLAYBACK_FILE_INFO = 0x49;
    public static final int MSG_GET_SDCARD_PLAYBACK_FOLDER_NAME = 0x48;
    public static final int MSG_GET_SDCARD_RECORD_PLAYBACK_FILE_INFO = 0x4B;
    public static final int MSG_GET_SDCARD_RECORD_PLAYBACK_FOLDER_NAME = 0x4A;
    public static final int MSG_GET_SDCARD_PLAYBACK_ELAPSE_TIME = 0x4C;
    public static final int MSG_GET_SDCARD_RECORD_ELAPSE_TIME = 0x4D;
    public static final int MSG_GET_SDCARD_RECORD_REMAINING_TIME = 0x4E;
    public static final int MSG_GET_SDCARD_PLAYBACK_MODE = 0x4F;
    public static final int MSG_GET_VOICE_PROMPT_SUPPORT = 0x5E;
    public static final int MSG_GET_DEVICE_MODE_SUPPORT = 0x5F;
    public static final int MSG_GET_FEATURE_CONTROL = 0x5D;
    public static final int MSG_SET_FEATURE_CONTROL = 0x5C;
    public static final int MSG_DEVICE_READY = 0x5B;
    public static final int MSG_QUERY_DEVICE_STATUS = 0x64;
    public static final int MSG_GET_DEVICE_MODE_AVAILABILITY = 0x63;
    public static final int MSG_GET_DEVICE_MODE_CUSTOME_NAME = 0x62;
    public static final int MSG_SET_DEVICE_MODE_CUSTOM_NAME = 0x61;
    public static final int MSG_GET_DEVICE_MODE_CUSTOME_NAME_SUPPORT = 0x60;

    public static final int MSG_RESET_MODULAR_SYS_CONFIG = 0x67;
    public static final int MSG_INDICATION_SUPPORT = 0x68;
    public static final int MSG_SET_INDICATION = 0x69;
    public static final int MSG_SET_AUDIOMUTE = 0x6A;
    public static final int MSG_GET_AUDIOMUTE = 0x6B;
    public static final int MSG_GET_SPEAKER_OUTPUT_SUPPORT_STATUS = 0x6F;
    public static final int MSG_GET_SPEAKER_OUTPUT_SUPPORT = 0x6E;
    public static final int MSG_GET_SPEAKER_OUTPUT = 0x6D;

    public static final int MSG_GET_DOLBY_PROCESS_MODE_SUPPORT = 0x71;
    public static final int MSG_GET_DOLBY_CONTROL_SUPPORT = 0x70;
    public static final int MSG_GET_DOLBY = 0x73;
    public static final int MSG_SET_DOLBY = 0x72;
    public static final int MSG_GET_KARAOKE_CONTROL_SUPPORT = 0x74;
    public static final int MSG_GET_KARAOKE = 0x75;
    public static final int MSG_SET_KARAOKE = 0x76;
    public static final int MSG_SET_KARAOKE_REVERB_PRESET = 0x77;
    public static final int MSG_GET_SPEAKER_MALCOLM_PARAM = 0x78;

    // MALCOLM PROFILE
    public static final int MSG_GET_HW_BTN = 0x17;
    public static final int MSG_GET_HW_BTN_SUPPORT = 0x15;
    public static final int MSG_GET_SPEAKER_SOUNDPROFILE_INFO = 0x7A;
    public static final int MSG_GET_MALCOLM_SUBFEATURE_SUPPORT = 0x7B;
    public static final int MSG_GET_SPEAKER_SOUNDPROFILE_DATA = 0x7D;
    public static final int MSG_GET_SPEAKER_ACTIVE_MALCOLM_PROFILE = 0x7F;
    public static final int MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SAVE = 0x80;
    public static final int MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_RESTORE = 0x81;
    public static final int MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_RESTORE_TARGET = 0x82;
    public static final int MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_COPY = 0x83;
    public static final int MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SWAP = 0x84;
    public static final int MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SET_ENABLE = 0x85;
    public static final int MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_GET_ENABLE = 0x86;

    public static final int MSG_QUERY_SPEAKER_PRESET_SELECTION = 0x8A;
    public static final int MSG_GET_SPEAKER_PRESET_SELECTION = 0x8B;

    public static final int MSG_GET_LEVEL = 0x58;
    /**
     * The per-channel level ids run consecutively from 0xCC to 0xD3. Subtracting MSG_GET_LEVEL_FL
     * gives offsets 0 to 7, for example MSG_GET_LEVEL_SUB - MSG_GET_LEVEL_FL = 3.
     */
    public static final int MSG_GET_LEVEL_FL = 0xCC;
    public static final int MSG_GET_LEVEL_FR = 0xCD;
    public static final int MSG_GET_LEVEL_CC = 0xCE;
    public static final int MSG_GET_LEVEL_SUB = 0xCF;
    public static final int MSG_GET_LEVEL_SL = 0xD0;
    public static final int MSG_GET_LEVEL_SR = 0xD1;
    public static final int MSG_GET_LEVEL_TL = 0xD2;
    public static final int MSG_GET_LEVEL_TR = 0xD3;

    public static final int MSG_SET_DELAY = 0x59;
    public static final int MSG_GET_DELAY = 0x5A;
    public static final int MSG_GET_DELAY_RANGE_SUPPORT = 0x90;
    public static final int MSG_SET_DELAY_CONTROL = 0x91;
    public static final int MSG_GET_DELAY_CONTROL = 0x92;

    public static final int MSG_SET_HW_BTN = 0x19;
    public static final int MSG_GET_HW_BTN_ENABLED = 0x18;
    public static final int MSG_GET_HW_BTN_STATUS_SUPPORT = 0x16;
    /**
     * The setters from 0x1A to 0x1F are contiguous, with MSG_SET_HW_BTN_MASTER_MUTE through
     * MSG_SET_HW_BTN_ROAR_PROFILE filling 0x1B to 0x1E below. A new button setter needs an id
     * outside this run.
     */
    public static final int MSG_SET_HW_BTN_MIC_MUTE = 0x1A;
    public static final int MSG_SET_HW_BTN_MICBEAM_PROFILE = 0x1F;
    public static final int MSG_GET_HW_BTN_SUPPORTED_OPTION = 0x8D;
    public static final int MSG_GET_HW_BTN_ENABLED_STATE_OPTION = 0x8E;
    public static final int MSG_SET_HW_BTN_ENABLED_STATE_OPTION = 0x8F;

    public static final int MSG_DISCOVER_PERIPHERAL = 0xDD;

    /**
     * 0x10F & 0xFF is 0x0F, the value of MSG_COMMIT_SETTINGS, so this id depends on being kept
     * wider than a byte.
     */
    private static final int MSG_HEADSET_CONNECTION_INFO = 0x10F;

    private static final int MSG_GET_CONNECTION_MODE = 0x110;

    // SXFI CONTROL
    public static final int MSG_GET_SXFICONTROL_CAPABILITIES = 273;
    public static final int MSG_GET_SXFICONTROL_MULTI_MODE_RR_ENABLED = 274;
    public static final int MSG_GET_SXFICONTROL_SUPPORTED_MODE_CHANNEL = 275;
    public static final int MSG_GET_SXFICONTROL_ACTIVE_MULTI_MODE_RR_CHANNEL = 277;
    public static final int MSG_GET_SXFICONTROL_SUPPORTED_FEATURE_MODE = 278;
    public static final int MSG_GET_SXFICONTROL_ACTIVE_FEATURE_MODE = 280;

    /**
     * The MGS_ values are written in decimal. 198 is 0xC6, and 212 to 216 are 0xD4 to 0xD8. That
     * range fills the space between MSG_GET_LEVEL_TR (0xD3) and MSG_SET_CALIBRATION_TONE_WITH_MODE
     * (0xD9), so new ids must avoid it.
     */
    public final static int MGS_GET_DATASTORE_SUPPORT     = 196; //0xc4
    public final static int MGS_GET_DATASTORE     = 197; //0xc5
    public final static int MGS_SET_DATASTOR     = 198;
    public final static int MGS_GET_DATASTORE_UNIT     = 212;
    public final static int MGS_GET_DATASTORE_MAIN     = 213;
    public final static int MGS_GET_DATASTORE_SUB     = 214;
    public final static int MGS_GET_MALCOLM_PROFILE_ASSOCIATION = 215;
    public final static int MGS_SET_MALCOLM_PROFILE_ASSOCIATION = 216;

    public static final int MSG_GET_BATTERY_LEVEL_SUPPORT = 0x11;
    public static final int MSG_GET_BATTERY_LEVEL = 0x12;
    public static final int MSG_GET_BATTERY_STATUS_SUPPORT = 0x13;
    public static final int MSG_GET_BATTERY_STATUS = 0x14;

    /**
     * The trailing decimal comments in this group match their hex values, for example 0x44 = 68
     * and 0x38 = 56.
     */
    public final static int MSG_GET_AUDIO_CTRL_INFO         =  0x44; //68
    public final static int MSG_SET_DEVICE_MODE         =  0x43; //67
    public final static int MSG_GET_DEVICE_MODE        =  0x42; //66
    public final static int MSG_GET_ACTIVE_SPKADDONS        =  0x3F; //63
    public final static int MSG_SET_ACTIVE_SPKADDONS        =  0x40; //64
    public final static int MSG_POST_SPKADDONS_DATA         =  0x3E; //62
    public final static int MSG_GET_SPKADDONS_MEM_INFO      =  0x3D; //61
    public final static int MSG_REORDER_SPKADDONS           =  0x3C; //60
    public final static int MSG_INSTALL_SPKADDONS           =  0x3A; //58
    public final static int MSG_GET_SPKADDONS               =  0x39; //57
    public final static int MSG_GET_SPKADDONS_LIST          =  0x38; //56
    public final static int MSG_GET_ACTIVE_LED_SLOT  =  0xB5; //181

    public final static int MSG_SET_HW_BTN_MASTER_MUTE  =   0x1B; //27
    public final static int MSG_SET_HW_BTN_AXX  =   0x1C; //28
    public final static int MSG_SET_HW_BTN_VXX  =   0x1D; //29
    public final static int MSG_SET_HW_BTN_ROAR_PROFILE  =   0x1E; //30
    /**
     * 0xF9, 0xFB and 0xFC sit at the top of the one-byte range. The V2 firmware ids below continue
     * past it, from 0xFD to 0x101.
     */
    public final static int MSG_GET_DEVICE_FW_VER  =   0xFB; //251
    public final static int MSG_GET_DEVICE_FW_VER_STRING  =   0xFC; //252
    public final static int MSG_GET_VIRTUALIZATION_MODE  =   0xf9; //249

    /**
     * MSG_GET_GENERAL_FIRMWARE_V2 through MSG_GET_PRODUCT_AUTH_ID_V2 form a contiguous run, 253 to
     * 257. The resume-transfer block continues it at 258.
     */
    public final static int MSG_GET_GENERAL_FIRMWARE_V2  =   0xFD; //253
    public final static int MSG_GET_FIRMWARE_VER_V2  =   0xFE; //254
    public final static int MSG_GET_FIRMWARE_VER_STRING_V2  =   0xFF; //255
    public final static int MSG_GET_SERIAL_NUMBER_V2  =   0x100; //256
    public final static int MSG_GET_PRODUCT_AUTH_ID_V2  =   0x101; //257
    public final static int MSG_GET_FW_CRASH_INFO  =   0x10D; //269

    public final static int MSG_GET_WIFI = 0x88;
    public final static int MSG_PING = 0x89;

    public final static int MSG_GET_CALIBRATION_SUPPORT = 0x54;
    /**
     * The calibration mode getter is 0x99 and the setter is 0x98. Here the setter has the lower
     * id.
     */
    public final static int MSG_GET_CALIBRATION_MODE = 0x99;
    public final static int MSG_SET_CALIBRATION_MODE = 0x98;

    public final static int MSG_GET_CALIBRATION_TONE_SUPPORT = 0x55;
    public final static int MSG_SET_CALIBRATION_TONE = 0x56;
    public final static int MSG_SET_CALIBRATION_TONE_WITH_MODE = 0xD9;

    public final static int MSG_GET_ADVANCED_SUB_FEATURE = 0x93;

    // SELF FIRMWARE UPDATE
    public final static int MSG_GET_SELF_FW_UPDATE_SUPPORT = 0x94;
    public final static int MSG_GET_SELF_FW_GET_STATE = 0x95;
    public final static int MSG_GET_SELF_FW_SET_STATE = 0x96;
    public final static int MSG_GET_SELF_FW_GET_LAST_CHECK = 0x97;

    // SPOTIFY
    public final static int MSG_GET_SPOTIFY_SUPPORT = 0x9A;
    public final static int MSG_GET_SPOTIFY_PRESET_NUM = 0x9B;
    public final static int MSG_SAVE_SPOTIFY_PRESET = 0x9C;
    public final static int MSG_DELETE_SPOTIFY_PRESET = 0x9D;
    public final static int MSG_PLAY_SPOTIFY_PRESET = 0x9E;
    public final static int MSG_RESET_SPOTIFY_PRESETS = 0x9F;
    public final static int MSG_GET_SPOTIFY_PRESET_EMPTY_MASK = 0xA0;
    public final static int MSG_GET_SPOTIFY_STREAMING_STATE = 0xA1;

    public final static int MSG_GET_DEVICE_NAME = 0xA2;
    public final static int MSG_SET_DEVICE_NAME = 0xA3;
    public final static int MSG_GET_DEVICE_NAME_SUPPORT = 0xA4;
    public final static int MSG_GET_LED_INFO = 0xA5;
    public final static int MSG_GET_LED_SUPPORTED_MODES = 0xA6;
    public final static int MSG_GET_LED_SUPPORTED_MODE_CUSTOMIZATION = 0xA7;
    public final static int MSG_GET_LED_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT = 0xA8;

    /**
     * In each LED pair in this group the setter has the lower id, for example 0xA9 set and 0xAA
     * get.
     */
    public final static int MSG_GET_LED_GROUPING = 0xAA;
    public final static int MSG_SET_LED_GROUPING = 0xA9;

    public final static int MSG_GET_LED_ENABLED = 0xAC;
    public final static int MSG_SET_LED_ENABLED = 0xAB;

    public final static int MSG_GET_LED_MODE = 0xAE;
    public final static int MSG_SET_LED_MODE = 0xAD;
    public final static int MSG_GET_LED_MODE_CUSTOMIZATION = 0xB0;

    public final static int MSG_GET_LED_TRANSITION_COUNTER = 0xB2;
    public final static int MSG_GET_LED_SLOT_SUPPORT = 0xB3;

    public final static int MSG_SET_ACTIVE_LED_SLOT = 0xB4;
    public final static int MSG_SAVE_LED_PROFILE = 0xB6;

    public final static int MSG_GET_LED_PROFILE_NAME_SUPPORT = 0xB7;
    public final static int MSG_GET_LED_PROFILE_NAME = 0xB9;
    public final static int MSG_RESTORE_LED_PROFILE = 0xBD;
    public final static int MSG_COPY_LED_PROFILE = 0xBE;
    public final static int MSG_GET_LED_PROFILE_STATE = 0xBB;
    public final static int MSG_GET_WIFI_CONNECTION_STATE = 0xCB;
    /**
     * The Bluetooth ids run from 0xED to 0xF8, leaving 0xF4 unassigned here. 0xF9 above belongs to
     * MSG_GET_VIRTUALIZATION_MODE.
     */
    public final static int MSG_GET_BTH_NUMBER_OF_PAIRED_DEVICE = 0xED;
    public final static int MSG_GET_BTH_LIST_OF_PAIRED_DEVICE = 0xEE;
    public final static int MSG_GET_BTH_DEVICE_STATE = 0xEF;
    public final static int MSG_GET_BTH_RSSI = 0xF0;
    public final static int MSG_SET_BTH_INQUIRY_MODE = 0xF1;
    public final static int MSG_SET_BTH_CONNECTION_ACTION = 0xF2;
    public final static int MSG_REMOVE_BTH_PAIRED_LIST = 0xF3;
    public final static int MSG_GET_BTH_STATE_INFORMATION = 0xF5;
    public final static int MSG_SET_BTH_FRIENDLY_NAME = 0xF6;
    public final static int MSG_SET_BTH_AUTO_RECONNECT = 0xF7;

    public final static int MSG_GET_BTH_AUTO_RECONNECT = 0xF8;

    public final static int MSG_GET_SPKADDONS_STATUS = 0x41;

    public final static int MSG_GET_STATIC_IP = 0xC8;
    public final static int MSG_GET_WIFI_SUPPORT = 0xC7;
    public final static int MSG_GET_DEVICE_SERIAL_NUMBER = 0xC3;

    public final static int MSG_GET_DIALOG_CONTROL_LEVEL = 0xE4;
    public final static int MSG_GET_DIALOG_CONTROL_LEVEL_SUPPORT = 0xE5;
    public final static int MSG_GET_DIALOG_CONTROL = 0xE2;
    public final static int MSG_SET_DIALOG_CONTROL = 0xE1;
    public final static int MSG_SET_DIALOG_CONTROL_LEVEL = 0xE3;
    public final static int MSG_GET_DTS_CONTROL_SUPPORT = 0xE0;

    public final static int MSG_SET_DYNAMIC_RANGE_CONTROL = 0xE6;
    public final static int MSG_GET_DYNAMIC_RANGE_CONTROL = 0xE7;
    public final static int MSG_SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR = 0xE8;
    public final static int MSG_GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR = 0xE9;
    public final static int MSG_GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT = 0xEA;
    public final static int MSG_GET_NEURAL_X = 0xEB;

    public final static int MSG_GET_SPEAKER_SOUNDPROFILE_NAMEDATA = 0xC0;

    public final static int MSG_DISCOVER_CONNECTED_DEVICE = 0xDB;
    public final static int MSG_GET_DEVICE_B_CONNECTION_STATE = 0xDA;
    public final static int MSG_GET_PERIPHERAL_UPGRADE = 0xDE;
    public final static int MSG_RELAY_COMMAND = 0xDC;

    public final static int MSG_GET_AUDIO_LEVEL_RANGE = 0x45;
    public final static int MSG_GET_AUDIO_LEVEL = 0x46;
    public final static int MSG_SET_AUDIO_LEVEL = 0x47;

    /**
     * Each MCU type constant equals its suffix number, so MCU_TYPE_10 is 0x0a and MCU_TYPE_16 is
     * 0x10. These are device type codes, not message ids, even though their values overlap the low
     * message ids.
     */
    public static final int MCU_TYPE_0 = 0x00;
    public static final int MCU_TYPE_1 = 0x01;
    public static final int MCU_TYPE_2 = 0x02;
    public static final int MCU_TYPE_3 = 0x03;
    public static final int MCU_TYPE_4 = 0x04;
    public static final int MCU_TYPE_5 = 0x05;
    public static final int MCU_TYPE_6 = 0x06;
    public static final int MCU_TYPE_7 = 0x07;
    public static final int MCU_TYPE_8 = 0x08;
    public static final int MCU_TYPE_9 = 0x09;
    public static final int MCU_TYPE_10 = 0x0a;
    public static final int MCU_TYPE_11 = 0x0b;
    public static final int MCU_TYPE_12 = 0x0c;
    public static final int MCU_TYPE_13 = 0x0d;
    public static final int MCU_TYPE_14 = 0x0e;
    public static final int MCU_TYPE_15 = 0x0f;
    public static final int MCU_TYPE_16 = 0x10;
    private static final String TAG = "SbxAppLogic.SbxSppCommandManager";

    /**
     * Replayed to each newly registered callback so it matches the current progress display.
     */
    public static boolean mIsShowingProgress = false;
    private static Context mAppContext;
    private static SbxSocket mSocket;
    /**
     * The SBX Protocol Manager instance.
     */
    private static CtProtocolMgr mProtocolMgr;
    private static ArrayList<ConsoleCallback> sAppCallbackList = new ArrayList<ConsoleCallback>();
    private static boolean mIsInit = false;

    public static int STATE_DISABLE = 0;
    public static int STATE_ENABLE = 1;

    public static int VOICE_PROMPT_CTRL_MODE_DISABLE = 0;
    public static int VOICE_PROMPT_CTRL_MODE_ENABLE = 1;
    public static int VOICE_PROMPT_CTRL_MODE_TONE_ONLY = 2;

    public static int PRESET_ID_VOICEFX = 1;
    public static int PRESET_ID_MEGAPHONEFX = 2;

    public static final int SEND_FILE_TYPE_FW = 1;

    public static final int VOLUME_SPEAKER = 1;
    public static final int VOLUME_HEADPHONE = 2;
    public static final int VOLUME_MIC = 3;
    public static final int VOLUME_LINEIN = 4;
    public static final int VOLUME_SUBWOOFER = 13;

    public static final int MSG_SET_TIME                                    = 16;
    public static final int MSG_SET_SHORTCUT_PRESET_MEGAPHONEFX             = 48;
        private static final boolean SENDFILE_NO_ACK = true;
    public static final int MSG_SET_MEGAPHONEFX_PREVIEW                     = 52;
    public static final int MSG_SET_VOICE_PROMPT                            = 54;
    public static final int MSG_UNINSTALL_SPKADDONS                         = 59;
    public static final int MSG_SET_LEVEL                                   = 87;
    public static final int MSG_SET_MEGAPHONE_REVERB_PROFILE                = 83;
    public static final int MSG_SET_SPEAKER_ALL                             = 10;
    public static final int MSG_SET_SPEAKER_SMARTVOLUME                     = 9;
    public static final int MSG_SET_SPEAKER_MALCOLM_PARAM                   = 8;
    public static final int MSG_SET_SPEAKER_MALCOLM_PARAM_V2                = 194;
    public static final int MSG_SET_SPEAKER_OUTPUT                          = 108;
    public static final int MSG_START_APP_LINK                              = 101;
    public static final int MSG_STOP_APP_LINK                               = 102;
    public static final int MSG_SET_SPEAKER_PRESET_SELECTION                = 140;

    public static final int MSG_SET_SPEAKER_ACTIVE_MALCOLM_PROFILE          = 126;
    public static final int MSG_SET_SPEAKER_SOUNDPROFILE_DATA               = 124;
    public static final int MSG_SET_SPEAKER_SOUNDPROFILE_INFO               = 121;
    public static final int MSG_SET_SPEAKER_SOUNDPROFILE_NAMEDATA           = 193;
    
    /**
     * Written in hex: 0x32 is 50 in decimal, between the values 48 and 52 used elsewhere.
     */
    public static final int MSG_SET_VOICEFX_PREVIEW                         = 0x32;
    public static final int MSG_SET_SXFICONTROL_ACTIVE_FEATURE_MODE         = 279;
    public static final int MSG_SET_SXFICONTROL_ACTIVE_MULTI_MODE_RR        = 276;

    public static final int MSG_SET_NEURAL_X                                = 236;
    public static final int MSG_SET_VIRTUALIZATION_MODE                     = 250;
    public static final int MSG_SWAP_LED_PROFILE                            = 191;
    public static final int MSG_SET_PERIPHERAL_UPGRADE                      = 223;

    /* LED Control */
    public static final int MSG_SET_LED_RESTART                             = 177;
    public static final int MSG_SET_LED_MODE_CUSTOMIZATION                  = 175;
    public static final int MSG_SET_LED_PROFILE_NAME                        = 184;
    public static final int MSG_SET_LED_PROFILE_STATE                       = 186;

    public static final int MSG_SET_WIFI                                    = 135;

    /* WiFi */
    public static final int MSG_SET_STATIC_IP                               = 201;
    public static final int MSG_SET_WIFI_STATIC_IP                          = 202;

    /*******************************************/
    /**************** Variables ****************/
    /*******************************************/
    private static int INTERVAL = 30000;
    private static int mPingTimeOutCount = 0;
    private static boolean mIsPingTimeOut = false;
    /**
     * Holds DeviceMode.MODES.getValue() of the last reported active mode. It starts at -1 until
     * the first GET_DEVICE_MODE response is processed.
     */
    private static int mLastDeviceMode = -1;
    private static boolean mIsBlockCache = false;

    private static FileTransferItem mDataTransfer = null;

    /**
     * A single-thread scheduler created at class load and shared by every instance of this class's
     * work. release() does not shut it down.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static ScheduledFuture<?> TransferTimeoutTimerHandler = null;
    private static final int TIMEOUT = 3000;
    private static final int WAIT = 10;

    private static int threadSleepDelay = 20;
    private static int nextByteNumber = 0;
    private static int numReTries = 0;
    private static final int PACKET_HEADER_LEN = 3;

    private static boolean mIsConnectSilently = false;

    /**
     * The SBX Device Manager instance.
     */
    private static SbxDeviceManager mDeviceManager = null;
    /**
     * Shared by all the static callbacks, which write reply data straight into this device.
     */
    private static SbxDevice mDevice = null;
    private static ArrayList<Integer> mTeraBassState = null;

    /*******************************************/
    /**************** Handler ****************/
    /*******************************************/
    private static Observer mObserver = new Observer()
    {
        @Override
        public void update(Observable observable, Object data)
        {
            // Only events from the current protocol manager that carry a
            // CtProtocolMgrCallbackWrapper are handled; anything else is ignored.
            try {
                if (observable.equals(mProtocolMgr) && (data instanceof CtProtocolMgrCallbackWrapper))
                    handleProtocolEvent((CtProtocolMgrCallbackWrapper) data);
            } catch (Throwable e) {
                // Throwables are caught so one failing handler does not escape into the Observable
                // notify loop and stop later observers.
                e.printStackTrace();
            }
        }
    };

    private static HandlerThread mHandlerThread = null;
    /**
     * Every command method returns without sending anything while this is null.
     */
    public static Handler mHandler = null;
    private static SbxDevice mHandlerDevice = null;
    private static int mHandlerDeviceType = 0;
    private static String mHandlerDeviceAddress = null;
    /**
     * The device name and version select the cache entries for every read and write in this class.
     */
    private static String mHandlerDeviceName = null;
    private static String mHandlerDeviceVer = null;
    private static int mHandlerDeviceId = -1;

    public static boolean sIsProtocolInit = false;
    public static boolean sIsControlGranted = false;
    /**
     * Values of 16 or less are treated as not yet known, which triggers a payload-size query.
     */
    public static int sMaxPayloadSize = 16;
    /**
     * Last index reported for the speaker. It is written even when the cache write is blocked.
     */
    public static int sSpeakerLevelIndex = -1;
    /**
     * True when the last speaker report was in dB. This selects the dB or the discrete cached
     * range.
     */
    public static boolean sSpeakerLevelInDb = false;
    /**
     * Device-side range and step for the speaker level; setVolume and increaseVolume map against
     * it on AVATAR.
     */
    public static int sSpeakerLevelDiscreteMin = 0;
    public static int sSpeakerLevelDiscreteMax = 100;
    public static int sSpeakerLevelDiscreteStep = 1;
    public static float sSpeakerLevelDbMin = 0.0f;
    public static float sSpeakerLevelDbMax = 0.0f;
    public static float sSpeakerLevelDbStep = 0.0f;
    /**
     * Last index reported for the subwoofer.
     */
    public static int sSubwooferLevelIndex = -1;
    public static boolean sSubwooferLevelInDb = false;
    /**
     * Last index reported for the mic input.
     */
    public static int sMicInputLevelIndex = -1;
    public static boolean sMicInputLevelInDb = false;
    public static int sMicInputLevelDiscreteMin = 0;
    public static int sMicInputLevelDiscreteMax = 100;
    public static int sMicInputLevelDiscreteStep = 1;
    /**
     * Last index reported for the headphone. Index 0 also drives the master range.
     */
    public static int sHeadphoneLevelIndex = -1;
    /**
     * True when the last headphone report was in dB.
     */
    public static boolean sHeadphoneInputLevelInDb = false;
    public static int sHeadphoneLevelDiscreteMin = 0;
    public static int sHeadphoneLevelDiscreteMax = 100;
    public static int sHeadphoneLevelDiscreteStep = 1;
    /**
     * Negative max or min means the limits are not cached; getBatteryInfo then queries them.
     */
    public static int sBatteryMax = -1;
    public static int sBatteryMin = -1;
    public static int sBatteryStep = -1;
    public static int sFirmwareNum = 0;
    public static String[] sFirmwareVersion = null;
    public static String sFirmwareVersionString = null;
    public static int sSendFilePercent = 0;
    public static boolean sSendFileRunning = false;
    public static int sInstallAddOnsPercent = 0;
    /**
     * Public so callers can start an add-on install. It is cleared here when an install
     * acknowledgement reports failure.
     */
    public static boolean sInstallAddOnsRunning = false;
    public static boolean sUnInstallAddOnsRunning = false;
    public static boolean sCopyAddOnsRunning = false;
    /**
     * Set to true when the calibration channel mask has to be read from the device instead of the
     * cache.
     */
    public static boolean sQueryChannelMask = false;
    /**
     * This class only ever sets this to true, after a GET_DEVICE_MODE response has been stored.
     */
    public static boolean sIsGetDeviceMode = false;
    /**
     * Each flag records whether a usable reply for its query has arrived. They are public and
     * static, so any caller can read or reset them.
     */
    public static boolean sIsGetSDCardPlaybackFolderName = false;
    public static boolean sIsGetSDCardPlaybackFileInfo = false;
    public static boolean sIsGetSDCardRecordPlaybackFolderName = false;
    public static boolean sIsGetSDCardRecordPlaybackFileInfo = false;
    public static boolean sIsGetSDCardPlaybackMode = false;
    private static boolean mIsUsingButtonV2 = true;
    /**
     * True only while runAppCallback is walking the list.
     */
    public static boolean sIsRunningAppCallback = false;
    private static int sWaitTimeout = 0;
    /**
     * Cleared by any inbound reply, whatever its command ID.
     */
    private static boolean sIsWaitingForReply = false;
    /**
     * Cleared only by an acknowledgement (command 2).
     */
    private static boolean sIsWaitingForAck = false;

    /**
     * Both arrays start with four null slots; splitCommandIntoMultiPackets gives the send list one
     * slot per packet plus an empty one after the last.
     */
    static ByteArrayOutputStream[] multiPktBuflist = new ByteArrayOutputStream[4];
    static int multiPktTransactionID = 0;
    static int multiPktPacketID = 0;
    /**
     * This flag is cleared here only once the last supported-channel reply has been handled.
     */
    static boolean multiPktHandlingInProgress = false;
    static ByteArrayOutputStream[] multiPktBufListSend = new ByteArrayOutputStream[4];
    static ByteArrayOutputStream multiPktBufRecv = new ByteArrayOutputStream();
    static int supportedModeChannelBitmask = 0;

    // Load the native protocol library, falling back to the system library path
    static
    {
        // The library is tried by name first, then at an absolute system path. If both fail, the
        // error is only logged. The class still loads, and any later native call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("sbxapplogic_ctprotocol_jni");
        } catch (UnsatisfiedLinkError e) {
            try {
                System.load("/system/lib/libsbxapplogic_ctprotocol_jni.so");
            } catch (UnsatisfiedLinkError e1) {
                Log.e(TAG, "[JNI] Could not load libsbxapplogic_ctprotocol_jni.so library.");
            }
        }
    }


    /*******************************************/
    /**************** Access ****************/
    /*******************************************/

    public synchronized static SbxSocket getSocket()
    {
        return mSocket;
    }

    /**
     *
     * To get the instance of CtProtocolMgr
     */
    public synchronized static CtProtocolMgr getProtocolMgr()
    {
        return mProtocolMgr;
    }


    public synchronized static void init(Context context, SbxDeviceManager deviceManager, SbxDevice device)
    {
        // A null context leaves every field untouched, including the device manager and device.
        if (context == null)
            return;

        // Only the application context is kept, so this static field never pins an Activity.
        mAppContext = context.getApplicationContext();

        // These two are replaced on every call, even when already initialised, so a second init
        // swaps the device without rebuilding the socket or protocol manager.
        mDeviceManager = deviceManager;
        mDevice = device;
        
        // Everything below runs once per init/release cycle; a repeated init stops here.
        if (mIsInit)
            return;

        if (mDevice != null)
            mDevice.resetCalibration();


        mSocket = new SbxSocketBluetooth();

        mProtocolMgr = new CtProtocolMgr();

        if (mProtocolMgr != null)
        {
            mProtocolMgr.init(mAppContext);
            // Events reach handleProtocolEvent only through this observer, so it must be
            // registered before any traffic is sent.
            mProtocolMgr.addObserver(mObserver);
        }

        // A failure starting the handler thread is only printed; mIsInit still becomes true, and a
        // retry needs release() first.
        try {
            startSppCommandHandlerThread();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mIsInit = true;

        Log.d(TAG, "[init]");
    }


    public synchronized static void release()
    {
        try {
            // The handler thread is stopped before the protocol manager is torn down, so queued
            // work does not run against a released manager.
            stopSppCommandHandlerThread();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mProtocolMgr != null)
        {
            // The observer is detached before release() so no protocol event arrives while the
            // manager is shutting down.
            mProtocolMgr.deleteObserver(mObserver);
            mProtocolMgr.release();
            mProtocolMgr = null;
        }

        if (mDevice != null)
            mDevice.resetCalibration();

        mAppContext = null;
        
        System.gc();

        // Cleared last so the next init() builds a new socket and protocol manager. mSocket,
        // mDeviceManager and mDevice keep their references.
        mIsInit = false;

        Log.d(TAG, "[release]");
    }

    /**
     * A null array logs nothing. Each byte is printed as two uppercase hex digits and a space,
     * using its unsigned value: {0x5A, (byte)0xA5} logs "5A A5 ".
     */
    public static void dumpCTProtocolCommandBytes(String strOfFuncName, byte[] bytes)
    {
        if (bytes != null)
        {
            StringBuilder byteSb = new StringBuilder();

            for (Byte byteItem : bytes)
                byteSb.append(String.format("%02X ", byteItem));

            Log.d(TAG, strOfFuncName + " - " + byteSb);
        }
    }

    /**
     * Not synchronized. It resets cached per-device values to the same defaults as their field
     * initializers, and both must be kept in step. sSendFilePercent, sInstallAddOnsPercent and
     * sQueryChannelMask are not touched here.
     */
    public static void resetValues()
    {
        mHandlerDevice = null;
        mHandlerDeviceType = 0;
        mHandlerDeviceAddress = null;
        mHandlerDeviceName = null;
        mHandlerDeviceVer = null;
        mHandlerDeviceId = -1;

        sIsProtocolInit = false;
        sIsControlGranted = false;
        // Same default as the field declaration.
        sMaxPayloadSize = 16;
        sSpeakerLevelIndex = -1;

        sSpeakerLevelInDb = false;
        sSpeakerLevelDiscreteMin = 0;
        sSpeakerLevelDiscreteMax = 100;
        sSpeakerLevelDiscreteStep = 1;
        sSpeakerLevelDbMin = 0.0f;
        sSpeakerLevelDbMax = 0.0f;
        sSpeakerLevelDbStep = 0.0f;
        sSubwooferLevelIndex = -1;

        sSubwooferLevelInDb = false;

        sMicInputLevelIndex = -1;
        sMicInputLevelInDb = false;
        sMicInputLevelDiscreteMin = 0;
        sMicInputLevelDiscreteMax = 100;
        sMicInputLevelDiscreteStep = 1;
        sHeadphoneLevelIndex = -1;

        sHeadphoneInputLevelInDb = false;
        sHeadphoneLevelDiscreteMin = 0;
        sHeadphoneLevelDiscreteMax = 100;
        sHeadphoneLevelDiscreteStep = 1;
        sBatteryMax = -1;
        sBatteryMin = -1;
        sBatteryStep = -1;
        sFirmwareNum = 0;
        sFirmwareVersion = null;
        sFirmwareVersionString = null;

        sSendFileRunning = false;
        sInstallAddOnsRunning = false;
        sUnInstallAddOnsRunning = false;
        sCopyAddOnsRunning = false;
        sIsGetDeviceMode = false;

        sIsGetSDCardPlaybackFolderName = false;
        sIsGetSDCardPlaybackFileInfo = false;
        sIsGetSDCardRecordPlaybackFolderName = false;
        sIsGetSDCardRecordPlaybackFileInfo = false;
        sIsGetSDCardPlaybackMode = false;
    }

    /**
     * Detaches the socket from the handler first, then clears pending messages and stops the
     * thread. Afterwards mHandler is null, so connect, disconnect and the get/set requests become
     * no-ops until a new handler exists.
     */
    public static void stopSppCommandHandlerThread() {
        synchronized (SbxSppCommandManager.class) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "stopSppCommandHandlerThread");
            if (null != mSocket)
                mSocket.setLibHandler(null);

            if (null != mHandlerThread) {
                if (null != mHandler) {
                    // Every request code is cleared, the SXFI ones (271-280) included.
                    for (int i = 0; i < MESSAGE_COUNT; i++) {
                        mHandler.removeMessages(i);
                    }
                }
                mHandlerThread.quit();
                mHandlerThread = null;
                mHandler = null;
                if (mRecvHandlerThread != null) {
                    mRecvHandlerThread.quit();
                    mRecvHandlerThread = null;
                }
            }
        }
    }

    /**
     * A null or already registered callback (by equals) is ignored. A new one immediately gets the
     * current progress state, with the same values showProgress and hideProgress send, so it does
     * not wait for the next change. An exception from that first call is printed, and the callback
     * stays registered.
     */
    public static void registerConsoleCallback(ConsoleCallback callback) {
        synchronized (SbxSppCommandManager.class) {
            try {
                if (callback == null) {
                    return;
                }

                if (sAppCallbackList != null) {
                    synchronized (sAppCallbackList) {
                        // prevent registering duplication
                        if (!sAppCallbackList.contains(callback)) {
                            sAppCallbackList.add(callback);

                            // show progress
                            if (mIsShowingProgress)
                                callback.onUpdateProgress(true, true, 50);
                            else
                                callback.onUpdateProgress(true, false, 100);

                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks backward so that removing by index does not skip the next entry. Every entry equal to
     * the callback is removed, not just the first.
     */
    public static void unregisterConsoleCallback(ConsoleCallback callback) {
        synchronized (SbxSppCommandManager.class) {
            try {
                if (callback == null) {
                    return;
                }

                if (sAppCallbackList != null) {
                    synchronized (sAppCallbackList) {
                        ConsoleCallback tempCallback = null;
                        for (int i = sAppCallbackList.size() - 1; i >= 0; i--) {
                            try {
                                tempCallback = sAppCallbackList.get(i);
                                if (tempCallback.equals(callback)) {
                                    sAppCallbackList.remove(i);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches one event to every registered callback, from the last registered to the first.
     * The class lock and then the list lock are held for the whole walk. A callback that calls
     * back into this class on the same thread re-enters both locks. A callback that waits on
     * another thread needing either lock will deadlock.
     */
    public static void runAppCallback(ConsoleCallbackMethod method, CallbackData args) {
        synchronized (SbxSppCommandManager.class) {
            try {
                if (sAppCallbackList != null) {
                    synchronized (sAppCallbackList) {
                        sIsRunningAppCallback = true;
                        // The backward walk keeps working if a callback unregisters itself during
                        // dispatch, since removal only shifts entries already visited. A callback
                        // registered during dispatch is appended past the start index and is not
                        // called in this run.
                        for (int i = sAppCallbackList.size() - 1; i >= 0; --i) {
                            // Each callback gets its own try, so an exception or a
                            // ClassCastException from a mismatched parameter skips only that
                            // callback. sIsRunningAppCallback is still cleared after the loop.
                            try {
                                ConsoleCallback callback = sAppCallbackList.get(i);
                                if (callback != null) {
                                    // Parameters are read by position and cast. Whoever builds the
                                    // CallbackData must add them in exactly the order and types
                                    // used here.
                                    switch (method) {
                                        case onAcknowledgement:
                                            callback.onAcknowledgement(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onDeviceCallback:
                                            callback.onDeviceCallback((Integer) args.getParam(0));
                                            break;
                                        case onUpdateSelection:
                                            callback.onUpdateSelection();
                                            break;
                                        case onUpdateProfiles:
                                            callback.onUpdateProfiles();
                                            break;
                                        case onUpdateHwButton:
                                            callback.onUpdateHwButton((Integer) args.getParam(0));
                                            break;
                                        case onUpdateHwButtonEnable:
                                            callback.onUpdateHwButtonEnable((Integer) args.getParam(0));
                                            break;
                                        case onUpdateHWButtonMultiOption:
                                            callback.onUpdateHWButtonMultiOption(
                                                    (HardwareButton.OPERATIONS) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onUpdateDeviceMode:
                                            callback.onUpdateDeviceMode((DeviceMode.MODES) args.getParam(0), (Integer) args.getParam(1));
                                            break;
                                        case onUpdateDeviceModeCustomName:
                                            callback.onUpdateDeviceModeCustomName((Integer) args.getParam(0), (Integer) args.getParam(1));
                                            break;
                                        case onUpdateSettings:
                                            callback.onUpdateSettings();
                                            break;
                                        case onUpdateFirmwareInfo:
                                            callback.onUpdateFirmwareInfo();
                                            break;
                                        case onUpdateDeviceInfo:
                                            callback.onUpdateDeviceInfo();
                                            break;
                                        case onUpdateDeviceModeAvailability:
                                            callback.onUpdateDeviceModeAvailability();
                                            break;
                                        case onUpdateView:
                                            callback.onUpdateView();
                                            break;
                                        case onUpdateSpeakerPresetSelection:
                                            callback.onUpdateSpeakerPresetSelection();
                                            break;
                                        case onUpdateOutputTarget:
                                            callback.onUpdateOutputTarget();
                                            break;
                                        case onUpdateDolbyControl:
                                            callback.onUpdateDolbyControl((DolbyControl.OPERATIONS) args.getParam(0));
                                            break;
                                        case onUpdateDtsControl:
                                            callback.onUpdateDtsControl();
                                            break;
                                        case onUpdateBluetoothHeadphone:
                                            callback.onUpdateBluetoothHeadphone();
                                            break;
                                        case onUpdateKaraokeControl:
                                            callback.onUpdateKaraokeControl();
                                            break;
                                        case onUpdateDelayControl:
                                            callback.onUpdateDelayControl();
                                            break;
                                        case onUpdateMalcolmEffect:
                                            callback.onUpdateMalcolmEffect(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(0) > 0 ? (int[]) args.getParam(2) : null,
                                                    (Integer) args.getParam(0) > 0 ? (int[]) args.getParam(3) : null,
                                                    (Integer) args.getParam(0) > 0 ? (float[]) args.getParam(4) : null
                                            );
                                            break;
                                        case onUpdateMalcolmActiveProfile:
                                            callback.onUpdateMalcolmActiveProfile();
                                            break;
                                        case onUpdateMalcolmAssociatedProfile:
                                            callback.onUpdateMalcolmAssociatedProfile(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3)
                                            );
                                            break;
                                        case onUpdateMalcolmProfileInfo:
                                            callback.onUpdateMalcolmProfileInfo();
                                            break;
                                        case onUpdateMalcolmProfileDataV2:
                                            callback.onUpdateMalcolmProfileDataV2(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3),
                                                    (Integer) args.getParam(4),
                                                    (Integer) args.getParam(5),
                                                    (Integer) args.getParam(5) > 0 ? (int[]) args.getParam(6) : null,
                                                    (Integer) args.getParam(5) > 0 ? (int[]) args.getParam(7) : null,
                                                    (Integer) args.getParam(5) > 0 ? (float[]) args.getParam(8) : null
                                            );
                                            break;
                                        case onUpdateMalcolmProfileNameData:
                                            callback.onUpdateMalcolmProfileNameData(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (byte[]) args.getParam(3),
                                                    (Boolean) args.getParam(4)
                                            );
                                            break;
                                        case onUpdateSelfFirmwareUpdate:
                                            callback.onUpdateSelfFirmwareUpdate((SelfFirmwareUpdate.OPERATIONS) args.getParam(0));
                                            break;
                                        case onUpdateAudioControlInfo:
                                            callback.onUpdateAudioControlInfo();
                                            break;
                                        case onUpdateAudioLevelRange:
                                            callback.onUpdateAudioLevelRange();
                                            break;
                                        case onSpotifyControlUpdate:
                                            callback.onSpotifyControlUpdate((SpotifyControl.OPERATIONS) args.getParam(0));
                                            break;
                                        case onDataStoreUpdate:
                                            callback.onDataStoreUpdate((DataStore.OPERATIONS) args.getParam(0));
                                            break;
                                        case onModifyMalcolmParamUpdate:
                                            callback.onModifyMalcolmParamUpdate(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onAdvanceSubFeatureUpdate:
                                            callback.onAdvanceSubFeatureUpdate();
                                            break;
                                        case onUpdateWifi:
                                            callback.onUpdateWifi();
                                            break;
                                        case onUpdateDeviceName:
                                            callback.onUpdateDeviceName((String) args.getParam(0));
                                            break;
                                        case onUpdateSubwooferSetup:
                                            callback.onUpdateSubwooferSetup();
                                            break;
                                        case onUpdateCalibration:
                                            callback.onUpdateCalibration(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onUpdateAddons:
                                            callback.onUpdateAddons(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    args.getParam(3)
                                            );
                                            break;
                                        case onUpdateAddonsPostData:
                                            callback.onUpdateAddonsPostData(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3),
                                                    (byte[]) args.getParam(4)
                                            );
                                            break;

                                        case onUpdateMuted:
                                            callback.onUpdateMuted(
                                                    (Integer) args.getParam(0)
                                            );
                                            break;
                                        case onLEDControlUpdate:
                                            callback.onUpdateLED(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3),
                                                    (Integer) args.getParam(4),
                                                    (int[]) args.getParam(5),
                                                    (String) args.getParam(6),
                                                    (int[]) args.getParam(7)
                                            );
                                            break;
                                        case onRelayMsgInformation:
                                            callback.onRelayMsgInformation();
                                            break;
                                        case onUpdateCrashInfo:
                                            callback.onUpdateCrashInfo(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (byte[]) args.getParam(2)
                                            );
                                            break;
                                        case onUpdateBatteryLevel:
                                            callback.onUpdateBatteryLevel(
                                                    (Integer) args.getParam(0)
                                            );
                                            break;
                                        case onUpdateBatteryStatus:
                                            callback.onUpdateBatteryStatus(
                                                    (Boolean) args.getParam(0),
                                                    (Boolean) args.getParam(1)
                                            );
                                            break;
                                        case onUpdateVolume:
                                            callback.onUpdateVolume(
                                                    (Integer) args.getParam(0),
                                                    (Float) args.getParam(1)
                                            );
                                            break;
                                        case onUpdateProgress:
                                            callback.onUpdateProgress(
                                                    (Boolean) args.getParam(0),
                                                    (Boolean) args.getParam(1),
                                                    (Integer) args.getParam(2)
                                            );
                                            break;
                                        case onDeviceConnectionStateChanged:
                                            callback.onDeviceConnectionStateChanged(
                                                    (String) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onDeviceConnected:
                                            callback.onDeviceConnected(
                                                    (String) args.getParam(0)
                                            );
                                            break;
                                        case onDeviceDisconnected:
                                            callback.onDeviceDisconnected(
                                                    (String) args.getParam(0)
                                            );
                                            break;
                                        case onDeviceChanged:
                                            callback.onDeviceChanged();
                                            break;
                                        case onFileTransferWithResumeSupportSendStatus:
                                            // Senders may omit the last two values. A null third
                                            // param reports both as 0.
                                            if(args.getParam(2)== null) {
                                                 callback.onFileTransferWithResumeSupportSendStatus(
                                                        (Integer) args.getParam(0),
                                                        (Integer) args.getParam(1),
                                                         0,
                                                         0
                                                );
                                            }else
                                            {
                                                callback.onFileTransferWithResumeSupportSendStatus(
                                                        (Integer) args.getParam(0),
                                                        (Integer) args.getParam(1),
                                                        (Integer) args.getParam(2),
                                                        (Integer) args.getParam(3)
                                                );
                                            }
                                            break;
                                        case onFileTransferWithResumeSupportReceiveStatus:
                                            callback.onFileTransferWithResumeSupportReceiveStatus(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (byte[]) args.getParam(2)
                                            );
                                            break;
                                        case onFileTransferWithResumeSupportResumeStatus:
                                            callback.onFileTransferWithResumeSupportResumeStatus(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2)
                                            );
                                            break;
                                        case onHeadsetConnectionStateChanged:
                                            callback.onHeadsetConnectionChanged(
                                                    (Integer) args.getParam(0)
                                            );
                                            break;
                                        case onConnectionModeCallback:
                                            callback.onConnectionModeCallback(
                                                    (Integer) args.getParam(0)
                                            );
                                            break;
                                        case onUpdateIndicationSupportList:
                                            callback.onUpdateIndicationSupportList();
                                            break;

                                        case onSXFIControlSupportedFeatureMode:
                                            callback.onUpdateSXFIControlSupportedFeatureMode(
                                                    (ArrayList) args.getParam(0)
                                            );
                                            break;

                                        case onSXFIControlActiveFeatureMode:
                                            callback.onUpdateSXFIControlActiveFeatureMode(
                                                    (String) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;

                                        case onSXFIControlSupportedModeChannel:
                                            // every callback gets the bitmask accumulated over the
                                            // reply's packets; a new query starts it again
                                            callback.onUpdateSXFIControlSupportedModeChannel(
                                                    supportedModeChannelBitmask
                                            );
                                            break;

                                        case onSXFIControlMultiModeRREnabled:
                                            callback.onUpdateSXFIControlMultiModeRREnabled(
                                                    (ArrayList) args.getParam(0)
                                            );
                                            break;
                                        case onSXFIControlActiveMultimodeRRChannel:
                                            callback.onUpdateSXFIControlActiveModeRRChannel(
                                                    (String) args.getParam(0)
                                            );
                                            break;

                                        case onSXFIControlCapabilitiesUpdate:
                                            callback.onUpdateSXFIControlCapabilities(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3),
                                                    (Integer) args.getParam(4),
                                                    (Integer) args.getParam(5)
                                            );
                                            break;
                                        // Unknown methods are ignored.
                                        default:
                                            break;
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        sIsRunningAppCallback = false;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * The flag is set before dispatch so a callback registering meanwhile is replayed the same
     * state.
     */
    private static void showProgress() {
        mIsShowingProgress = true;

        runAppCallback(ConsoleCallbackMethod.onUpdateProgress, new CallbackData()
                .addParam(true)
                .addParam(true)
                .addParam(50)
        );
    }

    private static void hideProgress() {
        mIsShowingProgress = false;

        runAppCallback(ConsoleCallbackMethod.onUpdateProgress, new CallbackData()
                .addParam(true)
                .addParam(false)
                .addParam(100)
        );
    }

    /**
     * The read is synchronized, but the field is public, so writes elsewhere need not take the
     * lock.
     */
    public static boolean isControlGranted() {
        synchronized (SbxSppCommandManager.class) {
            return sIsControlGranted;
        }
    }

    /**
     * Valid only when the stored device has an address equal to the handler's address, ignoring
     * case. Otherwise the device is marked first-time and dirty so the next connection starts
     * fresh.
     */
    public static boolean isValidConnection() {
        if (mDevice != null && mDevice.ADDRESS != null && mDevice.ADDRESS.equalsIgnoreCase(mHandlerDeviceAddress)) {
            return true;
        } else {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[checkConnectionValid] sbx device disconnected. D");
            if (mDevice != null) {
                mDevice.sIsFirstTimeConnect = true;
                mDevice.sIsDeviceDirty = true;
                mDevice.sIsProfileDirty = true;
            }
            return false;
        }
    }

    /**
     * Connected means the stored device address matches the handler's address (ignoring case), no
     * disconnect is pending without a later connect, and the socket reports connected.
     */
    public static boolean isConnected() {
        synchronized (SbxSppCommandManager.class) {
            String tempAddress = mDevice.ADDRESS;

            if (tempAddress != null && tempAddress.equalsIgnoreCase(mHandlerDeviceAddress)) {
                // a pending disconnect without a pending connect counts as disconnected
                if (mHandler.hasMessages(MSG_DISCONNECT) && !mHandler.hasMessages(MSG_CONNECT))
                    return false;

                if (mSocket != null &&  mSocket.isConnected())
                    return true;
            }
            return false;
        }
    }

    public static void connect(String address) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[connect] address " + address);
        connect(address, false);
    }

    /**
     * Types 2 and 100 are filtered by Bluetooth name and type 3 by Wi-Fi name. The filters check
     * the stored device's name and address, not the address argument. A rejected device records id
     * 0, which sticks only while the id is -1, and nothing is queued. With no handler the call
     * does nothing.
     */
    public static void connect(String address, boolean isConnectSilently) {
        synchronized (SbxSppCommandManager.class) {
            // sbx bluetooth filter
            if (mDevice.TYPE == 2) {
                if (mDevice.NAME == null || !isSbxBluetoothName(mDevice.NAME, mDevice.ADDRESS)) {
                    setDeviceId(0);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[connect] bluetooth name is not sbx.");
                    return;
                }
            }

            // sbx wifi filter
            if (mDevice.TYPE == 3) {
                if (mDevice.NAME == null || !isSbxWifiName(mDevice.NAME)) {
                    setDeviceId(0);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[connect] wifi name is not sbx.");
                    return;
                }
            }

            if (mDevice.TYPE == 100) {
                if (mDevice.NAME == null || !isSbxBluetoothName(mDevice.NAME, mDevice.ADDRESS)) {
                    setDeviceId(0);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[connect] bluetooth name is not sbx.");
                    return;
                }
            }

            // Pending connects, disconnects and code 6 are dropped, so only the newest connect
            // request survives. Any delayed disconnect from disconnect() is also cancelled.
            if (mHandler != null) {
                mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
                mHandler.removeMessages(MSG_DISCONNECT);
                mHandler.removeMessages(MSG_CONNECT);
                // A new address resets the id to -1 so that a later setDeviceId(0) can record it.
                // A null address keeps the old id but is still sent.
                if (address != null && !address.equalsIgnoreCase(mHandlerDeviceAddress)) {
                    mHandlerDeviceId = -1;
                }
                // Set before sending so the handler thread sees the flag for this request.
                mIsConnectSilently = isConnectSilently;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CONNECT, address));
            }
        }
    }

    /**
     * Only disconnects when no console callback is registered.
     */
    public static void disconnectOnIdle(int delayTime) {
        if (isConnectionIdle())
            disconnect(delayTime);
    }

    /**
     * A positive delay schedules message 2 after that many milliseconds, replacing any earlier
     * scheduled disconnect. A connect() before it fires cancels it. Zero or less clears every
     * request code and disconnects at once.
     */
    public static void disconnect(int delayTime) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
                mHandler.removeMessages(MSG_DISCONNECT);

                if (delayTime > 0)
                    mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT, delayTime);
                else {
                    for (int i = 0; i < MESSAGE_COUNT; i++) {
                        mHandler.removeMessages(i);
                    }

                    if (mHandlerDeviceType == 3 && mHandler != null) {
                        mHandler.removeMessages(MSG_GET_HW_BTN);
                        mHandler.removeMessages(MSG_GET_HW_BTN_SUPPORT);
                        mHandler.removeMessages(MSG_GET_HW_BTN_ENABLED);
                        mHandler.removeMessages(MSG_GET_ACTIVE_PRESET_VOICEFX);
                        mHandler.removeMessages(MSG_GET_ACTIVE_PRESET_MEGAPHONEFX);
                        mHandler.removeMessages(MSG_GET_VOICEFX_PREVIEW);
                        mHandler.removeMessages(MSG_GET_MEGAPHONEFX_PREVIEW);
                        mHandler.removeMessages(MSG_GET_SHORTCUT_PRESET_MEGAPHONEFX);
                        mHandler.removeMessages(MSG_GET_MEGAPHONE_REVERB_PROFILE);
                        mHandler.removeMessages(MSG_GET_VOICE_PROMPT);
                        mHandler.removeMessages(MSG_GET_AUDIO_CTRL_INFO);
                        mHandler.removeMessages(MSG_GET_AUDIO_LEVEL_RANGE);
                        mHandler.removeMessages(MSG_GET_AUDIO_LEVEL);
                        mHandler.removeMessages(MSG_GET_BATTERY_LEVEL_SUPPORT);
                        mHandler.removeMessages(MSG_GET_BATTERY_LEVEL);
                        mHandler.removeMessages(MSG_GET_BATTERY_STATUS_SUPPORT);
                        mHandler.removeMessages(MSG_GET_BATTERY_STATUS);
                        mHandler.removeMessages(MSG_FIRMWARE_INFO);
                        mHandler.removeMessages(MSG_GET_CALIBRATION_SUPPORT);
                        mHandler.removeMessages(MSG_SET_TIME);
                        mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
                        mHandler.removeMessages(MSG_GET_CALIBRATION_TONE_SUPPORT);
                        mHandler.removeMessages(MSG_GET_LEVEL);
                        mHandler.removeMessages(MSG_GET_DELAY);
                        mHandler.removeMessages(MSG_GET_FEATURE_CONTROL);
                        mHandler.removeMessages(MSG_GET_VOICE_PROMPT_SUPPORT);
                    }

                    mHandler.sendEmptyMessage(MSG_DISCONNECT);
                }
            }
        }
    }

    private static boolean isConnectionActive() {
        synchronized (SbxSppCommandManager.class) {
            synchronized (sAppCallbackList) {
                return !sAppCallbackList.isEmpty();
            }
        }
    }

    /**
     * Idle means no registered console callbacks. The class lock is taken before the list lock, in
     * the same order as everywhere else.
     */
    private static boolean isConnectionIdle() {
        synchronized (SbxSppCommandManager.class) {
            synchronized (sAppCallbackList) {
                return sAppCallbackList.isEmpty();
            }
        }
    }

    /**
     * A cached size of 16 or more, looked up by device name and version, is applied at once
     * through maxPlsCallback. mIsBlockCache is true only for the duration of that call. Otherwise
     * a single query (code 7) is put at the front of the queue, replacing any pending one.
     */
    public static void getDeviceMaxPayloadSize() {
        synchronized (SbxSppCommandManager.class) {
            int size = BtProtocolCacheUtils.getMaxPayloadSize(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
            if (size >= 16) {
                mIsBlockCache = true;
                maxPlsCallback(size);
                mIsBlockCache = false;
            } else {
                if (null != mHandler) {
                    mHandler.removeMessages(MSG_MAX_PAYLOAD_SIZE);
                    mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_MAX_PAYLOAD_SIZE, null));
                }
            }
        }
    }

    /**
     * Coalesces requests: any pending code 5 (and code 6) is dropped before the new one is posted,
     * optionally after a delay in milliseconds.
     */
    public static void getDeviceInfo(int delayTime) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
                mHandler.removeMessages(MSG_DEVICE_INFO);

                if (delayTime > 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_DEVICE_INFO, delayTime);

                } else {
                    mHandler.sendEmptyMessage(MSG_DEVICE_INFO);
                }
            }
        }
    }

    public static int getDeviceId() {
        synchronized (SbxSppCommandManager.class) {
            return mHandlerDeviceId;
        }
    }

    /**
     * An id of 0 is stored only when the current id is -1. For example, after connecting to a new
     * address the id is -1, so 0 is stored; a second setDeviceId(0) is then ignored, and 0 never
     * overwrites a known id like 12345. Any non-zero id is always stored.
     */
    public static void setDeviceId(int deviceId) {
        synchronized (SbxSppCommandManager.class) {
            if (deviceId == 0 && mHandlerDeviceId != -1) {
                Log.d("SbxAppLogic.SbxSppCommandManager", "[setDeviceId] " + deviceId + ", this is an unknown speaker.");
                return;
            }

            mHandlerDeviceId = deviceId;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[setDeviceId] deviceId " + deviceId);
        }
    }

    /**
     * Ids 1 to 12857 count as old. 0 and -1 do not.
     */
    public static boolean isOldSbxDevice() {
        synchronized (SbxSppCommandManager.class) {
            return mHandlerDeviceId > 0 && mHandlerDeviceId < 12858;
        }
    }

    /**
     * These three lookups require mDeviceManager to be set first, since it starts as null.
     */
    public static boolean isSbxDeviceId(final int deviceId) {
        return mDeviceManager.getAppConfig().isSupportedDeviceId(deviceId);
    }

    public static boolean isSbxBluetoothName(final String deviceName, String address) {
        return mDeviceManager.getAppConfig().isSupportedBluetoothName(deviceName, address);
    }

    public static boolean isSbxWifiName(final String deviceName) {
        return mDeviceManager.getAppConfig().isSupportedWifiName(deviceName);
    }

    /**
     * The caller's type is the message code. Any earlier pending message of that type is dropped,
     * and the new one goes to the front of the queue, so only the latest value is sent and it runs
     * ahead of queued work. If the size query below is needed, it is also posted at the front
     * after this one, so it runs before the parameter. A size of exactly 16 passes the cache check
     * in getDeviceMaxPayloadSize but still triggers this lookup on every call.
     */
    public static void setMalcolmParam(int type, final Object param) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                mHandler.removeMessages(type);
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(type, param));

                if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
    }
    /**
     * Posted with code 194 at the back of the queue and never coalesced, so every call is
     * delivered.
     */
    public static void setMalcolmParam(int[] effect, int[] reverb, float[] balance){
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                Object[] param;
                param = new Object[3];
                param[0] = effect;
                param[1] = reverb;
                param[2] = balance;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_SPEAKER_MALCOLM_PARAM_V2, param));
            }
        }

    }
    /**
     * param1 is the message code, and only param2 to param4 travel in the payload. A pending
     * message with the same code is replaced.
     */
    public static void getMalcolmParam(int param1, int param2, int[] param3, int[] param4) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                Object[] param;
                param = new Object[3];
                param[0] = param2;
                param[1] = param3;
                param[2] = param4;
                mHandler.removeMessages(param1);
                mHandler.sendMessage(mHandler.obtainMessage(param1, param));
            }
        }
    }
    /**
     * All three values travel in the payload of code 122, and a pending code 122 is replaced.
     */
    public static void getMalcolmProfileInfo(int param1, int param2, int param3) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                Object[] param;
                param = new Object[3];
                param[0] = param1;
                param[1] = param2;
                param[2] = param3;
                mHandler.removeMessages(MSG_GET_SPEAKER_SOUNDPROFILE_INFO);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPEAKER_SOUNDPROFILE_INFO, param));
            }
        }
    }

    public static synchronized void setMalcolmProfileInfo(int deviceId, int flags, int defVol, int profileCount, int id, int configId) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, flags, defVol, profileCount, id, configId };
            // Removing the pending 121 first collapses rapid calls to the last one, which then
            // goes ahead of everything already queued.
            mHandler.removeMessages(MSG_SET_SPEAKER_SOUNDPROFILE_INFO);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_SPEAKER_SOUNDPROFILE_INFO, object));

            // query the device's max payload size when it is pending or still unknown
            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getMalcolmProfileData(int deviceId, int type, int start, int len) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type, start, len };
            // Nothing is removed, so requests for different start/len ranges each stay queued.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPEAKER_SOUNDPROFILE_DATA, object));
        }
    }

    public static synchronized void setMalcolmProfileName(boolean isApply, int group, int id, int type, byte[] data) {
        if (mHandler != null) {
            Object[] object = new Object[] { isApply, group, id, type, data };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_SPEAKER_SOUNDPROFILE_NAMEDATA, object));
        }
    }

    public static synchronized void getMalcolmProfileName(boolean isDefineName, int group, int id) {
        if (mHandler != null) {
            Object[] object = new Object[] { isDefineName, group, id };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPEAKER_SOUNDPROFILE_NAMEDATA, object));
        }
    }

    public static synchronized void setMalcolmProfileData(int group, int id, int subFeature, int effect, int mask, int usageMask, int len, int[] configValueList, int[] moreConfigValueList, float[] coefficientList) {
        // On AVENGER every profile write queues behind earlier ones and none are dropped, so
        // writes reach the device in call order. Other devices keep only the latest write and send
        // it ahead of queued work.
        if (DeviceUtils.isAVENGER(mHandlerDeviceName)) {
            if (mHandler != null) {
                Object[] object = new Object[] { group, id, subFeature, effect, mask, usageMask, len, configValueList, moreConfigValueList, coefficientList };
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_SPEAKER_SOUNDPROFILE_DATA, object));

                if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
        else {
            if (mHandler != null) {
                Object[] object = new Object[] { group, id, subFeature, effect, mask, usageMask, len, configValueList, moreConfigValueList, coefficientList };
                mHandler.removeMessages(MSG_SET_SPEAKER_SOUNDPROFILE_DATA);
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_SPEAKER_SOUNDPROFILE_DATA, object));

                if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
    }

    public static synchronized void getMalcolmSubfeatureSupport() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_MALCOLM_SUBFEATURE_SUPPORT);
            mHandler.sendEmptyMessage(MSG_GET_MALCOLM_SUBFEATURE_SUPPORT);
        }
    }

    /**
     * Only the latest active-profile change is kept, and it is sent first.
     */
    public static synchronized void setActiveMalcolmProfile(int group, int id, int type) {
        if (mHandler != null) {
            Object[] object = new Object[] { group, id, type };
            mHandler.removeMessages(MSG_SET_SPEAKER_ACTIVE_MALCOLM_PROFILE);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_SPEAKER_ACTIVE_MALCOLM_PROFILE, object));

            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getActiveMalcolmProfile(int group, int id) {
        if (mHandler != null) {
            Object[] object = new Object[] { group, id };
            mHandler.removeMessages(MSG_GET_SPEAKER_ACTIVE_MALCOLM_PROFILE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPEAKER_ACTIVE_MALCOLM_PROFILE, object));
        }
    }

    /**
     * Association requests are never removed, so each call reaches the handler.
     */
    public static synchronized void getMalcolmProfileAssociation(int deviceId, int type, int infoType) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type, infoType };
            mHandler.sendMessage(mHandler.obtainMessage(215, object));

            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void setMalcolmProfileAssociation(int deviceId, int type, int infoType, int byteNum, int txPowerMode) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type, infoType, byteNum, txPowerMode };
            mHandler.sendMessage(mHandler.obtainMessage(216, object));

            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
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
            mHandler.removeMessages(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SAVE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SAVE, object));
        }

    }

    public static synchronized void restore(int index, int id) {
        if (mHandler != null) {
            Object[] object = new Object[] { index, id };
            mHandler.removeMessages(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_RESTORE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_RESTORE, object));
        }
    }


    public static synchronized void restoreWithTarget(int index, int id, int target) {
        if (mHandler != null) {
            Object[] object = new Object[] { index, id, target };
            mHandler.removeMessages(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_RESTORE_TARGET);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_RESTORE_TARGET, object));
        }
    }

    public static synchronized void copy(int originIndex, int originId, int targetId) {
        if (mHandler != null) {
            Object[] object = new Object[] { originIndex, originId, targetId };
            mHandler.removeMessages(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_COPY);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_COPY, object));
        }
    }

    public static synchronized void swap(int originIndex, int originId, int targetId) {
        if (mHandler != null) {
            Object[] object = new Object[] { originIndex, originId, targetId };
            mHandler.removeMessages(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SWAP);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SWAP, object));
        }
    }

    public static synchronized void setEnable(int deviceId, int type, int isEnable) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type, isEnable };

            // On AVENGER every enable change is kept; elsewhere a newer change replaces a pending
            // one.
            if (!DeviceUtils.isAVENGER(mHandlerDeviceName)) {
                mHandler.removeMessages(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SET_ENABLE);
            }

            mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SET_ENABLE, object));
        }
    }

    public static synchronized void getEnable(int deviceId, int type) {
        if (mHandler != null) {
            Object[] object = new Object[] { deviceId, type };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_GET_ENABLE, object));
        }
    }

    public static synchronized void setButtonState(int value, boolean enable) {

        if (mHandler != null) {
            // No pending 25 is removed, so every call is kept. Because each call goes to the
            // front, calls made in one burst before the handler runs execute newest first.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_HW_BTN, value, enable ? 1 : 0));

            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getButtonStates() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_HW_BTN);
            // getButtonStates and setSingleStateButton post the same message 23, and both remove
            // any pending one, so either call cancels a pending request from the other. This one
            // goes to the front, setSingleStateButton to the back.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GET_HW_BTN));

            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getHardwareButtonSupportedOptions(int buttonId, int buttonMapLength) {
        if (mHandler != null) {
            Object[] object = new Object[] { buttonId, buttonMapLength };
            // Like setButtonState, this posts to the front without removal, so queued calls run
            // newest first.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GET_HW_BTN_SUPPORTED_OPTION, object));

            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void setEnabledStateOptions(int enabledStateOptions, int buttonMap, int buttonMapLength) {
        if (mHandler != null) {
            Object[] object = new Object[] { enabledStateOptions, buttonMap, buttonMapLength };
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_HW_BTN_ENABLED_STATE_OPTION, object));

            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void getEnabledStateOptions(int buttonMap, int buttonMapLength) {
        if (mHandler != null) {
            Object[] object = new Object[] { buttonMap, buttonMapLength };
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GET_HW_BTN_ENABLED_STATE_OPTION, object));

            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                getDeviceMaxPayloadSize();
            }
        }
    }

    public static synchronized void setSingleStateButton() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_HW_BTN);
            mHandler.sendEmptyMessage(MSG_GET_HW_BTN);
        }
    }

    public static synchronized void setAudioMute(int type, int mode, boolean isMute) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SET_AUDIOMUTE);
            // The mute flag is sent as 1 or 0.
            Object[] object = new Object[] { type, mode, isMute == true ? 1 : 0 };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_AUDIOMUTE, object));
        }
    }

    public static synchronized void getAudioMute(int type, int mode) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_AUDIOMUTE);
            Object[] object = new Object[] { type, mode };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIOMUTE, object));
        }
    }

    public static synchronized void getAudioControlInfo() {
        // The branch below treats any negative value as missing, and one missing value is enough
        // to query the device for all of them.
        int speakerLevelIndex = BtProtocolCacheUtils.getSpeakerLevelIndex(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int speakerLevelInDb = BtProtocolCacheUtils.getSpeakerLevelInDb(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int subwooferLevelIndex = BtProtocolCacheUtils.getSubwooferLevelIndex(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int subwooferLevelInDb = BtProtocolCacheUtils.getSubwooferLevelInDb(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
        int headphoneLevelIndex = BtProtocolCacheUtils.getLevelIndex(mAppContext, "HeadphoneLevelIndex", mHandlerDeviceName, mHandlerDeviceVer);
        int headphoneLevelInDb = BtProtocolCacheUtils.getLevelInDb(mAppContext, "HeadphoneLevelInDb", mHandlerDeviceName, mHandlerDeviceVer);
        int micLevelIndex = BtProtocolCacheUtils.getLevelIndex(mAppContext, "MicInputLevelIndex", mHandlerDeviceName, mHandlerDeviceVer);
        int micLevelInDb = BtProtocolCacheUtils.getLevelInDb(mAppContext, "MicInputLevelInDb", mHandlerDeviceName, mHandlerDeviceVer);

        Log.d("SbxAppLogic.SbxSppCommandManager", "[value1]  " + speakerLevelIndex);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value2]  " + speakerLevelInDb);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value3]  " + subwooferLevelIndex);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value4]  " + subwooferLevelInDb);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value5]  " + headphoneLevelIndex);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value6]  " + headphoneLevelInDb);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value7]  " + micLevelIndex);
        Log.d("SbxAppLogic.SbxSppCommandManager", "[value8]  " + micLevelInDb);

        // use cached values when all of them are available, otherwise query the device
        if (speakerLevelIndex >= 0 && speakerLevelInDb >= 0 && subwooferLevelIndex >= 0
                && subwooferLevelInDb >= 0 && headphoneLevelIndex >= 0 && headphoneLevelInDb >= 0
                && micLevelIndex >= 0 && micLevelInDb >= 0) {
            // mIsBlockCache is true only while the cached values are replayed through the
            // callbacks and is cleared right after.
            mIsBlockCache = true;

            // Cached dB flags are ints; any non-zero value means the level is in dB.
            audioCtrlWithTypeCallback(speakerLevelIndex, speakerLevelInDb != 0, AudioControlInformation.AUDIO_CTRL_TYPE.SPEAKER_LEVEL.getValue());
            audioCtrlWithTypeCallback(subwooferLevelIndex, subwooferLevelInDb != 0, AudioControlInformation.AUDIO_CTRL_TYPE.SUBWOOFER_LEVEL.getValue());
            audioCtrlWithTypeCallback(headphoneLevelIndex, headphoneLevelInDb != 0, AudioControlInformation.AUDIO_CTRL_TYPE.HEADPHONE_LEVEL.getValue());
            audioCtrlWithTypeCallback(micLevelIndex, micLevelInDb != 0, AudioControlInformation.AUDIO_CTRL_TYPE.MIC_INPUT_LEVEL.getValue());

            mIsBlockCache = false;
        }
        else if (mHandler != null) {
            // With mHandler null and an incomplete cache, this call does nothing.
            mHandler.removeMessages(MSG_GET_AUDIO_CTRL_INFO);
            mHandler.sendEmptyMessage(MSG_GET_AUDIO_CTRL_INFO);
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

                        // Like headphone and mic, the speaker level goes out at its stored index.
                        msg = mHandler.obtainMessage(MSG_SET_AUDIO_LEVEL, new Object[] { sSpeakerLevelIndex, (float) volLevel });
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

                        msg = mHandler.obtainMessage(MSG_SET_AUDIO_LEVEL, new Object[] { sHeadphoneLevelIndex, (float) volLevel });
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

                        msg = mHandler.obtainMessage(MSG_SET_AUDIO_LEVEL, new Object[] { sMicInputLevelIndex, (float) volLevel });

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
                mHandler.removeMessages(MSG_SET_AUDIO_LEVEL);

                mHandler.sendMessageAtFrontOfQueue(msg);

                if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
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
                        msg = mHandler.obtainMessage(MSG_SET_AUDIO_LEVEL, new Object[] { sSubwooferLevelIndex, value });

                        if (mDevice != null) {
                            mDevice.SUBWOOFER_LEVEL = value;
                        }
                        break;
                    }

                    default:
                        return;
                }

                mHandler.removeMessages(MSG_SET_AUDIO_LEVEL);
                mHandler.sendMessageAtFrontOfQueue(msg);

                if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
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

    /**
     * Returns the level to show after one step down. A call that sends nothing returns levelIndex
     * unchanged: a level kept in dB, an unknown type, or a result below the minimum. Example, not
     * AVATAR, discrete range 0..30 with step 2: level 10 sends 8 and returns 8, while level 1
     * would give -1, so it sends nothing and returns 1.
     */
    public synchronized static int decreaseVolume(int type,
                                                  int levelIndex) {
        int volLevel = 0;
        int newLevel = 0;
        int minRange = 0;
        int maxRange = 0;
        int stepRange = 0;

        Log.d("SbxAppLogic.SbxSppCommandManager", "decreaseVolume "
                + " type : " + type
                + " curLevel : " + levelIndex);
        switch (type) {
            case 1: // speaker
                if ( sSpeakerLevelInDb )
                    return levelIndex;
                volLevel = levelIndex;
                minRange = sSpeakerLevelDiscreteMin;
                maxRange = sSpeakerLevelDiscreteMax;
                stepRange = sSpeakerLevelDiscreteStep;

                if (DeviceUtils.isAVATAR(mHandlerDeviceName)) // avatar
                {
                    volLevel = CtUtilityMath.getValueInRange( levelIndex, 0, 100, minRange, maxRange, stepRange );
                }
                volLevel -= stepRange;
                if ( volLevel < minRange ) {
                    Log.w("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - Volume level already min!");
                    return levelIndex;  // return current at min range
                }

                newLevel = volLevel;
                if ( DeviceUtils.isAVATAR(mHandlerDeviceName) ) // avatar
                    newLevel = CtUtilityMath.getValueInRange( volLevel, minRange, maxRange, 0, 100, 1 );

                Log.d("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - minRange: " + minRange +
                        " maxRange: " + maxRange + " stepRange: " + stepRange );
                Log.d("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - curLevel: " + levelIndex +
                        " + newLevel: " + newLevel + " + volLevel: " + volLevel);

                setVolume(type, newLevel);
                break;

            case 2: // headphone
                if ( sHeadphoneInputLevelInDb )
                    return levelIndex;
                volLevel = levelIndex;
                minRange = sHeadphoneLevelDiscreteMin;
                maxRange = sHeadphoneLevelDiscreteMax;
                stepRange = sHeadphoneLevelDiscreteStep;

                if ( DeviceUtils.isAVATAR(mHandlerDeviceName) ) // avatar
                {
                    volLevel = CtUtilityMath.getValueInRange( levelIndex, 0, 100, minRange, maxRange, stepRange );
                }
                volLevel -= stepRange;
                if ( volLevel < minRange ) {
                    Log.w("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - Volume level already min!");
                    return levelIndex;  // return current at min range
                }

                newLevel = volLevel;
                if ( DeviceUtils.isAVATAR(mHandlerDeviceName) ) // avatar
                    newLevel = CtUtilityMath.getValueInRange( volLevel, minRange, maxRange, 0, 100, 1 );

                Log.d("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - minRange: " + minRange +
                        " maxRange: " + maxRange + " stepRange: " + stepRange );
                Log.d("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - curLevel: " + levelIndex +
                        " + newLevel: " + newLevel + " + volLevel: " + volLevel);

                setVolume(type, newLevel);
                break;

            default:
                return levelIndex;
        }
        return newLevel;
    }

    /**
     * Replies through message 70 with the cached level in arg1. A negative cached level means
     * unknown and is sent as 0. Types other than 1, 2, 3 and 13 send nothing.
     */
    public synchronized static void getVolume(int type) {
        Message msg = null;
        if ( mHandler != null ) {
            msg = mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL, 0, 0);

            switch ( type ) {
                case 1: // speaker
                    if (sSpeakerLevelIndex >= 0) {
                        msg = mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL, sSpeakerLevelIndex, 0);
                    }
                    break;

                case 3: // mic input
                    if ( sMicInputLevelIndex >= 0 ) {
                        msg = mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL, sMicInputLevelIndex, 0);
                    }
                    break;

                case 13: // subwoofer
                    if ( sSubwooferLevelIndex >= 0 ) {
                        msg = mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL, sSubwooferLevelIndex, 0);
                    }
                    break;

                case 2: // headphone
                    if ( sHeadphoneLevelIndex >= 0 ) {
                        msg = mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL, sHeadphoneLevelIndex, 0);
                    }
                    break;

                default:
                    return;
            }

            mHandler.sendMessage(msg);
        }
    }

    /**
     * The settings value is used as the message code itself, with type in arg1.
     */
    public synchronized static void setSpeakerSetting(int settings, int type)
    {
        if ( mHandler != null ) {
            mHandler.removeMessages( settings );
            mHandler.sendMessage( mHandler.obtainMessage(settings, type, 0) );
        }
    }

    public synchronized static void getBatteryInfo( boolean getBatteryLevel ) {
        if ( mHandler != null ) {
            sBatteryMax = BtProtocolCacheUtils.getBatteryLevelSupport( mAppContext, "BatteryLevelMax", mHandlerDeviceName, mHandlerDeviceVer );
            sBatteryMin = BtProtocolCacheUtils.getBatteryLevelSupport( mAppContext, "BatteryLevelMin", mHandlerDeviceName, mHandlerDeviceVer );
            sBatteryStep = BtProtocolCacheUtils.getBatteryLevelSupport( mAppContext, "BatteryLevelStep", mHandlerDeviceName, mHandlerDeviceVer );

            Log.d("SbxAppLogic.SbxSppCommandManager", "[getBatteryInfo] sBatteryMax " + sBatteryMax);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[getBatteryInfo] sBatteryMin " + sBatteryMin);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[getBatteryInfo] sBatteryStep " + sBatteryStep);

            mHandler.removeMessages( MSG_GET_BATTERY_LEVEL_SUPPORT );
            mHandler.removeMessages( MSG_GET_BATTERY_LEVEL );
            mHandler.removeMessages( MSG_GET_BATTERY_STATUS_SUPPORT );
            mHandler.removeMessages( MSG_GET_BATTERY_STATUS );

            // Negative cached limits mean the device's battery level support is not cached yet, so
            // it is queried first. Message 18 is always queued, and 20 only when the caller wants
            // the level itself.
            if ( sBatteryMax < 0 || sBatteryMin < 0 ) {
                // Not cached. Exec need Battery level support.
                mHandler.sendEmptyMessage( MSG_GET_BATTERY_LEVEL_SUPPORT );
            }

            mHandler.sendEmptyMessage( MSG_GET_BATTERY_LEVEL );

            if ( getBatteryLevel ) {
                mHandler.sendEmptyMessage( MSG_GET_BATTERY_STATUS );
            }

            // Moves a pending message 2 to the tail, so it runs after the battery requests just
            // queued. This happens only when no message 1 is waiting.
            if ( mHandler.hasMessages( MSG_DISCONNECT ) &&
                 !mHandler.hasMessages( MSG_CONNECT ) ) {
                mHandler.removeMessages( MSG_DISCONNECT );
                mHandler.sendEmptyMessage( MSG_DISCONNECT );
            }
        }
    }

    public synchronized static void getFirmwareInfo( boolean bForceUpdate )
    {
        // A forced update first hands the cached version string to devicefwStringCallback, with
        // mIsBlockCache true only for that call. It then queues one message 32 per firmware index
        // from 0 to sFirmwareNum - 1. If sFirmwareNum is 0 or less, nothing is queued there. These
        // messages are not deduplicated.
        if ( bForceUpdate ) {
            // Get from cache.
            String str = BtProtocolCacheUtils.getFirmwareVersionString( mAppContext, mHandlerDeviceName, mHandlerDeviceVer );

            if ( str != null ) {
                mIsBlockCache = true;
                devicefwStringCallback(str);
                mIsBlockCache = false;
            }

            for ( int i=0; i<sFirmwareNum; i++ ) {
                if ( i==0 ) {
                    if ( mHandler != null ) {
                        Message msg = mHandler.obtainMessage(MSG_FIRMWARE_INFO,
                                0, 0);
                        mHandler.sendMessage(msg);
                    }
                }
                else
                {
                    if ( mHandler != null ) {
                        Message msg = mHandler.obtainMessage(MSG_FIRMWARE_INFO,
                                i, 0);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            if ( mHandler != null ) {
                Message msg = mHandler.obtainMessage(MSG_FIRMWARE_INFO,
                        0, 0);
                mHandler.sendMessage(msg);
            }
        }
    }

    public synchronized static void checkNewFirmwareInBackground(Context context)
    {

    }

    /**
     * Starting a new transfer cancels one still running. That cancel posts message 38 and closes
     * FileSender before the new message 36 is queued. Progress is reset to 0 and the running flag
     * set before sending.
     */
    public synchronized static void sendFirmware(String fileName)
    {
        if ( sSendFileRunning ) {
            sendFirmwareCancel();
        }
        if ( mHandler != null ) {
            mHandler.removeMessages(MSG_SENDFILE_SETSIZE);
            Message msg = mHandler.obtainMessage(MSG_SENDFILE_SETSIZE,
                    fileName);
            msg.arg1 = 1;
            sSendFilePercent = 0;
            sSendFileRunning = true;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Drops every queued transfer message and posts a single 38. The running flag is cleared only
     * when a handler exists.
     */
    public synchronized static void sendFirmwareCancel()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages(MSG_SENDFILE_SETSIZE);
            mHandler.removeMessages(MSG_SENDFILE_DATA);
            mHandler.removeMessages(MSG_SENDFILE_CANCEL);
            mHandler.sendEmptyMessage(MSG_SENDFILE_CANCEL);
            SbxSppCommandManager.FileSender.close();
            sSendFileRunning = false;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[sendFirmwareCancel] cancel.");
        }
    }

    public synchronized static void getSpeakerAddonsList()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_SPKADDONS_LIST );
            Message msg = mHandler.obtainMessage(MSG_GET_SPKADDONS_LIST, null);

            mHandler.sendMessageAtFrontOfQueue(msg);

            // Requeues a pending status request at the front. Because front insertions stack, it
            // now runs before the list request queued just above.
            if ( mHandler.hasMessages(MSG_GET_SPKADDONS_STATUS) ) {
                mHandler.removeMessages( MSG_GET_SPKADDONS_STATUS );
                msg = mHandler.obtainMessage(MSG_GET_SPKADDONS_STATUS, null);
                mHandler.sendMessageAtFrontOfQueue(msg);
            }

            // Also asks for the payload size again when a message 7 is already pending or the
            // known size is 16 or less. The same check follows the device mode requests below.
            if ( mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || // short cut
                 sMaxPayloadSize <= 16 ) {
                SbxSppCommandManager.getDeviceMaxPayloadSize();
            }
        }
    }

    public synchronized static void getSpeakerAddons(int ops,
                                                     int index,
                                                     int packetsToSend)
    {
        Message msg = null;
        int operation = ops;
        int args1 = index;
        int args2 = packetsToSend;

        // Only the packed-file operation is guarded by sCopyAddOnsRunning, and only that path
        // resets the shared progress fields. Other operations are queued every time.
        if ( operation == SpeakerAddons.TYPES.PACKED_FILE.getValue() ) {
            if (sCopyAddOnsRunning) {
                Log.d("SbxAppLogic.SbxSppCommandManager", "[getSpeakerAddons] still in progress. ignore...");
                return;
            }

            if ( mHandler != null ) {
                int[] params = new int[3];
                params[0] = operation;
                params[1] = args1;
                params[2] = args2;
                msg = mHandler.obtainMessage(MSG_GET_SPKADDONS, params);
                if ( mHandler.hasMessages(MSG_GET_SPKADDONS, params) )
                    mHandler.removeMessages(MSG_GET_SPKADDONS);

                sCopyAddOnsRunning = true;
                SpeakerAddons.PROGRESS_PERCENT = 0.0f;
                SpeakerAddons.PROGRESS_FILESIZE = 0;

                mHandler.sendMessage(msg);
            }
        }
        else {
            if ( mHandler != null ) {
                int[] params = new int[3];
                params[0] = operation;
                params[1] = args1;
                params[2] = args2;
                msg = mHandler.obtainMessage(MSG_GET_SPKADDONS, params);
                if ( mHandler.hasMessages(MSG_GET_SPKADDONS, params) )
                    mHandler.removeMessages(MSG_GET_SPKADDONS);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Only clears the flag so a new packed-file copy can start; no message is sent to the handler.
     */
    public synchronized static void getSpeakerAddonsCancel()
    {
        sCopyAddOnsRunning = false;
        Log.d("SbxAppLogic.SbxSppCommandManager", "[getSpeakerAddonsCancel] cancel.");
    }

    /**
     * Ignored while an install is running. The flag is set here and cleared by
     * installSpeakerAddonsCancel or elsewhere. arg1 is 1 for install and the cancel uses 3.
     */
    public synchronized static void installSpeakerAddons(int index,
                                                         String fileName)
    {
        if ( sInstallAddOnsRunning ) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[installSpeakerAddons] still in progress. ignore...");
            return;
        }

        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_INSTALL_SPKADDONS );
            SpeakerAddons obj = new SpeakerAddons( index, fileName );

            Message msg = mHandler.obtainMessage(MSG_INSTALL_SPKADDONS,
                    1,
                    index, obj);

            sInstallAddOnsRunning = true;
            SpeakerAddons.PROGRESS_PERCENT = 0.0f;
            SpeakerAddons.PROGRESS_FILESIZE = 0;
            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void installSpeakerAddonsCancel()
    {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_INSTALL_SPKADDONS);
            Message msg = mHandler.obtainMessage(MSG_INSTALL_SPKADDONS,
                    3,
                    0);
            mHandler.sendMessage(msg);
            sInstallAddOnsRunning = false;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[installSpeakerAddonsCancel] cancel.");
        }
    }

    public synchronized static void uninstallSpeakerAddons(
            ArrayList<SpeakerAddons> anc)
    {
        if (sUnInstallAddOnsRunning) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[uninstallSpeakerAddons] still in progress. ignore...");
            return;
        }

        if ( mHandler != null ) {
            mHandler.removeMessages(MSG_UNINSTALL_SPKADDONS);

            // A shallow copy, so later changes to the caller's list do not alter the queued
            // request; the SpeakerAddons elements are still shared. A null list throws only when a
            // handler exists.
            Message msg = mHandler.obtainMessage(MSG_UNINSTALL_SPKADDONS, anc.clone());
            sUnInstallAddOnsRunning = true;

            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void reorderSpeakerAddons(ArrayList<SpeakerAddons> anc)
    {
        if ( mHandler != null ) {
            mHandler.removeMessages(MSG_REORDER_SPKADDONS);

            Message msg = mHandler.obtainMessage(MSG_REORDER_SPKADDONS, anc.clone());

            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void getSpeakerAddonsMemInfo()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages(MSG_GET_SPKADDONS_MEM_INFO);
            mHandler.sendEmptyMessage(MSG_GET_SPKADDONS_MEM_INFO);
        }
    }

    /**
     * Chunks are never deduplicated, so each one is queued in call order. The buffer is copied so
     * the caller can reuse it right away.
     */
    public synchronized static void postSpeakerAddonData(
            int id,
            int chunkOffset,
            int bytesSent,
            byte[] data)
    {
        if ( mHandler != null ) {
            Message msg = null;
            Object[] params = {id, chunkOffset, bytesSent, data.clone()};
            msg = mHandler.obtainMessage(MSG_POST_SPKADDONS_DATA, params);
            mHandler.sendMessage(msg);
        }
    }
	
	 /**
	  * Not synchronized, so other command methods are not blocked while this polls for up to
	  * timeout ms. It checks every 200 ms, which rounds the wait up: timeout 500 allows three
	  * sleeps, about 600 ms. A timeout of zero or less skips the wait. Chunks still queued after
	  * the wait, or after an interrupt, are discarded.
	  */
	 public static void clearSpeakerAddonData(int timeout) {
        while ( mHandler != null && mHandler.hasMessages( MSG_POST_SPKADDONS_DATA ) &&
                timeout > 0 ) {
            timeout -= 200;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }

        if ( mHandler != null )
            mHandler.removeMessages( MSG_POST_SPKADDONS_DATA );
        Log.d( "SbxAppLogic.SbxSppCommandManager", "[clearSpeakerAddonData] post addons data cleared.");
    }

    public synchronized static void getActiveSpeakerAddons() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_ACTIVE_SPKADDONS );
            mHandler.sendEmptyMessage( MSG_GET_ACTIVE_SPKADDONS );
        }
    }

    public synchronized static void setActiveSpeakerAddons( int index) {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_SET_ACTIVE_SPKADDONS );

            Message msg = mHandler.obtainMessage(MSG_SET_ACTIVE_SPKADDONS, index, 0);
            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void getSpeakerAddonsStatus()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_SPKADDONS_STATUS );
            mHandler.sendEmptyMessage(MSG_GET_SPKADDONS_STATUS);
        }
    }

    /**
     * Returns true only when the request was queued. It goes to the front of the queue so it runs
     * before pending commands.
     */
    public synchronized static boolean getDeviceMode() {
        boolean ret = false;

        if (mHandler != null) {
            mHandler.removeMessages( MSG_GET_DEVICE_MODE );
            Message msg = mHandler.obtainMessage(MSG_GET_DEVICE_MODE, null);

            mHandler.sendMessageAtFrontOfQueue( msg );

            // short cut
            if ( mHandler.hasMessages( MSG_MAX_PAYLOAD_SIZE ) ||
                 sMaxPayloadSize <= 16 ) {

                SbxSppCommandManager.getDeviceMaxPayloadSize();
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Queued 1000 ms later. Each call restarts that delay, so a burst of calls yields one request.
     */
    public synchronized static boolean getDeviceModeAvailability() {
        boolean retval = false;
        if ( mHandler != null ) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[getDeviceModeAvailability]");
            mHandler.removeMessages( MSG_GET_DEVICE_MODE_AVAILABILITY );
            mHandler.sendEmptyMessageDelayed( MSG_GET_DEVICE_MODE_AVAILABILITY, 1000 );
            retval = true;
        }
        return retval;
    }

    /**
     * Mode goes in arg1 and lightsoff in arg2. Sent at the front of the queue.
     */
    public synchronized static void setDeviceMode(int mode,
                                                  int lightsoff) {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_SET_DEVICE_MODE );
            Message msg = mHandler.obtainMessage(MSG_SET_DEVICE_MODE, mode, lightsoff);

            mHandler.sendMessageAtFrontOfQueue(msg);

            // short cut
            if ( mHandler.hasMessages( MSG_MAX_PAYLOAD_SIZE ) ||
                 sMaxPayloadSize <= 16 ) {

                SbxSppCommandManager.getDeviceMaxPayloadSize();
            }
        }
    }

    public synchronized static void getDeviceModeSupport()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_DEVICE_MODE_SUPPORT );
            Message msg = mHandler.obtainMessage(MSG_GET_DEVICE_MODE_SUPPORT, null);

            mHandler.sendMessageAtFrontOfQueue(msg);

            // short cut
            if ( mHandler.hasMessages( MSG_MAX_PAYLOAD_SIZE ) ||
                 sMaxPayloadSize <= 16 ) {

                SbxSppCommandManager.getDeviceMaxPayloadSize();
            }
        }
    }

    /**
     * Not synchronized, unlike the other commands.
     */
    public static void getHeadsetConnectionState() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_HEADSET_CONNECTION_INFO );
            Message msg = mHandler.obtainMessage(MSG_HEADSET_CONNECTION_INFO);

            mHandler.sendMessage( msg );
        }
    }

    /**
     * Not deduplicated; each call queues its own request with mode in arg1 and min in arg2.
     */
    public synchronized static void getDeviceModeCustomNameSupport(int mode, int min) {
        if ( mHandler != null ) {
            Message msg = mHandler.obtainMessage(MSG_GET_DEVICE_MODE_CUSTOME_NAME_SUPPORT, mode, min);
            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void getDeviceModeCustomName(int mode, int min) {
        if ( mHandler != null ) {
            Message msg = mHandler.obtainMessage(MSG_GET_DEVICE_MODE_CUSTOME_NAME, mode, min);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The name is the message object; mode and min go in arg1 and arg2.
     */
    public synchronized static void setDeviceModeCustomName(int mode, int min, String str) {
        if ( mHandler != null ) {
            Message msg = mHandler.obtainMessage(MSG_SET_DEVICE_MODE_CUSTOM_NAME,
                    str);
            msg.arg1 = mode;
            msg.arg2 = min;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * While sIsGetSDCardPlaybackFolderName is true, no request is queued and false is returned.
     * The same pattern applies to the other SD card getters that return boolean.
     */
    public synchronized static boolean getSDCardPlaybackFolderName() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardPlaybackFolderName ) {
                mHandler.removeMessages( MSG_GET_SDCARD_PLAYBACK_FOLDER_NAME );
                mHandler.sendEmptyMessage( MSG_GET_SDCARD_PLAYBACK_FOLDER_NAME );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static boolean getSDCardPlaybackFileInfo() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardPlaybackFileInfo ) {
                mHandler.removeMessages( MSG_GET_SDCARD_PLAYBACK_FILE_INFO );
                mHandler.sendEmptyMessage( MSG_GET_SDCARD_PLAYBACK_FILE_INFO );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static boolean getSDCardRecordPlaybackFolderName() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardRecordPlaybackFolderName ) {
                mHandler.removeMessages( MSG_GET_SDCARD_RECORD_PLAYBACK_FOLDER_NAME );
                mHandler.sendEmptyMessage( MSG_GET_SDCARD_RECORD_PLAYBACK_FOLDER_NAME );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static boolean getSDCardRecordPlaybackFileInfo() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardRecordPlaybackFileInfo ) {
                mHandler.removeMessages( MSG_GET_SDCARD_RECORD_PLAYBACK_FILE_INFO );
                mHandler.sendEmptyMessage( MSG_GET_SDCARD_RECORD_PLAYBACK_FILE_INFO );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static void getSDCardPlaybackElapseTime() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_SDCARD_PLAYBACK_ELAPSE_TIME );
            mHandler.sendEmptyMessage( MSG_GET_SDCARD_PLAYBACK_ELAPSE_TIME );
        }
    }

    public synchronized static void getSDCardRecordElapseTime() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_SDCARD_RECORD_ELAPSE_TIME );
            mHandler.sendEmptyMessage( MSG_GET_SDCARD_RECORD_ELAPSE_TIME );
        }
    }

    public synchronized static void getSDCardRecordRemainingTime() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_SDCARD_RECORD_REMAINING_TIME );
            mHandler.sendEmptyMessage( MSG_GET_SDCARD_RECORD_REMAINING_TIME );
        }
    }

    public synchronized static boolean getSDCardPlaybackMode() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardPlaybackMode ) {
                mHandler.removeMessages( MSG_GET_SDCARD_PLAYBACK_MODE );
                mHandler.sendEmptyMessage( MSG_GET_SDCARD_PLAYBACK_MODE );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static void getSDCardMemoryInfo() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_SDCARD_MEMORY_INFO );
            mHandler.sendEmptyMessage( MSG_GET_SDCARD_MEMORY_INFO );
        }
    }

    public synchronized static void getMegaphoneFirmwareVersion() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_MEGAPHONE_FIRMWARE_VERSION );
            mHandler.sendEmptyMessage( MSG_GET_MEGAPHONE_FIRMWARE_VERSION );
        }
    }

    public synchronized static void getMegaphoneReverbProfile() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_GET_MEGAPHONE_REVERB_PROFILE );
            mHandler.sendEmptyMessage( MSG_GET_MEGAPHONE_REVERB_PROFILE );
        }
    }

    /**
     * The handler reads the parameters by position: enable, fileLevel, decay, preDelay, revert.
     */
    public synchronized static void setMegaphoneReverbProfile(boolean enable,
                                                              int fileLevel,
                                                              int decay,
                                                              int preDelay,
                                                              int revert) {
        if ( mHandler != null ) {
            Message msg = null;
            mHandler.removeMessages( MSG_SET_MEGAPHONE_REVERB_PROFILE );

            Object[] params = {enable, fileLevel, decay, preDelay, revert};

            msg = mHandler.obtainMessage(MSG_SET_MEGAPHONE_REVERB_PROFILE, params);
            mHandler.sendMessage( msg );
        }
    }

    public synchronized static void sendCommitSettings() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_COMMIT_SETTINGS );
            mHandler.sendEmptyMessage( MSG_COMMIT_SETTINGS );
        }
    }

    public synchronized static void sendResetFactoryDefault() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_FACTORY_RESET );
            mHandler.sendEmptyMessage( MSG_FACTORY_RESET );
        }
    }

    /**
     * The parameter order executionID, operation, value must match what the handler reads.
     */
    public synchronized static void setFeatureControl( int executionID, int operation, int value ) {
        if ( mHandler != null ) {
            Object[] params = new Object[3];
            params[0] = executionID;
            params[1] = operation;
            params[2] = value;
            mHandler.removeMessages( MSG_SET_FEATURE_CONTROL );
            mHandler.sendMessage( mHandler.obtainMessage( MSG_SET_FEATURE_CONTROL, params ) );
        }
    }

    public synchronized static void setAudioPromptControl( int option, int value ) {
        if ( mHandler != null ) {
            Object[] params = new Object[2];
            params[0] = option;
            params[1] = value;
            mHandler.removeMessages( MSG_SET_VOICE_PROMPT );
            mHandler.sendMessage( mHandler.obtainMessage( MSG_SET_VOICE_PROMPT, params ) );
        }
    }

    public synchronized static void getVoicePromptSupport() {
        if ( mHandler != null ) {
            Object[] params = new Object[1];
            params[0] =  AudioPrompt.OPERATIONS.SUPPORT_AUDIO_PROMPT.getValue();
            mHandler.removeMessages( MSG_GET_VOICE_PROMPT_SUPPORT );
            mHandler.sendMessage( mHandler.obtainMessage( MSG_GET_VOICE_PROMPT_SUPPORT, params ) );
        }
    }

    /**
     * Sent at the front of the queue so it runs ahead of pending commands, as does
     * startAppLinking.
     */
    public synchronized static void queryDeviceStatus() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_QUERY_DEVICE_STATUS );
            mHandler.sendMessageAtFrontOfQueue( mHandler.obtainMessage( MSG_QUERY_DEVICE_STATUS ) );
        }
    }

    public synchronized static void startAppLinking() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_START_APP_LINK );
            mHandler.sendMessageAtFrontOfQueue( mHandler.obtainMessage( MSG_START_APP_LINK ) );
        }
    }

    public synchronized static void stopAppLinking() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_STOP_APP_LINK );
            mHandler.sendEmptyMessage( MSG_STOP_APP_LINK );
        }
    }

    public synchronized static void resetModularSystem() {
        if ( mHandler != null ) {
            mHandler.removeMessages( MSG_RESET_MODULAR_SYS_CONFIG );
            mHandler.sendEmptyMessage( MSG_RESET_MODULAR_SYS_CONFIG );
        }
    }

    /**
     * Sent at the front of the queue. The parameter order is operation, outChannel, freq, amp,
     * time.
     */
    public synchronized static void setCalibrationTone( int operation , int outChannel , int freq , int amp, int time) {
        if ( mHandler != null) {
            Object[] params = new Object[5];
            params[0] = operation;
            params[1] = outChannel;
            params[2] = freq;
            params[3] = amp;
            params[4] = time;
            mHandler.removeMessages( MSG_SET_CALIBRATION_TONE );
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_CALIBRATION_TONE, params));
        }

    }

    // SPEAKER_CALIBRATION
    public static synchronized void setCalibrationToneWithMode(int modeMask, int playMask, int frequency, int toneDuration, int volume, int mode, int value) {

        if (mHandler == null){
            return;
        }

        // set mode
        Object[] params_set_mode = {SpeakerCalibration.OPERATIONS.SET_MODE.getValue(), mode, value};
        // Shares code 152 with setCalibrationMode, so a pending mode change from either method is
        // dropped here. The new one is put first in the queue.
        mHandler.removeMessages(MSG_SET_CALIBRATION_MODE);
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_CALIBRATION_MODE, params_set_mode));
        
        Object[] params = {SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getValue(), playMask, frequency, toneDuration, volume };
        mHandler.removeMessages(MSG_SET_CALIBRATION_TONE);

        // The tone waits behind the mode change sent just above. A duration under 5000 ms waits
        // 3800 ms, for example 4000 ms, and 5000 ms or longer waits 2000 ms. Any tone still
        // pending is replaced, not queued twice.
        if (toneDuration < 5000)
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_CALIBRATION_TONE, params), 3800);
        else
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_CALIBRATION_TONE, params), 2000);
    }

    public static synchronized void getCalibrationToneSupport(int operationGetSupport, int deviceId) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operationGetSupport, deviceId};
        // A pending tone-support query is replaced by this one.
        mHandler.removeMessages(MSG_GET_CALIBRATION_TONE_SUPPORT);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_CALIBRATION_TONE_SUPPORT, params));
    }

    public static synchronized void getCalibrationSupport(int operationGetSupport, int supportType, int channelMask) 	{
        if (mHandler == null){
            return;
        }

        Object[] params = {operationGetSupport, supportType, channelMask};
        // Unlike most commands here, pending support queries are not removed first.
        // queryCalibrationSupport issues several of these in a row for different support types and
        // masks, and all of them must survive.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_CALIBRATION_SUPPORT, params));
    }

    public static synchronized void setLevel(int deviceId, int speakerId, float level) {

        if (mHandler == null){
            return;
        }

        int calib_level = (Utils.getSecondComplement(level));
        Object[] params = {deviceId, speakerId, calib_level};

        // For type 3 AVATAR devices every level is sent 500 ms later, with no merging and no
        // read-back. The same rule applies to delay.
        if (mHandlerDeviceType == 3 && DeviceUtils.isAVATAR(mHandlerDeviceName)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_LEVEL, params), 500);
        } else {
            // If a level write is already pending, this one goes behind it so the writes stay in
            // call order. If a read-back is also pending, a fresh GET_LEVEL is queued after the
            // new write so the reply shows the latest value.
            if (mHandler.hasMessages(MSG_SET_LEVEL)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LEVEL, params));
                if (mHandler.hasMessages(MSG_GET_LEVEL)) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL,
                            new Object[] {
                                    SpeakerCalibration.OPERATIONS.GET_LEVEL.getValue(),
                                    speakerId
                                }));
            	}
            } else {
                // With nothing pending, the write jumps to the front of the queue ahead of queued
                // queries.
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_LEVEL, params));
            }
        }
    }

    public static synchronized void getLevel(int operationGetLevel, int deviceId)  {

        if (mHandler == null){
            return;
        }
      
    	Object[] params = {operationGetLevel, deviceId};
		// Each device id has its own message code, and only a pending query for the same id is
		// replaced. Ids 0-3 map to 204-207 and 6-9 map to 208-211, so id 6 gives 208. Ids 4 and 5
		// send nothing. Any other id falls back to 88 with no de-duplication.
		switch (deviceId) {
			case 0:
	            mHandler.removeMessages(MSG_GET_LEVEL_FL);
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL_FL, params));
			break;
			case 1:
	            mHandler.removeMessages(MSG_GET_LEVEL_FR);
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL_FR, params));
		    break;
			case 2:
	            mHandler.removeMessages(MSG_GET_LEVEL_CC);
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL_CC, params));
		    break;
			case 3:
	            mHandler.removeMessages(MSG_GET_LEVEL_SUB);
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL_SUB, params));
		    break;
			case 4:
			case 5:
			    // nothing is sent for these ids
		    break;
			case 6:
	            mHandler.removeMessages(MSG_GET_LEVEL_SL);
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL_SL, params));
		    break;
			case 7:
	            mHandler.removeMessages(MSG_GET_LEVEL_SR);
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL_SR, params));
		    break;
			case 8:
	            mHandler.removeMessages(MSG_GET_LEVEL_TL);
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL_TL, params));
		    break;
			case 9:
	            mHandler.removeMessages(MSG_GET_LEVEL_TR);
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL_TR, params));
		    break;
			
			default:
				mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LEVEL, params));
			break;
		}    	
    }

    public static synchronized void setDelay(int deviceId, int speakerId, int delay) {

        if (mHandler == null){
            return;
        }

        Object[] params = {deviceId, speakerId, delay};
        if (mHandlerDeviceType == 3 && DeviceUtils.isAVATAR(mHandlerDeviceName)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_DELAY, params), 500);
        } else {
            // Same ordering rule as setLevel: append behind a pending delay write, re-queue
            // GET_DELAY after it, or else jump to the front.
            if (mHandler.hasMessages(MSG_SET_DELAY)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_DELAY, params));
                if (mHandler.hasMessages(MSG_GET_DELAY)) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DELAY,
                            new Object[] {
                                    SpeakerCalibration.OPERATIONS.GET_DELAY.getValue(),
                                    speakerId
                                }));
                }
            } else {
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_DELAY, params));
            }
        }
    }

    public static synchronized void getDelay(int operationGetDelay, int deviceId) {
        if (mHandler == null){
            return;
        }

        Object[] params = {operationGetDelay, deviceId};
        // Not de-duplicated, unlike getLevel, so repeated calls queue repeated requests.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DELAY, params));
    }

    public static synchronized void setCalibrationMode(int deviceId, int operation, int value) {

        if (mHandler == null){
            return;
        }

        Object[] params = {deviceId, operation, value};
    	// Removing 152 also discards a mode change queued by setCalibrationToneWithMode that has
    	// not run yet.
    	mHandler.removeMessages(MSG_SET_CALIBRATION_MODE);
    	mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_CALIBRATION_MODE, params));
    }

    public static synchronized void getCalibrationMode(int deviceId) {

        if (mHandler == null){
            return;
        }

        Object[] params = { deviceId};
    	// Only the latest pending mode query is kept.
    	mHandler.removeMessages(MSG_GET_CALIBRATION_MODE);
    	mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_CALIBRATION_MODE, params));
    }
    
    // INDICATION_CONTROL
    public static synchronized void indicationSupport(int operation) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation};
        mHandler.removeMessages(MSG_INDICATION_SUPPORT);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_INDICATION_SUPPORT, params));
    }
    
    public static synchronized void setIndication(int operation, int value) {
        if (mHandler == null){
            return;
        }

        Object[] params = {operation, value};
        mHandler.removeMessages(MSG_SET_INDICATION);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_INDICATION, params));
    }
    
    // OUTPUT_TARGET
	public static synchronized void setOutputTarget(int activeDevice, long outputBluetoothDeviceAddress) {
	
        if (mHandler == null){
            return;
        }

	    // The Bluetooth address is passed as a long.
	    Object[] params = {activeDevice, outputBluetoothDeviceAddress};
		mHandler.removeMessages(MSG_SET_SPEAKER_OUTPUT);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_SPEAKER_OUTPUT, params));
	}	
	
	public static synchronized void getOutputTarget(int activeDevice) {
	
        if (mHandler == null){
            return;
        }

	    Object[] params = {activeDevice};
		mHandler.removeMessages(MSG_GET_SPEAKER_OUTPUT);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPEAKER_OUTPUT, params));
	}

	public static synchronized void getOutputTargetSupport(int activeDevice) {
	
        if (mHandler == null){
            return;
        }

	    Object[] params = {activeDevice};
		mHandler.removeMessages(MSG_GET_SPEAKER_OUTPUT_SUPPORT);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPEAKER_OUTPUT_SUPPORT, params));
	}	
		
	public static synchronized void getOutputTargetSupportStatus(int activeDevice) {

        if (mHandler == null){
            return;
        }

	    Object[] params = {activeDevice};
		mHandler.removeMessages(MSG_GET_SPEAKER_OUTPUT_SUPPORT_STATUS);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPEAKER_OUTPUT_SUPPORT_STATUS, params));
	}

    public static synchronized void queryAllCalibrationSupport() {

        int readChannelMask = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationSupportedMask");
        // -1 means no cached channel mask for this device name and version. In that case only the
        // CHANNELS query is sent, with mask 0, and sQueryChannelMask records that it came from the
        // device. The other ranges are not queried on this path.
        if (readChannelMask == -1) {
            // not cached, get it from device
            sQueryChannelMask = true;
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.CHANNELS.getValue(), 0);
        } else {
            // The cached mask is stored on the device before queryCalibrationSupport runs, because
            // that method reads it.
            mDevice.CALIBRATION_CHANNEL_MASK = readChannelMask;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] channelMask : " + readChannelMask);
            queryCalibrationSupport();
        }
    }

    /**
     * Loads calibration ranges from the cache per device name and version. Each range is used only
     * when both its min and max are cached, never -1; otherwise the device is asked for that
     * support type. TONE is always queried.
     */
    public static synchronized void queryCalibrationSupport() {

        // read from cache
        int normal_max_delay = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMaxDelay");
        int normal_min_delay = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMinDelay");
        int enlarge_max_level = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMaxLevel");
        int enlarge_min_level = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMinLevel");
        int sub_max_delay = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationSubMaxDelay");
        int sub_min_delay = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationSubMinDelay");
        int sub_max_level = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationsubMaxLevel");
        int sub_min_level = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationsubMinLevel");
        int max_duration = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMaxToneDuration");
        int min_duration = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMinToneDuration");
        int max_interval = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMaxToneInterval");
        int min_interval = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMinToneInterval");
        int level_step_size = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationLevelStepSize");
        int delay_step_size = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationDelayStepSize");
        // Read here but not used further in this method.
        int channelMask = mDevice.CALIBRATION_CHANNEL_MASK;

        if ((max_duration != -1) && (min_duration != -1)) {
            mDevice.CALIBRATION_MIN_DURATION_SUPPORTED = min_duration;
            mDevice.CALIBRATION_MAX_DURATION_SUPPORTED = max_duration;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] min_duration : " + min_duration);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] max_duration : " + max_duration);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.DURATION.getValue(), 0);
        }

        if ((max_interval != -1) && (min_interval != -1)) {
            mDevice.CALIBRATION_MIN_INTERVAL_SUPPORTED = min_interval;
            mDevice.CALIBRATION_MAX_INTERVAL_SUPPORTED = max_interval;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] min_interval : " + min_interval);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] max_interval : " + max_interval);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.INTERVAL.getValue(), 0);
        }

        getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.TONE.getValue(), 0);

        // DELAY
        if ((normal_max_delay != -1) && (normal_min_delay != -1)) {
            mDevice.CALIBRATION_MAX_DELAY_SUPPORTED = normal_max_delay;
            mDevice.CALIBRATION_MIN_DELAY_SUPPORTED = normal_min_delay;
            mDevice.CALIBRATION_DELAY_STEP_SIZE = delay_step_size;
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  max_delay  : " + normal_max_delay);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  min_delay  : " + normal_min_delay);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  delay_step  : " + delay_step_size);
        } else {
            // Front-speaker delay support is queried with the FRONT_LEFT mask. The subwoofer uses
            // the SUBWOOFER mask below.
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.DELAY.getValue(), (int) SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getMask());
        }

        // LEVEL
        if ((enlarge_max_level != -1) && (enlarge_min_level != -1)) {
            // Levels are cached in the encoded form that setLevel sends, so they are decoded
            // before being stored on the device.
            mDevice.CALIBRATION_MAX_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(enlarge_max_level);
            mDevice.CALIBRATION_MIN_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(enlarge_min_level);
            mDevice.CALIBRATION_LEVEL_STEP_SIZE = Utils.getReverseSecondComplement(level_step_size);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ] max_level : " + enlarge_max_level);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ] min_level : " + enlarge_min_level);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ] level_step  : " + level_step_size);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.LEVEL.getValue(),
                (int) SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getMask());
        }

        // Subwoofer
        // DELAY
        if ((sub_max_delay != -1) && (sub_min_delay != -1)) {
            mDevice.CALIBRATION_SUB_MAX_DELAY_SUPPORTED = sub_max_delay;
            mDevice.CALIBRATION_SUB_MIN_DELAY_SUPPORTED = sub_min_delay;
            // The normal and subwoofer branches write the same step-size fields. When both run,
            // the subwoofer values are the ones left.
            mDevice.CALIBRATION_DELAY_STEP_SIZE = delay_step_size;
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  max_sub_delay  : " + sub_max_delay);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  min_sub_delay  : " + sub_min_delay);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  delay_step  : " + delay_step_size);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.DELAY.getValue(), (int) SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask());
        }
        // LEVEL
        if ((sub_max_level != -1) && (sub_min_level != -1)) {
            mDevice.CALIBRATION_SUB_MAX_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(sub_max_level);
            mDevice.CALIBRATION_SUB_MIN_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(sub_min_level);
            mDevice.CALIBRATION_LEVEL_STEP_SIZE = Utils.getReverseSecondComplement(level_step_size);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  max_sub_level  : " + sub_max_level);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  min_sub_level  : " + sub_min_level);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ] level_step  : " +level_step_size);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(),SpeakerCalibration.SUPPORTTYPE.LEVEL.getValue(), (int) SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask());
        }
    }

    // FEATURE CONTROL
    public static synchronized void queryFeatureControl() {
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_CONTROL_SUPPORT.getValue()};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FEATURE_CONTROL, params));
        }
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_CTL_STATUS_ONLY.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FEATURE_CONTROL, params));
        }
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_CTL_SET_ONLY.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FEATURE_CONTROL, params));
        }
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_CTL.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FEATURE_CONTROL, params));
        }
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.QUERY_FEATURE_CTL_INFO.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FEATURE_CONTROL, params));
        }
        if (mHandler != null) {
            // The additional-parameter query is made only for AUTO_SLEEP.
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_ADDITIONAL_PARAMETER.getValue(), FeatureControl.FEATURE_ID.AUTO_SLEEP.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FEATURE_CONTROL, params));
        }
    }

    /**
     * Shares code 93 with queryFeatureControl and is not de-duplicated, so these queue behind any
     * pending feature queries.
     */
    public static synchronized void getFeatureCtlAdditionalParam(int operation, int featureId) {
        if (mHandler != null) {
            Object[] params = { operation, featureId };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FEATURE_CONTROL, params));
        }
    }

    public static synchronized void setFeatureCtlAdditionalParam(int operation, int featureId, int data) {
        if (mHandler != null) {
            Object[] params = { operation, featureId, data };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FEATURE_CONTROL, params));
        }
    }

    // DOLBY CONTROL

    public static synchronized void getDolbyControlSupport(int operation) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation};
        mHandler.removeMessages(MSG_GET_DOLBY_CONTROL_SUPPORT);
        // Placed at the front, ahead of other queued commands, replacing any pending support
        // query.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GET_DOLBY_CONTROL_SUPPORT, params));
        // Query the device's max payload size if a request is pending or it is not known yet.
        if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16){
            getDeviceMaxPayloadSize();
        }
    }

    public static synchronized void getDolbyAudioProcessModeSupport(int operation) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation};
        mHandler.removeMessages(MSG_GET_DOLBY_PROCESS_MODE_SUPPORT);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DOLBY_PROCESS_MODE_SUPPORT, params));
    }

    public static synchronized void setDolby(int operation, int value) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation, value};
        // Every set is queued even if an earlier one is pending, so the device sees all values in
        // call order.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_DOLBY, params));
    }

    public static synchronized void getDolby(int operation) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation};
        // Not de-duplicated; each call produces its own request.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DOLBY, params));
    }

    // DTS_CONTROL
    public static synchronized void queryDTS() {

        if (mHandler == null){
            return;
        }

        Object[] params_control_support =  { DtsControl.OPERATIONS.GET_DTS_CONTROL_SUPPORT.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DTS_CONTROL_SUPPORT, params_control_support));
        
        Object[] params_dlg_control_enable =  { DtsControl.OPERATIONS.GET_DIALOG_CONTROL.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DIALOG_CONTROL, params_dlg_control_enable));
        
        Object[] params_dlg_control_level =  { DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DIALOG_CONTROL_LEVEL, params_dlg_control_level));
        
        
        Object[] params_dlg_control_level_supoort =  { DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL_SUPPORT.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DIALOG_CONTROL_LEVEL_SUPPORT, params_dlg_control_level_supoort));
        
        
        Object[] params_dynamic_range_control_enable =  { DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DYNAMIC_RANGE_CONTROL, params_dynamic_range_control_enable));
        
        
        Object[] params_dynamic_range_control_scale =  { DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR, params_dynamic_range_control_scale));
        
        Object[] params_dynamic_range_control_scale_support =  { DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT, params_dynamic_range_control_scale_support));
        
        Object[] params_dts_neural_x_enable =  { DtsControl.OPERATIONS.GET_NEURAL_X.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_NEURAL_X, params_dts_neural_x_enable));
    }
        
    
    /**
     * Gets the DTS control support.
     */
    public synchronized static void getDtsControlSupport() {
        // Every method here does nothing while mHandler is null; the request is dropped, not kept
        // for later. The DTS requests carry the operation value first and any setting after it.
        // None of them removes an earlier pending message, so repeated calls all stay queued.
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DTS_CONTROL_SUPPORT
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DTS_CONTROL_SUPPORT, args));
        }
    }

    /**
     * Gets the DTS dialog control.
     */
    public synchronized static void getDtsDialogControl() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DIALOG_CONTROL
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DIALOG_CONTROL, args));
        }
    }

    /**
     * Gets the dialog control level.
     */
    public synchronized static void getDialogControlLevel() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DIALOG_CONTROL_LEVEL, args));
        }
    }

    /**
     * Gets the dialog control level support.
     */
    public synchronized static void getDialogControlLevelSupport() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL_SUPPORT
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DIALOG_CONTROL_LEVEL_SUPPORT, args));
        }
    }

    /**
     * Gets the dynamic range control.
     */
    public synchronized static void getDynamicRangeControl() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DYNAMIC_RANGE_CONTROL, args));
        }
    }

    /**
     * Gets the dynamic range control scale factor.
     */
    public synchronized static void getDynamicRangeControlScaleFactor() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR, args));
        }
    }

    public synchronized static void getNeuralX() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_NEURAL_X
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_NEURAL_X, args));
        }
    }

    public synchronized static void getVirutalizationMode() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_VIRTUALIZATION_MODE
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_VIRTUALIZATION_MODE, args));
        }
    }

    public synchronized static void setVirutalizationMode(int value) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_VIRTUALIZATION_MODE
                    .getValue();
            // The value is passed as given, with no range check.
            args[1] = value;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_VIRTUALIZATION_MODE, args));
        }
    }

    /**
     * Gets the dynamic range control scale factor support.
     */
    public synchronized static void getDynamicRangeControlScaleFactorSupport() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT, args));
        }
    }

    /**
     * Sets the dialog control.
     * 
     * @param param
     *            the new dialog control
     */
    public synchronized static void setDialogControl(boolean param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_DIALOG_CONTROL
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_DIALOG_CONTROL, args));
        }
    }

    /**
     * Sets the dialog control level.
     * 
     * @param param
     *            the new dialog control level
     */
    public synchronized static void setDialogControlLevel(int param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_DIALOG_CONTROL_LEVEL
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_DIALOG_CONTROL_LEVEL, args));
        }
    }

    /**
     * Sets the dynamic range control.
     * 
     * @param param
     *            the new dynamic range control
     */
    public synchronized static void setDynamicRangeControl(boolean param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_DYNAMIC_RANGE_CONTROL, args));
        }
    }

    /**
     * Sets the dynamic rangecontrol scale factor.
     * 
     * @param param
     *            the new dynamic rangecontrol scale factor
     */
    public synchronized static void setDynamicRangecontrolScaleFactor(int param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR, args));
        }
    }

    public synchronized static void setNeuralX(boolean param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_NEURAL_X
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_NEURAL_X, args));
        }
    }

    /**
     * Bluetooth Headphone Related Commands.
     */
    public static void getBluetoothHeadphoneNumberOfPairedDevices() {
        // The Bluetooth headphone methods are not synchronized and do not remove earlier messages,
        // so each call adds its own request to the queue.
        if (mHandler != null) {
            Object[] args = new Object[1];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_BTH_NUMBER_OF_PAIRED_DEVICE, args));
        }
    }

    public static void getBluetoothHeadphoneListOfPairedDevices(int index) {
        if (mHandler != null) {
            Object[] args = new Object[2];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_PAIRED_DEVICE_LIST
                    .getValue();
            args[1] = index;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_BTH_LIST_OF_PAIRED_DEVICE, args));
        }
    }

    public static void getBluetoothHeadphoneDeviceState() {
        if (mHandler != null) {
            Object[] args = new Object[1];
            // This sends the same operation as getBluetoothHeadphoneCurrentState. The two requests
            // differ only in message code, 239 here and 245 there.
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_BTH_DEVICE_STATE, args));
        }
    }

    public static void setBluetoothHeadphoneInquiryMode() {
        if (mHandler != null) {
            Object[] args = new Object[1];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.SET_INQUIRY_MODE
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BTH_INQUIRY_MODE, args));
        }
    }

    public static void getBluetoothHeadphoneCurrentState() {
        if (mHandler != null) {
            Object[] args = new Object[1];
            // Same operation as getBluetoothHeadphoneDeviceState, sent under code 245.
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_BTH_STATE_INFORMATION, args));
        }
    }

    public static void setConnectionAction(byte[] array, int action) {
        if (mHandler != null) {
            Object[] args = new Object[3];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.SET_CONNECTION_ACTION
                    .getValue();
            // The action goes before the byte array in the arguments.
            args[1] = action;
            args[2] = array;

            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BTH_CONNECTION_ACTION, args));
        }
    }

    public static void removeBluetoothHeadphoneFromList(int action,
            byte[] array) {
        if (mHandler != null) {
            Object[] args = new Object[3];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.CLEAR_PAIRED_DEVICE_LIST
                    .getValue();
            // The parameters arrive as action then array, and the arguments use the same layout as
            // setConnectionAction: operation, action, array.
            args[1] = action;
            args[2] = array;

            mHandler.sendMessage(mHandler.obtainMessage(MSG_REMOVE_BTH_PAIRED_LIST, args));
        }
    }

    public static void setBluetoothHeadphoneFriendlyName(byte[] array,
            byte[] name) {
        if (mHandler != null) {
            Object[] args = new Object[3];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.SET_FRIENDLY_NAME
                    .getValue();
            // The first byte array goes before the name bytes.
            args[1] = array;
            args[2] = name;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BTH_FRIENDLY_NAME, args));
        }
    }

    public static void setBluetoothHeadphoneAutoReconnect(boolean action) {
        if (mHandler != null) {
            Object[] args = new Object[2];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.SET_FEATURE.getValue();
            args[1] = action;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BTH_AUTO_RECONNECT, args));
        }
    }

    public static void getBluetoothHeadphoneAutoReconnectState() {
        if (mHandler != null) {
            Object[] args = new Object[1];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_FEATURE
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_BTH_AUTO_RECONNECT, args));
        }
    }

    /**
     * Karaoke Related Commands.
     * 
     * @param value
     *            a configuration value to be used
     */
    public synchronized static void getKaraokeControlSupport(int value) {
        if (mHandler != null) {
            Object[] args = { value };
            // The remove and the send run under the class lock, so no other synchronized caller
            // can slip a request in between them. After the call, at most one message with code
            // 116 is waiting.
            mHandler.removeMessages(MSG_GET_KARAOKE_CONTROL_SUPPORT);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_KARAOKE_CONTROL_SUPPORT, args));
        }
    }

    public synchronized static void setKaraoke(int module, int level) {
        if (mHandler != null) {
            Object[] args = { module, level };
            // Removing by code drops a pending set for every module, not just this one. For
            // example, setKaraoke(1, 5) followed quickly by setKaraoke(2, 3) can leave only the
            // module 2 request.
            mHandler.removeMessages(MSG_SET_KARAOKE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_KARAOKE, args));
        }
    }

    public synchronized static void getKaraoke(int value) {
        if (mHandler != null) {
            Object[] args = { value };
            mHandler.removeMessages(MSG_GET_KARAOKE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_KARAOKE, args));
        }
    }

    public synchronized static void setReverbPreset(int module, int preset) {
        if (mHandler != null) {
            Object[] args = { module, preset };
            mHandler.removeMessages(MSG_SET_KARAOKE_REVERB_PRESET);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_KARAOKE_REVERB_PRESET, args));
        }
    }

    // Advanced Panel Features
    public synchronized static void getDelayRangeSupport(int module) {
        if (mHandler != null) {
            Object[] args = { module };
            mHandler.removeMessages(MSG_GET_DELAY_RANGE_SUPPORT);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DELAY_RANGE_SUPPORT, args));
        }
    }

    public synchronized static void setDelayControl(int module, int delay) {
        if (mHandler != null) {
            Object[] args = { module, delay };
            mHandler.removeMessages(MSG_SET_DELAY_CONTROL);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_DELAY_CONTROL, args));
        }
    }

    public synchronized static void getDelayControl(int value) {
        if (mHandler != null) {
            Object[] args = { value };
            mHandler.removeMessages(MSG_GET_DELAY_CONTROL);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DELAY_CONTROL, args));
        }
    }

    public synchronized static void getAdvancedSubFeature() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_ADVANCED_SUB_FEATURE);
            // Sends only the code, with no arguments. A pending request with the same code is
            // dropped first, so repeated calls leave one.
            mHandler.sendEmptyMessage(MSG_GET_ADVANCED_SUB_FEATURE);
        }
    }

    // wifi
    public synchronized static void setWifi(String ssid, String password,
            int security_type, int second) {
        if (mHandler != null) {
            int value = WifiSetup.SECURITY_TYPE.AUTO.getValue();
            // Only none, WEP, PSK and EAP are mapped, and any other security type stays AUTO. PSK
            // and EAP both become WPA_WPA2.
            if (security_type == WifiUtils.SECURITY_NONE)

                value = WifiSetup.SECURITY_TYPE.OPEN.getValue();

            else if (security_type == WifiUtils.SECURITY_WEP)

                value = WifiSetup.SECURITY_TYPE.WEP.getValue();

            else if (security_type == WifiUtils.SECURITY_PSK
                    || security_type == WifiUtils.SECURITY_EAP)

                value = WifiSetup.SECURITY_TYPE.WPA_WPA2.getValue();

            Object[] args = { ssid, password, value };
            mHandler.removeMessages(MSG_SET_WIFI);
            // sendMessageDelayed takes milliseconds, so the value passed as second is used as a
            // delay in milliseconds; for example, 3000 gives a three-second delay. The pending
            // request was removed just before, so calling again restarts the delay with the new
            // credentials.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_WIFI, args),
                    second);
        }
    }

    public synchronized static void getWifi() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_WIFI);
            mHandler.sendEmptyMessage(MSG_GET_WIFI);
        }
    }

    public synchronized static void getAdvanceSettingSupport() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_WIFI_SUPPORT);
            mHandler.sendEmptyMessage(MSG_GET_WIFI_SUPPORT);
        }
    }

    public synchronized static void getStaticIP(int id) {
        if (mHandler != null) {
            Object[] args = { id };
            mHandler.removeMessages(MSG_GET_STATIC_IP);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_STATIC_IP, args));
        }
    }

    public synchronized static void setStaticIP(int id, int type, int[] ip,
            int[] subNetMask, int broadCastIP, int[] gateway, int[] dns) {
        if (mHandler != null) {
            // The address fields ip, subNetMask, gateway and dns are int arrays, while broadCastIP
            // is a single int. The handler receives them in this order.
            Object[] args = { id, type, ip, subNetMask, broadCastIP, gateway,
                    dns };
            mHandler.removeMessages(MSG_SET_STATIC_IP);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_STATIC_IP, args));
        }
    }

    public synchronized static void setWifiStaticIP(String ssid,
            String password, int security_type, int second, int[] ip,
            int[] subNetMask, int broadCastIP, int[] gateway, int[] dns) {
        if (mHandler != null) {
            int value = WifiSetup.SECURITY_TYPE.AUTO.getValue();
            // Same mapping as setWifi: none becomes OPEN, WEP stays WEP, PSK or EAP becomes
            // WPA_WPA2, and anything else stays AUTO.
            if (security_type == WifiUtils.SECURITY_NONE)

                value = WifiSetup.SECURITY_TYPE.OPEN.getValue();

            else if (security_type == WifiUtils.SECURITY_WEP)

                value = WifiSetup.SECURITY_TYPE.WEP.getValue();

            else if (security_type == WifiUtils.SECURITY_PSK
                    || security_type == WifiUtils.SECURITY_EAP)

                value = WifiSetup.SECURITY_TYPE.WPA_WPA2.getValue();

            // The static address values follow the three Wi-Fi values, in the same order
            // setStaticIP uses after its id and type.
            Object[] args = { ssid, password, value, ip, subNetMask,
                    broadCastIP, gateway, dns };
            mHandler.removeMessages(MSG_SET_WIFI_STATIC_IP);
            // The delay is in milliseconds, as in setWifi. A repeated call replaces the pending
            // request and restarts its timer.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_WIFI_STATIC_IP, args),
                    second);
        }
    }

    public synchronized static void getWifiConnectionState() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_WIFI_CONNECTION_STATE);
            mHandler.sendEmptyMessage(MSG_GET_WIFI_CONNECTION_STATE);
        }
    }

    // Data store
    public synchronized static void getDataStoreSupport() {
        if (mHandler != null) {
            mHandler.removeMessages(196);
            mHandler.sendEmptyMessage(196);
        }
    }

    public synchronized static void getDataStore(int idx) {
        if (mHandler != null) {
            Object[] args = { idx };
            // Only these three indices are sent, and any other idx is dropped without a message.
            // Each index has its own code, so a read of one index never removes a pending read of
            // another.
            if (idx == DataStore.DATA_INDEX_TABLE.DIST_UNIT.getValue()) {
                mHandler.removeMessages(212);
                mHandler.sendMessage(mHandler.obtainMessage(212, args));
            } else if (idx == DataStore.DATA_INDEX_TABLE.DIST_FROM_SUB
                    .getValue()) {
                mHandler.removeMessages(214);
                mHandler.sendMessage(mHandler.obtainMessage(214, args));
            } else if (idx == DataStore.DATA_INDEX_TABLE.DIST_FROM_MAIN
                    .getValue()) {
                mHandler.removeMessages(213);
                mHandler.sendMessage(mHandler.obtainMessage(213, args));
            }
        }
    }

    public synchronized static void setDataStore(int idx, int proc,
            int payLoadLength, int[] data) {
        if (mHandler != null) {
            Object[] args = { idx, proc, payLoadLength, data };
            // No earlier request is removed here, so every write is queued, even several for the
            // same index.
            mHandler.sendMessage(mHandler.obtainMessage(198, args));
        }
    }

    // Speaker Preset
    public synchronized static void supportSpeakerPreset(int opt) {
        if (mHandler != null) {
            Object[] args = { opt };
            mHandler.removeMessages(MSG_QUERY_SPEAKER_PRESET_SELECTION);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUERY_SPEAKER_PRESET_SELECTION, args));
        }
    }

    public synchronized static void getSpeakerPreset(int idx) {
        if (mHandler != null) {
            Object[] args = { idx };
            mHandler.removeMessages(MSG_GET_SPEAKER_PRESET_SELECTION);
            // Goes to the front of the queue, ahead of requests already waiting. Any earlier
            // preset read with this code was removed just before, so the newest index is the one
            // handled next.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GET_SPEAKER_PRESET_SELECTION,
                    args));

            // Asks for the payload size again when a message 7 is still queued or the stored size
            // is 16 or less. The field is a static int that defaults to 0, so every preset call
            // also makes this request until a size above 16 is stored.
            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16)
                getDeviceMaxPayloadSize();
        }
    }

    public synchronized static void setSpeakerPreset(int order, int mapIdx) {
        if (mHandler != null) {
            Object[] args = { order, mapIdx };
            mHandler.removeMessages(MSG_SET_SPEAKER_PRESET_SELECTION);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_SET_SPEAKER_PRESET_SELECTION,
                    args));

            // Same payload-size check as in getSpeakerPreset. The preset write is already at the
            // front of the queue before this check runs.
            if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16)
                getDeviceMaxPayloadSize();
        }
    }

    // firmware update
    public synchronized static void getFirmwareUpdateSupport(int opt) {
        if (mHandler != null) {
            Object[] args = { opt };
            mHandler.removeMessages(MSG_GET_SELF_FW_UPDATE_SUPPORT);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SELF_FW_UPDATE_SUPPORT, args));
        }
    }

    public synchronized static void getLastCheckFW(int option) {
        if (mHandler != null) {
            Object[] args = { option };
            mHandler.removeMessages(MSG_GET_SELF_FW_GET_LAST_CHECK);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SELF_FW_GET_LAST_CHECK, args));
        }
    }

    public synchronized static void getFWUpdateState(int option) {
        if (mHandler != null) {
            Object[] args = { option };
            mHandler.removeMessages(MSG_GET_SELF_FW_GET_STATE);
            // Placed at the front of the queue, so the firmware update state request is handled
            // before work already waiting.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GET_SELF_FW_GET_STATE,
                    args));
        }
    }

    public synchronized static void setFWUpdateState(int option, int stat) {
        if (mHandler != null) {
            Object[] args = { option, stat };
            mHandler.removeMessages(MSG_GET_SELF_FW_SET_STATE);
            // Also sent at the front of the queue. A pending set with code 150 is removed first,
            // so only the latest state goes out.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_GET_SELF_FW_SET_STATE,
                    args));
        }
    }

    public synchronized static void discoverPeripheral() {
        if (mHandler != null) {
            // Peripheral requests do not remove earlier ones, so each call is queued.
            mHandler.sendEmptyMessage(MSG_DISCOVER_PERIPHERAL);
        }
    }

    public synchronized static void getPeripheralUpgradeState(int option) {
        if (mHandler != null) {
            Object[] args = { option };
            // No earlier state request is removed, so every call is queued.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_PERIPHERAL_UPGRADE, args));
        }
    }

    public synchronized static void setPeripheralUpgradeState(int option,
            int val) {
        if (mHandler != null) {
            Object[] args = { option, val };
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_PERIPHERAL_UPGRADE, args));
        }
    }

    // Spotify
    public synchronized static void getSpotifySupport(int opt) {
        if (mHandler != null) {
            Object[] args = { opt };
            mHandler.removeMessages(MSG_GET_SPOTIFY_SUPPORT);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPOTIFY_SUPPORT, args));
        }
    }

    public synchronized static void getSpotifyNumPreset(int priority) {
        if (mHandler != null) {
            Object[] args = { priority };
            mHandler.removeMessages(MSG_GET_SPOTIFY_PRESET_NUM);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPOTIFY_PRESET_NUM, args));
        }
    }

    public synchronized static void saveSpotifyPreset(int presetIndex,
            int priority) {
        if (mHandler != null) {
            Object[] args = { presetIndex, priority };
            mHandler.removeMessages(MSG_SAVE_SPOTIFY_PRESET);
            // Pending saves are removed whatever their preset index. Saving preset 1 and then
            // preset 2 before the first is handled sends only preset 2.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SAVE_SPOTIFY_PRESET, args));
        }
    }

    public synchronized static void playSpotifyPreset(int presetIndex,
            int priority) {
        if (mHandler != null) {
            Object[] args = { presetIndex, priority };
            mHandler.removeMessages(MSG_PLAY_SPOTIFY_PRESET);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAY_SPOTIFY_PRESET, args));
        }
    }

    public synchronized static void resetSpotifyPreset(int priority) {
        if (mHandler != null) {
            Object[] args = { priority };
            mHandler.removeMessages(MSG_RESET_SPOTIFY_PRESETS);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RESET_SPOTIFY_PRESETS, args));
        }
    }

    public synchronized static void deleteSpotifyPreset(int presetIndex,
            int priority) {
        if (mHandler != null) {
            Object[] args = { presetIndex, priority };
            mHandler.removeMessages(MSG_DELETE_SPOTIFY_PRESET);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DELETE_SPOTIFY_PRESET, args));
        }
    }

    public synchronized static void getSpotifyPresetEmptyMask(int priority) {
        if (mHandler != null) {
            Object[] args = { priority };
            mHandler.removeMessages(MSG_GET_SPOTIFY_PRESET_EMPTY_MASK);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPOTIFY_PRESET_EMPTY_MASK, args));
        }
    }

    public synchronized static void getSpotifyStreamingState(int priority) {
        if (mHandler != null) {
            Object[] args = { priority };
            mHandler.removeMessages(MSG_GET_SPOTIFY_STREAMING_STATE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SPOTIFY_STREAMING_STATE, args));
        }
    }

    // Additional device Information
    public synchronized static void getDeviceSerialNumber(int opt) {
        if (mHandler != null) {
            int option = opt;
            mHandler.removeMessages(MSG_GET_DEVICE_SERIAL_NUMBER);
            // The option travels in arg1, with arg2 set to 0, instead of inside an Object[]. The
            // handler therefore reads it from the argument fields.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DEVICE_SERIAL_NUMBER, option, 0));
        }
    }

    public synchronized static void getDeviceFWVersion(int opt, int version) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_DEVICE_FW_VER);
            // opt goes in arg1 and version in arg2, not in an Object[].
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DEVICE_FW_VER, opt, version));
        }
    }

    public synchronized static void getDeviceFWVersionString(int opt) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_DEVICE_FW_VER_STRING);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DEVICE_FW_VER_STRING, opt, 0));
        }
    }

    /**
     * Get Device FW Version String V2
     */
    public synchronized static void getDeviceFWVersionStringV2() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_FIRMWARE_VER_STRING_V2);
            mHandler.sendEmptyMessage(MSG_GET_FIRMWARE_VER_STRING_V2);
        }
    }

    /**
     * Get General Device Information V2
     */
    public synchronized static void getGeneralDeviceInformationV2() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_GENERAL_FIRMWARE_V2);
            // A message built from a code alone carries no arguments, the same as
            // sendEmptyMessage.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_GENERAL_FIRMWARE_V2));
        }
    }

    /**
     * Get Device FW Version V2
     */
    public synchronized static void getDeviceFWVersionV2(int infoType) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_FIRMWARE_VER_V2);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_FIRMWARE_VER_V2, infoType, 0));
        }
    }

    /**
     * get Device Serial Number V2
     */
    public synchronized static void getDeviceSerialNumberV2() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_SERIAL_NUMBER_V2);
            mHandler.sendEmptyMessage(MSG_GET_SERIAL_NUMBER_V2);
        }
    }

    /**
     * get Device Product Auth Id V2
     */
    public synchronized static void getDeviceProductAuthIdV2() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_PRODUCT_AUTH_ID_V2);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_PRODUCT_AUTH_ID_V2));
        }
    }

    /**
     * get Firmware Crash Info
     */
    public synchronized static void getFwCrashInfo() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_FW_CRASH_INFO);
            mHandler.sendEmptyMessage(MSG_GET_FW_CRASH_INFO);
        }
    }

    // Device Name
    public synchronized static void getDeviceName(int priority) {
        if (mHandler != null) {
            Object[] param = { priority };
            // Device name requests do not remove earlier ones, so each call is queued.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DEVICE_NAME, param));
        }
    }

    public synchronized static void getDeviceNameSupport() {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DEVICE_NAME_SUPPORT));
        }
    }

    public synchronized static void setDeviceName(int priority, int count,
            byte[] sztext) {
        if (mHandler != null) {
            // The byte array is the message object itself, not wrapped in an Object[]. priority
            // goes in arg1 and count in arg2.
            Message msg = mHandler.obtainMessage(MSG_SET_DEVICE_NAME, sztext);
            msg.arg1 = priority;
            msg.arg2 = count;

            mHandler.sendMessage(msg);
        }
    }

    // LED Information
    public static synchronized void getLEDInfo(int index) {
        if (mHandler != null) {
            Object[] arguments = { index };
            mHandler.removeMessages(MSG_GET_LED_INFO);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_INFO, arguments));
        }
    }

    public static synchronized void getLEDSupportedModes(int index) {
        if (mHandler != null) {
            Object[] arguments = { index };
            mHandler.removeMessages(MSG_GET_LED_SUPPORTED_MODES);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_SUPPORTED_MODES, arguments));
        }
    }

    public static synchronized void getSupportedModeCustomization(int index,
            int mode) {
        if (mHandler != null) {
            Object[] arguments = { index, mode };
            // Unlike the two LED queries above, earlier requests are not removed, so calls for
            // different index and mode pairs all stay queued.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_SUPPORTED_MODE_CUSTOMIZATION, arguments));
        }

    }       // To hold the received data packet

    /**
     * Backgrounded sessions ping every 300000 ms (5 min), foreground ones every 30000 ms (30 s).
     * ping() is called so the new interval applies at once.
     */
    public static synchronized void setPingInterval(boolean paused) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[setPingInterval] isBackground " + paused);

        if (paused) {
            INTERVAL = 300000;
        } else {
            INTERVAL = 30000;
        }

        ping();
    }

    public static synchronized void ping() {
        // Pings run only for device type 3. Removing pending 137 messages first keeps a single
        // ping in the queue.
        if (mHandlerDeviceType == 3 && mHandler != null) {
            mHandler.removeMessages(MSG_PING);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PING, null));
        }
    }

    public static synchronized void stopPing() {
        if (mHandlerDeviceType == 3 && mHandler != null) {
            mHandler.removeMessages(MSG_PING);
        }
    }

    public static synchronized void discoverConnectedDevice() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISCOVER_CONNECTED_DEVICE);
            mHandler.sendEmptyMessage(MSG_DISCOVER_CONNECTED_DEVICE);
        }
    }

    public static synchronized void setMode(int slot, int modeGroup, int mode) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = slot;
            arrayOfObject[1] = modeGroup;
            arrayOfObject[2] = mode;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LED_MODE, arrayOfObject));
        }
    }



    public static synchronized void getMode(int slot, int modeGroup) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = slot;
            arrayOfObject[1] = modeGroup;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_MODE, arrayOfObject));
        }
    }

    /**
     * Does nothing if the command cannot be matched. Otherwise it jumps ahead of queued work and
     * refreshes the max payload size if message 7 is pending or the known size is 16 or less.
     */
    public static synchronized void getRelayCommand(int group, int command, Object[] params) {
        if (mHandler != null) {
            byte[] cmdBuf = RelayDevCommManager.matchRelayCommand(command, params, mProtocolMgr);
            if (cmdBuf != null) {
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = group;
                arrayOfObject[1] = cmdBuf.length;
                arrayOfObject[2] = cmdBuf;

                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_RELAY_COMMAND, arrayOfObject));
                if (mHandler.hasMessages(MSG_MAX_PAYLOAD_SIZE) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
    }

    /**
     * arg1 is passed through, and arg2 set to 1 asks for an acknowledgement.
     */
    public static synchronized void send(byte[] paramArrayOfByte, int paramInt) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND, paramInt, 1, paramArrayOfByte));
        }
    }

    public static synchronized void send(byte[] paramArrayOfByte, int paramInt,
                                         boolean ackNeeded) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(
                    4, paramInt, ackNeeded ? 1 : 0, paramArrayOfByte));
        }
    }

    public static synchronized void getSupportedModeCustomizationParamSupport(int slot, int group, int mode) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT, new Object[]{slot, group, mode}));
        }
    }

    public static synchronized void setLEDGrouping(int slot, int group, int index, int count, int tlv_len, int[] values) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LED_GROUPING, new Object[]{slot, group, index, count, tlv_len, values}));
        }
    }

    public static synchronized void getLEDGrouping(int slot, int group, int index) {
        if (mHandler != null) {
            // Removing pending requests of the same code first means only the latest one is sent.
            // setMode, setLEDGrouping and the other methods without this step queue every call.
            mHandler.removeMessages(MSG_GET_LED_GROUPING);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_GROUPING, new Object[]{slot, group, index}));
        }
    }

    public static synchronized void setEnabled(int slot, int enable) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SET_LED_ENABLED);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LED_ENABLED, new Object[]{slot, enable}));
        }
    }

    public static synchronized void getEnabled(int slot) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_LED_ENABLED);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_ENABLED, new Object[]{slot}));
        }
    }

    public static synchronized void setModeCustomization(int slot,
                                                         int group, int mode, int tlv_type, int[] values) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LED_MODE_CUSTOMIZATION, new Object[]{slot, group, mode, tlv_type, values}));
            // The local colour copy is updated when the command is queued, before the device
            // confirms it. Only COLOUR is mirrored, and values ({start, alpha, colour, ...}) must
            // have at least three entries.
            if (null != mDevice) {
                LEDControl.CUSTOMIZATION customization = LEDControl.CUSTOMIZATION.getEnum(tlv_type);
                switch (customization) {
                    case COLOUR:
                        mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.clear();
                        mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.add(values[2]);
                        break;
                }
            }
        }
    }

    public static synchronized void getModeCustomization(int slot, int group, int tlv_type, int cur_color, int cur_brightness, int max_brightness) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_MODE_CUSTOMIZATION, new Object[]{slot, group, tlv_type, cur_color, cur_brightness, max_brightness}));
        }
    }

    public static synchronized void setRestart(int slot) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LED_RESTART, new Object[]{slot}));
        }
    }

    public static synchronized void getLEDTransitionCounter(int slot) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_TRANSITION_COUNTER, new Object[]{slot}));
        }
    }

    public static synchronized void getLEDSlotSupport(int slot, int group) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_SLOT_SUPPORT, new Object[]{slot, group}));
        }
    }

    public static synchronized void setActiveLEDSlot(int slot, int active) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ACTIVE_LED_SLOT, new Object[]{slot, active}));
        }
    }

    public static synchronized void getActiveLEDSlot(int slot) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_ACTIVE_LED_SLOT, new Object[]{slot}));
        }
    }

    public static synchronized void saveLEDModeProfile(int slot, int target) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SAVE_LED_PROFILE, new Object[]{slot, target}));
        }
    }

    public static synchronized void getLEDProfileNameSupport(int slot) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_PROFILE_NAME_SUPPORT, new Object[]{slot}));
        }
    }

    public static synchronized void setLEDProfileName(int slot, int target, int length,
                                                      int index, byte[] str) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LED_PROFILE_NAME, new Object[]{slot, target, length, index, str}));
        }
    }

    public static synchronized void getLEDProfileName(int slot, int target) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_PROFILE_NAME, new Object[]{slot, target}));
        }
    }

    public static synchronized void setLEDProfileSlotState(int slot, int target, int enable) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LED_PROFILE_STATE, new Object[]{slot, target, enable}));
        }
    }

    public static synchronized void getLEDProfileSlotState(int slot, int target) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LED_PROFILE_STATE, new Object[]{slot, target}));
        }
    }

    public static synchronized void restoreLEDProfile(int slot, int target, int source) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RESTORE_LED_PROFILE, new Object[]{slot, target, source}));
        }
    }

    public static synchronized void copyLEDProfile(int slot, int target, int source) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_COPY_LED_PROFILE, new Object[]{slot, target, source}));
        }
    }

    public static synchronized void swapLEDProfile(int slot, int target, int source) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SWAP_LED_PROFILE, new Object[]{slot, target, source}));
        }
    }

    public static synchronized void getDeviceBConnectionState(int index) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DEVICE_B_CONNECTION_STATE, new Object[]{index}));
        }
    }

    /**
     * Logs the release command as hex, then writes it and waits up to 3 s for a reply. Failures
     * are printed, not rethrown, so teardown continues.
     */
    private static void sendReleaseCtrl() {
        try {
            byte[] byArray = releaseControl();
            if (byArray != null) {
                StringBuilder builder = new StringBuilder();
                int length = byArray.length;
                for (int i = 0; i < length; i++) {
                    builder.append(String.format("%02X ", byArray[i]));
                }
                Log.d("SbxAppLogic.SbxSppCommandManager", "release ctrl - " + builder);
            }
            if (byArray != null && byArray.length > 0) {
                sIsWaitingForReply = true;
                mSocket.write(byArray);
                waitForReply(3000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void disconnectOnError() {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[disconnectOnError] speaker in use.");
        if (SbxSppCommandManager.mHandler != null) {
            int i;
            // Clears every request code, the SXFI ones included.
            for (i = 0; i < MESSAGE_COUNT; i++) {
                SbxSppCommandManager.mHandler.removeMessages(i);
            }
            SbxSppCommandManager.mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            SbxSppCommandManager.mHandler.removeMessages(MSG_DISCONNECT);
            // Message 2 goes to the front so it runs before anything still queued.
            SbxSppCommandManager.mHandler.sendMessageAtFrontOfQueue(SbxSppCommandManager.mHandler.obtainMessage(MSG_DISCONNECT));
        }
        // The app is told of state 14 for the current address even when there is no handler.
        runAppCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged,
                new CallbackData().addParam(mHandlerDeviceAddress).addParam(14));
    }

    /**
     * Polls every 10 ms until another thread clears sIsWaitingForReply or the time runs out. With
     * 3000, that is up to 300 checks. An interrupt ends the wait early, and the result then
     * depends only on the flag. The caller sets the flag before it writes, so that a reply
     * arriving before the wait starts is not lost.
     */
    private static boolean waitForReply(int millis) {
        mIsPingTimeOut = false;

        sWaitTimeout = millis;
        while ((sIsWaitingForReply) && (sWaitTimeout > 0)) {
            sWaitTimeout -= 10;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                break;
            }
        }

        // Only a timeout counts toward mPingTimeOutCount, and it is not reset here.
        if (sIsWaitingForReply) {
            mPingTimeOutCount++;
            mIsPingTimeOut = true;
            Log.e("SbxAppLogic.SbxSppCommandManager", "[waitForReply] - Timed Out!");
        }

        // Yield to other threads before reading the result
        try {
            Thread.sleep(0L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean result = !sIsWaitingForReply;
        // Cleared so that a reply arriving after the timeout does not carry over into the next
        // wait.
        sIsWaitingForReply = false;

        return result;
    }

    /**
     * Uses the same sWaitTimeout field as waitForReply, counting down in 10 ms steps. Returns true
     * only if the ack flag was cleared in time.
     */
    private static boolean waitForAck(int timeout) {
        boolean result;

        sWaitTimeout = timeout;
        while ((sIsWaitingForAck) && (sWaitTimeout > 0)) {
            sWaitTimeout -= 10;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                break;
            }
        }

        if (sIsWaitingForAck) {
            Log.e("SbxAppLogic.SbxSppCommandManager", "[waitForAck] - Timed Out!!");
        }

        result = !sIsWaitingForAck;
        sIsWaitingForAck = false;

        return result;
    }

    /**
     * The timeout counts 1 ms sleeps, so 50 means about 50 ms or more, since sleeps can overrun.
     */
    private static boolean waitForAckFast(int timeout) {
        boolean result;
        sIsWaitingForAck = true;

        while ((sIsWaitingForAck) && (timeout > 0)) {
            timeout--;
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                break;
            }
        }

        if (sIsWaitingForAck) {
            Log.e("SbxAppLogic.SbxSppCommandManager", "[waitForAckFast] - Timed " + "Out!!");
        }

        result = !sIsWaitingForAck;
        sIsWaitingForAck = false;

        return result;
    }

    /**
     * Each supported mode item is 10 bytes, starting at buf[5], and buf[4] holds the item count. A
     * packet carries a 5-byte header (SOF, SXFI, length, operation, item count) plus as many whole
     * items as fit in sMaxPayloadSize. For example, with sMaxPayloadSize 64 a packet holds (64 -
     * 5) / 10 = 5 items, making 55 bytes.
     */
    private static boolean splitCommandIntoMultiPackets(byte[] buf) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[splitCommandIntoMultiPackets]");
        // The transaction and packet IDs start at 0, so the first 0xDE acknowledgement must carry
        // transaction 0 and packet 0 to match.
        multiPktHandlingInProgress = true;
        // Initialise with dummy values
        multiPktTransactionID = 0;
        multiPktPacketID = 0;

        // Get the SupportedModeItems
        int numSuppModeItemsSupported = Utility.unsigned(buf[4]);
        int sizeOfPayload = sMaxPayloadSize;    // Total size of payload we can send in single packet
        // Integer division drops any space too small for a whole 10-byte item.
        int numByteGroupsPerPacketAvailable = (sizeOfPayload - 5) / 10;
        int numPackets = (numSuppModeItemsSupported + numByteGroupsPerPacketAvailable - 1) / numByteGroupsPerPacketAvailable;
        multiPktBufListSend = new ByteArrayOutputStream[numPackets + 1];

        byte[] sendBuf;
        int startIdx = 5;

        for (int i = 0; i < numPackets; i++) {
            // The buffer is sized from the items still left, so a final partial packet is no
            // longer than it needs to be.
            sendBuf = new byte[Math.min(numSuppModeItemsSupported * 10, numByteGroupsPerPacketAvailable * 10) + 5];
            // Get the number of supported mode items to send in one packet
            int numSuppModeItemsToSend = Math.min(numSuppModeItemsSupported, numByteGroupsPerPacketAvailable);
            sendBuf[0] = (byte) 0x5a;                        // SOF
            sendBuf[1] = (byte) 0x6f;                        // SXFI
            // The length byte counts the operation and count bytes plus the items. Five items give
            // 2 + 50 = 52.
            sendBuf[2] = (byte) (2 + 10 * numSuppModeItemsToSend); // Length
            sendBuf[3] = (byte) SXFIControl.OPERATION.GET_SUPPORTED_MULTIMODE_RR_CHANNEL.getValue();               // Operation - Get_Supported_MultiMode_RR_Freq
            sendBuf[4] = (byte) numSuppModeItemsToSend;       // Number of mode items

            // Now copy actual Supported Mode Items
            for (int j = 0; j < numByteGroupsPerPacketAvailable && numSuppModeItemsSupported != 0; j++, numSuppModeItemsSupported--) {
                for (int k = 0; k < 10; k++) {
                    sendBuf[5 + j*10 + k] = buf[startIdx];
                    startIdx++;
                }
            }

            // Add current buffer to Multi-packet list of data
            multiPktBufListSend[i] = new ByteArrayOutputStream();
            multiPktBufListSend[i].write(sendBuf, 0, sendBuf.length);
        }

        return true;
    }

    public static void recv(byte[] recvDataBytes, int length) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[recv]");
        try {
            byte[] msgBuf;
            // 0x5A frames carry a one-byte length at [2] with the payload from [3]. 0x5B frames
            // carry a little-endian 16-bit length at [2..3] with the payload from [4].
            if (Utility.unsigned(recvDataBytes[0]) == 0x5a || Utility.unsigned(recvDataBytes[0]) == 0x5b) { // 0x5A - SOF & 0x5B - LL SOF
                int sof = Utility.unsigned(recvDataBytes[0]);
                int dataLen = Utility.unsigned(recvDataBytes[2]);
                int payloadOffset = 3;

                if (sof == 0x5b) {
                    payloadOffset = 4;
                    dataLen = Utility.formIntLE(recvDataBytes[2], recvDataBytes[3]);
                }

                // A short read keeps every byte received and only logs a warning. A longer read is
                // trimmed to the exact frame. For example, with 0x5A and length 5, 8 bytes are
                // decoded out of 12.
                if (length < payloadOffset + dataLen) {
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected payload length");
                } else {
                    length = payloadOffset + dataLen;
                }
                msgBuf = new byte[length];
                System.arraycopy(recvDataBytes, 0, msgBuf, 0, length);
                if (mProtocolMgr != null) {
                    mProtocolMgr.decode(msgBuf, msgBuf.length);
                }
            } else if (Utility.unsigned(recvDataBytes[0]) == 0xDD) {
                // Received multi packet data result

                // Get the protocol fields
                int recvTransaction = Utility.unsigned(recvDataBytes[1]) >> 6;       // MSB 2 bits
                int recvPacketID = Utility.unsigned(recvDataBytes[1]) & 0x3F;        // Last 6 bits
                boolean isLastPacket = (Utility.unsigned(recvDataBytes[2]) >> 7) > 0;  // MSB 1 bit
                int payloadLength = Utility.unsigned(recvDataBytes[2]) & 0x7F;       // Last 7 bits

                // The first packet seen while idle defines the expected transaction and packet ID
                // and discards any earlier partial data.
                if (!multiPktHandlingInProgress) {
                    // New transaction started, initialize variables
                    multiPktHandlingInProgress = true;
                    multiPktTransactionID = recvTransaction;
                    multiPktPacketID = recvPacketID;
                    multiPktBufRecv.reset();
                }

                // A mismatched packet is dropped without touching the state, so the exchange still
                // expects the same IDs.
                if (recvTransaction != multiPktTransactionID) {
                    // Check Transaction ID to make sure it is same
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet transaction " +
                            "id "+ recvTransaction);
                } else if (recvPacketID != multiPktPacketID) {
                    // Check packet ID - whether cardinality is maintained
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet packet id " + recvPacketID);
                } else if (isLastPacket) {
                    // Decode the data if this is last packet
                    multiPktHandlingInProgress = false;
                    multiPktPacketID = 0;
                    multiPktTransactionID = 0;

                    byte[] buf = Arrays.copyOfRange(recvDataBytes, 3, recvDataBytes.length);
                    multiPktBufRecv.write(buf);
                    if (mProtocolMgr != null) {
                        mProtocolMgr.decode(multiPktBufRecv.toByteArray(), multiPktBufRecv.size());
                    }
                } else {
                    // Copy individual packets
                    if ((payloadLength + 3) == recvDataBytes.length) {
                        byte[] buf = Arrays.copyOfRange(recvDataBytes, 3, recvDataBytes.length);
                        multiPktBufRecv.write(buf);
                        // The next packet must carry the following ID.
                        multiPktPacketID++;
                    } else {
                        Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Invalid Payload length. " +
                                "Discard multi packet");
                        multiPktHandlingInProgress = false;
                    }
                }
            } else if (Utility.unsigned(recvDataBytes[0]) == 0xDE) {
                // Received multi packet data ACK
                // Decode the status
                int recvTransaction = Utility.unsigned(recvDataBytes[1]) >> 6;       // MSB 2 bits
                int recvPacketID = Utility.unsigned(recvDataBytes[1]) & 0x3F;        // Last 6 bits
                boolean isLastPacket = (Utility.unsigned(recvDataBytes[2]) >> 7) > 0;  // MSB 1 bit
                int status = Utility.unsigned(recvDataBytes[3]);

                if (recvTransaction != multiPktTransactionID) {
                    // Check Transaction ID to make sure it is same
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet transaction " + "id " + recvTransaction);
                } else if (recvPacketID != multiPktPacketID) {
                    // Check packet ID - whether cardinality is maintained
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet packet id " + recvPacketID);
                } else if (status != 0) {
                    // Decode Status
                    Log.e("SbxAppLogic.SbxSppCommandManager", "ERROR! Failure detected in multi packet data " + status);
                } else if (isLastPacket) {
                    // Multi packet transaction complete
                    // Reset the parameters
                    multiPktHandlingInProgress = false;
                    multiPktPacketID = 0;
                    multiPktTransactionID = 0;
                } else {
                    // Send next set of packets
                    recvPacketID++;
                    if (multiPktBufListSend != null && multiPktBufListSend[recvPacketID] != null &&
                            multiPktBufListSend[recvPacketID].size() != 0) {
                        multiPktPacketID = recvPacketID;
                        // Message 275 is queued with a null entry, unlike
                        // getSXFIControlSupportedModeChannel, which passes the frequency list.
                        // Pending 275 messages are dropped so only one send is queued.
                        Object[] arrayOfObject = new Object[1];
                        arrayOfObject[0] = null;
                        mHandler.removeMessages(MSG_GET_SXFICONTROL_SUPPORTED_MODE_CHANNEL);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SXFICONTROL_SUPPORTED_MODE_CHANNEL, arrayOfObject));
                    } else {
                        Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet data");
                    }
                }
            } else {
                Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Protocol not handled " + Utility.unsigned(recvDataBytes[0]));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void dataAckCallback(int paramInt1, int paramInt2, byte[] paramArrayOfByte) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "dataAckCallback in thread - " + Thread.currentThread().getId()
                + ", cmdId - " + String.format("0x%02X", paramInt1) + ", status - " + paramInt2);
        StringBuilder builder = new StringBuilder();
        int i = paramArrayOfByte.length;
        for (int j = 0; j < i; j++) {
            builder.append(String.format("%02X ", paramArrayOfByte[j]));
        }
        Log.d("SbxAppLogic.SbxSppCommandManager", "associated data - " + builder);
    }

    public static boolean isConnecting() {
        return mSocket != null && mSocket.isConnecting();
    }

    public static void getConnectionMode() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_CONNECTION_MODE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_CONNECTION_MODE));
        }
    }

    public static void getSXFIControlCapabilities() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_SXFICONTROL_CAPABILITIES);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SXFICONTROL_CAPABILITIES));
        }
    }

    public static void getSXFIControlMultiModeRREnabled() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_SXFICONTROL_MULTI_MODE_RR_ENABLED);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SXFICONTROL_MULTI_MODE_RR_ENABLED));
        }
    }

    public static void getSXFIControlSupportedModeChannel(ArrayList<String> frequencies) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = frequencies;
            supportedModeChannelBitmask = 0;
            mHandler.removeMessages(MSG_GET_SXFICONTROL_SUPPORTED_MODE_CHANNEL);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SXFICONTROL_SUPPORTED_MODE_CHANNEL, arrayOfObject));
        }
    }

    public static void setSXFIControlActiveMultiModeRR(String channel) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = channel;
            mHandler.removeMessages(MSG_SET_SXFICONTROL_ACTIVE_MULTI_MODE_RR);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_SXFICONTROL_ACTIVE_MULTI_MODE_RR, arrayOfObject));
        }
    }

    public static void getSXFIControlActiveMultiModeRRChannel() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_SXFICONTROL_ACTIVE_MULTI_MODE_RR_CHANNEL);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SXFICONTROL_ACTIVE_MULTI_MODE_RR_CHANNEL));
        }
    }

    public static void getSXFIControlSupportedFeatureMode() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_SXFICONTROL_SUPPORTED_FEATURE_MODE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SXFICONTROL_SUPPORTED_FEATURE_MODE));
        }
    }

    public static void setSXFIControlActiveFeatureMode(String featureMode, int param) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = featureMode;
            arrayOfObject[1] = param;
            mHandler.removeMessages(MSG_SET_SXFICONTROL_ACTIVE_FEATURE_MODE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_SXFICONTROL_ACTIVE_FEATURE_MODE, arrayOfObject));
        }
    }

    public static void getSXFIControlActiveFeatureMode(String featureMode) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = featureMode;
            mHandler.removeMessages(MSG_GET_SXFICONTROL_ACTIVE_FEATURE_MODE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SXFICONTROL_ACTIVE_FEATURE_MODE, arrayOfObject));
        }
    }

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

        sIsControlGranted = decision;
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
                        mHandler.removeMessages(MSG_GET_HW_BTN_SUPPORT);
                        mHandler.sendEmptyMessage(MSG_GET_HW_BTN_SUPPORT);

                    }

                    // Clears these pending messages before the setup queries are sent.
                    if (mHandler != null)
                        mHandler.removeMessages(MSG_GET_ACTIVE_PRESET_VOICEFX);
                    if (mHandler != null)
                        mHandler.removeMessages(MSG_GET_ACTIVE_PRESET_MEGAPHONEFX);
                    if (mHandler != null)
                        mHandler.removeMessages(MSG_GET_VOICEFX_PREVIEW);
                    if (mHandler != null) mHandler.removeMessages(MSG_GET_MEGAPHONEFX_PREVIEW);
                    if (mHandler != null) mHandler.removeMessages(MSG_GET_SHORTCUT_PRESET_MEGAPHONEFX);
                    if (mHandler != null) mHandler.removeMessages(MSG_GET_MEGAPHONE_REVERB_PROFILE);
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
                mHandler.removeMessages(MSG_DEVICE_READY);
                mHandler.sendEmptyMessage(MSG_DEVICE_READY);
            }
        }

        // The flag is cleared before message 16 is posted, so one dirty mark posts it once.
        if (mDevice.sIsDeviceDirty) {
            mDevice.sIsDeviceDirty = false;
            if (mHandler != null) {
                mHandler.removeMessages(MSG_SET_TIME);
                mHandler.sendEmptyMessage(MSG_SET_TIME);
            }
        }

        // Same reposting of message 2 as in deviceInfoCallback.
        if (mHandler.hasMessages(MSG_DISCONNECT) && !mHandler.hasMessages(MSG_CONNECT)) {
            mHandler.removeMessages(MSG_DISCONNECT);
            mHandler.sendEmptyMessage(MSG_DISCONNECT);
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
            mHandler.removeMessages(MSG_GET_HW_BTN_SUPPORT);
            mHandler.sendEmptyMessage(MSG_GET_HW_BTN_SUPPORT);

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
            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);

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
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_FIRMWARE_INFO, 0, 0));
            }

            // Moves a pending, possibly delayed, message 2 to run now, but only when no message 1
            // is waiting. Removing it first leaves a single copy.
            if (mHandler.hasMessages(MSG_DISCONNECT) && !mHandler.hasMessages(MSG_CONNECT)) {
                mHandler.removeMessages(MSG_DISCONNECT);
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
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
        return ((mDevice.BUTTON_STATUS_SUPPORT_MASK & buttonMask) != 0);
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
                    mHandler.removeMessages(MSG_GET_AUDIO_LEVEL_RANGE);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, speakerLevelIndex, 0));
                }
            }


        } else {
            int max, min, step;
            max = BtProtocolCacheUtils.getSpeakerLevelDiscreteMax(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
            min = BtProtocolCacheUtils.getSpeakerLevelDiscreteMin(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
            step = BtProtocolCacheUtils.getSpeakerLevelDiscreteStep(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);

            if ((max < 0) || (min < 0) || (step < 0)) {
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_GET_AUDIO_LEVEL_RANGE);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, speakerLevelIndex, 0));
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
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL, speakerLevelIndex, 0));
    }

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
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, params));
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
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, params));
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
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, params));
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
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, params));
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
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, params));
                    }
                }
            } else {
                int discreteMax = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "MicInputLevelDiscreteMax", mHandlerDeviceName, mHandlerDeviceVer);
                int discreteMin = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "MicInputLevelDiscreteMin", mHandlerDeviceName, mHandlerDeviceVer);
                int discreteStep = BtProtocolCacheUtils.getDiscreteLevelValue(mAppContext, "MicInputLevelDiscreteStep", mHandlerDeviceName, mHandlerDeviceVer);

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
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, params));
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
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, params));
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
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_AUDIO_LEVEL_RANGE, params));
                    }
                }
            }
            getVolume(2);
        }
    }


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
        // The percentage is the level's place in the span (max - min), and the cast truncates toward
        // zero. For example, level 7 with max 9 and min 0 gives 700 / 9 = 77.7, stored as 77. The
        // bounds come from the cache written by
        // batteryLevelSupportCallback, so that callback has to run first for these values to be
        // meaningful.
        mDevice.BATTERY_LEVEL = (int) ((float) (batteryLevel - sBatteryMin) * 100.0f / (float) (sBatteryMax - sBatteryMin));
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
                        Object paramObj = callbackWrapper.getParam(1);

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

    private static void processRemoveBluetoothHeadphone(CtProtocolMgrCallbackWrapper wrapper)
    {
        // Nothing changes when the device reports that the removal failed.
        boolean bRemoveSuccess = (boolean) wrapper.getParam(2);
        if (bRemoveSuccess){
            int nPDLIndex = (int) wrapper.getParam(3);
            // Index 0xFF clears the whole paired list. Any other index removes only the device
            // whose address is in param 4.
            if (nPDLIndex == 0xFF) {
                //remove all
                BluetoothHeadphoneManager.Companion.clearPairedBluetoothHeadphones();
            }
            else{
                byte[] btAddressStg;
                btAddressStg = (byte[]) wrapper.getParam(4);
                String btAddress = Utils.getBluetoothAddress(btAddressStg);
                BluetoothHeadphoneManager.Companion.clearPairedBluetoothHeadphones(btAddress);
            }
        }
    }

    private static void processAutoReconnectFeature(CtProtocolMgrCallbackWrapper wrapper)
    {
        int featureValue = (int) wrapper.getParam(3);
        int featureID = (int) wrapper.getParam(2);
        // Only feature 0 is handled. A value of 1 turns auto reconnect on, and any other value
        // turns it off.
        if (featureID == 0x00) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "set bluetooth headphone auto reconnect is on  " + featureValue );
            BluetoothHeadphoneManager.Companion.setAutoReconnectOn(featureValue == 1);
        }
    }

    private static void processBluetoothHeadphoneGetRSSI (CtProtocolMgrCallbackWrapper wrapper)
    {
        int rssiValue = (int) wrapper.getParam(2);
        BluetoothHeadphoneManager.Companion.updateRSSI(rssiValue);
    }
    private static void processBluetoothHeadphoneGetDeviceStateInfo(CtProtocolMgrCallbackWrapper wrapper)
    {
        byte[] btAddressStg;

        btAddressStg = (byte[]) wrapper.getParam(3);

        String btAddress = Utils.getBluetoothAddress(btAddressStg);


        Log.d("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + btAddress);

        byte[] bytesText;

        bytesText = (byte[]) wrapper.getParam(4);

        String strDeviceName ="";

        // UTF-8 is always supported on the platform, so this catch is not expected to run. If it
        // did, the name would stay empty.
        try {
            strDeviceName = new String(bytesText, 0, bytesText.length, "UTF-8");
            CtUtilityLogger.d("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + strDeviceName);
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        BluetoothHeadphoneState state = BluetoothHeadphoneState.Companion.getEnum((int) wrapper.getParam(2));

        // Only the connecting and connected states record the address and update the paired entry.
        // Every other state clears the current address to an empty string.
        if (state == BluetoothHeadphoneState.connecting || state == BluetoothHeadphoneState.connected)
        {
            BluetoothHeadphoneManager.Companion.updateCurrentConnectionStatus(state, btAddress);
            BluetoothHeadphoneManager.Companion.changePairedDeviceStateInfo(btAddress, strDeviceName, state);
        }
        else{
            BluetoothHeadphoneManager.Companion.updateCurrentConnectionStatus(state, "");
        }



    }

    private static void processBluetoothHeadphoneGetInquiry(CtProtocolMgrCallbackWrapper wrapper)
    {
        byte[] btAddressStg;

        btAddressStg = (byte[]) wrapper.getParam(2);

        String btAddress = Utils.getBluetoothAddress(btAddressStg);

        Log.d("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + btAddress);


        byte[] bytesText;

        bytesText = (byte[]) wrapper.getParam(3);

        String strDeviceName ="";

        try {
            strDeviceName = new String(bytesText, 0, bytesText.length, "UTF-8");
            CtUtilityLogger.d("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + strDeviceName);
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // The discovered entry is keyed by its address, and param 4 becomes its path loss.
        BluetoothHeadphone info = new BluetoothHeadphone(btAddress, strDeviceName);
        info.setPathLoss((int) wrapper.getParam(4));
        BluetoothHeadphoneManager.Companion.addDiscoveredBluetoothHeadphones(btAddress, info);

        Log.d("SbxAppLogic.SbxSppCommandManager", "[processBluetoothHeadphoneGetInquiry] bluetooth name "
                + strDeviceName + " address " + btAddress);
    }

    private static void processBluetoothHeadphonePairedDeviceList(CtProtocolMgrCallbackWrapper wrapper)
    {
        int deviceIndex = (int) wrapper.getParam(2);
        boolean mostRecentlyUsed = (boolean) wrapper.getParam(3);

        byte[] btAddressStg;

        btAddressStg = (byte[]) wrapper.getParam(4);

        String btAddress = Utils.getBluetoothAddress(btAddressStg);

        Log.d("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + btAddress);


        byte[] bytesText;

        bytesText = (byte[]) wrapper.getParam(5);

        String strDeviceName ="";

        try {
            strDeviceName = new String(bytesText, 0, bytesText.length, "UTF-8");
            CtUtilityLogger.d("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + strDeviceName);
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }


        // The PDL index from param 2 is kept on the entry so a later single-device removal can
        // refer to it.
        BluetoothHeadphone pairedInfo = new BluetoothHeadphone(btAddress, strDeviceName);

        pairedInfo.setPDLIndex(deviceIndex);

        BluetoothHeadphoneManager.Companion.addPairedBluetoothHeadphones(btAddress, pairedInfo);

        Log.d("SbxAppLogic.SbxSppCommandManager", "[processBluetoothHeadphonePairedDeviceList] index "
                + (int) wrapper.getParam(2) + " bluetooth name "
                + strDeviceName + " address " + btAddress);

    }

    private static void processNumberBluetoothHeadphonePairedDevice(CtProtocolMgrCallbackWrapper wrapper)
    {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[processNumberBluetoothHeadphonePairedDevice] number of paired device " + (int)wrapper.getParam(2));
        BluetoothHeadphoneManager.Companion.setNumberOfBluetoothHeadphonePaired((int)wrapper.getParam(2));

    }

    /**
     * Param 1 holds the operation and data starts at param 2. A null operation throws at the
     * switch, and nothing in this method catches it.
     */
    private static void getSXFIControlCallback(CtProtocolMgrCallbackWrapper wrapper){

        SXFIControl.OPERATION operation = null;

        operation = (SXFIControl.OPERATION) wrapper.getParam(1);

        switch(operation){

            case GET_MULTI_RR_MODE_ENABLE : {
                ArrayList<String> list = (ArrayList<String>) wrapper.getParam(2);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlMultiModeRREnabled,
                        new CallbackData()
                                .addParam(list));

                break;
            }

            case GET_ACTIVE_MULTIMODE_RR_CHANNEL: {

                String channel = (String) wrapper.getParam(2);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlActiveMultimodeRRChannel,
                        new CallbackData()
                                .addParam(channel));

                break;
            }
            case GET_ACTIVE_FEATURE_MODE: {
                String feature = (String) wrapper.getParam(2);
                int mode = (int) wrapper.getParam(3);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlActiveFeatureMode,
                        new CallbackData()
                                .addParam(feature)
                                .addParam(mode));

                break;
            }

            case GET_SUPPORTED_FEATURE_MODE: {
                ArrayList<String> features = (ArrayList<String>) wrapper.getParam(2);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlSupportedFeatureMode,
                        new CallbackData()
                                .addParam(features));

                break;
            }

            case GET_SUPPORTED_MULTIMODE_RR_CHANNEL: {

                int channelBitmask = (int) wrapper.getParam(2);
                // Each reply packet's bits are OR-ed into the static mask, so a channel reported
                // in any packet stays set; getSXFIControlSupportedModeChannel clears it.
                supportedModeChannelBitmask |= channelBitmask;

                // The ID now points at the next outgoing buffer. After the first reply it goes
                // from 0 to 1, and slot 1 is checked for more data to send.
                multiPktPacketID++;

                //check if any more packets coming for multi mode channel. If not ,run app callback.
                if (null != multiPktBufListSend)
                {
                    // A non-empty next buffer means more packets remain. Message 275 asks the
                    // handler to send it, and the app callback is held back until the last reply.
                    if (null != multiPktBufListSend[multiPktPacketID]
                            && 0 != multiPktBufListSend[multiPktPacketID].size())
                    {
                        Object object[] = new Object[1];
                        // Removing pending 275 messages first leaves at most one queued send
                        // request for the next packet.
                        mHandler.removeMessages(MSG_GET_SXFICONTROL_SUPPORTED_MODE_CHANNEL);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SXFICONTROL_SUPPORTED_MODE_CHANNEL, object));
                        return;
                    }
                }

                // This is the last packet, so the index and the in-progress flag are reset and the
                // next multi-packet exchange starts again from slot 0.
                multiPktPacketID = 0;
                multiPktHandlingInProgress = false;

                // Only this packet's channelBitmask goes to the app. The value accumulated over
                // all packets stays in supportedModeChannelBitmask.
                runAppCallback(ConsoleCallbackMethod.onSXFIControlSupportedModeChannel,
                        new CallbackData()
                                .addParam(channelBitmask));

                break;
            }

            case QUERY_CAPABILITIES : {
                int supported = (int) wrapper.getParam(2);
                int supportedBit1 = (int) wrapper.getParam(3);
                int supportedBit2 = (int) wrapper.getParam(4);
                int supportedBit3 = (int) wrapper.getParam(5);
                int supportedBit4 = (int) wrapper.getParam(6);
                int supportedBit5 = (int) wrapper.getParam(7);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlCapabilitiesUpdate,
                        new CallbackData()
                                .addParam(supported)
                                .addParam(supportedBit1)
                                .addParam(supportedBit2)
                                .addParam(supportedBit3)
                                .addParam(supportedBit4)
                                .addParam(supportedBit5));

                break;
            }

            default :
                break;
        }
    }

    /**
     * Every operation, handled or not, ends with an onUpdateBluetoothHeadphone callback carrying a
     * null argument. An exception from a cast or a handler is printed, and that callback is then
     * skipped.
     */
    private static void getBluetoothHeadphoneControlDevCommCallback(CtProtocolMgrCallbackWrapper wrapper) {
        BluetoothHeadphoneControl.OPERATIONS operation = null;
        try {
            operation = (BluetoothHeadphoneControl.OPERATIONS) wrapper.getParam(1);

            switch(operation) {
                case GET_NUMBER_OF_PAIRED_DEVICE :
                    processNumberBluetoothHeadphonePairedDevice(wrapper);
                    break;
                case GET_PAIRED_DEVICE_LIST:
                    processBluetoothHeadphonePairedDeviceList(wrapper);
                    break;
                case SET_CONNECTION_ACTION:
                    processBluetoothHeadphoneSetConnection(wrapper);
                    break;
                case GET_INQUIRY_MODE:
                    processBluetoothHeadphoneGetInquiry(wrapper);
                    break;
                case GET_DEVICE_STATE_INFO:
                    processBluetoothHeadphoneGetDeviceStateInfo(wrapper);
                    break;
                case CLEAR_PAIRED_DEVICE_LIST:
                    processRemoveBluetoothHeadphone(wrapper);
                    break;
                case GET_FEATURE:
                    processAutoReconnectFeature(wrapper);
                    break;

                default:
                    break;
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateBluetoothHeadphone,
                    new CallbackData().addParam(null));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument of onUpdateAddons tells the app what changed: 0 list, 1 manifest, 2
     * packed file, 3 memory info, 4 active ID, 5 status mask, 6 to 8 install results.
     */
    private static void speakerAddonsCtrlCallback(CtProtocolMgrCallbackWrapper wrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback]");

        SpeakerAddons.OPERATIONS operation = null;
        SpeakerAddons.TYPES type = null;

        Bundle arg = new Bundle();

        // Without a valid connection the reply is dropped before its operation is read, so no
        // state changes and no callback runs.
        if (!isValidConnection()) {
            return;
        }

        operation = (SpeakerAddons.OPERATIONS)wrapper.getParam(1);

        switch(operation){
            case INSTALL_SPEAKER_ADDONS :
                // Any install reply ends the wait for an acknowledgement, whatever its status
                // code.
                sIsWaitingForAck = false;
                int errorcode = (int)wrapper.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] INSTALL_SPEAKER_ADDONS" +
                        " status - " + String.format("0x%02X",errorcode));

                // map the device status code to the addon update result reported to the app
                switch (errorcode){
                    case 0x9A :
                    case 0x9D :
                        runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData()
                                        .addParam(6)
                                        .addParam(errorcode)
                                        .addParam(0)
                                        .addParam(null));
                        break;
                    case 0x9B :
                    case 0x9C :
                    case 0x94 :
                        runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData()
                                        .addParam(7)
                                        .addParam(errorcode)
                                        .addParam(0)
                                        .addParam(null));
                        break;
                    case 0x95 :
                    case 0x96 :
                        runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData()
                                        .addParam(8)
                                        .addParam(errorcode)
                                        .addParam(0)
                                        .addParam(null));
                        break;
                    default:
                        // Any other code above 0x90 is reported as result 8, the same as 0x95 and
                        // 0x96. For example, 0x97 gives 8, while 0x90 or lower sends no callback
                        // at all.
                        if(errorcode > 0x90)
                        {
                            runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                    new CallbackData()
                                            .addParam(8)
                                            .addParam(errorcode)
                                            .addParam(0)
                                            .addParam(null));

                        }
                        break;
                }
                break;

            case POST_SPEAKER_ADDONS_DATA :
                // Chunk details pass straight to the app in reply order. Nothing is stored here.
                int size = (int) wrapper.getParam(2);
                int currentChunk = (int) wrapper.getParam(3);
                int totalChunks = (int) wrapper.getParam(4);
                int fileid = (int) wrapper.getParam(5);

                byte[] offset = (byte[]) wrapper.getParam(6);
                runAppCallback(ConsoleCallbackMethod.onUpdateAddonsPostData,
                        new CallbackData()
                                .addParam(size)
                                .addParam(currentChunk)
                                .addParam(totalChunks)
                                .addParam(fileid)
                                .addParam(offset));

                break;

            case GET_ACTIVE_SPEAKER_ADDONS :
                int activeId = (int) wrapper.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback]"
                        + " active addon id - " + activeId);

                // The value is stored on the device before the callback runs, so a listener that
                // reads the device sees the new ID.
                mDevice.SPEAKER_ADDONS_ACTIVE_ID = activeId;

                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData()
                                .addParam(4)
                                .addParam(activeId)
                                .addParam(0)
                                .addParam(null));

                break;

            case GET_SPEAKER_ADDONS_STATUS :
                int mask = (int) wrapper.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback]"
                        + " active addon statusMask - " + mask);

                mDevice.SPEAKER_ADDONS_STATUS_MASK = mask;

                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData()
                                .addParam(5)
                                .addParam(mask)
                                .addParam(0)
                                .addParam(null));

                break;

            case GET_SPEAKER_ADDONS_LIST :
                ArrayList<SpeakerAddons> addonsList = (ArrayList<SpeakerAddons>) wrapper.getParam(2);
                // The list is cleared and refilled while holding its lock, so readers synchronized
                // on it never see it half built. Null entries from the reply are dropped.
                synchronized (mDevice.SPEAKER_ADDONS_LIST) {
                    mDevice.SPEAKER_ADDONS_LIST.clear();
                    for (int i=0; i < addonsList.size(); i++) {
                        SpeakerAddons addon_in_list = addonsList.get(i);

                        if (addon_in_list != null){
                            mDevice.SPEAKER_ADDONS_LIST.add(addon_in_list);
                        }
                    }
                }
                // The app callback runs only after the lock is released.
                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData()
                                .addParam(0)
                                .addParam(0)
                                .addParam(0)
                                .addParam(null));

                break;

            case GET_SPEAKER_ADDONS_MEM_INFO :
                int mem_total = (int) wrapper.getParam(2);
                int mem_used = (int) wrapper.getParam(3);
                mDevice.SPEAKER_ADDONS_SPACE_TOTAL = mem_total;
                mDevice.SPEAKER_ADDONS_SPACE_USED = mem_used;

                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData()
                                .addParam(3)
                                .addParam(mem_total)
                                .addParam(mem_used)
                                .addParam(null));

                break;

            case GET_SPEAKER_ADDONS :
                type = (SpeakerAddons.TYPES) wrapper.getParam(2);
                SpeakerAddons addon_in = (SpeakerAddons) wrapper.getParam(3);
                synchronized (mDevice.SPEAKER_ADDONS_LIST) {
                    for (int i=0; i < mDevice.SPEAKER_ADDONS_LIST.size(); i++) {
                        SpeakerAddons addon = mDevice.SPEAKER_ADDONS_LIST.get(i);
                        if (addon == null){
                            continue;
                        }

                        // Addons are matched by mID, and the break stops after the first match. If
                        // nothing matches, no callback is sent.
                        if (addon.mID == addon_in.mID){
                            // Types other than MANIFEST and PACKED_FILE leave the stored addon
                            // unchanged and send no callback.
                            if (type == SpeakerAddons.TYPES.MANIFEST) {
                                addon.mManifest = addon_in.mManifest;
                                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                        new CallbackData()
                                                .addParam(1)
                                                .addParam(0)
                                                .addParam(0)
                                                .addParam(null));
                            }else if (type == SpeakerAddons.TYPES.PACKED_FILE) {
                                // A packed-file reply also replaces the stored manifest, not just
                                // the packed file.
                                addon.mPackedFile = addon_in.mPackedFile;
                                addon.mManifest = addon_in.mManifest;
                                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                        new CallbackData()
                                                .addParam(2)
                                                .addParam(0)
                                                .addParam(0)
                                                .addParam(null));
                            }
                            break;
                        }
                    }
                }
                break;

            default:
                Log.e("SbxAppLogic.SbxSppCommandManager",
                        "[speakerAddonsCtrlCallback] - Unknown Speaker Addons Operation in callback: " + operation.name());
                break;
        }

    }

    /**
     * Handles device-mode responses by operation and writes the results into the shared SbxDevice.
     * Each handled operation except the support list then notifies the app.
     */
    private static void deviceModeCtrlCallback(CtProtocolMgrCallbackWrapper callbackWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback]");

        // Returning before any parameter is read leaves device state and the app untouched when
        // the connection check fails.
        if (!isValidConnection()) {
            return;
        }

        // parameter 0 is not read here; the operation is parameter 1
        int index = 1;
        Bundle bundle = new Bundle();
        // Parameters are read strictly in order with index++, so the read order in each case must
        // match the order in which the callback packs them. Inserting or skipping a read shifts
        // every later value. op must be non-null, because switching on a null enum throws
        // NullPointerException.
        DeviceMode.OPERATIONS op = (DeviceMode.OPERATIONS) callbackWrapper.getParam(index++);


        switch (op) {
            case GET_DEVICE_MODE: {
                DeviceMode.MODES activeDeviceMode = (DeviceMode.MODES) callbackWrapper.getParam(index++);

                int deviceModeListMask = (int) callbackWrapper.getParam(index++);
                int mode_index = (int) callbackWrapper.getParam(index++);
                Log.d("SbxAppLogic.SbxSppCommandManager", " activeDeviceMode " + activeDeviceMode + " index : " + mode_index);
                // map the protocol mode to the app's device mode code
                switch (activeDeviceMode) {
                    case BLUETOOTH:
                        // Each branch stores a fixed numeric code together with the instance
                        // index. For example, OTT_PLAYBACK with index 0 gives ACTIVE_DEVICE_MODE
                        // 26 and ACTIVE_DEVICE_MODE_INDEX 0.
                        mDevice.ACTIVE_DEVICE_MODE = 0;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case SD_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 1;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case SD_PLAYBACK_RECORDING:
                        mDevice.ACTIVE_DEVICE_MODE = 10;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case HDMI_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 23;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case RCA_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 24;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case OPTICAL_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 25;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case OTT_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 26;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case USB_FLASH_DRIVE_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 2;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case HDMI_ARC_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 27;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case AUX_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 3;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case COMPUTER_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 5;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case USB_MASS_STORAGE:
                        mDevice.ACTIVE_DEVICE_MODE = 29;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case BLUETOOTH_WITH_USB_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 30;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case SDCARD_WITH_USB_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 31;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case MUSICCALL:
                        mDevice.ACTIVE_DEVICE_MODE = 32;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;

                    case WIFI_PLAYBACK:
                    default:
                        // WIFI_PLAYBACK and any mode not listed above, including any added to
                        // DeviceMode.MODES later, all map to code 28.
                        mDevice.ACTIVE_DEVICE_MODE = 28;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                }
                // The mask is stored exactly as received; the app callback below gets the same raw
                // value.
                mDevice.DEVICE_MODE_LIST_MASK = deviceModeListMask;

                Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] active device mode - " + activeDeviceMode);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] device mode list mask - " + deviceModeListMask);

                Log.d("SbxAppLogic.SbxSppCommandManager", "HmDevice.ACTIVE_DEVICE_MODE "+mDevice.ACTIVE_DEVICE_MODE+" mDevice.ACTIVE_DEVICE_MODE_INDEX "+mDevice.ACTIVE_DEVICE_MODE_INDEX);
                try
                {
                    // On this device type the block runs both when entering OTT_PLAYBACK and when
                    // leaving it, because mLastDeviceMode still holds the previous mode. Either
                    // way message 137 is pushed back by another 5000 ms and the ping timeout count
                    // starts again from zero.
                    if(DeviceUtils.isAVATAR(mHandlerDeviceName) &&
                            ((activeDeviceMode == DeviceMode.MODES.OTT_PLAYBACK) ||
                                    (mLastDeviceMode == DeviceMode.MODES.OTT_PLAYBACK.getValue())))
                    {
                        Log.d("SbxAppLogic.SbxSppCommandManager", "active Mode " + activeDeviceMode + " mLastDeviceMode " + mLastDeviceMode);
                        // Without a handler the rescheduling is skipped, and the ping timeout
                        // count keeps its value.
                        if(mHandler != null)
                        {
                            // restart the delayed message 137
                            mHandler.removeMessages(MSG_PING);
                            mHandler.sendEmptyMessageDelayed(MSG_PING, 5000L);
                            mPingTimeOutCount = 0;
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Exceptions from the handler work are printed and swallowed, so
                    // sIsGetDeviceMode is still set and the app callback below still fires.
                    ex.printStackTrace();
                }
                finally
                {
                    // This sits in finally so the previous-mode record is updated even if the
                    // handler work throws. The next GET_DEVICE_MODE response compares against it
                    // to detect leaving OTT_PLAYBACK.
                    mLastDeviceMode = activeDeviceMode.getValue();
                }
                // This is set before the app callback, so listeners reacting to onUpdateDeviceMode
                // already see it as true.
                sIsGetDeviceMode = true;
                // The listener receives the protocol enum, not the numeric code stored in
                // ACTIVE_DEVICE_MODE.
                runAppCallback(ConsoleCallbackMethod.onUpdateDeviceMode,
                        new CallbackData().addParam(activeDeviceMode)
                                .addParam(deviceModeListMask));
            }

            break;
            case GET_DEVICE_MODE_SUPPORT: {
                int deviceModeCount = (int) callbackWrapper.getParam(index++);
                int[] deviceModeList = (int[]) callbackWrapper.getParam(index++);
                int[] deviceModeProperty = (int[]) callbackWrapper.getParam(index++);
                int[] deviceModeTotalInstance = (int[]) callbackWrapper.getParam(index++);
                // The lists and totals are reset first, so a repeated support response replaces
                // the earlier result instead of appending to it.
                mDevice.SWAPABLE_DEVICE_MODE_LIST.clear();
                mDevice.SUPPORTED_DEVICE_MODE_LIST.clear();
                mDevice.SWAPABLE_DEVICE_MODE_TOTAL_INSTANCE = 0;
                mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE = 0;
                // This loop runs to deviceModeList.length, not to deviceModeCount, so
                // deviceModeTotalInstance must be at least as long as deviceModeList. SD and USB
                // flash entries go into both the swappable and supported lists; every other known
                // mode goes only into the supported list. For example, an SD entry with 2
                // instances adds "card_sdcard_1" and "card_sdcard_2" to both lists and raises both
                // totals by 2.
                for (int xx = 0; xx < deviceModeList.length; xx++) {
                    if (deviceModeList[xx] == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SWAPABLE_DEVICE_MODE_LIST.add("card_sdcard_"
                                    + (ii + 1));
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_sdcard_"
                                    + (ii + 1));
                            mDevice.SWAPABLE_DEVICE_MODE_TOTAL_INSTANCE++;
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK
                            .getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SWAPABLE_DEVICE_MODE_LIST.add("card_usb_"
                                    + (ii + 1));
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_usb_"
                                    + (ii + 1));
                            mDevice.SWAPABLE_DEVICE_MODE_TOTAL_INSTANCE++;
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_HDMI_"
                                    + (ii + 1));
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_OPTICAL_"
                                    + (ii + 1));
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_AUX_"
                                    + (ii + 1));
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            // RCA, OTT, WIFI, HDMI ARC, Bluetooth and the remaining single-name
                            // modes add the same unsuffixed name once per instance. Two RCA
                            // instances give two "card_RCA" entries.
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_RCA");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_ANDROID_TV");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_WIFI_AUDIO");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_HDMI_ARC");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.BLUETOOTH.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_Bluetooth");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.BLUETOOTH_WITH_USB_PLAYBACK
                            .getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_BTwithUSB");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.SDCARD_WITH_USB_PLAYBACK
                            .getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_SDwithUSB");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_Computer");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.USB_MASS_STORAGE.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_Mass_Storage");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.MUSICCALL.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_GamerChat");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else {
                        Log.d("SbxAppLogic.SbxSppCommandManager", "else ??? ");
                        // An unrecognised mode adds one to ALL_DEVICE_MODE_TOTAL_INSTANCE whatever
                        // its instance count, but adds no list entry.
                        // ALL_DEVICE_MODE_TOTAL_INSTANCE can therefore exceed
                        // SUPPORTED_DEVICE_MODE_LIST.size().
                        mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                    }
                }

                // These loops only log; no app callback is sent for the support list.
                for (int xx = 0; xx < mDevice.SUPPORTED_DEVICE_MODE_LIST.size(); xx++) {
                    Log.d("SbxAppLogic.SbxSppCommandManager", "device mode list " + mDevice.SUPPORTED_DEVICE_MODE_LIST.get(xx));
                }
                for (int xx = 0; xx < mDevice.SWAPABLE_DEVICE_MODE_LIST.size(); xx++) {
                    Log.d("SbxAppLogic.SbxSppCommandManager", "swapable device mode list " + mDevice.SWAPABLE_DEVICE_MODE_LIST.get(xx));
                }
            }
            break;
            case GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT: {
                boolean[] customnameSupport = (boolean[]) callbackWrapper.getParam(index++);
                int customnamelength = (int) callbackWrapper.getParam(index++);

                int device_mode = (int) callbackWrapper.getParam(index++);
                int device_mode_instance = (int) callbackWrapper.getParam(index++);
                int device_custom_name_index = (int) callbackWrapper.getParam(index++);

                // customnameSupport needs at least two entries: index 0 goes to the get-support
                // list and index 1 to the set-support list. These lists, and the length list, are
                // never cleared here. Each response appends one entry in arrival order, so their
                // positions line up only if responses arrive in a consistent order.
                mDevice.DEVICE_MODE_GET_CUSTOM_SUPPORT.add(customnameSupport[0]);
                mDevice.DEVICE_MODE_SET_CUSTOM_SUPPORT.add(customnameSupport[1]);
                mDevice.DEVICE_MODE_CUSTOM_LENGTH.add(customnamelength);
                Log.d("SbxAppLogic.SbxSppCommandManager", "customNamelength : " + customnamelength);

            }
            break;
            case GET_DEVICE_MODE_CUSTOM_NAME: {
                int device_mode = (int) callbackWrapper.getParam(index++);
                int device_mode_instance = (int) callbackWrapper.getParam(index++);
                int device_custom_index = (int) callbackWrapper.getParam(index++);

                String name = (String) callbackWrapper.getParam(index++);
                int mode = (int) callbackWrapper.getParam(index++);
                int instance = (int) callbackWrapper.getParam(index++);

                // Every name received is appended here as well as stored in a per-mode field
                // below, so this list grows by one for each response.
                mDevice.DEVICE_MODE_CUSTOM_NAME.add(name);

                Log.d("SbxAppLogic.SbxSppCommandManager", "result of Custom Name : " + name);

                if (mDevice != null) {
                    if (mode == DeviceMode.MODES.BLUETOOTH.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_BLUETOOTH = name;
                    } else if (mode == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                        // Instances are zero-based. SD and HDMI store instances 0 to 3, optical
                        // and USB store 0 to 1, and a name for any other instance is dropped. The
                        // app callback below still fires with that mode and instance.
                        switch (instance) {
                            case 0:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_1_PLAYBACK = name;
                                break;
                            case 1:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_2_PLAYBACK = name;
                                break;
                            case 2:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_3_PLAYBACK = name;
                                break;
                            case 3:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_4_PLAYBACK = name;
                                break;
                        }
                    } else if (mode == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK = name;
                    } else if (mode == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                        switch (instance) {
                            case 0:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK = name;
                                break;
                            case 1:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK = name;
                                break;
                            case 2:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK = name;
                                break;
                            case 3:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK = name;
                                break;
                        }
                    } else if (mode == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK = name;
                    } else if (mode == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                        switch (instance) {
                            case 0:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK = name;
                                break;
                            case 1:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK = name;
                                break;
                        }
                    } else if (mode == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK = name;
                    } else if (mode == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                        switch (instance) {
                            case 0:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_USB_1_PLAYBACK = name;
                                break;
                            case 1:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_USB_2_PLAYBACK = name;
                                break;
                        }
                    } else if (mode == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK = name;
                    } else if (mode == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK = name;
                    }
                }
                // The callback passes only mode and instance; receivers read the name from the
                // device fields above.
                runAppCallback(ConsoleCallbackMethod.onUpdateDeviceModeCustomName,
                        new CallbackData().addParam(mode).addParam(instance));
            }
            break;
            case GET_DEVICE_MODE_AVAILABILITY: {
                int deviceModeCount = (int) callbackWrapper.getParam(index++);
                int storage = (int) callbackWrapper.getParam(index++);
                int[] deviceModeList = (int[]) callbackWrapper.getParam(index++);
                int[] deviceModeValue = (int[]) callbackWrapper.getParam(index++);
                // The loop is bounded by deviceModeCount, so both arrays must hold at least that
                // many entries. Bit n of a value enables instance n+1. For example, an SD value of
                // 0x05 enables SD cards 1 and 3 and disables 2 and 4. Modes that do not appear in
                // the list keep their earlier flags.
                for (int xx = 0; xx < deviceModeCount; xx++) {
                    if (deviceModeList[xx] == DeviceMode.MODES.BLUETOOTH.getValue()) {
                        // Single-instance modes look only at bit 0 and ignore any higher bits.
                        mDevice.ENABLE_DEVICE_MODE_BLUETOOTH = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK);
                        mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK = (deviceModeValue[xx] & 0x02) != 0;
                        mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK = (deviceModeValue[xx] & 0x04) != 0;
                        mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK = (deviceModeValue[xx] & 0x08) != 0;

                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK);

                    }
                    else if (deviceModeList[xx] == DeviceMode.MODES.SD_PLAYBACK_RECORDING.getValue()) {

                        mDevice.ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", " ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK);
                    }
                    else if (deviceModeList[xx] == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_AUX_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_HDMI_1_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        mDevice.ENABLE_DEVICE_MODE_HDMI_2_PLAYBACK = (deviceModeValue[xx] & 0x02) != 0;
                        mDevice.ENABLE_DEVICE_MODE_HDMI_3_PLAYBACK = (deviceModeValue[xx] & 0x04) != 0;
                        mDevice.ENABLE_DEVICE_MODE_HDMI_4_PLAYBACK = (deviceModeValue[xx] & 0x08) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_RCA_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_OPTICAL_1_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        mDevice.ENABLE_DEVICE_MODE_OPTICAL_2_PLAYBACK = (deviceModeValue[xx] & 0x02) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_OTT_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK);
                        mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK = (deviceModeValue[xx] & 0x02) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK);
                    } else if (deviceModeList[xx] == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_HDMI_ARC_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_WIFI_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK);
                    } else if (deviceModeList[xx] == DeviceMode.MODES.USB_MASS_STORAGE.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_MASS_STORAGE = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_MASS_STORAGE : " + mDevice.ENABLE_DEVICE_MODE_MASS_STORAGE);
                    } else if (deviceModeList[xx] == DeviceMode.MODES.BLUETOOTH_WITH_USB_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK);
                    } else if (deviceModeList[xx] == DeviceMode.MODES.SDCARD_WITH_USB_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK);
                    }else if (deviceModeList[xx] == DeviceMode.MODES.MUSICCALL.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_MUSICCALL = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_MUSICCALL : " + mDevice.ENABLE_DEVICE_MODE_MUSICCALL);
                    }
                }
                // No parameters are sent; listeners read the ENABLE_DEVICE_MODE_* flags from the
                // device.
                runAppCallback(ConsoleCallbackMethod.onUpdateDeviceModeAvailability, new CallbackData());
            }
            break;
            // Unhandled operations are only logged and return without any app callback.
            default:

                Log.e("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] - Unknown Device Mode Operation in callback: " + op.name());
            return;
        }
    }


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

  /**
   * Param 1 selects the operation, and the meaning of params 2 and up depends on it. Any
   * exception, including a bad cast or a null mDevice, is caught here, and the rest of that
   * operation is skipped.
   */
  private static void hardwareButtonCallback(CtProtocolMgrCallbackWrapper hardwareButtonCallback) {
    try {
      HardwareButton.OPERATIONS operations = (HardwareButton.OPERATIONS) hardwareButtonCallback.getParam(1);

      switch (operations) {
        case HW_SUPPORT: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "[hardwareButtonCallback] HW_SUPPORT");
          int[] button_list = (int[]) hardwareButtonCallback.getParam(2);
          int button_number = (int) hardwareButtonCallback.getParam(3);

          if (mDevice != null) {
            mDevice.BUTTON_SUPPORT_LIST.clear();

            // The loop uses the reported count, not the array length. A count larger than the
            // array throws, and the catch then skips the handler messages below.
            for (int i = 0; i < button_number; i++) {

              // Lower 12 bits hold the button ID, bit 13 flags multiple enable-state options
              int btnID       = button_list[i] & 0xFFF;
              // Example: 0x2005 gives ID 0x2005 & 0xFFF = 5, and 0x2005 >> 13 = 1, so the
              // multi-option flag is set. Bit 12 belongs to neither field.
              int shift       = button_list[i] >> 13;
              int multiOption = shift & 1;
              boolean multiEnableStateBit = false;
              if (multiOption != 0) {
                multiEnableStateBit = true;
              } else {
                multiEnableStateBit = false;
              }
              Log.d("SbxAppLogic.SbxSppCommandManager", "extract : " + btnID + " multiEnableStateBit : " + multiEnableStateBit);
              mDevice.BUTTON_SUPPORT_LIST.add(btnID);
              if (multiEnableStateBit) {
                Log.d("SbxAppLogic.SbxSppCommandManager", "multiEnableStateBit " + multiEnableStateBit);
                // Each multi-option button gets its own query. The reply arrives later as
                // HW_BTN_SUPPORTED_OPTION.
                getHardwareButtonSupportedOptions(HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION.getValue(), btnID);

              }
            }
          }

          Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.BUTTON_SUPPORT_LIST : " + mDevice.BUTTON_SUPPORT_LIST);
            if (mHandler != null) {

              // Removing before sending keeps at most one pending message of each kind when
              // replies come in quick succession.
              mHandler.removeMessages(MSG_GET_HW_BTN_ENABLED);
              mHandler.sendEmptyMessage(MSG_GET_HW_BTN_ENABLED);
            }
          if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_HW_BTN);
            mHandler.sendEmptyMessage(MSG_GET_HW_BTN);
          }

          break;
        }


        case HW_BTN_SUPPORTED_STATE: {
          // Both lists are replaced with new objects rather than cleared, so each reply fully
          // overwrites the previous state. They always hold the same values.
          mTeraBassState = new ArrayList<Integer>();
          mDevice.ROAR_LIST = new ArrayList<Integer>();

          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SUPPORTED_STATE");
          int[] button_state = (int[]) hardwareButtonCallback.getParam(2);

          for (int i = 0; i < button_state.length; i++) {

            mTeraBassState.add(button_state[i]);

            mDevice.ROAR_LIST.add(button_state[i]);

          }
          break;
        }


        case HW_BTN_GET: {
          int get_btn_id = (Integer) hardwareButtonCallback.getParam(2);
          Log.d("SbxAppLogic.SbxSppCommandManager", "buttonID :" + get_btn_id);
          // ID 65535 means the reply carries the whole button mask as a long in param 3. Any other
          // ID carries one button's state as an int.
          if (get_btn_id == 65535) {
            long btnMask = (long) hardwareButtonCallback.getParam(3);

            mDevice.BUTTON_STATE_MASK = btnMask;

            Log.d("SbxAppLogic.SbxSppCommandManager", "btnMask : " + String.format("0x%08X", btnMask));
          } else {
            int buttonState = (Integer) hardwareButtonCallback.getParam(3);

            handleStateForButtonID(get_btn_id, buttonState);

            Log.d("SbxAppLogic.SbxSppCommandManager", "buttonID :" + get_btn_id + " button state : " + buttonState);
          }

          // This fires for both reply shapes, even when only a single button changed and the mask
          // did not. The int cast passes only the lower 32 bits of the mask.
          runAppCallback(ConsoleCallbackMethod.onUpdateHwButton, new CallbackData().addParam((int) mDevice.BUTTON_STATE_MASK));

          break;
        }


        case HW_BTN_GET_ENABLE_STATE: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_GET_ENABLE_STATE :");
          long btnList = (long) hardwareButtonCallback.getParam(2);

          mDevice.BUTTON_ENABLE_MASK = btnList;

          runAppCallback(ConsoleCallbackMethod.onUpdateHwButtonEnable, new CallbackData().addParam((int) mDevice.BUTTON_ENABLE_MASK));

          break;
        }


        case HW_BTN_SET_ENABLE_STATE_OPTION:
          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SET_ENABLE_STATE_OPTION :");
          break;

        case HW_BTN_SUPPORTED_OPTION: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SUPPORTED_OPTION :");
          int get_btn_id = (Integer) hardwareButtonCallback.getParam(2);
          int fixed_option = (Integer) hardwareButtonCallback.getParam(3);
          int option_number = (Integer) hardwareButtonCallback.getParam(4);
          int[] option_list = (int[]) hardwareButtonCallback.getParam(5);

          // Only XFI_SUPERWIDE and NIGHT have their option lists stored. Other IDs still reach the
          // app callback below.
          if (get_btn_id == HardwareButton.BUTTONS.XFI_SUPERWIDE.getValue()) {
            mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST.clear();
            for (int i = 0; i < option_list.length; i++) {
              mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST.add(option_list[i]);
            }
            //Get Active Option
            getEnabledStateOptions(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION.getValue(), get_btn_id);
            Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST " + mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST);
          } else if (get_btn_id == HardwareButton.BUTTONS.NIGHT.getValue()) {
            mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST.clear();
            for (int i = 0; i < option_list.length; i++) {
              mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST.add(option_list[i]);
            }
            //Get Active Option
            getEnabledStateOptions(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION.getValue(), get_btn_id);
            Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST " + mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST);
          }

          runAppCallback(ConsoleCallbackMethod.onUpdateHWButtonMultiOption, new CallbackData().addParam(HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION).addParam(get_btn_id));
          break;
        }


        case HW_BTN_GET_ENABLE_STATE_OPTION: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_GET_ENABLE_STATE_OPTION :");
          int get_btn_id = (Integer) hardwareButtonCallback.getParam(2);
          int get_option = (Integer) hardwareButtonCallback.getParam(3);

          // The active option is stored only for the two buttons that have option lists. For other
          // IDs, only the app is notified.
          if (get_btn_id == HardwareButton.BUTTONS.XFI_SUPERWIDE.getValue()) {
            mDevice.BUTTON_XFI_SUPERWIDE_ACTIVE_OPTION = get_option;
          } else if (get_btn_id == HardwareButton.BUTTONS.NIGHT.getValue()) {
            mDevice.BUTTON_NIGHT_ACTIVE_OPTION = get_option;
          }
          Log.d("SbxAppLogic.SbxSppCommandManager", "get_btn_id : " + get_btn_id + "  get_option : " + get_option);
          runAppCallback(ConsoleCallbackMethod.onUpdateHWButtonMultiOption, new CallbackData().addParam(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION).addParam(get_btn_id));

          break;
        }

        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only ROAR keeps a per-button state. Every other ID is ignored.
   */
  private static void handleStateForButtonID(int button_id, int button_state) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "handleStateForButtonID");

    switch (HardwareButton.BUTTONS.getEnum(button_id)) {


      case ROAR: {
        mDevice.ROAR = button_state;
        Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ROAR " + mDevice.ROAR);
        break;
      }

     default:
       break;
    }

  }


  /**
   * Params 2 to 6 are, in order: status mask, paired satellites (groups included), paired
   * subwoofers, link status and linking mode.
   */
  private static void deviceStatusCallback(CtProtocolMgrCallbackWrapper deviceStatusCallback) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceStatusCallback]");

    try {
      int status_mask = (Integer) deviceStatusCallback.getParam(2);
      int noOfPairedSatellitesIncludingGroups = (Integer) deviceStatusCallback.getParam(3);
      int noOfPairedSubwoofer = (Integer) deviceStatusCallback.getParam(4);
      int stsLinkStatus = (Integer) deviceStatusCallback.getParam(5);
      int currentLinkingMode = (Integer) deviceStatusCallback.getParam(6);

      if (mDevice != null) {
        mDevice.SUBSET_NO_OF_PAIRED_SATELLITE = noOfPairedSatellitesIncludingGroups;
        mDevice.SUBSET_NO_OF_PAIRED_SUBWOOFER = noOfPairedSubwoofer;
        mDevice.SUBSET_STS_LINK_STATUS = stsLinkStatus;
        mDevice.SUBSET_STATUS_MASK = status_mask;
        mDevice.SUBSET_LINKING_MODE = currentLinkingMode;
      }

      // This is a numeric comparison, not a bit test. Mask 4 or higher sets SUBWOOFER_LINK_OFF to
      // 1, while masks 0 to 3 set it to 0.
      if (((mDevice.SUBSET_STATUS_MASK > 3 ? 1 : 0) & 1) != 0) {
        mDevice.SUBWOOFER_LINK_OFF = 1;
      } else {
        mDevice.SUBWOOFER_LINK_OFF = 0;
      }

      Log.d("SbxAppLogic.SbxSppCommandManager", "noOfPairedSatelite " + noOfPairedSatellitesIncludingGroups);
      Log.d("SbxAppLogic.SbxSppCommandManager", "noOfPairedSubwoofer " + noOfPairedSubwoofer);
      Log.d("SbxAppLogic.SbxSppCommandManager", "stsLinkStatus " + stsLinkStatus);
      Log.d("SbxAppLogic.SbxSppCommandManager", "status_mask " + status_mask);
      Log.d("SbxAppLogic.SbxSppCommandManager", "currentLinkingMode " + currentLinkingMode);
      Log.d("SbxAppLogic.SbxSppCommandManager", "SUBWOOFER_LINK_OFF " + mDevice.SUBWOOFER_LINK_OFF);
      runAppCallback(ConsoleCallbackMethod.onUpdateSubwooferSetup, null);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private static void deviceInfoOfMUCallback(CtProtocolMgrCallbackWrapper deviceInfoOfMUCallback) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInfoOfMUCallback]");

    try {
      runAppCallback(ConsoleCallbackMethod.onUpdateSubwooferSetup, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The stored count comes from param 2, but the list is filled from the array's own length. The
   * two can differ.
   */
  private static void indicationCallback(CtProtocolMgrCallbackWrapper deviceInfoOfMUCallback) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInfoOfMUCallback]");

    try {

      if (mDevice != null) {
        int numberIndication = (int) deviceInfoOfMUCallback.getParam(2);
        int[] indication_list = (int[]) deviceInfoOfMUCallback.getParam(3);

        mDevice.INDICATION_SUPPORTED_COUNT = numberIndication;
        // This only ever sets the flag to true. A later reply with count 0 leaves an earlier true
        // in place.
        if (numberIndication > 0)
          mDevice.INDICATION_SUPPORTED = true;

        mDevice.INDICATION_SUPPORTED_LIST.clear();

        for (int i = 0; i < indication_list.length; i++) {
          mDevice.INDICATION_SUPPORTED_LIST.add(indication_list[i]);
          Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.INDICATION_SUPPORTED_LIST " + mDevice.INDICATION_SUPPORTED_LIST.get(i));
          // The app is notified once per list entry, with the list partly filled. An empty array
          // produces no notification.
          runAppCallback(ConsoleCallbackMethod.onUpdateIndicationSupportList, null);

        }

        Log.d("SbxAppLogic.SbxSppCommandManager", " numberIndication : " + numberIndication + " mDevice.INDICATION_SUPPORTED : " + mDevice.INDICATION_SUPPORTED);
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Param 2 is the control index and param 3 is the mute value, where any nonzero value means
   * muted. Index 0 also drives MASTER_MUTE.
   */
  private static void audioMuteCallback(CtProtocolMgrCallbackWrapper audioMuteCallback) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "[audioMuteCallback]");

    try {
      if (mDevice != null) {
        int index = (Integer) audioMuteCallback.getParam(2);
        int value = (Integer) audioMuteCallback.getParam(3);

        Log.d("SbxAppLogic.SbxSppCommandManager", "index : " + index + " value : " + value);

        if (index == 0)
          mDevice.MASTER_MUTE = (value != 0);


        if (mDevice.AUDIO_CONTROL_INFO_LIST.size() > 0) {

          for (AudioInfoItem i : mDevice.AUDIO_CONTROL_INFO_LIST) {

            // An index can match several list items. Each matching speaker, headphone or mic item
            // sets its own flag and sends its own onUpdateMuted.
            if (index == i.index) {
              if (i.audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.SPEAKER_LEVEL.getValue()) {

                mDevice.SPEAKER_MUTE = (value != 0);

                runAppCallback(ConsoleCallbackMethod.onUpdateMuted, new CallbackData().addParam(index));
              } else if (i.audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.HEADPHONE_LEVEL.getValue()) {

                mDevice.HEADPHONE_MUTE = (value != 0);

                runAppCallback(ConsoleCallbackMethod.onUpdateMuted, new CallbackData().addParam(index));
              } else if (i.audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.MIC_INPUT_LEVEL.getValue()) {

                mDevice.MIC_INPUT_MUTE = (value != 0);

                runAppCallback(ConsoleCallbackMethod.onUpdateMuted, new CallbackData().addParam(index));

              }
            }

          }
        }

        // This is sent whenever mDevice exists, even if no list item matched.
        runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private static void deviceInformationCallback(CtProtocolMgrCallbackWrapper deviceInformationCallback) {
    try {

      Log.d("SbxAppLogic.SbxSppCommandManager", "deviceInformationCallback");
      DeviceInfo.OPERATIONS operations = (DeviceInfo.OPERATIONS) deviceInformationCallback.getParam(1);

      switch (operations) {

        case GENERAL: {

          // The payload must hold at least 10 bytes. Bytes 3-4 and 7-8 are little-endian 16-bit
          // values, and the rest are single unsigned bytes. A shorter array throws and is caught.
          byte[] data = (byte[]) deviceInformationCallback.getParam(2);

          int deviceId = Utility.formIntLE(data[3], data[4]);
          int deviceColor = Utility.unsigned(data[5]);
          int NumberOfFirmware = Utility.unsigned(data[6]);
          int vendorId = Utility.formIntLE(data[7], data[8]);
          int deviceType = Utility.unsigned(data[9]);

          //handle app implementation
          deviceInfoCallback(deviceId, NumberOfFirmware);

          Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallback] deviceId " + String.format("0x%04X", deviceId));
          Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallback] numFw " + NumberOfFirmware);
          Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallback] vendorID " + String.format("0x%04X", vendorId));
          break;
        }

        case FIRMWARE_VER: {
          String firmwareVersion = (String) deviceInformationCallback.getParam(2);
          Log.d("SbxAppLogic.SbxSppCommandManager", "firmwareVersion " + firmwareVersion);

          int index = (int) deviceInformationCallback.getParam(3);
          Log.d("SbxAppLogic.SbxSppCommandManager", "############### FW1 " + firmwareVersion);
          Log.d("SbxAppLogic.SbxSppCommandManager", "############### FW1 index " + index);
          // For an invalid connection this returns before onUpdateFirmwareInfo, so the app is not
          // told about the version.
          if (!isValidConnection()) {
            return;
          } else {

            try {
              // Versions whose index is outside the array, or that arrive while the array is null,
              // are dropped but still reported to the app.
              if (sFirmwareVersion != null && index < sFirmwareVersion.length) {
                sFirmwareVersion[index] = firmwareVersion;
                // Index 0 is the main firmware. Only it sets FIRMWARE_VERSION and the cached
                // device version, and it calls initProtocol while sIsProtocolInit is false.
                if (index == 0) {
                  mDevice.FIRMWARE_VERSION = sFirmwareVersion[index];
                  mHandlerDeviceVer = mDevice.FIRMWARE_VERSION;
                  Log.d("SbxAppLogic.SbxSppCommandManager", "[FIRMWARE_VER] mDevice.FIRMWARE_VERSION " + mDevice.FIRMWARE_VERSION);
                  if (!sIsProtocolInit) {
                    initProtocol();
                    Log.d("SbxAppLogic.SbxSppCommandManager", "initProtocol");
                  }

                }
                if (!mIsBlockCache) {
                  // The cache call passes mDevice.FIRMWARE_VERSION, not this reply's string, for
                  // every index.
                  BtProtocolCacheUtils.setFirmwareInfoFormat3(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, index, mDevice.FIRMWARE_VERSION);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
          break;
        }


        // No app callback is sent here. The serial-number reply triggers onUpdateFirmwareInfo
        // instead.
        case FIRMWARE_VER_STRING:
          String firmwareVersion = (String) deviceInformationCallback.getParam(2);
          Log.d("SbxAppLogic.SbxSppCommandManager", "firmwareString " + firmwareVersion);
          mDevice.FIRMWARE_VERSION_DESC = firmwareVersion;
          break;

        case SERIAL_NUMBER_STRING:
          String serialNumberString = (String) deviceInformationCallback.getParam(2);
          Log.d("SbxAppLogic.SbxSppCommandManager", "serial number String " + serialNumberString);
          mDevice.SERIAL_NUMBER_STRING = serialNumberString;

          runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
          break;


        //Set subwoofer version on the device and on the matching discovered devices
        case SPECIAL_HANDLING_SUB_FW: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "SPECIAL_HANDLING_SUB_FW");
          String SubFirmwareVersion = (String) deviceInformationCallback.getParam(2);
          int SubTargetID = (int) deviceInformationCallback.getParam(4);
          Log.d("SbxAppLogic.SbxSppCommandManager", "targetID " + SubTargetID);

          //update sb to SbxDevice
          mDevice.SUBWOOFER_FIRMWARE_VERSION = SubFirmwareVersion;


          Log.d("SbxAppLogic.SbxSppCommandManager", "SPECIAL_HANDLING_SUB_FW " + String.valueOf(SubTargetID));
          Log.d("SbxAppLogic.SbxSppCommandManager", "SubFirmwareVersion " + SubFirmwareVersion);

          // Every entry whose ID matches the target gets the version, in both discovered lists, so
          // duplicates are all updated.
          for (int j = 0; j < mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.size(); j++) {
            if (mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(j).id == SubTargetID) {
              mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(j).fwversion = SubFirmwareVersion;
            }
          }

          for (int k = 0; k < mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.size(); k++) {
            if (mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(k).id == SubTargetID) {
              mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(k).fwversion = SubFirmwareVersion;
            }
          }

          runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
          break;
        }

        default:
          break;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    // Device Info callback
    private static void deviceInformationCallbackV2(CtProtocolMgrCallbackWrapper cb)
    {
        try {
            // Parameter 1 always carries the operation. A null or non-matching value throws and is
            // swallowed by the outer catch, so nothing is updated or notified.
            DeviceInfoV2.OPERATIONS operType = (DeviceInfoV2.OPERATIONS) cb.getParam(1);

            switch(operType) {
                case GENERAL:
                    int deviceId            = (Integer) cb.getParam(2);
                    int capacity            = (Integer) cb.getParam(3);
                    int numFw               = (Integer) cb.getParam(4);
                    int vendorId            = (Integer) cb.getParam(5);
                    int supportedProfile    = (Integer) cb.getParam(6);

                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] deviceId " + String.format("0x%04X", deviceId));
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] numFw " + numFw);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] vendorID " + String.format("0x%04X", vendorId));

                    // The count is kept even when it is zero, and FIRMWARE_VER later raises it to
                    // 1 if it needs storage.
                    sFirmwareNum = numFw;
                    // A count of zero or less keeps whatever array was already allocated.
                    if(sFirmwareNum > 0) {
                        sFirmwareVersion = new String[sFirmwareNum];
                    }
                    // as for device info V1: the id is checked and a supported device asked its firmware
                    deviceInfoCallback(deviceId, numFw);

                    break;
                case FIRMWARE_VER:
                    String firmwareVersion = (String) cb.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "firmwareVersion " + firmwareVersion);

                    int nFwIndex = (Integer) cb.getParam(3);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] FW2 " + firmwareVersion);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] FW2 index " + nFwIndex);
                    // On an invalid connection the report is discarded without notifying the app.
                    if(!isValidConnection()) {
                        return;
                    }
                    try {
                        // FIRMWARE_VER can arrive before GENERAL, or after a GENERAL that reported
                        // zero firmwares. Allocating at least one slot lets index 0 still be
                        // stored.
                        if (sFirmwareVersion == null  ) {
                            if (sFirmwareNum <= 0) {
                                sFirmwareNum = 1;
                            }
                            sFirmwareVersion = new String[sFirmwareNum];
                        }
                        // Indexes past the array end are dropped silently. This inner try keeps a
                        // failure here from skipping the onUpdateDeviceInfo callback below.
                        if ((sFirmwareVersion != null) && (nFwIndex < sFirmwareVersion.length)) {
                            sFirmwareVersion[nFwIndex] = firmwareVersion;

                            // Only index 0 is taken as the main firmware. It alone updates the
                            // device version fields, the workaround flag and the one-time protocol
                            // init.
                            if (nFwIndex == 0) {
                                mDevice.FIRMWARE_VERSION = sFirmwareVersion[nFwIndex];
                                mHandlerDeviceVer = mDevice.FIRMWARE_VERSION;

                                mDevice.FIRMWARE_VERSION_V2 = sFirmwareVersion[nFwIndex];

                                //region MegatronBT
                                try
                                {
                                    // Firmware builds newer than 190115 no longer need the play workaround
                                    if (DeviceUtils.isMegatronOptimusBT(mHandlerDeviceName))
                                    {
                                        String[] tokens = mHandlerDeviceVer.split("\\.");
                                        // The build field is compared as text, which matches
                                        // numeric order only for equal-length six-digit stamps.
                                        // For example, "1.0.190201" gives "190201", which sorts
                                        // after "190115", so the workaround is turned off. A
                                        // version with fewer than three dot-separated parts throws
                                        // here, and the catch below leaves the flag unchanged.
                                        int dateCompareResult = tokens[2].compareTo("190115");
                                        if (dateCompareResult > 0)
                                        {
                                            SbxRemoteManager.ENABLE_MEGATRONBT_PLAY_WORKAROUND = false;
                                            Log.d("SbxAppLogic.SbxSppCommandManager", "ENABLE_MEGATRONBT_PLAY_WORKAROUND disabled");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                //endregion MegatronBT

                                if (!sIsProtocolInit) {
                                    // initProtocol runs only while sIsProtocolInit is false. A
                                    // repeated index-0 report does not re-run it once that flag is
                                    // set.
                                    initProtocol();

                                    Log.d("SbxAppLogic.SbxSppCommandManager", "initProtocol");
                                }

                            }

                            // The cache is written for every accepted index unless caching is
                            // blocked. It is keyed by device name and main version.
                            if (!mIsBlockCache) {
                                BtProtocolCacheUtils.setFirmwareInfoFormat3(
                                        mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                        nFwIndex, mDevice.FIRMWARE_VERSION);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runAppCallback(ConsoleCallbackMethod.onUpdateDeviceInfo, null);

                    break;
                case FIRMWARE_VER_STRING:
                    String firmwareString = (String) cb.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "firmwareString " + firmwareString);
                    mDevice.FIRMWARE_VERSION_DESC = firmwareString;
                    mDevice.FIRMWARE_VERSION_DESC_V2 = firmwareString;

                    runAppCallback(ConsoleCallbackMethod.onUpdateDeviceInfo, null);

                    break;
                case SERIAL_NUMBER_STRING:
                    String serialNumberString = (String) cb.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "serial number String " + serialNumberString);
                    mDevice.SERIAL_NUMBER_STRING = serialNumberString;
                    mDevice.SERIAL_NUMBER_STRING_V2 = serialNumberString;

                    runAppCallback(ConsoleCallbackMethod.onUpdateDeviceInfo, null);

                    break;
                case PRODUCT_AUTH_ID_STRING:
                    String authIdString = (String) cb.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "product auth id " + authIdString);
                    mDevice.PRODUCT_AUTH_ID_V2 = authIdString;

                    runAppCallback(ConsoleCallbackMethod.onUpdateDeviceInfo, null);

                    break;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies speaker output reports to the device. onUpdateOutputTarget fires after every report,
     * including SET_OUTPUT, unless an exception is thrown first.
     */
    private static void speakerOutTargetCallback(CtProtocolMgrCallbackWrapper cb) {

        try {
            SpeakerOutputTarget.OPERATIONS operType = (SpeakerOutputTarget.OPERATIONS) cb.getParam(1);

            switch(operType) {
                case SET_OUTPUT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] SET_OUTPUT");

                    break;
                case GET_OUTPUT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] GET_OUTPUT");

                    int activeOutputTarget = (Integer) cb.getParam(2);

                    if(mDevice != null) {
                        // The reported mask replaces the previous value whole rather than being
                        // merged into it.
                        mDevice.ACTIVE_OUTPUT_SOURCE_MASK = activeOutputTarget;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] ACTIVE_OUTPUT_SOURCE_MASK : " + mDevice.ACTIVE_OUTPUT_SOURCE_MASK);
                    }
                    break;
                case SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] SUPPORT");

                    int[] supportedOutputSource    = (int[]) cb.getParam(2);
                    int numOfSupport                = (Integer) cb.getParam(3);

                    if(mDevice != null) {

                        for(int i=0; i<numOfSupport; i++) {
                        }

                        // Every array entry is checked, independent of the reported count. Output
                        // flags are only ever set to true here, so a flag set by an earlier report
                        // stays set.
                        for(int i=0; i<supportedOutputSource.length; i++) {
                            Log.d("SbxAppLogic.SbxSppCommandManager", "supportedOutputSource " + supportedOutputSource[i]);
                            if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.LINE_OUT.getMask()) { //LINE_OUT
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_LINE_OUT ");
                            } else if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.POWER_AMP_OUT.getMask()) { //SPEAKER
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_SPEAKER ");
                                mDevice.ENABLE_OUTPUT_SPEAKER = true;
                            } else if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.HEADPHONE.getMask()) { //HEADPHONE
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_HEADPHONE ");
                            } else if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.RCA_OUT.getMask()) { //RCA_OUT
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_RCA_OUT ");
                                mDevice.ENABLE_OUTPUT_RCA_OUT = true;
                            } else if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.BT_OUT.getMask()) { //BT_OUT
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_BT_HEADPHONE ");
                                mDevice.ENABLE_OUTPUT_BT_HEADPHONE = true;
                            }
                        }
                    }
                    break;
                case STATUS_ONLY_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] STATUS_ONLY_SUPPORT");

                    int[] statusOnlySupport = (int[]) cb.getParam(2);
                    int numOfStatusOnlySupport = (Integer) cb.getParam(3);

                    if(mDevice != null) {
                        for(int i=0; i<numOfStatusOnlySupport; i++) {
                        }

                    }

                    break;
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateOutputTarget, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a Dolby control reply. Param 1 selects the operation and param 2 usually carries the
     * value. Any exception, such as a null mDevice or an unexpected param type, is printed and
     * also skips the app notification at the end.
     */
    private static void dolbyControlCallback(CtProtocolMgrCallbackWrapper data) {
        try {
            // A null operation throws at the switch, and that exception is swallowed by the catch
            // below.
            DolbyControl.OPERATIONS operation = (DolbyControl.OPERATIONS) data.getParam(1);
            int i;
            switch (operation) {
                case SET_DOLBY_SURROUND_UPMIXING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DOLBY_SURROUND_UPMIXING");
                    break;
                case GET_DOLBY_CONTROL_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DOLBY_CONTROL_SUPPORT");
                    int supportValue = (int)data.getParam(2);
                    // Each bit of the reply enables one feature. For example, 0x0B (binary 1011)
                    // sets upmixing, virtualizer and audio processing mode, and clears the rest.
                    // Every flag is overwritten on each reply, so a later reply can turn support
                    // off.
                    mDevice.DOLBY_SURROUND_UPMIXING_SUPPORT = (supportValue & 0x01) != 0;
                    mDevice.DOLBY_SURROUND_VIRTUALIZER_SUPPORT = (supportValue & 0x02) != 0;
                    mDevice.DOLBY_CONTENT_POSTPROCESSING_SUPPORT = (supportValue & 0x04) != 0;
                    mDevice.DOLBY_AUDIO_PROCESSING_MODE_SUPPORT = (supportValue & 0x08) != 0;
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT = (supportValue & 0x10) != 0;
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT = (supportValue & 0x20) != 0;
                    mDevice.DOLBY_LEGACY_DECODING_SUPPORT = (supportValue & 0x40) != 0;
                    mDevice.DOLBY_LOUDNESS_MANAGEMENT_SUPPORT = (supportValue & 0x80) != 0;
                    mDevice.DOLBY_HEIGHT_CUE_FILTER_SUPPORT = (supportValue & 0x100) != 0;
                    mDevice.DOLBY_BASS_MANAGEMENT_SUPPORT = (supportValue & 0x200) != 0;

                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_UPMIXING_SUPPORT " +  mDevice.DOLBY_SURROUND_UPMIXING_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_VIRTUALIZER_SUPPORT " +  mDevice.DOLBY_SURROUND_VIRTUALIZER_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_CONTENT_POSTPROCESSING_SUPPORT " +  mDevice.DOLBY_CONTENT_POSTPROCESSING_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_AUDIO_PROCESSING_MODE_SUPPORT " +  mDevice.DOLBY_AUDIO_PROCESSING_MODE_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT " +  mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT " +  mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_LEGACY_DECODING_SUPPORT " +  mDevice.DOLBY_LEGACY_DECODING_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_LOUDNESS_MANAGEMENT_SUPPORT " +  mDevice.DOLBY_LOUDNESS_MANAGEMENT_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_HEIGHT_CUE_FILTER_SUPPORT " +  mDevice.DOLBY_HEIGHT_CUE_FILTER_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_BASS_MANAGEMENT_SUPPORT " +  mDevice.DOLBY_BASS_MANAGEMENT_SUPPORT);

                    // Follow-up queries go out only for supported features. Their replies come
                    // back later through this same callback and fill in the matching state fields.
                    if (mDevice.DOLBY_SURROUND_UPMIXING_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_DOLBY_SURROUND_UPMIXING.getValue());
                    }
                    if (mDevice.DOLBY_SURROUND_VIRTUALIZER_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_SURROUND_VIRTUALIZER.getValue());
                    }
                    if (mDevice.DOLBY_CONTENT_POSTPROCESSING_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_CONTENT_POSTPROCESSING.getValue());
                    }
                    if (mDevice.DOLBY_AUDIO_PROCESSING_MODE_SUPPORT) {
                        // For audio processing mode, the list of supported modes is requested as
                        // well as the current mode.
                        getDolby(DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE_SUPPORT.getValue());
                        getDolby(DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE.getValue());
                    }
                    if (mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL.getValue());
                        // The scale factor value is queried under the plain range control bit
                        // (0x10), even if the scale factor bit (0x20) is clear.
                        getDolby(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue());
                    }
                    if (mDevice.DOLBY_LEGACY_DECODING_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_LEGACY_DECODING.getValue());
                    }
                    if (mDevice.DOLBY_LOUDNESS_MANAGEMENT_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_LOUDNESS_MANAGEMENT.getValue());
                    }

                    // The scale factor step is queried only when bit 0x20 is set. Its reply is
                    // stored as DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP.
                    if (mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT.getValue());
                    }

                    // Dolby is enabled only when all seven of these bits are set, which means the
                    // mask includes 0xDF. The scale factor, height cue filter and bass management
                    // bits do not affect it. For example, 0x3FF and 0xDF enable it, while 0x1FF
                    // lacks 0x80 and does not.
                    if (mDevice.DOLBY_SURROUND_UPMIXING_SUPPORT &&
                            mDevice.DOLBY_SURROUND_VIRTUALIZER_SUPPORT &&
                            mDevice.DOLBY_CONTENT_POSTPROCESSING_SUPPORT &&
                            mDevice.DOLBY_AUDIO_PROCESSING_MODE_SUPPORT &&
                            mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT &&
                            mDevice.DOLBY_LEGACY_DECODING_SUPPORT &&
                            mDevice.DOLBY_LOUDNESS_MANAGEMENT_SUPPORT) {
                        mDevice.DOLBY_ENABLE = true;
                    } else {
                        mDevice.DOLBY_ENABLE = false;
                    }
                    break;
                case GET_DOLBY_SURROUND_UPMIXING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DOLBY_SURROUND_UPMIXING");
                    mDevice.DOLBY_SURROUND_UPMIXING_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_UPMIXING_STATE " + mDevice.DOLBY_SURROUND_UPMIXING_STATE);
                    break;
                // Acknowledgements for SET operations only log. The device state here is updated
                // only by the matching GET reply.
                case SET_SURROUND_VIRTUALIZER:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_SURROUND_VIRTUALIZER");
                    break;
                case GET_SURROUND_VIRTUALIZER:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_SURROUND_VIRTUALIZER");
                    mDevice.DOLBY_SURROUND_VIRTUALIZER_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_VIRTUALIZER_STATE " + mDevice.DOLBY_SURROUND_VIRTUALIZER_STATE);
                    break;
                case SET_CONTENT_POSTPROCESSING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_CONTENT_POSTPROCESSING");
                    break;
                case GET_CONTENT_POSTPROCESSING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_CONTENT_POSTPROCESSING");
                    mDevice.DOLBY_CONTENT_POSTPROCESSING_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_CONTENT_POSTPROCESSING_STATE " + mDevice.DOLBY_CONTENT_POSTPROCESSING_STATE);
                    break;
                case SET_AUDIO_PROCESS_MODE:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_AUDIO_PROCESS_MODE");
                    break;
                case GET_AUDIO_PROCESS_MODE:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE");
                    mDevice.DOLBY_AUDIO_PROCESSING_MODE_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_AUDIO_PROCESSING_MODE_STATE " + mDevice.DOLBY_AUDIO_PROCESSING_MODE_STATE);
                    break;
                case GET_AUDIO_PROCESS_MODE_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE_SUPPORT");
                    // Param 3 must be an int array of mode values. A null array throws, and both
                    // the flags and the app notification are skipped.
                    int modeStatus = (int)data.getParam(2);
                    int modes[] = (int[])data.getParam(3);
                    // Matching values only set flags to true; nothing here clears them. A later
                    // reply that omits a mode leaves an earlier true in place. Values other than
                    // movie, music and night are ignored.
                    for (i = 0; i < modes.length; ++i) {
                        if (modes[i] == DolbyControl.DAPMODE.MOVIE.getValue()) {
                            mDevice.DOLBY_MOVIE_SUPPORT = true;
                        } else if (modes[i] == DolbyControl.DAPMODE.MUSIC.getValue()) {
                            mDevice.DOLBY_MUSIC_SUPPORT = true;
                        } else if (modes[i] == DolbyControl.DAPMODE.NIGHT.getValue()) {
                            mDevice.DOLBY_NIGHT_SUPPORT = true;
                        }
                    }
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] DOLBY_MOVIE_SUPPORT " + mDevice.DOLBY_MOVIE_SUPPORT );
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] DOLBY_MUSIC_SUPPORT " + mDevice.DOLBY_MUSIC_SUPPORT );
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] DOLBY_NIGHT_SUPPORT " + mDevice.DOLBY_NIGHT_SUPPORT );
                    break;
                case SET_DYNAMIC_RANGE_CONTROL:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL");
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_STATE " + mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_STATE);
                    break;
                case SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE " + mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE);
                    break;
                case SET_LEGACY_DECODING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_LEGACY_DECODING");
                    break;
                case GET_LEGACY_DECODING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_LEGACY_DECODING");
                    mDevice.DOLBY_LEGACY_DECODING_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_LEGACY_DECODING_STATE " + mDevice.DOLBY_LEGACY_DECODING_STATE);
                    break;
                case SET_LOUDNESS_MANAGEMENT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_LOUDNESS_MANAGEMENT");
                    break;
                case GET_LOUDNESS_MANAGEMENT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_LOUDNESS_MANAGEMENT");
                    mDevice.DOLBY_LOUDNESS_MANAGEMENT_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_LOUDNESS_MANAGEMENT_STATE " + mDevice.DOLBY_LOUDNESS_MANAGEMENT_STATE);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT");
                    // The reply to the scale factor support query is kept as the step value for
                    // the scale factor.
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP = " + mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP);
                    break;

                case SET_HEIGHT_CUE_FILTER:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_HEIGHT_CUE_FILTER");
                    break;
                case GET_HEIGHT_CUE_FILTER:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_HEIGHT_CUE_FILTER");
                    mDevice.DOLBY_HEIGHT_CUE_FILTER_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_HEIGHT_CUE_FILTER_STATE " + mDevice.DOLBY_HEIGHT_CUE_FILTER_STATE);
                    break;
                case SET_BASS_MANAGEMENT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_BASS_MANAGEMENT");
                    break;
                case GET_BASS_MANAGEMENT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_BASS_MANAGEMENT");
                    // Bass management is stored as a value field, unlike the other features, which
                    // use _STATE fields.
                    mDevice.DOLBY_BASS_MANAGEMENT_VALUE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.DOLBY_BASS_MANAGEMENT_VALUE " + mDevice.DOLBY_BASS_MANAGEMENT_VALUE);
                    break;

                // Unlisted operations change no device state, but they still reach the app
                // notification below.
                default:
                    break;
            }

            // The app is notified once per reply for every operation, including SET
            // acknowledgements, with the operation as the only param. The notification runs after
            // the device fields are updated, so listeners read the new values.
            runAppCallback(ConsoleCallbackMethod.onUpdateDolbyControl, new CallbackData().addParam(operation));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* [KARAOKE]
- stores the karaoke support, levels and ranges reported by the device.
     */
    private static void karaokeControlCallback(CtProtocolMgrCallbackWrapper result) {
        // Any parsing failure lands in the catch, such as a param of the wrong type or a null
        // Integer being unboxed. Fields assigned before the failure keep their new values and the
        // app callback is skipped.
        try {
			/* ========= recieve data from device ========= */
            KaraokeControl.OPERATIONS operation = (KaraokeControl.OPERATIONS) result.getParam(1); // command operation

            // A null operation makes the switch throw, which the catch below absorbs.
            switch (operation) {
                case GET_KARAOKE_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[karaokeControlCallback] GET_KARAOKE_SUPPORT");
                    // Only the low six bits are read and higher bits are ignored. For example
                    // supportMask 0x15 (binary 10101) sets echo, treble and reverb level support,
                    // and leaves bass, reverb preset and pitch shift support false.
                    int supportMask = (Integer) result.getParam(2);
                    mDevice.KARAOKE_ECHO_LEVEL_SUPPORT = (supportMask & 0x01) != 0; // 0 bit
                    mDevice.KARAOKE_BASS_LEVEL_SUPPORT = (supportMask & 0x02) != 0; // 1 bit
                    mDevice.KARAOKE_TREBLE_LEVEL_SUPPORT = (supportMask & 0x04) != 0; // 2 bit
                    mDevice.KARAOKE_REVERB_PRESET_SUPPORT = (supportMask & 0x08) != 0; // 3 bit
                    mDevice.KARAOKE_REVERB_LEVEL_SUPPORT = (supportMask & 0x10) != 0; // 4 bit
                    mDevice.KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT = (supportMask & 0x20) != 0; // 5 bit

                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_ECHO_LEVEL_SUPPORT " + mDevice.KARAOKE_ECHO_LEVEL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_BASS_LEVEL_SUPPORT " + mDevice.KARAOKE_BASS_LEVEL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_TREBLE_LEVEL_SUPPORT " + mDevice.KARAOKE_TREBLE_LEVEL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_PRESET_SUPPORT " + mDevice.KARAOKE_REVERB_PRESET_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_LEVEL_SUPPORT " + mDevice.KARAOKE_REVERB_LEVEL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT " + mDevice.KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT);
                    break;

                case GET_ECHO_LEVEL:
                    mDevice.KARAOKE_ECHO_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_ECHO_LEVEL " + mDevice.KARAOKE_ECHO_LEVEL);
                    break;

                case GET_ECHO_LEVEL_SUPPORT:
                    // Every level support reply has the same layout: format at param 2, minimum at
                    // 3, maximum at 4 and step size at 5.
                    mDevice.KARAOKE_ECHO_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_ECHO_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_ECHO_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_ECHO_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                case GET_BASS_LEVEL:
                    mDevice.KARAOKE_BASS_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_BASS_LEVEL " + mDevice.KARAOKE_BASS_LEVEL);
                    break;

                case GET_BASS_LEVEL_SUPPORT:
                    mDevice.KARAOKE_BASS_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_BASS_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_BASS_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_BASS_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                case GET_TREBLE_LEVEL:
                    mDevice.KARAOKE_TREBLE_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_TREBLE_LEVEL " + mDevice.KARAOKE_TREBLE_LEVEL);
                    break;

                case GET_TREBLE_LEVEL_SUPPORT:
                    mDevice.KARAOKE_TREBLE_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_TREBLE_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_TREBLE_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_TREBLE_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                case GET_REVERB_PRESET:
                    mDevice.KARAOKE_ACTIVE_REVERB_PRESET = (Integer) result.getParam(2);
                    break;

                case GET_REVERB_PRESET_SUPPORT: {
                    // The preset list is replaced, not merged, so a repeated reply leaves one copy
                    // of each preset.
                    synchronized (mDevice.KARAOKE_REVERB_PRESET_LIST) {
                        mDevice.KARAOKE_REVERB_PRESET_LIST.clear();
                    }
                    // The presets come from param 4; params 2 and 3 are not read here. An empty
                    // array leaves the list empty. A null one throws after the clear, so the list
                    // stays empty and no update callback is sent.
                    int[] presetList = (int[]) result.getParam(4);
                    for (int i = 0; i < presetList.length; i++) {
                        mDevice.KARAOKE_REVERB_PRESET_LIST.add(presetList[i]);
                    }
                }
                break;

                case GET_REVERB_LEVEL:
                    mDevice.KARAOKE_REVERB_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_LEVEL " + mDevice.KARAOKE_REVERB_LEVEL);
                    break;

                case GET_REVERB_LEVEL_SUPPORT:
                    mDevice.KARAOKE_REVERB_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_REVERB_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_REVERB_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_REVERB_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                case GET_PITCH_SHIFT_LEVEL:
                    mDevice.KARAOKE_PITCH_SHIFT_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_PITCH_SHIFT_LEVEL " + mDevice.KARAOKE_PITCH_SHIFT_LEVEL);
                    break;

                case GET_PITCH_SHIFT_LEVEL_SUPPORT:
                    mDevice.KARAOKE_PITCH_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_PITCH_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_PITCH_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_PITCH_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                default:
                    break;
            }

            // Sent after every operation, including unhandled ones that change nothing. Karaoke
            // replies are reported through onUpdateDolbyControl.
            runAppCallback(ConsoleCallbackMethod.onUpdateDolbyControl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* [DELAY CONTROL]
- logs the delay value or delay range reported by the device.
     */
    private static void delayControlCallback(CtProtocolMgrCallbackWrapper result) {
        try {
			/* ========= recieve data from device ========= */
            DelayControl.OPERATIONS operation = (DelayControl.OPERATIONS) result.getParam(1);
            // Delay values are only logged, never stored on mDevice, so the callback below carries
            // no new state.
            switch (operation) {
                case GET_DELAY:
                    int delayValue = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "delayValue=" + delayValue);
                    break;
                case GET_DELAY_RANGE_SUPPORT:
                    int value = (Integer) result.getParam(2);
                    int index = (Integer) result.getParam(3);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "value=" + value + " index=" + index);
                    break;
                default:
                    break;
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateDelayControl, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* [ADVANCE SUBFEATURE SUPPORT]
- receives which advanced subfeatures the device supports
- & updates the variable ADVANCED_SUBFEATURE_SUPPORT_MASK.
     */
    private static void advancedSubFeatureCallback(CtProtocolMgrCallbackWrapper result){
        try {
			/* ========= recieve data from device ========= */
            int supportMask = (Integer) result.getParam(1);
            // The whole mask is stored as received; no individual bits are decoded here.
            mDevice.ADVANCED_SUBFEATURE_SUPPORT_MASK = supportMask;
            Log.d("SbxAppLogic.SbxSppCommandManager", "supportMask " + supportMask);
            runAppCallback(ConsoleCallbackMethod.onAdvanceSubFeatureUpdate, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* [CONTROL MALCOLM SUBFEATURE/FUNCTION]
- receives which MALCOLM subfeatures (eg: SVM) the device supports,
 builds MALCOLM_SUBFEATURE_SUPPORT_LIST and MALCOLM_COMMANDID_LIST
 and then requests the active profile and the matching MalcolmParam values.
     */
    private static void malcolmSubFeatureSupportCallback(CtProtocolMgrCallbackWrapper result) {
        try {
			/* ========= recieve data from device ========= */
            long bitmaskMalcolm = (Long) result.getParam(1);
            mDevice.MALCOLM_SUBFEATURE_SUPPORT_BITMASK = bitmaskMalcolm;

            Log.d("SbxAppLogic.SbxSppCommandManager", "bitmaskMalcolm " + mDevice.MALCOLM_SUBFEATURE_SUPPORT_BITMASK);

            // The support list is rebuilt from scratch on each reply, in ascending bit order from
            // 0x1 to 0x400000, and bits above 0x400000 are ignored. That order fixes the order of
            // the command IDs built below. For example 0x100040 gives [TAG_GRAPHIC_EQ,
            // TAG_SVM_PLUS], which yields the twelve graphic EQ IDs followed by SVM_PLUS_MODE and
            // SVM_ENABLE, fourteen IDs in all.
            mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.clear(); // always clear list before only add (prevent duplicate add)

            if ((1 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SURROUND");
            }
            if ((2 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_CRYSTALIZER");
            }
            if ((4 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SVM");
            }
            if ((8 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_XBASS");
            }
            if ((0x10 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_BASS_MANAGEMENT");
            }
            if ((0x20 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DIALOG_PLUS");
            }
            if ((0x40 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_GRAPHIC_EQ");
            }
            if ((0x80 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_VOICE_FX");
            }
            if ((0x100 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_MIC_SVM");
            }
            if ((0x200 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_NOISE_CANCELLATION");
            }
            if ((0x400 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_AEC");
            }
            if ((0x800 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_VOICE_FOCUS");
            }
            if ((0x1000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_PROFILE");
            }
            if ((0x2000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DOLBY_DIGITAL_DECODING");
            }
            if ((0x4000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DOLBY_DYNAMIC_RANGE_COMP_CONTROL");
            }
            if ((0x8000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_LINE_NOISE_REDUCTION");
            }
            if ((0x10000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DUAL_MIC_END_FIRING");
            }
            if ((0x20000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SPEAKER_CALIBRATION_SUPPORT");
            }
            if ((0x40000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_MIC_EQ");
            }
            if ((0x80000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_OPTIONAL_SPEAKER_SUPPORT");
            }
            if ((0x100000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SVM_PLUS");
            }
            if ((0x200000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SURROUND_V2");
            }
            if ((0x400000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DIALOG_PLUS_V2");
            }

            Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST : " + mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST);

            int subFeatureSize = mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.size();

            /* it will prepare the commandID according to the device support tag list
               [Source] TAG FROM TAG list, [Output] commandID list
            */
            synchronized (mDevice.MALCOLM_COMMANDID_LIST) {
                mDevice.MALCOLM_COMMANDID_LIST.clear(); // always clear list before only add (prevent duplicate add)
            }
            for (int i1 = 0; i1 < subFeatureSize; i1++) { // add the commandIDs that belong to each supported tag
                // List entries are turned into strings and matched ignoring case, so the tag names
                // below must match those added above apart from case.
                String tagList = (mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.get(i1)).toString();

                // Only TAG_GRAPHIC_EQ, TAG_SVM_PLUS, TAG_SURROUND_V2 and TAG_DIALOG_PLUS_V2 add
                // command IDs. Every other tag lands in an empty branch or matches nothing, and
                // contributes no ID. A new tag added to the support list above must also get a
                // branch here to be requested.
                if (tagList.equalsIgnoreCase("TAG_SURROUND") ||
                        tagList.equalsIgnoreCase("TAG_CRYSTALIZER") ||
                        tagList.equalsIgnoreCase("TAG_SVM") ||
                        tagList.equalsIgnoreCase("TAG_XBASS") ||
                        tagList.equalsIgnoreCase("TAG_BASS_MANAGEMENT") ||
                        tagList.equalsIgnoreCase("TAG_DIALOG_PLUS")
                        ) { // no command ID is requested for these tags
                } else if (tagList.equalsIgnoreCase("TAG_GRAPHIC_EQ")) { // EQ enable, preamp gain and band gain command IDs
                    Log.d("SbxAppLogic.SbxSppCommandManager", "TAG_GRAPHIC_EQ");
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_PREAMP_GAIN.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9.getMask());
                } else if (tagList.equalsIgnoreCase("TAG_VOICE_FX") ||
                        tagList.equalsIgnoreCase("TAG_MIC_SVM") ||
                        tagList.equalsIgnoreCase("TAG_NOISE_CANCELLATION") ||
                        tagList.equalsIgnoreCase("TAG_AEC") ||
                        tagList.equalsIgnoreCase("TAG_VOICE_FOCUS") ||
                        tagList.equalsIgnoreCase("TAG_PROFILE") ||
                        tagList.equalsIgnoreCase("TAG_DOLBY_DIGITAL_DECODING") ||
                        tagList.equalsIgnoreCase("TAG_DOLBY_DYNAMIC_RANGE_COMP_CONTROL") ||
                        tagList.equalsIgnoreCase("TAG_LINE_NOISE_REDUCTION") ||
                        tagList.equalsIgnoreCase("TAG_DUAL_MIC_END_FIRING") ||
                        tagList.equalsIgnoreCase("TAG_SPEAKER_CALIBRATION_SUPPORT") ||
                        tagList.equalsIgnoreCase("TAG_MIC_EQ") ||
                        tagList.equalsIgnoreCase("TAG_OPTIONAL_SPEAKER_SUPPORT")
                        ) { // other tag is not support
                } else if (tagList.equalsIgnoreCase("TAG_SVM_PLUS")) {
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.SVM_PLUS_MODE.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.SVM_ENABLE.getMask());
                } else if (tagList.equalsIgnoreCase("TAG_SURROUND_V2")) {
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_MODE.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_ENABLE.getMask());
                } else if (tagList.equalsIgnoreCase("TAG_DIALOG_PLUS_V2")) {
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_MODE.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_ENABLE.getMask());
                }
            }

			/* prepare the command id & type for sending */
            int commandNumber = mDevice.MALCOLM_COMMANDID_LIST.size();
            // commandType and commandID are parallel arrays of commandNumber entries. Index i of
            // both describes the same parameter, in the order of MALCOLM_COMMANDID_LIST.
            int[] commandType = new int[mDevice.MALCOLM_COMMANDID_LIST.size()]; // dynamic change the length according to commandNumber
            int[] commandID = new int[mDevice.MALCOLM_COMMANDID_LIST.size()]; // dynamic change the length according to commandNumber

            for (int i2 = 0; i2 < mDevice.MALCOLM_COMMANDID_LIST.size(); i2++) {
                commandType[i2] = 150; // type of byte 0x96
                commandID[i2] = mDevice.MALCOLM_COMMANDID_LIST.get(i2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "commandID " + String.valueOf(commandID[i2]));
            }

            // Both requests are sent on every support reply, even when no supported tag maps to a
            // command ID; commandNumber is then 0 and both arrays are empty. The profile request
            // always goes out before the parameter request.
            getActiveMalcolmProfile(ActiveMalcolmProfile.OPERATION.GET.getValue(), MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue()); // get the active profile of the device
            getMalcolmParam(120, commandNumber, commandType, commandID); // get the MalcolmParam values

            Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmSubFeatureSupportCallback] " + mDevice.MALCOLM_COMMANDID_LIST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the V2 profile-data reply. Only the GET operation is forwarded; any other operation
     * returns with no app callback.
     */
    private static void malcolmProfileDataV2CallBack(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            MalcolmProfileData.OPERATION operation = (MalcolmProfileData.OPERATION) wrapper.getParam(1);
            switch (operation) {
                case GET: {
                    int type = (int) wrapper.getParam(2);
                    int index = (int) wrapper.getParam(3);
                    int genreMask = (int) wrapper.getParam(4);
                    int size = (int) wrapper.getParam(5);
                    int blockIndex = (int) wrapper.getParam(6);
                    int numOfParams = (int) wrapper.getParam(7);
                    int[] moduleIds = null;
                    int[] commandIds = null;
                    float[] valueIds = null;
                    // The three arrays are read only when numOfParams > 0, so they stay null for
                    // an empty block.
                    if (numOfParams > 0) {
                        moduleIds = (int[]) wrapper.getParam(8);
                        commandIds = (int[]) wrapper.getParam(9);
                        valueIds = (float[]) wrapper.getParam(10);
                    }
                    Log.d("SbxAppLogic.SbxSppCommandManager", "malcolmProfileDataV2CallBack> type:" + type
                            + ", index:" + index
                            + ", genreMask:" + genreMask
                            + ", size:" + size
                            + ", blockIndex: " + blockIndex
                            + ", numOfParams: " + numOfParams
                            + ", moduleIDs: " + moduleIds
                            + ", commandIDs: " + commandIds
                            + ", values: " + valueIds);

                    // The callback carries six params when numOfParams is 0 and nine otherwise, so
                    // a consumer must check param 5 (numOfParams) before reading the arrays.
                    CallbackData data = new CallbackData()
                            .addParam(type)
                            .addParam(index)
                            .addParam(genreMask)
                            .addParam(size)
                            .addParam(blockIndex)
                            .addParam(numOfParams);
                    if (numOfParams > 0) {
                        data.addParam(moduleIds)
                                .addParam(commandIds)
                                .addParam(valueIds);
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileDataV2, data);
                }
                break;
            }
        } catch (Exception e) {
            // A bad cast or a missing param lands here and is only printed, so no app callback is
            // sent for that reply.
            e.printStackTrace();
        }
    }

    /**
     * GET and SHORTNAME_GET share one layout. The trailing boolean tells the consumer which kind
     * of name the bytes hold.
     */
    private static void malcolmProfileNameData(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            MalcolmProfileNameData.OPERATION operation = (MalcolmProfileNameData.OPERATION) wrapper.getParam(1);
            switch (operation) {
                case GET:
                case SHORTNAME_GET: {
                    int type = (int) wrapper.getParam(2);
                    int index = (int) wrapper.getParam(3);
                    int genreMask = (int) wrapper.getParam(4);
                    byte[] name = (byte[]) wrapper.getParam(5);

                    CallbackData data = new CallbackData()
                            .addParam(type)
                            .addParam(index)
                            .addParam(genreMask)
                            .addParam(name)
                            .addParam(operation == MalcolmProfileNameData.OPERATION.SHORTNAME_GET);

                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileNameData, data);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the supported-profile list with the profileInfo array from a GET reply, then
     * notifies with no data so the app reads the list from mDevice.
     */
    private static void malcolmProfileInfoV2CallBack(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            MalcolmProfileInformation.OPERATION operation = (MalcolmProfileInformation.OPERATION) wrapper.getParam(1);

            switch (operation) {
                case GET: {
                    int gloabalProfileCount = (int) wrapper.getParam(2);
                    int profileCount = (int) wrapper.getParam(3);
                    int modeUseCount = (int) wrapper.getParam(4);
                    int supportTransientProfile = (int) wrapper.getParam(5);

                    int[] profileInfo = (int[]) wrapper.getParam(6);

                    Log.d("SbxAppLogic.SbxSppCommandManager", "profileInfo length : " + profileInfo.length);
                    synchronized (mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST) {
                        // Cleared before refilling, so the list holds only the latest reply and
                        // never keeps entries from an earlier one.
                        mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.clear();
                    }
                    if (mDevice != null) {
                        for (int i = 0; i < profileInfo.length; i++) {
                            synchronized (mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST) {
                                mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.add(profileInfo[i]);
                                Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmProfileInfoV2CallBack] ArrayProfileInfo.get(i) " + profileInfo[i]);
                            }
                        }
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileInfo, null);
                }
                break;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    private static void malcolmActiveProfileCallback(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmActiveProfileCallback]");

            ActiveMalcolmProfile.OPERATION operation = (ActiveMalcolmProfile.OPERATION) wrapper.getParam(1);

            switch (operation) {
                case GET: {
                    // The active index is taken from param 3. Param 2 is not read by this handler.
                    mDevice.MALCOLM_ACTIVE_PROFILE_INDEX = (int) wrapper.getParam(3);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.MALCOLM_ACTIVE_PROFILE_INDEX : " + mDevice.MALCOLM_ACTIVE_PROFILE_INDEX);
                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmActiveProfile, null);
                }
                break;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void malcolmProfileAssociationCallback(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmProfileAssociationCallback]");

            MalcolmProfileAssociation.OPERATION operation = (MalcolmProfileAssociation.OPERATION) wrapper.getParam(1);

            switch (operation) {
                case GET: {
                    int type = (int) wrapper.getParam(2);
                    int index = (int) wrapper.getParam(3);
                    int genreMask = (int) wrapper.getParam(4);
                    int profile = (int) wrapper.getParam(5);

                    CallbackData data = new CallbackData()
                            .addParam(type)
                            .addParam(index)
                            .addParam(genreMask)
                            .addParam(profile);
                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmAssociatedProfile, data);
                }
                break;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SUPPORT records the supported presets and may chain a GET request. Only the GET reply
     * notifies the app.
     */
    private static void speakerPresetSelectionCtrlCallback(CtProtocolMgrCallbackWrapper wrapper) {

        try {
            SpeakerPresetSelectionCtrl.OPERATIONS operation = (SpeakerPresetSelectionCtrl.OPERATIONS) wrapper.getParam(1);

            switch (operation) {
                case SUPPORT: {
                    int activePresetCtrl = (int) wrapper.getParam(2);
                    int[] presetList = (int[]) wrapper.getParam(3);
                    if (mDevice != null) {
                        for (int i = 0; i < presetList.length; i++) {
                            mDevice.SPEAKER_PRESET_SUPPORTED_LIST.add(presetList[i]);
                        }
                        Log.d("SbxAppLogic.SbxSppCommandManager", "SPEAKER_PRESET_SUPPORTED_LIST : " + mDevice.SPEAKER_PRESET_SUPPORTED_LIST);
                        // A nonzero activePresetCtrl asks the device for the active preset. The
                        // answer arrives as a GET operation and sets SPEAKER_ACTIVE_PRESET_CTRL.
                        if (activePresetCtrl != 0) {
                            getSpeakerPreset(SpeakerPresetSelectionCtrl.OPERATIONS.GET.getValue());
                        }
                    }
                }
                break;
                case GET: {
                    int activePreset = (int) wrapper.getParam(2);
                    if (mDevice != null) {
                        mDevice.SPEAKER_ACTIVE_PRESET_CTRL = activePreset;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "SPEAKER_ACTIVE_PRESET_CTRL : " + mDevice.SPEAKER_ACTIVE_PRESET_CTRL);
                        runAppCallback(ConsoleCallbackMethod.onUpdateSpeakerPresetSelection, null);
                    }
                }
                break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void selfFirmwareUpdateCallback(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[selfFirmwareUpdateCallback]");
            SelfFirmwareUpdate.OPERATIONS operation = (SelfFirmwareUpdate.OPERATIONS) wrapper.getParam(1);

            switch (operation) {
                case GET_SUPPORT:
                {
                    int fwFlag = (int) wrapper.getParam(2);
                    int fwFlagConstraint = (int) wrapper.getParam(3);
                    if (mDevice != null) {
                        // Receiving a GET_SUPPORT reply is itself taken as support, so the state
                        // request below is always sent on this path.
                        mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT = true;
                        mDevice.FIRMWARE_FLAG = fwFlag;
                        mDevice.FIRMWARE_FLAG_CONSTRAINTS = fwFlagConstraint;

                        // Bit 0 of the flag enables the last-check query. For example, flag 3
                        // gives true and flag 2 gives false.
                        mDevice.FIRMWARE_SUPPORT_LAST_CHECK = (mDevice.FIRMWARE_FLAG & 1) != 0;

                        // Cached under the handler's device name and version, so the values are
                        // keyed to that name and version pair.
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlag(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.FIRMWARE_FLAG);
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlagConstraint(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.FIRMWARE_FLAG_CONSTRAINTS);
                        BtProtocolCacheUtils.setFirmwareAutoUpdateSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT ? 1 : 0);
                        // The last-check request is sent before the state request.
                        if (mDevice.FIRMWARE_SUPPORT_LAST_CHECK) {
                            getLastCheckFW(SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK.getValue());
                        }
                        if (mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT) {
                            getFWUpdateState(SelfFirmwareUpdate.OPERATIONS.GET_STATE.getValue());
                        }
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_AUTO_UPDATE_SUPPORT " + mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG " + mDevice.FIRMWARE_FLAG);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG_CONSTRAINTS " + mDevice.FIRMWARE_FLAG_CONSTRAINTS);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_SUPPORT_LAST_CHECK " + mDevice.FIRMWARE_SUPPORT_LAST_CHECK);
                    }
                }
                break;
                case GET_STATE:
                {
                    int state = (int) wrapper.getParam(2);

                    if (mDevice != null) {
                        mDevice.FIRMWARE_STATE = state;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_STATE " + mDevice.FIRMWARE_STATE);
                    }
                }
                break;
                case GET_LAST_CHECK:
                {
                    int lastCheck = (int) wrapper.getParam(2);
                    if (mDevice != null) {
                        mDevice.FIRMWARE_LAST_CHECK_DATE = lastCheck;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_LAST_CHECK_DATE " + mDevice.FIRMWARE_LAST_CHECK_DATE);
                        // Stores 0 when the last-check date is 0 and 1 for any other date.
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlag(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.FIRMWARE_LAST_CHECK_DATE == 0 ? 0 : 1);
                    }
                }
                break;
                case DISCOVER_PERIPHERAL:
                {
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DISCOVER_PERIPHERAL");
                    int sizeOfMap = (int) wrapper.getParam(2);
                    int[] keys = (int[]) wrapper.getParam(3);
                    int[] values = (int[]) wrapper.getParam(4);
                    // Built from the same arrays as keys and values. sizeOfMap is stored as
                    // reported and is not derived from the array lengths.
                    ArrayList<Integer> peripheralList = Utils.intArrayToArrayList((int[]) wrapper.getParam(3));
                    ArrayList<Integer> peripheralTypeList = Utils.intArrayToArrayList((int[]) wrapper.getParam(4));

                    // Replaced on every discovery, so the item list reflects only the latest
                    // DISCOVER_PERIPHERAL reply.
                    mDevice.PERIPHERAL_ITEM_LIST = new ArrayList<>();

                    if (mDevice != null) {
                        mDevice.NUMBER_OF_PERIPHERAL_AVAILABLE = sizeOfMap;
                        mDevice.PERIPHERAL_TYPE_LIST = peripheralTypeList;
                        mDevice.PERIPHERAL_INDEX_LIST = peripheralList;

                    }
                    // Keys and values are paired by position. A values array shorter than keys
                    // throws ArrayIndexOutOfBoundsException, which the catch below swallows along
                    // with the app callback.
                    for (int i=0; i < keys.length; i++){
                        PeripheralItem item = new PeripheralItem();
                        item.id = keys[i];
                        item.type = values[i];
                        mDevice.PERIPHERAL_ITEM_LIST.add(item);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "item.id  " + item.id);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "item.type  " + item.type);

                    }
                }
                break;
                case GET_PERIPHERAL_UPGRADE:
                {

                    Log.d("SbxAppLogic.SbxSppCommandManager", "GET_PERIPHERAL_UPGRADE");
                    int peripheralId = (int) wrapper.getParam(2);
                    int peripheralState = (int) wrapper.getParam(3);
                    int param = (int) wrapper.getParam(4);

                    // Items are matched by type only, and peripheralId is not compared with
                    // item.id. Every subwoofer entry takes this state and param, and with no
                    // discovered items nothing is stored.
                    for (int i=0; i < mDevice.PERIPHERAL_ITEM_LIST.size(); i++) {
                        if (mDevice.PERIPHERAL_ITEM_LIST.get(i).type == SelfFirmwareUpdate.PERIPHERAL_TYPE.SUBWOOFER.getValue()) {
                            mDevice.SUBWOOFER_FW_ID = peripheralId;
                            mDevice.SUBWOOFER_FW_UPDATE_STATE = peripheralState;
                            mDevice.SUBWOOFER_FW_UPDATE_PARAM = param;
                            mDevice.PERIPHERAL_ITEM_LIST.get(i).state = peripheralState;
                            mDevice.PERIPHERAL_ITEM_LIST.get(i).param = param;
                            Log.d("SbxAppLogic.SbxSppCommandManager", "peripheralState " + peripheralState);
                            Log.d("SbxAppLogic.SbxSppCommandManager", "peripheralId " + peripheralId);
                            Log.d("SbxAppLogic.SbxSppCommandManager", "param " + param);
                        }
                    }
                }
                break;
            }
            // Sent after every operation, including ones with no case above, and even when mDevice
            // is null. The operation lets the app tell which reply arrived.
            CallbackData data = new CallbackData().addParam(operation);
            runAppCallback(ConsoleCallbackMethod.onUpdateSelfFirmwareUpdate, data);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends each reported audio control word to mDevice and derives its type and dB flag. The
     * app is notified once after the whole array is processed.
     */
    private static void audioControlInformationCallback(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioControlInformationCallback]");
            // firstIndex, index and count are read but not used for positions. AudioInfoItem
            // positions come from the loop counter, which starts at 0 for each reply.
            int firstIndex = (int) wrapper.getParam(1);
            int index = (int) wrapper.getParam(2);
            int count = (int) wrapper.getParam(3);
            int[] audioControlInfoList = (int[]) wrapper.getParam(4);

            if (mDevice != null) {

                for (int i = 0; i < audioControlInfoList.length; i++) {
                    synchronized (mDevice.AUDIO_CONTROL_INFO) {
                        // AUDIO_CONTROL_INFO and AUDIO_CONTROL_INFO_LIST are appended to and never
                        // cleared here.
                        mDevice.AUDIO_CONTROL_INFO.add(audioControlInfoList[i]);
                        // Bit 11 flags a dB level, the low 6 bits hold the control type
                        boolean isDbLevel = ((audioControlInfoList[i] >> 11) & 1) != 0;
                        // For 0x0845 (bits 11, 6, 2 and 0 set), isDbLevel is true and the type is
                        // 5. Bit 6 falls outside the 0x3F mask.
                        int audioControlType = audioControlInfoList[i] & 0x3F;
                        // Called while the AUDIO_CONTROL_INFO lock is held, once per entry and
                        // before the item is added to the list.
                        audioCtrlWithTypeCallback(i, isDbLevel, audioControlType);

                        mDevice.AUDIO_CONTROL_INFO_LIST.add(new AudioInfoItem(i, audioControlType, isDbLevel));
                        Log.d("SbxAppLogic.SbxSppCommandManager", "index " + i + " isDbLevel " + isDbLevel + " audioControlType " + audioControlType + " audioControlInfo " + audioControlInfoList[i]);

                    }
                }
            }
            runAppCallback(ConsoleCallbackMethod.onUpdateAudioControlInfo, null);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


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
            // Default EQ bands: every band the reply does not carry reads 0.
            mDevice.EQGAINS = new float[10];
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
                    mDevice.BATTERY_LEVEL = (int) ((float) (batteryLevel - sBatteryMin)*100f/(sBatteryMax - sBatteryMin));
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

    /**
     * Handles WifiSetup replies. Parameter 1 is the operation, and the parameters after it depend
     * on that operation. Replies are dropped when isValidConnection returns false.
     */
    private static void wifiSetupCallback(CtProtocolMgrCallbackWrapper cbkWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[wifiSetupCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle msgBundle = new Bundle();
        WifiSetup.OPERATIONS operationMask = (WifiSetup.OPERATIONS) cbkWrapper.getParam(1);
        switch (operationMask) {
            case GET_WIFI:
                String ssid = (String)cbkWrapper.getParam(2);
                String password = (String)cbkWrapper.getParam(3);
                int securityType = (Integer)cbkWrapper.getParam(4);
                // Security types other than open, WEP and WPA/WPA2 are stored as SECURITY_UNKNOWN.
                int convSecurityType = WifiUtils.SECURITY_UNKNOWN;
                if (securityType == WifiSetup.SECURITY_TYPE.OPEN.getValue()){
                    convSecurityType = WifiUtils.SECURITY_NONE;
                } else if (securityType == WifiSetup.SECURITY_TYPE.WEP.getValue()){
                    convSecurityType = WifiUtils.SECURITY_WEP;
                } else if (securityType == WifiSetup.SECURITY_TYPE.WPA_WPA2.getValue()){
                    convSecurityType = WifiUtils.SECURITY_PSK;
                }
                mDevice.WIFI_SSID = ssid;
                mDevice.WIFI_PASSWORD = password;
                mDevice.WIFI_SECURITY = convSecurityType;
                runAppCallback(ConsoleCallbackMethod.onUpdateWifi,null);
                break;
            case GET_STATIC_IP:
                try{
                    Log.d("SbxAppLogic.SbxSppCommandManager", "GET_STATIC_IP");
                    int[] ipaddr = (int[])cbkWrapper.getParam(2);
                    int[] gateway = (int[])cbkWrapper.getParam(3);
                    int prefixLen = (Integer)cbkWrapper.getParam(4);
                    int[] dns1 = (int[])cbkWrapper.getParam(5);
                    int[] dns2 = (int[])cbkWrapper.getParam(6);

                    // The address type is marked static before the strings are built. If a
                    // parameter is missing or of another type, the catch below stops the update
                    // midway, and onUpdateWifi is not sent.
                    mDevice.WIFI_ACTIVE_TYPE = WifiSetup.WIFITYPE.STATIC.getValue();
                    String Address ="";
                    for(int i =0; i<ipaddr.length;i++){
                        if(ipaddr.length-1 == i){
                            Address = Address + String.valueOf(ipaddr[ipaddr.length-1-i]);
                        }else{
                            Address = Address + String.valueOf(ipaddr[ipaddr.length-1-i])+".";
                        }
                    }
                    mDevice.STATIC_IP_ADDRESS_MAIN = Address;
                    String gateWayAddress ="";
                    for(int i=0; i<gateway.length;i++){
                        if(gateway.length-1 == i){
                            gateWayAddress = gateWayAddress + String.valueOf(gateway[gateway.length-1-i]);
                        } else {
                            gateWayAddress = gateWayAddress + String.valueOf(gateway[gateway.length-1-i])+".";
                        }
                    }
                    mDevice.WIFI_STATIC_IP_GATEWAY = gateWayAddress;
                    String dns1Address ="";
                    for(int i =0 ; i<dns1.length ; i++ ){
                        if(dns1.length-1 ==i){
                            dns1Address = dns1Address + String.valueOf(dns1[dns1.length-1-i]);
                        } else {
                            dns1Address = dns1Address + String.valueOf(dns1[dns1.length-1-i])+".";
                        }
                    }
                    mDevice.WIFI_STATIC_IP_DNS1 = dns1Address;

                    String dns2Address ="";
                    for(int i =0 ; i<dns2.length ; i++ ){
                        if(dns2.length-1 ==i){
                            dns2Address = dns2Address + String.valueOf(dns2[dns2.length-1-i]);
                        } else {
                            dns2Address = dns2Address + String.valueOf(dns2[dns2.length-1-i])+".";
                        }
                    }
                    mDevice.WIFI_STATIC_IP_DNS2 = dns2Address;
                    mDevice.WIFI_STATIC_IP_PREFIX_LENGTH = prefixLen;
                    runAppCallback(ConsoleCallbackMethod.onUpdateWifi,null);

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case GET_ADVANCE_SUPPORT:
                Log.d("SbxAppLogic.SbxSppCommandManager", "GET_ADVANCE_SUPPORT");
                int numOfNetworks = (Integer)cbkWrapper.getParam(2);
                int[] advanceNetworks = (int[]) cbkWrapper.getParam(3);
                if(mDevice!=null) {
                    mDevice.WIFI_ADVANCE_SUPPORT_NETWORK_ID.clear();
                    // The list is cleared first so that it holds only the network ids from the
                    // latest reply.
                    for (int i = 0; i < advanceNetworks.length; i++){
                        mDevice.WIFI_ADVANCE_SUPPORT_NETWORK_ID.add(advanceNetworks[i]);
                    }
                }
                break;
            case GET_WIFI_CONNECTION_STATE:
                Log.d("SbxAppLogic.SbxSppCommandManager", "GET_WIFI_CONNECTION_STATE");
                int connectionState = (Integer)cbkWrapper.getParam(2);
                if(mDevice!=null) {
                    mDevice.WIFI_CONNECTION_STATE = connectionState;
                }
                // The app is notified even when no device is set and the state was not stored.
                runAppCallback(ConsoleCallbackMethod.onUpdateWifi,null);
               break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[wifiSetupCallback] - Unknown Operation in callback: " + operationMask.name());
        }
    }

    /**
     * Handles device-initiated callbacks, which are dropped when isValidConnection returns false.
     */
    private static void deviceCallbackCallback(CtProtocolMgrCallbackWrapper cbkWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle msgBundle = new Bundle();
        DeviceCallback.OPERATIONS operationMask = (DeviceCallback.OPERATIONS) cbkWrapper.getParam(1);
        switch (operationMask) {
            case CALLBACK:
                int callbackId = (Integer) cbkWrapper.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] callbackId " + callbackId);
                // GET_TIME is answered here by sending the local time back to the device. Every
                // other callback id is passed to the app as the only parameter.
                if (callbackId == DeviceCallback.CALLBACKMASK.GET_TIME.getValue()){
                    try {
                        // local time in ms, shifted by the time zone offset in force now (daylight saving included)
                        long nowInMs = System.currentTimeMillis();
                        long accurateTimeInMs = nowInMs + TimeZone.getDefault().getOffset(nowInMs);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] time " + accurateTimeInMs);
                        // A reply frame is sent only when the protocol manager returns a non-empty
                        // one. Any Throwable is caught so that a failed time reply does not escape
                        // this callback.
                        byte[] setDeviceTimeBytes = mProtocolMgr.sendDeviceCallbackTime(callbackId, accurateTimeInMs);
                        if (setDeviceTimeBytes != null && setDeviceTimeBytes.length > 0) {
                            send(setDeviceTimeBytes, setDeviceTimeBytes.length, true);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }else{
                    CallbackData callbackData = new CallbackData();
                    callbackData.addParam(callbackId);
                    runAppCallback(ConsoleCallbackMethod.onDeviceCallback, callbackData);
                }
                break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] - Unknown Operation in callback: " + operationMask.name());
        }
    }

    /**
     * Handles device name replies. Any exception from a missing or mistyped parameter is caught
     * and logged.
     */
    private static void deviceNameCallback(CtProtocolMgrCallbackWrapper cbkWrapper){
        try {
            DeviceName.OPERATIONS deviceName = (DeviceName.OPERATIONS) cbkWrapper.getParam(1);
            switch (deviceName){
                case GET_DEVICE_NAME_SUPPORT:
                    boolean[] deviceNameSupport = (boolean[])cbkWrapper.getParam(2);
                    // Two flags are appended without clearing, so each reply adds two more
                    // entries. A shorter array throws and is swallowed by the outer catch.
                    mDevice.DEVICE_NAME_SUPPORT.add(deviceNameSupport[0]);
                    mDevice.DEVICE_NAME_SUPPORT.add(deviceNameSupport[1]);
                    break;
                case GET_DEVICE_NAME:
                    int deviceType = (Integer) cbkWrapper.getParam(3);
                    String name = (String)cbkWrapper.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager"," name "+name);
                    // A null, empty or "DEVICE_NAME_EMPTY" name (case-insensitive) clears the
                    // stored name. The app callback still receives the raw value.
                    if (name == null || name.equalsIgnoreCase("") || name.equalsIgnoreCase("DEVICE_NAME_EMPTY")){
                        mDevice.DEVICE_NAME = null;
                        mDevice.DEVICE_NAME_TYPE = deviceType;
                        runAppCallback(ConsoleCallbackMethod.onUpdateDeviceName, new CallbackData().addParam(name));
                    }
                    else{
                        mDevice.DEVICE_NAME_TYPE = deviceType;
                        mDevice.DEVICE_NAME = name;
                        runAppCallback(ConsoleCallbackMethod.onUpdateDeviceName, new CallbackData().addParam(name));
                    }
                    break;
                default:
                    Log.e("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] - Unknown Operation in callback: " + deviceName.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles Spotify control replies and chains the follow-up queries after a support reply.
     */
    private static void spotifyControlCallback(CtProtocolMgrCallbackWrapper cbkWrapper){
        Log.d("SbxAppLogic.SbxSppCommandManager", "[spotifyControlCallback]");
        SpotifyControl.OPERATIONS operationMask;
        try{
            operationMask = (SpotifyControl.OPERATIONS)cbkWrapper.getParam(1);
            switch (operationMask){
                case GET_SUPPORT:
                    int spotifySupport = (Integer)cbkWrapper.getParam(2);
                    if(mDevice!=null) {
                        // Bit 0 of the support value sets the playback flag. The whole value is
                        // cached under the handler device name and version.
                        mDevice.SPOTIFY_PLAYBACK_SUPPORT = ((spotifySupport & 0x01) != 0);

                        BtProtocolCacheUtils.setSpotifySupport(mAppContext,mHandlerDeviceName,mHandlerDeviceVer,spotifySupport);
                        // to start next step which get_preset_empty_mask & get spotify streaming state here
                        getSpotifyPresetEmptyMask(SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK.getValue());
                        getSpotifyStreamingState(SpotifyControl.OPERATIONS.GET_STREAMING_STATE.getValue());
                    }
                    break;
                case GET_NUM_PRESET:
                    int spotifyNumOfPreset = (Integer)cbkWrapper.getParam(2);
                    if(mDevice!=null) {
                        mDevice.SPOTIFY_PRESET_NUM = spotifyNumOfPreset;
                        BtProtocolCacheUtils.setSpotifyNoOfPreset(mAppContext,mHandlerDeviceName,mHandlerDeviceVer,spotifyNumOfPreset);
                    }
                    break;
                case GET_PRESET_EMPTY_MASK:
                	int spotifyPresetEmptyMask = (Integer)cbkWrapper.getParam(2);
                    if(mDevice!=null) {
                            mDevice.SPOTIFY_PRESET_EMPTY_MASK = spotifyPresetEmptyMask;
                    }
                    break;
                case GET_STREAMING_STATE:
                    int streamingState = (Integer)cbkWrapper.getParam(2);
                    if(mDevice!=null) {
                        // Bit 0 is the preset streaming flag and bit 1 is the playback flag. For
                        // example, 3 sets both, 2 sets only SPOTIFY_PLAYBACK, and 1 sets only
                        // SPOTIFY_PRESET_STREAMING_STATE.
                        mDevice.SPOTIFY_PRESET_STREAMING_STATE = ((streamingState & 0x01) != 0);
                        mDevice.SPOTIFY_PLAYBACK = (((streamingState>>1) & 0x01) != 0);
                        Log.d("SbxAppLogic.SbxSppCommandManager"," streamingState " +streamingState);
                        Log.d("SbxAppLogic.SbxSppCommandManager"," mDevice.SPOTIFY_PRESET_STREAMING_STATE " +mDevice.SPOTIFY_PRESET_STREAMING_STATE);
                        Log.d("SbxAppLogic.SbxSppCommandManager"," mDevice.SPOTIFY_PLAYBACK " +mDevice.SPOTIFY_PLAYBACK);
                    }
                    break;
                default:
                    break;
            }
            // The app is notified for every operation, including unhandled ones, after the device
            // fields are updated. If a parameter cast throws, nothing is sent.
            runAppCallback(ConsoleCallbackMethod.onSpotifyControlUpdate, new CallbackData().addParam(operationMask));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles LED control replies. Parameter 0 decides where the operation is read from, and each
     * operation stores its own fields on the current device.
     */
    private static void ledControlCallback(CtProtocolMgrCallbackWrapper cbkWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[ledControlCallback]");
        CallbackData cbkData = new CallbackData();
        LEDControl.OPERATIONS operationMask;
        try{
            // for type 2 the operation is carried in parameter 4
            if((Integer) cbkWrapper.getParam(0) == 2) {
                operationMask = LEDControl.OPERATIONS.getEnum((Integer) cbkWrapper.getParam(4));
            }
            else{
                operationMask = (LEDControl.OPERATIONS) cbkWrapper.getParam(1);
            }
            switch (operationMask) {
                case GET_LED_INFO:
                    boolean support = (Boolean) cbkWrapper.getParam(2);
                    int uiLedTarget = (Integer)cbkWrapper.getParam(3);
                    int uiInfoMask = (Integer) cbkWrapper.getParam(4);
                    int[] uiLedInfoIndex = (int[])cbkWrapper.getParam(5);
                    // LED lists here and below are appended to, never cleared, so repeated replies
                    // accumulate entries.
                    for(int i : uiLedInfoIndex) {
                        mDevice.LED_POSITION_INFO_MASK.add(i);
                    }
                    int[] ucIndex = (int[]) (int[])cbkWrapper.getParam(6);
                    for(int i : ucIndex) {
                        mDevice.LED_POSITION_INFO_INDEX.add(i);
                    }
                    break;
                case GET_LED_TRANSITION_COUNTER:
                    break;
                case GET_LED_GROUPING:
                    mDevice.LED_TAGET_TYPE = (Integer)cbkWrapper.getParam(2);
                    mDevice.LED_TAGET = (Integer)cbkWrapper.getParam(3);
                    mDevice.LED_GROUP_START_INDEX = (Integer)cbkWrapper.getParam(4);
                    mDevice.NUMBER_OF_LED_GROUPS = (Integer)cbkWrapper.getParam(5);
                    int[] uiNumberOfLedGroupIndex = (int[])cbkWrapper.getParam(6);
                    for(int i : uiNumberOfLedGroupIndex) {
                        mDevice.LED_GROUP_INDEX.add(i);
                    }
                    break;
                case GET_ACTIVE_LED_SLOT:
                    break;
                case GET_LED_SLOT_SUPPORT:
                    break;
                case GET_ENABLED:
                    mDevice.LED_ENABLE = (Integer)cbkWrapper.getParam(2);
                    break;
                case GET_LED_MODE:
                    int ucTargetType = (Integer) cbkWrapper.getParam(2);
                    mDevice.LED_CURRENT_MODE = (Integer) cbkWrapper.getParam(3);
                    Log.d("SbxAppLogic.SbxSppCommandManager",String.valueOf(mDevice.LED_CURRENT_MODE));
                    break;
                case GET_SUPPORTED_MODES:
                    int[] modeSupport = (int[])cbkWrapper.getParam(5);
                    for(int i:modeSupport){
                        mDevice.LED_SUPPORTED_MODES.add(i);
                    }
                    break;
                case GET_SUPPORTED_MODE_CUSTOMIZATION:
                    int[] customizationSupport = (int[])cbkWrapper.getParam(3);
                    for(int i:customizationSupport){
                        mDevice.LED_SUPPORTED_MODE_CUSTOMIZATION.add(i);
                    }
                    break;
                case SET_LED_MODE_CUSTOMIZATION:
                    // The device state is updated only when parameter 2 is 0.
                    if ((Integer) cbkWrapper.getParam(2) == 0) {
                        byte[] ledModeData = (byte[]) cbkWrapper.getParam(3);
                        // Byte 1 selects the target type, byte 2 is the mode and byte 3 is the
                        // customization, so the payload needs at least four bytes. Java bytes are
                        // signed, so a stored value above 127 comes out negative.
                        switch (LEDControl.TARGET_TYPE.getEnum(ledModeData[1])) {
                            case MODE:
                                mDevice.LED_CURRENT_MODE = ledModeData[2];
                                mDevice.LED_CURRENT_CUSTOMIZATION = ledModeData[3];
                                // The listener reads these eight parameters by position: -1,
                                // enable, mode, -1 as start index, customization, then three
                                // nulls. Keep this order in step with the
                                // GET_LED_MODE_CUSTOMIZATION reply below.
                                cbkData.addParam(-1);
                                cbkData.addParam(mDevice.LED_ENABLE);
                                cbkData.addParam(mDevice.LED_CURRENT_MODE);
                                cbkData.addParam(-1);
                                cbkData.addParam(mDevice.LED_CURRENT_CUSTOMIZATION);
                                cbkData.addParam(null);
                                cbkData.addParam(null);
                                cbkData.addParam(null);
                                runAppCallback(ConsoleCallbackMethod.onLEDControlUpdate, cbkData);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case GET_LED_MODE_CUSTOMIZATION:
                    int[] customizationTmp = (int[]) cbkWrapper.getParam(5);
                    int ledModeTmp = (Integer)cbkWrapper.getParam(4);
                    ArrayList<Integer> customisationTmpList = new ArrayList<>();
                    int startIndexTmp = -1;
                    for (int i = 0; i < customizationTmp.length; i++){
                        // For COLOUR, element 0 is the start index and the rest are colour values.
                        // For any other customization, every element is a value and the start
                        // index stays -1.
                        if((i==0) && (ledModeTmp == LEDControl.CUSTOMIZATION.COLOUR.getValue())){
                            mDevice.LED_CUSTOMIZATION_START_INDEX = customizationTmp[i];
                            startIndexTmp = customizationTmp[i];
                        }else{
                            mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.clear();
                            mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.add(customizationTmp[i]);
                            customisationTmpList.add(customizationTmp[i]);
                        }
                    }
                    // For example, a COLOUR reply of {5, 0xFF0000, 0x00FF00} gives start index 5
                    // and parameters {0xFF0000, 0x00FF00}.
                    int[] parameters = new int[customisationTmpList.size()];
                    for (int i = 0; i < customisationTmpList.size(); i++) {
                        if(customisationTmpList.get(i) != null){
                            parameters[i] = (int)customisationTmpList.get(i);
                        }
                    }
                    cbkData.addParam(-1);
                    Log.d("SbxAppLogic.SbxSppCommandManager", String.valueOf(-1));
                    cbkData.addParam(mDevice.LED_ENABLE);
                    cbkData.addParam(mDevice.LED_CURRENT_MODE);
                    cbkData.addParam(startIndexTmp);
                    Log.d("SbxAppLogic.SbxSppCommandManager", String.valueOf(startIndexTmp));
                    cbkData.addParam(ledModeTmp);
                    cbkData.addParam(parameters);
                    // The commas, brackets and spaces are stripped, so [1, 2, 3] is logged as
                    // "123".
                    Log.d("SbxAppLogic.SbxSppCommandManager", Arrays.toString(parameters).replaceAll("[\\,\\[\\]\\ ]", ""));
                    for (int a : parameters) {
                        // Only the low 24 bits are printed, so 0x12FF8800 is logged as "#FF8800".
                        Log.d("SbxAppLogic.SbxSppCommandManager", "customization in hex: " + String.format("#%06X", (0xFFFFFF & a)));
                    }
                    cbkData.addParam(null);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "LED Name: " + null);
                    cbkData.addParam(null);
                    Log.d("SbxAppLogic.SbxSppCommandManager", Arrays.toString((int[]) null).replaceAll("[\\,\\[\\]\\ ]", ""));
                    runAppCallback(ConsoleCallbackMethod.onLEDControlUpdate, cbkData);
                    break;
                case GET_LED_PROFILE_NAME_SUPPORT:
                    break;
                case GET_LED_PROFILE_NAME:
                    mDevice.LED_PROFILE_NAME = (String) cbkWrapper.getParam(2);
                    String Name = (String) cbkWrapper.getParam(2);
                    break;
                case GET_LED_PROFILE_STATE:
                    break;
                case SET_ACTIVE_LED_SLOT:
                case SET_LED_GROUPING:
                case SET_ENABLED:
                case SET_LED_PROFILE_NAME:
                case SET_LED_PROFILE_STATE:
                case SET_LED_MODE:
                case SET_RESTART:
                case SAVE_LED_PROFILE:
                case RESTORE_LED_PROFILE:
                case COPY_LED_PROFILE:
                case SWAP_LED_PROFILE:
                case GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT:
                    break;
                default:
                    Log.e("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] - Unknown Operation in callback: " + operationMask);

            }
            // The refresh broadcast goes out for every recognised operation, including the no-op
            // ones, with the operation value under "OPERATION". It is skipped if anything above
            // throws.
            mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL", "OPERATION", operationMask.getValue());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static void DataStoreCallback(CtProtocolMgrCallbackWrapper data) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "DataStoreCallback");
            DataStore.OPERATIONS op;

            op = (DataStore.OPERATIONS) data.getParam(1);

            switch (op) {

                case SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DataStoreCallback SUPPORT");
                    int index = (int) data.getParam(2);
                    int[] indexes = (int[]) data.getParam(3);
                    if(mDevice != null) {
                        // The supported-ID list is cleared before refilling, so it holds only the
                        // IDs from the latest SUPPORT reply.
                        synchronized (mDevice.DATASTORE_SUPPORTED_ID) {
                            mDevice.DATASTORE_SUPPORTED_ID.clear();
                        }
                        for (int i = 0; i < indexes.length; i++) {
                            mDevice.DATASTORE_SUPPORTED_ID.add(indexes[i]);
                        }
                    }
                    break;

                case GET:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DataStoreCallback GET");
                    int mData =(int) data.getParam(2);
                    int length =(int) data.getParam(3);
                    int value =(int) data.getParam(4);

                    if(mDevice != null) {
                        // Only the three distance indexes are stored. Other indexes are dropped,
                        // but the update callback below still fires.
                        if (mData == DataStore.DATA_INDEX_TABLE.DIST_FROM_MAIN.getValue()) {
                            mDevice.DATASTORE_DISTANCE_MAIN = value;
                            Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.DATASTORE_DISTANCE_MAIN " + mDevice.DATASTORE_DISTANCE_MAIN);
                        } else if (mData == DataStore.DATA_INDEX_TABLE.DIST_FROM_SUB.getValue()) {
                            mDevice.DATASTORE_DISTANCE_SUB = value;
                            Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.DATASTORE_DISTANCE_SUB " + mDevice.DATASTORE_DISTANCE_SUB);
                        } else if (mData == DataStore.DATA_INDEX_TABLE.DIST_UNIT.getValue()) {
                            mDevice.DATASTORE_DISTANCE_UNIT = value;
                            Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.DATASTORE_DISTANCE_UNIT " + mDevice.DATASTORE_DISTANCE_UNIT);
                        }
                    }

                    break;

            }
            // Runs for every operation, including unhandled ones, unless an exception above
            // skipped it.
            runAppCallback(ConsoleCallbackMethod.onDataStoreUpdate, new CallbackData().addParam(op));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void advancedDeviceFwInfoCallback(CtProtocolMgrCallbackWrapper data)
    {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[advancedDeviceFwInfoCallback]");

        // Replies that arrive without a valid connection are dropped with no app callback. This
        // method has no catch, so exceptions reach the caller.
        if (isValidConnection() == false)
            return;
        Bundle bundle = new Bundle();

        AdvancedDeviceFwInfo.OPERATIONS op = (AdvancedDeviceFwInfo.OPERATIONS) data.getParam(1);

        switch (op) {
            case GET_FW_CRASH_INFO:
                Log.d("SbxAppLogic.SbxSppCommandManager", "GET_FW_CRASH_INFO");
                int faltLength = (int)data.getParam(2);
                int offset = (int)data.getParam(3);
                byte[] faltData = (byte[]) data.getParam(4);
                runAppCallback(
                        ConsoleCallbackMethod.onUpdateCrashInfo,
                        new CallbackData()
                                .addParam(faltLength)
                                .addParam(offset)
                                .addParam(faltData));
                break;

            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[advancedDeviceFwInfoCallback] - Unknown Operation in callback: " + op.name());
                break;
        }

    }

    private static void modifyMalcolmParamCallback(CtProtocolMgrCallbackWrapper data) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "modifyMalcolmParamCallback");

            MalcolmModifyProfile.OPERATION op= (MalcolmModifyProfile.OPERATION) data.getParam(1);

            switch (op)
            {
                case GET_ENABLE:
                    // The two flags are pushed in reverse order, enable1 then enable0, and
                    // receivers read them by position. Param 2 is not used.
                    int enable0 = (int) data.getParam(3);
                    int enable1 = (int) data.getParam(4);
                    CallbackData cdata=new CallbackData();
                    cdata.addParam(enable1);
                    cdata.addParam(enable0);
                    runAppCallback(ConsoleCallbackMethod.onModifyMalcolmParamUpdate, cdata);
                    break;
            }


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void getRelayMessageInfoCallback(CtProtocolMgrCallbackWrapper data) {
        try
        {
            Log.d("SbxAppLogic.SbxSppCommandManager", "getRelayMessageInfoCallback");

            GetRelayMessageInfo.OPERATIONS op= (GetRelayMessageInfo.OPERATIONS) data.getParam(1);

            switch (op)
            {
                case DISCOVER_CONNECTED_DEVICE:
                    // Both lists are emptied first. count, not the array lengths, drives the loop.
                    // If either array is shorter, the exception is caught partway and no app
                    // callback is sent.
                    mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.clear();
                    mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.clear();
                    int count = (int)data.getParam(2);
                    int[] devices = (int[]) data.getParam(3);
                    int[] devicesType = (int[]) data.getParam(4);
                    for(int i = 0; i<count; i++)
                    {
                        ConnectedItem connectedItem = new ConnectedItem();
                        connectedItem.id = devices[i];
                        connectedItem.type = devicesType[i];
                        mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.add(connectedItem);
                    }

                    // The subwoofer list and count are rebuilt from scratch. The subwoofer list
                    // holds the same ConnectedItem objects as the main list, so a state set
                    // through one list shows in the other.
                    mDevice.SUBWOOFER_CONNECTED_COUNT = 0;
                    for(int i = 0;i<mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.size();i++) {
                        Log.d("SbxAppLogic.SbxSppCommandManager", " type " + mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i).type);
                            if (mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i).type == RelayMsg.RELAY_DEVICES_TYPE.SUBWOOFER.getValue()) {
                                mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.add(mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i));
                                mDevice.SUBWOOFER_CONNECTED_COUNT++;
                            }
                    }

                    break;
                case GET_DEVICE_B_CONNECTION_STATE:
                    int id = (int) data.getParam(2);
                    int state =(int) data.getParam(3);
                    if(mDevice.DISCOVERED_CONNECTED_DEVICE_LIST!=null) {
                        for (int i = 0; i < mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.size(); i++) {
                            if (mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i).id == id) {
                                mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i).setState(state);
                            }
                        }
                    }
                        for(int i = 0; i<mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.size(); i++)
                        {
                            Log.d("SbxAppLogic.SbxSppCommandManager", " type " + mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(i).id);
                            if(mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(i).id ==id) {
                                mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(i).setState(state);
                            }
                        }
                    break;
            }
            // Sent after every operation, handled or not, with no payload.
            runAppCallback(ConsoleCallbackMethod.onRelayMsgInformation,  null);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void getRelayDevCommCallback(CtProtocolMgrCallbackWrapper data) {
        try
        {
            Log.d("SbxAppLogic.SbxSppCommandManager", "getRelayMessageInfoCallback");

            RelayDevComm.OPERATIONS op= (RelayDevComm.OPERATIONS) data.getParam(1);

            // no operation is handled yet
            switch (op)
            {
                default:
                    break;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private static void processDtsControlSupport(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_CONTROL_SUPPORT_MASK = (int)data.getParam(2);
        // The mask is cached under the handler's device name and version, so those must be set for
        // the cache entry to match this device.
        BtProtocolCacheUtils.setDtsSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.DTS_CONTROL_SUPPORT_MASK);
    }

    private static void processDialogControl(CtProtocolMgrCallbackWrapper data) {
        int value = (int)data.getParam(2);
        // Bit 7 set means dialog normalization is unavailable; bit 0 is the enable flag. 0x81
        // gives unavailable and enabled, and 0x01 gives available and enabled.
        mDevice.DTS_DIALOG_NORMALIZATION_AVAILABLE = (value & 0x80) <= 0;
        mDevice.DTS_DIALOG_NORMALIZATION_ENABLE = (value & 0x01) > 0;
        Log.d("SbxAppLogic.SbxSppCommandManager", "DTS_DIALOG_NORMALIZATION_AVAILABLE is " + mDevice.DTS_DIALOG_NORMALIZATION_AVAILABLE
                + " DTS_DIALOG_NORMALIZATION_ENABLE is " + mDevice.DTS_DIALOG_NORMALIZATION_ENABLE);
    }

    private static void processDialogControlLevel(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DIALOG_NORMALIZATION_LEVEL = (int)data.getParam(2);
    }

    private static void processDialogControlLevelSupport(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MAX = (int)data.getParam(2);
        mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MIN = (int)data.getParam(3);
        mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_STEP = (int)data.getParam(4);
        BtProtocolCacheUtils.setDtsDialogControlLevelMaxSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MAX);
        BtProtocolCacheUtils.setDtsDialogControlLevelMinSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MIN);
        BtProtocolCacheUtils.setDtsDialogControlLevelStepSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_STEP);
    }

    private static void processDynamicRangeControl(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DYNAMIC_RANGE_COMPRESSION_ENABLE = (int) data.getParam(2) != 0;
    }

    private static void processDynamicRangeControlScaleFactor(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL = (int)data.getParam(2);
    }

    private static void processDynamicRangeControlScaleFactorSupport(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL_STEP = (int)data.getParam(2);
    }

    private static void processNeuralX(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_NEURAL_X_ENABLE = (int)data.getParam(2) != 0;
    }

    private static void processVirtualizationMode(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_SUPER_WIDE = (int)data.getParam(2) != 0;
    }
    private static void getDtsDevCommCallback(CtProtocolMgrCallbackWrapper data) {
        try
        {

            DtsControl.OPERATIONS op = (DtsControl.OPERATIONS)data.getParam(1);

            switch (op)
            {

                case GET_DTS_CONTROL_SUPPORT:
                    processDtsControlSupport(data);
                    break;
                case GET_DIALOG_CONTROL:
                    processDialogControl(data);
                    break;
                case GET_DIALOG_CONTROL_LEVEL:
                    processDialogControlLevel(data);
                    break;
                case GET_DIALOG_CONTROL_LEVEL_SUPPORT:
                    processDialogControlLevelSupport(data);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL:
                    processDynamicRangeControl(data);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    processDynamicRangeControlScaleFactor(data);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
                    processDynamicRangeControlScaleFactorSupport(data);
                    break;
                case GET_NEURAL_X:
                    processNeuralX(data);
                    break;
                case GET_VIRTUALIZATION_MODE:
                    processVirtualizationMode(data);
                    break;
            }
            // Sent for every DTS operation, including ones the switch ignores, with a single null
            // parameter.
            runAppCallback(ConsoleCallbackMethod.onUpdateDtsControl, new CallbackData()
                    .addParam(null));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A transfer already in RETRY is resent from its stored Data and DataTypeID; the data,
     * dataTypeID and metaDataSize passed in are then ignored.
     */
    public synchronized static void transferDataWithResumeSupport(byte[] data, int dataTypeID, int metaDataSize) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "transferDataWithResumeSupport");
        if ((mDataTransfer != null) && (mDataTransfer.Status == FileTransferToDevice.STATUS.RETRY.getValue())) {
            if (mHandler != null) {

                Log.d("SbxAppLogic.SbxSppCommandManager", "Error handling, re-send MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT command");
                mDataTransfer.Status = FileTransferToDevice.STATUS.TRANSMITTING.getValue();
                // Every stage sender drops queued messages with codes 6 and 5 before posting its
                // own request, so none of them run after it.
                mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
                mHandler.removeMessages(MSG_DEVICE_INFO);
                Object[] args= {FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), mDataTransfer.Data.length, mDataTransfer.DataTypeID & 0x7F};
                mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT, args));
            }
        }
        // Don't allow new file transfer while it's busy
        else if (((mDataTransfer == null) || (mDataTransfer.Status != FileTransferToDevice.STATUS.TRANSMITTING.getValue())) && (data.length > 0)) {
            mDataTransfer = new FileTransferItem(data, dataTypeID);
            mDataTransfer.GetOperation = false;
            mDataTransfer.Stage = FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue();
            mDataTransfer.MetaDataSize = metaDataSize;
            mDataTransfer.StartTime = System.currentTimeMillis();

            if (mHandler != null) {
                mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
                mHandler.removeMessages(MSG_DEVICE_INFO);
                // Only the low 7 bits of the type go out. A dataTypeID of 0x85 is sent as 0x05.
                Object[] args= {FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), data.length, dataTypeID & 0x7F};
                mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT, args));
            }
        }
    }

    public synchronized static void fileTransferWithResumeSupportSetup(int MTUSize, int timeoutValue, int fileSize, int checkSum, int fileType, int fileSubType) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportSetup");

        if (mHandler != null) {

            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            Object[] args= {FileTransferToDevice.STAGES.SETUP.getValue(), MTUSize, timeoutValue, fileSize, checkSum, fileType, fileSubType};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP, args));
        }
    }

    public synchronized static void fileTransferWithResumeSupportData(int packetSequence, byte[] fileData, int offset, int length) {

        if (mHandler != null) {
            // The slice is copied so the queued message holds its own bytes, apart from later
            // changes to fileData. offset + length must lie within fileData, or arraycopy throws.
            byte[] data = new byte[length];
            System.arraycopy(fileData, offset, data, 0, length);

            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            Object[] args= {FileTransferToDevice.STAGES.DATA.getValue(), packetSequence, length, data};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_DATA, args));
        }
    }

    public synchronized static void fileTransferWithResumeSupportShiftWindowAck(int ack) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportShiftWindowAck");

        if (mHandler != null) {
            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            Object[] args= {FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue(), ack};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SHIFT_WINDOW, args));
        }
    }

    public synchronized static void fileTransferWithResumeSupportInfo(int status, int dataTypeID) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportInfo");

        if (mHandler != null) {
            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            Object[] args= {FileTransferToDevice.STAGES.INFORMATION.getValue(), status, dataTypeID};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_INFORMATION, args));
        }
    }

    /**
     * Sends one window of up to SlotCount packets from mDataTransfer, which must already exist
     * with MaxPacketSize, TotalPacketCount and SlotCount set. Each packet carries MaxPacketSize
     * minus the header. With 512 and a 12-byte header that is 500 bytes, so after 3 packets the
     * offset is 1500.
     */
    public synchronized static void fileTransferWithResumeSupportSendDataSlots(int slotNumber, int bitmask) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportSendDataSlots");
        mDataTransfer.LastBatchNumPacketTransmitted = 0;
        int packetSizeToSend = (mDataTransfer.MaxPacketSize - mDataTransfer.getTransferWithResumeSupportHeaderSize());
        int offset = packetSizeToSend * mDataTransfer.PacketTransmitted;
        int leftPackets = mDataTransfer.TotalPacketCount - mDataTransfer.PacketTransmitted;
        int slotTransmitted;
        boolean completed = false;

        // The window is capped by the packets left. With SlotCount 8 and 5 packets left, only 5
        // slots are walked.
        if (leftPackets > mDataTransfer.SlotCount) {
            slotTransmitted = mDataTransfer.SlotCount;
        } else {
            slotTransmitted = leftPackets;
        }

        Log.d("SbxAppLogic.SbxSppCommandManager", "Offset: " + offset);

        // Start timer to detect timeout, use 1.0s/slot
        int timeout = (mDataTransfer.SlotCount * 1000);
        Runnable timerTask = new Runnable() {
            @Override
            public void run() {
                Log.e("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportSendDataSlots - Timeout!");
                // This runs on the scheduler thread and reads mDataTransfer when it fires, so it
                // reports the item current at that moment.
                notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.TIME_OUT.getValue());
            }
        };


        // Only one timeout stays pending. A new window cancels the previous timer, with
        // interruption, before scheduling its own.
        if (TransferTimeoutTimerHandler != null) {
            TransferTimeoutTimerHandler.cancel(true);
        }
        TransferTimeoutTimerHandler = scheduler.schedule(timerTask, timeout, TimeUnit.MILLISECONDS);

        int temp = 1;
        mDataTransfer.Slot = 0;
        while (mDataTransfer.Slot < slotTransmitted) {
            int packetSize = packetSizeToSend;

            // The last packet is cut to the bytes that remain. completed is set as soon as a slot
            // reaches the end of the data, whether or not that slot's bit lets it be sent.
            if ((offset + packetSizeToSend) >= mDataTransfer.Data.length) {
                packetSize = mDataTransfer.Data.length - offset;
                completed = true;
            }

            // Bit i of bitmask set means slot i is skipped; temp walks 1, 2, 4, and so on. With 4
            // slots and bitmask 0b0101, only slots 1 and 3 are sent. From slot 32 on, temp has
            // overflowed to 0, so (0 & bitmask) == 0 and those slots count as checked and are
            // never sent.
            boolean slotChecked = (temp & bitmask) == temp;

            if (!slotChecked) { // bit of this slot is clear, send it
                // The packet sequence is the slot index inside this window, not the overall packet
                // number.
                fileTransferWithResumeSupportData(mDataTransfer.Slot, mDataTransfer.Data, offset, packetSize);

                mDataTransfer.PacketTransmitted++;
                mDataTransfer.LastBatchNumPacketTransmitted++;
                // offset moves only for packets actually sent, so a skipped slot uses up no data.
                offset += packetSize;
            }
            temp *= 2;
            mDataTransfer.Slot++;
        }

        runAppCallback(ConsoleCallbackMethod.onFileTransferWithResumeSupportSendStatus, new CallbackData()
                .addParam(mDataTransfer.DataTypeID)
                .addParam(FileTransferToDevice.STATUS.TRANSMITTING.getValue())
                .addParam(mDataTransfer.DataSizeTransmitted)
                .addParam(mDataTransfer.Data.length));

        if (completed) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "Sending Last Info to end transfer");
            mDataTransfer.Stage = FileTransferToDevice.STAGES.INFORMATION.getValue();
            mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED.getValue();
            // Stage and status are set to INFORMATION/COMPLETED before the final info is queued.
            // The slot count is narrowed to a byte, so 200 would be sent as -56.
            fileTransferWithResumeSupportInfo(-128, (byte)slotTransmitted);
        }
    }

    public static synchronized void fileTransferWithResumeSupportAdditionalInfo(int majorType, int minorType)
	{
        Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportAdditionalInfo");

		/* Timer */
		// Create a Runnable object representing the task to be executed after the timeout period
		Runnable timeoutTask = new Runnable()
		{
			@Override
			public void run()
			{
				// This code will be executed after the timeout period of 5 seconds
				Log.e("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportAdditionalInfo - Timeout!");
				// mDataTransfer is read when the timer fires, not when it is scheduled, so the
				// status goes to whichever transfer is current at that moment.
				notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.TIME_OUT.getValue());
			}
		};
		// Replace any pending timeout task with the new one
		if (TransferTimeoutTimerHandler != null) 
            TransferTimeoutTimerHandler.cancel(true);
        TransferTimeoutTimerHandler = scheduler.schedule(timeoutTask, 5000, TimeUnit.MILLISECONDS);
		/* Timer */

        if (mHandler != null)
        {
            // Messages 5 and 6 are dropped from the queue before the new request is posted.
            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue(), majorType, minorType};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_ADDITIONAL_INFO, extrasOut));
        }
	}

	public static synchronized void fileTransferWithResumeSupportResendDataSlots(int majorType, int minorType)
	{
        int offset, totalPackets;
        int mask = 1;
		Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportResendDataSlots");

		/* calculate offset of the packet to be resend */
		offset = (mDataTransfer.MaxPacketSize - mDataTransfer.getTransferWithResumeSupportHeaderSize()) * (mDataTransfer.PacketTransmitted - mDataTransfer.LastBatchNumPacketTransmitted);
		int length = mDataTransfer.MaxPacketSize - mDataTransfer.getTransferWithResumeSupportHeaderSize();
		// This counts the packets left from the batch start, capped at one window of SlotCount
		// slots.
		totalPackets = mDataTransfer.TotalPacketCount - (mDataTransfer.PacketTransmitted - mDataTransfer.LastBatchNumPacketTransmitted);
        if (totalPackets > mDataTransfer.SlotCount)
            totalPackets = mDataTransfer.SlotCount;
		Log.d("SbxAppLogic.SbxSppCommandManager", "Offset: " + offset);

		/* Timer */
		// Create a Runnable object representing the task to be executed after the timeout period
		Runnable timeoutTask = new Runnable()
		{
			@Override
			public void run()
			{
				// This code will be executed after the timeout period of one second per slot
				Log.e("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportResendDataSlots - Timeout!");    
				notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.TIME_OUT.getValue());
			}
		};
		// Replace any pending timeout task with the new one
		if (TransferTimeoutTimerHandler != null) 
            TransferTimeoutTimerHandler.cancel(true);
        // The timeout scales with the window. For example, 8 slots give 8000 ms.
        TransferTimeoutTimerHandler = scheduler.schedule(timeoutTask, (mDataTransfer.SlotCount * 1000), TimeUnit.MILLISECONDS);
		/* Timer */

		threadSleepDelay += 5;
        if (mSocket instanceof SbxSocketBluz)
		{
			((SbxSocketBluz)mSocket).getBluzLib().threadSleepDelay += 5;
		}
		mDataTransfer.Slot = 0;

		/* each bit of minorType marks a slot to be resent */
		while (mDataTransfer.Slot < totalPackets)
		{
			// This shortens the final slot so the copy stops at the end of Data.
			if ((offset + length) >= mDataTransfer.Data.length)
				length = mDataTransfer.Data.length - offset;
			// Bit n of minorType selects slot n, since mask moves left once per slot.
			if ((minorType & mask) == mask)
			{
				Log.d("SbxAppLogic.SbxSppCommandManager", "Resend Slot " + mDataTransfer.Slot);    
				fileTransferWithResumeSupportData(mDataTransfer.Slot, mDataTransfer.Data, offset, length);
			}
            // The offset advances for skipped slots too, so each resent slot keeps its own file
            // position.
            offset += length;
            mask <<= 1;
            mDataTransfer.Slot++;
		}
	}

    public static synchronized void getTransferDataWithResumeSupport(int majorType, int minorType)
	{
        /* only start a new transfer when none is transmitting */
        if (mDataTransfer == null || mDataTransfer.Status != FileTransferToDevice.STATUS.TRANSMITTING.getValue())
        {
            /* set information */
            mDataTransfer = new FileTransferItem(majorType);
            mDataTransfer.GetOperation = true;
            mDataTransfer.Stage = FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue();
            // minorType is kept as the metadata size for this receive.
            mDataTransfer.MetaDataSize = minorType;
            mDataTransfer.StartTime = System.currentTimeMillis();

            /* send message */
            if (mHandler != null)
            {
                mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
                mHandler.removeMessages(MSG_DEVICE_INFO);
                // The precedence is (majorType & 0x7f) | 0x80, which keeps the low 7 bits and sets
                // the top bit. For example, 0x05 becomes 0x85.
                Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), 0, majorType & 0x7f | 0x80};
                mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT, extrasOut));
            }
        }
	}

	public static synchronized void getFileTransferWithResumeSupportSetup(int majorType, int minorType, int packetSize, int totalPacketCount)
	{
        /* send message */
        if (mHandler != null)
        {
            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), majorType, minorType, packetSize, totalPacketCount};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP_FOR_GET_TRANSFER, extrasOut));
        }
	}

	/* acknowledgement for Setup Stage */
	public static synchronized void getFileTransferWithResumeSupportSetupAck(int errorCode)
	{
        if (mHandler != null)
        {
            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            // Command ID errorCode
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.SETUP.getValue(), errorCode};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP_ACK_FOR_GET_TRANSFER, extrasOut));
        }
	}

	/* acknowledgement for Data Stage */
	public static synchronized void getFileTransferWithResumeSupportDataAck(int errorCode, int fileOffset, int miscellaneousInfo)
		{
        if (mHandler != null)
        {
            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            // Command ID errorCode, fileOffset, miscellaneousInfo Data
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.DATA.getValue(), errorCode, fileOffset, miscellaneousInfo};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_DATA_ACK_FOR_GET_TRANSFER, extrasOut));
        }
	}

	/* acknowledgement for Shift Window Stage */
	public static synchronized void getFileTransferWithResumeSupportShiftWindowAck(int errorCode)
	{
        if (mHandler != null)
        {
            mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
            mHandler.removeMessages(MSG_DEVICE_INFO);
            // Command ID errorCode
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue(), errorCode};
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SHIFT_WINDOW_GET_TRANSFER, extrasOut));
        }
	}

	private static synchronized void processTransferWithResumeSupport(CtProtocolMgrCallbackWrapper btDevice)
	{
        // With no current transfer, this does nothing. GetOperation selects between receiving and
        // sending.
        if (mDataTransfer != null)
        {
            if (mDataTransfer.GetOperation == true)
            {
				/* receive data from the device */
                processTransferWithResumeSupportReceive(btDevice);
            }
            else    /* send data to the device */
            {
                processTransferWithResumeSupportSend(btDevice);
            }
        }
	}

	/**
	 * This advances the resume-capable send state machine by one device callback. Being static
	 * synchronized, callbacks are processed one at a time.
	 */
	private static synchronized void processTransferWithResumeSupportSend(CtProtocolMgrCallbackWrapper result)
	{
		int type;
		// A timed-out transfer is reported as FAILED, and the callback is otherwise ignored.
		if (mDataTransfer.Status == FileTransferToDevice.STATUS.TIME_OUT.getValue())
		{
			Log.d("SbxAppLogic.SbxSppCommandManager", "processTransferWithResumeSupportSend, timeout");
			mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
			notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
			return;
		}

		type = mDataTransfer.Stage; //default is current stage
		final int callbackType = (Integer)result.getParam(0);

		// Callback 152 carries the stage in param 1. Callback 2 wraps a 152 reply and carries the
		// file stage in param 4. Any other callback is handled as INFORMATION.
		if(callbackType == 152)
		{
			int op = (Integer)result.getParam(1);

			if(op == FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue())
				type = FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue();
			else if(op == FileTransferToDevice.STAGES.DATA.getValue())
				type = FileTransferToDevice.STAGES.DATA.getValue();
			else if(op == FileTransferToDevice.STAGES.UNKNOWN.getValue() && mDataTransfer.Stage == FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue())
			{
				fileTransferWithResumeSupportAdditionalInfo(mDataTransfer.DataTypeID, nextByteNumber);
				return;
			}
		}
		else if(callbackType == 2)
		{
			int op = (Integer)result.getParam(1);

			if(op  == 152)
			{
				int fileOp = (Integer)result.getParam(4);
				if(fileOp == FileTransferToDevice.STAGES.SETUP.getValue())
					type = FileTransferToDevice.STAGES.SETUP.getValue();
				else
					FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
			}
		}
		else
			type = FileTransferToDevice.STAGES.INFORMATION.getValue();

		Log.d("SbxAppLogic.SbxSppCommandManager", "ProcessTransferWithResumeSupportSend Stage=" + type);


		if(type == FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue())
		{
			int DataSizeTransmitted = (Integer)result.getParam(2);
			int CheckSum = (Integer)result.getParam(3);
			int SlotCount = (Integer)result.getParam(4);
			// The low five bits carry the slot count minus one, so the result is always 1 to 32.
			// For example, 0x03 gives 4 slots and 0x1F gives 32.
			SlotCount = (SlotCount & 0x1F) + 1;
			int AcceptablePacketSize = (Integer)result.getParam(5);

			Log.d("SbxAppLogic.SbxSppCommandManager", "Last RR Data size transmitted: " + DataSizeTransmitted);
			Log.d("SbxAppLogic.SbxSppCommandManager", "Last RR Checksum : " + CheckSum);

			int transferFlag = 0x00;
			// The packet size is the smallest of the device's offer, sMaxPayloadSize and 1024.
			// sMaxPayloadSize must already exceed the header size, or payloadSize is zero or
			// negative and the divisions below fail or go negative.
			int portable_payload = sMaxPayloadSize;
			if (AcceptablePacketSize > portable_payload)
				AcceptablePacketSize = portable_payload;
			//Limiting the payload to 1K
			if(AcceptablePacketSize > 1024)
				mDataTransfer.MaxPacketSize = 1024;
			else
				mDataTransfer.MaxPacketSize = AcceptablePacketSize;
			Log.v("SbxAppLogic.SbxSppCommandManager", "Using packet size " + mDataTransfer.MaxPacketSize);

			int payloadSize = mDataTransfer.MaxPacketSize
					- mDataTransfer.getTransferWithResumeSupportHeaderSize();

			if(mDataTransfer.DataTypeID == FileTransferToDevice.TYPES.RR_PROFILE.getValue() ||
					mDataTransfer.DataTypeID == FileTransferToDevice.TYPES.RR_PROFILE_STORE.getValue())
			{
				CRC32 checksum = new CRC32();
				checksum.update(mDataTransfer.Data);
				// CRC32 yields an unsigned 32-bit value in a long. The cast keeps those same 32
				// bits as a signed int, which may be negative, so it can be compared with the
				// device's int.
				CheckSum = (int)checksum.getValue();
				Log.d("SbxAppLogic.SbxSppCommandManager", "RR Data Size: " + mDataTransfer.Data.length);
				Log.d("SbxAppLogic.SbxSppCommandManager", "RR Checksum : " + CheckSum);

				// The transfer resumes only when the device reports some bytes sent and its
				// checksum in param 3 equals the local CRC32 of the whole file. Otherwise it
				// restarts from zero.
				if(DataSizeTransmitted == 0 || CheckSum != (Integer)result.getParam(3))
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "Fresh transfer...");
					mDataTransfer.DataSizeTransmitted = 0;
					mDataTransfer.PacketTransmitted = 0;
				}
				else
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "Resume transfer...");
					// Bit 0x80 in the setup flags marks this as a resumed transfer.
					transferFlag |= 0x80;
					mDataTransfer.DataSizeTransmitted = DataSizeTransmitted;
					// Integer division keeps only whole packets. For example, 2500 bytes already
					// sent with a 1000-byte payload gives 2.
					mDataTransfer.PacketTransmitted = DataSizeTransmitted / payloadSize;
					Log.d("SbxAppLogic.SbxSppCommandManager", "NumOfPktTransmitted: " + mDataTransfer.PacketTransmitted);
				}
			}

			mDataTransfer.Stage = FileTransferToDevice.STAGES.SETUP.getValue();
			mDataTransfer.CheckSum = CheckSum;
			mDataTransfer.SlotCount = SlotCount;
			// This is a ceiling division, so a short last packet still counts. For example, 2500
			// bytes with a 1000-byte payload gives 3 packets.
			mDataTransfer.TotalPacketCount = (mDataTransfer.Data.length + (payloadSize-1))/payloadSize;
			fileTransferWithResumeSupportSetup(mDataTransfer.Data.length, mDataTransfer.DataSizeTransmitted, CheckSum, SlotCount,
					transferFlag, mDataTransfer.MaxPacketSize);
		}
		else if(type == FileTransferToDevice.STAGES.SETUP.getValue())
		{
			int NumOfPktTransmitted = (Integer)result.getParam(2);
			byte[] resp = (byte[])result.getParam(3);
			// Status flag 0 means an additional-info callback will follow. Flag 1 means none will.
			int StatusFlag = (int)resp[1];

			// A nonzero packet count in the setup reply is treated as a failure.
			if(NumOfPktTransmitted == 0)
			{
				if(StatusFlag == 0)
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "There will be additional info callback for this file");
					mDataTransfer.isAdditionalInfoAvail = true;
				}
				else if(StatusFlag == 1)
				{
					mDataTransfer.isAdditionalInfoAvail = false;
				}
// Start sending data
				mDataTransfer.Stage = FileTransferToDevice.STAGES.DATA.getValue();
				fileTransferWithResumeSupportSendDataSlots(type, 0);
			}
			else
			{
				if (StatusFlag == 0)
					Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unacceptable packet size");

				// Error! Cancel transfer
				mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
				notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
			}
		}
		else if(type == FileTransferToDevice.STAGES.DATA.getValue())
		{
			if(TransferTimeoutTimerHandler != null)
				TransferTimeoutTimerHandler.cancel(true);

			int StatusCode = (Integer)result.getParam(1);
			Object obj = result.getParam(2);
			byte[] arr;

			if(obj == null || !(obj instanceof byte[]))
			{
				Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! obj is not an instance of byte[]");
				return;
			}

			arr = (byte[])obj;

			// The reply layout is a status at byte 5, a missing-slot mask at bytes 6-9 and the
			// next byte number at bytes 10-13, both little-endian. The array needs at least 14
			// bytes.
			int StatusFlag = (int)arr[5];
			int MissingSlot = Utility.formIntLE(arr[6], arr[7], arr[8], arr[9]);
			int NextByteNo = Utility.formIntLE(arr[10], arr[11], arr[12], arr[13]);
			// The value is kept for shift retries and for additional-info queries made later.
			nextByteNumber = NextByteNo;

			if(StatusCode == FileTransferToDevice.STAGES.DATA.getValue())//Indicating data transfer completes
			{
				Log.d("SbxAppLogic.SbxSppCommandManager", "Transfer Send done");
				if(StatusFlag == 0 || StatusFlag == 0x10/*check already has*/)
				{
					// The batch is good only if none of the sent slot bits appear in the missing
					// mask.
					if(StatusFlag == 0 && ((mDataTransfer.Slot & MissingSlot) == 0))
					{
						Log.d("SbxAppLogic.SbxSppCommandManager", "Last batch send was Ok");
						// This counts full payloads per packet, so after the last packet it can
						// exceed Data.length. That is why completion checks use >=.
						mDataTransfer.DataSizeTransmitted = mDataTransfer.PacketTransmitted * (mDataTransfer.MaxPacketSize -
								mDataTransfer.getTransferWithResumeSupportHeaderSize());
						Log.d("SbxAppLogic.SbxSppCommandManager", "PacketTransmitted: " + mDataTransfer.PacketTransmitted);
						Log.d("SbxAppLogic.SbxSppCommandManager", "DataSizeTransmitted: " + mDataTransfer.DataSizeTransmitted);
						if (mDataTransfer.MetaDataSize > 0 && mDataTransfer.DataSizeTransmitted >= mDataTransfer.MetaDataSize && StatusFlag !=0)
						{
							Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Data is not accepted....halt and end");
							// Transfer is not accepted at the end, cleanup
							mDataTransfer.Status = FileTransferToDevice.STATUS.ALREADY_EXIST.getValue();
							runAppCallback(ConsoleCallbackMethod.onFileTransferWithResumeSupportSendStatus, new CallbackData()
									.addParam(mDataTransfer.DataTypeID)
									.addParam(FileTransferToDevice.STATUS.FAILED.getValue()));

							mDataTransfer.cleanUp();
							mDataTransfer = null;
							return;
						}

						// Each good batch lowers both pacing delays by one, never below zero.
						if(threadSleepDelay > 0) {
							threadSleepDelay--;
						}
						if(mSocket instanceof SbxSocketBluz) {
							if(((SbxSocketBluz) mSocket).getBluzLib().threadSleepDelay > 0)
								((SbxSocketBluz) mSocket).getBluzLib().threadSleepDelay--;
						}
						Log.d("SbxAppLogic.SbxSppCommandManager", "Do next shift");

						mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
						// The shift ack goes out before the completion check. The finish is
						// handled when the shift reply arrives.
						fileTransferWithResumeSupportShiftWindowAck(NextByteNo);
						if(mDataTransfer.DataSizeTransmitted < mDataTransfer.Data.length) {
							// Still got more to go
							Log.d("SbxAppLogic.SbxSppCommandManager", "Still got more to go");
						}
						else
							Log.d("SbxAppLogic.SbxSppCommandManager", "Finished");
					}
					else if (StatusFlag == 0x10)
					{
						// Device already has this stuff... cancel send
						Log.d("SbxAppLogic.SbxSppCommandManager", "Device already has this stuff... cancel send");
						mDataTransfer.Status = FileTransferToDevice.STATUS.ALREADY_EXIST.getValue();
						if (mDataTransfer.isAdditionalInfoAvail)
						{
							Log.d("SbxAppLogic.SbxSppCommandManager", "Need to wait for additional info callback");
							mDataTransfer.Stage = FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue();

//Wait for callback
						}
						else
							notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.ALREADY_EXIST.getValue());
					}
					else
					{
						// The device reported success but flagged missing slots, so only those
						// slots are resent.
						Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Status is success but actually missing slots!!!");
						mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
						fileTransferWithResumeSupportResendDataSlots(type, MissingSlot);
					}
				}
				else
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "Last batch failed...so resend");
// Last batch failed...so resend
					mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
					fileTransferWithResumeSupportResendDataSlots(type, MissingSlot);
				}
			}
			else
				Log.e("SbxAppLogic.SbxSppCommandManager", "File transfer stage not handled " + StatusCode);
		}
		else if(type == FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue())
		{
			// Status is COMPLETED only after the INFORMATION stage has sent the final shift, so
			// this reply closes the transfer.
			if(mDataTransfer.Status != FileTransferToDevice.STATUS.COMPLETED.getValue())
			{
				int ShiftResult = (Integer)result.getParam(2);

				if(ShiftResult == 0)
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "Shift send next batch");
					numReTries = 0;
					mDataTransfer.Stage = FileTransferToDevice.STAGES.DATA.getValue();
					fileTransferWithResumeSupportSendDataSlots(type, 0);
				}
				else if (mDataTransfer.DataSizeTransmitted >= mDataTransfer.Data.length)
				{
					// Last shift has fail but indicated that it is nothing left to send
					Log.e("SbxAppLogic.SbxSppCommandManager", "Shift Send is > data length");
					numReTries = 0;
					mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED.getValue();
					notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
				}
				else
				{
					Log.e("SbxAppLogic.SbxSppCommandManager", "Shift fail");
					// The post-increment allows three retries, at counts 0, 1 and 2. The fourth
					// failure ends the transfer as FAILED.
					if(numReTries++ < 3) {
						mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
						fileTransferWithResumeSupportShiftWindowAck(nextByteNumber);
					}
					else {
						numReTries = 0;
						mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
						notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
					}
				}
			}
			else
			{
				Log.d("SbxAppLogic.SbxSppCommandManager", "Shift complete send");
				numReTries = 0;
				if (mDataTransfer.isAdditionalInfoAvail)
				{

// Send has complete...so wait for Addtional Info Callback, 10secs timeout
					int callbackID =  (Integer)result.getParam(1);

					if (callbackID == FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue())
					{
						Log.e("SbxAppLogic.SbxSppCommandManager", "Expecting Shift Window 0x05, but received AdditionalInfoCallback 0x09 instead...");
						notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID,FileTransferToDevice.STATUS.COMPLETED.getValue());
					}
					else
					{
						Log.d("SbxAppLogic.SbxSppCommandManager", "Need to wait for additional info callback");
						mDataTransfer.Stage = FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue();
						// If no additional info arrives within 10 seconds, the code queries for it
						// instead of failing. The task reads mDataTransfer when it runs.
						Runnable task = new Runnable() {
							public void run() {
								Log.e("SbxAppLogic.SbxSppCommandManager", "Timeout while waiting for additional info");
								fileTransferWithResumeSupportAdditionalInfo(mDataTransfer.DataTypeID, nextByteNumber);
							}
						};
						if(TransferTimeoutTimerHandler != null)
							TransferTimeoutTimerHandler.cancel(true);
						// Only one timeout timer is pending at any time.
						TransferTimeoutTimerHandler = scheduler.schedule(task, 10000, TimeUnit.MILLISECONDS);
					}
				}
				else
					notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.COMPLETED.getValue());
			}
		}
		else if(type == FileTransferToDevice.STAGES.INFORMATION.getValue())
		{
			int StatusFlag = (Integer)result.getParam(0);
			int Status = (Integer)result.getParam(1);
			Log.d("SbxAppLogic.SbxSppCommandManager", "Send is complete ...do a last shift and we are done status=" + Status);
			mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
			// The method is synchronized, so the shift reply cannot be processed before Status is
			// set to COMPLETED just below.
			fileTransferWithResumeSupportShiftWindowAck(mDataTransfer.Data.length);
			mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED.getValue();
		}
		else if(type == FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue())
		{
			int StageOpcode = (Integer)result.getParam(1);

			// A stray callback is ignored, and the timeout stays armed.
			if (StageOpcode != FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue()) {
				Log.e("SbxAppLogic.SbxSppCommandManager", "Expecting ADDITIONAL_INFO 0x09, but received 0x"+StageOpcode+" instead.");
				return;
			}

			if(TransferTimeoutTimerHandler != null) {
				TransferTimeoutTimerHandler.cancel(true);
				TransferTimeoutTimerHandler = null;
			}

			int fileType = (Integer)result.getParam(2);
			int StatusFlag = (Integer)result.getParam(3);
			Log.d("SbxAppLogic.SbxSppCommandManager", "Additional info callback for " + fileType + " received. Status: " + StatusFlag);
			// Only these three types can complete. Flag 0 means the device stored the data, and
			// every other flag, including 0x80 and 0x81, fails.
			if (fileType == FileTransferToDevice.TYPES.USER_PROFILE.getValue()
					|| fileType == FileTransferToDevice.TYPES.RR_PROFILE.getValue()
					|| fileType == FileTransferToDevice.TYPES.RR_PROFILE_STORE.getValue()) {

//Data has been successfully received & stored on device
				if (StatusFlag == 0) {
					mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED.getValue();
				}
				else if (StatusFlag != 0 && StatusFlag != 0x80 && StatusFlag != 0x81) {
					Log.e("SbxAppLogic.SbxSppCommandManager", "Flag not handled:" + StatusFlag);
					mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
				} else {
					mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
				}
			}
			else {
				Log.e("SbxAppLogic.SbxSppCommandManager", "fileType not handled: "+fileType);
				mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
			}

			notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
		}
	}

    private static boolean isButtonSupported(long functionSupportBitmaps, int button) {
        // button index is 1-based
        return (functionSupportBitmaps & (1 << (button - 1))) != 0;
    }

    public static class PackMalcolmParam {
        // Command IDs of 149 (Voice Input Manager)
        public static final int VOICE_INPUT_MANAGER = 0x95;
        public static final int AEC_ENABLE = 0x00;
        public static final int MIC_SVM_ENABLE = 0x2c;
        public static final int MIC_SVM_STRENGTH = 0x2d;
        public static final int NOISE_REDUCTION_ENABLE = 0x04;
        public static final int VOICE_FOCUS_ENABLE = 0x06;
        public static final int VOICE_FOCUS_MIC_DISTANCE = 0x07;
        public static final int VOICE_FOCUS_WEDGE_ANGLE = 0x08;
        public static final int VOICE_FX_ENABLE = 0x0a;

        // Command IDs of 150 (Playback Manager)
        public static final int PLAYBACK_MANAGER = 0x96;
        public static final int CMSS_3D_ENABLE = 0x00;
        public static final int CMSS_3D_IMMERSION = 0x01;
        public static final int DIALOG_PLUS_ENABLE = 0x02;
        public static final int DIALOG_PLUS_STRENGTH = 0x03;
        public static final int SVM_ENABLE = 0x04;
        public static final int SVM_STRENGTH = 0x05;
        public static final int SVM_MODE = 0x06;
        public static final int CRYSTALIZER_ENABLE = 0x07;
        public static final int CRYSTALIZER_LEVEL = 0x08;
        public static final int GRAPHIC_EQ_ENABLE = 0x09;
        public static final int GRAPHIC_EQ_PREAMP_GAIN = 0x0a;
        public static final int GRAPHIC_EQ_BAND_0_GAIN = 0x0b;
        public static final int GRAPHIC_EQ_BAND_1_GAIN = 0x0c;
        public static final int GRAPHIC_EQ_BAND_2_GAIN = 0x0d;
        public static final int GRAPHIC_EQ_BAND_3_GAIN = 0x0e;
        public static final int GRAPHIC_EQ_BAND_4_GAIN = 0x0f;
        public static final int GRAPHIC_EQ_BAND_5_GAIN = 0x10;
        public static final int GRAPHIC_EQ_BAND_6_GAIN = 0x11;
        public static final int GRAPHIC_EQ_BAND_7_GAIN = 0x12;
        public static final int GRAPHIC_EQ_BAND_8_GAIN = 0x13;
        public static final int GRAPHIC_EQ_BAND_9_GAIN = 0x14;
        public static final int XBASS_STRENGTH = 0x19;
        public static final int XBASS_CROSSOVER_FREQ = 0x17;
        public static final int XBASS_ENABLE = 0x18;
        public static final int SVM_PLUS_MODE = 0x70;
        public static final int DIALOG_PLUS_MODE = 0x72;
        public static final int CMSS_3D_MODE = 0x71;
        public static final int SPEAKER_EQ_ENABLE = 0x1f;

        private static Vector<Integer> sModuleIds = new Vector<Integer>();
        private static Vector<Integer> sCmdIds = new Vector<Integer>();
        private static Vector<Float> sValues = new Vector<Float>();
        private static boolean sError = false;
        private static int[] sHints = new int[2];

        public static void start() {
            sModuleIds.clear();
            sCmdIds.clear();
            sValues.clear();
            sError = false;
        }

        public static byte[] end() {
            if (sError) {
                return new byte[0];
            }

            int[] a_i_module = new int[sModuleIds.size()];
            for (int i = 0; i < a_i_module.length; i++) {
                a_i_module[i] = sModuleIds.get(i);
            }

            int[] a_i_cmdid = new int[sCmdIds.size()];
            for (int i = 0; i < a_i_cmdid.length; i++) {
                a_i_cmdid[i] = sCmdIds.get(i);
            }

            float[] a_f_value = new float[sValues.size()];
            for (int i = 0; i < a_f_value.length; i++) {
                a_f_value[i] = sValues.get(i);
            }

            return setMalcolmParam(a_i_module, a_i_cmdid, a_f_value, sMaxPayloadSize, sHints);
        }

        public static int getLastPktSize() {
            return sHints[0];
        }

        public static int getNumPkt() {
            return sHints[1];
        }

        public static void enableCMSS3D(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CMSS_3D_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setCMSS3DImmersion(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CMSS_3D_IMMERSION);
            sValues.add(value);
        }

        public static void enableDialogPlus(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(DIALOG_PLUS_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setDialogPlusStrength(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(DIALOG_PLUS_STRENGTH);
            sValues.add(value);
        }

        public static void enableSvm(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SVM_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setSvmStrength(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SVM_STRENGTH);
            sValues.add(value);
        }

        public static void setSvmMode(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SVM_MODE);
            sValues.add(value);
        }

        public static void enableCrystalizer(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CRYSTALIZER_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setCrystalizerLevel(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CRYSTALIZER_LEVEL);
            sValues.add(value);
        }

        public static void enableXBass(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(XBASS_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setXBassStrength(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(XBASS_STRENGTH);
            sValues.add(value);
        }

        public static void setXBassXoverFreq(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(XBASS_CROSSOVER_FREQ);
            sValues.add(value);
        }

        public static void enableSpeakerEQ(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SPEAKER_EQ_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void enableGraphicEQ(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(GRAPHIC_EQ_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setGraphicEQPreampGain(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(GRAPHIC_EQ_PREAMP_GAIN);
            sValues.add(value);
        }

        public static void setGraphicEQ(int[] a_i_band_id, float[] a_f_gain) {
            if (a_i_band_id.length != a_f_gain.length) {
                sError = true;
                return;
            }

            for (int i = 0; i < a_i_band_id.length; i++) {
                sModuleIds.add(PLAYBACK_MANAGER);

                switch (a_i_band_id[i]) {
                    case 0:
                        sCmdIds.add(GRAPHIC_EQ_BAND_0_GAIN);
                        break;
                    case 1:
                        sCmdIds.add(GRAPHIC_EQ_BAND_1_GAIN);
                        break;
                    case 2:
                        sCmdIds.add(GRAPHIC_EQ_BAND_2_GAIN);
                        break;
                    case 3:
                        sCmdIds.add(GRAPHIC_EQ_BAND_3_GAIN);
                        break;
                    case 4:
                        sCmdIds.add(GRAPHIC_EQ_BAND_4_GAIN);
                        break;
                    case 5:
                        sCmdIds.add(GRAPHIC_EQ_BAND_5_GAIN);
                        break;
                    case 6:
                        sCmdIds.add(GRAPHIC_EQ_BAND_6_GAIN);
                        break;
                    case 7:
                        sCmdIds.add(GRAPHIC_EQ_BAND_7_GAIN);
                        break;
                    case 8:
                        sCmdIds.add(GRAPHIC_EQ_BAND_8_GAIN);
                        break;
                    case 9:
                        sCmdIds.add(GRAPHIC_EQ_BAND_9_GAIN);
                        break;
                    default:
                        sError = true;
                        return;
                }

                sValues.add(a_f_gain[i]);
            }
        }

        public static void setDialogPlusMode(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(DIALOG_PLUS_MODE);
            sValues.add(value);
        }

        public static void setSvmPlusMode(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SVM_PLUS_MODE);
            sValues.add(value);
        }

        public static void setCMSS3DMode(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CMSS_3D_MODE);
            sValues.add(value);
        }

        public static void enableAEC(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(AEC_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void enableMicSVM(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(MIC_SVM_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setMicSVMStrength(float value) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(MIC_SVM_STRENGTH);
            sValues.add(value);
        }

        public static void enableNoiseReduction(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(NOISE_REDUCTION_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void enableVoiceFocus(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(VOICE_FOCUS_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setVoiceFocusMicDist(float value) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(VOICE_FOCUS_MIC_DISTANCE);
            sValues.add(value);
        }

        public static void setVoiceFocusWedgeAngle(float value) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(VOICE_FOCUS_WEDGE_ANGLE);
            sValues.add(value);
        }

        public static void enableVoiceFx(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(VOICE_FX_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }
    }

    // ------------------ Common Commands ------------------

    /**
     * Release control
     */
    private static native byte[] releaseControl();

    /**
     * Request control
     */
    private static native byte[] requestControl();

    /**
     * Commit the configurations to the device
     */
    private static native byte[] commitSettings();

    private static native boolean decode(byte[] pkt, int pktLen);

    /**
     * Reset the device to factory default
     */
    private static native byte[] resetFactoryDefault();

    /**
     * Get general information
     */
    private static native byte[] getGeneralInfo();

    private static native byte[] setActiveProfileMega(int id);

    private static native byte[] setActiveProfileMegaVoicePreview(int id);

    private static native byte[] setActiveProfileRec(int id);

    private static native byte[] setActiveProfileRecVoicePreview(int id);

    private static native byte[] getActiveProfileRec();

    private static native byte[] getFwInfo(int type);

    /**
     * Get Bluetooth auto connect setting
     */
    private static native byte[] getBtAutoConnect();

    /**
     * Set Bluetooth auto connect setting
     */
    private static native byte[] setBtAutoConnect(int enable);

    private static native byte[] setFileSize(int size, int dataTypeID);

    private static native byte[] setMalcolmParam(int[] module_id, int[] cmd_id, float[] value,
            int maxPayloadSize, int[] outHintSize);

    private static native byte[] getMalcolmParam(int[] module_id, int[] cmd_id);

    private static native int getFileTransferMaxDataSize();

    private static native byte[] getMaxPayloadSize();

    private static native byte[] getFileDataBlk(byte[] dataBlock, int requestId, boolean request);

    private static native byte[] cancelFileTransfer();

    private static native byte[] getAudioCtrlInfo();

    // Set audio level
    private static native byte[] setAudioLvl(int index, short level);

    // Get audio level
    private static native byte[] getAudioLvl(int index);

    // Get audio level range
    private static native byte[] getAudioLvlRange(int index);

    private static native byte[] getSBAxxProfileInfo();

    private static native byte[] getSBAxxProfileData(int profileId);

    private static native byte[] getProfileInfoRec();

    private static native byte[] getActiveProfileMega();

    /**
     * Get device's firmware version string
     */
    private static native byte[] getDeviceFwString();

    /**
     * Set device's voice prompt setting
     */
    private static native byte[] setVoicePromptCtrl(int mode);

    /**
     * Get device's voice prompt setting
     */
    private static native byte[] getVoicePromptCtrl();

    /**
     * Set the device system time
     */
    private static native byte[] setTime(int time);

    private static boolean sendRequestCtrl() {
        return true;
    }

    private static native byte[] hwBtnEnabled();

    private static native byte[] setHwBtn(int index, int value);
    
    private static native byte[] getHwBtn();

    private static native byte[] getBatteryStatus();

    private static native byte[] getBatteryLevel();

    private static native byte[] getHwBtnSupport();

    private static native byte[] getHwBtnStatusSupport();

    private static native byte[] getBatteryLevelSupport();

    private static native byte[] getBatteryStatusSupport();
    
    private static synchronized void processTransferWithResumeSupportReceive(
            CtProtocolMgrCallbackWrapper data) {
        if (mDataTransfer.Stage == FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue()) {
            // Status
            int status = (Integer)data.getParam(2);
            Object obj = data.getParam(3);
            
            // process the status
            if (obj instanceof byte[]) {
                byte[] bytes = (byte[])obj;
                if (status == 0) {
                    // File transfer with resume support is accepted by the
                    // device.
                    int dataSize = Utility.formIntLE(bytes[1], bytes[2], bytes[3], bytes[4]);

                    getFileTransferWithResumeSupportSetup(dataSize, 0, 
                            sMaxPayloadSize,
                            dataSize / sMaxPayloadSize);
                    
                    mDataTransfer.Stage = FileTransferToDevice.STAGES.SETUP.getValue();
                } else {
                    /*
                     * The device rejected the transfer. Terminate it.
                     */
                    
                    // Notify frontend
                    mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
                    runAppCallback((ConsoleCallbackMethod.onFileTransferWithResumeSupportReceiveStatus),
                            new CallbackData()
                                    .addParam(mDataTransfer.DataTypeID)
                                    .addParam(mDataTransfer.Status)
                                    .addParam(null));
                    
                    mDataTransfer.cleanUp();
                    mDataTransfer = null;
                }
            } else {
                Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! obj is not an instance of byte[]");
            }
        } else if (mDataTransfer.Stage == FileTransferToDevice.STAGES.SETUP.getValue()) {
            int size = (Integer)data.getParam(2);
            
            // initialize the mData container for the received data
            mDataTransfer.Data = new byte[size];
            mDataTransfer.PacketTransmitted = 0;
            
            // indicate the upcoming data is the first packet
            mDataTransfer.SlotCount = (Integer)data.getParam(5);
            mDataTransfer.Slot = 0;
            mDataTransfer.AckSlot = 0;
            getFileTransferWithResumeSupportSetupAck(0);
            
            mDataTransfer.Stage = FileTransferToDevice.STAGES.DATA.getValue();
            mDataTransfer.Status = FileTransferToDevice.STATUS.TRANSMITTING
                    .getValue();
        } else if (mDataTransfer.Stage == FileTransferToDevice.STAGES.DATA.getValue()) {
            mDataTransfer.Status = FileTransferToDevice.STATUS.TRANSMITTING
                    .getValue();
            
            boolean buildPacketSuccess = false;
            
            if ((Integer)data.getParam(1) == FileTransferToDevice.STAGES.INFORMATION.getValue()) {
                int shiftWindow = (Integer)data.getParam(2);
                int ack = shiftWindow & 0xC0;
                
                // indicate shift windows frame begin
                boolean shiftWindowMode = false;
                if (ack != 0x00) {
                    shiftWindowMode = true;
                }
                
                if (shiftWindowMode) {
                    // The device has finished sending the file packets.
                    mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED
                            .getValue();
                    
                    buildPacketSuccess = true;
                }
            } else {
                byte[] pkt = (byte[])data.getParam(2);
                if (pkt == null || pkt.length < 8) {
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! packet is too short");
                    return;
                }
                
                int slot = (pkt[5]) & 0xfffff;
                // payload length, limited to the bytes present in the packet
                int pktSize = Utility.formIntLE(pkt[6], pkt[7]);
                if (pktSize < 0 || pktSize > pkt.length - 8) {
                    pktSize = pkt.length - 8;
                }
                
                byte[] subPkt_payload = new byte[pktSize];
                for (int i = 0; i < pktSize; i++) {
                    subPkt_payload[i] = pkt[i + 8];
                }
                
                // store the payload, truncated to the expected size
                if ((mDataTransfer.DataSizeTransmitted + pktSize) <= mDataTransfer.Data.length) {
                    System.arraycopy(subPkt_payload, 0, mDataTransfer.Data,
                            mDataTransfer.DataSizeTransmitted, pktSize);
                } else if (mDataTransfer.DataSizeTransmitted < mDataTransfer.Data.length) {
                    System.arraycopy(subPkt_payload, 0, mDataTransfer.Data,
                            mDataTransfer.DataSizeTransmitted,
                            (mDataTransfer.Data.length - mDataTransfer.DataSizeTransmitted));
                }
                
                // count the number of packets received
                ++(mDataTransfer.PacketTransmitted);
                mDataTransfer.DataSizeTransmitted += pktSize;

                // advance to the next slot and mark this one as received
                ++(mDataTransfer.Slot);
                mDataTransfer.AckSlot |= Utility.math2Power(slot + 1);

                if (mDataTransfer.Slot >= mDataTransfer.SlotCount) {
                    buildPacketSuccess = true;
                }

            }
            
            // acknowledge the received slots once the window is complete
            if (buildPacketSuccess) {
                int AckSlot = 0x0;

                // expected bitmap with one bit per received slot
                for (int i = 0; i < mDataTransfer.Slot; i++) {
                    AckSlot = (AckSlot << 1) | 0x01;
                }

                getFileTransferWithResumeSupportDataAck((mDataTransfer.AckSlot != AckSlot) ? 
                        0x81 : 0x00, 0, 
                        mDataTransfer.DataSizeTransmitted);

                mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
            }
            
        } else if (mDataTransfer.Stage == FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue()) {
            if ((Integer)data.getParam(1) == FileTransferToDevice.STAGES.INFORMATION.getValue()) {
                int temp = (Integer)data.getParam(2);
                
                temp = (temp >> 7);
                
                if (temp != 0) {
                    // Send the received data to the frontend
                    runAppCallback((ConsoleCallbackMethod.onFileTransferWithResumeSupportReceiveStatus),
                            new CallbackData()
                                    .addParam(mDataTransfer.DataTypeID)
                                    .addParam(FileTransferToDevice.STATUS.COMPLETED.getValue())
                                    .addParam(mDataTransfer.Data));
                    
                    // de-referencing this instance of FileTransferItem
                    mDataTransfer.cleanUp();
                    mDataTransfer = null;
                }
                
            } else {
                int sizeTransmitted = (Integer)data.getParam(2);
                // Acknowledge the shift window to the device
                getFileTransferWithResumeSupportShiftWindowAck(0);
                
                // Continue receiving while the transfer is incomplete and the
                // sizes do not match yet.
                if (mDataTransfer.Status != FileTransferToDevice.STATUS.COMPLETED
                        .getValue()
                        && (mDataTransfer.DataSizeTransmitted != sizeTransmitted)) {
                    mDataTransfer.Stage = FileTransferToDevice.STAGES.DATA
                            .getValue();
                } else {
                    // Send the received data to the frontend
                    runAppCallback((ConsoleCallbackMethod.onFileTransferWithResumeSupportReceiveStatus),
                            new CallbackData()
                                    .addParam(mDataTransfer.DataTypeID)
                                    .addParam(FileTransferToDevice.STATUS.COMPLETED.getValue())
                                    .addParam(mDataTransfer.Data));
                    
                    // de-referencing this instance of FileTransferItem
                    mDataTransfer.cleanUp();
                    mDataTransfer = null;
                }
            }
        }
    }
    
    private static void notifyDelegateFileTransferSendStatus(int dataTypeID,
            int notify) {
        int type = dataTypeID;
        if (type == FileTransferToDevice.TYPES.UNKNOWN.getValue()) {
            Log.e("SbxAppLogic.SbxSppCommandManager", "notifyDelegateFileTransferSendStatus, Invalid file type, use default");
            type = FileTransferToDevice.TYPES.RR_PROFILE.getValue();
        }
        
        CallbackData data = new CallbackData()
                .addParam(type)
                .addParam(notify);
        
        runAppCallback((ConsoleCallbackMethod.onFileTransferWithResumeSupportSendStatus), data);
        
        if (mDataTransfer != null) {
            mDataTransfer.cleanUp();
            mDataTransfer = null;
        }
    }

    private static void processBluetoothHeadphoneSetConnection(CtProtocolMgrCallbackWrapper data) {
    }

    /*
     * Opens a file and hands out its contents in chunks sized for the transport.
     */
    public static class FileSender
    {
        public static File sFile = null;

        private static int sFileSize = 0;
        private static int sNext = 0;
        private static int sMaxData = 16;
        private static byte[] sData = null;
        private static FileInputStream sInputStream = null;

        public static boolean open(File file) throws FileNotFoundException
        {
            if(file != null && file.length() > 0)
            {
                sMaxData = getFileTransferMaxDataSize();
                Log.d("SbxAppLogic.SbxSppCommandManager", "[FileSender] getFileTransferMaxDataSize() " + sMaxData);

                if(sMaxData == -1)
                    return false;

                // Leaves two bytes of the payload for framing, so a payload size of 512 allows at
                // most 510 data bytes per block. sMaxPayloadSize must be above 2 before open is
                // called.
                if (sMaxData > (sMaxPayloadSize - 2))
                    sMaxData = (sMaxPayloadSize - 2);

                // Closing first also clears sFile, sFileSize and sData, which are set again just
                // below.
                if(sInputStream != null) {
                    close();
                }
                sInputStream = new FileInputStream(file);

                sFile = file;
                sFileSize = (int)file.length();
                sData = new byte[sMaxData];
                sNext = 0;
                return true;
            }
            return false;
        }

        public static void close()
        {
            try
            {
                sFile = null;
                sFileSize = 0;
                sData = null;

                if(sInputStream != null)
                {
                    sInputStream.close();
                    sInputStream = null;
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }

        public static boolean hasData()
        {
            return sNext < sFileSize;
        }

        public static byte[] getData() throws IOException
        {
            if(sFile != null && sFileSize > 0 && sData != null && sInputStream != null)
            {
                // nothing left to send
                if(!hasData()) {
                    return null;
                }
                // A read may return fewer bytes than the buffer holds. Only readSize bytes are
                // valid, because sData is reused for every block.
                int readSize = sInputStream.read(sData);

                if(readSize != -1) {
                    sNext += readSize;
                    // generate the next frame of file data
                    return getFileDataBlk(sData, readSize, !hasData());
                }
            }
            return null;
        }
    }

    /*******************************************/
    /************** Request handler **************/
    /*******************************************/

    /** The receive thread: the socket hands its frames here as MSG_RECV while requests wait. */
    private static HandlerThread mRecvHandlerThread = null;

    /**
     * Starts the thread that runs the posted requests (mHandler) and the one that decodes what the
     * socket reads, so a request waiting for its reply never holds up that reply.
     */
    public static void startSppCommandHandlerThread() {
        synchronized (SbxSppCommandManager.class) {
            if (mHandlerThread != null) {
                return;
            }
            mHandlerThread = new HandlerThread("SbxSppCommandHandler");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handleSppCommand(msg);
                }
            };
            mRecvHandlerThread = new HandlerThread("SbxSppRecvHandler");
            mRecvHandlerThread.start();
            Handler recvHandler = new Handler(mRecvHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handleSppCommand(msg);
                }
            };
            if (mSocket != null) {
                mSocket.setLibHandler(recvHandler);
            }
            Log.d(TAG, "[startSppCommandHandlerThread]");
        }
    }

    // The device's LED, which the LED requests go to (their callers pass the operation first; the
    // encoders write it themselves)
    private static final int LED_ID = 0;

    private static int intOf(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return ((Number) value).intValue();
    }

    /** Writes a request and waits until the device answers it (any reply or acknowledgement). */
    private static boolean sendRequest(byte[] request) {
        if (request == null || request.length == 0 || mSocket == null || !mSocket.isConnected()) {
            return false;
        }
        dumpCTProtocolCommandBytes("[sendRequest]", request);
        sIsWaitingForReply = true;
        mSocket.write(request);
        return waitForReply(TIMEOUT);
    }

    /** Writes a setting and waits for the device's acknowledgement. */
    private static boolean sendSetting(byte[] setting) {
        if (setting == null || setting.length == 0 || mSocket == null || !mSocket.isConnected()) {
            return false;
        }
        dumpCTProtocolCommandBytes("[sendSetting]", setting);
        sIsWaitingForAck = true;
        mSocket.write(setting);
        return waitForAck(TIMEOUT);
    }

    /** A setting the encoder splits into several frames: each is acknowledged before the next. */
    private static boolean sendSettings(ArrayList<byte[]> settings) {
        if (settings == null) {
            return false;
        }
        for (byte[] setting : settings) {
            if (!sendSetting(setting)) {
                return false;
            }
        }
        return true;
    }

    private static void connectDevice(String address) {
        if (address == null || mDevice == null) {
            return;
        }
        if (mSocket.isConnected() && address.equalsIgnoreCase(mHandlerDeviceAddress)) {
            Log.d(TAG, "[connectDevice] already connected to " + address);
            runAppCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().addParam(address).addParam(11));
            return;
        }
        if (mSocket.isConnected()) {
            disconnectDevice();
        }
        int deviceId = mHandlerDeviceId;
        resetValues();
        mHandlerDeviceId = deviceId;
        mHandlerDevice = mDevice;
        mHandlerDeviceType = mDevice.TYPE;
        mHandlerDeviceAddress = address;
        mHandlerDeviceName = mDevice.NAME;

        runAppCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().addParam(address).addParam(12));
        if (!mSocket.connect(address)) {
            Log.e(TAG, "[connectDevice] could not open " + address);
            mHandlerDeviceAddress = null;
            runAppCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().addParam(address).addParam(14));
            return;
        }
        if (!mIsConnectSilently) {
            runAppCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().addParam(address).addParam(11));
            runAppCallback(ConsoleCallbackMethod.onDeviceConnected, new CallbackData().addParam(address));
        }
        getDeviceInfo(0);
    }

    private static void disconnectDevice() {
        String address = mHandlerDeviceAddress;
        boolean wasOpen = mSocket.isConnected() || address != null;
        mSocket.close();
        resetValues();
        if (mDevice != null) {
            mDevice.reset();
            mDevice.sIsFirstTimeConnect = true;
            mDevice.sIsDeviceDirty = true;
            mDevice.sIsProfileDirty = true;
        }
        if (wasOpen) {
            runAppCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().addParam(address).addParam(13));
            runAppCallback(ConsoleCallbackMethod.onDeviceDisconnected, new CallbackData().addParam(address));
        }
    }

    /**
     * The device setting category of a sound profile (MSG_SET_SPEAKER_MALCOLM_PARAM), as Malcolm
     * parameters of the playback manager.
     */
    private static byte[] packSoundProfile(SoundProfileEffectData data) {
        PackMalcolmParam.start();
        PackMalcolmParam.enableCMSS3D(data.mIsSurroundEnabled);
        PackMalcolmParam.setCMSS3DImmersion(data.mSurroundStrength);
        PackMalcolmParam.enableDialogPlus(data.mIsDialogPlusEnabled);
        PackMalcolmParam.setDialogPlusStrength(data.mDialogPlusStrength);
        PackMalcolmParam.enableSvm(data.mIsSvmEnabled);
        PackMalcolmParam.setSvmStrength(data.mSvmStrength);
        PackMalcolmParam.sModuleIds.add(PackMalcolmParam.PLAYBACK_MANAGER);
        PackMalcolmParam.sCmdIds.add(PackMalcolmParam.GRAPHIC_EQ_ENABLE);
        PackMalcolmParam.sValues.add((float) data.mGraphEqEnabled);
        PackMalcolmParam.sModuleIds.add(PackMalcolmParam.PLAYBACK_MANAGER);
        PackMalcolmParam.sCmdIds.add(PackMalcolmParam.GRAPHIC_EQ_PREAMP_GAIN);
        PackMalcolmParam.sValues.add(data.mGraphEqPreampGain);
        for (int band = 0; band < SoundProfileEffectData.NUM_OF_BANDS && band < data.mGraphEqGains.length; band++) {
            PackMalcolmParam.sModuleIds.add(PackMalcolmParam.PLAYBACK_MANAGER);
            PackMalcolmParam.sCmdIds.add(PackMalcolmParam.GRAPHIC_EQ_BAND_0_GAIN + band);
            PackMalcolmParam.sValues.add(data.mGraphEqGains[band]);
        }
        int count = PackMalcolmParam.sCmdIds.size();
        int[] moduleIds = new int[count];
        int[] cmdIds = new int[count];
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            moduleIds[i] = PackMalcolmParam.sModuleIds.get(i);
            cmdIds[i] = PackMalcolmParam.sCmdIds.get(i);
            values[i] = PackMalcolmParam.sValues.get(i);
        }
        return mProtocolMgr.setParam(moduleIds, cmdIds, values);
    }

    /** Sends the parts of a split request (SXFI supported mode channel) from the current packet on. */
    private static void sendMultiPacket() {
        if (multiPktBufListSend == null || multiPktPacketID >= multiPktBufListSend.length
                || multiPktBufListSend[multiPktPacketID] == null) {
            multiPktHandlingInProgress = false;
            return;
        }
        byte[] packet = multiPktBufListSend[multiPktPacketID].toByteArray();
        dumpCTProtocolCommandBytes("[sendMultiPacket]", packet);
        mSocket.write(packet);
    }

    private static void handleSppCommand(Message msg) {
        try {
            if (msg.what == MSG_RECV) {
                recv((byte[]) msg.obj, msg.arg1);
                return;
            }
            if (mProtocolMgr == null) {
                return;
            }
            Object[] a = (msg.obj instanceof Object[]) ? (Object[]) msg.obj : null;
            switch (msg.what) {
                case MSG_CONNECT:
                    connectDevice((String) msg.obj);
                    break;
                case MSG_DISCONNECT:
                    disconnectDevice();
                    break;
                case MSG_SEND: {
                    byte[] data = (byte[]) msg.obj;
                    byte[] frame = new byte[Math.min(msg.arg1, data.length)];
                    System.arraycopy(data, 0, frame, 0, frame.length);
                    if (msg.arg2 == 1) {
                        sendSetting(frame);
                    } else if (mSocket.isConnected()) {
                        mSocket.write(frame);
                    }
                    break;
                }
                case MSG_DEVICE_INFO:
                    // A device that does not tell who it is in time is taken as held by another
                    // host; deviceInfoCallback cancels this check.
                    mHandler.removeMessages(MSG_CHECK_DEVICE_INFO_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_DEVICE_INFO_TIMEOUT, TIMEOUT);
                    sendRequest(mProtocolMgr.getGeneralDeviceInformation());
                    break;
                case MSG_CHECK_DEVICE_INFO_TIMEOUT:
                    if (mHandlerDeviceId == -1 && mHandlerDeviceAddress != null) {
                        // the link closes first, so the in-use state is the one that stays
                        disconnectDevice();
                        disconnectOnError();
                    }
                    break;
                case MSG_MAX_PAYLOAD_SIZE:
                    sendRequest(mProtocolMgr.getMaxPayloadSize());
                    break;
                case MSG_SET_SPEAKER_MALCOLM_PARAM:
                    sendSetting(packSoundProfile((SoundProfileEffectData) msg.obj));
                    break;
                case MSG_COMMIT_SETTINGS:
                    // Only the maker's native encoder had this command; no Java encoder builds it.
                    Log.e(TAG, "[handleSppCommand] commit settings has no encoder, not sent.");
                    break;
                case MSG_SET_TIME: {
                    long now = System.currentTimeMillis();
                    sendSetting(mProtocolMgr.sendDeviceCallbackTime(DeviceCallback.CALLBACKMASK.GET_TIME.getValue(),
                            now + TimeZone.getDefault().getOffset(now)));
                    break;
                }
                case MSG_GET_BATTERY_LEVEL_SUPPORT:
                    sendRequest(mProtocolMgr.getBatteryLevelSupport());
                    break;
                case MSG_GET_BATTERY_LEVEL:
                    sendRequest(mProtocolMgr.getBatteryLevel());
                    break;
                case MSG_GET_BATTERY_STATUS_SUPPORT:
                    sendRequest(mProtocolMgr.getBatteryStatusSupport());
                    break;
                case MSG_GET_BATTERY_STATUS:
                    sendRequest(mProtocolMgr.getBatteryStatus());
                    break;
                case MSG_GET_HW_BTN_SUPPORT:
                    sendRequest(mProtocolMgr.getSupportHardwareButton(HardwareButton.OPERATIONS.HW_SUPPORT.getValue()));
                    break;
                case MSG_GET_HW_BTN:
                    sendRequest(mProtocolMgr.getHardwareButton(HardwareButton.OPERATIONS.HW_BTN_GET.getValue(), 0xFFFF));
                    break;
                case MSG_GET_HW_BTN_ENABLED:
                    sendRequest(mProtocolMgr.getEnableHardwareButtonState(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE.getValue()));
                    break;
                case MSG_SET_HW_BTN:
                    sendSetting(mProtocolMgr.setHardwareButton(HardwareButton.OPERATIONS.HW_BTN_SET.getValue(), msg.arg1, msg.arg2));
                    break;
                case MSG_FIRMWARE_INFO:
                    sendRequest(mProtocolMgr.getDeviceFWVersionV2(msg.arg1));
                    break;
                case MSG_SENDFILE_SETSIZE:
                case MSG_SENDFILE_CANCEL:
                    // The legacy firmware transfer is built by the maker's native library only.
                    Log.e(TAG, "[handleSppCommand] legacy firmware transfer has no encoder, not sent.");
                    sSendFileRunning = false;
                    break;
                case MSG_SET_VOICE_PROMPT:
                    sendSetting(mProtocolMgr.setAudioPromptControl(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_FACTORY_RESET:
                    // device type 0: the device itself, not a peripheral
                    sendSetting(mProtocolMgr.generalFactoryReset(0));
                    break;
                case 56:
                    sendRequest(mProtocolMgr.getSpeakerAddonsList());
                    break;
                case 57: {
                    int[] p = (int[]) msg.obj;
                    sendRequest(mProtocolMgr.getSpeakerAddons(p[0], p[1], p[2]));
                    break;
                }
                case 58:
                    if (msg.obj != null) {
                        sendSetting(mProtocolMgr.installSpeakerAddons(msg.arg1, msg.arg2, (SpeakerAddons) msg.obj));
                    } else {
                        sendSetting(mProtocolMgr.installSpeakerAddons(msg.arg1));
                    }
                    break;
                case MSG_UNINSTALL_SPKADDONS:
                    sendSettings(mProtocolMgr.uninstallSpeakerAddons((ArrayList<SpeakerAddons>) msg.obj));
                    sUnInstallAddOnsRunning = false;
                    break;
                case 60:
                    sendSettings(mProtocolMgr.reorderSpeakerAddons((ArrayList<SpeakerAddons>) msg.obj));
                    break;
                case 61:
                    sendRequest(mProtocolMgr.getSpeakerAddonsMemInfo());
                    break;
                case 62:
                    sendSetting(mProtocolMgr.postSpeakerAddonsData(SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA.getValue(),
                            intOf(a[0]), intOf(a[1]), intOf(a[2]), (byte[]) a[3]));
                    break;
                case 63:
                    sendRequest(mProtocolMgr.getActiveSpeakerAddons());
                    break;
                case 64:
                    sendSetting(mProtocolMgr.setActiveSpeakerAddons(msg.arg1));
                    break;
                case 65:
                    sendRequest(mProtocolMgr.getSpeakerAddonsStatus());
                    break;
                case 66:
                    sendRequest(mProtocolMgr.getDeviceMode());
                    break;
                case 67:
                    sendSetting(mProtocolMgr.setDeviceMode(msg.arg1, msg.arg2));
                    break;
                case 68:
                    sendRequest(mProtocolMgr.getAudioCtrlInfo());
                    break;
                case 69: {
                    int index = (a != null) ? intOf(a[0]) : msg.arg1;
                    sendRequest(mProtocolMgr.getAudioLevelRanges(new int[] { index }));
                    break;
                }
                case 70:
                    // headset 0 (the device itself), the level's index
                    sendRequest(mProtocolMgr.getAudioLvl(0, msg.arg1));
                    break;
                case 71:
                    // headset 0, the level's index, the level
                    sendSetting(mProtocolMgr.setAudioLvl(0, intOf(a[0]), Math.round(((Number) a[1]).floatValue())));
                    break;
                case MSG_GET_SDCARD_PLAYBACK_FOLDER_NAME:
                    sendRequest(mProtocolMgr.getSDCardPlaybackFolderName());
                    break;
                case MSG_GET_SDCARD_PLAYBACK_FILE_INFO:
                    sendRequest(mProtocolMgr.getSDCardPlaybackFileInfo());
                    break;
                case MSG_GET_SDCARD_RECORD_PLAYBACK_FOLDER_NAME:
                    sendRequest(mProtocolMgr.getSDCardRecordPlaybackFolderName());
                    break;
                case MSG_GET_SDCARD_RECORD_PLAYBACK_FILE_INFO:
                    sendRequest(mProtocolMgr.getSDCardRecordPlaybackFileInfo());
                    break;
                case MSG_GET_SDCARD_PLAYBACK_ELAPSE_TIME:
                    sendRequest(mProtocolMgr.getSDCardPlaybackElapseTime());
                    break;
                case MSG_GET_SDCARD_RECORD_ELAPSE_TIME:
                    sendRequest(mProtocolMgr.getSDCardRecordElapseTime());
                    break;
                case MSG_GET_SDCARD_RECORD_REMAINING_TIME:
                    sendRequest(mProtocolMgr.getSDCardRecordRemainingTime());
                    break;
                case MSG_GET_SDCARD_PLAYBACK_MODE:
                    sendRequest(mProtocolMgr.getSDCardPlaybackMode());
                    break;
                case MSG_GET_SDCARD_MEMORY_INFO:
                    sendRequest(mProtocolMgr.getSDCardMemoryInfo());
                    break;
                case MSG_GET_MEGAPHONE_FIRMWARE_VERSION:
                    sendRequest(mProtocolMgr.getMegaphoneFirmwareVersion());
                    break;
                case MSG_GET_MEGAPHONE_REVERB_PROFILE:
                    sendRequest(mProtocolMgr.getMegaphoneReverbProfile());
                    break;
                case MSG_SET_MEGAPHONE_REVERB_PROFILE:
                    sendSetting(mProtocolMgr.setMegaphoneReverbProfile((Boolean) a[0], intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4])));
                    break;
                case 84:
                    sendRequest(mProtocolMgr.getCalibrationSupport(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case 85:
                    sendRequest(mProtocolMgr.getCalibrationToneSupport(intOf(a[0]), intOf(a[1])));
                    break;
                case 86:
                    sendSetting(mProtocolMgr.setCalibrationTone(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4])));
                    break;
                case MSG_SET_LEVEL:
                    sendSetting(mProtocolMgr.setLevel(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_GET_LEVEL:
                case MSG_GET_LEVEL_FL:
                case MSG_GET_LEVEL_FR:
                case MSG_GET_LEVEL_CC:
                case MSG_GET_LEVEL_SUB:
                case MSG_GET_LEVEL_SL:
                case MSG_GET_LEVEL_SR:
                case MSG_GET_LEVEL_TL:
                case MSG_GET_LEVEL_TR:
                    sendRequest(mProtocolMgr.getLevel(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_SET_DELAY:
                    sendSetting(mProtocolMgr.setDelay(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_GET_DELAY:
                    sendRequest(mProtocolMgr.getDelay(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_DEVICE_READY:
                    // queued behind the set-up queries: the device has answered them
                    runAppCallback(ConsoleCallbackMethod.onDeviceChanged, null);
                    break;
                case MSG_SET_FEATURE_CONTROL:
                    sendSetting(mProtocolMgr.setFeatureControl(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_GET_FEATURE_CONTROL: {
                    int operation = intOf(a[0]);
                    switch (FeatureControl.OPERATIONS.getEnum(operation)) {
                        case GET_FEATURE_CONTROL_SUPPORT:
                            sendRequest(mProtocolMgr.getFeatureControlSupport(operation));
                            break;
                        case GET_FEATURE_CTL_STATUS_ONLY:
                            sendRequest(mProtocolMgr.getFeatureControlStatusOnly(operation));
                            break;
                        case GET_FEATURE_CTL_SET_ONLY:
                            sendRequest(mProtocolMgr.getFeatureControlSetOnly(operation));
                            break;
                        case GET_FEATURE_CTL:
                            sendRequest(mProtocolMgr.getFeatureControl(operation));
                            break;
                        case QUERY_FEATURE_CTL_INFO:
                            sendRequest(mProtocolMgr.queryfeatureControlInfo(operation));
                            break;
                        case GET_FEATURE_ADDITIONAL_PARAMETER:
                            sendRequest(mProtocolMgr.getAdditionalParameter(operation, intOf(a[1])));
                            break;
                        default:
                            sendSetting(mProtocolMgr.setAdditionalParameter(operation, intOf(a[1]), intOf(a[2])));
                            break;
                    }
                    break;
                }
                case MSG_GET_VOICE_PROMPT_SUPPORT:
                    sendRequest(mProtocolMgr.supportAudioPromptControl(intOf(a[0])));
                    break;
                case MSG_GET_DEVICE_MODE_SUPPORT:
                    sendRequest(mProtocolMgr.getDeviceModeSupport());
                    break;
                case MSG_GET_DEVICE_MODE_CUSTOME_NAME_SUPPORT:
                    sendRequest(mProtocolMgr.getDeviceModeCustomNameSupport(msg.arg1, msg.arg2));
                    break;
                case MSG_SET_DEVICE_MODE_CUSTOM_NAME:
                    sendSetting(mProtocolMgr.setDeviceModeCustomName(msg.arg1, msg.arg2, (String) msg.obj));
                    break;
                case MSG_GET_DEVICE_MODE_CUSTOME_NAME:
                    sendRequest(mProtocolMgr.getDeviceModeCustomName(msg.arg1, msg.arg2));
                    break;
                case MSG_GET_DEVICE_MODE_AVAILABILITY:
                    sendRequest(mProtocolMgr.getDeviceModeAvailability());
                    break;
                case MSG_QUERY_DEVICE_STATUS:
                    sendRequest(mProtocolMgr.deviceStatus());
                    break;
                case MSG_START_APP_LINK:
                    sendSetting(mProtocolMgr.startAppsLinking());
                    break;
                case MSG_STOP_APP_LINK:
                    sendSetting(mProtocolMgr.stopAppsLinking());
                    break;
                case MSG_RESET_MODULAR_SYS_CONFIG:
                    sendSetting(mProtocolMgr.resetSystemConfiguration());
                    break;
                case MSG_INDICATION_SUPPORT:
                    sendRequest(mProtocolMgr.indicationSupport(intOf(a[0])));
                    break;
                case MSG_SET_INDICATION:
                    sendSetting(mProtocolMgr.setIndication(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_SET_AUDIOMUTE:
                    sendSetting(mProtocolMgr.setAudioMute(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_GET_AUDIOMUTE:
                    sendRequest(mProtocolMgr.getAudioMute(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_SET_SPEAKER_OUTPUT:
                    sendSetting(mProtocolMgr.setSpeakerOutputTarget(intOf(a[0]), ((Number) a[1]).longValue()));
                    break;
                case MSG_GET_SPEAKER_OUTPUT:
                    sendRequest(mProtocolMgr.getSpeakerOutputTarget(intOf(a[0])));
                    break;
                case MSG_GET_SPEAKER_OUTPUT_SUPPORT:
                    sendRequest(mProtocolMgr.getSpeakerOutputSupport(intOf(a[0])));
                    break;
                case MSG_GET_SPEAKER_OUTPUT_SUPPORT_STATUS:
                    sendRequest(mProtocolMgr.getSpeakerOutputStatusOnlySupport(intOf(a[0])));
                    break;
                case MSG_GET_DOLBY_CONTROL_SUPPORT:
                    sendRequest(mProtocolMgr.getDolbyControlSupport(intOf(a[0])));
                    break;
                case MSG_GET_DOLBY_PROCESS_MODE_SUPPORT:
                    sendRequest(mProtocolMgr.getDolbyAudioProcessModeSupport(intOf(a[0])));
                    break;
                case MSG_SET_DOLBY:
                    sendSetting(mProtocolMgr.setDolby(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_GET_DOLBY:
                    sendRequest(mProtocolMgr.getDolby(intOf(a[0])));
                    break;
                case MSG_GET_KARAOKE_CONTROL_SUPPORT:
                    sendRequest(mProtocolMgr.getKaraokeSupport(intOf(a[0])));
                    break;
                case MSG_GET_KARAOKE:
                    sendRequest(mProtocolMgr.getKaraoke(intOf(a[0])));
                    break;
                case MSG_SET_KARAOKE:
                    sendSetting(mProtocolMgr.setKaraoke(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_SET_KARAOKE_REVERB_PRESET:
                    sendSetting(mProtocolMgr.setReverbPreset(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_GET_SPEAKER_MALCOLM_PARAM:
                    sendRequest(mProtocolMgr.getParam(intOf(a[0]), (int[]) a[1], (int[]) a[2]));
                    break;
                case MSG_SET_SPEAKER_SOUNDPROFILE_INFO:
                    sendSetting(mProtocolMgr.setProfileInfo(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4]), intOf(a[5])));
                    break;
                case MSG_GET_SPEAKER_SOUNDPROFILE_INFO:
                    sendRequest(mProtocolMgr.getProfileInfo(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_GET_MALCOLM_SUBFEATURE_SUPPORT:
                    sendRequest(mProtocolMgr.getMalcolmSubfeatureSupport());
                    break;
                case MSG_SET_SPEAKER_SOUNDPROFILE_DATA: {
                    // {group, id, subFeature, effect, mask, usageMask, len, module ids, command ids, values}
                    float[] values = (float[]) a[9];
                    sendSetting(mProtocolMgr.setProfileData(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4]),
                            intOf(a[5]), intOf(a[6]), (int[]) a[7], (int[]) a[8], values));
                    break;
                }
                case MSG_GET_SPEAKER_SOUNDPROFILE_DATA:
                    sendRequest(mProtocolMgr.getProfileData(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3])));
                    break;
                case MSG_SET_SPEAKER_ACTIVE_MALCOLM_PROFILE:
                    sendSetting(mProtocolMgr.setActiveMalcolmProfile(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_GET_SPEAKER_ACTIVE_MALCOLM_PROFILE:
                    sendRequest(mProtocolMgr.getActiveMalcolmProfile(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SAVE:
                    sendSetting(mProtocolMgr.save(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_RESTORE:
                    sendSetting(mProtocolMgr.restore(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_RESTORE_TARGET:
                    sendSetting(mProtocolMgr.restoreWithTarget(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_COPY:
                    sendSetting(mProtocolMgr.copy(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SWAP:
                    sendSetting(mProtocolMgr.swap(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_SET_ENABLE:
                    sendSetting(mProtocolMgr.setEnable(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_MODIFY_SPEAKER_MALCOLM_PROFILE_GET_ENABLE:
                    sendRequest(mProtocolMgr.getEnable(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_SET_WIFI:
                    sendSettings(mProtocolMgr.setWifi((String) a[0], (String) a[1], intOf(a[2]), sMaxPayloadSize));
                    break;
                case 136:
                    sendRequest(mProtocolMgr.getWifi());
                    break;
                case 137:
                    // Wi-Fi link check: a query the device must answer; three misses in a row end the link
                    if (mHandlerDeviceType == 3 && IS_ENABLE_PING_CHECKING && mSocket.isConnected()) {
                        if (sendRequest(mProtocolMgr.getMaxPayloadSize())) {
                            mPingTimeOutCount = 0;
                        } else if (mPingTimeOutCount >= 3) {
                            disconnectDevice();
                            disconnectOnError();
                            break;
                        }
                        mHandler.removeMessages(MSG_PING);
                        mHandler.sendEmptyMessageDelayed(MSG_PING, INTERVAL);
                    }
                    break;
                case MSG_QUERY_SPEAKER_PRESET_SELECTION:
                    sendRequest(mProtocolMgr.getSpeakerPresetSupport(intOf(a[0])));
                    break;
                case MSG_GET_SPEAKER_PRESET_SELECTION:
                    sendRequest(mProtocolMgr.getSpeakerPreset(intOf(a[0])));
                    break;
                case MSG_SET_SPEAKER_PRESET_SELECTION:
                    sendSetting(mProtocolMgr.setSpeakerPreset(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_GET_HW_BTN_SUPPORTED_OPTION:
                    sendRequest(mProtocolMgr.getHardwareButtonSupportedOptions(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_GET_HW_BTN_ENABLED_STATE_OPTION:
                    sendRequest(mProtocolMgr.getEnabledStateOptions(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_SET_HW_BTN_ENABLED_STATE_OPTION:
                    sendSetting(mProtocolMgr.setEnabledStateOptions(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_GET_DELAY_RANGE_SUPPORT:
                    sendRequest(mProtocolMgr.getDelayRangeSupport(intOf(a[0])));
                    break;
                case MSG_SET_DELAY_CONTROL:
                    sendSetting(mProtocolMgr.setDelayControl(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_GET_DELAY_CONTROL:
                    sendRequest(mProtocolMgr.getDelayControl(intOf(a[0])));
                    break;
                case 147:
                    sendRequest(mProtocolMgr.getAdvancedSubFeature());
                    break;
                case 148:
                    sendRequest(mProtocolMgr.getFirmwareUpdateSupport(intOf(a[0])));
                    break;
                case 149:
                    sendRequest(mProtocolMgr.getFWUpdateState(intOf(a[0])));
                    break;
                case 150:
                    sendSetting(mProtocolMgr.setFWUpdateState(intOf(a[0]), intOf(a[1])));
                    break;
                case 151:
                    sendRequest(mProtocolMgr.getLastCheckFW(intOf(a[0])));
                    break;
                case 152:
                    sendSetting(mProtocolMgr.setCalibrationMode(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case 153:
                    sendRequest(mProtocolMgr.getCalibrationMode(intOf(a[0])));
                    break;
                case 154:
                    sendRequest(mProtocolMgr.getSpotifySupport(intOf(a[0])));
                    break;
                case 155:
                    sendRequest(mProtocolMgr.getSpotifyNumPreset(intOf(a[0])));
                    break;
                case 156:
                    // {preset index, priority}
                    sendSetting(mProtocolMgr.saveSpotifyPreset(intOf(a[1]), intOf(a[0])));
                    break;
                case 157:
                    sendSetting(mProtocolMgr.deleteSpotifyPreset(intOf(a[1]), intOf(a[0])));
                    break;
                case 158:
                    sendSetting(mProtocolMgr.playSpotifyPreset(intOf(a[1]), intOf(a[0])));
                    break;
                case 159:
                    sendSetting(mProtocolMgr.resetSpotifyPreset(intOf(a[0])));
                    break;
                case 160:
                    sendRequest(mProtocolMgr.getSpotifyPresetEmptyMask(intOf(a[0])));
                    break;
                case 161:
                    sendRequest(mProtocolMgr.getSpotifyStreamingState(intOf(a[0])));
                    break;
                case 162:
                    sendRequest(mProtocolMgr.getDeviceName(intOf(a[0])));
                    break;
                case 163:
                    sendSetting(mProtocolMgr.setDeviceName(msg.arg1, msg.arg2, (byte[]) msg.obj));
                    break;
                case 164:
                    sendRequest(mProtocolMgr.getDeviceNameSupport());
                    break;
                case 165:
                    sendRequest(mProtocolMgr.getLEDInfo(LED_ID));
                    break;
                case 166:
                    sendRequest(mProtocolMgr.getLEDSupportedModes(LED_ID));
                    break;
                case 167:
                    sendRequest(mProtocolMgr.getLEDSupportedModeCustomization(LED_ID, intOf(a[1])));
                    break;
                case 168:
                    sendRequest(mProtocolMgr.getLEDSupportedModeCustomizationParamSupport(LED_ID, intOf(a[1]), intOf(a[2])));
                    break;
                case 169:
                    sendSetting(mProtocolMgr.setLEDGrouping(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4]), (int[]) a[5]));
                    break;
                case 170:
                    sendRequest(mProtocolMgr.getLEDGrouping(LED_ID, intOf(a[1]), intOf(a[2])));
                    break;
                case 171:
                    sendSetting(mProtocolMgr.setLEDEnabled(LED_ID, intOf(a[1])));
                    break;
                case 172:
                    sendRequest(mProtocolMgr.getLEDEnabled(LED_ID));
                    break;
                case 173:
                    sendSetting(mProtocolMgr.setLEDMode(LED_ID, intOf(a[1]), intOf(a[2])));
                    break;
                case 174:
                    sendRequest(mProtocolMgr.getLEDMode(LED_ID, intOf(a[1])));
                    break;
                case MSG_SET_LED_MODE_CUSTOMIZATION:
                    sendSetting(mProtocolMgr.setLEDModeCustomization(LED_ID, intOf(a[1]), intOf(a[2]), intOf(a[3]), (int[]) a[4]));
                    break;
                case 176:
                    sendRequest(mProtocolMgr.getLEDModeCustomization(LED_ID, intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4]), intOf(a[5])));
                    break;
                case MSG_SET_LED_RESTART:
                    sendSetting(mProtocolMgr.setLEDRestart(intOf(a[0])));
                    break;
                case 178:
                    sendRequest(mProtocolMgr.getLEDTransitionCounter(intOf(a[0])));
                    break;
                case 179:
                    sendRequest(mProtocolMgr.getLEDSlotSupport(intOf(a[0]), intOf(a[1])));
                    break;
                case 180:
                    sendSetting(mProtocolMgr.setActiveLEDSlot(intOf(a[0]), intOf(a[1])));
                    break;
                case 181:
                    sendRequest(mProtocolMgr.getActiveLEDSlot(intOf(a[0])));
                    break;
                case 182:
                    sendSetting(mProtocolMgr.saveLEDModeProfile(intOf(a[0]), intOf(a[1])));
                    break;
                case 183:
                    sendRequest(mProtocolMgr.getLEDProfileNameSupport(intOf(a[0])));
                    break;
                case MSG_SET_LED_PROFILE_NAME:
                    sendSetting(mProtocolMgr.setLEDProfileName(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3]), (byte[]) a[4]));
                    break;
                case 185:
                    sendRequest(mProtocolMgr.getLEDProfileName(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_SET_LED_PROFILE_STATE:
                    sendSetting(mProtocolMgr.setLEDProfileSlotState(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case 187:
                    sendRequest(mProtocolMgr.getLEDProfileSlotState(intOf(a[0]), intOf(a[1])));
                    break;
                case 189:
                    sendSetting(mProtocolMgr.restoreLEDProfile(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case 190:
                    sendSetting(mProtocolMgr.copyLEDProfile(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_SWAP_LED_PROFILE:
                    sendSetting(mProtocolMgr.swapLEDProfile(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case 192:
                    sendRequest(mProtocolMgr.getProfileName((Boolean) a[0], intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_SET_SPEAKER_SOUNDPROFILE_NAMEDATA:
                    sendSetting(mProtocolMgr.setProfileName((Boolean) a[0], intOf(a[1]), intOf(a[2]), intOf(a[3]), (byte[]) a[4]));
                    break;
                case MSG_SET_SPEAKER_MALCOLM_PARAM_V2:
                    sendSetting(mProtocolMgr.setParam((int[]) a[0], (int[]) a[1], (float[]) a[2]));
                    break;
                case 195:
                    sendRequest(mProtocolMgr.getDeviceSerialNumber(msg.arg1));
                    break;
                case 196:
                    sendRequest(mProtocolMgr.getDataStoreSupport());
                    break;
                case 198: {
                    // {index, procedure, length, data}
                    int[] data = (int[]) a[3];
                    sendSetting(mProtocolMgr.setDataStore(intOf(a[1]), intOf(a[0]), intOf(a[2]), data));
                    break;
                }
                case 199:
                    sendRequest(mProtocolMgr.getAdvanceSettingSupport());
                    break;
                case 200:
                    sendRequest(mProtocolMgr.getStaticIP(intOf(a[0])));
                    break;
                case MSG_SET_STATIC_IP:
                    sendSetting(mProtocolMgr.setStaticIP(intOf(a[0]), intOf(a[1]), (int[]) a[2], (int[]) a[3], intOf(a[4]),
                            (int[]) a[5], (int[]) a[6]));
                    break;
                case MSG_SET_WIFI_STATIC_IP:
                    sendSettings(mProtocolMgr.setWifiStaticIP((String) a[0], (String) a[1], intOf(a[2]), sMaxPayloadSize,
                            (int[]) a[3], (int[]) a[4], intOf(a[5]), (int[]) a[6], (int[]) a[7]));
                    break;
                case 203:
                    sendRequest(mProtocolMgr.getWifiConnectionState());
                    break;
                case 212:
                case 213:
                case 214:
                    sendRequest(mProtocolMgr.getDataStore(intOf(a[0])));
                    break;
                case 215:
                    sendRequest(mProtocolMgr.getAssociatedLEDProfile(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case 216:
                    sendSetting(mProtocolMgr.setAssociatedLEDProfile(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4])));
                    break;
                case 218:
                    sendRequest(mProtocolMgr.getDeviceBConnectionState(intOf(a[0])));
                    break;
                case 219:
                    sendRequest(mProtocolMgr.discoverConnectedDevice());
                    break;
                case 220:
                    sendRequest(mProtocolMgr.getRelayCommand(intOf(a[0]), intOf(a[1]), (byte[]) a[2]));
                    break;
                case MSG_DISCOVER_PERIPHERAL:
                    sendRequest(mProtocolMgr.discoverPeripheral());
                    break;
                case 222:
                    sendRequest(mProtocolMgr.getPeripheralUpgradeState(intOf(a[0])));
                    break;
                case MSG_SET_PERIPHERAL_UPGRADE:
                    sendSetting(mProtocolMgr.setPeripheralUpgradeState(intOf(a[0]), intOf(a[1])));
                    break;
                case 224:
                case 226:
                case 228:
                case 229:
                case 231:
                case 233:
                case 234:
                case 235:
                    // the DTS query's operation
                    sendRequest(mProtocolMgr.getDts(intOf(a[0])));
                    break;
                case 225:
                case 230:
                case MSG_SET_NEURAL_X:
                    sendSetting(mProtocolMgr.setDts(intOf(a[0]), intOf(a[1])));
                    break;
                case 227:
                    sendSetting(mProtocolMgr.setDialogNormalizationLevel(intOf(a[1])));
                    break;
                case 232:
                    sendSetting(mProtocolMgr.setDynamicRangeControlScale(intOf(a[1])));
                    break;
                case 249:
                    sendRequest(mProtocolMgr.getVirtualizationMode());
                    break;
                case MSG_SET_VIRTUALIZATION_MODE:
                    sendSetting(mProtocolMgr.setVirtualizationMode(intOf(a[1])));
                    break;
                case 237:
                    sendRequest(mProtocolMgr.getBluetoothHeadphoneNumberOfPairedDevices());
                    break;
                case 238:
                    sendRequest(mProtocolMgr.getBluetoothHeadphoneListOfPairedDevices(intOf(a[1])));
                    break;
                case 239:
                    sendRequest(mProtocolMgr.getBluetoothHeadphoneDeviceState());
                    break;
                case 241:
                    sendSetting(mProtocolMgr.setBluetoothHeadphoneInquiryMode());
                    break;
                case 242:
                    sendSetting(mProtocolMgr.setBluetoothHeadphoneConnectionAction((byte[]) a[2], intOf(a[1])));
                    break;
                case 243:
                    sendSetting(mProtocolMgr.removeBluetoothHeadphoneFromList(intOf(a[1]), (byte[]) a[2]));
                    break;
                case 245:
                    sendRequest(mProtocolMgr.getBluetoothHeadphoneStateInformation());
                    break;
                case 246:
                    sendSetting(mProtocolMgr.setBluetoothHeadphoneFriendlyName((byte[]) a[1], (byte[]) a[2]));
                    break;
                case 247:
                    sendSetting(mProtocolMgr.setBluetoothAutoReconnect((Boolean) a[1]));
                    break;
                case 248:
                    sendRequest(mProtocolMgr.getBluetoothAutoReconnect());
                    break;
                case 251:
                    sendRequest(mProtocolMgr.getDeviceFWVersion(msg.arg1, msg.arg2));
                    break;
                case 252:
                    sendRequest(mProtocolMgr.getDeviceFWVersionString(msg.arg1));
                    break;
                case 253:
                    sendRequest(mProtocolMgr.getGeneralDeviceInformation());
                    break;
                case 254:
                    sendRequest(mProtocolMgr.getDeviceFWVersionV2(msg.arg1));
                    break;
                case 255:
                    sendRequest(mProtocolMgr.getDeviceFWVersionStringV2());
                    break;
                case 256:
                    sendRequest(mProtocolMgr.getDeviceSerialNumberV2());
                    break;
                case 257:
                    sendRequest(mProtocolMgr.getProductAuthIdV2());
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT:
                    sendRequest(mProtocolMgr.fileTransferWithResumeSupport(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP:
                    // {stage, file size, bytes already sent, checksum, slot count, flags, packet size}
                    sendRequest(mProtocolMgr.fileTransferSetup(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4]),
                            intOf(a[5]), intOf(a[6]), 0, 0));
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_DATA: {
                    byte[] data = (byte[]) a[3];
                    byte[] frame = mProtocolMgr.fileTransferData(intOf(a[0]), intOf(a[1]), intOf(a[2]), data);
                    dumpCTProtocolCommandBytes("[fileTransferData]", frame);
                    mSocket.write(frame);
                    break;
                }
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SHIFT_WINDOW:
                    sendRequest(mProtocolMgr.fileTransferShiftWindow(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_INFORMATION:
                    sendRequest(mProtocolMgr.fileTransferInfo(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_ADDITIONAL_INFO:
                    sendRequest(mProtocolMgr.fileTransferAdditionalInfo(intOf(a[0]), intOf(a[1]), intOf(a[2])));
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP_FOR_GET_TRANSFER:
                    sendRequest(mProtocolMgr.getFileTransferSetup(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3]), intOf(a[4])));
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SETUP_ACK_FOR_GET_TRANSFER:
                    sendRequest(mProtocolMgr.getFileTransferSetupAck(intOf(a[0]), intOf(a[1])));
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_DATA_ACK_FOR_GET_TRANSFER:
                    sendRequest(mProtocolMgr.getFileTransferDataAck(intOf(a[0]), intOf(a[1]), intOf(a[2]), intOf(a[3])));
                    break;
                case MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT_SHIFT_WINDOW_GET_TRANSFER:
                    sendRequest(mProtocolMgr.getFileTransferShiftWindowAck(intOf(a[0]), intOf(a[1])));
                    break;
                case 269:
                    sendRequest(mProtocolMgr.getFwCrashInfo());
                    break;
                case MSG_HEADSET_CONNECTION_INFO:
                    sendRequest(mProtocolMgr.getHeadsetConnectionInfo());
                    break;
                case MSG_GET_CONNECTION_MODE:
                    sendRequest(mProtocolMgr.getConnectionMode());
                    break;
                default:
                    handleSxfiCommand(msg, a);
                    break;
            }
        } catch (Throwable e) {
            Log.e(TAG, "[handleSppCommand] " + msg.what + ": " + e);
        }
    }

    /** The SXFI control requests (codes 273-280). */
    private static void handleSxfiCommand(Message msg, Object[] a) {
        switch (msg.what) {
            case MSG_GET_SXFICONTROL_CAPABILITIES:
                sendRequest(mProtocolMgr.querySXFICapabilities());
                break;
            case MSG_GET_SXFICONTROL_MULTI_MODE_RR_ENABLED:
                sendRequest(mProtocolMgr.querySXFIMultiModeRREnabled());
                break;
            case MSG_GET_SXFICONTROL_SUPPORTED_MODE_CHANNEL:
                if (a[0] != null) {
                    // a new query: split into packets when it does not fit one payload
                    byte[] query = mProtocolMgr.querySXFISupportedModeChannel((ArrayList<String>) a[0]);
                    if (query.length > sMaxPayloadSize && splitCommandIntoMultiPackets(query)) {
                        sendMultiPacket();
                    } else {
                        sendRequest(query);
                    }
                } else {
                    // the device acknowledged a packet: the next one
                    sendMultiPacket();
                }
                break;
            case MSG_SET_SXFICONTROL_ACTIVE_MULTI_MODE_RR:
                sendSetting(mProtocolMgr.setSXFIActiveMultiModeRR((String) a[0]));
                break;
            case MSG_GET_SXFICONTROL_ACTIVE_MULTI_MODE_RR_CHANNEL:
                sendRequest(mProtocolMgr.getSXFIActiveMultiModeRRChannel());
                break;
            case MSG_GET_SXFICONTROL_SUPPORTED_FEATURE_MODE:
                sendRequest(mProtocolMgr.getSXFISupportedFeatureMode());
                break;
            case MSG_SET_SXFICONTROL_ACTIVE_FEATURE_MODE:
                sendSetting(mProtocolMgr.setSXFIActiveFeatureMode((String) a[0], intOf(a[1])));
                break;
            case MSG_GET_SXFICONTROL_ACTIVE_FEATURE_MODE:
                sendRequest(mProtocolMgr.getSXFIActiveFeatureMode((String) a[0]));
                break;
            default:
                Log.e(TAG, "[handleSppCommand] unknown request " + msg.what);
                break;
        }
    }
}
