package com.fennolor.xfial;

import java.util.ArrayList;
import java.util.List;

class HeadProfileDownloadListener implements HeadProfileManager.HeadProfilesListener {
    final BaseSXFIAccountManager accountManager;

    HeadProfileDownloadListener(BaseSXFIAccountManager manager) {
        this.accountManager = manager;
    }

    @Override // com.fennolor.xfial.HeadProfileManager.HeadProfilesListener
    public void onHeadProfilesReady(int i, String str, List<HeadProfileEntry> list) {
        Logger.logWarning("BaseSXFIAccountManager", "checkAllHeadProfileDownloadRequiredAndApply.onHeadProfileDownloadDone> httpResCode: " + i);
        int httpStatusCode = FileUtils.mapStatusCode(i);
        if (httpStatusCode == 100) {
            EffectsManager.getInstance().setPersonalHeadProfiles(new ArrayList(list));
            EffectsManager.getInstance().selectHeadProfile();
        } else if (httpStatusCode == 111) {
            this.accountManager.handleUserLoggedOut();
        }
        BaseSXFIAccountManager.onHeadProfileCheckDone(this.accountManager, httpStatusCode);
    }
}
