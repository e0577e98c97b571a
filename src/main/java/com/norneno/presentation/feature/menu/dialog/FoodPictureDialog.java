/*
 * Shows a picture from a URL in a borderless, transparent dialog. The dialog closes when the
 * picture is tapped or back is pressed, but not when the user touches outside it.
 */
package com.norneno.presentation.feature.menu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;

import com.norneno.R;
import com.norneno.presentation.base.view.WebImageView;

public class FoodPictureDialog {

    private Dialog dialog;

    public FoodPictureDialog(Context context, @NonNull String url) {
        dialog = new Dialog(context, R.style.TransparentDialog);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_food_pic_large);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        // This view exists only after setContentView has run, so the lookup must follow it.
        WebImageView imageView = (WebImageView) dialog.findViewById(R.id.dialog_food_pic_image_view);
        imageView.setImageUrl(url, true);
        imageView.setOnClickListener(view -> dialog.dismiss());
    }

    public void show() {
        dialog.show();
    }
}
