/*
 * Builds an alert explaining that the order is below the minimum sum and by how much, with buttons
 * to go to the menu or close. The message is computed once in the constructor from the basket,
 * pickup mode and SumManager; button clicks go to the optional listener read at click time, so it
 * can be set after construction.
 */
package com.norneno.presentation.feature.basket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.CartItem;
import com.norneno.domain.Basket;
import com.norneno.domain.managers.SumManager;
import com.norneno.domain.utility.CostFormatUtility;

public class MinSumDialog {

    private SumManager sumManager = new SumManager();

    private Optional<Listener> listener = Optional.empty();

    private Dialog dialog;

    public MinSumDialog(Context context, Basket basket, boolean isPickupModeActive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getMessage(context, basket, isPickupModeActive));
        builder.setPositiveButton(R.string.basket_go_to_menu, (dialogInterface, i) -> listener.ifPresent(Listener::onGoMenu));
        builder.setNegativeButton(R.string.general_close, (dialogInterface, i) -> listener.ifPresent(Listener::onCloseDialog));

        dialog = builder.create();
    }

    /**
     * Collects names of items whose isInPrice() is false into a comma list, then chooses the plain
     * or name-listing message. For example, with a minimum of 500 and a discounted price of 320,
     * the shortfall shown is 180.
     */
    private String getMessage(Context context, Basket basket, boolean isPickupModeActive) {
        String foodNames = "";
        for (CartItem cartItem : basket.getItems()) {
            if (!cartItem.isInPrice()) {
                foodNames += cartItem.getFood().getName().concat(", ");
            }
        }

        double minSum = sumManager.getMinSum(context, isPickupModeActive);

        // Shortfall is the minimum minus the discounted basket price for the chosen mode,
        // formatted as a cost string.
        double diffSum = minSum - sumManager.getClearPriceFoodWithDiscount(context, basket, isPickupModeActive);
        String diffSumStr = CostFormatUtility.getInstance(context).getFormattingString(diffSum);

        String message;
        if (TextUtils.isEmpty(foodNames)) {
            message = String.format(context.getString(R.string.basket_min_sum_error), diffSumStr);
        }
        else {
            // Strips the trailing ", ": "Soup, Tea, " becomes "Soup, Tea".
            foodNames = foodNames.substring(0, foodNames.length() - 2);
            message = String.format(context.getString(R.string.basket_min_sum_error_in_price), foodNames, diffSumStr);
        }
        return message;
    }

    public void show() {
        dialog.show();
    }

    public void setListener(Listener listener) {
        this.listener = Optional.ofNullable(listener);
    }

    public interface Listener {
        void onGoMenu();

        void onCloseDialog();
    }
}
