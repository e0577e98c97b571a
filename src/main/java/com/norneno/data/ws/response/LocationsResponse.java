/*
 * Gson reads the location tree, countries holding cities and their districts, from the "countries"
 * key.
 */
package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.locations.Country;

import java.util.List;

import lombok.Getter;

@Getter
public class LocationsResponse extends BaseResponse {

    @SerializedName("countries")
    private List<Country> countries;
}
