/*
 * Gson model of a scene: its id, its URL and a list of activities. Each activity carries ids, a
 * URL, a rule, its processes and notify data, and snake_case JSON keys are mapped by
 * @SerializedName.
 */
package com.bytedance.ttgame.rn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Scene {
    @SerializedName("scene_id")
    public String sceneId;
    @SerializedName("scene_url")
    public String sceneUrl;
    public List<ActivityItem> activities;

    public static class ActivityItem {
        @SerializedName("activity_id")
        public String activityId;
        @SerializedName("activity_url")
        public String activityUrl;
        @SerializedName("in_game_id")
        public String inGameId;
        @SerializedName("rule_id")
        public String ruleId;
        public List<ActivityProcess> processes;
        /**
         * The JSON key is notify, not the field name. Renaming the field leaves parsing as is, but
         * changing the annotation does not.
         */
        @SerializedName("notify")
        public NotifyItem iconClickData;
        @SerializedName("always_show_icon")
        public boolean alwaysShowIcon;
    }

    /**
     * Count, type and custom are kept as strings, as received.
     */
    public static class NotifyItem {
        public String count;
        public String type;
        public String custom;
    }
}
