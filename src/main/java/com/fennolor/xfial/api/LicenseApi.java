/*
 * Declares one GET for licenses, with statusOnly=1 fixed in the path. The app id is sent as a
 * header and again as a query parameter, alongside maker and model.
 */
package com.fennolor.xfial.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface LicenseApi {
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("licenses?statusOnly=1")
    Call<JsonObject> getLicenses(@Header("x-appid") String xAppId, @Query("appId") String appId, @Query("maker") String maker,
                                 @Query("model") String model);
}
