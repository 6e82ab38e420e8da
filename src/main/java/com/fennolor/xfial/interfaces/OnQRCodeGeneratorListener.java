/*
 * Has three methods: one receives QR code data as bytes, one signals a scan, and one reports
 * status with user info.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.SXFIUserInfo;

public interface OnQRCodeGeneratorListener {
    void onGetQRCodeData(byte[] qrdata);
    void onQRCodeScanned();
    void onComplete(int status_code, SXFIUserInfo userInfo);
}
