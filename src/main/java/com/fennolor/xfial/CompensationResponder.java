/*
 * Handles the reply to one compensation file download: a successful body is streamed to filePath,
 * and the file's MD5 and the x-content-key header are saved under cacheKey when the header is
 * non-empty. The outcome goes to the single CompensationCallback together with the request's
 * identifiers. There are three ways a result reaches the callback: onCallResponse passes the HTTP
 * code, or -3 when the file could not be written; onCallFailure passes -2 after marking the log
 * cancelled; onRetriesExhausted passes -1 after marking it failed. The ApiCallLog given at
 * construction is updated before each notification.
 */
package com.fennolor.xfial;

import android.os.SystemClock;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

import java.io.File;

import okhttp3.ResponseBody;
import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

class CompensationResponder extends RetryCallback<ResponseBody> {
    final CloudHeadphoneManager manager;
    final ApiCallLog log;
    final CloudHeadphoneManager.CompensationCallback callback;
    final String cacheKey;
    final String authToken;
    final String requestId;
    final String filePath;
    /**
     * Stores the request's identifiers so each outcome can be echoed back to the callback
     * unchanged; callback may be null, in which case results are dropped.
     */
    CompensationResponder(CloudHeadphoneManager manager,
                          String filePath,
                          String cacheKey,
                          ApiCallLog log,
                          String authToken,
                          String requestId,
                          CloudHeadphoneManager.CompensationCallback callback){
        this.manager = manager;
        this.filePath = filePath;
        this.cacheKey = cacheKey;
        this.log = log;
        this.authToken = authToken;
        this.requestId = requestId;
        this.callback = callback;
    }
    /**
     * Null-safe relay to the callback; taking the request values as arguments lets every path
     * report the same set.
     */
    private void notifyCallback(int code, String authToken, String filePath, String cacheKey, String requestId, String contentKey, ApiCallLog apiCallLog, CloudRateLimitErrorDetail detail) {
        if (this.callback != null) {
            this.callback.onCompensationResult(code, authToken, filePath, cacheKey, requestId, contentKey, apiCallLog, detail);
        }
    }
    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        super.onFailure(call, error);
    }
    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        super.onResponse(call, response);
    }
    @Override
    @EverythingIsNonNull
    public void onCallFailure(Call<ResponseBody> call, Throwable error) {
        Logger.logInfo("CloudAPIHeadphoneMgr","onCanceled> canceled call to "+call.request().url().toString());
        this.log.setCancelled();
        notifyCallback(-2, this.authToken,filePath,cacheKey,requestId, null, this.log, null);
    }
    @Override
    @EverythingIsNonNull
    public void onCallResponse(Call<ResponseBody> call, Response<ResponseBody> response, CloudRateLimitErrorDetail detail) {
        int code = response.code();
        // Stays null unless the response is successful, so failed responses report no content key.
        String contentKey = null;
        if (response.isSuccessful()) {
            contentKey = response.headers().get("x-content-key");
            if (response.body() != null) {
                Logger.logInfo("CloudAPIHeadphoneMgr","onResponse> parsing response as binary stream.");
                long startTime = SystemClock.elapsedRealtime();
                // The MD5 is computed from the file as written to disk, so the cache entry is only
                // saved after the write succeeds.
                if (FileUtils.writeStreamToFile(response.body().byteStream(), filePath)) {
                    // A missing or empty header skips the cache entry, but the write still counts
                    // as a success and its time is recorded.
                    if (contentKey != null && !contentKey.isEmpty()) {
                        CacheStore.saveHprrData(manager.context, cacheKey, FileUtils.getFileMd5(new File(filePath)), contentKey);
                    }
                    long timeElapsed = SystemClock.elapsedRealtime() - startTime;
                    this.log.recordFileWrite(timeElapsed);
                } else {
                    // -3 reports that the downloaded file could not be written
                    code = -3;
                    log.setFileWriteFailed();
                }
            }
        }
        // Runs for every response, including non-successful ones and a successful one with no
        // body, which keeps its HTTP code without writing anything.
        this.log.setResponse(response, detail);
        notifyCallback(code, this.authToken, this.filePath, this.cacheKey, this.requestId,contentKey, this.log, detail);
    }
    @Override
    @EverythingIsNonNull
    public void onRetriesExhausted(Call<ResponseBody> call, Throwable error) {
        Logger.logError("CloudAPIHeadphoneMgr","onFailure> fail on call to "+call.request().url().toString());
        this.log.setFailed();
        notifyCallback(-1, this.authToken,this.filePath,this.cacheKey,this.requestId, null, this.log, null);
    }
}
