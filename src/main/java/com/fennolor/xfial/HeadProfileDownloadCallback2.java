package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;

import java.util.List;

/**
 * Continues the head profile download once the master RR data has been fetched.
 */
class HeadProfileDownloadCallback2 implements HeadProfileManager.MasterDownloadListener {

    /**
     * Request state captured when the master download starts, so the continuation resumes with the
     * same page index and lists.
     */
    final HeadProfileManager mgr;
    final String rrId;
    final SXFIUserInfo userInfo;
    final SXFIHeadProfileInfo headProfileInfo;
    final List rrList;
    final List rrIdList;
    final int pageIndex;
    final HeadProfileManager.HeadProfilesListener listener;

    HeadProfileDownloadCallback2(HeadProfileManager manager,
                                 String rrId,
                                 SXFIUserInfo userInfo,
                                 SXFIHeadProfileInfo headProfileInfo,
                                 List rrList,
                                 List rrIdList,
                                 int pageIndex,
                                 HeadProfileManager.HeadProfilesListener listener) {
        this.mgr = manager;
        this.rrId = rrId;
        this.userInfo = userInfo;
        this.headProfileInfo = headProfileInfo;
        this.rrList = rrList;
        this.rrIdList = rrIdList;
        this.pageIndex = pageIndex;
        this.listener = listener;
    }

    @Override
    public void onMasterDownloaded(int statusCode, String status,
                                   String path, String filePath,
                                   String cloudId, String localId,
                                   ApiCallLog events,
                                   CloudRateLimitErrorDetail details) {
        Logger.logInfo("CloudAPIHeadProfileMgr", "performDownloadHeadProfileData.onGetMasterRRData> status: " + statusCode);
        // Only 200 continues the download. Any other code cancels every outstanding call and
        // reports null profiles, including the negative codes the download callback uses for
        // cancellation, exhausted retries and file write failure. If the listener is null, the
        // failure goes unreported.
        if (statusCode == 200) {
            mgr.proceedDownloadRRs(
                    rrId,
                    userInfo,
                    headProfileInfo,
                    rrList,
                    rrIdList,
                    pageIndex,
                    listener);
        } else {
            mgr.cancelAllCalls();

            if (listener != null) {
                listener.onHeadProfilesReady(
                        statusCode,
                        status,
                        null
                );
            }
        }
    }
}
