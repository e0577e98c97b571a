/*
 * Gson fills a label from JSON; the colour getters turn the stored colour strings into Android
 * colour ints each time they are called.
 */
package com.norneno.data.dto.foods;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A badge shown on foods whose label_id matches. Colours arrive as "#RRGGBB" or "#AARRGGBB".
 */
public class Label implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("text_color")
    private String textColor;
    @SerializedName("bg_color")
    private String bgColor;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Color.parseColor gives "#RRGGBB" full alpha, and a string it cannot read makes it throw
     * IllegalArgumentException.
     */
    public int getTextColor() {
        return Color.parseColor(textColor);
    }

    public int getBgColor() {
        return Color.parseColor(bgColor);
    }
}
