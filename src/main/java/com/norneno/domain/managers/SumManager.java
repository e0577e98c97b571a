/*
 * Computes basket money values: food price with modifiers, the total after discount and delivery,
 * the delivery fee and the minimum-order check. getPrice gives the price of each item.
 * getTotalPriceOnlyFood sums all items, while the "clear" methods sum only items marked as in
 * price. The clear sum alone decides free delivery and the minimum-sum check. Discount and
 * delivery rules come from a DiscountManager and a DeliveryManager that each instance creates for
 * itself.
 */
package com.norneno.domain.managers;

import android.content.Context;

import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.domain.Basket;

public class SumManager extends BaseManager {

    private DeliveryManager deliveryManager = new DeliveryManager();
    private DiscountManager discountManager = new DiscountManager();
    private ModifiersManager modifiersManager = new ModifiersManager();

    public double getTotalPriceWithDeliveryAndDiscount(Context context, Basket basket) {
        return getTotalPriceWithDeliveryAndDiscount(context, basket, false);
    }

    /**
     * Total is all food minus the discount, plus delivery unless pickup. For example, food 1000,
     * discount 100 and delivery 150 give 1050 for delivery and 900 for pickup.
     */
    public double getTotalPriceWithDeliveryAndDiscount(Context context, Basket basket, boolean isPickup) {
        double discount = discountManager.getDiscount(context, basket, isPickup);
        double totalSum = getTotalPriceOnlyFood(basket) - discount;
        if (!isPickup) {
            totalSum += getDeliveryPrice(context, basket);
        }
        return totalSum;
    }

    public double getTotalPriceOnlyFood(Basket basket) {
        double totalSum = 0f;
        for (CartItem item : basket.getItems()) {
            totalSum += getPrice(item);
        }
        return totalSum;
    }

    public double getClearPriceFoodWithDiscount(Context context, Basket basket, boolean isPickup) {
        double discount = discountManager.getDiscountForClear(context, basket, isPickup);
        return getClearPriceFood(basket) - discount;
    }

    private double getClearPriceFood(Basket basket) {
        double clearPrice = 0f;
        for (CartItem item : basket.getItems()) {
            if (item.isInPrice()) {
                clearPrice += getPrice(item);
            }
        }
        return clearPrice;
    }

    public boolean checkMinSum(Context context, Basket basket, boolean isPickup) {
        double clearPrice = getClearPriceFoodWithDiscount(context, basket, isPickup);
        double minSum = getMinSum(context, isPickup);
        return clearPrice >= minSum;
    }

    public double getMinSum(Context context, boolean isPickup) {
        double minSumForPickup = getInstanceRegionalSettings(context).getPickupSettings().getMinSum();
        // A pickup minimum of 0 or less means none is set, so pickup falls back to the delivery
        // minimum. For example, a pickup minimum of 0 and a delivery minimum of 500 give 500.
        return isPickup && minSumForPickup > 0 ? minSumForPickup : deliveryManager.getMinSum(context);
    }

    public int getDeliveryPrice(Context context, Basket basket) {
        double clearPrice = getClearPriceFood(basket);
        // Free delivery is judged on the in-price food sum before any discount.
        return deliveryManager.checkFreeDelivery(context, clearPrice) ? 0 : deliveryManager.getDeliveryCost(context);
    }

    public double getPrice(CartItem cartItem) {
        FoodParameter foodItem = cartItem.getParameter();
        // This uses the parameter's count, not the cart item's count; for example, 2 × 250 gives
        // 500.
        double price = foodItem.getCount() * foodItem.getCost();
        int modifiersCount = modifiersManager.getModifiersCount(foodItem);
        if (modifiersCount > 0) {
            price += getModifierCost(foodItem);
        }
        return price;
    }

    /**
     * Adds up each category's modifier cost for one unit, then multiplies by the parameter count.
     * For example, modifiers 2×30 and 1×20 give 80 per unit, or 160 for a count of 2.
     */
    public double getModifierCost(FoodParameter parameter) {
        double price = 0d;
        for (CategoryModifiers categoryModifiers : parameter.getCategoryModifiers()) {
            price += getCategoryModifierCosts(categoryModifiers);
        }
        return price * parameter.getCount();
    }

    private double getCategoryModifierCosts(CategoryModifiers categoryModifiers) {
        double price = 0d;
        for (Modifier modifier : categoryModifiers.getModifiers()) {
            // Modifiers with a count of zero or less add nothing.
            if (modifier.getCount() > 0) {
                price += modifier.getCount() * modifier.getCost();
            }
        }
        return price;
    }
}
