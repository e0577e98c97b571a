/*
 * Hides a FloatingActionButton while content scrolls down and brings it back when content scrolls
 * up, as a CoordinatorLayout behavior. Only vertical nested scrolls are accepted. Each scroll step
 * chooses hide or show from the sign of the consumed vertical distance and the button's current
 * visibility.
 */
package com.norneno.presentation.feature.menu.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.norneno.R;

@SuppressWarnings("unused")
public class FabHideOnScrollBehavior extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout uses this two-argument constructor when a behavior is named in a layout
     * attribute.
     */
    public FabHideOnScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Exact equality means a scroll that reports both axes is refused too.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The visibility checks stop the animation from restarting on every step. For example,
        // dyConsumed 12 on a visible button hides it once, and later positive steps fall through.
        // A GONE button matches neither branch.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE)
            hide(coordinatorLayout.getContext(), child);
        else if (dyConsumed < 0 && child.getVisibility() == View.INVISIBLE)
            show(coordinatorLayout.getContext(), child);
    }

    private void show(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_show_fab));
        view.setVisibility(View.VISIBLE);
    }

    private void hide(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_hide_fab));
        // INVISIBLE keeps the button's space in the layout, and the show branch only looks for
        // this state.
        view.setVisibility(View.INVISIBLE);
    }
}
