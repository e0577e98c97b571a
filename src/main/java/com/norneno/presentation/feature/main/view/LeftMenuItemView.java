package com.norneno.presentation.feature.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.leftmenu.LeftMenuItem;

/**
 * Drawer row: the item's icon and title. The adapter marks the current page's row as activated;
 * the activated state reaches the children too, so the layout can style it.
 */
public class LeftMenuItemView extends LinearLayout {

    private ImageView iconImageView;
    private TextView nameTextView;

    public LeftMenuItemView(Context context) {
        super(context);
    }

    public LeftMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeftMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconImageView = (ImageView) findViewById(R.id.left_menu_item_icon);
        nameTextView = (TextView) findViewById(R.id.left_menu_item_name);
    }

    public void populate(LeftMenuItem item) {
        nameTextView.setText(item.getName());
        iconImageView.setImageResource(item.getIconResId());
    }
}
