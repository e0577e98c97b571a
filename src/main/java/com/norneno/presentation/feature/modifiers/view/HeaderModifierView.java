/*
 * Section for one modifier category: a title and a nested list of its modifier rows. After
 * inflation the list gets a vertical linear layout and no item animator. Each populate call sets
 * the category name and attaches a new ModifiersAdapter built from the category and the click
 * listener, which it passes on to the rows.
 */
package com.norneno.presentation.feature.modifiers.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.presentation.feature.modifiers.adapter.ModifiersAdapter;
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView;

public class HeaderModifierView extends LinearLayout {
    private TextView nameHeaderTextView;
    private RecyclerView recyclerView;

    public HeaderModifierView(Context context) {
        super(context);
    }

    public HeaderModifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderModifierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderModifierView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        nameHeaderTextView = (TextView) findViewById(R.id.header_modifier_text);
        // This cast requires header_list to be a NorneNoRecyclerView in the layout.
        recyclerView = (NorneNoRecyclerView) findViewById(R.id.header_list);
        // A linear manager with only a context lays rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no animator, row updates after a tap are redrawn at once, without change
        // animations.
        recyclerView.setItemAnimator(null);
    }

    /**
     * A new adapter is built on every call, so repopulating a recycled header discards the
     * previous one and its state.
     */
    public void populate(CategoryModifiers category, AbsModifierView.Listener listener) {
        nameHeaderTextView.setText(category.getName());
        ModifiersAdapter adapter = new ModifiersAdapter(category, listener);
        recyclerView.setAdapter(adapter);
    }
}
