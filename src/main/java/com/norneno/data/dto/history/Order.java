/*
 * Describes one past order read from JSON: the cart, the total, customer contact and address
 * details, payment and delivery choices, status and timing values. There are no setters, so
 * instances are filled only by Gson through the SerializedName keys and are then read through the
 * getters. Address and count values such as floor, apartment and persons stay as text exactly as
 * received.
 */
package com.norneno.data.dto.history;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {

    @SerializedName("id")
    private String id;

    /**
     * The JSON key cart maps here, and its nested object is parsed into CartOrder.
     */
    @SerializedName("cart")
    private CartOrder cartOrder;

    @SerializedName("total")
    private double total;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("district_name")
    private String districtName;

    @SerializedName("street")
    private String street;

    @SerializedName("home")
    private String home;

    @SerializedName("housing")
    private String housing;

    @SerializedName("entrance")
    private String entrance;

    @SerializedName("code")
    private String code;

    @SerializedName("floor")
    private String floor;

    @SerializedName("apartment")
    private String apartment;

    @SerializedName("change")
    private String change;

    @SerializedName("persons")
    private String persons;

    @SerializedName("comment")
    private String comment;

    /**
     * Both dates are parsed from strings by whatever date format the Gson instance uses; with
     * NetworkUtility.getDefaultGson that pattern is yyyy-MM-dd HH:mm:ss.
     */
    @SerializedName("date")
    private Date date;

    @SerializedName("date_preorder")
    private Date datePreOrder;

    /**
     * Read from the key status_order and kept as plain text, with no mapping to fixed values.
     */
    @SerializedName("status_order")
    private String status;

    /**
     * Stays false when the key is absent, because Gson leaves the primitive at its default.
     */
    @SerializedName("prepayment")
    private boolean prepayment;

    @SerializedName("payment_method")
    private String paymentMethod;

    @SerializedName("delivery_method")
    private String deliveryMethod;

    /**
     * Kept as a string, with no conversion into a time value here.
     */
    @SerializedName("timestamp_countdown")
    private String timestampCountdown;

    @SerializedName("delivery_time")
    private String deliveryTime;

    @SerializedName("pickup_address")
    private String pickupAddress;

    /**
     * Taken from order_number and kept separate from id, which comes from the key id.
     */
    @SerializedName("order_number")
    private String number;


    public String getId() {
        return id;
    }


    public CartOrder getCartOrder() {
        return cartOrder;
    }


    public double getTotal() {
        return total;
    }


    public String getName() {
        return name;
    }


    public String getPhone() {
        return phone;
    }


    public String getDistrictName() {
        return districtName;
    }


    public String getStreet() {
        return street;
    }


    public String getHome() {
        return home;
    }


    public String getHousing() {
        return housing;
    }


    public String getEntrance() {
        return entrance;
    }


    public String getCode() {
        return code;
    }


    public String getFloor() {
        return floor;
    }


    public String getApartment() {
        return apartment;
    }


    public String getChange() {
        return change;
    }


    public String getPersons() {
        return persons;
    }


    public String getComment() {
        return comment;
    }


    public Date getDate() {
        return date;
    }


    public String getStatus() {
        return status;
    }


    public Date getDatePreOrder() {
        return datePreOrder;
    }


    public boolean isPrepayment() {
        return prepayment;
    }


    public String getPaymentMethod() {
        return paymentMethod;
    }


    public String getDeliveryMethod() {
        return deliveryMethod;
    }


    public String getTimestampCountdown() {
        return timestampCountdown;
    }


    public String getDeliveryTime() {
        return deliveryTime;
    }


    public String getPickupAddress() {
        return pickupAddress;
    }


    public String getNumber() {
        return number;
    }


}
