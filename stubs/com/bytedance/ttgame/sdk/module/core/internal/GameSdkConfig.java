// Stand-in for the game SDK host's game config: the role of the game and the logged-in user.
package com.bytedance.ttgame.sdk.module.core.internal;

public class GameSdkConfig {
    public static String roleId;
    public static String serverID;
    public static String roleName;

    private static String uniqueId;
    private static String accessToken;

    public static void setLoginUser(String userUniqueId, String userAccessToken) {
        uniqueId = userUniqueId;
        accessToken = userAccessToken;
    }

    public static String getUniqueId() {
        return uniqueId;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}
