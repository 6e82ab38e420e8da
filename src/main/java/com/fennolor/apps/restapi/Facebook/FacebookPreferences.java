/*
 * Stores three strings of a Facebook sign-in (token, email and date of birth) in a private
 * SharedPreferences file, and reads them back. Each public accessor is static and synchronized on
 * the class, and hands its key to put, get or remove. Those helpers open the file by the
 * PREFERENCES name on every call. Writes use apply, so a later read in the same process sees the
 * new value at once while the disk write finishes in the background.
 */
package com.fennolor.apps.restapi.Facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What FacebookManager keeps of a Facebook sign-in: token, email and date of birth, in their own
 * preferences file. A missing value reads as DEFAULT_VALUE.
 */
public class FacebookPreferences {
    public static final String PREFERENCES = "Facebook_share_preferences";
    /**
     * get returns this for a missing key, so a caller cannot tell a value that was never set from
     * one stored as an empty string.
     */
    public static final String DEFAULT_VALUE = "";

    public static final String FACEBOOK_TOKEN = "facebook_token";
    public static final String FACEBOOK_EMAIL = "facebook_email";
    public static final String FACEBOOK_DOB = "facebook_dob";

    /**
     * The class lock serialises these accessors only against each other; other code that opens the
     * same preferences file is not covered by it.
     */
    public static synchronized void setFacebookToken(Context context, String token) {
        put(context, FACEBOOK_TOKEN, token);
    }

    public static synchronized String getFacebookToken(Context context) {
        return get(context, FACEBOOK_TOKEN);
    }

    public static synchronized void removeFacebookToken(Context context) {
        remove(context, FACEBOOK_TOKEN);
    }

    public static synchronized void setFacebookEmail(Context context, String email) {
        put(context, FACEBOOK_EMAIL, email);
    }

    public static synchronized String getFacebookEmail(Context context) {
        return get(context, FACEBOOK_EMAIL);
    }

    public static synchronized void removeFacebookEmail(Context context) {
        remove(context, FACEBOOK_EMAIL);
    }

    public static synchronized void setFacebookDOB(Context context, String dateOfBirth) {
        put(context, FACEBOOK_DOB, dateOfBirth);
    }

    public static synchronized String getFacebookDOB(Context context) {
        return get(context, FACEBOOK_DOB);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key in SharedPreferences, so a later get returns DEFAULT_VALUE.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, DEFAULT_VALUE);
    }

    private static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
