/*
 * Reports the outcome of a Retrofit call with an empty body to every user status listener of the
 * manager through onQueryError. No user id or body data is passed, only a status code, the call
 * log and any rate-limit detail. Despite the callback's name, successful responses are reported
 * there too, with their HTTP code such as 200. Local outcomes use negative codes: -2 from
 * onCallFailure after the log is marked cancelled, -1 from onRetriesExhausted after it is marked
 * failed.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callback for API calls without parameters, reported through onQueryError
 */
class UserStatusCallback extends RetryCallback<Void> {
    final CloudAPIUserManager manager;
    final ApiCallLog callLog;

    UserStatusCallback(
            CloudAPIUserManager manager,
            ApiCallLog callLog) {
        this.manager = manager;
        this.callLog = callLog;
    }

    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<Void> call, Throwable t) {
        Logger.logInfo("CloudAPIUserMgr", "onCanceled> canceled call to " + call.request().url().toString());
        callLog.setCancelled();
        notifyListeners(-2, callLog, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<Void> call, Response<Void> response, CloudRateLimitErrorDetail rateLimitDetail) {
        int code = response.code();
        // Logged first, so listeners receive a log that already reflects this response.
        callLog.setResponse(response, rateLimitDetail);
        notifyListeners(code, callLog, rateLimitDetail);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<Void> call, Throwable t) {
        Logger.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.request().url().toString());
        callLog.setFailed();
        notifyListeners(-1, callLog, null);
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<Void> call, Throwable t) {
        super.onFailure(call, t);
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<Void> call, Response<Void> response) {
        super.onResponse(call, response);
    }

    private void notifyListeners(int statusCode, ApiCallLog callLog, CloudRateLimitErrorDetail rateLimitDetail) {

        // The lock spans the whole loop, and the list is left intact afterwards, so listeners stay
        // registered for later calls.
        synchronized (manager.userStatusListeners) {
            for (CloudAPIUserManager.UserStatusListener listener : manager.userStatusListeners) {
                listener.onQueryError(statusCode, callLog, rateLimitDetail);
            }
        }
    }
}
