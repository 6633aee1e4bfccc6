/*
 * Loads a React Native module into a ReactRootView for an activity or an in-app window and tears
 * it down again. loadPage picks a load type from where the bundle lives and from RnConfig. It then
 * reuses a preloaded or cached ReactInstanceManager or creates one, and starts the app on the root
 * view. Each path attaches an ExceptionListener so that native module errors end in onLoadFailed,
 * which closes the page outside debug mode and reports the error with the launch arguments.
 * destroy detaches and frees the instance and, depending on loadType and update flags, preloads a
 * replacement instance for the next page. Setters for URL, start time, scene type, fallback URL
 * and root view must be called before loadPage to take effect.
 */
package optional.rn;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.react.framework.view.CustomReactRootView;
import com.facebook.react.BaseReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

public class LayoutInitializer {
    private static final String TAG = "BRNLayoutInit";

    public static final int CODE_RESERVED = -2;
    // 降级H5
    public static final int CODE_DEGRADE_H5 = -1;
    // 错误页
    public static final int CODE_ERROR_PAGE = -3;

    /**
     * Whichever load path succeeds stores the instance here; destroy tears it down and sets it to
     * null.
     */
    ReactInstanceManager reactInstanceManager = null;
    private ReactRootView rootView;

    /**
     * When set, a failed script load or instance creation opens this URL in a web view and
     * finishes the activity instead of showing the error path.
     */
    private String fallbackUrl;

    /**
     * The handler of the instance currently in use; release clears it. It stays null when a
     * creation path returned no handler or already held an error.
     */
    private ModuleExceptionHandler exceptionHandler;

    // -1: not loaded, 0/1: asset bundle, 2/3: downloaded bundle; 1 and 3 run on the shared common instance
    private int loadType = -1;
    private String moduleName;
    private String pageUrl;
    private String sceneType;
    private String moduleVersion = "0.0";
    /**
     * Below zero means unset, in which case loadPage uses the current time. It is the base for the
     * start-loading and time-to-interact durations.
     */
    private long pageStartTime = -1;
    /**
     * Base for the duration reported when the React app is started.
     */
    private long loadStartTime = -1;

    /**
     * Passed to every loader call so that the preloaded or cached instance matches the
     * orientation. An undefined configuration orientation leaves the default true.
     */
    private boolean isLandscape = true;
    /**
     * True only when no downloaded bundle exists but a packaged asset does, so a downloaded bundle
     * always takes precedence.
     */
    private boolean isLocalBundle = false;

    /**
     * Attached to every error that onLoadFailed reports.
     */
    private Bundle launchArgs = null;
    /**
     * When true, load failures close window rather than finishing the activity.
     */
    private boolean isNativeWindow = false;
    private RNWindowCreator window;

    public LayoutInitializer() {
        pageUrl = "";
        sceneType = "0";
    }

    public LayoutInitializer(boolean nativeWindow, RNWindowCreator window) {
        this.isNativeWindow = nativeWindow;
        this.window = window;
        pageUrl = "";
        sceneType = "0";
    }

    public void setPageUrl(String pageUrl) {
        // Null becomes "" so the status reports never receive null.
        if (pageUrl != null) {
            this.pageUrl = pageUrl;
        } else {
            this.pageUrl = "";
        }
    }

    public void setPageStartTime(long startTime) {
        // Must be called before loadPage; otherwise loadPage uses the time of the load itself.
        this.pageStartTime = startTime;
    }

    public void setSceneType(String sceneType) {
        if (sceneType != null) {
            this.sceneType = sceneType;
        } else {
            this.sceneType = "0";
        }
    }

    /**
     * When RN is disabled in config, loads straight through loadBundleWithRoot without setting
     * moduleName or loadType, so destroy preloads nothing afterwards. Otherwise it picks the load
     * type, reports the start of loading, and then either reuses a prepared instance or creates
     * one.
     */
    public void loadPage(final String moduleName,
                         final Activity activity,
                         final Bundle bundle,
                         final String rootName) {
        this.launchArgs = bundle;
        if (!RnBundleUtils.isSupportedDevice()) {
            onLoadFailed(activity, new NotSupportedError());
            return;
        }

        if (!RnConfig.rnEnabled) {
            // fallback normal mode
            loadStartTime = System.currentTimeMillis();
            loadBundleWithRoot(activity, moduleName, bundle, rootName);
            return;
        } else if (activity instanceof GReactNativeActivityPortrait) {
            this.isLandscape = false;
        } else {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.isLandscape = true;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.isLandscape = false;
            }
        }

