package com.fennolor.apps.restapi.RESTAPI.Users;

/**
 * Reply of /users/validateGoogleToken: a session token and the Google id it belongs to.
 */
public class UserGoogleResponse {
    public String status;
    public String message;
    public String token;
    public String googleid;
}
