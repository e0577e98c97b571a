/*
 * Static helpers that let the location tests act and check as a user would. Lists and searches are
 * read from the fragment on top of R.id.frame_layout, rows are found by a depth-first walk over
 * its views, and dialogs are read through Robolectric's record of the latest dialog. Each helper
 * that clicks or types calls AppHost.run(100) afterwards, so its effects have run before the
 * caller asserts. sentUrls reads the request URLs stored by Chuck's content provider and filters
 * them by their action parameter.
 */
package com.norneno.location;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.database.Cursor;

import com.norneno.AppHost;
import com.norneno.R;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helpers: a stored location as LocationActivity stores it, the calls the app sent, and a
 * user's steps on the location lists and dialogs.
 */
public final class LocationKit {

    /**
     * Only static helpers, so there are no instances.
     */
    private LocationKit() {
    }

    /** The URLs of the calls the app sent, as its HTTP inspector (Chuck) recorded them. */
    public static List<String> sentUrls(final Context context, final String action) {
        // Only the url column is read, for all recorded transactions in the provider's order; the
        // cursor is closed by try-with-resources.
        List<String> urls = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ChuckContentProvider.TRANSACTION_URI,
                new String[]{"url"}, null, null, null)) {
            // A null cursor yields an empty list rather than an exception.
            while (cursor != null && cursor.moveToNext()) {
                // An empty action keeps every URL; otherwise the action must be followed by '&' or
                // end the URL, so "action=unregistration_application" matches
                // "...action=unregistration_application&x=1" but not
                // "...action=unregistration_application2".
                if (action.isEmpty() || cursor.getString(0).contains("action=" + action + "&") || cursor.getString(0).endsWith("action=" + action)) {
                    urls.add(cursor.getString(0));
                }
            }
        }
        return urls;
    }

    public static AlertDialog latestDialog() throws InterruptedException {
        // A dialog opened by a click may be posted, so queued work runs before the latest dialog
        // is read.
        AppHost.run(100);
        // Throws ClassCastException if the latest dialog is not a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    public static void clickPositive(final AlertDialog dialog) throws InterruptedException {
        // The short run after the click lets the button's listener and whatever it posts finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
    }

    public static String messageOf(final AlertDialog dialog) {
        // Reads the standard message view, so the dialog must have been built with a message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The rows of the list on top (the lists are stacked in one container). */
    public static List<String> topTexts(final Activity activity) {
        // findFragmentById on the shared container gives the fragment currently on top, so earlier
        // lists are not read.
        android.app.Fragment top = activity.getFragmentManager().findFragmentById(R.id.frame_layout);
        // Returns an empty list while no fragment or no view exists yet, so runUntil conditions
        // stay false instead of throwing.
        return top == null || top.getView() == null ? Collections.emptyList() : AppHost.shownTexts(top.getView());
    }

    /** Types into the search field of the list on top, as a user does, and returns the rows left. */
    public static List<String> search(final Activity activity, final String query) throws InterruptedException {
        // The search field is the action view of the toolbar's search item, which has to be
        // expanded before the query is set.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.choose_location_toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        // The query is set without submitting, so the list is filtered from the text change; the
        // run lets that filtering finish.
        AppHost.run(100);
        return topTexts(activity);
    }

    public static void clickText(final Activity activity, final String text) throws InterruptedException {
        // Needs a fragment with a view in the container; callers wait on topTexts before clicking.
        View row = findText(activity.getFragmentManager().findFragmentById(R.id.frame_layout).getView(), text);
        // On failure the message lists the rows that are shown, to show what was there instead.
        assertNotNull("no " + text + " in " + topTexts(activity), row);
        row.performClick();
        AppHost.run(100);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given text exactly, case included, or null.
     */
    private static View findText(final View view, final String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
