/*
 * Shows the user's notifications in a paged list with pull-to-refresh, a progress view, and an
 * empty or error view. onViewCreated builds the views and the EndlessAdapterWrapper that every
 * later call relies on, so it must run before onStart triggers the first load. Each start or
 * refresh clears the wrapper and requests a first page, and RequestListener then either hands the
 * items to the wrapper or replaces the list with the empty view. When the wrapper asks for more,
 * loadMoreItems fetches the page after a given notification and appends it. The go-to-menu button
 * is forwarded to an optional Listener.
 */
package com.norneno.presentation.feature.notification.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.Notification;
import com.norneno.data.ws.response.NotificationResponse;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.presentation.base.fragment.BaseMainFragment;
import com.norneno.presentation.base.view.LoadingItemView;
import com.norneno.presentation.feature.notification.adapter.NotificationAdapter;
import com.norneno.uikit.endlesslist.EndlessAdapterWrapper;
import com.norneno.uikit.endlesslist.LoadingStatusHolder;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class NotificationFragment extends BaseMainFragment {

    private EndlessAdapterWrapper<Notification, NotificationAdapter.NotificationViewHolder> adapterWrapper;
    private RecyclerView                                                  notificationRecyclerView;
    private SwipeRefreshLayout                                            refreshLayout;
    private ImageView                                                     emptyImage;
    private TextView                                                      emptyText;
    private View                                                          emptyView;
    private View                                                          progressView;
    /**
     * Starts empty, so go-to-menu clicks before setListener is called do nothing.
     */
    private Optional<Listener>                                            listenerOptional = Optional.empty();

    public static NotificationFragment getInstance() {
        return new NotificationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_notification);
        final int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.color_primary, null);
        refreshLayout.setColorSchemeColors(colorPrimary);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        notificationRecyclerView = (RecyclerView) view.findViewById(R.id.list_notification);
        notificationRecyclerView.setLayoutManager(linearLayoutManager);
        notificationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swipe-to-refresh is allowed only when item 0 is fully visible or the list is
                // empty; if item 3 is the first fully visible row, a downward drag scrolls the
                // list instead of refreshing.
                refreshLayout.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 || adapterWrapper.getItemCount() == 0);
            }
        });

        // A pull discards the loaded items and reloads the first page; the spinner keeps turning
        // until hideProgress runs when the request answers.
        refreshLayout.setOnRefreshListener(() -> {
            adapterWrapper.clearAll();
            loadFirstItems();
        });

        final NotificationAdapter adapter = new NotificationAdapter();

        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final LoadingItemView loadingView = (LoadingItemView) layoutInflater.inflate(R.layout.list_item_loading, notificationRecyclerView, false);
        adapterWrapper = new EndlessAdapterWrapper<>(adapter, notificationRecyclerView, new LoadingStatusHolder(loadingView));
        // The wrapper passes the notification to page from; loadMoreItems treats null as the end
        // of the list.
        adapterWrapper.setOnLoadMoreListener(notification -> loadMoreItems(notification));
        notificationRecyclerView.setAdapter(adapterWrapper);

        emptyView = view.findViewById(R.id.empty_view_notification);
        emptyText = (TextView) view.findViewById(R.id.empty_text_notification);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image_notification);

        view.findViewById(R.id.notification_go_to_menu).setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener.onGoToMenu()));

        progressView = view.findViewById(R.id.progress_view_notification);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen refetches from scratch rather than
        // keeping the previous list.
        loadFirstItems();
    }

    private void loadFirstItems() {
        adapterWrapper.clearAll();
        // Undoes a previous empty or error state, which hid the list; refreshLayout itself becomes
        // visible again only after a non-empty first page.
        notificationRecyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        showProgress();
        // The first page size equals the wrapper's visible threshold.
        norneNoController.getNotifications(adapterWrapper.getVisibleThreshold(), new NotificationFragment.RequestListener(getActivity()));
    }

    final void loadMoreItems(final Notification notification) {
        // With no notification to page from, the wrapper is told everything is loaded and stops
        // asking.
        if (notification == null) {
            adapterWrapper.setLastItemLoaded(true);
        } else {
            int visibleThreshold = adapterWrapper.getVisibleThreshold();
            // Asks for a threshold-sized page keyed by this notification's id and appends the
            // result as older items below the current ones.
            norneNoController.getNotifications(visibleThreshold, notification.getId(), new ErrorLoadListener<NotificationResponse>(getActivity()) {
                @Override
                public void onFailure(final Exception exception) {
                    super.onFailure(exception);
                    // Only SpiceException failures put an error message in the loading row; other
                    // exceptions get only the base listener's handling.
                    if (exception instanceof SpiceException) {
                        adapterWrapper.setLoadingError(getActivity().getString(R.string.error_loading));
                    }
                }

                @Override
                public void onSuccess(final NotificationResponse notificationResponse) {
                    adapterWrapper.addOldItems(notificationResponse.getNotifications());
                }
            });
        }
    }

    /**
     * Hides the list and shows the message; the image is shown for the no-notifications case but
     * not for the load error.
     */
    private void showEmptyView(final int textRes, final boolean isEmptyImage) {
        notificationRecyclerView.setVisibility(View.GONE);
        emptyText.setText(textRes);
        emptyImage.setVisibility(isEmptyImage ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // Stops the pull-to-refresh spinner when the load was started by a swipe; the progress
        // view is hidden in every case.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        progressView.setVisibility(View.GONE);
    }

    public void setListener(final Listener listener) {
        // ofNullable lets a null argument clear the listener instead of failing.
        this.listenerOptional = Optional.ofNullable(listener);
    }

    @Override
    public int getTitleResId() {
        return R.string.title_notifications;
    }

    public interface Listener {

        void onGoToMenu();
    }

    /**
     * Handles the response for the first page only; later pages use the anonymous listener in
     * loadMoreItems.
     */
    private class RequestListener extends ErrorLoadListener<NotificationResponse> {

        RequestListener(final Activity activity) {
            super(activity);
        }

        @Override
        public void onFailure(final Exception exception) {
            super.onFailure(exception);
            hideProgress();
            // Only a SpiceException replaces the screen with the error view; for any other
            // exception, the progress is hidden and the list is left as it was.
            if (exception instanceof SpiceException) {
                refreshLayout.setVisibility(View.GONE);
                showEmptyView(R.string.error_loading_notifications, false);
            }
        }

        @Override
        public void onSuccess(final NotificationResponse notificationResponse) {
            hideProgress();
            // An empty first page hides refreshLayout and shows the empty view with its image.
            if (!notificationResponse.getNotifications().isEmpty()) {
                refreshLayout.setVisibility(View.VISIBLE);
                adapterWrapper.addFirstItems(notificationResponse.getNotifications());
            } else {
                refreshLayout.setVisibility(View.GONE);
                showEmptyView(R.string.notification_empty, true);
            }
        }
    }
}
