/*
 * Tracks what the phone's own media player is playing and controls playback in both directions.
 * With notification access, init follows the top active media session and copies its title,
 * artist, album art and playback state into public static fields, broadcasting a refresh intent
 * inside the app package after each change. Going out, skipToNext and the other key methods
 * dispatch media key presses through AudioManager to whatever app is playing.
 * getMediaSessionCompat lazily creates the app's own session, whose transport callbacks drive the
 * connected device's remote manager. Until setup supplies a device manager, media keys go out
 * unconditionally and the session callbacks do nothing; release tears down the listener, the
 * callback and the session.
 */
package com.fennolor.logic.sbxapplogic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.fennolor.apps.xficonnect.Log;

import java.util.List;

/**
 * The phone's own music playing to the headset over Bluetooth: what is playing (title, artist,
 * art, state) and the media keys sent to the playing app.
 */
public class LocalMusicManager {
    private static final String TAG = "SbxAppLogic.LocalMusicManager";
    private static LocalMusicManager INSTANCE = null;

    /** 3 playing, 2 paused. */
    public static int BLUETOOTH_PLAYSTATE = 0;
    /**
     * Process-wide fields written by the controller callback below; screens read them after the
     * refresh broadcast.
     */
    public static String BLUETOOTH_TITLE = "";
    public static String BLUETOOTH_ARTIST = "";
    public static Bitmap BLUETOOTH_ALBUM_ART = null;

    private AudioManager mAudioManager = null;
    private Context mContext = null;
    private MediaSessionCompat mMediaSessionCompat = null;
    private SbxDeviceManager mDeviceManager = null;
    private MediaSessionManager mSessionManager = null;
    private MediaController mController = null;

