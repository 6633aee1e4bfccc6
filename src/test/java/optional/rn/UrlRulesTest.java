/*
 * Checks BundleManager.openUrlWithCallback: the activity chosen from the orientation and module
 * params, the extras it sets, and the codes sent to the OpenCallback and to the UnityBridge
 * listener for rejected links. Both outputs are flattened into string lists, so each test compares
 * the whole ordered sequence. UnityBridge.parseRctModule is covered separately.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.ttgame.module.rn.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlRulesTest {
    private static final String PAGE = "snssdk1234://rnpage?rctModule=demo&rctModuleName=demo";

    private Activity activity;
    /**
     * Each entry holds error_code and scene_type from one listener message, joined by a space.
     */
    private final List<String> unity = new ArrayList<>();
    /**
     * Entries read "loaded <name>" or "failed <code>", in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private final OpenCallback callback = new OpenCallback() {
        public void onOpenFailed(String code) { calls.add("failed " + code); }
        public void onOpened(String name) { calls.add("loaded " + name); }
    };

    @Before
    public void setUp() {
        TestHost.start();
        RnConfig.bundleMode = 1;
        UnityBridge.setUnityListener(m -> unity.add(m.getParams().get("error_code") + " " + m.getParams().get("scene_type")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Asserts the open was accepted, then returns the next started intent, or null if the call
     * started no activity.
     */
    private Intent open(String url) {
        assertTrue(BundleManager.openUrlWithCallback(activity, url, callback, "7", new HashMap<String, Object>()));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void orientationAndModuleParamsChooseTheRouteAndExtras() {
        TestHost.putBundle("demo", "demo();");

        // screenOrientation=sensorPortrait in the query routes to the portrait activity.
        Intent portrait = open(PAGE + "&screenOrientation=sensorPortrait");
        assertEquals(GReactNativeActivityPortrait.class.getName(), portrait.getComponent().getClassName());

        String params = Uri.encode("{\"type\":\"5\",\"screenOrientation\":\"sensorLandscape\"}");
        // The screenOrientation inside rctModuleParams (sensorLandscape) wins over the query's
        // sensorPortrait. The params' type 5 becomes the rnSceneType extra, and the inGameID
        // argument 7 becomes the inGameID extra.
        Intent landscape = open(PAGE + "&screenOrientation=sensorPortrait&rctModuleParams=" + params);
        assertEquals(GReactNativeActivity.class.getName(), landscape.getComponent().getClassName());
        assertEquals("5", landscape.getStringExtra("rnSceneType"));
        assertEquals("7", landscape.getStringExtra("inGameID"));
        // a bare percent sign in the module params: the page opens without them
        Intent unencoded = open(PAGE + "&rctModuleParams={\"off\":\"50%\"}");
        assertEquals(GReactNativeActivity.class.getName(), unencoded.getComponent().getClassName());
        // a window link without rctModule gets no window
        assertEquals(null, open("snssdk1234://rnpage?rctModuleName=demo&show=window"));
        // Three opens report loaded 0, and the window link reports failed -1 even though
        // openUrlWithCallback returned true for it. None of these calls reach the listener.
        assertEquals(List.of("loaded 0", "loaded 0", "loaded 0", "failed -1"), calls);
        assertTrue(unity.isEmpty());
    }

    @Test
    public void badUrlsFailWithTheirErrorCode() {
        // Each of these four calls is rejected: an empty URL, a null activity, a link without
        // rctModuleName, and params that give a type but no usable route. Each also reports failed
        // -1 to the callback.
        assertFalse(BundleManager.openUrlWithCallback(activity, "", callback, "7", null));
        assertFalse(BundleManager.openUrlWithCallback(null, PAGE, callback, "7", null));
        assertFalse(BundleManager.openUrlWithCallback(activity, "snssdk1234://rnpage?rctModule=demo", callback, "7", null));
        String params = Uri.encode("{\"type\":\"5\"}");
        assertFalse(BundleManager.openUrlWithCallback(activity, PAGE + "&rctModuleParams=" + params, callback, "7", null));
        assertEquals(List.of("failed -1", "failed -1", "failed -1", "failed -1"), calls);

        assertFalse(BundleManager.openUrlWithCallback(activity, "snssdk1234://rnweb?title=x", callback, "7", null));
        // Listener entries follow call order: -1004 0 for the first three rejected links, -1001 5
        // for the params whose type is 5, then -1004 0 for the rnweb link.
        assertEquals(List.of("-1004 0", "-1004 0", "-1004 0", "-1001 5", "-1004 0"), unity);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void parseRctModuleReadsTheModuleQueryParameter() {
        // Only the rctModule parameter counts. A link with just rctModuleName, an empty value, a
        // URL without a query and null all give the empty string, never null.
        assertEquals("demo", UnityBridge.parseRctModule("snssdk1234://rnpage?rctModuleName=x&rctModule=demo"));
        assertEquals("", UnityBridge.parseRctModule("snssdk1234://rnpage?rctModuleName=demo"));
        assertEquals("", UnityBridge.parseRctModule("snssdk1234://rnpage?rctModule="));
        assertEquals("", UnityBridge.parseRctModule("mailto:someone@example.com"));
        assertEquals("", UnityBridge.parseRctModule(null));
    }
}
