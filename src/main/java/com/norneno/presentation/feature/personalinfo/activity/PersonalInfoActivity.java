/*
 * Hosts the personal-info screen. A caller starts it for a result with a pickup-mode flag. On
 * creation it reads that flag back from the intent and places a PersonalInfoFragment built with it
 * into the frame layout.
 */
package com.norneno.presentation.feature.personalinfo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norneno.R;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.feature.personalinfo.fragment.PersonalInfoFragment;

public class PersonalInfoActivity extends NorneNoBaseActivity {

    private static final String EXTRA_PICKUP_MODE = "EXTRA_PICKUP_MODE";

    /**
     * Puts the pickup flag into the intent so onCreate can read it back. The result comes back to
     * the caller's onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode, boolean isPickupModeActive) {
        Intent intent = new Intent(activity, PersonalInfoActivity.class);
        intent.putExtra(EXTRA_PICKUP_MODE, isPickupModeActive);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);

        // Defaults to false when the activity is started without the extra, so the fragment then
        // opens in non-pickup mode.
        boolean isPickupModeActive = getIntent().getBooleanExtra(EXTRA_PICKUP_MODE, false);

        addPersonalInfoFragment(isPickupModeActive);
    }

    private void addPersonalInfoFragment(boolean isPickupModeActive) {
        // After recreation the fragment manager already holds the fragment under its tag. A new
        // one is created only when this lookup returns null, which keeps a second copy out of the
        // frame.
        PersonalInfoFragment personalInfoFragment =
                (PersonalInfoFragment) getFragmentManager().findFragmentByTag(PersonalInfoFragment.TAG);
        if (personalInfoFragment == null) {
            personalInfoFragment = PersonalInfoFragment.getInstance(isPickupModeActive);
            // commitAllowingStateLoss lets the transaction run even after state was saved. The
            // cost is that the change may be lost if the activity is later restored.
            getFragmentManager().beginTransaction().replace(R.id.frame_layout, personalInfoFragment,
                    PersonalInfoFragment.TAG).commitAllowingStateLoss();
        }
    }
}
