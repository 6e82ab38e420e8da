package com.fennolor.xfial;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

// Watches the music stream volume and passes every change on to the effects manager.
class VolumeObserver extends ContentObserver {
    private AudioManager audioManager;
    private int lastVolume;

    VolumeObserver(AudioManager audioManager, Handler handler) {
        super(handler);

        this.audioManager = audioManager;
        lastVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only whether the difference is zero matters, not its sign. For example, going from 7 to
        // 5 forwards 5.
        int delta = lastVolume - currentVolume;

        if (delta != 0) {
            lastVolume = currentVolume;
            EffectsManager.getInstance().setStreamVolume(lastVolume);
        }
    }
}
