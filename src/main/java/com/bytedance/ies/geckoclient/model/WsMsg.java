/*
 * Immutable pair of a method id and an extra string, both fixed at construction.
 */
package com.bytedance.ies.geckoclient.model;

public class WsMsg {
    private int methodId;
    private String extra;

    public WsMsg(int methodId, String extra) {
        this.methodId = methodId;
        this.extra = extra;
    }

    public int getMethodId() {
        return methodId;
    }

    public String getExtra() {
        return extra;
    }
}
