/*
 * Holds one process-wide account manager. initialize() wires the cloud clients to the application
 * context, restores the signed-in user from preferences and, for a signed-in user, starts the
 * resource URL fetch. Each account request first checks the sign-in, then parks the caller's
 * listener in the set for that kind of answer and fires the cloud call with the matching handler
 * object built around this manager. User data requests queue UserDataReadyListeners, which
 * informUserDataReady or handleUserLoggedOut empty in one pass. Login comes from the companion
 * app, a built-in dialog or a QR websocket; QR login keeps its own in-progress flag, pending flag
 * and listener set.
 */
package com.fennolor.xfial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.RetrofitManager;
import com.fennolor.xfial.interfaces.OnCloudDbgMsgListener;
import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.xfial.interfaces.OnGetHeadProfileListCompleteListener;
import com.fennolor.xfial.interfaces.OnLoginDialogCanceledListener;
import com.fennolor.xfial.interfaces.OnQRCodeGeneratorListener;
import com.fennolor.xfial.interfaces.OnUserLoginCompleteListener;
import com.fennolor.xfial.interfaces.QuerySupportedHeadphonesListener;
import com.fennolor.xfial.interfaces.SXFIAccountStatusCallback;
import com.fennolor.xfial.enums.OpStatusCode;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The account manager behind SXFIAccountManager: it sets up the cloud clients, holds the signed-in
 * user, the listeners waiting for each kind of answer and the state of a QR login, and turns the
 * clients' answers (through the handler classes of this package) into the results the app sees.
 */
class BaseSXFIAccountManager {
    private static final String TAG = "BaseSXFIAccountManager";
    /**
     * Preference key under which saveUserDataCache stores the user as Gson JSON, and from which
     * initialize restores it.
     */
    private static final String PREF_USER_INFO = "LibSXFI_CachedUserInfo";
    /**
     * Companion app package, plus the login action and extras shared by startUserLogin,
     * startHeadMappingProcess and handleLoginResult.
     */
    private static final String COMPANION_PACKAGE = "com.fennolor.apps.superxfiplayer";
    private static final String ACTION_LOGIN = "com.fennolor.apps.superxfiplayer.ACTION_LOGIN";
    private static final String EXTRA_USER_TOKEN = "com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN";
    private static final String EXTRA_USER_EMAIL = "com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile BaseSXFIAccountManager sInstance;

    Context context;
    SXFIUserInfo currentUser;
    OnCloudDbgMsgListener debugMessageListener;
    private String productAuthKey;
    private String productAuthID;

    /**
     * Each set holds callers waiting for one kind of cloud answer. The sets are synchronized
     * wrappers, so single adds and removes need no lock, but walking one, as informUserDataReady
     * and notifyQRGenerationComplete do, must hold the set's own lock.
     */
    final Set<OnCompleteListener> verificationEmailListeners = Collections.synchronizedSet(new HashSet<>());
    final Set<OnCompleteListener> deleteAccountListeners = Collections.synchronizedSet(new HashSet<>());
    final Set<OnCompleteListener> passwordChangeListeners = Collections.synchronizedSet(new HashSet<>());
    final Set<OnCompleteListener> logoutListeners = Collections.synchronizedSet(new HashSet<>());
    final Set<OnCompleteListener> activeProfileListeners = Collections.synchronizedSet(new HashSet<>());
    private final Set<OnCompleteListener> headProfileCheckListeners = Collections.synchronizedSet(new HashSet<>());
    final Set<OnUserLoginCompleteListener> loginCompleteListeners = Collections.synchronizedSet(new HashSet<>());
    final Set<SXFIAccountStatusCallback> accountStatusCallbacks = Collections.synchronizedSet(new HashSet<>());
    final Set<QuerySupportedHeadphonesListener> headphoneListeners = Collections.synchronizedSet(new HashSet<>());
    final Set<OnGetActiveHeadProfileCompleteListener> activeHeadProfileListeners = Collections.synchronizedSet(new HashSet<>());
    final Set<OnQRCodeGeneratorListener> qrGeneratorListeners = Collections.synchronizedSet(new HashSet<>());
    /**
     * Plain list guarded by locking on itself; informUserDataReady and handleUserLoggedOut take
     * all of it at once.
     */
    private final List<SXFIUserInfo.UserDataReadyListener> userDataReadyListeners = new ArrayList<>();

