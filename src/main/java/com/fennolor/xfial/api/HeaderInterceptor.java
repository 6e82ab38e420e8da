package com.fennolor.xfial.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every cloud call shares: the JSON Accept header unless the call names its own
 * (the binary downloads ask for octet-stream).
 */
class HeaderInterceptor implements Interceptor {
    private final RetrofitManager mManager;

    HeaderInterceptor(RetrofitManager manager) {
        mManager = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("Accept") == null) {
            request = request.newBuilder().header("Accept", "application/json").build();
        }
        return chain.proceed(request);
    }
}
