/*
 * Hosts the feedback-sending screen. startActivity launches it from any Context, and onCreate sets
 * a frame layout and places a SendFeedBackFragment in it.
 */
package com.norneno.presentation.feature.feedback.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norneno.R;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.feature.feedback.fragment.SendFeedBackFragment;

public class SendFeedBackActivity extends NorneNoBaseActivity {

    /**
     * Start with Intent at Activity.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SendFeedBackActivity.class));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set content view
        setContentView(R.layout.activity_frame_layout);

        //add first fragment
        addFragmentSendFeedBack();
    }

    /**
     * Add first fragment.
     */
    private void addFragmentSendFeedBack() {
        // After recreation the fragment manager restores the fragment under its tag, so one is
        // only created when none is found, avoiding a duplicate.
        SendFeedBackFragment fragment = (SendFeedBackFragment) getFragmentManager().findFragmentByTag(SendFeedBackFragment.TAG);
        if (fragment == null) {
            fragment = SendFeedBackFragment.getInstance();
             // commitAllowingStateLoss lets the commit run even after state was saved, at the risk
             // of losing this change on restore.
             getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_layout, fragment, SendFeedBackFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }
}
