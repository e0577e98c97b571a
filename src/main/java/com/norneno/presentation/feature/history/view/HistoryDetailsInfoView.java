package com.norneno.presentation.feature.history.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;

/**
 * One titled line of an order's details (status, phone, total...), with a divider under it that
 * the caller hides on the last line through its id.
 */
public class HistoryDetailsInfoView extends LinearLayout {

    private TextView titleTextView;
    private TextView valueTextView;

    public HistoryDetailsInfoView(Context context) {
        super(context);
    }

    public HistoryDetailsInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryDetailsInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryDetailsInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Child views are looked up only after inflation, so populate must come after it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTextView = (TextView) findViewById(R.id.history_details_info_title);
        valueTextView = (TextView) findViewById(R.id.history_details_info_value);
    }

    public void populate(@StringRes int titleResId, String value) {
        titleTextView.setText(titleResId);
        valueTextView.setText(value);
    }
}
