package com.fennolor.xfial.api;

import android.content.Context;

import com.fennolor.xfial.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide holder of the shared OkHttpClient and Retrofit instances. init(Context) must run
 * first, since the getters hand httpClient and gsonFactory to the builder.
 */
public class RetrofitManager {
    Context context;
    private GsonConverterFactory gsonFactory;

    OkHttpClient httpClient;

    Retrofit baseRetrofit = null;
    Retrofit resourceRetrofit = null;
    Retrofit spareRetrofit = null;

    // We want only one Retrofit manager instance
    private static volatile RetrofitManager instance = null;

    // it's a singleton so we prevent the public constructor from being used
    private RetrofitManager() {
        // Blocks a second instance created through reflection after the singleton exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    // Double-check-locking-singleton
    public static RetrofitManager getInstance() {
        // The volatile field makes this double check see a fully constructed instance.
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }

        return instance;
    }

    private Cache createHttpCache() {
        Cache cache = null;
        try {
            // If creation fails the cache is null, and OkHttp then runs without disk caching.
            cache = new Cache(new File(context.getCacheDir(), "http-cache"),
                    10 * 1024 * 1024); // 10 MB
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cache;
    }

    private void initHttpClient() {
        HttpLogger httpLogger = new HttpLogger(this);

        HeaderInterceptor headerInterceptor = new HeaderInterceptor(this);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(createHttpCache());

        // An application interceptor runs once per call, before the cache, so cached responses
        // also pass through it.
        httpClientBuilder.addInterceptor(headerInterceptor);
        httpClientBuilder.addInterceptor(httpLogger);

        httpClient = httpClientBuilder.build();
    }

    // retrofit instance with specified base URL
    public Retrofit getResourceRetrofit(String urlBase) {

        // If retrofit instance exists, ensure that the passed in URL is the same as the original
        // configured value
        // Create a new instance of resource retrofit if the value is different from the original
        // one.
        try {
            if (resourceRetrofit != null && !resourceRetrofit.baseUrl().toString().equals(urlBase + "/")) {
                resourceRetrofit = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

            resourceRetrofit = null;    // Retrofit instance with different base URL will be generated with specified baseUrl
        }

        try {
            if (resourceRetrofit == null) {
                resourceRetrofit = new Retrofit.Builder()
                        .baseUrl(urlBase + "/")
                        .addConverterFactory(gsonFactory)
                        .client(httpClient)
                        .build();
            }
        } catch (IllegalStateException e) {
            // On this path null is returned, so callers must handle a missing instance.
            Logger.logError("RetrofitMgr", "getResourceRetrofit> exception caught! urlResource used: " + urlBase);
            e.printStackTrace();
        }

        return resourceRetrofit;
    }

    // Cancel GET calls only, this does not include POST, PUT and DELETE calls.
    public void cancelGetCalls() {
        if (null != httpClient) {
            // Cancel calls in queued
            List<Call> calls = httpClient.dispatcher().queuedCalls();
            // Queued calls are cancelled before running ones; their callbacks see isCanceled() and
            // skip retrying.
            for (Call call : calls) {
                if (call.request().method().equalsIgnoreCase("GET")) {
                    call.cancel();
                }
            }

            // Cancel call in running
            calls = httpClient.dispatcher().runningCalls();
            for (Call call : calls) {
                if (call.request().method().equalsIgnoreCase("GET")) {
                    call.cancel();
                }
            }
        }
    }

    public void init(Context context) {
        // Used only to locate the HTTP cache directory.
        this.context = context;

        gsonFactory = GsonConverterFactory.create();
        initHttpClient();
    }

    /**
     * httpClient is kept, so rebuilt instances share the same connection pool and cache.
     */
    public void reset() {
        baseRetrofit = null;
        resourceRetrofit = null;
    }

    // users/login is served by the gateway, so the auth calls share the base instance.
    public Retrofit getAuthRetrofit() {
        return getBaseRetrofit();
    }

    // base retrofit instance with default base URL configured.
    public Retrofit getBaseRetrofit() {
        // ApiConfig.baseUrl is read only when first built, so later changes take effect only after
        // reset().
        if (baseRetrofit == null) {
            baseRetrofit = new Retrofit.Builder()
                    .baseUrl(ApiConfig.baseUrl + "/")
                    .addConverterFactory(gsonFactory)
                    .client(httpClient)
                    .build();
        }

        return baseRetrofit;
    }

    // Prevents copies of the singleton through cloning
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
