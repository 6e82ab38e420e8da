/*
 * Login completion callback carrying a status code, the user info and rate-limit error detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIUserInfo;

public interface OnUserLoginCompleteListener {
    void onComplete(int status_code, SXFIUserInfo userInfo, CloudRateLimitErrorDetail detail);
}
