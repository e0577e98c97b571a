package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * The envelope every server answer shares. On failure the server sets error with a code and a
 * message (and, for an item out of stock, the item's name and counts); the network layer turns
 * that into one of the domain exceptions. cache means nothing changed since the timestamp the
 * request sent, so the cached answer stands and no data is included.
 */
@Getter
public class BaseResponse {

    @SerializedName("error")
    private boolean error;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_message")
    private String errorMessage;
    @SerializedName("stock_name")
    private String stockName;
    @SerializedName("stock_count")
    private int stockCount;
    @SerializedName("need_count")
    private int needCount;
    @SerializedName("cache")
    private boolean cache;

    public boolean isSuccess() {
        return !error;
    }
}
