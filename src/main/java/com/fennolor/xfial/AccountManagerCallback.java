/*
 * Turns cloud user-status results into account-manager state changes and listener notifications.
 * Every callback here logs, hands the request log or a no-network note to the debug listener, maps
 * the HTTP code with FileUtils.mapStatusCode, possibly ends the session through
 * handleUserLoggedOut, and then notifies. The verification-email, delete-account, password-change
 * and logout results each go to their own listener list, which is emptied after notifying, so
 * every registered listener hears one result. The user-data and head-profile-list results instead
 * update the current user, save the cache, and chain the profile-list fetch and the MRR version
 * check before reporting readiness.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.interfaces.SXFIAccountStatusCallback;
import com.fennolor.xfial.enums.OpStatusCode;

import java.util.List;

class AccountManagerCallback extends CloudAPIUserManager.UserStatusAdapter {
    /**
     * Shared owner of the listener lists, current user and debug listener that every callback here
     * reads and changes.
     */
    final BaseSXFIAccountManager accountManager;

    AccountManagerCallback(BaseSXFIAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onStringQueryResult(int httpCode, String data, ApiCallLog request, CloudRateLimitErrorDetail errObj) {
        // Results here belong to the verification-email request, and the string argument is logged
        // as the email.
        Logger.logWarning("BaseSXFIAccountManager", "onEmailVerificationMailerRequest> status: " + httpCode + " email: " + data);
        if (accountManager.debugMessageListener != null) {
            accountManager.debugMessageListener.onCloudDebugMsg(request != null ? request.toString()
                    : "onEmailVerificationMailerRequest> no network call, data might have been retrieved previously\n");
        }

        int status = FileUtils.mapStatusCode(httpCode);
        // Unlike the other callbacks, this one tests the raw code, so only a 401 ends the session.
        // Listeners are still notified afterwards with the mapped status.
        if (httpCode == 401) {
            // unauthorized access, the token expired!
            accountManager.handleUserLoggedOut();
        }

        // The list's lock is held across notifying and clearing. For code that locks the same
        // list, the listeners notified are exactly the ones removed.
        synchronized (accountManager.verificationEmailListeners) {
            for (OnCompleteListener listener : accountManager.verificationEmailListeners) {
                listener.onComplete(status, errObj);
            }
            accountManager.verificationEmailListeners.clear();
        }
    }

    @Override
    public void onNoResultQueryError(int httpCode, ApiCallLog request, CloudRateLimitErrorDetail errObj) {
        Logger.logWarning("BaseSXFIAccountManager", "onDeleteAccount> status: " + httpCode);
        if (accountManager.debugMessageListener != null) {
            if (request != null) {
                accountManager.debugMessageListener.onCloudDebugMsg(request.toString());
            } else {
                accountManager.debugMessageListener.onCloudDebugMsg("onDeleteAccount> no network call, data might have been retrieved previously\n");
            }
        }

        int status = FileUtils.mapStatusCode(httpCode);
        // A successful deletion and an expired login both end the local session before listeners
        // hear the result.
        if (status == OpStatusCode.OP_SUCCESS || status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            accountManager.handleUserLoggedOut();
        }

        synchronized (accountManager.deleteAccountListeners) {
            for (OnCompleteListener listener : accountManager.deleteAccountListeners) {
                listener.onComplete(status, errObj);
            }
            accountManager.deleteAccountListeners.clear();
        }
    }

    @Override
    public void onQueryError(int httpCode, ApiCallLog request, CloudRateLimitErrorDetail errObj) {
        Logger.logWarning("BaseSXFIAccountManager", "onPasswordChanged> status: " + httpCode);
        if (accountManager.debugMessageListener != null) {
            if (request != null) {
                accountManager.debugMessageListener.onCloudDebugMsg(request.toString());
            } else {
                accountManager.debugMessageListener.onCloudDebugMsg("onPasswordChanged> no network call, data might have been retrieved previously\n");
            }
        }

        int status = FileUtils.mapStatusCode(httpCode);
        if (status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            accountManager.handleUserLoggedOut();
        } else if (status == OpStatusCode.OP_FAIL_UNKNOWN_ERR) {
            // Example: if the mapping yields OP_FAIL_UNKNOWN_ERR and the raw code was 400,
            // listeners receive OP_FAIL_WRONG_PASSWORD. Any other unknown error is passed on
            // unchanged.
            if (httpCode == 400) status = OpStatusCode.OP_FAIL_WRONG_PASSWORD;
        }
        synchronized (accountManager.passwordChangeListeners) {
            for (OnCompleteListener listener : accountManager.passwordChangeListeners) {
                listener.onComplete(status, errObj);
            }
            accountManager.passwordChangeListeners.clear();
        }
    }

    @Override
    public void onStringPairQueryResult(int httpCode, String email, String password, ApiCallLog request,
                                        CloudRateLimitErrorDetail errObj) {
        Logger.logWarning("BaseSXFIAccountManager", "onLogout> status: " + httpCode);
        if (accountManager.debugMessageListener != null) {
            accountManager.debugMessageListener.onCloudDebugMsg(request != null ? request.toString()
                    : "onLogout> no network call, data might have been retrieved previously\n");
        }

        int status = FileUtils.mapStatusCode(httpCode);
        // Both a successful logout and an expired login clear the local session. Other failures
        // leave it in place, and listeners still get the status.
        if (status == OpStatusCode.OP_SUCCESS || status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            accountManager.handleUserLoggedOut();
        }

        synchronized (accountManager.logoutListeners) {
            for (OnCompleteListener listener : accountManager.logoutListeners) {
                listener.onComplete(status, errObj);
            }
            accountManager.logoutListeners.clear();
        }
    }

    @Override
    public void onHeadProfileListReceived(int httpCode, String email, List<SXFIHeadProfileInfo> infoList,
                                          ApiCallLog request, CloudRateLimitErrorDetail errObj) {
        Logger.logWarning("BaseSXFIAccountManager", "onGetUserPersonalHPCList> status: " + httpCode);
        if (accountManager.debugMessageListener != null) {
            accountManager.debugMessageListener.onCloudDebugMsg(request != null ? request.toString()
                    : "onGetUserPersonalHPCList> no network call, data might have been retrieved previously\n");
        }

        int status = FileUtils.mapStatusCode(httpCode);
        // On success the list is stored and cached first. Readiness is then reported either now
        // or, if the MRR version check is still pending, by that check's result listener.
        if (status == OpStatusCode.OP_SUCCESS) {
            if (accountManager.currentUser != null) {
                // update the active hpc list
                accountManager.currentUser.updateUserPersonalHPCList(infoList);

                accountManager.saveUserDataCache();

                // now check if MRR version has changed?
                if (!accountManager.currentUser.isCloudCheckMRRVersionCompleted()) {
                    // The listener is registered before the check starts, so a result delivered at
                    // once still finds it.
                    HeadProfileManager.getInstance().registerListener(accountManager.mrrUpdateListener);
                    HeadProfileManager.getInstance().performGetMRRLastUpdateDateAndGenVersion(accountManager.currentUser);
                } else {
                    accountManager.informUserDataReady(status);
                    accountManager.applyActiveHeadProfile(accountManager.currentUser); // apply to manager
                }
            } else {
                // On this path only a log entry is written; neither informUserDataReady nor any
                // listener is called.
                Logger.logError("BaseSXFIAccountManager", "onGetUserPersonalHPCList> current sxfi user is null. This should not happened!");
            }
        } else if (status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            Logger.logWarning("BaseSXFIAccountManager", "onGetUserPersonalHPCList> unauthorized access, user has expired!");
            // unauthorized access, the token expired!
            accountManager.handleUserLoggedOut();
            // Account status callbacks are long-lived subscribers: they are told of the expiry
            // but, unlike the one-shot lists, not removed.
            synchronized (accountManager.accountStatusCallbacks) {
                for (SXFIAccountStatusCallback callback : accountManager.accountStatusCallbacks) {
                    callback.onUserExpired();
                }
            }
        } else {
            Logger.logError("BaseSXFIAccountManager", "onGetUserPersonalHPCList> fail to retrieve user personal list, httpCode: " + httpCode + " status: " + status);
            // Other failures still report readiness, with the failure status, so waiters learn
            // that the load ended.
            accountManager.informUserDataReady(status);
        }
    }

    @Override
    public void onUserDataReceived(int httpCode, String accessToken, CloudAPIUserManager.UserData userData, ApiCallLog request,
                                   CloudRateLimitErrorDetail errObj) {
        Logger.logWarning("BaseSXFIAccountManager", "onGetUserData> status: " + httpCode);
        if (accountManager.debugMessageListener != null) {
            if (request != null) {
                accountManager.debugMessageListener.onCloudDebugMsg(request.toString());
            } else {
                accountManager.debugMessageListener.onCloudDebugMsg("onGetUserData> no network call, data might have been retrieved previously\n");
            }
        }

        // Decision trace on success. With no URL resource, readiness follows straight away. With a
        // URL resource, missing profiles start the list fetch and return; profiles present but the
        // MRR check pending starts the check and returns. Only when both are done does readiness
        // follow here.
        int status = FileUtils.mapStatusCode(httpCode);
        if (status == OpStatusCode.OP_SUCCESS) {
            if (accountManager.currentUser != null) {
                // refresh the user info with the latest user data
                accountManager.currentUser.updateUserInfo(userData);

                accountManager.saveUserDataCache();

                // fetches user measure profiles if necessary
                String urlResource = accountManager.currentUser.getURLResource();
                // A null or empty URL resource skips both follow-up requests.
                if (urlResource != null && !urlResource.isEmpty()) {
                    if (!accountManager.currentUser.isUserMeasuredProfilesRetrieved()) {
                        // user do not have hpc list yet
                        // start to retrieve user measured profile collection(s)
                        CloudAPIUserManager.getInstance().getUserPersonalList(accessToken, urlResource);
                        // Returning skips informUserDataReady and applyActiveHeadProfile here, so
                        // this method does not report readiness on this path.
                        return;
                    } else if (!accountManager.currentUser.isCloudCheckMRRVersionCompleted()) {
                        // now check if MRR generation version has changed?
                        HeadProfileManager.getInstance().registerListener(accountManager.mrrUpdateListener);
                        HeadProfileManager.getInstance().performGetMRRLastUpdateDateAndGenVersion(accountManager.currentUser);
                        return;
                    }
                }

                accountManager.informUserDataReady(status);
                accountManager.applyActiveHeadProfile(accountManager.currentUser); // apply to manager
            } else {
                Logger.logError("BaseSXFIAccountManager", "onGetUserData> current sxfi user is null. This should not happened!");
            }
        } else if (status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED) {
            Logger.logError("BaseSXFIAccountManager", "onGetUserData> unauthorized access, user has expired!");
            // unauthorized access, the token expired!
            accountManager.handleUserLoggedOut();
            synchronized (accountManager.accountStatusCallbacks) {
                for (SXFIAccountStatusCallback callback : accountManager.accountStatusCallbacks) {
                    callback.onUserExpired();
                }
            }
        } else {
            Logger.logError("BaseSXFIAccountManager", "onGetUserData> fail to retrieve user data, httpCode: " + httpCode + " status: " + status);
            accountManager.informUserDataReady(status);
        }
    }

}
