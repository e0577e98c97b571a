/*
 * Shows food categories as expandable rows whose children are the foods in each category, using
 * ExpandableRecyclerAdapter over the list given to the constructor. The library asks for parent
 * and child holders. Their layouts' root views are cast to the category and food item views, and
 * each bind hands the model to the holder's populate. Tapping a category row expands or collapses
 * it, and the row's arrow follows that state. Every food row receives the one listener passed in
 * here.
 */
package com.norneno.presentation.feature.menu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.norneno.R;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.Food;
import com.norneno.presentation.feature.menu.view.FoodCategoryItemView;
import com.norneno.presentation.feature.menu.view.FoodItemView;

import java.util.List;

public class CategoriesMenuAdapter extends ExpandableRecyclerAdapter<CategoryFood, Food, CategoriesMenuAdapter.CategoriesViewHolder,
        CategoriesMenuAdapter.FoodsViewHolder> {

    /**
     * Supplies the LayoutInflater for both holder types.
     */
    private Context context;
    /**
     * Shared by every food row and passed to each FoodItemView when it is bound.
     */
    private FoodItemView.Listener listener;


    public CategoriesMenuAdapter(Context context, List<CategoryFood> categories, FoodItemView.Listener listener) {
        super(categories);
        this.context = context;
        this.listener = listener;
    }

    @Override
    @NonNull
    public CategoriesViewHolder onCreateParentViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The root of list_item_parent must be a FoodCategoryItemView, or the cast in the holder's
        // constructor throws ClassCastException. attachToRoot is false because the RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_parent, viewGroup, false);
        return new CategoriesViewHolder(view);
    }

    @Override
    @NonNull
    public FoodsViewHolder onCreateChildViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The same rule applies here: the root of list_item_child must be a FoodItemView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_child, viewGroup, false);
        return new FoodsViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull CategoriesViewHolder categoriesViewHolder, int parentPosition, @NonNull CategoryFood categoryFood) {
        categoriesViewHolder.populate(categoryFood);
    }

    @Override
    public void onBindChildViewHolder(@NonNull FoodsViewHolder foodsViewHolder, int parentPosition, int childPosition, @NonNull Food food) {
        foodsViewHolder.populate(food);
    }

    class CategoriesViewHolder extends ParentViewHolder {

        private FoodCategoryItemView categoryItemView;

        CategoriesViewHolder(View itemView) {
            super(itemView);
            this.categoryItemView = (FoodCategoryItemView) itemView;
        }

        /**
         * Runs on every bind. A recycled holder gets a new click listener that replaces the old
         * one.
         */
        private void populate(CategoryFood categoryFood) {
            categoryItemView.populate(categoryFood);
            categoryItemView.setOnClickListener(view -> {
                // The holder's current state picks the direction, so one tap on a collapsed row
                // expands it and the next tap collapses it.
                if (isExpanded())
                    collapseView();
                else
                    expandView();
            });
        }

        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            categoryItemView.setRotationArrow(expanded);
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);
            categoryItemView.startAnimationArrow(expanded);
        }
    }

    class FoodsViewHolder extends ChildViewHolder {

        private FoodItemView foodItemView;

        FoodsViewHolder(View itemView) {
            super(itemView);
            this.foodItemView = (FoodItemView) itemView;
        }

        private void populate(Food item) {
            foodItemView.populate(item, listener);
        }
    }
}
