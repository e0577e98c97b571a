package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * Answer to registration_application: the id the server keeps for this installation.
 */
@Getter
public class SendStaticResponse extends BaseResponse {

    @SerializedName("client_id")
    private int clientId;
}
