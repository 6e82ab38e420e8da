/*
 * Hands back the supported headphones as an ArrayList of SXFIHeadphoneInfo, together with a status
 * code and rate-limit error detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIHeadphoneInfo;

import java.util.ArrayList;

public interface QuerySupportedHeadphonesListener {
    public void onQuerySupportedHeadphones(int status_code, ArrayList<SXFIHeadphoneInfo> deviceList, CloudRateLimitErrorDetail detail);
}
