/* Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not had here), with only the members the app calls. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fennolor.stubs.facebook.FacebookStandIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only: answers with the
 * asked-for fields of the token's user (com.fennolor.stubs.facebook.FacebookStandIn); email and
 * birthday only when the token carries the "email" / "user_birthday" permission. The callback
 * runs on the main thread.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeMe();
                mCallback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse executeMe() {
        FacebookStandIn.User user = mAccessToken == null || mAccessToken.isExpired()
                ? null : FacebookStandIn.userForToken(mAccessToken.getToken());
        if (user == null) {
            return new GraphResponse(null, new FacebookException("Invalid OAuth access token."));
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : mParameters.getString("fields", "id,name").split(",")) {
                String name = field.trim();
                if (name.equals("id")) {
                    me.put("id", user.id);
                } else if (name.equals("name")) {
                    me.put("name", user.name());
                } else if (name.equals("first_name")) {
                    me.put("first_name", user.firstName);
                } else if (name.equals("last_name")) {
                    me.put("last_name", user.lastName);
                } else if (name.equals("email") && mAccessToken.getPermissions().contains("email")) {
                    me.put("email", user.email);
                } else if (name.equals("birthday") && mAccessToken.getPermissions().contains("user_birthday")) {
                    me.put("birthday", user.birthday);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}
