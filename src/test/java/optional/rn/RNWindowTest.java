/*
 * Checks the windows that RNWindowCreator and RNWindowManager place over a plain activity. Each
 * window is added as the last child of the content view, runs the demo bundle written in setUp,
 * and is removed on close or when the activity is destroyed. lastView finds the newest window, and
 * started asserts that its root runs the demo module from that bundle path. The movable and fixed
 * cases also check layout params, dragging, and what happens when a window is shown again while
 * one is open.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNWindowTest {
    /**
     * Path of the bundle file written in setUp; started compares each instance's source URL to it.
     */
    private String bundle;
    /**
     * Kept so the test can drive the activity through pause, resume, stop and destroy after setup.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        TestHost.start();
        RnConfig.bundleMode = 1;
        bundle = TestHost.putBundle("demo", "demo();").getPath();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private ViewGroup lastView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the newest window as the last child of android.R.id.content, which is right only
        // while nothing else is added after the window.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private ReactContext started(ReactRootView root) {
        assertEquals("demo", root.getJSModuleName());
        ReactContext context = root.getReactInstanceManager().getCurrentReactContext();
        // A source URL equal to the written file shows the instance loaded the bundle from setUp.
        assertEquals(bundle, context.getCatalystInstance().getSourceURL());
        return context;
    }

    @Test
    public void windowIsAddedStartedFollowsTheActivityAndGoesWithIt() {
        // The window is read back only after restoreWindow, the call the test relies on to put the
        // root view on screen.
        RNWindowCreator window = RNWindowManager.createWindow(activity, "snssdk1234://rnpage?show=window", new Bundle(),
                "demo", "demo");
        window.restoreWindow();
        ReactRootView root = (ReactRootView) lastView();
        ReactContext context = started(root);
        // The root's app properties must carry the creator's own token under window_token.
        assertEquals(window.getToken(), root.getAppProperties().getString("window_token"));
        // The context's current activity must be the host, which is what ties the host events
        // below to this activity.
        assertSame(activity, context.getCurrentActivity());

        List<String> states = new ArrayList<>();
        context.addLifecycleEventListener(new LifecycleEventListener() {
            public void onHostResume() { states.add("resume"); }
            public void onHostPause() { states.add("pause"); }
            public void onHostDestroy() { states.add("destroy"); }
        });
        // Activity events must map to host events: pause to pause, resume to resume, stop to
        // nothing and destroy to destroy. The first pause is possible because setup left the
        // activity resumed.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(List.of("pause", "resume", "pause", "destroy"), states);
        assertNull(root.getParent());
    }

    @Test
    public void movableWindowFollowsTheFingerAndFixedWindowSitsAtItsPlace() {
        RNWindowCreator movable = new RNWindowCreator(activity);
        movable.showMovableWindow("demo", new ViewGroup.LayoutParams(300, 200));
        ViewGroup box = lastView();
        started(box.findViewById(R.id.react_root_view));
        assertEquals(300, box.getLayoutParams().width);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. A drag from
        // (10,10) to (60,90) must move the box by the finger's travel: left 60-10=50 and top
        // 90-10=80.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 90, 0));
        FrameLayout.LayoutParams moved = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertEquals(50, moved.leftMargin);
        assertEquals(80, moved.topMargin);
        movable.close(true);
        assertNull(box.getParent());

        RNWindowCreator fixed = new RNWindowCreator(activity);
        fixed.showFixedWindow("demo", new ViewGroup.LayoutParams(300, 200));
        box = lastView();
        started(box.findViewById(R.id.react_root_view));
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) box.getLayoutParams();
        // The fixed window must keep the requested 300x200 size and sit at left margin 100 and top
        // margin 300. The test pins these numbers, so any change in placement needs them updated.
        assertEquals(List.of(300, 200, 100, 300), List.of(place.width, place.height, place.leftMargin, place.topMargin));

        // shown again while open: the window is replaced, then by a plain window
        fixed.showFixedWindow("demo", new ViewGroup.LayoutParams(400, 200));
        // Showing again while open detaches the earlier box and adds a new one with the new 400
        // width.
        assertNull(box.getParent());
        box = lastView();
        started(box.findViewById(R.id.react_root_view));
        assertEquals(400, box.getLayoutParams().width);
        // showWindow on the same creator must also detach the fixed box. The plain window appears
        // only after restoreWindow, as a bare ReactRootView rather than inside a box.
        fixed.showWindow("snssdk1234://rnpage?show=window", "demo", new Bundle());
        assertNull(box.getParent());
        fixed.restoreWindow();
        ReactRootView root = (ReactRootView) lastView();
        started(root);
        fixed.close(true);
        assertNull(root.getParent());
    }
}
