/*
 * Checks the basket and menu rules on the managers alone, with no screen involved. Each test
 * stores a branch's settings through MenuHost, builds that branch's foods fresh, fills a new
 * Basket, and compares the results of SumManager, ModifiersManager and DeliveryManager with fixed
 * figures. Because the foods are rebuilt on every MenuHost.foods call, modifier counts set in one
 * test cannot leak into another. Tests that move the clock replace the JVM-wide default time zone,
 * and tearDown puts the saved one back.
 */
package com.norneno.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.domain.Basket;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.domain.managers.ModifiersManager;
import com.norneno.domain.managers.SumManager;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the menu and the basket rest on: sums, delivery, pickup discount, modifiers, hours. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    /**
     * Captured when the test instance is built, before any setLocalTime call, so tearDown can
     * restore the real zone for later tests.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private final SumManager sumManager = new SumManager();
    private final ModifiersManager modifiersManager = new ModifiersManager();
    private final DeliveryManager deliveryManager = new DeliveryManager();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The returned context is the one SumManager and DeliveryManager read the stored branch
        // settings through.
        context = AppHost.startProcess();
    }

    @After
    public void tearDown() {
        // Needed because setLocalTime and the Calendar in closed both work through the
        // process-wide default zone.
        TimeZone.setDefault(timeZone);
    }

    private static Food add(final Basket basket, final Food food, final int parameter, final int count) {
        // The count must be set after choosing the parameter, since getChosenParameter returns
        // whichever parameter was just chosen.
        food.setChosenParameters(parameter);
        food.getChosenParameter().setCount(count);
        // The food is returned so a test can go on choosing modifiers on the same object the
        // basket now holds.
        basket.addFoodItem(food);
        return food;
    }

    private static Modifier modifier(final Food food, final int group, final int index) {
        return group(food, group).getModifiers().get(index);
    }

    private static CategoryModifiers group(final Food food, final int group) {
        return food.getChosenParameter().getCategoryModifiers().get(group);
    }

    /** Adds the modifier as the modifiers screen does; 0 or the refusal's message. */
    private int choose(final Food food, final int group, final int index) {
        // The null third argument is passed as is; tests read the return value to tell an accepted
        // choice from a refused one.
        return modifiersManager.addModifier(group(food, group), modifier(food, group, index), null);
    }

    /** Moscow: delivery 150, free from 1500, minimum 500; drinks count for neither; pickup -10%. */
    @Test
    public void sumsDeliveryMinimumAndPercentDiscount() throws Exception {
        MenuHost.storeBranchSettings(1);
        Map<String, Food> foods = MenuHost.foods(1);
        Basket basket = new Basket();
        add(basket, foods.get("Cola"), 1, 10);
        add(basket, foods.get("Philadelphia"), 0, 1);
        // Cola's 1 l parameter costs 140, so 10 x 140 = 1400, and Philadelphia supplies the other
        // 480.
        assertEquals(1880, sumManager.getTotalPriceOnlyFood(basket), 0.001);
        assertEquals(150, sumManager.getDeliveryPrice(context, basket));
        // Only Philadelphia's 480 counts toward the minimum of 500, so the 1400 in drinks does not
        // lift the basket over it.
        assertFalse(sumManager.checkMinSum(context, basket, false));

        add(basket, foods.get("California"), 0, 1);
        assertTrue(sumManager.checkMinSum(context, basket, false));
        // California adds 420: food totals 2300, and the 900 of non-drinks is still under 1500, so
        // delivery adds 150.
        assertEquals(2450, total(basket, false), 0.001);
        // Pickup drops delivery and takes 10% off only the 900 of non-drinks: 810 + 1400 = 2210.
        assertEquals(2210, total(basket, true), 0.001);

        // 2 x 690 with Garlic (30) and two Cheese (50) on each: 1380 + 2 x 130; free delivery.
        Food margherita = add(basket, foods.get("Margherita"), 1, 2);
        choose(margherita, 0, 1);
        choose(margherita, 1, 0);
        choose(margherita, 1, 0);
        // Index 3 because Margherita is the basket's fourth line.
        assertEquals(1640, sumManager.getPrice(basket.getItems().get(3)), 0.001);
        // Non-drinks now reach 900 + 1640 = 2540, which passes the free-delivery threshold of
        // 1500.
        assertEquals(0, sumManager.getDeliveryPrice(context, basket));
        assertEquals(3940, total(basket, false), 0.001);
    }

    /** Kazan: pickup takes 100 off (foods in discount only) and has its own minimum of 300. */
    @Test
    public void amountDiscountAndPickupMinimum() throws Exception {
        // Fixes the local time at noon so these totals do not depend on when the test runs.
        MenuHost.setLocalTime(12, 0);
        MenuHost.storeBranchSettings(2);
        Map<String, Food> foods = MenuHost.foods(2);
        Basket basket = new Basket();
        add(basket, foods.get("Lemonade"), 0, 1);
        // Lemonade is outside the discount, so the 100 does not come off.
        assertEquals(130, total(basket, true), 0.001);
        add(basket, foods.get("French fries"), 0, 1);
        // Fries at 110 absorb the 100 discount: 130 + 10 = 140.
        assertEquals(140, total(basket, true), 0.001);
        // Without pickup there is no discount but delivery is added: 130 + 110 + 100 = 340.
        assertEquals(340, total(basket, false), 0.001);
        assertEquals(300, sumManager.getMinSum(context, true), 0.001);
        assertEquals(400, sumManager.getMinSum(context, false), 0.001);
    }

    @Test
    public void modifierSelectTypesRequiredGroupsAndCounts() throws Exception {
        Map<String, Food> foods = MenuHost.foods(1);
        Food margherita = foods.get("Margherita");
        // With no sauce chosen, the required group is not yet satisfied.
        assertFalse(modifiersManager.validateRequiredModifiers(margherita));
        assertEquals("Choose at least 1 in \"Sauce\".", modifiersManager.checkCountRequiresModifiers(context, margherita));
        // one_one: a second choice replaces the first.
        choose(margherita, 0, 0);
        choose(margherita, 0, 1);
        assertEquals(0, modifier(margherita, 0, 0).getCount());
        assertEquals(1, modifier(margherita, 0, 1).getCount());
        assertTrue(modifiersManager.validateRequiredModifiers(margherita));
        assertNull(modifiersManager.checkCountRequiresModifiers(context, margherita));
        // all_unlimited: counts grow, up to the group's maximum of 5.
        for (int i = 0; i < 6; i++) {
            choose(margherita, 1, 0);
        }
        // The manager's count goes past the group limit of 5; only the later check reports the
        // excess.
        assertEquals(6, modifier(margherita, 1, 0).getCount());
        assertEquals("Choose at most 5 in \"Extras\".", modifiersManager.checkCountRequiresModifiers(context, margherita));
        // One sauce plus six Cheese gives 7.
        assertEquals(7, modifiersManager.getModifiersCount(margherita.getChosenParameter()));

        // all_one: each modifier at most once, several modifiers.
        Food philadelphia = foods.get("Philadelphia");
        choose(philadelphia, 0, 1);
        choose(philadelphia, 0, 1);
        choose(philadelphia, 0, 2);
        // Choosing index 1 twice still counts once, and index 2 adds a second modifier, so the
        // total is 2.
        assertEquals(2, modifiersManager.getModifiersCount(philadelphia.getChosenParameter()));

        // one_unlimited: the chosen modifier grows, another one is refused.
        Food baked = foods.get("Baked salmon roll");
        assertEquals(0, choose(baked, 0, 0));
        assertEquals(0, choose(baked, 0, 0));
        // The refusal comes back as a string resource id instead of 0.
        assertEquals(R.string.error_choose_one_unlimited, choose(baked, 0, 1));
        assertEquals(2, modifier(baked, 0, 0).getCount());
        assertEquals(0, modifier(baked, 0, 1).getCount());

        // Groups are copies per food: Pepperoni's sauce is untouched by Margherita's.
        assertEquals(0, modifiersManager.getModifiersCount(foods.get("Pepperoni").getChosenParameter()));
    }

    /** Kazan: Mon-Fri 10-22, Saturday 10-15 and 16-23, Sunday 11-20. 2024-06-01 is a Saturday. */
    @Test
    public void workingHoursAtGivenTimes() throws Exception {
        MenuHost.storeBranchSettings(2);
        // June 1 is a Saturday, so 15:30 falls in the gap between its 10-15 and 16-23 spans.
        assertTrue(closed(1, 15, 30));
        assertFalse(closed(1, 16, 0));
        // June 2 is a Sunday, which opens at 11.
        assertTrue(closed(2, 10, 59));
        assertFalse(closed(2, 19, 0));
        // June 3 is a Monday: 22:00 is still open, while one minute later and 9:59 are both
        // closed.
        assertFalse(closed(3, 22, 0));
        assertTrue(closed(3, 22, 1));
        assertTrue(closed(3, 9, 59));

        // The longer delivery time applies 18:00-21:00 (local time of the device).
        MenuHost.setLocalTime(19, 0);
        // DeliveryManager reads the device's current time, not a Calendar, so the test shifts the
        // zone instead.
        assertEquals(70, deliveryManager.getTimeDelivery(context));
        MenuHost.setLocalTime(12, 0);
        assertEquals(45, deliveryManager.getTimeDelivery(context));

        MenuHost.storeBranchSettings(1);
        // These are the same times that close Kazan; the same calls give open here because branch
        // 1's settings were just stored.
        assertFalse(closed(2, 23, 59));
        assertFalse(closed(3, 0, 0));
    }

    private double total(final Basket basket, final boolean isPickup) {
        return sumManager.getTotalPriceWithDeliveryAndDiscount(context, basket, isPickup);
    }

    private boolean closed(final int dayOfJune2024, final int hour, final int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so each check falls on the exact minute,
        // interpreted in the default zone.
        calendar.clear();
        calendar.set(2024, Calendar.JUNE, dayOfJune2024, hour, minute);
        return deliveryManager.checkInNotWork(context, calendar);
    }
}
