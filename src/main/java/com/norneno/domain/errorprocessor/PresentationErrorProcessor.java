/*
 * Turns a failure from data work into a dialog shown over the activity held by the weak reference.
 * processError unwraps one level of cause and logs it through CrashlyticsManager. It then matches
 * the cause against a first-match chain of exception types. Each match picks a message, either a
 * resource id or a formatted string, and a close action: finish the activity, clear the basket, or
 * open MainActivity on the menu. Every branch reads the activity through the reference, so it must
 * still be reachable when an error arrives. A cause matching none of the types is only logged and
 * shows no dialog.
 */
package com.norneno.domain.errorprocessor;

import android.app.Activity;
import android.content.Context;

import com.norneno.R;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.exception.CartNotArrayException;
import com.norneno.domain.exception.ChainNotWorkException;
import com.norneno.domain.exception.ClientExistException;
import com.norneno.domain.exception.ClientNotFoundException;
import com.norneno.domain.exception.ConnectionException;
import com.norneno.domain.exception.DebugErrorException;
import com.norneno.domain.exception.DeprecatedApiException;
import com.norneno.domain.exception.DeviceBlockedException;
import com.norneno.domain.exception.EmptyFoodException;
import com.norneno.domain.exception.FindItemException;
import com.norneno.domain.exception.FindLocationException;
import com.norneno.domain.exception.FindOrderInLastDaysException;
import com.norneno.domain.exception.FoodNotStockException;
import com.norneno.domain.exception.InfoDeliveryException;
import com.norneno.domain.exception.UnknownException;
import com.norneno.domain.exception.WorkTimeException;
import com.norneno.domain.managers.CrashlyticsManager;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.base.dialog.MessageDialog;
import com.norneno.presentation.base.dialog.UpdateAppDialog;
import com.norneno.presentation.feature.main.activity.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Отображает ошибку в результате по работе с данными
 */

public class PresentationErrorProcessor implements IErrorProcessor {

    /**
     * Held weakly so this processor does not keep the activity alive. Every dialog, string lookup
     * and preference read goes through get().
     */
    private WeakReference<Activity> activityWeakReference;

    /**
     * Shared close action for errors after which the screen cannot go on. It finishes the activity
     * from the reference, not the context the dialog passes in.
     */
    private MessageDialog.Listener finishListener = new MessageDialog.Listener() {
        @Override
        public void onClose(Context context) {
            activityWeakReference.get().finish();
        }
    };

