/*
 * Covers the module's start-up as TestHost.start runs it. The rn settings reach
 * RNService.rnConfig, the bridge log listener and the package provider are set, and four requests
 * reach the server. The KV result is stored in preferences, and Logger calls end up in Timber with
 * their tag and Android log level.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import optional.rn.BridgeHost;
import optional.rn.Logger;
import optional.rn.PackageProvider;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startUpReadsSettingsFetchesBundlesConfigAndPrefetches() {
        // Only requests after this count are checked, because the server and its request list are
        // shared by every test in the process.
        int from = TestHost.server().requests().size();

        TestHost.start("{\"bundleMode\":1,\"loading_init\":0}");

        assertEquals(1, RNService.rnConfig.bundleMode);
        assertNotNull(BridgeHost.getInstance().getLogListener());
        assertNotNull(PackageProvider.getInstance().getPackage());
        // The requests finish asynchronously, so await drives the main looper until all four paths
        // have been seen, failing after ten seconds.
        TestHost.await(() -> TestHost.received(from, "/gumiho/api/v2/gecko_package")
                && TestHost.received(from, "/gumiho/api/v1/config/get")
                && TestHost.received(from, "/demo/api/v1/page_data")
                && TestHost.received(from, "/gecko/server/check"));
        Context app = RuntimeEnvironment.getApplication();
        // A KV config fetch that succeeded leaves success set to true in the ReactKVConfig
        // preferences.
        assertTrue(app.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE).getBoolean("success", false));
    }

    @Test
    public void moduleLogsReachTimberWithTheirTagLevelAndMessage() {
        List<String> lines = new ArrayList<>();
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                lines.add(priority + " " + tag + " " + message);
            }
        };
        TestHost.start();
        // The tree is planted after start-up so that start-up logs stay out of lines. It is
        // uprooted in finally so that a failing call leaves no tree behind for later tests.
        Timber.plant(tree);
        try {
            Logger.info("BRN", "i");
            Logger.warning("BRN", "w");
            Logger.error("BRN", "e");
        } finally {
            Timber.uproot(tree);
        }
        assertEquals(List.of(Log.INFO + " BRN i", Log.WARN + " BRN w", Log.ERROR + " BRN e"), lines);
    }
}
