/*
 * Holds the app's state for one connected audio device as a flat set of public mutable fields that
 * other code fills and reads; the class itself does no I/O and has no logic beyond resetting. An
 * object starts either from the field initializers or from the copy constructor, which takes the
 * identity fields of an SbxConnectionManager.Device. reset() puts nearly every state field back to
 * a default. The narrower reset methods each do the same for one area: calibration, USB, SD card,
 * recording, playlist, effects, Bluetooth metadata or custom mode names. Some lists are swapped
 * for new ones and others are emptied in place under a lock on the list itself. The two static
 * folder lists are shared by every instance.
 */
package com.fennolor.logic.sbxapplogic;

import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;

import com.actions.ibluz.manager.BluzManagerData;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits TYPE, NAME, FRIENDLY_NAME, ADDRESS and BLUETOOTHDEVICE from
 * SbxConnectionManager.Device. Every field here is public and only the constants are final, so any
 * caller may overwrite any value at any time. The only coordination in this class is the
 * synchronized blocks around list clearing.
 */
public class SbxDevice extends SbxConnectionManager.Device {
    /**
     * The four mode ids 0 to 3 are boxed Integer constants. Comparing them with == against another
     * Integer compares references, so equals() or unboxing is what compares the numbers.
     */
    public static final Integer SXFI_MODE_MOVIE           = 0;
    public static final Integer SXFI_MODE_MUSIC           = 1;
    public static final Integer SXFI_MODE_PCG             = 2;
    public static final Integer SXFI_MODE_FPS             = 3;
    /**
     * These are four-character codes, and the trailing spaces are part of each value: "MV  " has
     * two and "PCG " has one. A trimmed string will not match either of them.
     */
    public static final String  SXFI_MODE_4CC_MOVIE       = "MV  ";
    public static final String  SXFI_MODE_4CC_BATTLE      = "PCG ";
    /**
     * The three chat strings are each seven characters long and each begins with SXFI_MUSICCALL,
     * the three-character prefix "MC ". startsWith(SXFI_MUSICCALL) therefore matches any of them,
     * while equals() tells them apart.
     */
    public static final String  SXFICHAT_GAMERCHAT        = "MC UBBR";
    public static final String  SXFICHAT_MUSICCALL_REAR   = "MC BFUR";
    public static final String  SXFICHAT_MUSICCALL_FRONT  = "MC UFBR";
    public static final String  SXFI_MUSICCALL            = "MC ";
    /**
     * This list is static, so a single list is shared by every SbxDevice instead of one per
     * device. reset() and resetMusicPlaylist() on any instance empty it for all of them, and since
     * the lock is the list object itself, that monitor is shared across instances too.
     */
    public static       ArrayList MUSIC_FOLDER_LIST       = new ArrayList();
    /**
     * Shared the same way as MUSIC_FOLDER_LIST: static, raw, and emptied in place by reset() and
     * resetMusicPlaylist() on any instance.
     */
    public static       ArrayList MUSIC_FOLDER_ENTRY    = new ArrayList();

    /**
     * ID and VENDOR start at -1, and no method in this class assigns them. They therefore survive
     * reset() along with the identity fields the copy constructor sets.
     */
    public int ID = -1;
    public int VENDOR = -1;
    /**
     * -1 is both the initial and the reset value of BATTERY_LEVEL, so it can be told apart from a
     * stored level of 0. The two battery flags return to false.
     */
    public int BATTERY_LEVEL = -1;
    public boolean BATTERY_CHARGING = false;
    public boolean BATTERY_LOW = false;
    /**
     * MAX_PAYLOAD_SIZE starts at 0 and reset() returns it to 0. Code that sizes messages from it
     * has to handle the case where no size has been stored yet.
     */
    public int MAX_PAYLOAD_SIZE = 0;
    public String FIRMWARE_VERSION = null;
    public String FIRMWARE_VERSION_DESC = null;
    public String SERIAL_NUMBER_STRING = null;
    /**
     * A second set of firmware, description and serial strings, kept beside the first. reset()
     * nulls the three V2 strings but does not assign PRODUCT_AUTH_ID_V2, which keeps its last
     * value across a reset.
     */
    public String FIRMWARE_VERSION_V2 = null;
    public String FIRMWARE_VERSION_DESC_V2 = null;
    public String SERIAL_NUMBER_STRING_V2 = null;
    public String PRODUCT_AUTH_ID_V2 = null;
    public String MAC_ADDRESS = null;
    public int FIRMWARE_NEW = 0;
    public int FIRMWARE_STATE = 0;
    public long FIRMWARE_LAST_CHECK_DATE = 0;
    public int FIRMWARE_FLAG = 0;
    /**
     * FIRMWARE_AUTO_UPDATE_SUPPORT, IS_NEW_FIRMWARE and FW_UPDATE_REMINDER start true, and reset()
     * sets them true again. The other firmware flags, counters and FIRMWARE_LAST_CHECK_DATE go
     * back to false or 0.
     */
    public boolean FIRMWARE_AUTO_UPDATE_SUPPORT = true;
    public boolean FIRMWARE_SUPPORT_LAST_CHECK = false;
    public int FIRMWARE_FLAG_CONSTRAINTS = 0;
    public boolean IS_NEW_FIRMWARE = true;
    public boolean FW_UPTODATE = false;
    public boolean FW_UPDATE_REMINDER = true;
    public int NUMBER_OF_PERIPHERAL_AVAILABLE = 0;
    /**
     * reset() replaces these peripheral and discovered-device lists with new lists rather than
     * clearing them. A caller still holding an old list keeps its old contents and must read the
     * field again to see the empty one. NUMBER_OF_PERIPHERAL_AVAILABLE is a separate counter set
     * to 0, and nothing here keeps it equal to a list size.
     */
    public ArrayList<Integer> PERIPHERAL_INDEX_LIST = new ArrayList<>();
    public ArrayList<Integer> PERIPHERAL_TYPE_LIST = new ArrayList<>();
    public ArrayList<PeripheralItem> PERIPHERAL_ITEM_LIST = new ArrayList<>();
    public ArrayList<ConnectedItem> DISCOVERED_CONNECTED_DEVICE_LIST = new ArrayList<>();
    public ArrayList<ConnectedItem> DISCOVERED_SUB_CONNECTED_DEVICE_LIST = new ArrayList<>();
    public int SUBWOOFER_CONNECTED_COUNT = 0;
    public int SUBWOOFER_FW_ID = 0;
    /**
     * SUBWOOFER_FW_UPDATE_STATE starts and resets to -1, while the other subwoofer ints go to 0
     * and the version string to null.
     */
    public int SUBWOOFER_FW_UPDATE_STATE = -1;
    public int SUBWOOFER_FW_UPDATE_PARAM = 0;
    public int SUBWOOFER_LINK_OFF = 0;
    public String SUBWOOFER_FIRMWARE_VERSION = null;
    /**
     * Every boolean from here through BUTTON_VOICE_RECORD starts false, and reset() sets each one
     * back to false. The previous/next file and folder ENABLE_ flags have no matching value field
     * in this class.
     */
    public boolean ENABLE_MASTER_MUTE = false;
    public boolean ENABLE_MIC_MUTE = false;
    public boolean ENABLE_AXX = false;
    public boolean ENABLE_VXX = false;
    public boolean ENABLE_MEGAPHONE = false;
    public boolean ENABLE_BUTTON_PLAY_PAUSE = false;
    public boolean ENABLE_BUTTON_PREVIOUS_FILE = false;
    public boolean ENABLE_BUTTON_NEXT_FILE = false;
    public boolean ENABLE_BUTTON_PREVIOUS_FOLDER = false;
    public boolean ENABLE_BUTTON_NEXT_FOLDER = false;
    public boolean ENABLE_BUTTON_VOICE_RECORD = false;
    public boolean MASTER_MUTE = false;
    public boolean MIC_MUTE = false;
    public int ROAR = 0;
    /**
     * ROAR_SUPPORT_STATE stays null until a caller stores an array, and reset() sets it to null
     * again. Any read must check for null before taking its length or indexing it.
     */
    public int[] ROAR_SUPPORT_STATE = null;
    public ArrayList<Integer> ROAR_LIST = new ArrayList<>();
    public boolean AXX = false;
    public boolean VXX = false;
    public boolean MEGAPHONE = false;
    public boolean BUTTON_PLAY_PAUSE = false;
    public boolean BUTTON_VOICE_RECORD = false;
    public ArrayList<AudioPreset.PRESETS> VOICE_PRESET_LIST = new ArrayList<>();
    public int VOICEFX_INDEX = 0;
    /**
     * The PREVIEW fields and MEGAPHONEFX_SHORTCUT_INDEX start and reset to -1, while VOICEFX_INDEX
     * and MEGAPHONEFX_INDEX start and reset to 0.
     */
    public int VOICEFX_PREVIEW = -1;
    public int MEGAPHONEFX_INDEX = 0;
    public int MEGAPHONEFX_PREVIEW = -1;
    public int MEGAPHONEFX_SHORTCUT_INDEX = -1;
    public boolean MEGAPHONE_REVERB_ENABLE = false;
    public int MEGAPHONE_REVERB_PARAM1 = 0;
    public int MEGAPHONE_REVERB_PARAM2 = 0;
    public int MEGAPHONE_REVERB_PARAM3 = 0;
    /**
     * reset() does not zero MEGAPHONE_BTPROFILE_UUID. It writes back the same 0x111E it starts
     * with, so the value acts as a default rather than being cleared.
     */
    public int MEGAPHONE_BTPROFILE_UUID = 0x111E;
    public String MEGAPHONE_FIRMWARE_VERSION = null;
    public boolean BT_AUTO_CONNECT = false;
    /**
     * VOICE_PROMPT starts and resets to -1. reset() zeros VOICE_PROMPT_MODE_COUNT and replaces
     * VOICE_PROMPT_LIST, and nothing here checks that the count and the list agree.
     */
    public int VOICE_PROMPT = -1;
    public int VOICE_PROMPT_MODE_COUNT = 0;
    public ArrayList<Integer> VOICE_PROMPT_LIST = new ArrayList<>();
    public boolean AUTO_SHUTDOWN = false;
    public boolean AUTO_SLEEP = false;
    /**
     * The BUTTON_ masks are long, with 64 bit positions, while the FEATURE_CTRL_ masks below are
     * int, with 32. In Java, 1 << 32 on an int yields 1, because only the low five bits of the
     * shift count are used. A bit number above 31 therefore belongs only in a long mask, built
     * with 1L << n.
     */
    public long BUTTON_SUPPORT_MASK = 0;
    public long BUTTON_STATUS_SUPPORT_MASK = 0;
    public long BUTTON_STATE_MASK = 0;
    public long BUTTON_ENABLE_MASK = 0;
    /**
     * BUTTON_SUPPORT_LIST holds the supported button ids; the option lists after it are raw, with
     * no element type, and callers cast their elements. reset() replaces them with new lists.
     */
    public ArrayList<Integer> BUTTON_SUPPORT_LIST = new ArrayList<Integer>();
    public ArrayList BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST = new ArrayList();
    /**
     * BUTTON_XFI_SUPERWIDE_ACTIVE_OPTION and BUTTON_NIGHT_ACTIVE_OPTION start and reset to -1, a
     * value that is never a list index.
     */
    public int BUTTON_XFI_SUPERWIDE_ACTIVE_OPTION = -1;
    public ArrayList BUTTON_NIGHT_SUPPORTED_OPTION_LIST = new ArrayList();
    public int BUTTON_NIGHT_ACTIVE_OPTION = -1;
    // WIFI
    public String WIFI_SSID = null;
    /**
     * reset() nulls WIFI_SSID and WIFI_PASSWORD and sets WIFI_SECURITY and WIFI_ACTIVE_TYPE to 0.
     */
    public String WIFI_PASSWORD = null;
    public int WIFI_SECURITY = 0;
    /**
     * reset() empties WIFI_SAVED_NETWORK and WIFI_ADVANCE_SUPPORT_NETWORK_ID in place, so
     * references held elsewhere see the empty list. The lock is each list's own monitor, so it
     * excludes only code that also synchronizes on that list while iterating.
     */
    public ArrayList<WifiConfiguration> WIFI_SAVED_NETWORK = new ArrayList<>();
    public ArrayList WIFI_ADVANCE_SUPPORT_NETWORK_ID = new ArrayList();
    public int WIFI_ACTIVE_TYPE = 0;
    public String STATIC_IP_ADDRESS_MAIN = null;
    public String STATIC_IP_ADDRESS_OTT = null;
    public String WIFI_STATIC_IP_GATEWAY = null;
    public int WIFI_STATIC_IP_PREFIX_LENGTH = 0;
    public String WIFI_STATIC_IP_DNS1 = null;
    public String WIFI_STATIC_IP_DNS2 = null;
    public String WIFI_STATIC_IP_ASSIGNMENT = null;
    public int WIFI_CONNECTION_STATE = 0;
    // Equalizer
    public boolean ENABLE_BUILT_IN_PRESET = false;
    public boolean ENABLE_SET_EQ_BY_VALUE = false;
    public boolean ENABLE_GET_MULTIPLE_EQ_BANDS = false;
    public boolean ENABLE_ADDITIONAL_EQ_FEATURE = false;
    // Additional Feature Control Values
    public int FEATURE_CTRL_SUPPORTED_MASK = 0;
    /**
     * reset() zeros the four FEATURE_CTRL_ masks and FEATURE_CTRL_INFO_MASK with both AUTOSLEEP
     * values, but does not assign FEATURE_CTRL_TIMER_COUNT.
     */
    public int FEATURE_CTRL_STATUS_MASK = 0;
    public int FEATURE_CTRL_SET_MASK = 0;
    public int FEATURE_CTRL_ENABLE_MASK = 0;
    // Audio Info(CONTROL)
    public int FEATURE_CTRL_INFO_MASK = 0;
    public int FEATURE_CTRL_AUTOSLEEP_DETAIL = 0;
    public int FEATURE_CTRL_AUTOSLEEP_DETAIL_AVENGER = 0;
    public int FEATURE_CTRL_TIMER_COUNT = 0;
    /**
     * AUDIO_CONTROL_INFO is raw and AUDIO_CONTROL_INFO_LIST is typed to AudioInfoItem. reset()
     * empties both in place under their own locks, and nothing here keeps their contents in step.
     */
    public ArrayList AUDIO_CONTROL_INFO = new ArrayList();
    public ArrayList<AudioInfoItem> AUDIO_CONTROL_INFO_LIST = new ArrayList<>();

