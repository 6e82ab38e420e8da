/* Stand-in for the Facebook SDK's Profile (a sign-in service, not had here), with only the members the app calls. */
package com.facebook;

import android.net.Uri;

import com.fennolor.stubs.facebook.FacebookStandIn;

/**
 * Stand-in for the Facebook SDK's Profile: the public profile of the user the current access
 * token was issued to (com.fennolor.stubs.facebook.FacebookStandIn).
 */
public final class Profile {
    private static final String PROFILE_BASE = "http://127.0.0.1/facebook-stand-in/";
    private static Profile sCurrent;

    private final String mId;
    private final String mFirstName;
    private final String mLastName;
    private final String mName;

    public Profile(String id, String firstName, String lastName, String name) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
        mName = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    /** Reads the profile of the current token's user; none without a valid token. */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        FacebookStandIn.User user = token == null || token.isExpired() ? null : FacebookStandIn.userForToken(token.getToken());
        setCurrentProfile(user == null ? null : new Profile(user.id, user.firstName, user.lastName, user.name()));
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getName() {
        return mName;
    }

    public Uri getLinkUri() {
        return Uri.parse(PROFILE_BASE + mId);
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(PROFILE_BASE + mId + "/picture?width=" + width + "&height=" + height);
    }
}
