/*
 * Gson uses this adapter to turn a period's JSON object into a TimePeriod and back. deserialize
 * reads both keys through readSeconds, and serialize writes both through formatSeconds. If either
 * key is missing or unreadable, the whole period fails with a JsonParseException.
 */
package com.norneno.data.ws.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norneno.data.dto.delivery.TimePeriod;
import com.norneno.domain.utility.TimeUtils;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Reads {"begin": "HH:mm", "end": "HH:mm"} into seconds since midnight ("24:00" is the end of the
 * day) and writes it back the same way, so a stored period reads back unchanged.
 */
public class TimePeriodSerializer implements JsonDeserializer<TimePeriod>, JsonSerializer<TimePeriod> {

    private static final String KEY_BEGIN = "begin";
    private static final String KEY_END = "end";
    private static final int MILLIS_IN_SECOND = 1000;
    private static final int SECONDS_IN_MINUTE = 60;
    private static final int SECONDS_IN_HOUR = 3600;

    @Override
    public TimePeriod deserialize(final JsonElement json, final Type typeOfT,
                                  final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject object = json.getAsJsonObject();
        return new TimePeriod(readSeconds(object, KEY_BEGIN), readSeconds(object, KEY_END));
    }

    @Override
    public JsonElement serialize(final TimePeriod src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject object = new JsonObject();
        object.addProperty(KEY_BEGIN, formatSeconds(src.getBegin()));
        object.addProperty(KEY_END, formatSeconds(src.getEnd()));
        return object;
    }

    private static long readSeconds(final JsonObject object, final String key) {
        final JsonElement element = object.get(key);
        // A missing key gets -1, so it takes the same path as any text for which TimeUtils.getTime
        // returns a negative value: a JsonParseException naming the key and the element.
        final long millis = element == null ? -1 : TimeUtils.getTime(element.getAsString());
        if (millis < 0) {
            throw new JsonParseException("Period " + key + " is not HH:mm: " + element);
        }
        // Integer division drops any part below a second, e.g. 34200999 ms gives 34200 s.
        return millis / MILLIS_IN_SECOND;
    }

    private static String formatSeconds(final long seconds) {
        // Hours are the whole hours and minutes are the rest, e.g. 34200 s gives 9 and 30,
        // "09:30", and 86400 gives "24:00". Seconds within the minute are dropped. Locale.US keeps
        // the digits ASCII on any device locale.
        return String.format(Locale.US, "%02d:%02d", seconds / SECONDS_IN_HOUR,
                seconds % SECONDS_IN_HOUR / SECONDS_IN_MINUTE);
    }
}
