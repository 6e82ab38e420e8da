/*
 * Manages Facebook login for the app through the Facebook SDK and keeps one shared
 * FacebookProfile. getInstance hands out a lazily created singleton, and init starts the SDK once.
 * signInWithFacebook attaches a login callback to a LoginButton. After a successful login, a Graph
 * "me" request fills the profile and saves the token, email and birthday through
 * FacebookPreferences before notifying the listener. The other getters refresh that same profile
 * object from the SDK's current profile or from the saved preferences. Login results reach the
 * callback only after the host forwards its activity results to the manager from
 * getCallbackManager.
 */
package com.fennolor.apps.restapi.Facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fennolor.apps.xficonnect.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;

public class FacebookManager {
    private static final String TAG = "CtRESTAPI.FacebookManager";
    /**
     * Optional; every notification checks it for null first.
     */
    private FacebookListener mFacebookListener = null;
    private AccessToken mFacebookAccessToken = null;
    /**
     * Updated in place by login, getFacebookProfile and isFacebookTokenValid, replaced on logout;
     * the same object is handed to the listener.
     */
    private FacebookProfile mFacebookProfile = null;
    private Profile mProfile = null;
    /**
     * Shared by getInstance; the constructor is public, so separate instances with their own state
     * can still be created.
     */
    private static FacebookManager INSTANCE;
    private CallbackManager mCallbackManager;
    private Context mContext;

    public interface FacebookListener {
        public void onFacebookTokenValidity(boolean bValidity);
        public void onFacebookLoginSuccesful(FacebookProfile faceBookProfile);
        public void onFacebookLoginFailed();
        public void onFacebookLogout();
    }

    public FacebookManager(Context context) {
        mContext = context;
        init();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized FacebookManager getInstance(Context context) {
        if(INSTANCE == null) {
            INSTANCE = new FacebookManager(context);
            Log.v(TAG, "[FacebookManager] Instantiated.");
        }
        return INSTANCE;
    }

    /**
     * Starts with an empty profile and initializes the SDK only if it is not yet initialized; the
     * init callback only logs login state.
     */
    public void init() {
        mFacebookProfile = new FacebookProfile();
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(mContext.getApplicationContext(), new FacebookSdk.InitializeCallback(){
                @Override
                public void onInitialized() {
                    if(isLoggedIn()){
                        Log.d(TAG, "is logged in");
                    }
                    else{
                        Log.d(TAG, "is not logged in");
                    }
                }
            });
        }
    }

    /**
     * Logged in means a current access token exists and has not expired.
     */
    private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Drops the singleton instance
     */
    public void release() {
        INSTANCE = null;
    }

