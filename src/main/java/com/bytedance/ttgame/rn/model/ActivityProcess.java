/*
 * One activity process record. Gson maps snake_case JSON keys such as process_id onto these
 * fields.
 */
package com.bytedance.ttgame.rn.model;

import com.google.gson.annotations.SerializedName;

public class ActivityProcess {
    @SerializedName("process_id")
    public String processId;
    @SerializedName("activity_id")
    public String activityId;
    @SerializedName("activity_url")
    public String url;
    @SerializedName("in_game_id")
    public String inGameId;
}
