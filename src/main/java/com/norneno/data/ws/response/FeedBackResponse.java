/*
 * Gson reads the page's feedback list from the "feedbacks" key, beside the shared envelope fields.
 */
package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.feedback.FeedBack;

import java.util.List;

import lombok.Getter;

/**
 * One page of feedbacks.
 */
@Getter
public class FeedBackResponse extends BaseResponse {

    @SerializedName("feedbacks")
    private List<FeedBack> feedBacks;
}
