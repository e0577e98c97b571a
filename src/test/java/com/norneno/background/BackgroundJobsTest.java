/*
 * Each test starts from a reset process state and stores a location with AppHost.storeLocation. It
 * then starts a background job and waits on the looper until the job's stored result appears.
 * Services are not run by the shadow application: their start intents are popped from its queue,
 * and runService builds UpdateDataService around each one. Requests that reached the server are
 * read back with LocationKit.sentUrls.
 */
package com.norneno.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.SettingsDao;
import com.norneno.data.db.dao.UserDao;
import com.norneno.data.db.dto.User;
import com.norneno.data.dto.locations.District;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.data.ws.services.UpdateDataService;
import com.norneno.domain.Globals;
import com.norneno.location.LocationKit;
import com.norneno.presentation.feature.locations.activity.LocationActivity;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: statistics registration, the refresh of the stored location, the version migration. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Upper bound in ms for each runUntil wait; a wait ends as soon as its condition holds.
     */
    private static final long WAIT = 20000;
    private Globals app;

    @Before
    public void setUp() throws Exception {
        app = (Globals) AppHost.startProcess();
    }

    @After
    public void tearDown() {
        AppHost.destroyActivities();
    }

    @Test
    public void startWithAStoredLocationRegistersTheBranchWithAnEmptyTokenAndStoresTheClientId() throws Exception {
        AppHost.storeLocation(app, 3, 31);
        AppHost.launch(LocationActivity.class, new Intent());
        // Started services are popped in start order: the refresh first, then the statistics job.
        Intent refresh = shadowOf(app).getNextStartedService();
        Intent statistic = shadowOf(app).getNextStartedService();
        assertEquals(UpdateDataService.class.getName(), refresh.getComponent().getClassName());
        // StatisticManager blocks its thread until the answer is delivered on the main thread.
        runService(statistic);
        // A positive user id shows that the registration answer was stored as the client id.
        AppHost.runUntil(() -> SharedPrefUtil.getUserId(app) > 0, WAIT);
        List<String> sent = LocationKit.sentUrls(app, "registration_application");
        assertEquals(1, sent.size());
        // Needs token present and empty right after branch_id=3. It matches ...?branch_id=3&token=
        // and ...&token=&x=1, but not token=abc.
        assertTrue(sent.get(0), sent.get(0).matches(".*[?&]branch_id=3&token=(&.*)?"));

        // The empty token stands for none: the next start tries again instead of keeping it.
        runService(statistic);
        // Passes only once a second registration request has reached the server.
        AppHost.runUntil(() -> LocationKit.sentUrls(app, "registration_application").size() == 2, WAIT);
    }

    @Test
    public void refreshFlagsABranchGoneFromTheChainAndTheMainScreenThenResetsToTheLocationScreen() throws Exception {
        AppHost.storeLocation(app, 1, 11);
        // Branch 1 is no longer the stored chain's.
        SharedPrefUtil.saveChainId(app, 2);
        // The force-update flag turning on shows that the refresh found branch 1 missing from
        // chain 2.
        refreshLocation();
        AppHost.runUntil(() -> SharedPrefUtil.isNeedForceUpdateLocation(app), WAIT);

        // MainActivity must finish itself, start LocationActivity, toast the old-locations error,
        // and clear both the branch id and the flag.
        Activity main = AppHost.launch(MainActivity.class, new Intent()).get();
        AppHost.runUntil(main::isFinishing, WAIT);
        assertEquals(LocationActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.error_old_locations), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, SharedPrefUtil.getBranchId(app));
        assertFalse(SharedPrefUtil.isNeedForceUpdateLocation(app));
    }

    @Test
    public void refreshStoresTheServersCopyOfAStillServedDistrict() throws Exception {
        AppHost.storeLocation(app, 1, 12);
        SettingsDao settings = DataBaseHelper.getInstance(app).getSettingsDao();
        // Overwrites district 12 with a local copy that has an old name and no phone, so only the
        // server's copy can satisfy the waits below.
        settings.saveDistrict(NetworkUtility.getDefaultGson().fromJson("{\"id\":12,\"name\":\"Old north\"}", District.class));
        refreshLocation();
        AppHost.runUntil(() -> "North".equals(settings.getDistrict().getName()), WAIT);
        assertEquals("+74950000012", settings.getDistrict().getPhone());
        assertFalse(SharedPrefUtil.isNeedForceUpdateLocation(app));

        // A second run in the same process asks the server again.
        settings.saveDistrict(NetworkUtility.getDefaultGson().fromJson("{\"id\":12,\"name\":\"Old north\"}", District.class));
        refreshLocation();
        AppHost.runUntil(() -> "North".equals(settings.getDistrict().getName()), WAIT);
    }

    @Test
    public void anUpdateFromBefore430ClearsTheStoredLocationAndPhoneOnce() throws Exception {
        // The installed version is 431 and the stored version_code is 429, so this start crosses
        // 430.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 431;
        // commit() writes synchronously, so onCreate below already sees the value.
        app.getSharedPreferences("globals", Context.MODE_PRIVATE).edit().putInt("version_code", 429).commit();
        AppHost.storeLocation(app, 1, 11);
        UserDao users = DataBaseHelper.getInstance(app).getUserDao();
        User user = new User();
        user.name = "Anna";
        user.phone = "+7 (999) 000-00-00";
        users.saveUser(app, user);

        // onCreate is called directly on the existing application to replay an app start in the
        // same process.
        app.onCreate();
        assertEquals(-1, SharedPrefUtil.getBranchId(app));
        assertNull(users.getUser(app).phone);
        assertEquals("Anna", users.getUser(app).name);

        // The next start of the same version migrates nothing.
        AppHost.storeLocation(app, 1, 11);
        // The location is stored again after the migration; branch 1 surviving this second
        // onCreate shows the migration did not run again.
        app.onCreate();
        assertEquals(1, SharedPrefUtil.getBranchId(app));
    }

    private void refreshLocation() {
        UpdateDataService.startRefreshLocation(app);
        // Skips the earlier starts of RoboSpice's own service (each SpiceManager starts it).
        Intent intent = shadowOf(app).getNextStartedService();
        // If no UpdateDataService start is queued, getNextStartedService returns null and this
        // loop throws a NullPointerException.
        while (!UpdateDataService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        runService(intent);
    }

    /**
     * Starts the service as Android does: onHandleIntent runs on the service's own thread (the
     * controller's startCommand would run it on the main thread, which its wait would block).
     */
    private static void runService(final Intent intent) {
        // Uses startId 1 and flags 0. The IntentService hands the intent to its worker thread, so
        // this returns before the job is done, and callers wait with runUntil.
        Robolectric.buildIntentService(UpdateDataService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }
}
