package com.fennolor.apps.restapi.RESTAPI.Users;

/**
 * Reply of /users/validateFacebookToken: a session token and the Facebook id it belongs to.
 */
public class UserFacebookResponse {
    public String status;
    public String message;
    public String token;
    public String fbid;
}
