package optional.rn;

import android.text.TextUtils;

public class InvitationRegexpStore {
    private static String cachedRegexp;
    private static String storedRegexp;
    private static final String REGEXP_KEY_NAME = "regexp_key";

    public static String primaryHost;
    public static String secondaryHost;
    public static String tertiaryHost;
    public static String fallbackHost;
    public static String backupHost;
    public static String webHost;
    public static String loginHost;
    public static String payHost;

    public static final String PRIMARY_ACT_HOST = "https://primary-host.example/";
    public static final String SECONDARY_ACT_HOST = "https://secondary-host.example/";

    public static String getCachedRegexp() {
        return cachedRegexp;
    }

    public static void setCachedRegexp(String cachedRegexp) {
        InvitationRegexpStore.cachedRegexp = cachedRegexp;
    }

    public static String getRegexp() {
        if (!TextUtils.isEmpty(storedRegexp)) {
            return storedRegexp;
        }
        return BridgeHost.getInstance().getProperty(REGEXP_KEY_NAME);
    }

    public static void saveRegexp(String regexp) {
        storedRegexp = regexp;
        BridgeHost.getInstance().setProperty(REGEXP_KEY_NAME, regexp);
    }
}
