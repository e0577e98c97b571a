/*
 * Opens the sales page and checks it against the server's get_sales list: every row's title in
 * server order, then row 0 switching from title to description and back on taps. Another test
 * stores a different location and waits for the sales empty view, with the list and its progress
 * hidden.
 */
package com.norneno.pages;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sales page: the branch's sales as SalesItemViews (title, a tap turns it to the description). */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    /**
     * The application of the process started for the current test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
    }

    @Test
    public void salesShowTheirTitlesAndATapShowsTheDescription() throws Exception {
        AppHost.storeLocation(app, 1, 11);
        MainActivity main = PageHost.open(app, TYPE_ITEM.SALE).get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_sales);
        // Waits up to 20000 ms for the first rows before reading them.
        AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0, 20000);

        List<String> titles = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        // Titles and descriptions are collected in the same server order, so index 0 of each
        // belongs to row 0.
        for (JsonElement sale : PageHost.serverList("action=get_sales&branch_id=1", "sales")) {
            titles.add(sale.getAsJsonObject().get("title").getAsString());
            descriptions.add(sale.getAsJsonObject().get("description").getAsString());
        }
        assertEquals(titles, PageHost.scrollThrough(list, R.id.sales_item_name));

        // After scrollThrough the first row may be off screen, so it is scrolled back and laid out
        // before its holder is looked up.
        list.scrollToPosition(0);
        PageHost.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView name = (TextView) row.findViewById(R.id.sales_item_name);
        TextView description = (TextView) row.findViewById(R.id.sales_item_description);
        // A row starts collapsed: title shown, description gone.
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, description.getVisibility());

        // The tap goes to the row's bottom view, not the title; 500 ms lets the switch finish.
        row.findViewById(R.id.sales_item_bottom).performClick();
        AppHost.run(500);
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(descriptions.get(0), description.getText().toString());

        // A tap on the description itself switches the row back to its title.
        description.performClick();
        AppHost.run(500);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, description.getVisibility());
    }

    @Test
    public void branchWithoutSalesSaysSo() throws Exception {
        // This location must lead to no sales, since the test waits for the empty view.
        AppHost.storeLocation(app, 3, 31);
        MainActivity main = PageHost.open(app, TYPE_ITEM.SALE).get();
        View empty = main.findViewById(R.id.empty_view_sales);
        AppHost.runUntil(() -> empty.getVisibility() == View.VISIBLE, 20000);

        assertEquals(main.getString(R.string.sales_empty),
                ((TextView) main.findViewById(R.id.empty_text_sales)).getText().toString());
        // Once the empty view shows, both the list and the loading progress must be gone, not just
        // covered.
        assertEquals(View.GONE, main.findViewById(R.id.list_sales).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progress_view_sales).getVisibility());
    }
}
