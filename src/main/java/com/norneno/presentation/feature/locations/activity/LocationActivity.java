/*
 * Lets the user pick a country, then a city, then a district, and then opens the main screen. If a
 * chain, branch and district id and a stored district are already saved, it skips the lists and
 * goes straight on. Otherwise onStart asks the controller for locations, and RequestListener
 * stacks list fragments in one frame. Any level with exactly one entry is chosen automatically.
 * Each choice is written to SharedPrefUtil, and the district is also written to the database.
 * currentFragment holds the newest city or district list so that Back can first collapse its
 * search view.
 */
package com.norneno.presentation.feature.locations.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.norneno.R;
import com.norneno.analytics.eventprovider.LocationsEvents;
import com.norneno.analytics.eventprovider.ShortCutsEvents;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.dto.locations.City;
import com.norneno.data.dto.locations.Country;
import com.norneno.data.dto.locations.District;
import com.norneno.data.ws.response.LocationsResponse;
import com.norneno.data.ws.services.UpdateDataService;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.base.dialog.MessageDialog;
import com.norneno.presentation.base.fragment.BaseLocationFragment;
import com.norneno.presentation.feature.locations.dialog.SaveLocationDialog;
import com.norneno.presentation.feature.locations.fragment.CitiesFragment;
import com.norneno.presentation.feature.locations.fragment.CountriesFragment;
import com.norneno.presentation.feature.locations.fragment.DistrictsFragment;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

public class LocationActivity extends NorneNoBaseActivity {

