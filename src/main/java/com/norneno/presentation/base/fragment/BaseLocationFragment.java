package com.norneno.presentation.base.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A step of the location choice (country, city, district): a list with a search item in the
 * options menu. The steps are added on top of each other in one container, so each one covers
 * the steps below it, and the one on top gives the activity its title.
 */
public abstract class BaseLocationFragment extends BaseFragment {

    protected RecyclerView recyclerView;

    private final FragmentManager.OnBackStackChangedListener backStackListener = this::showTitleIfOnTop;

    /**
     * Title of the activity while this step is on top.
     */
    @StringRes
    protected abstract int getTitleResId();

    /**
     * The search item of the options menu, or null before the menu exists.
     */
    public abstract MenuItem getSearchView();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Opaque and touchable, so the steps below neither show nor take taps through this one.
        final TypedValue background = new TypedValue();
        inflater.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        recyclerView.setBackgroundColor(background.data);
        recyclerView.setClickable(true);
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(getTitleResId());
        // A step below the top one is not restarted when the top one is popped, so it takes the
        // title back when the back stack changes.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onStop() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onStop();
    }

    private void showTitleIfOnTop() {
        // findFragmentById gives the fragment added last to the container.
        if (getActivity() != null && getFragmentManager().findFragmentById(getId()) == this) {
            getActivity().setTitle(getTitleResId());
        }
    }
}
