/*
 * Builds a one-entry zip with java.util.zip in a JUnit temporary folder and checks the boolean
 * unZip returns for each destination. A second test turns JSON into a Bundle and back, comparing
 * string values key by key.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The JSON <-> Bundle rule that page parameters and JS requests rest on, and unzipping a bundle package. */
@RunWith(RobolectricTestRunner.class)
public class RnBundleUtilsTest {

    /**
     * TemporaryFolder gives each test a new folder and deletes it afterwards, so zips and unpacked
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unZipTellsWhetherEveryEntryWasWritten() throws Exception {
        File zip = temp.newFile("bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("demo/demo.bundle"));
            out.write("demo();".getBytes("UTF-8"));
        }
        assertTrue(RnBundleUtils.unZip(zip.getPath(), temp.newFolder("fresh").getPath()));

        File blocked = temp.newFolder("blocked");
        assertTrue(new File(blocked, "demo").createNewFile()); // a file where the entry's folder goes
        // Writing demo/demo.bundle needs a folder named demo. With a file in that place the entry
        // cannot be written, and unZip must answer false rather than throw.
        assertFalse(RnBundleUtils.unZip(zip.getPath(), blocked.getPath()));
    }

    @Test
    public void jsonToBundleAndBackKeepsValuesAsStrings() throws Exception {
        Bundle bundle = RnBundleUtils.jsonToBundle("{\"name\":\"demo\",\"n\":3,\"skip\":null,\"obj\":{\"a\":1}}");

        assertEquals("demo", bundle.getString("name"));
        // Numbers and nested objects come back as their JSON text: 3 becomes "3", and obj becomes
        // {"a":1}.
        assertEquals("3", bundle.getString("n"));
        assertEquals("{\"a\":1}", bundle.getString("obj"));
        // A key whose JSON value is null is dropped, so the four input keys give three in the
        // Bundle and three in the JSON made back from it.
        assertFalse(bundle.containsKey("skip"));

        JSONObject back = new JSONObject(RnBundleUtils.bundleToJson(bundle));
        assertEquals(3, back.length());
        Bundle again = RnBundleUtils.jsonToBundle(back.toString());
        for (String key : bundle.keySet()) {
            assertEquals(bundle.getString(key), again.getString(key));
        }

        // Bad JSON gives an empty Bundle, and an empty Bundle gives the empty string rather than
        // "{}".
        assertTrue(RnBundleUtils.jsonToBundle("not json").isEmpty());
        assertEquals("", RnBundleUtils.bundleToJson(new Bundle()));
    }
}
