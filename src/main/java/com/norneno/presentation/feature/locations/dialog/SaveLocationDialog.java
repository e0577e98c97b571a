/*
 * Builds an alert dialog once, in the constructor, with a fixed title, a fixed message and one
 * positive button, and shows it when show is called. The button handler reads the listener field
 * only when clicked, so setListener may be called after construction. A null listener makes the
 * click do nothing.
 */
package com.norneno.presentation.feature.locations.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.annimon.stream.Optional;
import com.norneno.R;

public class SaveLocationDialog {

    private Dialog dialog;
    private Optional<Listener> listener = Optional.empty();

    public SaveLocationDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.locations_saved_location);
        builder.setPositiveButton(R.string.general_next, (dialogInterface, i) -> listener.ifPresent(Listener::onPositiveClick));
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
