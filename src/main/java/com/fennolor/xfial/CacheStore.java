/*
 * Static helpers over two private SharedPreferences files named after the app package. The main
 * file holds the app version, per-device HPRR data, per-product MRR update dates and the server
 * connection flag; the preserved file is emptied only by clearPreservedCache.
 * deleteOldCacheAndFiles compares the installed version name with the stored one. When they
 * differ, it removes the head profile and compensation directories before recording the new
 * version. saveServerConnection also switches the process-wide ApiConfig.baseUrl.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.fennolor.xfial.api.ApiConfig;

import java.io.File;

public class CacheStore {
    /**
     * Mirrors the last value passed to saveServerConnection in this process; it starts true and is
     * not reloaded from preferences here.
     */
    public static boolean serverConnected = true;

    protected static String getHprrData(Context context, String vid, String pid) {
        SharedPreferences p = getPreferences(context);
        // The key is the prefix followed by vid and pid with no separator; returns null when
        // nothing was saved.
        return p.getString("LibSXFI_CachedHPRRData_CKey_Prefix" + vid + pid, null);
    }

    protected static void clearCache(Context context) {
        SharedPreferences p = getPreferences(context);
        // Empties only the main file, including the cached app version, so the next
        // deleteOldCacheAndFiles finds a null version and clears the directories again.
        p.edit().clear().apply();
    }

    protected static void saveAppVersion(Context context, String appVersion) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("LibSXFI_CachedAppVersion", appVersion);
        editor.apply();
    }

    public static void saveMrrLastUpdateDate(Context context, String productId, long date) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putLong("LibSXFI_CachedMRRLastUpdateDatePrefix" + productId, date);
        editor.apply();
    }

    protected static void saveHprrData(Context context, String vid, String pid, String data) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("LibSXFI_CachedHPRRData_CKey_Prefix" + vid + pid, data);
        editor.apply();
    }

    protected static void saveServerConnection(Context context, boolean connected) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean("LibSXFI_CachedServerConnection", connected);
        editor.apply();

        serverConnected = connected;
        // Changes the base URL for every later request in the process, not just the stored
        // setting.
        ApiConfig.baseUrl = serverConnected? "https://api-gateway.service.example/v1" : "https://api-gateway-staging.service.example/v1"; // update base url
    }

    public static long getMrrLastUpdateDate(Context context, String productId) {
        SharedPreferences p = getPreferences(context);
        // Returns 0 when no date was saved for this product.
        return p.getLong("LibSXFI_CachedMRRLastUpdateDatePrefix" + productId, 0L);
    }

    protected static void clearPreservedCache(Context context) {
        SharedPreferences p = getPreservedPreferences(context);
        // Leaves the main preferences file untouched.
        p.edit().clear().apply();
    }

    protected static void deleteOldCacheAndFiles(Context context) {
        try {
            String appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String cachedAppVersionCode = getPreferences(context).getString("LibSXFI_CachedAppVersion", null);
            
            // On a first run the stored version is null, so equals is false and the cleanup runs;
            // when the versions match, nothing is deleted or saved.
            if (appVersionCode.equals(cachedAppVersionCode)) {
                return;
            }

            // delete head profile directory and all content within it
            File userHpDir = HeadProfileWriter.getHeadProfileDir(context);
            if (userHpDir != null) {
                try {
                    if (userHpDir.exists()) {
                        // The directory itself is removed with delete after
                        // FileUtils.deleteRecursively. Each directory has its own try, so an
                        // exception on one still lets the other cleanup and the version save run.
                        FileUtils.deleteRecursively(userHpDir);
                        userHpDir.delete();
                    }
                } catch (Exception e) {
                    Logger.logError("AppConstants", "deleteOldCacheAndFiles> fail. exception encountered when trying to deleteRecursively head profile files!");
                    e.printStackTrace();
                }
            }

            // delete comp directory and all content within it
            File compDir = HeadProfileWriter.getCompensationDir(context);
            if (compDir != null) {
                try {
                    if (compDir.exists()) {
                        FileUtils.deleteRecursively(compDir);
                        compDir.delete();
                    }
                } catch (Exception e) {
                    Logger.logError("AppConstants", "deleteOldCacheAndFiles> fail. exception encountered when trying to deleteRecursively HPComp files!");
                    e.printStackTrace();
                }
            }

            // Saved last, after both cleanups; when getPackageInfo throws, nothing is saved and
            // the next call tries again.
            saveAppVersion(context, appVersionCode);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("AppConstants", "deleteOldCacheAndFiles> Failed to delete, NameNotFoundException caught!");
            e.printStackTrace();
        }
    }

    /**
     * The file name includes the package name, so each app using this code has its own file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("LibSXFIPreferencesFile_" + context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreservedPreferences(Context context) {
        return context.getSharedPreferences("LibSXFIPreferencesFilePreserved_" + context.getPackageName(), Context.MODE_PRIVATE);
    }
}
