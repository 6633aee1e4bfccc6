// Stand-in for the push channel SDK: no push server here; a channel is connected only when the host says so, sent messages are logged.
package com.bytedance.common.wschannel;

import android.util.Log;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class WsChannelSdk {
    private static final String TAG = "WsChannelSdk";
    private static final Set<Integer> connectedChannels = new HashSet<>();

    public static synchronized void setConnected(int channelId, boolean connected) {
        if (connected) {
            connectedChannels.add(channelId);
        } else {
            connectedChannels.remove(channelId);
        }
    }

    public static synchronized boolean isConnected(int channelId) {
        return connectedChannels.contains(channelId);
    }

    public static void sendPayload(WsChannelMsg msg) {
        Log.i(TAG, "sendPayload channel=" + msg.getChannelId() + " service=" + msg.getService() + " method="
                + msg.getMethod() + " " + new String(msg.getPayload(), StandardCharsets.UTF_8));
    }
}
