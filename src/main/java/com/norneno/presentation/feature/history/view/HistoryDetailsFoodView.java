package com.norneno.presentation.feature.history.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.history.CartOrderItem;
import com.norneno.presentation.base.view.CostTextView;

/**
 * One dish of a past order: its name and cost. Its modifiers follow it as HistoryModifierView
 * rows.
 */
public class HistoryDetailsFoodView extends LinearLayout {

    private TextView nameTextView;
    private CostTextView costTextView;
    private View dividerView;

    public HistoryDetailsFoodView(Context context) {
        super(context);
    }

    public HistoryDetailsFoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryDetailsFoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryDetailsFoodView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Child views are looked up only after inflation, so populate or hideDivider called before
     * this point would find null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView) findViewById(R.id.history_details_food_name);
        costTextView = (CostTextView) findViewById(R.id.history_details_food_cost);
        dividerView = findViewById(R.id.history_details_food_divider);
    }

    public void populate(CartOrderItem item) {
        nameTextView.setText(item.getName());
        // Like the modifier rows: one unit shows its cost, several show the unit cost times the
        // count with the total.
        if (item.getCount() == 1) {
            costTextView.setCost(item.getCost());
        } else {
            costTextView.setFullCost(item.getCost(), item.getCount());
        }
    }

    /**
     * INVISIBLE rather than GONE, so the last row keeps the height of the others.
     */
    public void hideDivider() {
        dividerView.setVisibility(View.INVISIBLE);
    }
}
