/*
 * Robolectric tests for MainActivity once branch data has loaded: page count, drawer rows and
 * navigation, the notice snackbar and blocking notice, the error view and exit with a filled
 * basket. MenuHost.openMain opens the screen for a branch and district, and MenuHost.dialogWith
 * finds a dialog by its text. drawerTexts opens the drawer and returns its shown row texts. The
 * default time zone is saved when the test object is built and restored in tearDown, because a
 * test can change it.
 */
package com.norneno.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.foods.Food;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.main.view.LeftMenuItemView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 2 and 17: the main screen after get_branch_data (pager, drawer, notice, error view, exit). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MainScreenTest {

    /**
     * Captured when each test instance is created, before any test changes the zone.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppHost.startProcess();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private static List<String> drawerTexts(final MainActivity activity) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        AppHost.run(300);
        return AppHost.shownTexts(activity.findViewById(R.id.recycler_view_left_drawer));
    }

    @Test
    public void branchDataFillsPagerAndDrawer() throws Exception {
        MainActivity activity = MenuHost.openMain(1, 11);
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // Moscow (branch 1, district 11) has 7 pages, two more than Kazan's 5 below.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppHost.shownTexts(pager).containsAll(Arrays.asList("Pizza", "Rolls", "Drinks")));
        // The first drawer row is the district's name, and the rest are the pages shown.
        assertEquals(Arrays.asList("Center", "Menu", "Sales", "Reviews", "Notifications", "Order history", "Basket", "About us"),
                drawerTexts(activity));
        // A drawer row opens its page.
        MenuHost.rowOf(activity.findViewById(R.id.recycler_view_left_drawer), "Basket", LeftMenuItemView.class).performClick();
        AppHost.run(300);
        assertEquals(5, pager.getCurrentItem());
        // Swiped to the history page, then the basket again from the drawer.
        pager.setCurrentItem(4);
        AppHost.run(300);
        assertEquals("Order history", activity.getTitle().toString());
        drawerTexts(activity);
        MenuHost.rowOf(activity.findViewById(R.id.recycler_view_left_drawer), "Basket", LeftMenuItemView.class).performClick();
        AppHost.run(300);
        assertEquals(5, pager.getCurrentItem());
    }

    /** Kazan: no feedback, no about text; its notice comes as a snackbar that opens a dialog. */
    @Test
    public void noticeSnackbarAndDrawerWithoutReviewsOrAbout() throws Exception {
        // Sets the local time to 12:00 before the screen opens.
        MenuHost.setLocalTime(12, 0);
        MainActivity activity = MenuHost.openMain(2, 21);
        View content = activity.findViewById(android.R.id.content);
        String notice = "Evening delivery may take longer on Fridays and Saturdays.";
        // The notice comes later as a snackbar, so the test waits up to 5000 for its text.
        AppHost.runUntil(() -> MenuHost.findText(content, notice) != null, 5000);
        MenuHost.findText(content, "Show").performClick();
        AppHost.run(300);
        Dialog dialog = MenuHost.dialogWith(notice);
        // A plain notice can be cancelled, unlike the blocking one in the next test.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.dismiss();
        assertEquals(Arrays.asList("Kazan", "Menu", "Sales", "Notifications", "Order history", "Basket"), drawerTexts(activity));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getAdapter().getCount());
    }

    /** A blocking notice (here from the app's own one-hour cache of the answer) closes the app. */
    @Test
    public void blockingNoticeClosesApp() throws Exception {
        // The first opening stores the branch answer in the cache directory; finishing the
        // activity leaves that file in place.
        MenuHost.openMain(1, 11).finish();
        Path cached;
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getCacheDir().toPath())) {
            // The cache file is the one whose path ends with the request key; get() throws if no
            // such file exists.
            cached = files.filter(file -> file.toString().endsWith("getBranchData1district=11")).findFirst().get();
        }
        String answer = new String(Files.readAllBytes(cached), StandardCharsets.UTF_8);
        assertTrue(answer.contains("\"block_app\":false"));
        // Edits the cached answer in place so the next load reads a blocking flag and a notice.
        Files.write(cached, answer.replace("\"block_app\":false", "\"block_app\":true")
                .replace("\"notice\":\"\"", "\"notice\":\"Closed for repairs\"").getBytes(StandardCharsets.UTF_8));

        // This launch reads the edited answer from the cache.
        MainActivity activity = AppHost.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        AppHost.runUntil(() -> MenuHost.dialogWith("Closed for repairs") != null, 20000);
        AlertDialog dialog = MenuHost.dialogWith("Closed for repairs");
        // The blocking dialog can't be cancelled, so its positive button is the only way out, and
        // that finishes the activity.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadShowsErrorView() throws Exception {
        // The location is stored directly instead of through openMain, so the first load happens
        // with no network.
        AppHost.storeLocation(RuntimeEnvironment.getApplication(), 1, 11);
        // With no active network, the load fails and the error view replaces both the pager and
        // the progress view.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = AppHost.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        View errorView = activity.findViewById(R.id.error_loading);
        AppHost.runUntil(() -> errorView.getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.GONE, activity.findViewById(R.id.main_view_pager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void backWithFilledBasketAsksFirst() throws Exception {
        MainActivity activity = MenuHost.openMain(1, 11);
        Basket basket = ((Globals) activity.getApplication()).getBasket();
        Food cola = MenuHost.foods(1).get("Cola");
        cola.getChosenParameter().setCount(1);
        basket.addFoodItem(cola);
        // Back with a non-empty basket asks first; the negative button keeps both the activity and
        // the basket.
        activity.onBackPressed();
        AlertDialog dialog = MenuHost.dialogWith("Your basket is not empty. Exit and clear the basket?");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.run(200);
        assertFalse(activity.isFinishing());
        assertFalse(basket.isEmpty());

        activity.onBackPressed();
        // The second back shows the same question again, and its positive button clears the basket
        // and finishes.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        assertTrue(basket.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
