/*
 * One notification as Gson reads it from the JSON keys id, message and date. Lombok adds getters
 * and no setters.
 */
package com.norneno.data.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Getter;

@Getter
public class Notification {

    /**
     * The paging cursor sent back as last_receive_id.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("message")
    private String message;
    @SerializedName("date")
    private Date date;
}
