package com.norneno.data.dto.history;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.DiscountType;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

/**
 * The cart of a past order. Discounts are the texts the server reports; discountPickup is read as
 * a percentage or an amount according to discountType.
 */
@Getter
public class CartOrder implements Serializable {

    @SerializedName("items")
    private List<CartOrderItem> items;
    @SerializedName("discount")
    private String discount;
    @SerializedName("discount_pickup")
    private String discountPickup;
    @SerializedName("discount_type")
    private DiscountType discountType;
}
