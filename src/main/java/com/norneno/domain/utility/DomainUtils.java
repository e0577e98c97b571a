package com.norneno.domain.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.norneno.domain.managers.CrashlyticsManager;

/**
 * Facts about the device and the installed app.
 */
public final class DomainUtils {

    private DomainUtils() {
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(final Context context) {
        final int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Push tokens come from Google Play services, whose client library needs Android 4.0 or newer.
     */
    public static boolean supportPush() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * The versionCode of the installed app, or 0 if the package manager cannot tell.
     */
    public static int getCurrentAppVersionCode(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CrashlyticsManager.logThrowable(e);
            return 0;
        }
    }
}
