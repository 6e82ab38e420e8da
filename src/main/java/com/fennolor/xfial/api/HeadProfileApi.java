/*
 * Retrofit declarations for the head-profile cluster endpoints. Each method returns a Call that
 * the caller enqueues or executes. The app, user and device auth strings are passed in per call
 * and sent as headers. The JSON endpoints are converted by Gson into JsonObject. The download
 * keeps the raw bytes as a ResponseBody.
 */
package com.fennolor.xfial.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Defines endpoints related to headprofiles.
 */
public interface HeadProfileApi {

    /**
     * The caller's csvIds string is sent unchanged as the ids query parameter.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("headprofileclusters/updatedat")
    Call<JsonObject> getUpdatedHeadProfiles(@Header("x-appid") String xAppId,
                                            @Header("x-auth") String xAuth,
                                            @Header("x-device-auth") String deviceAuth,
                                            @Query("ids") String csvIds);

    /**
     * Returning ResponseBody skips Gson conversion, so the octet-stream bytes reach the caller raw
     * and must be closed once they are read. hpid fills the {head_profile_id} path segment, and
     * Retrofit URL-encodes it.
     */
    @Headers({
            "Accept: application/octet-stream",
            "Content-Type: application/json"
    })
    @GET("headprofileclusters/rr/{head_profile_id}")
    Call<ResponseBody> downloadHeadProfile(@Header("x-appid") String xAppId,
                                           @Header("x-auth") String xAuth,
                                           @Header("x-device-auth") String deviceAuth,
                                           @Header("x-product-auth-id") String productAuthId,
                                           @Path("head_profile_id") String hpid);

    /**
     * index=0 is fixed in the path, and Retrofit appends demo after it, for example
     * headprofileclusters?index=0&demo=1.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("headprofileclusters?index=0")
    Call<JsonObject> getHeadProfileClusters(@Header("x-appid") String xAppId,
                                            @Header("x-auth") String xAuth,
                                            @Header("x-device-auth") String deviceAuth,
                                            @Query("demo") int demo);
}