    public PresentationErrorProcessor(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void processError(Throwable throwable) {
        // Only one level is unwrapped. For example, RuntimeException(ConnectionException) is
        // matched as ConnectionException, while a wrapper inside a wrapper is matched on the inner
        // wrapper's type.
        Throwable cause = throwable.getCause() == null ? throwable : throwable.getCause();
        CrashlyticsManager.logThrowable(cause);

        if (cause instanceof DeviceBlockedException) {
            processUserBlocked();
        } else if (cause instanceof ChainNotWorkException) {
            showMessageDialog(R.string.error_firm_off, finishListener);
        } else if (cause instanceof DebugErrorException) {
            processDebugErrorException((DebugErrorException) cause);
        } else if (cause instanceof DeprecatedApiException) {
            // This branch shows UpdateAppDialog instead of MessageDialog, and no close action is
            // set on it here.
            new UpdateAppDialog(activityWeakReference.get(), R.string.error_not_support_api, true).show();
        } else if (cause instanceof FindItemException) {
            // The application context must be a Globals to reach the basket. The basket is cleared
            // only when the dialog closes, not when the error arrives.
            Basket basket = ((Globals) activityWeakReference.get().getApplicationContext()).getBasket();
            showMessageDialog(R.string.error_find_item, context -> clearBasketForFindItem(basket, context));
        } else if (cause instanceof FindLocationException) {
            showMessageDialog(R.string.error_find_district_branch, context -> startMenuForFindLocation(context));
        } else if (cause instanceof ClientNotFoundException) {
            showMessageDialog(R.string.error_find_client, finishListener);
        } else if (cause instanceof InfoDeliveryException) {
            processInfoDelivery();
        } else if (cause instanceof CartNotArrayException) {
            Basket basket = ((Globals) activityWeakReference.get().getApplicationContext()).getBasket();
            showMessageDialog(R.string.error_cart_not_array, context -> clearBasketForCartNotArray(basket, context));
        } else if (cause instanceof ClientExistException) {
            showMessageDialog(R.string.error_client_exist, context -> MainActivity.startActivity(context, TYPE_ITEM.MENU));
        } else if (cause instanceof WorkTimeException) {
            showMessageDialog(R.string.error_work_time, finishListener);
        } else if (cause instanceof ConnectionException) {
            // Has the same effect as finishListener, written inline.
            showMessageDialog(R.string.error_connection, context -> activityWeakReference.get().finish());
        } else if (cause instanceof UnknownException) {
            showMessageDialog(R.string.error_unknown, finishListener);
        } else if (cause instanceof FindOrderInLastDaysException) {
            showMessageDialog(R.string.error_find_order_in_last_days, finishListener);
        } else if (cause instanceof FoodNotStockException) {
            processStockFood((FoodNotStockException) cause);
        } else if (cause instanceof EmptyFoodException) {
            showMessageDialog(R.string.error_empty_foods, finishListener);
        }
    }

    /**
     * The lambda in the FindLocationException branch delegates here. It opens MainActivity on the
     * menu item using the dialog's context.
     */
    static void startMenuForFindLocation(Context context) {
        MainActivity.startActivity(context, TYPE_ITEM.MENU);
    }

    static void startMenuForInfoDelivery(Context context) {
        MainActivity.startActivity(context, TYPE_ITEM.MENU);
    }

    /**
     * The context argument is not used; only the basket passed in is cleared.
     */
    static void clearBasketForCartNotArray(Basket basket, Context context) {
        basket.clear();
    }

    static void clearBasketForFindItem(Basket basket, Context context) {
        basket.clear();
    }

    private void processUserBlocked() {
        Context context = activityWeakReference.get();
        // The stored user id is filled into the error_user_blocked format string.
        String message = String.format(context.getString(R.string.error_user_blocked), SharedPrefUtil.getUserId(context));
        showMessageDialog(message, finishListener);
    }

    private void processDebugErrorException(DebugErrorException debugErrorException) {
        // The exception's own message is placed into the debug format string.
        String message = String.format(activityWeakReference.get().getString(R.string.error_debug), debugErrorException.getMessage());
        showMessageDialog(message, finishListener);
    }

    private void processInfoDelivery() {
        Context context = activityWeakReference.get();
        int districtId = SharedPrefUtil.getDistrictId(context);
        int branchId = SharedPrefUtil.getBranchId(context);
        // Branch id is passed as the first format argument and district id as the second, the
        // reverse of the order in which they are read.
        String message = String.format(context.getString(R.string.error_info_delivery), branchId, districtId);
        showMessageDialog(message, dialogContext -> startMenuForInfoDelivery(dialogContext));
    }

    /**
     * The activity must be a NorneNoBaseActivity, or the cast throws. Foods are cleared right
     * away, before the dialog is shown, not when it closes.
     */
    private void processStockFood(FoodNotStockException exception) {
        NorneNoBaseActivity activity = (NorneNoBaseActivity) activityWeakReference.get();
        activity.getNorneNoController().clearFoods();

        // Need count is formatted before stock count. For example, name "Soup" with needCount 3
        // and stockCount 1 formats as ("Soup", 3, 1).
        String message = String.format(activity.getString(R.string.error_stock_food), exception.getName(), exception.getNeedCount(), exception.getStockCount());
        showMessageDialog(message, new MessageDialog.Listener() {
            @Override
            public void onClose(Context context) {
                MainActivity.startActivity(context, TYPE_ITEM.MENU);
            }
        });
    }

    /**
     * The two overloads differ only in taking a resource id or a ready string. The listener is set
     * before show so that closing the dialog runs it.
     */
    private void showMessageDialog(int messageId, MessageDialog.Listener listener) {
        MessageDialog messageDialog = new MessageDialog(activityWeakReference.get(), messageId);
        messageDialog.setListener(listener);
        messageDialog.show();
    }

    private void showMessageDialog(String message, MessageDialog.Listener listener) {
        MessageDialog messageDialog = new MessageDialog(activityWeakReference.get(), message);
        messageDialog.setListener(listener);
        messageDialog.show();
    }
}
