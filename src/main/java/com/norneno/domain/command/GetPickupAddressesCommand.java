/*
 * Fetches pickup addresses for the current branch with the inherited timestamp. The cache key
 * appends the branch id, so branch 7 gives "getPickupAddress7" and each branch gets its own key.
 */
package com.norneno.domain.command;

import android.content.Context;

import com.norneno.data.ws.response.PickupAddressesResponse;

public class GetPickupAddressesCommand extends AbsCommand<PickupAddressesResponse> {

    public GetPickupAddressesCommand(final Context context) {
        super(PickupAddressesResponse.class, context);
    }

    @Override
    public PickupAddressesResponse loadDataFromNetwork() throws Exception {
        return getService().getPickupAddresses(timestamp, getBranchId());
    }

    @Override
    public String getCacheKey() {
        return "getPickupAddress" + getBranchId();
    }
}
