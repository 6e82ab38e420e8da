/*
 * Persists the app's settings in two Android SharedPreferences files through static getter and
 * setter pairs that all lock on this class. The main file holds device, screen, firmware-reminder,
 * custom-EQ, colour and account data. The sync file holds sound settings, and each write there
 * also stamps sync_timestamp with the current time. Many main-file getters first read a stored
 * version number whose default is the current one; if a different number is stored, they clear the
 * whole main file and return a fallback. Lists and arrays are flattened into a length key plus one
 * key per index. Most writes use apply(), while sync-file writes and a few others call commit().
 */
package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fennolor.apps.restapi.RESTAPI.Products.Products;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.WifiUtils;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method is static synchronized, so all of them share the lock on the
 * PreferencesUtils class object. A getter's read-check-clear sequence therefore cannot interleave
 * with a setter from another thread calling into this class. Code that opens the same preference
 * files directly is outside that lock.
 */
public class PreferencesUtils
{
    /**
     * Passed as the tag of every Log call in this class, so its messages can be filtered together.
     */
    private static final String TAG = "XFIConnect.PreferencesUtils";
    
    /**
     * Combined with the API-level test in most setters to choose apply() over commit(). Because it
     * is true, those setters apply on API 9 and above. apply() updates the in-memory map at once
     * and writes the file in the background. commit() blocks the caller, still holding the class
     * lock, until the file is written.
     */
    private static final boolean USE_APPLY = true;
    
    /**
     * A null fallback used by the string getters when a key is absent or the main file was just
     * cleared, so callers of those getters must handle null. getActiveUserInformation also
     * compares the stored email against it to tell whether an account was ever saved.
     */
    public static final String DEFAULT_VALUE = null;
    
    /**
     * Name of the main preferences file, always opened in MODE_PRIVATE. Nearly every method here
     * reads or writes it, and it is the only file the version check guards.
     */
    public static final String SBCONNECT_PREFERENCES = "XFIConnect";
    /**
     * Name of the second file, used by the sound-setting getters and setters and by
     * resetFactoryDefault. None of its getters read a version number, so it is never cleared by a
     * version mismatch; only resetFactoryDefault empties it.
     */
    public static final String SBCONNECT_SYNC_PREFERENCES = "XFIConnect_SYNC";
    private static final String KEY_PREFERENCES_VERSION = "version";
    /**
     * The version value getters expect. They read KEY_PREFERENCES_VERSION with this same number as
     * the default, so a file that never stored a version passes the check. Only a stored number
     * other than 100 makes a getter wipe the main file.
     */
    public static final int SBCONNECT_PREFERENCES_VERSION = 100;
    /**
     * Flag key read with default false, so the auto-expand step counts as not done until a setter
     * stores true.
     */
    private static final String KEY_AUTOEXPAND_DONE = "autoexpand_done";
    private static final String KEY_REQUEST_NOTIFICATION_PERMISSION_DONE = "request_notification_permission_done";
    private static final String KEY_LAST_MODE = "last_mode";
    private static final String KEY_LAST_MUSICSOURCE_MODE = "last_music_source_mode";
    /**
     * Read with WifiUtils.WIFI_IP_1 as its default rather than null, so getWifiDeviceAddress
     * returns an address even before one was saved, except after a version mismatch.
     */
    private static final String KEY_WIFI_DEVICEADDRESS = "wifi_deviceaddress";
    private static final String KEY_BLUETOOTH_DEVICENAME = "bluetooth_devicename";
    private static final String KEY_BLUETOOTH_DEVICEADDRESS = "bluetooth_deviceaddress";
    /**
     * Kept under its own key and its own getter and setter; nothing in this class copies values
     * between this key and KEY_BLUETOOTH_DEVICEADDRESS.
     */
    private static final String KEY_LASTUSED_SBXBLUETOOTH_DEVICEADDRESS = "lastused_sbxbluetooth_deviceaddress";
    /**
     * Holds the entry count of the remembered-device list. The per-entry keys below get the index
     * appended directly, so entry 0 uses "rememberedDeviceList_TYPE0",
     * "rememberedDeviceList_NAME0" and so on.
     */
    private static final String KEY_REMEMBERED_DEVICE_LENGTH = "rememberedDeviceList_length";
    /**
     * Both new-device flags are stored without the version key and read without the version check.
     * A version-mismatch clear from any other getter still removes them, because it empties the
     * whole main file.
     */
    private static final String KEY_IS_NEW_DEVICE = "isNewDevice";
    private static final String KEY_SHOW_NEW_DEVICE_POPUP = "isNewDevice2";
    private static final String KEY_REMEMBERED_DEVICE_TYPE = "rememberedDeviceList_TYPE";
    private static final String KEY_REMEMBERED_DEVICE_NAME = "rememberedDeviceList_NAME";
    private static final String KEY_REMEMBERED_DEVICE_FRIENDLY_NAME = "rememberedDeviceList_FRIENDLY_NAME";
    private static final String KEY_REMEMBERED_DEVICE_ADDRESS = "rememberedDeviceList_ADDRESS";
    /**
     * Count key for the radio-favourite list. Each channel is stored as an int under
     * KEY_REMEMBERED_RADIOFAV_CHANNEL with its zero-based index appended.
     */
    private static final String KEY_REMEMBERED_RADIOFAV_LENGTH = "rememberedRadioFavList_length";
    private static final String KEY_REMEMBERED_RADIOFAV_CHANNEL = "rememberedRadioFavList_CHANNEL";
    private static final String KEY_FIRST_TIME_RADIOSCANNED_PROMPT = "radioscanprompt_done";
    private static final String KEY_FIRST_TIME_RADIOSCANNED = "radioscan_done";
    /**
     * Count key for the scanned-channel list, flattened the same way as the favourites but under a
     * separate prefix, so the two lists never share entries.
     */
    private static final String KEY_REMEMBERED_RADIOSCANNEDCHANNEL_LENGTH = "rememberedRadioScannedChannelList_length";
    private static final String KEY_REMEMBERED_RADIOSCANNEDCHANNEL_CHANNEL = "rememberedRadioScannedChannelList_CHANNEL";
    private static final String KEY_CHECKFIRMWARE_FILE = "checkfirmware_file";
    /**
     * Stored as a long via putLong/getLong; reading it with a different type accessor would throw
     * ClassCastException.
     */
    private static final String KEY_CHECKFIRMWARE_TIME = "checkfirmware_time";
    private static final String KEY_FIRMWARE_REMINDER = "firmware_reminder";
    /**
     * The base text for three key shapes. The plain key is a global flag. Adding
     * "_product_channel" gives a per-product flag. Adding "_product_channel_fwVerCode" gives a
     * per-firmware-version flag. Each shape is an independent key, so setting one does not affect
     * the others.
     */
    private static final String KEY_FIRMWARE_REMINDER_REUSABLE = "firmware_reminder_reusable";
    /**
     * Always combined as "_product_channel" before use; no method here reads the bare key.
     */
    private static final String KEY_FIRMWARE_REMINDER_DEVICE_INFO = "firmware_reminder_device_info";
    /**
     * The two count keys record how many indexed entries exist under KEY_LAST_SBXPROFILE and
     * KEY_LAST_SOURCE. Callers must keep each count in step themselves, because removeSbxProfile
     * and renameSbxProfile never change it.
     */
    private static final String KEY_LASTUSED_SBXPROFILE_COUNT = "sbxprofile_count";
    private static final String KEY_LASTUSED_SOURCE_COUNT = "source_count";
    private static final String KEY_TAB = "tab";
    private static final String KEY_SPEAKER = "speaker";
    private static final String KEY_SPEAKER_MUTE = "speaker_mute";
    private static final String KEY_MIC_MUTE = "mic_mute";
    private static final String KEY_CRYSTALVOICE = "crystalvoice";
    private static final String KEY_CRYSTALVOICE_XVOICE = "crystalvoice_xvoice";
    private static final String KEY_MEGAPHONE = "megaphone";
    private static final String KEY_MEGAPHONE_FX_ORDERING = "megaphonefx_ordering";
    private static final String KEY_AXX_ON = "axx_on";
    private static final String KEY_VXX_ON = "vxx_on";
    private static final String KEY_ENABLE = "enable";
    /**
     * Prefix for every field of a saved sound profile: "custom" + index + mode + field suffix.
     * Because index is an int, these keys continue with a digit or a minus sign. That keeps them
     * apart from the "customEQ" keys below, whose next character is 'E'.
     */
    private static final String KEY_CUSTOM_GRAPH_EQ = "custom";
    /**
     * Prefix for the last-used EQ array: "customEQ" + mode + "_length" for the size and "customEQ"
     * + mode + "_Gain" + band for each value.
     */
    private static final String KEY_CUSTOMEQ = "customEQ";
    /**
     * The timestamp is kept as a String, not a long, and its getter falls back to the text "0".
     */
    private static final String KEY_LAST_USED = "lastused_timestamp";
    
    private static final String KEY_FOLDER_VIEW_TYPE = "folder_view_type";
    
    /**
     * Trailing underscore prefixes; the numeric index is appended, so source 3 is stored under
     * "last_source_3" and profile 3 under "last_sbxprofile_3".
     */
    private static final String KEY_LAST_SOURCE = "last_source_";
    private static final String KEY_LAST_SBXPROFILE = "last_sbxprofile_";
    
