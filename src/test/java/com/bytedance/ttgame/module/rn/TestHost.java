package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import game.main.ModuleContext;
import org.json.JSONException;
import org.json.JSONObject;
import server.StandInServer;

/** Does the host's part for the tests: the stand-in server, the host config and the module's start-up. */
public final class TestHost {
    public static final String APP_ID = "1234";

    private static StandInServer server;

    private TestHost() {
    }

    /** the stand-in server with the shipped data, started once */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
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
            return new SdkConfig(new JSONObject("{\"app_id\":\"" + APP_ID + "\",\"rn\":" + rnSettings + "}"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** starts the module as the host does: Lifecycle.onInit, then runs the start-up's requests */
    public static RNService start(String rnSettings) {
        server();
        Application app = RuntimeEnvironment.getApplication();
        optional.rn.RnConfig.bundleRootDir = null;
        SdkConfig config = config(rnSettings);
        SdkCoreData.getInstance().init(app, config);
        new Lifecycle().onInit(new ModuleContext(app, config));
        return (RNService) ModuleManager.getService(IRNService.class);
    }

    public static RNService start() {
        return start("{\"bundleMode\":1}");
    }

    /** runs the main looper (clock included) until the condition holds, at most ten seconds */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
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
        return all.subList(Math.min(from, all.size()), all.size()).stream()
                .map(r -> r.path).collect(Collectors.toList());
    }

    public static boolean received(int from, String path) {
        return paths(from).contains(path);
    }

    // ---- added by tests-U: a bundle on disk ----

    /** writes {@code <root>/<accessKey>/<name>/<name>.bundle} and its bundle.json; drops an instance of it cached earlier */
    public static File putBundle(String name, String content) {
        File dir = new File(optional.rn.GeckoConfig2.getBundleDir(), optional.rn.GeckoConfig2.getAccessKey() + File.separator + name);
        dir.mkdirs();
        File bundle = new File(dir, name + ".bundle");
        try {
            java.nio.file.Files.write(new File(dir, "bundle.json").toPath(), "{\"version\":\"1\"}".getBytes("UTF-8"));
            java.nio.file.Files.write(bundle.toPath(), content.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        optional.rn.BundleLoader.destroyBundle(name);
        return bundle;
    }
}
