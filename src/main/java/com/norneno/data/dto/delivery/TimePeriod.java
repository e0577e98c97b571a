package com.norneno.data.dto.delivery;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A time range within one day, both bounds in seconds since midnight and inclusive. The JSON form
 * ("HH:mm" strings) is handled by TimePeriodSerializer.
 */
@Getter
@AllArgsConstructor
public class TimePeriod {

    private final long begin;
    private final long end;
}
