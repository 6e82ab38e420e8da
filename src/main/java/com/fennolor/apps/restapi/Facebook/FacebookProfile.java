package com.fennolor.apps.restapi.Facebook;

/**
 * The signed-in Facebook user as FacebookManager fills it from the SDK Profile and the Graph
 * "me" request.
 */
public class FacebookProfile {
    public String name;
    public String firstName;
    public String lastName;
    public String email;
    public String dateOfBirth;
    public String country;
    public String token;
    public String facebookid;
    public String profilePicUri;
    public String profileLinkUri;

    public String getToken() {
        return token;
    }
}
