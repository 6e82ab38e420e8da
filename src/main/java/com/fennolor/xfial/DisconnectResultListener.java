/*
 * Receives the result of disconnecting the current account; on success it starts a fresh login
 * with the credentials captured at construction, and on failure it closes the waiting dialog and
 * shows a short error toast.
 */
package com.fennolor.xfial;

import android.app.Activity;
import android.widget.Toast;

import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

class DisconnectResultListener implements OnCompleteListener {
    final LoginClickListener owner;
    final String email;
    final String password;

    DisconnectResultListener(LoginClickListener owner, String email, String password)
    {
        this.owner = owner;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onComplete(int resultCode, CloudRateLimitErrorDetail pData) {
        if (resultCode == OpStatusCode.OP_SUCCESS) {

            // Text that passes the email check is sent as an email identity; anything else is
            // treated as a phone number.
            String identity = FileUtils.isValidEmail(email) ? "email" : "phone";
            // The status listener is registered before login starts, so this login's outcome
            // reaches the owning manager.
            CloudAPIUserManager.getInstance().registerLoginStatusListener(owner.owner.loginStatusListener);
            CloudAPIUserManager.getInstance().login(this.email, this.password, identity);
        } else {
            owner.owner.dismissWaitingDialog();
            Activity activity = owner.activity;
            Toast.makeText(activity, activity.getString(R.string.lib_login_err_failed_to_disconnect_current), Toast.LENGTH_SHORT).show();
        }
    }
}
