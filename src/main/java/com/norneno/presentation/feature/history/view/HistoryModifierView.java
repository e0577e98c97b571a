/*
 * Shows one order modifier as a name, a cost and a divider line. The three child views are looked
 * up once in onFinishInflate, so populate and hideDivider work only on a view inflated from a
 * layout that has those ids. The cost text depends on the modifier count: a count of 1 shows the
 * plain cost, and any other count shows the full cost for that count.
 */
package com.norneno.presentation.feature.history.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.presentation.base.view.CostTextView;

/**
 * View with fields of a order modifier object.
 */
public class HistoryModifierView extends LinearLayout {

    private TextView nameTextView;
    private CostTextView costTextView;
    private View dividerView;

    public HistoryModifierView(Context context) {
        super(context);
    }

    public HistoryModifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryModifierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryModifierView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields stay null for a view built in code and never inflated, so later calls would
        // fail on them.
        nameTextView = (TextView) findViewById(R.id.history_details_modifier_name);
        costTextView = (CostTextView) findViewById(R.id.history_details_modifier_cost);
        dividerView = findViewById(R.id.history_details_modifier_divider);
    }

    public void populate(Modifier modifier) {
        nameTextView.setText(modifier.getName());
        updateCostField(modifier);
    }

    private void updateCostField(Modifier modifier) {
        // Only a count of exactly 1 takes the short form; 0, 2 or more all pass the count on to
        // setFullCost.
        if(modifier.getCount() == 1){
            costTextView.setCost(modifier.getCost());
        } else {
            costTextView.setFullCost(modifier.getCost(), modifier.getCount());
        }
    }
    
    public void hideDivider(){
        // INVISIBLE rather than GONE keeps the divider's space, so rows stay the same height
        // whether or not they show a divider.
        dividerView.setVisibility(View.INVISIBLE);
    }
}
