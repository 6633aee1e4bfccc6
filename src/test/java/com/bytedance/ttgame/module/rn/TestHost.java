package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import g.main.Router;
import game.main.ModuleContext;
import optional.rn.RnGeckoConfig;
import org.json.JSONException;
import org.json.JSONObject;
import server.StandInServer;

/** Does the host's part for the tests: the stand-in server, the host config and the module's start-up. */
public final class TestHost {
    /**
     * This id is written to the config's app_id; the tests' links use the scheme "snssdk1234",
     * which matches it.
     */
    public static final String APP_ID = "1234";

    /**
     * One server serves the whole JVM, so tests tell their own requests apart by the request count
     * (see paths).
     */
    private static StandInServer server;

    private TestHost() {
    }

    /** the stand-in server with the shipped data, started once */
    public static synchronized StandInServer server() {
        // Synchronized lazy start, so the server is started at most once.
        if (server == null) {
            try {
                // The path is relative, so the tests must run from the project root.
                server = StandInServer.start(new File("stubs/server/data"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** the host config with the given "rn" settings */
    public static SdkConfig config(String rnSettings) {
        try {
            // rnSettings is inserted raw and must be a JSON value. For example,
            // "{\"bundleMode\":1}" gives {"app_id":"1234","rn":{"bundleMode":1}}.
            return new SdkConfig(new JSONObject("{\"app_id\":\"" + APP_ID + "\",\"rn\":" + rnSettings + "}"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** starts the module as the host does: Lifecycle.onInit, then runs the start-up's requests */
    public static RNService start(String rnSettings) {
        // The server is started before onInit sends the start-up's requests.
        server();
        Application app = RuntimeEnvironment.getApplication();
        optional.rn.RnConfig.bundleRootDir = null;
        // The caches are emptied before init, so this start-up runs as a fresh process's would.
        resetProcessCaches();
        SdkConfig config = config(rnSettings);
        // Core data is initialised before Lifecycle.onInit, in the host's order.
        SdkCoreData.getInstance().init(app, config);
        new Lifecycle().onInit(new ModuleContext(app, config));
        // The cast gives tests access to RNService members beyond IRNService.
        return (RNService) ModuleManager.getService(IRNService.class);
    }

    public static RNService start() {
        return start("{\"bundleMode\":1}");
    }

    /** runs the main looper (clock included) until the condition holds, at most ten seconds */
    public static void await(BooleanSupplier condition) {
        // The deadline uses the wall clock, not the looper's clock, which each round moves on by
        // 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the looper's clock runs posted and delayed tasks; the sleep gives
            // background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** runs the main looper for the given time of its clock */
    public static void idle(long millis) {
        // Time is counted in whole 100 ms steps. For example, idle(250) runs three steps, which is
        // 300 ms of looper time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** paths of the requests the server received since the given count */
    public static List<String> paths(int from) {
        List<StandInServer.Request> all = server().requests();
        // Math.min turns a from beyond the list size into an empty list instead of an exception.
        return all.subList(Math.min(from, all.size()), all.size()).stream()
                .map(r -> r.path).collect(Collectors.toList());
    }

    public static boolean received(int from, String path) {
        return paths(from).contains(path);
    }

    /**
     * empties the module's process-wide caches that a test before may have filled as a new process has them: the
     * KV fetch state (a fetch left in flight by an ended test would hold every later fetch), the cached KV string
     * (an equal answer is then not stored again), the prefetched data (a prefetch is then not run again) and
     * the bundle list's 30-second throttle and updater state (the list is then not asked for again)
     */
    public static void resetProcessCaches() {
        try {
            // The fields are found by name, so renaming one fails every start with a
            // NoSuchFieldException wrapped in IllegalStateException.
            Class<?> kv = optional.rn.RnConfigManager.class;
            staticField(kv, "fetchingKvConfig").set(null, false);
            ((List<?>) staticField(kv, "pendingCallbacks").get(null)).clear();
            staticField(kv, "cachedKvString").set(null, null);
            ((java.util.Map<?, ?>) staticField(BRNPreFetchModule.class, "mPreloadData").get(null)).clear();
            staticField(optional.rn.BundleManager.class, "lastUpdateTime").set(null, 0L);
            staticField(optional.rn.BundleManager.class, "geckoInitialized").set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * starts the module as {@link #start()} does, with an empty scene cache, and runs the
     * looper until the start-up's activity list and KV config have been fetched and handled
     */
    public static RNService startLoaded() {
        // The scene cache is cleared so that the await below waits for this start's list, not one
        // an earlier test left.
        optional.rn.RnConfigManager.activitiesByScene.clear();
        int from = server().requests().size();
        RNService service = start();
        // It also waits until no KV fetch is in flight, so the caller's own fetch is not held
        // behind the start-up's.
        await(() -> optional.rn.RnConfigManager.getSceneActivities("icon_click") != null
                && received(from, "/gumiho/api/v1/config/get") && !optional.rn.RnConfigManager.isFetchingKvConfig());
        return service;
    }

    /** puts a downloaded bundle where the updater leaves it (<root>/<accessKey>/<name>/<name>.bundle and bundle.json); drops an instance of it cached earlier */
    public static File putBundle(String name, String content) {
        File dir = new File(RnGeckoConfig.getBundleDir(), RnGeckoConfig.getAccessKey() + File.separator + name);
        File bundle = new File(dir, name + ".bundle");
        try {
            Files.createDirectories(dir.toPath());
            Files.write(bundle.toPath(), content.getBytes(StandardCharsets.UTF_8));
            // Every bundle put this way gets version "1" and min_sdk_version "0".
            Files.write(new File(dir, "bundle.json").toPath(),
                    "{\"version\":\"1\",\"min_sdk_version\":\"0\"}".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Dropping the cached instance makes the next open read the content just written.
        optional.rn.BundleLoader.destroyBundle(name);
        return bundle;
    }

    /** opens the link through the host's router and returns the activity intent it started */
    public static Intent routed(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // The test fails if no route matches the link; the intent is taken from the application's
        // started activities.
        assertTrue("no route for " + url, Router.build(app, url).open());
        return shadowOf(app).getNextStartedActivity();
    }
}
