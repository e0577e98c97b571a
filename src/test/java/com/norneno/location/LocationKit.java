package com.norneno.location;

import android.content.Context;
import android.database.Cursor;

import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.locations.City;
import com.norneno.data.dto.locations.Country;
import com.norneno.data.dto.locations.District;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.data.ws.response.LocationsResponse;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: a stored location as LocationActivity stores it, and the calls the app sent. */
public final class LocationKit {

    private LocationKit() {
    }

    /** Stores the district of stubs/server/data.json as LocationActivity does after a choice. */
    public static void store(final Context context, final int branchId, final int districtId) throws IOException {
        LocationsResponse data;
        try (Reader reader = new FileReader("stubs/server/data.json")) {
            data = NetworkUtility.getDefaultGson().fromJson(reader, LocationsResponse.class);
        }
        for (Country country : data.getCountries()) {
            for (City city : country.getCityList()) {
                for (District district : city.getDistricts()) {
                    if (city.getId() == branchId && district.getId() == districtId) {
                        SharedPrefUtil.saveCountryData(context, country);
                        SharedPrefUtil.saveBranchId(context, branchId);
                        SharedPrefUtil.saveChainId(context, city.getChainId());
                        DataBaseHelper.getInstance(context).getSettingsDao().saveDistrict(district);
                        SharedPrefUtil.saveDistrictId(context, districtId);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no district " + districtId + " in branch " + branchId);
    }

    /** The URLs of the calls the app sent, as its HTTP inspector (Chuck) recorded them. */
    public static List<String> sentUrls(final Context context, final String action) {
        List<String> urls = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ChuckContentProvider.TRANSACTION_URI,
                new String[]{"url"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (action.isEmpty() || cursor.getString(0).contains("action=" + action + "&") || cursor.getString(0).endsWith("action=" + action)) {
                    urls.add(cursor.getString(0));
                }
            }
        }
        return urls;
    }
}
