/*
 * Caches per-device capability values in one private SharedPreferences file. Each key joins the
 * item name, device name and firmware version with '|', so every name and version pair has its own
 * set of entries. Every public method is a thin wrapper over a private typed helper (int, float or
 * string) that builds the key and either reads with -1 as the default or writes with apply(). A
 * null Context never reaches the preferences: reads then report not cached and writes are dropped.
 * An item must be read back with the same type it was written with.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What a device told about itself that stays true for its name and firmware version (payload
 * size, level ranges, supported features), kept in the app's preferences so that a later
 * connection to the same device can skip the queries. A value never stored reads -1 (null for a
 * string): the caller then asks the device.
 */
public class BtProtocolCacheUtils {
    /**
     * Name of the preferences file that holds every entry; values written to a file under another
     * name are not seen by these getters.
     */
    private static final String PREFERENCES = "SbxBtProtocolCache";
    /**
     * Default returned for a missing key and for a null Context; a device value of -1 stored by a
     * setter reads back the same as one that was never stored.
     */
    private static final int NOT_CACHED = -1;

    /**
     * Opens the app-private file; Android returns the same SharedPreferences object for a given
     * name within the process, so repeated calls share one in-memory copy.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Example: key("MaxPayloadSize", "Speaker", "2.0") gives "MaxPayloadSize|Speaker|2.0"; a null
     * name or version is concatenated as the text "null", so it still yields a key, one shared by
     * every such call.
     */
    private static String key(String item, String deviceName, String deviceVersion) {
        return item + "|" + deviceName + "|" + deviceVersion;
    }

    /**
     * Checked before prefs() because calling getSharedPreferences on a null Context would throw a
     * NullPointerException; the caller gets NOT_CACHED and then queries the device.
     */
    private static int getInt(Context context, String item, String deviceName, String deviceVersion) {
        if (context == null) {
            return NOT_CACHED;
        }
        // SharedPreferences.getInt throws ClassCastException if the key already holds a float or a
        // string, for example when a generic item was written with setDBLevelValue.
        return prefs(context).getInt(key(item, deviceName, deviceVersion), NOT_CACHED);
    }

    /**
     * apply() updates the in-memory map at once and writes the file in the background, so a
     * following get sees the value before it reaches disk; with a null Context the value is not
     * stored and no error is raised.
     */
    private static void setInt(Context context, String item, String deviceName, String deviceVersion, int value) {
        if (context != null) {
            prefs(context).edit().putInt(key(item, deviceName, deviceVersion), value).apply();
        }
    }

    /**
     * The int sentinel widens to -1f here, so float callers also test for -1.
     */
    private static float getFloat(Context context, String item, String deviceName, String deviceVersion) {
        if (context == null) {
            return NOT_CACHED;
        }
        // The same type rule as getInt applies: a key stored as an int makes this throw
        // ClassCastException.
        return prefs(context).getFloat(key(item, deviceName, deviceVersion), NOT_CACHED);
    }

    private static void setFloat(Context context, String item, String deviceName, String deviceVersion, float value) {
        if (context != null) {
            prefs(context).edit().putFloat(key(item, deviceName, deviceVersion), value).apply();
        }
    }

    /**
     * SharedPreferences treats putString with a null value as removing the key, so storing null
     * makes the matching getter return null again.
     */
    private static void setString(Context context, String item, String deviceName, String deviceVersion, String value) {
        if (context != null) {
            prefs(context).edit().putString(key(item, deviceName, deviceVersion), value).apply();
        }
    }

