/*
 * Delivers the result of a user-data request to every user-status listener. Failure paths report
 * negative codes: -2 for a cancelled call and -1 once retries are exhausted. Responses report the
 * real HTTP code, with parsed data only for a successful, non-empty body. Each path records its
 * outcome on the request log before notifying.
 */
package com.fennolor.xfial;

import com.google.gson.JsonObject;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

/**
 * Same shape as UserSessionCallback but for user data. The access token given at construction is
 * passed to every listener.
 */
class UserDataCallback extends RetryCallback<JsonObject> {
    final String accessToken;
    final CloudAPIUserManager cloudManager;
    final ApiCallLog requestTracker;

    UserDataCallback(CloudAPIUserManager cloudManager, ApiCallLog requestTracker, String accessToken) {
        this.cloudManager = cloudManager;
        this.requestTracker = requestTracker;
        this.accessToken = accessToken;
    }

    private void notifyListeners(int status, String accessToken, CloudAPIUserManager.UserData userData, ApiCallLog request,
                                 CloudRateLimitErrorDetail errObj) {
        // The fetching flag is cleared before any listener runs, so a listener that starts another
        // fetch sees it clear.
        cloudManager.fetchingUserData = false;

        synchronized (cloudManager.userStatusListeners) {
            for (CloudAPIUserManager.UserStatusListener listener : cloudManager.userStatusListeners) {
                listener.onUserDataReceived(status, accessToken, userData, request, errObj);
            }
        }
    }

    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable t) {
        Logger.logInfo("CloudAPIUserMgr", "onCanceled> canceled call to " + call.request().url().toString());
        requestTracker.setCancelled();
        notifyListeners(-2, accessToken, null, requestTracker, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response, CloudRateLimitErrorDetail error) {
        CloudAPIUserManager.UserData userData = null;
        int status = response.code();
        JsonObject json;
        // Non-2xx responses and empty bodies still notify listeners, with the HTTP code and null
        // user data.
        if (response.isSuccessful() && (json = response.body()) != null) {
            userData = cloudManager.parseUserData(json);
        }

        // Recorded before notifying, so listeners that read the request log see the response.
        requestTracker.setResponse(response, error);
        notifyListeners(status, accessToken, userData, requestTracker, error);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable t) {
        Logger.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.request().url().toString());
        requestTracker.setFailed();
        notifyListeners(-1, accessToken, null, requestTracker, null);
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Defers to RetryCallback unchanged; these overrides only add the non-null annotation.
        super.onFailure(call, t);
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        super.onResponse(call, response);
    }

}
