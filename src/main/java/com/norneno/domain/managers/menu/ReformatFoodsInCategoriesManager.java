/*
 * Turns a flat food list and a category list into a menu. Foods are grouped by category id,
 * sorted, given their category's price and discount flags and stored on that category. Categories
 * then either stay a flat sorted list or are nested under parentless categories. The three steps
 * in run must happen in that order, because the menu-building step decides what to drop by looking
 * at the foods just assigned. The given categories list and its objects are changed in place.
 */
package com.norneno.domain.managers.menu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Stream;
import com.norneno.data.comparators.CategoryFoodComparator;
import com.norneno.data.comparators.FoodComparator;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.MenuFood;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReformatFoodsInCategoriesManager {

    private CategoryFoodComparator categoryFoodComparator;
    private FoodComparator foodComparator;

    public ReformatFoodsInCategoriesManager() {
        categoryFoodComparator = new CategoryFoodComparator();
        foodComparator = new FoodComparator();
    }

    public MenuFood run(List<Food> foods, List<CategoryFood> categories) {
        Map<Integer, List<Food>> categoriesFoods = getCategoriesFoods(foods);
        setFoodsInCategory(categories, categoriesFoods);
        return createMenuFood(categories);
    }

    /**
     * Groups foods by category id. A food whose category id matches no category is never stored on
     * any category and so is left out of the menu.
     */
    private Map<Integer, List<Food>> getCategoriesFoods(List<Food> foods) {
        Map<Integer, List<Food>> categoryFoods = new HashMap<>();
        for (Food food : foods) {
            Integer keyCategoryId = food.getCategoryId();
            List<Food> tempFoods = categoryFoods.get(keyCategoryId);
            if (tempFoods == null) {
                tempFoods = new ArrayList<>();
            }
            tempFoods.add(food);
            categoryFoods.put(keyCategoryId, tempFoods);
        }
        return categoryFoods;
    }

    private void setFoodsInCategory(List<CategoryFood> categories, Map<Integer, List<Food>> categoriesFoods) {
        for (CategoryFood categoryFood : categories) {
            // A category with no grouped foods is not touched, so any foods list it already
            // carried stays and later decides whether the category is kept.
            List<Food> foodList = categoriesFoods.get(categoryFood.getId());
            if (foodList != null && !foodList.isEmpty()) {
                sortFoods(foodList);
                Stream.of(foodList).forEach(value -> {
                    value.setInPrice(categoryFood.isInPrice());
                    value.setInDiscount(categoryFood.isInDiscounts());
                });
                categoryFood.setFoods(foodList);
            }
        }
    }

    private MenuFood createMenuFood(List<CategoryFood> categories) {
        // Parents must be read first, because getChildCategories removes child categories without
        // foods from the categories list itself.
        Map<Integer, CategoryFood> parentCategories = getParentCategories(categories); // Ключ - id категории
        Map<Integer, List<CategoryFood>> childCategories = getChildCategories(categories); // Ключ - parentID категории
        List<CategoryFood> result;
        MenuFood menuFood;
        // Если нет сложности с отображением категорий
        if (childCategories.isEmpty()) {
            // Flat mode is also taken when every child category had no foods, since those were
            // removed and never entered the map.
            removeEmptyCategories(categories);
            sortCategories(categories);
            menuFood = new MenuFood(categories, false);
        } else {
            // A parent stays when it has children with foods or foods of its own. Otherwise,
            // removing through the values iterator drops its entry from the map.
            Iterator<CategoryFood> iterator = parentCategories.values().iterator();
            while (iterator.hasNext()) {
                CategoryFood categoryFood = iterator.next();
                List<CategoryFood> childs = childCategories.get(categoryFood.getId());
                removeEmptyCategories(childs);
                if ((childs != null && !childs.isEmpty())
                        || (categoryFood.getFoods() != null && !categoryFood.getFoods().isEmpty())) {
                    // childs is null for a parent that has only its own foods; sortCategories
                    // skips null, and the parent's subcategories are then set to null.
                    sortCategories(childs);
                    categoryFood.setSubCategories(childs);
                } else {
                    iterator.remove();
                }
            }
            result = new ArrayList<>();
            // Only parentless categories reach the result. A child whose parent id is not the id
            // of a parentless category is attached nowhere and so is left out. HashMap order is
            // arbitrary, hence the sort.
            result.addAll(parentCategories.values());
            sortCategories(result);
            menuFood = new MenuFood(result, true);
        }
        return menuFood;
    }

    private void removeEmptyCategories(@Nullable List<CategoryFood> categories) {
        if (categories != null) {
            Iterator<CategoryFood> iterator = categories.iterator();
            while (iterator.hasNext()) {
                CategoryFood category = iterator.next();
                if (category.getFoods() == null || category.getFoods().isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    private Map<Integer, CategoryFood> getParentCategories(List<CategoryFood> categories) {
        Map<Integer, CategoryFood> parentCategories = new HashMap<>();
        Stream.of(categories)
                .filter(CategoryFood::isNotExistsParent)
                .forEach(item -> parentCategories.put(item.getId(), item));
        return parentCategories;
    }

    private Map<Integer, List<CategoryFood>> getChildCategories(List<CategoryFood> categories) {
        Map<Integer, List<CategoryFood>> childCategories = new HashMap<>();
        Iterator<CategoryFood> iterator = categories.iterator();
        while (iterator.hasNext()) {
            CategoryFood categoryFood = iterator.next();
            // Children without foods are removed from the caller's list as they are found. The
            // rest are grouped by parent id; for example, two children with parent 5 form the list
            // under key 5.
            if (!categoryFood.isNotExistsParent()) {
                if (categoryFood.getFoods() == null || categoryFood.getFoods().isEmpty()) {
                    iterator.remove();
                } else {
                    List<CategoryFood> siblings = childCategories.get(categoryFood.getParentId());
                    if (siblings == null) {
                        siblings = new ArrayList<>();
                    }
                    siblings.add(categoryFood);
                    childCategories.put(categoryFood.getParentId(), siblings);
                }
            }
        }
        return childCategories;
    }

    private void sortCategories(List<CategoryFood> categories) {
        if (categories != null) {
            Collections.sort(categories, categoryFoodComparator);
        }
    }

    private void sortFoods(@NonNull List<Food> foods) {
        Collections.sort(foods, foodComparator);
    }

}
