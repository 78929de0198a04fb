// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent).
// It sends nothing; each call is only written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method logs one debug line; apiKey is ignored and no session state is kept.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters + " timed=" + timed);
    }

    public static void endTimedEvent(String eventId) {
        Log.d(TAG, "endTimedEvent " + eventId);
    }
}
