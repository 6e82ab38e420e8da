/*
 * Delivers the result of a head-profile request to every head-profile status listener, using the
 * same scheme as the user-data callback. It reports -2 for a cancelled call, -1 after retries are
 * exhausted, and otherwise the HTTP code, with a parsed profile cluster only for a successful,
 * non-empty body. Unlike that callback, it clears no fetching flag.
 */
package com.fennolor.xfial;

import com.google.gson.JsonObject;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

class UserSessionCallback extends RetryCallback<JsonObject> {
    final CloudAPIUserManager cloudManager;
    final ApiCallLog requestTracker;

    UserSessionCallback(CloudAPIUserManager cloudManager, ApiCallLog requestTracker) {
        this.cloudManager = cloudManager;
        this.requestTracker = requestTracker;
    }

    private void notifyListeners(int status, CloudAPIUserManager.HeadProfileCluster profileCluster, ApiCallLog request,
                                 CloudRateLimitErrorDetail errObj) {
        // Listeners run under the list's lock, and none are removed, so each stays registered for
        // later results.
        synchronized (cloudManager.headProfileStatusListeners) {
            for (CloudAPIUserManager.HeadProfileStatusListener listener : cloudManager.headProfileStatusListeners) {
                listener.onHeadProfileStatusChanged(status, profileCluster, request, errObj);
            }
        }
    }

    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable t) {
        Logger.logInfo("CloudAPIUserMgr", "onCanceled> canceled call to " + call.request().url().toString());
        requestTracker.setCancelled();
        notifyListeners(-2, null, requestTracker, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response, CloudRateLimitErrorDetail error) {
        CloudAPIUserManager.HeadProfileCluster profileCluster = null;
        int status = response.code();
        JsonObject json;
        // A null cluster reaches listeners for non-2xx codes and empty bodies alike, so the status
        // is what tells them apart.
        if (response.isSuccessful() && (json = response.body()) != null) {
            profileCluster = cloudManager.parseHeadProfileCluster(json);
        }

        // The response is recorded on the request log before listeners see it.
        requestTracker.setResponse(response, error);
        notifyListeners(status, profileCluster, requestTracker, error);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable t) {
        Logger.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.request().url().toString());
        requestTracker.setFailed();
        notifyListeners(-1, null, requestTracker, null);
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Both Retrofit entry points defer unchanged to RetryCallback.
        super.onFailure(call, t);
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        super.onResponse(call, response);
    }

}
