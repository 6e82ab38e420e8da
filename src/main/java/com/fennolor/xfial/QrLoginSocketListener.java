/*
 * Turns WebSocket events from a QR login session into callbacks. A "qrLogin" message yields the
 * text for the QR code, and an "x-auth" message delivers the token and marks the session
 * authenticated. A close is reported as going away or unexpected, depending on the close code and
 * that flag.
 */
package com.fennolor.xfial;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

class QrLoginSocketListener extends WebSocketListener {
    interface QrLoginCallback {
        void onQrLoginReady(String loginMessage);

        void onConnectionFailed();

        void onAuthTokenReceived(String token);

        void onUnexpectedClose();

        void onGoingAway();
    }

    private QrLoginCallback callback;
    private boolean authenticated = false;

    QrLoginSocketListener(QrLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Logger.logInfo("WebSocketQRGenLogin", "onClosing>code: " + code + " reason: " + reason);
        // 1001 is the WebSocket going-away close code; any other code counts as unexpected only
        // before a token arrives, so a normal close after authentication reports nothing.
        if ((code != 1001) && !this.authenticated) {
            if (this.callback != null) {
                this.callback.onUnexpectedClose();
            }
        } else if (code == 1001 && this.callback != null) {
            this.callback.onGoingAway();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Logger.logInfo("WebSocketQRGenLogin", "onFailure>" + t.getMessage());
        if (this.callback != null) {
            this.callback.onConnectionFailed();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Logger.logInfo("WebSocketQRGenLogin", "onMessage>" + text);
        try {
            JSONObject obj = new JSONObject(text);
            if (obj.has("qrLogin")) {
                String loginMessage = obj.getString("qrLogin");
                // The payload is passed on with the prefix "LGN ", so "abc" becomes "LGN abc".
                loginMessage = "LGN " + loginMessage;
                if (this.callback != null) {
                    this.callback.onQrLoginReady(loginMessage);
                }
            } else if (obj.has("x-auth")) {
                String token = obj.getString("x-auth");
                this.authenticated = true;
                if (this.callback != null) {
                    this.callback.onAuthTokenReceived(token);
                }
            }
        } catch (JSONException e) {
            // Text that cannot be parsed is only printed; messages with neither key are also
            // ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Logger.logInfo("WebSocketQRGenLogin", "onOpen>");
    }
}
