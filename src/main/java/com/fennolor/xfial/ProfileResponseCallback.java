/*
 * Handles the answer to the global head profile info request. A successful body is parsed by
 * HeadProfileManager and stored in its globalHeadProfileInfo field. The outcome is recorded on the
 * ApiCallLog, and then the optional GlobalInfoListener gets a status and the parsed info. Statuses
 * are the HTTP code for a real response, -2 when the call is cancelled, and -1 once retries are
 * exhausted. onFailure and onResponse only defer to RetryCallback.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;
import com.google.gson.JsonObject;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

class ProfileResponseCallback extends RetryCallback<JsonObject> {

    final HeadProfileManager repo;
    final ApiCallLog        callback;
    final HeadProfileManager.GlobalInfoListener infoCallback;

    ProfileResponseCallback( HeadProfileManager repo,
                             ApiCallLog callback, HeadProfileManager.GlobalInfoListener infoCallback) {
        this.repo          = repo;
        this.callback      = callback;
        this.infoCallback  = infoCallback;
    }

    private void notifyCallback(int statusCode, SXFIHeadProfileInfo head){
        if(infoCallback != null){
            infoCallback.onGlobalInfo(statusCode, head);
        }
    }

    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable t) {
        Logger.logInfo("CloudAPIHeadProfileMgr", "onCanceled> canceled call to " + call.request().url().toString());
        callback.setCancelled();
        // Cancellation is reported as -2 with no info, which lets listeners tell it apart from the
        // -1 retry exhaustion.
        notifyCallback(-2, null);
    }

    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response,
                               CloudRateLimitErrorDetail rateLimitErrorDetail) {
        // An unsuccessful response or an empty body leaves profile null and does not touch the
        // cache, but the real HTTP status is still passed on.
        SXFIHeadProfileInfo profile = null;
        int statusCode = response.code();
        if(response.isSuccessful()){

            JsonObject responseObj = response.body();
            if (responseObj != null) {
                profile = repo.parseGlobalHeadProfileInfo(responseObj);
                // put to cache
                repo.globalHeadProfileInfo = profile;
            }
        }
        callback.setResponse(response, rateLimitErrorDetail);
        notifyCallback(statusCode, profile);
    }

    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable t) {
        Logger.logError("CloudAPIHeadProfileMgr", "onFailure> fail on call to " + call.request().url().toString());
        callback.setFailed();
        notifyCallback(-1, null);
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
}
