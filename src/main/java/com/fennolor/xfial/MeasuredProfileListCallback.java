/*
 * Turns user-data events into a measured-profile-list result. A logout reports
 * OP_FAIL_USER_LOGIN_REQUIRED with null lists, while ready data passes resCode through with the
 * owner's measured profile list, read from currentUser at callback time. The listener is called
 * without a null check.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.interfaces.OnGetHeadProfileListCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

class MeasuredProfileListCallback implements SXFIUserInfo.UserDataReadyListener {
    final BaseSXFIAccountManager owner;
    final OnGetHeadProfileListCompleteListener listener;

    MeasuredProfileListCallback(BaseSXFIAccountManager owner, OnGetHeadProfileListCompleteListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onUserLoggedOut() {
        this.listener.onGetHeadProfileList(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null, null);
    }

    @Override
    public void onUserDataReady(int resCode) {
        this.listener.onGetHeadProfileList(resCode, this.owner.currentUser.getMeasuredProfileList(), null);
    }
}
