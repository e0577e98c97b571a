package com.norneno.domain;

import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's basket: one line (CartItem) per chosen food parameter, in the order they were first
 * added. A line's count is the count of its parameter, so the screens change the count on the
 * food and then hand the food to addFoodItem. The item list is one list for the basket's whole
 * life, so adapters may hold it.
 */
public class Basket implements Serializable {

    private final List<CartItem> items = new ArrayList<>();

    /**
     * Puts the food with its chosen parameter and that parameter's count into the basket: a new
     * line, or in place of the line of the same parameter (so a copy of the food, e.g. back from
     * the modifiers screen, brings its modifiers along). A count of 0 takes the line out. Lines
     * whose shared parameter has dropped to 0 elsewhere go too.
     */
    public void addFoodItem(final Food food) {
        final FoodParameter parameter = food.getChosenParameter();
        final int index = indexOf(parameter.getParameterId());
        if (parameter.getCount() > 0) {
            final CartItem cartItem = new CartItem(food);
            if (index < 0) {
                items.add(cartItem);
            } else {
                items.set(index, cartItem);
            }
        } else if (index >= 0) {
            items.remove(index);
        }
        removeEmptyItems();
    }

    /**
     * Takes the line of the food's chosen parameter out of the basket. Its parameter's count goes
     * back to 0, so the menu that shares the parameter no longer shows it as ordered.
     */
    public void removeItem(final Food food) {
        final int index = indexOf(food.getChosenParameter().getParameterId());
        if (index >= 0) {
            items.remove(index).getParameter().setCount(0);
        }
    }

    /**
     * Empties the basket; the counts of the removed lines go back to 0.
     */
    public void clear() {
        for (CartItem item : items) {
            item.getParameter().setCount(0);
        }
        items.clear();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<CartItem> getItems() {
        return items;
    }

    private int indexOf(final int parameterId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFoodParameterId() == parameterId) {
                return i;
            }
        }
        return -1;
    }

    private void removeEmptyItems() {
        final Iterator<CartItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getCount() <= 0) {
                iterator.remove();
            }
        }
    }
}
