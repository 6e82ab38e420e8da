/*
 * Application subclass that sets up app-wide services at start, runs a service while the app is
 * visible, and sends analytics. onCreate stores the application context in a static field,
 * initializes AppServices with the config singleton, registers a foreground/background listener
 * and initializes the two SXFI manager singletons. When the app comes to the foreground, the
 * listener starts MainService and cancels any pending stop. When the app goes to the background,
 * it asks mHandler to stop that service after a delay, unless BLE_ALWAYS_ON is set. mServiceIntent
 * is shared between the listener and the handler. Google Analytics trackers are created lazily and
 * cached by the synchronized getters.
 */
package com.fennolor.apps.xficonnect;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;

import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManager;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManagerExt;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SbxApplication extends MultiDexApplication {

    public static final int APP_TITLE = R.string.app_name;

    public static final String APP_NAME = "SXFI AIR Control";

    public static final boolean ENABLE_GOOGLE_ANALYTICS = true;

    public static final boolean ENABLE_DRAWER_INDICATOR = false;

    public static final boolean ENABLE_SPP_WITHOUT_A2DP = false;

    public static final boolean ENABLE_CHECK_FIRMWARE = false;

    public static final boolean ENABLE_OFFLINE_BROWSING = true;

    public static final boolean ENABLE_GOOGLE_SYNC = false;

    public static final boolean ENABLE_TEST_GOOGLE_ANALYTICS = false;

    public static final boolean ENABLE_SUPER_XFI_SUPPORT = true;

    public static final boolean USE_MEGAPHONE_OFF_BOTTOMBAR = true;

    public static final boolean MEGAPHONE_ALWAYS_ON = false;

    public static final String TEST_TRACKER_ID = "UA-00000000-0";
    public static final String TRACKER_ID = "UA-00000000-0";

    public static final String DASHBOARD_VIEW = "Dashboard";

    // appdata sync interval (in seconds)
    public static final int APPDATA_SYNC_INTERVAL = 24 * 60 * 60;

    public enum TestTrackerName {
        APP_TRACKER
    }

    public enum TrackerName {
        APP_TRACKER
    }

    private static final String TAG = "XFIConnect.SbxApplication";
    /**
     * Set by initForeground so the listener is registered at most once.
     */
    private boolean isInit = false;
    private Foreground mForeground;
    private boolean mIsForeground = false;
    private final boolean IS_SUPPORT_FOREGROUND_ON_OFF = true;
    /**
     * Milliseconds passed to sendEmptyMessageDelayed, so the service is stopped after the app has
     * stayed in the background for 20 seconds.
     */
    private final int BACKGROUND_CUT_OFF_DURATION = 20000;
    /**
     * The what code that mHandler handles; the listener also uses it to cancel a pending stop.
     */
    public static final int MSG_STOP_SERVICE = 0;
    public static final int MESSAGE_COUNT = 1;
    private SbxSXFIManager mSbxXFIManager;
    private SbxSXFIManagerExt mSbxXFIManagerExt;

    /**
     * Set in onCreate; getAppContext returns null until then.
     */
    private static Context mAppContext;

    /**
     * Intent built by each foreground transition. The handler stops the service with this same
     * intent, and it stays null until the first foreground transition.
     */
    private Intent mServiceIntent;

    public static int GENERAL_TRACKER;
    public static int sMegaphoneForceOnCount;

    /**
     * Tracker caches keyed by enum, filled on first request. They are only read or written inside
     * the synchronized getters.
     */
    HashMap<TestTrackerName, Tracker> mTestTrackers = new HashMap<TestTrackerName, Tracker>();
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public static Context getAppContext() {
        return SbxApplication.mAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before initForeground because the listener and handler reach the context through
        // getAppContext and mAppContext.
        mAppContext = getApplicationContext();

        // SbxApplicationConfig.getInstance also publishes the config to
        // ApplicationConfig.APPCONFIG before AppServices uses it.
        AppServices.getInstance().init(mAppContext, SbxApplicationConfig.getInstance());

        initForeground(mAppContext);

        // Any exception during manager setup is printed and swallowed, so the app keeps running
        // with a manager possibly left null. onTerminate null-checks both managers for this
        // reason.
        try {
            mSbxXFIManager = SbxSXFIManager.getInstance();
            mSbxXFIManager.init(getApplicationContext());

            mSbxXFIManagerExt = SbxSXFIManagerExt.getInstance();
            mSbxXFIManagerExt.init(getApplicationContext());
            mSbxXFIManagerExt.setServerConnection(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "onTerminate");
        // The managers are released before the foreground listener is removed. Each step is
        // skipped if its object was never created.
        if (mSbxXFIManager != null) {
            mSbxXFIManager.release();
        }

        if (mSbxXFIManagerExt != null) {
            mSbxXFIManagerExt.release();
        }

        releaseForeground();
    }

    synchronized public Tracker getTestTracker(TestTrackerName type) {
        // The first call for a type builds and caches the tracker, and later calls return the
        // cached instance. APP_TRACKER takes its settings from an XML resource.
        if (!mTestTrackers.containsKey(type)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker trackerTest;
            if (type == TestTrackerName.APP_TRACKER) {
                trackerTest = analytics.newTracker(R.xml.app_tracker_test);
            } else {
                trackerTest = analytics.newTracker(TEST_TRACKER_ID);
            }
            mTestTrackers.put(type, trackerTest);
            // Runs inside the synchronized method, so no other caller gets the tracker before its
            // app name is set.
            trackerTest.setAppName(APP_NAME);
        }
        return mTestTrackers.get(type);
    }

    /**
     * Same lazy, cached pattern as getTestTracker, using the production tracker resource.
     */
    synchronized public Tracker getTracker(TrackerName type) {
        if (!mTrackers.containsKey(type)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (type == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            } else {
                tracker = analytics.newTracker(TRACKER_ID);
            }
            mTrackers.put(type, tracker);
            tracker.setAppName(APP_NAME);
        }
        return mTrackers.get(type);
    }

    public void gaSendAppView(final String appView) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        // The screen name is set for this one hit only. It is cleared afterwards so later hits on
        // the shared cached tracker do not carry it.
        tracker.setScreenName(appView);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        tracker.setScreenName(null);
    }

    public void gaSendEvent(final String category, final String action, final String label, long value) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                .setValue(value).build());
    }

    public void gaDispatch() {
        // Sends locally queued hits now instead of waiting for the next scheduled dispatch.
        GoogleAnalytics.getInstance(this.getBaseContext()).dispatchLocalHits();
    }

    private void initForeground(Context context) {
        // IS_SUPPORT_FOREGROUND_ON_OFF is a constant true, so only isInit stops a second
        // registration.
        if (IS_SUPPORT_FOREGROUND_ON_OFF && !isInit) {
            mForeground = Foreground.init((Application) context.getApplicationContext());
            mForeground.addListener(mListener);
            isInit = true;
        }
    }

    private void releaseForeground() {
        if (IS_SUPPORT_FOREGROUND_ON_OFF) {
            // The listener is removed only if initForeground registered it; isInit is left as it
            // is.
            if (isInit) {
                if (null != mForeground) {
                    mForeground.removeListener(mListener);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the application
     * object.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_STOP_SERVICE) {
                    // A stop only happens once a foreground transition has created mServiceIntent.
                    if (null != mServiceIntent && mAppContext != null) {
                        mAppContext.getApplicationContext().stopService(mServiceIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Public and mutable. When true, onBecameBackground returns before scheduling a stop, so the
     * service keeps running in the background.
     */
    public boolean BLE_ALWAYS_ON = false;

    private Foreground.Listener mListener = new Foreground.Listener() {

        @Override
        public void onBecameForeground() {
            if (IS_SUPPORT_FOREGROUND_ON_OFF) {
                Log.d(TAG, "[initForeground] onBecameForeground startRightService");

                // A new intent is built on each foreground transition, and its extras are passed
                // to MainService.
                mServiceIntent = new Intent(getAppContext(), MainService.class);
                mServiceIntent.putExtra("notify", true);
                mServiceIntent.putExtra("refresh_device", true);
                mServiceIntent.putExtra("bluetooth", true);
                // On Android 8.0 and later a service started from the app must go through
                // startForegroundService, which obliges the service to call startForeground
                // shortly after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getAppContext().startForegroundService(mServiceIntent);
                } else {
                    getAppContext().startService(mServiceIntent);
                }

                if (mHandler != null) {
                    // Cancels a stop scheduled by a recent background transition. For example,
                    // leaving the app and returning within 20 seconds keeps the service running.
                    mHandler.removeMessages(MSG_STOP_SERVICE);
                }
            }
        }

        @Override
        public void onBecameBackground() {
            if (IS_SUPPORT_FOREGROUND_ON_OFF) {
                Log.d(TAG, "onBecameBackground stopService");
                Log.d(TAG, "onBecameBackground BLE_ALWAYS_ON " + BLE_ALWAYS_ON);

                if (BLE_ALWAYS_ON) {
                    return;
                }

                // stop the service after the app has stayed in background for a while
                if (mHandler != null) {
                    // Removing before resending restarts the countdown from the latest background
                    // transition. For example, background at t=0, foreground at t=5 (cancelled),
                    // background again at t=8 gives a stop at t=28.
                    mHandler.removeMessages(MSG_STOP_SERVICE);
                    mHandler.sendEmptyMessageDelayed(MSG_STOP_SERVICE,
                            BACKGROUND_CUT_OFF_DURATION);
                }

            }
        }

    };

}
