/*
 * Continues a head profile request after the master record download ends. On status 200 it passes
 * the request state captured at construction back to the manager's proceedDownloadRRs. On any
 * other status it cancels all of the manager's calls and reports the status to the listener, if
 * there is one, with a null result.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;

import java.util.List;

/**
 * Continues the head profile download once the master RR data has been fetched.
 */
class MasterRRDownloadCallback implements HeadProfileManager.MasterDownloadListener {

    /**
     * Request state captured when the master download starts, so the continuation resumes with the
     * same RR info status and lists.
     */
    final HeadProfileManager mgr;
    final String prodAuthId;
    final SXFIUserInfo userInfo;
    final SXFIHeadProfileInfo headProfileInfo;
    final List fromRRTypes;
    final List fromRRGens;
    /**
     * Passed through unchanged to proceedDownloadRRs; nothing here reads it.
     */
    final int rrInfoStatus;
    final HeadProfileManager.HeadProfilesListener listener;

    MasterRRDownloadCallback(HeadProfileManager manager,
                             String prodAuthId,
                             SXFIUserInfo userInfo,
                             SXFIHeadProfileInfo headProfileInfo,
                             List fromRRTypes,
                             List fromRRGens,
                             int rrInfoStatus,
                             HeadProfileManager.HeadProfilesListener listener) {
        this.mgr = manager;
        this.prodAuthId = prodAuthId;
        this.userInfo = userInfo;
        this.headProfileInfo = headProfileInfo;
        this.fromRRTypes = fromRRTypes;
        this.fromRRGens = fromRRGens;
        this.rrInfoStatus = rrInfoStatus;
        this.listener = listener;
    }

    @Override
    public void onMasterDownloaded(int statusCode, String userToken,
                                   String targetFilePath, String prodAuthId,
                                   String mrrId, String contentKey,
                                   ApiCallLog events,
                                   CloudRateLimitErrorDetail details) {
        Logger.logInfo("CloudAPIHeadProfileMgr", "performDownloadHeadProfileData.onGetMasterRRData> status: " + statusCode);
        if (statusCode == 200) {
            // this.prodAuthId is needed because the parameter of the same name hides the field.
            // The value stored from the original request is used, not the one the download
            // reports.
            mgr.proceedDownloadRRs(
                    this.prodAuthId,
                    userInfo,
                    headProfileInfo,
                    fromRRTypes,
                    fromRRGens,
                    rrInfoStatus,
                    listener);
        } else {
            mgr.cancelAllCalls();

            // With no listener, the failure leaves only the log entry above and the cancelled
            // calls.
            if (listener != null) {
                listener.onHeadProfilesReady(
                        statusCode,
                        userToken,
                        null
                );
            }
        }
    }
}
