/*
 * Maps the cloud result for headphone compensation to the caller's listener. A 404 response is
 * reported as an unsupported headphone. On success, the downloaded file is wrapped into a single
 * SXFIDeviceData using the requested hpId and ckey.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.interfaces.OnGetDataCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

class HeadphoneDownloadCallback implements CloudHeadphoneManager.CompensationCallback {
    final DeviceDataManager manager;
    final OnGetDataCompleteListener listener;

    HeadphoneDownloadCallback(DeviceDataManager manager, OnGetDataCompleteListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onCompensationResult(int httpResCode, String authToken, String filePath, String originalProductId, String hpId, String requestedCkey, ApiCallLog apiCallLog, CloudRateLimitErrorDetail apiRateLimitErrorDetail) {
        // The ckey is logged only as "***", or as null when it is absent, so the key value never
        // reaches the log.
        Logger.logWarning("BaseSXFIDeviceDataMgr", "onGetHeadphoneData> resCode: " + httpResCode + " path: " + filePath + " productId: " + originalProductId + " hpId: " + hpId + " ckey: " + (requestedCkey != null ? "***" : null));
        int resCode = FileUtils.mapStatusCode(httpResCode);
        // changing 404 error code to 106
        if (httpResCode == HttpURLConnection.HTTP_NOT_FOUND) {
            // This overrides whatever mapStatusCode returned. For example, a 404 gives
            // OP_FAIL_HEADPHONE_NOT_SUPPORTED, so the data list stays null.
            resCode = OpStatusCode.OP_FAIL_HEADPHONE_NOT_SUPPORTED;
        }
        List<SXFIDeviceData> data = null;
        // The authToken, apiCallLog and rate-limit detail are not used here. Only the file at
        // filePath is read on success.
        if (resCode == OpStatusCode.OP_SUCCESS) {
            File file = new File(filePath);
            data = new ArrayList<>();
            data.add(HeadProfileWriter.createDeviceDataFromFile(file, hpId, requestedCkey));
        }
        // The header argument is always null for headphone results.
        if (listener != null) listener.onGetData(resCode, null, data);
    }
}
