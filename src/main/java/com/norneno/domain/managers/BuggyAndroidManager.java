package com.norneno.domain.managers;

import android.content.Context;

import com.norneno.domain.Globals;

/**
 * Detects a process the system started without the app's own Application class, as Android does
 * for a backup or restore of the app's data. The screens cast the application to Globals, so in
 * such a process they close instead of crashing.
 */
public final class BuggyAndroidManager {

    private BuggyAndroidManager() {
    }

    public static boolean isBuggyAndroid(final Context context) {
        return !(context.getApplicationContext() instanceof Globals);
    }
}
