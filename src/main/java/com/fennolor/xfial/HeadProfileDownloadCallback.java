/*
 * Turns the result of a head profile download into the caller's OnGetDataCompleteListener result.
 * The HTTP code is mapped to an OpStatusCode. On success, each downloaded entry becomes one
 * SXFIDeviceData, and a header is built from the profile, the entry count and the global flag.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.interfaces.OnGetDataCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

import java.util.ArrayList;
import java.util.List;

class HeadProfileDownloadCallback implements HeadProfileManager.HeadProfilesListener{
    final DeviceDataManager manager;
    final SXFIHeadProfileInfo profile;
    final boolean isGlobal;
    final OnGetDataCompleteListener listener;

    HeadProfileDownloadCallback(DeviceDataManager manager, SXFIHeadProfileInfo profile, boolean isGlobal, OnGetDataCompleteListener listener) {
        this.manager = manager;
        this.profile = profile;
        this.isGlobal = isGlobal;
        this.listener = listener;
    }

    /**
     * On any status other than success, the listener gets the mapped code with both the header and
     * the list null. For example, three entries on success give a three-item list and a header
     * built with count 3.
     */
    @Override
    public void onHeadProfilesReady(int httpResCode, String compSectName, List<HeadProfileEntry> deviceParams) {
        Logger.logWarning("BaseSXFIDeviceDataMgr", "getHeadProfileData.onHeadProfileDownloadDone> httpResCode: " + httpResCode);
        int resCode = FileUtils.mapStatusCode(httpResCode);
        List<SXFIDeviceData> data = null;
        byte[] profileData = null;
        if (resCode == OpStatusCode.OP_SUCCESS) {
            data = new ArrayList<>();
            for (int i = 0; i < deviceParams.size(); i++) {
                data.add(HeadProfileWriter.createDeviceData(deviceParams.get(i)));
            }
            // The header is built after the list and uses the same entry count, so the two always
            // agree.
            profileData = HeadProfileWriter.buildProfileHeader(profile, deviceParams.size(), isGlobal);
        }
        listener.onGetData(resCode, profileData, data);
    }
}
