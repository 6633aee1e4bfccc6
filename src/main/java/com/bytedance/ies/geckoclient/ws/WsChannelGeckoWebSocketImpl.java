/*
 * Sends Gecko messages as payloads on one WsChannelSdk push channel, fixed at construction, and
 * asks that SDK whether the channel is connected.
 */
package com.bytedance.ies.geckoclient.ws;

import com.bytedance.common.wschannel.WsChannelSdk;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.ies.geckoclient.util.GeckoWsHelper;

import java.nio.charset.Charset;

/**
 * Gecko messages over the app's push channel.
 */
public class WsChannelGeckoWebSocketImpl implements IGeckoWebSocket {
    /**
     * Method code put in each outgoing message, kept apart from the update and clear codes in
     * GeckoWsHelper.
     */
    private static final int METHOD_SEND = 0;

    private final int mChannelId;

    public WsChannelGeckoWebSocketImpl(int channelId) {
        mChannelId = channelId;
    }

    @Override
    public boolean useNewPackageNow(String channel) {
        // Every channel is told to use a new package at once.
        return true;
    }

    @Override
    public boolean isWebSocketOnline() {
        return WsChannelSdk.isConnected(mChannelId);
    }

    @Override
    public void sendMessage(String msg, int timeout) {
        // The text is sent as UTF-8 bytes and tagged with SERVICE_GECKO so the receiving side can
        // route it.
        WsChannelSdk.sendPayload(new WsChannelMsg(mChannelId, GeckoWsHelper.SERVICE_GECKO, METHOD_SEND,
                msg.getBytes(Charset.forName("UTF-8"))));
    }

    @Override
    public int getChannelId() {
        return mChannelId;
    }
}
