/*
 * Row view for one notification. onFinishInflate looks up the message text, date text and divider
 * children and builds the date formatter, and populate then fills them from a Notification.
 * Because populate uses those fields, the view must be inflated from XML containing those ids
 * before populate is called.
 */
package com.norneno.presentation.feature.notification.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.Notification;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NotificationItemView extends LinearLayout {

    /**
     * Day number, full month name and 24-hour time, e.g. a date of 5 March at 14:07 prints as "5
     * March 14:07" in an English locale.
     */
    private static final String DATE_FORMAT_NOTIFICATION = "d MMMM HH:mm";
    private TextView messageTextView;
    private TextView dateTextView;
    private View     divider;
    private SimpleDateFormat format;

    public NotificationItemView(final Context context) {
        super(context);
    }

    public NotificationItemView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationItemView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NotificationItemView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        messageTextView = (TextView) findViewById(R.id.item_notification_text);
        dateTextView = (TextView) findViewById(R.id.item_notification_date);
        divider = findViewById(R.id.divider_notification);

        // Built once per view with the device's default locale, so month names follow the device
        // language.
        format = new SimpleDateFormat(DATE_FORMAT_NOTIFICATION, Locale.getDefault());
    }

    public void populate(Notification notification, boolean isLast) {
        messageTextView.setText(notification.getMessage());
        dateTextView.setText(format.format(notification.getDate()));
        // The last row hides its divider so no line is drawn below the final item.
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
