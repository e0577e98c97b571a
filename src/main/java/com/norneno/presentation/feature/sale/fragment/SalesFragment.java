/*
 * onViewCreated wires the RecyclerView, its adapter and the empty and progress views. onStart
 * starts a load through norneNoController when the adapter holds nothing. The callback either
 * appends the sales to the adapter or hides the list behind a message. The load, the callback and
 * the empty view all share these view fields.
 */
package com.norneno.presentation.feature.sale.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.ws.response.SalesResponse;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.presentation.base.fragment.BaseMainFragment;
import com.norneno.presentation.feature.sale.adapter.SalesAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * The branch's sales, loaded once the page starts with an empty list. An empty answer or a load
 * error replaces the list with a message.
 */
public class SalesFragment extends BaseMainFragment {

    /**
     * All view fields are set in onViewCreated, which runs before onStart reads the adapter.
     */
    private RecyclerView salesRecyclerView;
    private SalesAdapter adapter;
    private View emptyView;
    private TextView emptyText;
    private View progressView;

    public static SalesFragment getInstance() {
        return new SalesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sales, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        salesRecyclerView = (RecyclerView) view.findViewById(R.id.list_sales);
        salesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new, empty adapter comes with each new view, so a recreated view loads again on its
        // next start.
        adapter = new SalesAdapter();
        salesRecyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty_view_sales);
        emptyText = (TextView) view.findViewById(R.id.empty_text_sales);
        progressView = view.findViewById(R.id.progress_view_sales);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sales already shown are kept; an empty list (first start, nothing found or an error) is
        // loaded again.
        if (adapter.getItemCount() == 0) {
            loadSales();
        }
    }

    private void loadSales() {
        // Resets what showEmptyView hid, so a retry after an empty or failed load shows the list
        // and the spinner again.
        salesRecyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // The callback updates these views directly, so it expects the fragment's view to still
        // exist when the answer comes back.
        norneNoController.getSales(new ErrorLoadListener<SalesResponse>(getActivity()) {
            @Override
            public void onFailure(final Exception exception) {
                super.onFailure(exception);
                // The progress view is hidden for every failure. A failure that is not a
                // SpiceException leaves the list visible but empty.
                progressView.setVisibility(View.GONE);
                // Only a SpiceException swaps the list for the error text, as on the other pages.
                if (exception instanceof SpiceException) {
                    showEmptyView(R.string.error_loading_sales);
                }
            }

            @Override
            public void onSuccess(final SalesResponse salesResponse) {
                progressView.setVisibility(View.GONE);
                // An empty answer leaves the adapter empty, so the next onStart asks for sales
                // again.
                if (salesResponse.getSales().isEmpty()) {
                    showEmptyView(R.string.sales_empty);
                } else {
                    // addAll appends to the list. Because a load only starts when the adapter is
                    // empty, the list holds the sales of one answer.
                    adapter.addAll(salesResponse.getSales());
                }
            }
        });
    }

    /**
     * The list stays hidden until the next loadSales makes it visible again.
     */
    private void showEmptyView(final int textRes) {
        salesRecyclerView.setVisibility(View.GONE);
        emptyText.setText(textRes);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getTitleResId() {
        return R.string.title_sales;
    }
}
