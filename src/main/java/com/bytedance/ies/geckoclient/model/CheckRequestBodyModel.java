/*
 * Gson-serialized body of the update check. It holds a common block describing the app and device,
 * and a deployment map from access key to the channels and local versions being checked. The
 * SerializedName values are the keys sent on the wire.
 */
package com.bytedance.ies.geckoclient.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CheckRequestBodyModel {
    @SerializedName("common")
    private Common common;
    @SerializedName("deployment")
    private Map<String, List<ChannelInfo>> deployment;

    public CheckRequestBodyModel(Common common, Map<String, List<ChannelInfo>> deployment) {
        this.common = common;
        this.deployment = deployment;
    }

    public Map<String, List<ChannelInfo>> getDeployment() {
        return deployment;
    }

    public static class Common {
        @SerializedName("aid")
        private int appId;
        @SerializedName("app_version")
        private String appVersion;
        @SerializedName("device_id")
        private String deviceId;
        /**
         * Always 0 here; no constructor argument sets it, yet it is still serialized.
         */
        @SerializedName("os")
        private int os = 0;
        @SerializedName("sdk_version")
        private String sdkVersion;
        @SerializedName("device_model")
        private String deviceModel;

        public Common(int appId, String appVersion, String deviceId, String sdkVersion, String deviceModel) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.deviceId = deviceId;
            this.sdkVersion = sdkVersion;
            this.deviceModel = deviceModel;
        }
    }

    /**
     * One entry per channel in a deployment list.
     */
    public static class ChannelInfo {
        @SerializedName("channel")
        private String channel;
        @SerializedName("local_version")
        private int localVersion;
        /**
         * Boxed, so it stays null until setTargetVersion is called. Gson omits null fields by
         * default, so the key is absent otherwise.
         */
        @SerializedName("target_version")
        private Integer targetVersion;

        public ChannelInfo(String channel, int localVersion) {
            this.channel = channel;
            this.localVersion = localVersion;
        }

        public void setTargetVersion(int targetVersion) {
            this.targetVersion = targetVersion;
        }
    }
}
