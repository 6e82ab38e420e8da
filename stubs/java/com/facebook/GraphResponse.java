/* Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not had here), with only the members the app calls. */
package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's GraphResponse: the object read, or the error. */
public class GraphResponse {
    private final JSONObject mObject;
    private final FacebookException mError;

    public GraphResponse(JSONObject object, FacebookException error) {
        mObject = object;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mObject;
    }

    public FacebookException getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{GraphResponse object:" + mObject + " error:" + (mError == null ? null : mError.getMessage()) + "}";
    }
}
