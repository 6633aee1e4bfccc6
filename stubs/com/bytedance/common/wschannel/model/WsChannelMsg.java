// Stand-in for the push channel's message: channel id, service, method and payload.
package com.bytedance.common.wschannel.model;

public class WsChannelMsg {
    private final int channelId;
    private final int service;
    private final int method;
    private final byte[] payload;

    public WsChannelMsg(int channelId, int service, int method, byte[] payload) {
        this.channelId = channelId;
        this.service = service;
        this.method = method;
        this.payload = payload;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getService() {
        return service;
    }

    public int getMethod() {
        return method;
    }

    public byte[] getPayload() {
        return payload;
    }
}
