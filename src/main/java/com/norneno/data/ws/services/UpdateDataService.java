package com.norneno.data.ws.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.locations.City;
import com.norneno.data.dto.locations.Country;
import com.norneno.data.dto.locations.District;
import com.norneno.data.ws.response.LocationsResponse;
import com.norneno.domain.background.ILoadListener;
import com.norneno.domain.controller.NorneNoController;
import com.norneno.domain.managers.CrashlyticsManager;
import com.norneno.domain.managers.StatisticManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Background work that needs no screen, one job at a time on the service's own thread: reporting
 * the push token and branch to the server, and checking that the stored location still exists.
 */
public class UpdateDataService extends IntentService {

    private static final String ACTION_REFRESH_LOCATION = "com.norneno.action.REFRESH_LOCATION";
    private static final String ACTION_UPDATE_STATISTIC = "com.norneno.action.UPDATE_STATISTIC";
    private static final String EXTRA_BRANCH_ID = "EXTRA_BRANCH_ID";

    public UpdateDataService() {
        super(UpdateDataService.class.getSimpleName());
    }

    /**
     * Reloads the locations; if the stored branch or district is gone, the next screen sends the
     * user back to choosing a location.
     */
    public static void startRefreshLocation(final Context context) {
        final Intent intent = new Intent(context, UpdateDataService.class);
        intent.setAction(ACTION_REFRESH_LOCATION);
        context.startService(intent);
    }

    /**
     * Reports the push token for the branch (StatisticManager), which also gets the client id.
     */
    public static void startUpdateStatistic(final Context context, final int branchId) {
        final Intent intent = new Intent(context, UpdateDataService.class);
        intent.setAction(ACTION_UPDATE_STATISTIC);
        intent.putExtra(EXTRA_BRANCH_ID, branchId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final NorneNoController norneNoController = new NorneNoController();
        norneNoController.attach(this);
        try {
            if (ACTION_UPDATE_STATISTIC.equals(intent.getAction())) {
                final int branchId = intent.getIntExtra(EXTRA_BRANCH_ID, SharedPrefUtil.getBranchId(this));
                // Blocks this thread until the server has answered.
                new StatisticManager(this, norneNoController).run(branchId, false);
            } else if (ACTION_REFRESH_LOCATION.equals(intent.getAction())) {
                refreshLocation(norneNoController);
            }
        } finally {
            norneNoController.detach();
        }
    }

    /**
     * Waits here for the answer, which arrives on the main thread, and checks it on this thread.
     */
    private void refreshLocation(final NorneNoController norneNoController) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicReference<LocationsResponse> answerReference = new AtomicReference<>();
        norneNoController.getForcedLocations(new ILoadListener<LocationsResponse>() {
            @Override
            public void onFailure(final Exception exception) {
                // Without an answer the stored location is kept.
                CrashlyticsManager.logThrowable(exception);
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(final LocationsResponse answer) {
                answerReference.set(answer);
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            CrashlyticsManager.logThrowable(e);
            return;
        }
        if (answerReference.get() != null) {
            checkStoredLocation(answerReference.get().getCountries());
        }
    }

    /**
     * The stored branch must still be a city of the stored chain, with the stored district in it.
     * If so, the district is stored again as the server has it now (name, phone); if not, the flag
     * is set that makes the screens reset the location.
     */
    private void checkStoredLocation(final List<Country> countries) {
        final int chainId = SharedPrefUtil.getChainId(this);
        final int branchId = SharedPrefUtil.getBranchId(this);
        final int districtId = SharedPrefUtil.getDistrictId(this);
        // Nothing chosen (any more) means nothing to check.
        if (branchId < 0 || districtId < 0) {
            return;
        }

        final District district = findDistrict(countries, chainId, branchId, districtId);
        if (district == null) {
            SharedPrefUtil.setNeedForceUpdateLocation(this, true);
        } else {
            DataBaseHelper.getInstance(this).getSettingsDao().saveDistrict(district);
        }
    }

    private static District findDistrict(final List<Country> countries, final int chainId, final int branchId, final int districtId) {
        if (countries == null) {
            return null;
        }
        for (Country country : countries) {
            if (country.getCityList() == null) {
                continue;
            }
            for (City city : country.getCityList()) {
                if (city.getId() == branchId && city.getChainId() == chainId && city.getDistricts() != null) {
                    for (District district : city.getDistricts()) {
                        if (district.getId() == districtId) {
                            return district;
                        }
                    }
                }
            }
        }
        return null;
    }
}
