/*
 * An Android Handler that passes the object of each TRIGGER_CALLBACK message to
 * CtProtocolMgr.notifyObservers on the thread of the Looper it is bound to. It holds the manager
 * through a WeakReference, so pending messages do not keep the manager alive, and once it is
 * collected those messages are dropped. Other message codes are ignored.
 */
package com.fennolor.lib.protocolmgr;

import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.lang.ref.WeakReference;

/**
 * Forwards TRIGGER_CALLBACK messages to the protocol manager's observers.
 */
class NotificationHandler extends Handler {

    private final static String TAG = "NotificationHandler";

    private final WeakReference<CtProtocolMgr> mTarget;
    final static int TRIGGER_CALLBACK = 1;

    NotificationHandler(CtProtocolMgr inst){
        CtUtilityLogger.v(TAG,"NotificationHandler()");
        CtUtilityLogger.d(TAG,"NotificationHandler Thread: " + Thread.currentThread().getName());
        this.mTarget = new WeakReference<CtProtocolMgr>(inst);
    }

    @Override
    public void handleMessage(Message msg) {
        CtUtilityLogger.v(TAG,"handleMessage() - message: "+msg.what);
        final CtProtocolMgr inst = this.mTarget.get();
        switch (msg.what) {
            case TRIGGER_CALLBACK:
                if(inst != null){
                    CtUtilityLogger.v(TAG,"handleMessage, TRIGGER_CALLBACK");
                    inst.notifyObservers(msg.obj);
                }
            default:
                break;
        }
    }
}
