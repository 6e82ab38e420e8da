/*
 * Receives cloud debug messages, each passed as a plain string.
 */
package com.fennolor.xfial.interfaces;

public interface OnCloudDbgMsgListener {
    void onCloudDebugMsg(String msg);
}
