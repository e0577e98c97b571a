package com.norneno.data.comparators;

import com.norneno.data.dto.foods.CategoryFood;

import java.util.Comparator;

/**
 * Orders categories as the server listed them (the index GetFoodItemsCommand assigns).
 */
public class CategoryFoodComparator implements Comparator<CategoryFood> {

    @Override
    public int compare(final CategoryFood left, final CategoryFood right) {
        return Integer.compare(left.getIndex(), right.getIndex());
    }
}
