/*
 * Exercises branch 1's feedback page against the server. It covers the paged list, a positive send
 * without an image, a negative send with a picked image whose bytes are checked after upload, and
 * sends refused for missing text or choice. Expected values are read back through get_feedbacks,
 * so the tests do not depend on feedback left by earlier tests. Texts carry a UUID so each row can
 * be found. The send screen opens from the FAB while the main screen is stopped. refreshedFirstRow
 * destroys the send screen, resumes the main screen and calls the swipe-refresh listener directly.
 */
package com.norneno.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.presentation.feature.feedback.activity.SendFeedBackActivity;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Feedback page (branch 1 supports it): the paged list, and sending feedback from it. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    /**
     * Replaced before each test, and branch 1 with district 11 is stored for every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
        AppHost.storeLocation(app, 1, 11);
    }

    @Test
    public void listShowsEveryFeedbackNewestFirstPageByPage() throws Exception {
        // more than one page (10) on the server, so the list has to page
        for (int i = serverTexts().size(); i < 12; i++) {
            // Tops the server up to at least 12 feedbacks, more than one page of 10; with 5
            // already stored it sends fillers 5 to 11. close() discards each answer.
            PageHost.get("action=send_feedback&branch_id=1&status=positive&text=Filler+" + i).close();
        }
        // Expected order is the server's list order, which the list must show unchanged.
        List<String> expected = serverTexts();
        MainActivity main = PageHost.open(app, TYPE_ITEM.REVIEWS).get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_feedback);
        // Waits for up to 20000 ms until the first page reaches the adapter.
        AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0, 20000);

        // Equality needs every server text, past the first page of 10, to appear in order while
        // scrolling.
        assertEquals(expected, PageHost.scrollThrough(list, R.id.item_feedback_text));

        // the oldest (the data's first) carries its author and the restaurant's reply
        JsonObject oldest = PageHost.serverList("action=get_feedbacks&branch_id=1", "feedbacks").get(expected.size() - 1).getAsJsonObject();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // reads the last row while the list is still scrolled to the end.
        View row = list.findViewHolderForAdapterPosition(expected.size() - 1).itemView;
        assertEquals(oldest.get("name").getAsString(), ((TextView) row.findViewById(R.id.item_feedback_name)).getText().toString());
        // The answer view must be visible for an item that has an answer, and must show the
        // server's text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.answer_view).getVisibility());
        assertEquals(oldest.get("answer").getAsString(), ((TextView) row.findViewById(R.id.item_feedback_answer)).getText().toString());
    }

    @Test
    public void positiveFeedbackWithoutImageShowsFirstInTheList() throws Exception {
        ActivityController<MainActivity> main = PageHost.open(app, TYPE_ITEM.REVIEWS);
        String text = "Tasty " + UUID.randomUUID();
        ActivityController<SendFeedBackActivity> send = openSendScreen(main);
        Activity screen = send.get();
        ((TextView) screen.findViewById(R.id.feedback_text)).setText(text);
        // The positive choice is made before sending, with no image and no name.
        screen.findViewById(R.id.button_positive).performClick();
        screen.findViewById(R.id.feedback_send).performClick();
        // The send screen finishing is taken as the sign that sending succeeded; the wait lasts up
        // to 20000 ms.
        AppHost.runUntil(screen::isFinishing, 20000);

        View row = refreshedFirstRow(main, send);
        assertEquals(text, ((TextView) row.findViewById(R.id.item_feedback_text)).getText().toString());
        // shownDrawable compares the resource id the status image was created from.
        assertEquals(R.drawable.ic_positive_feedback, shownDrawable(row, R.id.item_feedback_status));
        // No name was entered, so the row shows the anonymous-name string.
        assertEquals(app.getString(R.string.feedback_anonymous_name), ((TextView) row.findViewById(R.id.item_feedback_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.item_feedback_image).getVisibility());
    }

    @Test
    public void negativeFeedbackWithPickedImageUploadsIt() throws Exception {
        ActivityController<MainActivity> main = PageHost.open(app, TYPE_ITEM.REVIEWS);
        String text = "Cold " + UUID.randomUUID();
        ActivityController<SendFeedBackActivity> send = openSendScreen(main);
        Activity screen = send.get();

        // the user lets the app read pictures and picks one in the gallery
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted before the click; the test then expects an ACTION_PICK intent
        // to have been started.
        screen.findViewById(R.id.feedback_attach_image).performClick();
        // Runs the looper for 200 ms so the pick intent gets started.
        AppHost.run(200);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] picture = png();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver answers reads of this URI with the PNG bytes, which is where
        // the app reads the picked image from.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
        // The gallery result is delivered with the picked URI as its data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        ((TextView) screen.findViewById(R.id.feedback_text)).setText(text);
        screen.findViewById(R.id.button_negative).performClick();
        screen.findViewById(R.id.feedback_send).performClick();
        AppHost.runUntil(screen::isFinishing, 20000);

        View row = refreshedFirstRow(main, send);
        assertEquals(text, ((TextView) row.findViewById(R.id.item_feedback_text)).getText().toString());
        assertEquals(R.drawable.ic_negative_feedback, shownDrawable(row, R.id.item_feedback_status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_feedback_image).getVisibility());
        JsonObject sent = serverFeedback(text);
        // The image URL comes from the server's record; Proxy.NO_PROXY opens it directly, and the
        // bytes must equal the PNG exactly.
        try (InputStream uploaded = new URL(sent.get("image").getAsString()).openConnection(Proxy.NO_PROXY).getInputStream()) {
            assertArrayEquals(picture, PageHost.readAll(uploaded));
        }
    }

    @Test
    public void emptyTextOrNoChoiceIsRefusedWithANotice() throws Exception {
        ActivityController<MainActivity> main = PageHost.open(app, TYPE_ITEM.REVIEWS);
        Activity screen = openSendScreen(main).get();
        View root = screen.getWindow().getDecorView();

        // The positive choice is made but the text is left empty, which must show the empty-text
        // notice.
        screen.findViewById(R.id.button_positive).performClick();
        screen.findViewById(R.id.feedback_send).performClick();
        AppHost.run(300);
        assertTrue(AppHost.shownTexts(root).contains(screen.getString(R.string.feedback_empty_message)));

        ((TextView) screen.findViewById(R.id.feedback_text)).setText("No choice " + UUID.randomUUID());
        ((RadioGroup) screen.findViewById(R.id.button_positive).getParent()).clearCheck();
        // Text is now set but the radio group is cleared, which must show the no-choice notice.
        screen.findViewById(R.id.feedback_send).performClick();
        AppHost.run(300);
        assertTrue(AppHost.shownTexts(root).contains(screen.getString(R.string.feedback_none_type)));

        // Neither attempt may finish the screen, leave progress shown, or reach the server.
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_view_send_feedback).getVisibility());
        assertNull(serverFeedback(((TextView) screen.findViewById(R.id.feedback_text)).getText().toString()));
    }

    /**
     * Waits for the FAB, clicks it, takes the started intent, stops the main screen and launches
     * the send screen with that intent.
     */
    private static ActivityController<SendFeedBackActivity> openSendScreen(final ActivityController<MainActivity> main) throws Exception {
        View fab = main.get().findViewById(R.id.fab_to_send_feedback);
        AppHost.runUntil(() -> fab.getVisibility() == View.VISIBLE, 20000);
        fab.performClick();
        Intent next = AppHost.nextStartedActivity();
        assertNotNull(next);
        main.pause().stop();
        return AppHost.launch(SendFeedBackActivity.class, next);
    }

    /** Back on the list after sending, the user pulls it to refresh; the list's first row. */
    private static View refreshedFirstRow(final ActivityController<MainActivity> main,
                                          final ActivityController<SendFeedBackActivity> send) throws Exception {
        // The send screen is fully destroyed before the main screen restarts, as when the user
        // returns to the list.
        send.pause().stop().destroy();
        main.restart().resume();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.get().findViewById(R.id.swipe_refresh_feedback);
        // The pull gesture is replaced by reading SwipeRefreshLayout's private mListener field and
        // calling onRefresh on it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        View progress = main.get().findViewById(R.id.progress_view_feedback);
        // Waits for up to 20000 ms until the progress view is gone; laying out the list afterwards
        // makes the holder at position 0 exist.
        AppHost.runUntil(() -> progress.getVisibility() == View.GONE, 20000);
        RecyclerView list = (RecyclerView) main.get().findViewById(R.id.list_feedback);
        PageHost.layout(list);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static int shownDrawable(final View row, final int id) {
        // The Robolectric shadow of the drawable gives back the resource id it was built from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> serverTexts() throws Exception {
        List<String> texts = new ArrayList<>();
        for (JsonElement feedback : PageHost.serverList("action=get_feedbacks&branch_id=1", "feedbacks")) {
            texts.add(feedback.getAsJsonObject().get("text").getAsString());
        }
        return texts;
    }

    /**
     * Returns the first feedback whose text is equal, or null; the refusal test uses null to mean
     * the feedback was never sent.
     */
    private static JsonObject serverFeedback(final String text) throws Exception {
        for (JsonElement feedback : PageHost.serverList("action=get_feedbacks&branch_id=1", "feedbacks")) {
            if (feedback.getAsJsonObject().get("text").getAsString().equals(text)) {
                return feedback.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] png() {
        // An 8 by 8 bitmap filled with one color and compressed as PNG at quality 100; the upload
        // check compares these bytes exactly.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
