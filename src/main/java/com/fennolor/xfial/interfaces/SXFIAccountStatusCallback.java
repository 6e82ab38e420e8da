package com.fennolor.xfial.interfaces;

/**
 * Told of account changes that nobody asked for: the user's session expired (the server answered
 * 401), the user data finished loading after a login or start, or the user's resource URL could
 * not be queried.
 */
public interface SXFIAccountStatusCallback {
    void onUserExpired();

    void onUserDataReady(boolean success, boolean expired);

    void onUserResourceQueryFailed();
}
