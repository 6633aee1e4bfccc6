package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON <-> Bundle rule that page parameters and JS requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class RnBundleUtilsTest {

    @Test
    public void jsonToBundleAndBackKeepsValuesAsStrings() throws Exception {
        Bundle bundle = RnBundleUtils.jsonToBundle("{\"name\":\"demo\",\"n\":3,\"skip\":null,\"obj\":{\"a\":1}}");

        assertEquals("demo", bundle.getString("name"));
        assertEquals("3", bundle.getString("n"));
        assertEquals("{\"a\":1}", bundle.getString("obj"));
        assertFalse(bundle.containsKey("skip"));

        JSONObject back = new JSONObject(RnBundleUtils.bundleToJson(bundle));
        assertEquals(3, back.length());
        Bundle again = RnBundleUtils.jsonToBundle(back.toString());
        for (String key : bundle.keySet()) {
            assertEquals(bundle.getString(key), again.getString(key));
        }

        assertTrue(RnBundleUtils.jsonToBundle("not json").isEmpty());
        assertEquals("", RnBundleUtils.bundleToJson(new Bundle()));
    }
}
