/*
 * Reports for a phone number whether a user exists, with a status code and rate-limit error
 * detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

public interface OnQueryUserExistsCompleteListener {
    void onQueryComplete(int status_code, String phone, boolean isExist, CloudRateLimitErrorDetail detail);
}
