// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker).
// It sends nothing; each hit is only written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "send screen=" + mScreenName + " " + hit);
    }
}
