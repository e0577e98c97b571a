/*
 * Shows the modifiers of one category. The category's select type picks the layout for every row,
 * because getItemViewType ignores the position. onCreateViewHolder maps that type to one of three
 * layouts, and each row is an AbsModifierView populated with the category, its modifier and the
 * shared listener. After populating, each row gets a refresh callback: a ModifierItemView row
 * redraws only its own position, and any other view redraws the whole list.
 */
package com.norneno.presentation.feature.modifiers.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.data.dto.foods.SelectType;
import com.norneno.presentation.feature.modifiers.view.AbsModifierView;
import com.norneno.presentation.feature.modifiers.view.ModifierItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

public class ModifiersAdapter extends RecyclerListAdapter<Modifier, RecyclerView.ViewHolder> {

    /**
     * The three view types match the three layouts chosen in onCreateViewHolder one to one.
     */
    private static final int VIEW_TYPE_ALL_ONE = 0;
    private static final int VIEW_TYPE_ONE_ONE = 1;
    private static final int VIEW_TYPE_UNLIMITED = 2;

    private CategoryModifiers categoryModifiers;
    private AbsModifierView.Listener listener;

    public ModifiersAdapter(CategoryModifiers categoryModifiers,
                            AbsModifierView.Listener listener) {
        super(categoryModifiers.getModifiers());
        this.categoryModifiers = categoryModifiers;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        switch (viewType) {
            case VIEW_TYPE_ALL_ONE:
                layoutId = R.layout.list_one_all_item_modifiers;
                break;
            case VIEW_TYPE_ONE_ONE:
                layoutId = R.layout.list_one_item_modifiers;
                break;
            case VIEW_TYPE_UNLIMITED:
                layoutId = R.layout.list_item_modifiers;
                break;
            default:
                return null;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ModifierViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ModifierViewHolder) holder).populate(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The same select type is read for every position, so all rows in this adapter share one
        // view type.
        final SelectType selectType = categoryModifiers.getSelectType();
        switch (selectType) {
            case ALL_ONE:
                return VIEW_TYPE_ALL_ONE;
            case ONE_ONE:
                return VIEW_TYPE_ONE_ONE;
            // Both unlimited select types share the list_item_modifiers layout.
            case ALL_UNLIMITED:
            case ONE_UNLIMITED:
                return VIEW_TYPE_UNLIMITED;
            default:
                // Any select type not listed above throws, so every category shown must use one of
                // the four listed types.
                throw new IllegalArgumentException("Not support selectType = " + selectType);
        }
    }

    class ModifierViewHolder extends RecyclerView.ViewHolder {

        private AbsModifierView itemView;

        ModifierViewHolder(View itemView) {
            super(itemView);
            // All three layouts must have an AbsModifierView as their root for this cast to
            // succeed.
            this.itemView = (AbsModifierView) itemView;
        }

        private void populate(Modifier item) {
            itemView.populate(categoryModifiers, item, listener);
            if (itemView instanceof ModifierItemView) {
                // The position is read when the callback fires, not at bind time, so the refresh
                // reaches the row's current place in the list.
                itemView.setListener(() -> notifyItemChanged(getAdapterPosition()));
            } else {
                itemView.setListener(() -> notifyDataSetChanged());
            }
        }
    }
}
