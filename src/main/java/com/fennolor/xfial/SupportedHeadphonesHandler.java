/*
 * Delivers the supported headphone list to every listener waiting in the manager's
 * headphoneListeners, then clears that list so each listener is called once. Before that it
 * forwards the call log to the debug listener and, if the mapped status says the login expired,
 * logs the user out.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.interfaces.QuerySupportedHeadphonesListener;
import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.enums.OpStatusCode;

import java.util.ArrayList;

class SupportedHeadphonesHandler implements CloudHeadphoneManager.HeadphoneListCallback {
    final BaseSXFIAccountManager manager;

    SupportedHeadphonesHandler(BaseSXFIAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void onHeadphoneListResult(int resultCode, String authToken,
                                      ArrayList<SXFIHeadphoneInfo> headphoneList, ApiCallLog callLog, final CloudRateLimitErrorDetail rateLimitDetail) {
        Logger.logWarning("BaseSXFIAccountManager", "onQuerySupportedHeadphones> " + resultCode);
        // Listeners get the mapped status; the raw code appears only in the warning log.
        int status = FileUtils.mapStatusCode(resultCode);
        if (manager.debugMessageListener != null) {
            if (callLog != null) {
                manager.debugMessageListener.onCloudDebugMsg(callLog.toString());
            } else {
                manager.debugMessageListener.onCloudDebugMsg("onQuerySupportedHeadphones> no network call, data might have been retrieved previously\n");
            }
        }

        // Logout runs before the listeners, so they already see the user logged out when they
        // receive the expired status.
        if (status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            manager.handleUserLoggedOut();
        }

        synchronized (manager.headphoneListeners) {
            for (QuerySupportedHeadphonesListener listener : manager.headphoneListeners) {
                listener.onQuerySupportedHeadphones(status, headphoneList, rateLimitDetail);
            }

            manager.headphoneListeners.clear();
        }
    }
}
