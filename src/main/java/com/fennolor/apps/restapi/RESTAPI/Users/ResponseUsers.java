package com.fennolor.apps.restapi.RESTAPI.Users;

/**
 * Reply of the /users calls that create a session: register, profile update, password reset and
 * login. An error reply carries only message.
 */
public class ResponseUsers {
    public String status;
    public String message;
    public String token;
}
