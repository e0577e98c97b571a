/*
 * Base form for entering order details. populate builds field views from the stored regional
 * settings, subclasses choose which fields to add and how the order string is formatted, and the
 * send button validates, saves and dispatches the order. Field models and their views are kept in
 * two parallel collections, currFields and currValues; createTextFieldItem fills them, and the
 * validator, saving code and order builder read them. populate must run before send is pressed,
 * and web payments and other payments reach separate Listener callbacks.
 */
package com.norneno.presentation.feature.personalinfo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.analytics.eventprovider.OrderEvents;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.SettingsDao;
import com.norneno.data.db.dto.User;
import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.TextData;
import com.norneno.data.dto.payment.Payment;
import com.norneno.data.dto.payment.UrlBack;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.domain.Basket;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.domain.managers.OrderManager;
import com.norneno.domain.managers.TextDataManager;
import com.norneno.presentation.feature.personalinfo.model.TextDataModel;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelMapper;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;
import com.norneno.presentation.utils.SnackBarManagers;
import com.norneno.uikit.snakbar.ExtendedSnackBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsPersonalInfoView extends LinearLayout {

    public interface Listener {
        void onSendOrderRequest(String stringOrder);
        void onSendWebOrder(String stringOrder, UrlBack urlBack);
    }

    /**
     * Maps each field name to its view. A duplicate name replaces the earlier view here, while
     * currFields still holds both models.
     */
    private Map<TextDataModelName, PersonalTextFieldView> currValues;

    private List<TextDataModel> currFields;

    protected LinearLayout fieldsGroup;

    /**
     * Loaded once in init and replaced by saveAllUserData; populate allows for it being null
     * before prefilling fields.
     */
    private User user;

    /**
     * Field name for the change amount, which the mapper uppercases to TextDataModelName.CHANGE.
     */
    public static final String CHANGE = "change";

    private PreOrderView preOrderView;
    private View cashTextDataView;

    private Optional<Listener> listenerOptional = Optional.empty();

    private TextDataManager textDataManager = new TextDataManager();
    private DeliveryManager deliveryManager = new DeliveryManager();
    protected OrderManager orderManager;

    private Payment currentPaymentMethod;

    public AbsPersonalInfoView(Context context) {
        super(context);
        init();
    }

    public AbsPersonalInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsPersonalInfoView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsPersonalInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs from every constructor, so an override executes before the subclass's own field
     * initializers and must call super to get the inflated layout and fieldsGroup.
     */
    @CallSuper
    protected void init(){
        inflate(getContext(), R.layout.personal_info_view, this);
        user = DataBaseHelper.getInstance(getContext()).getUserDao().getUser(getContext());
        fieldsGroup = (LinearLayout) findViewById(R.id.all_fields_group);
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.send_order).setOnClickListener(view -> {
            final String regexPhone = SharedPrefUtil.getPhoneRegular(getContext());
            // Validation uses the phone pattern kept in shared preferences. The user is saved only
            // when all fields pass, and before the time checks, so entered data is kept even if
            // sendOrder then refuses the order.
            if (textDataManager.checkInputDataFields(currFields, currValues, regexPhone)) {
                saveAllUserData();
                sendOrder();
            } else {
                String textError = getContext().getString(R.string.error_wrong_info);
                ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(fieldsGroup, textError, Snackbar.LENGTH_SHORT);
                SnackBarManagers.show(extendedSnackBar.getSnackBar());
            }
        });
    }

    private void sendOrder() {

        // A null calendar means no pre-order time is attached; a time is taken only when the
        // pre-order picker exists and is enabled.
        if (checkCorrectTime()) {
            final Calendar preOrderCalendar;
            if (preOrderView != null && preOrderView.isEnabled()) {
                preOrderCalendar = preOrderView.getCurrentDateTime();
            } else {
                preOrderCalendar = null;
            }
            sendOrderRequest(preOrderCalendar);
        }
    }

    /**
     * Returns true at once outside the non-working period. Otherwise the order passes only when
     * settings allow pre-orders, the picker is enabled and its time passes
     * checkCorrectTimePreOrder. The method relies on initPreOrderField having created the picker
     * from the same pre-order flag.
     */
    private boolean checkCorrectTime() {
        boolean result = false;
        if (!deliveryManager.checkInNotWork(getContext())) {
            result = true;
        } else {
            final SettingsDao settingsDao = DataBaseHelper.getInstance(getContext()).getSettingsDao();
            final RegionalSettings regionalSettings = settingsDao.getRegionalSettings();
            if (!regionalSettings.getItems().isPreOrder()) {
                showMessage(R.string.general_close);
            } else {
                if (!preOrderView.isEnabled()) {
                    showMessage(R.string.error_wrong_pre_order);
                } else {
                    result = preOrderView.checkCorrectTimePreOrder();
                }
            }
        }

        return result;
    }

    private void showMessage(@StringRes int stringId) {
        String textError = getContext().getString(stringId);
        ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(this, textError, Snackbar.LENGTH_SHORT);
        SnackBarManagers.show(extendedSnackBar.getSnackBar());
    }

    private void sendOrderRequest(Calendar date){
        final String stringOrder = getStringOrder(date, currValues, currentPaymentMethod);
        // The payment chosen by initPaymentsField or the selector decides the route; web payments
        // also pass their UrlBack.
        if (currentPaymentMethod.isWeb()) {
            listenerOptional.ifPresent(value -> value.onSendWebOrder(stringOrder, currentPaymentMethod.getUrlBack()));
        } else{
            listenerOptional.ifPresent(value -> value.onSendOrderRequest(stringOrder));
        }
    }

    private void saveAllUserData() {
        user = textDataManager.saveDataInUser(user, currValues, currFields);
        DataBaseHelper.getInstance(getContext()).getUserDao().saveUser(getContext(), user);
    }

    public void populate(Basket basket) {
        // Fresh collections are created even when settings are missing, so a later send sees no
        // fields rather than the previous ones.
        currFields = new ArrayList<>();
        currValues = new HashMap<>();
        orderManager = new OrderManager(basket);

        final SettingsDao settingsDao = DataBaseHelper.getInstance(getContext()).getSettingsDao();
        final RegionalSettings regionalSettings = settingsDao.getRegionalSettings();
        // Without regional settings, the stored settings are cleared and no fields are built;
        // fieldsGroup keeps whatever views it already had.
        if (regionalSettings == null) {
            SharedPrefUtil.clearSetting(getContext());
        } else{
            fieldsGroup.removeAllViews();

            // Resetting these makes initPaymentsField choose the first payment and lets
            // initPreOrderField decide afresh whether a picker exists.
            preOrderView = null;
            currentPaymentMethod = null;

            currFields.clear();
            currValues.clear();

            // Fields are added to the group in this order: subclass fields, payment selector,
            // pre-order picker, change field. The change field reads currentPaymentMethod, so it
            // must follow initPaymentsField.
            addingFields(regionalSettings.getFields());
            initPaymentsField(regionalSettings);
            initPreOrderField(regionalSettings);
            initChangeField();

            // Prefills the new views from the saved user; without a user they stay empty.
            if (user != null) {
                textDataManager.setDataInEditText(currValues, currFields ,user);
            }

        }

    }

    /**
     * @return TextFieldItem
     */
    protected View createTextFieldItem(TextData itemData, LinearLayout allFieldGroup, boolean isRequestFocus) {
        // Inflates one field view without attaching it, leaving the caller to add it. Every edit
        // is written to the user and saved at once, and the model and view are registered so
        // validation and order building can find them by name.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        PersonalTextFieldView textFieldView = (PersonalTextFieldView) inflater.inflate(R.layout.list_item_pers, allFieldGroup, false);

        TextDataModel textDataModel = TextDataModelMapper.map(getContext(), itemData);
        textFieldView.populate(textDataModel, isRequestFocus,
                (key, value) -> {
                    user.setData(key, value);
                    DataBaseHelper.getInstance(getContext()).getUserDao().saveUser(getContext(), user);

                });
        currFields.add(textDataModel);
        currValues.put(textDataModel.getName(), textFieldView);

        return textFieldView;
    }

    protected abstract void addingFields(List<TextData> fields);

    protected abstract String getStringOrder(Calendar preOrderDate, Map<TextDataModelName, PersonalTextFieldView> currentValues,Payment paymentMethod);

    /**
     * Подключение метода оплаты
     */
    private void initPaymentsField(RegionalSettings regionalSettings) {
        final List<Payment> payments = regionalSettings.getPayments();
        // populate resets the method to null just before this, so the first payment becomes the
        // default; the list must hold at least one payment for get(0).
        if (payments.size() == 1 || currentPaymentMethod == null) {
            currentPaymentMethod = payments.get(0);
        }

        // The selector is shown only when there is more than one payment to choose from.
        if (payments.size() > 1) {
            addSelectedPaymentView(payments);
        }
    }

    private void addSelectedPaymentView(List<Payment> payments) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        SelectedPaymentView selectPayment = (SelectedPaymentView) inflater.inflate(R.layout.spinner_payment_method_view, fieldsGroup, false);
        selectPayment.setPayments(payments);
        selectPayment.setListener(payment -> {
            currentPaymentMethod = payment;
            OrderEvents.chosenPayment(getContext(), payment.getName());
            // Shows the change field only for cash. cashTextDataView is assigned later, in
            // initChangeField, so this relies on selections arriving after populate has finished.
            cashTextDataView.setVisibility(currentPaymentMethod.isCash() ? View.VISIBLE : View.GONE);
        });

        fieldsGroup.addView(selectPayment);
    }

    /**
     * Подключение заказа на предзаказ
     */
    private void initPreOrderField(RegionalSettings regionalSettings) {
        // preOrderView stays null when pre-orders are off, which sendOrder checks for.
        boolean preOrderEnable = regionalSettings.getItems().isPreOrder();
        if (preOrderEnable) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            preOrderView = (PreOrderView) inflater.inflate(R.layout.pickers_pre_order_view, fieldsGroup, false);
            fieldsGroup.addView(preOrderView);
        }
    }

    private void initChangeField() {
        TextData model = new TextData();
        model.setRequired(false);
        model.setName(CHANGE);

        cashTextDataView = createTextFieldItem(model, fieldsGroup, false);
        fieldsGroup.addView(cashTextDataView);
        // Hidden unless the default payment is cash; the selector's listener toggles it
        // afterwards.
        cashTextDataView.setVisibility(currentPaymentMethod.isCash() ? VISIBLE : GONE);
    }

    public void setListener(@Nullable Listener listener) {
        listenerOptional = Optional.ofNullable(listener);
    }

    public abstract void updateAddressesPickupView(List<PickupAddress> pickUpAddressList);
}
