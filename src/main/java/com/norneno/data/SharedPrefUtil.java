package com.norneno.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.norneno.data.dto.locations.Country;

/**
 * The app's small stored values: the chosen location (chain, branch and district ids, -1 while
 * not chosen), the chosen country's formats, the server's client id and a few one-time flags.
 */
public final class SharedPrefUtil {

    private static final String PREFS_NAME = "norneno_prefs";
    private static final int NOT_CHOSEN = -1;

    private static final String KEY_CHAIN_ID = "chain_id";
    private static final String KEY_BRANCH_ID = "branch_id";
    private static final String KEY_DISTRICT_ID = "district_id";
    private static final String KEY_ZONE = "zone";
    private static final String KEY_COST_FORMAT = "cost_format";
    private static final String KEY_CURRENCY_SYMBOL = "currency_symbol";
    private static final String KEY_PHONE_MASK = "phone_mask";
    private static final String KEY_PHONE_REGULAR = "phone_regular_expression";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TIME_UPDATE_DIALOG = "time_to_show_update_dialog";
    private static final String KEY_FORCE_UPDATE_LOCATION = "need_force_update_location";
    private static final String KEY_DIALOG_SAVE_LOCATION = "need_dialog_save_location";

    private SharedPrefUtil() {
    }

    private static SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getChainId(final Context context) {
        return prefs(context).getInt(KEY_CHAIN_ID, NOT_CHOSEN);
    }

    public static void saveChainId(final Context context, final int chainId) {
        prefs(context).edit().putInt(KEY_CHAIN_ID, chainId).apply();
    }

    /**
     * The branch is the chosen city.
     */
    public static int getBranchId(final Context context) {
        return prefs(context).getInt(KEY_BRANCH_ID, NOT_CHOSEN);
    }

    public static void saveBranchId(final Context context, final int branchId) {
        prefs(context).edit().putInt(KEY_BRANCH_ID, branchId).apply();
    }

    public static int getDistrictId(final Context context) {
        return prefs(context).getInt(KEY_DISTRICT_ID, NOT_CHOSEN);
    }

    public static void saveDistrictId(final Context context, final int districtId) {
        prefs(context).edit().putInt(KEY_DISTRICT_ID, districtId).apply();
    }

    /**
     * Forgets the chosen chain, branch and district.
     */
    public static void clearLocation(final Context context) {
        prefs(context).edit()
                .remove(KEY_CHAIN_ID)
                .remove(KEY_BRANCH_ID)
                .remove(KEY_DISTRICT_ID)
                .apply();
    }

    /**
     * Keeps the chosen country's zone and the formats the app shows costs and phones with.
     */
    public static void saveCountryData(final Context context, final Country country) {
        prefs(context).edit()
                .putString(KEY_ZONE, country.getZone())
                .putString(KEY_COST_FORMAT, country.getCostFormat())
                .putString(KEY_CURRENCY_SYMBOL, country.getCurrencySymbol())
                .putString(KEY_PHONE_MASK, country.getPhoneMask())
                .putString(KEY_PHONE_REGULAR, country.getPhoneRegularExpression())
                .apply();
    }

    /**
     * Forgets what saveCountryData stored.
     */
    public static void clearSetting(final Context context) {
        prefs(context).edit()
                .remove(KEY_ZONE)
                .remove(KEY_COST_FORMAT)
                .remove(KEY_CURRENCY_SYMBOL)
                .remove(KEY_PHONE_MASK)
                .remove(KEY_PHONE_REGULAR)
                .apply();
    }

    public static String getZone(final Context context) {
        return prefs(context).getString(KEY_ZONE, null);
    }

    public static String getCostFormat(final Context context) {
        return prefs(context).getString(KEY_COST_FORMAT, null);
    }

    public static String getCurrencySymbol(final Context context) {
        return prefs(context).getString(KEY_CURRENCY_SYMBOL, null);
    }

    /**
     * The country's phone mask, which PhoneNumberUtils formats numbers with.
     */
    public static String getPhoneFormat(final Context context) {
        return prefs(context).getString(KEY_PHONE_MASK, null);
    }

    public static String getPhoneRegular(final Context context) {
        return prefs(context).getString(KEY_PHONE_REGULAR, null);
    }

    /**
     * The client id the server gave at registration; 0 while unknown.
     */
    public static int getUserId(final Context context) {
        return prefs(context).getInt(KEY_USER_ID, 0);
    }

    public static void saveUserId(final Context context, final int userId) {
        prefs(context).edit().putInt(KEY_USER_ID, userId).apply();
    }

    /**
     * When the update dialog was last shown, in milliseconds; 0 if never.
     */
    public static long getTimeToShowUpdateDialog(final Context context) {
        return prefs(context).getLong(KEY_TIME_UPDATE_DIALOG, 0);
    }

    public static void setTimeToShowUpdateDialog(final Context context, final long time) {
        prefs(context).edit().putLong(KEY_TIME_UPDATE_DIALOG, time).apply();
    }

    /**
     * Set when the stored location no longer exists on the server, so the next screen resets it.
     */
    public static boolean isNeedForceUpdateLocation(final Context context) {
        return prefs(context).getBoolean(KEY_FORCE_UPDATE_LOCATION, false);
    }

    public static void setNeedForceUpdateLocation(final Context context, final boolean isNeed) {
        prefs(context).edit().putBoolean(KEY_FORCE_UPDATE_LOCATION, isNeed).apply();
    }

    /**
     * True until the "location saved" dialog has been shown once.
     */
    public static boolean isNeedDialogSaveLocation(final Context context) {
        return prefs(context).getBoolean(KEY_DIALOG_SAVE_LOCATION, true);
    }

    public static void setNeedDialogSaveLocation(final Context context) {
        prefs(context).edit().putBoolean(KEY_DIALOG_SAVE_LOCATION, false).apply();
    }
}
