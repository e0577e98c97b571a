/*
 * Publishes the launcher shortcuts for the menu, sales and order history, and removes them again,
 * on API 25 (N_MR1) and above; on older versions both public methods do nothing. Each shortcut
 * opens LocationActivity with the item type's name and a shortcut flag as extras, and its icon is
 * a drawable tinted with the primary color. A shortcut id is "id" plus the enum constant name,
 * built the same way when creating and when removing, so remove finds exactly the shortcuts that
 * create published.
 */
package com.norneno.presentation.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.norneno.R;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.presentation.feature.locations.activity.LocationActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ShortcutUtils {

    private static final String PREFIX_ID = "id";

    private ShortcutUtils() {
        //do nothing
    }

    public static void create(Context context) {
        // ShortcutManager and ShortcutInfo exist only from API 25, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            createInternal(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void createInternal(Context context) {
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        final ShortcutInfo shortcutMenu=createShortCut(
                context,
                R.string.title_menu,
                R.drawable.side_menu,
                TYPE_ITEM.MENU
        );
        shortcuts.add(shortcutMenu);
        final ShortcutInfo shortcutSale=createShortCut(
                context,
                R.string.title_sales,
                R.drawable.side_sale,
                TYPE_ITEM.SALE
        );
        shortcuts.add(shortcutSale);
        final ShortcutInfo shortcutHistory=createShortCut(
                context,
                R.string.title_order_history,
                R.drawable.side_history,
                TYPE_ITEM.ORDER_HISTORY
        );
        shortcuts.add(shortcutHistory);
        final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // setDynamicShortcuts replaces the whole dynamic list, so calling create again does not
        // add duplicates.
        shortcutManager.setDynamicShortcuts(shortcuts);
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo createShortCut(Context context, final int titleResId, final int drawableResId, final TYPE_ITEM typeItem) {
        // Builds the id from the enum name, e.g. SALE gives "idSALE", which must match
        // getShortCutIds.
        return new ShortcutInfo
                .Builder(context, PREFIX_ID + typeItem.name())
                .setShortLabel(context.getString(titleResId))
                .setIntent(
                        getIntent(context, typeItem)
                )
                .setIcon(
                        getIcon(
                                context,
                                drawableResId
                        )
                )
                .build();
    }

    private static Intent getIntent(Context context, TYPE_ITEM typeItem) {
        final Intent intent = new Intent(context, LocationActivity.class);
        // The shortcut builder rejects an intent that has no action, so one is always set here.
        intent.setAction(Intent.ACTION_MAIN);
        // Passes the enum's name as a string instead of the enum value itself.
        intent.putExtra(LocationActivity.EXTRA_TYPE_ITEM, typeItem.name());
        intent.putExtra(LocationActivity.EXTRA_IS_SHORT_CUT, true);
        return intent;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static Icon getIcon(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // Tinted before it is drawn into a bitmap, because the resulting Icon holds only the
        // pixels.
        drawable.setTint(ContextCompat.getColor(context, R.color.color_primary));
        final Bitmap bitmap = ImageUtils.createBitmapFromDrawable(drawable);
        return Icon.createWithBitmap(
                bitmap
        );
    }

    public static void remove(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            removeInternal(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void removeInternal(Context context) {
        final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // Removing the dynamic shortcuts takes them off the launcher list, while disabling the
        // same ids also blocks any copies the user has pinned.
        shortcutManager.removeAllDynamicShortcuts();
        final List<String> ids = getShortCutIds();
        shortcutManager.disableShortcuts(ids);
    }

    /**
     * These ids must be built the same way as in createShortCut, or the disable call would miss
     * the pinned shortcuts.
     */
    private static List<String> getShortCutIds() {
        final List<String> ids = new LinkedList<>();
        ids.add(PREFIX_ID + TYPE_ITEM.MENU.name());
        ids.add(PREFIX_ID + TYPE_ITEM.SALE.name());
        ids.add(PREFIX_ID + TYPE_ITEM.ORDER_HISTORY.name());
        return ids;
    }
}
