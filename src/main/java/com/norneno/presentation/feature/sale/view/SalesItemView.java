/*
 * Shows one sale as a list item that switches between its title and its description. populate
 * stores the Sale and uses its detail flag to pick which of the two text views is visible. A click
 * on the bottom area or on the description flips that flag, animates between the two views and
 * logs a sale click. onFinishInflate must run before populate, because it looks up the child views
 * and attaches the listeners, and populate must run before any click, because both listeners write
 * to the stored sale.
 */
package com.norneno.presentation.feature.sale.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.analytics.eventprovider.SalesEvents;
import com.norneno.data.dto.Sale;
import com.norneno.presentation.animation.ScaleAndFadeAnimation;
import com.norneno.presentation.base.view.WebImageView;

public class SalesItemView extends LinearLayout {

    /**
     * Set by populate and changed by the click listeners, so a later populate with the same Sale
     * shows the same text view again.
     */
    private Sale sale;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private WebImageView imageView;
    private View bottomView;

    /**
     * One instance is shared by both click listeners.
     */
    private ScaleAndFadeAnimation scaleAndFadeAnimation = new ScaleAndFadeAnimation();

    public SalesItemView(Context context) {
        super(context);
    }

    public SalesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SalesItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SalesItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout; the listeners set up right after use these
        // fields.
        this.nameTextView = (TextView) findViewById(R.id.sales_item_name);
        this.descriptionTextView = (TextView) findViewById(R.id.sales_item_description);
        this.imageView = (WebImageView) findViewById(R.id.sales_item_image);
        this.bottomView = findViewById(R.id.sales_item_bottom);
        setListeners();
    }

    private void setListeners() {

        // Switches to the detail state: the description view is passed first here, and the
        // description listener below passes the two views in the reverse order.
        this.bottomView.setOnClickListener(v -> {
            sale.setShowDetail(true);
            scaleAndFadeAnimation.run(descriptionTextView, nameTextView);
            SalesEvents.clickSale(getContext());
        });

        // Clicking the shown description goes back to the title state.
        this.descriptionTextView.setOnClickListener(v -> {
            sale.setShowDetail(false);
            scaleAndFadeAnimation.run(nameTextView, descriptionTextView);
            SalesEvents.clickSale(getContext());
        });
    }

    public void populate(Sale sale) {
        this.sale = sale;
        this.nameTextView.setText(sale.getTitle());
        this.descriptionTextView.setText(sale.getDescription());
        this.imageView.setImageUrl(sale.getImageUrl(), ImageView.ScaleType.CENTER_CROP, false);
        // The two visibilities are opposite, so exactly one text view shows: detail on shows the
        // description, detail off shows the title.
        this.nameTextView.setVisibility(sale.isShowDetail() ? View.GONE : View.VISIBLE);
        this.descriptionTextView.setVisibility(sale.isShowDetail() ? View.VISIBLE : View.GONE);
    }
}
