/* Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not had here), with only the members the app calls. */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Stand-in for the Facebook SDK's CallbackManager: holds the sign-in callback a LoginButton
 * registers. The stand-in sign-in needs no activity, so no activity result is its.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
