package optional.rn;

import android.content.Context;

import java.io.File;

public class RnGeckoConfig {
    private static final String ACCESS_KEY = "gsdk_rn";

    /** root folder of the downloaded bundles, null before the host context is there */
    public static String getBundleDir() {
        Context context = BridgeHost.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        // Lies under the app's private files directory.
        return context.getFilesDir().getAbsolutePath() + File.separator + RnConfig.BUNDLES_DIR_NAME;
    }

    /** the Gecko access key, also the bundles' sub-folder of the root folder */
    public static String getAccessKey() {
        return ACCESS_KEY;
    }
}
