/*
 * Shows one past order and lets the user repeat it. The Order arrives as a serialized fragment
 * argument, and onViewCreated builds the screen from it: an info row for each non-empty order
 * field, a food row for each cart item followed by that item's modifier rows, optional discount
 * rows and the total. The reorder button checks regional settings and the delivery manager, then
 * fetches the current food list through the inherited norneNoController. On success, the foods
 * matched from the cart order are added to the application-wide basket and the activity finishes
 * with an OK result. The progress view and basket used on that path are only assigned in
 * onViewCreated's non-null branch.
 */
package com.norneno.presentation.feature.history.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.annimon.stream.Stream;
import com.norneno.R;
import com.norneno.analytics.eventprovider.OrderEvents;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.SettingsDao;
import com.norneno.data.dto.DiscountType;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.data.dto.history.CartOrder;
import com.norneno.data.dto.history.CartOrderItem;
import com.norneno.data.dto.history.Order;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.domain.managers.StatusOrderManager;
import com.norneno.domain.managers.menu.GetFoodsFromCartOrder;
import com.norneno.domain.utility.CostFormatUtility;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.base.fragment.BaseFragment;
import com.norneno.presentation.base.primary.PrimaryUtils;
import com.norneno.presentation.feature.history.view.HistoryDetailsFoodView;
import com.norneno.presentation.feature.history.view.HistoryDetailsInfoView;
import com.norneno.presentation.feature.history.view.HistoryModifierView;
import com.norneno.presentation.utils.PhoneNumberUtils;
import com.norneno.presentation.utils.SnackBarManagers;
import com.norneno.uikit.snakbar.ExtendedSnackBar;

import java.util.List;

public class HistoryOrderDetailsFragment extends BaseFragment {

    public static final String TAG = HistoryOrderDetailsFragment.class.getCanonicalName();
    private View progressView;
    /**
     * Read from the fragment arguments in onViewCreated; every builder method below dereferences
     * it, so they run only after it is known to be non-null.
     */
    private Order order;
    /**
     * Shared basket taken from the Globals application object, so foods added here are visible to
     * the rest of the app after this screen closes.
     */
    private Basket basket;
    private static final String EXTRA_ORDER = "EXTRA_ORDER";
    private DeliveryManager deliveryManager;

    public HistoryOrderDetailsFragment() {
        this.deliveryManager = new DeliveryManager();
    }

