/*
 * Lenient helpers for reading Gson JSON. parseErrorCode reads an error response body and returns
 * the string at error.code. Every getter catches its own exceptions, prints the stack trace and
 * returns a default instead: false, 0 or null.
 */
package com.fennolor.xfial.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;

public class JsonErrorParser {

    /**
     * getAsJsonObject throws when "error" exists but is not an object; parseErrorCode catches that
     * and returns null.
     */
    private static String getErrorCode(JsonObject jsonObject) {
        String errorCode = null;
        JsonObject errorJson = jsonObject.getAsJsonObject("error");

        if (null != errorJson) {
            errorCode = getString(errorJson, "code");
        }

        return errorCode;
    }

    static public String parseErrorCode(ResponseBody responseBody) {
        String errorCode = null;

        if (null != responseBody) {
            try {
                // string() consumes the body, so it can be read only once; a later read by the
                // caller will fail.
                String responseBodyString = responseBody.string();

                if (!responseBodyString.isEmpty()) {
                    JsonParser parser = new JsonParser();
                    // For {"error":{"code":"E1"}} this returns "E1". A root that is an array or a
                    // primitive makes getAsJsonObject throw, and the catch then leaves null.
                    JsonObject rootJson = parser.parse(responseBodyString).getAsJsonObject();
                    errorCode = getErrorCode(rootJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return errorCode;
    }

    /**
     * A missing key, or a value that cannot be read as a boolean, yields false.
     */
    static public boolean getBoolean(JsonObject jsonObject, String key) {
        boolean value = false;

        try {
            JsonElement element = jsonObject.get(key);
            if (element != null)
                value = element.getAsBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Gson parses a string like "12" as 12; a missing key or a non-numeric value yields 0.
     */
    static public long getLong(JsonObject jsonObject, String key) {
        long value = 0;

        try {
            JsonElement element = jsonObject.get(key);
            if (element != null)
                value = element.getAsLong();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * A number 5 becomes "5". An object, an array or a JSON null makes getAsString throw, so null
     * is returned.
     */
    static public String getString(JsonObject jsonObject, String key) {
        String value = null;

        try {
            JsonElement element = jsonObject.get(key);
            if (element != null)
                value = element.getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
