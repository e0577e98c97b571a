package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "shortcuts" category, handed to AnalyticsTracker.
 */
public final class ShortCutsEvents {

    private static final String CATEGORY = "shortcuts";

    private ShortCutsEvents() {
    }

    /**
     * itemType is the TYPE_ITEM name of the page the shortcut opens.
     */
    public static void clickShortCut(final Context context, final String itemType) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_shortcut", itemType);
    }
}
