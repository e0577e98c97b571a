package com.norneno.domain.managers;

import android.content.Context;

import com.norneno.data.dto.delivery.DeliveryInfo;
import com.norneno.data.dto.delivery.WorkTime;
import com.norneno.data.dto.delivery.WorkTimeDay;
import com.norneno.domain.utility.TimeUtils;

import java.util.Calendar;

public class DeliveryManager extends BaseManager {

    /**
     * Days are numbered from Monday = 1 to Sunday = 7.
     */
    private static final int RUSSIAN_SUNDAY = 7;

    public boolean checkInNotWork(Context context) {
        return checkInNotWork(context, Calendar.getInstance());
    }

    /**
     * The time is passed in explicitly; the one-argument form uses the current moment.
     */
    public boolean checkInNotWork(Context context, Calendar currentTime) {

        int dayNumber = getConvertToRussianWeekDays(currentTime);
        WorkTime workTime = getInstanceWorkTime(context);
        // The work-time days list is indexed from Monday at 0. It must hold seven entries in
        // Monday-first order, and Sunday reads index 6.
        WorkTimeDay workTimeDay = workTime.getDays().get(dayNumber - 1);

        return !TimeUtils.containsCurrentTimeInPeriods(workTimeDay.getPeriods(), currentTime);
    }

    /**
     * Получается день начиная с понедельника = 1, воскресенье = 7
     */
    private int getConvertToRussianWeekDays(Calendar calendar) {
        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers days Sunday = 1 through Saturday = 7. For example, Monday 2 becomes 1,
        // Saturday 7 becomes 6, and Sunday 1 becomes 7.
        currentWeekDay = currentWeekDay == Calendar.SUNDAY ? RUSSIAN_SUNDAY : currentWeekDay - 1;
        return currentWeekDay;
    }

    public boolean isNotFreeDelivery(Context context) {
        DeliveryInfo deliveryInfo = getInstanceDeliveryInfo(context);
        return deliveryInfo.isNotFreeDelivery();
    }

    /**
     * Метод для получения минимальной суммы для бесплатной доставки
     *
     * @return сумма
     */
    public int getMinSumForFreeDelivery(Context context) {
        DeliveryInfo deliveryInfo = getInstanceDeliveryInfo(context);
        return deliveryInfo.getMinSumFreeDelivery();
    }

    /**
     * Метод для получения цены за доставку.
     *
     * @return цена доставки
     */
    public int getDeliveryCost(Context context) {
        DeliveryInfo deliveryInfo = getInstanceDeliveryInfo(context);
        return deliveryInfo.getDeliveryCost();
    }

    /**
     * Метод для получения правильной минимальной суммы для заказа
     *
     * @return сумма
     */
    public int getMinSum(Context context) {
        DeliveryInfo deliveryInfo = getInstanceDeliveryInfo(context);
        // The extra minimum replaces the normal one only on a listed weekday and inside one of the
        // extra periods.
        return checkExtraSum(deliveryInfo) ? deliveryInfo.getExtraSum() : deliveryInfo.getMinSumOrder();
    }

    private boolean checkExtraSum(DeliveryInfo deliveryInfo) {
        if (deliveryInfo.isExtraMinSum()) {
            int currentDay = getConvertToRussianWeekDays(Calendar.getInstance());
            // A null day list means there are no extra days, so the normal minimum applies.
            boolean isExtraDay = deliveryInfo.getExtraSumDays() != null && deliveryInfo.getExtraSumDays().contains(currentDay);
            return isExtraDay && TimeUtils.containsCurrentTimeInPeriods(deliveryInfo.getExtraDayPeriods());
        } else {
            return false;
        }
    }

    /**
     * Получение правильного времени доставки из настроек
     *
     * @return время доставки с учетом дополнительного времени
     */
    public int getTimeDelivery(Context context) {
        DeliveryInfo deliveryInfo = getInstanceDeliveryInfo(context);
        return checkExtraTimeDelivery(deliveryInfo) ? deliveryInfo.getExtraTimeDelivery() : deliveryInfo.getTimeDelivery();
    }

    /**
     * Проверка на дополнительное время доставки
     */
    private boolean checkExtraTimeDelivery(DeliveryInfo deliveryInfo) {
        return deliveryInfo.isExtraTime() && TimeUtils.containsCurrentTimeInPeriods(deliveryInfo.getExtraTimeDeliveryPeriods());
    }

    /**
     * Проверка бесплатной доставки для суммы заказа
     *
     * @param costOrder сумма заказа
     * @return true, если доставка не платная, либо если задана минимальная сумма
     * для бесплатной доставки и сумма заказа не меньше её
     */
    public boolean checkFreeDelivery(Context context, double costOrder) {
        // When delivery is paid, a minimum of zero or less never makes it free. For example, with
        // a minimum of 1000, an order of 999.99 pays for delivery and an order of 1000 does not.
        return !isNotFreeDelivery(context)
                || (costOrder >= getMinSumForFreeDelivery(context)
                && getMinSumForFreeDelivery(context) > 0);
    }
}
