package com.norneno.presentation.feature.personalinfo.view;

import android.content.Context;

import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.TextData;
import com.norneno.data.dto.payment.Payment;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Order form for delivery: every field of the regional settings is shown, the address fields
 * included, and the order carries no pickup address.
 */
public class PersonalInfoView extends AbsPersonalInfoView {

    public PersonalInfoView(Context context) {
        super(context);
    }

    @Override
    protected void addingFields(List<TextData> fields) {
        for (TextData textData : fields) {
            fieldsGroup.addView(createTextFieldItem(textData, fieldsGroup, false));
        }
    }

    @Override
    protected String getStringOrder(Calendar preOrderDate,
                                    Map<TextDataModelName, PersonalTextFieldView> currentValues,
                                    Payment paymentMethod) {
        return orderManager.getOrder(getContext(), currentValues, null, paymentMethod, preOrderDate);
    }

    /**
     * A delivery order has no pickup address, so the list is not shown.
     */
    @Override
    public void updateAddressesPickupView(List<PickupAddress> pickUpAddressList) {
    }
}
