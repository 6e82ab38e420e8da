/*
 * Handles the login result for the non-dialog flow and reports it to the one-shot login-complete
 * listeners instead of the user interface. The status is mapped from the HTTP code and then
 * refined by the raw code and the server's error type, but only when the mapping gives
 * OP_FAIL_UNKNOWN_ERR.
 */
package com.fennolor.xfial;

import android.content.Intent;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.interfaces.OnUserLoginCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

class LoginResultHandler extends CloudAPIUserManager.LoginStatusAdapter {
    final BaseSXFIAccountManager accountManager;

    LoginResultHandler(BaseSXFIAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onLoginStatusChanged(int httpCode, String email, String userToken, String errType,
                                     ApiCallLog request, CloudRateLimitErrorDetail errorObj) {
        super.onLoginStatusChanged(httpCode, email, userToken, errType, request, errorObj);

        if (accountManager.debugMessageListener != null) {
            if (request != null) {
                accountManager.debugMessageListener.onCloudDebugMsg(request.toString());
            } else {
                accountManager.debugMessageListener.onCloudDebugMsg("onLogin> no network call, data might have been retrieved previously\n");
            }
        }

        // unregister this listener once the login result has arrived
        CloudAPIUserManager.getInstance().unregisterLoginStatusListener(accountManager.loginStatusListener);

        int status = FileUtils.mapStatusCode(httpCode);
        // Set only for the unknown-error case, so success and every other mapped failure reach
        // listeners unchanged.
        boolean force2FAErr = false;
        if (status == OpStatusCode.OP_SUCCESS) {
            Intent resultData = new Intent();
            resultData.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", userToken);
            resultData.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", email);
            // handleLoginResult runs before listeners are notified, so they receive currentUser as
            // it stands after that call returns.
            accountManager.handleLoginResult(resultData, null);
        } else if (status == OpStatusCode.OP_FAIL_UNKNOWN_ERR) {
            force2FAErr = true;
            if (httpCode == 400) status = OpStatusCode.OP_FAIL_WRONG_PASSWORD;
        }

        // refine the status by the error type reported by the server
        if (force2FAErr) {
            // Example: httpCode 400 becomes OP_FAIL_WRONG_PASSWORD above, and with errType null or
            // empty that stays. With "UserNotFound" it becomes OP_FAIL_USER_NOT_FOUND, and with an
            // unlisted value it reverts to OP_FAIL_UNKNOWN_ERR.
            if (errType != null && !errType.isEmpty()) {
                switch (errType) {
                    case "InvalidOauthAccessType":
                        status = OpStatusCode.OP_FAIL_INVALID_ACCESS_METHOD;
                        break;
                    case "InvalidOauthToken":
                        status = OpStatusCode.OP_FAIL_INVALID_TOKEN;
                        break;
                    case "UserNotFound":
                        status = OpStatusCode.OP_FAIL_USER_NOT_FOUND;
                        break;
                    default:
                        status = OpStatusCode.OP_FAIL_UNKNOWN_ERR;
                        break;
                }
            }
        }
        // Listeners are notified and the list is cleared under its lock, so each hears one login
        // result.
        synchronized (accountManager.loginCompleteListeners) {
            for (OnUserLoginCompleteListener listener : accountManager.loginCompleteListeners) {
                listener.onComplete(status, accountManager.currentUser, errorObj);
            }
            accountManager.loginCompleteListeners.clear();
        }
    }
}
