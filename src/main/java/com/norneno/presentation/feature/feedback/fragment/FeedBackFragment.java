package com.norneno.presentation.feature.feedback.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.analytics.eventprovider.FeedBackEvents;
import com.norneno.data.dto.feedback.FeedBack;
import com.norneno.data.ws.response.FeedBackResponse;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.presentation.base.fragment.BaseMainFragment;
import com.norneno.presentation.base.view.LoadingItemView;
import com.norneno.presentation.feature.feedback.activity.SendFeedBackActivity;
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter;
import com.norneno.uikit.endlesslist.EndlessAdapterWrapper;
import com.norneno.uikit.endlesslist.LoadingStatusHolder;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Paged list of feedbacks with pull-to-refresh, endless loading and an empty or error view. The
 * button opens SendFeedBackActivity.
 */
public class FeedBackFragment extends BaseMainFragment {

    //SwipeRefreshLayout that update information(FeedBacks in this case)
    private SwipeRefreshLayout refreshLayout;

    //Button for comment creation
    private FloatingActionButton fab;

    //RecyclerView for list of comments
    private RecyclerView feedBackRecyclerView;

    //Adapter for work with list
    private EndlessAdapterWrapper<FeedBack, FeedBackAdapter.FeedBackViewHolder> adapterWrapper;

    //Empty view for show if we have some error or list is empty
    private View emptyView;

    //Text that shows at empty view, may contain error or information message
    private TextView emptyText;

    //Image that shows at empty view when list is empty
    private ImageView emptyImage;

    //Progress view that shows during requests
    private View progressView;

    @Override

    public int getTitleResId() {
        return R.string.title_reviews;
    }

    /**
     * Get new instance of FeedBackFragment.java
     *
     * @return instance of this class
     */
    public static FeedBackFragment getInstance() {
        return new FeedBackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //define SwipeRefreshLayout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_feedback);
        // With a null theme, the color is resolved from resources alone.
        int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.color_primary, null);
        refreshLayout.setColorSchemeColors(colorPrimary);

        //define layout manager for recycler view
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        //define button for comment creation
        fab = (FloatingActionButton) view.findViewById(R.id.fab_to_send_feedback);
        fab.setOnClickListener(v -> {
            FeedBackEvents.clickWriteFeedback(getActivity());
            SendFeedBackActivity.startActivity(getActivity());
        });

