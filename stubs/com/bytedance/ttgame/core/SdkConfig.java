// Stand-in for the game SDK host's config: the raw config JSON and the values read from it.
package com.bytedance.ttgame.core;

import org.json.JSONObject;

public class SdkConfig {
    public final JSONObject rawConfig;
    public final String appId;
    public final boolean mIsSandBox;
    public final boolean mIsBoe;
    private final String channelOp;

    public SdkConfig(JSONObject rawConfig) {
        this.rawConfig = rawConfig;
        this.appId = rawConfig.optString("app_id");
        this.mIsSandBox = rawConfig.optBoolean("is_sandbox");
        this.mIsBoe = rawConfig.optBoolean("is_boe");
        this.channelOp = rawConfig.optString("channel_op");
    }

    public String getChannelOp() {
        return channelOp;
    }
}
