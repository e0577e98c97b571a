/*
 * Reports changes made to food items as analytics events under the "food_item" category. Each
 * static method fetches the shared AnalyticsTracker and sends one fixed action name without a
 * label.
 */
package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "food_item" category, handed to AnalyticsTracker.
 */
public final class FoodItemEvents {

    private static final String CATEGORY = "food_item";

    private FoodItemEvents() {
    }

    /**
     * Logged as "food_item/add_food_item"; the action leaves out the "in menu" of the method name.
     */
    public static void addFoodItemInMenu(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "add_food_item");
    }

    public static void removeFoodItemInMenu(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "remove_food_item");
    }

    public static void changeFoodParameters(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "change_food_parameters");
    }

    /**
     * The action names categories, not items: this event logs as
     * "food_item/collapse_all_categories".
     */
    public static void collapseAllFoodItem(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "collapse_all_categories");
    }

    public static void showFullFoodImage(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "show_full_food_image");
    }

    /**
     * The plural method names send singular actions, "add_modifier" here and "remove_modifier"
     * below.
     */
    public static void addModifiers(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "add_modifier");
    }

    public static void removeModifiers(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "remove_modifier");
    }
}
