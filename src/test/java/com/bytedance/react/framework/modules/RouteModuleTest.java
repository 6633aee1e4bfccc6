package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import optional.rn.RnConfig;

@RunWith(RobolectricTestRunner.class)
public class RouteModuleTest {

    /**
     * The routenext bundle is stored before every test so any page opened by push can load it.
     */
    @Before
    public void startModule() {
        TestHost.start();
        RnConfig.rnEnabled = true;
        RnConfig.bundleMode = 1;
        TestHost.putBundle("routenext", "next page");
    }

    private static GReactNativeActivity page(Intent intent) {
        return Robolectric.buildActivity(GReactNativeActivity.class, intent).setup().get();
    }

    private static ReactRootView root(Activity page) {
        return page.findViewById(R.id.rrv_root);
    }

    /**
     * Stores its own bundle first so the home page loads and has a React context to take the route
     * module from.
     */
    private static Activity home() {
        TestHost.putBundle("routehome", "page");
        return page(TestHost.routed("snssdk" + TestHost.APP_ID + "://rnpage?rctModule=routehome&rctModuleName=routehome"));
    }

    /** the RouteModule of the page's React instance, as JavaScript reaches it */
    private static RouteModule routeOf(Activity page) {
        return (RouteModule) root(page).getReactInstanceManager().getCurrentReactContext()
                .getCatalystInstance().getNativeModule(RouteModule.MODULE_NAME);
    }

    /**
     * Returns null when no activity was started; otherwise it checks the target class, builds the
     * page and checks it did not finish, e.g. by degrading. Each call consumes one started intent,
     * so consecutive pushes are checked one at a time.
     */
    private static String opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(GReactNativeActivity.class.getName(), next.getComponent().getClassName());
        GReactNativeActivity page = page(next);
        assertFalse(page.isFinishing());
        return root(page).getJSModuleName();
    }

    @Test
    public void pushOpensReactPageOfSchemeHandsPlainNameToHostAndBackFinishes() {
        Activity home = home();
        RouteModule route = routeOf(home);

        route.push("rn://routenext?from=home&tab=2", null);
        assertEquals("routenext", opened(home));

        // a plain name goes to the host (BridgeHost.recordScreen -> HostDelegate.recordScreen): no page, no bundle selected
        String selected = RnConfig.commonBundleId;
        route.push("routenext", null);
        assertNull(opened(home));
        assertEquals(selected, RnConfig.commonBundleId);

        // back with no argument finishes the page whose React instance owns the module.
        route.back(null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void schemeParsingOpensRnPagesWithOrWithoutQueryButNotWebLinks() {
        Activity home = home();
        RouteModule route = routeOf(home);

        // No query, one pair, a bare trailing "?" and a key without value all resolve to module
        // routenext.
        route.push("rn://routenext", null);
        assertEquals("routenext", opened(home));
        route.push("rn://routenext?only=1", null);
        assertEquals("routenext", opened(home));
        route.push("rn://routenext?", null);
        assertEquals("routenext", opened(home));
        route.push("rn://routenext?flag&tab=2", null);
        assertEquals("routenext", opened(home));
        // A plain web link opens no React page.
        route.push("https://example.com/a?b=c", null);
        assertNull(opened(home));
    }
}
