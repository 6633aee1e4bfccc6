// Stand-in for React Native's ReactInstanceManager: builds the context of one bundle and follows the host's lifecycle.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.BridgeUtil;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final List<ReactInstanceEventListener> mReactInstanceEventListeners = new CopyOnWriteArrayList<>();
    private final List<ReactPackage> mPackages;
    private final Application mApplication;
    private final String mJSBundleFile;
    private final String mBundleAssetName;
    private final NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private volatile ReactContext mCurrentReactContext;
    private volatile boolean mHasStartedCreatingInitialContext = false;

    /**
     * Reload requests are ignored here, unlike React Native, whose dev support manager reloads the
     * JavaScript bundle.
     */
    private final DevSupportManager mDevSupportManager = new DevSupportManager() {
        @Override
        public void handleReloadJS() {
        }
    };

    ReactInstanceManager(Application application, String jsBundleFile, String bundleAssetName,
                         List<ReactPackage> packages, Activity currentActivity,
                         NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler,
                         LifecycleState initialLifecycleState) {
        mApplication = application;
        mJSBundleFile = jsBundleFile;
        mBundleAssetName = bundleAssetName;
        mPackages = new ArrayList<>(packages);
        mCurrentActivity = currentActivity;
        mNativeModuleCallExceptionHandler = nativeModuleCallExceptionHandler;
        mLifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.add(listener);
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    /**
     * Only logs, unlike React Native, which opens the developer menu through its
     * DevSupportManager.
     */
    public void showDevOptionsDialog() {
        Log.i(TAG, "no developer menu in the stand-in");
    }

    /**
     * A second call returns quietly here, unlike React Native, which fails an assertion. The
     * context is also built on the calling thread here, not on a background one.
     */
    public void createReactContextInBackground() {
        if (mHasStartedCreatingInitialContext) {
            return;
        }
        mHasStartedCreatingInitialContext = true;
        final ReactApplicationContext context = new ReactApplicationContext(mApplication);
        context.setNativeModuleCallExceptionHandler(mNativeModuleCallExceptionHandler);
        Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                nativeModules.put(module.getName(), module);
            }
        }
        CatalystInstance catalystInstance = new CatalystInstance(context, nativeModules);
        context.initializeWithInstance(catalystInstance);
        if (!loadBundle(catalystInstance)) {
            return;
        }
        mCurrentReactContext = context;
        if (mLifecycleState == LifecycleState.RESUMED && mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ReactInstanceEventListener listener : mReactInstanceEventListeners) {
                    listener.onReactContextInitialized(context);
                }
            }
        });
    }

    private boolean loadBundle(CatalystInstance catalystInstance) {
        if (mJSBundleFile != null) {
            BridgeUtil.loadScriptFromFile(mJSBundleFile, catalystInstance, mJSBundleFile, true);
            return mJSBundleFile.equals(catalystInstance.getSourceURL());
        }
        if (mBundleAssetName != null) {
            BridgeUtil.loadScriptFromAsset(mApplication, catalystInstance, mBundleAssetName, true);
            return mBundleAssetName.equals(catalystInstance.getSourceURL());
        }
        return false;
    }

    /**
     * Does nothing here, unlike React Native, which detaches the view from the instance and
     * unmounts its app.
     */
    public void detachRootView(ReactRootView rootView) {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null && mLifecycleState != LifecycleState.RESUMED) {
            mCurrentReactContext.onHostResume(activity);
        }
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        if (mCurrentReactContext != null && mLifecycleState == LifecycleState.RESUMED) {
            mCurrentReactContext.onHostPause();
        }
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        mDefaultBackButtonImpl = null;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    public void onHostDestroy() {
        if (mCurrentReactContext != null && mLifecycleState != LifecycleState.BEFORE_CREATE) {
            if (mLifecycleState == LifecycleState.RESUMED) {
                mCurrentReactContext.onHostPause();
            }
            mCurrentReactContext.onHostDestroy();
        }
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
    }

    /**
     * Always goes to the default handler here, unlike React Native, which sends the press to
     * JavaScript while a context exists.
     */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(intent);
        }
    }

    public void tearDownReactContext(ReactContext reactContext) {
        if (reactContext == null) {
            return;
        }
        if (reactContext == mCurrentReactContext && mLifecycleState == LifecycleState.RESUMED) {
            reactContext.onHostPause();
            mLifecycleState = LifecycleState.BEFORE_RESUME;
        }
        reactContext.destroy();
    }

    public void destroy() {
        onHostDestroy();
        tearDownReactContext(mCurrentReactContext);
        mCurrentReactContext = null;
        mHasStartedCreatingInitialContext = false;
    }

    public void releaseResource() {
        mPackages.clear();
        mReactInstanceEventListeners.clear();
        mDefaultBackButtonImpl = null;
    }
}
