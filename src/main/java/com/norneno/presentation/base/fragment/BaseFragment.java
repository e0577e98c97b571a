/*
 * Base for android.app.Fragment screens. It reports the screen to analytics once its view exists
 * and attaches its NorneNoController to the host activity while started. Launches with no matching
 * app are caught, logged and shown as a toast. On each resume, except in BaseLocationFragment
 * subclasses, it checks a stored flag. When the flag is set, it resets settings with the
 * application's basket, shows a toast, opens LocationActivity and finishes the host.
 */
package com.norneno.presentation.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norneno.R;
import com.norneno.analytics.trackers.AnalyticsTracker;
import com.norneno.data.SharedPrefUtil;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.controller.NorneNoController;
import com.norneno.domain.managers.CrashlyticsManager;
import com.norneno.presentation.feature.locations.activity.LocationActivity;

public abstract class BaseFragment extends Fragment {
    protected final NorneNoController norneNoController = new NorneNoController();

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs every time the view is created, so a recreated view is tracked again.
        AnalyticsTracker.getAnalyticsTracker(getActivity())
                .trackScreen(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The controller is bound to the host activity, not to the fragment.
        norneNoController.attach(getActivity());
    }

    @Override
    public void onStop() {
        norneNoController.detach();
        super.onStop();
    }

    @Override
    public void startActivity(final Intent intent) {
        try {
            super.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            CrashlyticsManager.logThrowable(e);
            Toast.makeText(getActivity(), R.string.error_not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (final ActivityNotFoundException e) {
            CrashlyticsManager.logThrowable(e);
            Toast.makeText(getActivity(), R.string.error_not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location fragments are excluded; otherwise a location screen would open LocationActivity
        // again and finish its own host.
        if (!(this instanceof BaseLocationFragment)) {
            checkIsNeedForceUpdateLocation(getActivity());
        }
    }

    private void checkIsNeedForceUpdateLocation(final Activity activity) {
        if (SharedPrefUtil.isNeedForceUpdateLocation(activity)) {
            // Requires the Application to be Globals; any other class makes this cast throw
            // ClassCastException.
            final Basket basket = ((Globals) activity.getApplication())
                    .getBasket();

            // Settings are reset before LocationActivity opens, so the new screen starts from
            // cleared state.
            norneNoController.resetAllSettings(basket);

            Toast.makeText(activity, R.string.error_old_locations, Toast.LENGTH_SHORT)
                    .show();

            LocationActivity.startActivity(activity);
            // Finishing the host after the launch keeps Back from returning to the screen that had
            // the old locations.
            activity.finish();
        }
    }
}
