/*
 * Talks to the cloud account service for one signed-in user: it sends login, logout, user-data,
 * password, verification-mail, head-profile and delete-account requests through Retrofit, and
 * parses JSON replies into UserData and HeadProfileCluster objects. Each request method builds a
 * JSON body where needed, records the request's URL and method in an ApiCallLog, and enqueues the
 * call with a callback object that is given this manager and that log. One shared instance comes
 * from getInstance; it also holds the QR-login WebSocket, which openWebSocket creates and
 * closeWebSocket closes by name. The fetchingUserData and fetchingPersonalList flags stop a second
 * fetch of the same kind from starting while they are set.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.os.Handler;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.JsonErrorParser;
import com.fennolor.xfial.api.RetrofitManager;
import com.fennolor.xfial.api.UserApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import retrofit2.Call;
import retrofit2.Retrofit;

class CloudAPIUserManager {
    /**
     * Flat result of parseUserData; userId holds whichever of email, phone or displayId was found
     * first, and usingDisplayId tells which case applied.
     */
    static class UserData {
        String userId;
        boolean verified;
        String firstName;
        String lastName;
        String country;
        boolean promoConsent;
        List<SXFIUserInfo.Product> products;
        String activateStatus;
        long activateExpiry;
        HeadProfileCluster headProfileCluster;
        boolean usingDisplayId;
    }

    /**
     * The user's current head profile plus up to 10 recent ones, as read by
     * parseHeadProfileCluster.
     */
    static class HeadProfileCluster {
        SXFIHeadProfileInfo head;
        List<SXFIHeadProfileInfo> recentList;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, normally
     * the thread that first calls getInstance, and throws if that thread has no Looper.
     */
    Handler handler = new Handler();
    /**
     * Reads the "results" object of a user reply; returns null only when Gson throws
     * JsonParseException, and missing optional parts fall back to defaults instead.
     */
    UserData parseUserData(JsonObject jsonResponse){
        try {
            JsonObject resultsObject = jsonResponse.getAsJsonObject("results");
            String userId = JsonErrorParser.getString(resultsObject, "email");
            boolean isUsingDisplayId = false;

            // Falls back from email to phone to displayId; for example a reply with empty email
            // and phone "123" gives userId "123" with usingDisplayId false.
            if((userId == null) || userId.isEmpty())
                userId = JsonErrorParser.getString(resultsObject,"phone");
            // usingDisplayId becomes true whenever both email and phone are null or empty, even if
            // displayId is missing as well.
            if((userId == null) || userId.isEmpty()){
                userId = JsonErrorParser.getString(resultsObject,"displayId");
                isUsingDisplayId = true;
            }

            boolean isVerified = JsonErrorParser.getBoolean(resultsObject,"verified");
            String firstName = JsonErrorParser.getString(resultsObject,"firstName");
            String lastName = JsonErrorParser.getString(resultsObject,"lastName");
            String country = JsonErrorParser.getString(resultsObject,"country");

            // Gson's getAsJsonObject returns null for an absent member, so a reply without
            // "consent" leaves promoConsent false.
            boolean promoConsent = false;
            JsonObject consentObject = resultsObject.getAsJsonObject("consent");
            if(consentObject != null) {
                promoConsent = JsonErrorParser.getBoolean(consentObject, "promo");
            }

            // Always a list, never null; an absent "products" array just logs an error and leaves
            // it empty.
            List<SXFIUserInfo.Product> productList = new ArrayList<>();
            JsonArray productArray = resultsObject.getAsJsonArray("products");
            if(productArray != null) {
                for (int i = 0; i < productArray.size(); i++) {
                    String name = JsonErrorParser.getString(productArray.get(i).getAsJsonObject(), "name");
                    String code = JsonErrorParser.getString(productArray.get(i).getAsJsonObject(), "code");
                    String id = JsonErrorParser.getString(productArray.get(i).getAsJsonObject(), "id");
                    productList.add(new SXFIUserInfo.Product(name, code, id));
                }
            }
            else
                Logger.logError("CloudAPIUserMgr","parseUserData> empty products");

            // Defaults used when the reply has no "activate" object: status "no" and expiry 0.
            String activateStatus = "no";
            long activateExpiry = 0;

            JsonObject activateObject = resultsObject.getAsJsonObject("activate");
            if(activateObject != null) {
                activateStatus = JsonErrorParser.getString(activateObject, "status");
                activateExpiry = JsonErrorParser.getLong(activateObject, "expiry");
            }

            // This should retrieve the active HPC if there is associated HPCs with the user.
            HeadProfileCluster headProfileCluster = parseHeadProfileCluster(jsonResponse);

            Logger.logInfo("CloudAPIUserMgr","parseUserData> userid: "  + userId);
            Logger.logInfo("CloudAPIUserMgr","parseUserData> isVerified: "  + isVerified);
            Logger.logInfo("CloudAPIUserMgr","parseUserData> firstName: "  + firstName);
            Logger.logInfo("CloudAPIUserMgr","parseUserData> lastName: "  + lastName);
            Logger.logInfo("CloudAPIUserMgr","parseUserData> country: "  + country);
            Logger.logInfo("CloudAPIUserMgr","parseUserData> consent: "  + promoConsent);
            Logger.logInfo("CloudAPIUserMgr","parseUserData> activateStatus: "  + activateStatus);
            Logger.logInfo("CloudAPIUserMgr","parseUserData> isUsingDisplayId: "  + isUsingDisplayId);

            UserData userData = new UserData();
            userData.userId = userId;
            userData.verified = isVerified;
            userData.firstName = firstName;
            userData.lastName = lastName;
            userData.country = country;
            userData.promoConsent = promoConsent;
            userData.products = productList;
            userData.activateStatus = activateStatus;
            userData.activateExpiry = activateExpiry;
            userData.headProfileCluster = headProfileCluster;
            userData.usingDisplayId = isUsingDisplayId;
            return userData;
        }
        catch (JsonParseException e) {
            Logger.logError("CloudAPIUserMgr","parseUserData> JsonParseException caught!");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronized sets let listeners be added and removed from any thread; the register and
     * unregister methods also lock the set so the check and the change happen together.
     */
    final Set<UserStatusListener> userStatusListeners = Collections.synchronizedSet(new HashSet<>());
    interface UserStatusListener {
        void onUserDataReceived(int statusCode, String accessToken, UserData userData, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail);
        void onStringQueryResult(int statusCode, String results, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail);
        void onStringPairQueryResult(int statusCode, String result1, String result2, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail);
        void onHeadProfileListReceived(int statusCode, String userId, List<SXFIHeadProfileInfo> headProfileList, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail);
        void onNoResultQueryError(int statusCode, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail);
        void onQueryError(int statusCode, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail);
    }

    /**
     * Gives no method bodies, so a subclass still has to implement every UserStatusListener
     * method.
     */
    static abstract class UserStatusAdapter implements UserStatusListener {
    }

    final Set<HeadProfileStatusListener> headProfileStatusListeners = Collections.synchronizedSet(new HashSet<>());
    interface HeadProfileStatusListener {
        void onHeadProfileStatusChanged(int statusCode, HeadProfileCluster headProfileCluster, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail);
    }

    static abstract class HeadProfileStatusAdapter implements HeadProfileStatusListener {
    }

    final Set<LoginStatusListener> loginStatusListeners = Collections.synchronizedSet(new HashSet<>());
    interface LoginStatusListener {
        void onLoginStatusChanged(int statusCode, String accessToken, String userId, String idType, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail);
    }

    /**
     * Unlike the other adapters, this one supplies an empty body, so a subclass can override
     * onLoginStatusChanged only when it needs to.
     */
    static abstract class LoginStatusAdapter implements LoginStatusListener {
        @Override
        public void onLoginStatusChanged(int statusCode, String accessToken, String userId, String idType, ApiCallLog logInfo, CloudRateLimitErrorDetail rateLimitErrorDetail) {
        }
    }
    private final Set<Object> unusedObjectSet = Collections.synchronizedSet(new HashSet<>());
    private final Set<SessionListener> unusedSessionListenerSet = Collections.synchronizedSet(new HashSet<>());

    public interface QRLoginListener {
        void onQRLoginStarted();
        void onQRLoginClosed();
        void onQRLoginTokenReceived(String authToken);
        void onQRLoginDataReceived(String qrData);
    }
    final Set<QRLoginListener> qrLoginListeners = Collections.synchronizedSet(new HashSet<>());

    public interface SessionListener{}
    public interface QRLoginAnalyticsListener{}

    private final Set<QRLoginAnalyticsListener> unusedAnalyticsListenerSet = Collections.synchronizedSet(new HashSet<>());
    private final Set<Object> spareObjectSet = Collections.synchronizedSet(new HashSet<>());
    private final Set<Object> extraObjectSet = Collections.synchronizedSet(new HashSet<>());
    // Do not instantiate instance from outside
    private CloudAPIUserManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    private JsonObject buildEmailBody(String user){
        JsonObject body = new JsonObject();
        body.addProperty("email",user);
        return body;
    }

    /**
     * type must not be null; "email" in any letter case, such as "EMAIL", sends the user under
     * "email", and any other value sends it under "phone".
     */
    private JsonObject buildLoginBody(String user, String password, String type){
        JsonObject body = new JsonObject();
        if(type.equalsIgnoreCase("email"))
            body.addProperty("email",user);
        else
            body.addProperty("phone",user);
        body.addProperty("password",password);
        return body;
    }

    private JsonObject buildPasswordBody(String oldPassword, String newPassword){
        JsonObject body = new JsonObject();
        body.addProperty("password",oldPassword);
        body.addProperty("newPassword",newPassword);
        return body;
    }

    /**
     * The "recent" array is added only for a non-empty list, and each entry's "desc" is left out
     * when its description is null.
     */
    private JsonObject buildHeadProfileBody(String hpcid, long date, List<SXFIHeadProfileInfo> recentList){
        JsonObject body = new JsonObject();
        body.addProperty("id",hpcid);
        body.addProperty("date", date);
        if(recentList != null && !recentList.isEmpty()){
            JsonArray recent = new JsonArray();
            for (SXFIHeadProfileInfo aRecentList : recentList) {
                JsonObject recentObject = new JsonObject();
                recentObject.addProperty("id", aRecentList.getID());
                recentObject.addProperty("date", aRecentList.getDate());
                if (aRecentList.getDescription() != null)
                    recentObject.addProperty("desc", aRecentList.getDescription());
                recent.add(recentObject);
            }
            body.add("recent", recent);
        }
        return body;
    }

    /**
     * Returns null when the reply has no "headProfileCluster" object or Gson throws
     * JsonParseException; otherwise head is built from its id and date with no description.
     */
    HeadProfileCluster parseHeadProfileCluster(JsonObject jsonResponse) {
        try {
            JsonObject resultsObject = jsonResponse.getAsJsonObject("results");
            JsonObject headProfileClusterObj = resultsObject.getAsJsonObject("headProfileCluster");
            if(headProfileClusterObj != null) {
                String headProfileClusterID = JsonErrorParser.getString(headProfileClusterObj, "id");
                long date = JsonErrorParser.getLong(headProfileClusterObj, "date");
                SXFIHeadProfileInfo headProfile = new SXFIHeadProfileInfo(headProfileClusterID, null, date);

                List<SXFIHeadProfileInfo> recentList = new ArrayList<>();
                JsonArray recentHeadProfileClusterArray = headProfileClusterObj.getAsJsonArray("recent");
                // Maximum of 10 recent profiles
                for (int i = 0; recentHeadProfileClusterArray != null && i < recentHeadProfileClusterArray.size(); i++){
                    // Entries past the tenth are ignored, so a 15-entry "recent" array yields a
                    // list of 10.
                    if(i == 10) break;
                    String id = JsonErrorParser.getString(recentHeadProfileClusterArray.get(i).getAsJsonObject(), "id");
                    String desc =  JsonErrorParser.getString(recentHeadProfileClusterArray.get(i).getAsJsonObject(), "desc");
                    date = JsonErrorParser.getLong(recentHeadProfileClusterArray.get(i).getAsJsonObject(), "date");
                    SXFIHeadProfileInfo info = new SXFIHeadProfileInfo(id, desc, date);
                    recentList.add(info);

                    // Prefer the matching recent entry for the head profile
                    if(info.equals(headProfile)) headProfile = info;
                }

                HeadProfileCluster headProfileCluster = new HeadProfileCluster();
                headProfileCluster.head = headProfile;
                headProfileCluster.recentList = recentList;
                return headProfileCluster;
            }
        }
        catch (JsonParseException e){
            Logger.logError("CloudAPIUserMgr","parseUserHeadProfileCluster> JsonParseException caught!");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Orders the user's head profile clusters: all version 1 entries first in reply order, then
     * version 0 entries whose description no version 1 entry already has; entries with any other
     * version are left out. Example: A("x", v1), B("x", v0), C("y", v0) gives [A, C]. On a parse
     * error the entries gathered so far are returned.
     */
    List<SXFIHeadProfileInfo> parsePersonalHPCList(JsonObject jsonResponse) {
        List<SXFIHeadProfileInfo> tempList = new ArrayList<>();
        List<SXFIHeadProfileInfo> sortedList = new ArrayList<>();
        List<String> orderedMRRDescList = new ArrayList<>();

        try {
            JsonObject resultsObject = jsonResponse.getAsJsonObject("results");
            JsonArray followersArray = resultsObject.getAsJsonArray("headProfileClusters");
            if(followersArray != null) {
                for (int i=0; i < followersArray.size(); i++) {
                    String hpcId = JsonErrorParser.getString(followersArray.get(i).getAsJsonObject(), "id");
                    String description =  JsonErrorParser.getString(followersArray.get(i).getAsJsonObject(), "desc");
                    long createdAt = JsonErrorParser.getLong(followersArray.get(i).getAsJsonObject(), "createdAt");
                    long MRRver = JsonErrorParser.getLong(followersArray.get(i).getAsJsonObject(), "mrrVer");

                    SXFIHeadProfileInfo info = new SXFIHeadProfileInfo(hpcId, description, createdAt, 0L, "1", MRRver);
                    tempList.add(info);       // every parsed head profile cluster

                    if(MRRver == 1) {
                        sortedList.add(info);       // MRR version 1 entries come first
                        if (!orderedMRRDescList.contains(description)) {    // remember descriptions already taken
                            orderedMRRDescList.add(description);
                        }
                    }
                }

                long loopTillThis = 0;
                // loopTillThis starts at 0 and drops to -1 after one pass, so this loop runs
                // exactly once and handles only version 0 entries.
                while (loopTillThis > -1) {     // lower MRR versions, down to 0

                    // Descriptions added in this pass are merged only after it ends, so two
                    // version 0 entries sharing a new description, say both "y", are both kept.
                    List<String> tempDescList4ValidatingLaterOn = new ArrayList<>();

                    for(SXFIHeadProfileInfo hpc : tempList) {
                        /* only add entries whose description has not been taken at a higher MRR version */
                        if((hpc.getMRRVer() == loopTillThis) && (!orderedMRRDescList.contains(hpc.getDescription()))) {
                            sortedList.add(hpc);
                            if (!tempDescList4ValidatingLaterOn.contains(hpc.getDescription())) {
                                tempDescList4ValidatingLaterOn.add(hpc.getDescription());
                            }
                        }
                    }

                    orderedMRRDescList.addAll(tempDescList4ValidatingLaterOn);
                    loopTillThis--;
                }
            }
        }
        catch (JsonParseException e) {
            Logger.logError("CloudAPIUserMgr","parseUserPersonalHPCList> JsonParseException caught!");
            e.printStackTrace();
        }

        return sortedList;
    }

    /**
     * volatile makes the instance written inside the lock visible to the unlocked first check in
     * getInstance.
     */
    private volatile static CloudAPIUserManager instance;

    private WebSocket webSocket;
    private Context context;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads that both saw null from each creating one.
     */
    static CloudAPIUserManager getInstance() {
        if (instance == null) {
            synchronized (CloudAPIUserManager.class) {
                if (instance == null) {
                    instance = new CloudAPIUserManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private void closeWebSocket(String webSocketName) {
        // Only the QR-login name is handled; 1001 is the WebSocket "going away" close code, and
        // the latest socket opened is the one closed.
        if (webSocketName.equals("WebSocketQRGenLogin")) {
            if (webSocket != null) webSocket.close(1001, null);
        }
    }

    void closeQRCodeLoginWebSocket() {
        Logger.logInfo("CloudAPIUserMgr","closeQRCodeGeneratorLoginWebSocket> ");
        closeWebSocket("WebSocketQRGenLogin");
    }

    void openQRCodeLoginWebSocket(String urlEndPoint) {
        Logger.logInfo("CloudAPIUserMgr","openQRCodeGeneratorLoginWebSocket> endpoint: " + urlEndPoint);
        openWebSocket(urlEndPoint);
    }

    /**
     * Builds a new OkHttpClient for each call and stores the resulting socket in webSocket,
     * replacing any earlier reference; OkHttp connects in the background and reports events to the
     * QrLoginSocketListener, which wraps a forwarder given this manager and the endpoint.
     */
    final void openWebSocket(String urlEndPoint){
        Logger.logInfo("CloudAPIUserMgr","openWebSocket>");
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url(urlEndPoint);
        // The x-appid header is sent only when ApiConfig.baseUrlOverride is set.
        if (ApiConfig.baseUrlOverride != null) requestBuilder.addHeader("x-appid", ApiConfig.baseUrlOverride);
        Request request = requestBuilder.build();
        WebSocketListener webSocketListener = new QrLoginSocketListener(new WebSocketEventForwarder(this, urlEndPoint));
        webSocket = okHttpClient.newWebSocket(request, webSocketListener);
    }

    int requestCounter = 0;
    boolean fetchingUserData = false;
    boolean fetchingPersonalList = false;
    private boolean unusedFlag = false;
    private boolean spareFlag = false;
    private boolean extraFlag = false;
    private boolean reserveFlag = false;


    void setContext(Context context) {
        this.context = context;
    }
    /**
     * Login goes through the auth Retrofit, while the other requests use a resource Retrofit
     * chosen by the gateway URL; the callback receives the userId with the log.
     */
    void login(String userId, String password, String idType) {
        Logger.logInfo("CloudAPIUserMgr","performLogin> userid: " + userId);
        Logger.logInfo("CloudAPIUserMgr","performLogin> idType: " + idType);

        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getAuthRetrofit();
        UserApi api = retrofit.create(UserApi.class);
        JsonObject body = buildLoginBody(userId, password, idType);
        Call<Void> call = api.loginUser(ApiConfig.baseUrlOverride, body);
        Request request = call.request();
        ApiCallLog apiCallLog = new ApiCallLog("performLogin", request.url().toString(), request.method());
        call.enqueue(new AuthTokenCallback(this, apiCallLog, userId));
    }

    void logout(String userId, String accessToken, String urlGateway) {
        Logger.logInfo("CloudAPIUserMgr","performLogout> userId: " + userId);
        Logger.logInfo("CloudAPIUserMgr","performLogout> urlResource: " + urlGateway);

        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getResourceRetrofit(urlGateway);
        UserApi api = retrofit.create(UserApi.class);
        Call<Void> call = api.logoutUser(ApiConfig.baseUrlOverride, accessToken);
        Request request = call.request();
        ApiCallLog apiCallLog = new ApiCallLog("performLogout", request.url().toString(), request.method());
        call.enqueue(new UserPairCallback(this, apiCallLog, userId, accessToken));
    }

    void getUserData(String accessToken, String urlGateway) {
        // While the flag is set, further calls just log and return, so only one user-data request
        // is pending at a time.
        if(fetchingUserData){
            Logger.logInfo("CloudAPIUserMgr","performGetUserData> we are in the middle of doing the same query, just wait...");
            return;
        }

        Logger.logInfo("CloudAPIUserMgr","performGetUserData> urlResource: " + urlGateway);
        fetchingUserData = true;
        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getResourceRetrofit(urlGateway);
        UserApi api = retrofit.create(UserApi.class);
        Call<JsonObject> call = api.getUser(ApiConfig.baseUrlOverride, accessToken);
        Request request = call.request();
        ApiCallLog apiCallLog = new ApiCallLog("performGetUserData", request.url().toString(), request.method());
        call.enqueue(new UserDataCallback(this, apiCallLog, accessToken));
    }

    void changePassword(String accessToken, String oldPassword, String newPassword, String urlGateway) {
        Logger.logInfo("CloudAPIUserMgr","performChangePassword> urlResource: " + urlGateway);

        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getResourceRetrofit(urlGateway);
        UserApi api = retrofit.create(UserApi.class);
        JsonObject body = buildPasswordBody(oldPassword, newPassword);
        Call<Void> call = api.changePassword(ApiConfig.baseUrlOverride, accessToken, body);
        Request request = call.request();
        ApiCallLog apiCallLog = new ApiCallLog("performChangePassword", request.url().toString(), request.method());
        call.enqueue(new UserStatusCallback(this, apiCallLog));
    }

    void sendEmailVerificationMail(String accessToken, String userId, String urlGateway) {
        Logger.logInfo("CloudAPIUserMgr","performEmailVerificationMailerReq> userId: " + userId);
        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getResourceRetrofit(urlGateway);
        UserApi api = retrofit.create(UserApi.class);
        JsonObject body = buildEmailBody(userId);
        Call<Void> call = api.verifyEmail(ApiConfig.baseUrlOverride, accessToken, body);
        Request request = call.request();
        ApiCallLog apiCallLog = new ApiCallLog("performEmailVerificationMailerReq", request.url().toString(), request.method());
        call.enqueue(new UserVoidCallback(this, apiCallLog, userId));
    }

    void setUserHeadProfileClusterID(String accessToken, SXFIHeadProfileInfo headProfile, List<SXFIHeadProfileInfo> recentList, String urlGateway) {
        String id = headProfile.getID();
        long date = headProfile.getDate();

        Logger.logInfo("CloudAPIUserMgr","performSetUserHeadProfileClusterID> hpcId: " + id);
        Logger.logInfo("CloudAPIUserMgr","performSetUserHeadProfileClusterID> date: " + date);
        Logger.logInfo("CloudAPIUserMgr","performSetUserHeadProfileClusterID> urlResource: " + urlGateway);

        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getResourceRetrofit(urlGateway);
        UserApi api = retrofit.create(UserApi.class);
        JsonObject body = buildHeadProfileBody(id, date, recentList);
        Call<JsonObject> call = api.updateHeadProfileCluster(ApiConfig.baseUrlOverride, accessToken, body);

        String requestType = "performSetUserHeadProfileClusterID";
        // The "WithRecent" label is used for any non-null list, even an empty one whose body
        // carries no "recent" array.
        if(recentList != null)
            requestType = "performSetUserHeadProfileClusterIDWithRecent";

        Request request = call.request();
        ApiCallLog apiCallLog = new ApiCallLog(requestType, request.url().toString(), request.method());
        call.enqueue(new UserSessionCallback(this, apiCallLog));
    }

    void deleteAccount(String accessToken, String urlGateway) {
        Logger.logInfo("CloudAPIUserMgr","performDeleteAccount> urlResource: " + urlGateway);

        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getResourceRetrofit(urlGateway);
        UserApi api = retrofit.create(UserApi.class);
        Call<Void> call = api.deleteUser(ApiConfig.baseUrlOverride, accessToken);
        Request request = call.request();
        ApiCallLog apiCallLog = new ApiCallLog("performDeleteAccount", request.url().toString(), request.method());
        call.enqueue(new UserEventCallback(this, apiCallLog));
    }

    /**
     * The contains check only serves the duplicate log message, since a HashSet would ignore a
     * second add anyway.
     */
    void registerQRCodeLoginListener(QRLoginListener qrLoginListener) {
        synchronized (qrLoginListeners) {
            if (!qrLoginListeners.contains(qrLoginListener))
                qrLoginListeners.add(qrLoginListener);
            else
                Logger.logError("CloudAPIUserMgr","registerQRCodeGeneratorLoginListener> client is already registered before.");
        }
    }

    void registerLoginStatusListener(LoginStatusListener loginStatusListener) {
        synchronized (loginStatusListeners) {
            if (!loginStatusListeners.contains(loginStatusListener))
                loginStatusListeners.add(loginStatusListener);
            else
                Logger.logError("CloudAPIUserMgr","register3rdPartyUserStatusListener> client is already registered before.");
        }
    }

    void getUserPersonalList(String accessToken, String urlResource) {
        // Same guard as getUserData, but for the personal head profile cluster list request.
        if(fetchingPersonalList){
            Logger.logInfo("CloudAPIUserMgr","performGetUserPersonalList> we are in the middle of doing the same query, just wait...");
            return;
        }

        Logger.logInfo("CloudAPIUserMgr","performGetUserPersonalList> urlResource: " + urlResource);
        fetchingPersonalList = true;
        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getResourceRetrofit(urlResource);
        UserApi api = retrofit.create(UserApi.class);
        Call<JsonObject> call = api.getPersonalHeadProfileCluster(ApiConfig.baseUrlOverride, accessToken, 1L);
        Request request = call.request();
        ApiCallLog apiCallLog = new ApiCallLog("performGetUserPersonalList", request.url().toString(), request.method());
        call.enqueue(new UserProfileCallback(this, apiCallLog, accessToken));
    }

    void registerHeadProfileStatusListener(HeadProfileStatusListener headProfileStatusListener) {
        synchronized (headProfileStatusListeners) {
            if (!headProfileStatusListeners.contains(headProfileStatusListener))
                headProfileStatusListeners.add(headProfileStatusListener);
            else
                Logger.logError("CloudAPIUserMgr","register3rdPartyUserStatusListener> client is already registered before.");
        }
    }

    /**
     * A listener that is not in the set only causes an error log; the set stays unchanged.
     */
    void unregisterQRCodeLoginListener(QRLoginListener qrLoginListener) {
        synchronized (qrLoginListeners) {
            if (!qrLoginListeners.contains(qrLoginListener))
                Logger.logError("CloudAPIUserMgr","unregisterQRCodeGeneratorLoginListener> client is already registered before.");
            else
                qrLoginListeners.remove(qrLoginListener);
        }
    }

    void unregisterLoginStatusListener(LoginStatusListener loginStatusListener) {
        synchronized (loginStatusListeners) {
            if (!loginStatusListeners.contains(loginStatusListener))
                Logger.logError("CloudAPIUserMgr", "unregisterUserLoginStatusListener> client is already registered before.");
            else
                loginStatusListeners.remove(loginStatusListener);
        }
    }

    void unregisterHeadProfileStatusListener(HeadProfileStatusListener headProfileStatusListener) {
        synchronized (headProfileStatusListeners) {
            if (!headProfileStatusListeners.contains(headProfileStatusListener))
                Logger.logError("CloudAPIUserMgr","unregisterUserHeadProfileStatusListener> client is already registered before.");
            else
                headProfileStatusListeners.remove(headProfileStatusListener);
        }
    }

    void registerUserStatusListener(UserStatusListener userListener) {
        synchronized (userStatusListeners) {
            if (!userStatusListeners.contains(userListener))
                userStatusListeners.add(userListener);
            else
                Logger.logError("CloudAPIUserMgr","registerUserStatusListener> client is already registered before.");
        }
    }

}
