/*
 * Converts "HH:mm" strings to and from millisecond values and checks whether a clock time falls
 * inside any of a list of TimePeriod ranges. The parse and format helpers share one static
 * formatter fixed to UTC. The period check reads hour and minute from a Calendar, either the
 * current one or one supplied by the caller, and turns them into seconds since midnight before
 * comparing against each period's bounds.
 */
package com.norneno.domain.utility;

import com.norneno.data.dto.delivery.TimePeriod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {
    private static final int TIME_RANK = 60;

    /**
     * SimpleDateFormat keeps internal state while parsing and formatting, and this single instance
     * is used by every call to getTime and getString.
     */
    private static final SimpleDateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // With UTC, a parsed time becomes milliseconds after midnight of 1970-01-01 UTC, so
        // "01:30" parses to 5,400,000.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private TimeUtils() {
    }

    public static long getTime(final String time) {
        // Stays -1 when the text does not match "HH:mm", which tells the caller that parsing
        // failed.
        long result = -1;
        try {
            result = dateFormat.parse(time).getTime();
        } catch (ParseException ignored) {
        }
        return result;
    }

    public static String getString(final long time) {
        return dateFormat.format(new Date(time));
    }

    public static boolean containsCurrentTimeInPeriods(final List<TimePeriod> periods) {
        final Calendar calendar = Calendar.getInstance();

        return containsCurrentTimeInPeriods(periods, calendar);
    }

    public static boolean containsCurrentTimeInPeriods(final List<TimePeriod> periods,
                                                       final Calendar calendar) {

        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        // Returns on the first matching period, and an empty list gives false.
        for (final TimePeriod timePeriod : periods) {
            if (containsTimeInPeriod(timePeriod, hour, minute)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsTimeInPeriod(final TimePeriod timePeriod,
                                                final int hour, final int minute) {
        // Seconds since midnight, for example 10:15 gives (10 * 60 + 15) * 60 = 36,900.
        final long currentTime = (hour * TIME_RANK + minute) * TIME_RANK;

        // Both bounds are inclusive.
        return timePeriod.getBegin() <= currentTime && currentTime <= timePeriod.getEnd();
    }
}
