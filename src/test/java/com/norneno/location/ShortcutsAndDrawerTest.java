/*
 * Robolectric tests for the main screen's launcher shortcuts and the drawer's "change location"
 * and "call us" buttons. Each test stores a location through AppHost, launches MainActivity or
 * LocationActivity, and reads the ShortcutManager, the preferences, the basket and the intents the
 * app started. nextStarted drains AppHost.nextStartedActivity until it finds the wanted target,
 * because the app can start other activities first. setUp starts a fresh process, and tearDown
 * destroys the activities.
 */
package com.norneno.location;

import static com.norneno.location.LocationKit.clickPositive;
import static com.norneno.location.LocationKit.clickText;
import static com.norneno.location.LocationKit.latestDialog;
import static com.norneno.location.LocationKit.topTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.presentation.feature.locations.activity.LocationActivity;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: launcher shortcuts, and the drawer's "change location" and "call us". */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsAndDrawerTest {

    private static final long WAIT = 20000;
    private Application app;
    /**
     * Read from the application so the dynamic shortcuts the app publishes can be checked
     * directly.
     */
    private ShortcutManager shortcuts;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
        shortcuts = app.getSystemService(ShortcutManager.class);
    }

    @After
    public void tearDown() {
        AppHost.destroyActivities();
    }

    @Test
    public void shortcutsArePublishedOnceTheMainScreenLoadsAndOneOpensItsPage() throws Exception {
        // Branch 1, district 11 is a stored Moscow location, so MainActivity loads without a
        // choice.
        AppHost.storeLocation(app, 1, 11);
        AppHost.launch(MainActivity.class, new Intent());
        // Shortcuts are published only after the main screen's data has loaded, so the test waits
        // for all three.
        AppHost.runUntil(() -> shortcuts.getDynamicShortcuts().size() == 3, WAIT);
        // toMap throws IllegalStateException on a repeated id, so a duplicate shortcut would fail
        // here as well.
        Map<String, ShortcutInfo> byId = shortcuts.getDynamicShortcuts().stream()
                .collect(Collectors.toMap(ShortcutInfo::getId, Function.identity()));
        assertEquals(new HashSet<>(Arrays.asList("idMENU", "idSALE", "idORDER_HISTORY")), byId.keySet());
        ShortcutInfo sale = byId.get("idSALE");
        assertEquals("Sales", sale.getShortLabel().toString());

        // A shortcut's intent goes to LocationActivity, which forwards to MainActivity with the
        // page to open as an extra.
        AppHost.launch(LocationActivity.class, sale.getIntent());
        Intent next = nextStarted(MainActivity.class);
        assertEquals(TYPE_ITEM.SALE, next.getSerializableExtra("EXTRA_TYPE_ITEM"));
        // Launching MainActivity with the forwarded intent opens the Sales page, and runUntil
        // waits for its title.
        Activity main = AppHost.launch(MainActivity.class, next).get();
        AppHost.runUntil(() -> "Sales".contentEquals(main.getTitle()), WAIT);
    }

    @Test
    public void changeLocationResetsSettingsAndBasketAndTheNewChoiceSkipsTheSavedDialog() throws Exception {
        AppHost.storeLocation(app, 1, 11);
        SharedPrefUtil.setNeedDialogSaveLocation(app);
        Basket basket = ((Globals) app).getBasket();
        // A Food with one 30 cm parameter, counted once, makes the basket non-empty before the
        // change.
        Food food = NetworkUtility.getDefaultGson().fromJson("{\"name\":\"Margherita\",\"category_id\":11,"
                + "\"parameters\":[{\"id\":101,\"description\":\"30 cm\",\"cost\":450.0}]}", Food.class);
        food.getChosenParameter().setCount(1);
        basket.addFoodItem(food);
        ActivityController<MainActivity> mainController = AppHost.launch(MainActivity.class, new Intent());
        Activity main = mainController.get();
        AppHost.runUntil(() -> shortcuts.getDynamicShortcuts().size() == 3, WAIT);

        // The click is handled at once, so the reset values can be checked right after it: -1 for
        // the ids, null for the zone, no shortcuts and an empty basket.
        main.findViewById(R.id.change_location).performClick();
        assertTrue(basket.isEmpty());
        assertEquals(-1, SharedPrefUtil.getBranchId(app));
        assertEquals(-1, SharedPrefUtil.getDistrictId(app));
        assertNull(SharedPrefUtil.getZone(app));
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
        assertTrue(main.isFinishing());
        // As Android orders it: the location screen comes up before the main screen stops.
        Activity location = AppHost.launch(LocationActivity.class, nextStarted(LocationActivity.class)).get();
        // MainActivity stops and is destroyed only after LocationActivity is up, as the comment
        // above describes.
        mainController.pause().stop().destroy();
        AppHost.runUntil(() -> topTexts(location).contains("Kazakhstan"), WAIT);
        clickText(location, "Kazakhstan");
        // The one dialog confirmed is the automatic Almaty message, after which MainActivity
        // starts with no saved-location dialog.
        clickPositive(latestDialog());
        // The "location saved" dialog was shown at the first choice and is not shown again.
        assertEquals(MainActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
        assertEquals(31, SharedPrefUtil.getDistrictId(app));
    }

    @Test
    public void callUsDialsTheDistrictsPhoneAndIsHiddenWithoutOne() throws Exception {
        // The Moscow district 11 has a phone number, and the Almaty district 31 used below has
        // none.
        AppHost.storeLocation(app, 1, 11);
        Activity moscow = AppHost.launch(MainActivity.class, new Intent()).get();
        moscow.findViewById(R.id.call_me).performClick();
        // The dial intent has no component, so nextStarted(null) picks it out from the app's own
        // activities.
        Intent call = nextStarted(null);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // The phone is passed as a tel: URI with ACTION_VIEW, not ACTION_DIAL.
        assertEquals("tel:+74950000011", call.getDataString());

        AppHost.storeLocation(app, 3, 31);
        Activity almaty = AppHost.launch(MainActivity.class, new Intent()).get();
        // With no phone for the district, the button is GONE rather than merely disabled.
        assertEquals(View.GONE, almaty.findViewById(R.id.call_me).getVisibility());
    }

    /** The next activity the app started, skipping others; with null, the next outside the app. */
    private static Intent nextStarted(final Class<? extends Activity> activityClass) {
        // Each intent skipped here is consumed from the queue, so later reads see only what comes
        // after the match.
        for (Intent intent = AppHost.nextStartedActivity(); intent != null; intent = AppHost.nextStartedActivity()) {
            String started = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            // A null class matches an intent with no component, such as the dial intent; otherwise
            // the component's class name must be equal.
            if (activityClass == null ? started == null : activityClass.getName().equals(started)) {
                return intent;
            }
        }
        // The queue ran out without a match, so the test fails and names the wanted class.
        throw new AssertionError("not started: " + activityClass);
    }
}
