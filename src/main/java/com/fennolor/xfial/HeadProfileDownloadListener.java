/*
 * Handles the result of a personal head profile download. On success a copy of the list becomes
 * EffectsManager's personal set and a profile is reselected; on an expired login the user is
 * logged out.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.enums.OpStatusCode;

import java.util.ArrayList;
import java.util.List;

class HeadProfileDownloadListener implements HeadProfileManager.HeadProfilesListener {
    final BaseSXFIAccountManager accountManager;

    HeadProfileDownloadListener(BaseSXFIAccountManager manager) {
        this.accountManager = manager;
    }

    @Override // com.fennolor.xfial.HeadProfileManager.HeadProfilesListener
    public void onHeadProfilesReady(int code, String userToken, List<HeadProfileEntry> headProfiles) {
        Logger.logWarning("BaseSXFIAccountManager", "checkAllHeadProfileDownloadRequiredAndApply.onHeadProfileDownloadDone> httpResCode: " + code);
        int statusCode = FileUtils.mapStatusCode(code);
        if (statusCode == OpStatusCode.OP_SUCCESS) {
            EffectsManager.getInstance().setPersonalHeadProfiles(new ArrayList(headProfiles));
            EffectsManager.getInstance().selectHeadProfile();
        } else if (statusCode == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            this.accountManager.handleUserLoggedOut();
        }
        // Unlike the global-profile listener, other failures are passed on unchanged, so the
        // account manager sees the mapped error code.
        BaseSXFIAccountManager.onHeadProfileCheckDone(this.accountManager, statusCode);
    }
}
