/*
 * Tests the BDRNPreFetchModule store that JavaScript uses for offline data, and the prefetch that
 * fills it from the KV config. Entries are keyed by url, method and an optional extra or priority.
 * Entries without priority 0 are also tied to the role and server set in InvitationRegexpStore.
 * Promises are answered through Settled, which keeps the resolve value or the reject message. The
 * last test checks that start-up prefetches page data and that a role update prefetches role data
 * under the POST method.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import optional.rn.InvitationRegexpStore;
import server.StandInServer;

/** JavaScript's offline data (BDRNPreFetchModule) and the module's prefetch from the KV config's dataConfig. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {

    /** a JavaScript promise: keeps what it was settled with */
    static class Settled implements Promise {
        /**
         * Stays null when the promise was not resolved, so a miss that resolves null and an
         * outright rejection look different.
         */
        Object resolved;
        String rejected;

        @Override
        public void resolve(Object value) {
            resolved = value;
        }

        @Override
        public void reject(String message) {
            rejected = message;
        }

        /**
         * Converts the resolved ReadableMap to a HashMap; if nothing was resolved this returns
         * null instead of failing.
         */
        @SuppressWarnings("unchecked")
        Map<String, Object> map() {
            return resolved == null ? null : ((ReadableMap) resolved).toHashMap();
        }
    }

    /**
     * Arguments alternate key, value, so map("url", u, "method", "get") gives {url=u, method=get};
     * an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static ReadableMap map(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(values);
    }

    private static Settled query(BRNPreFetchModule module, ReadableMap request) {
        Settled settled = new Settled();
        module.queryOfflineData(request, settled);
        return settled;
    }

    /**
     * These static fields are the role and server that scope entries saved or queried afterwards.
     */
    private static void role(String roleId, String serverId) {
        InvitationRegexpStore.roleId = roleId;
        InvitationRegexpStore.serverId = serverId;
    }

    @Test
    public void savedDataIsFoundUnderItsKeyAndRoleUntilDeleted() {
        TestHost.start();
        BRNPreFetchModule offline = AndroidUtilModuleTest.module("BDRNPreFetchModule", null);
        String url = "https://game.example/api/rank";
        role("role-1", "server-1");
        Settled saved = new Settled();
        // Saved under role-1 with extra "week"; the next save uses priority "0" and, as the later
        // checks show, is visible to every role.
        offline.saveOfflineData(map("key", map("url", url, "method", "get", "extra", "week"),
                "data", map("rank", "7")), saved);
        Settled savedShared = new Settled();
        offline.saveOfflineData(map("key", map("url", url, "method", "get", "priority", "0"),
                "data", map("rank", "all")), savedShared);
        assertEquals("{\"code\":0,\"msg\":\"\",\"data\":{}}", saved.resolved);

        assertEquals("7", query(offline, map("url", url, "method", "get", "extra", "week")).map().get("rank"));
        // A different method is rejected with code -1, while the different extra on the next line
        // resolves null; the two misses end differently.
        assertEquals("{\"code\":-1,\"msg\":\"\",\"data\":{}}", query(offline, map("url", url, "method", "post", "extra", "week")).rejected);
        assertNull(query(offline, map("url", url, "method", "get", "extra", "day")).resolved);
        assertEquals("all", query(offline, map("url", url, "method", "get", "priority", "0")).map().get("rank"));

        // Switching roles hides the role-scoped entry, while the priority-0 entry is still found.
        role("role-2", "server-1");
        assertNull(query(offline, map("url", url, "method", "get", "extra", "week")).resolved);
        assertEquals("all", query(offline, map("url", url, "method", "get", "priority", "0")).map().get("rank"));

        role("role-1", "server-1");
        Settled deleted = new Settled();
        // Deleting by url, method and extra removes only the week entry; the shared entry
        // survives.
        offline.deleteOfflineData(map("url", url, "method", "get", "extra", "week"), deleted);
        assertEquals("{\"code\":0,\"msg\":\"\",\"data\":{}}", deleted.resolved);
        assertNull(query(offline, map("url", url, "method", "get", "extra", "week")).resolved);
        assertEquals("all", query(offline, map("url", url, "method", "get", "priority", "0")).map().get("rank"));
    }

    @Test
    public void incompleteRequestsAreRejected() {
        TestHost.start();
        BRNPreFetchModule offline = AndroidUtilModuleTest.module("BDRNPreFetchModule", null);
        String url = "https://game.example/api/rank";
        String isNull = "{\"code\":-1,\"msg\":\"rnRequest is null\",\"data\":{}}";

        Settled noData = new Settled();
        // A save without data is rejected with the same "rnRequest is null" message as a query
        // with no method.
        offline.saveOfflineData(map("key", map("url", url, "method", "get")), noData);
        assertEquals(isNull, noData.rejected);
        Settled emptyMethod = new Settled();
        // With data present but an empty method, the save is rejected as "data is null".
        offline.saveOfflineData(map("key", map("url", url, "method", ""), "data", map("rank", "1")), emptyMethod);
        assertEquals("{\"code\":-1,\"msg\":\"data is null\",\"data\":{}}", emptyMethod.rejected);
        assertEquals(isNull, query(offline, map("url", url)).rejected);
        // the first emptiness check looks at the literal "method"; the second one, on the variable, still rejects
        assertEquals(isNull, query(offline, map("url", url, "method", "")).rejected);
    }

    @Test
    public void prefetchStoresTheKvConfigsAnswersUnderTheirKeys() {
        StandInServer server = TestHost.server();
        String pageUrl = server.url() + "demo/api/v1/page_data";
        String roleUrl = server.url() + "demo/api/v1/role_data";
        // The role is cleared before start so the start-up page prefetch is not tied to a role
        // left by another test.
        role(null, null);
        int from = server.requests().size();
        RNService service = TestHost.start();
        BRNPreFetchModule offline = AndroidUtilModuleTest.module("BDRNPreFetchModule", null);
        // An entry left by an earlier run would end the wait below before this start's prefetch
        // arrives, so it is deleted first.
        offline.deleteOfflineData(map("url", pageUrl, "method", "get", "priority", "0"), new Settled());

        TestHost.await(() -> TestHost.received(from, "/demo/api/v1/page_data")
                && query(offline, map("url", pageUrl, "method", "get", "priority", "0")).resolved != null);
        Map<String, Object> page = query(offline, map("url", pageUrl, "method", "get", "priority", "0")).map();
        assertEquals("Demo page", ((Map<?, ?>) page.get("data")).get("title"));

        // A fresh role id keeps an answer prefetched earlier in the process from standing in for
        // this one.
        String roleId = "role-" + System.nanoTime();
        GmUploadInfo info = new GmUploadInfo();
        info.setRoleid(roleId);
        info.setServerId("server-9");
        info.setRolename("Hero");
        service.updateGameConfig(Robolectric.buildActivity(Activity.class).setup().get(), info);
        // The role-data prefetch is stored under method post, matching the POST request that the
        // loop below looks for.
        TestHost.await(() -> query(offline, map("url", roleUrl, "method", "post")).resolved != null);
        Map<String, Object> rolePage = query(offline, map("url", roleUrl, "method", "post")).map();
        assertEquals(12, ((Map<?, ?>) rolePage.get("data")).get("role_rank"));
        StandInServer.Request post = null;
        for (StandInServer.Request r : server.requests().subList(from, server.requests().size())) {
            if ("POST".equals(r.method) && r.path.equals("/demo/api/v1/role_data")) {
                post = r;
            }
        }
        assertEquals("{\"scene\":\"home\"}", post.body);
        role("role-other", "server-9");
        // The entry is tied to the role it was fetched for, so another role finds nothing.
        assertNull(query(offline, map("url", roleUrl, "method", "post")).resolved);
    }
}
