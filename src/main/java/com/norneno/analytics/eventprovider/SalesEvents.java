/*
 * Sends one analytics event, category "sales" with action "click_sale", through the shared
 * AnalyticsTracker, which logs it as "event sales/click_sale".
 */
package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "sales" category, handed to AnalyticsTracker.
 */
public final class SalesEvents {

    private static final String CATEGORY = "sales";

    private SalesEvents() {
    }

    public static void clickSale(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_sale");
    }
}
