package com.norneno.data.dto.foods;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A countable item of the menu (a food parameter or a modifier). The count never goes below 0.
 */
public abstract class BaseFoodItem implements Serializable {

    @SerializedName("count")
    protected int count;

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void incCount() {
        count++;
    }

    public void decCount() {
        if (count > 0) {
            count--;
        }
    }
}
