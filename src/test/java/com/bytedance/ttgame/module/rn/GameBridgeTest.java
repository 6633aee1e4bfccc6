/*
 * Registers a game bridge with the RN service, starts the React instance that a page of a test
 * bundle would get, and calls the bridge's native module as JavaScript would. The bridge records
 * each call and answers through IResultCallback. Its success and failure maps reach the JavaScript
 * callbacks as JSON strings. An event sent through the EventHandle the bridge was given is checked
 * in the log under the device event emitter's tag.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.facebook.react.CommonJavaModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import g.main.ActivityInterface;
import g.main.EventHandle;
import optional.rn.ReactNativeLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A game bridge registered with registerRNAPI is called from JavaScript and sends events to it. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    /** the game's bridge: answers "getLevel", fails anything else */
    static class GameBridge implements ICommonBridgeInterface {
        /**
         * Each entry is the api name and its params map as text, in call order, e.g. "getLevel
         * {who=me}".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Filled in by setEventHandle; the test reads it after the React context is created and
         * expects it to be set by then.
         */
        EventHandle events;

        @Override
        public String getName() {
            return "GameBridge";
        }

        @Override
        public void setActivityInterface(ActivityInterface activityInterface) {
        }

        @Override
        public void setEventHandle(EventHandle eventHandle) {
            events = eventHandle;
        }

        @Override
        public void onBridgeCalled(String api, HashMap<String, Object> params, IResultCallback callback) {
            calls.add(api + " " + params);
            if ("getLevel".equals(api)) {
                // The map is sent back as a result, and JavaScript receives it as the string
                // {"level":3}.
                callback.onSuccess(new HashMap<>(Collections.singletonMap("level", 3)));
            } else {
                callback.onFailed(new HashMap<>(Collections.singletonMap("reason", "unknown api")));
            }
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    }

    @Test
    public void jsCallsReachTheBridgeAndItsAnswersAndEventsReachJs() {
        TestHost.start();
        GameBridge bridge = new GameBridge();
        ModuleManager.getService(IRNService.class).registerRNAPI(bridge);
        TestHost.putBundle("demo", "// bundle");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the React instance a page of bundle "demo" gets
        ReactNativeLoader.LoadResult page = ReactNativeLoader.createForActivity(activity, "demo", "demo", false);
        // The next line reads the current context at once, so the test relies on this call having
        // finished building the context when it returns.
        page.manager.createReactContextInBackground();
        ReactContext js = page.manager.getCurrentReactContext();
        // The native module is looked up under the name the bridge returns from getName.
        CommonJavaModule module = (CommonJavaModule) js.getCatalystInstance().getNativeModule("GameBridge");
        List<String> ok = new ArrayList<>();
        List<String> err = new ArrayList<>();

        // A JavaScript map is passed in and reaches the bridge as {who=me}; args[0] of either
        // callback is the answer as JSON text.
        module.callNativeAPI("getLevel", Arguments.makeNativeMap(Collections.singletonMap("who", "me")),
                args -> ok.add((String) args[0]), args -> err.add((String) args[0]));
        // A null params argument reaches the bridge as null, which is why the recorded call reads
        // "fly null".
        module.callNativeAPI("fly", null, args -> ok.add((String) args[0]), args -> err.add((String) args[0]));
        bridge.events.sendMessage("levelUp", new HashMap<>(Collections.singletonMap("level", 4)));

        assertEquals(List.of("getLevel {who=me}", "fly null"), bridge.calls);
        assertEquals(List.of("{\"level\":3}"), ok);
        assertEquals(List.of("{\"reason\":\"unknown api\"}"), err);
        // The emitted event is seen through the text Robolectric logs under this tag, in the form
        // "levelUp: {level=4}".
        assertTrue(ShadowLog.getLogsForTag("RCTDeviceEventEmitter").stream()
                .anyMatch(log -> log.msg.contains("levelUp: {level=4}")));
    }
}
