package com.fennolor.logic.sbxapplogic;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the elapsed time of the song playing on the device, a second at a time, between the
 * device's reports.
 */
public class MusicDurationHelper {
    private static final long TICK = 1000;
    private static MusicDurationHelper INSTANCE = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mDuration = 0;
    private long mElapsed = 0;
    private boolean mIsRunning = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mElapsed = Math.min(mDuration, mElapsed + TICK);
            if (mIsRunning && mElapsed < mDuration) {
                mHandler.postDelayed(this, TICK);
            } else {
                mIsRunning = false;
            }
        }
    };

    public static synchronized MusicDurationHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MusicDurationHelper();
        }
        return INSTANCE;
    }

    /** Counts on from elapsed (ms) until duration (ms). */
    public void startTimer(long duration, long elapsed) {
        mHandler.removeCallbacks(mTick);
        mDuration = duration;
        mElapsed = elapsed;
        mIsRunning = elapsed < duration;
        if (mIsRunning) {
            mHandler.postDelayed(mTick, TICK);
        }
    }

    public void stopTimer() {
        mIsRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
