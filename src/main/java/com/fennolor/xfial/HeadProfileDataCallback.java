/*
 * Handles the end of one head profile record download and decides whether the batch goes on or
 * stops. On status 200 it stores the content key on the matching record entry and asks the manager
 * to check whether every record in the list is done. On any other status it cancels all of the
 * manager's calls and, if the cancelled flag is set, reports the failure to the listener once.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callback used while fetching a head profile record file.
 */
class HeadProfileDataCallback implements HeadProfileManager.HpcDownloadListener {

    final HeadProfileManager mgr;
    final HeadProfileEntry rrInfo;
    final List rrList;
    final SXFIUserInfo userInfo;
    final HeadProfileManager.HeadProfilesListener listener;
    final AtomicBoolean cancelled;

    HeadProfileDataCallback(HeadProfileManager headProfileManager,
                            HeadProfileEntry rrInfo,
                            List rrList,
                            SXFIUserInfo userInfo,
                            HeadProfileManager.HeadProfilesListener listener,
                            AtomicBoolean cancelled) {
        this.mgr = headProfileManager;
        this.rrInfo = rrInfo;
        this.rrList = rrList;
        this.userInfo = userInfo;
        this.listener = listener;
        this.cancelled = cancelled;
    }

    @Override
    public void onHpcDownloaded(int statusCode, String status,
                                String path, String filePath,
                                String cloudId, String localId,
                                ApiCallLog events,
                                CloudRateLimitErrorDetail details) {
        Logger.logInfo("CloudAPIHeadProfileMgr", "proceedDownloadRRs.onGetHPCData> status: " + statusCode);

        if (statusCode == 200) {
            // A result for a different cloud ID leaves this entry untouched, but the completeness
            // check below still runs.
            if (rrInfo.getRrId().equals(cloudId)) {
                rrInfo.setContentKey(localId);
                rrInfo.setDownloadPending(false);
            }

            mgr.checkAllRRisDownloaded(rrList, userInfo, listener);
        } else {
            mgr.cancelAllCalls();

            // The listener hears of the failure only while the flag is set. The flag is cleared
            // right after that, so another callback holding the same flag does not report again.
            // With a null listener the flag stays set.
            if (cancelled.get()) {
                if (listener != null) {
                    listener.onHeadProfilesReady(statusCode, status, null);
                    cancelled.set(false);
                }
            }
        }
    }
}
