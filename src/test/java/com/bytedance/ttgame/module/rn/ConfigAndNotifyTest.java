package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import optional.rn.RnConfigManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;

/** The game asks for a KV config value and for activity notifications. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndNotifyTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** records each answer, "failed" for onfailed */
    private static IConfigLoadListener into(List<String> answers) {
        // Both callbacks append to the same list, so a test can wait on its size and then compare
        // successes and failures in one assertion.
        return new IConfigLoadListener() {
            @Override
            public void onsuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onfailed() {
                answers.add("failed");
            }
        };
    }

    /**
     * Keeps only the requests recorded at or after index from, filters them by path and keeps the
     * last one with reduce; get() throws NoSuchElementException if no such request was made.
     */
    private static String query(int from, String path) {
        return TestHost.server().requests().subList(from, TestHost.server().requests().size()).stream()
                .filter(r -> r.path.equals(path)).reduce((a, b) -> b).get().query;
    }

    @Test
    public void configValueIsFetchedWhenNotCached() {
        RNService service = TestHost.startLoaded();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE).edit().clear().commit(); // nothing cached
        List<String> answers = new ArrayList<>();
        // Requests made before this index belong to earlier work, so the checks below look only at
        // what these two calls sent.
        int from = TestHost.server().requests().size();

        service.queryConfigValueByKey(activity, "welcome_text", into(answers));
        service.queryConfigValueByKey(activity, "no_such_key", into(answers));

        TestHost.await(() -> answers.size() == 2);
        assertTrue(TestHost.received(from, "/gumiho/api/v1/config/get"));
        // A known key answers its value, while an unknown key still answers onsuccess with an
        // empty string rather than onfailed.
        assertEquals(Arrays.asList("Welcome to the demo event", ""), answers);
    }

    @Test
    public void notificationsByIdByTypeAndForIconScene() {
        RNService service = TestHost.startLoaded();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        // The by-id and by-type queries are expected to pass this notify-list text through
        // unchanged; the plain query answers only the inner notify object, re-serialized with its
        // keys in a different order.
        String list = "{\"list\":[{\"notify\":{\"count\":\"2\",\"type\":\"1\",\"custom\":\"new\"}}]}";
        int from = TestHost.server().requests().size();

        service.queryActivityNotifyById(activity, "1001", into(answers));
        // Each call is awaited before the next, because query picks the last matching request and
        // would otherwise read the wrong call's parameters.
        TestHost.await(() -> answers.size() == 1);
        assertTrue(query(from, "/gumiho/api/v2/notify/list").contains("rule_id=1001"));
        service.queryActivityNotifyByType(activity, "icon_click", into(answers));
        TestHost.await(() -> answers.size() == 2);
        assertTrue(query(from, "/gumiho/api/v2/notify/list").contains("scene_id=icon_click"));
        service.queryActivityNotify(activity, into(answers));
        TestHost.await(() -> answers.size() == 3);

        assertEquals(Arrays.asList(list, list, "{\"type\":\"1\",\"count\":\"2\",\"custom\":\"new\"}"), answers);
    }

    @Test
    public void failedFetchesAnswerOnfailed() throws Exception {
        RNService service = TestHost.startLoaded();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        List<Object> activityLists = new ArrayList<>();
        StandInServer empty = StandInServer.start(temp.getRoot()); // answers 404 to everything
        try {
            activity.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE).edit().clear().commit();
            service.queryConfigValueByKey(activity, "welcome_text", into(answers));
            service.queryActivityNotifyById(activity, "1001", into(answers));
            // This fetch reports through a plain callback rather than IConfigLoadListener, and on
            // failure it is expected to hand back null.
            RnConfigManager.fetchActivityList("icon_click", activityLists::add, false);
            TestHost.await(() -> answers.size() == 2 && activityLists.size() == 1);
        } finally {
            empty.stop();
            // Runs even if the wait throws, so later tests send their requests to the shared
            // server again instead of this 404 one.
            ChannelConstants.GSDK_SERVER_URL = TestHost.server().url();
        }
        assertEquals(Arrays.asList("failed", "failed"), answers);
        // The cast makes Arrays.asList build a one-element list holding null; a bare null would be
        // taken as the varargs array itself.
        assertEquals(Arrays.asList((Object) null), activityLists);
    }
}
