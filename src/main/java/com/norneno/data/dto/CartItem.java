package com.norneno.data.dto;

import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;

import java.io.Serializable;

/**
 * One basket line: a food with the parameter that was chosen when it was added. The parameter is
 * the food's own instance, so its count and modifiers are the line's count and modifiers.
 */
public class CartItem implements Serializable {

    private final Food food;
    private final FoodParameter parameter;

    public CartItem(final Food food) {
        this.food = food;
        this.parameter = food.getChosenParameter();
    }

    public Food getFood() {
        return food;
    }

    public FoodParameter getParameter() {
        return parameter;
    }

    public int getFoodParameterId() {
        return parameter.getParameterId();
    }

    public int getCount() {
        return parameter.getCount();
    }

    public boolean isInPrice() {
        return food.isInPrice();
    }
}
