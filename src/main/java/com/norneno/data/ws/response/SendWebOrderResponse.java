package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * The transaction opened for a web payment; the payment page takes its id.
 */
@Getter
public class SendWebOrderResponse extends BaseResponse {

    @SerializedName("transaction_id")
    private int transactionId;
}
