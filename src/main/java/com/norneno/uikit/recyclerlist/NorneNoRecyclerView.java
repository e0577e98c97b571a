/*
 * Subclasses RecyclerView without changing any behaviour; its three constructors match
 * RecyclerView's, for creation in code and for inflation from layouts.
 */
package com.norneno.uikit.recyclerlist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The app's list view in layouts; it behaves as a plain RecyclerView.
 */
public class NorneNoRecyclerView extends RecyclerView {

    public NorneNoRecyclerView(final Context context) {
        super(context);
    }

    /**
     * Used by layout inflation; RecyclerView reads attributes such as a layoutManager class name
     * from attrs itself.
     */
    public NorneNoRecyclerView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public NorneNoRecyclerView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
