/*
 * App identity used by the client, with no setters, so it is fixed at construction. The access key
 * groups channels in the check request, and the app id, app version and device id fill the
 * request's common block.
 */
package com.bytedance.ies.geckoclient.model;

public class GeckoConfig {
    private String accessKey;
    private String appVersion;
    private String deviceId;
    private int appId;

    public GeckoConfig(String accessKey, String appVersion, String deviceId, int appId) {
        this.accessKey = accessKey;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.appId = appId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getAppId() {
        return appId;
    }
}
