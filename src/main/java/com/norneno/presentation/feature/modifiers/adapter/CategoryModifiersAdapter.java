/*
 * Shows one row per modifier category. Each row is a HeaderModifierView that receives its category
 * and the click listener passed in from the activity. Before a row is populated, its height is
 * fixed to the header height plus one item height per modifier in the category.
 */
package com.norneno.presentation.feature.modifiers.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.presentation.feature.modifiers.view.AbsModifierView;
import com.norneno.presentation.feature.modifiers.view.HeaderModifierView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

import java.util.List;

public class CategoryModifiersAdapter extends RecyclerListAdapter<CategoryModifiers, CategoryModifiersAdapter.HeaderViewHolder> {

    private AbsModifierView.Listener listener;

    public CategoryModifiersAdapter(List<CategoryModifiers> categoryList,
                                    AbsModifierView.Listener listener) {
        super(categoryList);
        this.listener = listener;
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_modifier, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(HeaderViewHolder holder, int position) {
        holder.populate(getItem(position));
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private HeaderModifierView itemView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The header_modifier layout must have a HeaderModifierView as its root; any other
            // root makes this cast throw ClassCastException.
            this.itemView = (HeaderModifierView) itemView;
        }

        private void populate(CategoryModifiers categoryModifiers) {
            updateHeightItemCategory(categoryModifiers);
            itemView.populate(categoryModifiers, listener);
        }

        private void updateHeightItemCategory(CategoryModifiers categoryModifiers) {
            final Resources resources = itemView.getResources();
            final int count = categoryModifiers.getModifiers().size();
            // Example: 3 modifiers at an item height of 48px and a header of 56px give 3*48+56 =
            // 200px. With no modifiers, the row gets the header height alone.
            final int heightItems = resources.getDimensionPixelSize(R.dimen.modifiers_item) * count;
            final int heightAll = heightItems + resources.getDimensionPixelSize(R.dimen.modifiers_header);
            // New LayoutParams replace the ones set by inflation: full width and the exact height
            // computed above.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightAll);
            itemView.setLayoutParams(layoutParams);
        }
    }
}
