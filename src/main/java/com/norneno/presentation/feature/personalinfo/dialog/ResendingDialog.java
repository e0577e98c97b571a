/*
 * Wraps an alert dialog that asks the user to retry sending an order. The dialog is built once in
 * the constructor. Its positive button dismisses it and then calls the listener if one was set,
 * while the negative button only closes it.
 */
package com.norneno.presentation.feature.personalinfo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.annimon.stream.Optional;
import com.norneno.R;

public class ResendingDialog {

    private Dialog dialog;
    /**
     * Starts empty, so pressing repeat before setListener just dismisses the dialog.
     */
    private Optional<Listener> listenerOptional = Optional.empty();

    public ResendingDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.personal_info_order_resend);
        // The lambda reads listenerOptional when the button is pressed, not when it is built. A
        // listener set after construction therefore still receives the click.
        builder.setPositiveButton(R.string.general_repeat, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            listenerOptional.ifPresent(Listener::resend);
        });
        builder.setNegativeButton(R.string.general_cancel, null);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void setListener(ResendingDialog.Listener listener) {
        // A later call replaces the previous listener.
        this.listenerOptional = Optional.of(listener);
    }

    public interface Listener {
        void resend();
    }
}
