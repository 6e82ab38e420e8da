package com.fennolor.lib.protocolmgr;

/**
 * What a protocol notification tells its observers: a decoded reply, or that a multi-part reply
 * is still arriving and the wait for it should be extended.
 */
public enum CtProtocolMgrEvents {
    PROTOCOL_INPUTSTREAM,
    EXTEND_TIMEOUT
}
