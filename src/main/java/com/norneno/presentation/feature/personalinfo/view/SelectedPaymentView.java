/*
 * Shows the available payment methods in a spinner and reports the user's choice. setPayments
 * stores the list and builds the adapter from that same list, so a spinner position maps straight
 * to a list index. Each selection passes the matching payment to the listener when one is set. The
 * spinner is looked up in onFinishInflate, so setPayments can only be called after inflation.
 */
package com.norneno.presentation.feature.personalinfo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.payment.Payment;
import com.norneno.presentation.feature.personalinfo.adapter.PaymentMethodsAdapter;

import java.util.List;

public class SelectedPaymentView extends LinearLayout {

    /**
     * Starts empty, so selections made before setListener is called are not reported.
     */
    Optional<Listener> listenerOptional = Optional.empty();
    List<Payment> payments;
    private Spinner spinner;

    public SelectedPaymentView(Context context) {
        super(context);
    }

    public SelectedPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectedPaymentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spinner = findViewById(R.id.selected_payment_method);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes payments directly; this holds only while the adapter was built
                // from this same list, as setPayments ensures. A spinner usually reports its first
                // item once an adapter is set, so an early listener gets the first payment without
                // any user action.
                listenerOptional.ifPresent(value -> value.onSelectedPayment(payments.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    public void setPayments(List<Payment> payments) {
        // Stored before the adapter is set so that a selection callback caused by the new adapter
        // indexes the new list.
        this.payments = payments;
        spinner.setAdapter(new PaymentMethodsAdapter(getContext(), payments));
    }

    public void setListener(Listener listener) {
        // Passing null stops further selection reports.
        listenerOptional = Optional.ofNullable(listener);
    }

    public interface Listener {
        void onSelectedPayment(Payment payment);
    }
}
