package com.fennolor.apps.xficonnect;

import android.support.v4.media.session.MediaButtonReceiver;

/**
 * The app's media button receiver: a media button press starts MainService (which declares the
 * MEDIA_BUTTON action) with the key, and MainService hands it to the current media session with
 * handleIntent.
 */
public class MyMediaButtonReceiver extends MediaButtonReceiver {
}
