/*
 * Keeps the last SXFI case and e-mail in one private SharedPreferences file; every accessor opens
 * it by the same name, so writes from one call are seen by the others.
 */
package com.fennolor.apps.superxfimanager.SXFI.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennolor.apps.superxfimanager.SXFI.Constant.SXFIEnum;

/** The SXFI state the app remembers between starts: the user's SXFI case and e-mail. */
public class PreferencesUtils {
    private static final String SXFI_PREFERENCES = "SuperXFIManager";
    private static final String LAST_USER_XFI_STATE = "last_user_xfi_state";
    private static final String LAST_USER_EMAIL = "last_user_email";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SXFI_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getLastUserXFIState(Context context) {
        // When nothing was stored yet, or after clearPreferences, the case reads as
        // NO_SIGN_IN_NO_SETUP.
        return getPreferences(context).getInt(LAST_USER_XFI_STATE, SXFIEnum.SXFI_CASE.NO_SIGN_IN_NO_SETUP.getValue());
    }

    public static void setLastUserXFIState(Context context, int state) {
        // apply() changes the in-memory values at once and writes the file in the background, so a
        // get right after sees the new state.
        getPreferences(context).edit().putInt(LAST_USER_XFI_STATE, state).apply();
    }

    public static void setLastUserEmail(Context context, String email) {
        getPreferences(context).edit().putString(LAST_USER_EMAIL, email).apply();
    }

    public static void clearPreferences(Context context) {
        // Drops both the case and the e-mail together.
        getPreferences(context).edit().clear().apply();
    }
}
