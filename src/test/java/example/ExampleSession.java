/*
 * Runs one game session end to end under Robolectric and prints each step. It starts a
 * StandInServer, initialises SdkCoreData and the module's Lifecycle with an rn config, and waits
 * for the demo bundle to be downloaded. It then reports the player's role, reads the icon_click
 * scene and opens that scene's first activity link. Unlike the tests, it asserts nothing and
 * resets no shared state, so it depends on the order of these steps.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.Lifecycle;
import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.io.File;
import java.util.List;
import java.util.Map;

import game.main.ModuleContext;
import optional.rn.RnGeckoConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;

/**
 * The example: does the host's part (the stand-in server, the config, Lifecycle.onInit) and then what a game does
 * in a short session, under Robolectric. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {

    public static void main(String[] args) {
        // Robolectric's preinstrumented jars are turned off before the runner starts, and the
        // process exits with 0 only when the session test passes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(ExampleSession.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        // Starts its own server on the same data directory instead of TestHost's shared one.
        StandInServer server = StandInServer.start(new File("stubs/server/data"));
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig config = new SdkConfig(new JSONObject("{\"app_id\":\"1234\",\"rn\":{\"bundleMode\":1}}"));
        SdkCoreData.getInstance().init(app, config);
        // Same order as TestHost.start: core data first, then Lifecycle.onInit with a
        // ModuleContext built from the same app and config.
        new Lifecycle().onInit(new ModuleContext(app, config));
        System.out.println("module started, server at " + server.url());

        IRNService rn = ModuleManager.getService(IRNService.class);
        rn.registerRNUnityNotificationListener(message ->
                System.out.println("unity <- " + message.getAction() + " " + message.getParams()));
        File bundle = new File(RnGeckoConfig.getBundleDir(), RnGeckoConfig.getAccessKey() + "/demo/demo.bundle");
        // The file appears once the start-up update has downloaded the bundle; await fails after
        // ten seconds of looping.
        TestHost.await(bundle::exists);
        System.out.println("bundle updated: " + bundle);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GmUploadInfo role = new GmUploadInfo();
        role.setRoleid("r1");
        role.setServerId("s1");
        role.setRolename("Hero");
        // Both calls take the same role info. idle then runs three seconds of main looper time
        // before the scene is read.
        rn.updateGameConfig(game, role);
        rn.gameHomeDidLoadWithRoleId(game, role);
        TestHost.idle(3000);

        // get(0) on the next call takes the first entry's activityUrl, so the scene must hold at
        // least one entry.
        List<Map<String, String>> icons = rn.getSceneData(game, "icon_click");
        System.out.println("icon scene: " + icons);
        // An empty in-game id is passed; the listener only prints which of its three outcomes
        // happened.
        rn.appOpenMarketUrl(game, icons.get(0).get("activityUrl"), "", new IRNPageListener() {
            @Override
            public void onPageCreated() {
                System.out.println("page created");
            }

            @Override
            public void onWindowCreated(String token) {
                System.out.println("window created " + token);
            }

            @Override
            public void onFailed() {
                System.out.println("open failed");
            }
        });
        TestHost.idle(500);
        // Drains the intents started from the application context, printing each one until none is
        // left.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started " + started.getComponent() + " " + started.getExtras());
        }
        System.out.println("server received: " + server.requests());
        server.stop();
    }
}
