/*
 * Handles the login result for the dialog-based flow. After forwarding the request log to the
 * debug listener, it unregisters the manager's dialog login listener. Success packs the token and
 * email into an Intent for handleLoginResult. Failure dismisses the waiting dialog and shows a
 * toast chosen from the mapped status and the server's error type.
 */
package com.fennolor.xfial;

import android.content.Intent;
import android.widget.Toast;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.enums.OpStatusCode;

class LoginDialogResultHandler extends CloudAPIUserManager.LoginStatusAdapter {
    final BaseSXFIAccountManager accountManager;

    LoginDialogResultHandler(BaseSXFIAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onLoginStatusChanged(int httpCode, String email, String userToken, String errType,
                                     ApiCallLog request, CloudRateLimitErrorDetail errObj) {
        // The adapter's own handling runs first, before any manager state changes.
        super.onLoginStatusChanged(httpCode, email, userToken, errType, request, errObj);

        if (accountManager.debugMessageListener != null) {
            if (request != null) {
                accountManager.debugMessageListener.onCloudDebugMsg(request.toString());
            } else {
                accountManager.debugMessageListener.onCloudDebugMsg("onLogin (dialog)> no network call, data might have been retrieved previously\n");
            }
        }

        // unregister this listener once the login result has arrived
        CloudAPIUserManager.getInstance().unregisterLoginStatusListener(accountManager.dialogLoginStatusListener);

        int status = FileUtils.mapStatusCode(httpCode);
        if (status == OpStatusCode.OP_SUCCESS) {
            Intent resultData = new Intent();
            resultData.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", userToken);
            resultData.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", email);
            accountManager.handleLoginResult(resultData, null);
        } else {
            // The waiting dialog is dismissed here only on failure.
            accountManager.dismissWaitingDialog();

            String errMsg;
            switch (status) {
                case OpStatusCode.OP_FAIL_TOO_MANY_REQUESTS:
                    errMsg = accountManager.context.getString(R.string.lib_network_err_too_many_requests);
                    break;
                case OpStatusCode.OP_FAIL_NETWORK_TOO_SLOW:
                    errMsg = accountManager.context.getString(R.string.lib_network_err_internet_too_slow);
                    break;
                case OpStatusCode.OP_FAIL_NO_NETWORK:
                    errMsg = accountManager.context.getString(R.string.lib_network_err_no_network_dialog_msg);
                    break;
                case OpStatusCode.OP_FAIL_WRONG_CLOUD_APP_ID:
                    // The message takes the raw httpCode, not the mapped status, as its format
                    // argument.
                    errMsg = accountManager.context.getString(R.string.lib_network_err_other, httpCode);
                    break;
                default:
                    // Example: an errType of null or empty gives the wrong email or password
                    // message, and "UserNotFound" gives the user-not-found message. Any other
                    // value, such as "Foo", gives the generic error with httpCode.
                    errMsg = accountManager.context.getString(R.string.lib_login_err_wrong_email_or_password);
                    if (errType != null && !errType.isEmpty()) {
                        if (errType.equals("UserNotFound")) {
                            errMsg = accountManager.context.getString(R.string.lib_login_err_user_not_found);
                        } else {
                            errMsg = accountManager.context.getString(R.string.lib_network_err_other, httpCode);
                        }
                    }
                    break;
            }

            Toast.makeText(accountManager.context, errMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
