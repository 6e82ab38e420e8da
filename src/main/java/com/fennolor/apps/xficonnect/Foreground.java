package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app has an activity on screen. It counts the app's started activities: the
 * first one to start makes the app foreground, the last one to stop makes it background, and the
 * listeners hear of each change.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "XFIConnect.Foreground";

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static boolean mIsForeground = false;

    private static Foreground sInstance;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedCount = 0;

    /** Registers the one instance with the application on the first call; later calls return it. */
    public static synchronized Foreground init(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        if (mStartedCount == 1) {
            mIsForeground = true;
            Log.d(TAG, "became foreground");
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedCount > 0) {
            mStartedCount--;
        }
        if (mStartedCount == 0 && mIsForeground) {
            mIsForeground = false;
            Log.d(TAG, "became background");
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
