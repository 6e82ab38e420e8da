/*
 * Finishes a login that had to wait for the current user to be disconnected. On OP_SUCCESS it
 * applies the held email, password and user data; on any other status it only shows a short toast.
 */
package com.fennolor.xfial;

import android.widget.Toast;

import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

class DisconnectCompleteListener implements OnCompleteListener {
    /**
     * Captured at construction so the pending login is still available when onComplete runs.
     */
    final BaseSXFIAccountManager accountManager;
    final String email;
    final String password;
    final CloudAPIUserManager.UserData userData;

    DisconnectCompleteListener(BaseSXFIAccountManager accountManager, String email, String password,
                               CloudAPIUserManager.UserData userData) {
        this.accountManager = accountManager;
        this.email = email;
        this.password = password;
        this.userData = userData;
    }

    @Override
    public void onComplete(int status, CloudRateLimitErrorDetail errorObj) {
        if (status == OpStatusCode.OP_SUCCESS) {
            accountManager.applyLoginResult(email, password, userData);
        } else {
            Toast.makeText(accountManager.context, accountManager.context.getString(R.string.lib_login_err_failed_to_disconnect_current),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