    /**
     * MASTER_LEVEL and its limits are ints, while the speaker, subwoofer, headphone and mic levels
     * are floats with a step. Every min and max starts at 0 except HEADPHONE_LEVEL_MAX and
     * MIC_INPUT_LEVEL_MAX, which start at 30 and which reset() sets back to 30.
     */
    public int MASTER_LEVEL = 0;
    public int MASTER_LEVEL_MAX = 0;
    public int MASTER_LEVEL_MIN = 0;
    public float SPEAKER_LEVEL = 0;
    public float SPEAKER_LEVEL_MAX = 0;
    public float SPEAKER_LEVEL_MIN = 0;
    /**
     * Every STEP starts and resets to 0. Float division by a 0 step gives Infinity or NaN instead
     * of throwing: for example, (30 - 0) / 0f is Infinity.
     */
    public float SPEAKER_STEP = 0;
    public boolean SPEAKER_MUTE = false;
    public float SUBWOOFER_LEVEL = 0;
    public float SUBWOOFER_LEVEL_MAX = 0;
    public float SUBWOOFER_LEVEL_MIN = 0;
    public float SUBWOOFER_STEP = 0;
    public float HEADPHONE_LEVEL = 0;
    public float HEADPHONE_LEVEL_MAX = 30;
    public float HEADPHONE_LEVEL_MIN = 0;
    public float HEADPHONE_STEP = 0;
    public boolean HEADPHONE_MUTE = false;
    public float MIC_INPUT_LEVEL = 0;
    public float MIC_INPUT_LEVEL_MAX = 30;
    public float MIC_INPUT_LEVEL_MIN = 0;
    public float MIC_INPUT_STEP = 0;
    public boolean MIC_INPUT_MUTE = false;
    /**
     * ACTIVE_DEVICE_MODE, ACTIVE_DEVICE_MODE_INDEX and ACTIVE_LIBRE_MODE start and reset to -1.
     * DEVICE_MODE_LIST_MASK starts and resets to 0.
     */
    public int ACTIVE_DEVICE_MODE = -1;
    public int ACTIVE_DEVICE_MODE_INDEX = -1;
    public int DEVICE_MODE_LIST_MASK = 0;
    public int ACTIVE_LIBRE_MODE = -1;
    /**
     * Every ENABLE_DEVICE_MODE_ flag starts false except ENABLE_DEVICE_MODE_OTT_PLAYBACK, which
     * starts true. reset() instead leaves only ENABLE_DEVICE_MODE_BLUETOOTH true and sets OTT to
     * false, so a new object and a reset one report different enabled modes.
     */
    public boolean ENABLE_DEVICE_MODE_BLUETOOTH = false;
    public boolean ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_USB_1_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_USB_2_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_USB_RECORD_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_AUX_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_HDMI_1_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_HDMI_2_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_HDMI_3_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_HDMI_4_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_RCA_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_OPTICAL_1_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_OPTICAL_2_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_OTT_PLAYBACK = true;
    public boolean ENABLE_DEVICE_MODE_HDMI_ARC_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_WIFI_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_MASS_STORAGE = false;
    public boolean ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK = false;
    public boolean ENABLE_DEVICE_MODE_MUSICCALL = false;
    public boolean ENABLE_OUTPUT_SPEAKER = false;
    public boolean ENABLE_OUTPUT_BT_HEADPHONE = false;
    public boolean ENABLE_OUTPUT_RCA_OUT = false;
    /**
     * ACTIVE_OUTPUT_SOURCE_MASK is a long bit set kept beside the three ENABLE_OUTPUT_ flags.
     * reset() zeros the mask and sets each flag to false.
     */
    public long ACTIVE_OUTPUT_SOURCE_MASK = 0;
    /**
     * These are six raw lists for device modes, and reset() replaces each one with a new list. The
     * two TOTAL_INSTANCE counts are set separately and are not derived from list sizes in this
     * class.
     */
    public ArrayList SWAPABLE_DEVICE_MODE_LIST = new ArrayList();
    public ArrayList SUPPORTED_DEVICE_MODE_LIST = new ArrayList();
    public ArrayList DEVICE_MODE_CUSTOM_NAME = new ArrayList();
    public ArrayList DEVICE_MODE_SET_CUSTOM_SUPPORT = new ArrayList();
    public ArrayList DEVICE_MODE_GET_CUSTOM_SUPPORT = new ArrayList();
    public ArrayList DEVICE_MODE_CUSTOM_LENGTH = new ArrayList();
    public int SWAPABLE_DEVICE_MODE_TOTAL_INSTANCE = 0;
    public int ALL_DEVICE_MODE_TOTAL_INSTANCE = 0;
    /**
     * Custom names for eighteen modes, null when none is stored. Both reset() and
     * resetCustomName() null all eighteen, while the DEVICE_MODE_CUSTOM_NAME list is renewed only
     * by reset().
     */
    public String DEVICE_MODE_CUSTOM_NAME_BLUETOOTH = null;
    public String DEVICE_MODE_CUSTOM_NAME_SDCARD_1_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_SDCARD_2_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_SDCARD_3_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_SDCARD_4_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_USB_1_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_USB_2_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK = null;
    public String DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK = null;
    /**
     * DEVICE_MODE_READY starts true and reset() keeps it true. The six detachment flags start and
     * reset to false.
     */
    public boolean DEVICE_MODE_READY = true;
    public boolean DEVICE_DETACHMENT_SD1 = false;
    public boolean DEVICE_DETACHMENT_SD2 = false;
    public boolean DEVICE_DETACHMENT_SD3 = false;
    public boolean DEVICE_DETACHMENT_SD4 = false;
    public boolean DEVICE_DETACHMENT_USB1 = false;
    public boolean DEVICE_DETACHMENT_USB2 = false;
    /**
     * BLUETOOTH_PLAYSTATE starts at 0, but reset() and resetBluetooth() set it to -1. The metadata
     * strings start as "" but become null after either reset, except BLUETOOTH_ARTIST, which stays
     * "". Readers must therefore allow both null and an empty string.
     */
    public int BLUETOOTH_PLAYSTATE = 0;
    public long BLUETOOTH_FILE_DURATION = 0;
    public String BLUETOOTH_MIMETYPE = "";
    public String BLUETOOTH_TITLE = "";
    public String BLUETOOTH_ARTIST = "";
    public String BLUETOOTH_ALBUM = "";
    public String BLUETOOTH_GENRE = "";
    /**
     * reset() and resetBluetooth() set the Bitmap reference to null without calling recycle(). Its
     * memory is reclaimed only once no other reference to that Bitmap remains.
     */
    public Bitmap BLUETOOTH_ALBUM_ART = null;
    /**
     * SD card play state, record state, playback mode and shuffle mode start and reset to -1. The
     * elapsed, duration, remaining and memory values are longs that start at 0.
     */
    public int SDCARD_PLAYSTATE = -1;
    public int SDCARD_RECORD_STATE = -1;
    public String SDCARD_PLAYBACK_FOLDER_NAME = null;
    public String SDCARD_PLAYBACK_FILE_NAME = null;
    public String SDCARD_PLAYBACK_MIMETYPE = null;
    public String SDCARD_PLAYBACK_TITLE = null;
    public String SDCARD_PLAYBACK_ARTIST = null;
    public String SDCARD_PLAYBACK_ALBUM = null;
    public String SDCARD_PLAYBACK_GENRE = null;
    public int SDCARD_PLAYBACK_ID = 0;
    /**
     * reset() zeros SDCARD_PLAYBACK_ALBUMART, but resetSDCARD() leaves it unchanged. Neither
     * method assigns SDCARD_RECORD_PLAYBACK_FILE_SUBINFO.
     */
    public int SDCARD_PLAYBACK_ALBUMART = 0;
    public String SDCARD_PLAYBACK_URL = null;
    public String SDCARD_RECORD_PLAYBACK_FOLDER_NAME = null;
    public String SDCARD_RECORD_PLAYBACK_FILE_NAME = null;
    public String SDCARD_RECORD_PLAYBACK_FILE_SUBINFO = null;
    public long SDCARD_PLAYBACK_ELAPSE_TIME = 0;
    public long SDCARD_PLAYBACK_DURATION_TIME = 0;
    public long SDCARD_RECORD_PLAYBACK_ELAPSE_TIME = 0;
    public long SDCARD_RECORD_ELAPSE_TIME = 0;
    public long SDCARD_RECORD_DURATION_TIME = 0;
    public long SDCARD_RECORD_REMAINING_TIME = 0;
    public int SDCARD_PLAYBACK_MODE = -1;
    public int SDCARD_SHUFFLE_MODE = -1;
    public long SDCARD_MEMORY_SPACE_USED = 0;
    public long SDCARD_MEMORY_SPACE_FREE = 0;
    public int USB_PLAYSTATE = -1;
    public int USB_RECORD_STATE = -1;
    public String USB_PLAYBACK_FOLDER_NAME = null;
    public String USB_PLAYBACK_FILE_NAME = null;
    public String USB_PLAYBACK_MIMETYPE = null;
    public String USB_PLAYBACK_TITLE = null;
    public String USB_PLAYBACK_ARTIST = null;
    public String USB_PLAYBACK_ALBUM = null;
    public String USB_PLAYBACK_GENRE = null;
    public int USB_PLAYBACK_ID = 0;
    /**
     * USB follows the same pattern: reset() zeros USB_PLAYBACK_ALBUMART, resetUSB() does not touch
     * it, and neither assigns USB_RECORD_PLAYBACK_FILE_SUBINFO.
     */
    public int USB_PLAYBACK_ALBUMART = 0;
    public String USB_PLAYBACK_URL = null;
    public String USB_RECORD_PLAYBACK_FOLDER_NAME = null;
    public String USB_RECORD_PLAYBACK_FILE_NAME = null;
    public String USB_RECORD_PLAYBACK_FILE_SUBINFO = null;
    public long USB_PLAYBACK_ELAPSE_TIME = 0;
    public long USB_PLAYBACK_DURATION_TIME = 0;
    public long USB_RECORD_PLAYBACK_ELAPSE_TIME = 0;
    public long USB_RECORD_ELAPSE_TIME = 0;
    public long USB_RECORD_DURATION_TIME = 0;
    public long USB_RECORD_REMAINING_TIME = 0;
    public int USB_PLAYBACK_MODE = -1;
    public int USB_SHUFFLE_MODE = -1;
    public long USB_MEMORY_SPACE_USED = 0;
    public long USB_MEMORY_SPACE_FREE = 0;
    public boolean SPOTIFY_PLAYBACK_SUPPORT = false;
    public boolean SPOTIFY_PLAYBACK = false;
    public int SPOTIFY_PRESET_EMPTY_MASK = 0;
    public int SPOTIFY_PRESET_NUM = 0;
    public boolean SPOTIFY_PRESET_STREAMING_STATE = false;
    public ArrayList DATASTORE_SUPPORTED_ID = new ArrayList();
    /**
     * DATASTORE_DISTANCE_MAIN starts at -1 while SUB and UNIT start at -999, and reset() restores
     * these exact values. A check for an unset value therefore uses -1 for the first field and
     * -999 for the other two.
     */
    public int DATASTORE_DISTANCE_MAIN = -1;
    public int DATASTORE_DISTANCE_SUB = -999;
    public int DATASTORE_DISTANCE_UNIT = -999;
    /**
     * AUX_PLAYSTATE starts at 2 and reset() sets it to 2 again, unlike the -1 that the SD card and
     * USB play states reset to.
     */
    public int AUX_PLAYSTATE = 2;
    /**
     * reset() and resetMusicPlaylist() empty both playlists and MUSIC_FOLDER in place under their
     * own locks. The play position returns to 0, the load position, folder level and folder number
     * to -1, and both scroll counters to 0.
     */
    public ArrayList<MusicPlaylistItem> MUSIC_PLAYLIST = new ArrayList<>();
    public ArrayList<MusicPlaylistItem> MUSIC_PLAYLIST_BACKUP = new ArrayList<>();
    public ArrayList<BluzManagerData.RemoteMusicFolder> MUSIC_FOLDER = new ArrayList<>();
    public int MUSIC_PLAYLIST_PLAYPOSITION = 0;
    public int MUSIC_PLAYLIST_LOADPOSITION = -1;
    public int MUSIC_FOLDER_LEVEL = -1;
    public int MUSIC_FOLDER_NUM = -1;
    public int MUSIC_FOLDER_SCROLL_COUNTER = 0;
    public int MUSIC_FOLDER_CURRENT_SCROLL_LVL = 0;
    /**
     * reset() empties SPEAKER_ADDONS_LIST in place and zeros the space totals, active id and
     * status mask. Nothing here checks used space against the total.
     */
    public ArrayList<SpeakerAddons> SPEAKER_ADDONS_LIST = new ArrayList<>();
    public int SPEAKER_ADDONS_SPACE_TOTAL = 0;
    public int SPEAKER_ADDONS_SPACE_USED = 0;
    public int SPEAKER_ADDONS_ACTIVE_ID = 0;
    public int SPEAKER_ADDONS_STATUS_MASK = 0;
    /**
     * The first-connect and two dirty flags start true, and reset() sets them true again, so after
     * a reset they read exactly as on a new object.
     */
    public boolean sIsFirstTimeConnect = true;
    public boolean sIsDeviceDirty = true;
    public boolean sIsProfileDirty = true;
    /**
     * EQGAINS holds one float per band, and its length is SoundProfileEffectData.NUM_OF_BANDS.
     * reset() and resetMalcolm() allocate a new zeroed array rather than filling the old one, so a
     * caller that kept the old array still sees the old gains.
     */
    public float[] EQGAINS = new float[SoundProfileEffectData.NUM_OF_BANDS];
    public int EQPRESETINDEX = 0;
    public boolean EQ_ENABLED = false;
    public boolean SVM_ENABLE = false;
    /**
     * SVM_PLUS_MODE starts and resets to 2, while the other effect modes and strengths start at 0.
     * These modes are floats even though this class assigns only whole numbers to them.
     */
    public float SVM_PLUS_MODE = 2;
    public float SVM_MODE_STRENGTH = 0;
    public boolean DIALOG_PLUS_ENABLE = false;
    public float DIALOG_PLUS_MODE = 0;
    public float DIALOG_PLUS_STRENGTH = 0;
    public boolean CMSS_ENABLE = false;
    public float CMSS_MODE = 0;
    public float CMSS_IMMERSION = 0;

