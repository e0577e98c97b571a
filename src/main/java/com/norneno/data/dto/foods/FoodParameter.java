/*
 * Holds one selectable variant of a food item, read from JSON by Gson, with its cost, description,
 * article and an optional list of modifier categories. setCategoryModifiers stores its own copies
 * of the categories. decCount resets the modifiers in those copies once the count inherited from
 * BaseFoodItem reaches zero. Two parameters are equal when their descriptions match, whatever
 * their ids or costs.
 */
package com.norneno.data.dto.foods;

import com.annimon.stream.Stream;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FoodParameter extends BaseFoodItem implements Cloneable, Serializable {

    @SerializedName("id")
    private int parameterId;

    @SerializedName("description")
    private String description;

    @SerializedName("cost")
    private double cost;

    @SerializedName("article")
    private String article;

    /**
     * Not annotated, so Gson reads it under its own field name; null and an empty list both count
     * as having no modifiers.
     */
    private List<CategoryModifiers> categoryModifiers;


    public void setArticle(String article) {
        this.article = article;
    }


    public void setCost(double cost) {
        this.cost = cost;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }


    public String getDescription() {
        return description;
    }


    public double getCost() {
        return cost;
    }


    public String getArticle() {
        return article;
    }


    public int getParameterId() {
        return parameterId;
    }


    public List<CategoryModifiers> getCategoryModifiers() {
        return categoryModifiers;
    }


    public boolean isHaveModifiers() {
        return categoryModifiers != null && !categoryModifiers.isEmpty();
    }


    /**
     * Returns true at the first category whose isRequired is true; a null or empty list gives
     * false.
     */
    public boolean isRequiredModifiers() {
        boolean isRequired = false;
        if (isHaveModifiers()) {
            for (CategoryModifiers category : categoryModifiers) {
                if (category.isRequired()) {
                    isRequired = true;
                    break;
                }
            }
        }
        return isRequired;
    }


    public void setCategoryModifiers(List<CategoryModifiers> categoryModifiers) {
        if (categoryModifiers!=null) {
            // Keeps the results of CategoryModifiers.clone in a new list, so this parameter holds
            // its own category objects rather than the caller's.
            this.categoryModifiers = Stream.of(categoryModifiers)
                    .map(category -> category.clone())
                    .toList();
        } else {
            this.categoryModifiers = null;
        }
    }


    @Override
    public void decCount() {
        super.decCount();
        // Clears only at zero: going from 1 to 0 resets every modifier count to 0, while going
        // from 2 to 1 keeps them.
        if (count == 0) {
            clearModifiers();
        }
    }


    private void clearModifiers() {
        if (isHaveModifiers()) {
            for (CategoryModifiers category : categoryModifiers) {
                for (Modifier modifier : category.getModifiers()) {
                    modifier.setCount(0);
                }
            }
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FoodParameter)) return false;

        FoodParameter that = (FoodParameter) o;

        // Compares descriptions only and treats two null descriptions as equal; hashCode uses the
        // same field, so equal objects share a hash.
        return !(getDescription() != null ? !getDescription().equals(that.getDescription()) : that.getDescription() != null);

    }


    @Override
    public int hashCode() {
        return getDescription() != null ? getDescription().hashCode() : 0;
    }

    @Override
    public FoodParameter clone() {
        try {
            return (FoodParameter) super.clone();
        } catch (CloneNotSupportedException ignore) {
            return null;
        }
    }
}
