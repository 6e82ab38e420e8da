/*
 * Delivers the firmware list as SXFIFirmwareInfo entries, together with a status code and
 * rate-limit error detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIFirmwareInfo;

import java.util.List;

public interface OnGetFWListCompleteListener {
    void onGetFWList(int status_code, List<SXFIFirmwareInfo> fwList, CloudRateLimitErrorDetail detail);
}
