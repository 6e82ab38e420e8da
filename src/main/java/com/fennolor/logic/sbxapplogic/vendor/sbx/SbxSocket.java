package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Handler;

/**
 * The byte channel to one device. What it reads is handed, one protocol frame at a time, to the
 * lib handler as SbxSppCommandManager.MSG_RECV (obj the frame, arg1 its length).
 */
public abstract class SbxSocket {
    protected Handler mLibHandler = null;

    public synchronized void setLibHandler(Handler handler) {
        mLibHandler = handler;
    }

    /** Opens the channel to the device at address; blocks until it is open or has failed. */
    public abstract boolean connect(String address);

    public abstract void close();

    public abstract void write(byte[] data);

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    protected synchronized void deliver(byte[] frame) {
        if (mLibHandler != null) {
            mLibHandler.obtainMessage(SbxSppCommandManager.MSG_RECV, frame.length, 0, frame).sendToTarget();
        }
    }
}
