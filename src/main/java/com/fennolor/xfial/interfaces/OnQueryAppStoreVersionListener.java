/*
 * Reports an app store version query as an integer result, app name, latest version string and
 * rate-limit detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

public interface OnQueryAppStoreVersionListener {
    void onComplete(int result, String appName, String latest_version, CloudRateLimitErrorDetail detail);
}
