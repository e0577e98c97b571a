package com.norneno.presentation.base.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.analytics.eventprovider.BasketEvents;
import com.norneno.data.SettingsPrefs;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.domain.managers.SumManager;
import com.norneno.domain.utility.CostFormatUtility;

/**
 * A menu page: the main menu page of the main screen, or a sub-menu of one parent category. It
 * holds the shared basket, tells the listener when the user wants the basket, and on the main menu
 * shows a footer with the basket total and tells the user when the restaurant is closed, offering
 * the pre-order mode where the region allows it.
 */
public abstract class BaseMenuFragment extends BaseMainFragment {

    protected final DeliveryManager deliveryManager = new DeliveryManager();
    protected Basket basket;
    protected Optional<Listener> listenerOptional = Optional.empty();

    private final SumManager sumManager = new SumManager();
    private boolean isSubFragment;
    private TextView footerView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basket = ((Globals) getActivity().getApplication()).getBasket();
    }

    /**
     * Subclasses call this instead of {@link #onViewCreated(View, Bundle)}.
     *
     * @param isSubFragment true for a sub-menu, which has neither the footer nor the closed notice
     */
    protected void onViewCreated(final View view, final Bundle savedInstanceState,
                                 final boolean isSubFragment) {
        super.onViewCreated(view, savedInstanceState);
        this.isSubFragment = isSubFragment;

        footerView = (TextView) view.findViewById(R.id.menu_basket_footer);
        if (footerView != null) {
            footerView.setOnClickListener(v -> {
                BasketEvents.goToBasketFromMainMenu(getActivity());
                listenerOptional.ifPresent(Listener::onGoToBasket);
            });
            updateFooter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The basket may have changed on another screen meanwhile (a sub-menu shows its counts too).
        updateData();
    }

    @Override
    public int getTitleResId() {
        return R.string.title_menu;
    }

    @Override
    public void updateData() {
        super.updateData();
        updateFooter();
    }

    public void setListener(final Listener listener) {
        listenerOptional = Optional.ofNullable(listener);
    }

    /**
     * Shows the basket total in the main menu's footer, which is hidden while the basket is empty
     * and on a sub-menu.
     */
    protected void updateFooter() {
        if (footerView == null || getActivity() == null) {
            return;
        }
        if (isSubFragment || basket.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            final String total = CostFormatUtility.getInstance(getActivity())
                    .getFormattingString(sumManager.getTotalPriceOnlyFood(basket));
            footerView.setText(getString(R.string.ui_base_menu_footer, total));
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the main menu, while the restaurant is closed and the pre-order mode is off, tells the
     * user so; where the region takes pre-orders the user may turn that mode on, which lets the
     * basket be filled while closed.
     */
    protected void checkIsClosed() {
        if (isSubFragment || SettingsPrefs.isPreOrderMode(getActivity())
                || !deliveryManager.checkInNotWork(getActivity())) {
            return;
        }

        final RegionalSettings regionalSettings = DataBaseHelper.getInstance(getActivity())
                .getSettingsDao().getRegionalSettings();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                .setTitle(R.string.app_name);
        if (regionalSettings.getItems().isPreOrder()) {
            builder.setMessage(R.string.ui_base_menu_closed_pre_order)
                    .setPositiveButton(R.string.ui_base_menu_pre_order, (dialog, which) ->
                            SettingsPrefs.setIsPreOrderMode(getActivity(), true))
                    .setNegativeButton(R.string.general_close, null);
        } else {
            builder.setMessage(R.string.error_shop_closed)
                    .setPositiveButton(R.string.general_ok, null);
        }
        builder.show();
    }

    public interface Listener {
        void onGoToBasket();
    }
}
