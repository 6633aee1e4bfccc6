/*
 * Acknowledgement body that Api.wsAckStatic serializes and posts. Only msg is set by the
 * constructor. Each other field is filled by its setter or goes out with Java's default of 0 or
 * null, and Gson omits null strings.
 */
package com.bytedance.ies.geckoclient.model;

import com.google.gson.annotations.SerializedName;

public class OperatorResponse {
    @SerializedName("msg")
    private String msg;
    @SerializedName("status")
    private int status;
    /**
     * Same long type as OperatorModel.taskId, so an incoming id can be echoed back unchanged.
     */
    @SerializedName("task_id")
    private long taskId;
    @SerializedName("msg_type")
    private int msgType;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("os_type")
    private int osType;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("sdk_version")
    private String sdkVersion;
    @SerializedName("device_model")
    private String deviceModel;

    public OperatorResponse(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
