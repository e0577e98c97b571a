/*
 * Checks the order history under Robolectric: paging and refresh of the list in MainActivity, the
 * empty-history page, status texts from StatusOrderManager, matching past cart items back to menu
 * foods, and refusing a repeat while the shop is closed. sendAlmatyOrder creates branch 3 orders
 * by posting order JSON through OrderSteps and reads back the newest order number. Branch 3's
 * history is shared and keeps growing across tests and runs, so counts and the oldest order are
 * read from the server rather than fixed.
 */
package com.norneno.order;

import static com.norneno.order.HistoryTest.chosenModifiers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.history.CartOrder;
import com.norneno.data.dto.history.Order;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.data.ws.response.OrderHistoryResponse;
import com.norneno.domain.Globals;
import com.norneno.domain.managers.StatusOrderManager;
import com.norneno.domain.managers.menu.GetFoodsFromCartOrder;
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules the history rests on: paging and refresh, status texts, matching repeated items. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
    }

    @Test
    public void historyPagesByLastOrderAndRefreshesFromTheTop() throws Exception {
        // Almaty gets more orders than two pages hold (10 a page).
        int total = new JSONObject(OrderSteps.get("/?action=get_history_orders&branch_id=3")).getJSONArray("orders").length();
        for (; total < 13; total++) {
            sendAlmatyOrder("Page " + total);
        }
        OrderSteps.placeLocation(app, 3, 31);
        ActivityController<MainActivity> main = OrderSteps.openMain(app, TYPE_ITEM.ORDER_HISTORY, R.id.history_order_list);
        RecyclerView list = main.get().findViewById(R.id.history_order_list);
        // The first page is expected to leave 11 adapter items before any scrolling.
        AppHost.runUntil(() -> list.getAdapter().getItemCount() == 11, 30000);
        // A final copy of total for use in the lambda below.
        int shown = total;
        // Each poll scrolls to the last item, loading the next page, until the count reaches the
        // server's total.
        AppHost.runUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == shown;
        }, 30000);
        // The extra wait makes sure no items arrive beyond the total.
        AppHost.run(500);
        assertEquals(total, list.getAdapter().getItemCount());
        JSONArray stored = new JSONObject(OrderSteps.get("/?action=get_history_orders&branch_id=3")).getJSONArray("orders");
        // The last order in the server's list is the oldest, formatted as the list shows order
        // numbers.
        String oldest = app.getString(R.string.history_order_number_format, stored.getJSONObject(total - 1).getString("order_number"));
        assertTrue(AppHost.shownTexts(list).contains(oldest));

        // Pull to refresh shows the first page again, with an order that came in since.
        String newest = sendAlmatyOrder("Refresh");
        // SwipeRefreshLayout keeps its listener in the private mListener field; it is read by
        // reflection so onRefresh can be called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout refresh = main.get().findViewById(R.id.history_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        String first = app.getString(R.string.history_order_number_format, newest);
        // The refresh is done when the list is back to 11 items and the first row shows the order
        // just sent.
        AppHost.runUntil(() -> list.getAdapter().getItemCount() == 11 && AppHost.shownTexts(list.getChildAt(0)).contains(first), 30000);
    }

    @Test
    public void emptyHistoryLeadsToTheMenu() throws Exception {
        // Kazan takes orders only by day and no test sends any there.
        OrderSteps.placeLocation(app, 2, 21);
        // The history page is expected to show the empty view with a button that leads to the
        // menu.
        ActivityController<MainActivity> main = OrderSteps.openMain(app, TYPE_ITEM.ORDER_HISTORY, R.id.history_go_to_menu);
        assertTrue(AppHost.shownTexts(main.get().findViewById(R.id.empty_view_history)).contains(app.getString(R.string.history_order_empty)));
        main.get().findViewById(R.id.history_go_to_menu).performClick();
        assertEquals(app.getString(R.string.title_menu), main.get().getTitle().toString());
    }

    @Test
    public void statusCodesHaveTheirOwnTexts() {
        // Codes and texts are paired by index; each assertion uses its code as the message.
        List<String> codes = Arrays.asList("not_processed", "confirmed", "canceled", "wait_to_kitchen", "in_kitchen",
                "cooked", "assembly", "wait_remade", "ready_to_transit", "in_transit", "done");
        int[] texts = {R.string.order_status_not, R.string.order_status_confirmed, R.string.order_status_canceled,
                R.string.order_status_wait_to_kitchen, R.string.order_status_in_kitchen, R.string.order_status_cooked,
                R.string.order_status_assembly, R.string.order_status_wait_remade, R.string.order_status_ready_to_transit,
                R.string.order_status_in_transit, R.string.order_status_done};
        for (int i = 0; i < codes.size(); i++) {
            assertEquals(codes.get(i), app.getString(texts[i]), StatusOrderManager.normalizeName(app, codes.get(i)));
        }
        // An unknown code falls back to the not-processed text, and null gives an empty string.
        assertEquals(app.getString(R.string.order_status_not), StatusOrderManager.normalizeName(app, "lost"));
        assertEquals("", StatusOrderManager.normalizeName(app, null));
    }

    @Test
    public void repeatedItemsMatchByParameterThenArticleWithTheirModifiers() throws Exception {
        FoodItemsResponse menu = OrderSteps.menu(1, 11);
        // Two items of one food (Margherita) with their own parameter, count and modifiers.
        CartOrder cart = new Gson().fromJson("{\"items\": ["
                + "{\"id\": 101, \"article\": \"P-101\", \"count\": 1, \"modifiers\": [{\"id\": 1101, \"count\": 2}]},"
                + "{\"id\": 102, \"article\": \"P-102\", \"count\": 2, \"modifiers\": [{\"id\": 1003, \"count\": 1}]},"
                + "{\"id\": 9302, \"article\": \"D-302\", \"count\": 4},"
                + "{\"id\": 9999, \"article\": \"gone\", \"count\": 1}]}", CartOrder.class);
        // The item with id 9999 and article "gone" matches nothing and is dropped, leaving 3 foods
        // in cart order.
        List<Food> foods = GetFoodsFromCartOrder.getFoodsFromCartOrder(cart, menu);
        assertEquals(3, foods.size());
        // Items 101 and 102 resolve by parameter id with their own counts, and chosenModifiers
        // renders each modifier as id x count.
        assertEquals(101, foods.get(0).getChosenParameter().getParameterId());
        assertEquals(1, foods.get(0).getChosenParameter().getCount());
        assertEquals("[1101x2]", chosenModifiers(new CartItem(foods.get(0))).toString());
        assertEquals(102, foods.get(1).getChosenParameter().getParameterId());
        assertEquals(2, foods.get(1).getChosenParameter().getCount());
        assertEquals("[1003x1]", chosenModifiers(new CartItem(foods.get(1))).toString());
        assertTrue(foods.get(1).isInPrice());
        // Id 9302 matches no parameter, yet the article D-302 resolves it to parameter 302 with
        // count 4.
        assertEquals(302, foods.get(2).getChosenParameter().getParameterId());
        assertEquals(4, foods.get(2).getChosenParameter().getCount());
        assertFalse(foods.get(2).isInPrice());
    }

    @Test
    public void closedShopWithoutPreOrderRefusesToRepeat() throws Exception {
        // Ensures branch 3 has at least one order to open.
        sendAlmatyOrder("Closed");
        OrderSteps.placeLocation(app, 3, 31);
        // Almaty takes no pre-orders; here it is closed all week.
        JSONObject data = new JSONObject(OrderSteps.get("/?action=get_branch_data&branch_id=3&district_id=31"));
        JSONObject week = data.getJSONObject("delivery_info").getJSONObject("work_time");
        // Keys "1" to "7" get empty period lists, leaving no working time on any day.
        for (int day = 1; day <= 7; day++) {
            week.put(String.valueOf(day), new JSONArray());
        }
        // Parsed with the app's own Gson settings, then saved as the branch's stored settings.
        FoodItemsResponse closed = NetworkUtility.getDefaultGson().fromJson(data.toString(), FoodItemsResponse.class);
        DataBaseHelper.getInstance(app).getSettingsDao().saveRegionalSettings(closed.getRegionalSettings());
        DataBaseHelper.getInstance(app).getSettingsDao().saveDeliveryInfo(closed.getDeliveryInfo());
        // limit=1 gives the newest order, which is opened in the details screen.
        Order order = NetworkUtility.getDefaultGson().fromJson(OrderSteps.get("/?action=get_history_orders&branch_id=3&limit=1"),
                OrderHistoryResponse.class).getData().get(0);
        Activity details = AppHost.launch(HistoryOrderDetailsActivity.class,
                new Intent(app, HistoryOrderDetailsActivity.class).putExtra("EXTRA_ORDER", order)).get();

        // Repeat is expected to show the shop-closed text, keep the details screen open and leave
        // the basket empty.
        details.findViewById(R.id.history_details_reorder).performClick();
        String refused = app.getString(R.string.error_shop_closed);
        AppHost.runUntil(() -> AppHost.shownTexts(details.getWindow().getDecorView()).contains(refused), 30000);
        assertFalse(details.isFinishing());
        assertTrue(((Globals) app).getBasket().isEmpty());
    }

    /** An order of Almaty as the app sends it; returns its number. */
    private static String sendAlmatyOrder(String name) throws Exception {
        // The name is suffixed with nanoTime so each order is distinct; the answer is the
        // assertion message if error is true.
        String answer = OrderSteps.sendOrder("{\"info\": {\"branch_id\": 3, \"district_id\": 31, \"payment_method\": \"1\"},"
                + " \"cart\": [{\"id\": 701, \"count\": 2}], \"fields\": {\"name\": \"" + name + System.nanoTime() + "\"}}");
        assertFalse(answer, new JSONObject(answer).getBoolean("error"));
        // limit=1 returns the newest order, whose number the caller looks for in the list.
        return new JSONObject(OrderSteps.get("/?action=get_history_orders&branch_id=3&limit=1"))
                .getJSONArray("orders").getJSONObject(0).getString("order_number");
    }
}
