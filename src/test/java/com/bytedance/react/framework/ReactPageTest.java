/*
 * Drives the React page activities through Robolectric with routed deep links, and checks what
 * each page loads and shows, how it passes lifecycle, back and permission events to React, and how
 * it fails. Each test stores a bundle with TestHost.putBundle and opens an activity on LINK plus a
 * path and query. It then inspects the root view, the React context, started intents or the game
 * messages collected in unity. startModule runs before every test and writes RnConfig's static
 * flags, so bundleMode is back at 1 whatever the previous test set.
 */
package com.bytedance.react.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import optional.rn.RnConfig;

@RunWith(RobolectricTestRunner.class)
public class ReactPageTest {
    /**
     * Scheme prefix built from the host's app id; the path after it picks the page, e.g. "rnpage?"
     * for GReactNativeActivity and "rnpage_p?" for the portrait variant.
     */
    private static final String LINK = "snssdk" + TestHost.APP_ID + "://";

    /**
     * Every game message emitted during a test is appended here; unityError and the degrade test
     * read only the last entry.
     */
    private final List<UnityMessage> unity = new ArrayList<>();

    @Before
    public void startModule() {
        // The listener is registered on the freshly started host so that errors raised while a
        // page is still opening are caught.
        TestHost.start().registerRNUnityNotificationListener(unity::add);
        RnConfig.rnEnabled = true;
        RnConfig.bundleMode = 1;
    }

    /**
     * Encodes the JSON so quotes and braces travel as one query value; {"ShowClose":true} becomes
     * "&rctModuleParams=%7B%22ShowClose%22%3Atrue%7D". The leading "&" means it must follow other
     * query parameters.
     */
    private static String params(String json) throws Exception {
        return "&rctModuleParams=" + URLEncoder.encode(json, "UTF-8");
    }

    /**
     * setup() runs create through resume, so the returned controller's activity is already resumed
     * and tests drive later lifecycle steps from there.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, String url) {
        return Robolectric.buildActivity(type, TestHost.routed(url)).setup();
    }

    /**
     * The JS module name of this view stays null when no bundle was loaded, as the degrade test
     * checks.
     */
    private static ReactRootView root(Activity page) {
        return page.findViewById(R.id.rrv_root);
    }

    /**
     * Throws IndexOutOfBoundsException if nothing was sent; otherwise asserts the last message is
     * an error and returns its code as a string.
     */
    private String unityError() {
        UnityMessage last = unity.get(unity.size() - 1);
        assertEquals("error_message", last.getAction());
        return last.getParams().get("error_code");
    }

