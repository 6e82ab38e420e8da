package com.fennolor.xfial;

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
        if (statusCode == 100) {
            EffectsManager.getInstance().setPersonalHeadProfiles(new ArrayList(headProfiles));
            EffectsManager.getInstance().selectHeadProfile();
        } else if (statusCode == 111) {
            this.accountManager.handleUserLoggedOut();
        }
        BaseSXFIAccountManager.onHeadProfileCheckDone(this.accountManager, statusCode);
    }
}
