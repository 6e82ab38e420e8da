/* Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not had here), with only the members the app calls. */
package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (see com.fennolor.stubs.facebook.FacebookStandIn):
 * initialisation only records the application context.
 */
public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    public static synchronized void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        sApplicationContext = applicationContext;
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
