package com.fennolor.lib.protocolmgr;

import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.lang.ref.WeakReference;

/**
 * Runs decode requests on the protocol's own thread: message 1 carries a frame (obj) and its
 * length (arg1) to CtProtocolMgr.handleResponse.
 */
class ProtocolHandler extends Handler {

    private final static String TAG = "ProtocolHandler";
    final static int DECODE = 1;

    private final WeakReference<CtProtocolMgr> mTarget;

    ProtocolHandler(CtProtocolMgr inst) {
        CtUtilityLogger.v(TAG, "ProtocolHandler()");
        mTarget = new WeakReference<CtProtocolMgr>(inst);
    }

    @Override
    public void handleMessage(Message msg) {
        final CtProtocolMgr inst = mTarget.get();
        if (msg.what == DECODE && inst != null) {
            inst.handleResponse((byte[]) msg.obj, msg.arg1);
        }
    }
}
