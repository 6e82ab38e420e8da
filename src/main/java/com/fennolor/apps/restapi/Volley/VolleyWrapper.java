/*
 * Sends string HTTP requests through one Volley RequestQueue shared by every instance, and hands
 * each outcome to a single listener together with the caller's operation code. The constructor
 * calls init, which builds the queue from the application context only if none exists.
 * addVolleyStringRequest tags each request with TAG and queues it, and release cancels those
 * requests and drops the queue. Because the queue and the tag are shared, cancelling or releasing
 * through one instance affects requests made by all of them.
 */
package com.fennolor.apps.restapi.Volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fennolor.apps.xficonnect.Log;
import com.google.gson.Gson;

import java.util.Map;

public class VolleyWrapper {
    private static final String TAG = "CtRESTAPI.VolleyWrapper";

    private static VolleyWrapper INSTANCE = null;
    /**
     * Static, so every VolleyWrapper shares one queue; init creates it only when none exists.
     */
    private static RequestQueue mRequestQueue = null;
    private Context mContext = null;
    private Gson mGson;
    private StringRequest mStringRequest;
    private VolleyWrapperListener mVolleyWrapperListener;

    public VolleyWrapper(final Context context) {
        mContext = context;
        init(context);
    }

    public interface VolleyWrapperListener {
        void onResponseSuccess(int operation, String response);

        void onResponseError(int operation, VolleyError error);
    }

    public static void init(final Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Cancels requests tagged with TAG and stops and drops the shared queue; addVolleyStringRequest queues
     * nothing until init runs again.
     */
    public void release() {
        INSTANCE = null;
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }
        mRequestQueue = null;
    }

    public synchronized void addVolleyStringRequest(final int operation, int method,
            String url, final Map<String, String> params,
            final Map<String, String> header) {
        try {
            // The listener field is read when a response arrives, not when the request is made, so
            // a listener set or cleared later still decides who hears the result. With no listener
            // set, the result is only logged.
            mStringRequest = new StringRequest(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only whether a body arrived is logged, never the body itself.
                    Log.d(TAG, "response " + (response == null ? "null" : "***"));
                    if (mVolleyWrapperListener != null) {
                        mVolleyWrapperListener.onResponseSuccess(operation, response);
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "error " + error.toString());
                            if (mVolleyWrapperListener != null) {
                                mVolleyWrapperListener.onResponseError(operation, error);
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley builds the form-encoded body from these params for methods that send
                    // one; null means no body.
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            if (mRequestQueue != null && mStringRequest != null) {
                mStringRequest.setTag(TAG);
                mRequestQueue.add(mStringRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelled requests reach neither listener callback.
     */
    public synchronized void cancelAllRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

    public void setVolleyWrapperListener(VolleyWrapperListener volleyWrapperListener) {
        mVolleyWrapperListener = volleyWrapperListener;
    }
}
