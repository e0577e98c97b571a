/*
 * Base row for one modifier inside a category: after inflation it looks up the shared name and
 * cost views and then lets the subclass find its own controls, and populate stores the category,
 * modifier and listener before filling the name and cost and letting the subclass show the count.
 * Subclass click handlers pass taps to Listener together with the NotifyListener from setListener.
 * They call get() on that optional, so setListener must have been given a non-null listener before
 * any tap. populate also assumes inflation has finished, since it writes into views found in
 * onFinishInflate.
 */
package com.norneno.presentation.feature.modifiers.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.presentation.base.view.CostTextView;

public abstract class AbsModifierView extends LinearLayout {
    protected TextView nameTextView;
    protected CategoryModifiers categoryModifiers;
    protected Modifier modifier;
    /**
     * Stays empty until populate; subclasses use ifPresent on it, so taps before populate are
     * ignored.
     */
    protected Optional<Listener> listenerOptional = Optional.empty();
    private CostTextView costTextView;
    /**
     * Passed with every click so the listener can ask for a redraw; set separately from populate.
     */
    protected Optional<NotifyListener> notifyListenerOptional = Optional.empty();

    public AbsModifierView(Context context) {
        super(context);
    }

    public AbsModifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsModifierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsModifierView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView) findViewById(R.id.modifiers_name);
        costTextView = (CostTextView) findViewById(R.id.modifiers_cost);
        findViews();
    }

    protected abstract void findViews();

    /**
     * The fields are stored before updateField runs because the subclasses read modifier (and its
     * count) from the field, not from a parameter.
     */
    public void populate(CategoryModifiers categoryModifiers, Modifier modifier, Listener listener) {
        this.listenerOptional = Optional.ofNullable(listener);
        this.categoryModifiers = categoryModifiers;
        this.modifier = modifier;
        nameTextView.setText(modifier.getName());
        updateCostField(modifier);
        updateField();
    }

    /**
     * A cost of exactly 0 shows the localized free label instead of a number; any other value,
     * negative included, goes to CostTextView.
     */
    private void updateCostField(Modifier modifier) {
        if (modifier.getCost() == 0) {
            costTextView.setText(getContext().getString(R.string.general_free));
        } else {
            costTextView.setCost(modifier.getCost());
        }
    }

    protected abstract void updateField();

    public void setListener(NotifyListener notifyItemListener) {
        this.notifyListenerOptional = Optional.ofNullable(notifyItemListener);
    }

    public interface NotifyListener {
        void onNotifyItemChanged();
    }

    public interface Listener {
        void onPlusClick(CategoryModifiers categoryModifiers, Modifier modifier, NotifyListener notifyListener);

        void onMinusClick(Modifier modifier, NotifyListener notifyListener);
    }
}
