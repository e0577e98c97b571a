/*
 * Lists the countries passed to getInstance and filters them as the user types in a search menu
 * item. onViewCreated reads the full list back from the fragment arguments, builds a
 * CountriesAdapter over curCountries and reapplies the last query. Each change to the query text
 * calls sort, which rebuilds curCountries from allCountries and notifies the adapter. A listener
 * given through setListener reaches the adapter only if it is set before onViewCreated, because
 * the adapter keeps the value it received at construction.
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
import com.norneno.data.dto.locations.Country;
import com.norneno.presentation.base.fragment.BaseLocationFragment;
import com.norneno.presentation.feature.locations.adapter.CountriesAdapter;

import java.util.ArrayList;
import java.util.List;

public class CountriesFragment extends BaseLocationFragment {

    public interface Listener {

        void onSelectedCountry(Country country);

    }

    private static final String KEY_ALL_COUNTRY = "KEY_ALL_COUNTRY";

    /**
     * The most recent query, stored even while the adapter is null so onViewCreated can apply it
     * again. It stays null until the text first changes, and null shows every country.
     */
    private String searchValue;

    private CountriesAdapter adapter;

    private List<Country> allCountries = new ArrayList<>();
    /**
     * The list the adapter was built with. sort empties and refills this same object instead of
     * assigning a new one.
     */
    private List<Country> curCountries = new ArrayList<>();

    private Listener listener;
    private MenuItem searchItem;

    public static CountriesFragment getInstance(List<Country> countries) {
        CountriesFragment countryFragment = new CountriesFragment();
        Bundle args = new Bundle();
        // Wrapped in an ArrayList so the bundle gets a Serializable value that onViewCreated can
        // cast back to ArrayList.
        args.putSerializable(KEY_ALL_COUNTRY, new ArrayList<>(countries));
        countryFragment.setArguments(args);
        return countryFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allCountries = (ArrayList<Country>) getArguments().getSerializable(KEY_ALL_COUNTRY);
        adapter = new CountriesAdapter(curCountries, listener);
        recyclerView.setAdapter(adapter);
        sort(searchValue);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removing existing items first leaves the inflated search item as the only entry in the
        // menu.
        menu.clear();
        inflater.inflate(R.menu.search_locations, menu);
        searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnSearchClickListener(v -> LocationsEvents.clickInSearchViewCountry(getActivity()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit, since the list is already filtered on every
                // keystroke.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                sort(s);
                return true;
            }
        });
    }

    // Filters the shown countries by name, case-insensitively; an empty query shows all of them.
    private void sort(String search) {
        searchValue = search;
        // Without an adapter, meaning before onViewCreated, only the query is saved.
        if (adapter != null) {
            curCountries.clear();
            if (TextUtils.isEmpty(searchValue)) {
                curCountries.addAll(allCountries);
            } else {
                // Matching lowercases both the name and the query, so the query "GER" keeps
                // "Germany".
                curCountries.addAll(Stream.of(allCountries)
                        .filter(item -> item.getName().toLowerCase().contains(searchValue.toLowerCase()))
                        .toList());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public MenuItem getSearchView() {
        return searchItem;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_choose_country;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
