/*
 * Binds a RecyclerView to a list of notifications. onCreateViewHolder inflates one
 * NotificationItemView per holder. Each bind passes the notification at that position, and whether
 * it is the final row, to that view.
 */
package com.norneno.presentation.feature.notification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.data.dto.Notification;
import com.norneno.presentation.feature.notification.view.NotificationItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

/**
 * Adapter for notification rows, each one a NotificationItemView. The last row has no divider.
 */
public class NotificationAdapter extends RecyclerListAdapter<Notification, NotificationAdapter.NotificationViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The cast requires the root of list_item_notification to be a NotificationItemView.
        final NotificationItemView view = (NotificationItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(final NotificationViewHolder holder, final int position) {
        // isLast is true only for the final position. For example, with three items only position
        // 2 gets true.
        holder.populate(getItem(position), position == getItemCount() - 1);
    }

    /**
     * A static class that receives the already-cast NotificationItemView, so binding needs no
     * further cast.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the base ViewHolder's itemView field with the same object, held as the concrete
         * view type.
         */
        private final NotificationItemView itemView;

        public NotificationViewHolder(final NotificationItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void populate(final Notification notification, final boolean isLast) {
            itemView.populate(notification, isLast);
        }
    }
}
