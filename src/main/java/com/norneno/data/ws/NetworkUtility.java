/*
 * Assembles a Retrofit 1 RestAdapter builder from two parts. One is a Gson converter with adapters
 * for the work-time types and a fixed date pattern. The other is an OkHttp 3 client with timeouts
 * and two interceptors, wrapped in Ok3Client so Retrofit 1 can use it. Each call builds new Gson
 * and client instances, so builders share nothing.
 */
package com.norneno.data.ws;

import android.content.Context;

import com.norneno.data.dto.delivery.TimePeriod;
import com.norneno.data.dto.delivery.WorkTime;
import com.norneno.data.ws.serializers.TimePeriodSerializer;
import com.norneno.data.ws.serializers.WorkTimeWeekSerializer;
import com.norneno.domain.background.NorneNoEndpoint;
import com.norneno.domain.background.NorneNoNetworkInterceptor;
import com.norneno.domain.background.NorneNoRequestInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public final class NetworkUtility {

    private NetworkUtility() {

    }


    /**
     *   Вернет RestAdapter.Builder с уже установленными интсепторами,
     *   адаптерами (сериализаторы и десериализаторы), таймаутами и т.д.
     *
     *   Можно лишь поменять конечную точку (endpoint) или другие данные.
     * */

    public static RestAdapter.Builder getDefaultBuilder(Context context) {
        return new RestAdapter.Builder()
                .setRequestInterceptor(new NorneNoRequestInterceptor(context))
                .setEndpoint(new NorneNoEndpoint(context))
                .setConverter(createConverter())
                .setClient(createClient(context));
    }


    /**
     *   Создание конвертора
     * */

    public static Converter createConverter() {
        return new GsonConverter(getDefaultGson());
    }


    /**
     *   Создание гсона c настройкой сериализаторов и десериализаторов.
     * */

    public static Gson getDefaultGson() {
        // Dates are parsed with yyyy-MM-dd HH:mm:ss in the default time zone, while WorkTime and
        // TimePeriod go through their registered adapters rather than field reflection.
        return new GsonBuilder()
                .registerTypeAdapter(WorkTime.class, new WorkTimeWeekSerializer())
                .registerTypeAdapter(TimePeriod.class, new TimePeriodSerializer())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
    }


    /**
     *   Создание HTTP-клиента с таймаутами и интерсепторами.
     * */

    private static Client createClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // 60000 ms gives a 60-second limit for connecting and for each read.
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        // The network interceptor sees each request as it goes over the wire, redirects included,
        // while the Chuck interceptor added next runs once per call and records the traffic for
        // inspection in the app.
        builder.addNetworkInterceptor(new NorneNoNetworkInterceptor(context));
        builder.addInterceptor(new ChuckInterceptor(context));
        return new Ok3Client(builder.build());
    }
}
