package com.norneno.analytics.trackers;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: this build has no analytics service, so every screen and event is only written to the
 * log (tag "Analytics"). The event providers in analytics.eventprovider hand their events here.
 */
public final class AnalyticsTracker {

    private static final String TAG = "Analytics";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    /**
     * The context is not needed by the log; the one tracker serves every caller.
     */
    public static AnalyticsTracker getAnalyticsTracker(final Context context) {
        return INSTANCE;
    }

    public void trackScreen(final Object screen) {
        Log.i(TAG, "screen " + screen.getClass().getSimpleName());
    }

    public void trackEvent(final String category, final String action) {
        Log.i(TAG, "event " + category + "/" + action);
    }

    public void trackEvent(final String category, final String action, final String label) {
        Log.i(TAG, "event " + category + "/" + action + " (" + label + ")");
    }
}
