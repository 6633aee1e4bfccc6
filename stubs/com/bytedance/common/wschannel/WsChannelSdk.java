// Stand-in for the push channel SDK: no push server here, so no channel is connected; sent messages are logged.
package com.bytedance.common.wschannel;

import android.util.Log;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.nio.charset.StandardCharsets;

public class WsChannelSdk {
    private static final String TAG = "WsChannelSdk";

    public static boolean isConnected(int channelId) {
        return false;
    }

    public static void sendPayload(WsChannelMsg msg) {
        Log.i(TAG, "sendPayload channel=" + msg.getChannelId() + " service=" + msg.getService() + " method="
                + msg.getMethod() + " " + new String(msg.getPayload(), StandardCharsets.UTF_8));
    }
}
