package com.fennolor.xfial;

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
        if (statusCode == 100) {
            EffectsManager.getInstance().setGlobalHeadProfiles(new ArrayList(headProfiles));
        } else if (statusCode == 111) {
            this.accountManager.handleUserLoggedOut();
        } else {
            statusCode = 100;
        }
        EffectsManager.getInstance().setPersonalHeadProfiles(null);
        EffectsManager.getInstance().selectHeadProfile();
        BaseSXFIAccountManager.onHeadProfileCheckDone(this.accountManager, statusCode);
    }
}
