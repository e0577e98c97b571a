/*
 * Declares the server's HTTP calls for Retrofit 1, each one chosen by the action query parameter
 * on the root path. Every method is synchronous: it blocks until the response is converted, and it
 * throws RetrofitError when the network, HTTP or conversion fails. Orders are posted as ready-made
 * text bodies.
 */
package com.norneno.data.ws;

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

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface API {

    @GET("/?action=get_locations")
    LocationsResponse getLocations(@Query("timestamp") long timeStamp);


    @GET("/?action=get_branch_data")
    FoodItemsResponse getBranchData(@Query("timestamp") long timeStamp,
                                    @Query("branch_id") int branchId,
                                    @Query("district_id") int districtId);


    @GET("/?action=get_pickup_addresses")
    PickupAddressesResponse getPickupAddresses(@Query("timestamp") long timeStamp,
                                     @Query("branch_id") int branchId);

    @GET("/?action=get_sales")
    SalesResponse getSales(@Query("timestamp") long timeStamp, @Query("branch_id") int branchId);


    /**
     * Pages through notifications: limit caps the batch, and last_receive_id names the last item
     * already held, so the next call continues after it. Retrofit 1 leaves out a query parameter
     * whose value is null.
     */
    @GET("/?action=get_notifications")
    NotificationResponse getNotifications(
            @Query("branch_id") int branchId,
            @Query("timestamp") long timeStamp,
            @Query("last_receive_id") String idLastReceivedNotification,
            @Query("limit") int limit);


    @GET("/?action=registration_application")
    SendStaticResponse getSendStatic(@Query("branch_id") int branchId, @Query("token") String token);


    @GET("/?action=unregistration_application")
    UnregisterAppResponse unregisterApp();


    /**
     * Uses the same paging scheme as notifications, with limit placed before the last received id.
     */
    @GET("/?action=get_history_orders")
    OrderHistoryResponse getOrderHistory(
            @Query("branch_id") int branchId,
            @Query("limit") int limit,
            @Query("last_receive_id") String idLastReceivedOrder);


    @GET("/?action=get_feedbacks")
    FeedBackResponse getFeedBacks(
            @Query("branch_id") int branchId,
            @Query("limit") int limit,
            @Query("last_receive_id") String idLastFeedBack);


    @GET("/?action=check_version_app")
    VersionAppResponse checkVersionApp(
            @Query("current_version_os") String versionOs,
            @Query("current_version_app") String versionApp);


    /**
     * All feedback fields travel as query parameters here.
     */
    @POST("/?action=send_feedback")
    SendFeedBackResponse getSendFeedBack(
            @Query("branch_id") int branchId,
            @Query("text") String text,
            @Query("status") String status);


    /**
     * Multipart form of the same action: the fields go as form parts next to the image file in the
     * image part.
     */
    @Multipart
    @POST("/?action=send_feedback")
    SendFeedBackResponse getSendFeedBackWithImage(
            @Part("branch_id") int branchId,
            @Part("text") String text,
            @Part("status") String status,
            @Part("image")TypedFile typedFile);


    /**
     * The caller supplies the whole order payload as text, which is sent verbatim as the body with
     * TypedString's text/plain content type.
     */
    @POST("/?action=send_order")
    SendOrderResponse getSendOrder(@Body TypedString sendCartBuilder);


    /**
     * Takes the same kind of text body as getSendOrder but targets payment_make_transaction.
     */
    @POST("/?action=payment_make_transaction")
    SendWebOrderResponse getSendWebOrder(@Body TypedString sendCartBuilder);
}
