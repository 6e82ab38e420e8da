/*
 * Retrofit declarations for headphone endpoints: a sorted catalogue list, a status query,
 * per-headphone binary downloads and supported-device app data. The catalogue, status and download
 * calls take app, user and device auth headers. The supported-device calls send only the app id.
 */
package com.fennolor.xfial.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * Defines endpoints related to headphones.
 */
public interface HeadphoneApi {

    // list headphones
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("headphones?sortBy=group:1,maker:1,name:1")
    Call<JsonObject> listHeadphones(@Header("x-appid") String xAppId,
                                    @Header("x-auth") String xUserId,
                                    @Header("x-device-auth") String deviceAuth);

    /**
     * Same three auth headers as listHeadphones, with no query parameters; the JSON result arrives
     * as a JsonObject.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("headphones/status")
    Call<JsonObject> getHeadphoneStatus(@Header("x-appid") String xAppId,
                                        @Header("x-auth") String xUserId,
                                        @Header("x-device-auth") String deviceAuth);

    /**
     * The three path values fill hp_id, comp and type in that order, for example
     * headphones/hpid/A/B/C. This is the only call here that also sends x-product-auth-id. The raw
     * ResponseBody is not converted by Gson and must be closed by the caller.
     */
    @Headers({
            "Accept: application/octet-stream",
            "Content-Type: application/json"
    })
    @GET("headphones/hpid/{hp_id}/{comp}/{type}")
    Call<ResponseBody> downloadHeadphoneData(@Header("x-appid") String xAppId,
                                             @Header("x-auth") String xUserId,
                                             @Header("x-device-auth") String deviceAuth,
                                             @Header("x-product-auth-id") String productAuthId,
                                             @Path("hp_id") String hpId,
                                             @Path("comp") String comp,
                                             @Path("type") String type);

    /**
     * The updatedAt=1 query is fixed in the path, so this call differs from
     * getSupportedDevicesList only by that flag.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("appdata/SXFIAPP_SUPPORTED_DEVICES?updatedAt=1")
    Call<JsonObject> getSupportedDevices(@Header("x-appid") String xAppId);

    /**
     * Same resource as getSupportedDevices, but without the updatedAt flag.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("appdata/SXFIAPP_SUPPORTED_DEVICES")
    Call<JsonObject> getSupportedDevicesList(@Header("x-appid") String xAppId);

}
