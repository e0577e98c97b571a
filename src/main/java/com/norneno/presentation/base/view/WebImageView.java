/*
 * Shows a remote image loaded through Universal Image Loader, with an optional tinted spinner
 * while the load runs. A setImageUrl call resets the view to the launcher-icon placeholder,
 * remembers the URL and starts a display task that reports back through this class's own listener
 * callbacks. The stored imageUrl and scaleType link the request to its callbacks: a completion
 * only clears the indicator when it matches the latest URL, and the requested scale type is
 * applied once a bitmap arrives.
 */
package com.norneno.presentation.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norneno.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WebImageView extends FrameLayout implements ImageLoadingListener {
    private ImageView imageView;
    private FrameLayout waitIndicator;
    /**
     * Scale type applied on successful load; the placeholder and failure states use CENTER
     * instead, and the two-argument setImageUrl reuses whatever was last stored here.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    /**
     * URL of the current request, or null after freeImage; compared against incoming URLs and
     * completed loads.
     */
    private String imageUrl;

    public WebImageView(Context context) {
        super(context);
        init();
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The indicator is added before imageView, so FrameLayout draws the image above it; the
        // image's background therefore decides whether the spinner is visible.
        waitIndicator = new FrameLayout(getContext());
        waitIndicator.setVisibility(View.GONE);
        this.addView(waitIndicator);

        // Progress bar
        ProgressBar bar = new ProgressBar(getContext());
        LayoutParams barParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        bar.setLayoutParams(barParams);
        waitIndicator.addView(bar);

        int colorPrimary = ResourcesCompat.getColor(getContext().getResources(), R.color.color_primary, null);
        // MULTIPLY tints the default spinner drawable with the app's primary color.
        bar.getIndeterminateDrawable().setColorFilter(colorPrimary, PorterDuff.Mode.MULTIPLY);
        // Image container
        imageView = new ImageView(getContext());
        imageView.setScaleType(scaleType);
        this.addView(imageView);

        // Leaves the view in its idle state: spinner gone, image visible.
        hideIndicator();
    }

    private void showIndicator() {
        waitIndicator.setVisibility(View.VISIBLE);
    }

    private void hideIndicator() {
        imageView.setBackgroundColor(Color.TRANSPARENT);
        waitIndicator.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any pending load (and hides its indicator), shows the launcher icon centered, and
     * clears imageUrl so the next non-empty URL always starts a new load.
     */
    private void freeImage() {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        waitIndicator.setVisibility(View.GONE);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.ic_launcher);
        imageUrl = null;
    }

    public void setImageUrl(String imageUrl, ImageView.ScaleType scaleType, boolean isShowProgressBar) {
        this.scaleType = scaleType;
        setImageUrl(imageUrl, isShowProgressBar);
    }

    public void setImageUrl(String imageUrl, boolean isShowProgressBar) {
        // A null or empty URL only resets to the placeholder, with no load started.
        if (TextUtils.isEmpty(imageUrl)) {
            freeImage();
        } else if (!imageUrl.equals(this.imageUrl)) {
            freeImage();

            // With the spinner, the image background must let the indicator beneath show through;
            // without it a grey background marks the pending slot.
            if (isShowProgressBar) {
                showIndicator();
                imageView.setBackgroundResource(R.color.transparent);
            }
            else {
                imageView.setBackgroundResource(R.color.super_light_grey);
            }

            this.imageUrl = imageUrl;
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            ImageLoader.getInstance().displayImage(this.imageUrl, imageView, this);
        }
    }

    public void setDefaultImageResource(int imageResourceId) {
        imageView.setImageResource(imageResourceId);
    }

    // UIL Listener
    @Override
    public void onLoadingCancelled(String imageUrl, View view) {}

    @Override
    public void onLoadingStarted(String imageUrl, View view) {}

    @Override
    public void onLoadingComplete(String imageUrl, View view, final Bitmap bitmap) {
        // Switches from the placeholder's CENTER to the requested scale type before checking the
        // URL.
        imageView.setScaleType(scaleType);

        // A load finishing for an older URL leaves the spinner of the newer request running; e.g.
        // after setting "a" then "b", completing "a" does not hide the indicator.
        if (imageUrl.equalsIgnoreCase(this.imageUrl)) {
            hideIndicator();
        }
    }

    @Override
    public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        hideIndicator();
    }

}
