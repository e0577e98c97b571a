/*
 * Builds one command per server call and hands it to the inherited execute, relying on the context
 * set by attach. Some calls use the named command classes, which add post-processing and cache
 * keys. The rest build anonymous AbsCommand subclasses that capture their arguments, call a single
 * service method, and keep the default null cache key. Apart from requests, the class resets local
 * state: resetAllSettings clears the basket, the stored location, image paths, cost formatting and
 * shortcuts, then calls clearCache, which clears preferences before the spice cache.
 */
package com.norneno.domain.controller;

import android.os.Build;

import com.norneno.data.SettingsPrefs;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.UserDao;
import com.norneno.data.db.dto.User;
import com.norneno.data.dto.feedback.FeedBackType;
import com.norneno.data.ws.response.FeedBackResponse;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.data.ws.response.LocationsResponse;
import com.norneno.data.ws.response.NotificationResponse;
import com.norneno.data.ws.response.OrderHistoryResponse;
import com.norneno.data.ws.response.PickupAddressesResponse;
import com.norneno.data.ws.response.SalesResponse;
import com.norneno.data.ws.response.SendFeedBackResponse;
import com.norneno.data.ws.response.SendOrderResponse;
import com.norneno.data.ws.response.SendStaticResponse;
import com.norneno.data.ws.response.SendWebOrderResponse;
import com.norneno.data.ws.response.UnregisterAppResponse;
import com.norneno.data.ws.response.VersionAppResponse;
import com.norneno.domain.Basket;
import com.norneno.domain.background.ILoadListener;
import com.norneno.domain.command.AbsCommand;
import com.norneno.domain.command.GetFeedBacksCommand;
import com.norneno.domain.command.GetFoodItemsCommand;
import com.norneno.domain.command.GetLocationCommand;
import com.norneno.domain.command.GetPickupAddressesCommand;
import com.norneno.domain.command.GetSalesCommand;
import com.norneno.domain.managers.CrashlyticsManager;
import com.norneno.domain.managers.ImageUrlManager;
import com.norneno.domain.utility.CostFormatUtility;
import com.norneno.presentation.utils.ShortcutUtils;