    @Test
    public void pageLoadsDownloadedBundleInRootAndHandsLifecycleAndBackToReact() throws Exception {
        // The returned file is compared below with the catalyst instance's source URL, which
        // proves the page ran this downloaded bundle.
        File bundle = TestHost.putBundle("pagemain", "page");
        ActivityController<GReactNativeActivity> controller = open(GReactNativeActivity.class,
                LINK + "rnpage?rctModule=pagemain&rctModuleName=PageMain&inGameID=77" + params("{\"ShowClose\":true}"));
        GReactNativeActivity page = controller.get();

        ReactRootView root = root(page);
        assertEquals("PageMain", root.getJSModuleName());
        // inGameID from the query reaches JavaScript as the string "77" in the root's app
        // properties.
        assertEquals("77", root.getAppProperties().getString("inGameID"));
        ReactContext context = root.getReactInstanceManager().getCurrentReactContext();
        assertEquals(bundle.getPath(), context.getCatalystInstance().getSourceURL());
        // The close button is shown because the module params set ShowClose; the portrait test
        // passes no params and sees it GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rn_close_iv).getVisibility());
        assertNull(page.getActionBar()); // no title bar over the full-screen page

        // The listener is added after setup already resumed the page, so the first recorded event
        // is the pause below, not a resume.
        List<String> calls = new ArrayList<>();
        context.addLifecycleEventListener(new LifecycleEventListener() {
            public void onHostResume() { calls.add("resume"); }
            public void onHostPause() { calls.add("pause"); }
            public void onHostDestroy() { calls.add("destroy"); }
        });
        controller.pause();
        page.onBackPressed(); // React holds no back handler while paused
        assertFalse(page.isFinishing());
        controller.resume();
        page.onBackPressed(); // React hands it back to the default handler
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        // Trace: pause (controller.pause), resume (controller.resume), pause and destroy from the
        // final chain; stop adds no entry.
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), calls);
    }

    @Test
    public void autoRotateFollowsTheSensorAndPermissionResultsReachReactOnResume() throws Exception {
        // The accelerometer is added to the shadow sensor manager before the page opens so it is
        // there when the page sets up.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        TestHost.putBundle("pagerot", "page");
        ActivityController<GReactNativeActivity> controller = open(GReactNativeActivity.class,
                LINK + "rnpage?rctModule=pagerot&rctModuleName=PageRot" + params("{\"autoRotate\":\"3\"}"));
        GReactNativeActivity page = controller.get();

        // device turned on its side: 270 degrees
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, 0f}).build());
        // Runs work posted to the main looper, so the orientation change is applied before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        List<Integer> answered = new ArrayList<>();
        page.requestPermissions(new String[] {Manifest.permission.CAMERA}, 7, (code, names, results) -> answered.add(code));
        // A result delivered while the page is resumed is held back, so the callback has not run
        // yet.
        page.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(answered.isEmpty());
        // The held result reaches the callback once the page resumes again, exactly once and with
        // request code 7.
        controller.pause().resume();
        assertEquals(Arrays.asList(7), answered);
    }

    @Test
    public void portraitVariantLoadsWithCloseButtonHidden() {
        TestHost.putBundle("pageport", "page");
        // No module params are passed, so the close button keeps its hidden state.
        GReactNativeActivity page = open(GReactNativeActivityPortrait.class,
                LINK + "rnpage_p?rctModule=pageport&rctModuleName=PagePort").get();

        assertTrue(page instanceof GReactNativeActivityPortrait);
        assertEquals("PagePort", root(page).getJSModuleName());
        assertEquals(View.GONE, page.findViewById(R.id.rn_close_iv).getVisibility());
        assertNull(page.getActionBar());
    }

    @Test
    public void degradeOpensFallbackWebPageAndMissingBundleReportsAndFinishes() throws Exception {
        // Bundle "nothere" is never stored; with degrade=1 the page starts a view intent on the
        // decoded fallback URL and finishes without loading a module.
        Activity page = open(GReactNativeActivity.class, LINK + "rnpage?rctModule=nothere&rctModuleName=nothere"
                + "&degrade=1&fallbackurl=" + URLEncoder.encode("https://example.com/h5", "UTF-8")).get();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals("https://example.com/h5", web.getDataString());
        assertTrue(page.isFinishing());
        assertNull(root(page).getJSModuleName());

        // Without degrade the same missing bundle reports error -1001, copying "type" from the
        // params into scene_type and inGameID into ingame_id.
        page = open(GReactNativeActivity.class, LINK + "rnpage?rctModule=nothere&rctModuleName=nothere&inGameID=5"
                + params("{\"type\":\"2\"}")).get();
        assertEquals("-1001", unityError());
        assertEquals("2", unity.get(unity.size() - 1).getParams().get("scene_type"));
        assertEquals("5", unity.get(unity.size() - 1).getParams().get("ingame_id"));
        assertTrue(page.isFinishing());
    }

    // LayoutInitializer's load types: 2 = downloaded bundle on its own instance (above); an empty download fails;
    // 3 (bundle mode other than 1/2) runs on the shared common instance, and without one degrades to the web page
    @Test
    public void emptyDownloadFailsAndSharedInstanceModeWithoutCommonBundleDegrades() throws Exception {
        // A bundle stored with empty content reports -1002 instead of the missing-bundle code.
        TestHost.putBundle("pageempty", "");
        Activity page = open(GReactNativeActivity.class, LINK + "rnpage?rctModule=pageempty&rctModuleName=pageempty").get();
        assertEquals("-1002", unityError());
        assertTrue(page.isFinishing());

        // Mode 3 needs the shared common instance; none is set up here, so the page opens the
        // fallback URL even though pageshared's bundle exists.
        RnConfig.bundleMode = 3;
        TestHost.putBundle("pageshared", "page");
        page = open(GReactNativeActivity.class, LINK + "rnpage?rctModule=pageshared&rctModuleName=pageshared"
                + "&fallbackurl=" + URLEncoder.encode("https://example.com/shared", "UTF-8")).get();
        assertEquals("https://example.com/shared", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(page.isFinishing());
    }
}
