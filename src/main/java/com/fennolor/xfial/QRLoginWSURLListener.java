/*
 * Receives the result of the analytics and QR-login URL query, reports the call log to the account
 * manager's debug listener when one is set, and on success saves the QR WebSocket endpoint and, if
 * QR generation is still in progress, registers the QR-login listener and opens the socket; any
 * other status reports that no QR-login URL was found.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.enums.OpStatusCode;

class QRLoginWSURLListener implements UrlGatewayManager.AnalyticsUrlListener {
    final BaseSXFIAccountManager accountManager;
    QRLoginWSURLListener(BaseSXFIAccountManager mgr) {
        accountManager = mgr;
    }
    @Override
    public void onUrlsResult(int status, String analyticsGW, String qrGW, ApiCallLog callLog, CloudRateLimitErrorDetail rateLimitErrorDetail) {
        Logger.logWarning("BaseSXFIAccountManager","onQueryComplete> status: " + status + " qrLoginWSURL: " + qrGW);
        // A null callLog gets a fixed message saying no network call was made.
        if(accountManager.debugMessageListener != null) {
            accountManager.debugMessageListener.onCloudDebugMsg((callLog != null) ? callLog.toString() :
                    "AnalyticsAndQRLoginWSURLsListener.onQueryComplete> no network call, data might have been retrieved previously" + "\n");
        }
        switch (FileUtils.mapStatusCode(status)) {
            case OpStatusCode.OP_SUCCESS:
                accountManager.websocketEndpoint = qrGW;
                // A stop request that clears qrGenerationInProgress before this reply arrives
                // keeps the socket from opening, though the endpoint is still saved.
                if(accountManager.qrGenerationInProgress.get()) {
                    // Registering first means the listener is already in the manager's set when
                    // the socket is opened.
                    CloudAPIUserManager.getInstance().registerQRCodeLoginListener(accountManager.qrLoginListener);
                    CloudAPIUserManager.getInstance().openQRCodeLoginWebSocket(accountManager.websocketEndpoint);
                }
                else
                    Logger.logError("BaseSXFIAccountManager","mWebSocketEndpointListener.onQueryComplete> QR code generation is requested to be stopped!");
                break;
            default:
                accountManager.notifyQRGenerationComplete(OpStatusCode.OP_FAIL_NO_QR_LOGIN_URL);
                break;
        }
    }
}
