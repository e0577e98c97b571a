/*
 * Builds the side menu entries once, in the constructor, each with a string title and a drawable,
 * in a fixed order that getItems returns. Menu, sales, notifications, order history and basket are
 * always added. Reviews is added only when feedback is supported, and about only when its text is
 * non-empty.
 */
package com.norneno.domain.managers;

import android.content.Context;
import android.text.TextUtils;

import com.norneno.R;
import com.norneno.data.dto.leftmenu.LeftMenuItem;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.dto.settings.InfoSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Фабрика для создания левого меню
 */

public class LeftMenuManager {

    private List<LeftMenuItem> items = new ArrayList<>();

    public LeftMenuManager(Context context, InfoSettings infoSettings) {

        String itemTxt = context.getString(R.string.title_menu);
        LeftMenuItem itemMenu = new LeftMenuItem(TYPE_ITEM.MENU, itemTxt, R.drawable.side_menu);
        items.add(itemMenu);

        itemTxt = context.getString(R.string.title_sales);
        LeftMenuItem itemSales = new LeftMenuItem(TYPE_ITEM.SALE, itemTxt, R.drawable.side_sale);
        items.add(itemSales);

        // When present, reviews sits between sales and notifications, so every later entry's
        // position shifts by one.
        if(infoSettings.isSupportFeedback()){
            itemTxt = context.getString(R.string.title_reviews);
            LeftMenuItem itemReviews = new LeftMenuItem(TYPE_ITEM.REVIEWS, itemTxt, R.drawable.side_feedback);
            items.add(itemReviews);
        }

        itemTxt = context.getString(R.string.title_notifications);
        LeftMenuItem itemNotification = new LeftMenuItem(TYPE_ITEM.NOTIFICATION, itemTxt, R.drawable.side_notification);
        items.add(itemNotification);

        itemTxt = context.getString(R.string.title_order_history);
        LeftMenuItem itemHistory = new LeftMenuItem(TYPE_ITEM.ORDER_HISTORY, itemTxt, R.drawable.side_history);
        items.add(itemHistory);

        itemTxt = context.getString(R.string.title_basket);
        LeftMenuItem itemBasket = new LeftMenuItem(TYPE_ITEM.BASKET, itemTxt, R.drawable.side_cart_vec);
        items.add(itemBasket);

        // TextUtils.isEmpty treats null and an empty string alike, so a missing about text also
        // hides the entry.
        if (!TextUtils.isEmpty(infoSettings.getAbout())) {
            itemTxt = context.getString(R.string.title_about);
            LeftMenuItem itemAbout = new LeftMenuItem(TYPE_ITEM.ABOUT, itemTxt, R.drawable.side_about);
            items.add(itemAbout);
        }
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this manager's items.
     */
    public List<LeftMenuItem> getItems() {
        return items;
    }
}