    /**
     * Does not start a login itself; it returns true once the callback is registered and false if
     * a step threw. Each call replaces the previous CallbackManager.
     */
    public synchronized boolean signInWithFacebook(LoginButton loginButton){
        boolean bsignInWithFacebook = false;
        try{
            Log.d(TAG, "signInWithFacebook");
            mCallbackManager = CallbackManager.Factory.create();
            FacebookLoginRegisterCallback(loginButton);
            bsignInWithFacebook = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bsignInWithFacebook;
    }

    private void FacebookLoginRegisterCallback(LoginButton loginButton) {
        Log.d(TAG, "FacebookLoginRegisterCallback");
        // The email and birthday fields in the Graph response depend on these read permissions
        // being granted.
        loginButton.setReadPermissions("email", "public_profile", "user_birthday");
        loginButton.registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, String.valueOf(loginResult.getAccessToken()));
                        // The profile is completed asynchronously in this request's callback, not
                        // in onSuccess.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.d(TAG, "response " + response);
                                        // On a Graph error the listener is not told anything;
                                        // optString returns an empty string for a field that is
                                        // absent.
                                        if(response.getError() == null){
                                            String user_email = null;
                                            String user_id = null;
                                            String user_name = null;
                                            String user_firstname = null;
                                            String user_lastname = null;
                                            String user_dob = null;
                                            String user_token = null;

                                            user_lastname = object.optString("last_name");
                                            user_firstname = object.optString("first_name");
                                            user_email = response.getJSONObject().optString("email");
                                            user_id = object.optString("id");
                                            user_dob = object.optString("birthday");
                                            user_name = object.optString("name");
                                            user_token = loginResult.getAccessToken().getToken();

                                            // Persisted so getFacebookProfile and getFacebookToken
                                            // can read them later.
                                            FacebookPreferences.setFacebookToken(mContext, user_token);
                                            FacebookPreferences.setFacebookEmail(mContext, user_email);
                                            FacebookPreferences.setFacebookDOB(mContext, user_dob);

                                            Log.d(TAG, "[FacebookLoginRegisterCallback] user_lastname " + user_lastname);
                                            Log.d(TAG, "[FacebookLoginRegisterCallback] user_firstname " + user_firstname);
                                            Log.d(TAG, "[FacebookLoginRegisterCallback] user_email " + user_email);
                                            Log.d(TAG, "[FacebookLoginRegisterCallback] user_id " + user_id);
                                            Log.d(TAG, "[FacebookLoginRegisterCallback] user_dob " + user_dob);
                                            Log.d(TAG, "[FacebookLoginRegisterCallback] user_name " + user_name);
                                            Log.d(TAG, "[FacebookLoginRegisterCallback] user_token " + (user_token == null ? "null" : "<hidden>"));

                                            FacebookProfile fbprofile;
                                            // This call may overwrite the shared profile from the
                                            // SDK and fire onFacebookTokenValidity; the Graph
                                            // values written below then take precedence.
                                            fbprofile = getFacebookProfile();
                                            try{
                                                mFacebookProfile.name = user_name;
                                                mFacebookProfile.firstName = user_firstname;
                                                mFacebookProfile.lastName = user_lastname;
                                                mFacebookProfile.email = user_email;
                                                mFacebookProfile.dateOfBirth = user_dob;
                                                mFacebookProfile.token = user_token;
                                                mFacebookProfile.facebookid = user_id;
                                                if(mFacebookListener != null)
                                                    mFacebookListener.onFacebookLoginSuccesful(mFacebookProfile);
                                            }  catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "last_name,first_name,email,id,name,birthday,picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        if(mFacebookListener != null)
                            mFacebookListener.onFacebookLoginFailed();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "exception " + exception.toString());
                        if(mFacebookListener != null)
                            mFacebookListener.onFacebookLoginFailed();
                    }
                });
    }

    /**
     * Retrieves all Facebook user's profile information
     */
    public FacebookProfile getFacebookProfile() {
        try{
            Log.d(TAG, "getFacebookProfile");
            Profile.fetchProfileForCurrentAccessToken();
            mProfile = Profile.getCurrentProfile();
            if (mProfile != null) {
                final String profileName = mProfile.getName();
                final String profileFirstName = mProfile.getFirstName();
                final String profileLastName = mProfile.getLastName();
                final String profileId = mProfile.getId();
                final Uri profileLinkUri = mProfile.getLinkUri();
                final Uri profilePic = mProfile.getProfilePictureUri(20, 20);

                Log.d(TAG, "profileName " + profileName);
                Log.d(TAG, "profileFirstName " + profileFirstName);
                Log.d(TAG, "profileLastName " + profileLastName);
                Log.d(TAG, "profileId " + profileId);
                Log.d(TAG, "profileLinkUri " + profileLinkUri);
                Log.d(TAG, "profilePic " + profilePic);

                mFacebookProfile.name = profileName;
                mFacebookProfile.firstName = profileFirstName;
                mFacebookProfile.lastName = profileLastName;
                mFacebookProfile.email = FacebookPreferences.getFacebookEmail(mContext);
                mFacebookProfile.dateOfBirth = FacebookPreferences.getFacebookDOB(mContext);
                mFacebookProfile.facebookid = profileId;
                mFacebookProfile.profilePicUri = profilePic.toString();
                mFacebookProfile.profileLinkUri = profileLinkUri.toString();

                // Reached only with a non-null profile, so the validity passed here is always
                // true.
                if(mFacebookListener != null)
                    mFacebookListener.onFacebookTokenValidity(mProfile==null?false:true);
                return mFacebookProfile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the SDK has a current profile; it copies name and id into the shared profile but
     * leaves email, birthday and token as they are.
     */
    public boolean isFacebookTokenValid() {
        try{
            Profile.fetchProfileForCurrentAccessToken();
            mProfile = Profile.getCurrentProfile();
            if (mProfile != null) {
                mFacebookProfile.name = mProfile.getName();
                mFacebookProfile.firstName = mProfile.getFirstName();
                mFacebookProfile.lastName = mProfile.getLastName();
                mFacebookProfile.facebookid = mProfile.getId();
                Log.d(TAG, "isFacebookTokenValid true");
                return true;
            }
            Log.d(TAG, "isFacebookTokenValid false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses size for both width and height, so 100 yields width=100&height=100. Without a known id
     * it refreshes the profile through isFacebookTokenValid and returns null, so the caller has to
     * ask again.
     */
    public String getFacebookProfileUrl(int size) {
        try {
            Log.d(TAG, "[getFacebookProfileUrl]");
            String facebookPhotoUrlString = null;
            String trueSize = String.valueOf(size);
            if (mFacebookProfile != null && mFacebookProfile.facebookid != null) {
                facebookPhotoUrlString = "https://graph.facebook.com/" + mFacebookProfile.facebookid + "/picture?type=square&width=" + trueSize + "&height=" + trueSize;

                Log.d(TAG, "facebookid " + mFacebookProfile.facebookid);
                Log.d(TAG, "facebookPhotoUrl " + facebookPhotoUrlString);

                return facebookPhotoUrlString;
            }
            else{
                isFacebookTokenValid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the token saved at the last successful login, or null if reading it throws.
     */
    public String getFacebookToken() {
        String facebookToken = null;
        try {
            facebookToken = FacebookPreferences.getFacebookToken(mContext);
            return facebookToken;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return facebookToken;
    }

    /**
     * Retrieves FacebookManager Instace's CallbackManager
     * @return CallbackManager
     */
    public CallbackManager getCallbackManager() {
        if (mCallbackManager != null) {
            return mCallbackManager;
        }
        else{
            return null;
        }
    }

    /**
     * Logs out user from Facebook
     */
    public void logoutFacebook() {
        try {
            Log.d(TAG, "logoutFacebook");
            LoginManager.getInstance().logOut();

            FacebookPreferences.removeFacebookToken(mContext);
            FacebookPreferences.removeFacebookEmail(mContext);

            mFacebookProfile = new FacebookProfile();
            if(mFacebookListener != null)
                mFacebookListener.onFacebookLogout();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * set Facebook Listener
     * @param facebooklistener FacebookManager.FacebookListener
     */
    public void setFacebookListener(FacebookListener facebooklistener) {
        mFacebookListener = facebooklistener;
    }
}
