// Stand-in for Google Analytics (com.google.android.gms.analytics, not served here): no analytics server; hits are only logged.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Only writes a debug log line; the real library uses these calls for automatic activity
     * tracking.
     */
    public void reportActivityStart(Activity activity) {
        Log.d("GoogleAnalytics", "activity start " + activity.getLocalClassName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d("GoogleAnalytics", "activity stop " + activity.getLocalClassName());
    }
}