    /**
     * Combined as prefix + group + "_" + index, for example group 2 and index 5 give
     * "color_picker_color_2_5". Segment colours use the second prefix + index only.
     */
    private static final String KEY_COLOR_PICKER_COLOR = "color_picker_color_";
    
    private static final String KEY_COLOR_PICKER_SEGMENT_COLOR = "color_picker_segment_color_";
    
    /**
     * The account methods spell their keys out as literals starting with this text, for example
     * "user_information_email", rather than building them from this constant.
     */
    public static final String USER_INFORMATION = "user_information";
    
    // settings sync related
    private static final String KEY_SPEAKER_SOUNDPROFILE = "speaker_soundprofile";
    /**
     * The sync-file keys below are read with no version check; only a setter call or
     * resetFactoryDefault changes them.
     */
    private static final String KEY_SPEAKER_ROAR_BUTTON = "speaker_roar_button";
    private static final String KEY_SPEAKER_SVM = "speaker_svm";
    private static final String KEY_CRYSTALVOICE_SVM = "crystalvoice_svm";
    private static final String KEY_CRYSTALVOICE_VOICEFOCUS = "crystalvoice_voicefocus";
    private static final String KEY_CRYSTALVOICE_MICBEAM_BUTTON = "crystalvoice_micbeam_button";
    
    /**
     * Fallbacks returned by the sync getters when nothing has been saved. These are also the
     * values those getters produce right after resetFactoryDefault empties the sync file.
     */
    public static final String DEFAULT_SPEAKER_SOUNDPROFILE = "BlasterX";
    public static final String DEFAULT_SPEAKER_SMARTVOLUME = "Auto";
    public final static String DEFAULT_CRYSTALVOICE_SMARTVOLUME = "Near";
    public final static String DEFAULT_CRYSTALVOICE_VOICEFOCUS = "OmniDirection";
    
    
    /**
     * The product and active-user methods build their literal keys from these texts plus a field
     * name, for example "product_information_" + PRODUCT_SKU gives
     * "product_information_product_sku".
     */
    public static final String PRODUCT_INFORMATION = "product_information";
    public static final String ACTIVE_USER_INFORMATION = "active_user_information";
    
    public static final String PRODUCT_SKU = "product_sku";
    public static final String PRODUCT_EMAIL = "product_email";
    public static final String PRODUCT_SERIAL_NUMBER = "product_serial_number";
    public static final String PRODUCT_DATE_OF_PURCHASE = "product_purchase_date";
    public static final String PRODUCT_PRODUCT_ID = "product_product_id";
    public static final String PRODUCT_OS = "product_os";
    public static final String PRODUCT_COUNTRY = "product_country";
    
    /**
     * Field names that appear inside the literal account keys. IS_SUBSCRIBE's text holds the
     * Users.wantsEmail flag, and DATEOFBIRTH appears only among the active-user keys.
     */
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL = "email";
    public static final String IS_SUBSCRIBE = "is_subscribe";
    public static final String COUNTRY = "country";
    public static final String DATEOFBIRTH = "dateOfBirth";
    
    /**
     * Login-prompt flag, read with default false, so the prompt counts as not yet shown on a fresh
     * or just-cleared file.
     */
    private static final String KEY_FIRST_TIME_USER_LOGIN_PROMPT = "first_time_prompt_user_login";
    
    // sxfi mode keys
    public static final String SP_KEY_SXFI_MODE = "sxfi_mode";
    
