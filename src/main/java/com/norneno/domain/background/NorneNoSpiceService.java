package com.norneno.domain.background;

import com.norneno.data.ws.API;
import com.norneno.data.ws.NetworkUtility;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

/**
 * The service that runs the app's commands: Retrofit's API on the app's default adapter (endpoint,
 * interceptors, client). Answers are cached as files in the app's cache folder, written and read
 * with the same Gson the network uses.
 */
public class NorneNoSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(API.class);
    }

    @Override
    protected String getServerUrl() {
        return new NorneNoEndpoint(this).getUrl();
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        return NetworkUtility.getDefaultBuilder(this);
    }

    @Override
    protected Converter createConverter() {
        return NetworkUtility.createConverter();
    }
}
