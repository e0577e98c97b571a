package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class District implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * The restaurant's phone for this district; empty hides the call button.
     */
    @SerializedName("phone")
    private String phone;
}
