/*
 * Response with a code and a list of entries, each wrapping one Scene.NotifyItem.
 */
package com.bytedance.ttgame.rn.model;

import java.util.List;

public class NotifyResponse {
    public int code;
    public List<NotifyData> data;

    public static class NotifyData {
        public Scene.NotifyItem notify;
    }
}
