package com.norneno.data.dto.history;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.foods.Modifier;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

/**
 * One ordered line. id is the food parameter id; the article matches the parameter when ids have
 * changed since. Modifiers carry the ordered counts, null when none were chosen.
 */
@Getter
public class CartOrderItem implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("article")
    private String article;
    @SerializedName("name")
    private String name;
    @SerializedName("cost")
    private double cost;
    @SerializedName("count")
    private int count;
    @SerializedName("modifiers")
    private List<Modifier> modifiers;
}
