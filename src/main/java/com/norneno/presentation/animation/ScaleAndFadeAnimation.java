package com.norneno.presentation.animation;

import android.view.View;

/**
 * Swaps two views in place: the shown one shrinks and fades out, then the other one grows and
 * fades in.
 */
public class ScaleAndFadeAnimation {

    private static final long HALF_DURATION_MS = 150;
    private static final float SMALL_SCALE = 0.8f;

    /**
     * Hides {@code hideView} and then shows {@code showView}. A swap still running on the same
     * views is cut short.
     */
    public void run(final View showView, final View hideView) {
        reset(showView);
        reset(hideView);
        showView.setVisibility(View.GONE);
        hideView.setVisibility(View.VISIBLE);

        hideView.animate()
                .alpha(0f)
                .scaleX(SMALL_SCALE)
                .scaleY(SMALL_SCALE)
                .setDuration(HALF_DURATION_MS)
                .withEndAction(() -> {
                    hideView.setVisibility(View.GONE);
                    reset(hideView);

                    showView.setAlpha(0f);
                    showView.setScaleX(SMALL_SCALE);
                    showView.setScaleY(SMALL_SCALE);
                    showView.setVisibility(View.VISIBLE);
                    showView.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(HALF_DURATION_MS)
                            .start();
                })
                .start();
    }

    private void reset(final View view) {
        view.animate().cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
