/*
 * Holds every argument of a pending head-profile download so the download can resume when the
 * global head profile info request answers. On HTTP 200 it continues through
 * performDownloadHeadProfileData. Any other status, including the -1 and -2 codes from
 * ProfileResponseCallback, is passed straight to the HeadProfilesListener with no profile data.
 */
package com.fennolor.xfial;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Continues the head profile download once the global head profile info
 * has been fetched; reports the status code otherwise.
 */
class ProfileFetchCallback implements HeadProfileManager.GlobalInfoListener {
    final HeadProfileManager repo;
    final String prodAuthId;
    final SXFIUserInfo userInfo;
    final List fromRRTypes;
    final List fromRRGens;
    final int rrInfoStatus;
    final HeadProfileManager.HeadProfilesListener callback;

    ProfileFetchCallback(HeadProfileManager repo,
                                   String prodAuthId,
                                   SXFIUserInfo userInfo,
                                   List fromRRTypes,
                                   List fromRRGens,
                                   int rrInfoStatus,
                                   HeadProfileManager.HeadProfilesListener callback) {
        this.repo = repo;
        this.prodAuthId = prodAuthId;
        this.userInfo = userInfo;
        this.fromRRTypes = fromRRTypes;
        this.fromRRGens = fromRRGens;
        this.rrInfoStatus = rrInfoStatus;
        this.callback = callback;
    }

    @Override
    public void onGlobalInfo(int statusCode, SXFIHeadProfileInfo profileInfo) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // This reads the manager's cached globalHeadProfileInfo, not the profileInfo argument.
            // ProfileResponseCallback sets that field before notifying, so it holds the freshly
            // parsed value.
            repo.performDownloadHeadProfileData(prodAuthId, userInfo,
                    repo.globalHeadProfileInfo,
                    fromRRTypes, fromRRGens, rrInfoStatus, callback);
        } else {
            if (callback != null) {
                // userInfo is dereferenced here, so it must be non-null whenever a listener is
                // given.
                callback.onHeadProfilesReady(statusCode, userInfo.getUserToken(), null);
            }
        }
    }
}