    /**
     * The order travels in the arguments Bundle rather than a constructor parameter, because the
     * framework restores arguments when it recreates a fragment through the no-argument
     * constructor.
     */
    public static HistoryOrderDetailsFragment getInstance(Order order){
        HistoryOrderDetailsFragment historyDetailsFragment = new HistoryOrderDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ORDER, order);
        historyDetailsFragment.setArguments(bundle);
        return historyDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar toolbar = view.findViewById(R.id.history_details_toolbar);
        PrimaryUtils.makePrimaryToolBar(toolbar);
        // Navigation closes the whole hosting activity instead of popping a back stack entry.
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        order = (Order) getArguments().getSerializable(EXTRA_ORDER);
        // Without an order there is nothing to show, so the activity is closed and no views or
        // listeners are set up.
        if (order == null) {
            getActivity().finish();
        } else {
            basket = ((Globals)getActivity().getApplication()).getBasket();
            final LinearLayout infoGroup = view.findViewById(R.id.history_details_info_group);
            addingInfoItems(order, infoGroup);
            final LinearLayout foodGroup = view.findViewById(R.id.history_details_food_group);
            addingFoodItems(order.getCartOrder(), foodGroup);
            progressView = view.findViewById(R.id.progress_view);
            final View reorderView = view.findViewById(R.id.history_details_reorder);
            // The analytics event is logged on every tap, including taps that end up blocked by
            // the closed-shop check.
            reorderView.setOnClickListener(v -> {
                OrderEvents.clickRepeatOrder(getActivity());
                checkEnabledAndOrdering();
            });

            // Cost info runs last and looks up its views in the root view, not in the info or food
            // groups filled above.
            addingCostInfo(view);
        }
    }

    private void checkEnabledAndOrdering(){
        SettingsDao settingsDao = DataBaseHelper.getInstance(getActivity()).getSettingsDao();
        RegionalSettings regionalSettings = settingsDao.getRegionalSettings();
        // Reordering is refused only when the shop is reported as not working and pre-orders are
        // disabled; with pre-orders allowed, the load proceeds even while the shop is closed.
        if ((deliveryManager.checkInNotWork(getActivity())) && !regionalSettings.getItems().isPreOrder()) {
            ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(getActivity(), R.string.error_shop_closed, Snackbar.LENGTH_SHORT);
            SnackBarManagers.show(extendedSnackBar.getSnackBar());
        } else {
            loadFoodItems();
        }
    }

    private void addingCostInfo(View view) {
        addDiscountFields(view);
        final HistoryDetailsInfoView costView = view.findViewById(R.id.history_details_total);
        final String costFormat = CostFormatUtility.getInstance(getActivity()).getNewFormatting(order.getTotal());
        costView.populate(R.string.history_details_total, costFormat);
        // The total is the last row on screen, so its divider is hidden to avoid a trailing line.
        costView.findViewById(R.id.history_details_info_divider).setVisibility(View.INVISIBLE);
    }

    private void addDiscountFields(View view){
        final HistoryDetailsInfoView discountItemsView = view.findViewById(R.id.history_details_discount_items);
        // The item discount row is shown only when the cart order carries a non-empty discount
        // string, which is inserted into the discount_format resource.
        if (!TextUtils.isEmpty(order.getCartOrder().getDiscount())){
            discountItemsView.setVisibility(View.VISIBLE);
            final String discountItemsFormat = String.format(getString(R.string.discount_format),
                    order.getCartOrder().getDiscount());
            discountItemsView.populate(R.string.history_details_discount, discountItemsFormat);
        } else {
            discountItemsView.setVisibility(View.GONE);
        }


        final HistoryDetailsInfoView discountPickupView = view.findViewById(R.id.history_details_discount_pickup);
        if (TextUtils.isEmpty(order.getCartOrder().getDiscountPickup())) {
            discountPickupView.setVisibility(View.GONE);
        } else {
            discountPickupView.setVisibility(View.VISIBLE);
            final String discountPickupFormat;
            DiscountType discountType = order.getCartOrder().getDiscountType();
            // A percent discount reuses the same format as the item discount; any other type is
            // treated as a money amount and goes through the cost formatter.
            if (discountType == DiscountType.PERCENT) {
                discountPickupFormat = String.format(getString(R.string.discount_format),
                        order.getCartOrder().getDiscountPickup());
            } else {
                // The pickup discount is stored as a string, so a value that is not numeric throws
                // NumberFormatException here.
                double discount = Double.parseDouble(order.getCartOrder().getDiscountPickup());
                // Whole amounts take the int overload, so "150.0" is passed as 150 while "99.5"
                // stays a double; the infinity test is needed because Math.floor of infinity
                // equals itself.
                if (discount == Math.floor(discount) && !Double.isInfinite(discount)) {
                    discountPickupFormat = CostFormatUtility.getInstance(getActivity()).getFormattingString((int)discount);
                } else {
                    discountPickupFormat = CostFormatUtility.getInstance(getActivity()).getFormattingString(discount);
                }
            }
            discountPickupView.populate(R.string.history_details_discount_pickup, discountPickupFormat);
        }
    }

    private void addingInfoItems(final Order order, final LinearLayout infoGroup) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // The raw status value is mapped to a display name before being shown.
        String status = StatusOrderManager.normalizeName(getActivity(), order.getStatus());
        addInfoItem(layoutInflater, R.string.history_details_status,
                status, infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_number,
                order.getNumber(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_pickup_address,
                order.getPickupAddress(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_name,
                order.getName(), infoGroup);

        // The phone is reformatted with the format stored in shared preferences, not shown as
        // saved in the order.
        String format = SharedPrefUtil.getPhoneFormat(getActivity());
        String numberPhone = PhoneNumberUtils.formatNumberPhone(order.getPhone(),format);
        addInfoItem(layoutInflater, R.string.history_details_phone, numberPhone, infoGroup);

        addInfoItem(layoutInflater, R.string.history_details_district,
                order.getDistrictName(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_street,
                order.getStreet(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_home,
                order.getHome(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_block,
                order.getHousing(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_entrance,
                order.getEntrance(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_code,
                order.getCode(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_floor,
                order.getFloor(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_apartment,
                order.getApartment(), infoGroup);

        addInfoItem(layoutInflater, R.string.history_details_change,
                order.getChange(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_person,
                order.getPersons(), infoGroup);
        addInfoItem(layoutInflater, R.string.history_details_comment, order.getComment(), infoGroup);
        // Hides the divider of whichever info row ended up last, since empty fields are skipped
        // and the last row is not known in advance.
        infoGroup.getChildAt(infoGroup.getChildCount() - 1).findViewById(R.id.history_details_info_divider).setVisibility(View.INVISIBLE);
    }

    private void addInfoItem(final LayoutInflater layoutInflater, final int titleResString, final String value,
            final ViewGroup container) {
        // Null or empty values add no row, so the group contains only the fields this order
        // actually has.
        if (!TextUtils.isEmpty(value)) {
            final HistoryDetailsInfoView infoView = (HistoryDetailsInfoView) layoutInflater.inflate(
                    R.layout.history_item_info, container, false);
            infoView.populate(titleResString, value);
            container.addView(infoView);
        }
    }

    private void addingFoodItems(final CartOrder cartOrder, final LinearLayout foodGroup) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Each item's modifiers are appended right after its food row, so they appear directly
        // beneath the food they belong to.
        for (final CartOrderItem item : cartOrder.getItems()) {
            final HistoryDetailsFoodView foodView = (HistoryDetailsFoodView) layoutInflater.inflate(
                    R.layout.history_item_food, foodGroup, false);
            foodView.populate(item);
            foodGroup.addView(foodView);

            addModifierItem(item, layoutInflater, foodGroup);
        }
        // The final child may be a food row or a modifier row, depending on whether the last item
        // had modifiers; either type gets its divider hidden.
        View lastView = foodGroup.getChildAt(foodGroup.getChildCount() - 1);
        if (lastView instanceof HistoryDetailsFoodView){
            ((HistoryDetailsFoodView) lastView).hideDivider();
        } else if (lastView instanceof HistoryModifierView){
            ((HistoryModifierView) lastView).hideDivider();
        }
    }

    private void addModifierItem(CartOrderItem item, final LayoutInflater layoutInflater, final LinearLayout foodGroup) {
        // Items without modifiers may return null rather than an empty list, so the null check
        // keeps the loop from failing.
        if (item.getModifiers() != null) {
            for (Modifier modifierItem : item.getModifiers()) {
                addModifierItemView(layoutInflater, foodGroup, modifierItem);
            }
        }
    }

    private void addModifierItemView(final LayoutInflater layoutInflater, final LinearLayout foodGroup, final Modifier modifierItem) {
        HistoryModifierView infoModifierView = (HistoryModifierView) layoutInflater.inflate(R.layout.history_item_modifier, foodGroup, false);
        infoModifierView.populate(modifierItem);
        foodGroup.addView(infoModifierView);
    }

    /**
     * The progress view must already be assigned by onViewCreated, which holds because the reorder
     * listener is only attached there.
     */
    private void loadFoodItems() {
        showProgress();
        // Both callbacks hide the progress view first; failure then defers to ErrorLoadListener's
        // own handling, which is built with the current activity.
        norneNoController.getFoodItems(new ErrorLoadListener<FoodItemsResponse>(getActivity()) {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
                super.onFailure(e);
            }

            @Override
            public void onSuccess(FoodItemsResponse answer) {
                hideProgress();
                setFoodsForBasket(answer);
            }
        });
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private void setFoodsForBasket(FoodItemsResponse answer) {
        // Matches the historical cart order against the freshly loaded food list; an empty result
        // means nothing could be rebuilt, and the basket is left untouched.
        List<Food> foodsForBasket = GetFoodsFromCartOrder.getFoodsFromCartOrder(order.getCartOrder(), answer);
        if (foodsForBasket.isEmpty()) {
            showMessage(R.string.error_incorrect_basket);
        } else {
            // Every matched food is added to the shared basket before the activity finishes with
            // an OK result.
            Stream.of(foodsForBasket)
                    .forEach(food -> basket.addFoodItem(food));
            ((NorneNoBaseActivity)getActivity()).finishWithOk();
        }
    }

    /**
     * Shows the given string resource as a short snackbar through the shared snackbar manager, the
     * same way the closed-shop error is shown.
     */
    private void showMessage(int messageId) {
        ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(getActivity(), messageId, Snackbar.LENGTH_SHORT);
        SnackBarManagers.show(extendedSnackBar.getSnackBar());
    }

}