    public boolean ENABLE_XFI = false;
    public boolean XFI = false;
    public boolean ENABLE_SUPER_WIDE = false;
    public boolean SUPER_WIDE = false;
    public boolean DOLBY_ENABLE = false;
    public boolean DOLBY = false;
    /**
     * ENABLE_XFI_SUPER_WIDE is the only flag in this group that starts true, and reset() sets it
     * true again. The other nine flags here return to false.
     */
    public boolean ENABLE_XFI_SUPER_WIDE = true;
    public boolean XFI_SUPER_WIDE = false;
    public boolean ENABLE_NIGHT_MODE = false;
    public boolean NIGHT_MODE = false;

    /**
     * reset() does not assign IS_KATANA_MUSIC, HEADSET_STATE or CONNECTION_MODE, so they keep
     * their values across it. LAST_CUSTOM_EQ has a fixed length of ten, independent of
     * NUM_OF_BANDS, and reset() replaces it with a new zeroed array.
     */
    public boolean IS_KATANA_MUSIC = false;
    public float[] LAST_CUSTOM_EQ = new float[10];

    public boolean LIGHTING_ENABLED = false;
    /**
     * reset() empties both MALCOLM_ profile lists in place and returns
     * MALCOLM_ACTIVE_PROFILE_INDEX to -1. resetMalcolm() leaves all three unchanged.
     */
    public ArrayList<Integer>  MALCOLM_SUPPORTED_PROFILE_INFO_LIST = new ArrayList<Integer>();
    public ArrayList<MalcolmProfileInfoItem> MALCOLM_PROFILE_INFO_DETAIL_LIST = new ArrayList<>();
    public int MALCOLM_ACTIVE_PROFILE_INDEX = -1;
    public boolean HEADSET_STATE = false;
    public boolean CONNECTION_MODE = false;

    //Calibration
    public int CALIBRATION_CHANNEL_MASK = 0;
    /**
     * CALIBRATION_LIST_OF_SUPPORTED_ID is raw and is emptied in place by reset() and
     * resetCalibration(), but not by resetDelayAndLevel(). The channel mask and channel count are
     * plain ints set separately.
     */
    public int CALIBRATION_NO_OF_SUPPORTED_CHANNEL = 0;
    public ArrayList CALIBRATION_LIST_OF_SUPPORTED_ID = new ArrayList();
    public boolean CALIBRATION_DELAY_SUPPORT = false;
    public boolean CALIBRATION_LEVEL_SUPPORT = false;
    public boolean CALIBRATION_CHANNEL_SUPPORT = false;
    public boolean CALIBRATION_INTERVAL_SUPPORT = false;
    public boolean CALIBRATION_DURATION_SUPPORT = false;
    /**
     * CALIBRATION_LEVEL and CALIBRATION_DELAY are raw lists kept beside the named per-channel
     * fields below. All three calibration resets clear both lists and zero those fields together,
     * so neither form of the data outlives the other.
     */
    public ArrayList CALIBRATION_LEVEL = new ArrayList();
    public ArrayList CALIBRATION_DELAY = new ArrayList();
    /**
     * Main-channel and subwoofer limits are separate, with levels as floats and delays as ints.
     * resetCalibration() zeros the main limits but leaves the four SUB_ limits and both step
     * sizes, which only reset() zeros.
     */
    public int CALIBRATION_MIN_DELAY_SUPPORTED = 0;
    public int CALIBRATION_MAX_DELAY_SUPPORTED = 0;
    public float CALIBRATION_MIN_LEVEL_SUPPORTED = 0;
    public float CALIBRATION_MAX_LEVEL_SUPPORTED = 0;
    public int CALIBRATION_SUB_MIN_DELAY_SUPPORTED = 0;
    public int CALIBRATION_SUB_MAX_DELAY_SUPPORTED = 0;
    public float CALIBRATION_SUB_MIN_LEVEL_SUPPORTED = 0;
    public float CALIBRATION_SUB_MAX_LEVEL_SUPPORTED = 0;
    public float CALIBRATION_LEVEL_STEP_SIZE = 0;
    public int CALIBRATION_DELAY_STEP_SIZE = 0;
    public int CALIBRATION_MIN_DURATION_SUPPORTED = 0;
    public int CALIBRATION_MAX_DURATION_SUPPORTED = 0;
    public int CALIBRATION_MIN_INTERVAL_SUPPORTED = 0;
    public int CALIBRATION_MAX_INTERVAL_SUPPORTED = 0;
    /**
     * Ten level and ten delay values, one per named channel position. reset(), resetCalibration()
     * and resetDelayAndLevel() each zero all twenty.
     */
    public float CALIBRATION_LEVEL_FRONT_LEFT = 0;
    public float CALIBRATION_LEVEL_FRONT_RIGHT = 0;
    public float CALIBRATION_LEVEL_FRONT_CENTER = 0;
    public float CALIBRATION_LEVEL_SUBWOOFER = 0;
    public float CALIBRATION_LEVEL_REAR_LEFT = 0;
    public float CALIBRATION_LEVEL_REAR_RIGHT = 0;
    public float CALIBRATION_LEVEL_SIDE_LEFT = 0;
    public float CALIBRATION_LEVEL_SIDE_RIGHT = 0;
    public float CALIBRATION_LEVEL_TOP_LEFT = 0;
    public float CALIBRATION_LEVEL_TOP_RIGHT = 0;
    public int CALIBRATION_DELAY_FRONT_LEFT = 0;
    public int CALIBRATION_DELAY_FRONT_RIGHT = 0;
    public int CALIBRATION_DELAY_FRONT_CENTER = 0;
    public int CALIBRATION_DELAY_SUBWOOFER = 0;
    public int CALIBRATION_DELAY_REAR_LEFT = 0;
    public int CALIBRATION_DELAY_REAR_RIGHT = 0;
    public int CALIBRATION_DELAY_SIDE_LEFT = 0;
    public int CALIBRATION_DELAY_SIDE_RIGHT = 0;
    public int CALIBRATION_DELAY_TOP_LEFT = 0;
    public int CALIBRATION_DELAY_TOP_RIGHT = 0;

