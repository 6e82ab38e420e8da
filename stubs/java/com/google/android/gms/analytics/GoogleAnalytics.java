// Stand-in for Google Play services' analytics (com.google.android.gms:play-services-analytics), which no
// registry here serves: only the members the app calls. Hits are kept in memory until dispatched; there is
// no analytics server here, so dispatching drops them.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final List<Map<String, String>> mLocalHits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** A tracker configured by an XML resource (R.xml.*): the resource id names it. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, "xml:" + configResId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void addHit(Map<String, String> hit) {
        mLocalHits.add(hit);
    }

    public synchronized void dispatchLocalHits() {
        mLocalHits.clear();
    }
}
