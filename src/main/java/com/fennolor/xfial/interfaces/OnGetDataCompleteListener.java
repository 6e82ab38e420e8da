/*
 * Returns a status code, a data file as raw bytes and a list of device data entries.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.SXFIDeviceData;

import java.util.List;

public interface OnGetDataCompleteListener {
    void onGetData(int status_code, byte[] dataFile, List<SXFIDeviceData> deviceDataList);
}
