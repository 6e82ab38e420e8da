/*
 * Adapts user-data callbacks from SXFIUserInfo into one OnGetActiveHeadProfileCompleteListener
 * call. Logout reports OP_FAIL_USER_LOGIN_REQUIRED with no profile; data-ready passes the owner's
 * current user's active head profile. The third argument is always null.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

class HeadProfileCallbackAdapter implements SXFIUserInfo.UserDataReadyListener {
    HeadProfileCallbackAdapter(BaseSXFIAccountManager owner, OnGetActiveHeadProfileCompleteListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onUserLoggedOut() {
        listener.onGetHeadProfile(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null, null);
    }

    @Override
    public void onUserDataReady(int dataMask) {
        // The data mask goes in the same first argument that onUserLoggedOut fills with a status
        // code.
        listener.onGetHeadProfile(dataMask, owner.currentUser.getActiveSXFIHeadProfile(), null);
    }

    final BaseSXFIAccountManager owner;
    final OnGetActiveHeadProfileCompleteListener listener;
}
