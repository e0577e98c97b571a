package com.norneno.domain.managers;

import android.content.Context;

import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.DiscountType;
import com.norneno.data.dto.settings.PickupDiscount;
import com.norneno.data.dto.settings.PickupSettings;
import com.norneno.domain.Basket;

/**
 * The branch's pickup discount (regional settings, "pickup"): it applies to pickup orders only
 * and only to foods of categories that take part in discounts. A percent discount is that share
 * of those foods' price; an amount discount is the amount, but never more than their price.
 */
public class DiscountManager extends BaseManager {

    /**
     * The discount on the whole basket.
     */
    public double getDiscount(final Context context, final Basket basket, final boolean isPickup) {
        return getDiscount(context, basket, isPickup, false);
    }

    /**
     * The discount on the foods that count for the minimum sum (isInPrice), which is what
     * SumManager subtracts from their "clear" price.
     */
    public double getDiscountForClear(final Context context, final Basket basket, final boolean isPickup) {
        return getDiscount(context, basket, isPickup, true);
    }

    private double getDiscount(final Context context, final Basket basket, final boolean isPickup, final boolean onlyInPrice) {
        if (!isPickup || basket.isEmpty()) {
            return 0;
        }
        final PickupSettings pickupSettings = getInstanceRegionalSettings(context).getPickupSettings();
        if (!pickupSettings.isEnable() || pickupSettings.getDiscount() == null) {
            return 0;
        }

        // Made here, not as a field: SumManager itself holds a DiscountManager.
        final SumManager sumManager = new SumManager();
        double discountedSum = 0;
        for (CartItem item : basket.getItems()) {
            if (item.getFood().isInDiscount() && (!onlyInPrice || item.isInPrice())) {
                discountedSum += sumManager.getPrice(item);
            }
        }

        final PickupDiscount discount = pickupSettings.getDiscount();
        if (discount.getType() == DiscountType.PERCENT) {
            return discountedSum * discount.getValue() / 100;
        } else {
            return Math.min(discount.getValue(), discountedSum);
        }
    }
}
