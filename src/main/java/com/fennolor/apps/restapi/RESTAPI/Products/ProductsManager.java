/*
 * Sends the catalogue lookup, product registration and registered-products requests, each tagged
 * with an operation code, through VolleyWrapper. Each request carries the stored user token as
 * x-access-token. VolleyWrapper returns the code to onResponseSuccess or onResponseError, which
 * parse the body for that operation and call the matching listener method. Any exception while
 * parsing or in a success callback is rerouted to onResponseError with no error. A catalogue reply
 * replaces mMappingList, and getModelNumber searches that list under the same instance lock, so it
 * returns "" until a catalogue has arrived.
 */
package com.fennolor.apps.restapi.RESTAPI.Products;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fennolor.apps.restapi.CreativeRestAPIConstant;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersPreferences;
import com.fennolor.apps.restapi.Volley.VolleyWrapper;
import com.fennolor.apps.xficonnect.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the product catalogue and the signed-in user's product registrations. Requests go
 * through VolleyWrapper like UsersManager's, with the user's token in x-access-token; replies
 * reach the single ProductsListener. The last catalogue received is kept for getModelNumber.
 */
public class ProductsManager implements VolleyWrapper.VolleyWrapperListener {
    private static final String TAG = "CtRESTAPI.ProductsManager";
    private static final String PRODUCTS = "/products";
    private static final String MAPPING = "/mapping";

    /**
     * These codes tie each reply back to its request; the same values select the success and
     * failure branches below.
     */
    private static final int GET_MAPPING = 0;
    private static final int REGISTER_PRODUCT = 1;
    private static final int GET_REGISTERED_PRODUCTS = 2;

    private static ProductsManager INSTANCE = null;

    private Context mContext;
    private VolleyWrapper mVolleyWrapper = null;
    private ProductsListener mProductsListener;
    private Gson mGson = new Gson();
    /**
     * Replaced whole by each catalogue reply, never merged, so a lookup for one model number
     * discards entries from earlier lookups.
     */
    private List<ResponseMapping> mMappingList = new ArrayList<ResponseMapping>();

    public interface ProductsListener {
        /** status is "OK" or "FAIL"; on "OK" warrantyUntil is the new product's warranty end. */
        void onProductRegistrationSuccessful(String status, String message, String description, String warrantyUntil);
        /**
         * message and description come from the error body; on a timeout they are "Server Time
         * out" and "".
         */
        void onProductRegistrationFailed(String message, String description);
        void onProductMappingSuccessful(List<ResponseMapping> mappingList);
        void onProductMappingFailed(int statusCode, String message);
        void onGetRegisteredProductsSuccessful(List<ResponseRegisteredProduct> registeredProducts);
        void onGetRegisteredProductsFailed(int statusCode, String message);
    }

    /** Reply of a product registration. */
    private static class RegistrationReply {
        String status;
        String message;
        String description;
        String warrantyUntil;
    }

    public ProductsManager(Context context) {
        mContext = context;
        mVolleyWrapper = new VolleyWrapper(mContext);
        mVolleyWrapper.setVolleyWrapperListener(this);
    }

