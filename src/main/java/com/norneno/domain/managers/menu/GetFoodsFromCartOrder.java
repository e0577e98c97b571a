package com.norneno.domain.managers.menu;

import com.google.gson.Gson;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.data.dto.history.CartOrder;
import com.norneno.data.dto.history.CartOrderItem;
import com.norneno.data.ws.response.FoodItemsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless helper that rebuilds basket foods from a past order against the current menu response.
 */
public final class GetFoodsFromCartOrder {

    private GetFoodsFromCartOrder() {
    }

    /**
     * Order items with no matching food are dropped, so the result may be shorter than the order
     * or empty.
     */
    public static List<Food> getFoodsFromCartOrder(CartOrder cartOrder, FoodItemsResponse foodResponse) {
        List<Food> foodsForBasket = new ArrayList<>();
        for (CartOrderItem item : cartOrder.getItems()) {
            Food food = getFoodFromCartOrderItem(item, foodResponse);
            if (food != null) {
                foodsForBasket.add(food);
            }
        }
        if (!foodsForBasket.isEmpty()) {
            settingsInPrice(foodsForBasket, foodResponse.getCategories());
        }
        return foodsForBasket;
    }

    /**
     * Поиск блюда:
     * 1: найти параметр блюда по parameterId или по артикулу
     * 2: Установить выбранный параметр
     * 3: Установить количество параметра
     * 4: Установить модификаторы
     */
    private static Food getFoodFromCartOrderItem(CartOrderItem item, FoodItemsResponse foodResponse) {
        Food food;
        // The first parameter matching by id or by article wins. The Food returned is a copy of the
        // response's, so two items of the same food keep their own parameter, count and modifiers.
        for (Food foodItem : foodResponse.getItems()) {
            for (int i = 0; i < foodItem.getParameters().size(); i++) {
                FoodParameter parameter = foodItem.getParameters().get(i);
                if (parameter.getParameterId() == item.getId() ||
                        parameter.getArticle().equals(item.getArticle())) {
                    food = new Gson().fromJson(new Gson().toJson(foodItem), Food.class);
                    food.setChosenParameters(i);
                    food.getChosenParameter().setCount(item.getCount());
                    setModifiersFromCartOrder(item.getModifiers(), foodResponse.getModifiers(), food);
                    return food;
                }
            }
        }
        return null;
    }

    private static void setModifiersFromCartOrder(List<Modifier> modifiersFromOrder,
                                                  List<CategoryModifiers> allCategoryModifiers,
                                                  Food food) {
        // With null order modifiers the chosen parameter keeps its current category modifiers.
        if (modifiersFromOrder != null) {
            // Every category is attached (as the parameter's own copies), not only the ones the
            // order used. Then the order's counts are written into those copies.
            food.getChosenParameter().setCategoryModifiers(allCategoryModifiers);
            for (CategoryModifiers categoryModifiers : food.getChosenParameter().getCategoryModifiers()) {
                for (Modifier itemModifierFromCategory : categoryModifiers.getModifiers()) {
                    setCountInModifier(modifiersFromOrder, itemModifierFromCategory);
                }
            }
        }
    }

    /**
     * Only the first order modifier with the same id is copied. A category modifier missing from
     * the order keeps its current count.
     */
    private static void setCountInModifier(List<Modifier> modifiersFromOrder, Modifier itemModifierFromCategory) {
        for (Modifier itemModifierFromOrder : modifiersFromOrder) {
            if (itemModifierFromCategory.getId() == itemModifierFromOrder.getId()) {
                itemModifierFromCategory.setCount(itemModifierFromOrder.getCount());
                break;
            }
        }
    }

    /**
     * A food whose category id matches no category keeps its existing price and discount flags.
     */
    private static void settingsInPrice(List<Food> foodsForBasket, List<CategoryFood> categories) {
        for (Food food : foodsForBasket) {
            for (CategoryFood categoryFood : categories) {
                if (food.getCategoryId() == categoryFood.getId()) {
                    food.setInPrice(categoryFood.isInPrice());
                    food.setInDiscount(categoryFood.isInDiscounts());
                    break;
                }
            }
        }
    }

}
