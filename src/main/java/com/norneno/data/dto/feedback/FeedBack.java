package com.norneno.data.dto.feedback;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
public class FeedBack {

    /**
     * The paging cursor sent back as last_receive_id.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("text")
    private String text;
    @SerializedName("answer")
    private String answer;
    @SerializedName("date")
    private Date date;
    @SerializedName("status")
    private FeedBackType status;
    /**
     * A relative path from the server; GetFeedBacksCommand turns it into a full URL.
     */
    @Setter
    @SerializedName("image")
    private String imageUrl;
}
