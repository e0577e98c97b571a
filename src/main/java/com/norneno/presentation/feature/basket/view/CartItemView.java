/*
 * A shopping-cart row that shows one CartItem's name, count, unit cost, a cost line built from
 * cost and count, and a modifier summary, and passes taps on plus, minus and the modifier line to
 * a listener. onFinishInflate finds the child views and wires the click handlers once. populate
 * then binds an item and listener and fills every field. Taps before populate, or after populate
 * with a null listener, do nothing because the listener stays an empty Optional.
 */
package com.norneno.presentation.feature.basket.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.domain.managers.ModifiersManager;
import com.norneno.domain.managers.SumManager;
import com.norneno.domain.utility.CostFormatUtility;
import com.norneno.presentation.base.view.CostTextView;

public class CartItemView extends LinearLayout {

    /**
     * Each row owns its own managers, used only to count the modifiers and price them.
     */
    private SumManager sumManager = new SumManager();
    private ModifiersManager modifiersManager = new ModifiersManager();

    /**
     * Starts empty so clicks before populate are ignored; populate wraps a null listener as empty
     * too.
     */
    private Optional<Listener> listener = Optional.empty();
    /**
     * Read at click time by the handlers, so rebinding the row to another item needs no new
     * listeners.
     */
    private CartItem cartItem;

    private View plusView;
    private View minusView;
    private TextView countTextView;
    private TextView nameTextView;
    private CostTextView costTextView;
    private CostTextView costEqTextView;
    private TextView modifierTextView;

    public CartItemView(Context context) {
        super(context);
    }

    public CartItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CartItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setListeners dereferences these views right away, so the inflated layout must contain
        // each of these ids.
        plusView = findViewById(R.id.counter_plus);
        minusView = findViewById(R.id.counter_minus);
        countTextView = (TextView) findViewById(R.id.counter_count);
        nameTextView = (TextView) findViewById(R.id.basket_item_name);
        costTextView = (CostTextView) findViewById(R.id.basket_item_cost);
        costEqTextView = (CostTextView) findViewById(R.id.basket_item_cost_equation);
        modifierTextView = (TextView) findViewById(R.id.basket_item_modifier);
        setListeners();
    }

    private void setListeners() {
        // Each handler reads the listener and cartItem fields when tapped, not when wired, so they
        // always report the most recently bound item.
        plusView.setOnClickListener(v -> listener.ifPresent(value -> value.onPlusClick(cartItem)));
        minusView.setOnClickListener(v -> listener.ifPresent(value -> value.onMinusClick(cartItem)));
        modifierTextView.setOnClickListener(v -> listener.ifPresent(value -> value.onClickShowingModifiers(cartItem)));
    }

    /**
     * Needs onFinishInflate to have run and a non-null cartItem with food and parameter. Can be
     * called again to rebind a recycled row.
     */
    public void populate(CartItem cartItem, Listener listener) {
        this.cartItem = cartItem;
        this.listener = Optional.ofNullable(listener);
        nameTextView.setText(cartItem.getFood().getName());
        countTextView.setText(String.valueOf(cartItem.getParameter().getCount()));
        updateCostField();
        updateModifierField();
    }

    private void updateCostField() {
        FoodParameter foodParameter = cartItem.getParameter();
        costTextView.setCost(foodParameter.getCost());
        // Unit cost and count go in separately; CostTextView builds the combined display from
        // them.
        costEqTextView.setFullCost(foodParameter.getCost(), foodParameter.getCount());
    }

    private void updateModifierField() {
        FoodParameter foodParameter = cartItem.getParameter();
        int modifiersCount = modifiersManager.getModifiersCount(foodParameter);
        // A zero count hides the line with GONE so the row takes no space for it.
        if (modifiersCount > 0) {
            modifierTextView.setVisibility(VISIBLE);
            double costModifiers = sumManager.getModifierCost(foodParameter);
            String modifierText;
            // A modifier total of zero (or below) shows the free text instead of a price.
            if (costModifiers > 0) {
                modifierText = CostFormatUtility.getInstance(getContext()).getFormattingString(costModifiers);
            } else {
                modifierText = getContext().getString(R.string.general_free);
            }
            // The plural form is picked by modifiersCount, and the format gets the count then the
            // price or free text. For example, two modifiers costing 1.5 use the quantity-2 form
            // with arguments 2 and the formatted 1.5.
            modifierText = getContext().getResources().getQuantityString(R.plurals.modifiers_count, modifiersCount, modifiersCount, modifierText);
            modifierTextView.setText(modifierText);
        } else {
            modifierTextView.setVisibility(GONE);
        }
    }

    public interface Listener {

        void onPlusClick(CartItem cartItem);

        void onMinusClick(CartItem cartItem);

        void onClickShowingModifiers(CartItem cartItem);
    }
}
