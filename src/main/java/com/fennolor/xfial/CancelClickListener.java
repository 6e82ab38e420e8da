/*
 * Handles the login dialog's cancel button: it hides the soft keyboard, asks the owning account
 * manager to dismiss the dialog, then notifies the optional cancel listener.
 */
package com.fennolor.xfial;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennolor.xfial.interfaces.OnLoginDialogCanceledListener;

class CancelClickListener implements View.OnClickListener {
    final BaseSXFIAccountManager owner;
    final Activity activity;
    final OnLoginDialogCanceledListener cancelListener;

    CancelClickListener(BaseSXFIAccountManager owner, Activity activity, OnLoginDialogCanceledListener cancelListener)
    {
        this.owner = owner;
        this.activity = activity;
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View pView) {
        // getSystemService can return null, so the keyboard is hidden only when a manager is
        // available, using the clicked view's window token.
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(pView.getWindowToken(), 0);
        }
        owner.dismissLoginDialog();
        if (cancelListener != null) {
            cancelListener.onCanceled();
        }
    }
}
