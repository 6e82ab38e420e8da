/*
 * Downloads a firmware-update JSON file over HTTP and turns it into a JSONFWUpdateItem. parseJson
 * reads the whole response into memory, decodes it as UTF-8 and hands the resulting object to
 * parse, which maps the targetPlatform strings onto the two platform flags. getInstance returns
 * the shared instance, and init only stores the application context.
 */
package com.fennolor.logic.sbxapplogic.JSON;

import android.content.Context;

import com.fennolor.lib.utility.CtUtilityLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a firmware-update description from the update server and reads it into a
 * JSONFWUpdateItem. The file is one object:
 * {"prodName": "...", "fwVersionNumber": "1.2.3", "fwVersionCode": 123,
 *  "targetPlatform": ["mac", "pc"], "urlSupport": "https://..."}
 */
public class JSONHelper {
    private static final String TAG = "JSONHelper";
    private static final int TIMEOUT_MS = 10000;
    private static JSONHelper sInstance;

    private Context mContext;

    public static synchronized JSONHelper getInstance() {
        if (sInstance == null) {
            sInstance = new JSONHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Downloads the file at url and parses it; throws when it can't be had or read. */
    public JSONFWUpdateItem parseJson(String url) throws IOException, JSONException {
        CtUtilityLogger.d(TAG, "parseJson " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A 10-second limit on connecting and another on each read; when one expires a
        // SocketTimeoutException, itself an IOException, goes to the caller.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200, for example 404 or 500, becomes an IOException, so
            // callers handle network and server failure through one exception type.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return parse(new JSONObject(out.toString("UTF-8")));
        } finally {
            // Runs whether parsing returns or throws, so the connection is released on every path.
            connection.disconnect();
        }
    }

    private JSONFWUpdateItem parse(JSONObject json) throws JSONException {
        boolean[] platforms = new boolean[2];
        JSONArray targets = json.optJSONArray("targetPlatform");
        // A missing array leaves both flags false; unknown entries are skipped and matching
        // ignores case, so ["Mac", "linux"] gives [true, false].
        for (int i = 0; targets != null && i < targets.length(); i++) {
            String platform = targets.getString(i);
            if ("mac".equalsIgnoreCase(platform)) {
                platforms[JSONFWUpdateItem.PLATFORM_MAC] = true;
            } else if ("pc".equalsIgnoreCase(platform)) {
                platforms[JSONFWUpdateItem.PLATFORM_PC] = true;
            }
        }
        // prodName, fwVersionNumber and fwVersionCode are required, and getString or getInt throws
        // JSONException when one is absent; urlSupport alone falls back to "".
        return new JSONFWUpdateItem(json.getString("prodName"), json.getString("fwVersionNumber"),
                json.getInt("fwVersionCode"), platforms, json.optString("urlSupport", ""));
    }
}
