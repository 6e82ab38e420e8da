package com.fennolor.lib.protocolmgr;

/**
 * Receives each frame that CtProtocolMgr.handleResponse lets through.
 */
interface CtProtocolResponseHandler {
    void onResponse(byte[] readBuf);
}
