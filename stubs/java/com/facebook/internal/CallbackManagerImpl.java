/* Stand-in for the Facebook SDK's CallbackManagerImpl (a sign-in service, not had here), with only the members the app calls. */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/** Stand-in for the Facebook SDK's CallbackManagerImpl: delivers a sign-in to its callback. */
public final class CallbackManagerImpl implements CallbackManager {
    private FacebookCallback<LoginResult> mLoginCallback;

    public synchronized void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    public synchronized boolean hasLoginCallback() {
        return mLoginCallback != null;
    }

    public void deliverLogin(LoginResult result) {
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = mLoginCallback;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
