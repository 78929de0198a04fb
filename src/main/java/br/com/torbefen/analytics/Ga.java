/*
 * Sends Google Analytics hits: events with or without a numeric value, and screen views. Each call
 * builds a fresh Tracker from the XML configuration named by mGaSettings through buildTracker,
 * fills a HitBuilders builder and sends it at once. No tracker is kept between calls, so each
 * call's settings, such as the screen name, apply only to that hit.
 */
package br.com.torbefen.analytics;

import android.content.Context;

import br.com.torbefen.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Ga {

    // Set the default settings from xml
    public static int mGaSettings = R.xml.global_tracker;

    public static void trackEvent(Context context, String category, String action, String label, int value) {
        Tracker tracker = buildTracker(context);

        HitBuilders.EventBuilder events = new HitBuilders.EventBuilder();
        events.setCategory(category);
        events.setAction(action);
        events.setLabel(label);
        events.setValue(value);

        // Build and send an Event.
        tracker.send(events.build());
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        Tracker tracker = buildTracker(context);

        HitBuilders.EventBuilder events = new HitBuilders.EventBuilder();
        events.setCategory(category);
        events.setAction(action);
        events.setLabel(label);

        // Build and send an Event.
        tracker.send(events.build());
    }

    public static void trackView(Context context, String screen) {
        Tracker tracker = buildTracker(context);

        HitBuilders.AppViewBuilder appViews = new HitBuilders.AppViewBuilder();
        // The screen name must be set on the tracker before the view hit is sent, because the
        // AppViewBuilder carries no screen of its own.
        tracker.setScreenName(screen);
        tracker.send(appViews.build());
    }

    private static Tracker buildTracker(Context context) {
        GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(context);

        // A new tracker is created on every call rather than cached.
        return gAnalytics.newTracker(mGaSettings);
    }
}
