/*
 * Handles the result of a request for a user's personal head profile list. A successful JSON body
 * is parsed with manager.parsePersonalHPCList, and the list is reported to every user status
 * listener through onHeadProfileListReceived. Each terminal hook records the outcome on the call
 * log and then calls notifyListeners, which first resets manager.fetchingPersonalList to false.
 * Codes are the HTTP status from onCallResponse, -2 from onCallFailure after a cancel mark, and -1
 * from onRetriesExhausted after a failure mark.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callback that receives a user's head profile list and notifies the user status listeners
 */
class UserProfileCallback extends RetryCallback<JsonObject> {
    final CloudAPIUserManager manager;
    final String userId;
    final ApiCallLog callLog;

    UserProfileCallback(
            CloudAPIUserManager manager,
            ApiCallLog callLog, String userId) {
        this.manager = manager;
        this.callLog = callLog;
        this.userId = userId;
    }

    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable t) {
        Logger.logInfo("CloudAPIUserMgr", "onCanceled> canceled call to " + call.request().url().toString());
        callLog.setCancelled();
        notifyListeners(-2, userId, null, callLog, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response, CloudRateLimitErrorDetail rateLimitDetail) {
        int code = response.code();
        List<SXFIHeadProfileInfo> headprofileList = null;
        // The list stays null for a non-2xx code or a 2xx response with no body, for example 500,
        // or 200 with an empty body. In those cases listeners get the code alongside a null list.
        if (response.isSuccessful()) {
            JsonObject data = response.body();
            if (data != null) {
                headprofileList = manager.parsePersonalHPCList(data);
            }
        }
        callLog.setResponse(response, rateLimitDetail);
        notifyListeners(code, userId, headprofileList, callLog, rateLimitDetail);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable t) {
        Logger.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.request().url().toString());
        callLog.setFailed();
        notifyListeners(-1, userId, null, callLog, null);
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<JsonObject> call, Throwable t) {
        super.onFailure(call, t);
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        super.onResponse(call, response);
    }

    private void notifyListeners(int statusCode, String userId, List<SXFIHeadProfileInfo> hpList, ApiCallLog callLog, CloudRateLimitErrorDetail rateLimitDetail) {
        // Reset before the listeners run, so a listener that checks the flag already sees false.
        // Every path through this class reaches this line.
        manager.fetchingPersonalList = false;

        synchronized (manager.userStatusListeners) {
            for (CloudAPIUserManager.UserStatusListener listener : manager.userStatusListeners) {
                listener.onHeadProfileListReceived(statusCode, userId, hpList, callLog, rateLimitDetail);
            }
        }
    }
}
