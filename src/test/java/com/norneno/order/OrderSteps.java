/*
 * Helpers the order tests share: they set app state (a stored location and a filled basket), read
 * from the local HTTP server at SERVER, and turn the server's JSON into short strings for
 * comparison. addToBasket needs a menu from menu(), because it selects parameters and modifiers on
 * the Food objects that menu() has mapped, and then hands those same objects to the app's basket.
 * Every server read goes through get(). It returns the body, or the error body for status 400 and
 * above, or the Location header for a redirect.
 */
package com.norneno.order;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norneno.AppHost;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.domain.Globals;
import com.norneno.domain.managers.menu.MapperModifiersInFood;
import com.norneno.domain.managers.menu.ReformatFoodsInCategoriesManager;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

/** Steps the order tests share: a stored location, a filled basket, the stand-in's answers. */
final class OrderSteps {

    /**
     * Loopback base URL on AppHost's port; get() puts it in front of any path that does not start
     * with "http".
     */
    static final String SERVER = "http://127.0.0.1:" + AppHost.SERVER_PORT;

    private OrderSteps() {
    }

    /** Stores the location the way LocationActivity does after the user picked it. */
    static void placeLocation(Application app, int branchId, int districtId) throws Exception {
        AppHost.storeLocation(app, branchId, districtId);
        SharedPrefUtil.setNeedDialogSaveLocation(app);
    }

    /** The branch's menu as MainActivity reads it: modifier groups and category flags put into the foods. */
    static FoodItemsResponse menu(int branchId, int districtId) throws Exception {
        // Parsing uses the app's own default Gson, so fields map the way they do in the app.
        FoodItemsResponse menu = NetworkUtility.getDefaultGson().fromJson(
                get("/?action=get_branch_data&branch_id=" + branchId + "&district_id=" + districtId), FoodItemsResponse.class);
        // Modifier groups are mapped into the foods first, and the foods are then arranged with
        // the categories. The categories go in as a new ArrayList copy, so changes to that list
        // leave menu.getCategories() untouched.
        new MapperModifiersInFood().map(menu.getItems(), menu.getModifiers());
        new ReformatFoodsInCategoriesManager().run(menu.getItems(), new ArrayList<>(menu.getCategories()));
        return menu;
    }

    /** Puts the food of the parameter into the app's basket with the count and modifier counts (id, count, ...). */
    static Food addToBasket(Application app, FoodItemsResponse menu, int parameterId, int count, int... modifierCounts) {
        // Linear search over every food and parameter; the first parameter with a matching id
        // wins, and no match throws an AssertionError.
        for (Food food : menu.getItems()) {
            for (int i = 0; i < food.getParameters().size(); i++) {
                if (food.getParameters().get(i).getParameterId() == parameterId) {
                    // The parameter is selected before any count is set, because
                    // getChosenParameter and modifier() both read the selection.
                    food.setChosenParameters(i);
                    food.getChosenParameter().setCount(count);
                    // The array is read two values at a time. For (1002, 1, 1101, 2), modifier
                    // 1002 gets count 1 and modifier 1101 gets count 2; an odd length throws at m
                    // + 1.
                    for (int m = 0; m < modifierCounts.length; m += 2) {
                        modifier(food, modifierCounts[m]).setCount(modifierCounts[m + 1]);
                    }
                    ((Globals) app).getBasket().addFoodItem(food);
                    // Returns the same Food instance that was handed to the basket.
                    return food;
                }
            }
        }
        throw new AssertionError("no parameter " + parameterId);
    }

    /**
     * Only the chosen parameter's modifier groups are searched; an unknown id throws an
     * AssertionError.
     */
    private static Modifier modifier(Food food, int id) {
        for (CategoryModifiers group : food.getChosenParameter().getCategoryModifiers()) {
            for (Modifier modifier : group.getModifiers()) {
                if (modifier.getId() == id) {
                    return modifier;
                }
            }
        }
        throw new AssertionError("no modifier " + id);
    }

    /** Opens the main screen on the given page once the branch data is loaded. */
    static ActivityController<MainActivity> openMain(Application app, TYPE_ITEM page, int viewId) throws Exception {
        // The page travels as the "EXTRA_TYPE_ITEM" extra, which the main screen opens on.
        Intent intent = new Intent(app, MainActivity.class).putExtra("EXTRA_TYPE_ITEM", page);
        ActivityController<MainActivity> main = AppHost.launch(MainActivity.class, intent);
        // Polls for up to 30000 ms; the null check is needed because the page's views may not be
        // inflated yet.
        AppHost.runUntil(() -> {
            View view = main.get().findViewById(viewId);
            return view != null && view.isShown();
        }, 30000);
        return main;
    }

    /**
     * Depth first, root before children; every view that is an instance of the type is collected,
     * subclasses included.
     */
    static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The stored order of the branch whose field has the value, from get_history_orders. */
    static JSONObject storedOrder(int branchId, String field, String value) throws Exception {
        // Fetches all history orders of the branch and returns the first whose field equals the
        // value, or null when none does.
        JSONArray orders = new JSONObject(get("/?action=get_history_orders&branch_id=" + branchId)).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (value.equals(orders.getJSONObject(i).optString(field))) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sends an order body (OrderManager's JSON) to the stand-in as the app does; returns the answer. */
    static String sendOrder(String body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the UTF-8 body; getInputStream
        // throws on an error status, so a failed send fails the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/?action=send_order").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** A stored order's cart as "102x2[1002x1,1101x1] 301x3". */
    static String cartOf(JSONObject order) throws Exception {
        // Example: items [{102, 2, modifiers [{1002, 1}, {1101, 1}]}, {301, 3}] append "102x2",
        // then "[1002x1" and ",1101x1]", then " 301x3".
        StringBuilder text = new StringBuilder();
        JSONArray items = order.getJSONObject("cart").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            text.append(i == 0 ? "" : " ").append(countOf(items.getJSONObject(i)));
            JSONArray modifiers = items.getJSONObject(i).optJSONArray("modifiers");
            // The null check in the loop condition skips items without a modifiers array; an empty
            // array appends nothing, brackets included.
            for (int m = 0; modifiers != null && m < modifiers.length(); m++) {
                text.append(m == 0 ? "[" : ",").append(countOf(modifiers.getJSONObject(m))).append(m == modifiers.length() - 1 ? "]" : "");
            }
        }
        return text.toString();
    }

    private static String countOf(JSONObject item) throws Exception {
        return item.getInt("id") + "x" + item.getInt("count");
    }

    /** The values of the keys, joined by "|". */
    static String valuesOf(JSONObject order, String... keys) {
        // The separator is written only once text is non-empty; for example, keys with values x
        // and y give "x|y".
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() == 0 ? "" : "|").append(order.optString(key));
        }
        return text.toString();
    }

    static String get(String path) throws Exception {
        // Redirects are not followed, so a 3xx status returns its Location header rather than the
        // target's body.
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : SERVER + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        // For status 400 and above the error stream is read, so a failing request returns the
        // server's error body instead of throwing.
        try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            if (connection.getResponseCode() / 100 == 3) {
                return connection.getHeaderField("Location");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; each chunk is copied up to
            // 8192 bytes at a time.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the value so calls can chain, as HistoryTest does with getString.
     */
    static <T> T notNull(T value, String what) {
        assertNotNull(what, value);
        return value;
    }
}
