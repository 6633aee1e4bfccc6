/*
 * Hosts one React Native page in an activity's window, as a draggable overlay, as a fixed-position
 * overlay, or as a full-window root view, and tears it down again. Each show method inflates or
 * builds a root view, hands it to LayoutInitializer to load the bundle, and creates an
 * RNLifecycleManager bound to this window. The overlay variants and restoreWindow also register
 * that manager with the Application and resume the host. The state field marks an open window;
 * close nulls the activity and loader, so RNWindowManager makes a fresh instance per window.
 */
package optional.rn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.react.framework.view.CustomReactRootView;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RNWindowCreator {

    public static final String TAG = "BRNWindowCreator";

    private Activity activity;
    private CustomReactRootView rootView;
    private ViewGroup container;
    private LayoutInitializer hostHelper;
    private String token;

    /**
     * Distance from the touch point to the overlay's left and top margins, captured on ACTION_DOWN
     * so each move keeps the finger at the same spot inside the view.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * 0 while nothing is shown, 1 while a window is shown; the show methods read it to decide
     * between refusing, replacing or opening.
     */
    private Integer state = 0;

    private RNLifecycleManager lifecycleManager;

    /**
     * The loader is made once here with this creator as its owner; close sets it to null and
     * nothing shown recreates it.
     */
    public RNWindowCreator(Activity activity) {
        this.activity = activity;
        hostHelper = new LayoutInitializer(true, this);
    }

    /**
     * 创建生命周期管理器并绑定到窗口
     */
    public static RNLifecycleManager createLifecycleManager(Activity activity, ReactInstanceManager manager, RNWindowCreator windowCreator) {
        // Binding happens before registration so the manager already knows its activity when the
        // first callback arrives.
        RNLifecycleManager lifecycle = new RNLifecycleManager();
        lifecycle.attach(manager, windowCreator, activity);
        return lifecycle;
    }

    /**
     * 悬浮窗
     */
    public void showMovableWindow(String bundle, ViewGroup.LayoutParams params) {

        // A second movable window is refused outright, while the fixed and full variants below
        // replace the open one instead.
        if (state == 1) {
            Log.d(TAG, "已有一个弹窗了");
            return;
        }
        // Inflated with no parent, so it has no layout params until addContentView attaches it;
        // only then can the caller's width and height be copied onto them.
        container = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.layout_rn_window_move, null);
        activity.getWindow().addContentView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        android.view.ViewGroup.LayoutParams cLayoutParams = container.getLayoutParams();
        cLayoutParams.height = params.height;
        cLayoutParams.width = params.width;
        container.setLayoutParams(cLayoutParams);
        makeDraggable(container);
        // The layout must hold a CustomReactRootView with id react_root_view, which the loader
        // renders the bundle into.
        rootView = container.findViewById(R.id.react_root_view);
        hostHelper.setRootView(rootView);
        hostHelper.loadPage(bundle, activity, null, bundle);
        // Created after loadPage so it captures whatever instance manager the loader holds once
        // the page load has started.
        lifecycleManager = createLifecycleManager(activity, hostHelper.getReactInstanceManager(), this);
        state = 1;
        this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleManager);
        // Resumed directly because the callbacks registered just above only react to later
        // lifecycle changes, not the current state.
        if (hostHelper.getReactInstanceManager() != null)
            hostHelper.getReactInstanceManager().onHostResume(activity);
    }

    /**
     * 固定窗口，左上角
     */
    public void showFixedWindow(String bundle, ViewGroup.LayoutParams params) {
        if (state == 1) {
            Log.d(TAG, "已有一个弹窗了");
            // With a window open but no container, the call returns without showing anything.
            if (container == null) return;
            ((ViewGroup) container.getParent()).removeView(rootView);
            // release nulls the activity, so it is saved and put back to keep showing the new
            // window in the same activity.
            Activity host = activity;
            release();
            activity = host;
            rootView = null;
        }
        container = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.layout_rn_window_fix, null);
        activity.getWindow().addContentView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams cLayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        cLayoutParams.width = params.width;
        cLayoutParams.height = params.height;
        // Fixed offset of 100 px from the left and 300 px from the top of the content frame, since
        // margins are raw pixels.
        cLayoutParams.leftMargin = 100;
        cLayoutParams.topMargin = 300;
        container.setLayoutParams(cLayoutParams);
        rootView = container.findViewById(R.id.react_root_view);
        hostHelper.setRootView(rootView);
        hostHelper.loadPage(bundle, activity, null, bundle);
        lifecycleManager = createLifecycleManager(activity, hostHelper.getReactInstanceManager(), this);
        state = 1;
        this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleManager);
        if (hostHelper.getReactInstanceManager() != null)
            hostHelper.getReactInstanceManager().onHostResume(activity);
    }

    /**
     * 打开窗口
     */
    public void showWindow(String url, String bundle, Bundle rnData) {
        if (state == 1) {
            Log.d(TAG, "已有一个弹窗了");
            if (container == null) return;
            ((ViewGroup) container.getParent()).removeView(rootView);
            Activity host = activity;
            release();
            activity = host;
            rootView = null;
        }
        // rootView is null on a fresh creator or after the replace step above, so the page is
        // built and loaded only then.
        if (rootView == null) {
            // Built in code with the application context; this method neither adds it to the
            // window, sets state nor registers callbacks, and restoreWindow is what does all
            // three.
            rootView = new CustomReactRootView(activity.getApplicationContext());
            hostHelper.setRootView(rootView);

            hostHelper.setPageUrl(url);
            // rnData must be non-null; a missing rnPageStartTime reads as 0 and a missing
            // rnSceneType as "0".
            hostHelper.setPageStartTime(rnData.getLong("rnPageStartTime"));
            hostHelper.setSceneType(rnData.getString("rnSceneType", "0"));
            hostHelper.loadPage(bundle, activity, rnData, bundle);
            lifecycleManager = createLifecycleManager(activity, hostHelper.getReactInstanceManager(), this);
        }
    }

    /**
     * 恢复窗口
     */
    public void restoreWindow() {
        // Removes the root view from any current parent first, because a view that already has a
        // parent cannot be added again.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewParent parent = rootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(rootView);
                }
            }
            activity.getWindow().addContentView(rootView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Marking the window open and registering the lifecycle manager here is what lets
            // close later tear this window down and unregister it.
            this.state = 1;
            this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleManager);
            if (hostHelper.getReactInstanceManager() != null)
                hostHelper.getReactInstanceManager().onHostResume(activity);
        }
    }

    /**
     * 移动
     */
    @SuppressLint("ClickableViewAccessibility")
    private void makeDraggable(final View view) {


        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Masking drops the pointer index, so only ACTION_DOWN and ACTION_MOVE match;
                // secondary-pointer events fall to the default case.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // Example: left margin 100 with a touch at raw x 160 stores offset 60; a
                        // later move to raw x 200 sets the margin to 140.
                        dragOffsetX = rawX - lParams.leftMargin;
                        dragOffsetY = rawY - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //当移动时更新坐标
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();

                        int left = rawX - dragOffsetX;
                        int top = rawY - dragOffsetY;
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        v.setLayoutParams(layoutParams);

                        break;

                    default:
                        break;
                }

                // Returning true consumes every event, which is what keeps the move stream coming
                // to this listener after ACTION_DOWN.
                return true;
            }
        });
    }

    /**
     * 关闭弹窗
     */
    public void close(boolean createByUser) {
        // Already closed, so a repeated call does nothing.
        if (state == 0) {

            return;
        }
        if (hostHelper != null) {
            // The loader is destroyed while the activity is still set, since the activity is
            // cleared at the end of this method.
            hostHelper.destroy(activity);
        }
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            rootView = null;
        }
        if (container != null) {
            ViewGroup containerParent = (ViewGroup) container.getParent();
            if (containerParent != null) {
                containerParent.removeView(container);
            }
        }
        state = 0;
        hostHelper = null;
        // 关闭弹窗时取消lifecycle的管理
        lifecycleManager.attach(null, null, null);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleManager);
        lifecycleManager = null;
        activity = null;
    }

    /**
     * Same teardown as close but it skips the state check and keeps hostHelper and rootView; the
     * fixed and full show methods call it to replace an open window and then reuse the loader.
     */
    public void release() {
        if (hostHelper != null) {
            hostHelper.destroy(activity);
        }
        if (container != null) {
            ViewGroup containerParent = (ViewGroup) container.getParent();
            containerParent.removeView(container);
        }
        state = 0;
        lifecycleManager.attach(null, null, null);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleManager);
        lifecycleManager = null;
        activity = null;
    }

    /**
     * 设置token
     */
    public void setToken(String token) {
        this.token = token;
    }


    /**
     * 发送事件
     */
    public void sendEvent(String event, String params) {
        // Events are dropped silently until the loader, the root view and a running React context
        // all exist.
        if (hostHelper == null || rootView == null) return;
        ReactInstanceManager reactInstanceManager = hostHelper.getReactInstanceManager();
        if (reactInstanceManager == null) return;
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext == null) return;


        // Delivered through the JS device event emitter, so JavaScript listeners subscribe by
        // event name and receive params as a single string.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        emitter.emit(event, params);
    }

    public String getToken() {
        return token;
    }

}
