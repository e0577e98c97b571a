package com.norneno.presentation.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.norneno.R;

/**
 * An alert with the app name as title and a message; subclasses give the buttons and may adjust
 * the built dialog. The dialog is built in the constructor, so it can be adjusted before show().
 */
public abstract class AbsDialog {

    protected final Context context;
    protected final Dialog dialog;

    public AbsDialog(final Context context, final String message) {
        this.context = context;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        initButtons(builder);

        dialog = builder.create();
        initDialog(dialog);
    }

    /**
     * Called from the constructor, before the subclass's own fields are set.
     */
    protected abstract void initButtons(final AlertDialog.Builder builder);

    /**
     * Called from the constructor once the dialog is built. Does nothing by default.
     */
    protected void initDialog(final Dialog dialog) {
    }

    public void show() {
        dialog.show();
    }
}
