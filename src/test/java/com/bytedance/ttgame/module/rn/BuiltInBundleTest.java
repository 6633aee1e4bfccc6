/*
 * Starts the test host, has the RN service from ModuleManager copy its built-in common bundle,
 * then checks that rn_bundle.zip lands in files/bundles and that it was unpacked there.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRNService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game copies the built-in rn_bundle.zip (a test asset, src/test/assets) to the bundle root. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInBundleTest {

    @Test
    public void builtInZipIsCopiedToBundleRootAndUnzipped() throws Exception {
        TestHost.start();
        Context app = RuntimeEnvironment.getApplication();

        ModuleManager.getService(IRNService.class).copyCommonBundle(app);

        File root = new File(app.getFilesDir(), "bundles");
        assertTrue(new File(root, "rn_bundle.zip").isFile());
        // This path exists only inside the archive, so finding it with the expected text shows the
        // zip was extracted and not just copied.
        File common = new File(root, "gsdk_rn/common/common.bundle");
        assertEquals("// built-in common bundle\n", new String(Files.readAllBytes(common.toPath()), "UTF-8"));
    }
}
