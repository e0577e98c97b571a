/*
 * Shows the order history as an endlessly paging list with pull-to-refresh and an empty or error
 * state. onViewCreated wires the views, wraps a HistoryOrderAdapter in an EndlessAdapterWrapper,
 * and hooks up refresh, scrolling and the empty-screen button; onStart then loads the first page.
 * The first page is handled by RequestListener, which either fills the list or shows the empty or
 * error view. Later pages come from the wrapper's load-more callback, which uses the last loaded
 * order's id as the cursor. Choosing an order opens the details activity for a result, and
 * RESULT_OK is passed to the host listener as onGoToBasket.
 */
package com.norneno.presentation.feature.history.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.analytics.eventprovider.EmptyScreenEvents;
import com.norneno.analytics.eventprovider.OrderEvents;
import com.norneno.data.dto.history.Order;
import com.norneno.data.ws.response.OrderHistoryResponse;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.presentation.base.fragment.BaseMainFragment;
import com.norneno.presentation.base.view.LoadingItemView;
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity;
import com.norneno.presentation.feature.history.adapter.HistoryOrderAdapter;
import com.norneno.uikit.endlesslist.EndlessAdapterWrapper;
import com.norneno.uikit.endlesslist.LoadingStatusHolder;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class HistoryFragment extends BaseMainFragment {
    /**
     * Matched in onActivityResult to tell the details screen's result apart from other requests.
     */
    private static final int REQUEST_CODE_HISTORY_DETAILS_ORDER = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EndlessAdapterWrapper<Order, HistoryOrderAdapter.OrderHolder> adapterWrapper;
    private View emptyView;
    private View emptyImage;
    private View emptyButton;
    private View progressView;
    private TextView emptyTextView;

    private Optional<Listener> listenerOptional = Optional.empty();

    public static HistoryFragment getInstance() {
        return new HistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.history_swipe_refresh_layout);
        int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.color_primary, null);
        swipeRefreshLayout.setColorSchemeColors(colorPrimary);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.history_order_list);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward drag in mid-list scrolls the list instead of refreshing it. For
                // example, when row 3 is at the top, findFirstCompletelyVisibleItemPosition
                // returns 3 and refresh is disabled.
                swipeRefreshLayout.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        // loadFirstItems shows the progress view, and hideProgress later stops this refresh
        // spinner when the response arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            OrderEvents.updateHistory(getActivity());
            adapterWrapper.clearAll();
            loadFirstItems();
        });

        HistoryOrderAdapter adapter = new HistoryOrderAdapter();
        adapter.setListener(this::goToDetails);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LoadingItemView loadingView = (LoadingItemView) inflater.inflate(R.layout.list_item_loading, recyclerView, false);
        LoadingStatusHolder loadingHolder = new LoadingStatusHolder(loadingView);
        adapterWrapper = new EndlessAdapterWrapper<>(adapter, recyclerView, loadingHolder);
        adapterWrapper.setOnLoadMoreListener(this::loadMoreItem);
        recyclerView.setAdapter(adapterWrapper);

        emptyView = view.findViewById(R.id.empty_view_history);
        emptyTextView = (TextView) view.findViewById(R.id.empty_text_history);
        emptyImage = view.findViewById(R.id.empty_image_history);
        emptyButton = view.findViewById(R.id.history_go_to_menu);
        emptyButton.setOnClickListener(v -> {
            EmptyScreenEvents.goToMenuFromHistory(getActivity());
            // The analytics event fires even when no host listener is set.
            listenerOptional.ifPresent(Listener::onGoToMenu);
        });

        progressView = view.findViewById(R.id.progress_view);
    }

    final void goToDetails(Order order) {
        HistoryOrderDetailsActivity.startActivityForResult(this, order, REQUEST_CODE_HISTORY_DETAILS_ORDER);
    }

    @Override
    public int getTitleResId() {
        return R.string.title_order_history;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the details screen, so the list is reloaded
        // from scratch each time.
        loadFirstItems();
    }

    private void loadFirstItems() {
        // Resets the list and any earlier empty or error view before the request, so old state
        // does not cover the fresh data.
        adapterWrapper.clearAll();
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        showProgress();
        // The page size is the wrapper's visible threshold, which keeps first and later pages the
        // same size.
        int visibleCount = adapterWrapper.getVisibleThreshold();
        norneNoController.getHistory(visibleCount, new RequestListener(getActivity()));
    }

    final void loadMoreItem(Order lastItem) {
        // A null last item leaves no cursor to page from, so the wrapper is marked fully loaded
        // and no request is sent.
        if (lastItem == null) {
            adapterWrapper.setLastItemLoaded(true);
        } else {
            int visibleCount = adapterWrapper.getVisibleThreshold();
            norneNoController.getHistory(lastItem.getId(), visibleCount, new ErrorLoadListener<OrderHistoryResponse>(getActivity()) {
                @Override
                public void onFailure(Exception exception) {
                    super.onFailure(exception);
                    // Only a SpiceException puts an error row into the list. Other exceptions get
                    // only the base listener's handling.
                    if (exception instanceof SpiceException) {
                        adapterWrapper.setLoadingError(getActivity().getString(R.string.error_loading));
                    }
                }

                @Override
                public void onSuccess(OrderHistoryResponse answer) {
                    adapterWrapper.addOldItems(answer.getData());
                }
            });
        }
    }

    /**
     * addImage true is the real empty case and shows the picture and the go-to-menu button. false
     * is the error case, which shows text only.
     */
    private void showEmptyTextView(int resourceString, boolean addImage) {
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(addImage ? View.VISIBLE : View.GONE);
        emptyButton.setVisibility(addImage ? View.VISIBLE : View.GONE);
        emptyTextView.setText(resourceString);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // Stops the pull-to-refresh spinner as well as the centre progress, because both a refresh
        // and an onStart load end here.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the superclass. A details result other than
        // RESULT_OK is ignored.
        if (requestCode == REQUEST_CODE_HISTORY_DETAILS_ORDER) {
            if (resultCode == Activity.RESULT_OK) {
                listenerOptional.ifPresent(Listener::onGoToBasket);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setListener(Listener listener) {
        listenerOptional = Optional.ofNullable(listener);
    }

    public interface Listener {
        void onGoToBasket();
        void onGoToMenu();
    }

    /**
     * Handles only the first page. Later pages use the anonymous listener in loadMoreItem.
     */
    private class RequestListener extends ErrorLoadListener<OrderHistoryResponse> {
        RequestListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            hideProgress();

            if (exception instanceof SpiceException) {
                showEmptyTextView(R.string.error_loading_history, false);
            }
        }

        @Override
        public void onSuccess(OrderHistoryResponse orderResponse) {
            hideProgress();

            if (!orderResponse.getData().isEmpty()) {
                // The refresh layout is made visible again here because an empty result hides it.
                // Without this, a later non-empty load would stay invisible.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                adapterWrapper.addFirstItems(orderResponse.getData());
            } else {
                // With the refresh layout hidden, an empty history cannot be pulled to refresh. It
                // reloads only on the next onStart.
                swipeRefreshLayout.setVisibility(View.GONE);
                showEmptyTextView(R.string.history_order_empty, true);
            }
        }
    }
}
