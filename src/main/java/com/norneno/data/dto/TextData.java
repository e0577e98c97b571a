package com.norneno.data.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * One input field of the order form, as the regional settings list it. The name maps to
 * TextDataModelName by upper-casing, e.g. "promo_code".
 */
@Getter
@Setter
public class TextData {

    @SerializedName("name")
    private String name;
    @SerializedName("group")
    private String group;
    @SerializedName("required")
    private boolean required;
}
