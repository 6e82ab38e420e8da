/*
 * Sends the e-mail sign-in and password-change requests and turns each reply into one listener
 * call. login and updatePassword tag their request with an operation code, and VolleyWrapper hands
 * that code back to onResponseSuccess or onResponseError, which then picks the listener method. A
 * non-empty token in a successful reply overwrites the stored user token before the listener is
 * called, so the listener can already read it. updatePassword sends the stored token as
 * x-access-token, so it depends on an earlier sign-in having stored one. A success reply that
 * cannot be parsed is rerouted to onResponseError with no error, and so gets status 0.
 */
package com.fennolor.apps.restapi.RESTAPI.Authentication;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fennolor.apps.restapi.CreativeRestAPIConstant;
import com.fennolor.apps.restapi.RESTAPI.Users.ResponseUsers;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersPreferences;
import com.fennolor.apps.restapi.Volley.VolleyWrapper;
import com.fennolor.apps.xficonnect.Log;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Client for the e-mail sign-in and the password change of the signed-in user. Requests go through
 * VolleyWrapper like UsersManager's; a session token in the reply is stored in UsersPreferences
 * before the single AuthenticationListener is told.
 */
public class AuthenticationManager implements VolleyWrapper.VolleyWrapperListener {
    private static final String TAG = "CtRESTAPI.AuthenticationManager";
    private static final String LOGIN = "/users/login";
    private static final String PASSWORD = "/users/password";

    /**
     * Operation codes travel with each request through VolleyWrapper and come back with the reply;
     * they decide which listener pair is called.
     */
    private static final int LOGIN_USER = 0;
    private static final int UPDATE_PASSWORD = 1;

    private static AuthenticationManager INSTANCE = null;

    private Context mContext;
    private VolleyWrapper mVolleyWrapper = null;
    /**
     * Only one listener is held, and setting another replaces it. With none set, a token in a
     * reply is still stored but no one is told.
     */
    private AuthenticationListener mAuthListener;
    private Gson mGson = new Gson();

    public interface AuthenticationListener {
        void onLoginSuccessful();
        void onLoginFailed(int statusCode, String message);
        void onPasswordChangeSuccess(String message);
        void onPasswordChangeFailed(int statusCode, String message);
    }

    public AuthenticationManager(Context context) {
        mContext = context;
        mVolleyWrapper = new VolleyWrapper(mContext);
        mVolleyWrapper.setVolleyWrapperListener(this);
    }

    /**
     * The first caller's context is kept, as in UsersManager.
     */
    public static synchronized AuthenticationManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AuthenticationManager(context);
            Log.v(TAG, "[AuthenticationManager] Instantiated.");
        }
        return INSTANCE;
    }

    public void setAuthListener(AuthenticationListener listener) {
        mAuthListener = listener;
    }

    public synchronized void login(String email, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        // No header is sent here; the token only arrives in the reply and is stored in
        // onResponseSuccess.
        mVolleyWrapper.addVolleyStringRequest(LOGIN_USER, Request.Method.POST,
                CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL + LOGIN, params, new HashMap<String, String>());
    }

    /**
     * Changes the signed-in user's password; the server checks the old one.
     */
    public synchronized void updatePassword(String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", oldPassword);
        params.put("newPassword", newPassword);
        Map<String, String> header = new HashMap<String, String>();
        // The token is read at call time, so one stored by a login that has just completed is
        // used.
        header.put("x-access-token", UsersPreferences.getUserToken(mContext));
        mVolleyWrapper.addVolleyStringRequest(UPDATE_PASSWORD, Request.Method.PUT,
                CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL + PASSWORD, params, header);
    }

    @Override
    public void onResponseSuccess(int operation, String response) {
        try {
            // Gson yields null for an empty body, and the throw below sends that case down the
            // parse-failure path.
            ResponseUsers reply = mGson.fromJson(response, ResponseUsers.class);
            if (reply == null) {
                throw new JsonParseException("Empty response");
            }
            // A reply without a token leaves the previous stored token in place.
            if (reply.token != null && !reply.token.isEmpty()) {
                UsersPreferences.setUserToken(mContext, reply.token);
            }
            if (mAuthListener == null) {
                return;
            }
            if (operation == LOGIN_USER) {
                mAuthListener.onLoginSuccessful();
            } else if (operation == UPDATE_PASSWORD) {
                mAuthListener.onPasswordChangeSuccess(reply.message);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
            // Passing a null error makes onResponseError report status 0 and "Server Time out", so
            // a malformed success reply looks like a timeout to the listener.
            onResponseError(operation, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The status code is 0 and the message "Server Time out" when no reply came back.
     */
    @Override
    public void onResponseError(int operation, VolleyError error) {
        int statusCode = 0;
        String message = "Server Time out";
        try {
            // All four parts must be present before the body is read. statusCode is set before the
            // body is parsed, so a 401 with a non-JSON body gives status 401 with the default
            // message. A JSON body without message gives a null message.
            if (error != null && error.networkResponse != null && error.networkResponse.data != null
                    && error.networkResponse.headers != null) {
                statusCode = error.networkResponse.statusCode;
                String jsonString = new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers));
                message = mGson.fromJson(jsonString, ResponseUsers.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "[onResponseError] operation " + operation + " status " + statusCode + " " + message);
        if (mAuthListener == null) {
            return;
        }
        if (operation == LOGIN_USER) {
            mAuthListener.onLoginFailed(statusCode, message);
        } else if (operation == UPDATE_PASSWORD) {
            mAuthListener.onPasswordChangeFailed(statusCode, message);
        }
    }
}
