/*
 * Checks the update prompt the main screen raises after asking check_version_app, reusing the
 * notifications page as the screen to open. The first test reads the latest version straight from
 * the server and waits for the dialog with that version in its message. Its positive button must
 * open the app's store page. A second open the same day must raise no new dialog, and one after
 * the stored time is moved 25 hours back must raise it again. The second test answers
 * check_version_app itself with exist_new_version false through PageHost.network and expects no
 * showing dialog.
 */
package com.norneno.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.io.Closeable;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen asks check_version_app (at most once a day once told of a newer version). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
        // Stored before each test, since PageHost.open goes past a stored location to the main
        // screen.
        AppHost.storeLocation(app, 1, 11);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogOnceADay() throws Exception {
        String latest;
        // Asked with version 0 so the answer names the latest version, which the expected message
        // is built from.
        try (InputStreamReader reader = new InputStreamReader(PageHost.get("action=check_version_app&current_version_app=0"), StandardCharsets.UTF_8)) {
            latest = new JsonParser().parse(reader).getAsJsonObject().get("version").getAsString();
        }
        ActivityController<MainActivity> main = PageHost.open(app, TYPE_ITEM.NOTIFICATION);
        // The dialog comes asynchronously after the check's answer, so the test polls for a
        // showing one.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_old_version_app, latest), message(dialog));

        // "Update" opens the app's store page
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        // The button click starts an activity; its intent is taken from
        // AppHost.nextStartedActivity.
        Intent store = AppHost.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        // Destroying the screen lets the next open start a fresh MainActivity that runs the check
        // again.
        main.pause().stop().destroy();

        // the same day: no dialog
        main = PageHost.open(app, TYPE_ITEM.NOTIFICATION);
        loadedPage(main.get());
        // assertSame fails if any new dialog was created, since getLatestDialog would then return
        // another object.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        main.pause().stop().destroy();

        // a day later: asked again
        SharedPrefUtil.setTimeToShowUpdateDialog(app, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
        PageHost.open(app, TYPE_ITEM.NOTIFICATION);
        // Waits for a dialog other than the first one, so the earlier dialog cannot pass the
        // check.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertEquals(app.getString(R.string.error_old_version_app, latest), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        JsonObject none = new JsonObject();
        none.addProperty("error", false);
        none.addProperty("error_code", 0);
        none.addProperty("exist_new_version", false);
        none.addProperty("version", "");
        // Only check_version_app gets the canned answer; the lambda returns null for every other
        // query, so those reach the server through the proxy.
        try (Closeable network = PageHost.network(query -> query.contains("action=check_version_app") ? none.toString() : null)) {
            MainActivity main = PageHost.open(app, TYPE_ITEM.NOTIFICATION).get();
            loadedPage(main);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that was never created and one that is not showing both pass.
            assertTrue(dialog == null || !dialog.isShowing());
        }
    }

    /**
     * Waits for the notifications page's list. The page asks for it after the branch data came,
     * and the app's requests run one after another, so an answer to check_version_app (asked at
     * the start) has been handled by then.
     */
    private static void loadedPage(final MainActivity main) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_notification);
        AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0, 20000);
        // The extra 200 ms lets a dialog posted after the list loaded appear before the caller
        // checks.
        AppHost.run(200);
    }

    private static String message(final Dialog dialog) {
        // android.R.id.message is the view an AlertDialog puts its message text in.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
