/*
 * Response with a status code, whose data holds the Gecko common channel name from the key
 * gecko_common_channel_name.
 */
package com.bytedance.ttgame.rn.model;

import com.google.gson.annotations.SerializedName;

public class CommonResponse {
    public int code;
    public Data data;

    public static class Data {
        @SerializedName("gecko_common_channel_name")
        public String geckoCommonChannelName;
    }
}