import java.io.File;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class NorneNoController extends AbsController {

    /**
     * Sent as the MIME type of the uploaded feedback image file.
     */
    private static final String TYPE_IMAGE = "multipart/form-data";

    public void getLocation(final ILoadListener<LocationsResponse> loadListener) {
        execute(new GetLocationCommand(context), loadListener);
    }

    /**
     * Makes the same service call as GetLocationCommand, but the anonymous command keeps the null
     * cache key instead of "getLocations".
     */
    public void getForcedLocations(final ILoadListener<LocationsResponse> loadListener) {
        // The context is captured when the command is built, so it is null if the controller is
        // detached.
        AbsCommand<LocationsResponse> request = new AbsCommand<LocationsResponse>(LocationsResponse.class, context) {
            @Override
            public LocationsResponse loadDataFromNetwork() throws Exception {
                return getService().getLocations(timestamp);
            }
        };

        execute(request, loadListener);
    }

    public void sendStatistic(final String pushToken, final ILoadListener<SendStaticResponse> loadListener) {
        AbsCommand<SendStaticResponse> request = new AbsCommand<SendStaticResponse>(SendStaticResponse.class, context) {
            @Override
            public SendStaticResponse loadDataFromNetwork() throws Exception {
                return getService().getSendStatic(getBranchId(), pushToken);
            }
        };

        execute(request, loadListener);
    }

    public void unregisterApp() {
        AbsCommand<UnregisterAppResponse> request = new AbsCommand<UnregisterAppResponse>(UnregisterAppResponse.class, context) {
            @Override
            public UnregisterAppResponse loadDataFromNetwork() throws Exception {
                return getService().unregisterApp();
            }
        };

        // Executed without a listener, so the unregister result is not reported to anyone.
        execute(request);
    }

    public void getFoodItems(final ILoadListener<FoodItemsResponse> loadListener) {
        execute(new GetFoodItemsCommand(context), loadListener);
    }

    public void getSales(final ILoadListener<SalesResponse> loadListener) {
        execute(new GetSalesCommand(context), loadListener);
    }

    public void getHistory(final int limit, final ILoadListener<OrderHistoryResponse> loadListener) {
        // The first page passes an empty lastId, whereas the first-page overloads of getFeedBacks
        // and getNotifications pass null.
        getHistory("", limit, loadListener);
    }

    public void getHistory(final String lastId, final int limit, final ILoadListener<OrderHistoryResponse> loadListener) {
        AbsCommand<OrderHistoryResponse> request = new AbsCommand<OrderHistoryResponse>(OrderHistoryResponse.class, context) {
            @Override
            public OrderHistoryResponse loadDataFromNetwork() throws Exception {
                // limit and lastId are captured final parameters and are read only when the
                // request runs.
                return getService().getOrderHistory(getBranchId(), limit, lastId);
            }
        };

        execute(request, loadListener);
    }

    public void sendOrder(final String order, final ILoadListener<SendOrderResponse> loadListener) {
        AbsCommand<SendOrderResponse> request = new AbsCommand<SendOrderResponse>(SendOrderResponse.class, context) {
            @Override
            public SendOrderResponse loadDataFromNetwork() throws Exception {
                // The order string is sent as a raw string body wrapped in TypedString. The same
                // applies to sendWebOrder below.
                return getService().getSendOrder(new TypedString(order));
            }
        };

        execute(request, loadListener);
    }

    public void sendWebOrder(final String order, final ILoadListener<SendWebOrderResponse> loadListener) {
        AbsCommand<SendWebOrderResponse> request = new AbsCommand<SendWebOrderResponse>(SendWebOrderResponse.class, context) {
            @Override
            public SendWebOrderResponse loadDataFromNetwork() throws Exception {
                return getService().getSendWebOrder(new TypedString(order));
            }
        };

        execute(request, loadListener);
    }

    public void getPickupAddresses(final ILoadListener<PickupAddressesResponse> loadListener) {
        execute(new GetPickupAddressesCommand(context), loadListener);
    }

    public void checkVersionApp(final ILoadListener<VersionAppResponse> loadListener) {
        AbsCommand<VersionAppResponse> request = new AbsCommand<VersionAppResponse>(VersionAppResponse.class, context) {
            @Override
            public VersionAppResponse loadDataFromNetwork() throws Exception {
                // Sends the device SDK level and the fixed version string below; the app version
                // is not read from the package.
                final String versionOs = String.valueOf(Build.VERSION.SDK_INT);
                final String versionApp = "3.4.6";
                return getService().checkVersionApp(versionOs, versionApp);
            }
        };

        execute(request, loadListener);
    }

    public void getFeedBacks(final int limit, final ILoadListener<FeedBackResponse> loadListener) {
        // A null lastId requests the first page.
        getFeedBacks(limit, null, loadListener);
    }

    public void getFeedBacks(final int limit, final String lastId, final ILoadListener<FeedBackResponse> loadListener) {
        execute(new GetFeedBacksCommand(context, limit, lastId), loadListener);
    }

    public void sendFeedBack(final String text, final FeedBackType status, final ILoadListener<SendFeedBackResponse> loadListener) {
        AbsCommand<SendFeedBackResponse> request = new AbsCommand<SendFeedBackResponse>(SendFeedBackResponse.class, context) {
            @Override
            public SendFeedBackResponse loadDataFromNetwork() throws Exception {
                // The feedback type is sent as its lower-case name.
                return getService().getSendFeedBack(getBranchId(), text, status.getLowerCaseName());
            }
        };

        execute(request, loadListener);
    }

    public void sendWithImageFeedBack(final String text, final FeedBackType status, final File uploadFile, final ILoadListener<SendFeedBackResponse> loadListener) {
        AbsCommand<SendFeedBackResponse> request = new AbsCommand<SendFeedBackResponse>(SendFeedBackResponse.class, context) {
            @Override
            public SendFeedBackResponse loadDataFromNetwork() throws Exception {
                // Uploads the file as a multipart part typed with TYPE_IMAGE. The file is read
                // when the request body is written, not when this method is called, so it must
                // still exist then.
                return getService().getSendFeedBackWithImage(getBranchId(), text, status.getLowerCaseName(),
                        new TypedFile(TYPE_IMAGE, uploadFile));
            }
        };

        execute(request, loadListener);
    }

    public void getNotifications(final int limit, final ILoadListener<NotificationResponse> loadListener) {
        getNotifications(limit, null, loadListener);
    }

    public void getNotifications(final int limit, final String lastId, final ILoadListener<NotificationResponse> loadListener) {
        AbsCommand<NotificationResponse> request = new AbsCommand<NotificationResponse>(NotificationResponse.class, context) {
            @Override
            public NotificationResponse loadDataFromNetwork() throws Exception {
                // The argument order here is branch, timestamp, lastId, limit, which differs from
                // the order used for history.
                return getService().getNotifications(getBranchId(), timestamp, lastId, limit);
            }
        };

        execute(request, loadListener);
    }

    /**
     * A NullPointerException in any step is logged and skips the remaining steps in the try block,
     * for example with a null basket or a context cleared by detach. clearCache still runs
     * afterwards.
     */
    public void resetAllSettings(final Basket basket) {
        try {
            basket.clear();
            SharedPrefUtil.clearLocation(context);
            ImageUrlManager.resetPaths();
            CostFormatUtility.resetFormat();
            ShortcutUtils.remove(context);
        } catch (NullPointerException e) {
            CrashlyticsManager.logThrowable(e);
        }

        // Dispatches to the override below, so preferences are cleared before the spice cache.
        clearCache();
    }

    @Override
    public void clearCache() {
        try {
            SharedPrefUtil.clearSetting(context);
            SharedPrefUtil.setNeedForceUpdateLocation(context, false);
            SettingsPrefs.setIsPreOrderMode(context, false);
        } catch (NullPointerException e) {
            CrashlyticsManager.logThrowable(e);
        }

        super.clearCache();
    }

    /**
     * Clears settings and the stored user's phone but leaves the spice cache untouched. A
     * NullPointerException is logged and stops the remaining steps.
     */
    public void changeCountry() {
        try {
            SharedPrefUtil.clearSetting(context);
            final UserDao userDao = DataBaseHelper.getInstance(context).getUserDao();
            final User user = userDao.getUser(context);

            if (user != null) {
                // Only the phone is cleared; every other field of the user is saved back
                // unchanged.
                user.phone = null;
                userDao.saveUser(context, user);
            }
        } catch (NullPointerException e) {
            CrashlyticsManager.logThrowable(e);
        }
    }

    /**
     * Removes cached FoodItemsResponse data only, leaving preferences and other cached responses
     * as they are.
     */
    public void clearFoods() {
        clearCache(FoodItemsResponse.class);
    }
}
