package com.norneno.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.SettingsDao;
import com.norneno.data.dto.delivery.DeliveryInfo;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.domain.managers.menu.MapperModifiersInFood;
import com.norneno.domain.managers.menu.ReformatFoodsInCategoriesManager;
import com.norneno.domain.utility.CostFormatUtility;
import com.norneno.presentation.feature.locations.activity.LocationActivity;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The menu tests' share of the host: the stand-in server's data, a stored location, the main screen. */
final class MenuHost {

    private static final Gson GSON = NetworkUtility.getDefaultGson();

    private MenuHost() {
    }

    private static JsonObject branch(final int branchId) throws Exception {
        try (Reader reader = new FileReader("stubs/server/data.json")) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            return branchId == 0 ? data : data.getAsJsonObject("branches").getAsJsonObject(String.valueOf(branchId));
        }
    }

    /** The branch's terms as a fresh get_branch_data stores them. */
    static void storeBranchSettings(final int branchId) throws Exception {
        JsonObject branch = branch(branchId);
        SettingsDao dao = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSettingsDao();
        dao.saveDeliveryInfo(GSON.fromJson(branch.get("delivery_info"), DeliveryInfo.class));
        dao.saveRegionalSettings(GSON.fromJson(branch.get("regional_settings"), RegionalSettings.class));
    }

    /** The branch's foods by name as the main screen makes them (modifier groups, category flags). */
    static Map<String, Food> foods(final int branchId) throws Exception {
        JsonObject branch = branch(branchId);
        List<Food> foods = GSON.fromJson(branch.get("items"), new TypeToken<List<Food>>() { }.getType());
        new MapperModifiersInFood().map(foods, GSON.fromJson(branch.get("modifiers"), new TypeToken<List<CategoryModifiers>>() { }.getType()));
        new ReformatFoodsInCategoriesManager().run(foods, GSON.fromJson(branch.get("categories"), new TypeToken<List<CategoryFood>>() { }.getType()));
        Map<String, Food> byName = new HashMap<>();
        for (Food food : foods) {
            byName.put(food.getName(), food);
        }
        return byName;
    }

    static String cost(final double cost) {
        return CostFormatUtility.getInstance(RuntimeEnvironment.getApplication()).getFormattingString(cost);
    }

    /** Makes the device's local time hh:mm now, whatever the real clock says, by its time zone. */
    static void setLocalTime(final int hour, final int minute) {
        long utcMinutes = System.currentTimeMillis() / 60000 % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 60 + minute - utcMinutes) * 60000, "test"));
    }

    /** Starts from the launcher with a stored location; waits until the main screen has loaded. */
    static MainActivity openMain(final int branchId, final int districtId) throws Exception {
        AppHost.storeLocation(RuntimeEnvironment.getApplication(), branchId, districtId);
        Context app = RuntimeEnvironment.getApplication();
        AppHost.launch(LocationActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity activity = AppHost.launch(MainActivity.class, delivered(AppHost.nextStartedActivity())).get();
        AppHost.runUntil(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE
                && activity.findViewById(R.id.main_view_pager).getVisibility() == View.VISIBLE, 20000);
        return activity;
    }

    /** The intent as the started activity gets it: Android marshals it, so its extras are copies. */
    static Intent delivered(final Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The showing alert dialog with this message. */
    static AlertDialog dialogWith(final String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
            if (text != null && message.equals(text.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The view of the given type that holds the shown text (a list row, say). */
    static <T extends View> T rowOf(final View root, final String text, final Class<T> type) {
        View view = findText(root, text);
        while (view != null && !type.isInstance(view)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return type.cast(view);
    }

    /** The first shown view under root with exactly this text. */
    static TextView findText(final View view, final String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
