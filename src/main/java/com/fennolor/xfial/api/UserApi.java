/*
 * Retrofit declarations for the user account and URL endpoints. Calls typed Call<Void> have no
 * body converted, so callers can use only the status and headers. JsonObject results and request
 * bodies pass through Gson. Parameters named xUserId are sent in the x-auth header.
 */
package com.fennolor.xfial.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserApi {

    /**
     * The login JSON is posted as the request body; with Void, any returned body is discarded,
     * leaving only the status and headers.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("users/login")
    Call<Void> loginUser(@Header("x-appid") String xAppId,
                         @Body JsonObject req);

    /**
     * Deletes the account identified only by the x-auth header; no body is sent.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @DELETE("users/me")
    Call<Void> deleteUser(@Header("x-appid") String xAppId,
                          @Header("x-auth") String xUserId);

    /**
     * mrrVer is sent as a long query value, for example ?mrrVer=3.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("users/me/personalheadprofilecluster")
    Call<JsonObject> getPersonalHeadProfileCluster(@Header("x-appid") String xAppId,
                                                   @Header("x-auth") String xUserId,
                                                   @Query("mrrVer") long mrrVer);

    /**
     * Sends only the app id, with no user or device auth, unlike getUserUrlsBase.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("urls/base")
    Call<JsonObject> getUrlsBase(@Header("x-appid") String xAppId);

    /**
     * User logout
     *
     * @param xAppId  App identifier
     * @param xUserId User id of the operating user
     * @return - Void
     */

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @DELETE("users/me/token")
    Call<Void> logoutUser(@Header("x-appid") String xAppId,
                          @Header("x-auth") String xUserId);

    /**
     * The per-user variant of getUrlsBase, adding the x-auth and x-device-auth headers.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("urls/me/base")
    Call<JsonObject> getUserUrlsBase(@Header("x-appid") String xAppId,
                                     @Header("x-auth") String xUserId,
                                     @Header("x-device-auth") String deviceAuth);

    /**
     * A PUT with a caller-built JSON body; the response comes back as a JsonObject.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PUT("users/me/headprofilecluster")
    Call<JsonObject> updateHeadProfileCluster(@Header("x-appid") String xAppId,
                                              @Header("x-auth") String xUserId,
                                              @Body JsonObject req);

    /**
     * A POST with a JSON body and a Void result, so success can be judged only from the status
     * code.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("users/verifyEmail")
    Call<Void> verifyEmail(@Header("x-appid") String xAppId,
                           @Header("x-auth") String xUserId,
                           @Body JsonObject req);

    /**
     * Replaces the password through a PUT; the fields in req are whatever the caller supplies.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PUT("users/me/password")
    Call<Void> changePassword(@Header("x-appid") String xAppId,
                              @Header("x-auth") String xUserId,
                              @Body JsonObject req);

    /**
     * Fetches the current user's record as a JsonObject, authenticated by app id and x-auth.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("users/me")
    Call<JsonObject> getUser(@Header("x-appid") String xAppId,
                             @Header("x-auth") String xUserId);
}
