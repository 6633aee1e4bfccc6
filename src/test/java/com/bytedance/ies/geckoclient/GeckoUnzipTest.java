/*
 * Robolectric test that a Gecko package whose zip holds entries with ../ paths activates with only
 * its in-folder entry. It writes a zip into a temp data folder, serves that folder from a second
 * local server, and points a GeckoClient at that server for channel evil. It then waits for
 * activation and checks file contents and the absence of escaped files. The finally block sets
 * ChannelConstants and the system property back to the main server's URL.
 */
package com.bytedance.ies.geckoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bytedance.ies.geckoclient.model.GeckoPackage;
import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GeckoUnzipTest {

    @Test
    public void zipEntriesWithParentPathsAreSkipped() throws Exception {
        // Saved first, so the shared server URL can be set back after the test.
        String mainUrl = TestHost.server().url();
        File data = Files.createTempDirectory("gecko-data").toFile();
        File packages = new File(data, "gecko/packages");
        packages.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packages, "evil-2.zip")))) {
            // Each entry's content is its own name, so reading a file back shows which entry
            // landed there.
            for (String name : new String[] {"evil.bundle", "../escaped.txt", "../../escaped.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        StandInServer second = StandInServer.start(data);
        try {
            File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unzip");
            GeckoClient client = GeckoClient.with(RuntimeEnvironment.getApplication(), "gsdk_rn", "1.0", "dev",
                    root.getPath(), "unzip_test", 1).setApiHost(second.url()).addGeckoPackage(new GeckoPackage("evil")).create();
            client.checkUpdate();

            // Packages are unpacked under root and then the access key, here root/gsdk_rn.
            File gecko = new File(root, "gsdk_rn");
            // Blocks until the activation marker file appears in channel evil's folder.
            TestHost.await(() -> new File(gecko, "evil/" + LocalInfoHelper.ACTIVATE_FILE).exists());
            assertEquals("evil.bundle", new String(Files.readAllBytes(new File(gecko, "evil/evil.bundle").toPath()),
                    StandardCharsets.UTF_8));
            // These are the places ../ and ../../ would reach if extracted under .inactive/evil,
            // so neither file may exist.
            assertFalse(new File(gecko, ".inactive/escaped.txt").exists());
            assertFalse(new File(gecko, "escaped.txt").exists());
        } finally {
            // Stops the second server even when an assertion fails.
            second.stop();
            ChannelConstants.GSDK_SERVER_URL = mainUrl;
            System.setProperty("gsdk.server.url", mainUrl);
        }
    }
}
