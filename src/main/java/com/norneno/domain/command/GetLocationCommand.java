/*
 * Fetches locations with the inherited timestamp under the fixed cache key "getLocations", which
 * stays the same whatever the branch or district.
 */
package com.norneno.domain.command;

import android.content.Context;

import com.norneno.data.ws.response.LocationsResponse;

public class GetLocationCommand extends AbsCommand<LocationsResponse> {

    public GetLocationCommand(final Context context) {
        super(LocationsResponse.class, context);
    }

    @Override
    public LocationsResponse loadDataFromNetwork() throws Exception {
        return getService().getLocations(timestamp);
    }

    @Override
    public String getCacheKey() {
        return "getLocations";
    }
}
