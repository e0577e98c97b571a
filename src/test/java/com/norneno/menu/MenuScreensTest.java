package com.norneno.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.Food;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.utility.CostFormatUtility;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.menu.activity.CategoriesMenuActivity;
import com.norneno.presentation.feature.menu.activity.FoodsMenuActivity;
import com.norneno.presentation.feature.menu.view.FoodCategoryItemView;
import com.norneno.presentation.feature.menu.view.FoodItemView;
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity;
import com.norneno.presentation.feature.modifiers.view.AbsModifierView;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: browsing the menu and choosing foods, parameters and modifiers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MenuScreensTest {

    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppHost.startProcess();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private static void click(final View root, final String text) throws Exception {
        MenuHost.rowOf(root, text, FoodCategoryItemView.class).performClick();
        AppHost.run(200);
    }

    private static FoodItemView row(final View root, final String food) {
        return MenuHost.rowOf(root, food, FoodItemView.class);
    }

    private static <T extends Activity> T follow(final Activity from, final Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppHost.launch(type, MenuHost.delivered(intent)).get();
    }

    private static String cost(final Activity activity, final double cost) {
        return CostFormatUtility.getInstance(activity).getFormattingString(cost);
    }

    /** Moscow: parent categories open the expandable sub-menu or the foods of the category. */
    @Test
    public void parentCategoriesOpenSubMenusWithFoodRows() throws Exception {
        MainActivity main = MenuHost.openMain(1, 11);
        View pager = main.findViewById(R.id.main_view_pager);
        MenuHost.rowOf(pager, "Pizza", FoodCategoryItemView.class).performClick();
        CategoriesMenuActivity pizza = follow(main, CategoriesMenuActivity.class);
        View root = pizza.findViewById(R.id.frame_layout);
        AppHost.run(300);
        assertTrue(AppHost.shownTexts(root).containsAll(Arrays.asList("Pizza", "Classic pizza", "Signature pizza")));
        assertNull(MenuHost.findText(root, "Margherita"));
        click(root, "Classic pizza");
        FoodItemView margherita = row(root, "Margherita");
        assertTrue(AppHost.shownTexts(margherita).containsAll(Arrays.asList("Hit", "Margherita",
                "Tomato sauce, mozzarella, basil", "Add extras", "30 cm, 450 g", cost(pizza, 450))));
        assertEquals(Arrays.asList("Pepperoni", "Tomato sauce, mozzarella, pepperoni"),
                AppHost.shownTexts(row(root, "Pepperoni")).subList(0, 2));
        margherita.findViewById(R.id.food_item_menu_image).performClick();
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        assertNotNull(picture.findViewById(R.id.dialog_food_pic_image_view));
        picture.dismiss();

        // Hide all collapses every open category.
        click(root, "Signature pizza");
        assertNotNull(MenuHost.findText(root, "Four cheeses"));
        android.support.v7.widget.Toolbar toolbar = pizza.findViewById(R.id.categories_menu_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_hide_all).isVisible());
        pizza.findViewById(R.id.action_hide_all).performClick();
        AppHost.run(300);
        assertNull(MenuHost.findText(root, "Margherita"));
        assertNull(MenuHost.findText(root, "Four cheeses"));
        assertFalse(toolbar.getMenu().findItem(R.id.action_hide_all).isVisible());

        pizza.findViewById(R.id.fab_to_basket).performClick();
        assertTrue(pizza.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pizza).getResultCode());

        MenuHost.rowOf(pager, "Drinks", FoodCategoryItemView.class).performClick();
        FoodsMenuActivity drinks = follow(main, FoodsMenuActivity.class);
        AppHost.run(300);
        assertTrue(AppHost.shownTexts(drinks.findViewById(R.id.frame_layout)).containsAll(Arrays.asList("Drinks", "Cola", "Orange juice")));
    }

    /** A second parameter is chosen in the dialog; plus/minus change the count and the basket. */
    @Test
    public void parameterAndCounterChangeTheBasket() throws Exception {
        MainActivity main = MenuHost.openMain(1, 11);
        Basket basket = ((Globals) main.getApplication()).getBasket();
        MenuHost.rowOf(main.findViewById(R.id.main_view_pager), "Drinks", FoodCategoryItemView.class).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<FoodsMenuActivity> drinks = AppHost.launch(FoodsMenuActivity.class, MenuHost.delivered(request));
        View root = drinks.get().findViewById(R.id.frame_layout);
        AppHost.run(300);
        row(root, "Cola").findViewById(R.id.food_item_menu_weight).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("0.5 l", dialog.getListView().getAdapter().getItem(0));
        assertEquals("1 l", dialog.getListView().getAdapter().getItem(1));
        dialog.getListView().performItemClick(null, 1, 1);
        AppHost.run(200);
        assertTrue(AppHost.shownTexts(row(root, "Cola")).containsAll(Arrays.asList("1 l", cost(drinks.get(), 140))));

        row(root, "Cola").findViewById(R.id.food_item_add).performClick();
        row(root, "Cola").findViewById(R.id.counter_plus).performClick();
        AppHost.run(200);
        assertEquals("2", ((TextView) row(root, "Cola").findViewById(R.id.counter_count)).getText().toString());
        assertEquals(1, basket.getItems().size());
        assertEquals(302, basket.getItems().get(0).getFoodParameterId());
        assertEquals(2, basket.getItems().get(0).getCount());
        row(root, "Cola").findViewById(R.id.counter_minus).performClick();
        AppHost.run(200);
        assertEquals(1, basket.getItems().get(0).getCount());

        // The sub-menu's basket button goes back to the main screen's basket page.
        drinks.get().findViewById(R.id.fab_to_basket).performClick();
        assertTrue(drinks.get().isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(drinks.get()).getResultCode(), null);
        AppHost.run(300);
        assertEquals(5, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    /** Kazan at 04:00 is closed: plus is refused until the user turns the pre-order mode on. */
    @Test
    public void closedShopRefusesUnlessPreOrder() throws Exception {
        MenuHost.setLocalTime(4, 0);
        MainActivity main = MenuHost.openMain(2, 21);
        AlertDialog closed = MenuHost.dialogWith("The restaurant is closed now. You can place a pre-order for a later time.");
        assertNotNull(closed);
        View pager = main.findViewById(R.id.main_view_pager);
        click(pager, "Sides");
        row(pager, "French fries").findViewById(R.id.food_item_add).performClick();
        AppHost.run(300);
        Basket basket = ((Globals) main.getApplication()).getBasket();
        assertTrue(basket.isEmpty());
        assertNotNull(MenuHost.findText(main.findViewById(android.R.id.content), "The restaurant is closed now."));

        closed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        row(pager, "French fries").findViewById(R.id.food_item_add).performClick();
        AppHost.run(300);
        assertEquals(1, basket.getItems().size());

        // Without parent categories the main menu's "hide all" sits in the screen's toolbar.
        main.findViewById(R.id.action_hide_all).performClick();
        AppHost.run(300);
        assertNull(row(pager, "French fries"));
        assertNotNull(MenuHost.findText(pager, "Sides"));
    }

    /** Margherita's sauce is required (one of), extras are at most 5; the choice reaches the basket. */
    @Test
    public void requiredAndLimitedModifiers() throws Exception {
        MainActivity main = MenuHost.openMain(1, 11);
        Basket basket = ((Globals) main.getApplication()).getBasket();
        MenuHost.rowOf(main.findViewById(R.id.main_view_pager), "Pizza", FoodCategoryItemView.class).performClick();
        CategoriesMenuActivity pizza = follow(main, CategoriesMenuActivity.class);
        View root = pizza.findViewById(R.id.frame_layout);
        AppHost.run(300);
        click(root, "Classic pizza");
        row(root, "Margherita").findViewById(R.id.food_item_add).performClick();
        Intent request = shadowOf(pizza).getNextStartedActivityForResult().intent;
        ModifiersActivity modifiers = AppHost.launch(ModifiersActivity.class, MenuHost.delivered(request)).get();
        View list = modifiers.findViewById(R.id.choose_recycler_view);
        AppHost.run(300);
        assertTrue(AppHost.shownTexts(list).containsAll(Arrays.asList("Sauce", "Tomato", "Garlic", "BBQ", "Extras", "Cheese")));

        modifiers.findViewById(R.id.apply_modifiers_button).performClick();
        assertEquals("Please choose the required extras for Margherita.", ShadowToast.getTextOfLatestToast());
        assertFalse(modifiers.isFinishing());

        MenuHost.rowOf(list, "Garlic", AbsModifierView.class).findViewById(R.id.radiobutton_choose_modifier).performClick();
        MenuHost.rowOf(list, "BBQ", AbsModifierView.class).findViewById(R.id.radiobutton_choose_modifier).performClick();
        AbsModifierView cheese = MenuHost.rowOf(list, "Cheese", AbsModifierView.class);
        cheese.findViewById(R.id.modifier_item_add).performClick();
        for (int i = 0; i < 5; i++) {
            MenuHost.rowOf(list, "Cheese", AbsModifierView.class).findViewById(R.id.counter_plus).performClick();
        }
        AppHost.run(200);
        modifiers.findViewById(R.id.apply_modifiers_button).performClick();
        assertEquals("Choose at most 5 in \"Extras\".", ShadowToast.getTextOfLatestToast());
        MenuHost.rowOf(list, "Cheese", AbsModifierView.class).findViewById(R.id.counter_minus).performClick();
        modifiers.findViewById(R.id.apply_modifiers_button).performClick();
        assertTrue(modifiers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modifiers).getResultCode());

        CartItem line = basket.getItems().get(0);
        assertEquals("Margherita", line.getFood().getName());
        assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(count(line, 0, 0), count(line, 0, 1), count(line, 0, 2)));
        assertEquals(5, count(line, 1, 0));

        shadowOf(pizza).receiveResult(request, Activity.RESULT_OK, null);
        AppHost.run(300);
        assertNotNull(MenuHost.findText(row(root, "Margherita"), "Extras chosen: 6"));
    }

    private static int count(final CartItem line, final int group, final int modifier) {
        return line.getParameter().getCategoryModifiers().get(group).getModifiers().get(modifier).getCount();
    }

    /** A category opened again shows what the basket holds (BBQ chicken has no modifiers). */
    @Test
    public void subMenuOpenedAgainShowsBasketCounts() throws Exception {
        MainActivity main = MenuHost.openMain(1, 11);
        for (int visit = 0; visit < 2; visit++) {
            MenuHost.rowOf(main.findViewById(R.id.main_view_pager), "Pizza", FoodCategoryItemView.class).performClick();
            CategoriesMenuActivity pizza = follow(main, CategoriesMenuActivity.class);
            View root = pizza.findViewById(R.id.frame_layout);
            AppHost.run(300);
            click(root, "Signature pizza");
            row(root, "BBQ chicken").findViewById(visit == 0 ? R.id.food_item_add : R.id.counter_plus).performClick();
            AppHost.run(200);
            pizza.finish();
        }
        assertEquals(2, ((Globals) main.getApplication()).getBasket().getItems().get(0).getCount());
    }

    /** Modifier choices of basket items survive a reload of the menu (refreshData's mapping order). */
    @Test
    public void basketModifiersSurviveReload() throws Exception {
        Food margherita = MenuHost.foods(1).get("Margherita");
        margherita.getChosenParameter().setCount(1);
        margherita.getChosenParameter().getCategoryModifiers().get(0).getModifiers().get(1).setCount(1);
        ((Globals) org.robolectric.RuntimeEnvironment.getApplication()).getBasket().addFoodItem(margherita);

        MainActivity main = MenuHost.openMain(1, 11);
        MenuHost.rowOf(main.findViewById(R.id.main_view_pager), "Pizza", FoodCategoryItemView.class).performClick();
        CategoriesMenuActivity pizza = follow(main, CategoriesMenuActivity.class);
        View root = pizza.findViewById(R.id.frame_layout);
        AppHost.run(300);
        click(root, "Classic pizza");
        assertEquals("1", ((TextView) row(root, "Margherita").findViewById(R.id.counter_count)).getText().toString());
        assertNotNull(MenuHost.findText(row(root, "Margherita"), "Extras chosen: 1"));
    }
}
