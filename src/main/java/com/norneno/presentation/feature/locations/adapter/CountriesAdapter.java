/*
 * Shows Country items as rows that display the country name, each row a TextView inflated from the
 * same layout as the other location lists. Binding sets the name and a click handler that passes
 * that country to the optional CountriesFragment.Listener given to the constructor. With a null
 * listener, taps are ignored.
 */
package com.norneno.presentation.feature.locations.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.locations.Country;
import com.norneno.presentation.feature.locations.fragment.CountriesFragment;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

import java.util.List;

public class CountriesAdapter extends RecyclerListAdapter<Country, CountriesAdapter.CountriesViewHolder> {

    /**
     * Set only in the constructor, and empty when it gets null, so the click lambda can call
     * ifPresent without a null check.
     */
    private Optional<CountriesFragment.Listener> listenerOptional = Optional.empty();

    public CountriesAdapter(List<Country> countries, CountriesFragment.Listener listener) {
        super(countries);
        this.listenerOptional = Optional.ofNullable(listener);
    }

    @Override
    public CountriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_location, parent, false);
        return new CountriesViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(CountriesViewHolder holder, int position) {
        holder.populate(getItem(position));
    }

    class CountriesViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;

        CountriesViewHolder(View itemView) {
            super(itemView);
            // The root view of the inflated layout must be a TextView, or this cast throws
            // ClassCastException.
            nameTextView = (TextView) itemView;
        }

        private void populate(Country country) {
            nameTextView.setText(country.getName());
            // A new listener on each bind captures the current country, so a reused row never
            // reports the item it showed before.
            nameTextView.setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener.onSelectedCountry(country)));
        }

    }
}
