/*
 * Delivers the active head profile together with a status code and rate-limit error detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIHeadProfileInfo;

public interface OnGetActiveHeadProfileCompleteListener {
    void onGetHeadProfile(int status_code, SXFIHeadProfileInfo activeHeadProfile, CloudRateLimitErrorDetail detail);
}
