/*
 * Receives the outcome of a retried download of one record as a binary stream and turns it into
 * one status code for the waiting listeners. A successful body is written to filePath. If the
 * write succeeds and a non-empty x-content-key header came back, the file's MD5 and that key are
 * saved in CacheStore under prodAuthId. Every path ends in notifyResult. The status is the HTTP
 * code, or -1 when retries run out, -2 on the call-failure path and -3 when the file write fails.
 */
package com.fennolor.xfial;

import android.os.SystemClock;

import java.io.File;
import java.util.List;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

import okhttp3.ResponseBody;
import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callback to retrofit to download a binary stream HPRR record.
 */
class HeadProfileDownloadRetrofitCallback extends RetryCallback<ResponseBody> {

    final HeadProfileManager mgr;
    final String filePath;
    final String prodAuthId;
    final ApiCallLog callLog;
    final String userToken;
    final String mrrId;
    /**
     * The listener that started this download; it is notified before any listener queued for the
     * same mrrId.
     */
    final HeadProfileManager.MasterDownloadListener nextListener;

    HeadProfileDownloadRetrofitCallback(HeadProfileManager headProfileManager,
                                        String filePath, String prodAuthId,
                                        ApiCallLog callLog,
                                        String userToken,
                                        String mrrId,
                                        HeadProfileManager.MasterDownloadListener nextListener) {
        super();
        this.mgr = headProfileManager;
        this.filePath = filePath;
        this.prodAuthId = prodAuthId;
        this.callLog = callLog;
        this.userToken = userToken;
        this.mrrId = mrrId;
        this.nextListener = nextListener;
    }

    /**
     * Every outcome passes through here. The current call is cleared and the id is removed from
     * the in-progress set before the next listener runs, so both are already reset if that
     * listener starts another download. Requests for the same id that came meanwhile get the
     * same result.
     */
    private void notifyResult(int statusCode, String userToken, String filePath,
                              String prodAuthId, String mrrId, String responseContentKey,
                              ApiCallLog events,
                              CloudRateLimitErrorDetail details) {
        mgr.currentCall = null;
        mgr.downloadingRRIds.remove(mrrId);
        // Removing the queue rather than reading it means each waiting listener is notified once,
        // and the map keeps no entry for mrrId afterwards.
        List<HeadProfileManager.MasterDownloadListener> waiting = mgr.waitingMasterListeners.remove(mrrId);
        if (nextListener != null) {
            nextListener.onMasterDownloaded(statusCode, userToken, filePath, prodAuthId,
                    mrrId, responseContentKey, events, details);
        }
        if (waiting != null) {
            for (HeadProfileManager.MasterDownloadListener listener : waiting) {
                listener.onMasterDownloaded(statusCode, userToken, filePath, prodAuthId,
                        mrrId, responseContentKey, events, details);
            }
        }
    }

    @EverythingIsNonNull
    @Override
    public void onCallFailure(Call<ResponseBody> call, Throwable t) {
        // This path is logged and recorded as a cancellation, with status -2 and no content key or
        // rate-limit detail.
        Logger.logInfo("CloudAPIHeadProfileMgr", "onCanceled> canceled call to " + call.request().url().toString());
        callLog.setCancelled();
        notifyResult(-2, userToken, filePath, prodAuthId, mrrId, null, callLog, null);
    }

    @EverythingIsNonNull
    @Override
    public void onCallResponse(Call<ResponseBody> call, Response<ResponseBody> response, CloudRateLimitErrorDetail details) {

        // Starts as the HTTP code; only a failed file write replaces it, with -3.
        int resultCode = response.code();
        String responseContentKey = null;
        if (response.isSuccessful()) {
            // The header is read before the body, so a successful response with a null body still
            // reports this key along with its HTTP code.
            responseContentKey = response.headers().get("x-content-key");
            ResponseBody body = response.body();
            if (body != null) {
                Logger.logInfo("CloudAPIHeadProfileMgr", "onResponse> parsing response as binary stream.");
                // elapsedRealtime is not affected by wall-clock changes. The measured span covers
                // the write, the MD5 and the cache save.
                long startTime = SystemClock.elapsedRealtime();
                boolean fileWritten = FileUtils.writeStreamToFile(body.byteStream(), filePath);
                if (fileWritten) {
                    // An absent or empty key skips the MD5 and the cache save, but the write still
                    // counts as a success.
                    if (responseContentKey != null && !responseContentKey.isEmpty()) {
                        String md5 = FileUtils.getFileMd5(new File(filePath));
                        CacheStore.saveHprrData(mgr.context, prodAuthId, md5, responseContentKey);
                    }
                    long entireTime = SystemClock.elapsedRealtime() - startTime;
                    callLog.recordFileWrite(entireTime);
                } else {
                    // Example: a 200 response whose stream cannot be written reports -3, so
                    // listeners do not treat an unwritten file as downloaded.
                    resultCode = -3;
                    callLog.setFileWriteFailed();
                }
            }
        }

        // This runs on every response, successful or not, after any file-write entries, so the log
        // is complete before listeners receive it.
        callLog.setResponse(response, details);
        notifyResult(resultCode, userToken, filePath, prodAuthId, mrrId, responseContentKey, callLog, details);
    }

    @EverythingIsNonNull
    @Override
    public void onRetriesExhausted(Call<ResponseBody> call, Throwable t) {
        Logger.logError("CloudAPIHeadProfileMgr", "onFailure> fail on call to " + call.request().url().toString());
        callLog.setFailed();
        notifyResult(-1, userToken, filePath, prodAuthId, mrrId, null, callLog, null);
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        super.onFailure(call, t);
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        super.onResponse(call, response);
    }
}
