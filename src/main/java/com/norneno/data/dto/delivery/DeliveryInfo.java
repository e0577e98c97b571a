package com.norneno.data.dto.delivery;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

/**
 * Delivery terms and working hours of the chosen branch and district. Sums are whole money units,
 * times are minutes; weekdays run Monday = 1 ... Sunday = 7.
 */
@Getter
public class DeliveryInfo {

    @SerializedName("not_free_delivery")
    private boolean notFreeDelivery;
    @SerializedName("min_sum_free_delivery")
    private int minSumFreeDelivery;
    @SerializedName("delivery_cost")
    private int deliveryCost;
    @SerializedName("min_sum_order")
    private int minSumOrder;
    /**
     * When set, extraSum replaces minSumOrder on the extraSumDays inside extraDayPeriods.
     */
    @SerializedName("extra_min_sum")
    private boolean extraMinSum;
    @SerializedName("extra_sum")
    private int extraSum;
    @SerializedName("extra_sum_days")
    private List<Integer> extraSumDays;
    @SerializedName("extra_day_periods")
    private List<TimePeriod> extraDayPeriods;
    @SerializedName("time_delivery")
    private int timeDelivery;
    /**
     * When set, extraTimeDelivery replaces timeDelivery inside extraTimeDeliveryPeriods.
     */
    @SerializedName("extra_time")
    private boolean extraTime;
    @SerializedName("extra_time_delivery")
    private int extraTimeDelivery;
    @SerializedName("extra_time_delivery_periods")
    private List<TimePeriod> extraTimeDeliveryPeriods;
    @SerializedName("work_time")
    private WorkTime workTime;
}
