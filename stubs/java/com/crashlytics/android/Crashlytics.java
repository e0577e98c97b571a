package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-report service, whose library is not served here: it keeps
 * the calls of the app and writes what would be reported to the Android log instead.
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
