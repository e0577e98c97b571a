/*
 * Supplies the spinner label for each Payment, mapping a payment method to the text the user sees.
 */
package com.norneno.presentation.feature.personalinfo.adapter;

import android.content.Context;

import com.norneno.R;
import com.norneno.data.dto.payment.Payment;
import com.norneno.presentation.base.adapter.BaseSpinnerAdapter;

import java.util.List;

public class PaymentMethodsAdapter extends BaseSpinnerAdapter<Payment> {

    public PaymentMethodsAdapter(Context context, List<Payment> data) {
        super(context, data);
    }

    @Override
    public String getFormatShowingItemName(Payment payItem) {
        String payName;

        // Cash is checked first, so a cash payment shows the localized cash label whatever its
        // name.
        if (payItem.isCash()) {
            payName = getContext().getString(R.string.payment_cash);
        } else {
            // Only these two exact names are swapped for localized strings, and any other name is
            // shown as received. A null name would throw here, because a String switch calls
            // hashCode.
            switch (payItem.getName()) {
                case "Visa/MasterCard(Courier)":
                    payName = getContext().getString(R.string.payment_card_courier);
                    break;
                case "Visa/MasterCard(Online)":
                    payName = getContext().getString(R.string.payment_card_online);
                    break;
                default:
                    payName = payItem.getName();
                    break;
            }
        }

        return payName;
    }
}
