/*
 * Handles the check of the headphone list's last-update time for CloudHeadphoneManager and decides
 * whether the full list must be downloaded again. When a 200 or 201 body carries the same time as
 * headphoneListUpdatedAt and a saved list exists, the saved list is loaded and listeners are told
 * of success. Otherwise the compensation directory is deleted, the new time is stored and
 * getHeadphonesList is started, without notifying anyone here. Error codes follow the same rules
 * as the list request: 403, 429, 0 and -1 fall back to the saved list, while other codes are
 * reported as they are.
 */
package com.fennolor.xfial;

import android.content.SharedPreferences;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

class HeadphoneStatusResponder extends RetryCallback<JsonObject> {
    final CloudHeadphoneManager manager;
    final String authToken;
    final String urlResource;
    final ApiCallLog log;
    final String prodAuthID;

     /**
      * urlResource and prodAuthID are kept only to start the list download when the status shows a
      * change.
      */
     HeadphoneStatusResponder(CloudHeadphoneManager outer,
                              ApiCallLog log,
                              String authToken,
                              String prodAuthID,
                              String urlResource) {
        this.manager = outer;
        this.log = log;
        this.authToken = authToken;
        this.prodAuthID = prodAuthID;
        this.urlResource = urlResource;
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
     * Shares headphoneListCallbacks with the list request, so status and list results reach the
     * same listeners; only statusQueryInProgress is cleared here.
     */
    private void notifyListeners(int code, String authToken, ArrayList<SXFIHeadphoneInfo> headphones, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        manager.statusQueryInProgress = false;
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
        notifyListeners(-2, this.authToken, manager.headphones, this.log, null);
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
            // Only 200 and 201 with a body count as success here. Any other code except 403 and
            // 429 goes straight to listeners with the list held in memory.
            if ((code == 200 || code == 201) && jsonObject != null) {
                long updatedAt = manager.parseHeadphonesListUpdatedAt(jsonObject);
                // A stored time of 0 means no list has been loaded, so the comparison is skipped
                // and the list is always fetched.
                if (manager.headphoneListUpdatedAt != 0) {
                    Logger.logInfo("CloudAPIHeadphoneMgr","API_ID_GET_HEADPHONES_LIST_STATUS> check if there is any changes to the list");
                    // Example: the stored time equals the parsed time and a saved list exists, so
                    // the list is reparsed and the HTTP code, 200 or 201, is reported; if the
                    // saved list is missing, the unchanged time still leads to a full download
                    // below.
                    if (manager.headphoneListUpdatedAt == updatedAt) {
                        SharedPreferences preferences = CacheStore.getPreferences(manager.context);
                        String cachedList = preferences.getString("LibSXFI_CachedHeadphoneList", null);
                        if (cachedList != null) {
                            manager.headphones = manager.parseHeadphonesListJson(cachedList);
                            manager.headphoneListUpdatedAt = preferences.getLong("LibSXFI_CachedHeadphoneList_LastUpdated", 0);
                            notifyListeners(code, this.authToken, manager.headphones, log, detail);
                            return;
                        }
                    }
                }
                Logger.logInfo("CloudAPIHeadphoneMgr","API_ID_GET_HEADPHONES_LIST_STATUS> there is an update or we do not have any supported list yet");
                // Deleting the compensation directory drops files that may belong to the old list;
                // a failure to delete is logged and the download still goes ahead.
                try {
                    File compensationDir = HeadProfileWriter.getCompensationDir(manager.context);
                    if (compensationDir != null) {
                        FileUtils.deleteRecursively(compensationDir);
                    }
                } catch (IOException e) {
                    Logger.logError("CloudAPIHeadphoneMgr","API_ID_GET_HEADPHONES_LIST_STATUS> fail to clear the cached headphone files");
                    e.printStackTrace();
                }
                // The new time is stored before the download is started; the waiting callbacks
                // stay registered and none is called on this path.
                manager.headphoneListUpdatedAt = updatedAt;
                manager.getHeadphonesList(this.authToken, this.prodAuthID, this.urlResource);
                return;
            } else if (!(code == 403 || code == 429)) {
                notifyListeners(code, this.authToken, manager.headphones, this.log, detail);
                return;
            }
        }
        // Reached for 0, -1, 403 and 429; a saved list turns the result into 200, otherwise the
        // original code is reported with the in-memory list.
        SharedPreferences preferences = CacheStore.getPreferences(manager.context);
        String cachedList = preferences.getString("LibSXFI_CachedHeadphoneList", null);
        if (cachedList != null) {
            manager.headphones = manager.parseHeadphonesListJson(cachedList);
            manager.headphoneListUpdatedAt = preferences.getLong("LibSXFI_CachedHeadphoneList_LastUpdated", 0);
            code = 200;
        }
        notifyListeners(code, this.authToken, manager.headphones, this.log, detail);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable error) {
        // Exhausted retries report -1 with the list currently in memory; no saved list is read on
        // this path.
        Logger.logError("CloudAPIHeadphoneMgr","onFailure> fail on call to "+call.request().url().toString());
        log.setFailed();
        notifyListeners(-1, this.authToken, manager.headphones, this.log, null);
    }
}
