/*
 * Gives the Robolectric tests a reset process state, a local server process and helpers to drive
 * the main looper and activities. startProcess resets static singletons by reflection and creates
 * the manifest's providers. storeLocation writes a location before a launch. launch records
 * controllers so that destroyActivities can tear them down after each test. runUntil and run
 * alternate main-looper idling with real sleeps, so results posted from background threads get
 * delivered.
 */
package com.norneno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.locations.City;
import com.norneno.data.dto.locations.Country;
import com.norneno.data.dto.locations.District;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.data.ws.response.LocationsResponse;
import com.norneno.domain.managers.ImageUrlManager;
import com.norneno.domain.utility.CostFormatUtility;
import com.norneno.presentation.utils.SnackBarManagers;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host for the app under Robolectric: the stand-in server of stubs/server (started here
 * when nothing listens on its port), a fresh process state for each test, the manifest's content
 * providers, and a main looper that runs while the app's background threads work.
 */
public final class AppHost {

    public static final int SERVER_PORT = 8765;
    private static Process server;
    /**
     * Controllers from launch(), in start order, kept for destroyActivities; startProcess forgets
     * any left from an earlier test.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private AppHost() {
    }

    /** What Android does when it starts the app's process: fresh singletons, providers created. */
    public static Application startProcess() throws Exception {
        ensureServer();
        launched.clear();
        // These lookups go by field name: renaming DataBaseHelper.instance or
        // SnackBarManagers.current makes getDeclaredField throw NoSuchFieldException, and every
        // startProcess fails.
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CostFormatUtility.resetFormat();
        ImageUrlManager.resetPaths();
        Field snackbar = SnackBarManagers.class.getDeclaredField("current");
        snackbar.setAccessible(true);
        snackbar.set(null, new WeakReference<>(null));
        Application app = RuntimeEnvironment.getApplication();
        // providers is null when the manifest declares none, hence the empty array. Each class is
        // loaded by name and set up under its authority; a class that is not a ContentProvider
        // fails asSubclass with ClassCastException.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        return app;
    }

    /** Stores the district of stubs/server/data.json as LocationActivity does after a choice. */
    public static void storeLocation(final Context context, final int branchId, final int districtId) throws IOException {
        LocationsResponse data;
        // The relative path needs the project directory as the working directory, the same one
        // ensureServer starts the script in.
        try (Reader reader = new FileReader("stubs/server/data.json")) {
            data = NetworkUtility.getDefaultGson().fromJson(reader, LocationsResponse.class);
        }
        for (Country country : data.getCountries()) {
            for (City city : country.getCityList()) {
                for (District district : city.getDistricts()) {
                    // branchId is compared with the city's id, and the first matching city and
                    // district wins; storeLocation(app, 3, 31) stores city 3's country, branch,
                    // chain and district 31. Nothing is written unless a pair matches.
                    if (city.getId() == branchId && district.getId() == districtId) {
                        SharedPrefUtil.saveCountryData(context, country);
                        SharedPrefUtil.saveBranchId(context, branchId);
                        SharedPrefUtil.saveChainId(context, city.getChainId());
                        DataBaseHelper.getInstance(context).getSettingsDao().saveDistrict(district);
                        SharedPrefUtil.saveDistrictId(context, districtId);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no district " + districtId + " in branch " + branchId);
    }

    public static synchronized void ensureServer() throws Exception {
        if (listening()) {
            return;
        }
        // Started in the working directory with inheritIO, so the script's output shows in the
        // test output; python3 must be on the PATH.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(SERVER_PORT))
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        // The hook kills the server only when the JVM exits, so later tests in the same run reuse
        // it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms, at most 100 times (about 10 s); if the port never opens,
        // ensureServer still returns without an error.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // A successful connect is the only readiness check. The socket is closed at once, and any
        // exception, such as a refused connection, counts as not listening.
        try (Socket ignored = new Socket("127.0.0.1", SERVER_PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper (and lets the app's threads work) until the condition holds. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the first round, so a condition that already holds
        // returns at once. Each round idles the main looper for 10 ms of its clock and then sleeps
        // 10 ms of real time for the app's threads; a 20000 ms timeout allows at most about 2000
        // rounds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for the given time. */
    public static void run(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        launched.add(controller);
        return controller;
    }

    /**
     * Destroys the activities launch() started (call it @After): their controllers stop, so answers
     * still on the way do not reach them during the next test.
     */
    public static void destroyActivities() {
        for (ActivityController<?> controller : launched) {
            // Activities already destroyed are skipped; the others go through pause, stop and
            // destroy in lifecycle order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        launched.clear();
    }

    /** The texts shown under a view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or an ancestor is not visible, or when the view is
        // detached, so hidden subtrees are skipped whole. The walk is depth-first in child order,
        // and an EditText, being a TextView, adds its input.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static Intent nextStartedActivity() {
        // Pops the oldest start Robolectric recorded, so each call consumes one; returns null when
        // none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
