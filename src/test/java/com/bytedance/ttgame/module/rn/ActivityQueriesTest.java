/*
 * Tests the RNService queries the game makes about activities: the URL of an activity id, scene
 * data with its icon messages, the activities of a scene type, and reloading the activity list
 * held in RnConfigManager. Most tests begin with TestHost.startLoaded(), whose config yields the
 * activities and URLs asserted below. Some answers come back on callbacks after network work, so
 * tests wait with TestHost.await. RnConfigManager keeps static maps, which one test clears
 * directly to simulate a config that has not been fetched yet.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import optional.rn.RnConfig;
import optional.rn.RnConfigManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;

/** The game asks for activity URLs, scene data and the activities of a scene type. */
@RunWith(RobolectricTestRunner.class)
public class ActivityQueriesTest {
    private static final String DEMO_URL = "snssdk1234://rnpage?rctModule=demo&rctModuleName=demo";
    /**
     * The url parameter is percent-encoded, as the service returns it.
     */
    private static final String WEB_URL = "snssdk1234://rnweb?url=https%3A%2F%2Fexample.com%2Fdemo";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Pairs arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException at i + 1, and a repeated key keeps its last value.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void activityUrlByIdIsEmptyUntilFetchedThenFound() {
        RNService service = TestHost.startLoaded();
        List<String> urls = new ArrayList<>();

        service.fetchActivityUrlById("1001", urls::add);
        service.fetchActivityUrlById("1004", urls::add);
        service.fetchActivityUrlById("9999", urls::add);
        // Activity 1004 yields DEMO_URL with "&scene=war_end" appended, and an unknown id still
        // answers, with an empty string.
        assertEquals(Arrays.asList(DEMO_URL, DEMO_URL + "&scene=war_end", ""), urls);

        RnConfigManager.activitiesByScene.clear();
        RnConfigManager.homeShowProcesses.clear();
        RnConfigManager.warEndProcesses.clear();
        // Marks how many requests were already recorded, so the wait below only accepts a rule
        // list request made after this point.
        int from = TestHost.server().requests().size();
        urls.clear();
        service.fetchActivityUrlById("1001", urls::add);
        // With the three maps cleared the config counts as empty, so the lookup answers "" at once
        // instead of waiting.
        assertEquals(Arrays.asList(""), urls);
        // Waits until the rule list has been requested again and the config is filled, after which
        // the same id resolves to DEMO_URL.
        TestHost.await(() -> !RnConfigManager.isConfigEmpty() && TestHost.received(from, "/gumiho/api/v2/rule/list"));
        service.fetchActivityUrlById("1001", urls::add);
        assertEquals(Arrays.asList("", DEMO_URL), urls);
    }

    @Test
    public void sceneDataListsShowableActivitiesWithNotifyAndShowsIcons() {
        RNService service = TestHost.startLoaded();
        // The demo bundle must exist for its rnpage activity to count as showable.
        TestHost.putBundle("demo", "// bundle");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<UnityMessage> unity = new ArrayList<>();
        service.registerRNUnityNotificationListener(unity::add);

        List<Map<String, String>> scene = service.getSceneData(activity, "icon_click");

        // 1001 carries its extra fields (type, count, custom), while the web activity 1002 has
        // only the three base keys.
        assertEquals(Arrays.asList(
                map("activityUrl", DEMO_URL, "activityId", "1001", "inGameId", "101", "type", "1", "count", "2", "custom", "new"),
                map("activityUrl", WEB_URL, "activityId", "1002", "inGameId", "102")), scene);
        assertEquals(0, unity.size());
        // Nothing is sent until notify, which then emits one show_icon message per scene entry
        // carrying that entry's map.
        service.notifyIconClickSceneDid(activity);
        assertEquals(scene, unity.stream().map(UnityMessage::getParams).collect(Collectors.toList()));
        assertEquals("show_icon", unity.get(0).getAction());
    }

