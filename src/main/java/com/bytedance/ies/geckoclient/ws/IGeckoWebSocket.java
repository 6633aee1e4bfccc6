/*
 * Contract for a socket that carries Gecko messages: online state, sending, channel id and a
 * per-channel package switch.
 */
package com.bytedance.ies.geckoclient.ws;

public interface IGeckoWebSocket {
    boolean useNewPackageNow(String channel);

    boolean isWebSocketOnline();

    void sendMessage(String msg, int timeout);

    int getChannelId();
}
