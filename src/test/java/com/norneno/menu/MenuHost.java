package com.norneno.menu;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.SettingsDao;
import com.norneno.data.dto.delivery.DeliveryInfo;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.locations.Country;
import com.norneno.data.dto.locations.District;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.domain.managers.menu.MapperModifiersInFood;
import com.norneno.domain.managers.menu.ReformatFoodsInCategoriesManager;
import com.norneno.presentation.feature.locations.activity.LocationActivity;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The menu tests' share of the host: a location stored as the app stores it, the main screen. */
final class MenuHost {

    private MenuHost() {
    }

    static JsonObject data() throws Exception {
        try (Reader reader = new FileReader("stubs/server/data.json")) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** As LocationActivity does on a choice: country data, branch, chain and district. */
    static void storeLocation(final int branchId, final int districtId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = NetworkUtility.getDefaultGson();
        for (JsonElement country : data().getAsJsonArray("countries")) {
            for (JsonElement city : country.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject cityObject = city.getAsJsonObject();
                if (cityObject.get("id").getAsInt() != branchId) {
                    continue;
                }
                SharedPrefUtil.saveCountryData(context, gson.fromJson(country, Country.class));
                SharedPrefUtil.saveBranchId(context, branchId);
                SharedPrefUtil.saveChainId(context, cityObject.get("chain_id").getAsInt());
                for (JsonElement district : cityObject.getAsJsonArray("districts")) {
                    if (district.getAsJsonObject().get("id").getAsInt() == districtId) {
                        DataBaseHelper.getInstance(context).getSettingsDao().saveDistrict(gson.fromJson(district, District.class));
                        SharedPrefUtil.saveDistrictId(context, districtId);
                    }
                }
            }
        }
    }

    /** The branch's terms as a fresh get_branch_data stores them (no district override). */
    static void storeBranchSettings(final int branchId) throws Exception {
        Gson gson = NetworkUtility.getDefaultGson();
        JsonObject branch = data().getAsJsonObject("branches").getAsJsonObject(String.valueOf(branchId));
        SettingsDao dao = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSettingsDao();
        dao.saveDeliveryInfo(gson.fromJson(branch.get("delivery_info"), DeliveryInfo.class));
        dao.saveRegionalSettings(gson.fromJson(branch.get("regional_settings"), RegionalSettings.class));
    }

    /** The branch's foods as the main screen makes them: modifier groups mapped, category flags set. */
    static Map<String, Food> foods(final int branchId) throws Exception {
        Gson gson = NetworkUtility.getDefaultGson();
        JsonObject branch = data().getAsJsonObject("branches").getAsJsonObject(String.valueOf(branchId));
        List<Food> foods = gson.fromJson(branch.get("items"), new TypeToken<List<Food>>() { }.getType());
        new MapperModifiersInFood().map(foods,
                gson.fromJson(branch.get("modifiers"), new TypeToken<List<CategoryModifiers>>() { }.getType()));
        new ReformatFoodsInCategoriesManager().run(foods,
                gson.fromJson(branch.get("categories"), new TypeToken<List<CategoryFood>>() { }.getType()));
        Map<String, Food> byName = new HashMap<>();
        for (Food food : foods) {
            byName.put(food.getName(), food);
        }
        return byName;
    }

    /** Makes the device's local time hh:mm now, whatever the real clock says, by its time zone. */
    static void setLocalTime(final int hour, final int minute) {
        long utcMinutes = System.currentTimeMillis() / 60000 % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 60 + minute - utcMinutes) * 60000, "test"));
    }

    /** Starts from the launcher with a stored location and waits until the main screen has loaded. */
    static MainActivity openMain(final int branchId, final int districtId) throws Exception {
        storeLocation(branchId, districtId);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost.launch(LocationActivity.class, launcher);
        Intent main = AppHost.nextStartedActivity();
        assertNotNull(main);
        MainActivity activity = AppHost.launch(MainActivity.class, delivered(main)).get();
        View pager = activity.findViewById(R.id.main_view_pager);
        AppHost.runUntil(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE
                && pager.getVisibility() == View.VISIBLE, 20000);
        return activity;
    }

    /** The intent as the started activity gets it: Android marshals it, so its extras are copies. */
    static Intent delivered(final Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The showing alert dialog whose message is this text. */
    static AlertDialog dialogWith(final String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
            if (text != null && message.equals(text.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The view of the given type that holds the text (a list row, say). */
    static <T extends View> T rowOf(final View root, final String text, final Class<T> type) {
        View view = findText(root, text);
        while (view != null && !type.isInstance(view)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return type.cast(view);
    }

    /** The first view under root that shows exactly this text. */
    static TextView findText(final View root, final String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(final View view, final String text, final List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
