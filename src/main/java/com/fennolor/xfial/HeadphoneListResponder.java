/*
 * Completes a headphone list request for CloudHeadphoneManager: a 200 or 201 body is parsed into
 * the manager's headphones and headphoneListUpdatedAt and saved as the list cache. Every
 * registered HeadphoneListCallback is then called once and removed. When the code is 403, 429, 0
 * or -1, the list saved in SharedPreferences is loaded instead and reported as 200 if one exists.
 * Cancellation reports -2 and exhausted retries report -1, both with the list the manager already
 * holds, and each notification clears headphoneListQueryInProgress.
 */
package com.fennolor.xfial;

import android.content.SharedPreferences;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

class HeadphoneListResponder extends RetryCallback<JsonObject> {
    final CloudHeadphoneManager manager;
    final String authToken;
    final ApiCallLog log;
    HeadphoneListResponder(CloudHeadphoneManager outer,
                     ApiCallLog log,
                     String authToken){
        this.manager = outer;
        this.log = log;
        this.authToken = authToken;
    }
    @Override
    @EverythingIsNonNull
    public void onFailure(Call<JsonObject> call, Throwable error) {
        super.onFailure(call, error);
    }
    @Override
    @EverythingIsNonNull
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        super.onResponse(call, response);
    }
    /**
     * Clears the in-progress flag, then calls each waiting callback inside the lock and empties
     * the list, so each registered callback gets exactly one result; the flag itself is cleared
     * outside the lock.
     */
    private void notifyListeners(int code, String authToken, ArrayList<SXFIHeadphoneInfo> headphones, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        manager.headphoneListQueryInProgress = false;
        synchronized (manager.headphoneListCallbacks) {
            for (CloudHeadphoneManager.HeadphoneListCallback next : manager.headphoneListCallbacks) {
                next.onHeadphoneListResult(code, authToken, headphones, apiCallLog, cloudRateLimitErrorDetail);
            }
            manager.headphoneListCallbacks.clear();
        }
    }
    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable error) {
        Logger.logInfo("CloudAPIHeadphoneMgr","onCanceled> canceled call to "+call.request().url().toString());
        log.setCancelled();
        notifyListeners(-2, authToken, manager.headphones, log, null);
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
            // A 200 or 201 with a null body still reports success, with the list left as it was in
            // memory.
            if (code == 200 || code == 201) {
                if (jsonObject != null) {
                    // The timestamp is parsed and saved together with the list so the cache and
                    // its time stay paired for the fallback below.
                    manager.headphoneListUpdatedAt = manager.parseHeadphonesListUpdatedAt(jsonObject);
                    manager.headphones = manager.parseHeadphonesList(jsonObject);
                    manager.saveHeadphoneListCache(jsonObject.toString(), manager.headphoneListUpdatedAt);
                }
                notifyListeners(code, authToken, manager.headphones, log, detail);
                return;
            } else if (!(code == 403 || code == 429)) {
                notifyListeners(code, authToken, manager.headphones, log, detail);
                return;
            }
        }
        // Example: a 429 with a saved list reparses it, restores its saved time (0 if none was
        // stored) and reports 200; with no saved list the 429 is passed on unchanged.
        SharedPreferences preferences = CacheStore.getPreferences(manager.context);
        String cachedList = preferences.getString("LibSXFI_CachedHeadphoneList", null);
        if (cachedList != null) {
            manager.headphones = manager.parseHeadphonesListJson(cachedList);
            manager.headphoneListUpdatedAt = preferences.getLong("LibSXFI_CachedHeadphoneList_LastUpdated", 0);
            code = 200;
        }
        notifyListeners(code, authToken, manager.headphones, log, detail);
    }
    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable error) {
        Logger.logError("CloudAPIHeadphoneMgr","onFailure> fail on call to "+call.request().url().toString());
        log.setFailed();
        notifyListeners(-1, authToken, manager.headphones, log, null);
    }
}
