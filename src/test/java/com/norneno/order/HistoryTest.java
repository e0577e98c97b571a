/*
 * Drives one order end to end in Robolectric against the local server, then checks the order in
 * the history list, on the details screen, and when it is repeated into the basket. OrderSteps
 * stores the location and fills the basket with a pizza carrying two modifiers and a drink. The
 * personal-info form sends the order, and the order number is read back from the server by the
 * customer name. The main screen's controller is paused and stopped while each child screen runs,
 * then restarted with receiveResult and resumed, so those calls must stay in that order. The last
 * check is that the reorder result brings the main screen back to the basket page.
 */
package com.norneno.order;

import static com.norneno.order.CheckoutTest.clickPositive;
import static com.norneno.order.CheckoutTest.field;
import static com.norneno.order.CheckoutTest.waitForDialog;
import static com.norneno.order.OrderSteps.notNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Order history with an order the app sent: the list, the details, and repeating the order. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Replaced before each test by AppHost.startProcess; it is cast to Globals to reach the
     * basket.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
    }

    @Test
    public void sentOrderIsListedDetailedAndRepeatedIntoTheBasket() throws Exception {
        // Branch 1 and district 11 are stored first, and the menu fetched next and the main screen
        // both use the same pair.
        OrderSteps.placeLocation(app, 1, 11);
        // nanoTime makes the name unique per run, so storedOrder finds this order rather than one
        // left by an earlier run.
        String name = "History " + System.nanoTime();
        FoodItemsResponse menu = OrderSteps.menu(1, 11);
        // The varargs are read in pairs: parameter 102 with count 2, modifier 1002 with count 1,
        // and modifier 1101 with count 2; the reorder check below expects the same pairs.
        OrderSteps.addToBasket(app, menu, 102, 2, 1002, 1, 1101, 2);
        OrderSteps.addToBasket(app, menu, 301, 3);
        // openMain returns only once the checkout button is shown, so the click lands on a loaded
        // basket page.
        ActivityController<MainActivity> main = OrderSteps.openMain(app, TYPE_ITEM.BASKET, R.id.basket_checkout);
        main.get().findViewById(R.id.basket_checkout).performClick();
        // Robolectric records the started intent instead of running it; the same intent launches
        // the form and is later the key for receiveResult.
        ShadowActivity.IntentForResult checkout = shadowOf(main.get()).getNextStartedActivityForResult();
        // The main screen is stopped while the form is in front, as a device would do.
        main.pause().stop();
        Activity form = AppHost.launch(PersonalInfoActivity.class, checkout.intent).get();
        field(form, TextDataModelName.NAME).setText(name);
        field(form, TextDataModelName.PHONE).setText("9031112233");
        field(form, TextDataModelName.STREET).setText("Petrovka");
        field(form, TextDataModelName.HOME).setText("38");
        form.findViewById(R.id.send_order).performClick();
        // The test waits for the order-sent dialog and confirms it before asking the server for
        // the stored order.
        clickPositive(waitForDialog(R.string.personal_info_order_sent));
        // notNull fails with "stored order" when no order has this name; order_number is the value
        // the history row formats.
        String number = notNull(OrderSteps.storedOrder(1, "name", name), "stored order").getString("order_number");

        // Back on the main screen, which opens the history page with the new order in it.
        main.restart();
        // The result is RESULT_OK with no data; the main screen then opens the history page.
        shadowOf(main.get()).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        main.resume();
        String row = app.getString(R.string.history_order_number_format, number);
        RecyclerView list = main.get().findViewById(R.id.history_order_list);
        // The list fills asynchronously, so this polls for up to 30000 ms until a row with the
        // formatted number is shown.
        AppHost.runUntil(() -> AppHost.shownTexts(list).contains(row), 30000);
        View rowView = rowWith(list, row);
        List<String> rowTexts = AppHost.shownTexts(rowView);
        assertTrue(rowTexts.toString(), rowTexts.contains(app.getString(R.string.order_status_not)));
        // The total is compared as shown text, with its digit grouping and currency sign.
        assertTrue(rowTexts.toString(), rowTexts.contains("1,910 ₽"));

        rowView.performClick();
        // The click only records the details intent; its target class is checked before the intent
        // is used to launch the screen.
        ShadowActivity.IntentForResult details = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(HistoryOrderDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        main.pause().stop();
        ActivityController<HistoryOrderDetailsActivity> detailsScreen = AppHost.launch(HistoryOrderDetailsActivity.class, details.intent);
        List<String> shown = AppHost.shownTexts(detailsScreen.get().findViewById(android.R.id.content));
        // Every text must appear among the shown texts; the phone typed as ten digits is expected
        // back in its formatted form.
        for (String text : new String[] {app.getString(R.string.order_status_not), number, name, "+7 (903) 111-22-33",
                "Center", "Petrovka", "38", "Margherita (40 cm, 800 g)", "Garlic", "Cheese", "Cola (0.5 l)", "1,910 ₽"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }

        // Repeat: the basket is emptied by the sent order, then filled again from the history.
        assertTrue(((Globals) app).getBasket().isEmpty());
        detailsScreen.get().findViewById(R.id.history_details_reorder).performClick();
        // The reorder finishes the details screen asynchronously; the wait ends when isFinishing
        // turns true, for up to 30000 ms.
        AppHost.runUntil(() -> detailsScreen.get().isFinishing(), 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(detailsScreen.get()).getResultCode());
        Basket basket = ((Globals) app).getBasket();
        assertEquals(2, basket.getItems().size());
        // Items are expected in the order they were added: the pizza first, then the drink.
        CartItem pizza = basket.getItems().get(0);
        assertEquals(102, pizza.getFoodParameterId());
        assertEquals(2, pizza.getCount());
        // chosenModifiers gives "id x count" for each modifier with a count above zero, so the two
        // pairs set when the basket was filled print as this list.
        assertEquals("[1002x1, 1101x2]", chosenModifiers(pizza).toString());
        assertEquals(301, basket.getItems().get(1).getFoodParameterId());
        assertEquals(3, basket.getItems().get(1).getCount());

        main.restart();
        // This result carries an empty Intent rather than null; the main screen should then show
        // the basket, which is checked through the checkout button and the title.
        shadowOf(main.get()).receiveResult(details.intent, Activity.RESULT_OK, new Intent());
        main.resume();
        AppHost.runUntil(() -> main.get().findViewById(R.id.basket_checkout).isShown(), 30000);
        assertEquals(app.getString(R.string.title_basket), main.get().getTitle().toString());
    }

    /**
     * Walks the modifier groups of the item's parameter in order and keeps only modifiers whose
     * count is above zero, as "idxcount"; an item with no chosen modifier gives an empty list.
     */
    static List<String> chosenModifiers(CartItem item) {
        List<String> chosen = new ArrayList<>();
        for (CategoryModifiers group : item.getParameter().getCategoryModifiers()) {
            for (Modifier modifier : group.getModifiers()) {
                if (modifier.getCount() > 0) {
                    chosen.add(modifier.getId() + "x" + modifier.getCount());
                }
            }
        }
        return chosen;
    }

    /**
     * Only the RecyclerView's current child views are searched, so the row must be bound and
     * attached. The first child whose texts contain the string is returned, and otherwise the
     * AssertionError names the missing row.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
