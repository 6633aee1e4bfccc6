/*
 * Checks the KV config path in two parts: RnConfigManager parsing, which writes
 * RnConfig.bundleMode and serves cpConfig strings, and KvConfigParser turning JSON text into
 * nested maps and lists. Both tests read static state, so the first one resets bundleMode before
 * it parses.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The KV config rules: parsing into maps, gsdkConfig.bundle_mode, cpConfig values, bad JSON. */
@RunWith(RobolectricTestRunner.class)
public class KvConfigTest {

    @Test
    public void kvConfigSetsBundleModeAndCpValues() throws Exception {
        // A host delegate is installed before any parse, and bundleMode is set to -1 so the check
        // below proves this parse wrote the mode rather than a value left over from another test.
        BridgeHost.getInstance().setHostDelegate(new SdkHostAdapter());
        RnConfig.bundleMode = -1;

        RnConfigManager.parseKvJsonObject(new JSONObject(
                "{\"gsdkConfig\":{\"bundle_mode\":\"2\"},\"cpConfig\":{\"k\":\"v\",\"n\":5}}"));
        // bundle_mode arrives as the string "2" and is expected back as the int 2, so the parse
        // converts the text to a number.
        assertEquals(2, RnConfig.bundleMode);
        assertEquals("v", RnConfigManager.getCpConfig("k"));
        assertEquals("", RnConfigManager.getCpConfig("n")); // only string values
        assertEquals("", RnConfigManager.getCpConfig("missing"));

        // parseKvConfig takes raw text; a second parse replaces both the mode and the cpConfig
        // value set by the first.
        RnConfigManager.parseKvConfig("{\"gsdkConfig\":{\"bundle_mode\":\"1\"},\"cpConfig\":{\"k\":\"w\"}}");
        assertEquals(1, RnConfig.bundleMode);
        assertEquals("w", RnConfigManager.getCpConfig("k"));

        // After unparsable text, bundleMode still reads 1 but "k" reads empty, so a failed parse
        // clears the cpConfig values and leaves the mode alone.
        RnConfigManager.parseKvConfig("not json");
        assertEquals(1, RnConfig.bundleMode);
        assertEquals("", RnConfigManager.getCpConfig("k"));
    }

    @Test
    public void parserMakesNestedMapsAndListsAndEmptyMapForBadJson() throws Exception {
        // Nested objects are expected to become maps and arrays to become lists, with objects
        // inside lists also turned into maps; numbers stay Integer and booleans stay Boolean.
        HashMap<String, Object> map = KvConfigParser.stringToMap(
                "{\"a\":\"x\",\"b\":{\"c\":1,\"d\":true},\"list\":[{\"e\":\"f\"}],\"tags\":[\"g\",2]}");

        assertEquals("x", map.get("a"));
        Map<String, Object> b = new HashMap<>();
        b.put("c", 1);
        b.put("d", true);
        assertEquals(b, map.get("b"));
        assertEquals(Arrays.asList(Collections.singletonMap("e", "f")), map.get("list"));
        assertEquals(Arrays.asList("g", 2), map.get("tags"));
        // Broken JSON gives an empty map, not null and not an exception.
        assertTrue(KvConfigParser.stringToMap("{broken").isEmpty());
    }
}
