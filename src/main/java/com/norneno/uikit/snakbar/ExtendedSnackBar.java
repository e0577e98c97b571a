package com.norneno.uikit.snakbar;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * A snackbar made for an activity (shown over its content) or for a view (shown in that view's
 * nearest coordinator layout or window content). Show it with SnackBarManagers.
 */
public class ExtendedSnackBar {

    private final Snackbar snackbar;

    /**
     * @param duration Snackbar.LENGTH_SHORT (-1), LENGTH_LONG (0) or LENGTH_INDEFINITE (-2)
     */
    public ExtendedSnackBar(final Activity activity, @StringRes final int messageResId, final int duration) {
        this(activity, activity.getString(messageResId), duration);
    }

    public ExtendedSnackBar(final Activity activity, final String message, final int duration) {
        this(activity.findViewById(android.R.id.content), message, duration);
    }

    public ExtendedSnackBar(final View view, final String message, final int duration) {
        snackbar = Snackbar.make(view, message, duration);
    }

    /**
     * Adds an action button; a tap on it also dismisses the snackbar.
     */
    public void setAction(@StringRes final int textResId, final View.OnClickListener listener) {
        snackbar.setAction(textResId, listener);
    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public Snackbar getSnackBar() {
        return snackbar;
    }
}
