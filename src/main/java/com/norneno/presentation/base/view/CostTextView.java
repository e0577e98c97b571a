package com.norneno.presentation.base.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.norneno.R;
import com.norneno.domain.utility.CostFormatUtility;

/**
 * Text view showing a cost in the chosen country's cost format.
 */
public class CostTextView extends AppCompatTextView {

    public CostTextView(final Context context) {
        super(context);
    }

    public CostTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CostTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows one cost, e.g. "150 ₽".
     */
    public void setCost(final double cost) {
        setText(format(cost));
    }

    /**
     * Shows the cost of several units with its total, e.g. "2 × 150 ₽ = 300 ₽".
     */
    public void setFullCost(final double cost, final int count) {
        setText(getContext().getString(R.string.ui_base_cost_equation, count, format(cost),
                format(cost * count)));
    }

    private String format(final double cost) {
        return CostFormatUtility.getInstance(getContext()).getFormattingString(cost);
    }
}
