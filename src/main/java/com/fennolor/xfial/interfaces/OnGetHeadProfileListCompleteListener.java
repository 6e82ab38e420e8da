/*
 * Delivers a list of head profile info entries, together with a status code and rate-limit error
 * detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIHeadProfileInfo;

import java.util.List;

public interface OnGetHeadProfileListCompleteListener {
    void onGetHeadProfileList(int status_code, List<SXFIHeadProfileInfo> allHeadProfileInfoList, CloudRateLimitErrorDetail detail);
}
