/*
 * Base for RoboSpice Retrofit requests against the API interface. Subclasses implement
 * loadDataFromNetwork through getService(), read the branch and district ids from shared
 * preferences through the held context, and may override getCacheKey, which returns null here.
 */
package com.norneno.domain.command;

import android.content.Context;
import android.support.annotation.Nullable;

import com.norneno.data.SharedPrefUtil;
import com.norneno.data.ws.API;
import com.norneno.data.ws.response.BaseResponse;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public abstract class AbsCommand<T extends BaseResponse> extends RetrofitSpiceRequest<T, API> {
    protected final Context context;
    /**
     * Stays 0 until setTimestamp is called. Several subclasses send it to the service as a request
     * parameter.
     */
    protected long timestamp = 0;

    protected AbsCommand(final Class<T> clazz, final Context context) {
        super(clazz, API.class);
        this.context = context;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    protected int getBranchId() {
        return SharedPrefUtil.getBranchId(context);
    }

    protected int getDistrictId() {
        return SharedPrefUtil.getDistrictId(context);
    }

    @Nullable
    public String getCacheKey() {
        return null;
    }
}
