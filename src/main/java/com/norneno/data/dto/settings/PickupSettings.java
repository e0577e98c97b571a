/*
 * Holds pickup settings from JSON: whether pickup is enabled, a minimum sum and a discount object,
 * each read through a getter with no setters.
 */
package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;

public class PickupSettings {
    @SerializedName("enable")
    private boolean isEnable;

    @SerializedName("minimum_sum")
    private double minSum;

    @SerializedName("discount")
    private PickupDiscount discount;


    public boolean isEnable() {
        return isEnable;
    }


    public double getMinSum() {
        return minSum;
    }


    public PickupDiscount getDiscount() {
        return discount;
    }

}
