// Stand-in for the account module: the logged-in user's secret uid, the server region and the account panel.
package optional.rn;

import android.app.Activity;

public class AccountUtil {
    private static String secretUid = "";
    private static String hostLocation = "";

    public static void setAccount(String userSecretUid, String userHostLocation) {
        secretUid = userSecretUid;
        hostLocation = userHostLocation;
    }

    public static String getSecretUid() {
        return secretUid;
    }

    public static String getHostLocation() {
        return hostLocation;
    }

    public static boolean openAccountManagementPanel(Activity activity) {
        return false;
    }
}
