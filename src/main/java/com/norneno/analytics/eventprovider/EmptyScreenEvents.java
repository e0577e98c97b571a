/*
 * Sends a single analytics event, "empty_screen"/"go_to_menu_from_history", through the shared
 * AnalyticsTracker, which returns the same instance whatever context is passed.
 */
package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "empty_screen" category, handed to AnalyticsTracker.
 */
public final class EmptyScreenEvents {

    private static final String CATEGORY = "empty_screen";

    private EmptyScreenEvents() {
    }

    public static void goToMenuFromHistory(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "go_to_menu_from_history");
    }
}
