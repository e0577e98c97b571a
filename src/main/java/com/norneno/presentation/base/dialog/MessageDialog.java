/*
 * Alert dialog that shows a message with a single OK button. By default neither Back nor an
 * outside touch closes it, so OK is the only way out unless setCancelable(true) is called. An
 * optional listener is told when OK closes the dialog.
 */
package com.norneno.presentation.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.annimon.stream.Optional;
import com.norneno.R;

public class MessageDialog extends AbsDialog {

    /**
     * An empty Optional means there is no callback, and setListener(null) clears any earlier one.
     */
    private Optional<Listener> listenerOptional = Optional.empty();

    public MessageDialog(final Context context, final String message) {
        super(context, message);
    }

    public MessageDialog(final Context context, final int messageResId) {
        this(context, context.getString(messageResId));
    }

    @Override
    protected void initButtons(final AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.general_ok, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // Runs only after OK is pressed, so closing through Back or an outside touch, once
            // allowed, does not notify the listener.
            listenerOptional.ifPresent(listener -> listener.onClose(context));
        });
    }

    @Override
    protected void initDialog(final Dialog dialog) {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Overrides the non-cancelable default from initDialog and always changes Back and
     * outside-touch handling together.
     */
    public void setCancelable(final boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
    }

    public void setListener(final Listener listener) {
        listenerOptional = Optional.ofNullable(listener);
    }

    public interface Listener {

        void onClose(final Context context);
    }
}
