/*
 * Checks the update time of the shared supported-devices data and decides whether to download it
 * again through getSharedDataSuppDevices with the stored urlPath. A 200 or 201 body whose time
 * matches sharedDataUpdatedAt, with saved data present, reports the saved data as the result. Any
 * other successful body stores the new time and starts the download without notifying callbacks,
 * which stay registered. Codes 403, 429, 0 and -1 fall back to the saved data. Other codes,
 * cancellation (-2) and exhausted retries (-1) report the string held in memory.
 */
package com.fennolor.xfial;

import android.content.SharedPreferences;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;
import com.google.gson.JsonObject;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

class SharedDataStatusResponder extends RetryCallback<JsonObject> {
    final CloudHeadphoneManager manager;
    final String urlPath;
    final ApiCallLog log;
    /**
     * urlPath is only used to start the full download when the status shows a change.
     */
    SharedDataStatusResponder(CloudHeadphoneManager outer,
                        ApiCallLog log,
                        String urlPath){
        this.manager = outer;
        this.log = log;
        this.urlPath = urlPath;
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        super.onResponse(call, response);
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<JsonObject> call, Throwable error) {
        super.onFailure(call, error);
    }

    /**
     * Uses the same sharedDataCallbacks list as the full data request, so both reach the same
     * callbacks, each called once before the list is cleared.
     */
    private void notifyListeners(int code, String sharedData, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        synchronized (manager.sharedDataCallbacks) {
            for (CloudHeadphoneManager.SharedDataCallback next : manager.sharedDataCallbacks) {
                next.onQuerySharedDataSuppDevices(code, sharedData, apiCallLog, cloudRateLimitErrorDetail);
            }
            manager.sharedDataCallbacks.clear();
        }
    }

    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable error) {
        Logger.logInfo("CloudAPIHeadphoneMgr","onCanceled> canceled call to "+call.request().url().toString());
        log.setCancelled();
        notifyListeners(-2, manager.sharedDataCache, log, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response, CloudRateLimitErrorDetail detail) {
        int code = response.code();
        JsonObject jsonObject = null;
        if (response.isSuccessful()) {
            jsonObject = response.body();
        }
        log.setResponse(response, detail);
        // no code, 403 and 429 fall back to the cached list
        if (code != -1 && code != 0) {
            // A 200 or 201 with no body does not enter this branch; it falls to the next check,
            // which reports that code with the in-memory data.
            if ((code == 200 || code == 201) && jsonObject != null) {
                long parsedUpdatedAt = manager.parseSharedDataUpdatedAt(jsonObject);
                // A stored time of 0 skips the comparison, so the data is always fetched when none
                // has been loaded.
                if (manager.sharedDataUpdatedAt != 0) {
                    Logger.logInfo("CloudAPIHeadphoneMgr","API_ID_GET_SHARED_DATA_SUPP_DEVICES_STATUS> check if there is any changes to the list");
                    // Example: the stored and parsed times are equal and saved data is present, so
                    // the saved string becomes sharedDataCache and the HTTP code is reported;
                    // missing saved data leads to a fresh download even though the time is
                    // unchanged.
                    if (manager.sharedDataUpdatedAt == parsedUpdatedAt) {
                        SharedPreferences preferences = CacheStore.getPreferences(manager.context);
                        String cachedData = preferences.getString("LibSXFI_CachedSharedDataSuppDevices", null);
                        if (cachedData != null) {
                            manager.sharedDataCache = cachedData;
                            manager.sharedDataUpdatedAt = preferences.getLong("LibSXFI_CachedSharedDataSuppDevices_LastUpdated", 0);
                            notifyListeners(code, manager.sharedDataCache, log, detail);
                            return;
                        }
                    }
                }
                Logger.logInfo("CloudAPIHeadphoneMgr","API_ID_GET_SHARED_DATA_SUPP_DEVICES_STATUS> there is an update or we do not have any supported list yet");
                // The parsed time is stored before the download starts; no callback is called on
                // this path.
                manager.sharedDataUpdatedAt = parsedUpdatedAt;
                manager.getSharedDataSuppDevices(this.urlPath);
                return;
            } else if (!(code == 403 || code == 429)) {
                notifyListeners(code, manager.sharedDataCache, this.log, detail);
                return;
            }
        }
        // Reached only for 0, -1, 403 and 429; saved data turns the result into 200, otherwise the
        // original code is reported.
        SharedPreferences preferences = CacheStore.getPreferences(manager.context);
        String cachedData = preferences.getString("LibSXFI_CachedSharedDataSuppDevices", null);
        if (cachedData != null) {
            manager.sharedDataCache = cachedData;
            manager.sharedDataUpdatedAt = preferences.getLong("LibSXFI_CachedSharedDataSuppDevices_LastUpdated", 0);
            code = 200;
        }
        notifyListeners(code, manager.sharedDataCache, log, detail);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable error) {
        // Exhausted retries report -1 with the in-memory string and do not read the saved data.
        Logger.logError("CloudAPIHeadphoneMgr","onFailure> fail on call to "+call.request().url().toString());
        log.setFailed();
        notifyListeners(-1, manager.sharedDataCache, log, null);
    }
}
