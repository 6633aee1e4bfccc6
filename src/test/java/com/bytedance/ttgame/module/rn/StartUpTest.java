package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import optional.rn.BridgeHost;
import optional.rn.PackageProvider;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startUpReadsSettingsFetchesBundlesConfigAndPrefetches() {
        int from = TestHost.server().requests().size();

        TestHost.start("{\"bundleMode\":1,\"loading_init\":0}");

        assertEquals(1, RNService.rnConfig.bundleMode);
        assertNotNull(BridgeHost.getInstance().getLogListener());
        assertNotNull(PackageProvider.getInstance().getPackage());
        TestHost.await(() -> TestHost.received(from, "/gumiho/api/v2/gecko_package")
                && TestHost.received(from, "/gumiho/api/v1/config/get")
                && TestHost.received(from, "/demo/api/v1/page_data")
                && TestHost.received(from, "/gecko/server/check"));
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE).getBoolean("success", false));
    }
}