    /**
     * Each handler is built once around this manager, so every registration with a cloud client
     * passes the same object.
     */
    final CloudAPIUserManager.LoginStatusListener loginStatusListener = new LoginResultHandler(this);
    final CloudAPIUserManager.LoginStatusListener dialogLoginStatusListener = new LoginDialogResultHandler(this);
    private final CloudAPIUserManager.UserStatusListener userStatusListener = new AccountManagerCallback(this);
    final CloudAPIUserManager.HeadProfileStatusListener headProfileStatusAdapter = new ClusterIdUpdateHandler(this);
    final HeadProfileManager.MrrUpdateListener mrrUpdateListener = new MRRCheckCompleteListener(this);
    final CloudAPIUserManager.QRLoginListener qrLoginListener = new QRCodeEventForwarder(this);
    private final UrlGatewayManager.ResourceUrlListener urlResourceListener = new URLResourceQueryHandler(this);
    private final UrlGatewayManager.AnalyticsUrlListener websocketEndpointListener = new QRLoginWSURLListener(this);
    private final CloudHeadphoneManager.HeadphoneListCallback supportedHeadphonesHandler = new SupportedHeadphonesHandler(this);

    /**
     * True from the first startQRCodeGeneratorLogin until cancel or completion; getAndSet lets
     * only the first caller open the websocket.
     */
    final AtomicBoolean qrGenerationInProgress = new AtomicBoolean(false);
    /**
     * Once set, the next informUserDataReady clears it and completes the QR listeners with that
     * status.
     */
    boolean qrGenerationPending;
    SXFIQRCodeGenerator qrCodeGenerator;
    String websocketEndpoint;

    /**
     * The profile that removeMappedProfile took out of the mapped list, and the position it had
     * there. The index stays -1 until the first removal.
     */
    SXFIHeadProfileInfo removingProfile;
    int removingProfileIndex = -1;

    /**
     * Replaced on each showLoginDialog call by that dialog's input fields.
     */
    EditText emailInput;
    EditText passwordInput;
    private AlertDialog loginDialog;
    private ProgressDialog waitingDialog;

    private BaseSXFIAccountManager() {
    }

