/*
 * Parsed check response. Api treats any status other than 0 as failure and a missing data list as
 * empty.
 */
package com.bytedance.ies.geckoclient.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckResponseModel {
    @SerializedName("status")
    private int status;
    @SerializedName("data")
    private List<UpdatePackage> data;

    public int getStatus() {
        return status;
    }

    public List<UpdatePackage> getData() {
        return data;
    }
}
