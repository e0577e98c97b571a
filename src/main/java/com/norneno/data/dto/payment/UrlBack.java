package com.norneno.data.dto.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

/**
 * Where the web payment page sends the browser at the end: a URL starting with success means
 * paid, one starting with fail means not paid.
 */
@Getter
public class UrlBack implements Serializable {

    @SerializedName("success")
    private String success;
    @SerializedName("fail")
    private String fail;
}
