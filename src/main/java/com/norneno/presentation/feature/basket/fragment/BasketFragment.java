package com.norneno.presentation.feature.basket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.SettingsPrefs;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.domain.managers.SumManager;
import com.norneno.presentation.base.fragment.BaseMainFragment;
import com.norneno.presentation.feature.basket.adapter.BasketAdapter;
import com.norneno.presentation.feature.basket.dialog.ConfirmClearBasket;
import com.norneno.presentation.feature.basket.dialog.MinSumDialog;
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity;
import com.norneno.presentation.utils.SnackBarManagers;
import com.norneno.uikit.snakbar.ExtendedSnackBar;

/**
 * Basket page: the items with their counts and modifiers, the sums with delivery and discount, the
 * pickup toggle, clearing, and the way on to checkout once the minimum sum is reached.
 */
public class BasketFragment extends BaseMainFragment {

    private static final int REQUEST_CODE_MODIFIERS = 4318;

    private final SumManager sumManager = new SumManager();
    private final DeliveryManager deliveryManager = new DeliveryManager();

    private Basket basket;
    private BasketAdapter adapter;
    private View contentView;
    private View emptyView;

    /**
     * Follows the footer's pickup toggle, which starts off with every new adapter.
     */
    private boolean isPickupModeActive;

    private Optional<Listener> listenerOptional = Optional.empty();

    public static BasketFragment getInstance() {
        return new BasketFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basket = ((Globals) getActivity().getApplication()).getBasket();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basket, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.basket_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        isPickupModeActive = false;
        adapter = new BasketAdapter(getActivity(), basket);
        // Item rows need the listener as soon as they bind.
        adapter.setListener(new AdapterListener());
        recyclerView.setAdapter(adapter);

        contentView = view.findViewById(R.id.basket_content);
        emptyView = view.findViewById(R.id.basket_empty_view);

        view.findViewById(R.id.basket_clear).setOnClickListener(v -> showConfirmClear());
        view.findViewById(R.id.basket_checkout).setOnClickListener(v -> goToCheckout());
        view.findViewById(R.id.basket_go_to_menu).setOnClickListener(v -> listenerOptional.ifPresent(Listener::onGoToMenu));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The basket may have changed on another screen, e.g. emptied by a sent order.
        updateData();
    }

    /**
     * Shows the basket as it is now; the pager calls this whenever the page is selected.
     */
    @Override
    public void updateData() {
        super.updateData();
        // Can be called before the view exists; the view shows the basket when it is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            final boolean isEmpty = basket.isEmpty();
            contentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.title_basket;
    }

    private void changeCount(final CartItem cartItem, final boolean isPlus) {
        // As in the menu: while the shop is not working, counts change only in pre-order mode.
        if (deliveryManager.checkInNotWork(getActivity()) && !SettingsPrefs.isPreOrderMode(getActivity())) {
            showMessage(R.string.error_shop_closed);
        } else {
            final FoodParameter parameter = cartItem.getParameter();
            if (isPlus) {
                parameter.incCount();
            } else if (parameter.getCount() > 0) {
                parameter.decCount();
            }
            // A count of 0 takes the line out of the basket.
            basket.addFoodItem(getFoodOfLine(cartItem));
            updateData();
        }
    }

    /**
     * The line's food with the line's parameter chosen. The food is the menu's own, where another
     * parameter may have been chosen since the line was added.
     */
    private Food getFoodOfLine(final CartItem cartItem) {
        final Food food = cartItem.getFood();
        if (food.getChosenParameter() != cartItem.getParameter()) {
            food.setChosenParameters(food.getParameters().indexOf(cartItem.getParameter()));
        }
        return food;
    }

    private void showConfirmClear() {
        final ConfirmClearBasket dialog = new ConfirmClearBasket(getActivity());
        dialog.setListener(new ConfirmClearBasket.Listener() {
            @Override
            public void onPositiveClick() {
                basket.clear();
                updateData();
            }

            @Override
            public void onNegativeClick() {
                // Nothing changes.
            }
        });
        dialog.show();
    }

    /**
     * Checkout opens only when the food that counts for the minimum (after discount) reaches the
     * minimum sum of delivery or pickup; otherwise the dialog tells how much is missing.
     */
    private void goToCheckout() {
        if (sumManager.checkMinSum(getActivity(), basket, isPickupModeActive)) {
            listenerOptional.ifPresent(listener -> listener.onGoToPersonalInfo(isPickupModeActive));
        } else {
            final MinSumDialog dialog = new MinSumDialog(getActivity(), basket, isPickupModeActive);
            dialog.setListener(new MinSumDialog.Listener() {
                @Override
                public void onGoMenu() {
                    listenerOptional.ifPresent(Listener::onGoToMenu);
                }

                @Override
                public void onCloseDialog() {
                    // The user stays in the basket.
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Whatever the result, the modifiers screen has put the food back into the basket or taken
        // it out, so the list is shown again.
        if (requestCode == REQUEST_CODE_MODIFIERS) {
            updateData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showMessage(final int messageRes) {
        final ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(getActivity(), messageRes, Snackbar.LENGTH_SHORT);
        SnackBarManagers.show(extendedSnackBar.getSnackBar());
    }

    public void setListener(final Listener listener) {
        listenerOptional = Optional.ofNullable(listener);
    }

    public interface Listener {
        void onGoToPersonalInfo(boolean isPickupModeActive);

        void onGoToMenu();
    }

    private class AdapterListener implements BasketAdapter.Listener {

        @Override
        public void onPlusClick(final CartItem cartItem) {
            changeCount(cartItem, true);
        }

        @Override
        public void onMinusClick(final CartItem cartItem) {
            changeCount(cartItem, false);
        }

        @Override
        public void onClickShowingModifiers(final CartItem cartItem) {
            ModifiersActivity.startActivity(BasketFragment.this, getFoodOfLine(cartItem), REQUEST_CODE_MODIFIERS);
        }

        @Override
        public void onChangePickupMode(final boolean isPickupModeActive) {
            BasketFragment.this.isPickupModeActive = isPickupModeActive;
        }
    }
}
