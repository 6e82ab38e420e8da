/*
 * Returns the queried user info along with a status code and rate-limit error detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIUserInfo;

public interface OnGetUserDataCompleteListener {
    void onComplete(int status_code, SXFIUserInfo userInfo, CloudRateLimitErrorDetail detail);
}
