/*
 * Asks the user to confirm clearing the basket with a yes/no alert built once in the constructor.
 * Each button forwards to the optional listener; because the click lambdas read the listener field
 * at click time, setListener may be called before or after construction, and with no listener
 * clicks only dismiss the dialog.
 */
package com.norneno.presentation.feature.basket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.annimon.stream.Optional;
import com.norneno.R;

public class ConfirmClearBasket {
    private Dialog dialog;

    private Optional<Listener> listener = Optional.empty();

    public ConfirmClearBasket(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.basket_clean_confirm);
        builder.setPositiveButton(R.string.general_yes, (dialogInterface, i) -> listener.ifPresent(Listener::onPositiveClick));
        builder.setNegativeButton(R.string.general_no, (dialogInterface, i) -> listener.ifPresent(Listener::onNegativeClick));

        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void setListener(Listener listener) {
        this.listener = Optional.ofNullable(listener);
    }

    public interface Listener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
