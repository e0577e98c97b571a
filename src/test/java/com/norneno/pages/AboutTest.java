/*
 * Checks the about page and which drawer entries each branch gets: branch 1 and district 11
 * against branch 2 and district 21. PageHost.open launches the main screen on a page, drawer()
 * reads the entry types in adapter order, and the pager's current index shows which page opened.
 * The expected about text is read from the server's branch data rather than written into the test.
 */
package com.norneno.pages;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About page, and the drawer offering the about and feedback pages only where the branch has them. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
    }

    @Test
    public void aboutPageShowsTheBranchText() throws Exception {
        AppHost.storeLocation(app, 1, 11);
        MainActivity main = PageHost.open(app, TYPE_ITEM.ABOUT).get();

        assertEquals(Arrays.asList(TYPE_ITEM.HEADER, TYPE_ITEM.MENU, TYPE_ITEM.SALE, TYPE_ITEM.REVIEWS,
                TYPE_ITEM.NOTIFICATION, TYPE_ITEM.ORDER_HISTORY, TYPE_ITEM.BASKET, TYPE_ITEM.ABOUT), drawer(main));
        // For branch 1 the about shortcut leaves the pager on index 6.
        assertEquals(6, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
        // The expected text is regional_settings.info.about from the same get_branch_data answer
        // the app reads.
        JsonObject info = branchData(1, 11).getAsJsonObject("regional_settings").getAsJsonObject("info");
        assertEquals(info.get("about").getAsString(), ((TextView) main.findViewById(R.id.about_text)).getText().toString());
    }

    @Test
    public void branchWithoutAboutTextOrFeedbackOffersNeither() throws Exception {
        AppHost.storeLocation(app, 2, 21);
        MainActivity main = PageHost.open(app, TYPE_ITEM.ABOUT).get();

        // Compared with branch 1, both REVIEWS and ABOUT are missing for this branch.
        assertEquals(Arrays.asList(TYPE_ITEM.HEADER, TYPE_ITEM.MENU, TYPE_ITEM.SALE,
                TYPE_ITEM.NOTIFICATION, TYPE_ITEM.ORDER_HISTORY, TYPE_ITEM.BASKET), drawer(main));
        // a shortcut to a page the branch lacks opens the menu
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    private static List<TYPE_ITEM> drawer(final MainActivity main) {
        // The adapter is cast to LeftMenuAdapter; types are read in adapter order, the HEADER
        // entry included.
        LeftMenuAdapter adapter = (LeftMenuAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view_left_drawer)).getAdapter();
        List<TYPE_ITEM> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItem(i).getType());
        }
        return types;
    }

    private static JsonObject branchData(final int branchId, final int districtId) throws Exception {
        // try-with-resources closes the reader and the stream PageHost.get returned; the body is
        // decoded as UTF-8 and parsed as a JSON object.
        try (InputStreamReader reader = new InputStreamReader(
                PageHost.get("action=get_branch_data&branch_id=" + branchId + "&district_id=" + districtId), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }
}
