// Stand-in for the game SDK host's share channels: the system share sheet only.
package com.bytedance.ttgame.module.share.api.panel;

public enum TTShareItemType {
    SYSTEM("system");

    private final String channel;

    TTShareItemType(String channel) {
        this.channel = channel;
    }

    public static String getChannel(TTShareItemType type) {
        return type == null ? "" : type.channel;
    }
}
