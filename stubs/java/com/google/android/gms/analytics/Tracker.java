// Stand-in for Google Play services' analytics Tracker (play-services-analytics, not served here): only the
// members the app calls. A sent hit carries the tracker's app and screen names and goes to GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mAppName;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", mTrackingId);
        if (mAppName != null) hit.put("an", mAppName);
        if (mScreenName != null) hit.put("cd", mScreenName);
        mAnalytics.addHit(hit);
    }
}
