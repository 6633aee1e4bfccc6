/*
 * Forwards Android activity lifecycle callbacks to a React instance manager, but only for the one
 * activity handed to attach. RNWindowCreator builds it, calls attach, and registers it with the
 * Application. On close, RNWindowCreator calls attach with nulls before unregistering it, so late
 * callbacks match nothing. Resume drives onHostResume and pause drives onHostPause. Destroy closes
 * the owning window and then calls onHostDestroy, and the remaining callbacks only log.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;

/**
 * 生命周期管理
 */
public class RNLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "LifecycleManager";
    private ReactInstanceManager reactInstanceManager;
    private RNWindowCreator windowCreator;
    private Activity activity;

    /**
     * All three fields are replaced together; passing nulls detaches, after which no activity
     * compares equal and the null checks skip every manager call.
     */
    public void attach(ReactInstanceManager reactInstanceManager, RNWindowCreator windowCreator, Activity activity) {
        this.reactInstanceManager = reactInstanceManager;
        this.windowCreator = windowCreator;
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (this.activity == activity)
            Log.d(TAG, "onActivityCreated.");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity == activity)
            Log.d(TAG, "onActivityStarted.");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (this.activity == activity) {
            Log.d(TAG, "onActivityResumed.");
            if (reactInstanceManager != null) {
                reactInstanceManager.onHostResume(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Unlike the other callbacks, this one matches against the activity the running React
        // context reports, not the attached field, so it acts only once a context exists.
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null
                && reactInstanceManager.getCurrentReactContext().getCurrentActivity() == activity) {
            Log.d(TAG, "onActivityPaused.");
            reactInstanceManager.onHostPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.activity == activity) {
            Log.d(TAG, "onActivityStopped.");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        if (activity == null) return;
        // Posted to the UI thread so view removal and host destroy run there; the activity check
        // is redone inside because attach may clear the field before the task runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RNLifecycleManager.this.activity == activity) {
                    Log.d(TAG, "onActivityDestroyed.");
                    if (windowCreator != null) {
                        windowCreator.close(true);
                    }
                    if (reactInstanceManager != null) {
                        reactInstanceManager.onHostDestroy(activity);
                    }

                }
            }
        });
    }
}
