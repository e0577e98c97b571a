/*
 * Shows one food category as a list where the user changes item quantities, picks a parameter, and
 * opens the modifiers screen. The host calls setFoods before the view is built, and the adapter
 * then wraps that same list. Each plus or minus tap changes the count on the food's chosen
 * parameter, passes the food to the application-wide Basket, and redraws the list. On resume and
 * on return from the modifiers screen, updateData calls savingFoods with the list and the basket
 * items. The list and title are kept in the instance state, so they survive re-creation without
 * setFoods being called again.
 */
package com.norneno.presentation.feature.menu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.analytics.eventprovider.BasketEvents;
import com.norneno.analytics.eventprovider.FoodItemEvents;
import com.norneno.data.SettingsPrefs;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.Food;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.domain.managers.menu.MapperCartItemInFood;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.base.fragment.BaseFragment;
import com.norneno.presentation.base.primary.PrimaryUtils;
import com.norneno.presentation.feature.menu.adapter.FoodMenuAdapter;
import com.norneno.presentation.feature.menu.dialog.ChooseFoodParametersDialog;
import com.norneno.presentation.feature.menu.view.FoodItemView;
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity;
import com.norneno.presentation.utils.SnackBarManagers;
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView;
import com.norneno.uikit.snakbar.ExtendedSnackBar;

import java.util.ArrayList;

public class FoodMenuFragment extends BaseFragment {
    public static final String TAG = FoodMenuFragment.class.getCanonicalName();
    private static final String KEY_FOODS = "KEY_FOODS";
    private static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Lets onActivityResult tell the modifiers screen's result apart from results meant for the
     * superclass.
     */
    private static final int REQUEST_CODE_MODIFIERS = 23409;

    /**
     * Taken from the Globals application object in onCreate, so every screen that reads it from
     * there gets the same object.
     */
    private Basket basket;
    private ArrayList<Food> foods;
    private FoodMenuAdapter adapter;
    private String title;
    private MapperCartItemInFood savingInFoodManager = new MapperCartItemInFood();
    private DeliveryManager deliveryManager = new DeliveryManager();

    public static FoodMenuFragment getInstance() {
        return new FoodMenuFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        basket = ((Globals) getActivity().getApplication()).getBasket();
        // After re-creation setFoods is not called again, so the title comes from the bundle.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_food_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolBar(view);

        // This must come before createMenuAdapter below, because the adapter wraps whatever list
        // the field holds at that moment.
        if (savedInstanceState != null) {
            foods = (ArrayList<Food>) savedInstanceState.getSerializable(KEY_FOODS);
        }


        final NorneNoRecyclerView foodMenuRecyclerView = (NorneNoRecyclerView) view.findViewById(R.id.food_menu_recycler_view);
        foodMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_to_basket);
        Drawable icon = PrimaryUtils.getTextPrimaryButton(getActivity(),R.drawable.side_cart);
        fab.setImageDrawable(icon);
        // Logs the event and closes the host activity with an OK result, unlike the toolbar arrow,
        // which only finishes it.
        fab.setOnClickListener(v -> {
            BasketEvents.goToBasketFromSubMenu(getActivity());
            ((NorneNoBaseActivity) getActivity()).finishWithOk();
        });


