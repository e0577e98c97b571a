/*
 * Shows one past order in a row layout. onFinishInflate caches the four text views and builds one
 * date formatter. populate then fills every view from the Order: the number goes through a string
 * resource, the date through that formatter, the status through StatusOrderManager and the total
 * through CostFormatUtility.
 */
package com.norneno.presentation.feature.history.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.history.Order;
import com.norneno.domain.managers.StatusOrderManager;
import com.norneno.domain.utility.CostFormatUtility;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Row of the order history: order number, date, status and total.
 */
public class HistoryOrderItemView extends LinearLayout {

    /**
     * Two-digit day and month, a four-digit year, then the time on a 24-hour clock.
     */
    private static final String DATE_FORMAT_ORDER = "dd.MM.yyyy HH:mm";

    private TextView numberTextView;
    private TextView dateTextView;
    private TextView statusTextView;
    private TextView totalTextView;
    /**
     * Built in onFinishInflate with the locale in effect at that moment, so a later locale change
     * does not reach rows that are already inflated.
     */
    private SimpleDateFormat format;

    public HistoryOrderItemView(Context context) {
        super(context);
    }

    public HistoryOrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryOrderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryOrderItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Child views are looked up only after inflation, so populate must come after it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        numberTextView = (TextView) findViewById(R.id.history_order_number);
        dateTextView = (TextView) findViewById(R.id.history_order_date);
        statusTextView = (TextView) findViewById(R.id.history_order_status);
        totalTextView = (TextView) findViewById(R.id.history_order_total);
        format = new SimpleDateFormat(DATE_FORMAT_ORDER, Locale.getDefault());
    }

    /**
     * Every child view is set on each call, so a recycled row keeps nothing from its last order.
     */
    public void populate(Order order) {
        // The number is the argument of the format string, so the resource decides the text around
        // it.
        numberTextView.setText(getContext().getString(R.string.history_order_number_format, order.getNumber()));
        // A null date writes an empty string rather than skipping the view, so a row that is bound
        // again does not keep the earlier date.
        dateTextView.setText(order.getDate() == null ? "" : format.format(order.getDate()));
        statusTextView.setText(StatusOrderManager.normalizeName(getContext(), order.getStatus()));
        // The formatter comes from the view's context on each bind.
        totalTextView.setText(CostFormatUtility.getInstance(getContext()).getNewFormatting(order.getTotal()));
    }
}
