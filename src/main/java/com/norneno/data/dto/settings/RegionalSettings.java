package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.TextData;
import com.norneno.data.dto.payment.Payment;

import java.util.List;

import lombok.Getter;

/**
 * Settings of the chosen branch: notices, ordering options, order form fields, payment methods
 * and pickup terms.
 */
@Getter
public class RegionalSettings {

    @SerializedName("info")
    private InfoSettings info;
    @SerializedName("items")
    private ItemsSettings items;
    @SerializedName("fields")
    private List<TextData> fields;
    @SerializedName("payments")
    private List<Payment> payments;
    @SerializedName("pickup")
    private PickupSettings pickupSettings;
}
