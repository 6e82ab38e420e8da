/*
 * Receives the cloud result for headphone compensation data, turns it into an OpStatusCode, tries
 * to apply the downloaded file through the owner, and reports one status to the listener. A
 * login-expired result also makes the owner handle the user as logged out.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

import java.io.File;

class HeadphoneDataCallback implements CloudHeadphoneManager.CompensationCallback {
    final BaseSXFIAccountManager owner;
    final OnCompleteListener listener;

    HeadphoneDataCallback(BaseSXFIAccountManager owner, OnCompleteListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onCompensationResult(int resCode, String authToken, String compPath, String prodId, String hpId, String contentKey, ApiCallLog log, CloudRateLimitErrorDetail errDetail) {
        // The content key is masked as *** in the log, never printed.
        Logger.logWarning("BaseSXFIAccountManager", "onGetHeadphoneData> resCode: " + resCode + " path: " + compPath + " prodId: " + prodId + " hpId: " + hpId + " ckey: " + (contentKey != null ? "***" : null));
        int resCodeToReturn = FileUtils.mapStatusCode(resCode);
        // The raw HTTP code is checked, not the mapped one, so a 404 reports
        // OP_FAIL_HEADPHONE_NOT_SUPPORTED whatever mapStatusCode returned.
        if (resCode == 404) {
            resCodeToReturn = OpStatusCode.OP_FAIL_HEADPHONE_NOT_SUPPORTED;
        }

        if (this.owner.debugMessageListener != null) {
            String dbgMsg = log != null ? log.toString() : "onGetHeadphoneData> no network call, data might have been retrieved previously\n";
            this.owner.debugMessageListener.onCloudDebugMsg(dbgMsg);
        }

        if (resCodeToReturn == OpStatusCode.OP_SUCCESS) {
            File compFile = new File(compPath);
            boolean bUseOK;
            // Without a non-empty content key the file is not applied and the call fails as not
            // supported; when applying fails, the file is deleted if present.
            if (contentKey != null && !contentKey.isEmpty()) {
                bUseOK = this.owner.useHeadphoneCompensationFile(compFile);
                if (!bUseOK && compFile.exists()) {
                    compFile.delete();
                }
            } else {
                Logger.logError("BaseSXFIAccountManager", "onGetHeadphoneData> no content key received, unable to support");
                bUseOK = false;
            }

            if (!bUseOK) {
                resCodeToReturn = OpStatusCode.OP_FAIL_HEADPHONE_NOT_SUPPORTED;
            }
        } else if (resCodeToReturn == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            this.owner.handleUserLoggedOut();
        }

        if (this.listener != null) {
            // The listener gets only the final code; the second argument is always null.
            this.listener.onComplete(resCodeToReturn, null);
        }

    }
}
