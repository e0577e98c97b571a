/*
 * Turns each way of reaching the basket into an analytics event. Every static method fetches the
 * one shared AnalyticsTracker and sends the "basket" category with its own fixed action name.
 */
package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "basket" category, handed to AnalyticsTracker.
 */
public final class BasketEvents {

    /**
     * All three events share this category. AnalyticsTracker logs it before the slash, e.g.
     * "basket/go_to_basket_from_left_menu".
     */
    private static final String CATEGORY = "basket";

    private BasketEvents() {
    }

    public static void goToBasketFromLeftMenu(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "go_to_basket_from_left_menu");
    }

    public static void goToBasketFromMainMenu(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "go_to_basket_from_main_menu");
    }

    public static void goToBasketFromSubMenu(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "go_to_basket_from_sub_menu");
    }
}
