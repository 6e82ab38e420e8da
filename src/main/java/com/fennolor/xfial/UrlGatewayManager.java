/*
 * Lazily created singleton that asks the cloud gateway for service URLs. Each fetch method builds
 * a UserApi call on RetrofitManager's base Retrofit, captures its URL and method in an ApiCallLog,
 * and enqueues it with a callback object. Those callbacks call back into the parse methods here to
 * pull URLs out of results.urls, then notify the listener.
 */
package com.fennolor.xfial;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import okhttp3.Request;

import retrofit2.Call;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.JsonErrorParser;
import com.fennolor.xfial.api.RetrofitManager;
import com.fennolor.xfial.api.UserApi;

class UrlGatewayManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile UrlGatewayManager instance = null;

    private UrlGatewayManager() {
        // Throws on any construction after the instance exists, so reflection cannot make a second
        // one; clone below also throws.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    static UrlGatewayManager getInstance() {
        if (instance == null) {
            synchronized (UrlGatewayManager.class) {
                if (instance == null) {
                    instance = new UrlGatewayManager();
                }
            }
        }
        return instance;
    }

    /**
     * All three parse methods share one shape: the named key under results.urls is read with
     * JsonErrorParser.getString. Null is returned when urls is absent or a JsonParseException
     * occurs.
     */
    String parseQRLoginUrl(JsonObject jsonObject) {
        try {
            JsonObject asJsonObject = jsonObject.getAsJsonObject("results").getAsJsonObject("urls");
            if (asJsonObject != null) {
                return JsonErrorParser.getString(asJsonObject, "qrlogin");
            }
        } catch (JsonParseException e) {
            Logger.logError("CloudAPIURLGatewayMgr", "parseQRLoginURL> JsonParseException caught!");
            e.printStackTrace();
        }
        return null;
    }

    final String parseAnalyticsUrl(JsonObject jsonObject) {
        try {
            JsonObject asJsonObject = jsonObject.getAsJsonObject("results").getAsJsonObject("urls");
            if (asJsonObject != null) {
                return JsonErrorParser.getString(asJsonObject, "analytics");
            }
        } catch (JsonParseException e) {
            Logger.logError("CloudAPIURLGatewayMgr", "parseSXFIAnalyticsURL> JsonParseException caught!");
            e.printStackTrace();
        }
        return null;
    }

    final String parseResourceUrl(JsonObject jsonObject) {
        try {
            JsonObject asJsonObject = jsonObject.getAsJsonObject("results").getAsJsonObject("urls");
            if (asJsonObject != null) {
                return JsonErrorParser.getString(asJsonObject, "resource");
            }
        } catch (JsonParseException e) {
            Logger.logError("CloudAPIURLGatewayMgr", "parseURLResource> JsonParseException caught!");
            e.printStackTrace();
        }
        return null;
    }

    void fetchAnalyticsAndQRLoginUrls(AnalyticsUrlListener analyticsUrlListener) {
        Logger.logInfo("CloudAPIURLGatewayMgr", "performGetAnalyticsAndQRLoginWebsocketUrls>");
        // Only the base URL override is passed; no user token goes with this request.
        Call<JsonObject> urlsBase = RetrofitManager.getInstance().getBaseRetrofit().create(UserApi.class).getUrlsBase(ApiConfig.baseUrlOverride);
        Request request = urlsBase.request();
        // Building the log from the request before enqueueing records the exact URL and method
        // sent.
        ApiCallLog apiCallLog = new ApiCallLog("performGetAnalyticsAndQRLoginWebsocketUrls", request.url().toString(), request.method());
        urlsBase.enqueue(new AnalyticsUrlCallback(this, apiCallLog, analyticsUrlListener));
    }

    /**
     * Same request with null as the device auth header.
     */
    void fetchResourceUrl(String userToken, ResourceUrlListener resourceUrlListener) {
        fetchResourceUrl(userToken, null, resourceUrlListener);
    }

    /**
     * userToken is both sent with the request and handed back to the listener.
     */
    void fetchResourceUrl(String userToken, String deviceAuth, ResourceUrlListener resourceUrlListener) {
        Logger.logInfo("CloudAPIURLGatewayMgr", "performGetURLResource>");
        // deviceAuth may be null, as the two-argument overload passes.
        Call<JsonObject> userUrlsBase = RetrofitManager.getInstance().getBaseRetrofit().create(UserApi.class).getUserUrlsBase(ApiConfig.baseUrlOverride, userToken, deviceAuth);
        Request request = userUrlsBase.request();
        ApiCallLog apiCallLog = new ApiCallLog("performGetURLResource", request.url().toString(), request.method());
        // A new callback is made per call, so concurrent requests with different tokens each
        // report their own.
        userUrlsBase.enqueue(new ResourceUrlCallback(this, apiCallLog, userToken, resourceUrlListener));
    }

    interface AnalyticsUrlListener {
        /**
         * status is the HTTP code, or -2 and -1 for the two failure paths in AnalyticsUrlCallback;
         * both URLs are null unless the response succeeded with a body.
         */
        void onUrlsResult(int status, String analyticsUrl, String qrLoginUrl, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail);
    }

    @Override // java.lang.Object
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    interface ResourceUrlListener {
        /**
         * status follows the same scheme as onUrlsResult; resourceUrl is null unless a successful
         * body contained results.urls.resource.
         */
        void onResourceUrlResult(int status, String userToken, String resourceUrl, ApiCallLog apiCallLog, CloudRateLimitErrorDetail cloudRateLimitErrorDetail);
    }
}
