/* Stand-in for Facebook's sign-in service (see the class comment). */
package com.fennolor.stubs.facebook;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Facebook's sign-in service, shared by the com.facebook SDK stand-in (stubs/java/com/facebook)
 * and the stand-in account server: the one user who signs in, and the access tokens issued to it.
 * A token is valid while it is in the issued set.
 */
public final class FacebookStandIn {

    /** A Facebook user; birthday is MM/dd/yyyy as Graph gives it. */
    public static final class User {
        public final String id;
        public final String firstName;
        public final String lastName;
        public final String email;
        public final String birthday;

        public User(String id, String firstName, String lastName, String email, String birthday) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.birthday = birthday;
        }

        public String name() {
            return firstName + " " + lastName;
        }
    }

    private static volatile User sUser = new User("1000000001", "Sam", "Standin", "sam.standin@example.com", "04/23/1990");
    private static final Map<String, User> sTokens = new ConcurrentHashMap<>();

    private FacebookStandIn() {
    }

    /** The user the next sign-in signs in. */
    public static void setUser(User user) {
        sUser = user;
    }

    public static User user() {
        return sUser;
    }

    public static String issueToken(User user) {
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        sTokens.put(token, user);
        return token;
    }

    /** The user a token was issued to, or null for a token never issued. */
    public static User userForToken(String token) {
        return token == null ? null : sTokens.get(token);
    }
}