    /**
     * Every calibration reset returns both READY flags to false. They stay false until a caller
     * sets them after new values arrive.
     */
    public boolean CALIBRATION_LEVEL_READY = false;
    public boolean CALIBRATION_DELAY_READY = false;

    public int CALIBRATION_MODE = 0;
    public int CALIBRATION_MODE_FLAG = 0;
    /**
     * The SUBSET_ counts, status and mode return to 0 in reset(), but SUBSET_ALIVE_GONE is not
     * assigned there.
     */
    public int SUBSET_NO_OF_PAIRED_SATELLITE = 0;
    public int SUBSET_NO_OF_PAIRED_SUBWOOFER = 0;
    public int SUBSET_STS_LINK_STATUS = 0;
    public int SUBSET_STATUS_MASK = 0;
    public int SUBSET_LINKING_MODE = 0;
    public boolean SUBSET_ALIVE_GONE = false;
    /**
     * reset() resets INDICATION_SUPPORTED_COUNT and empties INDICATION_SUPPORTED_LIST in place.
     * Nothing here ties the count to the list size.
     */
    public boolean INDICATION_SUPPORTED = false;
    public int INDICATION_SUPPORTED_COUNT = 0;
    public ArrayList INDICATION_SUPPORTED_LIST = new ArrayList();
    // Dolby
    public boolean DOLBY_SURROUND_UPMIXING_SUPPORT = false;
    /**
     * reset() returns each Dolby SUPPORT flag to false, including the movie, music and night
     * flags, and each STATE, VALUE and STEP int to 0. A value stepped by
     * DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP does not move while that step is still 0.
     */
    public boolean DOLBY_SURROUND_VIRTUALIZER_SUPPORT = false;
    public boolean DOLBY_CONTENT_POSTPROCESSING_SUPPORT = false;
    public boolean DOLBY_AUDIO_PROCESSING_MODE_SUPPORT = false;
    public boolean DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT = false;
    public boolean DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT = false;
    public boolean DOLBY_LEGACY_DECODING_SUPPORT = false;
    public boolean DOLBY_LOUDNESS_MANAGEMENT_SUPPORT = false;
    public boolean DOLBY_HEIGHT_CUE_FILTER_SUPPORT = false;
    public boolean DOLBY_BASS_MANAGEMENT_SUPPORT = false;
    public int DOLBY_SURROUND_UPMIXING_STATE = 0;
    public int DOLBY_SURROUND_VIRTUALIZER_STATE = 0;
    public int DOLBY_CONTENT_POSTPROCESSING_STATE = 0;
    public int DOLBY_AUDIO_PROCESSING_MODE_STATE = 0;
    public int DOLBY_DYNAMIC_RANGE_CONTROL_STATE = 0;
    public int DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE = 0;
    public int DOLBY_LEGACY_DECODING_STATE = 0;
    public int DOLBY_LOUDNESS_MANAGEMENT_STATE = 0;
    public int DOLBY_HEIGHT_CUE_FILTER_STATE = 0;
    public int DOLBY_BASS_MANAGEMENT_VALUE = 0;
    public int DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP = 0;
    public boolean DOLBY_MOVIE_SUPPORT = false;
    public boolean DOLBY_MUSIC_SUPPORT = false;
    public boolean DOLBY_NIGHT_SUPPORT = false;
    // DTS
    public int DTS_CONTROL_SUPPORT_MASK = 0;
    /**
     * reset() zeros DTS_CONTROL_SUPPORT_MASK and sets the DTS support and enable flags to false.
     * It does not assign DTS_DIALOG_NORMALIZATION_AVAILABLE (which starts true), DTS_SUPER_WIDE or
     * the three DTS_VIRTUALIZATION_CURRENT_ values.
     */
    public boolean DTS_DIALOG_NORMALIZATION_SUPPORT = false;
    public boolean DTS_DIALOG_NORMALIZATION_SUPPORT_LEVEL = false;
    public boolean DTS_DYNAMIC_RANGE_COMPRESSION = false;
    public boolean DTS_DYNAMIC_RANGE_COMPRESSION_SCALE_FACTOR = false;
    public boolean DTS_NEURAL_X = false;
    public boolean DTS_DIALOG_NORMALIZATION_ENABLE = false;
    public boolean DTS_DIALOG_NORMALIZATION_AVAILABLE = true;
    public boolean DTS_DYNAMIC_RANGE_COMPRESSION_ENABLE = false;
    public boolean DTS_NEURAL_X_ENABLE = false;
    public boolean DTS_SUPER_WIDE = false;
    public int DTS_VIRTUALIZATION_CURRENT_CONFIG = 0;
    public int DTS_VIRTUALIZATION_CURRENT_SPEAKER_MODE = 0;
    public int DTS_VIRTUALIZATION_CURRENT_HEADPHONE_MODE = 0;
    /**
     * Dialog normalization keeps level, step, min and max as ints. For example, a range with min
     * 0, max 12 and step 3 has (12 - 0) / 3 + 1 = 5 positions. After reset() all four are 0, and
     * the same integer division by a step of 0 would throw ArithmeticException.
     */
    public int DTS_DIALOG_NORMALIZATION_LEVEL = 0;
    public int DTS_DIALOG_NORMALIZATION_LEVEL_STEP = 0;
    public int DTS_DIALOG_NORMALIZATION_LEVEL_MIN = 0;
    public int DTS_DIALOG_NORMALIZATION_LEVEL_MAX = 0;
    public int DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL = 0;
    public int DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL_STEP = 0;
    /**
     * SUPER_XFI, XFI_NIGHT and POWER_ON_OFF each have an _ENABLE companion. reset() sets all six,
     * and DIRECT_MODE, to false.
     */
    public boolean SUPER_XFI_ENABLE = false;
    public boolean SUPER_XFI = false;
    public boolean XFI_NIGHT_ENABLE = false;
    public boolean XFI_NIGHT = false;
    public boolean POWER_ON_OFF_ENABLE = false;
    public boolean POWER_ON_OFF = false;
    public boolean DIRECT_MODE = false;
    // Karaoke
    public boolean KARAOKE_ECHO_LEVEL_SUPPORT = false;
    /**
     * Each of the five karaoke controls has a FORMAT, MIN_LVL, MAX_LVL and STEP_SIZE. reset()
     * zeros all of these along with the levels and sets the support flags to false, so a reset
     * object reports every range as 0 to 0.
     */
    public boolean KARAOKE_BASS_LEVEL_SUPPORT = false;
    public boolean KARAOKE_TREBLE_LEVEL_SUPPORT = false;
    public boolean KARAOKE_REVERB_PRESET_SUPPORT = false;
    public boolean KARAOKE_REVERB_LEVEL_SUPPORT = false;
    public boolean KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT = false;
    public int KARAOKE_ECHO_LEVEL = 0;
    public int KARAOKE_BASS_LEVEL = 0;
    public int KARAOKE_TREBLE_LEVEL = 0;
    public int KARAOKE_REVERB_LEVEL = 0;
    public int KARAOKE_PITCH_SHIFT_LEVEL = 0;
    public int KARAOKE_ECHO_FORMAT = 0;       //Echo
    public int KARAOKE_ECHO_MIN_LVL = 0;
    public int KARAOKE_ECHO_MAX_LVL = 0;
    public int KARAOKE_ECHO_STEP_SIZE = 0;
    public int KARAOKE_BASS_FORMAT = 0;       //Bass
    public int KARAOKE_BASS_MIN_LVL = 0;
    public int KARAOKE_BASS_MAX_LVL = 0;
    public int KARAOKE_BASS_STEP_SIZE = 0;
    public int KARAOKE_TREBLE_FORMAT = 0;     //Treble
    public int KARAOKE_TREBLE_MIN_LVL = 0;
    public int KARAOKE_TREBLE_MAX_LVL = 0;
    public int KARAOKE_TREBLE_STEP_SIZE = 0;
    public int KARAOKE_REVERB_FORMAT = 0;     //Reverb
    public int KARAOKE_REVERB_MIN_LVL = 0;
    public int KARAOKE_REVERB_MAX_LVL = 0;
    public int KARAOKE_REVERB_STEP_SIZE = 0;
    public int KARAOKE_PITCH_FORMAT = 0;      //Pitch Shift
    public int KARAOKE_PITCH_MIN_LVL = 0;
    public int KARAOKE_PITCH_MAX_LVL = 0;
    public int KARAOKE_PITCH_STEP_SIZE = 0;
    public int KARAOKE_ACTIVE_REVERB_PRESET = 0;
    /**
     * KARAOKE_REVERB_PRESET_LIST is raw and is emptied in place. KARAOKE_ACTIVE_REVERB_PRESET
     * returns to 0 and is not checked against the list.
     */
    public ArrayList KARAOKE_REVERB_PRESET_LIST = new ArrayList();
    public int ADVANCED_SUBFEATURE_SUPPORT_MASK = 0;
    /**
     * reset() empties MALCOLM_SUBFEATURE_SUPPORT_LIST and MALCOLM_COMMANDID_LIST in place under
     * their own locks. It also zeros the long MALCOLM_SUBFEATURE_SUPPORT_BITMASK and the int
     * ADVANCED_SUBFEATURE_SUPPORT_MASK.
     */
    public ArrayList MALCOLM_SUBFEATURE_SUPPORT_LIST = new ArrayList();
    public long MALCOLM_SUBFEATURE_SUPPORT_BITMASK = 0;
    public ArrayList<Integer>   MALCOLM_COMMANDID_LIST           = new ArrayList<>();
    /**
     * reset() empties SPEAKER_PRESET_SUPPORTED_LIST in place and returns
     * SPEAKER_ACTIVE_PRESET_CTRL to 0.
     */
    public ArrayList            SPEAKER_PRESET_SUPPORTED_LIST    = new ArrayList();
    public int SPEAKER_ACTIVE_PRESET_CTRL = 0;
    public String DEVICE_NAME = null;
    /**
     * DEVICE_NAME_TYPE starts at -1, but reset() sets it to 0, so a reset object and a new one
     * differ here. reset() also nulls DEVICE_NAME and replaces DEVICE_NAME_SUPPORT with a new raw
     * list.
     */
    public int DEVICE_NAME_TYPE = -1;
    public ArrayList DEVICE_NAME_SUPPORT = new ArrayList();
    /**
     * reset() restores only part of the LED state: mode, enable, on/off, profile name,
     * customization start index and four lists. NUMBER_OF_LED, the position lists,
     * LED_CURRENT_CUSTOMIZATION, the R, G, B and A field values, the speed, direction and gradient
     * values, LED_RIGHT_LEFT_MODES, the target fields, and the group start index and count all
     * keep their values.
     */
    public int NUMBER_OF_LED = 0;
    public ArrayList<Integer> LED_POSITION_INFO_MASK = new ArrayList<>();
    public ArrayList<Integer> LED_POSITION_INFO_INDEX = new ArrayList<>();
    public int LED_ENABLE = 0;
    public boolean LED_ON_OFF = false;
    public int LED_CURRENT_MODE = 0;
    public int LED_CUSTOMIZATION_START_INDEX = 0;
    public int LED_CURRENT_CUSTOMIZATION = 0;
    public ArrayList<Integer> LED_SUPPORTED_MODES = new ArrayList<>();
    public ArrayList<Integer> LED_SUPPORTED_MODE_CUSTOMIZATION = new ArrayList<>();
    public String LED_PROFILE_NAME = null;
    public int LED_R_FIELD_BITS = 0;
    public int LED_G_FIELD_BITS = 0;
    public int LED_B_FIELD_BITS = 0;
    public int LED_A_FIELD_BITS = 0;
    public int LED_SPEED_DATATYPE = 0;
    public int LED_MAX_SPEED = 0;
    public int LED_MIN_SPEED = 0;
    public int LED_SPEED_STEP = 0;
    public int LED_DIRECTION_FIELD_BITS   = 0;
    public int LED_GRADIENT_FIELD_BITS    = 0;
    public ArrayList LED_RIGHT_LEFT_MODES = new ArrayList();
    public int LED_TAGET_TYPE = 0;
    public int LED_TAGET = 0;
    public int LED_GROUP_START_INDEX = 0;
    public int NUMBER_OF_LED_GROUPS = 0;
    public ArrayList<Integer> LED_GROUP_INDEX = new ArrayList<>();
    public ArrayList<Integer> LED_CUSTOMIZATION_COLOUR_VALUE = new ArrayList<>();

