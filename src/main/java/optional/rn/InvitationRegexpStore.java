/*
 * Process-wide static holder for the invitation code, the invitation regexp and several inviter
 * and role fields. The regexp is kept in memory and also written through BridgeHost under
 * regexp_key.
 */
package optional.rn;

import android.text.TextUtils;

public class InvitationRegexpStore {
    private static String invitationCode;
    private static String storedRegexp;
    private static final String REGEXP_KEY_NAME = "regexp_key";

    public static String inviterOpenId;
    public static String inviterServerId;
    public static String inviterRoleId;
    public static String inviteActivityId;
    public static String sharePageType;
    public static String serverId;
    public static String roleId;
    public static String roleName;

    public static final String PRIMARY_ACT_HOST = "https://primary-host.example/";
    public static final String SECONDARY_ACT_HOST = "https://secondary-host.example/";

    public static String getInvitationCode() {
        return invitationCode;
    }

    public static void setInvitationCode(String invitationCode) {
        InvitationRegexpStore.invitationCode = invitationCode;
    }

    /**
     * Returns the in-memory value when it is non-empty, otherwise whatever BridgeHost holds under
     * regexp_key.
     */
    public static String getRegexp() {
        if (!TextUtils.isEmpty(storedRegexp)) {
            return storedRegexp;
        }
        return BridgeHost.getInstance().getProperty(REGEXP_KEY_NAME);
    }

    /**
     * Writes both the cache and the property, so both lookup paths in getRegexp return the same
     * pattern.
     */
    public static void saveRegexp(String regexp) {
        storedRegexp = regexp;
        BridgeHost.getInstance().setProperty(REGEXP_KEY_NAME, regexp);
    }
}