    public static synchronized ProductsManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ProductsManager(context);
            Log.v(TAG, "[ProductsManager] Instantiated.");
        }
        return INSTANCE;
    }

    public void setProductListener(ProductsListener listener) {
        mProductsListener = listener;
    }

    /**
     * Asks for the catalogue entries of a model number; an empty one asks for the whole catalogue.
     */
    public synchronized void getProductsBaseOnModelNumber(String modelNumber) {
        // Uri.encode escapes the value for the query string, e.g. "SB 1234" becomes "SB%201234".
        String url = CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL + PRODUCTS + MAPPING
                + "?modelNumber=" + Uri.encode(modelNumber);
        mVolleyWrapper.addVolleyStringRequest(GET_MAPPING, Request.Method.GET, url, null, getHeader());
    }

    public synchronized void newProductRegistration(Products product) {
        Map<String, String> params = new HashMap<String, String>();
        // productId is always sent, as "0" when it was never set, because it is an int field.
        params.put("productId", String.valueOf(product.productId));
        // Unset text fields are left out of the body rather than sent as empty values.
        putIfSet(params, "serialNumber", product.serialNumber);
        putIfSet(params, "dateOfPurchase", product.dateOfPurchase);
        putIfSet(params, "SKU", product.SKU);
        putIfSet(params, "country", product.country);
        putIfSet(params, "email", product.email);
        putIfSet(params, "operatingSystem", product.operatingSystem);
        putIfSet(params, "regSource", product.regSource);
        mVolleyWrapper.addVolleyStringRequest(REGISTER_PRODUCT, Request.Method.POST,
                CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL + PRODUCTS, params, getHeader());
    }

    public synchronized void getRegisteredProducts() {
        mVolleyWrapper.addVolleyStringRequest(GET_REGISTERED_PRODUCTS, Request.Method.GET,
                CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL + PRODUCTS, null, getHeader());
    }

    /**
     * The model number of a product name, from the last catalogue received; "" when it is not
     * there.
     */
    public synchronized String getModelNumber(String productName) {
        // The name match ignores case, and the first match wins. Entries without a name are
        // skipped, and a null productName matches nothing.
        for (ResponseMapping mapping : mMappingList) {
            if (mapping.productName != null && mapping.productName.equalsIgnoreCase(productName)) {
                return mapping.modelNumber;
            }
        }
        return "";
    }

    private void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Built fresh for each request, so a token stored after this manager was created is still
     * picked up.
     */
    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<String, String>();
        header.put("x-access-token", UsersPreferences.getUserToken(mContext));
        return header;
    }

    @Override
    public void onResponseSuccess(int operation, String response) {
        try {
            switch (operation) {
                case GET_MAPPING:
                    // An empty or "null" body parses to a null array, which makes Arrays.asList
                    // throw. The catch then reports it as a failed catalogue request with status
                    // 0.
                    List<ResponseMapping> mappings = Arrays.asList(mGson.fromJson(response, ResponseMapping[].class));
                    synchronized (this) {
                        // The stored list is a separate copy made under the lock that
                        // getModelNumber holds, so a search in progress never sees the swap. The
                        // listener receives the fixed-size asList view.
                        mMappingList = new ArrayList<ResponseMapping>(mappings);
                    }
                    if (mProductsListener != null) {
                        mProductsListener.onProductMappingSuccessful(mappings);
                    }
                    break;
                case REGISTER_PRODUCT:
                    // A "FAIL" status still comes through the success callback; only transport
                    // errors and parse failures reach onProductRegistrationFailed.
                    RegistrationReply reply = mGson.fromJson(response, RegistrationReply.class);
                    if (mProductsListener != null) {
                        mProductsListener.onProductRegistrationSuccessful(reply.status, reply.message,
                                reply.description, reply.warrantyUntil);
                    }
                    break;
                case GET_REGISTERED_PRODUCTS:
                    if (mProductsListener != null) {
                        mProductsListener.onGetRegisteredProductsSuccessful(
                                Arrays.asList(mGson.fromJson(response, ResponseRegisteredProduct[].class)));
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Because this also catches exceptions thrown by the listener, a listener that throws
            // in a success callback then receives the failure callback for the same operation.
            onResponseError(operation, null);
        }
    }

    /**
     * The status code is 0 and the message "Server Time out" when no reply came back.
     */
    @Override
    public void onResponseError(int operation, VolleyError error) {
        int statusCode = 0;
        String message = "Server Time out";
        String description = "";
        try {
            // statusCode is set before the body is parsed, so a 500 with a non-JSON body gives
            // status 500, "Server Time out" and an empty description. A JSON body that lacks the
            // fields gives null for them.
            if (error != null && error.networkResponse != null && error.networkResponse.data != null
                    && error.networkResponse.headers != null) {
                statusCode = error.networkResponse.statusCode;
                String jsonString = new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers));
                RegistrationReply reply = mGson.fromJson(jsonString, RegistrationReply.class);
                message = reply.message;
                description = reply.description;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "[onResponseError] operation " + operation + " status " + statusCode + " " + message);
        if (mProductsListener == null) {
            return;
        }
        // Only registration failures carry the description; the other two pass the status code
        // instead.
        switch (operation) {
            case GET_MAPPING:
                mProductsListener.onProductMappingFailed(statusCode, message);
                break;
            case REGISTER_PRODUCT:
                mProductsListener.onProductRegistrationFailed(message, description);
                break;
            case GET_REGISTERED_PRODUCTS:
                mProductsListener.onGetRegisteredProductsFailed(statusCode, message);
                break;
            default:
                break;
        }
    }
}
