/*
 * Runs whole checkouts from the basket page under Robolectric. openForm fills the basket, opens
 * MainActivity on the basket page and presses checkout. It then launches PersonalInfoActivity from
 * the intent started for result, keeping the main controller and that intent in fields for later
 * steps. Each test drives the form, presses send_order and waits for dialogs by their text. It
 * then checks the basket, the activity result and the order the server stored, found by a name
 * made unique with System.nanoTime. The static helpers find fields by hint, read errors, press
 * positive buttons and play the payment WebView.
 */
package com.norneno.order;

import static com.norneno.order.OrderSteps.content;
import static com.norneno.order.OrderSteps.notNull;
import static com.norneno.order.OrderSteps.viewsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;

import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dto.User;
import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.domain.Globals;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity;
import com.norneno.presentation.feature.personalinfo.dialog.OrderWebViewDialog;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Checkout from the basket page: the form, send_order, and what the stand-in stored. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Set in setUp and used as context for the cast to Globals.
     */
    private Application app;
    private FoodItemsResponse menu;
    /**
     * Set only by openForm; cashOrderFromBasketIsStoredAndOpensHistory uses it with checkout to
     * hand the result back.
     */
    private ActivityController<MainActivity> main;
    private ShadowActivity.IntentForResult checkout;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
        // Branch 1, district 11; storedOrder lookups below use branch 1 to match.
        OrderSteps.placeLocation(app, 1, 11);
        menu = OrderSteps.menu(1, 11);
    }

    /** Opens the basket page and goes on to the checkout form (pickup on or off). */
    private Activity openForm(boolean pickup) throws Exception {
        main = OrderSteps.openMain(app, TYPE_ITEM.BASKET, R.id.basket_checkout);
        if (pickup) {
            // Pickup is switched on the basket footer before checkout, so the form opens in pickup
            // mode.
            main.get().findViewById(R.id.basket_footer_pickup).performClick();
        }
        main.get().findViewById(R.id.basket_checkout).performClick();
        // Fails with the message when MainActivity started no activity for result.
        checkout = notNull(shadowOf(main.get()).getNextStartedActivityForResult(), "checkout started");
        return AppHost.launch(PersonalInfoActivity.class, checkout.intent).get();
    }

    @Test
    public void cashOrderFromBasketIsStoredAndOpensHistory() throws Exception {
        // The nanoTime suffix keeps the name unique, so storedOrder finds only this run's order
        // among any already stored.
        String name = "Cash " + System.nanoTime();
        User user = new User();
        user.setData(TextDataModelName.NAME, name);
        user.setData(TextDataModelName.STREET, "Arbat");
        // Saved before openForm so the form can be prefilled from this user.
        DataBaseHelper.getInstance(app).getUserDao().saveUser(app, user);
        OrderSteps.addToBasket(app, menu, 102, 2, 1002, 1, 1101, 1);
        OrderSteps.addToBasket(app, menu, 301, 3);
        Activity activity = openForm(false);

        // Filled from the stored user; the house is missing, so nothing is sent.
        assertEquals(name, field(activity, TextDataModelName.NAME).getTextValue());
        assertEquals("Arbat", field(activity, TextDataModelName.STREET).getTextValue());
        // Kept so the assertSame below proves the failed send opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.send_order).performClick();
        assertEquals(app.getString(R.string.error_empty_field), error(activity, TextDataModelName.HOME));
        assertEquals(app.getString(R.string.error_empty_field), error(activity, TextDataModelName.PHONE));
        // Gives any background send time to happen before checking that none did.
        AppHost.run(500);
        assertSame(before, ShadowDialog.getLatestDialog());
        // storedOrder takes the branch, a field name and its value, and gives null when no order
        // matches.
        assertNull(OrderSteps.storedOrder(1, "name", name));

        // The phone is typed as digits and shown in the country's mask.
        field(activity, TextDataModelName.PHONE).setText("9995551234");
        assertEquals("+7 (999) 555-12-34", field(activity, TextDataModelName.PHONE).getTextValue());
        field(activity, TextDataModelName.HOME).setText("7");
        field(activity, TextDataModelName.COMMENT).setText("Ring twice");
        // Change is entered because this order is paid in cash; it shows up among the stored
        // values.
        field(activity, TextDataModelName.CHANGE).setText("5000");
        activity.findViewById(R.id.send_order).performClick();

        // Confirming the sent dialog is what empties the basket and finishes the form with
        // RESULT_OK. The house number typed here is expected to be saved back to the stored user.
        clickPositive(waitForDialog(R.string.personal_info_order_sent));
        assertTrue(((Globals) app).getBasket().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("7", DataBaseHelper.getInstance(app).getUserDao().getUser(app).getData(TextDataModelName.HOME));

        // Hands the result to MainActivity with the same intent, after which it switches to the
        // order history page.
        shadowOf(main.get()).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.title_order_history), main.get().getTitle().toString());

        // cartOf renders items as id x count, with modifiers in brackets and a space between
        // items; valuesOf joins the named fields with "|".
        JSONObject order = notNull(OrderSteps.storedOrder(1, "name", name), "stored order");
        assertEquals("102x2[1002x1,1101x1] 301x3", OrderSteps.cartOf(order));
        // (690 + 30 + 50) * 2 + 90 * 3, free delivery from 1500
        assertEquals("+7 (999) 555-12-34|Arbat|7|Ring twice|5000|Cash|delivery|1810.0", OrderSteps.valuesOf(order,
                "phone", "street", "home", "comment", "change", "payment_method", "delivery_method", "total"));
    }

    @Test
    public void webPaymentFailsOnTheFailAddressAndCompletesOnUrlBack() throws Exception {
        String name = "Web " + System.nanoTime();
        OrderSteps.addToBasket(app, menu, 201, 2, 1202, 1);
        Activity activity = openForm(false);
        fill(activity, name);
        Spinner payments = activity.findViewById(R.id.selected_payment_method);
        // Index 1 is the online card payment, as the stored payment_method below shows.
        payments.setSelection(1);
        // Lets the selection take effect, after which the change field is hidden.
        AppHost.run(100);
        assertFalse(field(activity, TextDataModelName.CHANGE).isShown());

        // Cancelled on the payment page: the fail address shows the failure, the basket stays.
        activity.findViewById(R.id.send_order).performClick();
        // Following the cancel link lands on the fail address, which is expected to end in the
        // not-sent dialog.
        driveWebPayment(activity, "cancel");
        clickPositive(waitForDialog(R.string.personal_info_order_not_sent));
        assertFalse(((Globals) app).getBasket().isEmpty());
        assertNull(OrderSteps.storedOrder(1, "name", name));

        // The same form is sent again after the failure, this time following the pay link.
        activity.findViewById(R.id.send_order).performClick();
        driveWebPayment(activity, "pay");
        clickPositive(waitForDialog(R.string.personal_info_order_sent));
        assertTrue(((Globals) app).getBasket().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject order = notNull(OrderSteps.storedOrder(1, "name", name), "stored order");
        assertEquals("201x2[1202x1]", OrderSteps.cartOf(order));
        // A web payment is stored as prepaid and with an empty change value.
        assertEquals("Visa/MasterCard(Online)|true|", OrderSteps.valuesOf(order, "payment_method", "prepayment", "change"));
    }

    @Test
    public void pickupPreOrderGoesToTheChosenAddressAtTheChosenTime() throws Exception {
        String name = "Pickup " + System.nanoTime();
        OrderSteps.addToBasket(app, menu, 104, 1);
        Activity activity = openForm(true);
        Spinner addresses = activity.findViewById(R.id.selected_pickup_address);
        // Waits up to 30 s for the address spinner to fill; the test expects two entries.
        AppHost.runUntil(() -> addresses.getCount() == 2, 30000);
        assertEquals("Leningradsky ave. 40", ((PickupAddress) addresses.getAdapter().getItem(1)).getAddress());
        addresses.setSelection(1);
        AppHost.run(100);
        field(activity, TextDataModelName.NAME).setText(name);
        field(activity, TextDataModelName.PHONE).setText("9120001122");
        // No field hint may start with the street label; startsWith also covers the "*" that
        // required hints carry.
        assertFalse(viewsOf(content(activity), TextInputLayout.class).stream()
                .anyMatch(layout -> String.valueOf(layout.getHint()).startsWith(app.getString(R.string.personal_info_street))));

        // Two days ahead at 12:00, picked with the date and time pickers.
        Calendar day = Calendar.getInstance();
        // add rolls over month ends, so two days ahead is always a valid date.
        day.add(Calendar.DAY_OF_MONTH, 2);
        ((CheckBox) activity.findViewById(R.id.pre_order_enabled_checkbox)).setChecked(true);
        activity.findViewById(R.id.pre_order_date_select).performClick();
        // The click just opened the date picker, so it is the latest dialog; updateDate sets the
        // day and the positive button confirms it.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        clickPositive(datePicker);
        activity.findViewById(R.id.pre_order_time_select).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(12, 0);
        clickPositive(timePicker);
        // The time button is expected to show the chosen time as "HH:mm".
        assertEquals("12:00", ((TextView) activity.findViewById(R.id.pre_order_time_select)).getText().toString());

        activity.findViewById(R.id.send_order).performClick();
        clickPositive(waitForDialog(R.string.personal_info_order_sent));
        JSONObject order = notNull(OrderSteps.storedOrder(1, "name", name), "stored order");
        // 590 less the pickup discount of 10 %
        assertEquals("pickup|Leningradsky ave. 40||531.0", OrderSteps.valuesOf(order, "delivery_method", "pickup_address", "street", "total"));
        // Only the first 16 characters, date plus hours and minutes, are compared, so seconds do
        // not matter; Locale.US keeps the digits ASCII.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + " 12:00",
                order.getString("date_preorder").substring(0, 16));
    }

    @Test
    public void networkFailureOffersToResendTheSameOrder() throws Exception {
        String name = "Resend " + System.nanoTime();
        OrderSteps.addToBasket(app, menu, 105, 1);
        Activity activity = openForm(false);
        fill(activity, name);

        // Every network the ConnectivityManager reports is marked disconnected through its shadow.
        // The send is then expected to stop at the resend dialog with nothing stored.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = connectivity.getAllNetworkInfo();
        for (NetworkInfo network : networks) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        activity.findViewById(R.id.send_order).performClick();
        Dialog resend = waitForDialog(R.string.personal_info_order_resend);
        assertNull(OrderSteps.storedOrder(1, "name", name));

        // The original NetworkInfo objects are put back before resend, so the retry can succeed.
        for (NetworkInfo network : networks) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), network);
        }
        // Resend is expected to send the same order, which then completes like a first send.
        clickPositive(resend);
        clickPositive(waitForDialog(R.string.personal_info_order_sent));
        assertTrue(((Globals) app).getBasket().isEmpty());
        notNull(OrderSteps.storedOrder(1, "name", name), "stored order");
    }

    @Test
    public void serverErrorShowsItsDialogAndTheFailure() throws Exception {
        String name = "Refused " + System.nanoTime();
        // A food the server no longer sells (its parameter gone from the menu).
        OrderSteps.addToBasket(app, menu, 105, 1).getChosenParameter().setParameterId(199);
        Activity activity = openForm(false);
        fill(activity, name);
        activity.findViewById(R.id.send_order).performClick();

        // The not-sent dialog comes first and then the error_find_item dialog. The basket is kept
        // until that error's positive button is pressed, which empties it.
        waitForDialog(R.string.personal_info_order_not_sent);
        Dialog error = waitForDialog(R.string.error_find_item);
        assertFalse(((Globals) app).getBasket().isEmpty());
        clickPositive(error);
        assertTrue(((Globals) app).getBasket().isEmpty());
        assertNull(OrderSteps.storedOrder(1, "name", name));
    }

    /** Plays the WebView: the payment page is fetched, its link followed, the redirect handed to the client. */
    private static void driveWebPayment(Activity activity, String linkId) throws Exception {
        // Waits up to 30 s until the payment dialog fragment exists and has built its view, since
        // the WebView lives in that view.
        AppHost.runUntil(() -> activity.getFragmentManager().findFragmentByTag(OrderWebViewDialog.TAG) != null
                && ((OrderWebViewDialog) activity.getFragmentManager().findFragmentByTag(OrderWebViewDialog.TAG)).getView() != null, 30000);
        OrderWebViewDialog dialog = (OrderWebViewDialog) activity.getFragmentManager().findFragmentByTag(OrderWebViewDialog.TAG);
        WebView webView = dialog.getView().findViewById(R.id.order_web_view);
        // The first page loaded must be the server's payments page with a transaction_id.
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(OrderSteps.SERVER + "/payments/?transaction_id="));
        // Fetches that page and finds the anchor with the given id; group 1 is its single-quoted
        // href, a path appended to SERVER.
        Matcher link = Pattern.compile("id='" + linkId + "' href='([^']+)'").matcher(OrderSteps.get(page));
        assertTrue(link.find());
        String linkUrl = OrderSteps.SERVER + link.group(1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client gets the start and finish of the payment page, as a real WebView would report
        // them.
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        // The link must not be overridden, so the WebView would follow it.
        assertFalse(client.shouldOverrideUrlLoading(webView, linkUrl));
        client.onPageStarted(webView, linkUrl, null);
        // The response to the link is handed to the client as the next page start, and the
        // client's handling of that address decides success or failure.
        String redirect = OrderSteps.get(linkUrl);
        client.onPageStarted(webView, redirect, null);
        // Lets the client close the dialog and post its result.
        AppHost.run(100);
    }

    /**
     * The phone is given already masked; street and house are filled so the required delivery
     * fields pass.
     */
    private static void fill(Activity activity, String name) {
        field(activity, TextDataModelName.NAME).setText(name);
        field(activity, TextDataModelName.PHONE).setText("+7 (912) 000-11-22");
        field(activity, TextDataModelName.STREET).setText("Lenina");
        field(activity, TextDataModelName.HOME).setText("1");
    }

    /**
     * Finds the field whose hint equals the name's hint text, with or without the trailing "*" of
     * required fields; throws AssertionError when none matches.
     */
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

    /**
     * Unlike errorOf in CheckoutRulesTest, an empty error comes back as "" rather than null.
     */
    static String error(Activity activity, TextDataModelName name) {
        CharSequence error = ((TextInputLayout) field(activity, name).findViewById(R.id.personal_hint)).getError();
        return error == null ? null : error.toString();
    }

    static void clickPositive(Dialog dialog) throws Exception {
        // Support AlertDialogs take the first branch; the framework's DatePickerDialog and
        // TimePickerDialog extend android.app.AlertDialog and take the second.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs briefly so the click's effects are processed before the caller checks them.
        AppHost.run(50);
    }

    /**
     * Polls for up to 30 s for a showing dialog with the message, then looks it up once more to
     * return it.
     */
    static Dialog waitForDialog(int messageRes) throws Exception {
        String message = RuntimeEnvironment.getApplication().getString(messageRes);
        AppHost.runUntil(() -> dialogWith(message) != null, 30000);
        return dialogWith(message);
    }

    /** The dialog on screen that shows the text. */
    static Dialog dialogWith(String text) {
        // Only dialogs still showing count, and the first match in shown order is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppHost.shownTexts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }
}
