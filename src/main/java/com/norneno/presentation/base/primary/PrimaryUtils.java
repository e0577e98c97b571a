package com.norneno.presentation.base.primary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;

import com.norneno.R;

/**
 * Colours for views drawn on the primary colour (toolbars, floating buttons): the primary colour
 * as background, and the text-on-primary colour for their titles and icons.
 */
public final class PrimaryUtils {

    private PrimaryUtils() {
    }

    /**
     * The drawable in the text-on-primary colour, for a button on the primary colour.
     */
    public static Drawable getTextPrimaryButton(final Context context, @DrawableRes final int drawableResId) {
        final Drawable drawable = AppCompatResources.getDrawable(context, drawableResId);
        return tint(drawable, getTextOnPrimaryColor(context));
    }

    /**
     * Gives the toolbar the primary background, the text-on-primary title and an Up (back) icon in
     * that colour; the caller sets what the icon does.
     */
    public static void makePrimaryToolBar(final Toolbar toolbar) {
        final Context context = toolbar.getContext();
        final int textColor = getTextOnPrimaryColor(context);

        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.color_primary));
        toolbar.setTitleTextColor(textColor);
        toolbar.setSubtitleTextColor(textColor);

        final Drawable navigationIcon = toolbar.getNavigationIcon();
        toolbar.setNavigationIcon(navigationIcon != null ? tint(navigationIcon, textColor)
                : getTextPrimaryButton(context, R.drawable.abc_ic_ab_back_material));
    }

    @ColorInt
    private static int getTextOnPrimaryColor(final Context context) {
        return ContextCompat.getColor(context, R.color.ui_base_text_on_primary);
    }

    private static Drawable tint(final Drawable drawable, @ColorInt final int color) {
        // Mutated, so other users of the same drawable keep their colour.
        final Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
