/*
 * Robolectric tests that drive LocationActivity through its country, city and district lists as a
 * user would, with LocationKit reading the top list, typing searches and clicking rows and
 * dialogs. Each test then checks what the choice left behind: the ids in SharedPrefUtil, the
 * district in the settings database, the started activities and services, and the calls recorded
 * by the HTTP inspector. setUp starts a fresh process through AppHost and tearDown destroys the
 * activities. Preferences saved at the start of a test (saveChainId, storeLocation) decide which
 * path LocationActivity takes. Lists fill in after loading, so every check on them waits with
 * AppHost.runUntil.
 */
package com.norneno.location;

import static com.norneno.location.LocationKit.clickPositive;
import static com.norneno.location.LocationKit.clickText;
import static com.norneno.location.LocationKit.latestDialog;
import static com.norneno.location.LocationKit.messageOf;
import static com.norneno.location.LocationKit.search;
import static com.norneno.location.LocationKit.topTexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.ws.services.UpdateDataService;
import com.norneno.presentation.feature.locations.activity.LocationActivity;
import com.norneno.pages.PageHost;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: choosing a location on the first start, and the start with a stored location. */
@RunWith(RobolectricTestRunner.class)
public class LocationChoiceTest {

    /**
     * Upper bound passed to every AppHost.runUntil in this class, for lists, views and sent calls
     * that show up only after loading.
     */
    private static final long WAIT = 20000;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Kept so the assertions read preferences and the database of the same application the
        // activity ran in.
        app = AppHost.startProcess();
    }

    @After
    public void tearDown() {
        AppHost.destroyActivities();
    }

    @Test
    public void firstStartSearchesEachListThenSavesTheChoiceAndOpensMain() throws Exception {
        Activity activity = AppHost.launch(LocationActivity.class, new Intent()).get();
        // Wait for the country list before anything else, because the title and search checks need
        // the first list on top.
        AppHost.runUntil(() -> topTexts(activity).equals(Arrays.asList("Russia", "Kazakhstan")), WAIT);
        assertEquals("Choose a country", activity.getTitle().toString());
        // "RUS" in capitals still leaves "Russia" and drops "Kazakhstan", so the search filter
        // ignores case.
        assertEquals(Collections.singletonList("Russia"), search(activity, "RUS"));
        // Clicking a country puts its city list on top, which the next runUntil waits for.
        clickText(activity, "Russia");
        AppHost.runUntil(() -> topTexts(activity).equals(Arrays.asList("Moscow", "Kazan")), WAIT);
        assertEquals("Choose a city", activity.getTitle().toString());
        // The lower-case "mos" matches "Moscow" only, which shows again that case is ignored.
        assertEquals(Collections.singletonList("Moscow"), search(activity, "mos"));
        clickText(activity, "Moscow");
        AppHost.runUntil(() -> topTexts(activity).equals(Arrays.asList("Center", "North")), WAIT);
        // The mixed-case "nOr" keeps "North" and drops "Center".
        assertEquals(Collections.singletonList("North"), search(activity, "nOr"));
        clickText(activity, "North");

        // Picking a district ends the choice with the saved-location dialog, whose text comes from
        // a string resource.
        AlertDialog saved = latestDialog();
        assertEquals(activity.getString(R.string.locations_saved_location), messageOf(saved));
        // MainActivity starts only after the positive button, so nextStartedActivity is read after
        // the click.
        clickPositive(saved);
        Intent next = AppHost.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The Moscow/North choice is stored as chain 1, branch 1, district 12 and zone "ru", and
        // the district's name also goes to the settings database.
        assertEquals(1, SharedPrefUtil.getChainId(app));
        assertEquals(1, SharedPrefUtil.getBranchId(app));
        assertEquals(12, SharedPrefUtil.getDistrictId(app));
        assertEquals("North", DataBaseHelper.getInstance(app).getSettingsDao().getDistrict().getName());
        assertEquals("ru", SharedPrefUtil.getZone(app));
    }

    @Test
    public void singleCityAndDistrictAreChosenForTheUserWithAMessageAndTheChainChangeUnregisters() throws Exception {
        // Left from a choice of Moscow (chain 1) that was not finished.
        SharedPrefUtil.saveChainId(app, 1);
        Activity activity = AppHost.launch(LocationActivity.class, new Intent()).get();
        AppHost.runUntil(() -> topTexts(activity).contains("Kazakhstan"), WAIT);
        clickText(activity, "Kazakhstan");

        // Kazakhstan has one city with one district, so both are chosen without a list, and this
        // message, naming them, comes before the saved-location dialog.
        AlertDialog message = latestDialog();
        assertEquals("Your location was chosen automatically: Almaty, Almaty.", messageOf(message));
        clickPositive(message);
        AlertDialog saved = latestDialog();
        assertEquals(activity.getString(R.string.locations_saved_location), messageOf(saved));
        clickPositive(saved);
        assertEquals(MainActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
        // The chain stored before the choice was 1 and is now 2, and that change is what leads to
        // the one unregistration call checked below.
        assertEquals(2, SharedPrefUtil.getChainId(app));
        assertEquals(3, SharedPrefUtil.getBranchId(app));
        assertEquals(31, SharedPrefUtil.getDistrictId(app));
        // The call is sent in the background, so the test waits until exactly one URL with that
        // action is recorded.
        AppHost.runUntil(() -> LocationKit.sentUrls(app, "unregistration_application").size() == 1, WAIT);
    }

    @Test
    public void sameChainSendsNoUnregistrationAndAChosenCitysSingleDistrictHasNoMessage() throws Exception {
        // Chain 1 is the chain Russia's cities belong to here, so this choice keeps the chain
        // unchanged.
        SharedPrefUtil.saveChainId(app, 1);
        Activity activity = AppHost.launch(LocationActivity.class, new Intent()).get();
        AppHost.runUntil(() -> topTexts(activity).contains("Russia"), WAIT);
        clickText(activity, "Russia");
        AppHost.runUntil(() -> topTexts(activity).contains("Kazan"), WAIT);
        // Kazan has one district, which is chosen with no automatic-choice message, so the first
        // dialog is already the saved-location one.
        clickText(activity, "Kazan");
        assertEquals(activity.getString(R.string.locations_saved_location), messageOf(latestDialog()));
        assertEquals(21, SharedPrefUtil.getDistrictId(app));
        // A check that nothing was sent can't wait on a condition, so a fixed run gives background
        // work time to send a call first.
        AppHost.run(2000);
        assertEquals(Collections.emptyList(), LocationKit.sentUrls(app, "unregistration_application"));
    }

    @Test
    public void startWithAStoredLocationGoesStraightToMainAndRegistersTheBranch() throws Exception {
        // Branch 3 with district 31 is the Almaty location stored in the Kazakhstan test above.
        AppHost.storeLocation(app, 3, 31);
        Activity activity = AppHost.launch(LocationActivity.class, new Intent()).get();
        // With a stored location no list is shown and MainActivity is started at once.
        Intent next = AppHost.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A plain intent (no shortcut extra) opens the main screen on the MENU page.
        assertEquals(TYPE_ITEM.MENU, next.getSerializableExtra("EXTRA_TYPE_ITEM"));
        assertTrue(activity.isFinishing());
        // The two service starts are read in order: the first is the refresh, the second the
        // statistics.
        Intent refresh = shadowOf(app).getNextStartedService();
        Intent statistic = shadowOf(app).getNextStartedService();
        assertEquals(UpdateDataService.class.getName(), refresh.getComponent().getClassName());
        assertEquals(UpdateDataService.class.getName(), statistic.getComponent().getClassName());
        // Branch 3 belongs to chain 2: the branch id, not the chain id, goes to the statistics.
        assertEquals(3, statistic.getIntExtra("EXTRA_BRANCH_ID", -1));
    }

    @Test
    public void aSingleCountrysCityListIsAddedOnceAcrossARestart() throws Exception {
        // The countries list is taken as the server returns it; removing index 1 leaves a single
        // country.
        JsonArray countries = PageHost.serverList("action=get_locations", "countries");
        countries.remove(1);
        JsonObject answer = new JsonObject();
        answer.add("countries", countries);
        // The network stub answers get_locations with the trimmed list and returns null for any
        // other query; try-with-resources closes it after the test.
        try (Closeable network = PageHost.network(query -> query.contains("action=get_locations") ? answer.toString() : null)) {
            ActivityController<LocationActivity> controller = AppHost.launch(LocationActivity.class, new Intent());
            Activity activity = controller.get();
            // With one country the activity skips the country list and shows its cities at once.
            AppHost.runUntil(() -> topTexts(activity).equals(Arrays.asList("Moscow", "Kazan")), WAIT);
            // Back from the background: the city list stays the only list.
            controller.pause().stop().restart().resume();
            AppHost.run(2000);
            // One child in the frame layout means the restart added no second city list on top of
            // the first.
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame_layout)).getChildCount());
        }
    }

    @Test
    public void unreachableServerShowsTheErrorView() throws Exception {
        // The system selector is kept so the finally block can restore it for the tests that
        // follow.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(final URI uri) {
                // Nothing listens on port 1: the server can't be reached.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Failed connections are ignored here; the activity sees the failure through its own
            // request.
            @Override
            public void connectFailed(final URI uri, final SocketAddress address, final IOException e) {
            }
        });
        try {
            Activity activity = AppHost.launch(LocationActivity.class, new Intent()).get();
            // The view is looked up once and polled with isShown, which is true only when it and
            // its parents are visible.
            View errorView = activity.findViewById(R.id.error_loading_location);
            AppHost.runUntil(errorView::isShown, WAIT);
            // Once the error view shows, the progress view must be gone, so the two never show
            // together.
            assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        } finally {
            ProxySelector.setDefault(system);
        }
    }
}
