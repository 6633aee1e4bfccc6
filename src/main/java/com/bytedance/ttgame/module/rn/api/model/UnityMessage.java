/*
 * Mutable message with an action name, a string parameter map and a text message. It is the value
 * IUnityNotificationListener receives.
 */
package com.bytedance.ttgame.module.rn.api.model;

import java.util.Map;

public class UnityMessage {
    private String action;
    private Map<String, String> params;
    private String message;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through getParams.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
