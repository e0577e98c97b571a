/*
 * Dialog asking the user to update the app. Its one refresh button opens the app's Play Store page
 * through a view intent built from the package name. When isForce is set, show() makes the dialog
 * impossible to close with Back or an outside touch, which leaves the button as the only way out.
 */
package com.norneno.presentation.base.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.norneno.R;
import com.norneno.domain.managers.CrashlyticsManager;

public class UpdateAppDialog extends AbsDialog {
    /**
     * The package name is appended, so a package p becomes BASE_URL + p.
     */
    private static final String BASE_URL = "https://play.google.com/store/apps/details?id=";

    private boolean isForce;

    public UpdateAppDialog(final Context context, final int messageResId,
                           final boolean isForce) {
        this(context, context.getString(messageResId), isForce);
    }

    public UpdateAppDialog(final Context context, final String message,
                           final boolean isForce) {
        super(context, message);
        this.isForce = isForce;
    }

    @Override
    public void show() {
        // Applied on every show() and before super.show(), so the dialog is displayed with the
        // current isForce setting.
        dialog.setCancelable(!isForce);
        dialog.setCanceledOnTouchOutside(!isForce);
        super.show();
    }

    @Override
    protected void initButtons(final AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.general_refresh, (dialogInterface, i) -> {
            // The dialog closes on press even when forced.
            dialogInterface.dismiss();
            // An empty package name skips opening the store, because the URL would have no app id.
            if (!TextUtils.isEmpty(context.getPackageName())) {
                openGooglePlay(context);
            }
        });
    }

    private void openGooglePlay(final Context context) {
        try {
            final String url = BASE_URL + context.getPackageName();
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            CrashlyticsManager.logThrowable(e);
            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show();
        }
    }
}
