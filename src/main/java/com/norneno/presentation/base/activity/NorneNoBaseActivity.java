/*
 * Base activity for the app's screens. It wraps its context with Calligraphy and closes itself
 * right away on devices flagged by BuggyAndroidManager. It ties its NorneNoController to the
 * interval between onStart and onStop. Launches whose target activity is missing are logged and
 * shown as a toast instead of crashing. The toolbar Home button acts as Back, and helpers finish
 * the activity with an OK or canceled result.
 */
package com.norneno.presentation.base.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.norneno.R;
import com.norneno.domain.controller.NorneNoController;
import com.norneno.domain.managers.BuggyAndroidManager;
import com.norneno.domain.managers.CrashlyticsManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class NorneNoBaseActivity extends AppCompatActivity {

    /**
     * Subclasses use this controller directly, and other code can reach it through
     * getNorneNoController. It is attached only while the activity is started.
     */
    protected final NorneNoController norneNoController = new NorneNoController();

    @Override
    @CallSuper
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the close, so subclass code after super.onCreate still runs on
        // such devices.
        if (BuggyAndroidManager.isBuggyAndroid(this)) {
            finish();
        }
    }

    @Override
    @CallSuper
    public void onStart() {
        super.onStart();
        norneNoController.attach(this);
    }

    @Override
    @CallSuper
    public void onStop() {
        // Detaching before super.onStop mirrors attaching after super.onStart.
        norneNoController.detach();
        super.onStop();
    }

    @Override
    public void startActivity(final Intent intent) {
        // Only ActivityNotFoundException is caught, which is thrown when no installed app handles
        // the intent.
        try {
            super.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            CrashlyticsManager.logThrowable(e);
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (final ActivityNotFoundException e) {
            CrashlyticsManager.logThrowable(e);
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;

        // Consumes the Home item itself, so the Up arrow behaves exactly like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void finishWithOk() {
        // The result is set before finish so that it reaches the calling activity.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void finishWithCanceled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public NorneNoController getNorneNoController() {
        return norneNoController;
    }
}
