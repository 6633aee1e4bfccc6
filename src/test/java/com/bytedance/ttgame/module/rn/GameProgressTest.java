/*
 * Drives the service's game-progress calls and checks what each one leaves behind. A role update
 * fills GameSdkConfig, prefetches role data and adds the role to later requests. The home-loaded
 * call also sends show_icon messages to the Unity listener, opens the home_show page and sends the
 * invitation pre-bind. A finished war opens the war_end page. The helpers read recorded server
 * requests from a starting index and wait for activity starts that Robolectric records.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

import java.util.ArrayList;
import java.util.List;

import optional.rn.InvitationRegexpStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;

/** The game reports its role, its home screen and the end of a war. */
@RunWith(RobolectricTestRunner.class)
public class GameProgressTest {

    private static GmUploadInfo role(String roleId, String serverId) {
        GmUploadInfo info = new GmUploadInfo();
        info.setRoleid(roleId);
        info.setServerId(serverId);
        info.setRolename("Hero");
        return info;
    }

    /**
     * Scans requests from index from onward and returns the last one with this path, or null if
     * there is none.
     */
    private static StandInServer.Request last(int from, String path) {
        List<StandInServer.Request> all = TestHost.server().requests();
        StandInServer.Request found = null;
        for (StandInServer.Request r : all.subList(from, all.size())) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /**
     * The page is started asynchronously, so this waits until Robolectric has recorded a start,
     * then takes that intent off the queue.
     */
    private static Intent awaitStarted(Activity activity) {
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void roleIsStoredUsedInLaterRequestsAndRolePrefetchRuns() {
        IRNService service = TestHost.startLoaded();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String roleId = "r" + System.nanoTime(); // prefetched answers are kept per role for the whole process
        int from = TestHost.server().requests().size();

        // One call fills GameSdkConfig with the role and triggers a POST to role_data whose body
        // names the home scene.
        service.updateGameConfig(activity, role(roleId, "s5"));

        assertEquals(roleId, GameSdkConfig.roleId);
        assertEquals("s5", GameSdkConfig.serverID);
        assertEquals("Hero", GameSdkConfig.roleName);
        TestHost.await(() -> TestHost.received(from, "/demo/api/v1/role_data"));
        assertEquals("{\"scene\":\"home\"}", last(from, "/demo/api/v1/role_data").body);
        List<Object> lists = new ArrayList<>();
        // Here openFaceVerify is expected to fetch the rule list for scene icon_click, and its
        // callback fires once that request is answered.
        service.openFaceVerify(activity, "icon_click", lists::add);
        TestHost.await(() -> !lists.isEmpty());
        String query = last(from, "/gumiho/api/v2/rule/list").query;
        // The role stored by updateGameConfig must show up in the query string of this later
        // request.
        assertTrue(query, query.contains("role_id=" + roleId) && query.contains("server_id=s5"));
    }

    @Test
    public void homeLoadedPreBindsOpensHomeShowAndShowsIcons() {
        IRNService service = TestHost.startLoaded();
        TestHost.putBundle("demo", "// bundle");
        List<UnityMessage> unity = new ArrayList<>();
        service.registerRNUnityNotificationListener(unity::add);
        InvitationRegexpStore.inviterOpenId = "inviter-uid"; // as an invite link leaves it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int from = TestHost.server().requests().size();

        // A single call does all that the assertions below check: it stores the role, sends two
        // show_icon messages (activities 1001 and 1002), opens GReactNativeActivity with
        // scene=home_show and pre-binds using the inviter set above.
        service.gameHomeDidLoadWithRoleId(activity, role("r6", "s6"));

        assertEquals("r6", GameSdkConfig.roleId);
        assertEquals(2, unity.size());
        assertEquals("show_icon", unity.get(0).getAction());
        assertEquals("1001", unity.get(0).getParams().get("activityId"));
        assertEquals("1002", unity.get(1).getParams().get("activityId"));
        Intent page = awaitStarted(activity);
        assertEquals(GReactNativeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("rnUrl").endsWith("scene=home_show"));
        // The pre-bind body is form-encoded text, so the checks below match field=value
        // substrings.
        TestHost.await(() -> TestHost.received(from, "/grelationship/api/v1/invitation/pre-bind"));
        String body = last(from, "/grelationship/api/v1/invitation/pre-bind").body;
        assertTrue(body, body.contains("host_gsdk_open_id=inviter-uid") && body.contains("guest_role_id=r6")
                && body.contains("guest_server_id=s6"));
    }

    @Test
    public void warFinishedOpensWarEndActivity() {
        IRNService service = TestHost.startLoaded();
        TestHost.putBundle("demo", "// bundle");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        service.gameWarDidFinish(activity);

        Intent page = awaitStarted(activity);
        assertEquals(GReactNativeActivity.class.getName(), page.getComponent().getClassName());
        // The module name comes from the bundle installed by putBundle("demo").
        assertEquals("demo", page.getStringExtra("rctModuleName"));
        assertTrue(page.getStringExtra("rnUrl").endsWith("scene=war_end"));
    }
}
