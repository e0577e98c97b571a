/*
 * Turns the basket, the chosen pickup point, payment, delivery time and the user's typed personal
 * fields into one JSON order string with three sections: info, cart and fields. getOrder builds
 * each section with its own helper and puts them together; if any put throws a JSONException, the
 * exception is logged and null is returned. Branch and district ids come from shared preferences.
 * The cart section reads the basket passed at construction, so each call serializes the basket's
 * contents at that moment.
 */
package com.norneno.domain.managers;

import android.content.Context;
import android.text.TextUtils;

import com.norneno.data.SharedPrefUtil;
import com.norneno.data.dto.CartItem;
import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.TextData;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.data.dto.payment.Payment;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.domain.Basket;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelMapper;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager extends BaseManager{

    private static final String KEY_ID = "id";
    private static final String KEY_COUNT = "count";

    private Basket basket;
    /**
     * Gives values such as year-month-day hours:minutes:seconds with 24-hour hours. The locale is
     * the device default read once at construction, and every call on this instance shares the
     * same formatter.
     */
    private SimpleDateFormat simpleDateFormatPreOrder;

    public OrderManager(Basket basket) {
        this.basket = basket;
        this.simpleDateFormatPreOrder = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Returns the JSON text, or null when a JSONException is thrown. currentPayment must be
     * non-null because both the info and fields sections read it.
     */
    public String getOrder(Context context,
                           Map<TextDataModelName, PersonalTextFieldView> values,
                           PickupAddress currentPickupAddress,
                           Payment currentPayment,
                           Calendar deliveryCalendar) {
        String order = null;
        RegionalSettings regionalSettings = getInstanceRegionalSettings(context);
        try {
            JSONObject json = new JSONObject();
            json.put("info", buildInfoObject(context, currentPickupAddress, currentPayment, deliveryCalendar));
            json.put("cart", buildCartItemsArray(basket.getItems()));
            // isCash decides whether the CHANGE field is included.
            json.put("fields", buildFieldsObject(values, regionalSettings.getFields(), currentPayment.isCash()));
            order = json.toString();
        } catch (JSONException e) {
            CrashlyticsManager.logThrowable(e);
        }
        return order;
    }

    private JSONObject buildInfoObject(Context context,
                                       PickupAddress currentPickupAddress,
                                       Payment currentPayment,
                                       Calendar deliveryCalendar) throws JSONException {
        int branchId = SharedPrefUtil.getBranchId(context);
        int districtId = SharedPrefUtil.getDistrictId(context);
        JSONObject infoJsonObject = new JSONObject();
        infoJsonObject.put("branch_id", branchId);
        infoJsonObject.put("district_id", districtId);
        if (currentPickupAddress != null) {
            infoJsonObject.put("pickup_address_id", currentPickupAddress.getId());
        }
        // A null calendar means no pre-order, so date_preorder is left out entirely.
        if (deliveryCalendar != null) {
            infoJsonObject.put("date_preorder", simpleDateFormatPreOrder.format(deliveryCalendar.getTime()));
        }
        // Web payments send their id under payment_id and other payments under payment_method, so
        // the object carries exactly one of the two keys.
        if (currentPayment.isWeb()) {
            infoJsonObject.put("payment_id", currentPayment.getId());
        } else {
            infoJsonObject.put("payment_method", currentPayment.getId());
        }
        return infoJsonObject;
    }

    private JSONArray buildCartItemsArray(List<CartItem> items) throws JSONException {
        JSONArray itemsJsonArray = new JSONArray();
        ModifiersManager modifiersManager = new ModifiersManager();
        for (CartItem item : items) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_ID, item.getFoodParameterId());
            jsonObject.put(KEY_COUNT, item.getCount());
            // The modifiers key is added only when the parameter declares modifiers and the
            // modifiers manager counts more than zero; otherwise the item has only id and count.
            if (item.getParameter().isHaveModifiers() && modifiersManager.getModifiersCount(item.getParameter()) > 0) {
                JSONArray modifiersArray = buildModifiersArray(item);
                jsonObject.put("modifiers", modifiersArray);
            }
            itemsJsonArray.put(jsonObject);
        }
        return itemsJsonArray;
    }

    /**
     * Flattens every category's modifiers into id/count objects and skips those with count 0. It
     * returns null when the parameter has no modifiers, but the caller checks that flag before
     * calling.
     */
    private JSONArray buildModifiersArray(CartItem item) throws JSONException {
        JSONArray modifiersArray;
        if (!item.getParameter().isHaveModifiers()) {
            modifiersArray = null;
        } else {
            modifiersArray = new JSONArray();
            JSONObject json;
            for (CategoryModifiers categoryModifiers : item.getParameter().getCategoryModifiers()) {
                for (Modifier modifier : categoryModifiers.getModifiers()) {
                    if (modifier.getCount() != 0) {
                        json = new JSONObject();
                        json.put(KEY_ID, modifier.getId());
                        json.put(KEY_COUNT, modifier.getCount());
                        modifiersArray.put(json);
                    }
                }
            }
        }
        return modifiersArray;
    }

    /**
     * Returns an object keyed by the lower-cased enum name, for example
     * PHONE becomes "phone". Only fields listed in the regional settings that also have a view are
     * sent.
     */
    private JSONObject buildFieldsObject(Map<TextDataModelName, PersonalTextFieldView> values,
                                        List<TextData> fields,
                                        boolean isCash) throws JSONException {
        JSONObject fieldJsonObject = new JSONObject();
        TextDataModelName key;
        for (TextData textData : fields) {
            // The regional field list sets which keys may appear; a listed field with no view in
            // the map is skipped.
            key = TextDataModelMapper.getName(textData);
            if (values.get(key) != null) {
                putFieldJsonObject(values, fieldJsonObject, key);
            }
        }
        // CHANGE is added for cash payments whether or not the regional list names it.
        key = TextDataModelName.CHANGE;
        if (values.get(key) != null && isCash) {
            putFieldJsonObject(values, fieldJsonObject, key);
        }
        return fieldJsonObject;
    }

    private void putFieldJsonObject(Map<TextDataModelName, PersonalTextFieldView> values,
                                    JSONObject jsonObject,
                                    TextDataModelName key)
            throws JSONException {
        String value = values.get(key).getTextValue();
        // Empty text is left out rather than sent as an empty string. The key is the enum name
        // lower-cased with the default locale.
        if (!TextUtils.isEmpty(value)) {
            jsonObject.put(key.name().toLowerCase(), value);
        }
    }
}
