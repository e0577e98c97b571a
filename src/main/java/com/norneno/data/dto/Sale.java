package com.norneno.data.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
public class Sale {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    /**
     * A relative path from the server; GetSalesCommand turns it into a full URL.
     */
    @Setter
    @SerializedName("image")
    private String imageUrl;
    /**
     * Screen state only: true while the row shows the description instead of the title.
     */
    @Setter
    private transient boolean showDetail;
}
