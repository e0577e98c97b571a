/*
 * Wraps a yes/no alert that is built once in the constructor, so show can be called again on the
 * same dialog. Only the yes button reaches the listener.
 */
package com.norneno.presentation.feature.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.annimon.stream.Optional;
import com.norneno.R;

public class ConfirmExitDialog {
    private Dialog dialog;
    private Optional<Listener> listener = Optional.empty();

    public ConfirmExitDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.basket_clear_before_exit);
        builder.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at click time, so setListener may be called after
                // construction.
                listener.ifPresent(Listener::onPositiveClick);
            }
        });
        // With no listener, "no" only dismisses the dialog.
        builder.setNegativeButton(R.string.general_no, null);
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
    }
}
