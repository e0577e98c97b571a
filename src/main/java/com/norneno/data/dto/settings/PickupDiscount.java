package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.DiscountType;

import lombok.Getter;

/**
 * Discount on pickup orders: value is a percentage or an amount according to type.
 */
@Getter
public class PickupDiscount {

    @SerializedName("type")
    private DiscountType type;
    @SerializedName("value")
    private double value;
}
