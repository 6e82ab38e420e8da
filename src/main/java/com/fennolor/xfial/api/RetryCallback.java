package com.fennolor.xfial.api;

import android.os.Handler;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.Logger;
import com.fennolor.xfial.FileUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Retries a failed API call, up to a prescribed max number of retries.
 * Once the limit is reached, the retry stops and notifies the caller.
 * @param <T> Type of the object expected from a successful API call
 */
abstract public class RetryCallback<T> implements Callback<T> {
    private final static String TAG = "RetCallbackWithRetry";
    /**
     * One counter per callback instance. Retries re-enqueue this same object, so the count
     * accumulates across clones and the instance must serve a single logical call.
     */
    private int retryCount = 0;
    /**
     * A call runs at most four times: the original plus three retries.
     */
    private final int MAX_RETRY = 3;

    // Callback for onResponse()
    public abstract void onCallResponse(Call<T> call, Response<T> response, CloudRateLimitErrorDetail errorDetail);
    // Callback for onFailure() of a cancelled call.
    public abstract void onCallFailure(Call<T> call, Throwable t);
    // Callback called once retry count exhausts.
    public abstract void onRetriesExhausted(Call<T> call, Throwable t);

    // uses recursive way to retry api call.
    private void retryCall(Call<T> call) {
        Logger.logInfo(TAG, "Retrying call... (" + retryCount + " out of " + MAX_RETRY + ")");

        // A Retrofit Call can be executed only once, so each retry enqueues a fresh clone.
        Call<T> newCall = call.clone();
        newCall.enqueue(this);
    }

    private boolean isRetryableStatus(int statusCode) {
        switch (statusCode) {       // Service not available, gateway timeout, bad gateway
            case 503:
            case 504:
            case 502:
                return true;
            default:
                return false;
        }
    }


    @EverythingIsNonNull
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger.logError(TAG, t.getLocalizedMessage());

        // Cancelled calls are never retried and do not touch the counter.
        if (call.isCanceled()) {
            onCallFailure(call, t);
        }
        else if (retryCount < MAX_RETRY) {
            retryCount++;

            Runnable retryAfter = new Runnable() {
                @Override public void run() {retryCall(call);}
            };
            // Retrofit delivers callbacks on the Android main thread by default, so this Handler
            // posts the retry there.
            new Handler().postDelayed(retryAfter, FileUtils.getRandomDelay());
        } else {
            // Retry exhausted.
            onRetriesExhausted(call, t);
        }
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int code = response.code();

        if (isRetryableStatus(code)) {
            Logger.logInfo(TAG, "Status code: " + code + ", retry should be done.");

            // Once retries are used up, a 502/503/504 falls through to onCallResponse, not
            // onRetriesExhausted.
            if (retryCount < MAX_RETRY) {
                retryCount++;

                Runnable retryAfter = new Runnable() {
                    @Override public void run() {retryCall(call);}
                };
                new Handler().postDelayed(retryAfter, FileUtils.getRandomDelay());
                return;
            }
        }

        CloudRateLimitErrorDetail rateLimitErrorDetail = null;
        // 429 is not retried here; the rate-limit headers are passed on to the caller instead.
        if (code == 429) {
            String rateLimit = response.headers().get("x-ratelimit-limit");
            String retryAfter = response.headers().get("retry-after");
            rateLimitErrorDetail = new CloudRateLimitErrorDetail(rateLimit, retryAfter);
        }

        onCallResponse(call, response, rateLimitErrorDetail);
    }
}
