package com.norneno.data.comparators;

import com.norneno.data.dto.foods.Food;

import java.util.Comparator;

/**
 * Orders foods as the server listed them (the index GetFoodItemsCommand assigns).
 */
public class FoodComparator implements Comparator<Food> {

    @Override
    public int compare(final Food left, final Food right) {
        return Integer.compare(left.getIndex(), right.getIndex());
    }
}
