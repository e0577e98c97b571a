/*
 * Shows the districts of the City passed in the arguments and narrows them by the search text as
 * it is typed. onViewCreated loads the list and builds the adapter over curDistricts. The search
 * view's text changes go to sort, which refills that same list in place and tells the adapter.
 * allDistricts keeps the full set as the base for each new filter.
 */
package com.norneno.presentation.feature.locations.fragment;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.annimon.stream.Stream;
import com.norneno.R;
import com.norneno.analytics.eventprovider.LocationsEvents;
import com.norneno.data.dto.locations.City;
import com.norneno.data.dto.locations.District;
import com.norneno.presentation.base.fragment.BaseLocationFragment;
import com.norneno.presentation.feature.locations.adapter.DistrictsAdapter;

import java.util.ArrayList;
import java.util.List;

public class DistrictsFragment extends BaseLocationFragment {

    private static final String EXTRA_CITY = "EXTRA_CITY";
    /**
     * Handed to the adapter when the view is created, so setListener must run before that for
     * selections to reach it.
     */
    private Listener listener;
    private List<District> allDistricts = new ArrayList<>();
    /**
     * The adapter holds this exact list, so it is cleared and refilled rather than replaced.
     */
    private List<District> curDistricts = new ArrayList<>();
    private DistrictsAdapter adapter;
    private MenuItem searchItem;

    public static DistrictsFragment getInstance(City city) {
        DistrictsFragment fragment = new DistrictsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CITY, city);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final City city = (City) getArguments().getSerializable(EXTRA_CITY);
        // With no city there is nothing to list, so the screen is left at once.
        if (city == null) {
            getActivity().onBackPressed();
        } else {
            allDistricts = city.getDistricts();
            curDistricts.clear();
            curDistricts.addAll(allDistricts);
            adapter = new DistrictsAdapter(curDistricts, listener);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Drops any items already in the menu so that only the search item inflated here remains.
        menu.clear();
        inflater.inflate(R.menu.search_locations, menu);
        searchItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationsEvents.clickInSearchViewDistrict(getActivity());
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting needs nothing extra because the list is already filtered on every
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                sort(newText);
                return true;
            }
        });
    }

    /**
     * Case-insensitive substring match on the name: "ka" keeps "Kaloti" and "Marka" but not
     * "Bolo". An empty or null text restores the whole list.
     */
    private void sort(String searchValue) {
        curDistricts.clear();
        if (TextUtils.isEmpty(searchValue)) {
            curDistricts.addAll(allDistricts);
        } else {
            curDistricts.addAll(Stream.of(allDistricts).filter(item -> item.getName()
                    .toLowerCase().contains(searchValue.toLowerCase())).toList());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_choose_district;
    }

    @Override
    public MenuItem getSearchView() {
        // Null until onCreateOptionsMenu has run.
        return searchItem;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSelectedDistrict(District district);
    }
}
