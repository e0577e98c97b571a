/*
 * Robolectric tests for the basket page of MainActivity, filled through the shared Basket before
 * the screen opens. put picks a Food from MenuHost.foods(1) by name, selects a parameter, sets its
 * count to 1 and adds it, and MenuHost.openMain then shows branch 1, district 11. The tests read
 * the texts shown on the basket page and click its footer, counters, checkout and clear buttons,
 * checking sums, the pickup discount, the minimum-order dialog and the empty state. Expected
 * amounts go through MenuHost.cost or wholeCost, so they are formatted the same way as the app.
 */
package com.norneno.menu;

import static com.norneno.menu.MenuHost.cost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.foods.Food;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.utility.CostFormatUtility;
import com.norneno.presentation.feature.basket.view.CartItemView;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 5: the basket page of the main screen (Moscow: delivery 150, free from 1500, pickup -10%). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BasketPageTest {

    /**
     * The application's single basket, read in setUp, which both the test and the activity change.
     */
    private Basket basket;
    private Map<String, Food> foods;

    @Before
    public void setUp() throws Exception {
        AppHost.startProcess();
        basket = ((Globals) RuntimeEnvironment.getApplication()).getBasket();
        foods = MenuHost.foods(1);
    }

    /**
     * The chosen parameter is an index into the food's parameters, and each call adds one item
     * with count 1.
     */
    private void put(final String name, final int parameter) {
        Food food = foods.get(name);
        food.setChosenParameters(parameter);
        food.getChosenParameter().setCount(1);
        basket.addFoodItem(food);
    }

    /** Delivery costs are whole amounts (DeliveryInfo), written without fraction digits. */
    private static String wholeCost(final int cost) {
        // Formats with CostFormatUtility, the same formatter the app uses for costs.
        return CostFormatUtility.getInstance(RuntimeEnvironment.getApplication()).getFormattingString(cost);
    }

    @Test
    public void sumsPickupCountsAndCheckout() throws Exception {
        put("Margherita", 1);
        // Sets one modifier of Margherita's chosen parameter to count 1, which the basket shows as
        // "1 extra" with cost 30.
        foods.get("Margherita").getChosenParameter().getCategoryModifiers().get(0).getModifiers().get(1).setCount(1);
        put("Philadelphia", 0);
        put("Cola", 1);
        MainActivity main = MenuHost.openMain(1, 11);
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // The floating basket button moves the pager to page 5, the basket.
        main.findViewById(R.id.fab_to_basket).performClick();
        AppHost.run(300);
        assertEquals(5, pager.getCurrentItem());

        View list = main.findViewById(R.id.basket_recycler_view);
        List<String> texts = AppHost.shownTexts(list);
        // The food sum is 1340, below the 1500 free-delivery limit, so delivery 150 is added: 1340
        // + 150 = 1490.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Margherita", "1 extra: " + cost(30), "Philadelphia", "Cola",
                "Food: " + cost(1340), "Delivery: " + wholeCost(150), "Total: " + cost(1490))));
        // Without pickup there is no discount row, not even one of zero.
        assertFalse(texts.toString(), texts.contains("Discount: −" + cost(0)));

        main.findViewById(R.id.basket_footer_pickup).performClick();
        AppHost.run(200);
        texts = AppHost.shownTexts(list);
        // With pickup, the delivery row goes away and the discount of 120 is taken from the food
        // sum: 1340 − 120 = 1220.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Discount: −" + cost(120), "Total: " + cost(1220))));
        assertNull(MenuHost.findText(list, "Delivery: " + wholeCost(150)));

        // The third item added (Cola, index 2 in the basket) gets its count raised by its plus
        // button.
        MenuHost.rowOf(list, "Cola", CartItemView.class).findViewById(R.id.counter_plus).performClick();
        AppHost.run(200);
        assertEquals(2, basket.getItems().get(2).getCount());
        // The total goes from 1220 to 1360 after the second Cola.
        assertNotNull(AppHost.shownTexts(list).toString(), MenuHost.findText(list, "Total: " + cost(1360)));

        main.findViewById(R.id.basket_checkout).performClick();
        // Checkout starts PersonalInfoActivity for a result, so the intent is read from the
        // for-result queue.
        Intent checkout = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PersonalInfoActivity.class.getName(), checkout.getComponent().getClassName());
        // The pickup mode chosen on the basket page is passed on to checkout.
        assertTrue(checkout.getBooleanExtra("EXTRA_PICKUP_MODE", false));
    }

    /** Drinks do not count toward the minimum of 500; the dialog says so and leads to the menu. */
    @Test
    public void minimumSumAndClearing() throws Exception {
        put("Cola", 0);
        MainActivity main = MenuHost.openMain(1, 11);
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        View footer = main.findViewById(R.id.menu_basket_footer);
        // On the menu page, the basket footer itself shows the basket sum, 90 for one Cola.
        assertEquals(footer, MenuHost.findText(pager, "Basket: " + cost(90)));
        footer.performClick();
        AppHost.run(300);
        assertEquals(5, pager.getCurrentItem());

        main.findViewById(R.id.basket_checkout).performClick();
        // Only a drink is in the basket, so none of the 500 minimum has been reached and the
        // dialog asks for the whole 500.
        AlertDialog minSum = MenuHost.dialogWith("These dishes do not count toward the minimum order: Cola. Add "
                + cost(500) + " more of other dishes.");
        assertNotNull(minSum);
        minSum.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        // The dialog's positive button returns the pager to the menu page 0, and no activity is
        // started.
        assertEquals(0, pager.getCurrentItem());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.fab_to_basket).performClick();
        AppHost.run(300);
        main.findViewById(R.id.basket_clear).performClick();
        AlertDialog confirm = MenuHost.dialogWith("Remove everything from the basket?");
        // Clearing takes a confirmation; after it, the empty view replaces the basket content.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertTrue(basket.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.basket_empty_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.basket_content).getVisibility());
    }
}
