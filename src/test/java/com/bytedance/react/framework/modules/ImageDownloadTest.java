/*
 * Opens a React page on a downloaded bundle and takes that page's DownloadManagerModule from its
 * React instance, as JavaScript reaches it. Image downloads it starts are checked in Robolectric's
 * shadow DownloadManager. Destroying the page removes the requests it enqueued unless they were
 * cancelled through the module first.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import optional.rn.RnConfig;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {

    /**
     * The shadow's ids are not known in advance, so ids 0 to 19 are scanned and the first request
     * whose URI matches is returned; a request with a higher id would not be found.
     */
    private static long idOf(ShadowDownloadManager downloads, String uri) {
        for (long id = 0; id < 20; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null && uri.equals(shadowOf(request).getUri().toString())) {
                return id;
            }
        }
        throw new AssertionError("not enqueued: " + uri);
    }

    @Test
    public void jsDownloadsAreEnqueuedAndClosingThePageRemovesThoseNotCancelled() {
        // There is no @Before here, so the host and RnConfig flags are set up inline before the
        // page opens.
        TestHost.start();
        RnConfig.rnEnabled = true;
        RnConfig.bundleMode = 1;
        TestHost.putBundle("gallery", "page");
        ActivityController<GReactNativeActivity> page = Robolectric.buildActivity(GReactNativeActivity.class,
                TestHost.routed("snssdk" + TestHost.APP_ID + "://rnpage?rctModule=gallery&rctModuleName=gallery")).setup();
        ReactRootView root = page.get().findViewById(R.id.rrv_root);
        DownloadManagerModule images = (DownloadManagerModule) root.getReactInstanceManager().getCurrentReactContext()
                .getCatalystInstance().getNativeModule(DownloadManagerModule.MODULE_NAME);
        ShadowDownloadManager downloads = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));

        images.downloadImage("https://example.com/a.png");
        images.downloadImage("https://example.com/b.png");
        // Two different URLs give two separate requests.
        assertEquals(2, downloads.getRequestCount());
        long a = idOf(downloads, "https://example.com/a.png");
        long b = idOf(downloads, "https://example.com/b.png");
        // The title is the fixed text the module gives every image download, not derived from the
        // URL.
        assertEquals("下载图片", shadowOf(downloads.getRequest(a)).getTitle().toString());

        // b is cancelled through the module, so the cleanup on destroy skips it.
        images.cancelDownload(b);
        page.pause().stop().destroy();
        // a was still active, so destroying the page removed it from the shadow and the lookup
        // returns null.
        assertNull(downloads.getRequest(a));
        assertNotNull(downloads.getRequest(b));
    }
}
