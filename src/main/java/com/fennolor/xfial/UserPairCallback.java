/*
 * Reports the outcome of a Retrofit call with an empty body to every user status listener of the
 * manager through onStringPairQueryResult, echoing the userId and accessToken the request was made
 * with. Each terminal hook first writes the outcome to the call log, then notifies. onCallResponse
 * passes the HTTP code whatever it is, onCallFailure passes -2 after marking the log cancelled,
 * and onRetriesExhausted passes -1 after marking it failed.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callback for API calls with 2 string parameters only
 */
class UserPairCallback extends RetryCallback<Void> {


    /**
     * userId and accessToken are both passed back unchanged, so listeners can match the result to
     * its request.
     */
    final String userId;
    final String accessToken;
    final ApiCallLog callLog;
    final CloudAPIUserManager manager;

    UserPairCallback(
            CloudAPIUserManager manager,
            ApiCallLog callLog, String userId, String accessToken) {
        this.manager = manager;
        this.callLog = callLog;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<Void> call, Throwable t) {
        Logger.logInfo("CloudAPIUserMgr", "onCanceled> canceled call to " + call.request().url().toString());
        callLog.setCancelled();
        // Rate-limit detail is null on both local outcomes because no server response exists to
        // carry it.
        notifyListeners(-2, userId, accessToken, callLog, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<Void> call, Response<Void> response, CloudRateLimitErrorDetail rateLimitDetail) {
        int code = response.code();
        // Updated before notifying, so the log handed to listeners already holds the response and
        // the rate-limit detail.
        callLog.setResponse(response, rateLimitDetail);
        notifyListeners(code, userId, accessToken, callLog, rateLimitDetail);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<Void> call, Throwable t) {
        Logger.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.request().url().toString());
        callLog.setFailed();
        notifyListeners(-1, userId, accessToken, callLog, null);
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

    private void notifyListeners(int statusCode, String userId, String accessToken, ApiCallLog callLog, CloudRateLimitErrorDetail rateLimitDetail) {
        // Holding the list's monitor through the loop keeps code that edits the list under the
        // same lock from changing it mid-iteration. The list is not cleared here.
        synchronized (manager.userStatusListeners) {
            for (CloudAPIUserManager.UserStatusListener listener : manager.userStatusListeners) {
                listener.onStringPairQueryResult(statusCode, userId, accessToken, callLog, rateLimitDetail);
            }
        }
    }
}
