package com.norneno.order;

import static com.norneno.order.OrderSteps.content;
import static com.norneno.order.OrderSteps.notNull;
import static com.norneno.order.OrderSteps.viewsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dto.User;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.domain.Globals;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Checkout from the basket page: the form, send_order, and what the stand-in stored. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
    }

    @Test
    public void cashOrderFromBasketIsStoredAndOpensHistory() throws Exception {
        OrderSteps.placeLocation(app, 1, 11);
        String name = "Cash " + System.nanoTime();
        User user = new User();
        user.setData(TextDataModelName.NAME, name);
        user.setData(TextDataModelName.STREET, "Arbat");
        DataBaseHelper.getInstance(app).getUserDao().saveUser(app, user);
        FoodItemsResponse menu = OrderSteps.menu(1, 11);
        OrderSteps.addToBasket(app, menu, 102, 2, 1002, 1, 1101, 1);
        OrderSteps.addToBasket(app, menu, 301, 3);

        ActivityController<MainActivity> main = OrderSteps.openMain(app, TYPE_ITEM.BASKET, R.id.basket_checkout);
        main.get().findViewById(R.id.basket_checkout).performClick();
        ShadowActivity.IntentForResult checkout = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<PersonalInfoActivity> form = AppHost.launch(PersonalInfoActivity.class, checkout.intent);
        Activity activity = form.get();

        // Filled from the stored user; the house is missing, so nothing is sent.
        assertEquals(name, field(activity, TextDataModelName.NAME).getTextValue());
        assertEquals("Arbat", field(activity, TextDataModelName.STREET).getTextValue());
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.send_order).performClick();
        assertEquals(app.getString(R.string.error_empty_field), error(activity, TextDataModelName.HOME));
        assertEquals(app.getString(R.string.error_empty_field), error(activity, TextDataModelName.PHONE));
        AppHost.run(500);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(OrderSteps.storedOrder(1, "name", name));

        // The phone is typed as digits and shown in the country's mask.
        field(activity, TextDataModelName.PHONE).setText("9995551234");
        assertEquals("+7 (999) 555-12-34", field(activity, TextDataModelName.PHONE).getTextValue());
        field(activity, TextDataModelName.HOME).setText("7");
        field(activity, TextDataModelName.COMMENT).setText("Ring twice");
        field(activity, TextDataModelName.CHANGE).setText("5000");
        activity.findViewById(R.id.send_order).performClick();

        clickPositive(waitForDialog(R.string.personal_info_order_sent));
        assertTrue(((Globals) app).getBasket().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("7", DataBaseHelper.getInstance(app).getUserDao().getUser(app).getData(TextDataModelName.HOME));

        shadowOf(main.get()).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        ViewPager pager = main.get().findViewById(R.id.main_view_pager);
        assertEquals(app.getString(R.string.title_order_history), main.get().getTitle().toString());
        assertTrue(pager.getCurrentItem() > 0);

        JSONObject order = notNull(OrderSteps.storedOrder(1, "name", name), "stored order");
        assertEquals("+7 (999) 555-12-34", order.getString("phone"));
        assertEquals("Arbat", order.getString("street"));
        assertEquals("7", order.getString("home"));
        assertEquals("Ring twice", order.getString("comment"));
        assertEquals("5000", order.getString("change"));
        assertEquals("Cash", order.getString("payment_method"));
        assertEquals("delivery", order.getString("delivery_method"));
        JSONArray items = order.getJSONObject("cart").getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals(102, items.getJSONObject(0).getInt("id"));
        assertEquals(2, items.getJSONObject(0).getInt("count"));
        JSONArray modifiers = items.getJSONObject(0).getJSONArray("modifiers");
        assertEquals(1002, modifiers.getJSONObject(0).getInt("id"));
        assertEquals(1101, modifiers.getJSONObject(1).getInt("id"));
        assertEquals(301, items.getJSONObject(1).getInt("id"));
        assertEquals(3, items.getJSONObject(1).getInt("count"));
        // (690 + 30 + 50) * 2 + 90 * 3, free delivery from 1500
        assertEquals(1810.0, order.getDouble("total"), 0.001);
    }

    static PersonalTextFieldView field(Activity activity, TextDataModelName name) {
        String hint = activity.getString(name.getHintResId());
        for (PersonalTextFieldView view : viewsOf(content(activity), PersonalTextFieldView.class)) {
            CharSequence shown = ((TextInputLayout) view.findViewById(R.id.personal_hint)).getHint();
            if (hint.equals(String.valueOf(shown)) || (hint + "*").equals(String.valueOf(shown))) {
                return view;
            }
        }
        throw new AssertionError("no field " + name);
    }

    static String error(Activity activity, TextDataModelName name) {
        CharSequence error = ((TextInputLayout) field(activity, name).findViewById(R.id.personal_hint)).getError();
        return error == null ? null : error.toString();
    }

    static void clickPositive(Dialog dialog) throws Exception {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(50);
    }

    static Dialog waitForDialog(int messageRes) throws Exception {
        String message = RuntimeEnvironment.getApplication().getString(messageRes);
        AppHost.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && AppHost.shownTexts(dialog.getWindow().getDecorView()).contains(message);
        }, 20000);
        return ShadowDialog.getLatestDialog();
    }
}
