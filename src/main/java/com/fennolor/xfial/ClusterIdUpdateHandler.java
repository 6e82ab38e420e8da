/*
 * Completes a request to set the user's head profile cluster. It reports the call log to the debug
 * listener, detaches the manager's head profile status adapter, and maps the raw result code to an
 * OpStatusCode. On failure it rolls back the provisionally removed profile, logs the user out if
 * the login expired, and notifies and empties both pending listener lists. On success it stores
 * the new active and recent head profiles on the cached user and hands over to
 * checkHeadProfileDownload, whose HeadProfileCompleteListener sends the final notifications.
 */
package com.fennolor.xfial;

import java.util.List;

import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.enums.OpStatusCode;

class ClusterIdUpdateHandler extends CloudAPIUserManager.HeadProfileStatusAdapter {
    final BaseSXFIAccountManager manager;

    ClusterIdUpdateHandler(BaseSXFIAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void onHeadProfileStatusChanged(int resultCode,
                                           CloudAPIUserManager.HeadProfileCluster headProfileCluster,
                                           ApiCallLog callLog, final CloudRateLimitErrorDetail rateLimitDetail) {
        if (manager.debugMessageListener != null) {
            if (callLog != null) {
                manager.debugMessageListener.onCloudDebugMsg(callLog.toString());
            } else {
                manager.debugMessageListener.onCloudDebugMsg("onSetUserHeadProfileClusterID> no network call, data might have been retrieved previously\n");
            }
        }

        // Detached before branching, so both the failure and the success path leave the adapter
        // unregistered.
        CloudAPIUserManager.getInstance().unregisterHeadProfileStatusListener(manager.headProfileStatusAdapter);

        int status = FileUtils.mapStatusCode(resultCode);
        if (status != OpStatusCode.OP_SUCCESS) {
            if (manager.removingProfile != null) {
                // Reinserts the profile at its former index so the mapped list regains its order.
                // It then saves the cache and resets the pair to null and -1 so the rollback
                // cannot run twice.
                manager.currentUser.getMappedProfileList().add(manager.removingProfileIndex, manager.removingProfile);
                manager.saveUserDataCache();
                manager.removingProfile = null;
                manager.removingProfileIndex = -1;
            }

            if (status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
                manager.handleUserLoggedOut();
            }

            synchronized (manager.activeProfileListeners) {
                for (OnCompleteListener listener : manager.activeProfileListeners) {
                    listener.onComplete(status, rateLimitDetail);
                }

                // Clearing inside the lock makes each listener one-shot: it receives this outcome
                // once and is not kept for a later request.
                manager.activeProfileListeners.clear();
            }

            synchronized (manager.activeHeadProfileListeners) {
                for (OnGetActiveHeadProfileCompleteListener listener : manager.activeHeadProfileListeners) {
                    listener.onGetHeadProfile(status, null, rateLimitDetail);
                }

                manager.activeHeadProfileListeners.clear();
            }

            return;
        }

        if (manager.currentUser != null) {
            if (headProfileCluster != null) {
                manager.currentUser.updateUserActiveHeadProfile(headProfileCluster.head);
                //Update recent as well
                List<SXFIHeadProfileInfo> recentList = headProfileCluster.recentList;
                // A null or empty recent list keeps the stored recent list instead of wiping it.
                if (recentList != null && !recentList.isEmpty()) {
                    manager.currentUser.updateUserRecentHPCList(headProfileCluster.recentList);
                }
                manager.saveUserDataCache();
            }
            manager.checkHeadProfileDownload(manager.currentUser, new HeadProfileCompleteListener(this));
        } else {
            Logger.logError("BaseSXFIAccountManager", "onSetUserHeadProfileClusterID> current sxfi user is null. This should not happened!");
        }
    }
}
