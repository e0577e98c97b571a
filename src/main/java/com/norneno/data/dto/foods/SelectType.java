package com.norneno.data.dto.foods;

import com.google.gson.annotations.SerializedName;

/**
 * How modifiers of a category are chosen: ALL_* lets several modifiers be chosen, ONE_* only one;
 * *_ONE allows a count of one per modifier, *_UNLIMITED any count.
 */
public enum SelectType {
    @SerializedName("all_one")
    ALL_ONE,
    @SerializedName("all_unlimited")
    ALL_UNLIMITED,
    @SerializedName("one_one")
    ONE_ONE,
    @SerializedName("one_unlimited")
    ONE_UNLIMITED
}
