/*
 * Checks the checkout rules in isolation under Robolectric. Field validation goes through
 * TextDataManager, using field views that addField inflates and registers. Order JSON comes from
 * OrderManager over the app's shared basket, filled by OrderSteps. Pre-order time rules go through
 * TimeUtils and the PreOrderView of a launched PersonalInfoActivity. Tests that need a branch's
 * data save the menu's regional settings, and for the pre-order test the delivery info too, into
 * the database before building the manager or the activity.
 */
package com.norneno.order;

import static com.norneno.order.OrderSteps.viewsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.TextData;
import com.norneno.data.dto.delivery.TimePeriod;
import com.norneno.data.dto.payment.Payment;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.domain.Globals;
import com.norneno.domain.managers.OrderManager;
import com.norneno.domain.managers.TextDataManager;
import com.norneno.domain.utility.TimeUtils;
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity;
import com.norneno.presentation.feature.personalinfo.model.TextDataModel;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelMapper;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView;
import com.norneno.presentation.feature.personalinfo.view.PreOrderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules checkout rests on: field checks, the order JSON, the pre-order time. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    /**
     * Accepts only the masked form, such as "+7 (999) 123-45-67": plus seven, three digits in
     * brackets, then three, two and two digits joined by hyphens.
     */
    private static final String PHONE_REGEX = "\\+7 \\(\\d{3}\\) \\d{3}-\\d{2}-\\d{2}";

    /**
     * Set by setUp before each test; used for strings, inflation and the cast to Globals that
     * reaches the basket.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
    }

    @Test
    public void fieldChecksMarkEveryWrongRequiredFieldAndSkipOptionalOnes() {
        List<TextDataModel> models = new ArrayList<>();
        // The models list and this map are passed together to the check, one view per model name;
        // an EnumMap keeps the enum's declaration order.
        Map<TextDataModelName, PersonalTextFieldView> views = new EnumMap<>(TextDataModelName.class);
        // A value of only spaces is expected to count as empty, not as filled.
        PersonalTextFieldView name = addField(models, views, "name", true, "   ");
        // No domain after the at sign, so the email check fails.
        PersonalTextFieldView email = addField(models, views, "email", true, "anna@");
        // The last two digits are missing, so PHONE_REGEX does not match.
        PersonalTextFieldView phone = addField(models, views, "phone", true, "+7 (999) 123-45");
        // Optional and empty, so no error may be set on it.
        PersonalTextFieldView floor = addField(models, views, "floor", false, "");
        TextDataManager manager = new TextDataManager();

        // All three wrong fields get their own error below, so the check is expected to go on past
        // the first failure rather than stop there.
        assertFalse(manager.checkInputDataFields(models, views, PHONE_REGEX));
        assertEquals(app.getString(R.string.error_empty_field), errorOf(name));
        assertEquals(app.getString(R.string.error_incorrect_email), errorOf(email));
        assertEquals(app.getString(R.string.error_incorrect_phone), errorOf(phone));
        // errorOf folds a null and an empty error into null, so either way of leaving the field
        // clean passes.
        assertNull(errorOf(floor));

        name.setText("Anna");
        email.setText("anna@example.com");
        phone.setText("+7 (999) 123-45-67");
        assertTrue(manager.checkInputDataFields(models, views, PHONE_REGEX));
        // Without a country's expression any phone passes.
        phone.setText("12");
        assertTrue(manager.checkInputDataFields(models, views, ""));
    }

    @Test
    public void orderJsonCarriesTheBasketTheFieldsAndThePayment() throws Exception {
        // Branch 1 and district 12 reappear as branch_id and district_id in the order's info
        // object.
        OrderSteps.placeLocation(app, 1, 12);
        FoodItemsResponse menu = OrderSteps.menu(1, 12);
        DataBaseHelper.getInstance(app).getSettingsDao().saveRegionalSettings(menu.getRegionalSettings());
        // As the cart assertion shows, food 102 goes in with count 2 and modifier 1002 once;
        // modifier 1101 at count 0 is expected to be left out of the JSON.
        OrderSteps.addToBasket(app, menu, 102, 2, 1002, 1, 1101, 0);
        OrderSteps.addToBasket(app, menu, 301, 1);
        Map<TextDataModelName, PersonalTextFieldView> views = new EnumMap<>(TextDataModelName.class);
        // The model lists are thrown away, since getOrder takes only the views; the empty street
        // at 97 is expected to be absent from fields.
        addField(new ArrayList<>(), views, "name", true, "Anna");
        addField(new ArrayList<>(), views, "street", true, "");
        addField(new ArrayList<>(), views, "change", false, "1000");
        // Built over the same Globals basket that addToBasket filled.
        OrderManager manager = new OrderManager(((Globals) app).getBasket());
        // Payment 0 serves as cash with change; payment 1 is the web payment.
        Payment cash = menu.getRegionalSettings().getPayments().get(0);
        Payment web = menu.getRegionalSettings().getPayments().get(1);

        // With no pickup address and no pre-order time, info holds only branch, district and the
        // payment method.
        JSONObject order = new JSONObject(manager.getOrder(app, views, null, cash, null));
        assertEquals("{\"branch_id\":1,\"district_id\":12,\"payment_method\":\"1\"}", order.getJSONObject("info").toString());
        assertEquals("[{\"id\":102,\"count\":2,\"modifiers\":[{\"id\":1002,\"count\":1}]},{\"id\":301,\"count\":1}]",
                order.getJSONArray("cart").toString());
        assertEquals("{\"name\":\"Anna\",\"change\":\"1000\"}", order.getJSONObject("fields").toString());

        Calendar time = Calendar.getInstance();
        // Seconds are set to zero; milliseconds keep their current value, but the expected text
        // carries seconds only.
        time.set(2030, Calendar.MARCH, 4, 18, 30, 0);
        PickupAddress address = new Gson().fromJson("{\"id\":2,\"address\":\"Leningradsky ave. 40\"}", PickupAddress.class);
        // With an address and the web payment, info is expected to carry payment_id instead of
        // payment_method, the address id 2, and the time as "yyyy-MM-dd HH:mm:ss".
        order = new JSONObject(manager.getOrder(app, views, address, web, time));
        JSONObject info = order.getJSONObject("info");
        assertEquals("3", info.getString("payment_id"));
        assertFalse(info.has("payment_method"));
        assertEquals(2, info.getInt("pickup_address_id"));
        assertEquals("2030-03-04 18:30:00", info.getString("date_preorder"));
        // The change field still holds "1000", yet it is expected to be dropped once the payment
        // is not cash.
        assertEquals("{\"name\":\"Anna\"}", order.getJSONObject("fields").toString());
    }

    @Test
    public void preOrderTimeMustBeTwoHoursToAWeekAheadInWorkingHours() throws Exception {
        // "HH:mm" parses to milliseconds: 1 h 30 min is 5,400,000 ms; text that does not parse
        // gives -1.
        assertEquals(5_400_000L, TimeUtils.getTime("01:30"));
        assertEquals(-1L, TimeUtils.getTime("soon"));
        // Periods are in seconds from midnight: 36000 to 54000 is 10:00-15:00, and 57600 to 82800
        // is 16:00-23:00.
        List<TimePeriod> periods = Arrays.asList(new TimePeriod(10 * 3600, 15 * 3600), new TimePeriod(16 * 3600, 23 * 3600));
        // 15:00 counts as inside while 15:01 does not, so the end of a period is inclusive to the
        // minute; 9:59 falls before the first period.
        assertTrue(TimeUtils.containsCurrentTimeInPeriods(periods, at(0, 15, 0)));
        assertFalse(TimeUtils.containsCurrentTimeInPeriods(periods, at(0, 15, 1)));
        assertTrue(TimeUtils.containsCurrentTimeInPeriods(periods, at(0, 16, 0)));
        assertFalse(TimeUtils.containsCurrentTimeInPeriods(periods, at(0, 9, 59)));

        // Kazan: pre-orders allowed, open 10:00-22:00 on weekdays (Saturday 10-15 and 16-23, Sunday 11-20).
        OrderSteps.placeLocation(app, 2, 21);
        FoodItemsResponse menu = OrderSteps.menu(2, 21);
        DataBaseHelper.getInstance(app).getSettingsDao().saveRegionalSettings(menu.getRegionalSettings());
        DataBaseHelper.getInstance(app).getSettingsDao().saveDeliveryInfo(menu.getDeliveryInfo());
        // Launched only after the settings and delivery info are stored, so the form is built with
        // this branch's pre-order rules.
        Activity activity = AppHost.launch(PersonalInfoActivity.class, new android.content.Intent(app, PersonalInfoActivity.class)).get();
        PreOrderView preOrder = viewsOf(OrderSteps.content(activity), PreOrderView.class).get(0);

        // One hour back is in the past, one hour ahead is under the minimum lead, and eight days
        // ahead is past the maximum.
        assertPreOrder(activity, preOrder, at(0, -1), R.string.pre_order_error_time_before);
        assertPreOrder(activity, preOrder, at(0, 1), R.string.pre_order_error_min_interval);
        assertPreOrder(activity, preOrder, at(8, 0), R.string.pre_order_error_max_interval);
        // Two days ahead at 03:00 has enough lead but falls outside the working hours.
        assertPreOrder(activity, preOrder, at(2, 3, 0), R.string.pre_order_error_check_is_work);
        // Writes through the Calendar the view returns, so the next check sees this time.
        preOrder.getCurrentDateTime().setTimeInMillis(at(2, 12, 0).getTimeInMillis());
        assertTrue(preOrder.checkCorrectTimePreOrder());
    }

    /**
     * Sets the view's time, expects the check to fail, then polls for up to 30 s until the error
     * text appears somewhere in the window.
     */
    private static void assertPreOrder(Activity activity, PreOrderView preOrder, Calendar time, int message) throws Exception {
        preOrder.getCurrentDateTime().setTimeInMillis(time.getTimeInMillis());
        assertFalse(preOrder.checkCorrectTimePreOrder());
        String text = activity.getString(message);
        AppHost.runUntil(() -> AppHost.shownTexts(activity.getWindow().getDecorView()).contains(text), 30000);
    }

    /** Now plus days and hours. */
    private static Calendar at(int days, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar;
    }

    /** The day in so many days at the time of day. */
    private static Calendar at(int days, int hour, int minute) {
        // Starts from the day offset at the current time, then pins hour, minute and seconds;
        // milliseconds stay as they were.
        Calendar calendar = at(days, 0);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * Builds a TextData with the name and required flag and maps it into a model. It inflates one
     * list_item_pers row under AppTheme, fills it from the model, sets the value, and registers
     * both model and view. A repeated name replaces the earlier view in the map.
     */
    private PersonalTextFieldView addField(List<TextDataModel> models, Map<TextDataModelName, PersonalTextFieldView> views,
                                           String name, boolean required, String value) {
        TextData data = new TextData();
        data.setName(name);
        data.setRequired(required);
        TextDataModel model = TextDataModelMapper.map(app, data);
        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        PersonalTextFieldView view = (PersonalTextFieldView) LayoutInflater.from(themed)
                .inflate(R.layout.list_item_pers, new LinearLayout(themed), false);
        view.populate(model, false, null);
        view.setText(value);
        models.add(model);
        views.put(model.getName(), view);
        return view;
    }

    /**
     * Reads the error of the row's TextInputLayout, mapping null and empty both to null.
     */
    private static String errorOf(PersonalTextFieldView view) {
        CharSequence error = ((android.support.design.widget.TextInputLayout) view.findViewById(R.id.personal_hint)).getError();
        return error == null || error.length() == 0 ? null : error.toString();
    }
}
