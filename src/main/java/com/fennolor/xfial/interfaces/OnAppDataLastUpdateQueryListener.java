/*
 * Reports a last-update query as a status code, a timestamp in milliseconds and rate-limit error
 * detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

public interface OnAppDataLastUpdateQueryListener {
    void onComplete(int status_code, long lastModifiedTimeMillis, CloudRateLimitErrorDetail detail);
}
