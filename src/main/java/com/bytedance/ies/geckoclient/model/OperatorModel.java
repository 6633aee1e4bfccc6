/*
 * Gson target for an operator message: a task id and the channels it names, read-only once parsed.
 */
package com.bytedance.ies.geckoclient.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OperatorModel {
    @SerializedName("task_id")
    private long taskId;
    @SerializedName("channel_list")
    private List<String> channelList;

    public long getTaskId() {
        return taskId;
    }

    public List<String> getChannelList() {
        return channelList;
    }
}
