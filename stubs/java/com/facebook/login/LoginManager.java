/* Stand-in for the Facebook SDK's LoginManager (a sign-in service, not had here), with only the members the app calls. */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.fennolor.stubs.facebook.FacebookStandIn;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Facebook SDK's LoginManager: signing in issues a 60-day token to the stand-in
 * user (com.fennolor.stubs.facebook.FacebookStandIn) with the asked-for permissions and makes it
 * current; signing out drops the current token and profile.
 */
public class LoginManager {
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public LoginResult logIn(Collection<String> permissions) {
        FacebookStandIn.User user = FacebookStandIn.user();
        AccessToken token = new AccessToken(FacebookStandIn.issueToken(user), new HashSet<>(permissions),
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(user.id, user.firstName, user.lastName, user.name()));
        return new LoginResult(token);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