        this.moduleName = moduleName;
        boolean downloaded = ReactNativeLoader.hasBundleFile(moduleName);
        if (!downloaded) {
            if (ReactNativeLoader.hasAssetBundle(activity, moduleName)) {
                isLocalBundle = true;
            }
        }
        // Example: a downloaded, non-empty bundle in MODE_SINGLE gives loadType 2; an asset bundle
        // in debug mode gives 1. A missing or empty download fails here before any instance is
        // touched.
        if (isLocalBundle) {
            if (RnConfig.debugMode) {
                loadType = 1;
            } else {
                loadType = 0;
            }
        } else {
            if (!downloaded) {
                GeckoStatusReporter.reportLocalExist(sceneType, moduleVersion, moduleName, pageUrl, 0);
                onLoadFailed(activity, new BundleNotFoundError());
                return;
            } else if (!ReactNativeLoader.hasNonEmptyBundleFile(moduleName)) {
                GeckoStatusReporter.reportLocalExist(sceneType, moduleVersion, moduleName, pageUrl, 0);
                onLoadFailed(activity, new BundleEmptyError());
                return;
            } else {
                if (RnConfig.bundleMode == RnConfigManager.MODE_SINGLE || RnConfig.bundleMode == RnConfigManager.MODE_MULTI) {
                    loadType = 2;
                } else {
                    loadType = 3;
                }
            }
        }

        moduleVersion = RnBundleUtils.getBundleVersion(activity, this.moduleName);
        loadStartTime = System.currentTimeMillis();
        if (pageStartTime < 0) {
            pageStartTime = System.currentTimeMillis();
        }
        // The reported duration is the time elapsed since the page start time, which is 0 when no
        // start time was set.
        GeckoStatusReporter.reportStartLoading(sceneType, moduleVersion, moduleName, pageUrl, System.currentTimeMillis() - pageStartTime);

