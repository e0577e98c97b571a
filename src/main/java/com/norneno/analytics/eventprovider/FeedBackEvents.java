/*
 * Reports the steps of writing and sending feedback as analytics events under the "feedback"
 * category. Each static method fetches the shared AnalyticsTracker and sends one fixed action with
 * no label.
 */
package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "feedback" category, handed to AnalyticsTracker.
 */
public final class FeedBackEvents {

    private static final String CATEGORY = "feedback";

    private FeedBackEvents() {
    }

    public static void clickWriteFeedback(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_write_feedback");
    }

    public static void clickSendFeedBack(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "click_send_feedback");
    }

    public static void updateFeedBacks(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "update_feedbacks");
    }

    /**
     * The action name drops the "finish" prefix: success logs "feedback/send_feedback_success",
     * and the failure method below logs "send_feedback_failure".
     */
    public static void finishSendFeedBackSuccess(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "send_feedback_success");
    }

    public static void finishSendFeedBackFailure(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "send_feedback_failure");
    }
}
