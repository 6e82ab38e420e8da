/* Stand-in for the Facebook SDK's LoginButton (a sign-in service, not had here), with only the members the app calls. */
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginButton. A click runs the app's own click listener, then
 * signs the stand-in user in (LoginManager) with the read permissions set; the result goes on the
 * main thread to the callback registered with registerCallback, once there is one.
 */
public class LoginButton extends Button {
    private final List<String> mPermissions = new ArrayList<>();
    private OnClickListener mExternalListener;
    private CallbackManagerImpl mCallbackManager;
    private boolean mLoginPending;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExternalListener != null) {
                    mExternalListener.onClick(v);
                }
                mLoginPending = true;
                deliverIfReady();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mExternalListener = listener;
    }

    public void setReadPermissions(String... permissions) {
        mPermissions.clear();
        mPermissions.addAll(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbackManager = (CallbackManagerImpl) callbackManager;
        mCallbackManager.registerLoginCallback(callback);
        deliverIfReady();
    }

    private void deliverIfReady() {
        if (!mLoginPending || mCallbackManager == null || !mCallbackManager.hasLoginCallback()) {
            return;
        }
        mLoginPending = false;
        final CallbackManagerImpl target = mCallbackManager;
        final List<String> permissions = new ArrayList<>(mPermissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.deliverLogin(LoginManager.getInstance().logIn(permissions));
            }
        });
    }
}
