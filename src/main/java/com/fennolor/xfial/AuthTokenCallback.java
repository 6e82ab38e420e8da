/*
 * Turns the outcome of a Retrofit call with an empty body into a login-status event that carries
 * an auth token. Each terminal hook records the outcome on the shared ApiCallLog first and then
 * calls notifyListeners, so every login status listener of the manager sees the log already
 * updated. Local outcomes use negative codes, -2 from onCallFailure and -1 from
 * onRetriesExhausted, which cannot collide with an HTTP status.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.JsonErrorParser;
import com.fennolor.xfial.api.RetryCallback;

import okhttp3.Headers;
import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callback for API calls that return an auth token in the response headers
 */
class AuthTokenCallback extends RetryCallback<Void> {

    final CloudAPIUserManager manager;
    final String userId;
    final ApiCallLog callLog;

    AuthTokenCallback(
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
        // -2 tells listeners that no server status exists; the token, error and rate-limit detail
        // are all null.
        notifyListeners(-2, userId, null, null, callLog, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<Void> call, Response<Void> response, CloudRateLimitErrorDetail rateLimitDetail) {
        int code;
        Headers headers = response.headers();
        code = response.code();
        String errorMsg = null;
        String authToken = null;
        // A 2xx response takes the token from the x-auth header, which is null if the header is
        // absent. Any other code, for example 401, leaves the token null and takes an error code
        // parsed from the error body instead.
        if (response.isSuccessful()) {
            authToken = headers.get("x-auth");
        } else {
            errorMsg = JsonErrorParser.parseErrorCode(response.errorBody());
        }
        callLog.setResponse(response, rateLimitDetail, errorMsg);
        notifyListeners(code, userId, authToken, errorMsg, callLog, rateLimitDetail);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<Void> call, Throwable t) {
        Logger.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.request().url().toString());
        callLog.setFailed();
        notifyListeners(-1, userId, null, null, callLog, null);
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

    private void notifyListeners(int statusCode, String userId, String authToken, String errorMsg, ApiCallLog callLog, CloudRateLimitErrorDetail rateLimitDetail) {
        // The list's monitor is held for the whole loop, so code that changes the list under the
        // same lock cannot do so mid-iteration; a slow listener delays the rest.
        synchronized (manager.loginStatusListeners) {
            for (CloudAPIUserManager.LoginStatusListener listener : manager.loginStatusListeners) {
                listener.onLoginStatusChanged(statusCode, userId, authToken, errorMsg, callLog, rateLimitDetail);
            }
        }

    }
}
