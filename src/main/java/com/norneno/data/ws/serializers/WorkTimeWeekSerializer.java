/*
 * Gson uses this adapter to turn the weekly work time into a WorkTime and back. Each single period
 * is handed through the context to Gson's adapter for TimePeriod, so one bad period fails the
 * whole week. Reading and writing use the same keys, so a stored week reads back with the same
 * days.
 */
package com.norneno.data.ws.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norneno.data.dto.delivery.TimePeriod;
import com.norneno.data.dto.delivery.WorkTime;
import com.norneno.data.dto.delivery.WorkTimeDay;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the week as an object keyed by weekday "1" (Monday) to "7" (Sunday), each an array of
 * periods, into exactly seven days in that order; a missing or null day is closed all day. Writes
 * the same shape back.
 */
public class WorkTimeWeekSerializer implements JsonDeserializer<WorkTime>, JsonSerializer<WorkTime> {

    private static final int DAYS_IN_WEEK = 7;

    @Override
    public WorkTime deserialize(final JsonElement json, final Type typeOfT,
                                final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject week = json.getAsJsonObject();
        final List<WorkTimeDay> days = new ArrayList<>(DAYS_IN_WEEK);
        // Days are looked up by the keys "1" to "7", so a day's list index is its weekday minus
        // one. Keys outside that range are ignored.
        for (int day = 1; day <= DAYS_IN_WEEK; day++) {
            final List<TimePeriod> periods = new ArrayList<>();
            final JsonElement dayElement = week.get(String.valueOf(day));
            // A value that is not an array, e.g. a JSON null or an object, counts as no periods
            // instead of failing.
            if (dayElement != null && dayElement.isJsonArray()) {
                for (final JsonElement period : dayElement.getAsJsonArray()) {
                    periods.add(context.deserialize(period, TimePeriod.class));
                }
            }
            // A day with no periods is still added, which keeps the list at seven entries whatever
            // the input.
            days.add(new WorkTimeDay(periods));
        }
        return new WorkTime(days);
    }

    @Override
    public JsonElement serialize(final WorkTime src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject week = new JsonObject();
        // Keys come from the list position plus one, so the seven days from deserialize are
        // written as "1" to "7". Every day is written, and a closed one is written as an empty
        // array, which reads back as closed.
        for (int i = 0; i < src.getDays().size(); i++) {
            final JsonArray periods = new JsonArray();
            for (final TimePeriod period : src.getDays().get(i).getPeriods()) {
                periods.add(context.serialize(period, TimePeriod.class));
            }
            week.add(String.valueOf(i + 1), periods);
        }
        return week;
    }
}
