/*
 * Stand-in for the SXFI companion app, another program on the phone, which signs the user in for
 * this app. It answers the app's sign-in intent (ACTION_LOGIN): it signs in at the SXFI cloud it
 * is pointed at with the e-mail and password it is given, and builds the result the app reads
 * (the user's token and e-mail); a refused sign-in ends as a cancelled activity does, with no
 * data. Installing it and delivering its result to the activity are the host's part.
 */
package com.fennolor.stubs.companion;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CompanionApp {
    public static final String PACKAGE = "com.fennolor.apps.superxfiplayer";
    public static final String ACTION_LOGIN = PACKAGE + ".ACTION_LOGIN";
    private static final String EXTRA_USER_TOKEN = PACKAGE + ".EXTRA_USER_TOKEN";
    private static final String EXTRA_USER_EMAIL = PACKAGE + ".EXTRA_USER_EMAIL";

    private final String mCloudUrl;
    /** The result of the last sign-in: Activity.RESULT_OK with its data, or RESULT_CANCELED and null. */
    public int resultCode;
    public Intent resultData;

    /** cloudUrl: the cloud's gateway, without a trailing "/". */
    public CompanionApp(String cloudUrl) {
        mCloudUrl = cloudUrl;
    }

    /** The user signs in with email and password in answer to the app's request. */
    public void signIn(Intent request, String email, String password) throws IOException {
        if (!ACTION_LOGIN.equals(request.getAction())) {
            throw new IllegalArgumentException("not a sign-in request: " + request);
        }
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        Request login = new Request.Builder().url(mCloudUrl + "/users/login")
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(login).execute()) {
            String token = response.header("x-auth");
            resultCode = response.isSuccessful() && token != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            resultData = resultCode == Activity.RESULT_OK
                    ? new Intent().putExtra(EXTRA_USER_TOKEN, token).putExtra(EXTRA_USER_EMAIL, email) : null;
        }
    }
}
