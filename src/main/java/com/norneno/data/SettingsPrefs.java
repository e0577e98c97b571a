package com.norneno.data;

import android.content.Context;

/**
 * Ordering mode settings of the current session.
 */
public final class SettingsPrefs {

    private static final String PREFS_NAME = "settings_prefs";
    private static final String KEY_PRE_ORDER_MODE = "pre_order_mode";

    private SettingsPrefs() {
    }

    /**
     * While set, foods may be added although the shop is closed, for an order at a later time.
     */
    public static boolean isPreOrderMode(final Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PRE_ORDER_MODE, false);
    }

    public static void setIsPreOrderMode(final Context context, final boolean isPreOrderMode) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_PRE_ORDER_MODE, isPreOrderMode).apply();
    }
}
