package com.norneno.presentation.base.fragment;

import android.support.annotation.StringRes;

/**
 * A page of the main screen's pager. The host shows the page's title while it is selected and
 * asks it to refresh whenever it is selected again.
 */
public abstract class BaseMainFragment extends BaseFragment {

    /**
     * Title the host shows while this page is selected.
     */
    @StringRes
    public abstract int getTitleResId();

    /**
     * Called when the page is selected, so it can show what other pages changed meanwhile (for
     * example the basket). It may be called before the page is attached or has a view. Does
     * nothing by default.
     */
    public void updateData() {
    }
}
