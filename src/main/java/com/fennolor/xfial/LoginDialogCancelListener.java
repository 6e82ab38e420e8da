/*
 * Turns an Android dialog's cancel event into an onCanceled call on the wrapped login-cancel
 * listener; the stored account manager is not used by that method.
 */
package com.fennolor.xfial;

import android.content.DialogInterface;

import com.fennolor.xfial.interfaces.OnLoginDialogCanceledListener;

class LoginDialogCancelListener implements DialogInterface.OnCancelListener {
    final OnLoginDialogCanceledListener _listener;
    final BaseSXFIAccountManager mgr;

    LoginDialogCancelListener(BaseSXFIAccountManager manager, OnLoginDialogCanceledListener listener) {
        this.mgr = manager;
        this._listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this._listener.onCanceled();
    }
}