    public static final String EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM";
    public static final String EXTRA_IS_SHORT_CUT = "EXTRA_IS_SHORT_CUT";
    private View progressView;
    private View emptyView;
    private CountriesFragment countryFragment;
    private BaseLocationFragment currentFragment;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LocationActivity.class);
        // NEW_TASK lets a caller start this screen from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the layout is set. If it opens the main screen and calls finish(),
        // onCreate still goes on to set the layout and look up the views.
        checkSavedLocationsInFastCache();
        setContentView(R.layout.activity_choose_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.choose_location_toolbar);
        setSupportActionBar(toolbar);

        emptyView = findViewById(R.id.error_loading_location);
        progressView = findViewById(R.id.progress_view);
    }

    private void checkSavedLocationsInFastCache() {
        int savedChainId = SharedPrefUtil.getChainId(this);
        int savedBranchId = SharedPrefUtil.getBranchId(this);
        int savedDistrictId = SharedPrefUtil.getDistrictId(this);
        DataBaseHelper helper = DataBaseHelper.getInstance(this);
        District savedDistrict = helper.getSettingsDao().getDistrict();

        // All three ids must be above -1 and a district must be stored; if any one is missing, the
        // selection flow runs.
        if (savedChainId > -1 && savedBranchId > -1 && savedDistrictId > -1 && savedDistrict != null) {
            UpdateDataService.startRefreshLocation(this);
            startMainActivity(savedBranchId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only while no list has been added; with a single country the country list is
        // skipped, so the city or district list added instead counts.
        if (countryFragment == null && currentFragment == null) refreshListCities();
    }

    private void refreshListCities() {
        showProgress();
        emptyView.setVisibility(View.GONE);
        // The response arrives later in RequestListener: onSuccess builds the first list, and
        // onFailure may show the error view.
        norneNoController.getLocation(new RequestListener(this));
    }

    private void addCountryFragment(List<Country> listCountries) {
        countryFragment = CountriesFragment.getInstance(listCountries);
        countryFragment.setListener(country -> {
            LocationsEvents.chosenCountry(LocationActivity.this);
            addCityFragment(true, country);
        });
        // The country list is not put on the back stack, so it is the root.
        // commitAllowingStateLoss lets the commit go through even if the response comes after
        // state was saved.
        getFragmentManager().beginTransaction()
                .add(R.id.frame_layout, countryFragment)
                .commitAllowingStateLoss();
    }

    /**
     * needAddFragmentToBackStack is false when the only country was picked automatically, which
     * makes this list the root. It is true when the user picked the country from the country list.
     */
    private void addCityFragment(boolean needAddFragmentToBackStack, Country country) {
        // The zone must be compared before saveCountryData runs, because saving overwrites the
        // stored zone and no change would then be detected.
        checkChangeCountry(country);
        SharedPrefUtil.saveCountryData(LocationActivity.this, country);
        List<City> cityList = country.getCityList();
        // With a single city, the city list is skipped and isOneCity is true. If that city also
        // has one district, the user sees a message instead of a list.
        if (cityList.size() == 1) {
            addDistrictFragment(needAddFragmentToBackStack, cityList.get(0), true);
        } else {
            CitiesFragment cityFragment = CitiesFragment.getInstance(cityList);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.frame_layout, cityFragment);

            if (needAddFragmentToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
            // Set before the listener is attached, so that Back and the next step see this list as
            // the current one.
            currentFragment = cityFragment;
            cityFragment.setListener(city -> {
                LocationsEvents.chosenCity(LocationActivity.this);
                addDistrictFragment(true, city, false);
            });
        }
    }

    private void checkChangeCountry(Country country) {
        String savedZone = SharedPrefUtil.getZone(this);
        if (!country.getZone().equals(savedZone)) {
            norneNoController.changeCountry();
        }
    }

    private void addDistrictFragment(boolean needAddFragmentToBackStack, City city, boolean isOneCity) {
        // The branch id saved is the city id. The chain id is compared with the stored one before
        // it is overwritten, so unregisterApp runs only when the chain actually changes.
        SharedPrefUtil.saveBranchId(LocationActivity.this, city.getId());
        if(city.getChainId() != SharedPrefUtil.getChainId(this)){
            norneNoController.unregisterApp();
        }
        SharedPrefUtil.saveChainId(LocationActivity.this, city.getChainId());

        // One district is saved without showing a list. Example: one country with one city that
        // has one district shows the auto-choose message. A user-picked city with one district
        // goes straight to goToMainActivity.
        if (city.getDistricts().size() == 1) {
            District onlyDistrict = city.getDistricts().get(0);
            saveDistrict(onlyDistrict);
            if(isOneCity){
                showMessageAutoChoose(city, onlyDistrict.getName());
            } else {
                goToMainActivity(city.getId());
            }
        } else {
            DistrictsFragment districtFragment = DistrictsFragment.getInstance(city);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.frame_layout, districtFragment);

            if (needAddFragmentToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
            // This collapses any expanded search in the city list that is being covered. It is
            // skipped when no city list was shown.
            if(currentFragment != null){
                closeSearchView();
            }
            currentFragment = districtFragment;
            districtFragment.setListener(district -> {
                LocationsEvents.chosenDistrict(LocationActivity.this);
                saveDistrict(district);
                goToMainActivity(city.getId());
            });
        }
    }

    private void showMessageAutoChoose(City city, String district) {
        String message = String.format(getString(R.string.locations_auto_choose), city.getName(), district);
        MessageDialog dialog = new MessageDialog(this, message);
        dialog.setListener(context -> LocationActivity.this.goToMainActivity(city.getId()));
        dialog.show();
    }

    private void saveDistrict(District district){
        DataBaseHelper helper = DataBaseHelper.getInstance(this);
        helper.getSettingsDao().saveDistrict(district);
        SharedPrefUtil.saveDistrictId(this, district.getId());
    }

    private void goToMainActivity(int id) {
        // When the flag says the dialog is needed, the main screen opens only from the dialog's
        // listener, after the flag is updated there.
        if(SharedPrefUtil.isNeedDialogSaveLocation(this)){
            showDialogSaveLocation(id);
        } else {
            startMainActivity(id);
        }
    }

    private void showDialogSaveLocation(int id) {
        SaveLocationDialog dialog = new SaveLocationDialog(this);
        dialog.setListener(() -> {
            SharedPrefUtil.setNeedDialogSaveLocation(this);
            startMainActivity(id);
        });
        dialog.show();
    }

    private void startMainActivity(int savedCityId) {
        // The id passed in is the saved branch id on the fast path, and the chosen city's id
        // otherwise; both are the same value that is stored as the branch id.
        UpdateDataService.startUpdateStatistic(LocationActivity.this, savedCityId);
        TYPE_ITEM itemType = MainActivity.DEFAULT_MENU_TYPE;
        // With no extra, the default menu type is used. An extra that is present but empty maps to
        // MENU in getTypeItemFromIntent.
        if(getIntent().hasExtra(EXTRA_TYPE_ITEM)){
            itemType = getTypeItemFromIntent();
        }
        MainActivity.startActivity(LocationActivity.this, itemType);
        // Finishing removes this screen, so Back from the main screen does not return to the
        // location lists.
        finish();
    }

    @NonNull
    private TYPE_ITEM getTypeItemFromIntent() {
        TYPE_ITEM itemType;
        String typeStr = getIntent().getStringExtra(EXTRA_TYPE_ITEM);
        if (TextUtils.isEmpty(typeStr)) {
            itemType = TYPE_ITEM.MENU;
        } else {
            itemType = TYPE_ITEM.valueOf(typeStr);
        }
        trackShortCutIfNeed(itemType);
        return itemType;
    }

    private void trackShortCutIfNeed(TYPE_ITEM itemType) {
        // Reached only when EXTRA_TYPE_ITEM is present, so a shortcut click is logged only
        // together with a type taken from the intent.
        final boolean isShortCut = getIntent().getBooleanExtra(EXTRA_IS_SHORT_CUT, false);
        if(isShortCut){
            ShortCutsEvents.clickShortCut(this, itemType.name());
        }
    }

    @Override
    public void onBackPressed() {
        // Before any city or district list exists, Back behaves as usual. After that, the first
        // Back collapses an expanded search, and the next one goes back a level.
        if(currentFragment == null){
            super.onBackPressed();
        } else {
            if(!closeSearchView()){
                super.onBackPressed();
            }
        }
    }

    /**
     * @return true if  action view item expanded and
     * call MenuItemCompat.collapseActionView(searchItem) and false
     * for expanded action view absent
     */
    private boolean closeSearchView() {
        MenuItem searchItem = currentFragment.getSearchView();
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            MenuItemCompat.collapseActionView(searchItem);
            return true;
        }
        return false;
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private class RequestListener extends ErrorLoadListener<LocationsResponse> {

        public RequestListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            // Only a SpiceException shows the error view. Other failures just hide the progress,
            // plus whatever the superclass handling does.
            if (exception instanceof SpiceException) {
                emptyView.setVisibility(View.VISIBLE);
            }
            hideProgress();
        }

        @Override
        public void onSuccess(LocationsResponse locationsResponse) {
            hideProgress();
            emptyView.setVisibility(View.GONE);
            List<Country> countries = locationsResponse.getCountries();

            // With one country, the country list is skipped, so countryFragment stays null. The
            // city or district step that follows may set currentFragment.
            if (countries.size() == 1) {
                addCityFragment(false, countries.get(0));
            } else {
                addCountryFragment(countries);
            }
        }

    }

}
