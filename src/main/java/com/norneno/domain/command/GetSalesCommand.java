/*
 * Fetches sales for the current branch with the inherited timestamp. For fresh, non-error
 * responses it rewrites each sale's image URL against the base sales image URL before returning.
 * The cache key is "getSales" followed by the branch id.
 */
package com.norneno.domain.command;

import android.content.Context;
import android.text.TextUtils;

import com.norneno.data.dto.Sale;
import com.norneno.data.ws.response.SalesResponse;
import com.norneno.domain.managers.ImageUrlManager;
import com.norneno.domain.utility.ImageUrlUtils;

public class GetSalesCommand extends AbsCommand<SalesResponse> {

    public GetSalesCommand(final Context context) {
        super(SalesResponse.class, context);
    }

    @Override
    public SalesResponse loadDataFromNetwork() throws Exception {
        final SalesResponse salesResponse = getService().getSales(timestamp, getBranchId());

        // Cache-flagged and error responses skip URL processing and are returned as received.
        if (!salesResponse.isCache() && !salesResponse.isError()) {
            processSalesResponse(salesResponse);
        }

        return salesResponse;
    }

    @Override
    public String getCacheKey() {
        return "getSales" + getBranchId();
    }

    private void processSalesResponse(final SalesResponse salesResponse) {
        final String baseSalesUrl = ImageUrlManager.getSalesImgUrl(context);
        // With a null or empty base URL, sale image URLs are left unchanged.
        if (!TextUtils.isEmpty(baseSalesUrl)) {
            for (final Sale sale : salesResponse.getSales()) {
                final String normalUrl = ImageUrlUtils.normalizeUrl(baseSalesUrl, sale.getImageUrl());
                sale.setImageUrl(normalUrl);
            }
        }
    }
}