    public static synchronized LocalMusicManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocalMusicManager();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // A non-null mAudioManager is what sendMediaKey checks as "initialised"; release sets it
        // back to null.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Returns silently without notification access; calling init again after access is granted
        // retries the hookup.
        followActiveSession();
    }

    /** With notification access, follows the phone's active media session: what the playing app plays. */
    private void followActiveSession() {
        // A non-null session manager means the listener is already added, so a repeated init does
        // not add it a second time.
        if (mSessionManager != null || !checkNotificationAccessibility()) {
            return;
        }
        // getActiveSessions throws SecurityException unless this component is an enabled
        // notification listener, which is why the access check comes first.
        ComponentName listener = new ComponentName(mContext, MusicNotificationListener.class);
        mSessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        mSessionManager.addOnActiveSessionsChangedListener(mSessionsListener, listener);
        // The listener reports only later changes, so the current session list is pushed through
        // it once by hand to fill the fields immediately.
        mSessionsListener.onActiveSessionsChanged(mSessionManager.getActiveSessions(listener));
    }

    private final MediaSessionManager.OnActiveSessionsChangedListener mSessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
            if (mController != null) {
                // Detaches from the old session first so that it can no longer overwrite the
                // fields once another session is followed.
                mController.unregisterCallback(mControllerCallback);
            }
            // the first is the session the system ranks highest
            mController = controllers == null || controllers.isEmpty() ? null : controllers.get(0);
            if (mController != null) {
                mController.registerCallback(mControllerCallback);
            }
            // Pushes the new session's current values at once; with no session left, title and
            // artist become "" and the art null.
            mControllerCallback.onMetadataChanged(mController != null ? mController.getMetadata() : null);
            mControllerCallback.onPlaybackStateChanged(mController != null ? mController.getPlaybackState() : null);
        }
    };

    private final MediaController.Callback mControllerCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            // MediaMetadata.getString returns null for a key the session does not set, so a field
            // can be null rather than "".
            BLUETOOTH_TITLE = metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_TITLE) : "";
            BLUETOOTH_ARTIST = metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) : "";
            BLUETOOTH_ALBUM_ART = metadata != null ? metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) : null;
            Log.d(TAG, "[onMetadataChanged] " + BLUETOOTH_TITLE + " / " + BLUETOOTH_ARTIST);
            // setPackage limits delivery to this app's own receivers.
            mContext.sendBroadcast(new Intent("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA").setPackage(mContext.getPackageName()));
        }

        /** The playing app's state, as PlaybackState gives it; a session without one leaves the last. */
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            if (state != null) {
                BLUETOOTH_PLAYSTATE = state.getState();
                Log.d(TAG, "[onPlaybackStateChanged] " + BLUETOOTH_PLAYSTATE);
                mContext.sendBroadcast(new Intent("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA").setPackage(mContext.getPackageName()));
            }
        }
    };

    /**
     * Binds the player to the device manager of the speaker it plays to: media keys then go out
     * only while that device is connected.
     */
    public void setup(SbxDeviceManager deviceManager, SbxDevice device) {
        mDeviceManager = deviceManager;
        Log.d(TAG, "[setup] " + (device != null ? device.NAME : null));
    }

    public void release() {
        mAudioManager = null;
        if (mSessionManager != null) {
            mSessionManager.removeOnActiveSessionsChangedListener(mSessionsListener);
            mSessionManager = null;
        }
        if (mController != null) {
            mController.unregisterCallback(mControllerCallback);
            mController = null;
        }
        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.release();
            mMediaSessionCompat = null;
        }
    }

    /**
     * The session that media buttons are handed to: active, with play, pause, next and previous,
     * which drive the connected device as the now-playing page's buttons do.
     */
    public MediaSessionCompat getMediaSessionCompat() {
        if (mMediaSessionCompat == null && mContext != null) {
            // Created on the first call only, and only after init; before init the method returns
            // null.
            mMediaSessionCompat = new MediaSessionCompat(mContext, TAG);
            mMediaSessionCompat.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    if (isDeviceConnected()) {
                        mDeviceManager.getRemoteManager().play();
                        // The local state is updated to match, so the system routes the next
                        // play/pause key as the opposite action.
                        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    }
                }

                @Override
                public void onPause() {
                    if (isDeviceConnected()) {
                        mDeviceManager.getRemoteManager().pause();
                        setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    }
                }

                @Override
                public void onSkipToNext() {
                    if (isDeviceConnected()) {
                        mDeviceManager.getRemoteManager().next();
                    }
                }

                @Override
                public void onSkipToPrevious() {
                    if (isDeviceConnected()) {
                        mDeviceManager.getRemoteManager().previous();
                    }
                }
            });
            mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Starts paused so that the first play/pause key arrives as play.
            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            mMediaSessionCompat.setActive(true);
        }
        return mMediaSessionCompat;
    }

    private boolean isDeviceConnected() {
        return mDeviceManager != null && mDeviceManager.isDeviceConnected();
    }

    /** The session's state (the play/pause key pauses while playing) with the actions it takes. */
    private void setPlaybackState(int state) {
        // Position is reported as unknown with normal speed 1; the same five actions are
        // advertised in every state.
        mMediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build());
    }

    /** Whether the user has given the app notification access (to read what the phone plays). */
    public boolean checkNotificationAccessibility() {
        if (mContext == null) {
            return false;
        }
        // A substring check on the package name, so any enabled listener component of this package
        // counts as access.
        String listeners = Settings.Secure.getString(mContext.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(mContext.getPackageName());
    }

    public void skipToNext() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void skipToPrevious() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public void mediaControllerPlay() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public void mediaControllerPause() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    private void sendMediaKey(int keyCode) {
        if (mAudioManager == null) {
            Log.w(TAG, "[sendMediaKey] not initialised, key " + keyCode + " not sent.");
            return;
        }
        // A null device manager, meaning setup has not run, does not block the key; only a known
        // but disconnected device does.
        if (mDeviceManager != null && !mDeviceManager.isDeviceConnected()) {
            Log.w(TAG, "[sendMediaKey] no device connected, key " + keyCode + " not sent.");
            return;
        }
        // Players act on a complete press, so each down event is followed by its up, using the
        // same timestamps.
        long now = SystemClock.uptimeMillis();
        mAudioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        mAudioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }
}