    /**
     * The radio and alarm lists are declared as List, and reset() replaces each one with a new
     * ArrayList. RADIO_CURRENT_CHANNEL and ALARM_SELECTED_RADIO_CHANNEL return to 0, and
     * ALARM_MUSIC_SOURCE returns to -1.
     */
    public List<Integer> RADIO_SCANNED_CHANNEL_LIST     = new ArrayList<>();
    public List<Integer> RADIO_FAVOURITE_CHANNEL_LIST   = new ArrayList<>();
    public int RADIO_CURRENT_CHANNEL = 0;
    public List<Integer> RADIO_CURRENT_BAND_PROFILE     = new ArrayList<>();
    public List<AlarmEntryItem> ALARM_ENTRY_LIST        = new ArrayList<>();
    /**
     * ALARM_DAYS_ON_REPEAT starts, and is again after reset(), an array of length 0. Reading any
     * day, such as index 0, throws ArrayIndexOutOfBoundsException until a caller stores a filled
     * array.
     */
    public boolean[] ALARM_DAYS_ON_REPEAT               = new boolean[]{};
    public int ALARM_MUSIC_SOURCE = -1;
    public int ALARM_SELECTED_RADIO_CHANNEL = 0;
    public boolean ALARM_RADIO_MUTE                     = false;
    public boolean ALARM_12_HR_TIME_FORMAT              = false;
    public boolean ALARM_IS_RINGING                     = false;
    /**
     * IS_DEVICE_RESET starts false and reset() sets it back to false, so it does not record that
     * reset() has run.
     */
    public boolean IS_DEVICE_RESET                      = false;

    /**
     * Leaves the inherited identity fields as Device initialises them; all state comes from the
     * field initializers above.
     */
    public SbxDevice () {}
    /**
     * Copies the five identity fields from an existing Device by assignment, so object-valued ones
     * such as BLUETOOTHDEVICE are shared with the source, not duplicated. No state field is
     * copied, so the new object starts from the initializers, not from reset() values.
     */
    public SbxDevice (SbxConnectionManager.Device device) {
        this.TYPE = device.TYPE;
        this.NAME = device.NAME;
        this.FRIENDLY_NAME = device.FRIENDLY_NAME;
        this.ADDRESS = device.ADDRESS;
        this.BLUETOOTHDEVICE = device.BLUETOOTHDEVICE;
    }

