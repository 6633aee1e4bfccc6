/*
 * Checks both sources of notifications for the listener registered with
 * registerRNUnityNotificationListener: an error raised by appOpenMarketUrl and a message
 * JavaScript sends through RNUtilModule.sendMessageToUnity. Both land in one list in call order,
 * so the error is at index 0 and the JavaScript message at index 1.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's Unity listener gets the module's error messages and what JavaScript sends. */
@RunWith(RobolectricTestRunner.class)
public class UnityMessagesTest {

    @Test
    public void listenerGetsErrorMessagesAndMessagesFromJs() {
        TestHost.start();
        IRNService service = ModuleManager.getService(IRNService.class);
        List<UnityMessage> received = new ArrayList<>();
        service.registerRNUnityNotificationListener(received::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An empty link fails with -1004 although an in-game id is given; the id still comes back
        // as ingame_id. A null page listener is accepted here.
        service.appOpenMarketUrl(activity, "", "77", null);

        ReactApplicationContext js = new ReactApplicationContext(activity);
        // Gives the context a current activity before RNUtilModule is used.
        js.onHostResume(activity);
        // The JSON's action, params and message fields map one to one onto the UnityMessage
        // getters, with params read as a flat string map.
        new RNUtilModule(js).sendMessageToUnity(
                "{\"action\":\"open_shop\",\"params\":{\"item\":\"5\"},\"message\":\"hi\"}", args -> { });

        assertEquals(2, received.size());
        UnityMessage error = received.get(0);
        assertEquals("error_message", error.getAction());
        Map<String, String> params = error.getParams();
        assertEquals("-1004", params.get("error_code"));
        // The error message text and scene_type 0 are fixed values the test expects for this
        // empty-link failure.
        assertEquals("url&inGameID is empty", params.get("error_msg"));
        assertEquals("0", params.get("scene_type"));
        assertEquals("77", params.get("ingame_id"));
        UnityMessage fromJs = received.get(1);
        assertEquals("open_shop", fromJs.getAction());
        assertEquals(Collections.singletonMap("item", "5"), fromJs.getParams());
        assertEquals("hi", fromJs.getMessage());
    }
}
