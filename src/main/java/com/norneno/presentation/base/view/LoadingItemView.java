package com.norneno.presentation.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norneno.R;

/**
 * The loading row at the end of an endless list: a progress indicator while the next page loads,
 * or the error of a failed page. Its layout (list_item_loading) holds
 * {@code @id/loading_item_progress} (any view) and {@code @id/loading_item_error} (a TextView).
 */
public class LoadingItemView extends FrameLayout {

    private View progressView;
    private TextView errorTextView;

    public LoadingItemView(final Context context) {
        super(context);
    }

    public LoadingItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingItemView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                           final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = findViewById(R.id.loading_item_progress);
        errorTextView = (TextView) findViewById(R.id.loading_item_error);
    }

    public void showLoading() {
        errorTextView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    public void showError(final String message) {
        progressView.setVisibility(GONE);
        errorTextView.setText(message);
        errorTextView.setVisibility(VISIBLE);
    }
}
