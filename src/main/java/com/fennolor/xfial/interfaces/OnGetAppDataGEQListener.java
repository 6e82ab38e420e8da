/*
 * Delivers GEQ app data as a status code, sound deck ID, enabled flag, float data array, two float
 * dimensions, last-modified time and rate-limit detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

public interface OnGetAppDataGEQListener {
    void onComplete(int status_code, String soundDeckID, boolean isEnabled, float[] geqData, float dimX1, float dimX2, long dataLastModifiedTime, CloudRateLimitErrorDetail detail);
}
