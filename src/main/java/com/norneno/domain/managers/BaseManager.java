package com.norneno.domain.managers;

import android.content.Context;

import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.delivery.DeliveryInfo;
import com.norneno.data.dto.delivery.WorkTime;
import com.norneno.data.dto.settings.RegionalSettings;

/**
 * Base of the managers: the branch settings stored by the last fresh menu load, read anew on each
 * call so that a change of branch shows at once.
 */
public abstract class BaseManager {

    protected RegionalSettings getInstanceRegionalSettings(final Context context) {
        return DataBaseHelper.getInstance(context).getSettingsDao().getRegionalSettings();
    }

    protected DeliveryInfo getInstanceDeliveryInfo(final Context context) {
        return DataBaseHelper.getInstance(context).getSettingsDao().getDeliveryInfo();
    }

    /**
     * The working hours are part of the delivery terms.
     */
    protected WorkTime getInstanceWorkTime(final Context context) {
        return getInstanceDeliveryInfo(context).getWorkTime();
    }
}
