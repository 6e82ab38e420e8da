package com.fennolor.lib.protocolmgr;

import android.os.Looper;

import com.fennolor.lib.utility.CtUtilityLogger;

/**
 * The protocol's own thread: it prepares a looper, has CtProtocolMgr create its handlers on it,
 * then loops until cancel(). getLooper() waits until the looper is ready.
 */
class HandlerThread extends Thread {

    private final static String TAG = "CtProtocolMgr.HandlerThread";

    private final CtProtocolMgr mProtocolMgr;
    private Looper mLooper = null;

    HandlerThread(CtProtocolMgr protocolMgr) {
        super("CtProtocolMgr");
        mProtocolMgr = protocolMgr;
    }

    @Override
    public void run() {
        Looper.prepare();
        mProtocolMgr.createHandlers();
        synchronized (this) {
            mLooper = Looper.myLooper();
            notifyAll();
        }
        Looper.loop();
        CtUtilityLogger.v(TAG, "run() - looper ended");
    }

    /** The thread's looper, once the handlers exist. */
    Looper getLooper() {
        synchronized (this) {
            while (mLooper == null && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return mLooper;
        }
    }

    /** Ends the loop; messages not yet handled are dropped. */
    void cancel() {
        Looper looper = getLooper();
        if (looper != null) {
            looper.quit();
        }
    }
}
