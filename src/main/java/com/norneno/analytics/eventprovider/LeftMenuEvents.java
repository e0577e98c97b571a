/*
 * Reports two left-menu taps, changing location and calling, as analytics events. Each method
 * fetches the shared AnalyticsTracker and sends the "left_menu" category with a fixed action,
 * logged e.g. as "left_menu/click_call_us".
 */
package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "left_menu" category, handed to AnalyticsTracker.
 */
public final class LeftMenuEvents {

    private static final String CATEGORY = "left_menu";

    private LeftMenuEvents() {
    }

    public static void clickChangeLocation(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_change_location");
    }

    public static void clickCallUs(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_call_us");
    }
}
