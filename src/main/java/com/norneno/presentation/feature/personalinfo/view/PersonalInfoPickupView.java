/*
 * Builds the pickup form on top of AbsPersonalInfoView. addingFields puts an address spinner first
 * in fieldsGroup and then adds the text fields. updateAddressesPickupView stores a new address
 * list and rebinds the spinner, and the list may arrive before or after the form is built. The
 * spinner's selection is kept in currentPickupAddress, which getStringOrder passes to orderManager
 * with the field values.
 */
package com.norneno.presentation.feature.personalinfo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.norneno.R;
import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.TextData;
import com.norneno.data.dto.payment.Payment;
import com.norneno.presentation.base.adapter.BaseSpinnerAdapter;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelMapper;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Order form for pickup: a choice of the pickup address comes first, the delivery address fields
 * are left out, and the order carries the chosen pickup address.
 */
public class PersonalInfoPickupView extends AbsPersonalInfoView {

    /**
     * Fields of the delivery address, which a pickup order does not need.
     */
    private static final Set<TextDataModelName> ADDRESS_FIELDS = EnumSet.of(
            TextDataModelName.STREET,
            TextDataModelName.HOME,
            TextDataModelName.HOUSING,
            TextDataModelName.ENTRANCE,
            TextDataModelName.CODE,
            TextDataModelName.FLOOR,
            TextDataModelName.APARTMENT);

    /**
     * Null until addingFields inflates it, which is why showPickupAddresses returns early while it
     * is missing.
     */
    private Spinner addressSpinner;
    /**
     * Starts as an empty list, not null, so showing the spinner before any update gives an empty
     * spinner instead of failing.
     */
    private List<PickupAddress> pickupAddresses = new ArrayList<>();
    /**
     * Null when the list is empty or nothing is selected, and then the order is built without a
     * pickup address.
     */
    private PickupAddress currentPickupAddress;

    public PersonalInfoPickupView(Context context) {
        super(context);
    }

    @Override
    protected void addingFields(List<TextData> fields) {
        final View addressView = LayoutInflater.from(getContext())
                .inflate(R.layout.spinner_pickup_address_view, fieldsGroup, false);
        addressSpinner = (Spinner) addressView.findViewById(R.id.selected_pickup_address);
        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that the current spinner adapter was built
                // from.
                currentPickupAddress = pickupAddresses.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                currentPickupAddress = null;
            }
        });
        // Added before the loop below, so the spinner comes ahead of the text fields this method
        // adds.
        fieldsGroup.addView(addressView);
        // Addresses may have arrived before the form was (re)built.
        showPickupAddresses();

        for (TextData textData : fields) {
            // A field is skipped only when its mapped name is in ADDRESS_FIELDS. For example, a
            // STREET field is left out, while any field that maps to another name is shown.
            if (!ADDRESS_FIELDS.contains(TextDataModelMapper.getName(textData))) {
                fieldsGroup.addView(createTextFieldItem(textData, fieldsGroup, false));
            }
        }
    }

    @Override
    protected String getStringOrder(Calendar preOrderDate,
                                    Map<TextDataModelName, PersonalTextFieldView> currentValues,
                                    Payment paymentMethod) {
        // The selected pickup address goes in where a delivery form passes null.
        return orderManager.getOrder(getContext(), currentValues, currentPickupAddress, paymentMethod, preOrderDate);
    }

    /**
     * Shows the addresses to choose from; the first one is chosen until the user picks another.
     */
    @Override
    public void updateAddressesPickupView(List<PickupAddress> pickUpAddressList) {
        pickupAddresses = pickUpAddressList;
        showPickupAddresses();
    }

    private void showPickupAddresses() {
        if (addressSpinner == null) {
            return;
        }
        // Resets the choice on every rebind. With three addresses the first is chosen, and with
        // none the choice is null.
        currentPickupAddress = pickupAddresses.isEmpty() ? null : pickupAddresses.get(0);
        // A new adapter is built on each call, and each row's label is the address's address text.
        addressSpinner.setAdapter(new BaseSpinnerAdapter<PickupAddress>(getContext(), pickupAddresses) {
            @Override
            public String getFormatShowingItemName(PickupAddress item) {
                return item.getAddress();
            }
        });
    }
}
