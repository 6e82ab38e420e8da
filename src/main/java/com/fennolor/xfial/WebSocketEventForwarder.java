/*
 * Translates QR login socket events into QR login listener calls. Going away maps to login started
 * and an unexpected close to login closed, while ready data and auth tokens pass straight through.
 * A failed connection is retried after a random delay before it is reported as a close.
 */
package com.fennolor.xfial;

/**
 * Fans each socket event out to every QR login listener under that list's lock. The URL end point is
 * kept only to reopen the socket.
 */
class WebSocketEventForwarder implements QrLoginSocketListener.QrLoginCallback {
    final CloudAPIUserManager cloudManager;
    final String urlEndPoint;

    WebSocketEventForwarder(CloudAPIUserManager cloudManager, String urlEndPoint) {
        this.cloudManager = cloudManager;
        this.urlEndPoint = urlEndPoint;
    }

    @Override
    public void onGoingAway() {
        synchronized (cloudManager.qrLoginListeners) {
            for (CloudAPIUserManager.QRLoginListener qrListener : cloudManager.qrLoginListeners) {
                qrListener.onQRLoginStarted();
            }
        }
    }

    @Override
    public void onUnexpectedClose() {
        // handle unexpected close
        Logger.logInfo("CloudAPIUserMgr", "onTimeOut>");
        synchronized (cloudManager.qrLoginListeners) {
            for (CloudAPIUserManager.QRLoginListener qrListener : cloudManager.qrLoginListeners) {
                qrListener.onQRLoginClosed();
            }
        }
    }

    @Override
    public void onQrLoginReady(String qrData) {
        Logger.logInfo("CloudAPIUserMgr", "onGetQRData>");
        synchronized (cloudManager.qrLoginListeners) {
            for (CloudAPIUserManager.QRLoginListener qrListener : cloudManager.qrLoginListeners) {
                qrListener.onQRLoginDataReceived(qrData);
            }
        }
    }

    @Override
    public void onAuthTokenReceived(String authToken) {
        Logger.logInfo("CloudAPIUserMgr", "onUserTokenReceived>");
        synchronized (cloudManager.qrLoginListeners) {
            for (CloudAPIUserManager.QRLoginListener qrListener : cloudManager.qrLoginListeners) {
                qrListener.onQRLoginTokenReceived(authToken);
            }
        }
    }

    @Override
    public void onConnectionFailed() {
        Logger.logInfo("CloudAPIUserMgr", "onFailure>");
        // lets re-try a few times if necessary before giving up
        if (cloudManager.requestCounter < 3) {
            // Runs on cloudManager's handler after FileUtils.getRandomDelay, not immediately.
            cloudManager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cloudManager.requestCounter++;

                    // try again!
                    cloudManager.openWebSocket(urlEndPoint);
                }
            }, FileUtils.getRandomDelay());
        } else {
            Logger.logError("CloudAPIUserMgr", "opening websocket maximum re-tries reached. Stop re-trying.");
            // Reset before notifying, so a later socket opening starts with a full retry budget.
            cloudManager.requestCounter = 0;
            synchronized (cloudManager.qrLoginListeners) {
                for (CloudAPIUserManager.QRLoginListener qrListener : cloudManager.qrLoginListeners) {
                    // Listeners hear giving up as onQRLoginClosed, the same event as an unexpected
                    // close.
                    qrListener.onQRLoginClosed();
                }
            }
        }
    }
}