    static BaseSXFIAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (BaseSXFIAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new BaseSXFIAccountManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The application context is kept rather than ctx, so the singleton holds no activity. The
     * clients get the context before the user status listener is registered, and the cached user
     * is restored last; with no cache, currentUser stays null.
     */
    void initialize(Context ctx, String clientID) {
        context = ctx.getApplicationContext();
        ApiConfig.baseUrlOverride = clientID;
        RetrofitManager.getInstance().init(context);
        HeadProfileManager.getInstance().init(context);
        CloudHeadphoneManager.getInstance().init(context);
        CloudAPIUserManager.getInstance().setContext(context);
        CloudAPIUserManager.getInstance().registerUserStatusListener(userStatusListener);
        LicenseManager.getInstance().setContext(context);
        context.registerReceiver(new AccountChangeReceiver(), new IntentFilter("com.fennolor.sxfi.account.CHANGED"));

        String cachedUser = CacheStore.getPreferences(context).getString(PREF_USER_INFO, null);
        currentUser = cachedUser != null ? new Gson().fromJson(cachedUser, new UserInfoTypeToken(this).getType()) : null;
        // A restored signed-in user starts with a resource URL fetch, whose answer goes to
        // urlResourceListener.
        if (isLoggedIn()) {
            UrlGatewayManager.getInstance().fetchResourceUrl(currentUser.getUserToken(), urlResourceListener);
        }
    }

    /** The licence file is decrypted for its AppID, which the cloud calls send as x-appid. */
    void initializeFromLicenseBytes(Context ctx, byte[] licenseFile) {
        // ZAES reads the licence from a file path, so the bytes go to a temp file in the cache
        // directory. The finally block deletes that file whether decryption worked or not.
        String appId = null;
        File tmpLicFile = null;
        try {
            tmpLicFile = File.createTempFile("inLicTmp", ".tmp", ctx.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(tmpLicFile)) {
                out.write(licenseFile);
            }
            byte[] json = ZAES.getJSONData(ctx, tmpLicFile.getPath(), "YOUR_LICENSE_FILE_KEY");
            if (json != null) {
                appId = new JSONObject(new String(json)).optString("AppID");
            } else {
                Logger.logError(TAG, "initialize> fail to decrypt license file!");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (tmpLicFile != null) {
                tmpLicFile.delete();
            }
        }
        // Reached on every path; after a failed write, decryption or parse, appId is null.
        initialize(ctx, appId);
    }

    Context getContext() {
        return context;
    }

    SXFIUserInfo getCurrentUser() {
        return currentUser;
    }

    boolean isLoggedIn() {
        return currentUser != null && currentUser.isLoggedIn();
    }

    String getUserID() {
        return currentUser != null ? currentUser.getUserID() : null;
    }

    boolean isUsingLiveServer() {
        return CacheStore.serverConnected;
    }

    int setServerConnection(boolean useLiveServer) {
        // Before initialize there is no context, so 107 is returned and nothing is saved.
        if (context == null) {
            return 107;
        }
        // The choice is saved first, and only then is the Retrofit manager reset.
        CacheStore.saveServerConnection(context, useLiveServer);
        RetrofitManager.getInstance().reset();
        return 100;
    }

    String getProductAuthKey() {
        return productAuthKey;
    }

    String getProductAuthID() {
        return productAuthID;
    }

    void registerAccountStatusCallback(SXFIAccountStatusCallback callback) {
        accountStatusCallbacks.add(callback);
    }

    void unregisterAccountStatusCallback(SXFIAccountStatusCallback callback) {
        accountStatusCallbacks.remove(callback);
    }

    /** Applies a login result: the token (and e-mail) from the companion app, the dialog or a QR login. */
    void handleLoginResult(Intent data, OnUserLoginCompleteListener listener) {
        // A result with no token, or no Intent at all, fails the listener at once and leaves the
        // dialogs and the current user as they were.
        String token = data != null ? data.getStringExtra(EXTRA_USER_TOKEN) : null;
        if (token == null || token.isEmpty()) {
            Logger.logError(TAG, "handleLoginResult> no user token in the result");
            if (listener != null) listener.onComplete(OpStatusCode.OP_FAIL_UNKNOWN_ERR, null, null);
            return;
        }
        dismissWaitingDialog();
        dismissLoginDialog();
        // The new user replaces any old one and is cached before the resource URL fetch, so
        // initialize restores it after a restart even if the fetch never answers.
        currentUser = new SXFIUserInfo(token, data.getStringExtra(EXTRA_USER_EMAIL));
        saveUserDataCache();
        if (listener != null) {
            // Parked in loginCompleteListeners rather than called here.
            loginCompleteListeners.add(listener);
        }
        UrlGatewayManager.getInstance().fetchResourceUrl(token, urlResourceListener);
    }

    void applyLoginResult(String email, String password, CloudAPIUserManager.UserData userData) {
        // The status listener is in place before the request goes out. Input that
        // FileUtils.isValidPhone accepts is sent as type phone; anything else is sent as email.
        CloudAPIUserManager.getInstance().registerLoginStatusListener(loginStatusListener);
        CloudAPIUserManager.getInstance().login(email, password, FileUtils.isValidPhone(email) ? "phone" : "email");
    }

    void retrieveUserData() {
        // Needs a current user; whenUserDataReady calls it only after isLoggedIn and with a URL
        // resource set.
        CloudAPIUserManager.getInstance().getUserData(currentUser.getUserToken(), currentUser.getURLResource());
    }

    void informUserDataReady(int status) {
        // Listeners are copied and cleared under the lock and called outside it, so one that
        // queues itself again waits for the next round instead of this one.
        List<SXFIUserInfo.UserDataReadyListener> pending;
        synchronized (userDataReadyListeners) {
            pending = new ArrayList<>(userDataReadyListeners);
            userDataReadyListeners.clear();
        }
        for (SXFIUserInfo.UserDataReadyListener listener : pending) {
            listener.onUserDataReady(status);
        }
        synchronized (accountStatusCallbacks) {
            // The first flag is true only for OP_SUCCESS and the second only for
            // OP_FAIL_USER_LOGIN_EXPIRED; any other status gives false for both.
            for (SXFIAccountStatusCallback callback : accountStatusCallbacks) {
                callback.onUserDataReady(status == OpStatusCode.OP_SUCCESS, status == OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED);
            }
        }
        if (status == OpStatusCode.OP_SUCCESS && currentUser != null) {
            CloudHeadphoneManager.getInstance().querySharedDataSuppDevicesIfNecessary(currentUser);
        }
        // A pending QR login finishes with this same status, once.
        if (qrGenerationPending) {
            qrGenerationPending = false;
            notifyQRGenerationComplete(status);
        }
    }

    void saveUserDataCache() {
        // With no user the key is removed, so initialize restores nothing; apply() writes in the
        // background.
        SharedPreferences.Editor editor = CacheStore.getPreferences(context).edit();
        if (currentUser != null) {
            editor.putString(PREF_USER_INFO, new Gson().toJson(currentUser, new UserInfoTypeToken(this).getType()));
        } else {
            editor.remove(PREF_USER_INFO);
        }
        editor.apply();
    }

    void handleUserLoggedOut() {
        // The user and caches are cleared before the listeners run, so isLoggedIn is already false
        // inside them.
        currentUser = null;
        saveUserDataCache();
        HeadProfileManager.getInstance().clearCache();
        CloudHeadphoneManager.getInstance().clearCache();
        List<SXFIUserInfo.UserDataReadyListener> pending;
        synchronized (userDataReadyListeners) {
            pending = new ArrayList<>(userDataReadyListeners);
            userDataReadyListeners.clear();
        }
        for (SXFIUserInfo.UserDataReadyListener listener : pending) {
            listener.onUserLoggedOut();
        }
    }

    /** Waits for the user data when it is still on its way, else asks for it again. */
    private void whenUserDataReady(SXFIUserInfo.UserDataReadyListener listener) {
        // A signed-out caller is told at once and never queued. Otherwise the listener is queued,
        // and the request goes out only when a URL resource is known; without one, the listener
        // waits for the next informUserDataReady call.
        if (!isLoggedIn()) {
            listener.onUserLoggedOut();
            return;
        }
        synchronized (userDataReadyListeners) {
            userDataReadyListeners.add(listener);
        }
        if (currentUser.getURLResource() != null) {
            retrieveUserData();
        }
    }

    void getUserActiveHeadProfile(OnGetActiveHeadProfileCompleteListener listener) {
        // The three getters differ only in the adapter that turns the user data into the caller's
        // result.
        whenUserDataReady(new HeadProfileCallbackAdapter(this, listener));
    }

    void getUserMappedHeadProfilesList(OnGetHeadProfileListCompleteListener listener) {
        whenUserDataReady(new HeadProfileListCallback(this, listener));
    }

    void getUserMeasuredHeadProfilesList(OnGetHeadProfileListCompleteListener listener) {
        whenUserDataReady(new MeasuredProfileListCallback(this, listener));
    }

    void setUserActiveHeadProfile(SXFIHeadProfileInfo info, OnCompleteListener listener) {
        if (!isLoggedIn()) {
            listener.onComplete(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null);
            return;
        }
        activeProfileListeners.add(listener);
        // No mapped list is passed here, unlike in removeMappedProfile.
        CloudAPIUserManager.getInstance().registerHeadProfileStatusListener(headProfileStatusAdapter);
        CloudAPIUserManager.getInstance().setUserHeadProfileClusterID(currentUser.getUserToken(), info, null,
                currentUser.getURLResource());
    }

    void removeMappedProfile(SXFIHeadProfileInfo info, OnGetActiveHeadProfileCompleteListener listener) {
        if (!isLoggedIn()) {
            listener.onGetHeadProfile(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null, null);
            return;
        }
        // indexOf finds the profile by equals. A profile not in the list fails with
        // OP_FAIL_NO_HEAD_PROFILE and changes nothing.
        int index = currentUser.getMappedProfileList().indexOf(info);
        if (index < 0) {
            listener.onGetHeadProfile(OpStatusCode.OP_FAIL_NO_HEAD_PROFILE, null, null);
            return;
        }
        removingProfileIndex = index;
        // The profile is removed locally before the cloud call. With [A, B, C] and B, index 1 is
        // kept, and [A, C] goes to the cloud with the active profile unchanged.
        removingProfile = currentUser.getMappedProfileList().remove(index);
        activeHeadProfileListeners.add(listener);
        CloudAPIUserManager.getInstance().registerHeadProfileStatusListener(headProfileStatusAdapter);
        CloudAPIUserManager.getInstance().setUserHeadProfileClusterID(currentUser.getUserToken(),
                currentUser.getActiveSXFIHeadProfile(), currentUser.getMappedProfileList(), currentUser.getURLResource());
    }

    /** Brings the user's head profile (or the global one) to the effects and tells listener when done. */
    void checkHeadProfileDownload(SXFIUserInfo user, OnCompleteListener listener) {
        // The listener is queued before the effects check, so even the immediate success below
        // reaches it, along with any listeners still waiting from earlier calls.
        if (listener != null) {
            headProfileCheckListeners.add(listener);
        }
        // Only the effects load the head profile. With no SXFITrack or SXFIProcess in use there is
        // nothing to load.
        if (!EffectsManager.getInstance().isInUse()) {
            onHeadProfileCheckDone(this, OpStatusCode.OP_SUCCESS);
            return;
        }
        SXFIHeadProfileInfo active = user.getActiveSXFIHeadProfile();
        // An active profile with an ID is downloaded; otherwise the global profile is fetched if
        // needed.
        if (active != null && active.getID() != null) {
            HeadProfileManager.getInstance().performDownloadHeadProfileData(getProductAuthID(), user, active, null, null, 0,
                    new HeadProfileDownloadListener(this));
        } else {
            HeadProfileManager.getInstance().downloadGlobalHeadProfileIfNecessary(getProductAuthID(), user, null, null, 0,
                    new AccountHeadProfileListener(this));
        }
    }

    /**
     * Drains all waiting listeners under the set's lock and calls them outside it; each gets this
     * one status once.
     */
    static void onHeadProfileCheckDone(BaseSXFIAccountManager manager, int status) {
        List<OnCompleteListener> pending;
        synchronized (manager.headProfileCheckListeners) {
            pending = new ArrayList<>(manager.headProfileCheckListeners);
            manager.headProfileCheckListeners.clear();
        }
        for (OnCompleteListener listener : pending) {
            listener.onComplete(status, null);
        }
    }

    void applyActiveHeadProfile(SXFIUserInfo user) {
        // The same check, with no listener to tell.
        checkHeadProfileDownload(user, null);
    }

    boolean useHeadphoneCompensationFile(File file) {
        return EffectsManager.getInstance().loadHpCompensationFile(file, null, getProductAuthKey(), getProductAuthID());
    }

    /**
     * changePassword, deleteAccount, logout and requestAccountVerificationEmail share one pattern.
     * A signed-out caller gets OP_FAIL_USER_LOGIN_REQUIRED at once and is not queued; otherwise
     * the listener joins its set before the cloud call.
     */
    void changePassword(String oldPassword, String newPassword, OnCompleteListener listener) {
        if (!isLoggedIn()) {
            listener.onComplete(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null);
            return;
        }
        passwordChangeListeners.add(listener);
        CloudAPIUserManager.getInstance().changePassword(currentUser.getUserToken(), oldPassword, newPassword,
                currentUser.getURLResource());
    }

    void deleteAccount(OnCompleteListener listener) {
        if (!isLoggedIn()) {
            listener.onComplete(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null);
            return;
        }
        deleteAccountListeners.add(listener);
        CloudAPIUserManager.getInstance().deleteAccount(currentUser.getUserToken(), currentUser.getURLResource());
    }

    void logout(OnCompleteListener listener) {
        if (!isLoggedIn()) {
            listener.onComplete(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null);
            return;
        }
        logoutListeners.add(listener);
        CloudAPIUserManager.getInstance().logout(currentUser.getUserID(), currentUser.getUserToken(),
                currentUser.getURLResource());
    }

    void requestAccountVerificationEmail(OnCompleteListener listener) {
        if (!isLoggedIn()) {
            listener.onComplete(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null);
            return;
        }
        verificationEmailListeners.add(listener);
        CloudAPIUserManager.getInstance().sendEmailVerificationMail(currentUser.getUserToken(), currentUser.getUserID(),
                currentUser.getURLResource());
    }

    /**
     * The same pattern, with the answer going to supportedHeadphonesHandler.
     */
    void querySupportedHeadphoneList(QuerySupportedHeadphonesListener listener) {
        if (!isLoggedIn()) {
            listener.onQuerySupportedHeadphones(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null, null);
            return;
        }
        headphoneListeners.add(listener);
        CloudHeadphoneManager.getInstance().queryHeadphones(currentUser, supportedHeadphonesHandler);
    }

    void setActiveHeadphone(SXFIHeadphoneInfo info, OnCompleteListener listener) {
        if (!isLoggedIn()) {
            listener.onComplete(OpStatusCode.OP_FAIL_USER_LOGIN_REQUIRED, null);
            return;
        }
        // The listener is not queued in a set; HeadphoneDataCallback carries it along with the
        // download.
        CloudHeadphoneManager.getInstance().getHeadphoneCompensationData(getProductAuthID(), info.getID(), "hcp1", 48000,
                null, currentUser, new HeadphoneDataCallback(this, listener));
    }

    void startQRCodeGeneratorLogin(SXFIQRCodeGenerator generator, OnQRCodeGeneratorListener listener) {
        // An already signed-in user gets OP_FAIL_USER_ALREADY_LOGGED_IN with that user, and
        // nothing starts.
        if (isLoggedIn()) {
            listener.onComplete(OpStatusCode.OP_FAIL_USER_ALREADY_LOGGED_IN, currentUser);
            return;
        }
        // The latest generator replaces any earlier one. Every listener is added even when a login
        // is already running, so all of them get the same result.
        qrCodeGenerator = generator;
        qrGeneratorListeners.add(listener);
        if (qrGenerationInProgress.getAndSet(true)) {
            return;
        }
        // A known websocket endpoint opens the socket straight away; otherwise the URL fetch goes
        // first and websocketEndpointListener takes it from there.
        if (websocketEndpoint != null) {
            CloudAPIUserManager.getInstance().registerQRCodeLoginListener(qrLoginListener);
            CloudAPIUserManager.getInstance().openQRCodeLoginWebSocket(websocketEndpoint);
        } else {
            UrlGatewayManager.getInstance().fetchAnalyticsAndQRLoginUrls(websocketEndpointListener);
        }
    }

    void cancelQRCodeGeneratorLogin() {
        // Waiting listeners are dropped without being called.
        qrGenerationInProgress.set(false);
        CloudAPIUserManager.getInstance().unregisterQRCodeLoginListener(qrLoginListener);
        CloudAPIUserManager.getInstance().closeQRCodeLoginWebSocket();
        qrGeneratorListeners.clear();
    }

    void notifyQRGenerationComplete(int status) {
        // Each listener gets the status and currentUser once, under the set's lock, and then the
        // set is emptied.
        qrGenerationInProgress.set(false);
        synchronized (qrGeneratorListeners) {
            for (OnQRCodeGeneratorListener listener : qrGeneratorListeners) {
                listener.onComplete(status, currentUser);
            }
            qrGeneratorListeners.clear();
        }
    }

    /** Opens the companion app, which signs the user in and hands the token back to the activity. */
    int startUserLogin(Activity activity, int requestCode, String userID, boolean hasMarketingOptIn, boolean forceUserLogin) {
        // Returns 103 when signed in and not forced, and 105 when no activity handles the login
        // action in the companion package. Otherwise it returns 100 after launching; a given
        // userID goes along as the e-mail extra.
        if (isLoggedIn() && !forceUserLogin) {
            return 103;
        }
        Intent intent = new Intent(ACTION_LOGIN).setPackage(COMPANION_PACKAGE);
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return 105;
        }
        if (userID != null) {
            intent.putExtra(EXTRA_USER_EMAIL, userID);
        }
        activity.startActivityForResult(intent, requestCode);
        return 100;
    }

    int startHeadMappingProcess(Activity activity, int requestCode) {
        // Returns 104 when signed out and 105 when there is no launch intent for the companion
        // app; the user token travels with the intent.
        if (!isLoggedIn()) {
            return 104;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(COMPANION_PACKAGE);
        if (intent == null) {
            return 105;
        }
        intent.putExtra(EXTRA_USER_TOKEN, currentUser.getUserToken());
        activity.startActivityForResult(intent, requestCode);
        return 100;
    }

    int startUserLoginDialog(Activity activity, int requestCode, String userID) {
        // Always shows the dialog, with no cancel listener.
        return showLoginDialog(activity, requestCode, userID, false, true, null);
    }

    /** A dialog asking for e-mail (or phone) and password; its login button signs in with them. */
    int showLoginDialog(Activity activity, int requestCode, String userID, boolean connectBluetoothAfterAutoLogout,
                        boolean showLoginDialog, OnLoginDialogCanceledListener listener) {
        // Without the dialog this goes to the companion app with forceUserLogin set, so it runs
        // even for a signed-in user.
        if (!showLoginDialog) {
            return startUserLogin(activity, requestCode, userID, false, true);
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The inputs are kept on the manager, replacing any from an earlier dialog.
        emailInput = new EditText(activity);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (userID != null) {
            emailInput.setText(userID);
        }
        passwordInput = new EditText(activity);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button loginButton = new Button(activity);
        loginButton.setText(android.R.string.ok);
        loginButton.setOnClickListener(new LoginClickListener(this, activity));
        Button cancelButton = new Button(activity);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this, activity, listener));
        layout.addView(emailInput);
        layout.addView(passwordInput);
        layout.addView(loginButton);
        layout.addView(cancelButton);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(layout);
        // Cancelling the dialog itself reaches the listener only when one is given; the cancel
        // button gets it either way, even when it is null.
        if (listener != null) {
            builder.setOnCancelListener(new LoginDialogCancelListener(this, listener));
        }
        // show() builds and displays the dialog, which is kept so that dismissLoginDialog can
        // close it.
        loginDialog = builder.show();
        return 100;
    }

    void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    void showWaitingDialog(Activity activity) {
        // Only one waiting dialog exists at a time; the new one is indeterminate and cannot be
        // cancelled by the user.
        dismissWaitingDialog();
        waitingDialog = ProgressDialog.show(activity, null, null, true, false);
    }

    void dismissWaitingDialog() {
        // Does nothing when no waiting dialog is showing.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
}
