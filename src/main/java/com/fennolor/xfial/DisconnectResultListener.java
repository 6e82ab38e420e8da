package com.fennolor.xfial;

import android.app.Activity;
import android.widget.Toast;

import com.fennolor.xfial.interfaces.OnCompleteListener;

class DisconnectResultListener implements OnCompleteListener {
    final LoginClickListener owner;
    final String accountId;
    final String accountToken;

    DisconnectResultListener(LoginClickListener owner, String accountId, String accountToken)
    {
        this.owner = owner;
        this.accountId = accountId;
        this.accountToken = accountToken;
    }

    @Override
    public void onComplete(int resultCode, CloudRateLimitErrorDetail pData) {
        // 100 is the only code that goes on to log in; any other code ends the flow with a toast.
        if (resultCode == 100) {

            String identity = FileUtils.isValidEmail(accountId) ? "email" : "phone";
            // Registered before login starts, so the status listener sees the login result.
            CloudAPIUserManager.getInstance().registerLoginStatusListener(owner.owner.loginStatusListener);
            CloudAPIUserManager.getInstance().login(this.accountId, this.accountToken, identity);
        } else {
            owner.owner.dismissWaitingDialog();
            Activity activity = owner.activity;
            Toast.makeText(activity, activity.getString(R.string.lib_login_err_failed_to_disconnect_current), Toast.LENGTH_SHORT).show();
        }
    }
}
