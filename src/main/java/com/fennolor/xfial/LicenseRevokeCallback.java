/*
 * Converts the result of a licence revoke-status check into a single licence status code for the
 * listener. A mapped status of 100 leads to either the revoked value or a certificate check
 * through the owner. Any other mapped status is folded into a small fixed set of codes.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import android.content.Context;

import com.fennolor.xfial.interfaces.LicenseStatusListener;

class LicenseRevokeCallback implements LicenseManager.LicenseCallback {
    final LicensingManager owner;
    final LicenseStatusListener listener;
    final Context context;
    final String licenseKey;

    LicenseRevokeCallback(LicensingManager owner, LicenseStatusListener listener, Context context, String licenseKey) {
        this.owner = owner;
        this.listener = listener;
        this.context = context;
        this.licenseKey = licenseKey;
    }

    @Override
    public void onLicenseResult(int httpResCode, Boolean result, String errCode, ApiCallLog log, CloudRateLimitErrorDetail errorDetail) {
        Logger.logTrace("SXFILicensingMgr", "activateSXFISoftwareLicense> performCheckLicenseRevokeStatus> httpResCode: " + httpResCode + " isRevoked: " + result + " errCode: " + errCode);
        int licenseStatus = FileUtils.mapStatusCode(httpResCode);
        int certStatus;
        if (licenseStatus == 100) {
            // A null result counts as not revoked and falls through to verifyCertificate, whose
            // return value becomes the status unchanged.
            if (result != null && result) {
                licenseStatus = 3;
            } else {
                certStatus = this.owner.verifyCertificate(this.context.getApplicationContext(), this.licenseKey);
                licenseStatus = certStatus;
            }
        } else {
            // Traced: mapped 102 or 110 gives 4, 112 gives 7, any other value gives 1. An errCode
            // of NotFoundError, compared ignoring case, then overrides each of these with 5.
            switch (licenseStatus) {
                case 102:
                case 110:
                    licenseStatus = 4;
                    break;
                case 112:
                    licenseStatus = 7;
                    break;
                default:
                    licenseStatus = 1;
                    break;
            }

            if (errCode != null && errCode.equalsIgnoreCase("NotFoundError")) {
                licenseStatus = 5;
            }
        }

        if (this.listener != null) {
            this.listener.onLicenseChecked(licenseStatus);
        }

    }
}