    /**
     * Assigns fields one by one. Some lists are replaced with new ones, and others are cleared in
     * place while holding only that list's monitor, so reset() never holds two locks at once. The
     * resulting values differ from the initializers in a few places, such as the Bluetooth and OTT
     * mode flags, BLUETOOTH_PLAYSTATE and DEVICE_NAME_TYPE. ID, VENDOR and the inherited identity
     * fields are left untouched.
     */
    public void reset(){
        BATTERY_LEVEL = -1;
        BATTERY_CHARGING = false;
        BATTERY_LOW = false;

        MAX_PAYLOAD_SIZE = 0;
        FIRMWARE_VERSION = null;
        FIRMWARE_VERSION_DESC = null;
        SERIAL_NUMBER_STRING = null;

        FIRMWARE_VERSION_V2 = null;
        FIRMWARE_VERSION_DESC_V2 = null;
        SERIAL_NUMBER_STRING_V2 = null;

        MAC_ADDRESS = null;
        FIRMWARE_NEW = 0;
        FIRMWARE_STATE = 0;
        FIRMWARE_LAST_CHECK_DATE = 0;
        FIRMWARE_SUPPORT_LAST_CHECK = false;
        FIRMWARE_AUTO_UPDATE_SUPPORT = true;
        FIRMWARE_FLAG = 0;
        FIRMWARE_FLAG_CONSTRAINTS = 0;
        IS_NEW_FIRMWARE = true;
        FW_UPTODATE = false;
        FW_UPDATE_REMINDER = true;
        NUMBER_OF_PERIPHERAL_AVAILABLE = 0;
        PERIPHERAL_INDEX_LIST = new ArrayList<>();
        PERIPHERAL_TYPE_LIST = new ArrayList<>();
        PERIPHERAL_ITEM_LIST = new ArrayList<>();

        DISCOVERED_CONNECTED_DEVICE_LIST = new ArrayList<>();
        DISCOVERED_SUB_CONNECTED_DEVICE_LIST = new ArrayList<>();
        SUBWOOFER_CONNECTED_COUNT = 0;
        SUBWOOFER_FW_UPDATE_STATE = -1;
        SUBWOOFER_FW_UPDATE_PARAM = 0;
        SUBWOOFER_LINK_OFF = 0;
        SUBWOOFER_FIRMWARE_VERSION = null;
        SUBWOOFER_FW_ID = 0;

        ENABLE_MASTER_MUTE = false;
        ENABLE_MIC_MUTE = false;
        ENABLE_AXX = false;
        ENABLE_VXX = false;
        ENABLE_MEGAPHONE = false;
        ENABLE_BUTTON_PLAY_PAUSE = false;
        ENABLE_BUTTON_PREVIOUS_FILE = false;
        ENABLE_BUTTON_NEXT_FILE = false;
        ENABLE_BUTTON_PREVIOUS_FOLDER = false;
        ENABLE_BUTTON_NEXT_FOLDER = false;
        ENABLE_BUTTON_VOICE_RECORD = false;
        MASTER_MUTE = false;
        MIC_MUTE = false;

        ROAR = 0;
        ROAR_SUPPORT_STATE = null;
        ROAR_LIST = new ArrayList<>();
        AXX = false;
        VXX = false;
        MEGAPHONE = false;
        BUTTON_PLAY_PAUSE = false;
        BUTTON_VOICE_RECORD = false;
        VOICEFX_INDEX = 0;
        VOICEFX_PREVIEW = -1;
        MEGAPHONEFX_INDEX = 0;
        MEGAPHONEFX_PREVIEW = -1;
        MEGAPHONEFX_SHORTCUT_INDEX = -1;
        MEGAPHONE_REVERB_ENABLE = false;
        MEGAPHONE_REVERB_PARAM1 = 0;
        MEGAPHONE_REVERB_PARAM2 = 0;
        MEGAPHONE_REVERB_PARAM3 = 0;
        MEGAPHONE_BTPROFILE_UUID = 0x111E;
        MEGAPHONE_FIRMWARE_VERSION = null;

        BT_AUTO_CONNECT = false;
        VOICE_PROMPT = -1;
        VOICE_PROMPT_MODE_COUNT = 0;
        VOICE_PROMPT_LIST = new ArrayList<>();
        VOICE_PRESET_LIST = new ArrayList<>();
        AUTO_SHUTDOWN = false;
        AUTO_SLEEP = false;
        BUTTON_SUPPORT_MASK = 0;
        BUTTON_STATUS_SUPPORT_MASK = 0;
        BUTTON_STATE_MASK = 0;
        BUTTON_ENABLE_MASK = 0;
        BUTTON_SUPPORT_LIST = new ArrayList<Integer>();
        BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST = new ArrayList();
        BUTTON_XFI_SUPERWIDE_ACTIVE_OPTION = -1;
        BUTTON_NIGHT_SUPPORTED_OPTION_LIST = new ArrayList();
        BUTTON_NIGHT_ACTIVE_OPTION = -1;
        ENABLE_BUILT_IN_PRESET = false;
        ENABLE_SET_EQ_BY_VALUE = false;
        ENABLE_GET_MULTIPLE_EQ_BANDS = false;
        ENABLE_ADDITIONAL_EQ_FEATURE = false;
        FEATURE_CTRL_SUPPORTED_MASK = 0;
        FEATURE_CTRL_STATUS_MASK = 0;
        FEATURE_CTRL_SET_MASK = 0;
        FEATURE_CTRL_ENABLE_MASK = 0;
        //Audio Info(CONTROL)
        FEATURE_CTRL_INFO_MASK = 0;
        FEATURE_CTRL_AUTOSLEEP_DETAIL = 0;
        FEATURE_CTRL_AUTOSLEEP_DETAIL_AVENGER = 0;
        // Clearing in place keeps the same list object, so any code holding a reference sees it
        // empty. The lock excludes only code that also synchronizes on this list.
        synchronized (AUDIO_CONTROL_INFO) { AUDIO_CONTROL_INFO.clear(); }
        synchronized (AUDIO_CONTROL_INFO_LIST) { AUDIO_CONTROL_INFO_LIST.clear(); }

        MASTER_LEVEL = 0;
        MASTER_LEVEL_MAX = 0;
        MASTER_LEVEL_MIN = 0;
        SPEAKER_LEVEL = 0;
        SPEAKER_LEVEL_MAX = 0;
        SPEAKER_LEVEL_MIN = 0;
        SPEAKER_STEP = 0;
        SPEAKER_MUTE = false;
        SUBWOOFER_LEVEL = 0;
        SUBWOOFER_LEVEL_MAX = 0;
        SUBWOOFER_LEVEL_MIN = 0;
        SUBWOOFER_STEP = 0;
        HEADPHONE_LEVEL = 0;
        HEADPHONE_LEVEL_MAX = 30;
        HEADPHONE_LEVEL_MIN = 0;
        HEADPHONE_STEP = 0;
        HEADPHONE_MUTE = false;
        MIC_INPUT_LEVEL = 0;
        MIC_INPUT_LEVEL_MAX = 30;
        MIC_INPUT_LEVEL_MIN = 0;
        MIC_INPUT_STEP = 0;
        MIC_INPUT_MUTE = false;
        ACTIVE_DEVICE_MODE = -1;
        ACTIVE_DEVICE_MODE_INDEX = -1;
        DEVICE_MODE_LIST_MASK = 0;
        ACTIVE_LIBRE_MODE = -1;
        WIFI_SSID = null;
        WIFI_PASSWORD = null;
        WIFI_SECURITY = 0;
        WIFI_ACTIVE_TYPE = 0;
        synchronized (WIFI_SAVED_NETWORK) { WIFI_SAVED_NETWORK.clear(); }
        synchronized (WIFI_ADVANCE_SUPPORT_NETWORK_ID) { WIFI_ADVANCE_SUPPORT_NETWORK_ID.clear(); }
        STATIC_IP_ADDRESS_MAIN = null;
        STATIC_IP_ADDRESS_OTT = null;
        WIFI_STATIC_IP_GATEWAY = null;
        WIFI_STATIC_IP_PREFIX_LENGTH = 0;
        WIFI_STATIC_IP_DNS1 = null;
        WIFI_STATIC_IP_DNS2 = null;
        WIFI_STATIC_IP_ASSIGNMENT = null;
        WIFI_CONNECTION_STATE = 0;

        ENABLE_DEVICE_MODE_BLUETOOTH = true;
        ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK = false;
        ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK = false;
        ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK = false;
        ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK = false;
        ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK = false;
        ENABLE_DEVICE_MODE_USB_1_PLAYBACK = false;
        ENABLE_DEVICE_MODE_USB_2_PLAYBACK = false;
        ENABLE_DEVICE_MODE_USB_RECORD_PLAYBACK = false;
        ENABLE_DEVICE_MODE_AUX_PLAYBACK = false;
        ENABLE_DEVICE_MODE_HDMI_1_PLAYBACK = false;
        ENABLE_DEVICE_MODE_HDMI_2_PLAYBACK = false;
        ENABLE_DEVICE_MODE_HDMI_3_PLAYBACK = false;
        ENABLE_DEVICE_MODE_HDMI_4_PLAYBACK = false;
        ENABLE_DEVICE_MODE_RCA_PLAYBACK = false;
        ENABLE_DEVICE_MODE_OPTICAL_1_PLAYBACK = false;
        ENABLE_DEVICE_MODE_OPTICAL_2_PLAYBACK = false;
        ENABLE_DEVICE_MODE_OTT_PLAYBACK = false;
        ENABLE_DEVICE_MODE_HDMI_ARC_PLAYBACK = false;
        ENABLE_DEVICE_MODE_WIFI_PLAYBACK = false;
        ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK = false;
        ENABLE_DEVICE_MODE_MASS_STORAGE = false;
        ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK = false;
        ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK = false;
        ENABLE_DEVICE_MODE_MUSICCALL = false;
        ENABLE_OUTPUT_SPEAKER = false;
        ENABLE_OUTPUT_BT_HEADPHONE = false;
        ENABLE_OUTPUT_RCA_OUT = false;
        ACTIVE_OUTPUT_SOURCE_MASK = 0;

        SWAPABLE_DEVICE_MODE_LIST = new ArrayList();
        SUPPORTED_DEVICE_MODE_LIST = new ArrayList();
        DEVICE_MODE_CUSTOM_NAME = new ArrayList();
        DEVICE_MODE_SET_CUSTOM_SUPPORT = new ArrayList();
        DEVICE_MODE_GET_CUSTOM_SUPPORT = new ArrayList();
        DEVICE_MODE_CUSTOM_LENGTH = new ArrayList();
        SWAPABLE_DEVICE_MODE_TOTAL_INSTANCE = 0;
        ALL_DEVICE_MODE_TOTAL_INSTANCE = 0;

        DEVICE_MODE_CUSTOM_NAME_BLUETOOTH = null;
        DEVICE_MODE_CUSTOM_NAME_SDCARD_1_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_SDCARD_2_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_SDCARD_3_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_SDCARD_4_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_USB_1_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_USB_2_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK = null;
        DEVICE_MODE_READY = true;
        DEVICE_DETACHMENT_SD1 = false;
        DEVICE_DETACHMENT_SD2 = false;
        DEVICE_DETACHMENT_SD3 = false;
        DEVICE_DETACHMENT_SD4 = false;
        DEVICE_DETACHMENT_USB1 = false;
        DEVICE_DETACHMENT_USB2 = false;

        BLUETOOTH_PLAYSTATE = -1;
        BLUETOOTH_FILE_DURATION = 0;
        BLUETOOTH_MIMETYPE = null;
        BLUETOOTH_TITLE = null;
        BLUETOOTH_ARTIST = "";
        BLUETOOTH_ALBUM = null;
        BLUETOOTH_GENRE = null;
        BLUETOOTH_ALBUM_ART = null;

        SDCARD_PLAYSTATE = -1;
        SDCARD_RECORD_STATE = -1;
        SDCARD_PLAYBACK_FOLDER_NAME = null;
        SDCARD_PLAYBACK_FILE_NAME = null;
        SDCARD_PLAYBACK_MIMETYPE = null;
        SDCARD_PLAYBACK_TITLE = null;
        SDCARD_PLAYBACK_ARTIST = null;
        SDCARD_PLAYBACK_ALBUM = null;
        SDCARD_PLAYBACK_GENRE = null;
        SDCARD_PLAYBACK_ID = 0;
        SDCARD_PLAYBACK_ALBUMART = 0;
        SDCARD_PLAYBACK_URL = null;

        SDCARD_RECORD_PLAYBACK_FOLDER_NAME = null;
        SDCARD_RECORD_PLAYBACK_FILE_NAME = null;
        SDCARD_PLAYBACK_ELAPSE_TIME = 0;
        SDCARD_PLAYBACK_DURATION_TIME = 0;
        SDCARD_RECORD_PLAYBACK_ELAPSE_TIME = 0;
        SDCARD_RECORD_ELAPSE_TIME = 0;
        SDCARD_RECORD_DURATION_TIME = 0;
        SDCARD_RECORD_REMAINING_TIME = 0;
        SDCARD_PLAYBACK_MODE = -1;
        SDCARD_SHUFFLE_MODE = -1;
        SDCARD_MEMORY_SPACE_USED = 0;
        SDCARD_MEMORY_SPACE_FREE = 0;

        USB_PLAYSTATE = -1;
        USB_RECORD_STATE = -1;
        USB_PLAYBACK_FOLDER_NAME = null;
        USB_PLAYBACK_FILE_NAME = null;
        USB_PLAYBACK_MIMETYPE = null;
        USB_PLAYBACK_TITLE = null;
        USB_PLAYBACK_ARTIST = null;
        USB_PLAYBACK_ALBUM = null;
        USB_PLAYBACK_GENRE = null;
        USB_PLAYBACK_ID = 0;
        USB_PLAYBACK_ALBUMART = 0;
        USB_PLAYBACK_URL = null;

        USB_RECORD_PLAYBACK_FOLDER_NAME = null;
        USB_RECORD_PLAYBACK_FILE_NAME = null;
        USB_PLAYBACK_ELAPSE_TIME = 0;
        USB_PLAYBACK_DURATION_TIME = 0;
        USB_RECORD_PLAYBACK_ELAPSE_TIME = 0;
        USB_RECORD_ELAPSE_TIME = 0;
        USB_RECORD_DURATION_TIME = 0;
        USB_RECORD_REMAINING_TIME = 0;
        USB_PLAYBACK_MODE = -1;
        USB_SHUFFLE_MODE = -1;
        USB_MEMORY_SPACE_USED = 0;
        USB_MEMORY_SPACE_FREE = 0;
        SPOTIFY_PLAYBACK_SUPPORT = false;
        SPOTIFY_PLAYBACK = false;
        SPOTIFY_PRESET_EMPTY_MASK = 0;
        SPOTIFY_PRESET_NUM = 0;
        SPOTIFY_PRESET_STREAMING_STATE = false;
        synchronized (DATASTORE_SUPPORTED_ID) { DATASTORE_SUPPORTED_ID.clear(); }
        DATASTORE_DISTANCE_MAIN = -1;
        DATASTORE_DISTANCE_SUB = -999;
        DATASTORE_DISTANCE_UNIT = -999;
        AUX_PLAYSTATE = 2;
        synchronized (MUSIC_PLAYLIST) { MUSIC_PLAYLIST.clear(); }
        synchronized (MUSIC_PLAYLIST_BACKUP) { MUSIC_PLAYLIST_BACKUP.clear(); }
        synchronized (MUSIC_FOLDER) { MUSIC_FOLDER.clear(); }
        MUSIC_PLAYLIST_PLAYPOSITION = 0;
        MUSIC_PLAYLIST_LOADPOSITION = -1;
        MUSIC_FOLDER_NUM = -1;
        MUSIC_FOLDER_LEVEL = -1;
        MUSIC_FOLDER_SCROLL_COUNTER = 0;
        MUSIC_FOLDER_CURRENT_SCROLL_LVL = 0;
        // Both lists are static, so this empties them for every SbxDevice, not just this one.
        synchronized (MUSIC_FOLDER_LIST) { MUSIC_FOLDER_LIST.clear(); }
        synchronized (MUSIC_FOLDER_ENTRY) { MUSIC_FOLDER_ENTRY.clear(); }
        synchronized (SPEAKER_ADDONS_LIST) { SPEAKER_ADDONS_LIST.clear(); }
        SPEAKER_ADDONS_SPACE_TOTAL = 0;
        SPEAKER_ADDONS_SPACE_USED = 0;
        SPEAKER_ADDONS_ACTIVE_ID = 0;
        SPEAKER_ADDONS_STATUS_MASK = 0;

        sIsFirstTimeConnect = true;
        sIsDeviceDirty = true;
        sIsProfileDirty = true                      ;
        EQGAINS                                     = new float[SoundProfileEffectData.NUM_OF_BANDS];
        EQPRESETINDEX                               = 0;
        EQ_ENABLED                                  = false;
        SVM_ENABLE                                  = false;
        SVM_PLUS_MODE                               = 2;
        SVM_MODE_STRENGTH                           = 0;
        DIALOG_PLUS_ENABLE                          = false;
        DIALOG_PLUS_MODE                            = 0;
        DIALOG_PLUS_STRENGTH                        = 0;
        CMSS_ENABLE                                 = false;
        CMSS_MODE                                   = 0;
        CMSS_IMMERSION                              = 0;
        LIGHTING_ENABLED                            = false;
        synchronized (MALCOLM_SUPPORTED_PROFILE_INFO_LIST) { MALCOLM_SUPPORTED_PROFILE_INFO_LIST.clear(); }
        synchronized (MALCOLM_PROFILE_INFO_DETAIL_LIST) { MALCOLM_PROFILE_INFO_DETAIL_LIST.clear(); }
        CALIBRATION_CHANNEL_MASK                    = 0;
        CALIBRATION_NO_OF_SUPPORTED_CHANNEL         = 0;

        CALIBRATION_DELAY_SUPPORT                   = false;
        CALIBRATION_LEVEL_SUPPORT                   = false;
        CALIBRATION_CHANNEL_SUPPORT                 = false;
        CALIBRATION_DURATION_SUPPORT                = false;
        CALIBRATION_INTERVAL_SUPPORT                = false;
        CALIBRATION_MIN_DELAY_SUPPORTED             = 0;
        CALIBRATION_MAX_DELAY_SUPPORTED             = 0;
        CALIBRATION_MIN_LEVEL_SUPPORTED             = 0;
        CALIBRATION_MAX_LEVEL_SUPPORTED             = 0;
        CALIBRATION_MIN_DURATION_SUPPORTED          = 0;
        CALIBRATION_MAX_DURATION_SUPPORTED          = 0;
        CALIBRATION_MIN_INTERVAL_SUPPORTED          = 0;
        CALIBRATION_MAX_INTERVAL_SUPPORTED          = 0;
        CALIBRATION_SUB_MIN_DELAY_SUPPORTED         = 0;
        CALIBRATION_SUB_MAX_DELAY_SUPPORTED         = 0;
        CALIBRATION_SUB_MIN_LEVEL_SUPPORTED         = 0;
        CALIBRATION_SUB_MAX_LEVEL_SUPPORTED         = 0;
        CALIBRATION_LEVEL_STEP_SIZE                 = 0;
        CALIBRATION_DELAY_STEP_SIZE                 = 0;
        CALIBRATION_LEVEL_FRONT_LEFT                = 0;
        CALIBRATION_LEVEL_FRONT_RIGHT               = 0;
        CALIBRATION_LEVEL_FRONT_CENTER              = 0;
        CALIBRATION_LEVEL_SUBWOOFER                 = 0;
        CALIBRATION_LEVEL_REAR_LEFT                 = 0;
        CALIBRATION_LEVEL_REAR_RIGHT                = 0;
        CALIBRATION_LEVEL_SIDE_LEFT                 = 0;
        CALIBRATION_LEVEL_SIDE_RIGHT                = 0;
        CALIBRATION_LEVEL_TOP_LEFT                  = 0;
        CALIBRATION_LEVEL_TOP_RIGHT                 = 0;
        CALIBRATION_DELAY_FRONT_LEFT                = 0;
        CALIBRATION_DELAY_FRONT_RIGHT               = 0;
        CALIBRATION_DELAY_FRONT_CENTER              = 0;
        CALIBRATION_DELAY_SUBWOOFER                 = 0;
        CALIBRATION_DELAY_REAR_LEFT                 = 0;
        CALIBRATION_DELAY_REAR_RIGHT                = 0;
        CALIBRATION_DELAY_SIDE_LEFT                 = 0;
        CALIBRATION_DELAY_SIDE_RIGHT                = 0;
        CALIBRATION_DELAY_TOP_LEFT                  = 0;
        CALIBRATION_DELAY_TOP_RIGHT                 = 0;
        CALIBRATION_LEVEL_READY                     = false;
        CALIBRATION_DELAY_READY                     = false;
        CALIBRATION_MODE                            = 0;
        CALIBRATION_MODE_FLAG                       = 0;
        synchronized (CALIBRATION_LEVEL) { CALIBRATION_LEVEL.clear(); }
        synchronized (CALIBRATION_DELAY) { CALIBRATION_DELAY.clear(); }
        synchronized (CALIBRATION_LIST_OF_SUPPORTED_ID) { CALIBRATION_LIST_OF_SUPPORTED_ID.clear(); }
        SUBSET_NO_OF_PAIRED_SATELLITE               = 0;
        SUBSET_NO_OF_PAIRED_SUBWOOFER               = 0;
        SUBSET_STS_LINK_STATUS                      = 0;
        SUBSET_STATUS_MASK                          = 0;
        SUBSET_LINKING_MODE                         = 0;
        INDICATION_SUPPORTED                        = false;
        INDICATION_SUPPORTED_COUNT                  = 0;
        synchronized (INDICATION_SUPPORTED_LIST) { INDICATION_SUPPORTED_LIST.clear(); }
        // Dolby
        DOLBY_SURROUND_UPMIXING_SUPPORT             = false;
        DOLBY_SURROUND_VIRTUALIZER_SUPPORT          = false;
        DOLBY_CONTENT_POSTPROCESSING_SUPPORT        = false;
        DOLBY_AUDIO_PROCESSING_MODE_SUPPORT         = false;
        DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT         = false;
        DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT = false;
        DOLBY_LEGACY_DECODING_SUPPORT               = false;
        DOLBY_LOUDNESS_MANAGEMENT_SUPPORT           = false;
        DOLBY_HEIGHT_CUE_FILTER_SUPPORT             = false;
        DOLBY_BASS_MANAGEMENT_SUPPORT               = false;
        DOLBY_MOVIE_SUPPORT                         = false;
        DOLBY_MUSIC_SUPPORT                         = false;
        DOLBY_NIGHT_SUPPORT                         = false;
        DOLBY_SURROUND_UPMIXING_STATE               = 0;
        DOLBY_SURROUND_VIRTUALIZER_STATE            = 0;
        DOLBY_CONTENT_POSTPROCESSING_STATE          = 0;
        DOLBY_AUDIO_PROCESSING_MODE_STATE           = 0;
        DOLBY_DYNAMIC_RANGE_CONTROL_STATE           = 0;
        DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE = 0;
        DOLBY_LEGACY_DECODING_STATE                 = 0;
        DOLBY_LOUDNESS_MANAGEMENT_STATE             = 0;
        DOLBY_HEIGHT_CUE_FILTER_STATE               = 0;
        DOLBY_BASS_MANAGEMENT_VALUE                 = 0;
        DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP = 0;
        // DTS
        DTS_CONTROL_SUPPORT_MASK                    = 0;
        DTS_DIALOG_NORMALIZATION_SUPPORT            = false;
        DTS_DIALOG_NORMALIZATION_SUPPORT_LEVEL      = false;
        DTS_DYNAMIC_RANGE_COMPRESSION               = false;
        DTS_DYNAMIC_RANGE_COMPRESSION_SCALE_FACTOR  = false;
        DTS_NEURAL_X                                = false;
        DTS_DIALOG_NORMALIZATION_ENABLE             = false;
        DTS_DYNAMIC_RANGE_COMPRESSION_ENABLE        = false;
        DTS_NEURAL_X_ENABLE                         = false;
        DTS_DIALOG_NORMALIZATION_LEVEL              = 0;
        DTS_DIALOG_NORMALIZATION_LEVEL_STEP         = 0;
        DTS_DIALOG_NORMALIZATION_LEVEL_MIN          = 0;
        DTS_DIALOG_NORMALIZATION_LEVEL_MAX          = 0;
        DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL = 0;
        DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL_STEP = 0;
        SUPER_XFI_ENABLE                            = false;
        SUPER_XFI                                   = false;
        XFI_NIGHT_ENABLE                            = false;
        XFI_NIGHT                                   = false;
        POWER_ON_OFF_ENABLE                         = false;
        POWER_ON_OFF                                = false;
        DIRECT_MODE                                 = false;

        KARAOKE_ECHO_LEVEL_SUPPORT                  = false;
        KARAOKE_BASS_LEVEL_SUPPORT                  = false;
        KARAOKE_TREBLE_LEVEL_SUPPORT                = false;
        KARAOKE_REVERB_PRESET_SUPPORT               = false;
        KARAOKE_REVERB_LEVEL_SUPPORT                = false;
        KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT           = false;
        KARAOKE_ECHO_LEVEL                          = 0;
        KARAOKE_BASS_LEVEL                          = 0;
        KARAOKE_TREBLE_LEVEL                        = 0;
        KARAOKE_REVERB_LEVEL                        = 0;
        KARAOKE_PITCH_SHIFT_LEVEL                   = 0;
        KARAOKE_ECHO_FORMAT                         = 0;
        KARAOKE_ECHO_MIN_LVL                        = 0;
        KARAOKE_ECHO_MAX_LVL                        = 0;
        KARAOKE_ECHO_STEP_SIZE                      = 0;
        KARAOKE_BASS_FORMAT                         = 0;
        KARAOKE_BASS_MIN_LVL                        = 0;
        KARAOKE_BASS_MAX_LVL                        = 0;
        KARAOKE_BASS_STEP_SIZE                      = 0;
        KARAOKE_TREBLE_FORMAT                       = 0;
        KARAOKE_TREBLE_MIN_LVL                      = 0;
        KARAOKE_TREBLE_MAX_LVL                      = 0;
        KARAOKE_TREBLE_STEP_SIZE                    = 0;
        KARAOKE_REVERB_FORMAT                       = 0;
        KARAOKE_REVERB_MIN_LVL                      = 0;
        KARAOKE_REVERB_MAX_LVL                      = 0;
        KARAOKE_REVERB_STEP_SIZE                    = 0;
        KARAOKE_PITCH_FORMAT                        = 0;
        KARAOKE_PITCH_MIN_LVL                       = 0;
        KARAOKE_PITCH_MAX_LVL                       = 0;
        KARAOKE_PITCH_STEP_SIZE                     = 0;
        KARAOKE_ACTIVE_REVERB_PRESET                = 0;
        synchronized (KARAOKE_REVERB_PRESET_LIST) { KARAOKE_REVERB_PRESET_LIST.clear(); }
        ADVANCED_SUBFEATURE_SUPPORT_MASK            = 0;
        synchronized (MALCOLM_SUBFEATURE_SUPPORT_LIST) {MALCOLM_SUBFEATURE_SUPPORT_LIST.clear(); }
        synchronized (MALCOLM_COMMANDID_LIST) { MALCOLM_COMMANDID_LIST.clear(); }
        MALCOLM_SUBFEATURE_SUPPORT_BITMASK          = 0;
        ENABLE_SUPER_WIDE                           = false;
        SUPER_WIDE                                  = false;
        ENABLE_XFI                                  = false;
        XFI                                         = false;
        DOLBY_ENABLE                                = false;
        DOLBY                                       = false;
        ENABLE_XFI_SUPER_WIDE                       = true;
        XFI_SUPER_WIDE                              = false;
        ENABLE_NIGHT_MODE                           = false;
        LAST_CUSTOM_EQ                              = new float[10];
        NIGHT_MODE                                  = false;
        MALCOLM_ACTIVE_PROFILE_INDEX                = -1;
        synchronized (SPEAKER_PRESET_SUPPORTED_LIST) { SPEAKER_PRESET_SUPPORTED_LIST.clear(); }
        SPEAKER_ACTIVE_PRESET_CTRL                  = 0;
        DEVICE_NAME                                 = null;
        DEVICE_NAME_TYPE                            = 0;
        DEVICE_NAME_SUPPORT                         = new ArrayList();
        // Reset LED
        LED_CURRENT_MODE                            = 0;
        LED_ENABLE                                  = 0;
        LED_ON_OFF                                  = false;
        LED_PROFILE_NAME                            = null;
        LED_SUPPORTED_MODES                         = new ArrayList<>();
        LED_GROUP_INDEX                             = new ArrayList<>();
        LED_CUSTOMIZATION_COLOUR_VALUE              = new ArrayList<>();
        LED_SUPPORTED_MODE_CUSTOMIZATION            = new ArrayList<>();
        LED_CUSTOMIZATION_START_INDEX               = 0;
        RADIO_SCANNED_CHANNEL_LIST                  = new ArrayList<>();
        RADIO_FAVOURITE_CHANNEL_LIST                = new ArrayList<>();
        RADIO_CURRENT_CHANNEL                       = 0;
        RADIO_CURRENT_BAND_PROFILE                  = new ArrayList<>();
        ALARM_ENTRY_LIST                            = new ArrayList<>();
        ALARM_DAYS_ON_REPEAT                        = new boolean[]{};
        ALARM_MUSIC_SOURCE                          = -1;
        ALARM_SELECTED_RADIO_CHANNEL                = 0;
        ALARM_RADIO_MUTE                            = false;
        ALARM_IS_RINGING                            = false;
        IS_DEVICE_RESET                             = false;
        ALARM_12_HR_TIME_FORMAT                     = false;
    }

