/*
 * Resumes a head profile request that had to wait for the global head profile. It keeps the
 * original request arguments and, once the global info arrives, either runs the request again or
 * reports the failure.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.interfaces.OnGetDataCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

import java.util.List;

class HeadProfileFetchCallback implements HeadProfileManager.GlobalInfoListener {
    final DeviceDataManager manager;
    final SXFIUserInfo userInfo;
    final String hpID;
    final List channels;
    final int mode;
    final OnGetDataCompleteListener listener;

    HeadProfileFetchCallback(DeviceDataManager manager, SXFIUserInfo userInfo, String hpID, List channels, int mode, OnGetDataCompleteListener listener) {
        this.manager = manager;
        this.userInfo = userInfo;
        this.hpID = hpID;
        this.channels = channels;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public void onGlobalInfo(int httpResCode, SXFIHeadProfileInfo headProfile) {
        int resCode = FileUtils.mapStatusCode(httpResCode);
        // The headProfile argument is not used here. Instead, getHeadProfileData runs again, reads
        // the global profile from HeadProfileManager, and continues to fetchHeadProfileData.
        if (resCode == OpStatusCode.OP_SUCCESS) {
            // global head profile is available, request the data again
            manager.getHeadProfileData(userInfo, hpID, channels, mode, listener);
        } else {
            // On failure the mapped code is passed on with null data, and a null listener is
            // skipped.
            if (listener != null) listener.onGetData(resCode, null, null);
        }
    }
}