    /**
     * Largest payload stored for this device name and version; -1 means the query has to be sent
     * again.
     */
    public static int getMaxPayloadSize(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "MaxPayloadSize", deviceName, deviceVersion);
    }

    /**
     * The key includes the firmware version, so after a firmware update the next connection misses
     * the cache and queries the device again.
     */
    public static void setMaxPayloadSize(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "MaxPayloadSize", deviceName, deviceVersion, value);
    }

    /**
     * The speaker level index and its dB value are separate entries, so either one can be cached
     * while the other is still missing.
     */
    public static int getSpeakerLevelIndex(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SpeakerLevelIndex", deviceName, deviceVersion);
    }

    public static void setSpeakerLevelIndex(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SpeakerLevelIndex", deviceName, deviceVersion, value);
    }

    public static int getSpeakerLevelInDb(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SpeakerLevelInDb", deviceName, deviceVersion);
    }

    public static void setSpeakerLevelInDb(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SpeakerLevelInDb", deviceName, deviceVersion, value);
    }

    /**
     * Subwoofer counterparts of the speaker level items, under their own key names so the two
     * outputs never overwrite each other.
     */
    public static int getSubwooferLevelIndex(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SubwooferLevelIndex", deviceName, deviceVersion);
    }

    public static void setSubwooferLevelIndex(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SubwooferLevelIndex", deviceName, deviceVersion, value);
    }

    public static int getSubwooferLevelInDb(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SubwooferLevelInDb", deviceName, deviceVersion);
    }

    public static void setSubwooferLevelInDb(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SubwooferLevelInDb", deviceName, deviceVersion, value);
    }

    /**
     * The max, min and step of the speaker's discrete level scale are three separate entries; any
     * of them may read -1 while the others are cached, so a caller that needs the whole range
     * checks each one.
     */
    public static int getSpeakerLevelDiscreteMax(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SpeakerLevelDiscreteMax", deviceName, deviceVersion);
    }

    public static void setSpeakerLevelDiscreteMax(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SpeakerLevelDiscreteMax", deviceName, deviceVersion, value);
    }

    public static int getSpeakerLevelDiscreteMin(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SpeakerLevelDiscreteMin", deviceName, deviceVersion);
    }

    public static void setSpeakerLevelDiscreteMin(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SpeakerLevelDiscreteMin", deviceName, deviceVersion, value);
    }

    public static int getSpeakerLevelDiscreteStep(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SpeakerLevelDiscreteStep", deviceName, deviceVersion);
    }

    public static void setSpeakerLevelDiscreteStep(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SpeakerLevelDiscreteStep", deviceName, deviceVersion, value);
    }

    /**
     * Subwoofer copy of the discrete max, min and step triple, with its own key names.
     */
    public static int getSubwooferLevelDiscreteMax(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SubwooferLevelDiscreteMax", deviceName, deviceVersion);
    }

    public static void setSubwooferLevelDiscreteMax(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SubwooferLevelDiscreteMax", deviceName, deviceVersion, value);
    }

    public static int getSubwooferLevelDiscreteMin(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SubwooferLevelDiscreteMin", deviceName, deviceVersion);
    }

    public static void setSubwooferLevelDiscreteMin(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SubwooferLevelDiscreteMin", deviceName, deviceVersion, value);
    }

    public static int getSubwooferLevelDiscreteStep(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SubwooferLevelDiscreteStep", deviceName, deviceVersion);
    }

    public static void setSubwooferLevelDiscreteStep(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SubwooferLevelDiscreteStep", deviceName, deviceVersion, value);
    }

    /**
     * DTS support as the int that was stored; -1 separates a device never asked from any stored
     * answer.
     */
    public static int getDtsSupport(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "DtsSupport", deviceName, deviceVersion);
    }

    public static void setDtsSupport(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "DtsSupport", deviceName, deviceVersion, value);
    }

    /**
     * The DTS dialog control range is cached as max, min and step ints, stored and read
     * independently like the discrete level triples.
     */
    public static int getDtsDialogControlLevelMaxSupport(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "DtsDialogControlLevelMaxSupport", deviceName, deviceVersion);
    }

    public static void setDtsDialogControlLevelMaxSupport(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "DtsDialogControlLevelMaxSupport", deviceName, deviceVersion, value);
    }

    public static int getDtsDialogControlLevelMinSupport(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "DtsDialogControlLevelMinSupport", deviceName, deviceVersion);
    }

    public static void setDtsDialogControlLevelMinSupport(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "DtsDialogControlLevelMinSupport", deviceName, deviceVersion, value);
    }

    public static int getDtsDialogControlLevelStepSupport(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "DtsDialogControlLevelStepSupport", deviceName, deviceVersion);
    }

    public static void setDtsDialogControlLevelStepSupport(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "DtsDialogControlLevelStepSupport", deviceName, deviceVersion, value);
    }

    /**
     * The firmware auto-update flag, its constraint and its support are three independent int
     * entries, keyed like the rest.
     */
    public static int getFirmwareAutoUpdateFlag(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "FirmwareAutoUpdateFlag", deviceName, deviceVersion);
    }

    public static void setFirmwareAutoUpdateFlag(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "FirmwareAutoUpdateFlag", deviceName, deviceVersion, value);
    }

    public static int getFirmwareAutoUpdateFlagConstraint(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "FirmwareAutoUpdateFlagConstraint", deviceName, deviceVersion);
    }

    public static void setFirmwareAutoUpdateFlagConstraint(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "FirmwareAutoUpdateFlagConstraint", deviceName, deviceVersion, value);
    }

    public static int getFirmwareAutoUpdateSupport(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "FirmwareAutoUpdateSupport", deviceName, deviceVersion);
    }

    public static void setFirmwareAutoUpdateSupport(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "FirmwareAutoUpdateSupport", deviceName, deviceVersion, value);
    }

    /**
     * Spotify support and the number of presets are cached ints; -1 for the preset count means
     * unknown, not zero presets.
     */
    public static int getSpotifySupport(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SpotifySupport", deviceName, deviceVersion);
    }

    public static void setSpotifySupport(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SpotifySupport", deviceName, deviceVersion, value);
    }

    public static int getSpotifyNoOfPreset(Context context, String deviceName, String deviceVersion) {
        return getInt(context, "SpotifyNoOfPreset", deviceName, deviceVersion);
    }

    public static void setSpotifyNoOfPreset(Context context, String deviceName, String deviceVersion, int value) {
        setInt(context, "SpotifyNoOfPreset", deviceName, deviceVersion, value);
    }

    /**
     * The speaker and subwoofer dB ranges are floats under key names distinct from the int items,
     * so these fixed accessors never mix types on one key.
     */
    public static float getSpeakerLevelDbMax(Context context, String deviceName, String deviceVersion) {
        return getFloat(context, "SpeakerLevelDbMax", deviceName, deviceVersion);
    }

    public static void setSpeakerLevelDbMax(Context context, String deviceName, String deviceVersion, float value) {
        setFloat(context, "SpeakerLevelDbMax", deviceName, deviceVersion, value);
    }

    public static float getSpeakerLevelDbMin(Context context, String deviceName, String deviceVersion) {
        return getFloat(context, "SpeakerLevelDbMin", deviceName, deviceVersion);
    }

    public static void setSpeakerLevelDbMin(Context context, String deviceName, String deviceVersion, float value) {
        setFloat(context, "SpeakerLevelDbMin", deviceName, deviceVersion, value);
    }

    public static float getSpeakerLevelDbStep(Context context, String deviceName, String deviceVersion) {
        return getFloat(context, "SpeakerLevelDbStep", deviceName, deviceVersion);
    }

    public static void setSpeakerLevelDbStep(Context context, String deviceName, String deviceVersion, float value) {
        setFloat(context, "SpeakerLevelDbStep", deviceName, deviceVersion, value);
    }

    public static float getSubwooferLevelDbMax(Context context, String deviceName, String deviceVersion) {
        return getFloat(context, "SubwooferLevelDbMax", deviceName, deviceVersion);
    }

    public static void setSubwooferLevelDbMax(Context context, String deviceName, String deviceVersion, float value) {
        setFloat(context, "SubwooferLevelDbMax", deviceName, deviceVersion, value);
    }

    public static float getSubwooferLevelDbMin(Context context, String deviceName, String deviceVersion) {
        return getFloat(context, "SubwooferLevelDbMin", deviceName, deviceVersion);
    }

    public static void setSubwooferLevelDbMin(Context context, String deviceName, String deviceVersion, float value) {
        setFloat(context, "SubwooferLevelDbMin", deviceName, deviceVersion, value);
    }

    public static float getSubwooferLevelDbStep(Context context, String deviceName, String deviceVersion) {
        return getFloat(context, "SubwooferLevelDbStep", deviceName, deviceVersion);
    }

    public static void setSubwooferLevelDbStep(Context context, String deviceName, String deviceVersion, float value) {
        setFloat(context, "SubwooferLevelDbStep", deviceName, deviceVersion, value);
    }

    /**
     * Generic int accessor that takes the item name from the caller; getLevelIndex, getLevelInDb,
     * getDiscreteLevelValue and getBatteryLevelSupport all read the same way, so the same item
     * passed to any of them returns the same entry.
     */
    public static int getLevelIndex(Context context, String item, String deviceName, String deviceVersion) {
        return getInt(context, item, deviceName, deviceVersion);
    }

    /**
     * The generic int setters behave identically, so the item name alone decides which entry is
     * written.
     */
    public static void setLevelIndex(Context context, String item, String deviceName, String deviceVersion, int value) {
        setInt(context, item, deviceName, deviceVersion, value);
    }

    public static int getLevelInDb(Context context, String item, String deviceName, String deviceVersion) {
        return getInt(context, item, deviceName, deviceVersion);
    }

    public static void setLevelInDb(Context context, String item, String deviceName, String deviceVersion, int value) {
        setInt(context, item, deviceName, deviceVersion, value);
    }

    public static int getDiscreteLevelValue(Context context, String item, String deviceName, String deviceVersion) {
        return getInt(context, item, deviceName, deviceVersion);
    }

    public static void setDiscreteLevelValue(Context context, String item, String deviceName, String deviceVersion, int value) {
        setInt(context, item, deviceName, deviceVersion, value);
    }

    /**
     * Reads a battery support value as an int under the caller's item name, with -1 when it was
     * never stored.
     */
    public static int getBatteryLevelSupport(Context context, String item, String deviceName, String deviceVersion) {
        return getInt(context, item, deviceName, deviceVersion);
    }

    public static void setBatteryLevelSupport(Context context, String item, String deviceName, String deviceVersion, int value) {
        setInt(context, item, deviceName, deviceVersion, value);
    }

    /**
     * Float read of a caller-named item; an item stored by one of the int setters makes this throw
     * ClassCastException.
     */
    public static float getDBLevelValue(Context context, String item, String deviceName, String deviceVersion) {
        return getFloat(context, item, deviceName, deviceVersion);
    }

    /**
     * Writes a float, so this item must afterwards be read only with getDBLevelValue.
     */
    public static void setDBLevelValue(Context context, String item, String deviceName, String deviceVersion, float value) {
        setFloat(context, item, deviceName, deviceVersion, value);
    }

    /** The calibration ranges, one value per item name ("calibrationMaxDelay", ...). */
    public static int getCalibrationSupport(Context context, String deviceName, String deviceVersion, String item) {
        // Unlike the other item-taking methods, this one takes the item last; the item is used
        // directly as the key's first part.
        return getInt(context, item, deviceName, deviceVersion);
    }

    /**
     * Here the value comes before the item in the parameter list.
     */
    public static void setCalibrationSupport(Context context, String deviceName, String deviceVersion, int value, String item) {
        setInt(context, item, deviceName, deviceVersion, value);
    }

    /**
     * The whole button mask is stored as one int under "HwButtonSupport"; its bits are not split
     * into separate entries.
     */
    public static void setHwButtonSupport(Context context, String deviceName, String deviceVersion, int hwBtnMask) {
        setInt(context, "HwButtonSupport", deviceName, deviceVersion, hwBtnMask);
    }

    /**
     * There is no string read helper, so the null Context check is repeated here, and the default
     * is null rather than -1.
     */
    public static String getFirmwareVersionString(Context context, String deviceName, String deviceVersion) {
        if (context == null) {
            return null;
        }
        return prefs(context).getString(key("FirmwareVersionString", deviceName, deviceVersion), null);
    }

    public static void setFirmwareVersionString(Context context, String deviceName, String deviceVersion, String value) {
        setString(context, "FirmwareVersionString", deviceName, deviceVersion, value);
    }

    /** Firmware index fwIndex as {major, minor, revision, type}. */
    public static void setFirmwareInfo(Context context, String deviceName, String deviceVersion, int fwIndex, int[] info) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < info.length; i++) {
            value.append(i == 0 ? "" : ".").append(info[i]);
        }
        // Example: fwIndex 2 writes under "FirmwareInfo2|name|version", one entry per firmware
        // index.
        setString(context, "FirmwareInfo" + fwIndex, deviceName, deviceVersion, value.toString());
    }

    /** Firmware index fwIndex as its version string. */
    public static void setFirmwareInfoFormat3(Context context, String deviceName, String deviceVersion, int fwIndex, String version) {
        // Uses the same key as setFirmwareInfo for the same fwIndex, so whichever of the two runs
        // last decides the stored text.
        setString(context, "FirmwareInfo" + fwIndex, deviceName, deviceVersion, version);
    }
}
