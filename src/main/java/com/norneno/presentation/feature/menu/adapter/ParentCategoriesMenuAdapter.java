/*
 * Shows top-level food categories as a flat list, one row per category, on top of the project's
 * RecyclerListAdapter. Each row is inflated from the same parent-row layout as the expandable menu
 * and filled through its FoodCategoryItemView. A tap reports that row's category to the optional
 * listener given to the constructor.
 */
package com.norneno.presentation.feature.menu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.presentation.feature.menu.fragment.ParentCategoriesMenuFragment;
import com.norneno.presentation.feature.menu.view.FoodCategoryItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

import java.util.List;

public class ParentCategoriesMenuAdapter extends RecyclerListAdapter<CategoryFood, ParentCategoriesMenuAdapter.CategoriesFoodsViewHolder> {

    /**
     * Wrapping the listener means a null one just makes taps do nothing. The empty starting value
     * is replaced in the constructor.
     */
    private Optional<ParentCategoriesMenuFragment.ListenerCategory> listenerOptional = Optional.empty();

    public ParentCategoriesMenuAdapter(List<CategoryFood> categories, ParentCategoriesMenuFragment.ListenerCategory listenerCategory) {
        super(categories);
        this.listenerOptional = Optional.ofNullable(listenerCategory);
    }

    @Override
    protected void onBindCustomViewHolder(CategoriesFoodsViewHolder holder, int position) {
        CategoryFood item = getItem(position);
        holder.populate(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a FoodCategoryItemView for the holder's cast to succeed.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_parent, parent, false);
        return new CategoriesFoodsViewHolder(view);
    }


    class CategoriesFoodsViewHolder extends RecyclerView.ViewHolder {

        private FoodCategoryItemView categoryItemView;

        CategoriesFoodsViewHolder(View itemView) {
            super(itemView);
            categoryItemView = (FoodCategoryItemView) itemView;
        }

        public void populate(CategoryFood item) {
            categoryItemView.populate(item);
            // The lambda captures this bind's item, so a recycled holder reports the category it
            // currently shows and not an earlier one.
            categoryItemView.setOnClickListener(view -> listenerOptional.ifPresent(listenerCategory -> listenerCategory.onCategorySelected(item)));
        }
    }
}
