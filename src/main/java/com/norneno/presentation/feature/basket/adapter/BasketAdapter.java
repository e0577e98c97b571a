/*
 * Lists basket items in a RecyclerView followed by one summary footer row. Positions below the
 * item count bind a CartItemView per item; the extra last position binds a BasketFooterView with
 * the whole basket and regional settings read from the database at construction. One optional
 * listener serves both row types: item rows pass it to each CartItemView, and the footer forwards
 * pickup-mode changes to it.
 */
package com.norneno.presentation.feature.basket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.domain.Basket;
import com.norneno.presentation.feature.basket.view.BasketFooterView;
import com.norneno.presentation.feature.basket.view.CartItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

public class BasketAdapter extends RecyclerListAdapter<CartItem, BasketAdapter.ItemViewHolder> {

    private static final int VIEW_TYPE_PRICE = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Basket basket;
    private RegionalSettings regionalSettings;

    /**
     * Empty until setListener is called; item rows read it with get(), so a listener must be set
     * before items are bound.
     */
    private Optional<Listener> listenerOptional = Optional.empty();

    public BasketAdapter(Context context, Basket basket) {
        super(basket.getItems());
        this.basket = basket;
        // Regional settings are read once here; later changes are not picked up by this adapter.
        regionalSettings = DataBaseHelper.getInstance(context).getSettingsDao().getRegionalSettings();
    }

    @Override
    public int getItemCount() {
        int size = super.getItemCount();
        // Adds the footer only when there are items: 3 items give 4 rows (footer at position 3),
        // while an empty basket shows no footer at all.
        return size == 0 ? 0 : size + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Any position at or past the item count is the footer, so with 3 items position 3 maps to
        // VIEW_TYPE_PRICE.
        return position < data.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_PRICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_basket, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_PRICE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_basket_price, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            throw new IllegalArgumentException("viewType = " + viewType + " not support!");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same view type used to create the holder, so the casts below match the
        // holder class.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            ((ItemViewHolder) holder).populate(getItem(position));
        } else {
            ((FooterViewHolder) holder).populate();
        }
    }

    @Override
    protected void onBindCustomViewHolder(ItemViewHolder itemViewHolder, int position) {
    }

    public void setListener(Listener listener) {
        listenerOptional = Optional.ofNullable(listener);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private CartItemView cartItemView;

        ItemViewHolder(View itemView) {
            super(itemView);
            cartItemView = (CartItemView) itemView;
        }

        private void populate(CartItem cartItem) {
            cartItemView.populate(cartItem, listenerOptional.get());
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private BasketFooterView basketFooterView;

        FooterViewHolder(View itemView) {
            super(itemView);
            basketFooterView = (BasketFooterView) itemView;
        }

        private void populate() {
            // The footer's pickup-mode callback goes to the listener only if one is set; with
            // none, the change is dropped.
            basketFooterView.populate(basket, regionalSettings, isPickupModeActive -> listenerOptional.ifPresent(value -> value.onChangePickupMode(isPickupModeActive)));
        }
    }

    /**
     * Extends the item-row listener so one object handles both item actions and the footer's
     * pickup toggle.
     */
    public interface Listener extends CartItemView.Listener {
        void onChangePickupMode(boolean isPickupModeActive);
    }

}
