/*
 * Response body with a status code and a list of scenes under data.
 */
package com.bytedance.ttgame.rn.model;

import java.util.List;

public class ActivityListResponse {
    public int code;
    public ActivityList data;

    public static class ActivityList {
        public List<Scene> scenes;
    }
}
