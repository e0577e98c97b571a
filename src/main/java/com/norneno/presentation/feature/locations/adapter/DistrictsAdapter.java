/*
 * Shows District items as rows that display the district name, each row a TextView inflated from
 * the shared location row layout. Binding sets the name and a click handler that passes that
 * district to the optional DistrictsFragment.Listener given to the constructor. When that listener
 * is null, taps have no effect.
 */
package com.norneno.presentation.feature.locations.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.locations.District;
import com.norneno.presentation.feature.locations.fragment.DistrictsFragment;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

import java.util.List;

public class DistrictsAdapter extends RecyclerListAdapter<District, DistrictsAdapter.DistrictsViewHolder> {

    /**
     * Set only in the constructor, and empty when it gets null, so the click handler simply does
     * nothing when no listener was given.
     */
    private Optional<DistrictsFragment.Listener> listenerOptional = Optional.empty();

    public DistrictsAdapter(List<District> districts, DistrictsFragment.Listener listener) {
        super(districts);
        this.listenerOptional = Optional.ofNullable(listener);
    }

    @Override
    public DistrictsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_location, parent, false);
        return new DistrictsViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(DistrictsViewHolder holder, int position) {
        holder.populate(getItem(position));
    }

    class DistrictsViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;

        DistrictsViewHolder(View itemView) {
            super(itemView);
            // Needs a layout whose root is a TextView, or this cast throws ClassCastException.
            nameTextView = (TextView) itemView;
        }

        private void populate(District district) {
            nameTextView.setText(district.getName());
            // Replaced on every bind, so after recycling a tap reports the district now shown
            // rather than an earlier one.
            nameTextView.setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener
                    .onSelectedDistrict(district)));
        }
    }
}
