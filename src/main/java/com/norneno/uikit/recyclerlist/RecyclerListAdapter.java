package com.norneno.uikit.recyclerlist;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items. A list passed to the constructor is used as is, not copied, so
 * whoever owns it may change it and then notify this adapter.
 *
 * @param <T>  item type
 * @param <VH> holder type of the item rows; subclasses with other rows (headers, footers) override
 *             {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} for them
 */
public abstract class RecyclerListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final List<T> data;

    public RecyclerListAdapter() {
        this(new ArrayList<>());
    }

    public RecyclerListAdapter(final List<T> data) {
        this.data = data;
    }

    /**
     * Binds an item row; the default {@link #onBindViewHolder} passes every row here.
     */
    protected abstract void onBindCustomViewHolder(VH holder, int position);

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        onBindCustomViewHolder((VH) holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(final int position) {
        return data.get(position);
    }

    public void add(final T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void addAll(final List<T> items) {
        final int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
