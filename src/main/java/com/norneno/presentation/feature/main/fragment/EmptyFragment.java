package com.norneno.presentation.feature.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norneno.R;
import com.norneno.presentation.base.fragment.BaseMainFragment;

/**
 * Blank page for a drawer item type that has no page of its own, so the pager positions still
 * match the drawer rows.
 */
public class EmptyFragment extends BaseMainFragment {

    public static EmptyFragment getInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public int getTitleResId() {
        return R.string.title_main_activity;
    }
}
