/*
 * Lists the cities passed to getInstance and narrows the list as the user types in a search menu
 * item. onViewCreated reads the full list back from the arguments, builds a CitiesAdapter over
 * curCities and reapplies the last query. Each change to the query calls sort, which refills
 * curCities from allCities and notifies the adapter. Taps reach the listener from setListener only
 * if it was set before onViewCreated, because the adapter keeps the value it got then.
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
import com.norneno.presentation.base.fragment.BaseLocationFragment;
import com.norneno.presentation.feature.locations.adapter.CitiesAdapter;

import java.util.ArrayList;
import java.util.List;

public class CitiesFragment extends BaseLocationFragment {

    public interface Listener {

        void onSelectedCity(City city);

    }

    private static final String KEY_ALL_CITIES = "KEY_ALL_CITIES";

    /**
     * The last query, stored even before the adapter exists so onViewCreated can apply it again.
     * It is null until the text first changes, which shows every city.
     */
    private String searchValue;

    private CitiesAdapter adapter;

    private List<City> allCities = new ArrayList<>();
    /**
     * The filtered list handed to the adapter. sort clears and refills this same object and never
     * replaces it.
     */
    private List<City> curCities = new ArrayList<>();

    private Listener listener;
    private MenuItem searchItem;

    public static CitiesFragment getInstance(List<City> cities) {
        CitiesFragment citiesFragment = new CitiesFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the bundle needs a Serializable and onViewCreated casts
        // the value back to ArrayList.
        args.putSerializable(KEY_ALL_CITIES, new ArrayList<>(cities));
        citiesFragment.setArguments(args);
        return citiesFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allCities = (ArrayList<City>) getArguments().getSerializable(KEY_ALL_CITIES);
        adapter = new CitiesAdapter(curCities, listener);
        recyclerView.setAdapter(adapter);
        sort(searchValue);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first makes the search item the only entry, even if the menu already held
        // items.
        menu.clear();
        inflater.inflate(R.menu.search_locations, menu);
        searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnSearchClickListener(v -> LocationsEvents.clickInSearchViewCity(getActivity()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Consumes the submit, since filtering has already run on each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                sort(s);
                return true;
            }
        });
    }

    // Filters the shown cities by name, case-insensitively; an empty query shows all of them.
    private void sort(String search) {
        searchValue = search;
        // Before onViewCreated there is no adapter, so sort only records the query.
        if (adapter != null) {
            curCities.clear();
            if (TextUtils.isEmpty(searchValue)) {
                curCities.addAll(allCities);
            } else {
                // Both sides are lowercased, so the query "PAR" matches the name "Paris".
                curCities.addAll(Stream.of(allCities)
                        .filter(item -> item.getName().toLowerCase().contains(searchValue.toLowerCase()))
                        .toList());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_choose_city;
    }

    @Override
    public MenuItem getSearchView() {
        return searchItem;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
