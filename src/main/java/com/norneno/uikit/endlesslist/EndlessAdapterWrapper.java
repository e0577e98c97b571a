package com.norneno.uikit.endlesslist;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

import java.util.List;

/**
 * Endless list: shows the items of the wrapped adapter followed by one loading row while more
 * items may exist. When the loading row comes into view, the listener is asked for the page after
 * the last item; a page shorter than {@link #getVisibleThreshold()} ends the list. A failed page
 * shows its error in the loading row, and a tap on the row asks again.
 *
 * @param <T>  item type of the wrapped adapter
 * @param <VH> holder type of the wrapped adapter's item rows
 */
public class EndlessAdapterWrapper<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items asked for per page.
     */
    private static final int DEFAULT_VISIBLE_THRESHOLD = 10;

    /**
     * View type of the loading row, kept apart from the wrapped adapter's own view types.
     */
    private static final int VIEW_TYPE_LOADING = Integer.MAX_VALUE;

    private final RecyclerListAdapter<T, VH> adapter;
    private final RecyclerView recyclerView;
    private final LoadingStatusHolder loadingStatusHolder;

    private OnLoadMoreListener<T> onLoadMoreListener;
    private boolean isLoading;
    private boolean isLastItemLoaded;
    private String loadingError;

    public EndlessAdapterWrapper(final RecyclerListAdapter<T, VH> adapter,
                                 final RecyclerView recyclerView,
                                 final LoadingStatusHolder loadingStatusHolder) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.loadingStatusHolder = loadingStatusHolder;

        // The item rows come first, so the wrapped adapter's positions are also this adapter's.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount,
                                           final Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(final int fromPosition, final int toPosition,
                                         final int itemCount) {
                // RecyclerView reports moves one item at a time.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public void setOnLoadMoreListener(final OnLoadMoreListener<T> onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Number of items asked for per page.
     */
    public int getVisibleThreshold() {
        return DEFAULT_VISIBLE_THRESHOLD;
    }

    /**
     * Shows the first page in place of any items shown before.
     */
    public void addFirstItems(final List<T> items) {
        resetState();
        isLastItemLoaded = items.size() < getVisibleThreshold();
        adapter.clear();
        adapter.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends the page that followed the last item.
     */
    public void addOldItems(final List<T> items) {
        isLoading = false;
        loadingError = null;
        isLastItemLoaded = items.size() < getVisibleThreshold();
        adapter.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Drops every item; the next first page starts the paging again.
     */
    public void clearAll() {
        resetState();
        adapter.clear();
        notifyDataSetChanged();
    }

    /**
     * With true no more pages are asked for and the loading row goes away.
     */
    public void setLastItemLoaded(final boolean isLastItemLoaded) {
        this.isLastItemLoaded = isLastItemLoaded;
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Shows the error of the failed page in the loading row; a tap on the row asks again.
     */
    public void setLoadingError(final String message) {
        isLoading = false;
        loadingError = message;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (isShowLoadingRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(final int position) {
        return isLoadingRow(position) ? VIEW_TYPE_LOADING : adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(final int position) {
        return isLoadingRow(position) ? RecyclerView.NO_ID : adapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // There is at most one loading row, so its single holder is enough.
        return viewType == VIEW_TYPE_LOADING ? loadingStatusHolder
                : adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (isLoadingRow(position)) {
            bindLoadingRow();
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        if (holder != loadingStatusHolder) {
            adapter.onViewRecycled(holder);
        }
    }

    private void bindLoadingRow() {
        if (loadingError != null) {
            loadingStatusHolder.showError(loadingError, v -> {
                loadingError = null;
                loadingStatusHolder.showLoading();
                requestMore();
            });
        } else {
            loadingStatusHolder.showLoading();
            if (!isLoading) {
                // Binding happens during a layout pass, when the list must not change, so the
                // request is made right after it.
                isLoading = true;
                recyclerView.post(this::requestMore);
            }
        }
    }

    private void requestMore() {
        isLoading = true;
        if (onLoadMoreListener != null && adapter.getItemCount() > 0) {
            onLoadMoreListener.onLoadMore(adapter.getItem(adapter.getItemCount() - 1));
        } else {
            isLoading = false;
        }
    }

    private void resetState() {
        isLoading = false;
        isLastItemLoaded = false;
        loadingError = null;
    }

    private boolean isShowLoadingRow() {
        return !isLastItemLoaded && adapter.getItemCount() > 0;
    }

    private boolean isLoadingRow(final int position) {
        return position >= adapter.getItemCount();
    }

    /**
     * Asked for the page that follows {@code lastItem}, the last item shown.
     */
    public interface OnLoadMoreListener<T> {
        void onLoadMore(T lastItem);
    }
}
