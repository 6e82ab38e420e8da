/*
 * Handles the result of a global head profile download for BaseSXFIAccountManager. On success a
 * copy of the profiles becomes EffectsManager's global set, and on an expired login the user is
 * logged out. In every case the personal set is then cleared and a profile reselected before the
 * account manager is told the check is done.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.enums.OpStatusCode;

import java.util.ArrayList;
import java.util.List;

class AccountHeadProfileListener implements HeadProfileManager.HeadProfilesListener {
    final BaseSXFIAccountManager accountManager;

    AccountHeadProfileListener(BaseSXFIAccountManager manager) {
        this.accountManager = manager;
    }

    @Override // com.fennolor.xfial.HeadProfileManager.HeadProfilesListener
    public void onHeadProfilesReady(int code, String userToken, List<HeadProfileEntry> headProfiles) {
        Logger.logWarning("BaseSXFIAccountManager", "checkAllHeadProfileDownloadRequiredAndApply> downloadGlobalHeadProfileIfNecessary.onHeadProfileDownloadDone> httpResCode: " + code);
        int statusCode = FileUtils.mapStatusCode(code);
        if (statusCode == OpStatusCode.OP_SUCCESS) {
            EffectsManager.getInstance().setGlobalHeadProfiles(new ArrayList(headProfiles));
        } else if (statusCode == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            this.accountManager.handleUserLoggedOut();
        } else {
            // Any other failure is reported as success, so only an expired login reaches the
            // account manager as an error.
            statusCode = OpStatusCode.OP_SUCCESS;
        }
        EffectsManager.getInstance().setPersonalHeadProfiles(null);
        EffectsManager.getInstance().selectHeadProfile();
        BaseSXFIAccountManager.onHeadProfileCheckDone(this.accountManager, statusCode);
    }
}
