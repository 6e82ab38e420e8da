/*
 * Records one API call's identity, timing, selected response headers and outcome, then renders
 * them as a multi-line text block ending in a dashed separator. The constructor stamps the start
 * on two clocks. setResponse stamps the end and copies the status code, headers and body text.
 * setCancelled, setFailed and the file-write methods only overwrite single fields. toString reads
 * whatever has been set so far. The duration comes from elapsed realtime, so wall-clock changes do
 * not skew it; wall-clock time is used only for the printed Start and End.
 */
package com.fennolor.xfial.api;

import android.os.SystemClock;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

public class ApiCallLog {
    String apiId;
    String endpointUri;
    String requestMethod;
    long startTimeMillis;
    long startElapsedRealtime; // Elapsed real-time (including sleep time) since system boot, in ms
    Response<?> response;
    /**
     * Set only by setResponse and left at 0 before then; toString subtracts startElapsedRealtime
     * from it to get the duration.
     */
    long responseElapsedRealtime;
    /**
     * Stays -1 until setResponse stamps the wall-clock end that toString prints as End.
     */
    long responseTimeMillis = -1;
    int statusCode = -1;
    /**
     * Placeholder text until setResponse, setCancelled or setFailed replaces it; each of these
     * overwrites the value of any earlier call.
     */
    String responseBody = "undefined";
    String requestId = "undefined";

    String contentKey = null;
    String xCache = null;
    String cacheControl = null;
    String rateLimit = null;
    String retryAfter = null;
    boolean isCachedResponse = false;
    boolean isNetworkResponse = false;
    Boolean fileWriteSuccess = null;    // Stays null until a file write result is recorded
    /**
     * Stays -1 unless recordFileWrite supplies a duration; setFileWriteFailed leaves it untouched.
     */
    long fileWriteDuration = -1;

    public ApiCallLog(String apiId, String endpointUri, String requestMethod) {
        this.apiId = apiId;
        this.endpointUri = endpointUri;
        this.requestMethod = requestMethod;
        // Wall-clock time is kept only for the printed Start; the duration uses the
        // elapsed-realtime stamp on the next line.
        startTimeMillis = System.currentTimeMillis();
        startElapsedRealtime = SystemClock.elapsedRealtime();
    }

    public void setCancelled() {
        responseBody = "onCancelled";
    }

    public void recordFileWrite(long duration) {
        fileWriteSuccess = true;
        fileWriteDuration = duration;
    }

    public void setResponse(Response<?> response, CloudRateLimitErrorDetail errorDetail) {
        setResponse(response, errorDetail, null);
    }

    /**
     * Headers.get returns null for an absent header, so missing headers are stored and later
     * printed as "null".
     */
    public void setResponse(Response<?> response, CloudRateLimitErrorDetail errorDetail, String errorCode) {
        this.responseTimeMillis = System.currentTimeMillis();
        this.responseElapsedRealtime = SystemClock.elapsedRealtime();
        this.response = response;
        this.statusCode = this.response.code();
        this.contentKey = this.response.headers().get("x-content-key");
        this.requestId = this.response.headers().get("x-amzn-RequestId");
        this.xCache = this.response.headers().get("x-cache");
        this.cacheControl = this.response.headers().get("Cache-Control");

        // Without an error detail, rateLimit and retryAfter keep their null defaults.
        if (errorDetail != null) {
            this.rateLimit = errorDetail.getRateLimitString();
            this.retryAfter = errorDetail.getRetryAfterInSecString();
        }

        // A successful body is logged only when it was converted to a JsonObject, so Void or
        // ResponseBody calls keep "undefined". On failure, errorCode is stored even when it is
        // null, as the two-argument overload passes.
        if (this.response.isSuccessful()) {
            Object object = this.response.body();
            if (object instanceof JsonObject) {
                this.responseBody = object.toString();
            }
        } else {
            this.responseBody = errorCode;
        }

        // Is it a cached response? Is it a network response?
        this.isCachedResponse = response.raw().cacheResponse() != null;
        // Under OkHttp, a conditional GET that is validated against the cache has both
        // cacheResponse and networkResponse, so both flags can be true together.
        this.isNetworkResponse = response.raw().networkResponse() != null;
    }

    public void setFailed() {
        this.responseBody = "onFailure";
    }

    public void setFileWriteFailed() {
        this.fileWriteSuccess = false;
    }

    @Override
    public String toString() {
        // Milliseconds between the two elapsed-realtime stamps, for example 1500 when setResponse
        // ran 1.5 s after construction.
        long duration = responseElapsedRealtime - startElapsedRealtime;

        // A new formatter is built on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits in ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        String start = format.format(new Date(startTimeMillis));
        String end = format.format(new Date(responseTimeMillis));

        StringBuilder builder = new StringBuilder();
        builder.append("API ID: ").append(apiId).append("\n");
        builder.append("Endpoint URI: ").append(endpointUri).append("\n");
        builder.append("Request Method: ").append(requestMethod).append("\n");
        builder.append("Is Cached Response: ").append(isCachedResponse).append("\n");
        builder.append("Is Network Response: ").append(isNetworkResponse).append("\n");
        builder.append("Response Header Request ID: ").append(requestId).append("\n");
        builder.append("Response Header retry-after: ").append(retryAfter).append("\n");
        builder.append("Response Header x-ratelimit-limit: ").append(rateLimit).append("\n");
        builder.append("Response Header x-cache: ").append(xCache).append("\n");
        builder.append("Response Header Cache-Control: ").append(cacheControl).append("\n");
        // Unlike the other headers, CKey is printed only when it is present.
        if (contentKey != null) builder.append("Response Header CKey: ").append(contentKey).append("\n");
        builder.append("Response Status Code: ").append(statusCode).append("\n");
        builder.append("Response: ").append(responseBody).append("\n");

        // The file-write lines appear only after recordFileWrite or setFileWriteFailed has set a
        // result.
        if (fileWriteSuccess != null) {
            builder.append("File Write Success: ").append(fileWriteSuccess).append("\n");
            builder.append("File Write Duration: ").append(fileWriteDuration).append("\n");
        }

        builder.append("Start: ").append(start).append("\n");
        builder.append("End: ").append(end).append("\n");
        builder.append("Duration: ").append(duration).append("\n");
        builder.append("---------------\n");
        return builder.toString();
    }
}
