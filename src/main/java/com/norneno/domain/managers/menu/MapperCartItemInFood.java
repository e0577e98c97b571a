/*
 * Copies the counts a user chose in cart items onto freshly loaded foods. Parameters are matched
 * by id, then modifier categories and modifiers by id. Each cart item is applied to every food,
 * and each matching parameter takes the item's count and its modifier counts. An empty cart
 * instead zeroes every parameter count. All changes are made in place on the given objects.
 */
package com.norneno.domain.managers.menu;

import com.annimon.stream.Stream;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.data.dto.foods.Modifier;

import java.util.ArrayList;
import java.util.List;

public class MapperCartItemInFood {

    /**
     * The list holds the categories' own Food objects, so counts written later show up through the
     * categories as well.
     */
    public void savingCategories(List<CategoryFood> categories, List<CartItem> cartItems) {
        List<Food> foods = new ArrayList<>();
        Stream.of(categories).forEach(value -> foods.addAll(value.getFoods()));
        savingFoods(foods, cartItems);
    }

    public void savingFoods(List<Food> foods, List<CartItem> cartItems) {
        if (cartItems.isEmpty()) {
            clear(foods);
        } else {
            // If two cart items share a parameter id, the later item's counts overwrite the
            // earlier one's.
            for (CartItem cartItem : cartItems) {
                Stream.of(foods).forEach(value -> saveParameters(value, cartItem));
            }
        }
    }

    private void saveParameters(Food foodNew, CartItem cartItemOld) {
        for (FoodParameter newParameter : foodNew.getParameters()) {
            if (newParameter.getParameterId() == cartItemOld.getFoodParameterId()) {
                newParameter.setCount(cartItemOld.getParameter().getCount());
                saveCategoryModifiers(newParameter, cartItemOld.getParameter());
            }
        }
    }

    /**
     * Runs only when both parameters have modifiers. Each new category takes counts from the first
     * old category with the same id, and categories with no match keep their current counts.
     */
    private void saveCategoryModifiers(FoodParameter newParameter, FoodParameter oldParameter) {
        if (newParameter.isHaveModifiers() && oldParameter.isHaveModifiers()) {
            for (CategoryModifiers categoryModifierNew : newParameter.getCategoryModifiers()) {
                for (CategoryModifiers categoryModifierOld : oldParameter.getCategoryModifiers()) {
                    if (categoryModifierNew.getId() == categoryModifierOld.getId()) {
                        saveModifiers(categoryModifierNew.getModifiers(), categoryModifierOld.getModifiers());
                        break;
                    }
                }
            }
        }
    }

    private void saveModifiers(List<Modifier> newModifier, List<Modifier> oldModifier) {
        for (Modifier modifierNew : newModifier) {
            for (Modifier modifierOld : oldModifier) {
                if (modifierNew.getId() == modifierOld.getId()) {
                    modifierNew.setCount(modifierOld.getCount());
                    break;
                }
            }
        }
    }

    /**
     * Only parameter counts are reset; modifier counts are left as they are.
     */
    private void clear(List<Food> foods) {
        for (Food food : foods) {
            Stream.of(food.getParameters()).forEach(value -> value.setCount(0));
        }
    }
}
