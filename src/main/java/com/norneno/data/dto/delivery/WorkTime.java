package com.norneno.data.dto.delivery;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Working hours of a week. WorkTimeWeekSerializer always builds seven days, Monday first, so
 * day n (Monday = 1 ... Sunday = 7) is at index n - 1.
 */
@Getter
@AllArgsConstructor
public class WorkTime {

    private final List<WorkTimeDay> days;
}
