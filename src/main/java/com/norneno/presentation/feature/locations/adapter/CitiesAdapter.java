/*
 * Shows City items as rows that display the city name, each row a TextView inflated from a shared
 * layout. Binding sets the name and a click handler that passes that city to the optional
 * CitiesFragment.Listener given to the constructor. With a null listener, clicks do nothing.
 */
package com.norneno.presentation.feature.locations.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.locations.City;
import com.norneno.presentation.feature.locations.fragment.CitiesFragment;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

import java.util.List;

public class CitiesAdapter extends RecyclerListAdapter<City, CitiesAdapter.CitiesViewHolder> {

    /**
     * Set only in the constructor, and empty when it gets null, so the click handler needs no null
     * check.
     */
    private Optional<CitiesFragment.Listener> listenerOptional = Optional.empty();

    public CitiesAdapter(List<City> cities, CitiesFragment.Listener listener) {
        super(cities);
        this.listenerOptional = Optional.ofNullable(listener);
    }

    @Override
    public CitiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_location, parent, false);
        return new CitiesViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(CitiesViewHolder holder, int position) {
        holder.populate(getItem(position));
    }

    class CitiesViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;

        CitiesViewHolder(View itemView) {
            super(itemView);
            // The root of the row layout must itself be a TextView, or this cast throws
            // ClassCastException.
            nameTextView = (TextView) itemView;
        }

        private void populate(City city) {
            nameTextView.setText(city.getName());
            // Set again on every bind, so a recycled row reports the city it shows now, not an
            // earlier one.
            nameTextView.setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener.onSelectedCity(city)));
        }
    }
}
