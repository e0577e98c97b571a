package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * Answer to check_version_app: whether a newer app version exists, and its name.
 */
@Getter
public class VersionAppResponse extends BaseResponse {

    @SerializedName("exist_new_version")
    private boolean existNewVersion;
    @SerializedName("version")
    private String version;
}
