/*
 * Checks that both routes to a React page start GReactNativeActivity with the bundle's values as
 * intent extras: the service's openPage, called from game code, and RNUtilModule.changePage,
 * called from JavaScript. TestHost.start must run first so that ModuleManager can hand out the
 * IRNService.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game (openPage) or JavaScript (AndroidUtil.changePage) opens a React page by its bundle. */
@RunWith(RobolectricTestRunner.class)
public class OpenPageTest {

    @Test
    public void openPageAndChangePageStartTheReactPageWithTheExtras() {
        TestHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("rctModuleName", "demo");
        bundle.putString("tab", "shop");

        // The test expects both the module name and the extra tab key to come back as string
        // extras on the started intent.
        ModuleManager.getService(IRNService.class).openPage(activity, bundle);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GReactNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("demo", page.getStringExtra("rctModuleName"));
        assertEquals("shop", page.getStringExtra("tab"));

        ReactApplicationContext js = new ReactApplicationContext(activity);
        // onHostResume makes the activity the context's current one before changePage runs, so the
        // page is started from it and shows up in the same shadow.
        js.onHostResume(activity);
        // The JSON carries only rctModuleName, and the callback's answer is ignored.
        new RNUtilModule(js).changePage("{\"rctModuleName\":\"other\"}", args -> { });

        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GReactNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("other", page.getStringExtra("rctModuleName"));
    }
}
