/*
 * Debug hook that logs the client's access key folder, and only when debug logging is on.
 */
package com.bytedance.ies.geckoclient.debug;

import com.bytedance.ies.geckoclient.GLog;
import com.bytedance.ies.geckoclient.GeckoClient;

public class GeckoAnalyze {

    public static void addGeckoClient(GeckoClient client) {
        GLog.d("gecko client added, access key dir: " + client.getAccessKeyDir());
    }
}
