/*
 * Gson reads the list of pickup addresses from the "pickup_addresses" key, next to the shared
 * envelope fields.
 */
package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.PickupAddress;

import java.util.List;

import lombok.Getter;

@Getter
public class PickupAddressesResponse extends BaseResponse {

    @SerializedName("pickup_addresses")
    private List<PickupAddress> pickupAddresses;
}
