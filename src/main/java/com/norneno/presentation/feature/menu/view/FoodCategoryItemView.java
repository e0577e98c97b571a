package com.norneno.presentation.feature.menu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.foods.CategoryFood;

/**
 * Menu row for one category: its name and an arrow that points down while the category is
 * collapsed and up while it is expanded.
 */
public class FoodCategoryItemView extends LinearLayout {

    private static final float ROTATION_COLLAPSED = 0f;
    private static final float ROTATION_EXPANDED = 180f;
    private static final long ARROW_ANIMATION_DURATION = 200L;

    private TextView nameTextView;
    private View arrowView;

    public FoodCategoryItemView(Context context) {
        super(context);
    }

    public FoodCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FoodCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView) findViewById(R.id.food_category_name);
        arrowView = findViewById(R.id.food_category_arrow);
    }

    public void populate(CategoryFood categoryFood) {
        nameTextView.setText(categoryFood.getName());
    }

    /**
     * Turns the arrow at once, for a row that is bound again.
     */
    public void setRotationArrow(boolean expanded) {
        arrowView.animate().cancel();
        arrowView.setRotation(expanded ? ROTATION_EXPANDED : ROTATION_COLLAPSED);
    }

    /**
     * Turns the arrow with an animation, for a tap by the user, from the state before the toggle
     * (the one the expandable adapter hands on) to the other one.
     */
    public void startAnimationArrow(boolean wasExpanded) {
        arrowView.setRotation(wasExpanded ? ROTATION_EXPANDED : ROTATION_COLLAPSED);
        arrowView.animate()
                .rotation(wasExpanded ? ROTATION_COLLAPSED : ROTATION_EXPANDED)
                .setDuration(ARROW_ANIMATION_DURATION)
                .start();
    }
}
