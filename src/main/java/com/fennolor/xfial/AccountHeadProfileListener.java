package com.fennolor.xfial;

import java.util.ArrayList;
import java.util.List;

class AccountHeadProfileListener implements HeadProfileManager.HeadProfilesListener {
    final BaseSXFIAccountManager accountManager;

    AccountHeadProfileListener(BaseSXFIAccountManager manager) {
        this.accountManager = manager;
    }

    @Override // com.fennolor.xfial.HeadProfileManager.HeadProfilesListener
    public void onHeadProfilesReady(int i, String str, List<HeadProfileEntry> list) {
        Logger.logWarning("BaseSXFIAccountManager", "checkAllHeadProfileDownloadRequiredAndApply> downloadGlobalHeadProfileIfNecessary.onHeadProfileDownloadDone> httpResCode: " + i);
        int httpStatusCode = FileUtils.mapStatusCode(i);
        if (httpStatusCode == 100) {
            EffectsManager.getInstance().setGlobalHeadProfiles(new ArrayList(list));
        } else if (httpStatusCode == 111) {
            this.accountManager.handleUserLoggedOut();
        } else {
            httpStatusCode = 100;
        }
        EffectsManager.getInstance().setPersonalHeadProfiles(null);
        EffectsManager.getInstance().selectHeadProfile();
        BaseSXFIAccountManager.onHeadProfileCheckDone(this.accountManager, httpStatusCode);
    }
}
