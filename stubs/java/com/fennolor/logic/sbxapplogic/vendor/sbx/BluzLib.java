// Stand-in for BluzLib, the player layer over Actions' ibluz SDK (not served by any registry)
// that plays music from the card of a device on an Actions chip. It keeps the player's state;
// with no ibluz music manager ready, the card is reported absent and nothing plays.
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.SystemClock;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.IMusicManager;
import com.fennolor.lib.protocolmgr.CtProtocolMgr;

public class BluzLib {
    private static BluzLib INSTANCE = null;

    /** Pause between two data packets of a file transfer, in ms. */
    public int threadSleepDelay = 20;

    private IMusicManager mMusicManager = null;
    private BluzManager mBluzManager = null;
    private boolean mIsMusicManagerReady = false;
    private boolean mIsPlaying = false;
    private int mLoopMode = 0;
    private int mMusicListSize = 0;
    private long mPlayStartedAt = 0;
    private long mElapsedBeforePause = 0;

    private BluzLib() {
    }

    public static synchronized BluzLib getInstance(Context context, CtProtocolMgr protocolMgr) {
        if (INSTANCE == null) {
            INSTANCE = new BluzLib();
        }
        return INSTANCE;
    }

    public void setIsMusicManagerReady(IMusicManager musicManager, boolean isReady, BluzManager bluzManager) {
        mMusicManager = musicManager;
        mBluzManager = bluzManager;
        mIsMusicManagerReady = isReady && musicManager != null;
    }

    /** [0]: the card can be played from. */
    public boolean[] getFeatureFlag() {
        return new boolean[] { mIsMusicManagerReady };
    }

    public boolean playMusic(int playMode, String path, boolean fromStart) {
        if (!mIsMusicManagerReady) {
            return false;
        }
        if (fromStart) {
            mElapsedBeforePause = 0;
        }
        play();
        return true;
    }

    public void play() {
        if (mIsMusicManagerReady && !mIsPlaying) {
            mIsPlaying = true;
            mPlayStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (mIsPlaying) {
            mElapsedBeforePause = getSongElapsedTime();
            mIsPlaying = false;
        }
    }

    public void next() {
        restartSong();
    }

    public void previous() {
        restartSong();
    }

    private void restartSong() {
        mElapsedBeforePause = 0;
        mPlayStartedAt = SystemClock.elapsedRealtime();
    }

    public void setLoopMode(int mode) {
        mLoopMode = mode;
    }

    /** ms into the current song. */
    public int getSongElapsedTime() {
        long elapsed = mElapsedBeforePause;
        if (mIsPlaying) {
            elapsed += SystemClock.elapsedRealtime() - mPlayStartedAt;
        }
        return (int) elapsed;
    }

    public int getMusicListSize() {
        return mMusicListSize;
    }

    public void prepareMusicList(int listSize) {
        mMusicListSize = mIsMusicManagerReady ? listSize : 0;
    }

    public void queryMusicList(int listSize, int bufferSize) {
        mMusicListSize = mIsMusicManagerReady ? Math.min(listSize, bufferSize) : 0;
    }
}
