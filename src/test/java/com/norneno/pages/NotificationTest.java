/*
 * Opens the notifications page through the same shortcut-style start a user takes, then checks it
 * against what the server returns directly. Each test gets a fresh process in setUp, stores a
 * location, opens the page with PageHost.open and polls with AppHost.runUntil until rows or the
 * empty view appear. One test pages through the whole list and checks the last row's divider. One
 * makes a single later page fail through PageHost.network and retries it with a tap. One checks
 * that the empty view's button brings the pager back to its first page.
 */
package com.norneno.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Notifications page: the branch's notifications page by page, or an empty view. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The application of the process started for the current test, passed to storeLocation and
     * PageHost.open.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test works on its own application from
        // AppHost.startProcess.
        app = AppHost.startProcess();
    }

    @Test
    public void listShowsEveryNotificationNewestFirstPageByPage() throws Exception {
        AppHost.storeLocation(app, 1, 11);
        MainActivity main = PageHost.open(app, TYPE_ITEM.NOTIFICATION).get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_notification);
        // Waits up to 20000 ms for the first page; scrolling an empty adapter would find no rows.
        AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0, 20000);

        List<String> expected = new ArrayList<>();
        // The server list is read without paging, so it holds every notification in one response;
        // the page must show the same messages in the same order once all pages are in.
        for (JsonElement notification : PageHost.serverList("action=get_notifications&branch_id=1", "notifications")) {
            expected.add(notification.getAsJsonObject().get("message").getAsString());
        }
        // A list of 10 or fewer would fit one page and never reach the loading row that asks for
        // the next one.
        assertTrue("more than one page of 10", expected.size() > 10);
        // scrollThrough keeps scrolling while the last row is a LoadingItemView, so when it reads
        // texts the loading row is gone and the row count matches the server's.
        assertEquals(expected, PageHost.scrollThrough(list, R.id.item_notification_text));

        // only the last row goes without a divider
        int last = expected.size() - 1;
        // The last row can be found without scrolling because scrollThrough ended on it.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.divider_notification).getVisibility());
        // With 12 notifications, for example, last is 11 and row 10 must be scrolled back into
        // view and laid out again before its holder exists.
        list.scrollToPosition(last - 1);
        PageHost.layout(list);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(last - 1).itemView.findViewById(R.id.divider_notification).getVisibility());
    }

    @Test
    public void aFailedPageShowsItsErrorAndATapAsksAgain() throws Exception {
        AppHost.storeLocation(app, 1, 11);
        // A one-element array, because the lambda can only capture effectively final locals but
        // must count calls.
        int[] failures = {0};
        // && binds tighter than ?:, and short-circuiting means failures only grows on requests
        // carrying last_receive_id, which are the pages after the first. So only the first such
        // page gets "500"; its retry and every later page return null and reach the server.
        try (Closeable network = PageHost.network(query -> query.contains("action=get_notifications")
                && query.contains("last_receive_id") && failures[0]++ == 0 ? "500" : null)) {
            MainActivity main = PageHost.open(app, TYPE_ITEM.NOTIFICATION).get();
            RecyclerView list = (RecyclerView) main.findViewById(R.id.list_notification);
            AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0, 20000);
            int rows = list.getAdapter().getItemCount();
            // Scrolling to the last row, the loading row, and laying it out binds it, which asks
            // for the failing page.
            list.scrollToPosition(rows - 1);
            PageHost.layout(list);
            TextView error = (TextView) list.findViewHolderForAdapterPosition(rows - 1).itemView.findViewById(R.id.loading_item_error);
            // Layout is repeated inside the poll so the loading row is rebound once the failed
            // answer arrives.
            AppHost.runUntil(() -> {
                PageHost.layout(list);
                return error.getVisibility() == View.VISIBLE;
            }, 20000);
            assertEquals(main.getString(R.string.error_loading), error.getText().toString());

            // The tap goes to the loading row's own view; a changed row count shows the retried
            // page arrived.
            list.findViewHolderForAdapterPosition(rows - 1).itemView.performClick();
            AppHost.runUntil(() -> list.getAdapter().getItemCount() != rows, 20000);
            // Only sizes are compared: after the retry every page must load, ending with as many
            // rows as the server lists.
            assertEquals(PageHost.serverList("action=get_notifications&branch_id=1", "notifications").size(),
                    PageHost.scrollThrough(list, R.id.item_notification_text).size());
        }
    }

    @Test
    public void emptyViewLeadsToTheMenu() throws Exception {
        // This location must lead to no notifications, since the test waits for the empty view
        // rather than rows.
        AppHost.storeLocation(app, 3, 31);
        ActivityController<MainActivity> controller = PageHost.open(app, TYPE_ITEM.NOTIFICATION);
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        View empty = main.findViewById(R.id.empty_view_notification);
        AppHost.runUntil(() -> empty.getVisibility() == View.VISIBLE, 20000);
        // The notifications page is not the pager's first page, so the current item is above 0
        // before the tap.
        assertTrue(pager.getCurrentItem() > 0);
        assertEquals(main.getString(R.string.notification_empty),
                ((TextView) main.findViewById(R.id.empty_text_notification)).getText().toString());

        main.findViewById(R.id.notification_go_to_menu).performClick();
        // A short run lets the page change caused by the click take effect before the pager is
        // read.
        AppHost.run(100);
        assertEquals(0, pager.getCurrentItem());

        // Recreated by the system, the page has no listener: the tap does nothing, and no crash.
        controller.recreate();
        // Gives the recreated activity time to load before the tap.
        AppHost.run(2000);
        controller.get().findViewById(R.id.notification_go_to_menu).performClick();
    }
}