        if (loadType == 0 || loadType == 2) {
            // A module-specific instance prepared ahead of time for this module and orientation;
            // when there is none, a fresh one is created for the activity.
            ReactNativeLoader.LoadResult preloaded = BundleLoader.getInstance().takeBundleInstance(moduleName, isLandscape);
            if (preloaded == null) {
                loadBundleWithRoot(activity, moduleName, bundle, rootName);
            } else {
                Log.e("kris" , "here get preload package" + moduleName);
                reactInstanceManager = preloaded.manager;
                exceptionHandler = preloaded.errorHandler;
                // An error raised before this page attached its listener was stored as pending, so
                // it is handled here instead of being lost.
                if (exceptionHandler.hasPendingError) {
                    onLoadFailed(activity, exceptionHandler.pendingException);
                    return;
                }
                // The listener replaces any earlier one, so later native errors fail this page.
                exceptionHandler.setExceptionListener(new ExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        onLoadFailed(activity, e);
                    }
                });
                startReactApp(reactInstanceManager, activity, moduleName, bundle, rootName);
            }
        } else if (loadType == 1 || loadType == 3) {
            int mode = ReactNativeLoader.MODE_FILE;
            if (isLocalBundle) {
                mode = ReactNativeLoader.MODE_ASSET;
            }
            final ReactNativeLoader.LoadResult cacheResult = ReactNativeLoader.takeCachedBundle(activity.getApplication(), mode, isLandscape);
            // The shared cached instance is reused only when it has a manager and a handler, no
            // pending error, and has started creating its context. The module script is then
            // loaded into it on the UI thread.
            if (cacheResult != null &&
                cacheResult.manager != null &&
                cacheResult.errorHandler != null &&
                !cacheResult.errorHandler.hasPendingError &&
                cacheResult.manager.hasStartedCreatingInitialContext()) {
                reactInstanceManager = cacheResult.manager;
                exceptionHandler = cacheResult.errorHandler;
                exceptionHandler.putModuleInfo(moduleVersion, moduleName);
                exceptionHandler.setExceptionListener(new ExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        onLoadFailed(activity, e);
                    }
                });
                loadScriptOnUi(reactInstanceManager, moduleName, activity, bundle, rootName);
                return;
            }
            // Creates a new shared instance; onLoaded loads the module script into it, while
            // onFailed falls back to the H5 page or the error path.
            final ReactNativeLoader.LoadResult result = ReactNativeLoader.createBundle(activity.getApplication(), mode, new LoadCallback() {
                @Override
                public void onLoaded(ReactInstanceManager manager) {
                    reactInstanceManager = manager;
                    loadScriptOnUi(manager, moduleName, activity, bundle, rootName);
                }

                @Override
                public void onFailed() {
                    fallbackToH5(activity);
                }
            }, isLandscape);

            // A null result or handler leaves exceptionHandler unset; a pending error fails the
            // page without storing the handler.
            if (result != null && result.errorHandler != null) {
                result.errorHandler.putModuleInfo(moduleVersion, moduleName);
                if (result.errorHandler.hasPendingError) {
                    onLoadFailed(activity, result.errorHandler.pendingException);
                } else {
                    result.errorHandler.setExceptionListener(new ExceptionListener() {
                        @Override
                        public void onException(Exception e) {
                            onLoadFailed(activity, e);
                        }
                    });
                    exceptionHandler = result.errorHandler;
                }
            }
        }
    }

    /**
     * Detaches the listener and module info from the handler and removes the context's native
     * exception handler, so errors raised during teardown do not reach this page.
     */
    public void release() {
        if (exceptionHandler != null) {
            exceptionHandler.clear();
        }
        if (reactInstanceManager != null &&
            reactInstanceManager.getCurrentReactContext() != null) {
            reactInstanceManager.getCurrentReactContext().setNativeModuleCallExceptionHandler(null);
        }
    }


    /**
     * reloadBundle runs on the UI thread. On success the load status is reported and the app
     * starts; on failure the page falls back as onFailed does.
     */
    private void loadScriptOnUi(final ReactInstanceManager manager,
                                final String moduleName,
                                final Activity activity,
                                final Bundle bundle,
                                final String rootName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean result = ReactNativeLoader.reloadBundle(manager, moduleName, activity);
                if (result) {
                    LoadMonitor.reportLoadStatus();
                    startReactApp(manager, activity, moduleName, bundle, rootName);
                } else {
                    Logger.error(TAG, "loadScript error");
                    fallbackToH5(activity);
                }
            }
        });
    }

    private void fallbackToH5(Activity activity) {
        if (!TextUtils.isEmpty(fallbackUrl)) {
            // The activity is finished after the web view is opened, so the failed React page does
            // not stay behind it.
            LoadMonitor.reportLoadError(CODE_DEGRADE_H5, "degrade h5");
            // starts h5 page
            BridgeHost.getInstance().openWebView(activity, fallbackUrl, "", false);
            activity.finish();
        } else {
            LoadMonitor.reportLoadError(CODE_ERROR_PAGE, "error page");
            // Without a fallback URL, the failure is treated like an empty bundle and goes through
            // onLoadFailed.
            onLoadFailed(activity, new BundleEmptyError());
        }
    }

    /**
     * A null activity drops the failure without reporting it. Otherwise, on the UI thread and
     * outside debug mode, a native window is closed or a BaseReactActivity is finished; any other
     * activity stays open. The error is reported in every case.
     */
    private void onLoadFailed(final Activity activity, final Exception exception) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!BridgeHost.getInstance().isDebug()) {
                    if (isNativeWindow) {
                        if (null != window) {
                            window.close(true);
                        }
                    } else if (activity instanceof BaseReactActivity){
                        activity.finish();
                    }
                }
                BridgeHost.getInstance().reportErrorWithBundle(exception, launchArgs);
            }
        });
    }

    /**
     * Creates an instance for this activity with appName passed for both names. A pending error
     * fails the page and reports a load failure with code 2001; otherwise the listener is attached
     * and the app starts. The handler is stored in both cases.
     */
    protected void loadBundleWithRoot(final Activity activity,
                                      final String appName,
                                      final Bundle bundle,
                                      final String rootName) {

        ReactNativeLoader.LoadResult result = ReactNativeLoader.createForActivity(activity, appName, appName, isLandscape);
        if (result != null) {
            reactInstanceManager = result.manager;
            ModuleExceptionHandler errorHandler = result.errorHandler;
            if (errorHandler != null && errorHandler.hasPendingError) {
                onLoadFailed(activity, errorHandler.pendingException);
                GeckoStatusReporter.reportLoadFailed(sceneType, moduleVersion, moduleName, pageUrl, 2001, "load bundle failed");
            } else {
                errorHandler.setExceptionListener(new ExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        onLoadFailed(activity, e);
                    }
                });
                startReactApp(reactInstanceManager, activity, appName, bundle, rootName);

            }
            exceptionHandler = errorHandler;
        }
    }

    protected void startReactApp(ReactInstanceManager manager, final Activity activity,
                                 final String moduleName, Bundle bundle, String rootName) {
        // Reports the duration since loadStartTime, using the moduleName field rather than the
        // parameter.
        GeckoStatusReporter.reportLoadedFinish(sceneType, moduleVersion, this.moduleName, pageUrl, System.currentTimeMillis() - loadStartTime);
        // A view supplied through setRootView is kept; a plain ReactRootView is created only when
        // none was set.
        if (rootView == null) {
            rootView = new ReactRootView(activity);
        }

        if (rootView instanceof CustomReactRootView) {
            ((CustomReactRootView)rootView).setFirstDisplayCallback(new CustomReactRootView.FirstDisplayCallback() {

                @Override
                public void onFirstDisplay() {
                    GeckoStatusReporter.reportTimeToInteract(sceneType, moduleVersion, LayoutInitializer.this.moduleName, pageUrl, System.currentTimeMillis() - pageStartTime);
                }
            });
        } else {
            // The listener removes itself on the first pre-draw, so time to interact is reported
            // once.
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    GeckoStatusReporter.reportTimeToInteract(sceneType, moduleVersion, LayoutInitializer.this.moduleName, pageUrl, System.currentTimeMillis() - pageStartTime);
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }

        // rootName is the registered component that is started, and bundle becomes its initial
        // properties.
        rootView.startReactApplication(manager, rootName, bundle);
    }

    public ReactRootView getRootView() {
        return rootView;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public void setRootView(ReactRootView rootView) {
        // Only takes effect when set before the app starts; startReactApp creates its own view
        // when this is still null.
        this.rootView = rootView;
    }

    /**
     * Order matters: the view leaves its parent, handlers are cleared by release, the instance is
     * torn down and destroyed, and then the root view is unmounted and emptied. Afterwards a
     * replacement may be preloaded: a shared asset or file instance for types 1 and 3 when
     * updateFlag is set, or a module instance for types 0 and 2 when pendingUpdate is set.
     */
    public void destroy(Activity activity) {
        if (!RnBundleUtils.isSupportedDevice()) {
            return;
        }
        Log.e("kris destroy" , "" + moduleName);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        release();
        if (reactInstanceManager != null) {
            Log.e("kris" , "destroy1");
            reactInstanceManager.tearDownReactContext(reactInstanceManager.getCurrentReactContext());
            reactInstanceManager.detachRootView(rootView);
            reactInstanceManager.onHostDestroy(activity);
            reactInstanceManager.destroy();
            reactInstanceManager.releaseResource();
            reactInstanceManager = null;
        }

        if (rootView != null) {
            Log.e("kris" , "destroy2");
            rootView.unmountReactApplication();
            rootView.removeAllViews();
            rootView.setId(View.NO_ID);
            rootView = null;
        }

        // Example: a page loaded with loadType 3 while updateFlag is true preloads a new shared
        // file instance for the next page in the same orientation.
        if (loadType == 1  && RnConfig.updateFlag) {
            Log.e("kris1" , "prelod common asset");
            ReactNativeLoader.preloadBundle(activity.getApplication(), ReactNativeLoader.MODE_ASSET, isLandscape);
        } else if (loadType == 3 && RnConfig.updateFlag) {
            Log.e("kris1" , "prelod common file");
            ReactNativeLoader.preloadBundle(activity.getApplication(), ReactNativeLoader.MODE_FILE, isLandscape);
        } else if ((loadType == 0 || loadType == 2) && RnConfig.pendingUpdate) {
            Log.e("kris1" , "prelod bussines file mLand:" + isLandscape);
            BundleLoader.getInstance().loadBundle(this.moduleName, activity.getApplication(), isLandscape);
        }
    }

}
