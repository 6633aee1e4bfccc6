/*
 * Response with a status code and a list of activity processes.
 */
package com.bytedance.ttgame.rn.model;

import java.util.List;

public class ActivityProcessResponse {
    public int code;
    public List<ActivityProcess> data;
}
