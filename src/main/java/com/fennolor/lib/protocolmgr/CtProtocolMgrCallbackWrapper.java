package com.fennolor.lib.protocolmgr;

/**
 * A notification as the observers of CtProtocolMgr receive it: the event and its parameters
 * (for a decoded reply: the command id, then the command's values).
 */
public class CtProtocolMgrCallbackWrapper {

    private final CtProtocolMgrEvents mEvent;
    private final Object[] mParams;

    public CtProtocolMgrCallbackWrapper(CtProtocolMgrEvents event, Object[] params) {
        mEvent = event;
        mParams = params;
    }

    public CtProtocolMgrEvents getEvent() {
        return mEvent;
    }

    /** The parameter at this position. */
    public Object getParam(int index) {
        return mParams[index];
    }
}
