/*
 * Hosts the order details screen. A calling fragment starts it with an Order packed as a
 * serializable extra, and onCreate unpacks it and puts a HistoryOrderDetailsFragment into the
 * frame layout. Because it is launched with startActivityForResult, its result returns to the
 * calling fragment's onActivityResult.
 */
package com.norneno.presentation.feature.history.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norneno.R;
import com.norneno.data.dto.history.Order;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.feature.history.fragment.HistoryOrderDetailsFragment;

public class HistoryOrderDetailsActivity extends NorneNoBaseActivity {
    private static final String EXTRA_ORDER = "EXTRA_ORDER";

    public static void startActivityForResult(Fragment fragment, Order order, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), HistoryOrderDetailsActivity.class);
        // The Order travels as a Serializable extra and is read back with getSerializableExtra in
        // onCreate.
        intent.putExtra(EXTRA_ORDER, order);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);
        Order order = (Order) getIntent().getSerializableExtra(EXTRA_ORDER);
        addHistoryDetailsFragment(order);
    }

    private void addHistoryDetailsFragment(Order order) {
        HistoryOrderDetailsFragment detailsFragment = (HistoryOrderDetailsFragment) getFragmentManager()
                .findFragmentByTag(HistoryOrderDetailsFragment.TAG);
        // After recreation the fragment manager restores the tagged fragment by itself. A new one
        // is created only when none exists, so a restored fragment is not replaced and its state
        // is not lost.
        if (detailsFragment == null) {
            detailsFragment = HistoryOrderDetailsFragment.getInstance(order);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_layout, detailsFragment, HistoryOrderDetailsFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }
}
