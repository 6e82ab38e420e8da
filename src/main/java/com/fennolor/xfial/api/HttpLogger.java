/*
 * Times each request that passes through the OkHttp chain, logging a verbose line before it is
 * sent and another when its response comes back, both under the same tag.
 */
package com.fennolor.xfial.api;

import com.fennolor.xfial.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each cloud call: method, URL, status code and time taken. */
class HttpLogger implements Interceptor {
    private static final String TAG = "RetrofitMgr";
    private final RetrofitManager mManager;

    HttpLogger(RetrofitManager manager) {
        mManager = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Elapsed time is the nanoTime difference divided by 1000000, so 2,500,000 ns is logged as
        // 2ms; if proceed throws, the exception passes out and no closing line is written.
        long start = System.nanoTime();
        Logger.logVerbose(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Logger.logVerbose(TAG, "<-- " + response.code() + " " + request.url() + " ("
                + (System.nanoTime() - start) / 1000000L + "ms)");
        return response;
    }
}
