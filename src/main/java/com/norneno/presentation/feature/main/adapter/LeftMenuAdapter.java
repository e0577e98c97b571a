/*
 * Feeds a side menu list in which items of type HEADER get the header layout and all others the
 * item layout. The non-header row at selectedItemPosition is shown activated. A click on a
 * non-header row reports that item's type to the listener, if one is set. setItemChecked moves the
 * highlight by rebinding every row.
 */
package com.norneno.presentation.feature.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.leftmenu.LeftMenuItem;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.presentation.feature.main.view.LeftMenuHeaderView;
import com.norneno.presentation.feature.main.view.LeftMenuItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

public class LeftMenuAdapter extends RecyclerListAdapter<LeftMenuItem, LeftMenuAdapter.LeftMenuItemViewHolder> {

    private final static int VIEW_TYPE_HEADER = 0;
    private final static int VIEW_TYPE_OTHER = 1;
    /**
     * Empty until setListener gives a non-null listener; while it is empty, clicks are ignored.
     */
    private Optional<Listener> listenerOptional = Optional.empty();
    /**
     * Starts at 0, so the row at position 0 is activated until setItemChecked is called, unless
     * that row is a header.
     */
    private int selectedItemPosition;

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType() == TYPE_ITEM.HEADER ? VIEW_TYPE_HEADER : VIEW_TYPE_OTHER;
    }

    @Override
    protected void onBindCustomViewHolder(final LeftMenuItemViewHolder leftMenuItemViewHolder, final int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int type) {
        RecyclerView.ViewHolder viewHolder;
        if (type == VIEW_TYPE_HEADER) {
            final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_left_menu, viewGroup, false);
            viewHolder = new HeaderViewHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_left_menu, viewGroup, false);
            viewHolder = new LeftMenuItemViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding is done here by view type, matching the holder that onCreateViewHolder made for
        // the same type.
        if (getItemViewType(position) == VIEW_TYPE_OTHER) {
            ((LeftMenuItemViewHolder) holder).populate(getItem(position), selectedItemPosition == position);
        } else {
            ((HeaderViewHolder) holder).populate(getItem(position));
        }
    }

    public void setItemChecked(int activeItemPosition){
        selectedItemPosition = activeItemPosition;
        // Every row is rebound, so the old selected row loses its activated state as well as the
        // new one gaining it.
        notifyDataSetChanged();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private LeftMenuHeaderView leftMenuHeaderView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The root of header_left_menu must be a LeftMenuHeaderView, or this cast fails.
            leftMenuHeaderView = (LeftMenuHeaderView) itemView;
        }

        private void populate(LeftMenuItem leftMenuItem) {
            leftMenuHeaderView.populate(leftMenuItem);
        }
    }

    class LeftMenuItemViewHolder extends RecyclerView.ViewHolder {

        private LeftMenuItemView itemView;

        LeftMenuItemViewHolder(final View itemView) {
            super(itemView);
            this.itemView = (LeftMenuItemView) itemView;
        }

        private void populate(final LeftMenuItem item, final boolean activated) {
            itemView.populate(item);
            // Set on every bind because a recycled view may have been activated for another
            // position.
            itemView.setActivated(activated);

            // Replaced on each bind so that the click reports the item now shown, not the one the
            // view held before it was recycled.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerOptional.ifPresent(listener -> listener.onSelection(item.getType()));

                }
            });
        }
    }

    public void setListener(final Listener listener) {
        this.listenerOptional = Optional.ofNullable(listener);
    }

    public interface Listener {
        void onSelection(final TYPE_ITEM type);
    }
}
