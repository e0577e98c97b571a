package com.norneno.domain.background;

import android.content.Context;

import com.norneno.data.SharedPrefUtil;
import com.norneno.domain.utility.DomainUtils;

import retrofit.RequestInterceptor;

/**
 * Adds to every call who is asking: the client id the server gave at registration (left out
 * while the app has none), the app's version code and the platform. The server checks the version
 * against the API it still supports and keys clients' orders and registrations by the client id.
 */
public class NorneNoRequestInterceptor implements RequestInterceptor {

    private static final String PARAM_CLIENT_ID = "client_id";
    private static final String PARAM_APP_VERSION = "app_version";
    private static final String PARAM_OS = "os";
    private static final String OS = "android";

    private final Context context;

    public NorneNoRequestInterceptor(final Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void intercept(final RequestFacade request) {
        // Read on every call: the client id arrives after the adapter was built.
        final int clientId = SharedPrefUtil.getUserId(context);
        if (clientId != 0) {
            request.addQueryParam(PARAM_CLIENT_ID, String.valueOf(clientId));
        }
        request.addQueryParam(PARAM_APP_VERSION, String.valueOf(DomainUtils.getCurrentAppVersionCode(context)));
        request.addQueryParam(PARAM_OS, OS);
    }
}
