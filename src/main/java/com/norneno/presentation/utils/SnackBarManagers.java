package com.norneno.presentation.utils;

import android.support.design.widget.Snackbar;
import android.widget.TextView;

import com.norneno.R;

import java.lang.ref.WeakReference;

/**
 * Shows snackbars one at a time (a new one replaces the one on screen). A message equal to the one
 * on screen is not shown again, so repeated taps that give the same notice don't make it flicker.
 */
public final class SnackBarManagers {

    private static WeakReference<Snackbar> current = new WeakReference<>(null);

    private SnackBarManagers() {
    }

    public static void show(final Snackbar snackbar) {
        final Snackbar shown = current.get();
        if (shown != null && shown.isShownOrQueued() && getText(shown).equals(getText(snackbar))) {
            return;
        }
        current = new WeakReference<>(snackbar);
        snackbar.show();
    }

    private static String getText(final Snackbar snackbar) {
        final TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        return String.valueOf(textView.getText());
    }
}
