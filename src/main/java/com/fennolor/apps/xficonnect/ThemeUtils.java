/*
 * Saves a theme name per device in private SharedPreferences and applies it to an activity.
 * changeToTheme saves the choice and recreates the activity, so onActivityCreateSetTheme, called
 * during creation, picks it up. Device names containing one fixed marker substring use their own
 * suffixed key, and all other names share a single key.
 */
package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ThemeUtils {

    public static final String PREFERENCES = "User_share_preferences";
    public static final String THEME_PREFERENCE = "theme_preference";

    public static void changeToTheme(Activity activity, String mCurrentDevice, String theme){
        setThemePreference(activity, mCurrentDevice, theme);
        activity.recreate();

    }

    /**
     * Must run before the activity inflates its views, since setTheme only affects views created
     * after it. An unset preference reads as "EMPTY" and, like any unknown value, falls to the
     * light theme.
     */
    public static void onActivityCreateSetTheme(Activity activity, String mCurrentDevice){

        switch (getThemePreference(activity, mCurrentDevice)){

            case "LIGHT":
                activity.setTheme(R.style.AppTheme_NoActionBar);
                break;

            case "DARK":
                activity.setTheme(R.style.DarkTheme);
                break;
            default:
                activity.setTheme(R.style.AppTheme_NoActionBar);
                break;

        }

    }

    private static void setThemePreference(Context context, String mCurrentDevice ,String theme){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // contains is called on mCurrentDevice, so it must be non-null. Callers pass an empty
        // string for an unknown device, which selects the shared key.
        if(mCurrentDevice.contains("AIR GAMER"))
            editor.putString(THEME_PREFERENCE+"_AIR_GAMER", theme);
        else
            editor.putString(THEME_PREFERENCE, theme);

        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the recreate that follows reads the new value.
        editor.apply();
    }

    public static String getThemePreference(Context context, String mCurrentDevice){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        if(mCurrentDevice.contains("AIR GAMER"))
            return preferences.getString(THEME_PREFERENCE+"_AIR_GAMER", "EMPTY");
        else
            return preferences.getString(THEME_PREFERENCE, "EMPTY");
    }

}
