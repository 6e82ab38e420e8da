/*
 * Reports the outcome of a Retrofit call with an empty body to every user status listener of the
 * manager through onStringQueryResult. It passes along the userId given at construction, so
 * listeners can tell which user the result concerns. onCallResponse passes the HTTP code
 * unchanged, success or not; onCallFailure passes -2 after marking the log cancelled, and
 * onRetriesExhausted passes -1 after marking it failed. The call log is updated before the
 * listeners run on all three paths.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callback for API calls with 1 string parameter only
 */
class UserVoidCallback extends RetryCallback<Void> {


    final String userId;
    final ApiCallLog callLog;
    final CloudAPIUserManager manager;

    UserVoidCallback(
            CloudAPIUserManager manager,
            ApiCallLog callLog, String userId) {
        this.manager = manager;
        this.callLog = callLog;
        this.userId = userId;
    }

    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<Void> call, Throwable t) {
        Logger.logInfo("CloudAPIUserMgr", "onCanceled> canceled call to " + call.request().url().toString());
        callLog.setCancelled();
        // No server response exists on this path, so the rate-limit detail passed is null.
        notifyListeners(-2, userId, callLog, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<Void> call, Response<Void> response, CloudRateLimitErrorDetail rateLimitDetail) {
        int code = response.code();
        callLog.setResponse(response, rateLimitDetail);
        // For example, a 404 reaches listeners as 404; no body or header is inspected.
        notifyListeners(code, userId, callLog, rateLimitDetail);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<Void> call, Throwable t) {
        Logger.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.request().url().toString());
        callLog.setFailed();
        notifyListeners(-1, userId, callLog, null);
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

    private void notifyListeners(int statusCode, String userId, ApiCallLog callLog, CloudRateLimitErrorDetail rateLimitDetail) {
        // The list's monitor is held throughout the loop, so code that edits the list under the
        // same lock cannot interleave. The list is not cleared after notifying.
        synchronized (manager.userStatusListeners) {
            for (CloudAPIUserManager.UserStatusListener listener : manager.userStatusListeners) {
                listener.onStringQueryResult(statusCode, userId, callLog, rateLimitDetail);
            }
        }
    }
}
