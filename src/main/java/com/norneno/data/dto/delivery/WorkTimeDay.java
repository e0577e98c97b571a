package com.norneno.data.dto.delivery;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The working periods of one weekday; an empty list means closed all day.
 */
@Getter
@AllArgsConstructor
public class WorkTimeDay {

    private final List<TimePeriod> periods;
}
