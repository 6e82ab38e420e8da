/*
 * Turns the response to a license revoke check into one LicenseCallback call carrying a status
 * code, the revoke flag, an error code and the ApiCallLog. Every non-null revoke flag is written
 * to LicenseManager's cache before the listener is called. When the server fails with a 5xx and no
 * error code, or the call times out, a still-valid cached flag is reported as a 200 result
 * instead.
 */
package com.fennolor.xfial;

import com.google.gson.JsonObject;

import java.net.SocketTimeoutException;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.JsonErrorParser;
import com.fennolor.xfial.api.RetryCallback;

class LicenseCheckCallback extends RetryCallback<JsonObject> {
    final LicenseManager licenseManager;
    final String productId;
    final String serialNumber;
    final ApiCallLog requestRecord;
    final LicenseManager.LicenseCallback callback;

    LicenseCheckCallback(LicenseManager manager, String str, String str2, ApiCallLog apiCallLog, LicenseManager.LicenseCallback licenseCallback) {
        super();
        this.licenseManager = manager;
        this.productId = str;
        this.serialNumber = str2;
        this.requestRecord = apiCallLog;
        this.callback = licenseCallback;
    }

    /**
     * A flag taken from the cache is also written back here, which sets its validity to three days
     * from now again.
     */
    private void notifyResult(int i, Boolean bool, String str, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        if (bool != null) {
            this.licenseManager.cacheRevokeStatus(this.productId, this.serialNumber, bool.booleanValue());
        }
        LicenseManager.LicenseCallback licenseCallback = this.callback;
        if (licenseCallback != null) {
            licenseCallback.onLicenseResult(i, bool, str, apiCallLog, cloudRateLimitErrorDetail);
        }
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onCallFailure(Call<JsonObject> call, Throwable th) {
        Logger.logInfo("CloudAPILicenseMgr", "onCanceled> canceled call to " + call.request().url().toString());
        this.requestRecord.setCancelled();
        // -2 is used for this path and -1 when retries run out; neither carries a revoke flag, so
        // the cache is left as it was.
        notifyResult(-2, null, null, this.requestRecord, null);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
        int iCode = response.code();
        Boolean boolParseRevokeStatus = null;
        String strParseErrorCode = null;
        if (response.isSuccessful()) {
            JsonObject jsonObjectBody = response.body();
            if (jsonObjectBody != null) {
                // A successful response with a null body yields no flag, so the listener gets the
                // HTTP code with null and nothing is cached.
                boolParseRevokeStatus = Boolean.valueOf(this.licenseManager.parseRevokeStatus(jsonObjectBody));
            }
        } else {
            strParseErrorCode = JsonErrorParser.parseErrorCode(response.errorBody());
            // The cache is consulted only for 5xx responses without a parsed error code; a 4xx or
            // any coded error passes through as is.
            if (strParseErrorCode == null && iCode >= 500) {
                boolParseRevokeStatus = this.licenseManager.getCachedRevokeStatus(this.productId, this.serialNumber);
                if (boolParseRevokeStatus != null) {
                    Logger.logInfo("CloudAPILicenseMgr", "performCheckLicenseRevokeStatus> fail to retrieve due to server-side error, but cache revoke exists and still valid, using it");
                    // Example: a 503 with no error code and a still-valid cached false reaches the
                    // listener as 200 and false, while the record keeps the real 503 response.
                    iCode = 200;
                }
            }
        }
        this.requestRecord.setResponse(response, cloudRateLimitErrorDetail, strParseErrorCode);
        notifyResult(iCode, boolParseRevokeStatus, strParseErrorCode, this.requestRecord, cloudRateLimitErrorDetail);
    }

    @Override // com.fennolor.xfial.api.RetryCallback
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<JsonObject> call, Throwable th) {
        Logger.logError("CloudAPILicenseMgr", "onFailureToHandle> fail on call to " + call.request().url().toString());
        this.requestRecord.setFailed();
        int i = -1;
        Boolean boolValueOf = null;
        ApiCallLog apiCallLog = this.requestRecord;
        // Only a socket timeout falls back to the cache; any other exhausted failure reports -1
        // with no flag and the failed record.
        if (th instanceof SocketTimeoutException) {
            boolValueOf = this.licenseManager.getCachedRevokeStatus(this.productId, this.serialNumber);
            if (boolValueOf != null) {
                Logger.logInfo("CloudAPILicenseMgr", "performCheckLicenseRevokeStatus> SocketTimeoutException, but cache revoke exists and still valid, using it");
                i = 200;
                // On a cache hit the listener gets no ApiCallLog, the same shape as the offline
                // path in LicenseManager.
                apiCallLog = null;
            } else {
                apiCallLog = this.requestRecord;
                i = -1;
            }
        }
        notifyResult(i, boolValueOf, null, apiCallLog, null);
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
