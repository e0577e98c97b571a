/*
 * A pickup point as Gson reads it from JSON: its id and address text. It is serializable and has
 * Lombok getters only.
 */
package com.norneno.data.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class PickupAddress implements Serializable {

    /**
     * Sent with the order as pickup_address_id.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("address")
    private String address;
}
