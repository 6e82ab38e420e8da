package com.fennolor.xfial;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Continues the head profile download once the global head profile info
 * has been fetched; reports the status code otherwise.
 */
class ProfileFetchCallback implements HeadProfileManager.GlobalInfoListener {
    final HeadProfileManager repo;
    final String uniqueId;
    final SXFIUserInfo userInfo;
    final List headphones;
    final List devices;
    final int fileFormat;
    final HeadProfileManager.HeadProfilesListener callback;

    ProfileFetchCallback(HeadProfileManager repo,
                                   String uniqueId,
                                   SXFIUserInfo userInfo,
                                   List headphones,
                                   List devices,
                                   int fileFormat,
                                   HeadProfileManager.HeadProfilesListener callback) {
        this.repo = repo;
        this.uniqueId = uniqueId;
        this.userInfo = userInfo;
        this.headphones = headphones;
        this.devices = devices;
        this.fileFormat = fileFormat;
        this.callback = callback;
    }

    @Override
    public void onGlobalInfo(int statusCode, SXFIHeadProfileInfo profileInfo) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // Uses the cached repo.globalHeadProfileInfo rather than profileInfo.
            // ProfileResponseCallback stores that field before notifying this listener.
            repo.performDownloadHeadProfileData(uniqueId, userInfo,
                    repo.globalHeadProfileInfo,
                    headphones, devices, fileFormat, callback);
        } else {
            if (callback != null) {
                // Any other status, including -1 and -2 from ProfileResponseCallback, ends the
                // flow with a null profile list. userInfo must be non-null here.
                callback.onHeadProfilesReady(statusCode, userInfo.getUserToken(), null);
            }
        }
    }
}
