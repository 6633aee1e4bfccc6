/*
 * Opens two React windows over one activity and checks how sendEventToRN and closing address them.
 * A token selects its window, an empty token selects the window opened last, and a window that has
 * been closed receives no more events. Emitted events are read back from log lines tagged
 * RCTDeviceEventEmitter, each prefixed with the path of the bundle its window runs.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.facebook.react.ReactRootView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import optional.rn.RNWindowManager;
import optional.rn.RnConfig;

@RunWith(RobolectricTestRunner.class)
public class WindowEventsTest {
    private RNService service;
    private Activity activity;

    /** opens the module's window as the game does, returns the token handed to onWindowCreated */
    private String openWindow(String module) {
        List<String> tokens = new ArrayList<>();
        service.appOpenMarketUrl(activity, "snssdk1234://rnpage?rctModule=" + module + "&rctModuleName=" + module
                + "&show=window", "1", new IRNPageListener() {
                    public void onPageCreated() { }
                    public void onWindowCreated(String token) { tokens.add(token); }
                    public void onFailed() { }
                });
        // Exactly one onWindowCreated call is expected per open; a page or a failure would leave
        // the list empty and fail here.
        assertEquals(1, tokens.size());
        return tokens.get(0);
    }

    /**
     * Windows are appended to android.R.id.content, so the newest one is its last child.
     */
    private ReactRootView lastView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ReactRootView) content.getChildAt(content.getChildCount() - 1);
    }

    private static List<String> emitted() {
        // Returns the message of each ShadowLog entry in logging order; ShadowLog.clear before
        // each send keeps earlier lines out.
        return ShadowLog.getLogsForTag("RCTDeviceEventEmitter").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsReachTheTokensWindowAndClosingRemovesIt() throws Exception {
        // windows left by earlier tests: their tokens (the fake clock's time) may equal this test's
        ((List<?>) ReflectionHelpers.getStaticField(RNWindowManager.class, "windows")).clear();
        // bundleMode is set after start-up. Each putBundle path is the prefix the emitter logs for
        // that window's events.
        service = TestHost.start();
        RnConfig.bundleMode = 1;
        String demo = TestHost.putBundle("demo", "demo();").getPath();
        String other = TestHost.putBundle("other", "other();").getPath();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        String first = openWindow("demo");
        ReactRootView firstView = lastView();
        openWindow("other");
        ReactRootView secondView = lastView();

        ShadowLog.clear();
        service.sendEventToRN(activity, "refresh", first, "{\"n\":1}");
        service.sendEventToRN(activity, "ping", "", "{}"); // no token: the last window
        // refresh reaches demo's window through the first token even though other was opened
        // later; ping, with no token, reaches other.
        assertEquals(List.of("[" + demo + "] refresh: {\"n\":1}", "[" + other + "] ping: {}"), emitted());

        List<Boolean> closed = new ArrayList<>();
        // closeRNWindow answers true once through the callback, and only the first view leaves its
        // parent while the second stays attached.
        service.closeRNWindow(activity, first, closed::add);
        assertEquals(List.of(true), closed);
        assertNull(firstView.getParent());
        assertNotNull(secondView.getParent());

        // JavaScript of the window closes it (no token: the last window)
        com.facebook.react.bridge.NativeModule util = secondView.getReactInstanceManager().getCurrentReactContext()
                .getCatalystInstance().getNativeModule("AndroidUtil");
        // The window's own React context holds RNUtilModule under the name AndroidUtil. Its
        // closeRNWindow answers with a JSON string whose code the test expects to be 0.
        List<Object> answers = new ArrayList<>();
        ((RNUtilModule) util).closeRNWindow("{}", args -> answers.add(args[0]));
        // The view is checked only after 100 ms of main looper time have run.
        TestHost.idle(100);
        assertNull(secondView.getParent());
        assertEquals(0, new JSONObject((String) answers.get(0)).getInt("code"));

        ShadowLog.clear();
        // With no windows left, an event with an empty token is not emitted at all.
        service.sendEventToRN(activity, "late", "", "{}");
        assertTrue(emitted().isEmpty());
    }
}
