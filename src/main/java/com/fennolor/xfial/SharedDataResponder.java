/*
 * Completes a request for the shared supported-devices data. A 200 or 201 body is reduced by
 * parseSharedDataSuppDevices to a string, stored with its update time in the manager and saved.
 * Each waiting SharedDataCallback is then called once and removed. Codes 403, 429, 0 and -1 fall
 * back to the data saved in SharedPreferences and report 200 when it exists. Other codes,
 * cancellation (-2) and exhausted retries (-1) report the string already held in memory.
 */
package com.fennolor.xfial;

import android.content.SharedPreferences;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;
import com.google.gson.JsonObject;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

class SharedDataResponder extends RetryCallback<JsonObject> {
    final CloudHeadphoneManager manager;
    final ApiCallLog log;
    SharedDataResponder(CloudHeadphoneManager outer,
                        ApiCallLog log){
        this.manager = outer;
        this.log = log;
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
     * Calls every registered callback under the lock and then empties the list, so each callback
     * gets one result; unlike the headphone responders, there is no in-progress flag to clear.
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
            if (code == 200 || code == 201) {
                // A success without a body reports the HTTP code with the data previously held in
                // memory.
                if (jsonObject != null) {
                    manager.sharedDataUpdatedAt = manager.parseSharedDataUpdatedAt(jsonObject);
                    manager.sharedDataCache = manager.parseSharedDataSuppDevices(jsonObject);
                    // Saves the parsed string together with its update time so the fallback below
                    // can restore both.
                    manager.saveSharedDataCache(manager.sharedDataCache, manager.sharedDataUpdatedAt);
                }
                notifyListeners(code, manager.sharedDataCache, log, detail);
                return;
            } else if (!(code == 403 || code == 429)) {
                notifyListeners(code, manager.sharedDataCache, log, detail);
                return;
            }
        }
        // Example: a 403 with saved data sets sharedDataCache to it, restores its saved time (0 if
        // absent) and reports 200; without saved data, the 403 is reported with the in-memory
        // string.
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
        Logger.logError("CloudAPIHeadphoneMgr","onFailure> fail on call to "+call.request().url().toString());
        log.setFailed();
        notifyListeners(-1, manager.sharedDataCache, log, null);
    }
}
