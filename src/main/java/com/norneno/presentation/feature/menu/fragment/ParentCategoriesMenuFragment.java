/*
 * Shows the top-level categories of a menu as a list and passes category taps to a listener set by
 * the host. The host calls setMenuFood and setListenerCategory before the view is created. After
 * re-creation, only menuFood is restored from the saved state, so the host has to set the category
 * listener again. The basket button logs an event and forwards to the optional listener held by
 * the base class, and checkIsClosed runs once the list is set up.
 */
package com.norneno.presentation.feature.menu.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.analytics.eventprovider.BasketEvents;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.MenuFood;
import com.norneno.presentation.base.fragment.BaseMenuFragment;
import com.norneno.presentation.base.primary.PrimaryUtils;
import com.norneno.presentation.feature.menu.adapter.ParentCategoriesMenuAdapter;
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView;

public class ParentCategoriesMenuFragment extends BaseMenuFragment {
    private static final String KEY_MENU_FOOD = "KEY_MENU_FOOD";

    private MenuFood menuFood;
    private ListenerCategory listenerCategory;

    public static ParentCategoriesMenuFragment getInstance() {
        return new ParentCategoriesMenuFragment();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState, false);

        // This must happen before the adapter is built below, because that step reads the
        // categories from menuFood.
        if (savedInstanceState != null) {
            menuFood = (MenuFood) savedInstanceState.getSerializable(KEY_MENU_FOOD);
        }

        final NorneNoRecyclerView foodsRecyclerView = (NorneNoRecyclerView) view.findViewById(R.id.menu_recycler_view);
        foodsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_to_basket);
        Drawable icon = PrimaryUtils.getTextPrimaryButton(getActivity(),R.drawable.side_cart);
        fab.setImageDrawable(icon);
        fab.setOnClickListener(v -> {
            BasketEvents.goToBasketFromMainMenu(getActivity());
            // onGoToBasket is called only if the base class holds a listener; otherwise the tap
            // only logs the event.
            listenerOptional.ifPresent(Listener::onGoToBasket);
        });


        // The adapter keeps the listener reference it gets here, so calling setListenerCategory
        // after the view is created does not reach this adapter.
        ParentCategoriesMenuAdapter menuAdapter = new ParentCategoriesMenuAdapter(menuFood.getCategories(), listenerCategory);
        foodsRecyclerView.setAdapter(menuAdapter);

        checkIsClosed();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the menu data is saved; the category listener is not part of the instance state.
        outState.putSerializable(KEY_MENU_FOOD, menuFood);
    }

    public void setMenuFood(MenuFood menuFood) {
        this.menuFood = menuFood;
    }

    public void setListenerCategory(final ListenerCategory listenerCategory) {
        this.listenerCategory = listenerCategory;
    }


    /**
     * Gets the CategoryFood of the row the user tapped.
     */
    public interface ListenerCategory {
        void onCategorySelected(CategoryFood categoryFood);
    }
}
