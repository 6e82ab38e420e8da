package com.fennolor.xfial.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the header every cloud call shares: a User-Agent naming the app (package and version, from
 * the manager's context) and the Android release.
 */
class HeaderInterceptor implements Interceptor {
    private final RetrofitManager mManager;

    HeaderInterceptor(RetrofitManager manager) {
        mManager = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Context context = mManager.context;
        String version = "0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Request request = chain.request().newBuilder()
                .header("User-Agent", context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")")
                .build();
        return chain.proceed(request);
    }
}
