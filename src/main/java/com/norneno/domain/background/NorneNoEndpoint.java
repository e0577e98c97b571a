package com.norneno.domain.background;

import android.content.Context;

import com.norneno.R;

import retrofit.Endpoint;

/**
 * The server's address, a setting of the app: the string resource server_address.
 */
public class NorneNoEndpoint implements Endpoint {

    private static final String NAME = "norneno";

    private final String url;

    public NorneNoEndpoint(final Context context) {
        this.url = context.getString(R.string.server_address);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
