/*
 * Shows food categories as an expandable list and lets the user add, remove and configure items in
 * the shared basket. The caller fills the list with setCategoryList or setParentCategory before
 * onViewCreated, because the adapter is built from categories there; the setter chosen fixes
 * main-menu or sub-menu mode. Row clicks go through AdapterListener to processPlusClick and
 * processMinusClick, which change the chosen parameter's count, pass the food to the basket and
 * refresh the adapter. The adapter's expand and collapse callbacks keep countExpandedItems, which
 * decides whether hide-all is shown. Returning from the modifiers screen reloads counts from the
 * basket through updateData.
 */
package com.norneno.presentation.feature.menu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.norneno.R;
import com.norneno.analytics.eventprovider.BasketEvents;
import com.norneno.analytics.eventprovider.FoodItemEvents;
import com.norneno.data.SettingsPrefs;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.Food;
import com.norneno.domain.managers.menu.MapperCartItemInFood;
import com.norneno.presentation.base.fragment.BaseMenuFragment;
import com.norneno.presentation.base.primary.PrimaryUtils;
import com.norneno.presentation.feature.menu.adapter.CategoriesMenuAdapter;
import com.norneno.presentation.feature.menu.dialog.ChooseFoodParametersDialog;
import com.norneno.presentation.feature.menu.view.FoodItemView;
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity;
import com.norneno.presentation.utils.SnackBarManagers;
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView;
import com.norneno.uikit.snakbar.ExtendedSnackBar;

import java.util.ArrayList;
import java.util.List;

public class CategoriesMenuFragment extends BaseMenuFragment {

    public static final String TAG = CategoriesMenuFragment.class.getCanonicalName();

    /**
     * Tags the modifiers launch so onActivityResult can tell its result apart; results with any
     * other request code are passed to the base class.
     */
    private static final int REQUEST_CODE_MODIFIERS = 7528;

    private static final String KEY_CATEGORIES = "KEY_CATEGORIES";
    private static final String KEY_IS_SUB_FRAGMENT = "KEY_IS_SUB_FRAGMENT";
    private static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Holds a copy made by a setter, so later changes to the caller's list do not reach the
     * adapter; updateData writes basket counts back into these objects.
     */
    private ArrayList<CategoryFood> categories;
    /**
     * Stays null until the toolbar menu or the options menu is inflated, which is why
     * checkVisibleHideAllItem checks it first.
     */
    private MenuItem hideAllItem;
    private CategoriesMenuAdapter categoriesMenuAdapter;
    private MapperCartItemInFood savingInFoodManager = new MapperCartItemInFood();
    private boolean isSubFragment;
    private String title;

    /**
     * Counts the parents that are expanded now. It is not saved with the instance state and starts
     * again at zero when the fragment is recreated.
     */
    private int countExpandedItems = 0;

    public static CategoriesMenuFragment getInstance() {
        return new CategoriesMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Fields set through the setters are not kept when the fragment is recreated, so the
            // list, mode and title are read back from the bundle before the view is built from them.
            categories = (ArrayList<CategoryFood>) savedInstanceState.getSerializable(KEY_CATEGORIES);
            isSubFragment = savedInstanceState.getBoolean(KEY_IS_SUB_FRAGMENT);
            title = savedInstanceState.getString(KEY_TITLE);
        }
        // A sub-menu has its own toolbar with hide-all; only the main menu uses the options menu.
        setHasOptionsMenu(!isSubFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The mode is passed so the base class sets up the view to match a main menu or a
        // sub-menu.
        super.onViewCreated(view, savedInstanceState, isSubFragment);

        initToolBar(view);

        NorneNoRecyclerView foodsRecyclerView = (NorneNoRecyclerView) view.findViewById(R.id.menu_expandable_recycler_view);
        foodsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initFloatingButton(view);
        // Built after the categories are known; if no setter ran and no state was restored, the
        // adapter gets a null list.
        categoriesMenuAdapter = getCategoriesMenuAdapter();
        foodsRecyclerView.setAdapter(categoriesMenuAdapter);

        checkIsClosed();
    }

