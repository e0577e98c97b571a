package com.norneno.uikit.endlesslist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norneno.presentation.base.view.LoadingItemView;

/**
 * Holder of the loading row that {@link EndlessAdapterWrapper} puts after the items while more
 * can be loaded: a progress indicator, or an error that retries on a tap.
 */
public class LoadingStatusHolder extends RecyclerView.ViewHolder {

    private final LoadingItemView loadingItemView;

    public LoadingStatusHolder(final LoadingItemView loadingItemView) {
        super(loadingItemView);
        this.loadingItemView = loadingItemView;
    }

    void showLoading() {
        loadingItemView.setOnClickListener(null);
        loadingItemView.setClickable(false);
        loadingItemView.showLoading();
    }

    void showError(final String message, final View.OnClickListener retryListener) {
        loadingItemView.showError(message);
        loadingItemView.setOnClickListener(retryListener);
    }
}
