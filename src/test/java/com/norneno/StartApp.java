/*
 * Runs everything in one test method. A fresh startProcess comes first, then the launcher
 * activity. The loop follows each in-app start through launch() until a whole wait passes with no
 * new start. The top window is then drawn into a bitmap, with a showing dialog dimmed and centred
 * over it, and printTexts walks both view trees.
 */
package com.norneno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the start runner behind scripts/start. Robolectric plays the host: it launches the
 * manifest's launcher activity as Android does, lets the main looper and the app's background
 * threads run (-DstartSeconds, default 8, after each activity start), follows the activities the
 * app starts, then saves target/screen.png and prints the texts of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The class's qualifiers give a 360 by 640 dp screen at xhdpi, two pixels per dp. NATIVE
     * graphics mode makes draw() paint real pixels into the bitmap.
     */
    @Test
    public void start() throws Exception {
        Application app = AppHost.startProcess();
        // Null when the manifest has no launcher activity; launch() then cannot read a component.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = launch(launcher);
        // startSeconds is a JVM system property; for example, -DstartSeconds=15 gives 15000 ms per
        // wait.
        long runMillis = Long.getLong("startSeconds", 8) * 1000;
        long deadline = System.currentTimeMillis() + runMillis;
        for (int started = 1; System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            Intent next = shadowOf(app).getNextStartedActivity();
            // started is compared before it is incremented. It begins at 1, so starts 2 to 10 are
            // handled, nine after the launcher; later starts are still popped but ignored. Starts
            // outside the app count toward the nine.
            if (next != null && started++ < 10) {
                // Intents with no component or for another package are only logged, and the
                // deadline is not extended for them.
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("(started outside the app: " + next + ")");
                    continue;
                }
                // The previous activity is paused and stopped. It is destroyed only if it is
                // finishing; otherwise it stays alive like a back-stack entry.
                current.pause().stop();
                if (current.get().isFinishing()) {
                    current.destroy();
                }
                current = launch(next);
                // Each followed start restarts the full wait, so the run ends runMillis after the
                // last followed start.
                deadline = System.currentTimeMillis() + runMillis;
            }
        }

        Activity top = current.get();
        View decor = top.getWindow().getDecorView();
        // Sized to the decor view in pixels; a decor that was not laid out to a nonzero size makes
        // createBitmap fail.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        System.out.println("== Screen: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        printTexts(decor);
        // Only the most recently created dialog is looked at.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Dims the whole picture with black at alpha 0x99, then centres the dialog. A 720 px
            // wide bitmap and a 600 px wide dialog give an offset of (720 - 600) / 2 = 60 px.
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            System.out.println("== Dialog: " + dialog.getClass().getName());
            printTexts(dialogView);
        }
        // Relative to the working directory; the target directory must already exist, or
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality value 100 is ignored because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved " + png.getAbsolutePath());
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        System.out.println("== Starting " + intent.getComponent().getClassName());
        // Throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    private static void printTexts(View view) {
        printTexts(view, null);
    }

    /** Prints the shown texts under view; the title of the enclosing toolbar is printed once. */
    private static void printTexts(View view, CharSequence toolbarTitle) {
        if (!view.isShown()) {
            return;
        }
        // The title is passed only to this toolbar's children, so the TextView showing it is not
        // printed twice. Other equal texts inside the toolbar are skipped too, while views outside
        // it keep the caller's value.
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            toolbarTitle = ((Toolbar) view).getTitle();
            System.out.println("[toolbar] " + toolbarTitle);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0 && !textView.getText().toString().equals(String.valueOf(toolbarTitle))) {
                System.out.println(textView.getText());
            } else if (textView.getText().length() == 0 && textView.getHint() != null) {
                System.out.println("[hint] " + textView.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), toolbarTitle);
            }
        }
    }
}
