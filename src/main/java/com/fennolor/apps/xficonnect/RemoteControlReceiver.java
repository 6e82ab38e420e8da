/*
 * Receives media-button broadcasts and logs which media key was pressed. For ACTION_MEDIA_BUTTON
 * intents it reads the KeyEvent from the EXTRA_KEY_EVENT extra and compares its key code with
 * eight media key codes, and each matching branch only writes a log line.
 */
package com.fennolor.apps.xficonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * This class is used to receive remote control events from media buttons.
*/
public class RemoteControlReceiver extends BroadcastReceiver {

    final String TAG = "XFIConnect.RemoteControlReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, " RemoteControlReceiver intent" + intent);
        // Any other action gets only the entry log, so the key event extra is read only for
        // media-button broadcasts.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d(TAG, " RemoteControlReceiver event" + String.valueOf(keyEvent.getKeyCode()));
            // The checks are separate ifs, but a key code is one value, so at most one branch logs
            // per event. The key action (down or up) is not checked, so every delivered event is
            // handled the same way.
            if (KeyEvent.KEYCODE_MEDIA_PLAY == keyEvent.getKeyCode()) {
                Log.d(TAG, "KEYCODE_MEDIA_PLAY PRESS");

            }
            if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyEvent.getKeyCode()) {
                Log.d(TAG, "KEYCODE_MEDIA_PLAY_PAUSE PRESS");

            }
            if (KeyEvent.KEYCODE_MEDIA_NEXT == keyEvent.getKeyCode()) {
                Log.d(TAG, "KEYCODE_MEDIA_NEXT PRESS");

            }
            if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyEvent.getKeyCode()) {
                Log.d(TAG, "KEYCODE_MEDIA_PREVIOUS PRESS");

            }
            if (KeyEvent.KEYCODE_MEDIA_RECORD == keyEvent.getKeyCode()) {
                Log.d(TAG, "KEYCODE_MEDIA_RECORD PRESS");

            }
            if (KeyEvent.KEYCODE_MEDIA_STOP == keyEvent.getKeyCode()) {
                Log.d(TAG, "KEYCODE_MEDIA_STOP PRESS");

            }
            if (KeyEvent.KEYCODE_MEDIA_REWIND == keyEvent.getKeyCode()) {
                Log.d(TAG, "KEYCODE_MEDIA_REWIND PRESS");

            }
            if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keyEvent.getKeyCode()) {
                Log.d(TAG, "KEYCODE_MEDIA_FAST_FORWARD PRESS");

            }
        }
    }
}