    /**
     * Clears calibration support flags, main limits, per-channel values, ready flags, mode and the
     * three calibration lists. It keeps the four subwoofer limits and both step sizes, and it
     * touches no field outside calibration.
     */
    public void resetCalibration(){
        CALIBRATION_CHANNEL_MASK                    = 0;
        CALIBRATION_NO_OF_SUPPORTED_CHANNEL         = 0;
        CALIBRATION_DELAY_SUPPORT                   = false;
        CALIBRATION_LEVEL_SUPPORT                   = false;
        CALIBRATION_CHANNEL_SUPPORT                 = false;
        CALIBRATION_DURATION_SUPPORT                = false;
        CALIBRATION_INTERVAL_SUPPORT                = false;
        CALIBRATION_MIN_DELAY_SUPPORTED             = 0;
        CALIBRATION_MAX_DELAY_SUPPORTED             = 0;
        CALIBRATION_MIN_LEVEL_SUPPORTED             = 0;
        CALIBRATION_MAX_LEVEL_SUPPORTED             = 0;
        CALIBRATION_MIN_DURATION_SUPPORTED          = 0;
        CALIBRATION_MAX_DURATION_SUPPORTED          = 0;
        CALIBRATION_MIN_INTERVAL_SUPPORTED          = 0;
        CALIBRATION_MAX_INTERVAL_SUPPORTED          = 0;
        CALIBRATION_LEVEL_FRONT_LEFT                = 0;
        CALIBRATION_LEVEL_FRONT_RIGHT               = 0;
        CALIBRATION_LEVEL_FRONT_CENTER              = 0;
        CALIBRATION_LEVEL_SUBWOOFER                 = 0;
        CALIBRATION_LEVEL_REAR_LEFT                 = 0;
        CALIBRATION_LEVEL_REAR_RIGHT                = 0;
        CALIBRATION_LEVEL_SIDE_LEFT                 = 0;
        CALIBRATION_LEVEL_SIDE_RIGHT                = 0;
        CALIBRATION_LEVEL_TOP_LEFT                  = 0;
        CALIBRATION_LEVEL_TOP_RIGHT                 = 0;
        CALIBRATION_DELAY_FRONT_LEFT                = 0;
        CALIBRATION_DELAY_FRONT_RIGHT               = 0;
        CALIBRATION_DELAY_FRONT_CENTER              = 0;
        CALIBRATION_DELAY_SUBWOOFER                 = 0;
        CALIBRATION_DELAY_REAR_LEFT                 = 0;
        CALIBRATION_DELAY_REAR_RIGHT                = 0;
        CALIBRATION_DELAY_SIDE_LEFT                 = 0;
        CALIBRATION_DELAY_SIDE_RIGHT                = 0;
        CALIBRATION_DELAY_TOP_LEFT                  = 0;
        CALIBRATION_DELAY_TOP_RIGHT                 = 0;
        CALIBRATION_LEVEL_READY                     = false;
        CALIBRATION_DELAY_READY                     = false;
        CALIBRATION_MODE                            = 0;
        CALIBRATION_MODE_FLAG                       = 0;
        synchronized (CALIBRATION_LEVEL) { CALIBRATION_LEVEL.clear(); }
        synchronized (CALIBRATION_DELAY) { CALIBRATION_DELAY.clear(); }
        synchronized (CALIBRATION_LIST_OF_SUPPORTED_ID) { CALIBRATION_LIST_OF_SUPPORTED_ID.clear(); }

    }

