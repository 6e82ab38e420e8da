/*
 * Receives the MRR version check result and stops listening for further results. It marks the
 * check complete on success, then reports user-data readiness and applies the active head profile
 * whatever the outcome.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.enums.OpStatusCode;

class MRRCheckCompleteListener implements HeadProfileManager.MrrUpdateListener {
    final BaseSXFIAccountManager accountManager;

    MRRCheckCompleteListener(BaseSXFIAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onMrrUpdateResult(int httpCode, String srvGeneratedID, ApiCallLog request, CloudRateLimitErrorDetail errObj) {
        Logger.logWarning("BaseSXFIAccountManager", "onMRRLastUpdateDateAndGenChecked> status: " + httpCode);
        if (accountManager.debugMessageListener != null) {
            accountManager.debugMessageListener.onCloudDebugMsg(request != null ? request.toString()
                    : "onMRRLastUpdateDateAndGenChecked> no network call, data might have been retrieved previously\n");
        }

        // Unregistered on every result, so each registration handles one check result.
        HeadProfileManager.getInstance().unregisterListener(accountManager.mrrUpdateListener);

        int status = FileUtils.mapStatusCode(httpCode);
        if (status == OpStatusCode.OP_SUCCESS) {
            if (accountManager.currentUser != null) {
                accountManager.currentUser.handleCheckMRRVersionComplete();
            }
        } else {
            Logger.logError("BaseSXFIAccountManager", "onMRRLastUpdateDateAndGenChecked> fail, httpCode: " + httpCode + " status: " + status);
        }

        // Readiness is reported with the mapped status even after a failed check, but not at all
        // when no current user exists.
        if (accountManager.currentUser != null) {
            accountManager.informUserDataReady(status);
            accountManager.applyActiveHeadProfile(accountManager.currentUser); // apply to manager
        }
    }
}
