/*
 * Receives the reply to UrlGatewayManager.fetchResourceUrl and reports it as one
 * ResourceUrlListener call. Each outcome marks the shared ApiCallLog as cancelled, failed or
 * answered before the listener runs. A successful body is parsed for results.urls.resource through
 * the manager.
 */
package com.fennolor.xfial;

import com.google.gson.JsonObject;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

/**
 * Reports a resource URL lookup. userToken is echoed back in every outcome so the listener can
 * match replies to requests.
 */
class ResourceUrlCallback extends RetryCallback<JsonObject> {
    final UrlGatewayManager manager;
    final ApiCallLog requestRecord;
    final String userToken;
    final UrlGatewayManager.ResourceUrlListener callback;

    ResourceUrlCallback(UrlGatewayManager gatewayManager, ApiCallLog apiCallLog, String userToken, UrlGatewayManager.ResourceUrlListener resourceUrlListener) {
        super();
        this.manager = gatewayManager;
        this.requestRecord = apiCallLog;
        this.userToken = userToken;
        this.callback = resourceUrlListener;
    }

    /**
     * A null listener is allowed; the outcome is then only recorded on the ApiCallLog.
     */
    private void notifyCallback(int status, String userToken, String resourceUrl, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        if (this.callback != null) {
            this.callback.onResourceUrlResult(status, userToken, resourceUrl, apiCallLog, cloudRateLimitErrorDetail);
        }
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable th) {
        Logger.logInfo("CloudAPIURLGatewayMgr", "onCanceled> canceled call to " + call.request().url().toString());
        this.requestRecord.setCancelled();
        // -2 marks this path and -1 is used when retries run out; both carry a null URL.
        notifyCallback(-2, this.userToken, null, this.requestRecord, null);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        int code = response.code();
        JsonObject jsonObjectBody = null;
        String resourceUrl = null;
        // resourceUrl stays null for a non-2xx response, an empty body or a reply without the
        // resource key, so listeners must check it even when the code is 200.
        if (response.isSuccessful()) {
            jsonObjectBody = response.body();
            if (jsonObjectBody != null) {
                resourceUrl = this.manager.parseResourceUrl(jsonObjectBody);
            }
        }
        this.requestRecord.setResponse(response, cloudRateLimitErrorDetail);
        // The rate-limit detail goes both to the record and to the listener.
        notifyCallback(code, this.userToken, resourceUrl, this.requestRecord, cloudRateLimitErrorDetail);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable th) {
        Logger.logError("CloudAPIURLGatewayMgr", "onFailureToHandle> fail on call to " + call.request().url().toString());
        this.requestRecord.setFailed();
        // No cached value is tried here, so the listener gets -1 for any exhausted failure.
        notifyCallback(-1, this.userToken, null, this.requestRecord, null);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onFailure(Call<JsonObject> call, Throwable th) {
        // Both overrides only defer to RetryCallback and add no handling of their own.
        super.onFailure(call, th);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        super.onResponse(call, response);
    }
}