        //define RecyclerView
        feedBackRecyclerView = (RecyclerView) view.findViewById(R.id.list_feedback);
        feedBackRecyclerView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is enabled only when the first item is fully visible or the list is
        // empty, so swiping down mid-list scrolls the list instead of refreshing it.
        feedBackRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //define boolean that we can refresh list by pull to refresh
                // when on top list or list empty
                final boolean enable =
                        linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
                                || adapterWrapper.getItemCount() == 0;
                refreshLayout.setEnabled(enable);
            }
        });
        // A refresh drops every loaded item and reloads the first page.
        refreshLayout.setOnRefreshListener(() -> {
            FeedBackEvents.updateFeedBacks(getActivity());
            adapterWrapper.clearAll();
            loadFirstItems();
        });
        final FeedBackAdapter adapter = new FeedBackAdapter();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final LoadingItemView loadingItemView = (LoadingItemView) inflater.inflate(R.layout.list_item_loading, feedBackRecyclerView, false);
        adapterWrapper = new EndlessAdapterWrapper<>(adapter, feedBackRecyclerView,
                new LoadingStatusHolder(loadingItemView));
        // The wrapper passes the last loaded item. Its id is the point the next page starts from,
        // and null ends the paging.
        adapterWrapper.setOnLoadMoreListener(this::loadMoreItems);
        feedBackRecyclerView.setAdapter(adapterWrapper);

        //define empty our views
        emptyView = view.findViewById(R.id.empty_view_feedback);
        emptyText = (TextView) view.findViewById(R.id.empty_text_feedback);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image_feedback);
        // The empty view has its own button to send feedback, because the floating button is
        // hidden whenever the empty view is shown.
        view.findViewById(R.id.feedback_go_to_send_feedback).setOnClickListener(v ->
                SendFeedBackActivity.startActivity(getActivity()));
        //define progress view
        progressView = view.findViewById(R.id.progress_view_feedback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment comes back into view. Loading only when the list is
        // empty keeps items already loaded and the scroll position.
        if (adapterWrapper.getItemCount() == 0) {
            loadFirstItems();
        }
    }

    /**
     * Load start items at the list with default visible threshold from server.
     */
    private void loadFirstItems() {
        // Resets to the loading state: the list is shown, while the button and empty view stay
        // hidden until the first page arrives.
        adapterWrapper.clearAll();
        feedBackRecyclerView.setVisibility(View.VISIBLE);
        fab.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        showProgress();
        // The page size equals the wrapper's visible threshold.
        norneNoController.getFeedBacks(adapterWrapper.getVisibleThreshold(),
                new RequestListener(getActivity()));
    }

    /**
     * Load new item on the in endless list.
     * If last FeedBack is null we mean that it is last.
     * Else we ask server for new items with defined default visible threshold
     * and last feedback for make first element that will be returned
     *
     * @param feedBack last feedback
     */
    final void loadMoreItems(FeedBack feedBack) {
        // A null last item marks the end of the data: no request is made and the wrapper stops
        // asking for more.
        if (feedBack == null) {
            adapterWrapper.setLastItemLoaded(true);
        } else {
            int length = adapterWrapper.getVisibleThreshold();
            norneNoController.getFeedBacks(length, feedBack.getId(),
                    new ErrorLoadListener<FeedBackResponse>(getActivity()) {
                        @Override
                        public void onFailure(Exception exception) {
                            super.onFailure(exception);
                            // Only a SpiceException puts an error into the loading row; other
                            // exceptions get nothing here beyond super.onFailure.
                            if (exception instanceof SpiceException) {
                                //show loading error
                                adapterWrapper.setLoadingError(getActivity().getString(R.string
                                        .error_loading));
                            }
                        }

                        @Override
                        public void onSuccess(FeedBackResponse answer) {
                            // Older items are appended after the existing ones.
                            adapterWrapper.addOldItems(answer.getFeedBacks());
                        }
                    });
        }
    }

    /**
     * Show empty view with defined text and empty icon.
     *
     * @param resId     string resource of text that show in the at empty view
     * @param isVisible flag for visibility icon
     */
    private void showEmptyViewFeedBack(int resId, boolean isVisible) {
        feedBackRecyclerView.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        emptyText.setText(resId);
        // isVisible controls only the icon; the text is always shown.
        emptyImage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Show progress that means some action is working.
     * It can be start loading process and so on.
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progress that means some action is ended.
     * It can be end work during loading process and so on.
     */
    private void hideProgress() {
        // Also stops the swipe spinner, because this load may have been started by a
        // pull-to-refresh.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        progressView.setVisibility(View.GONE);
    }

    /**
     * Request listener for loading feedbacks.
     */
    private class RequestListener extends ErrorLoadListener<FeedBackResponse> {

        RequestListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            hideProgress();
            // Only a SpiceException switches to the error view; for other exceptions progress is
            // hidden and the screen is otherwise left as it is.
            if (exception instanceof SpiceException) {
                //show error message
                refreshLayout.setVisibility(View.GONE);
                showEmptyViewFeedBack(R.string.error_loading_feedback, false);
            }
        }

        @Override
        public void onSuccess(FeedBackResponse answer) {
            hideProgress();
            // An empty first page hides the swipe layout and shows the empty view with its icon,
            // so pull-to-refresh is not available from that state.
            if (!answer.getFeedBacks().isEmpty()) {
                refreshLayout.setVisibility(View.VISIBLE);
                fab.setVisibility(View.VISIBLE);
                adapterWrapper.addFirstItems(answer.getFeedBacks());
            } else {
                refreshLayout.setVisibility(View.GONE);
                showEmptyViewFeedBack(R.string.feedback_empty, true);
            }
        }
    }
}
