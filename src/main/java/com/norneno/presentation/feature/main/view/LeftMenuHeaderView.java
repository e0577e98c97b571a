/*
 * Drawer header row with a single text view that shows the name of the LeftMenuItem it is bound
 * to.
 */
package com.norneno.presentation.feature.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.leftmenu.LeftMenuItem;

/**
 * First drawer row. Its item carries the chosen district's name as its title.
 */
public class LeftMenuHeaderView extends LinearLayout {

    /**
     * Stays null until onFinishInflate runs, so populate only works on a view inflated from XML.
     */
    private TextView nameTextView;

    public LeftMenuHeaderView(Context context) {
        super(context);
    }

    public LeftMenuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftMenuHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeftMenuHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView) findViewById(R.id.left_menu_header_name);
    }

    /**
     * Only the name is read from the item; any icon the item carries is ignored by this row.
     */
    public void populate(LeftMenuItem item) {
        nameTextView.setText(item.getName());
    }
}
