/*
 * Tests the bundle updater across two start-ups, and the local version store behind it. The first
 * start-up must download demo-1.zip, leave demo.bundle and bundle.json under the bundle root and
 * access key, and send local_version 0. After freshUpdater, the second start-up must send 1 and
 * log a check with no updates, and the page it then opens must load the downloaded file. The
 * second test shows that LocalInfoStore reports a stored version only once the channel folder
 * holds gecko_activate_done.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.BRNPreFetchModule;
import com.bytedance.ttgame.module.rn.RNService;
import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.StandInServer;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class BundleUpdateTest {
    /**
     * Path of the update check request; sentVersions looks only at requests to it.
     */
    private static final String CHECK = "/gecko/server/check";

    /** the updater as after a fresh app start: no client yet, no recent update */
    private static void freshUpdater() {
        // A zero lastUpdateTime lifts the 30-second throttle described in TestHost. With
        // geckoInitialized false and no GeckoManager instance, the next start-up builds a new
        // client.
        ReflectionHelpers.setStaticField(BundleManager.class, "lastUpdateTime", 0L);
        ReflectionHelpers.setStaticField(BundleManager.class, "geckoInitialized", false);
        ReflectionHelpers.setStaticField(GeckoManager.class, "instance", null);
    }

    /** leaves no recent update, cached KV config nor prefetched data behind for the next tests' start-ups */
    @After
    public void tearDown() {
        freshUpdater();
        // With cachedKvString cleared the next start-up stores an equal KV answer again, and with
        // mPreloadData cleared its prefetch runs again.
        ReflectionHelpers.setStaticField(RnConfigManager.class, "cachedKvString", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BRNPreFetchModule.class, "mPreloadData")).clear();
    }

    /** local_version of "demo" in each check request the server received since from */
    private static List<Integer> sentVersions(int from) {
        List<StandInServer.Request> all = TestHost.server().requests();
        // Each check body is JSON whose deployment.gsdk_rn array holds demo first; a body of any
        // other shape fails the test with the body as the message.
        return all.subList(from, all.size()).stream().filter(r -> CHECK.equals(r.path)).map(r -> {
            try {
                return new JSONObject(r.body).getJSONObject("deployment").getJSONArray("gsdk_rn")
                        .getJSONObject(0).getInt("local_version");
            } catch (Exception e) {
                throw new AssertionError(r.body, e);
            }
        }).collect(Collectors.toList());
    }

    @Test
    public void startUpDownloadsTheBundleSendsItsVersionNextTimeAndOpensIt() {
        freshUpdater();
        // Emptied so that containsLoadedBundle below can only be true if this start-up loaded
        // demo.
        RnConfig.getLoadedBundles().clear();
        int from = TestHost.server().requests().size();
        RNService service = TestHost.start();

        // the version counts once the package is active in this app's bundle folder
        LocalInfoStore store = LocalInfoStore.get(RuntimeEnvironment.getApplication());
        // Waits for both the stored version 1 and demo's entry in the loaded bundles.
        TestHost.await(() -> store.getVersion("demo") == 1 && RnConfig.containsLoadedBundle("demo"));
        File dir = new File(RnGeckoConfig.getBundleDir(), RnGeckoConfig.getAccessKey() + "/demo");
        assertTrue(new File(dir, "demo.bundle").length() > 0);
        assertTrue(new File(dir, "bundle.json").isFile());
        assertTrue(TestHost.received(from, "/gecko/packages/demo-1.zip"));
        // A single check was sent, reporting 0 for demo because nothing was installed before it.
        assertEquals(List.of(0), sentVersions(from));

        // next start-up: a new client checks again with the version it remembered; nothing newer is a done check
        freshUpdater();
        int second = TestHost.server().requests().size();
        List<String> logged = new java.util.concurrent.CopyOnWriteArrayList<>();
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        };
        Timber.plant(tree);
        try {
            TestHost.start();
            // The server has nothing newer, so the wait ends on the log line for a check with zero
            // updates.
            TestHost.await(() -> logged.contains("check done, updates: 0"));
        } finally {
            Timber.uproot(tree);
        }
        // The new client sends the version 1 stored by the first run.
        assertEquals(List.of(1), sentVersions(second));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] created = new boolean[1];
        // service is the first start-up's RNService. The bundle is already on disk, so the open
        // succeeds and onPageCreated runs before appOpenMarketUrl returns.
        assertTrue(service.appOpenMarketUrl(activity, "snssdk1234://rnpage?rctModule=demo&rctModuleName=demo", "101",
                new IRNPageListener() {
                    public void onPageCreated() { created[0] = true; }
                    public void onWindowCreated(String token) { }
                    public void onFailed() { }
                }));
        assertTrue(created[0]);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GReactNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("demo", page.getStringExtra("rctModuleName"));
        // the page loads the downloaded file
        GReactNativeActivity screen = Robolectric.buildActivity(GReactNativeActivity.class, page).setup().get();
        // 200 ms of main looper time run before the root view's React context is read; its source
        // URL must be the downloaded file's path.
        TestHost.idle(200);
        ReactRootView root = screen.findViewById(R.id.rrv_root);
        assertEquals(new File(dir, "demo.bundle").getPath(),
                root.getReactInstanceManager().getCurrentReactContext().getCatalystInstance().getSourceURL());
    }

    @Test
    public void localVersionCountsOnlyWhileTheChannelFolderIsActive() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File gecko = new File(app.getFilesDir(), "versions");
        LocalInfoStore store = LocalInfoStore.get(app);
        // The store is pointed at its own versions folder under files, passed as both directory
        // arguments, with its own name.
        store.init("versions_test", gecko.getPath(), gecko.getPath());
        store.putVersion("demo", 3);
        // A stored 3 still reads as 0 while no demo folder exists under versions.
        assertEquals(0, store.getVersion("demo"));

        File channel = new File(gecko, "demo");
        assertTrue(channel.mkdirs());
        // An empty channel folder is not enough either.
        assertEquals(0, store.getVersion("demo"));
        assertTrue(new File(channel, "gecko_activate_done").createNewFile());
        // Only with the gecko_activate_done marker inside does the stored version count.
        assertEquals(3, store.getVersion("demo"));
    }
}
