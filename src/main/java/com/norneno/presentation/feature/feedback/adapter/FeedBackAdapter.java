/*
 * Binds a list of FeedBack records to rows. The base adapter supplies items by position,
 * onCreateViewHolder inflates a FeedBackItemView for each row, and the holder passes the bound
 * record to that view's populate.
 */
package com.norneno.presentation.feature.feedback.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.data.dto.feedback.FeedBack;
import com.norneno.presentation.feature.feedback.view.FeedBackItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

/**
 * Adapter for feedback rows, each one a FeedBackItemView.
 */
public class FeedBackAdapter extends RecyclerListAdapter<FeedBack, FeedBackAdapter.FeedBackViewHolder> {

    /**
     * The view type is ignored, so every row uses the same layout and holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of list_item_feedback to be a FeedBackItemView.
        FeedBackItemView view = (FeedBackItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_feedback, parent, false);
        return new FeedBackViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(FeedBackViewHolder holder, int position) {
        // The row shows whatever record sits at that position in the base adapter's list.
        holder.populate(getItem(position));
    }

    public static class FeedBackViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows the base holder's itemView with the typed row, so populate needs no cast.
         */
        private FeedBackItemView itemView;

        public FeedBackViewHolder(FeedBackItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void populate(FeedBack feedBack) {
            itemView.populate(feedBack);
        }
    }
}
