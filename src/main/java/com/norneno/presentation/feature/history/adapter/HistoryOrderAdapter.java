/*
 * Adapts a list of Order items to history rows. Each row is inflated as a HistoryOrderItemView and
 * bound through OrderHolder, and a tap on a row reports that row's Order to an optional listener.
 */
package com.norneno.presentation.feature.history.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.history.Order;
import com.norneno.presentation.feature.history.view.HistoryOrderItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

public class HistoryOrderAdapter extends RecyclerListAdapter<Order, HistoryOrderAdapter.OrderHolder> {
    /**
     * Starts empty, so taps before setListener do nothing. setListener(null) makes it empty again.
     */
    private Optional<Listener> listenerOptional = Optional.empty();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout root must be a HistoryOrderItemView, or the cast throws.
        HistoryOrderItemView view = (HistoryOrderItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_history_order, parent, false);
        return new OrderHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(OrderHolder holder, int position) {
        holder.populate(getItem(position));
    }

    public void setListener(Listener listener) {
        listenerOptional = Optional.ofNullable(listener);
    }

    public interface Listener {
        void onSelectedOrder(Order order);
    }

    /**
     * Non-static inner class, so each holder can reach the adapter's listenerOptional.
     */
    public class OrderHolder extends RecyclerView.ViewHolder {
        private HistoryOrderItemView itemView;

        public OrderHolder(HistoryOrderItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void populate(Order order) {
            itemView.populate(order);
            // The click listener is set again on every bind so that it captures the current order.
            // The adapter's listener is looked up at click time, so a setListener call made after
            // binding still applies.
            itemView.setOnClickListener(v -> listenerOptional.ifPresent(value -> value.onSelectedOrder(order)));
        }
    }
}
