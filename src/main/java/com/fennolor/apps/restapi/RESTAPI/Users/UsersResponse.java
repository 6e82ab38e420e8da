/*
 * Plain holder for the user fields the server sends back, including whether the account is a
 * guest.
 */
package com.fennolor.apps.restapi.RESTAPI.Users;

public class UsersResponse {
    public int id;
    public String firstName;
    public String lastName;
    public String email;
    public String dateOfBirth;
    public String country;
    public String password;
    public boolean wantsEmail;
    public boolean isGuest;

    @Override public String toString() {
        // Joins the fields with ':' in declaration order, ending with isGuest; null strings print
        // as null.
        String users = "";
        users += id + ":";
        users += firstName + ":";
        users += lastName + ":";
        users += email + ":";
        users += dateOfBirth + ":";
        users += country + ":";
        users += password + ":";
        users += wantsEmail + ":";
        users += isGuest;
        return users;
    }

}
