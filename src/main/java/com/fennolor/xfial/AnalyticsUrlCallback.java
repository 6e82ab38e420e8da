/*
 * Receives the response to the request made by UrlGatewayManager.fetchAnalyticsAndQRLoginUrls and
 * turns it into one listener call carrying the analytics and QR login URLs. Each outcome first
 * marks the shared ApiCallLog as cancelled, failed or answered, then notifies the listener. The
 * two URLs are pulled out of the body through the manager's parse methods.
 */
package com.fennolor.xfial;

import com.google.gson.JsonObject;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

class AnalyticsUrlCallback extends RetryCallback<JsonObject> {
    final UrlGatewayManager manager;
    final ApiCallLog requestRecord;
    final UrlGatewayManager.AnalyticsUrlListener callback;

    AnalyticsUrlCallback(UrlGatewayManager gatewayManager, ApiCallLog apiCallLog, UrlGatewayManager.AnalyticsUrlListener analyticsUrlListener) {
        super();
        this.manager = gatewayManager;
        this.requestRecord = apiCallLog;
        this.callback = analyticsUrlListener;
    }

    /**
     * The listener is optional; with a null listener the outcome is still recorded on the
     * ApiCallLog, but nobody is notified.
     */
    private void notifyCallback(int status, String analyticsUrl, String qrLoginUrl, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        if (this.callback != null) {
            this.callback.onUrlsResult(status, analyticsUrl, qrLoginUrl, apiCallLog, cloudRateLimitErrorDetail);
        }
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable th) {
        Logger.logInfo("CloudAPIURLGatewayMgr", "onCanceled> canceled call to " + call.request().url().toString());
        this.requestRecord.setCancelled();
        // -2 marks this path for the listener, distinct from the -1 used when retries run out and
        // from HTTP codes.
        notifyCallback(-2, null, null, this.requestRecord, null);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        String analyticsUrl;
        String qrLoginUrl;
        int code = response.code();
        JsonObject jsonObjectBody;
        // Both URLs stay null when the call failed or the body was empty; either may also be null
        // if its key is missing from results.urls.
        if (response.isSuccessful() && (jsonObjectBody = response.body()) != null) {
            qrLoginUrl = this.manager.parseQRLoginUrl(jsonObjectBody);
            analyticsUrl = this.manager.parseAnalyticsUrl(jsonObjectBody);
        } else {
            analyticsUrl = null;
            qrLoginUrl = null;
        }
        // The rate-limit detail is kept on the record, while the listener receives the HTTP status
        // code unchanged, e.g. 404 with both URLs null.
        this.requestRecord.setResponse(response, cloudRateLimitErrorDetail);
        notifyCallback(code, analyticsUrl, qrLoginUrl, this.requestRecord, null);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable th) {
        Logger.logError("CloudAPIURLGatewayMgr", "onFailureToHandle> fail on call to " + call.request().url().toString());
        this.requestRecord.setFailed();
        notifyCallback(-1, null, null, this.requestRecord, null);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onFailure(Call<JsonObject> call, Throwable th) {
        super.onFailure(call, th);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        super.onResponse(call, response);
    }
}
