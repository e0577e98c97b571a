/*
 * Binds a RecyclerView to a list of foods. The base RecyclerListAdapter holds the list given to
 * the constructor and hands each bind a position. The holder passes the food at that position,
 * together with the adapter's single listener, to the row's FoodItemView.
 */
package com.norneno.presentation.feature.menu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.data.dto.foods.Food;
import com.norneno.presentation.feature.menu.view.FoodItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

import java.util.List;

/**
 * Flat list of one category's foods; one FoodItemView.Listener is shared by every row.
 */
public class FoodMenuAdapter extends RecyclerListAdapter<Food, FoodMenuAdapter.FoodViewHolder> {

    /**
     * Final and set once, so every row reports to the same listener for the life of the adapter.
     */
    private final FoodItemView.Listener listener;

    public FoodMenuAdapter(List<Food> foods, FoodItemView.Listener listener) {
        super(foods);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares list_item_child with the expandable menu, so its root is a FoodItemView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_child, parent, false);
        // The view is not attached here, because it is inflated with attachToRoot false.
        return new FoodViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(FoodViewHolder holder, int position) {
        holder.populate(getItem(position));
    }

    /**
     * An inner, non-static class, so populate can read the enclosing adapter's listener.
     */
    class FoodViewHolder extends RecyclerView.ViewHolder {

        private FoodItemView foodItemView;

        FoodViewHolder(View itemView) {
            super(itemView);
            // The cast fails with ClassCastException if the layout's root is anything other than a
            // FoodItemView.
            foodItemView = (FoodItemView) itemView;
        }

        private void populate(Food food) {
            foodItemView.populate(food, listener);
        }
    }
}
