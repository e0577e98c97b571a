/*
 * Maps order-status codes from the server to localized display strings. normalizeName returns an
 * empty string for a null or empty status and otherwise picks the string resource matching the
 * code. The class holds no state.
 */
package com.norneno.domain.managers;

import android.content.Context;
import android.text.TextUtils;

import com.norneno.R;

public final class StatusOrderManager {

    private static final String STATUS_NOT = "not_processed";
    private static final String STATUS_CONFIRMED = "confirmed";
    private static final String STATUS_CANCELED = "canceled";
    private static final String STATUS_WAIT_TO_KITCHEN = "wait_to_kitchen";
    private static final String STATUS_IN_KITCHEN = "in_kitchen";
    private static final String STATUS_IN_COOKED = "cooked";
    private static final String STATUS_IN_ASSEMBLY = "assembly";
    private static final String STATUS_IN_WAIT_REMADE = "wait_remade";
    private static final String STATUS_IN_READY_TO_TRANSIT = "ready_to_transit";
    private static final String STATUS_IN_TRANSIT = "in_transit";
    private static final String STATUS_IN_DONE = "done";

    /**
     * The constructor is private, so the class is used only through its static method.
     */
    private StatusOrderManager() {

    }

    /**
     * Matching is exact and case-sensitive. An unrecognised code such as "Confirmed" falls to the
     * default and shows the not-processed text rather than failing.
     */
    public static String normalizeName(Context context, String status) {
        String name;
        // This is checked first because a switch on a null String throws NullPointerException.
        if (TextUtils.isEmpty(status)) {
            name = "";
        } else {
            int resStringStatus;
            switch (status) {
                case STATUS_NOT:
                    resStringStatus = R.string.order_status_not;
                    break;
                case STATUS_CONFIRMED:
                    resStringStatus = R.string.order_status_confirmed;
                    break;
                case STATUS_CANCELED:
                    resStringStatus = R.string.order_status_canceled;
                    break;
                case STATUS_WAIT_TO_KITCHEN:
                    resStringStatus = R.string.order_status_wait_to_kitchen;
                    break;
                case STATUS_IN_KITCHEN:
                    resStringStatus = R.string.order_status_in_kitchen;
                    break;
                case STATUS_IN_COOKED:
                    resStringStatus = R.string.order_status_cooked;
                    break;
                case STATUS_IN_ASSEMBLY:
                    resStringStatus = R.string.order_status_assembly;
                    break;
                case STATUS_IN_WAIT_REMADE:
                    resStringStatus = R.string.order_status_wait_remade;
                    break;
                case STATUS_IN_READY_TO_TRANSIT:
                    resStringStatus = R.string.order_status_ready_to_transit;
                    break;
                case STATUS_IN_TRANSIT:
                    resStringStatus = R.string.order_status_in_transit;
                    break;
                case STATUS_IN_DONE:
                    resStringStatus = R.string.order_status_done;
                    break;
                default:
                    resStringStatus = R.string.order_status_not;
            }
            name = context.getString(resStringStatus);
        }
        return name;
    }
}
