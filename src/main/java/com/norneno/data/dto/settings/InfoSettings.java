/*
 * Holds general settings read from JSON: about and notice texts, plus flags for blocking the app
 * and for feedback support. Gson fills them, and they are read-only afterwards.
 */
package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;

public class InfoSettings {

    @SerializedName("about")
    private String about;

    @SerializedName("notice")
    private String notice;

    @SerializedName("block_app")
    private boolean isBlockApp;

    @SerializedName("is_supported_feedback")
    private boolean isSupportFeedback;


    public String getAbout() {
        return about;
    }


    public String getNotice() {
        return notice;
    }


    public boolean isBlockApp() {
        return isBlockApp;
    }


    public boolean isSupportFeedback() {
        return isSupportFeedback;
    }
}
