/*
 * Drives RNService.appOpenMarketUrl through its three successful outcomes and its failures. The
 * successes are a React page activity, a React window added to the activity's content view, and a
 * view intent for a web address. setUp starts the module, sets bundleMode to 1 and registers a
 * listener that collects each notification into unity. calls records each IRNPageListener callback
 * in order, so a test can assert the exact sequence.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.facebook.react.ReactRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import optional.rn.RnConfig;

@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {
    /**
     * Both the rctModule and rctModuleName query parameters name the demo bundle; the window case
     * below appends show=window to this same link.
     */
    private static final String PAGE = "snssdk1234://rnpage?rctModule=demo&rctModuleName=demo";

    private RNService service;
    private Activity activity;
    private final List<UnityMessage> unity = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final IRNPageListener listener = new IRNPageListener() {
        public void onPageCreated() { calls.add("page"); }
        public void onWindowCreated(String token) { calls.add(token); }
        public void onFailed() { calls.add("failed"); }
    };

    @Before
    public void setUp() {
        service = TestHost.start();
        // Set after start-up; the failure test changes it to -1 for its last case.
        RnConfig.bundleMode = 1;
        service.registerRNUnityNotificationListener(unity::add);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void opensAReactPageAReactWindowOrAWebPage() {
        // Without a bundle file on disk this open would fail with -1001, as the failure test
        // shows.
        TestHost.putBundle("demo", "demo();");

        assertTrue(service.appOpenMarketUrl(activity, PAGE, "101", listener));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GReactNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("demo", page.getStringExtra("rctModuleName"));
        // The second argument of appOpenMarketUrl comes back as the inGameID extra.
        assertEquals("101", page.getStringExtra("inGameID"));
        assertEquals(List.of("page"), calls);

        // With show=window no activity starts. The root view is appended as the last child of
        // android.R.id.content, and onWindowCreated receives the token also stored in its
        // window_token app property.
        assertTrue(service.appOpenMarketUrl(activity, PAGE + "&show=window", "102", listener));
        ViewGroup content = activity.findViewById(android.R.id.content);
        ReactRootView window = (ReactRootView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("demo", window.getJSModuleName());
        assertEquals(window.getAppProperties().getString("window_token"), calls.get(1));
        // An empty token is how sendEventToRN addresses the last window, so the created token must
        // not be empty.
        assertFalse(calls.get(1).isEmpty());

        // The rnweb link carries a percent-encoded url parameter; the result is an ACTION_VIEW
        // intent on the decoded address with a query string added after the question mark.
        assertTrue(service.appOpenMarketUrl(activity, "snssdk1234://rnweb?url=https%3A%2F%2Fexample.com%2Fevent", "103", listener));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().startsWith("https://example.com/event?"));
        // None of the three successful opens sends an error message to the listener.
        assertTrue(unity.isEmpty());
    }

    @Test
    public void failuresReachUnityWithTheirCodeAndOnFailed() {
        // Each case adds one error_message and one failed call. The expected codes, in order, are
        // -1004 for the empty link, -1001 for the missing bundle, -1002 for the empty bundle file,
        // -1003 for an x86_64-only device, and -1001 again while bundleMode is -1.
        assertFalse(service.appOpenMarketUrl(activity, "", "", listener));
        assertFalse(service.appOpenMarketUrl(activity, PAGE, "1", listener));
        TestHost.putBundle("demo", "");
        assertFalse(service.appOpenMarketUrl(activity, PAGE, "2", listener));
        TestHost.putBundle("demo", "demo();");
        // Only x86_64 is reported here; armeabi-v7a is put back afterwards so that the next case
        // fails for its own reason.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        assertFalse(service.appOpenMarketUrl(activity, PAGE, "3", listener));
        ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a"});
        RnConfig.bundleMode = -1; // the bundle list is still being pulled
        assertFalse(service.appOpenMarketUrl(activity, PAGE, "4", listener));

        // Messages with other actions are filtered out; the empty ingame_id of the first case
        // leaves the trailing space in "-1004 ".
        assertEquals(List.of("-1004 ", "-1001 1", "-1002 2", "-1003 3", "-1001 4"), unity.stream()
                .filter(m -> "error_message".equals(m.getAction()))
                .map(m -> m.getParams().get("error_code") + " " + m.getParams().get("ingame_id"))
                .collect(Collectors.toList()));
        assertEquals(Collections.nCopies(5, "failed"), calls);
        // No failure starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
