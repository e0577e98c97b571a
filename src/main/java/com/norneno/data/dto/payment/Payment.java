/*
 * Describes one payment method from JSON, with an id, a name, a web flag and a return URL object.
 */
package com.norneno.data.dto.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payment implements Serializable {

    public static final String KEY_CARD_COURIER = "Visa/MasterCard(Courier)";
    public static final String KEY_CARD_ONLINE = "Visa/MasterCard(Online)";
    private static final String KEY_CASH = "Cash";

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("web")
    private boolean web;

    @SerializedName("url_back")
    private UrlBack urlBack;

    public String getId() {
        return id;
    }


    public String getName() {
        return name;
    }


    public boolean isWeb() {
        return web;
    }


    public UrlBack getUrlBack() {
        return urlBack;
    }


    /**
     * Matches the name against the fixed text Cash exactly; a null name gives false, because
     * equals is called on the constant.
     */
    public boolean isCash() {
        return KEY_CASH.equals(name);
    }

}
