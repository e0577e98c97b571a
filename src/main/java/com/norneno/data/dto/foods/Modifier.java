package com.norneno.data.dto.foods;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * A modifier of a food (menu) or of an ordered item (history, where count is the ordered count).
 */
@Getter
public class Modifier extends BaseFoodItem implements Cloneable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("cost")
    private double cost;

    /**
     * Returns null if super.clone() throws, which it does not for this Cloneable class.
     */
    @Override
    public Modifier clone() {
        try {
            return (Modifier) super.clone();
        } catch (CloneNotSupportedException ignore) {
            return null;
        }
    }
}
