/*
 * Reports a QR scan outcome as an operation name, an integer result and rate-limit detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

public interface OnQRCodeScannerListener {
    void onComplete(String operation, int result, CloudRateLimitErrorDetail detail);
}
