/*
 * Drives the real menu screens under Robolectric. Each test opens the main screen for a branch and
 * district, taps category and food rows found by their shown text, and opens each sub-menu or
 * modifiers screen from the intent the tap started for a result. The test passes that intent
 * through MenuHost.delivered, so extras arrive marshalled as on a device, and keeps it in request
 * so results can be fed back to the caller. Assertions read the application-wide Basket from
 * Globals, the shown texts, and the finishing state and result codes of the activities. The screen
 * qualifier gives a tall screen, so the rows under test are laid out and shown rather than
 * scrolled off.
 */
package com.norneno.menu;

import static com.norneno.menu.MenuHost.cost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.Food;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.menu.activity.CategoriesMenuActivity;
import com.norneno.presentation.feature.menu.activity.FoodsMenuActivity;
import com.norneno.presentation.feature.menu.view.FoodCategoryItemView;
import com.norneno.presentation.feature.menu.view.FoodItemView;
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity;
import com.norneno.presentation.feature.modifiers.view.AbsModifierView;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: browsing the menu and choosing foods, parameters and modifiers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MenuScreensTest {

    /**
     * Saved before setLocalTime can replace the process-wide default zone, so tearDown can restore
     * it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    /**
     * The same Basket instance the screens add to, so changes made through taps are visible here
     * without any reload.
     */
    private Basket basket;
    /**
     * Set by open each time; later code relaunches a recreated activity from it and passes it to
     * receiveResult so the caller can match the result to its request.
     */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        AppHost.startProcess();
        basket = ((Globals) RuntimeEnvironment.getApplication()).getBasket();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private static void click(final View root, final String category) throws Exception {
        // rowOf climbs from the matching text to its FoodCategoryItemView; if the text is not
        // shown, performClick throws a NullPointerException.
        MenuHost.rowOf(root, category, FoodCategoryItemView.class).performClick();
        // The short run lets the expand or collapse take effect before the caller looks for food
        // rows.
        AppHost.run(200);
    }

    /** The category's arrow: 180 (up) while it is open, 0 (down) while it is closed. */
    private static float arrow(final View root, final String category) {
        // Advances the main looper past the arrow's rotation, so the rotation read is the final
        // angle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return MenuHost.rowOf(root, category, FoodCategoryItemView.class).findViewById(R.id.food_category_arrow).getRotation();
    }

    private static FoodItemView row(final View root, final String food) {
        return MenuHost.rowOf(root, food, FoodItemView.class);
    }

    private static void tap(final View root, final String text, final Class<? extends View> row, final int id) {
        // Only views currently shown are found, so this works only for rows whose category is
        // expanded.
        MenuHost.rowOf(root, text, row).findViewById(id).performClick();
    }

    /** Taps the row and opens the activity the tap started for a result (kept in request). */
    private <T extends Activity> T open(final Activity from, final View row, final Class<T> type) throws Exception {
        row.performClick();
        // Taking the started intent also consumes it from the shadow, so the next open call sees
        // only its own tap.
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        // Launching from the marshalled copy means the activity cannot share objects with the
        // caller through its extras.
        T activity = AppHost.launch(type, MenuHost.delivered(request)).get();
        AppHost.run(300);
        return activity;
    }

    private CategoriesMenuActivity openPizza(final MainActivity main) throws Exception {
        return open(main, MenuHost.rowOf(main.findViewById(R.id.main_view_pager), "Pizza", FoodCategoryItemView.class),
                CategoriesMenuActivity.class);
    }

    /**
     * Moscow: a parent category opens its expandable sub-menu; food rows; picture; arrows; one tap
     * closes an opened category after plus; hide all.
     */
    @Test
    public void parentCategoryOpensSubMenuWithFoodRows() throws Exception {
        CategoriesMenuActivity pizza = openPizza(MenuHost.openMain(1, 11));
        View root = pizza.findViewById(R.id.frame_layout);
        // Before any tap, both subcategories show but none of their food rows do.
        assertTrue(AppHost.shownTexts(root).containsAll(Arrays.asList("Pizza", "Classic pizza", "Signature pizza")));
        assertNull(MenuHost.findText(root, "Margherita"));
        click(root, "Classic pizza");
        assertEquals(180f, arrow(root, "Classic pizza"), 0f);
        FoodItemView margherita = row(root, "Margherita");
        // The row's texts include the label, the description, the modifier prompt, the size, and
        // the price formatted the same way the app formats it.
        assertTrue(AppHost.shownTexts(margherita).containsAll(Arrays.asList("Hit", "Margherita",
                "Tomato sauce, mozzarella, basil", "Add extras", "30 cm, 450 g", cost(450))));
        margherita.findViewById(R.id.food_item_menu_image).performClick();
        // The picture dialog is taken as the most recently shown dialog, so nothing else may show
        // a dialog between the tap and this line.
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        assertNotNull(picture.findViewById(R.id.dialog_food_pic_image_view));
        picture.dismiss();

        click(root, "Signature pizza");
        // Adding BBQ chicken is the step that must not stop the next single tap from closing
        // Signature pizza.
        tap(root, "BBQ chicken", FoodItemView.class, R.id.food_item_add);
        AppHost.run(200);
        click(root, "Signature pizza");
        assertNull(MenuHost.findText(root, "BBQ chicken"));
        assertEquals(0f, arrow(root, "Signature pizza"), 0f);
        // The category is reopened so that "hide all" has an open category to close and its menu
        // item is visible.
        click(root, "Signature pizza");
        Toolbar toolbar = pizza.findViewById(R.id.categories_menu_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_hide_all).isVisible());
        pizza.findViewById(R.id.action_hide_all).performClick();
        AppHost.run(300);
        assertNull(MenuHost.findText(root, "Margherita"));
        assertNull(MenuHost.findText(root, "Four cheeses"));
        // Both arrows must turn back down, and the action hides itself once nothing is open.
        assertEquals(Arrays.asList(0f, 0f), Arrays.asList(arrow(root, "Classic pizza"), arrow(root, "Signature pizza")));
        assertFalse(toolbar.getMenu().findItem(R.id.action_hide_all).isVisible());

        pizza.findViewById(R.id.fab_to_basket).performClick();
        assertTrue(pizza.isFinishing());
        // The basket button ends the sub-menu with RESULT_OK, which is what the main screen reacts
        // to.
        assertEquals(Activity.RESULT_OK, shadowOf(pizza).getResultCode());
    }

    /** A second parameter is chosen in the dialog; plus/minus change the count and the basket. */
    @Test
    public void parameterAndCounterChangeTheBasket() throws Exception {
        MainActivity main = MenuHost.openMain(1, 11);
        FoodsMenuActivity drinks = open(main, MenuHost.rowOf(main.findViewById(R.id.main_view_pager), "Drinks",
                FoodCategoryItemView.class), FoodsMenuActivity.class);
        View root = drinks.findViewById(R.id.frame_layout);
        tap(root, "Cola", FoodItemView.class, R.id.food_item_menu_weight);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The parameter dialog lists Cola's sizes in order, so list position 1 is "1 l".
        assertEquals("0.5 l", dialog.getListView().getAdapter().getItem(0));
        assertEquals("1 l", dialog.getListView().getAdapter().getItem(1));
        dialog.getListView().performItemClick(null, 1, 1);
        AppHost.run(200);
        // After the choice, the row shows the new size and its 140 price.
        assertTrue(AppHost.shownTexts(row(root, "Cola")).containsAll(Arrays.asList("1 l", cost(140))));
        // A row that showed the in-basket button (zero-cost food with modifiers) bound to Cola again.
        FoodItemView recycled = row(root, "Orange juice");
        Food free = MenuHost.foods(1).get("Pepperoni");
        free.getChosenParameter().setCost(0);
        // Binding a zero-cost food with modifiers makes the row show its in-basket button.
        recycled.populate(free, null);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.food_in_basket).getVisibility());
        // Rebinding the same row to Cola must hide that button again; otherwise a recycled row
        // would keep showing it.
        recycled.populate(MenuHost.foods(1).get("Cola"), null);
        assertEquals(View.GONE, recycled.findViewById(R.id.food_in_basket).getVisibility());

        tap(root, "Cola", FoodItemView.class, R.id.food_item_add);
        tap(root, "Cola", FoodItemView.class, R.id.counter_plus);
        AppHost.run(200);
        // One tap to add and one plus give a count of 2.
        assertEquals("2", ((TextView) row(root, "Cola").findViewById(R.id.counter_count)).getText().toString());
        // The basket line keeps the id of the 1 l parameter chosen in the dialog, not Cola's
        // default.
        assertEquals(302, basket.getItems().get(0).getFoodParameterId());
        assertEquals(2, basket.getItems().get(0).getCount());
        tap(root, "Cola", FoodItemView.class, R.id.counter_minus);
        assertEquals(1, basket.getItems().get(0).getCount());

        // The sub-menu's basket button leads to the main screen's basket page.
        drinks.findViewById(R.id.fab_to_basket).performClick();
        assertTrue(drinks.isFinishing());
        // The drinks result is fed back to the main screen under the original request so it can
        // switch pages.
        shadowOf(main).receiveResult(request, shadowOf(drinks).getResultCode(), null);
        AppHost.run(300);
        assertEquals(5, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    /** Recreated (say, turned) sub-menus keep their toolbar, title and basket button. */
    @Test
    public void recreatedSubMenusKeepToolbarTitleAndBasketButton() throws Exception {
        MainActivity main = MenuHost.openMain(1, 11);
        View pager = main.findViewById(R.id.main_view_pager);
        open(main, MenuHost.rowOf(pager, "Drinks", FoodCategoryItemView.class), FoodsMenuActivity.class);
        // The activity is launched again from the same delivered intent and then recreated, as
        // after a configuration change.
        ActivityController<FoodsMenuActivity> drinks = AppHost.launch(FoodsMenuActivity.class, MenuHost.delivered(request)).recreate();
        assertEquals("Drinks", ((Toolbar) drinks.get().findViewById(R.id.food_menu_toolbar)).getTitle().toString());

        openPizza(main);
        // The same check for the categories screen, which has its own toolbar.
        ActivityController<CategoriesMenuActivity> pizza = AppHost.launch(CategoriesMenuActivity.class, MenuHost.delivered(request)).recreate();
        Toolbar toolbar = pizza.get().findViewById(R.id.categories_menu_toolbar);
        // The toolbar must still be shown after recreation, not only still carry its title.
        assertTrue(toolbar.isShown());
        assertEquals("Pizza", toolbar.getTitle().toString());
        pizza.get().findViewById(R.id.fab_to_basket).performClick();
        assertTrue(pizza.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pizza.get()).getResultCode());
    }

    /** Kazan (flat categories) at 04:00 is closed: plus is refused until pre-order mode is on. */
    @Test
    public void closedShopRefusesUnlessPreOrder() throws Exception {
        // At 04:00 Kazan is outside every opening span, so the main screen shows the closed-shop
        // dialog on load.
        MenuHost.setLocalTime(4, 0);
        MainActivity main = MenuHost.openMain(2, 21);
        // Found by its message among the showing dialogs; the positive button is clicked later to
        // switch pre-order mode on.
        AlertDialog closed = MenuHost.dialogWith("The restaurant is closed now. You can place a pre-order for a later time.");
        View pager = main.findViewById(R.id.main_view_pager);
        // Kazan has no parent categories, so Sides expands in place on the main pager instead of
        // opening a sub-menu.
        click(pager, "Sides");
        tap(pager, "French fries", FoodItemView.class, R.id.food_item_add);
        AppHost.run(300);
        // While the shop is closed the plus tap adds nothing and shows the closed message on
        // screen instead.
        assertTrue(basket.isEmpty());
        assertNotNull(MenuHost.findText(main.findViewById(android.R.id.content), "The restaurant is closed now."));

        closed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        tap(pager, "French fries", FoodItemView.class, R.id.food_item_add);
        // After pre-order mode is on, the same tap adds one line to the basket.
        assertEquals(1, basket.getItems().size());

        // Without parent categories the main menu's "hide all" sits in the screen's toolbar.
        main.findViewById(R.id.action_hide_all).performClick();
        AppHost.run(300);
        // Hide all collapses Sides, so its food row is gone while the category row itself remains.
        assertNull(row(pager, "French fries"));
        assertNotNull(MenuHost.findText(pager, "Sides"));
    }

    /** Margherita's sauce is required (one of), extras are at most 5; the choice reaches the basket. */
    @Test
    public void requiredAndLimitedModifiers() throws Exception {
        CategoriesMenuActivity pizza = openPizza(MenuHost.openMain(1, 11));
        View root = pizza.findViewById(R.id.frame_layout);
        click(root, "Classic pizza");
        ModifiersActivity modifiers = open(pizza, row(root, "Margherita").findViewById(R.id.food_item_add), ModifiersActivity.class);
        View list = modifiers.findViewById(R.id.choose_recycler_view);
        assertTrue(AppHost.shownTexts(list).containsAll(Arrays.asList("Sauce", "Tomato", "Garlic", "BBQ", "Extras", "Cheese")));
        View apply = modifiers.findViewById(R.id.apply_modifiers_button);
        // Applying with no sauce chosen is refused with a toast, and the screen stays open.
        apply.performClick();
        assertEquals("Please choose the required extras for Margherita.", ShadowToast.getTextOfLatestToast());
        assertFalse(modifiers.isFinishing());

        tap(list, "Garlic", AbsModifierView.class, R.id.radiobutton_choose_modifier);
        // The sauce group is one-of, so BBQ replaces Garlic, which ends at 0.
        tap(list, "BBQ", AbsModifierView.class, R.id.radiobutton_choose_modifier);
        tap(list, "Cheese", AbsModifierView.class, R.id.modifier_item_add);
        // Add sets Cheese to 1, and five plus taps take it to 6, one over the limit of 5.
        for (int i = 0; i < 5; i++) {
            tap(list, "Cheese", AbsModifierView.class, R.id.counter_plus);
        }
        AppHost.run(200);
        apply.performClick();
        assertEquals("Choose at most 5 in \"Extras\".", ShadowToast.getTextOfLatestToast());
        // One minus brings Cheese back to 5, so apply succeeds.
        tap(list, "Cheese", AbsModifierView.class, R.id.counter_minus);
        apply.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(modifiers).getResultCode());

        CartItem line = basket.getItems().get(0);
        assertEquals("Margherita", line.getFood().getName());
        // Only BBQ in the sauce group and Cheese at 5 are recorded on the basket line.
        assertEquals(Arrays.asList(0, 0, 1, 5), Arrays.asList(count(line, 0, 0), count(line, 0, 1), count(line, 0, 2), count(line, 1, 0)));
        shadowOf(pizza).receiveResult(request, Activity.RESULT_OK, null);
        AppHost.run(300);
        // The food row counts every chosen modifier unit: 1 sauce plus 5 Cheese gives 6.
        assertNotNull(MenuHost.findText(row(root, "Margherita"), "Extras chosen: 6"));
    }

    private static int count(final CartItem line, final int group, final int modifier) {
        return line.getParameter().getCategoryModifiers().get(group).getModifiers().get(modifier).getCount();
    }

    /**
     * A sub-menu shows what the basket holds: modifier choices kept over a reload (refreshData maps
     * modifiers before the basket), counts added on an earlier visit (BBQ chicken has no modifiers).
     */
    @Test
    public void subMenuShowsTheBasket() throws Exception {
        // The basket is filled before the main screen opens, so the screens must show choices they
        // did not make.
        Food margherita = MenuHost.foods(1).get("Margherita");
        margherita.getChosenParameter().setCount(1);
        // Sets Garlic, the second sauce, on the same parameter object the basket line will hold.
        margherita.getChosenParameter().getCategoryModifiers().get(0).getModifiers().get(1).setCount(1);
        basket.addFoodItem(margherita);
        MainActivity main = MenuHost.openMain(1, 11);
        for (int visit = 0; visit < 2; visit++) {
            CategoriesMenuActivity pizza = openPizza(main);
            View root = pizza.findViewById(R.id.frame_layout);
            click(root, "Classic pizza");
            // Both visits must show the basket's count and the sauce choice on Margherita.
            assertEquals("1", ((TextView) row(root, "Margherita").findViewById(R.id.counter_count)).getText().toString());
            assertNotNull(MenuHost.findText(row(root, "Margherita"), "Extras chosen: 1"));
            click(root, "Signature pizza");
            // On the first visit BBQ chicken is added through its add button; on the second its
            // row already shows the counter, so plus is tapped.
            tap(root, "BBQ chicken", FoodItemView.class, visit == 0 ? R.id.food_item_add : R.id.counter_plus);
            pizza.finish();
        }
        assertEquals(2, basket.getItems().get(1).getCount());
    }
}
