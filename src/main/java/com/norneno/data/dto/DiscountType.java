package com.norneno.data.dto;

import com.google.gson.annotations.SerializedName;

/**
 * How a discount value reads: a percentage of the sum or a money amount.
 */
public enum DiscountType {
    @SerializedName("percent")
    PERCENT,
    @SerializedName("amount")
    AMOUNT
}
