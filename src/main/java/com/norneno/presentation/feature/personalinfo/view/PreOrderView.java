/*
 * Lets the user opt into a pre-order and choose its delivery date and time. The selected moment
 * lives in one shared calendar: it starts two hours after the view is inflated, and each picker
 * edits a copy of it that is written back only after validation passes. Validation rejects past
 * times, times less than two hours ahead, times more than a week ahead and times the delivery
 * manager reports as not working, and each rejection shows its own snackbar. The checkbox shows or
 * hides the date and time controls, and its state is what isEnabled reports to callers.
 */
package com.norneno.presentation.feature.personalinfo.view;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.analytics.eventprovider.OrderEvents;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.presentation.utils.SnackBarManagers;
import com.norneno.uikit.snakbar.ExtendedSnackBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PreOrderView extends LinearLayout {

    /**
     * 2 h = 7,200,000 ms; the week below is 604,800,000 ms.
     */
    private static final long MIN_INTERVAL = 2 * 60 * 60 * 1000L; //2 часа
    private static final long MAX_INTERVAL = 7 * 24 * 60 * 60 * 1000L; //неделя
    /**
     * "HH:mm" gives 24-hour text such as 14:05, and "dd MMMM" gives the day and full month name;
     * both use the default locale read when the class loads.
     */
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
    private TextView timeTextView;
    private TextView dateTextView;
    private View dateTimeGroup;
    private CheckBox isEnabledCheckBox;
    /**
     * Holds the chosen pre-order moment; it is created at construction and shifted forward in
     * onFinishInflate.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private DeliveryManager deliveryManager;

    public PreOrderView(Context context) {
        super(context);
        // Every constructor creates its own manager, so the work-hours check is available however
        // the view is built.
        deliveryManager = new DeliveryManager();
    }

    public PreOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deliveryManager = new DeliveryManager();
    }

    public PreOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        deliveryManager = new DeliveryManager();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreOrderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        deliveryManager = new DeliveryManager();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeTextView = findViewById(R.id.pre_order_time_select);
        dateTextView = findViewById(R.id.pre_order_date_select);
        dateTimeGroup = findViewById(R.id.pre_order_data_time_group);

        isEnabledCheckBox = findViewById(R.id.pre_order_enabled_checkbox);
        isEnabledCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Every toggle is reported to analytics, both on and off.
            OrderEvents.chosenPreOrder(getContext(), isChecked);
            // Unchecking only hides the controls; the chosen moment is kept and comes back when
            // the box is checked again.
            dateTimeGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        timeTextView.setOnClickListener(v -> showTimePickerDialog());
        dateTextView.setOnClickListener(v -> showDatePickerDialog());

        // Views inflated at 10:00 show 12:00 and today's date as the default.
        currentCalendar.setTimeInMillis(currentCalendar.getTimeInMillis() + MIN_INTERVAL);
        updateTextField();
    }

    private void showTimePickerDialog() {
        // A copy is edited so that a rejected choice leaves the current selection and its text
        // untouched.
        TimePickerDialog timePicker = new TimePickerDialog(getContext(), getDialogStyle(), (view, hourOfDay, minute) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentCalendar.getTime());
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            if (checkCorrectIntervalAndShowMessage(calendar.getTimeInMillis())) {
                currentCalendar.setTime(calendar.getTime());
                updateTextField();
            }
        }, currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE), true);
        timePicker.show();
    }

    private void showDatePickerDialog() {
        // The picker's month is zero-based like Calendar.MONTH, so it is set directly without an
        // offset.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), getDialogStyle(), (view, year, monthOfYear, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentCalendar.getTime());
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (checkCorrectIntervalAndShowMessage(calendar.getTimeInMillis())) {
                currentCalendar.setTime(calendar.getTime());
                updateTextField();
            }
        }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private int getDialogStyle() {
        // Below Lollipop 0 is passed, so the dialog falls back to its default theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.style.DialogStyle : 0;
    }

    private void updateTextField() {
        timeTextView.setText(timeFormat.format(currentCalendar.getTime()));
        dateTextView.setText(dateFormat.format(currentCalendar.getTime()));
    }

    @Override
    public boolean isEnabled() {
        return isEnabledCheckBox.isChecked();
    }

    public Calendar getCurrentDateTime() {
        // The live calendar is returned, so changes made by a caller alter this view's state
        // without updating its text.
        return currentCalendar;
    }

    /**
     * Checks the stored moment again against the current clock, because time may have passed since
     * it was picked; a failure also shows the snackbar.
     */
    public boolean checkCorrectTimePreOrder() {
        return checkCorrectIntervalAndShowMessage(currentCalendar.getTimeInMillis());
    }

    private boolean checkCorrectIntervalAndShowMessage(long selectedTime) {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        // Checks run in order and stop at the first failure: at 10:00, 09:00 gets the before-now
        // error, 11:30 the minimum-interval error (11:30 minus 2 h is 09:30, earlier than now),
        // and eight days later the maximum error. Exactly now plus 2 h, or now plus 7 days,
        // passes.
        if (selectedTime < currentTime) {
            showMessage(R.string.pre_order_error_time_before);
        } else if (selectedTime - MIN_INTERVAL < currentTime) {
            showMessage(R.string.pre_order_error_min_interval);
        } else if (currentTime + MAX_INTERVAL < selectedTime) {
            showMessage(R.string.pre_order_error_max_interval);
        } else {
            // The work-time check runs only for moments inside the allowed window.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedTime);
            if (deliveryManager.checkInNotWork(getContext(), calendar)) {
                showMessage(R.string.pre_order_error_check_is_work);
            } else {
                result = true;
            }
        }
        return result;
    }

    private void showMessage(int resId) {
        String message = getContext().getString(resId);
        // The snackbar is anchored to the date and time group, so it appears over this view's
        // screen.
        ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(dateTimeGroup, message, Snackbar.LENGTH_SHORT);
        SnackBarManagers.show(extendedSnackBar.getSnackBar());
    }
}
