package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

/**
 * A city is one branch of a chain: its id is the branch id the server calls take.
 */
@Getter
public class City implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("chain_id")
    private int chainId;
    @SerializedName("districts")
    private List<District> districts;
}
