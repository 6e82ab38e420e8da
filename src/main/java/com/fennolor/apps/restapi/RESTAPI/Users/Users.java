/*
 * Holds one user's account data as a serializable record of public fields, with a nested enum that
 * maps OAuth provider codes to constants, a colon-joined text form and a copy method.
 */
package com.fennolor.apps.restapi.RESTAPI.Users;

import android.util.SparseArray;

import java.io.Serializable;

public class Users implements Serializable{

    public int id;
    public String firstName;
    public String lastName;
    public String email;
    public String dateOfBirth;
    public String country;
    public String password;
    public boolean wantsEmail;
    public String regSource;
    public String facebookId;
    public OauthType oauthType;
    public Users mUser;

    public static enum OauthType {
        /**
         * The codes are -1, 0 and 1, and getEnum maps any other int to UNKNOWN. For example,
         * getEnum(1) gives GOOGLE and getEnum(7) gives UNKNOWN.
         */
        UNKNOWN(-1), FACEBOOK(0), GOOGLE(1);

        private final int mValue;

        /** Lookup of all entries by their value. */
        static final SparseArray<OauthType> ENUMS = new SparseArray<OauthType>();

        static {
            // Runs once when the enum class loads, so ENUMS is full before getEnum can be called.
            for (OauthType type : OauthType.values()) {
                ENUMS.put(type.mValue, type);
            }
        }

        OauthType(final int value) {
            mValue = value;
        }

        /**
         * @return The Value of this enum entry.
         */
        public int getValue() {
            return mValue;
        }

        /**
         * Use this function to retrieve the respective enum value of the
         * desired
         * type.
         */
        public static OauthType getEnum(final int value) {
            return null == ENUMS.get(value) ? UNKNOWN : ENUMS.get(value);
        }
    }

    @Override
    public String toString() {
        String users = "";
        // Fields are joined with ':' in declaration order and null strings appear as the text
        // null; oauthType and mUser are left out.
        users += id + ":";
        users += firstName + ":";
        users += lastName + ":";
        users += email + ":";
        users += dateOfBirth + ":";
        users += country + ":";
        users += password + ":";
        users += wantsEmail + ":";
        users += regSource + ":";
        users += facebookId;
        return users;
    }

    public Users getCurentUser() {
        // The copy gets every account field except id, oauthType and mUser, which keep their
        // defaults of 0, null and null.
        Users user = new Users();
        user.firstName = firstName;
        user.lastName = lastName;
        user.email = email;
        user.dateOfBirth = dateOfBirth;
        user.country = country;
        user.password = password;
        user.wantsEmail = wantsEmail;
        user.regSource = regSource;
        user.facebookId = facebookId;
        return user;
    }
}