    /**
     * Do clear preferences by context.
     */
    public synchronized static void clearPreferences(Context context)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);

        // Clear preferences to default values
        clearPreferencesImpl(sp);
    }
    
    /**
     * Clears all values of the given shared preferences object.
     */
    private static void clearPreferencesImpl(SharedPreferences sp)
    {
        // Empties whichever file it receives. Getters call it on the main file after a version
        // mismatch, and resetFactoryDefault calls it on both files. Because the clear also removes
        // the version key, the next getter reads the default version and passes without clearing
        // again.
        Log.v(TAG, "[clearPreferencesImpl]");
        
        SharedPreferences.Editor editor = sp.edit();
        // clear() takes effect before any put on the same editor. Nothing is added here, so the
        // applied result is an empty file.
        editor.clear();

        // Build.VERSION.SDK_INT >= 9 is the same test as >= GINGERBREAD used in other setters.
        // With USE_APPLY true, apply() is chosen, so the in-memory map is empty as soon as this
        // returns, even if the disk write is still pending.
        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    /**
     * Empties both the main and the sync file, then writes a fresh sync_timestamp. Afterwards
     * every getter returns its default, and the sync file reports one change made now.
     */
    public synchronized static void resetFactoryDefault(Context context)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);

        // Clear preferences to default values
        clearPreferencesImpl(sp);
        
        // Also clear sync preferences
        SharedPreferences sync_sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        // Clears the sync file with apply(). The editor opened next sees the already-emptied map,
        // so the committed result is a sync file holding only sync_timestamp.
        clearPreferencesImpl(sync_sp);
        SharedPreferences.Editor editor = sync_sp.edit();
        // System.currentTimeMillis() is stored as a decimal string, the same form every sync
        // setter uses for this key.
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        // commit() blocks until the timestamp is on disk, so a caller that reads the sync file
        // right after reset sees the stamp.
        editor.commit();
    }
    
    
    /**
     * @return
     *      If the application needs to auto expand treeview.
     */
    public synchronized static boolean getFirstTimeAutoExpandDone(Context context)
    {
        // Result stays false on both paths, so the caller treats a fresh or just-cleared file as
        // "auto-expand not done yet".
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // The default equals the current version, so a missing key yields 100. For example, on
        // first run no version key exists, 100 == 100, and the stored flag or its default false is
        // returned. If the file holds 99, the else branch logs, wipes the whole main file and
        // returns false.
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_AUTOEXPAND_DONE, false);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            // The wipe removes every key in the main file, not just this flag. Any getter with
            // this check can reset all saved settings.
            clearPreferencesImpl(sp);
            value = false;
        }

        return value;
    }
    
    /**
     * Do set whether application need auto expand treeview or not.
     */
    public synchronized static void setFirstTimeAutoExpandDone(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // Writing the version on every save keeps the file marked current. If a different number
        // had been stored, this overwrites it with 100 in the same apply() without clearing
        // anything, so the older keys survive.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        // Set auto expand treeview status
        editor.putBoolean(KEY_AUTOEXPAND_DONE, value);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      If the application needs to request notification permission or not.
     */
    public synchronized static boolean getFirstTimeRequestNotificationPermissionDone(Context context)
    {
        // Same version check and fallbacks as the auto-expand flag: false when unset, and false
        // after a mismatch clear.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_REQUEST_NOTIFICATION_PERMISSION_DONE, false);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = false;
        }

        return value;
    }
    
    /**
     * Do set whether application has already requested notification permission.
     */
    public synchronized static void setFirstTimeRequestNotificationPermissionDone(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        // Stored in the same editor as the version, so both values reach memory together when
        // apply() runs.
        editor.putBoolean(KEY_REQUEST_NOTIFICATION_PERMISSION_DONE, value);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * Do set last used mode.
     */
    public synchronized static void setLastMode(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // Opened on the main file, so this value is covered by the version check in getLastMode.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_LAST_MODE, value);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get last used mode.
     */
    public synchronized static String getLastMode(Context context)
    {
        // Two different fallbacks exist here. A missing key on a current file gives the fixed
        // "XFIConnect.SDPlaybackFragment" text, while a version mismatch gives null. Callers must
        // handle both.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            // For example, on a brand-new file this returns "XFIConnect.SDPlaybackFragment"; after
            // setLastMode(ctx, "X") it returns "X".
            value = sp.getString(KEY_LAST_MODE, "XFIConnect.SDPlaybackFragment");
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    
    /**
     * Saves the last music-source mode string. A null value makes putString store nothing for the
     * key, and the getter then returns "".
     */
    public synchronized static void setLastMusicSourceMode(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_LAST_MUSICSOURCE_MODE, value);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    public synchronized static String getLastMusicSourceMode(Context context)
    {
        // The fallback is an empty string when the key is merely unset and null after a
        // version-mismatch clear. Callers need to accept both empty and null.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_LAST_MUSICSOURCE_MODE, "");
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    
    /**
     * @return
     *      Get & Set Wifi Device Address
     */
    public synchronized static String getWifiDeviceAddress(Context context)
    {
        // Unlike the other string getters, a missing key returns WifiUtils.WIFI_IP_1 rather than
        // null. Null comes back only from the mismatch branch.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_WIFI_DEVICEADDRESS, WifiUtils.WIFI_IP_1);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    /**
     * Saves the Wi-Fi address together with the version key, using apply() on API 9 and above.
     */
    public synchronized static void setWifiDeviceAddress(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_WIFI_DEVICEADDRESS, value);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set BT Device Name
     */
    public synchronized static String getBluetoothDeviceName(Context context)
    {
        // Returns null both when no name was saved and after a version-mismatch clear, so null
        // alone cannot tell the two apart.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_BLUETOOTH_DEVICENAME, DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    /**
     * Overwrites the stored Bluetooth name. The value is written alongside the version key so the
     * next read passes the version check.
     */
    public synchronized static void setBluetoothDeviceName(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_BLUETOOTH_DEVICENAME, value);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set BT Device Address
     */
    public synchronized static String getBluetoothDeviceAddress(Context context)
    {
        // Reads the address kept under KEY_BLUETOOTH_DEVICEADDRESS; null means nothing was stored
        // or the file was just cleared.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_BLUETOOTH_DEVICEADDRESS, DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    /**
     * Stores the address and the version key in one editor, so a read after this returns the new
     * address.
     */
    public synchronized static void setBluetoothDeviceAddress(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_BLUETOOTH_DEVICEADDRESS, value);

        // GINGERBREAD is API level 9, so this test is equivalent to the SDK_INT >= 9 test
        // elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set Last Used SBX BT Device Address
     *      PS: This is different from KEY_BLUETOOTH_DEVICEADDRESS.
     */
    public synchronized static String getLastUsedSbxBluetoothDeviceAddress(Context context)
    {
        // Separate value from getBluetoothDeviceAddress; both fall back to null.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_LASTUSED_SBXBLUETOOTH_DEVICEADDRESS, DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    /**
     * Saves the last-used address together with the version key, applying asynchronously on API 9
     * and above.
     */
    public synchronized static void setLastUsedSbxBluetoothDeviceAddress(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_LASTUSED_SBXBLUETOOTH_DEVICEADDRESS, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set Remembered Device List
     */
    public synchronized static ArrayList<SbxConnectionManager.Device> getRememberedDeviceList(Context context)
    {
        // Rebuilds the list from the count key and the indexed keys. This getter skips the version
        // check, so it never clears the file. An empty list, never null, comes back when nothing
        // was saved.
        ArrayList<SbxConnectionManager.Device> value = new ArrayList<SbxConnectionManager.Device>();
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // A count of 0 or below skips the loop and returns the empty list.
        int dest_length = sp.getInt(KEY_REMEMBERED_DEVICE_LENGTH, 0);
        if (dest_length > 0) {
            try {
                // Each index reads four keys. Missing keys fall back to 0 and "", so a count
                // larger than the stored entries yields devices with type 0 and empty strings.
                for (int a=0; a<dest_length; a++) {
                    SbxConnectionManager.Device device = new SbxConnectionManager.Device();
                    device.TYPE = sp.getInt(KEY_REMEMBERED_DEVICE_TYPE+a, 0);
                    device.NAME = sp.getString(KEY_REMEMBERED_DEVICE_NAME+a, "");
                    device.FRIENDLY_NAME = sp.getString(KEY_REMEMBERED_DEVICE_FRIENDLY_NAME+a, "");
                    device.ADDRESS = sp.getString(KEY_REMEMBERED_DEVICE_ADDRESS+a, "");
                    // The live Bluetooth handle is not persisted; it is looked up again from the
                    // saved address on every read.
                    device.BLUETOOTHDEVICE = BluetoothUtils.getBluetoothDevice(device.ADDRESS);
                    value.add(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }
    /**
     * Writes the count first, then each entry's four keys under its index. Keys from a longer
     * earlier list stay in the file but are ignored, because the getter stops at the new count.
     * For example, saving 2 devices after 3 leaves the index-2 keys unused.
     */
    public synchronized static void setRememberedDeviceList(Context context, ArrayList<SbxConnectionManager.Device> new_value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putInt(KEY_REMEMBERED_DEVICE_LENGTH, new_value.size());
        for (int a=0; a<new_value.size(); a++) {
            // The try sits inside the loop, so an entry that throws (for example a null element)
            // is skipped while later entries are still written. The count still includes it, so
            // the getter reads stale or default values at that index.
            try {
                SbxConnectionManager.Device device = new_value.get(a);
                editor.putInt(KEY_REMEMBERED_DEVICE_TYPE+a, device.TYPE);
                editor.putString(KEY_REMEMBERED_DEVICE_NAME+a, device.NAME);
                editor.putString(KEY_REMEMBERED_DEVICE_FRIENDLY_NAME+a, device.FRIENDLY_NAME);
                editor.putString(KEY_REMEMBERED_DEVICE_ADDRESS+a, device.ADDRESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set lastUsedTimestamp
     */
    public synchronized static String getLastUsedTimestamp(Context context)
    {
        // No version check and no mismatch clear here; the value is returned as stored, or "0"
        // when absent.
        String value = "0";
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        value = sp.getString(KEY_LAST_USED, "0");

        return value;
    }
    /**
     * Saves the timestamp string without the version key.
     */
    public synchronized static void setLastUsedTimestamp(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LAST_USED, value);
        // Uses commit() unconditionally, so this write blocks until on disk, unlike the
        // apply()-based setters around it.
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set Remembered Radio Favourite List
     */
    public synchronized static List getRememberedRadioFavList(Context context)
    {
        // Returns a raw List of boxed Integer channels in saved order, or an empty list when the
        // count is 0 or missing. No version check is done.
        List value = new ArrayList();
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int dest_length = sp.getInt(KEY_REMEMBERED_RADIOFAV_LENGTH, 0);
        if (dest_length > 0) {
            try {
                for (int a=0; a<dest_length; a++) {
                    // A missing channel key at an index below the count reads as 0.
                    value.add(sp.getInt(KEY_REMEMBERED_RADIOFAV_CHANNEL+a, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }
    /**
     * Stores the count and then each channel under its index. The raw List must hold Integer
     * values.
     */
    public synchronized static void setRememberedRadioFavList(Context context, List new_value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putInt(KEY_REMEMBERED_RADIOFAV_LENGTH, new_value.size());
        for (int a=0; a<new_value.size(); a++) {
            try {
                // A non-Integer or null element throws here. The exception is caught per entry, so
                // that index keeps whatever was stored before, while the count still includes it.
                int channel = (Integer)new_value.get(a);
                editor.putInt(KEY_REMEMBERED_RADIOFAV_CHANNEL+a, channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_FIRST_TIME_RADIOSCANNED_PROMPT
     */
    public synchronized static boolean getFirstTimeRadioScanPromptDone(Context context)
    {
        // Flag read with false as the default on both the normal and the mismatch path, so the
        // prompt counts as not shown yet.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_FIRST_TIME_RADIOSCANNED_PROMPT, false);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = false;
        }

        return value;
    }
    /**
     * Saves the prompt flag and the version key in one apply() on API 9 and above.
     */
    public synchronized static void setFirstTimeRadioScanPromptDone(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putBoolean(KEY_FIRST_TIME_RADIOSCANNED_PROMPT, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_FIRST_TIME_RADIOSCANNED
     */
    public synchronized static boolean getFirstTimeRadioScanDone(Context context)
    {
        // Same pattern as the prompt flag: false until a setter stores true, and false after a
        // version-mismatch clear.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_FIRST_TIME_RADIOSCANNED, false);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = false;
        }

        return value;
    }
    /**
     * Records whether the first scan finished; the version key is written alongside.
     */
    public synchronized static void setFirstTimeRadioScanDone(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putBoolean(KEY_FIRST_TIME_RADIOSCANNED, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set Remembered Radio Scanned Channel List
     */
    public synchronized static List getRememberedRadioScannedChannelList(Context context)
    {
        // Rebuilds the scanned-channel list from its count and indexed keys. It ignores the
        // version key and returns an empty list when nothing is stored.
        List value = new ArrayList();
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int dest_length = sp.getInt(KEY_REMEMBERED_RADIOSCANNEDCHANNEL_LENGTH, 0);
        if (dest_length > 0) {
            try {
                for (int a=0; a<dest_length; a++) {
                    value.add(sp.getInt(KEY_REMEMBERED_RADIOSCANNEDCHANNEL_CHANNEL+a, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }
    /**
     * Flattens the list exactly like setRememberedRadioScannedChannelList's sibling for
     * favourites, but under the scanned-channel keys, and applies asynchronously on API 9 and
     * above.
     */
    public synchronized static void setRememberedRadioScannedChannelList(Context context, List new_value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putInt(KEY_REMEMBERED_RADIOSCANNEDCHANNEL_LENGTH, new_value.size());
        for (int a=0; a<new_value.size(); a++) {
            try {
                // Unboxing cast; a wrong element type is caught below, and the loop moves on to
                // the next index.
                int channel = (Integer)new_value.get(a);
                editor.putInt(KEY_REMEMBERED_RADIOSCANNEDCHANNEL_CHANNEL+a, channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set Check Firmware File
     */
    public synchronized static String getCheckFirmwareFile(Context context)
    {
        // Returns the stored firmware file string or null. A version mismatch clears the file and
        // also returns null.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_CHECKFIRMWARE_FILE, DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    /**
     * Saves the file string with the version key so the next getCheckFirmwareFile passes its
     * check.
     */
    public synchronized static void setCheckFirmwareFile(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_CHECKFIRMWARE_FILE, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set Check Firmware Time
     */
    public synchronized static long getCheckFirmwareTime(Context context)
    {
        // Returns 0 when no time was stored and after a version-mismatch clear, so callers can
        // treat 0 as "never checked".
        long value = 0;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getLong(KEY_CHECKFIRMWARE_TIME, 0);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = 0;
        }

        return value;
    }
    /**
     * Uses putLong, matching the getLong in the getter.
     */
    public synchronized static void setCheckFirmwareTime(Context context, long value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putLong(KEY_CHECKFIRMWARE_TIME, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set Firmware Update Reminder.
     */
    public synchronized static boolean getFirmwareUpdateReminder(Context context)
    {
        // Convenience overload that passes a null product.
        return getFirmwareUpdateReminder(context, null);
    }
    public synchronized static boolean getFirmwareUpdateReminder(Context context, String product)
    {
        // Starts at true, so reminders count as enabled until false is saved; the mismatch branch
        // also returns true.
        boolean value = true;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            String prefValue = KEY_FIRMWARE_REMINDER;
            if (product != null) {
                prefValue = prefValue.concat("_" + product);
            }
            value = sp.getBoolean(KEY_FIRMWARE_REMINDER, true);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = true;
        }

        return value;
    }
    public synchronized static void setFirmwareUpdateReminder(Context context, boolean value)
    {
        // Forwards with a null product to the three-argument setter.
        setFirmwareUpdateReminder(context, null, value);
    }
    /**
     * Saves the reminder flag without writing the version key, applying asynchronously on API 9
     * and above.
     */
    public synchronized static void setFirmwareUpdateReminder(Context context, String product, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        String prefValue = KEY_FIRMWARE_REMINDER;
        if (product != null) {
            prefValue = prefValue.concat("_" + product);
        }
        editor.putBoolean(KEY_FIRMWARE_REMINDER, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set Firmware Update Reusable Reminder.
     */
    public synchronized static boolean getFirmwareUpdateReusableReminder(Context context)
    {
        // Global reusable-reminder flag; true when never set and after a mismatch clear.
        boolean value = true;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_FIRMWARE_REMINDER_REUSABLE, true);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = true;
        }

        return value;
    }
    /**
     * Writes only the flag; the version key is not touched here.
     */
    public synchronized static void setFirmwareUpdateReusableReminder(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRMWARE_REMINDER_REUSABLE, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    /**
     * Reads the per-product flag, defaulting to true. Java string concatenation turns a null
     * product or channel into the text "null", so product null with channel "beta" reads
     * "firmware_reminder_reusable_null_beta".
     */
    public synchronized static boolean getFirmwareUpdateReusableReminderByProduct(Context context, String product, String channel)
    {
        boolean value = true;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            // For example, product "A1" and channel "beta" read the key
            // "firmware_reminder_reusable_A1_beta", separate from the global key.
            value = sp.getBoolean(KEY_FIRMWARE_REMINDER_REUSABLE + "_" + product + "_" + channel, true);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = true;
        }

        return value;
    }
    /**
     * Writes the flag under the same composite key the matching getter builds, so the getter and
     * setter must receive identical product and channel strings.
     */
    public synchronized static void setFirmwareUpdateReusableReminderByProduct(Context context, String product, String channel, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRMWARE_REMINDER_REUSABLE + "_" + product + "_" + channel, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    /**
     * Adds the firmware version to the key, so each version has its own flag. A version that was
     * never stored reads the default true, meaning a dismissed reminder comes back for the next
     * firmware version.
     */
    public synchronized static boolean getChronoFirmwareUpdateReminder(Context context, String product, String channel, String fwVerCode)
    {
        boolean value = true;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        
        Log.e(TAG, "[getChronoFirmwareUpdateReminder]");
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            // For example, product "A1", channel "beta" and fwVerCode "105" give
            // "firmware_reminder_reusable_A1_beta_105".
            value = sp.getBoolean(KEY_FIRMWARE_REMINDER_REUSABLE + "_" + product + "_" + channel + "_" + fwVerCode, true);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = true;
        }

        return value;
    }
    /**
     * Stores the per-version flag under the key getChronoFirmwareUpdateReminder builds from the
     * same three strings, then applies it on API 9 and above.
     */
    public synchronized static void setChronoFirmwareUpdateReminder(Context context, String product, String channel, String fwVerCode, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Log.e(TAG, "[setChronoFirmwareUpdateReminder] fwVerCode = " + fwVerCode);
        Log.e(TAG, "[setChronoFirmwareUpdateReminder] value = " + value);
        editor.putBoolean(KEY_FIRMWARE_REMINDER_REUSABLE + "_" + product + "_" + channel + "_" + fwVerCode, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set Firmware Update Device Info.
     */
    public synchronized static boolean getFirmwareUpdateDeviceInfo(Context context, String product, String channel)
    {
        // Per-product flag keyed as "firmware_reminder_device_info_" + product + "_" + channel;
        // while the file version matches, an unset key reads false.
        boolean value = true;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_FIRMWARE_REMINDER_DEVICE_INFO+ "_" + product + "_" + channel, false);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = true;
        }

        return value;
    }
    /**
     * Saves the per-product flag without the version key.
     */
    public synchronized static void setFirmwareUpdateDeviceInfo(Context context, String product, String channel, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putBoolean(KEY_FIRMWARE_REMINDER_DEVICE_INFO+ "_" + product + "_" + channel, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_TAB
     */
    public synchronized static int getTabPage(Context context)
    {
        // Returns the saved tab index, or 0 when unset or after a mismatch clear.
        int value = 0;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getInt(KEY_TAB, 0);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = 0;
        }

        return value;
    }
    /**
     * Saves the tab index as an int alongside the version key.
     */
    public synchronized static void setTabPage(Context context, int value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putInt(KEY_TAB, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_SPEAKER_MUTE
     */
    public synchronized static boolean getSpeakerMute(Context context)
    {
        // False when never saved, so the speaker counts as unmuted by default.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_SPEAKER_MUTE, false);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = false;
        }

        return value;
    }
    /**
     * Saves the speaker-mute flag and the version key in one editor.
     */
    public synchronized static void setSpeakerMute(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putBoolean(KEY_SPEAKER_MUTE, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_MIC_MUTE
     */
    public synchronized static boolean getMicMute(Context context)
    {
        // Microphone mute defaults to false on both paths, like the speaker flag.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_MIC_MUTE, false);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = false;
        }

        return value;
    }
    /**
     * Stores the microphone-mute flag together with the version key.
     */
    public synchronized static void setMicMute(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putBoolean(KEY_MIC_MUTE, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_AXX_ON
     */
    public synchronized static boolean getAxxOn(Context context)
    {
        // Unlike the mute flags this one defaults to true, both when unset and after a mismatch
        // clear.
        boolean value = true;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_AXX_ON, true);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = true;
        }

        return value;
    }
    /**
     * Saves the flag with the version key.
     */
    public synchronized static void setAxxOn(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putBoolean(KEY_AXX_ON, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_VXX_ON
     */
    public synchronized static boolean getVxxOn(Context context)
    {
        // Defaults to true like getAxxOn, on both the normal and the mismatch path.
        boolean value = true;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_VXX_ON, true);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = true;
        }

        return value;
    }
    /**
     * Saves the flag together with the version key.
     */
    public synchronized static void setVxxOn(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putBoolean(KEY_VXX_ON, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_ENABLE
     */
    public synchronized static boolean getEffectsEnableState(Context context)
    {
        // Effects count as enabled (true) until a false is stored.
        boolean value = true;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_ENABLE, true);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = true;
        }

        return value;
    }
    /**
     * Stores the enable state and the version key, applying on API 9 and above.
     */
    public synchronized static void setEffectsEnableState(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putBoolean(KEY_ENABLE, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_SPEAKER
     */
    public synchronized static String getSpeakerItem(Context context)
    {
        // Returns the saved speaker item string, or null when unset or after a version-mismatch
        // clear.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_SPEAKER, DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    /**
     * Saves the speaker item string with the version key.
     */
    public synchronized static void setSpeakerItem(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_SPEAKER, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_SPEAKER_SOUNDPROFILE
     */
    public synchronized static String getSpeakerSoundProfileValue(Context context, String mode)
    {
        // Reads the sync file with no version check. The mode text is appended directly to the
        // key, so mode "Game" reads "speaker_soundprofileGame" and falls back to "BlasterX" when
        // unset.
        String value = DEFAULT_SPEAKER_SOUNDPROFILE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        
        value = sp.getString(KEY_SPEAKER_SOUNDPROFILE+mode, DEFAULT_SPEAKER_SOUNDPROFILE);

        return value;
    }
    /**
     * Writes the per-mode profile and a new sync_timestamp in one editor. Both land together, so
     * the stamp always reflects this change.
     */
    public synchronized static void setSpeakerSoundProfileValue(Context context, String mode, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putString(KEY_SPEAKER_SOUNDPROFILE+mode, value);
        // The stamp is the current time in milliseconds as a decimal string, the format shared by
        // every writer of this key.
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        // commit() is used regardless of API level, so the call blocks until the sync file is
        // written.
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set KEY_SPEAKER_ROAR_BUTTON
     */
    public synchronized static boolean getSpeakerRoarButtonValue(Context context)
    {
        // Sync-file flag, false when never saved or after resetFactoryDefault.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        
        value = sp.getBoolean(KEY_SPEAKER_ROAR_BUTTON, false);

        return value;
    }
    /**
     * Saves the flag and refreshes sync_timestamp, committing synchronously.
     */
    public synchronized static void setSpeakerRoarButtonValue(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putBoolean(KEY_SPEAKER_ROAR_BUTTON, value);
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set KEY_SPEAKER_SVM (Smart Volume)
     */
    public synchronized static String getSpeakerSmartVolumeValue(Context context)
    {
        // Returns "Auto" when the sync file holds no speaker smart-volume value.
        String value = DEFAULT_SPEAKER_SMARTVOLUME;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        
        value = sp.getString(KEY_SPEAKER_SVM, DEFAULT_SPEAKER_SMARTVOLUME);

        return value;
    }
    /**
     * Stores the value with a fresh sync_timestamp via a blocking commit().
     */
    public synchronized static void setSpeakerSmartVolumeValue(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putString(KEY_SPEAKER_SVM, value);
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set KEY_CRYSTALVOICE
     */
    public synchronized static String getCrystalVoiceItem(Context context)
    {
        // Main-file string with the usual version check, returning null when unset or after a
        // mismatch.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_CRYSTALVOICE, DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    /**
     * Saves the item with the version key, applying on API 9 and above.
     */
    public synchronized static void setCrystalVoiceItem(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_CRYSTALVOICE, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_CRYSTALVOICE_XVOICE
     */
    public synchronized static boolean getCrystalVoiceXVoiceValue(Context context)
    {
        // Read from the sync file without a version check; false when unset.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        
        value = sp.getBoolean(KEY_CRYSTALVOICE_XVOICE, false);

        return value;
    }
    /**
     * Writes the flag and a new sync_timestamp, then commits synchronously.
     */
    public synchronized static void setCrystalVoiceXVoiceValue(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putBoolean(KEY_CRYSTALVOICE_XVOICE, value);
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set KEY_CRYSTALVOICE_SVM (Smart Volume)
     */
    public synchronized static String getCrystalVoiceSmartVolumeValue(Context context)
    {
        // Falls back to "Near" when no value was synced.
        String value = DEFAULT_CRYSTALVOICE_SMARTVOLUME;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        
        value = sp.getString(KEY_CRYSTALVOICE_SVM, DEFAULT_CRYSTALVOICE_SMARTVOLUME);

        return value;
    }
    /**
     * Stores the value plus sync_timestamp in one blocking commit().
     */
    public synchronized static void setCrystalVoiceSmartVolumeValue(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putString(KEY_CRYSTALVOICE_SVM, value);
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set KEY_CRYSTALVOICE_VOICEFOCUS
     */
    public synchronized static String getCrystalVoiceVoiceFocusValue(Context context)
    {
        // Falls back to "OmniDirection" when the sync file has no voice-focus value.
        String value = DEFAULT_CRYSTALVOICE_VOICEFOCUS;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        
        value = sp.getString(KEY_CRYSTALVOICE_VOICEFOCUS, DEFAULT_CRYSTALVOICE_VOICEFOCUS);

        return value;
    }
    /**
     * Writes the focus value and sync_timestamp together, committing synchronously.
     */
    public synchronized static void setCrystalVoiceVoiceFocusValue(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putString(KEY_CRYSTALVOICE_VOICEFOCUS, value);
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set KEY_CRYSTALVOICE_MICBEAM_BUTTON
     */
    public synchronized static boolean getCrystalVoiceMicBeamButtonValue(Context context)
    {
        // Sync-file flag, false by default.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        
        value = sp.getBoolean(KEY_CRYSTALVOICE_MICBEAM_BUTTON, false);

        return value;
    }
    /**
     * Saves the flag and refreshes sync_timestamp in one commit().
     */
    public synchronized static void setCrystalVoiceMicBeamButtonValue(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_SYNC_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putBoolean(KEY_CRYSTALVOICE_MICBEAM_BUTTON, value);
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set KEY_MEGAPHONE
     */
    public synchronized static String getMegaphoneItem(Context context)
    {
        // Returns the megaphone item string, or null when unset or after a version mismatch.
        String value = DEFAULT_VALUE;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getString(KEY_MEGAPHONE, DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = DEFAULT_VALUE;
        }

        return value;
    }
    /**
     * Stores the item together with the version key.
     */
    public synchronized static void setMegaphoneItem(Context context, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putString(KEY_MEGAPHONE, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_MEGAPHONE_FX_ORDERING
     */
    public synchronized static void getMegaphoneFxOrdering(Context context, ArrayList<Integer> value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // Fills the caller's list in place instead of returning one. The list must already hold as
        // many elements as were saved; otherwise it is left unchanged.
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            // The default -1 can never equal a list size, so when nothing was saved the method
            // returns without touching the list. For example, a saved size 4 and a list of 4 get
            // all four slots overwritten, while a list of 5 is left as passed.
            int dest_size = sp.getInt(KEY_MEGAPHONE_FX_ORDERING+"_size", -1);
            if (dest_size != value.size())
                return;

            for (int i=0; i<dest_size; i++) {
                // A missing index key reads 0, and that 0 overwrites the caller's value at that
                // slot.
                int temp = sp.getInt(KEY_MEGAPHONE_FX_ORDERING+"_"+i, 0);
                value.set(i, temp);
            }
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
        }
    }
    /**
     * Saves the size under KEY_MEGAPHONE_FX_ORDERING + "_size" and each element under "_0", "_1"
     * and so on. Entries past a shorter new size remain but are never read, because the getter
     * stops at the saved size.
     */
    public synchronized static void setMegaphoneFxOrdering(Context context, ArrayList<Integer> ordering)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        int new_size = ordering.size();
        editor.putInt(KEY_MEGAPHONE_FX_ORDERING+"_size", new_size);
        for (int i=0; i<new_size; i++) {
            editor.putInt(KEY_MEGAPHONE_FX_ORDERING+"_"+i, ordering.get(i));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_CUSTOM_GRAPH_EQ
     */
    public synchronized static SoundProfileEffectData getCustom(Context context, int index, String soundprofile_mode)
    {
        // Reads one saved sound profile from the main file without a version check, always
        // returning a new object filled from stored values or defaults. Every key is "custom" +
        // index + mode + suffix, so index 2 with mode "Music" reads "custom2Music_Name",
        // "custom2Music_HdsLevel" and so on.
        SharedPreferences sp = context.getSharedPreferences(PreferencesUtils.SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);

        SoundProfileEffectData sound_profile_mode_data = new SoundProfileEffectData();

        // The name falls back to null when the profile was never saved.
        sound_profile_mode_data.mName                   = sp.getString ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_Name", null);
        
        sound_profile_mode_data.mIsSurroundEnabled      = sp.getBoolean( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_IsSurroundEnabled", false);
        sound_profile_mode_data.mSurroundStrength       = sp.getFloat  ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_SurroundStrength", 0.0f);
        sound_profile_mode_data.mSurroundMode            = sp.getFloat  ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_SurroundMode", 0.0f);
        
        sound_profile_mode_data.mIsCrystalizerEnabled   = sp.getBoolean( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_IsCrystalizerEnabled", true);
        sound_profile_mode_data.mCrystalizerLevel       = sp.getFloat  ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_CrystalizerLevel", 0.65f);
        
        sound_profile_mode_data.mIsDialogPlusEnabled    = sp.getBoolean( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_IsDialogPlusEnabled", false);
        sound_profile_mode_data.mDialogPlusStrength     = sp.getFloat  ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_DialogPlusStrength", 0.0f);
        sound_profile_mode_data.mDialogPlusMode             = sp.getFloat  ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mDialogPlusMode",   0.0f);
        
        sound_profile_mode_data.mIsHdSpeakerEnabled     = sp.getBoolean( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_IsHdSpeakerEnabled", true);
        // These int fields are stored as floats by setCustom and cast back with (int), which
        // truncates toward zero. With nothing saved, HdsLevel becomes 50 and HdsXOverFreq 150.
        sound_profile_mode_data.mHdsXbassEnabled        = (int) sp.getFloat   ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_HdsXbassEnabled", 1.0f);
        sound_profile_mode_data.mHdsLevel               = (int) sp.getFloat   ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_HdsLevel", 50.0f);
        sound_profile_mode_data.mHdsXOverFreq           = (int) sp.getFloat   ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_HdsXOverFreq", 150.0f);
        
        sound_profile_mode_data.mGraphEqMode = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqMode", 0.0f);
        sound_profile_mode_data.mGraphEqEnabled         = (int)sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqEnabled", 1.0f);
        sound_profile_mode_data.mGraphEqPreampGain      = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqPreampGain", 0.0f);
        
        // The band count is also a float key. It defaults to 10 when absent, is capped at 10, and
        // a value of 0 or below skips the gains entirely, leaving mGraphEqGains as the new object
        // holds it.
        int gain_length = (int) sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqGains.length", 10.0f);
        if (gain_length>10)
            gain_length = 10;
        if (gain_length>0) {
            try {
                float[] temp = new float[gain_length];
                for (int b=0; b<gain_length; b++) {
                    // A missing band key reads 0.
                    temp[b] = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqGains"+b, 0);
                }
                // The array is assigned only after every band is read, so an exception midway
                // leaves the field as it was.
                sound_profile_mode_data.mGraphEqGains = temp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Falls back to "CustomEQ" when no graphic-EQ name was saved.
        sound_profile_mode_data.mGraphEqName            = sp.getString( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqName", "CustomEQ");
        
        sound_profile_mode_data.mBass        = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_Bass", 0.0f);
        sound_profile_mode_data.mTreble      = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_Treble", 0.0f);
        sound_profile_mode_data.mBassGain    = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_BassGain", 0.0f);
        sound_profile_mode_data.mTrebleGain  = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_TrebleGain", 0.0f);
        // Stored as a float like the other numeric fields and truncated to int on read.
        sound_profile_mode_data.mEqPresetIndex  = (int) sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_EqPresetIndex", 0.0f);
        sound_profile_mode_data.mEqEnable    = sp.getBoolean( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_EqEnable", false);
        
        // Float key cast to int, default 0.
        sound_profile_mode_data.mRoar = (int) sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_Roar", 0.0f);
        
        sound_profile_mode_data.mDolbyEnabled                      = sp.getBoolean( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mDolbyEnabled", false);
        sound_profile_mode_data.mDolbyProcessStrength              = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mDolbyProcessStrength", 0.0f);
        
        sound_profile_mode_data.mIsSvmEnabled                      = sp.getBoolean( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mIsSvmEnabled", false);
        sound_profile_mode_data.mSvmStrength                       = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mSvmStrength", 0.0f);
        sound_profile_mode_data.mSvmPlusMode                               = sp.getFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mSvmPlusMode", 0.0f);
        
        return sound_profile_mode_data;
    }
    /**
     * Writes every field read by getCustom under the same "custom" + index + mode prefix, so the
     * getter must be called with the same index and mode text to read it back.
     */
    public synchronized static void setCustom(Context context, int index, String soundprofile_mode, SoundProfileEffectData sound_profile_mode_data)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_Name", sound_profile_mode_data.mName);
        
        editor.putBoolean (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_IsSurroundEnabled", sound_profile_mode_data.mIsSurroundEnabled);
        editor.putFloat   (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_SurroundStrength", sound_profile_mode_data.mSurroundStrength);
        editor.putFloat   (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_SurroundMode", sound_profile_mode_data.mSurroundMode);

        editor.putBoolean (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_IsCrystalizerEnabled", sound_profile_mode_data.mIsCrystalizerEnabled);
        editor.putFloat   (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_CrystalizerLevel", sound_profile_mode_data.mCrystalizerLevel);

        editor.putBoolean (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_IsDialogPlusEnabled", sound_profile_mode_data.mIsDialogPlusEnabled);
        editor.putFloat   (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_DialogPlusStrength", sound_profile_mode_data.mDialogPlusStrength);
        editor.putFloat   (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mDialogPlusMode",     sound_profile_mode_data.mDialogPlusMode);

        editor.putBoolean( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_IsHdSpeakerEnabled", sound_profile_mode_data.mIsHdSpeakerEnabled);
        // These int fields are widened to float for storage. Values up to 2^24 survive exactly, so
        // typical levels and frequencies round-trip unchanged.
        editor.putFloat  ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_HdsXbassEnabled", sound_profile_mode_data.mHdsXbassEnabled);
        editor.putFloat  ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_HdsLevel", sound_profile_mode_data.mHdsLevel);
        editor.putFloat  ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_HdsXOverFreq", sound_profile_mode_data.mHdsXOverFreq);

        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqMode", sound_profile_mode_data.mGraphEqMode);
        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqEnabled", sound_profile_mode_data.mGraphEqEnabled);
        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqPreampGain", sound_profile_mode_data.mGraphEqPreampGain);
        
        // The band count is stored as a float to match the float read in getCustom. Entries beyond
        // a shorter new length stay in the file, but getCustom reads only up to the saved length.
        editor.putFloat( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqGains.length", sound_profile_mode_data.mGraphEqGains.length);
        for (int b=0; b<sound_profile_mode_data.mGraphEqGains.length; b++) {
            editor.putFloat(KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqGains"+b, sound_profile_mode_data.mGraphEqGains[b]);
        }
        
        editor.putString( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_GraphEqName", sound_profile_mode_data.mGraphEqName);
        
        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_Bass", sound_profile_mode_data.mBass);
        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_Treble", sound_profile_mode_data.mTreble);
        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_BassGain", sound_profile_mode_data.mBassGain);
        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_TrebleGain", sound_profile_mode_data.mTrebleGain);
        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_EqPresetIndex", sound_profile_mode_data.mEqPresetIndex);
        editor.putBoolean(KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_EqEnable", sound_profile_mode_data.mEqEnable);
        
        editor.putFloat ( KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_Roar", sound_profile_mode_data.mRoar);
        
        editor.putBoolean(KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mDolbyEnabled", sound_profile_mode_data.mDolbyEnabled);
        editor.putFloat  (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mDolbyProcessStrength", sound_profile_mode_data.mDolbyProcessStrength);
        
        editor.putBoolean(KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mIsSvmEnabled", sound_profile_mode_data.mIsSvmEnabled);
        editor.putFloat  (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mSvmStrength", sound_profile_mode_data.mSvmStrength);
        editor.putFloat  (KEY_CUSTOM_GRAPH_EQ + index + soundprofile_mode + "_mSvmPlusMode", sound_profile_mode_data.mSvmPlusMode);
       
        // Stamps sync_timestamp here in the main file, not in the sync file the sound-setting
        // setters use.
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        // commit() blocks until all profile keys are on disk.
        editor.commit();
    }
    
    /**
     * @return
     *      Get & Set KEY_CUSTOMEQ
     */
    public synchronized static float[] getLastUsedCustomEQ(Context context, String mode)
    {
        // Starts with a zeroed array of BassTreble.NUM_OF_BANDS bands. That array is returned
        // unchanged when the stored length is 0 or below. No version check is done.
        float[] value = new float[BassTreble.NUM_OF_BANDS];
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(PreferencesUtils.SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        
        // Defaults to NUM_OF_BANDS when unset and is capped at 10 by the next step. For example, a
        // stored length of 12 yields a 10-element array read from "_Gain0" to "_Gain9".
        int gain_length = (int) sp.getFloat( KEY_CUSTOMEQ + mode + "_length", BassTreble.NUM_OF_BANDS);
        if (gain_length>10)
            gain_length = 10;
        if (gain_length>0) {
            try {
                // The array is replaced before the loop, so an exception midway returns the new,
                // partly filled array with its remaining bands at 0.
                value = new float[gain_length];
                for (int b=0; b<gain_length; b++) {
                    value[b] = sp.getFloat( KEY_CUSTOMEQ + mode + "_Gain"+b, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }
    /**
     * Saves the length as a float and each band under "_Gain" + index for the given mode, without
     * the version key.
     */
    public synchronized static void setLastUsedCustomEQ(Context context, String mode, float[] value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putFloat( KEY_CUSTOMEQ + mode + "_length", value.length);
        for (int b=0; b<value.length; b++) {
            editor.putFloat(KEY_CUSTOMEQ + mode + "_Gain"+b, value[b]);
        }

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Do get folder view type
     */
    public synchronized static int getFolderViewType(Context context)
    {
        // Two fallbacks differ here: an unset key on a current file gives 1, while a version
        // mismatch gives 0.
        int value = 0;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getInt(KEY_FOLDER_VIEW_TYPE, 1);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = 0;
        }

        return value;
    }
    
    /**
     * Do set folder view type.
     */
    public synchronized static void setFolderViewType(Context context, int view_type)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putInt(KEY_FOLDER_VIEW_TYPE, view_type);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set custom device mode name
     */
    public synchronized static String getCustomDeviceModeName(Context context, String name)
    {
        // The caller's name string is the key itself, so it must not equal any other key in the
        // main file. For example, name "tab" would read the int stored under KEY_TAB and throw
        // ClassCastException. It returns "UNKNOWN" when unset and "" after a version mismatch.
        String value = "";
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if ( version == SBCONNECT_PREFERENCES_VERSION ) {
            value = sp.getString( name , "UNKNOWN");
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl( sp );
            value = "";
        }
        return value;
    }
    
    /**
     * Writes the value directly under the caller's name; a name that matches another key
     * overwrites that setting.
     */
    public synchronized static void setCustomDeviceModeName(Context context, String name, String value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt( KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION );
        editor.putString( name , value);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_LAST_SOURCE
     */
    public synchronized static String getLastSelectedSource(Context context, int idx)
    {
        // Reads the entry stored under "last_source_" + idx, or null when that index was never
        // written.
        String value = DEFAULT_VALUE;

        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);

        if ( version == SBCONNECT_PREFERENCES_VERSION ) {
            value = sp.getString( KEY_LAST_SOURCE + idx , DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl( sp );
            value = DEFAULT_VALUE;
        }

        return value;
    }

    /**
     * Stores one entry at idx. The stored count is kept separately by setLastSelectedSourceCount,
     * and this method does not update it.
     */
    public synchronized static void setLastSelectedSource(Context context, String item, int idx) {
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt     ( KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION );
        editor.putString  ( KEY_LAST_SOURCE + idx , item);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * @return
     *      Get & Set KEY_LASTUSED_SOURCE_COUNT
     */
    public synchronized static int getLastSelectedSourceCount(Context context)
    {
        // Returns the saved source count, 0 when unset or after a mismatch clear.
        int value = 0;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if ( version == SBCONNECT_PREFERENCES_VERSION ) {
            value = sp.getInt( KEY_LASTUSED_SOURCE_COUNT , 0);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl( sp );
            value = 0;
        }
        return value;
    }
    
    /**
     * Saves the count only; the indexed entries themselves are written by setLastSelectedSource.
     */
    public synchronized static void setLastSelectedSourceCount(Context context, int count)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt( KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION );
        editor.putInt( KEY_LASTUSED_SOURCE_COUNT , count);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_LAST_SBXPROFILE
     */
    public synchronized static String getLastSelectedSbxProfile(Context context, int idx)
    {
        // Reads the profile name at idx, or null when missing or removed by removeSbxProfile.
        String value = DEFAULT_VALUE;

        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);

        if ( version == SBCONNECT_PREFERENCES_VERSION ) {
            value = sp.getString( KEY_LAST_SBXPROFILE + idx , DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl( sp );
            value = DEFAULT_VALUE;
        }

        return value;
    }

    /**
     * Writes one profile name at idx with the version key; the count is not changed here.
     */
    public synchronized static void setLastSelectedSbxProfile(Context context, String item, int idx) {
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt     ( KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION );
        editor.putString  ( KEY_LAST_SBXPROFILE + idx , item);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_LASTUSED_SBXPROFILE_COUNT
     */
    public synchronized static int getLastSelectedSbxProfileCount(Context context)
    {
        // Returns the profile count, 0 when unset or after a mismatch clear.
        int value = 0;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if ( version == SBCONNECT_PREFERENCES_VERSION ) {
            value = sp.getInt( KEY_LASTUSED_SBXPROFILE_COUNT , 0);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl( sp );
            value = 0;
        }
        return value;
    }
    
    /**
     * Saves the count value under its own key, separately from the indexed names.
     */
    public synchronized static void setLastSelectedSbxProfileCount(Context context, int count)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt( KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION );
        editor.putInt( KEY_LASTUSED_SBXPROFILE_COUNT , count);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * Do remove SBX profile.
     */
    public synchronized static void removeSbxProfile(Context context, String item, int count)
    {
        // Deletes every profile entry whose name matches the given item, ignoring case. Matching
        // slots are removed, not compacted. For example, entries 1 "Game", 2 "Movie", 3 "game"
        // with count 3 and item "GAME" leave only entry 2, and the count key stays 3.
        try {
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            
            Log.d(TAG, "want to delete: "+item+" total items: "+count);
            // Indexes run from 1 to count inclusive, so a profile saved at index 0 is never
            // examined.
            for (int i=1; i<=count; i++) {
                String current = sp.getString( KEY_LAST_SBXPROFILE + i , DEFAULT_VALUE);
                Log.d(TAG, "current: "+i+" "+current);
                // Removed or never-written slots read null and are skipped by this guard.
                if ( (current != null) && current.equalsIgnoreCase(item) ) {
                    Log.d(TAG, "deleting: "+i+" "+current);
                    editor.remove(KEY_LAST_SBXPROFILE + i);
                }
            }
        
            if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Do rename SBX profile.
     */
    public synchronized static void renameSbxProfile(Context context, String old_name, int count, String new_name)
    {
        // Overwrites every name matching old_name, ignoring case, with new_name in slots 1 to
        // count. Slot positions and the count key are left as they were.
        try {
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            
            Log.d(TAG, "want to edit: "+old_name);
            for (int i=1; i<=count; i++) {
                String current = sp.getString( KEY_LAST_SBXPROFILE + i , DEFAULT_VALUE);
                Log.d(TAG, "current: "+i+" "+current);
                if ( (current != null) && current.equalsIgnoreCase(old_name) ) {
                    Log.d(TAG, "renaming: "+i+" "+current);
                    // Every matching slot receives the same new_name, so duplicates that differed
                    // only in case end up identical.
                    editor.putString(KEY_LAST_SBXPROFILE + i, new_name);
                }
            }
        
            if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_COLOR_PICKER_COLOR
     */
    public synchronized static float getColor(Context context, int index, int group)
    {
        // Returns the stored colour value, or -1.0 when the group/index key was never saved, which
        // callers can use to detect "unset". After a version-mismatch clear it returns 0 instead.
        float value = 0;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            // For example, group 1 and index 3 read "color_picker_color_1_3".
            value = sp.getFloat(KEY_COLOR_PICKER_COLOR +String.valueOf(group) + "_" +String.valueOf(index), Float.valueOf(-1.0f));
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = 0;
        }

        return value;
    }
    
    /**
     * Do set last used color picker color.
     */
    public synchronized static void setColor(Context context, int index, int group, float value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // Writes the colour under the same group/index key the getter builds, together with the
        // version key.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        // Set last used color picker color
        editor.putFloat(KEY_COLOR_PICKER_COLOR + String.valueOf(group) + "_" + String.valueOf(index), Float.valueOf(value));

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * Do set last used colour for segmented sound profile.
     */
    public synchronized static void setSegmentColor(Context context, int index, int value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // Stores an int under "color_picker_segment_color_" + index with the version key; the
        // getter reads it back with getInt.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        // Set last used fragment colour for segmented sound profile
        editor.putInt(KEY_COLOR_PICKER_SEGMENT_COLOR+String.valueOf(index), Integer.valueOf(value));

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * @return
     *      Get & Set KEY_COLOR_PICKER_SEGMENT_COLOR
     */
    public synchronized static int getSegmentColor(Context context, int index)
    {
        // Returns the saved segment colour, or the fixed 0xff888888 default when unset. After a
        // mismatch it returns 0; this branch clears the file without logging.
        int value = 0;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getInt(KEY_COLOR_PICKER_SEGMENT_COLOR +String.valueOf(index), Integer.valueOf(0xff888888));
        } else {
            clearPreferencesImpl(sp);
            value = 0;
        }

        return value;
    }
    
    
    /**
     * Do set active user information.
     */
    public synchronized static void setActiveUserInformation(Context context, Users user_info)
    {
        // Saves the six active-user fields under "active_user_information_" keys. Any exception,
        // for example from a null user_info, is thrown before apply() and caught, so nothing is
        // saved.
        try {
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            
            // Sets preferences version
            editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            editor.putString("active_user_information_email", user_info.email);
            editor.putString("active_user_information_first_name", user_info.firstName);
            editor.putString("active_user_information_last_name", user_info.lastName);
            editor.putString("active_user_information_country", user_info.country);
            editor.putString("active_user_information_dateOfBirth", user_info.dateOfBirth);
            // The Users.wantsEmail flag is stored under the "is_subscribe" name.
            editor.putBoolean("active_user_information_is_subscribe", user_info.wantsEmail);
            
            Log.d(TAG, "email "+user_info.email);
            Log.d(TAG, "firstName "+user_info.firstName);
            Log.d(TAG, "lastName "+user_info.lastName);
            Log.d(TAG, "country "+user_info.country);
            Log.d(TAG, "dateOfBirth "+user_info.dateOfBirth);
            Log.d(TAG, "wantsEmail "+user_info.wantsEmail);

            if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Do set user information.
     */
    public synchronized static void setUserInformation(Context context, Users user_info)
    {
        // Saves the account under "user_information_" keys. Unlike the active-user setter,
        // dateOfBirth is not stored here. Exceptions are caught and nothing is written.
        try {
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            editor.putString("user_information_email", user_info.email);
            editor.putString("user_information_first_name", user_info.firstName);
            editor.putString("user_information_last_name", user_info.lastName);
            editor.putString("user_information_country", user_info.country);
            editor.putBoolean("user_information_is_subscribe", user_info.wantsEmail);
            
            Log.d(TAG, "email "+user_info.email);
            Log.d(TAG, "firstName "+user_info.firstName);
            Log.d(TAG, "lastName "+user_info.lastName);
            Log.d(TAG, "country "+user_info.country);
            Log.d(TAG, "wantsEmail "+user_info.wantsEmail);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @return
     *      Do get user information.
     */
    public synchronized static Users getUserInformation(Context context)
    {
        // Builds a Users object from the "user_information_" keys while the version matches, or
        // returns null after a mismatch or when any exception is caught.
        try {        
            // Get shared preferences from context
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            if (version == SBCONNECT_PREFERENCES_VERSION) {
                Users user_info = new Users();
                user_info.email = sp.getString("user_information_email", DEFAULT_VALUE);
                user_info.firstName = sp.getString("user_information_first_name", DEFAULT_VALUE);
                user_info.lastName = sp.getString("user_information_last_name", DEFAULT_VALUE);
                user_info.country = sp.getString("user_information_country", DEFAULT_VALUE);
                // wantsEmail falls back to false when never saved.
                user_info.wantsEmail = sp.getBoolean("user_information_is_subscribe", false);
                if (user_info.email.equalsIgnoreCase(DEFAULT_VALUE)) {
                    Log.d(TAG, "email is default");
                    user_info = null;
                } else {
                    Log.d(TAG, "email is NOT default");
                    Log.d(TAG, "email "+user_info.email);
                    Log.d(TAG, "firstName "+user_info.firstName);
                    Log.d(TAG, "lastName "+user_info.lastName);
                    Log.d(TAG, "country "+user_info.country);
                    Log.d(TAG, "wantsEmail "+user_info.wantsEmail);
                }
                return user_info;
            } else {
                Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
                clearPreferencesImpl(sp);
                // A version mismatch clears the file and reports no user.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Do remove user information in preferences.
     */
    public synchronized static void removeUserInformation(Context context)
    {
        // Removes the five keys written by setUserInformation and leaves the active-user keys in
        // place.
        try {
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            
            // Sets preferences version
            editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            editor.remove("user_information_email");
            editor.remove("user_information_first_name");
            editor.remove("user_information_last_name");
            editor.remove("user_information_country");
            editor.remove("user_information_is_subscribe");
            
            Log.d(TAG, "removeUserInformation");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @return
     *      Do get active user information.
     */
    public synchronized static Users getActiveUserInformation(Context context)
    {
        // Reads the "active_user_information_" keys, including dateOfBirth. It returns null when
        // no email was ever saved, after a version mismatch, or when an exception is caught.
        try {        
            // Get shared preferences from context
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            if (version == SBCONNECT_PREFERENCES_VERSION) {
                Users user_info = new Users();
                user_info.email = sp.getString("active_user_information_email", DEFAULT_VALUE);
                user_info.firstName = sp.getString("active_user_information_first_name", DEFAULT_VALUE);
                user_info.lastName = sp.getString("active_user_information_last_name", DEFAULT_VALUE);
                user_info.country = sp.getString("active_user_information_country", DEFAULT_VALUE);
                user_info.dateOfBirth = sp.getString("active_user_information_dateOfBirth", DEFAULT_VALUE);
                user_info.wantsEmail = sp.getBoolean("active_user_information_is_subscribe", false);
                // A missing email key yields the null default, so this reference test is true
                // exactly when no email was stored. Any stored email is a non-null string and
                // fails the test.
                if (user_info.email == DEFAULT_VALUE) {
                    Log.d(TAG, "email is default");
                    user_info = null;
                } else {
                    Log.d(TAG, "email is NOT default");
                    Log.d(TAG, "email "+user_info.email);
                    Log.d(TAG, "firstName "+user_info.firstName);
                    Log.d(TAG, "lastName "+user_info.lastName);
                    Log.d(TAG, "country "+user_info.country);
                    Log.d(TAG, "dateOfBirth "+user_info.dateOfBirth);
                    Log.d(TAG, "wantsEmail "+user_info.wantsEmail);
                }
                return user_info;
            } else {
                Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
                clearPreferencesImpl(sp);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Do remove active user information in preferences.
     */
    public synchronized static void removeActiveUserInformation(Context context)
    {
        // Removes all six active-user keys, matching every field setActiveUserInformation writes,
        // and leaves the "user_information_" keys untouched.
        try {
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            
            // Sets preferences version
            editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            editor.remove("active_user_information_email");
            editor.remove("active_user_information_first_name");
            editor.remove("active_user_information_last_name");
            editor.remove("active_user_information_country");
            editor.remove("active_user_information_dateOfBirth");
            editor.remove("active_user_information_is_subscribe");
            
            Log.d(TAG, "removeUserInformation");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @return
     *      If the application needs to prompt user to login or not.
     */
    public synchronized static boolean getFirstTimeUserLogin(Context context)
    {
        // Returns false when the prompt flag was never saved and after a mismatch clear.
        boolean value = false;
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        if (version == SBCONNECT_PREFERENCES_VERSION) {
            value = sp.getBoolean(KEY_FIRST_TIME_USER_LOGIN_PROMPT, false);
        } else {
            Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
            clearPreferencesImpl(sp);
            value = false;
        }

        return value;
    }
    
    /**
     * Do set whether application need prompt user to login.
     */
    public synchronized static void setFirstTimeUserLogin(Context context, boolean value)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // Stores the prompt flag with the version key, applying on API 9 and above.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
        
        editor.putBoolean(KEY_FIRST_TIME_USER_LOGIN_PROMPT, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * Do set product information.
     */
    public synchronized static void setProductInformation(Context context, Products product_info)
    {
        // Saves seven product fields under "product_information_product_" keys; productId is
        // stored as an int. A null product_info throws before apply() and is caught, so nothing is
        // written.
        try {
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            
            // Sets preferences version
            editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            editor.putString("product_information_product_sku", product_info.SKU);
            editor.putString("product_information_product_email", product_info.email);
            editor.putString("product_information_product_serial_number", product_info.serialNumber);
            editor.putInt("product_information_product_product_id", product_info.productId);
            editor.putString("product_information_product_purchase_date", product_info.dateOfPurchase);
            editor.putString("product_information_product_os", product_info.operatingSystem);
            editor.putString("product_information_product_country", product_info.country);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @return
     *      Do get product information.
     */
    public synchronized static Products getProductInformation(Context context)
    {
        // While the version matches, this always returns a Products object, even if nothing was
        // saved. In that case the string fields are null and productId is 0, so callers must check
        // the fields rather than the return value.
        try {        
            // Get shared preferences from context
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            int version = sp.getInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            if (version == SBCONNECT_PREFERENCES_VERSION) {
                Products product_info = new Products();
                product_info.email = sp.getString("product_information_product_email", DEFAULT_VALUE);
                product_info.SKU = sp.getString("product_information_product_sku", DEFAULT_VALUE);
                product_info.productId = sp.getInt("product_information_product_product_id", 0);
                product_info.serialNumber = sp.getString("product_information_product_serial_number", DEFAULT_VALUE);
                product_info.dateOfPurchase = sp.getString("product_information_product_purchase_date", DEFAULT_VALUE);
                product_info.operatingSystem = sp.getString("product_information_product_os", DEFAULT_VALUE);
                product_info.country = sp.getString("product_information_product_country", DEFAULT_VALUE);
                return product_info;
            } else {
                Log.e(TAG, "version mismatch "+version+" "+SBCONNECT_PREFERENCES_VERSION);
                clearPreferencesImpl(sp);
                // Returns null only after a mismatch clear or a caught exception.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Do remove product information in preferences.
     */
    public synchronized static void removeProductInformation(Context context)
    {
        // Removes the seven keys setProductInformation writes, together with an update of the
        // version key.
        try {
            SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            
            // Sets preferences version
            editor.putInt(KEY_PREFERENCES_VERSION, SBCONNECT_PREFERENCES_VERSION);
            
            editor.remove("product_information_product_sku");
            editor.remove("product_information_product_email");
            editor.remove("product_information_product_serial_number");
            editor.remove("product_information_product_purchase_date");
            editor.remove("product_information_product_product_id");
            editor.remove("product_information_product_os");
            editor.remove("product_information_product_country");
            
            Log.d(TAG, "removeUserInformation");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && USE_APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @return
     *      Do get last used sxfi mode.
     */
    public synchronized static Integer getLastSxfiMode(Context context)
    {
        // A null context skips the preferences and returns SbxDevice.SXFI_MODE_MOVIE, the same
        // value as the unset default. This getter reads no version key.
        if ( context == null ) {
            return SbxDevice.SXFI_MODE_MOVIE;
        }
        
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        
        // Get last sxfi mode
        return sp.getInt(PreferencesUtils.SP_KEY_SXFI_MODE, SbxDevice.SXFI_MODE_MOVIE);
    }

    /**
     * Do set last used sxfi mode.
     */
    public synchronized static void setLastSxfiMode(Context context, Integer mode)
    {
        // Get shared preferences from context
        SharedPreferences sp = context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE);
        // Stores the mode as an int without the version key; the Integer argument is unboxed by
        // putInt.
        SharedPreferences.Editor editor = sp.edit();
        
        // Set last used sxfi mode status
        editor.putInt(PreferencesUtils.SP_KEY_SXFI_MODE, mode);

        if (Build.VERSION.SDK_INT >= 9 && USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Whether the connected device is one the app meets for the first time (its set-up screens
     * and first-use tips are due); the second flag is kept for the dashboard's first-use popup.
     */
    public synchronized static boolean getIsNewDevice(Context context)
    {
        // Read straight from the main file with default false and no version check.
        return context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(KEY_IS_NEW_DEVICE, false);
    }

    public synchronized static void setIsNewDevice(Context context, boolean value)
    {
        // Uses apply() directly rather than the API-level branch the other setters share.
        context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE).edit().putBoolean(KEY_IS_NEW_DEVICE, value).apply();
    }

    /**
     * Separate flag from getIsNewDevice with its own key; clearing one does not affect the other.
     * Default false.
     */
    public synchronized static boolean getShowNewDeviceSxfiPopup(Context context)
    {
        return context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(KEY_SHOW_NEW_DEVICE_POPUP, false);
    }

    /**
     * Stores the popup flag with apply(), without the version key.
     */
    public synchronized static void setShowNewDeviceSxfiPopup(Context context, boolean value)
    {
        context.getSharedPreferences(SBCONNECT_PREFERENCES, Activity.MODE_PRIVATE).edit().putBoolean(KEY_SHOW_NEW_DEVICE_POPUP, value).apply();
    }
}