        adapter = createMenuAdapter();
        foodMenuRecyclerView.setAdapter(adapter);
    }


    @NonNull
    private FoodMenuAdapter createMenuAdapter() {
        // The adapter gets the same list reference, so changes made to Food objects show up once
        // notifyDataSetChanged is called.
        return new FoodMenuAdapter(foods, new AdapterListener());
    }

    private class AdapterListener implements FoodItemView.Listener {

        @Override
        public void onPlusClick(final Food food) {
            processPlusClick(food);
        }

        @Override
        public void onMinusClick(final Food food) {
            processMinusClick(food);
        }

        @Override
        public void onClickShowingModifiers(final Food food) {
            // Modifiers can only be opened for a food whose chosen parameter already has a count,
            // so a count of 0 shows an error instead.
            if (food.getChosenParameter().getCount() == 0) {
                showMessage(R.string.error_need_add_food);
            } else {
                showingModifiers(food);
            }
        }

        @Override
        public void onClickShowingParameters(final Food food) {
            showingParametersDialog(food);
        }
    }

    // обработка нажатия плюса
    private void processPlusClick(final Food food) {
        // Taps are blocked only when the shop is not working and pre-order mode is off. If the
        // shop is closed and pre-order is on, the tap still goes through.
        if (deliveryManager.checkInNotWork(getActivity())&&!SettingsPrefs.isPreOrderMode(getActivity())) {
            showMessage(R.string.error_shop_closed);
        } else {
            FoodItemEvents.addFoodItemInMenu(getActivity());
            food.getChosenParameter().incCount();
            basket.addFoodItem(food);

            // Only the step from 0 to 1 on a food with required modifiers opens the modifiers
            // screen; the list is then refreshed through onActivityResult and onResume instead of
            // here. A step from 1 to 2 only redraws the list.
            if (food.getChosenParameter().getCount() == 1 && food.isRequiredModifiers()) {
                showingModifiers(food);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // обработка нажатия минуса
    private void processMinusClick(final Food food) {
        if (deliveryManager.checkInNotWork(getActivity())&&!SettingsPrefs.isPreOrderMode(getActivity())) {
            showMessage(R.string.error_shop_closed);
        } else {
            // A minus tap at 0 is ignored, so the count never goes below zero and no analytics
            // event is sent.
            if (food.getChosenParameter().getCount() > 0) {
                FoodItemEvents.removeFoodItemInMenu(getActivity());
                food.getChosenParameter().decCount();
                // The basket gets the food with its lowered count through the same call that plus
                // uses.
                basket.addFoodItem(food);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initToolBar(View rootView) {
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.food_menu_toolbar);
        // The title comes from setFoods, or from the saved state restored in onCreate, which runs
        // before onViewCreated.
        toolbar.setTitle(title);

        PrimaryUtils.makePrimaryToolBar(toolbar);

        toolbar.setNavigationOnClickListener(v->getActivity().finish());

    }

    private void showingParametersDialog(final Food food) {
        final ChooseFoodParametersDialog alertDialog = new ChooseFoodParametersDialog(getActivity(), food.getParameters());

        // The position is an index into food.getParameters(), the list the dialog was built from.
        // The counts shown after the redraw belong to the newly chosen parameter.
        alertDialog.setListener(position -> {
            FoodItemEvents.changeFoodParameters(getActivity());
            food.setChosenParameters(position);
            adapter.notifyDataSetChanged();
        });

        alertDialog.show();
    }

    // показ выбора модификаторов
    private void showingModifiers(final Food food) {
        ModifiersActivity.startActivity(this, food, REQUEST_CODE_MODIFIERS);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // updateData runs for any result code, including a cancelled result, because the basket
        // may have changed on the modifiers screen either way.
        switch (requestCode) {
            case REQUEST_CODE_MODIFIERS: {
                updateData();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    private void showMessage(int messageRes) {
        ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(getActivity(), messageRes, Snackbar.LENGTH_SHORT);
        SnackBarManagers.show(extendedSnackBar.getSnackBar());
    }


    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    private void updateData() {
        // Both fields can still be null, for example when no food list was supplied or before the
        // view exists, so in that case nothing is synced.
        if (foods != null && adapter != null) {
            savingInFoodManager.savingFoods(foods, basket.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the Food objects keeps their chosen parameters and counts across re-creation.
        outState.putSerializable(KEY_FOODS, foods);
        outState.putString(KEY_TITLE, title);
    }


    public void setFoods(CategoryFood categoryFood) {
        // The copy is a new list holding the same Food objects, so count changes made on them can
        // also be seen through categoryFood.
        this.foods = new ArrayList<>(categoryFood.getFoods());
        this.title = categoryFood.getName();
    }
}
