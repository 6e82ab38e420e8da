/*
 * Handles the answer to a resource URL lookup for the current user. A successful lookup stores the
 * URL on the cached user and starts retrieveUserData. An expired login logs the user out and calls
 * onUserExpired on each account status callback, and any other status calls
 * onUserResourceQueryFailed. Unlike the handlers that clear their listener lists, it leaves
 * accountStatusCallbacks registered after notifying them.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.interfaces.SXFIAccountStatusCallback;
import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.enums.OpStatusCode;

class URLResourceQueryHandler implements UrlGatewayManager.ResourceUrlListener {
    final BaseSXFIAccountManager manager;

    URLResourceQueryHandler(BaseSXFIAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResourceUrlResult(int errorCode, String transId,
                                    String resourceUrl, ApiCallLog callLog, final CloudRateLimitErrorDetail rateLimitDetail) {
        Logger.logWarning("BaseSXFIAccountManager", "onQueryComplete> status: " + errorCode + " urlResource: " + resourceUrl);
        if (manager.debugMessageListener != null) {
            if (callLog != null) {
                manager.debugMessageListener.onCloudDebugMsg(callLog.toString());
            } else {
                manager.debugMessageListener.onCloudDebugMsg("URLResourceListener.onQueryComplete> no network call, data might have been retrieved previously\n");
            }
        }

        int status = FileUtils.mapStatusCode(errorCode);
        if (status == OpStatusCode.OP_SUCCESS) {
            if (manager.currentUser != null) {
                // Stored first, so the cached user already holds the new URL when retrieveUserData
                // starts.
                manager.currentUser.updateURLResource(resourceUrl);
                manager.retrieveUserData();
            } else {
                // With no current user the result is dropped, and no callback hears of success or
                // failure.
                Logger.logError("BaseSXFIAccountManager", "mURLResourceListener.onQueryComplete> sxfi user null, should not happen!");
            }
        } else if (status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            Logger.logWarning("BaseSXFIAccountManager", "onQueryComplete> unauthorized access, user has expired!");
            // Logout runs before onUserExpired, so each callback sees the account already logged
            // out.
            manager.handleUserLoggedOut();

            synchronized (manager.accountStatusCallbacks) {
                for (SXFIAccountStatusCallback callback : manager.accountStatusCallbacks) {
                    callback.onUserExpired();
                }
            }
        } else {
            synchronized (manager.accountStatusCallbacks) {
                for (SXFIAccountStatusCallback callback : manager.accountStatusCallbacks) {
                    callback.onUserResourceQueryFailed();
                }
            }
        }
    }
}
