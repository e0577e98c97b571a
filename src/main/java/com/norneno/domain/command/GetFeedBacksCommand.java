/*
 * Fetches one page of feedbacks for the current branch, limited to limit items and starting after
 * lastId. Before returning, it rewrites each image URL against the base feedback image URL and
 * sorts the list newest first.
 */
package com.norneno.domain.command;

import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.Stream;
import com.norneno.data.ws.response.FeedBackResponse;
import com.norneno.domain.managers.ImageUrlManager;
import com.norneno.domain.utility.ImageUrlUtils;

import java.util.Collections;

public class GetFeedBacksCommand extends AbsCommand<FeedBackResponse> {

    private int limit;
    private String lastId;

    public GetFeedBacksCommand(final Context context, final int limit, final String lastId) {
        super(FeedBackResponse.class, context);
        this.limit = limit;
        this.lastId = lastId;
    }

    @Override
    public FeedBackResponse loadDataFromNetwork() throws Exception {
        FeedBackResponse response = getService().getFeedBacks(getBranchId(), limit, lastId);
        processFeedBacksResponse(response);
        return response;
    }

    private void processFeedBacksResponse(final FeedBackResponse response) {
        final String baseFeedBacksUrl = ImageUrlManager.getFullFeedBackImgUrl(context);
        // When the base URL is null or empty, normalization is skipped and image URLs stay as the
        // server sent them.
        if (!TextUtils.isEmpty(baseFeedBacksUrl)) {
            Stream.of(response.getFeedBacks()).forEach(feedBack -> {
                String normalUrl = ImageUrlUtils.normalizeUrl(baseFeedBacksUrl, feedBack.getImageUrl());
                feedBack.setImageUrl(normalUrl);
            });
        }

        // The comparator compares right against left, so dates sort in descending order. For
        // example, dates 1, 3, 2 become 3, 2, 1. Sorting runs whether or not the URLs were
        // rewritten.
        Collections.sort(response.getFeedBacks(),
                (feedBackLeft, feedBackRight) -> feedBackRight.getDate().compareTo(feedBackLeft.getDate()));
    }
}