    @Test
    public void sceneDataDropsRnActivitiesWithoutBundleUnlessWebLinkOrAlwaysShown() throws Exception {
        RNService service = TestHost.startLoaded();
        TestHost.putBundle("demo", "// bundle");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file path mirrors the rule list endpoint, so the second server started on temp's
        // root serves this JSON for it.
        File list = new File(temp.getRoot(), "gumiho/api/v2/rule/list.json");
        list.getParentFile().mkdirs();
        String gone = "snssdk1234://rnpage?rctModule=gone&rctModuleName=gone";
        Files.write(list.toPath(), ("{\"code\":0,\"data\":{\"icon_click\":["
                + "{\"activity_id\":\"a1\",\"activity_url\":\"" + DEMO_URL + "\"},"
                + "{\"activity_id\":\"a2\",\"activity_url\":\"" + gone + "\",\"always_show_icon\":false},"
                + "{\"activity_id\":\"a3\",\"activity_url\":\"" + gone + "\",\"always_show_icon\":true},"
                + "{\"activity_id\":\"a4\",\"activity_url\":\"" + WEB_URL + "\"},"
                + "{\"activity_id\":\"a5\",\"activity_url\":\"https://example.com/page\"}]}}").getBytes("UTF-8"));
        // openFaceVerify triggers a fetch of the rule list; the finally block stops the second
        // server and points GSDK_SERVER_URL back to TestHost's server.
        StandInServer other = StandInServer.start(temp.getRoot());
        try {
            List<Object> fetched = new ArrayList<>();
            service.openFaceVerify(activity, "icon_click", fetched::add);
            TestHost.await(() -> !fetched.isEmpty());
        } finally {
            other.stop();
            ChannelConstants.GSDK_SERVER_URL = TestHost.server().url();
        }

        // Ids are sorted because the order of scene entries is not what is asserted. a2 is dropped
        // (no bundle, not always shown), a3 is kept for always_show_icon, a4 is kept as an rnweb
        // link, and a5, a bare https URL, is dropped.
        List<String> ids = service.getSceneData(activity, "icon_click").stream()
                .map(m -> m.get("activityId")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("a1", "a3", "a4"), ids);
    }

    @Test
    public void activitiesOfSceneTypeAndFirstUrl() {
        RNService service = TestHost.startLoaded();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<Map<String, String>>> lists = new ArrayList<>();
        List<String> urls = new ArrayList<>();

        // openFaceVerify answers the list for a scene type, and openFaceCheck answers only the
        // first URL of war_end.
        service.openFaceVerify(activity, "icon_click", lists::add);
        service.openFaceCheck(activity, "war_end", urls::add);

        TestHost.await(() -> !lists.isEmpty() && !urls.isEmpty());
        assertEquals(Arrays.asList(map("activityId", "1001", "activityUrl", DEMO_URL, "inGameId", "101"),
                map("activityId", "1002", "activityUrl", WEB_URL, "inGameId", "102")), lists.get(0));
        assertEquals(Arrays.asList(DEMO_URL + "&scene=war_end"), urls);
    }

    @Test
    public void reloadedActivityListHoldsOnlyTheServersCurrentActivities() {
        TestHost.start();
        RnConfig.bundleMode = 2; // the common bundle is listed too
        String list = "{\"code\":0,\"data\":{\"scenes\":[{\"scene_id\":\"icon_click\","
                + "\"activities\":[{\"activity_id\":\"%s\",\"rule_id\":\"%s\"}]}]}}";
        Gson gson = new Gson();
        // Loads a list naming a1 under rule "old", then a second naming only a2 under "new".
        RnConfigManager.loadActivityList(gson.fromJson(String.format(list, "a1", "old"), ActivityListResponse.class));
        List<String> bundles = RnConfigManager.loadActivityList(
                gson.fromJson(String.format(list, "a2", "new"), ActivityListResponse.class));

        // The second load returns the new rule's bundle plus "common" (listed because of
        // bundleMode 2) and replaces the earlier scene's activities rather than merging them.
        assertEquals(Arrays.asList("new", "common"), bundles);
        assertEquals(Set.of("a2"), RnConfigManager.getSceneActivities("icon_click").keySet());
    }
}
