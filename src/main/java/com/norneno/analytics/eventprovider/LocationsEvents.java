/*
 * Reports the location picker's steps as analytics events under the "locations" category. There is
 * one event for each choice of country, city or district, and one for a search in each of those
 * three lists, all sent through the shared AnalyticsTracker without a label.
 */
package com.norneno.analytics.eventprovider;

import android.content.Context;

import com.norneno.analytics.trackers.AnalyticsTracker;

/**
 * Events of the "locations" category, handed to AnalyticsTracker.
 */
public final class LocationsEvents {

    private static final String CATEGORY = "locations";

    private LocationsEvents() {
    }

    public static void chosenCountry(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "chosen_country");
    }

    public static void chosenCity(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "chosen_city");
    }

    public static void chosenDistrict(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "chosen_district");
    }

    /**
     * The three search methods send shorter actions than their names suggest; this one logs
     * "locations/search_country".
     */
    public static void clickInSearchViewCountry(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "search_country");
    }

    public static void clickInSearchViewCity(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "search_city");
    }

    public static void clickInSearchViewDistrict(final Context context) {
        AnalyticsTracker.getAnalyticsTracker(context).trackEvent(CATEGORY, "search_district");
    }
}
