/*
 * Bridges QR login events to the account manager's QR state. Start clears the in-progress flag and
 * the generator listeners, a scanned token becomes a login result, closure becomes a time-out, and
 * QR data becomes PNG bytes for the generator listeners.
 */
package com.fennolor.xfial;

import android.content.Intent;

import com.fennolor.xfial.interfaces.OnQRCodeGeneratorListener;
import com.fennolor.xfial.enums.OpStatusCode;

/**
 * Forwards QR login events to the account manager. Every event except onQRLoginDataReceived
 * unregisters this listener.
 */
class QRCodeEventForwarder implements CloudAPIUserManager.QRLoginListener {
    final BaseSXFIAccountManager accountManager;

    QRCodeEventForwarder(BaseSXFIAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onQRLoginStarted() {
        accountManager.qrGenerationInProgress.set(false);
        CloudAPIUserManager.getInstance().unregisterQRCodeLoginListener(accountManager.qrLoginListener); // no longer interested
        // clear generator listener
        synchronized (accountManager.qrGeneratorListeners) {
            // The generator listeners are dropped without being told anything on this path.
            accountManager.qrGeneratorListeners.clear();
        }
    }

    @Override
    public void onQRLoginTokenReceived(String authToken) {
        CloudAPIUserManager.getInstance().unregisterQRCodeLoginListener(accountManager.qrLoginListener); // no longer interested
        synchronized (accountManager.qrGeneratorListeners) {
            for (OnQRCodeGeneratorListener listener : accountManager.qrGeneratorListeners) {
                listener.onQRCodeScanned();
            }
        }
        // Set before handleLoginResult runs, so that call already sees the pending flag.
        accountManager.qrGenerationPending = true;

        Intent resultData = new Intent();
        // Only the token is passed; unlike password login, no email extra is set.
        resultData.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", authToken);
        accountManager.handleLoginResult(resultData, null);
    }

    @Override
    public void onQRLoginClosed() {
        CloudAPIUserManager.getInstance().unregisterQRCodeLoginListener(accountManager.qrLoginListener); // no longer interested
        // A closed QR session is reported to the manager as OP_FAIL_TIME_OUT.
        accountManager.notifyQRGenerationComplete(OpStatusCode.OP_FAIL_TIME_OUT);
    }

    @Override
    public void onQRLoginDataReceived(String qrData) {
        // The PNG is generated once per data event, and the same array goes to every listener.
        byte[] pngData = FileUtils.generateQrCodePng(accountManager.context, qrData, accountManager.qrCodeGenerator);
        synchronized (accountManager.qrGeneratorListeners) {
            for (OnQRCodeGeneratorListener listener : accountManager.qrGeneratorListeners) {
                listener.onGetQRCodeData(pngData);
            }
        }
    }
}
