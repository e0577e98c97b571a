package com.norneno.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.main.view.LeftMenuItemView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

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
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppHost.shownTexts(pager).containsAll(Arrays.asList("Pizza", "Rolls", "Drinks")));
        assertEquals(Arrays.asList("Center", "Menu", "Sales", "Reviews", "Notifications", "Order history", "Basket", "About us"),
                drawerTexts(activity));
        // A drawer row opens its page.
        MenuHost.rowOf(activity.findViewById(R.id.recycler_view_left_drawer), "Basket", LeftMenuItemView.class).performClick();
        AppHost.run(300);
        assertEquals(5, pager.getCurrentItem());
    }

    /** Kazan: no feedback, no about text; its notice comes as a snackbar that opens a dialog. */
    @Test
    public void noticeSnackbarAndDrawerWithoutReviewsOrAbout() throws Exception {
        MenuHost.setLocalTime(12, 0);
        MainActivity activity = MenuHost.openMain(2, 21);
        View content = activity.findViewById(android.R.id.content);
        String notice = "Evening delivery may take longer on Fridays and Saturdays.";
        AppHost.runUntil(() -> MenuHost.findText(content, notice) != null, 5000);
        MenuHost.findText(content, "Show").performClick();
        AppHost.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(notice, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.dismiss();
        assertEquals(Arrays.asList("Kazan", "Menu", "Sales", "Notifications", "Order history", "Basket"), drawerTexts(activity));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getAdapter().getCount());
    }

    /** A blocking notice (here served from the app's one-hour answer cache) closes the app. */
    @Test
    public void blockingNoticeClosesApp() throws Exception {
        MenuHost.openMain(1, 11).finish();
        File cached = findCached(RuntimeEnvironment.getApplication().getCacheDir(), "getBranchData1district=11");
        String answer = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
        assertTrue(answer.contains("\"block_app\":false"));
        Files.write(cached.toPath(), answer.replace("\"block_app\":false", "\"block_app\":true")
                .replace("\"notice\":\"\"", "\"notice\":\"Closed for repairs\"").getBytes(StandardCharsets.UTF_8));

        MainActivity activity = AppHost.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        AppHost.runUntil(() -> MenuHost.dialogWith("Closed for repairs") != null, 20000);
        AlertDialog dialog = MenuHost.dialogWith("Closed for repairs");
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertTrue(activity.isFinishing());
    }

    private static File findCached(final File dir, final String key) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File found = file.isDirectory() ? findCached(file, key) : file.getName().endsWith(key) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void failedLoadShowsErrorView() throws Exception {
        MenuHost.storeLocation(1, 11);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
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
        basket.addFoodItem(withCount(MenuHost.foods(1).get("Cola")));
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your basket is not empty. Exit and clear the basket?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.run(200);
        assertFalse(activity.isFinishing());
        assertFalse(basket.isEmpty());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        assertTrue(basket.isEmpty());
        assertTrue(activity.isFinishing());
    }

    private static com.norneno.data.dto.foods.Food withCount(final com.norneno.data.dto.foods.Food food) {
        food.getChosenParameter().setCount(1);
        return food;
    }
}
