/*
 * Wraps one Google Analytics tracker behind a process-wide singleton. init must run before
 * getInstance, which otherwise throws IllegalStateException; each init call replaces the instance
 * with a fresh tracker.
 */
package com.telrovik.mobileincome.util;

import android.content.Context;

import com.telrovik.mobileincome.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {
    private static final String TAG = AnalyticsHelper.class.getSimpleName();

    private final Tracker tracker;

    private static AnalyticsHelper instance;

    private AnalyticsHelper(Context context) {
        // The tracker settings come from the XML resource, and advertising ID collection is
        // switched on for every hit it sends.
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        tracker.enableAdvertisingIdCollection(true);
    }

    public static void init(Context context) {
        instance = new AnalyticsHelper(context);
    }

    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AnalyticsHelper is not initialized!");
        }
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * The screen name stays set on the tracker, so later hits from it carry this name until it is
     * changed.
     */
    public void sendScreenView(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendVideoView(String network) {
        // Every video view becomes an event with the fixed category VideoView and the given
        // network as its action.
        tracker.send(new HitBuilders.EventBuilder().setCategory("VideoView").setAction(network).build());
    }

}
