package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.history.Order;

import java.util.List;

import lombok.Getter;

/**
 * One page of past orders, newest first.
 */
@Getter
public class OrderHistoryResponse extends BaseResponse {

    @SerializedName("orders")
    private List<Order> data;
}
