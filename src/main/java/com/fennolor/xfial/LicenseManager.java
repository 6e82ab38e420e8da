/*
 * Lazily created singleton that answers whether a license, identified by a product id and serial
 * number, is revoked. When offline, checkLicenseRevokeStatus answers from the preferences cache.
 * Otherwise it enqueues a Retrofit call whose LicenseCheckCallback parses the body with
 * parseRevokeStatus and stores the result with cacheRevokeStatus. setContext is expected before
 * any check, since the cache reads the stored context.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Retrofit;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.JsonErrorParser;
import com.fennolor.xfial.api.LicenseApi;
import com.fennolor.xfial.api.RetrofitManager;

class LicenseManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LicenseManager instance = null;
    private Context context;

    interface LicenseCallback {
        void onLicenseResult(int i, Boolean bool, String str, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail);
    }

    /**
     * Rejects any construction once the instance exists, e.g. through reflection; clone below
     * throws, so no copy can be made either.
     */
    private LicenseManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    static LicenseManager getInstance() {
        if (instance == null) {
            synchronized (LicenseManager.class) {
                if (instance == null) {
                    instance = new LicenseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both keys are built by appending str and str2 to fixed prefixes. Returns null when nothing
     * is cached or the validity time has passed; an expired entry is left in place rather than
     * removed.
     */
    final Boolean getCachedRevokeStatus(String str, String str2) {
        SharedPreferences preferences = CacheStore.getPreferences(this.context);
        if (preferences.contains("LibSXFI_CachedLicenseRevokeStatus_" + str + str2)) {
            boolean z = preferences.getBoolean("LibSXFI_CachedLicenseRevokeStatus_" + str + str2, false);
            // A missing valid-until time reads as 0, so such an entry counts as expired.
            if (preferences.getLong("LibSXFI_CachedLicenseRevokeStatusValidUntil_" + str + str2, 0) > System.currentTimeMillis()) {
                Logger.logInfo("CloudAPILicenseMgr", "retrieveCachedRevokeStatus> cached status still valid, using it status: " + z);
                return Boolean.valueOf(z);
            }
            Logger.logInfo("CloudAPILicenseMgr", "retrieveCachedRevokeStatus> cached status no longer valid, not using it...");
            return null;
        }
        return null;
    }

    final void cacheRevokeStatus(String str, String str2, boolean z) {
        SharedPreferences preferences = CacheStore.getPreferences(this.context);
        // cached status stays valid for three days
        long jCurrentTimeMillis = System.currentTimeMillis() + 259200000;
        SharedPreferences.Editor editorEdit = preferences.edit();
        editorEdit.putBoolean("LibSXFI_CachedLicenseRevokeStatus_" + str + str2, z);
        editorEdit.putLong("LibSXFI_CachedLicenseRevokeStatusValidUntil_" + str + str2, jCurrentTimeMillis);
        editorEdit.apply();
    }

    /**
     * Reads results.license.revoke. Returns false when the license object is absent or a
     * JsonParseException is thrown, so a malformed reply looks like a license that is not revoked.
     */
    boolean parseRevokeStatus(JsonObject jsonObject) {
        try {
            JsonObject asJsonObject = jsonObject.getAsJsonObject("results").getAsJsonObject("license");
            if (asJsonObject != null) {
                return JsonErrorParser.getBoolean(asJsonObject, "revoke");
            }
        } catch (JsonParseException e) {
            Logger.logError("CloudAPILicenseMgr", "parseRevokeStatus> JsonParseException caught!");
            e.printStackTrace();
        }
        return false;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void checkLicenseRevokeStatus(String str, String str2, String str3, LicenseCallback licenseCallback) {
        Retrofit baseRetrofit;
        String str4;
        // Offline, no request is made: a valid cached flag is reported as 200 with no error code
        // or ApiCallLog, otherwise -1 with everything null.
        if (!FileUtils.isNetworkConnected(this.context)) {
            Logger.logInfo("CloudAPILicenseMgr", "performCheckLicenseRevokeStatus> no network, check if we have cached revoke status");
            Boolean cachedRevokeStatus = getCachedRevokeStatus(str2, str3);
            if (cachedRevokeStatus != null) {
                Logger.logInfo("CloudAPILicenseMgr", "performCheckLicenseRevokeStatus> cache revoke exists and still valid");
                if (licenseCallback != null) {
                    licenseCallback.onLicenseResult(200, cachedRevokeStatus, null, null, null);
                }
            } else {
                Logger.logInfo("CloudAPILicenseMgr", "performCheckLicenseRevokeStatus> cache revoke does not exists or no longer valid");
                if (licenseCallback != null) {
                    licenseCallback.onLicenseResult(-1, null, null, null, null);
                }
            }
        } else {
            // A null or empty str selects the gateway Retrofit; any other value is passed to
            // getResourceRetrofit as the endpoint.
            if (str == null || str.isEmpty()) {
                baseRetrofit = RetrofitManager.getInstance().getBaseRetrofit();
                str4 = "performCheckLicenseRevokeStatus> using gateway endpoint";
            } else {
                baseRetrofit = RetrofitManager.getInstance().getResourceRetrofit(str);
                str4 = "performCheckLicenseRevokeStatus> using url resource endpoint";
            }
            Logger.logInfo("CloudAPILicenseMgr", str4);
            // str2 and str3 are passed to getLicenses and also handed to the callback as productId
            // and serialNumber, which key its cache writes.
            Call<JsonObject> licenses = baseRetrofit.create(LicenseApi.class).getLicenses(ApiConfig.baseUrlOverride, ApiConfig.baseUrlOverride, str2, str3);
            Request request = licenses.request();
            // The log is created from the built request before enqueueing, so its URL and method
            // match what is sent.
            ApiCallLog apiCallLog = new ApiCallLog("performCheckLicenseRevokeStatus", request.url().toString(), request.method());
            licenses.enqueue(new LicenseCheckCallback(this, str2, str3, apiCallLog, licenseCallback));
        }
    }

    @Override // java.lang.Object
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
