package com.fennolor.lib.utility;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Facts about the installed app.
 */
public final class CtUtilitySystemCheck {

    private static final String TAG = "CtUtilitySystemCheck";

    private CtUtilitySystemCheck() {
    }

    /** The time the app's package file was built (its last modification), or 0 if unknown. */
    public static long getAppBuildTime(Context context) {
        try {
            String apk = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0).sourceDir;
            return apk == null ? 0 : new File(apk).lastModified();
        } catch (PackageManager.NameNotFoundException e) {
            CtUtilityLogger.e(TAG, "getAppBuildTime() - package not found", e);
            return 0;
        }
    }
}
