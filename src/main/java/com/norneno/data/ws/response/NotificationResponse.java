/*
 * Gson reads the page's notifications from the "notifications" key; the error and cache fields
 * come from BaseResponse.
 */
package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.Notification;

import java.util.List;

import lombok.Getter;

/**
 * One page of notifications, newest first.
 */
@Getter
public class NotificationResponse extends BaseResponse {

    @SerializedName("notifications")
    private List<Notification> notifications;
}
