/*
 * Drives a bundle load failure through a running React instance and checks what follows: a line
 * logged under the ErrorReporter tag that names the module, the message sent to the registered
 * listener, and whether the page or window closes. Pages are GReactNativeActivity instances opened
 * through a routed rnpage link. The first test covers three ways the instance was made: the page's
 * own bundle, the shared asset instance and a preloaded bundle. Static RnConfig flags set in
 * @Before are shared by every test, so the debug case restores rnEnabled in finally.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.BridgeUtil;
import com.facebook.react.bridge.CatalystInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeErrorReportTest {
    /**
     * Collects every message the module sends to the listener, in order; the assertions read the
     * last entry.
     */
    private final List<UnityMessage> unity = new ArrayList<>();

    @Before
    public void startModule() {
        TestHost.start().registerRNUnityNotificationListener(unity::add);
        RnConfig.rnEnabled = true;
        RnConfig.bundleMode = 1;
    }

    /**
     * Writes the bundle through TestHost and, when asked, marks it as loaded and preloaded. It
     * then builds the page from an rnpage link that carries the bundle name as both rctModule and
     * rctModuleName.
     */
    private static Activity page(String bundle, boolean preloaded) {
        TestHost.putBundle(bundle, "page");
        if (preloaded) { // as the updater does for a bundle it activated, for a landscape page
            BridgeHost.getInstance().updateLoadedBundles(new ArrayList<>(List.of(bundle)));
            RnConfig.preloadBundle(bundle);
            // The landscape qualifier stays set for the rest of the test, so any page built after
            // this one also runs in landscape.
            RuntimeEnvironment.setQualifiers("land");
        }
        return Robolectric.buildActivity(GReactNativeActivity.class, TestHost.routed("snssdk" + TestHost.APP_ID
                + "://rnpage?rctModule=" + bundle + "&rctModuleName=" + bundle)).setup().get();
    }

    /** the React instance fails to load a bundle (it is gone): the engine hands that to its exception handler */
    private static void failBundle(ReactRootView root) {
        CatalystInstance instance = root.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        // The path lies inside RnConfig.getBundleRootDir(), but this test never creates
        // gone.bundle, so the load fails inside the engine.
        String gone = new File(RnConfig.getBundleRootDir(), "gone.bundle").getPath();
        BridgeUtil.loadScriptFromFile(gone, instance, gone, false);
    }

    private static String lastReport() {
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("ErrorReporter");
        // Takes the newest ErrorReporter line. If nothing was logged under that tag, get(-1)
        // throws and fails the test instead of matching an old report.
        return reports.get(reports.size() - 1).msg;
    }

    @Test
    public void bundleFailureIsReportedWithModuleNameAndVersionAndClosesThePage() {
        Activity page = page("errpage", false);
        failBundle(page.findViewById(R.id.rrv_root));

        String report = lastReport();
        // The report is matched by substrings, so the order of fields and their separators may
        // change without breaking this check.
        assertTrue(report, report.contains("moduleName=errpage") && report.contains("moduleVersion=1")
                && report.contains("AID=" + TestHost.APP_ID));
        assertTrue(page.isFinishing());
        assertEquals("error_message", unity.get(unity.size() - 1).getAction());
        // The error code reaches the listener as the string "-2001", not as a number.
        assertEquals("-2001", unity.get(unity.size() - 1).getParams().get("error_code"));

        // an asset bundle's page on the shared common instance that a closed asset page left ready (src/test/assets)
        ReactNativeLoader.preloadBundle(RuntimeEnvironment.getApplication(), ReactNativeLoader.MODE_ASSET, false);
        // The test expects the report to name errasset, the module of this page, even though the
        // instance it runs on was prepared by preloadBundle and not built for errasset.
        Activity shared = Robolectric.buildActivity(GReactNativeActivity.class, TestHost.routed("snssdk"
                + TestHost.APP_ID + "://rnpage?rctModule=errasset&rctModuleName=errasset")).setup().get();
        failBundle(shared.findViewById(R.id.rrv_root));
        assertTrue(lastReport().contains("moduleName=errasset"));
        assertTrue(shared.isFinishing());

        Activity preloaded = page("errpre", true);
        failBundle(preloaded.findViewById(R.id.rrv_root));
        assertTrue(lastReport().contains("moduleName=errpre"));
        assertTrue(preloaded.isFinishing());
    }

    @Test
    public void windowClosesOnBundleFailureAndInDebugThePageStaysOpen() {
        // A bare Activity hosts the window, so a failure must remove the view rather than finish
        // anything. The null lookup below proves react_root_view was taken out of the hierarchy.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.putBundle("errwin", "window");
        new RNWindowCreator(host).showFixedWindow("errwin", new ViewGroup.LayoutParams(200, 200));
        ReactRootView window = host.findViewById(R.id.react_root_view);
        assertEquals("errwin", window.getJSModuleName());
        failBundle(window);
        assertTrue(lastReport().contains("moduleName=errwin"));
        assertNull(host.findViewById(R.id.react_root_view));

        // With rnEnabled off, the failure must still be reported but the page must stay open;
        // finally restores the flag even if the failure call throws.
        Activity page = page("errdebug", false);
        try {
            RnConfig.rnEnabled = false; // the host's debug switch
            failBundle(page.findViewById(R.id.rrv_root));
        } finally {
            RnConfig.rnEnabled = true;
        }
        assertTrue(lastReport().contains("moduleName=errdebug"));
        assertFalse(page.isFinishing());
    }
}
