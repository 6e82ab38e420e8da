package com.fennolor.logic.sbxapplogic.vendor.sbx;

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

    public static final int MESSAGE_COUNT = 270;
    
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

}