    /**
     * Narrower than resetCalibration(): it zeros the twenty per-channel values, the ready flags,
     * mode and mode flag, and empties the level and delay lists. The channel mask, support flags,
     * all limits and the supported-ID list stay as last stored.
     */
    public void resetDelayAndLevel()
    {
        CALIBRATION_LEVEL_FRONT_LEFT                = 0;
        CALIBRATION_LEVEL_FRONT_RIGHT               = 0;
        CALIBRATION_LEVEL_FRONT_CENTER              = 0;
        CALIBRATION_LEVEL_SUBWOOFER                 = 0;
        CALIBRATION_LEVEL_REAR_LEFT                 = 0;
        CALIBRATION_LEVEL_REAR_RIGHT                = 0;
        CALIBRATION_LEVEL_SIDE_LEFT                 = 0;
        CALIBRATION_LEVEL_SIDE_RIGHT                = 0;
        CALIBRATION_LEVEL_TOP_LEFT                  = 0;
        CALIBRATION_LEVEL_TOP_RIGHT                 = 0;
        CALIBRATION_DELAY_FRONT_LEFT                = 0;
        CALIBRATION_DELAY_FRONT_RIGHT               = 0;
        CALIBRATION_DELAY_FRONT_CENTER              = 0;
        CALIBRATION_DELAY_SUBWOOFER                 = 0;
        CALIBRATION_DELAY_REAR_LEFT                 = 0;
        CALIBRATION_DELAY_REAR_RIGHT                = 0;
        CALIBRATION_DELAY_SIDE_LEFT                 = 0;
        CALIBRATION_DELAY_SIDE_RIGHT                = 0;
        CALIBRATION_DELAY_TOP_LEFT                  = 0;
        CALIBRATION_DELAY_TOP_RIGHT                 = 0;
        CALIBRATION_LEVEL_READY                     = false;
        CALIBRATION_DELAY_READY                     = false;
        CALIBRATION_MODE                            = 0;
        CALIBRATION_MODE_FLAG                       = 0;
        synchronized (CALIBRATION_LEVEL) { CALIBRATION_LEVEL.clear(); }
        synchronized (CALIBRATION_DELAY) { CALIBRATION_DELAY.clear(); }


    }

    /**
     * Sets USB playback and record fields to the same values reset() uses, except
     * USB_PLAYBACK_ALBUMART, which it leaves unchanged. It touches no mode flag, detachment flag
     * or playlist.
     */
    public void resetUSB()
    {
        USB_PLAYSTATE                               = -1;
        USB_RECORD_STATE                            = -1;
        USB_PLAYBACK_FOLDER_NAME                    = null;
        USB_PLAYBACK_FILE_NAME                      = null;
        USB_PLAYBACK_URL                            = null;
        USB_PLAYBACK_MIMETYPE                       = null;
        USB_PLAYBACK_TITLE                          = null;
        USB_PLAYBACK_ARTIST                         = null;
        USB_PLAYBACK_ALBUM                          = null;
        USB_PLAYBACK_GENRE                          = null;
        USB_PLAYBACK_ID                             = 0;
        USB_RECORD_PLAYBACK_FOLDER_NAME             = null;
        USB_RECORD_PLAYBACK_FILE_NAME               = null;
        USB_PLAYBACK_ELAPSE_TIME                    = 0;
        USB_PLAYBACK_DURATION_TIME                  = 0;
        USB_RECORD_PLAYBACK_ELAPSE_TIME             = 0;
        USB_RECORD_ELAPSE_TIME                      = 0;
        USB_RECORD_DURATION_TIME                    = 0;
        USB_RECORD_REMAINING_TIME                   = 0;
        USB_PLAYBACK_MODE                           = -1;
        USB_SHUFFLE_MODE                            = -1;
        USB_MEMORY_SPACE_USED                       = 0;
        USB_MEMORY_SPACE_FREE                       = 0;
    }

    /**
     * The SD card counterpart of resetUSB(), with the same fields and values. It likewise leaves
     * SDCARD_PLAYBACK_ALBUMART, the detachment flags and the mode flags unchanged.
     */
    public void resetSDCARD()
    {
        SDCARD_PLAYSTATE                               = -1;
        SDCARD_RECORD_STATE                            = -1;
        SDCARD_PLAYBACK_FOLDER_NAME                    = null;
        SDCARD_PLAYBACK_FILE_NAME                      = null;
        SDCARD_PLAYBACK_URL                            = null;
        SDCARD_PLAYBACK_MIMETYPE                       = null;
        SDCARD_PLAYBACK_TITLE                          = null;
        SDCARD_PLAYBACK_ARTIST                         = null;
        SDCARD_PLAYBACK_ALBUM                          = null;
        SDCARD_PLAYBACK_GENRE                          = null;
        SDCARD_PLAYBACK_ID                             = 0;

        SDCARD_RECORD_PLAYBACK_FOLDER_NAME             = null;
        SDCARD_RECORD_PLAYBACK_FILE_NAME               = null;
        SDCARD_PLAYBACK_ELAPSE_TIME                    = 0;
        SDCARD_PLAYBACK_DURATION_TIME                  = 0;
        SDCARD_RECORD_PLAYBACK_ELAPSE_TIME             = 0;
        SDCARD_RECORD_ELAPSE_TIME                      = 0;
        SDCARD_RECORD_DURATION_TIME                    = 0;
        SDCARD_RECORD_REMAINING_TIME                   = 0;
        SDCARD_PLAYBACK_MODE                           = -1;
        SDCARD_SHUFFLE_MODE                            = -1;
        SDCARD_MEMORY_SPACE_USED                       = 0;
        SDCARD_MEMORY_SPACE_FREE                       = 0;

    }

    /**
     * Resets only the record state, elapsed time and duration. SDCARD_RECORD_REMAINING_TIME and
     * the record-playback names and times keep their values.
     */
    public void resetSDRecord()
    {
        SDCARD_RECORD_STATE                            = -1;
        SDCARD_RECORD_ELAPSE_TIME                      = 0;
        SDCARD_RECORD_DURATION_TIME                    = 0;
    }

    /**
     * The USB counterpart of resetSDRecord(): the same three fields, with
     * USB_RECORD_REMAINING_TIME likewise left unchanged.
     */
    public void resetUSBRecord()
    {
        USB_RECORD_STATE                            = -1;
        USB_RECORD_ELAPSE_TIME                      = 0;
        USB_RECORD_DURATION_TIME                    = 0;
    }

    /**
     * Assigns exactly the playlist and folder fields that reset() does, with the same values. That
     * includes emptying the two static folder lists for every instance, taking one list's lock at
     * a time.
     */
    public void resetMusicPlaylist()
    {
        synchronized (MUSIC_PLAYLIST) { MUSIC_PLAYLIST.clear(); }
        synchronized (MUSIC_PLAYLIST_BACKUP) { MUSIC_PLAYLIST_BACKUP.clear(); }
        MUSIC_PLAYLIST_PLAYPOSITION                 = 0;
        MUSIC_PLAYLIST_LOADPOSITION                 = -1;
        MUSIC_FOLDER_LEVEL                          = -1;
        synchronized (MUSIC_FOLDER_LIST) { MUSIC_FOLDER_LIST.clear(); }
        synchronized (MUSIC_FOLDER_ENTRY) { MUSIC_FOLDER_ENTRY.clear(); }
        synchronized (MUSIC_FOLDER) { MUSIC_FOLDER.clear(); }
        MUSIC_FOLDER_NUM                            = -1;
        MUSIC_FOLDER_SCROLL_COUNTER                 = 0;
        MUSIC_FOLDER_CURRENT_SCROLL_LVL             = 0;
    }

    /**
     * Sets EQ gains, preset index, the EQ and lighting flags and the SVM, dialog and CMSS values
     * to what reset() uses, with SVM_PLUS_MODE back to 2. The Malcolm profile lists, the active
     * profile index and flags such as XFI stay unchanged.
     */
    public void resetMalcolm()
    {
        EQGAINS                                     = new float[SoundProfileEffectData.NUM_OF_BANDS];
        EQPRESETINDEX                               = 0;
        EQ_ENABLED                                  = false;
        LIGHTING_ENABLED                            = false;
        SVM_ENABLE                                  = false;
        SVM_PLUS_MODE                               = 2;
        SVM_MODE_STRENGTH                           = 0;
        DIALOG_PLUS_ENABLE                          = false;
        DIALOG_PLUS_MODE                            = 0;
        DIALOG_PLUS_STRENGTH                        = 0;
        CMSS_ENABLE                                 = false;
        CMSS_MODE                                   = 0;
        CMSS_IMMERSION                              = 0;
    }

    /**
     * Uses the same Bluetooth values as reset(): play state -1, duration 0 and album art null.
     * Mime type, title, album and genre become null, while BLUETOOTH_ARTIST becomes "".
     */
    public void resetBluetooth()
    {
        BLUETOOTH_PLAYSTATE = -1;
        BLUETOOTH_FILE_DURATION = 0;
        BLUETOOTH_MIMETYPE = null;
        BLUETOOTH_TITLE = null;
        BLUETOOTH_ARTIST = "";
        BLUETOOTH_ALBUM = null;
        BLUETOOTH_GENRE = null;
        BLUETOOTH_ALBUM_ART = null;
    }
    /**
     * Nulls only the eighteen per-mode custom name strings. The DEVICE_MODE_CUSTOM_NAME list, its
     * support and length lists and the mode flags are renewed only by reset().
     */
    public void resetCustomName()
    {
        DEVICE_MODE_CUSTOM_NAME_BLUETOOTH = null;
        DEVICE_MODE_CUSTOM_NAME_SDCARD_1_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_SDCARD_2_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_SDCARD_3_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_SDCARD_4_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_USB_1_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_USB_2_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK = null;
        DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK = null;

    }

}
