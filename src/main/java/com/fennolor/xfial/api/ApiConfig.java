/*
 * Picks the API base URL once, at class load, between the production and staging gateways, using
 * CacheStore.serverConnected.
 */
package com.fennolor.xfial.api;

import com.fennolor.xfial.CacheStore;

public class ApiConfig {
    public static String baseUrl;
    public static String baseUrlOverride;

    static {
        baseUrlOverride = null;

        baseUrl = CacheStore.serverConnected ? "https://api-gateway.service.example/v1" : "https://api-gateway-staging.service.example/v1";
    }

}
