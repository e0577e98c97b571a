package com.norneno.domain.managers;

import com.crashlytics.android.Crashlytics;

/**
 * The app's one way to report a caught exception to the crash-report service.
 */
public final class CrashlyticsManager {

    private CrashlyticsManager() {
    }

    public static void logThrowable(final Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
