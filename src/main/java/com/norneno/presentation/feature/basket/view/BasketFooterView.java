/*
 * Renders the totals row of the basket list. populate stores the basket and listener, shows or
 * hides the pickup toggle by the regional settings, and draws the sums. Each later toggle change
 * redraws them through updateSums and then reports the new mode to the listener. SumManager and
 * DiscountManager do the arithmetic; this view only formats their results with CostFormatUtility
 * and chooses which rows are shown.
 */
package com.norneno.presentation.feature.basket.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.domain.Basket;
import com.norneno.domain.managers.DiscountManager;
import com.norneno.domain.managers.SumManager;
import com.norneno.domain.utility.CostFormatUtility;

/**
 * Last basket row: the food sum, the discount, the delivery cost and the total, plus the pickup
 * toggle when the branch offers pickup. Pickup drops the delivery and may change the discount, so
 * the sums are recounted on every toggle. The toggle keeps its state in this view between binds.
 */
public class BasketFooterView extends LinearLayout {

    private SumManager sumManager = new SumManager();
    private DiscountManager discountManager = new DiscountManager();

    private Basket basket;
    /**
     * Stays empty until populate runs. A null listener is kept as empty, so a toggle then only
     * redraws the sums.
     */
    private Optional<Listener> listener = Optional.empty();

    private TextView foodSumTextView;
    private TextView discountTextView;
    private TextView deliveryTextView;
    private TextView totalTextView;
    private CompoundButton pickupView;

    public BasketFooterView(Context context) {
        super(context);
    }

    public BasketFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasketFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasketFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Ids are resolved once, after inflation, so calling populate before this point would hit
        // null fields. A layout missing the pickup view fails right away at the setText below.
        foodSumTextView = (TextView) findViewById(R.id.basket_footer_food_sum);
        discountTextView = (TextView) findViewById(R.id.basket_footer_discount);
        deliveryTextView = (TextView) findViewById(R.id.basket_footer_delivery);
        totalTextView = (TextView) findViewById(R.id.basket_footer_total);
        pickupView = (CompoundButton) findViewById(R.id.basket_footer_pickup);
        pickupView.setText(R.string.basket_footer_pickup);
    }

    public void populate(Basket basket, RegionalSettings regionalSettings, Listener listener) {
        this.basket = basket;
        this.listener = Optional.ofNullable(listener);

        // The old handler is dropped first, so resetting the toggle here reports nothing.
        pickupView.setOnCheckedChangeListener(null);
        // When pickup is enabled, the previous checked state is kept, so a rebind keeps the user's
        // choice.
        if (regionalSettings.getPickupSettings().isEnable()) {
            pickupView.setVisibility(VISIBLE);
        } else {
            // A hidden toggle is forced off so the sums use delivery prices. Because the handler
            // is detached, this reset is not reported to the listener.
            pickupView.setChecked(false);
            pickupView.setVisibility(GONE);
        }
        // Sums are redrawn before the listener hears of the change, so both see the same checked
        // state.
        pickupView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSums();
            this.listener.ifPresent(value -> value.onChangePickupMode(isChecked));
        });

        // The sums are drawn here as well, because attaching the handler does not fire it.
        updateSums();
    }

    private void updateSums() {
        final Context context = getContext();
        final CostFormatUtility costFormat = CostFormatUtility.getInstance(context);
        // Every row below is derived from this one checked state, which is read fresh on each
        // call.
        final boolean isPickup = pickupView.isChecked();

        final double foodSum = sumManager.getTotalPriceOnlyFood(basket);
        foodSumTextView.setText(context.getString(R.string.basket_footer_food_sum, costFormat.getFormattingString(foodSum)));

        final double discount = discountManager.getDiscount(context, basket, isPickup);
        // A zero or negative discount hides the row instead of showing a value.
        if (discount > 0) {
            discountTextView.setVisibility(VISIBLE);
            discountTextView.setText(context.getString(R.string.basket_footer_discount, costFormat.getFormattingString(discount)));
        } else {
            discountTextView.setVisibility(GONE);
        }

        // Pickup orders pay no delivery, so the row is hidden rather than shown as free.
        if (isPickup) {
            deliveryTextView.setVisibility(GONE);
        } else {
            // The delivery price is an int, while the other sums are doubles. A value of zero or
            // less shows the free text instead of a cost.
            final int deliveryPrice = sumManager.getDeliveryPrice(context, basket);
            final String deliveryText = deliveryPrice > 0
                    ? costFormat.getFormattingString(deliveryPrice)
                    : context.getString(R.string.general_free);
            deliveryTextView.setVisibility(VISIBLE);
            deliveryTextView.setText(context.getString(R.string.basket_footer_delivery, deliveryText));
        }

        // The manager computes the total for the same isPickup value; it is not summed from the
        // rows drawn above.
        final double total = sumManager.getTotalPriceWithDeliveryAndDiscount(context, basket, isPickup);
        totalTextView.setText(context.getString(R.string.basket_footer_total, costFormat.getFormattingString(total)));
    }

    /**
     * Receives the new pickup state on each user toggle after populate, but not the reset that
     * populate itself makes.
     */
    public interface Listener {
        void onChangePickupMode(boolean isPickupModeActive);
    }
}
