/*
 * Keeps the user's authentication token in a private SharedPreferences file stamped with a version
 * number, and can wipe that file together with a second sync file. Every token write stores
 * version 100 next to the token. getUserToken compares the stored version with PREFERENCES_VERSION
 * and, on a mismatch, wipes the file and returns the empty string. All public methods are static
 * and synchronized on the class, so callers on different threads run one at a time. Writes use
 * apply from API 9 on and commit below it.
 */
package com.fennolor.apps.restapi.RESTAPI.Users;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fennolor.apps.xficonnect.Log;

public class UsersPreferences {
    private static final String TAG = "CtRESTAPI.UsersPreferences";

    private static final boolean USE_APPLY = true;
    public static final String PREFERENCES = "User_share_preferences";
    public static final String PREFERENCES_SYNC = "User_share_preferences_SYNC";
    public static final int PREFERENCES_VERSION = 100;

    public static final String DEFAULT_VALUE = "";

    public static final String USER_TOKEN = "user_token";

    public static synchronized void clearPreferences(final Context context) {
        clearPreferencesImpl(context.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE));
    }

    private static void clearPreferencesImpl(final SharedPreferences sharedPref) {
        Log.v(TAG, "[clearPreferencesImpl]");
        final SharedPreferences.Editor editor = sharedPref.edit();

        editor.clear();

        // apply updates memory at once and writes to disk in the background, while commit blocks
        // until the disk write ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Reset factory default
     */
    public static synchronized void resetFactoryDefault(final Context context) {
        clearPreferencesImpl(context.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE));

        // The sync file is cleared and then refilled with only the current time in milliseconds as
        // sync_timestamp, written with a blocking commit.
        final SharedPreferences syncPrefs = context.getSharedPreferences(
                UsersPreferences.PREFERENCES_SYNC,Context.MODE_PRIVATE);
        clearPreferencesImpl(syncPrefs);

        final SharedPreferences.Editor editor = syncPrefs.edit();

        editor.putString("sync_timestamp",
                String.valueOf(System.currentTimeMillis()));

        editor.commit();
    }


    /*
	 * =============== User AuthenticationToken ======================
	 */

    public static synchronized void setUserToken(Context context, String userTokenJsonStr) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putInt("version", PREFERENCES_VERSION);
        editor.putString(USER_TOKEN, userTokenJsonStr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static synchronized String getUserToken(Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        // A missing version counts as current, so a file that was never written yields the token
        // default, the empty string. A stored value such as 99 wipes the whole file.
        final int version = sharedPref.getInt("version", PREFERENCES_VERSION);
        if (PREFERENCES_VERSION == version) {
            return sharedPref.getString(USER_TOKEN, UsersPreferences.DEFAULT_VALUE);
        } else {
            Log.e(TAG, "version mismatch " + version + " " + PREFERENCES_VERSION);
            clearPreferencesImpl(sharedPref);
            return DEFAULT_VALUE;
        }
    }

    /**
     * After this runs, getUserToken returns the empty string.
     */
    public static synchronized void removeUserToken(Context context) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putInt("version", PREFERENCES_VERSION);
        editor.remove(USER_TOKEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
