/*
 * Reports the ordering flow as analytics events under the "order" category: choosing delivery or
 * pickup, payment and pre-order, placing and resending the order, its outcome, and history
 * actions. Most methods send a fixed action, but chosenPayment and chosenPreOrder also pass a
 * label, which AnalyticsTracker appends in parentheses.
 */
package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "order" category, handed to AnalyticsTracker.
 */
public final class OrderEvents {

    private static final String CATEGORY = "order";

    private OrderEvents() {
    }

    public static void selectDelivery(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "select_delivery");
    }

    public static void selectPickup(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "select_pickup");
    }

    public static void clickOrderingCash(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_ordering_cash");
    }

    public static void clickOrderingOnline(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_ordering_online");
    }

    public static void clickResend(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_resend");
    }

    /**
     * Success and failure are two separate actions rather than one action with a label.
     */
    public static void finishOrderSuccess(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "finish_order_success");
    }

    public static void finishOrderFailure(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "finish_order_failure");
    }

    public static void clickRepeatOrder(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_repeat_order");
    }

    public static void updateHistory(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "update_history");
    }

    /**
     * The payment name goes out as the label, logged as "order/chosen_payment (<paymentName>)".
     * The tracker concatenates it into the message, so a null name shows as "null".
     */
    public static void chosenPayment(final Context context, final String paymentName) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "chosen_payment", paymentName);
    }

    /**
     * String.valueOf turns the flag into the label "true" or "false", e.g. "order/chosen_pre_order
     * (true)" for a pre-order.
     */
    public static void chosenPreOrder(final Context context, final boolean isPreOrder) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "chosen_pre_order", String.valueOf(isPreOrder));
    }
}
