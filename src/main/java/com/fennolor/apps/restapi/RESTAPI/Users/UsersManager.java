/*
 * Client for a user-account REST service: it builds form parameters and headers for registration,
 * profile fetch and update, Facebook and Google token checks, email checks and password reset, and
 * queues each as a string request on a VolleyWrapper tagged with an integer operation code. The
 * wrapper calls back onResponseSuccess or onResponseError with that code, and two switch-based
 * handlers parse the JSON body with Gson and forward the outcome to one UserManagerListener. The
 * session token lives in UsersPreferences: successful registration, update, social-token and
 * password-update replies write it, logout blanks it, and token-authenticated calls read it into
 * an x-access-token header. Results reach callers only through the listener, so it must be set
 * before requests go out; the booleans the request methods return do not carry the outcome.
 */
package com.fennolor.apps.restapi.RESTAPI.Users;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fennolor.apps.restapi.CreativeRestAPIConstant;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.restapi.Volley.VolleyWrapper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UsersManager implements VolleyWrapper.VolleyWrapperListener {
    /**
     * Sentinel for an unset field: getParams, getFacebookParams and getTokenValidationParams leave
     * out any value equal to it ignoring case, so "Unknown_Value" is dropped too.
     */
    public static final String UNKNOWN_VALUE = "unknown_value";
    public static String UNKNOWN = "unknown";
    public static String UNKNOWN_DOB = "1900-01-01";
    public static String REGISTRATION_SOURCE = "Sonic_carrier_android";
    private static final String TAG = "CtRESTAPI.UsersManager";
    /**
     * Path pieces appended to ENDPOINT; the social checks and the reset use USERS as a prefix,
     * e.g. USERS + PASSWORD_RESET gives "/users/password/reset".
     */
    private static final String USERS = "/users";
    private static final String VALIDATE_FB_TOKEN = "/validateFacebookToken";
    private static final String VALIDATE_GOOGLE_TOKEN = "/validateGoogleToken";
    private static final String PASSWORD_RESET = "/password/reset";
    /**
     * Operation codes passed with each queued request and handed back by the wrapper; both
     * handlers switch on them to pick the parse type and the callback. FORGOT_PASSWORD covers
     * asking for a reset code, UPDATE_FORGOT_PASSWORD covers sending the new password with that
     * code.
     */
    private static final int REGISTER_USER = 0;
    private static final int VALIDATE_USER = 1;
    private static final int UPDATE_USER = 2;
    private static final int VALIDATE_FB_USER = 3;
    private static final int VALIDATE_GOOGLE_USER = 4;
    private static final int FORGOT_PASSWORD = 5;
    private static final int UPDATE_FORGOT_PASSWORD = 6;
    private static final int VALIDATE_USER_EMAIL = 7;

    private Context mContext;
    private VolleyWrapper mVolleyWrapper = null;
    private UserManagerListener mUserManagerListener;
    /**
     * Base URL for every request, read from the constant when the class loads and re-read only by
     * updateEndPoint.
     */
    private static String ENDPOINT = CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL;
    private AccessToken mFacebookAccessToken = null;
    /**
     * Set true only by a successful VALIDATE_FB_USER reply and false by a failed one, in both
     * cases only while a listener is set; read by isFBTokenValidFromServer.
     */
    private boolean mIsFacebookTokenValid = false;
    private boolean mIsGoogleTokenValid = false;
    private CallbackManager mCallbackManager;
    /**
     * Profile from the last successful VALIDATE_USER reply, cleared by logoutUser. Being public,
     * callers may also read it directly instead of through getCurrentActiveUser.
     */
    public Users mCurrentActiveUser;
    private Gson mGson;

    /**
     * Single callback surface for all operations; each operation has a success and a failure
     * method except email validation, which has only a failure method.
     */
    public interface UserManagerListener {
        void OnRetrieveUserSuccess(Users user);
        void OnRetrieveUserFailed(String reason);
        void OnRegistrationSuccess(String status, String message);
        void OnRegistrationFailed(String message);
        void OnUpdateUserInfoSuccess(String message);
        void OnUpdateUserInfoFailed(String message);
        void onValidateFBTokenSuccess();
        void onValidateFBTokenFailed(String message);
        void onValidateGOOGLETokenSuccess();
        void onValidateGOOGLETokenFailed(String message);
        void onLogoutSuccessful();
        void onLogoutFailed(int statusCode);
        void onValidateUserEmailFailed(String message);
        void onResetPasswordSuccess();
        void onResetPasswordFailed(String message);
        void onRequestResetCodeSuccess();
        void onRequestResetCodeFailed(String message);
        void OnHttpsError(int statusCode);
    }

    /**
     * Stores the context before init runs, because init needs it to build the VolleyWrapper.
     */
    public UsersManager(Context context) {
        this.mContext = context;
        init();
    }

    private static UsersManager INSTANCE = null;

    /**
     * Lazily creates the shared instance on the first call; later calls ignore their context
     * argument and return the existing one, so the first caller's context is kept. Being
     * synchronized on the class stops two threads from both seeing null and each building an
     * instance.
     */
    public static synchronized UsersManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UsersManager(context);
            Log.v(TAG, "[UsersManager] Instantiated.");
        }

        return (INSTANCE);
    }

    /**
     * Registers this object as the wrapper's listener so replies come back to onResponseSuccess
     * and onResponseError, then builds the Gson both handlers use. The pattern governs how Gson
     * reads Date-typed fields in reply classes.
     */
    public void init() {
        mVolleyWrapper = new VolleyWrapper(mContext);
        if (mVolleyWrapper != null) {
            mVolleyWrapper.setVolleyWrapperListener(this);
        }

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        mGson = builder.create();
    }

    /**
     * Drops the shared reference so the next getInstance builds a fresh instance, then releases
     * the wrapper. The object itself keeps its listener, cached user and flags.
     */
    public void release() {
        INSTANCE = null;
        if (mVolleyWrapper != null) {
            mVolleyWrapper.release();
        }
    }

    /**
     * Re-reads the endpoint constant; requests queued afterwards use the new base, while those
     * already queued keep the URL built when they were added.
     */
    public static void updateEndPoint() {
        ENDPOINT = CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL;
    }

    /**
     * Hides secret values in log output, only telling whether one is present.
     */
    private static String mask(String value) {
        return value == null ? "null" : "***";
    }

    /**
     * Fills a Users from the arguments with no network call and no checks; pass UNKNOWN_VALUE for
     * a string field that should be left out of the request body.
     */
    public synchronized Users createUser(int id,
                                  String firstName,
                                  String lastName,
                                  String email,
                                  String dateOfBirth,
                                  String country,
                                  String password,
                                  boolean wantsEmail,
                                  String regSource,
                                  String facebookId) {
        Users users = new Users();
        users.id = id;
        users.firstName = firstName;
        users.lastName = lastName;
        users.email = email;
        users.dateOfBirth = dateOfBirth;
        users.country = country;
        users.password = password;
        users.wantsEmail = wantsEmail;
        users.regSource = regSource;
        users.facebookId = facebookId;
        return users;
    }

    /**
     * Reports the cached result of the last Facebook check rather than asking the server; false
     * until a validateFacebookToken reply succeeds while a listener is set.
     */
    public synchronized boolean isFBTokenValidFromServer() {
        return mIsFacebookTokenValid;
    }

    /**
     * Method to register a new user
     * @param users Users
     */
    public synchronized void registerNewUser(Users users) {
        try {
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(REGISTER_USER, Request.Method.POST, ENDPOINT+USERS,
                        getParams(users, true), getHeader(null, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to register a new Facebook user
     * @param users
     */
    public synchronized void registerFacebookUser(Users users) {
        try {
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(REGISTER_USER, Request.Method.POST, ENDPOINT+USERS,
                       getFacebookParams(users, true), getHeader(null, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to get the current active user
     * @return
     */
    public synchronized Users getCurrentActiveUser() {
        if (mCurrentActiveUser != null) {
            return mCurrentActiveUser;
        }

        return null;
    }

    /**
     * Method to check if current token is valid or not to query user information
     *
     * @return boolean
     */
    public synchronized boolean validateUsersToken() {
        try {
            Log.d(TAG, "validateUsersToken");
            String token = UsersPreferences.getUserToken(mContext);
            Log.d(TAG, "token " + mask(token));
            // An empty token, as left by logoutUser, fails at once with "Empty token" and sends
            // nothing. If the stored token were null, isEmpty would throw into the catch below,
            // returning false with no callback.
            if (token.isEmpty() || token.equalsIgnoreCase("")) {
                if (mUserManagerListener != null) {
                    mUserManagerListener.OnRetrieveUserFailed("Empty token");
                }
                return false;
            }

            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(VALIDATE_USER, Request.Method.GET, ENDPOINT+USERS,
                        getParams(null, false), getHeader(token, true));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Method to check if Facebook's token is valid
     * @param token
     * @return
     */
    public synchronized boolean validateFacebookToken(String token) {
        try {
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(VALIDATE_FB_USER, Request.Method.POST, ENDPOINT+USERS+VALIDATE_FB_TOKEN,
                        getTokenValidationParams(token, true), getHeader(null, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Mirrors validateFacebookToken against the Google path; the reply sets mIsGoogleTokenValid
     * and, on success, stores the returned session token. Returns false regardless of outcome.
     */
    public synchronized boolean validateGoogleToken(String token) {
        Log.d(TAG, "validateGoogleToken called with token " + mask(token));
        try {
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(VALIDATE_GOOGLE_USER, Request.Method.POST, ENDPOINT+USERS+VALIDATE_GOOGLE_TOKEN,
                        getTokenValidationParams(token, true), getHeader(null, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /****
     * Method for updating user information selectively on the server side. Meaning,
     * you don't have to pass all user information for the profile update.
     *
     * @param users user
     * @return boolean
     */
    public synchronized boolean updateSelectiveUserInformation(Users users) {
        try {
            String token = UsersPreferences.getUserToken(mContext);
            Map<String, String> params = getParams(users, true);
            // A partial Users holds no opt-in of its own: the user's current one stays.
            params.remove("wantsEmail");
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(UPDATE_USER, Request.Method.PUT, ENDPOINT+USERS,
                        params, getHeader(token, true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /****
     * Method for updating user information on the server side.
     *
     * @param users user
     * @return boolean
     */
    public synchronized boolean updateAllUserInformation(Users users) {
        try {
            String token = UsersPreferences.getUserToken(mContext);
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(UPDATE_USER, Request.Method.PUT, ENDPOINT+USERS,
                        getParams(users, true), getHeader(token, true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Purely local: blanks the stored token and the cached profile, then reports success; no
     * server call is made and the social-token validity flags are left as they are. Returns false
     * only if that work or the listener callback throws.
     */
    public synchronized boolean logoutUser() {
        try {
            UsersPreferences.setUserToken(mContext, "");
            mCurrentActiveUser = null;
            if (mUserManagerListener != null) {
                mUserManagerListener.onLogoutSuccessful();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Posts the email to ENDPOINT/users with an x-access-token header key whose value is null.
     * Only a failed reply produces a callback, since handleSuccessResponse has no case for this
     * operation.
     */
    public synchronized void validateUsersEmail(String email) {
        try {
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(VALIDATE_USER_EMAIL, Request.Method.POST, ENDPOINT+USERS,
                        getEmailParams(email), getHeader(null, true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a reset code by POSTing only the email to the reset path; a success reply calls
     * onRequestResetCodeSuccess without touching the stored token.
     */
    public synchronized void resetPassword(String email) {
        try {
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(FORGOT_PASSWORD, Request.Method.POST, ENDPOINT+USERS+PASSWORD_RESET,
                        getResetPasswordParams(email, null, null), getHeader(null, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the new password with the reset code by PUT to the same path; null arguments are left
     * out of the body. A success reply stores the returned token only when it is non-empty.
     */
    public synchronized void updateResetPassword(String email, String password, String resetCode) {
        try {
            if (mVolleyWrapper != null) {
                mVolleyWrapper.addVolleyStringRequest(UPDATE_FORGOT_PASSWORD, Request.Method.PUT, ENDPOINT+USERS+PASSWORD_RESET,
                getResetPasswordParams(email, password, resetCode), getHeader(null, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a Users into form fields, skipping null or UNKNOWN_VALUE strings; with
     * userObjectRequired false it returns an empty map, which validateUsersToken uses for its GET.
     * Any exception while reading the user is swallowed and the map built so far is returned,
     * which is empty for a null users.
     */
    private Map<String, String> getParams(Users users, boolean userObjectRequired) {
        Map<String, String> params = new HashMap<String, String>();
        if (userObjectRequired) {
            try {
                String firstName = users.firstName;
                String lastName = users.lastName;
                String email = users.email;
                String dateOfBirth = users.dateOfBirth;
                String country = users.country;
                String password = users.password;
                boolean wantsEmail = users.wantsEmail;
                String regSource = users.regSource;
                String facebookId = users.facebookId;

                Log.d(TAG, "firstName " + firstName);
                Log.d(TAG, "lastName " + lastName);
                Log.d(TAG, "email " + email);
                Log.d(TAG, "dateOfBirth " + dateOfBirth);
                Log.d(TAG, "country " + country);
                Log.d(TAG, "password " + mask(password));
                Log.d(TAG, "wantsEmail " + wantsEmail);
                Log.d(TAG, "regSource " + regSource);
                Log.d(TAG, "facebookId " + facebookId);

                if (firstName != null && !firstName.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("firstName", firstName);
                }

                if (lastName != null && !lastName.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("lastName", lastName);
                }

                if (email != null && !email.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("email", email);
                }

                if (dateOfBirth != null && !dateOfBirth.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("dateOfBirth", dateOfBirth);
                }

                if (country != null && !country.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("country", country);
                }

                if (password != null && !password.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("password", password);
                }

                // Always written, so every map built here carries an opt-in value;
                // updateSelectiveUserInformation removes it afterwards.
                if (wantsEmail) {
                    params.put("wantsEmail", "true");
                } else {
                    params.put("wantsEmail", "false");
                }

                if (regSource != null && !regSource.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("regSource", regSource);
                }

                // Unlike the other fields, an empty facebookId is also dropped, so a Users with
                // facebookId "" sends no facebookId key.
                if (facebookId != null && (!facebookId.equalsIgnoreCase(UNKNOWN_VALUE) && !facebookId.equalsIgnoreCase(""))) {
                    params.put("facebookId", facebookId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * Returns an empty map when no token is wanted; otherwise the token goes under x-access-token
     * even when it is null or empty.
     */
    private Map<String, String> getHeader(String token, boolean useTokenRequired) {
        Map<String, String> header = new HashMap<String, String>();
        if (useTokenRequired) {
            header.put("x-access-token", token);
        }

        return header;
    }

    private Map<String, String> getEmailParams(String email) {
        Map<String, String> params = new HashMap<String, String>();

        try {
            if (email != null) {
                params.put("email", email);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Adds each non-null argument under its own key, so resetPassword's call with two nulls yields
     * only email, and updateResetPassword with all three yields email, password and resetCode.
     */
    private Map<String, String> getResetPasswordParams(String email, String password, String resetCode) {
        Map<String, String> params = new HashMap<String, String>();

        try {
            if (email != null) {
                params.put("email", email);
            }

            if (password != null) {
                params.put("password", password);
            }

            if (resetCode != null) {
                params.put("resetCode", resetCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Same mapping as getParams except for facebookId: "" passes here, so registerFacebookUser
     * sends the key whenever it is non-null and not the sentinel.
     */
    private Map<String, String> getFacebookParams(Users users, boolean userObjectRequired) {
        Map<String, String> params = new HashMap<String, String>();
        if (userObjectRequired) {
            try {
                String firstName = users.firstName;
                String lastName = users.lastName;
                String email = users.email;
                String dateOfBirth = users.dateOfBirth;
                String country = users.country;
                String password = users.password;
                boolean wantsEmail = users.wantsEmail;
                String regSource = users.regSource;
                String facebookId = users.facebookId;

                Log.d(TAG, "firstName " + firstName);
                Log.d(TAG, "lastName " + lastName);
                Log.d(TAG, "email " + email);
                Log.d(TAG, "dateOfBirth " + dateOfBirth);
                Log.d(TAG, "country " + country);
                Log.d(TAG, "password " + mask(password));
                Log.d(TAG, "wantsEmail " + wantsEmail);
                Log.d(TAG, "regSource " + regSource);
                Log.d(TAG, "facebookId " + facebookId);

                if (firstName != null && !firstName.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("firstName", firstName);
                }

                if (lastName != null && !lastName.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("lastName", lastName);
                }

                if (email != null && !email.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("email", email);
                }

                if (dateOfBirth != null && !dateOfBirth.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("dateOfBirth", dateOfBirth);
                }

                if (country != null && !country.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("country", country);
                }

                if (password != null && !password.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("password", password);
                }

                if (wantsEmail) {
                    params.put("wantsEmail", "true");
                } else {
                    params.put("wantsEmail", "false");
                }

                if (regSource != null && !regSource.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("regSource", regSource);
                }

                if (facebookId != null && !facebookId.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("facebookId", facebookId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * Wraps a social-login token as the single "token" field; a null or sentinel token, or
     * tokenRequired false, gives an empty body.
     */
    private Map<String, String> getTokenValidationParams(String token, boolean tokenRequired) {
        Map<String, String> params = new HashMap<String, String>();
        if (tokenRequired) {
            try {
                if (token != null && !token.equalsIgnoreCase(UNKNOWN_VALUE)) {
                    params.put("token", token);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * Runs on every successful reply, keyed by the operation code the request was queued with.
     * Every case does its work only when a listener is set, so with no listener the reply is
     * dropped entirely: no token is stored and the validity flags stay unchanged. A body Gson
     * cannot parse lands in the outer catch, which reports it as a failed reply.
     */
    private void handleSuccessResponse(int operation, String response) {
        try {
            Log.d(TAG, "handleSuccessResponse  ****************************************");
            Log.d(TAG, "[handleSuccessResponse] response : " + mask(response) + " operation " + operation);
            String status;
            String message;
            String token;

            switch (operation) {
                case REGISTER_USER:
                    if (mUserManagerListener != null) {
                        Log.d(TAG, "response " + mask(response));
                        ResponseUsers users = mGson.fromJson(response, ResponseUsers.class);
                        status = users.status;
                        message = users.message;
                        token = users.token;
                        Log.d(TAG, "REGISTER_USER *************************************");
                        Log.d(TAG, "status : " + status);
                        Log.d(TAG, "message : " + message);
                        Log.d(TAG, "token : " + mask(token));
                        Log.d(TAG, "*************************************");
                        // Stored before the callback so a listener that immediately calls
                        // validateUsersToken reads the new token; whatever token the reply holds,
                        // even null, is passed on.
                        UsersPreferences.setUserToken(mContext, token);
                        mUserManagerListener.OnRegistrationSuccess(status, message);
                    }
                    break;

                case VALIDATE_USER:
                    Log.d(TAG, "VALIDATE_USER");
                    if (mUserManagerListener != null) {
                        // Copies seven fields into a fresh Users; password, regSource and
                        // facebookId stay at their defaults, and isGuest is only logged.
                        UsersResponse result = mGson.fromJson(response, UsersResponse.class);
                        Users user = new Users();
                        user.id = result.id;
                        user.firstName = result.firstName;
                        user.lastName = result.lastName;
                        user.email = result.email;
                        user.country = result.country;
                        user.dateOfBirth = result.dateOfBirth;
                        user.wantsEmail = result.wantsEmail;
                        // Cached before the callback so getCurrentActiveUser already returns this
                        // user inside OnRetrieveUserSuccess.
                        mCurrentActiveUser = user;
                        mUserManagerListener.OnRetrieveUserSuccess(user);
                        Log.d(TAG, "VALIDATE_USER*************************************");
                        Log.d(TAG, "firstName : " + user.firstName);
                        Log.d(TAG, "lastName : " + user.lastName);
                        Log.d(TAG, "email : " + user.email);
                        Log.d(TAG, "country : " + user.country);
                        Log.d(TAG, "dateOfBirth : " + user.dateOfBirth);
                        Log.d(TAG, "wantsEmail : " + user.wantsEmail);
                        Log.d(TAG, "isGuest : " + result.isGuest);
                        Log.d(TAG, "***************************************************");
                    }
                    break;

                case UPDATE_USER:
                    if (mUserManagerListener != null) {
                        ResponseUsers users = mGson.fromJson(response, ResponseUsers.class);
                        status = users.status;
                        message = users.message;
                        token = users.token;
                        Log.d(TAG, "UPDATE_USER*************************************");
                        Log.d(TAG, "status : " + status);
                        Log.d(TAG, "message : " + message);
                        Log.d(TAG, "token : " + mask(token));
                        Log.d(TAG, "*************************************");
                        // An update reply also carries a token, which replaces the stored one.
                        UsersPreferences.setUserToken(mContext, token);
                        mUserManagerListener.OnUpdateUserInfoSuccess(message);
                    }
                    break;

                case VALIDATE_FB_USER:
                    if (mUserManagerListener != null) {
                        // Set before parsing: if the body fails to parse, the outer catch calls
                        // handleFailedResponse, whose VALIDATE_FB_USER case sets the flag back to
                        // false.
                        mIsFacebookTokenValid = true;
                        UserFacebookResponse fbResponse = mGson.fromJson(response, UserFacebookResponse.class);
                        status = fbResponse.status;
                        message = fbResponse.message;
                        token =fbResponse.token;
                        String fbid = fbResponse.fbid;
                        Log.d(TAG, "VALIDATE_FB_USER*************************************");
                        Log.d(TAG, "status : " + status);
                        Log.d(TAG, "message : " + message);
                        Log.d(TAG, "token : " + mask(token));
                        Log.d(TAG, "fbid : " + fbid);
                        Log.d(TAG, "*************************************");
                        UsersPreferences.setUserToken(mContext, token);
                        mUserManagerListener.onValidateFBTokenSuccess();
                    }
                    break;

                case VALIDATE_GOOGLE_USER:
                    if (mUserManagerListener != null) {
                        // Same order as the Facebook case, so a parse failure resets this flag
                        // through handleFailedResponse.
                        mIsGoogleTokenValid = true;
                        UserGoogleResponse googleResponse = mGson.fromJson(response, UserGoogleResponse.class);
                        status = googleResponse.status;
                        message = googleResponse.message;
                        token = googleResponse.token;
                        String googleid = googleResponse.googleid;
                        Log.d(TAG, "VALIDATE_GOOGLE_USER*************************************");
                        Log.d(TAG, "status : " + status);
                        Log.d(TAG, "message : " + message);
                        Log.d(TAG, "token : " + mask(token));
                        Log.d(TAG, "googleid : " + googleid);
                        Log.d(TAG, "*************************************");
                        UsersPreferences.setUserToken(mContext, token);
                        mUserManagerListener.onValidateGOOGLETokenSuccess();
                    }

                    break;

                case FORGOT_PASSWORD:
                    if (mUserManagerListener != null) {
                        // The token in this reply is only logged; asking for a code leaves the
                        // stored session unchanged.
                        ResponseUsers forgotPasswordResponse = mGson.fromJson(response, ResponseUsers.class);
                        status = forgotPasswordResponse.status;
                        message = forgotPasswordResponse.message;
                        token = forgotPasswordResponse.token;
                        Log.d(TAG, "FORGOT_PASSWORD*************************************");
                        Log.d(TAG, "status : " + status);
                        Log.d(TAG, "message : " + message);
                        Log.d(TAG, "token : " + mask(token));
                        Log.d(TAG, "*************************************");
                        mUserManagerListener.onRequestResetCodeSuccess();
                    }

                    break;

                case UPDATE_FORGOT_PASSWORD:
                    if (mUserManagerListener != null) {
                        ResponseUsers forgotPasswordResponse = mGson.fromJson(response, ResponseUsers.class);
                        status = forgotPasswordResponse.status;
                        message = forgotPasswordResponse.message;
                        token = forgotPasswordResponse.token;
                        Log.d(TAG, "UPDATE_FORGOT_PASSWORD*************************************");
                        Log.d(TAG, "status : " + status);
                        Log.d(TAG, "message : " + message);
                        Log.d(TAG, "token : " + mask(token));
                        Log.d(TAG, "*************************************");

                        // Guarded so a reply without a token keeps any existing session token
                        // instead of overwriting it with null or empty.
                        if (token != null && !token.equalsIgnoreCase("")) {
                            UsersPreferences.setUserToken(mContext, token);
                        }

                        mUserManagerListener.onResetPasswordSuccess();
                    }
                    break;

                // VALIDATE_USER_EMAIL lands here, so a successful email check produces no
                // callback.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the problem through the same per-operation failure callback. With a null
            // error each failure case takes its no-response branch, so a registration body that
            // fails to parse reaches OnRegistrationFailed as "Server Time out". An exception
            // thrown by a listener success callback also ends up here.
            handleFailedResponse(operation, null);
        }
    }

    /**
     * Per-operation failure routing: when the error carries response bytes and headers, the body
     * is decoded with the charset taken from those headers, parsed as JSON and its message passed
     * on; with no response, "Server Time out" is passed instead. If decoding or parsing throws,
     * the inner catch leaves errorMessage at "" and the listener is still called.
     */
    private void handleFailedResponse(int operation, VolleyError error) {
        try {
            String errorMessage = "";
            Log.d(TAG, "handleFailedResponse  ****************************************");
            Log.d(TAG, "[handleFailedResponse] error : " + error + " operation " + operation);

            switch (operation) {
                case REGISTER_USER:
                    Log.d(TAG, "REGISTER_USER");
                    if (mUserManagerListener != null) {
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.headers != null) {
                                String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                Log.d(TAG, "json " + jsonString);
                                // A JSON body with no message field gives a null reason, while a
                                // body that is not JSON throws and leaves the reason as "".
                                ResponseUsers users = mGson.fromJson(jsonString, ResponseUsers.class);
                                errorMessage = users.message;
                            } else {
                                errorMessage = "Server Time out";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mUserManagerListener.OnRegistrationFailed(errorMessage);
                    }
                    break;

                case VALIDATE_USER:
                    Log.d(TAG, "VALIDATE_USER");
                    if (mUserManagerListener != null) {
                        // The error is not inspected: every failure here, timeouts and parse
                        // failures included, reports an empty reason.
                        mUserManagerListener.OnRetrieveUserFailed("");
                    }
                    break;

                case UPDATE_USER:
                    Log.d(TAG, "UPDATE_USER");
                    if (mUserManagerListener != null) {
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.headers != null) {
                                String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                ResponseUsers users = mGson.fromJson(jsonString, ResponseUsers.class);
                                errorMessage = users.message;
                            } else {
                                errorMessage = "Server Time out";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mUserManagerListener.OnUpdateUserInfoFailed(errorMessage);
                    }
                    break;

                case VALIDATE_FB_USER:
                    Log.d(TAG, "VALIDATE_FB_USER");
                    if (mUserManagerListener != null) {
                        // Cleared before the body is decoded, so even an undecodable error body
                        // leaves the Facebook check marked invalid.
                        mIsFacebookTokenValid = false;
                        Log.d(TAG, "mUserManagerListener");
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.headers != null) {
                                Log.d(TAG, "networkResponse not null");
                                String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                UserFacebookResponse fbResponse = mGson.fromJson(jsonString, UserFacebookResponse.class);
                                errorMessage = fbResponse.message;
                                Log.d(TAG, "errorMsg " + errorMessage);
                            } else {
                                Log.d(TAG, "networkResponse  null");
                                errorMessage = "Server Time out";
                            }

                            Log.d(TAG, "errorMsg " + errorMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mUserManagerListener.onValidateFBTokenFailed(errorMessage);
                    }
                    break;

                case VALIDATE_GOOGLE_USER:
                    Log.d(TAG, "VALIDATE_GOOGLE_USER");
                    if (mUserManagerListener != null) {
                        // Cleared before decoding for the same reason as the Facebook case.
                        mIsGoogleTokenValid = false;
                        Log.d(TAG, "mUserManagerListener");
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.headers != null) {
                                Log.d(TAG, "networkResponse not null");
                                String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                UserGoogleResponse googleResponse = mGson.fromJson(jsonString, UserGoogleResponse.class);
                                errorMessage = googleResponse.message;
                                Log.d(TAG, "errorMsg " + errorMessage);
                            } else {
                                Log.d(TAG, "networkResponse  null");
                                errorMessage = "Server Time out";
                            }

                            Log.d(TAG, "errorMsg " + errorMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mUserManagerListener.onValidateGOOGLETokenFailed(errorMessage);
                    }
                    break;

                case FORGOT_PASSWORD:
                    Log.d(TAG, "FORGOT_PASSWORD");
                    if (mUserManagerListener != null) {
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.headers != null) {
                                String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                ResponseUsers users = mGson.fromJson(jsonString, ResponseUsers.class);
                                errorMessage = users.message;
                            } else {
                                errorMessage = "Server Time out";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mUserManagerListener.onRequestResetCodeFailed(errorMessage);
                    }
                    break;

                case UPDATE_FORGOT_PASSWORD:
                    Log.d(TAG, "UPDATE_FORGOT_PASSWORD");
                    if (mUserManagerListener != null) {
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.headers != null) {
                                String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                ResponseUsers users = mGson.fromJson(jsonString, ResponseUsers.class);
                                errorMessage = users.message;
                            } else {
                                errorMessage = "Server Time out";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mUserManagerListener.onResetPasswordFailed(errorMessage);
                    }
                    break;

                case VALIDATE_USER_EMAIL:
                    Log.d(TAG, "VALIDATE_USER_EMAIL");
                    if (mUserManagerListener != null) {
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.headers != null) {
                                String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                ResponseUsers users = mGson.fromJson(jsonString, ResponseUsers.class);
                                errorMessage = users.message;
                            } else {
                                errorMessage = "Server Time out";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mUserManagerListener.onValidateUserEmailFailed(errorMessage);
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
           // Catches failures outside the per-case tries, such as a listener failure callback that
           // throws; these are only printed.
           e.printStackTrace();
        }
    }

    /**
     * Entry point from VolleyWrapper for replies it treats as successes. Not synchronized, unlike
     * the request methods, so handling a reply never waits on their lock.
     */
    @Override
    public void onResponseSuccess(int operation, String response) {
        Log.d(TAG, "[onResponseSuccess]");
        handleSuccessResponse(operation, response);
    }

    /**
     * Entry point for failed requests; the VolleyError carries no networkResponse when the server
     * sent nothing, which the handler reports as "Server Time out".
     */
    @Override
    public void onResponseError(int operation, VolleyError error) {
        Log.d(TAG, "[onResponseError]");
        handleFailedResponse(operation, error);
    }

    /**
     * Replaces any earlier listener, since only one is kept; with the shared instance the last
     * caller to set it receives every callback, and setting null silences them all.
     */
    public void setUserManagerListener(UserManagerListener listener) {
        mUserManagerListener = listener;
    }
}
