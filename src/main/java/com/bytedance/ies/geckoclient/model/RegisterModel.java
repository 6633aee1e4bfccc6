/*
 * Gson body listing access keys with os and message type codes. All values are fixed at
 * construction, and there are no getters.
 */
package com.bytedance.ies.geckoclient.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegisterModel {
    @SerializedName("access_keys")
    private List<String> accessKeyList;
    @SerializedName("os_type")
    private int osType;
    @SerializedName("msg_type")
    private int msgType;

    public RegisterModel(List<String> accessKeyList, int osType, int msgType) {
        this.accessKeyList = accessKeyList;
        this.osType = osType;
        this.msgType = msgType;
    }
}
