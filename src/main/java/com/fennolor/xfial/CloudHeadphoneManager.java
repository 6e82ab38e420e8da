/*
 * Process-wide singleton that supplies the cloud list of supported headphones, the shared
 * supported-devices table and per-headphone compensation downloads. Each query looks first at
 * in-memory data (headphones, sharedDataCache), then at the SharedPreferences copy from
 * CacheStore. With a network and a stored copy it sends only the matching status request; with a
 * network and no stored copy it fetches the full data; offline it answers from the stored copy, or
 * with status -1 when none exists. Network requests are built with Retrofit and enqueued with
 * responder objects that receive this manager, while waiting callers sit in the synchronized
 * callback sets. The queries read context, which only init assigns.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.HeadphoneApi;
import com.fennolor.xfial.api.JsonErrorParser;
import com.fennolor.xfial.api.RetrofitManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

class CloudHeadphoneManager {
    /**
     * Set to true when a list request is enqueued; while it is true, getHeadphonesList only logs
     * and sends nothing, so overlapping callers share one request.
     */
    boolean headphoneListQueryInProgress = false;
    /**
     * Same guard as headphoneListQueryInProgress, but for getHeadphonesListStatus.
     */
    boolean statusQueryInProgress = false;
    /**
     * In-memory headphone list; when it is empty, queryHeadphones goes to the stored cache or the
     * network. The offline path replaces the whole object with a freshly parsed list.
     */
    ArrayList<SXFIHeadphoneInfo> headphones;

    /**
     * In this class statusCode is 200 for data served from memory or the stored cache and -1 when
     * offline with nothing stored; in those cases the call log and rate-limit detail are null.
     */
    interface HeadphoneListCallback {
        void onHeadphoneListResult(int statusCode, String authToken, ArrayList<SXFIHeadphoneInfo> headphones, ApiCallLog callLog,
                                   CloudRateLimitErrorDetail rateLimitErrorDetail);
    }

    /**
     * Callers parked by queryHeadphones until an enqueued list or status request completes; being
     * a set, adding the same callback object twice keeps one entry.
     */
    final Set<HeadphoneListCallback> headphoneListCallbacks;

    /**
     * Passed unchanged to CompensationResponder by getHeadphoneCompensationData, so its results
     * come from that responder.
     */
    interface CompensationCallback {
        void onCompensationResult(int statusCode, String authToken, String filePath, String prodAuthID, String hpID, String contentKey, ApiCallLog callLog,
                                  CloudRateLimitErrorDetail rateLimitErrorDetail);
    }

    /**
     * Callers parked by querySharedDataSuppDevices while a shared-data request is in flight.
     */
    final Set<SharedDataCallback> sharedDataCallbacks;

    interface SharedDataCallback {
        void onQuerySharedDataSuppDevices(int statusCode, String jsonStr, ApiCallLog callLog, CloudRateLimitErrorDetail rateLimitErrorDetail);
    }

    /**
     * Server timestamp of the stored headphone list, loaded from preferences before a status
     * request or an offline load; 0 when nothing was stored.
     */
    long headphoneListUpdatedAt;
    /**
     * Timestamp of the stored supported-devices table, loaded from preferences; clearCache resets
     * it to 0.
     */
    long sharedDataUpdatedAt;
    /**
     * Built once in init from the stored cloud table or, failing that, the bundled data; until
     * then the mapping lookups below return null.
     */
    SupportedHeadphoneMapper headphoneMapping;
    /**
     * Supported-devices JSON held in memory; any non-empty value makes querySharedDataSuppDevices
     * answer at once with 200 and makes querySharedDataSuppDevicesIfNecessary skip the query.
     */
    String sharedDataCache;
    Context context;

    /**
     * The instance check throws once the singleton exists, so a second object cannot be built even
     * though the constructor runs its field setup first.
     */
    private CloudHeadphoneManager() {
        headphones = new ArrayList<SXFIHeadphoneInfo>();
        headphoneListCallbacks = Collections.synchronizedSet(new HashSet<HeadphoneListCallback>());
        sharedDataCallbacks = Collections.synchronizedSet(new HashSet<SharedDataCallback>());

        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    /**
     * Builds one SXFIHeadphoneInfo per element of results.headphones, taking the string fields,
     * the certified flag, updatedAt and four optional gain arrays under compensation (eqGain,
     * eqGainEx, hcp1, hcp3), each kept as strings in array order. A missing compensation object or
     * array leaves that list empty. On JsonParseException the entries already parsed are returned,
     * so a failure at index 3 yields entries 0 to 2.
     */
    ArrayList<SXFIHeadphoneInfo> parseHeadphonesList(JsonObject jsonObj) {
        ArrayList<SXFIHeadphoneInfo> outHeadphones = new ArrayList<SXFIHeadphoneInfo>();

        try {
            JsonArray hpArray = jsonObj.getAsJsonObject("results").getAsJsonArray("headphones");

            for (int i = 0; i < hpArray.size(); ++i) {
                JsonObject hpObj = hpArray.get(i).getAsJsonObject();
                String id = JsonErrorParser.getString(hpObj, "hpId");
                String name = JsonErrorParser.getString(hpObj, "name");
                String maker = JsonErrorParser.getString(hpObj, "maker");
                String type = JsonErrorParser.getString(hpObj, "type");
                String infoLink = JsonErrorParser.getString(hpObj, "certStat");
                boolean isCertified = JsonErrorParser.getBoolean(hpObj, "certified");
                List<String> eqGains = new ArrayList<String>();
                List<String> eqGainsEx = new ArrayList<String>();
                List<String> hcp1Gains = new ArrayList<String>();
                List<String> hcp3Gains = new ArrayList<String>();

                JsonObject compensationObj = hpObj.getAsJsonObject("compensation");

                if (compensationObj != null) {
                    JsonArray eqGainsArray = compensationObj.getAsJsonArray("eqGain");

                    if (eqGainsArray != null) {
                        for (int j = 0; j < eqGainsArray.size(); ++j) {
                            if (eqGainsArray.get(j) != null) {
                                eqGains.add(eqGainsArray.get(j).getAsString());
                            }
                        }
                    }

                    JsonArray eqGainsExArray = compensationObj.getAsJsonArray("eqGainEx");

                    if (eqGainsExArray != null) {
                        for (int j = 0; j < eqGainsExArray.size(); ++j) {
                            if (eqGainsExArray.get(j) != null) {
                                eqGainsEx.add(eqGainsExArray.get(j).getAsString());
                            }
                        }
                    }

                    JsonArray hcp1GainsArray = compensationObj.getAsJsonArray("hcp1");

                    if (hcp1GainsArray != null) {
                        for (int j = 0; j < hcp1GainsArray.size(); ++j) {
                            if (hcp1GainsArray.get(j) != null) {
                                hcp1Gains.add(hcp1GainsArray.get(j).getAsString());
                            }
                        }
                    }

                    JsonArray hcp3GainsArray = compensationObj.getAsJsonArray("hcp3");

                    if (hcp3GainsArray != null) {
                        for (int j = 0; j < hcp3GainsArray.size(); ++j) {
                            if (hcp3GainsArray.get(j) != null) {
                                hcp3Gains.add(hcp3GainsArray.get(j).getAsString());
                            }
                        }
                    }
                }

                long lastUpdatedAt = JsonErrorParser.getLong(hpObj, "updatedAt");
                outHeadphones.add(new SXFIHeadphoneInfo(id, name, maker, type, infoLink, isCertified, eqGains, eqGainsEx, hcp1Gains, hcp3Gains, lastUpdatedAt));
            }
        } catch (JsonParseException e1) {
            Logger.logError("CloudAPIHeadphoneMgr", "parseHeadphonesList> JsonParseException caught!");
            e1.printStackTrace();
        }

        return outHeadphones;
    }

    /**
     * Outcomes in order: a non-empty memory cache answers now with 200; online with a stored copy,
     * the stored timestamp is restored and only the status request is sent; online without one,
     * the full table is fetched; offline, the stored copy becomes sharedDataCache and is returned
     * with 200, or -1 with null data when nothing is stored. In both online branches the callback
     * is parked in sharedDataCallbacks rather than called here.
     */
    private void querySharedDataSuppDevices(SXFIUserInfo userInfo, SharedDataCallback callback) {
        String urlResource = userInfo.getURLResource();

        if (sharedDataCache != null && !sharedDataCache.isEmpty()) {
            callback.onQuerySharedDataSuppDevices(200, sharedDataCache, null, null);
        } else {
            SharedPreferences prefs = CacheStore.getPreferences(context);
            String cachedData = prefs.getString("LibSXFI_CachedSharedDataSuppDevices", null);
            boolean networkConnected = FileUtils.isNetworkConnected(context);

            if (networkConnected) {
                if (cachedData != null) {
                    // sharedDataUpdatedAt is set to the stored copy's time before the status
                    // request goes out.
                    sharedDataUpdatedAt = prefs.getLong("LibSXFI_CachedSharedDataSuppDevices_LastUpdated", 0);
                    synchronized (sharedDataCallbacks) {
                        sharedDataCallbacks.add(callback);
                    }
                    getSharedDataSuppDevicesStatus(urlResource);
                } else {
                    synchronized (sharedDataCallbacks) {
                        sharedDataCallbacks.add(callback);
                    }
                    getSharedDataSuppDevices(urlResource);
                }
            } else if (cachedData != null) {
                sharedDataUpdatedAt = prefs.getLong("LibSXFI_CachedSharedDataSuppDevices_LastUpdated", 0);
                // Keeping the offline copy in memory means the next call takes the first branch
                // and skips preferences.
                sharedDataCache = cachedData;
                callback.onQuerySharedDataSuppDevices(200, sharedDataCache, null, null);
            } else {
                Logger.logError("CloudAPIHeadphoneMgr", "performQuerySharedDataSupportedDevices> FAIL, no network connection!");
                callback.onQuerySharedDataSuppDevices(-1, null, null, null);
            }
        }
    }

    /**
     * Writes the raw list JSON and its timestamp under the keys queryHeadphones reads; apply()
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    void saveHeadphoneListCache(String jsonData, long timestamp) {
        final SharedPreferences prefs = CacheStore.getPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LibSXFI_CachedHeadphoneList", jsonData);
        editor.putLong("LibSXFI_CachedHeadphoneList_LastUpdated", timestamp);
        editor.apply();
    }

    /**
     * Enqueues the full-list request with the user token and product auth id; the ApiCallLog
     * records the method name plus the final URL and HTTP method taken from the built request.
     */
    final void getHeadphonesList(String authToken, String prodAuthID, String urlResource) {
        if (headphoneListQueryInProgress) {
            Logger.logInfo("CloudAPIHeadphoneMgr", "performGetHeadphonesList> we are in the middle of doing the same query, just wait...");
        } else {
            Logger.logInfo("CloudAPIHeadphoneMgr", "performGetHeadphonesList> urlResource: " + urlResource);
            headphoneListQueryInProgress = true;
            Retrofit retrofit = RetrofitManager.getInstance().getResourceRetrofit(urlResource);
            final HeadphoneApi api = retrofit.create(HeadphoneApi.class);
            Call<JsonObject> call = api.listHeadphones(ApiConfig.baseUrlOverride, authToken, prodAuthID);
            Request req = call.request();
            HttpUrl url = req.url();
            ApiCallLog callLog = new ApiCallLog("performGetHeadphonesList", url.toString(), req.method());
            call.enqueue(new HeadphoneListResponder(this, callLog, authToken));
        }
    }

    /**
     * Reads results.status.lastUpdated; returns 0 when a JsonParseException is caught.
     */
    long parseHeadphonesListUpdatedAt(JsonObject jsonObj) {
        long lastUpdatedAt = 0;

        try {
            JsonObject resultsObj = jsonObj.getAsJsonObject("results");
            JsonObject statusObj = resultsObj.getAsJsonObject("status");
            lastUpdatedAt = JsonErrorParser.getLong(statusObj, "lastUpdated");
        } catch (JsonParseException e4) {
            Logger.logError("CloudAPIHeadphoneMgr", "parseHeadphonesListStatus> JsonParseException caught!");
            e4.printStackTrace();
        }

        return lastUpdatedAt;
    }

    /**
     * Uses the same keys that init and querySharedDataSuppDevices read, so a saved table is picked
     * up by both.
     */
    final void saveSharedDataCache(String jsonData, long timestamp) {
        final SharedPreferences prefs = CacheStore.getPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LibSXFI_CachedSharedDataSuppDevices", jsonData);
        editor.putLong("LibSXFI_CachedSharedDataSuppDevices_LastUpdated", timestamp);
        editor.apply();
    }

    /**
     * Status counterpart of getHeadphonesList; unlike the list request, its responder also
     * receives prodAuthID and urlResource.
     */
    private void getHeadphonesListStatus(String authToken, String prodAuthID, final String urlResource) {
        if (statusQueryInProgress) {
            Logger.logInfo("CloudAPIHeadphoneMgr", "performGetHeadphonesListStatus> we are in the middle of doing the same query, just wait...");
        } else {
            Logger.logInfo("CloudAPIHeadphoneMgr", "performGetHeadphonesListStatus> urlResource: " + urlResource);
            statusQueryInProgress = true;
            Retrofit retrofit = RetrofitManager.getInstance().getResourceRetrofit(urlResource);
            final HeadphoneApi api = retrofit.create(HeadphoneApi.class);
            Call<JsonObject> call = api.getHeadphoneStatus(ApiConfig.baseUrlOverride, authToken, prodAuthID);
            Request req = call.request();
            HttpUrl url = req.url();
            ApiCallLog callLog = new ApiCallLog("performGetHeadphonesListStatus", url.toString(), req.method());
            call.enqueue(new HeadphoneStatusResponder(this, callLog, authToken, prodAuthID, urlResource));
        }
    }

    /**
     * volatile so a thread that sees a non-null instance also sees its constructed fields.
     */
    private static volatile CloudHeadphoneManager instance;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both constructing it.
     */
    static CloudHeadphoneManager getInstance() {
        if (instance == null) {
            synchronized (CloudHeadphoneManager.class) {
                if (instance == null) {
                    instance = new CloudHeadphoneManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns results.appData.dataStr, or null when appData is absent or a JsonParseException is
     * caught.
     */
    String parseSharedDataSuppDevices(JsonObject jsonObj) {
        String urlJsonBody = null;

        try {
            JsonObject results = jsonObj.getAsJsonObject("results");
            JsonObject appData = results.getAsJsonObject("appData");

            if (appData != null) {
                urlJsonBody = JsonErrorParser.getString(appData, "dataStr");
            }
        } catch (JsonParseException e3) {
            Logger.logError("CloudAPIHeadphoneMgr", "parseSharedDataSuppDevices> JSONException caught when parsing shared app data response from server!");
            e3.printStackTrace();
        }

        return urlJsonBody;
    }

    /**
     * Turns a stored raw JSON string into an object and delegates to parseHeadphonesList.
     */
    ArrayList<SXFIHeadphoneInfo> parseHeadphonesListJson(String urlJsonBody) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObj = jsonParser.parse(urlJsonBody).getAsJsonObject();
        ArrayList<SXFIHeadphoneInfo> outHeadphones = parseHeadphonesList(jsonObj);
        return outHeadphones;
    }

    /**
     * Reads results.appData.updatedAt; returns 0 when a JsonParseException is caught.
     */
    long parseSharedDataUpdatedAt(JsonObject jsonObj) {
        long updatedAt = 0;

        try {
            JsonObject resultsObj = jsonObj.getAsJsonObject("results");
            JsonObject dataStatusObj = resultsObj.getAsJsonObject("appData");
            updatedAt = JsonErrorParser.getLong(dataStatusObj, "updatedAt");
        } catch (JsonParseException e4) {
            Logger.logError("CloudAPIHeadphoneMgr", "parseSharedDataSuppDevicesStatus> JsonParseException caught!");
            e4.printStackTrace();
        }

        return updatedAt;
    }

    /**
     * Full supported-devices fetch; unlike the headphone requests it sends no user token or
     * product id.
     */
    void getSharedDataSuppDevices(String urlPath) {
        Logger.logInfo("CloudAPIHeadphoneMgr", "performGetSharedDataSuppDevices> urlResource: " + urlPath);
        Retrofit retrofit = RetrofitManager.getInstance().getResourceRetrofit(urlPath);
        final HeadphoneApi api = retrofit.create(HeadphoneApi.class);
        Call<JsonObject> call = api.getSupportedDevicesList(ApiConfig.baseUrlOverride);
        Request req = call.request();
        HttpUrl url = req.url();
        ApiCallLog callLog = new ApiCallLog("performGetSharedDataSuppDevices", url.toString(), req.method());
        call.enqueue(new SharedDataResponder(this, callLog));
    }

    /**
     * Status request for the supported-devices table; the responder keeps urlPath.
     */
    void getSharedDataSuppDevicesStatus(String urlPath) {
        Logger.logInfo("CloudAPIHeadphoneMgr", "performGetSharedDataSuppDevicesStatus> urlResource: " + urlPath);
        Retrofit retrofit = RetrofitManager.getInstance().getResourceRetrofit(urlPath);
        final HeadphoneApi api = retrofit.create(HeadphoneApi.class);
        Call<JsonObject> call = api.getSupportedDevices(ApiConfig.baseUrlOverride);
        Request req = call.request();
        HttpUrl url = req.url();
        ApiCallLog callLog = new ApiCallLog("performGetSharedDataSuppDevicesStatus", url.toString(), req.method());
        call.enqueue(new SharedDataStatusResponder(this, callLog, urlPath));
    }

    /**
     * Returns null until init has built the mapping.
     */
    SXFIHeadphoneMapping findHeadphoneMapping(String bleName) {
        if (headphoneMapping != null) {
            return headphoneMapping.findMapping(bleName);
        }

        return null;
    }

    /**
     * Clears only the in-memory state; the stored preferences, headphoneListUpdatedAt and the
     * mapping are kept, so the next queries fall back to the stored cache or the network.
     */
    void clearCache() {
        headphones.clear();
        sharedDataUpdatedAt = 0;
        sharedDataCache = null;
    }

    /**
     * Only the first call builds the mapping; later calls just replace context.
     */
    void init(Context appContext) {
        context = appContext;

        if (headphoneMapping == null) {
            headphoneMapping = new SupportedHeadphoneMapper();

            // See if there is a a cached device list from cloud. If yes, will load from there.
            final SharedPreferences prefs = CacheStore.getPreferences(context);
            String cachedData = prefs.getString("LibSXFI_CachedSharedDataSuppDevices", null);

            if (cachedData != null) {
                headphoneMapping.loadCloudData(context, cachedData);
            } else {
                headphoneMapping.loadBundledData(context);
            }
        }
    }

    /**
     * Results reach the headphone mapping through SharedDataSuppDevicesCallback.
     */
    void querySharedDataSuppDevicesIfNecessary(SXFIUserInfo userInfo) {
        if (sharedDataCache != null && !sharedDataCache.isEmpty()) {
            Logger.logNotice("CloudAPIHeadphoneMgr", "querySharedDataSuppDevicesIfNecessary> queried previously, not necessary");
        } else {
            querySharedDataSuppDevices(userInfo, new SharedDataSuppDevicesCallback(this));
        }
    }

    /**
     * Answers from memory when headphones is non-empty, otherwise follows the same stored-cache
     * and network branches as querySharedDataSuppDevices, using the token, resource URL and
     * product token from userInfo.
     */
    void queryHeadphones(SXFIUserInfo userInfo, HeadphoneListCallback callback) {
        final String authToken = userInfo.getUserToken();
        final String urlResource = userInfo.getURLResource();
        final String prodAuthId = userInfo.getAuthOEMDeviceToken();

        if (headphones == null || headphones.isEmpty()) {
            SharedPreferences prefs = CacheStore.getPreferences(context);
            String cachedData = prefs.getString("LibSXFI_CachedHeadphoneList", null);
            boolean networkConnected = FileUtils.isNetworkConnected(context);
            int statusCode;
            ArrayList<SXFIHeadphoneInfo> outHeadphones;

            if (networkConnected) {
                if (cachedData != null) {
                    headphoneListUpdatedAt = prefs.getLong("LibSXFI_CachedHeadphoneList_LastUpdated", 0);
                    synchronized (headphoneListCallbacks) {
                        headphoneListCallbacks.add(callback);
                    }
                    getHeadphonesListStatus(authToken, prodAuthId, urlResource);
                } else {
                    synchronized (headphoneListCallbacks) {
                        headphoneListCallbacks.add(callback);
                    }
                    getHeadphonesList(authToken, prodAuthId, urlResource);
                }
            } else { // no network connection
                if (cachedData != null) {
                    headphoneListUpdatedAt = prefs.getLong("LibSXFI_CachedHeadphoneList_LastUpdated", 0);
                    // The parsed list is kept in memory, so later calls take the outer else branch
                    // and answer at once.
                    headphones = parseHeadphonesListJson(cachedData);
                    statusCode = 200;
                    outHeadphones = headphones;
                    callback.onHeadphoneListResult(statusCode, authToken, outHeadphones, null, null);
                } else {
                    Logger.logError("CloudAPIHeadphoneMgr", "performQuerySupportedHeadphones> FAIL, no network connection!");
                    statusCode = -1;
                    outHeadphones = null;
                    callback.onHeadphoneListResult(statusCode, authToken, outHeadphones, null, null);
                }
            }
        } else { // previously queried already, just return previously cached list
            callback.onHeadphoneListResult(200, authToken, headphones, null, null);
        }
    }

    /**
     * Chooses the data variant: hcp1 at 44100 Hz gives "44k", hcp1 at 48000 Hz gives "48k", and
     * hcp1 at any other rate or any other type gives "unified". Both product ids are sent: the
     * userInfo token and the prodAuthID argument, which the responder also receives with the
     * target file path.
     */
    void getHeadphoneCompensationData(final String prodAuthID, final String hpID, final String hpType, int samplingRate, String targetFilePath, SXFIUserInfo userInfo, CompensationCallback callback) {
        String query = "unified";

        // Only hcp1 data comes in sampling-rate specific variants.
        if (hpType.equals("hcp1")) {
            if (samplingRate == 44100) {
                query = "44k";
            } else if (samplingRate == 48000) {
                query = "48k";
            }
        }

        final String hpMode = query;
        final String authToken = userInfo.getUserToken();
        final String resourcePath = userInfo.getURLResource();
        final String prodAuthId = userInfo.getAuthOEMDeviceToken();

        Logger.logInfo("CloudAPIHeadphoneMgr", "performGetHeadphoneCompensationData> prodAuthId: " + prodAuthID);
        Logger.logInfo("CloudAPIHeadphoneMgr", "performGetHeadphoneCompensationData> hpId: " + hpID);

        Retrofit retrofit = RetrofitManager.getInstance().getResourceRetrofit(resourcePath);
        final HeadphoneApi api = retrofit.create(HeadphoneApi.class);

        Call<ResponseBody> call = api.downloadHeadphoneData(ApiConfig.baseUrlOverride, authToken, prodAuthId, prodAuthID, hpID, hpType, hpMode);
        Request req = call.request();
        HttpUrl url = req.url();
        ApiCallLog callLog = new ApiCallLog("performGetHeadphoneCompensationData", url.toString(), req.method());
        call.enqueue(new CompensationResponder(this, targetFilePath, prodAuthID, callLog, authToken, hpID, callback));
    }

    /**
     * Linear search by id that skips null entries; returns null when nothing matches, logging only
     * when the list is empty.
     */
    SXFIHeadphoneInfo getHeadphoneInfo(String hpId) {
        if (!headphones.isEmpty()) {
            for (SXFIHeadphoneInfo hp : headphones) {
                if (hp != null && hp.getID() != null && hp.getID().equals(hpId)) {
                    return hp;
                }
            }
        } else {
            Logger.logError("CloudAPIHeadphoneMgr", "getHeadphoneNameBasedOnHpId> supported headphone list is empty, was it queried already?");
        }

        return null;
    }

    HashMap<String, String> getHeadphoneMappingData() {
        // null before init.
        return headphoneMapping != null ? headphoneMapping.getBleNameMap() : null;
    }

    /**
     * Blocks cloning so the singleton cannot be copied.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Returns the list object itself, so clearCache empties the same list a caller holds.
     */
    ArrayList<SXFIHeadphoneInfo> getHeadphones() {
        return headphones;
    }

    boolean hasHeadphones() {
        return !headphones.isEmpty();
    }

    /** Loads the supported-devices table the cloud answers with into the headphone mapping. */
    static class SharedDataSuppDevicesCallback implements SharedDataCallback {
        /**
         * Manager whose headphoneMapping and context the callback uses.
         */
        final CloudHeadphoneManager manager;

        SharedDataSuppDevicesCallback(CloudHeadphoneManager manager) {
            this.manager = manager;
        }

        @Override
        public void onQuerySharedDataSuppDevices(int statusCode, String jsonStr, ApiCallLog callLog, CloudRateLimitErrorDetail rateLimitErrorDetail) {
            Logger.logInfo("CloudAPIHeadphoneMgr", "onQuerySharedDataSuppDevices> status: " + statusCode);
            if (statusCode == 200 && jsonStr != null) {
                manager.headphoneMapping.loadCloudData(manager.context, jsonStr);
            }
        }
    }
}