    private void initToolBar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.categories_menu_toolbar);
        View shadow = rootView.findViewById(R.id.menu_shadow);
        if (isSubFragment) {
            toolbar.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
            toolbar.setTitle(title);
            toolbar.inflateMenu(R.menu.hide_all_category);
            initHideAllItem(toolbar.getMenu());
            // Returns true only for hide-all, so any other toolbar item is reported as not
            // handled.
            toolbar.setOnMenuItemClickListener(item -> {
                boolean result = false;
                switch (item.getItemId()) {
                    case R.id.action_hide_all:
                        hideAllCategory();
                        result = true;
                }
                return result;
            });
            PrimaryUtils.makePrimaryToolBar(toolbar);
            // The back arrow closes the whole host activity instead of popping the fragment.
            toolbar.setNavigationOnClickListener(view -> getActivity().finish());
        } else {
            toolbar.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
        }
    }

    private void initHideAllItem(Menu menu) {
        hideAllItem = menu.findItem(R.id.action_hide_all);
        Drawable icon = PrimaryUtils.getTextPrimaryButton(getActivity(), R.drawable.ic_hide_all);
        hideAllItem.setIcon(icon);
    }

    private void initFloatingButton(View view) {
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_to_basket);
        fab.setVisibility(View.VISIBLE);
        Drawable icon = PrimaryUtils.getTextPrimaryButton(getActivity(), R.drawable.side_cart);
        fab.setImageDrawable(icon);
        fab.setOnClickListener(v -> {
            // The analytics event depends on the mode; navigation happens only if a listener is
            // present, otherwise the click only logs the event.
            if (isSubFragment)  BasketEvents.goToBasketFromSubMenu(getActivity());
            else BasketEvents.goToBasketFromMainMenu(getActivity());
            listenerOptional.ifPresent(Listener::onGoToBasket);
        });
    }

    private CategoriesMenuAdapter getCategoriesMenuAdapter() {
        CategoriesMenuAdapter categoriesMenuAdapter = new CategoriesMenuAdapter(getActivity(), categories, new AdapterListener());
        categoriesMenuAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onParentExpanded(int parentPosition) {
                // Example: expand two parents, giving 2, then collapse one, giving 1; hide-all
                // stays visible until the count is back to 0.
                countExpandedItems++;
                checkVisibleHideAllItem();
            }

            @Override
            public void onParentCollapsed(int parentPosition) {
                countExpandedItems--;
                checkVisibleHideAllItem();
            }
        });
        return categoriesMenuAdapter;
    }

    private void processPlusClick(Food food) {
        // When the shop is closed and pre-order mode is off, the tap only shows a message and the
        // count is left as it was.
        if (deliveryManager.checkInNotWork(getActivity()) && !SettingsPrefs.isPreOrderMode(getActivity())) {
            showMessage(R.string.error_shop_closed);
        } else {
            FoodItemEvents.addFoodItemInMenu(getActivity());
            // The count is raised before basket.addFoodItem, so the basket receives the new count.
            food.getChosenParameter().incCount();
            basket.addFoodItem(food);
            // Modifiers open only on the first add, when the count goes from 0 to 1, and only if
            // they are required. A second tap, giving a count of 2, just refreshes. In the
            // modifiers path the refresh waits until onActivityResult calls updateData.
            if (food.getChosenParameter().getCount() == 1 && food.isRequiredModifiers()) {
                showingModifiers(food);
            } else {
                onBasketChange();
            }
        }
    }

    private void processMinusClick(final Food food) {
        if (deliveryManager.checkInNotWork(getActivity()) && !SettingsPrefs.isPreOrderMode(getActivity())) {
            showMessage(R.string.error_shop_closed);
        } else if (food.getChosenParameter().getCount() > 0) {
            FoodItemEvents.removeFoodItemInMenu(getActivity());
            food.getChosenParameter().decCount();
            // The same basket call used for plus receives the lowered count.
            basket.addFoodItem(food);
            onBasketChange();
        }
    }

    private void onBasketChange() {
        categoriesMenuAdapter.notifyDataSetChanged();
        // Only the main menu has a footer to update.
        if (!isSubFragment) updateFooter();
    }

    private void showingParametersDialog(final Food child) {
        ChooseFoodParametersDialog dialog = new ChooseFoodParametersDialog(getActivity(), child.getParameters());
        // The dialog reports the chosen position; setChosenParameters switches the parameter, and
        // with it the count, that the row shows.
        dialog.setListener(position -> {
            FoodItemEvents.changeFoodParameters(getActivity());
            child.setChosenParameters(position);
            onBasketChange();
        });
        dialog.show();
    }

    private void showingModifiers(Food food) {
        ModifiersActivity.startActivity(this, food, REQUEST_CODE_MODIFIERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, cancel included, reloads the data, so the counts match the basket after
        // the modifiers screen closes.
        if (requestCode == REQUEST_CODE_MODIFIERS) {
            updateData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showMessage(int resId) {
        ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(getActivity(), resId, Snackbar.LENGTH_SHORT);
        SnackBarManagers.show(extendedSnackBar.getSnackBar());
    }

    private void checkVisibleHideAllItem() {
        // Expand or collapse callbacks and menu creation can arrive before the item or the adapter
        // exists, so both are checked before the count is applied.
        if (hideAllItem != null && categoriesMenuAdapter != null)
            hideAllItem.setVisible(countExpandedItems > 0);
    }

    private void hideAllCategory() {
        // The item is hidden directly here rather than waiting for the counter to reach zero.
        categoriesMenuAdapter.collapseAllParents();
        hideAllItem.setVisible(false);
        FoodItemEvents.collapseAllFoodItem(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved in the bundle as a whole, so its objects must stay serializable.
        outState.putSerializable(KEY_CATEGORIES, categories);
        outState.putBoolean(KEY_IS_SUB_FRAGMENT, isSubFragment);
        outState.putString(KEY_TITLE, title);
    }

    public void setParentCategory(CategoryFood categoryFood) {
        // A sub-menu shows the children of the given category and takes its name as the toolbar
        // title.
        categories = new ArrayList<>(categoryFood.getSubCategories());
        isSubFragment = true;
        title = categoryFood.getName();
    }

    public void setCategoryList(final List<CategoryFood> categories) {
        this.categories = new ArrayList<>(categories);
        // The title is left unchanged, because the main menu shows no toolbar.
        isSubFragment = false;
    }

    @Override
    public void updateData() {
        super.updateData();
        // updateData can be called before the view is built or with no list set; in that case only
        // the base class work runs.
        if (categories != null && categoriesMenuAdapter != null) {
            savingInFoodManager.savingCategories(categories, basket.getItems());
            categoriesMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so repeated calls do not add a second hide-all item. The base
        // class is called last, so any items it adds come after this one.
        menu.clear();
        inflater.inflate(R.menu.hide_all_category, menu);
        initHideAllItem(menu);
        checkVisibleHideAllItem();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_hide_all:
                hideAllCategory();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Passes row callbacks from the adapter to the fragment's handlers, which share its basket,
     * counter and mode.
     */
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
        public void onClickShowingModifiers(final Food child) {
            // Modifiers can be opened only for food that is already in the basket; at count 0 the
            // user is asked to add the item first.
            if (child.getChosenParameter().getCount() == 0)
                showMessage(R.string.error_need_add_food);
            else
                showingModifiers(child);
        }

        @Override
        public void onClickShowingParameters(final Food food) {
            showingParametersDialog(food);
        }
    }
}
