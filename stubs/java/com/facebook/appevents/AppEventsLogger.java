/* Stand-in for the Facebook SDK's AppEventsLogger (a sign-in service, not had here), with only the members the app calls. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's AppEventsLogger: app activation is only logged, nothing is sent. */
public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getPackageName());
    }
}
