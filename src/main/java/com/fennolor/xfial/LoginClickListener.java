/*
 * Handles the login button: it checks the typed account name and password, then either logs in,
 * reports that the same account is already signed in, or logs out the current account first. The
 * account name has its spaces removed and must be a valid email or phone number; the password must
 * be at least 8 characters long; each failed check shows a toast instead. Both login paths hide
 * the keyboard and show the owner's waiting dialog before starting the network call.
 */
package com.fennolor.xfial;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

class LoginClickListener implements View.OnClickListener {
    LoginClickListener(BaseSXFIAccountManager owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String email = FileUtils.removeSpaces(owner.emailInput.getText().toString());
        if (FileUtils.isValidEmail(email) || FileUtils.isValidPhone(email)) {
            String password = owner.passwordInput.getText().toString();
            if (password.length() >= 8) {
                // A signed-in user whose ID differs from the typed name is logged out first;
                // DisconnectResultListener receives this listener, the name and the password.
                if (!owner.isLoggedIn()) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    owner.showWaitingDialog(activity);

                    // The phone check wins, so a name valid as both phone and email logs in as
                    // "phone".
                    String loginType = FileUtils.isValidPhone(email) ? "phone" : "email";
                    // The owner's status listener is registered before login is called, so it is
                    // in place when the result comes back.
                    CloudAPIUserManager.getInstance().registerLoginStatusListener(owner.loginStatusListener);
                    CloudAPIUserManager.getInstance().login(email, password, loginType);
                } else if (owner.getUserID().equals(email)) {
                    Toast.makeText(activity, activity.getString(R.string.lib_login_err_already_logged_in), Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    owner.showWaitingDialog(activity);
                    owner.logout(new DisconnectResultListener(this, email, password));
                }
            } else {
                // Example: a 7-character password shows this toast, with 8 filled in as the
                // minimum length.
                Toast.makeText(activity, activity.getString(R.string.lib_login_err_password_too_short, Integer.valueOf(8)), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.lib_login_err_invalid_email), Toast.LENGTH_SHORT).show();
        }
    }

    final BaseSXFIAccountManager owner;
    final Activity activity;
}
