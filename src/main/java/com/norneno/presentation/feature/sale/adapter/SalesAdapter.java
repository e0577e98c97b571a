/*
 * Binds a RecyclerView to a list of sales. Each holder wraps one SalesItemView inflated from
 * list_item_sale, and each bind hands that view the sale at the holder's position.
 */
package com.norneno.presentation.feature.sale.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.data.dto.Sale;
import com.norneno.presentation.feature.sale.view.SalesItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

/**
 * Adapter for sale rows, each one a SalesItemView.
 */
public class SalesAdapter extends RecyclerListAdapter<Sale, SalesAdapter.SaleViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The cast requires the root of list_item_sale to be a SalesItemView.
        final SalesItemView view = (SalesItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sale, parent, false);
        // Inflated with attachToRoot false, so the RecyclerView attaches the row itself.
        return new SaleViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(final SaleViewHolder holder, final int position) {
        // The sale comes from the base adapter's list at this position.
        holder.populate(getItem(position));
    }

    /**
     * A static class that receives the cast SalesItemView, so binding needs no cast.
     */
    public static class SaleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the base ViewHolder's itemView field with the same object, held as the concrete
         * view type.
         */
        private SalesItemView itemView;

        public SaleViewHolder(final SalesItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void populate(final Sale sale) {
            itemView.populate(sale);
        }
    }
}
