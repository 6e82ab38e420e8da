/*
 * Signals that a firmware data download has started and, through a separate method, reports its
 * status, file path name and rate-limit detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

public interface OnDownloadFWDataCompleteListener {
    void onFWDataDownloadStarted();
    void onFWDataDownloadComplete(int status_code, String filePathName, CloudRateLimitErrorDetail detail);
}
