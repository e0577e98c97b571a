/*
 * Attaches modifier categories to foods by looking up each food's group ids in an index of the
 * given categories keyed by id. Every food that names a category shares the same category object.
 */
package com.norneno.domain.managers.menu;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.annimon.stream.Stream;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;

import java.util.List;

public class MapperModifiersInFood {

    public void map(List<Food> foods, List<CategoryModifiers> categoryModifiers) {
        if (categoryModifiers != null) {
            SparseArray<CategoryModifiers> categoriesModifiers = getGroupModifier(categoryModifiers);
            for (Food food : foods) {
                if (food.getModifiersGroupsId() != null) {
                    // Keeps the food's id order and skips unknown ids: ids [3, 7] with only 3
                    // indexed give a one-element list. Foods with null group ids keep their
                    // current modifiers.
                    List<CategoryModifiers> categories = Stream.of(food.getModifiersGroupsId())
                            .filter(id -> categoriesModifiers.get(id) != null)
                            .map(id -> categoriesModifiers.get(id))
                            .toList();
                    food.setModifiers(categories);
                }
            }
        }
    }

    private SparseArray<CategoryModifiers> getGroupModifier(@NonNull List<CategoryModifiers> categoryModifiers) {
        SparseArray<CategoryModifiers> groupModifiers = new SparseArray<>();
        // If a category id is repeated, the later category replaces the earlier one in the index.
        Stream.of(categoryModifiers).forEach(value -> groupModifiers.put(value.getId(), value));
        return groupModifiers;
    }

}
