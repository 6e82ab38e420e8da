/*
 * Stand-in for the vendor's firmware-update server, where the app reads one JSON description per
 * model (ApplicationUpdateConstant's file names). It listens on 127.0.0.1 only and serves, under
 * /firmware/, the descriptions it was given (putUpdate); any other file is 404. Point the app at it
 * with ApplicationUpdateConstant.IM_SERVER_PATH_FINAL = server.path().
 */
package com.fennolor.stubs.updateserver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class UpdateServer extends Dispatcher {
    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, String> mFiles = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();

    public UpdateServer start() throws IOException {
        mServer.setDispatcher(this);
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void stop() throws IOException {
        mServer.shutdown();
    }

    /** The server path the file names are appended to, with its trailing "/". */
    public String path() {
        return "http://127.0.0.1:" + mServer.getPort() + "/firmware/";
    }

    /** Serves a model's update: {"prodName", "fwVersionNumber", "fwVersionCode", "targetPlatform", "urlSupport"}. */
    public synchronized void putUpdate(String fileName, String prodName, String version, int versionCode,
                                       boolean mac, boolean pc, String urlSupport) {
        mFiles.put(fileName, "{\"prodName\":\"" + prodName + "\",\"fwVersionNumber\":\"" + version
                + "\",\"fwVersionCode\":" + versionCode + ",\"targetPlatform\":["
                + (mac ? "\"mac\"" : "") + (mac && pc ? "," : "") + (pc ? "\"pc\"" : "")
                + "],\"urlSupport\":\"" + urlSupport + "\"}");
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        mRequests.add(request.getMethod() + " " + path);
        String file = path.startsWith("/firmware/") ? mFiles.get(path.substring("/firmware/".length())) : null;
        if (!"GET".equals(request.getMethod()) || file == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(file);
    }
}
