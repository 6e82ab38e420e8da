package com.fennolor.lib.utility;

import android.content.Context;

/**
 * Stores values in the app's shared preferences, one preferences file per name.
 */
public final class CtUtilitySharedPreference {

    private CtUtilitySharedPreference() {
    }

    public static void setPreference(Context context, String prefName, String key, int value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
