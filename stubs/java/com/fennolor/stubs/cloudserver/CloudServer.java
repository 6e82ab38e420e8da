/*
 * Stand-in for the SXFI cloud (gateway, per-user resource server, QR-login websocket and licence
 * server) that com.fennolor.xfial talks to. It listens on 127.0.0.1 only and serves the endpoints
 * the library calls, from the users, head profiles and headphones it was given, keeping what is
 * PUT. Sign-in is plain: a known e-mail (or phone) with its password gets a fresh token in x-auth.
 * The licence endpoint always refuses. Point the library at baseUrl() through ApiConfig.baseUrl
 * and RetrofitManager.reset().
 */
package com.fennolor.stubs.cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class CloudServer extends Dispatcher {

    /** An account with its head profile cluster (active one and recent list) and measured profiles. */
    public static class User {
        final String email;
        String password;
        String activeId;
        long activeDate;
        JsonArray recent = new JsonArray();
        final JsonArray personal = new JsonArray();

        User(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    private static class Blob {
        final byte[] data;
        final String contentKey;

        Blob(byte[] data, String contentKey) {
            this.data = data;
            this.contentKey = contentKey;
        }
    }

    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, Long> mClusterUpdatedAt = new HashMap<>();
    private final Map<String, Blob> mHeadProfiles = new HashMap<>();
    private final JsonArray mHeadphones = new JsonArray();
    private long mHeadphonesUpdated;
    private String mQrUser;
    private final List<String> mRequests = new ArrayList<>();

    public CloudServer start() throws IOException {
        mServer.setDispatcher(this);
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void stop() throws IOException {
        mServer.shutdown();
    }

    /** The gateway and resource URL, without a trailing "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getPort() + "/v1";
    }

    public synchronized User addUser(String email, String password) {
        User user = new User(email, password);
        mUsers.put(email, user);
        return user;
    }

    public synchronized void setActiveHeadProfile(User user, String id, long date) {
        user.activeId = id;
        user.activeDate = date;
    }

    public synchronized void addRecentHeadProfile(User user, String id, String desc, long date) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("desc", desc);
        o.addProperty("date", date);
        user.recent.add(o);
    }

    public synchronized void addMeasuredHeadProfile(User user, String id, String desc, long createdAt, long mrrVer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("desc", desc);
        o.addProperty("createdAt", createdAt);
        o.addProperty("mrrVer", mrrVer);
        user.personal.add(o);
    }

    /** The master head profile file served for id, and when it was last updated. */
    public synchronized void putHeadProfileFile(String id, long updatedAt, byte[] data, String contentKey) {
        mHeadProfiles.put(id, new Blob(data, contentKey));
        mClusterUpdatedAt.put(id, updatedAt);
    }

    /**
     * An RR file of master head profile masterId (put first), served under its own id; the master
     * file lists it in the plain form of this stand-in: "id,label,channel type,sample rate".
     */
    public synchronized void addRRFile(String masterId, String id, String label, String channelType, int sampleRate,
                                       byte[] data, String contentKey) {
        mHeadProfiles.put(id, new Blob(data, contentKey));
        Blob master = mHeadProfiles.get(masterId);
        Buffer listed = new Buffer().write(master.data).writeUtf8(id + "," + label + "," + channelType + "," + sampleRate + "\n");
        mHeadProfiles.put(masterId, new Blob(listed.readByteArray(), master.contentKey));
    }

    public synchronized void addHeadphone(String hpId, String name, String maker, long updatedAt) {
        JsonObject o = new JsonObject();
        o.addProperty("hpId", hpId);
        o.addProperty("name", name);
        o.addProperty("maker", maker);
        o.addProperty("type", "headphone");
        o.addProperty("certStat", "");
        o.addProperty("certified", true);
        o.addProperty("updatedAt", updatedAt);
        JsonObject comp = new JsonObject();
        comp.add("eqGain", new JsonArray());
        comp.add("eqGainEx", new JsonArray());
        comp.add("hcp1", new JsonArray());
        comp.add("hcp3", new JsonArray());
        o.add("compensation", comp);
        mHeadphones.add(o);
        mHeadphonesUpdated = Math.max(mHeadphonesUpdated, updatedAt);
    }

    /** The user a QR login signs in; with none the websocket closes without a token. */
    public synchronized void setQrLoginUser(String email) {
        mQrUser = email;
    }

    /** Every token given so far stops being valid (the server answers 401). */
    public synchronized void expireTokens() {
        mTokens.clear();
    }

    public synchronized User getUser(String email) {
        return mUsers.get(email);
    }

    /** "METHOD /path?query" of each request served, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    public synchronized String activeHeadProfileId(String email) {
        User user = mUsers.get(email);
        return user != null ? user.activeId : null;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().replaceFirst("^/v1/", "");
        String method = request.getMethod();
        mRequests.add(method + " " + url.encodedPath() + (url.encodedQuery() != null ? "?" + url.encodedQuery() : ""));

        if (path.equals("users/login") && method.equals("POST")) {
            return login(request);
        }
        if (path.equals("urls/base")) {
            JsonObject urls = new JsonObject();
            urls.addProperty("qrlogin", "ws://127.0.0.1:" + mServer.getPort() + "/v1/qrlogin");
            urls.addProperty("analytics", baseUrl() + "/analytics");
            return results("urls", urls);
        }
        if (path.equals("qrlogin")) {
            return new MockResponse().withWebSocketUpgrade(new QrLoginSocket());
        }
        if (path.equals("licenses")) {
            return error(403, "LicenseRefused");
        }
        if (path.equals("appdata/SXFIAPP_SUPPORTED_DEVICES")) {
            JsonObject appData = new JsonObject();
            appData.addProperty("updatedAt", 0);
            return results("appData", appData);
        }

        User user = mTokens.get(request.getHeader("x-auth"));
        if (user == null) {
            return error(401, "InvalidOauthToken");
        }
        if (path.equals("urls/me/base")) {
            JsonObject urls = new JsonObject();
            urls.addProperty("resource", baseUrl());
            return results("urls", urls);
        }
        if (path.equals("users/me")) {
            if (method.equals("DELETE")) {
                mUsers.remove(user.email);
                mTokens.values().removeIf(u -> u == user);
                return new MockResponse();
            }
            return new MockResponse().setBody(userJson(user).toString());
        }
        if (path.equals("users/me/token") && method.equals("DELETE")) {
            mTokens.remove(request.getHeader("x-auth"));
            return new MockResponse();
        }
        if (path.equals("users/me/password") && method.equals("PUT")) {
            JsonObject body = body(request);
            if (!user.password.equals(body.get("password").getAsString())) {
                return error(400, "InvalidPassword");
            }
            user.password = body.get("newPassword").getAsString();
            return new MockResponse();
        }
        if (path.equals("users/verifyEmail") && method.equals("POST")) {
            return new MockResponse();
        }
        if (path.equals("users/me/headprofilecluster") && method.equals("PUT")) {
            JsonObject body = body(request);
            user.activeId = body.get("id").getAsString();
            user.activeDate = body.get("date").getAsLong();
            if (body.has("recent")) {
                user.recent = body.getAsJsonArray("recent");
            }
            return results("headProfileCluster", cluster(user));
        }
        if (path.equals("users/me/personalheadprofilecluster")) {
            JsonObject results = new JsonObject();
            results.add("headProfileClusters", user.personal);
            return results(results);
        }
        if (path.equals("headprofileclusters/updatedat")) {
            JsonArray list = new JsonArray();
            String ids = url.queryParameter("ids");
            for (String id : ids != null ? ids.split(",") : new String[0]) {
                Long updatedAt = mClusterUpdatedAt.get(id);
                if (updatedAt != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id);
                    o.addProperty("rrGen", "1");
                    o.addProperty("updatedAt", updatedAt);
                    list.add(o);
                }
            }
            JsonObject results = new JsonObject();
            results.add("headprofileclusters", list);
            return results(results);
        }
        if (path.equals("headprofileclusters")) {
            JsonObject results = new JsonObject();
            results.add("headprofileclusters", new JsonArray());
            return results(results);
        }
        if (path.startsWith("headprofileclusters/rr/")) {
            return blob(mHeadProfiles.get(path.substring("headprofileclusters/rr/".length())));
        }
        if (path.equals("headphones/status")) {
            return results("status", status());
        }
        if (path.equals("headphones")) {
            JsonObject results = new JsonObject();
            results.add("headphones", mHeadphones);
            results.add("status", status());
            return results(results);
        }
        return error(404, "NotFoundError");
    }

    private MockResponse login(RecordedRequest request) {
        JsonObject body = body(request);
        String id = body.has("email") ? body.get("email").getAsString() : body.get("phone").getAsString();
        User user = mUsers.get(id);
        if (user == null) {
            return error(400, "UserNotFound");
        }
        if (!user.password.equals(body.get("password").getAsString())) {
            return new MockResponse().setResponseCode(400);
        }
        return new MockResponse().addHeader("x-auth", newToken(user));
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user);
        return token;
    }

    private JsonObject status() {
        JsonObject status = new JsonObject();
        status.addProperty("lastUpdated", mHeadphonesUpdated);
        return status;
    }

    private static JsonObject cluster(User user) {
        JsonObject cluster = new JsonObject();
        cluster.addProperty("id", user.activeId);
        cluster.addProperty("date", user.activeDate);
        cluster.add("recent", user.recent);
        return cluster;
    }

    private static JsonObject userJson(User user) {
        JsonObject results = new JsonObject();
        results.addProperty("email", user.email);
        results.addProperty("verified", true);
        results.add("products", new JsonArray());
        if (user.activeId != null) {
            results.add("headProfileCluster", cluster(user));
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root;
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static MockResponse blob(Blob blob) {
        if (blob == null) {
            return error(404, "NotFoundError");
        }
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(blob.data));
        if (blob.contentKey != null) {
            response.setHeader("x-content-key", blob.contentKey);
        }
        return response;
    }

    private static MockResponse results(String name, JsonObject value) {
        JsonObject results = new JsonObject();
        results.add(name, value);
        return results(results);
    }

    private static MockResponse results(JsonObject results) {
        JsonObject root = new JsonObject();
        root.add("results", results);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(root.toString());
    }

    private static MockResponse error(int code, String errorCode) {
        JsonObject error = new JsonObject();
        error.addProperty("code", errorCode);
        JsonObject root = new JsonObject();
        root.add("error", error);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(root.toString());
    }

    /** Sends the QR code's data, then the token of the QR-login user, then closes (1001). */
    private class QrLoginSocket extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            JsonObject qr = new JsonObject();
            qr.addProperty("qrLogin", UUID.randomUUID().toString());
            webSocket.send(qr.toString());
            String token = null;
            synchronized (CloudServer.this) {
                User user = mQrUser != null ? mUsers.get(mQrUser) : null;
                if (user != null) {
                    token = newToken(user);
                }
            }
            if (token == null) {
                webSocket.close(1000, null);
                return;
            }
            JsonObject auth = new JsonObject();
            auth.addProperty("x-auth", token);
            webSocket.send(auth.toString());
            webSocket.close(1001, null);
        }
    }
}
