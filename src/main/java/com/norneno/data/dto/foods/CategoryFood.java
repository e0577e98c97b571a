package com.norneno.data.dto.foods;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A menu category. Foods and subcategories are not in the JSON; ReformatFoodsInCategoriesManager
 * fills them. As an expandable list parent its children are its foods.
 */
@Getter
@Setter
public class CategoryFood implements Parent<Food>, Serializable {

    /**
     * Position in the server's list, set by GetFoodItemsCommand; CategoryFoodComparator sorts by it.
     */
    private int index;
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * 0 for a top-level category.
     */
    @SerializedName("parent_id")
    private int parentId;
    @SerializedName("in_price")
    private boolean inPrice;
    @SerializedName("in_discounts")
    private boolean inDiscounts;
    private List<Food> foods;
    private List<CategoryFood> subCategories;

    public boolean isNotExistsParent() {
        return parentId == 0;
    }

    @Override
    public List<Food> getChildList() {
        return foods;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
