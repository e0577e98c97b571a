package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * Ordering options of the branch.
 */
@Getter
public class ItemsSettings {

    /**
     * Orders for a later time are accepted, also while the shop is closed.
     */
    @SerializedName("pre_order")
    private boolean preOrder;
}
