/*
 * Handles the login dialog's submit button by hiding the soft keyboard and starting a user login
 * with the entered email or phone.
 */
package com.fennolor.xfial;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SubmitClickListener implements View.OnClickListener {
    final BaseSXFIAccountManager owner;
    final Activity activity;
    final int requestCode;

    SubmitClickListener(BaseSXFIAccountManager owner, Activity activity, int requestCode)
    {
        this.owner = owner;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View pView) {
        InputMethodManager im = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(pView.getWindowToken(), 0);
        }
        // A missing input field or empty text leaves the value null rather than an empty string,
        // so startUserLogin receives null when nothing was typed.
        String emailOrPhone = null;
        if (owner.emailInput != null && !owner.emailInput.getText().toString().isEmpty()) {
            emailOrPhone = owner.emailInput.getText().toString();
        }
        owner.startUserLogin(activity, requestCode, emailOrPhone, false, true);
    }
}
