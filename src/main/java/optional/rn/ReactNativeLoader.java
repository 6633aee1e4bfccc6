/*
 * Builds React Native instance managers for a shared common bundle and for per-activity module
 * bundles, loading JS from APK assets or from a bundle directory on storage. createBundleInstance
 * assembles a builder with fixed native packages plus any host package, attaches a
 * ModuleExceptionHandler tagged with module metadata and starts context creation in the
 * background. It can also park the result in one static slot per mode, which takeCachedBundle
 * later hands out once and clears. reloadBundle loads another module's script into a running
 * CatalystInstance and notifies JS with a device event. The has* helpers probe storage and assets
 * so callers can choose a source before building.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeUtil;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ReactNativeLoader {

    /**
     * Tag passed to Logger for the messages this class logs.
     */
    public static final String TAG = "BRN";

    /**
     * Lazily set by getInstance. Every other member is static, so this instance carries no state.
     */
    private static ReactNativeLoader instance = null;

    /**
     * One preloaded result per load mode. preloadBundle fills a slot and takeCachedBundle empties
     * it, so each preloaded manager is handed out by takeCachedBundle at most once.
     */
    private static LoadResult commonHolder;
    private static LoadResult fileHolder;

    /**
     * Load modes: 0 reads the common bundle from APK assets and 1 reads it from the bundle
     * directory on storage.
     */
    public static final int MODE_ASSET = 0;
    public static final int MODE_FILE = 1;
    /**
     * With "/" as the separator this is "react/common/common.bundle", the same folder that
     * hasAssetBundle(context, "common") lists.
     */
    private static final String COMMON_BUNDLE_PATH = "react" + File.separator +
            "common" + File.separator + "common.bundle";
    /**
     * Computed once at class initialisation, so later changes to the RnConfig values do not reach
     * this path, whereas hasBundleFile rebuilds its path on every call.
     */
    private static final String FILE_BUNDLE_PATH = RnConfig.getBundleRootDir()
            + File.separator + RnConfig.getBundleDir() + File.separator
            + RnConfig.commonBundleId
            + File.separator + RnConfig.commonBundleName;

    /**
     * Pairs a built manager with the exception handler attached at build time and the isLand flag
     * it was requested with. takeCachedBundle compares isLand before reusing a preloaded manager.
     */
    public static class LoadResult {
        public ReactInstanceManager manager;
        public ModuleExceptionHandler errorHandler;
        public boolean isLand = true;

        public LoadResult(ReactInstanceManager manager, ModuleExceptionHandler errorHandler,
                          boolean isLand) {
            this.manager = manager;
            this.errorHandler = errorHandler;
            this.isLand = isLand;
        }

    }

    public static ReactNativeLoader getInstance() {
        if (instance == null) {
            instance = new ReactNativeLoader();
        }

        return instance;
    }

    /**
     * Shared by createBundle (needHolder false, builds anew each call) and preloadBundle
     * (needHolder true, returns the mode's cached holder if present, otherwise stores the new
     * one). If the common bundle is missing from the chosen source, it calls callback.onFailed and
     * returns null. Otherwise the holder is returned immediately, and callback.onLoaded fires
     * later once the React context is initialised.
     */
    private static LoadResult createBundleInstance(final Application application, int mode,
                                                   boolean needHolder, final LoadCallback callback,
                                                   boolean isLand) {
        ReactInstanceManagerBuilder builderCommon = null;
        if (mode == MODE_ASSET) {
            if (commonHolder != null && needHolder) {
                return commonHolder;
            }

            if (!ReactNativeLoader.hasAssetBundle(application.getApplicationContext(),
                    "common")) {
                if (callback != null) {
                    callback.onFailed();
                }
                return null;
            }

            builderCommon = ReactInstanceManager.builder()
                    .setApplication(application).setBundleAssetName(COMMON_BUNDLE_PATH)
                    .setJSMainModulePath("index").addPackage(new CorePackage()).addPackage
                            (new ExtraModulesPackage())
                    .addPackage(new MainReactPackage()).addPackage(new UtilityPackage());
        } else if (mode == MODE_FILE) {
            if (fileHolder != null && needHolder) {
                return fileHolder;
            }

            if (!hasBundleFile(RnConfig.commonBundleId)) {
                if (callback != null) {
                    callback.onFailed();
                }
                return null;
            }

            builderCommon = ReactInstanceManager.builder().setApplication(application)
                    .setJSBundleFile(FILE_BUNDLE_PATH)
                    .setJSMainModulePath("index").addPackage(new CorePackage()).addPackage(new ExtraModulesPackage())
                    .addPackage(new MainReactPackage()).addPackage(new UtilityPackage());
        }

        // The host package is added after the four fixed packages and is skipped when the provider
        // returns none.
        ReactPackage hostPackage = PackageProvider.getInstance().getPackage();
        if (hostPackage != null) {
            builderCommon.addPackage(hostPackage);
        }

        // For the common bundle the error handler gets fixed names and version "0.0", whereas
        // buildForActivity reads the module's real version.
        HashMap<String, String> extraMaps = new HashMap<>();
        extraMaps.put("moduleName", "common");
        extraMaps.put("appName", "common");
        extraMaps.put("moduleVersion", "0.0");
        final ModuleExceptionHandler errorHandler = new ModuleExceptionHandler(extraMaps);

        // The handler is installed only when rnEnabled is set. Otherwise the builder keeps its
        // default handling and developer support is switched on below.
        if (RnConfig.rnEnabled) {
            builderCommon.setNativeModuleCallExceptionHandler(errorHandler);
        }

        // Developer support takes the inverse of rnEnabled, so this one flag chooses between a
        // handler-protected build and a developer-support build.
        final ReactInstanceManager manager = builderCommon
                .setUseDeveloperSupport(!RnConfig.rnEnabled)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .build();
        // Registered before createReactContextInBackground so the listener is in place when
        // initialisation completes. onLoaded receives the same manager that the returned holder
        // contains.
        manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                if (callback != null) {
                    callback.onLoaded(manager);
                }
            }
        });
        // Starts creating the context off the calling thread, and this method returns without
        // waiting for it.
        manager.createReactContextInBackground();
        LoadResult holder = new LoadResult(manager,
                errorHandler, isLand);
        // Only preload calls store the holder. No existing holder is overwritten, because a filled
        // slot was already returned at the top.
        if (needHolder) {
            if (mode == MODE_ASSET) {
                commonHolder = holder;
            } else if (mode == MODE_FILE) {
                fileHolder = holder;
            }
        }

        return holder;
    }

    /**
     * Returns a fresh, uncached manager. The callback is told when the bundle is missing or when
     * loading finishes.
     */
    public static LoadResult createBundle(final Application application, int mode, LoadCallback callback,
                                   boolean isLand) {
        return createBundleInstance(application, mode, false, callback, isLand);
    }

    /**
     * Warm-up with no callback: it fills the mode's slot unless it is already filled. Collect the
     * result later with takeCachedBundle.
     */
    public static void preloadBundle(final Application application, int mode, boolean isLand) {
        createBundleInstance(application, mode, true, null, isLand);
    }

    /**
     * Hands out the preloaded holder only if it exists, its isLand matches and its manager has
     * started creating the initial context. On success the slot is cleared, so a second call for
     * the same mode returns null until preloadBundle runs again.
     */
    public static LoadResult takeCachedBundle(Application application, int mode, boolean isLand) {
        LoadResult holder = null;
        if (mode == MODE_ASSET) {
            holder = commonHolder;
        } else if (mode == MODE_FILE) {
            holder = fileHolder;
        }

        if (holder == null) {
            return null;
        }

        if (holder.manager == null || holder.isLand != isLand ||
            !holder.manager.hasStartedCreatingInitialContext()) {
            // 1. holder没有加载
            // 2. isLand 不一致
            return null;
        }

        // Clearing the slot makes the caller the sole owner, so two callers never receive the same
        // preloaded manager.
        if (mode == MODE_ASSET) {
            commonHolder = null;
        } else if (mode == MODE_FILE) {
            fileHolder = null;
        }
        return holder;
    }

    /**
     * Reload js bundle of specified module.
     * @param manager An InstanceManager to reload js codes.
     * @param name Name of module which to be reload.
     * @param context A context to read the bundle from assets.
     * @return True if succeed to reload bundle, otherwise false.
     */
    public static boolean reloadBundle(ReactInstanceManager manager, String name, Context context) {
        // Returns false when the manager is null or has no current React context yet.
        CatalystInstance instance = getCatalystInstance(manager);
        if (null == instance) {
            return false;
        }

        // The running instance's source URL decides where the module is read from. A path starting
        // with "/data" means the loaded script came from storage, so the module must exist there.
        // Anything else means assets.
        boolean fromAssets = false;
        String srcUrl = instance.getSourceURL();
        if (srcUrl.startsWith("/data")) {
            // Common is file mode
            if (!hasBundleFile(name)) {
                return false;
            }
        } else {
            fromAssets = true;
            if (!hasAssetBundle(context, name)) {
                return false;
            }
        }

        // For assets the event carries the asset name, for example "react/foo/foo.bundle" for
        // module "foo". For storage it carries the module directory rather than the bundle file.
        if (fromAssets) {
            String bundleName = "react" + File.separator + name + File.separator + name +
                    ".bundle";
            loadScriptFromAsset(context, instance, bundleName, false);
            emitBundleChanged(manager.getCurrentReactContext(), bundleName);
        } else {
            String bundlePath = RnConfig.getBundleRootDir() + File.separator
                    + RnConfig.getBundleDir() + File.separator + name
                    + File.separator + name + ".bundle";
            // The bundle path also serves as the script's source URL.
            loadScriptFromFile(bundlePath, instance, bundlePath, false);
            emitBundleChanged(manager.getCurrentReactContext(), RnConfig.getBundleRootDir()
                    + File.separator + RnConfig.getBundleDir() + File.separator + name);
        }

        return true;
    }

    /**
     * Send a device event named 'sm-bundle-changed' to JS.
     *
     * @param context Instance of ReactContext.
     * @param path Path of the bundle.
     */
    public static void emitBundleChanged(ReactContext context, String path) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("sm-bundle-changed", path);
    }

    /**
     * Thin wrappers over BridgeUtil that pass loadSynchronously through. reloadBundle passes false
     * for it.
     */
    private static void loadScriptFromAsset(Context context, CatalystInstance instance,
                                            String assetName, boolean loadSynchronously) {
        BridgeUtil.loadScriptFromAsset(context, instance, assetName, loadSynchronously);
    }

    private static void loadScriptFromFile(String fileName,
            CatalystInstance instance, String sourceURL, boolean loadSynchronously) {
        BridgeUtil.loadScriptFromFile(fileName, instance, sourceURL, loadSynchronously);
    }

    /**
     * Logs at info level and returns null when the manager is null or has not created its React
     * context. Otherwise returns that context's CatalystInstance.
     */
    @Nullable
    public static CatalystInstance getCatalystInstance(ReactInstanceManager manager) {
        if (manager == null) {
            Logger.info(TAG, "manager is null!!");
            return null;
        }

        ReactContext context = manager.getCurrentReactContext();
        if (context == null) {
            Logger.info(TAG, "context is null!!");
            return null;
        }

        return context.getCatalystInstance();
    }

    /**
     * Determine whether the bundle file of a provided module is present in file storage.
     *
     * @param name The name of module
     * @return True if the bundle file is present, otherwise false
     */
    public static boolean hasBundleFile(String name) {
        if (name == null) {
            return false;
        }

        String path = RnConfig.getBundleRootDir() + File.separator
                + RnConfig.getBundleDir() + File.separator + name
                + File.separator + name + ".bundle";
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Uses the same path rule as hasBundleFile, so module "foo" maps to
     * <root>/<dir>/foo/foo.bundle, but a zero-length file also counts as absent.
     */
    public static boolean hasNonEmptyBundleFile(String name) {
        if (name == null) {
            return false;
        }

        String path = RnConfig.getBundleRootDir() + File.separator
                + RnConfig.getBundleDir() + File.separator + name
                + File.separator + name + ".bundle";
        File file = new File(path);
        return file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * Determine whether the bundle of a provided module is present in assets.
     *
     * @param context A context to get AssetManager.
     * @param module The name of module.
     * @return True if the bundle is present, otherwise false.
     */
    public static boolean hasAssetBundle(Context context, String module) {
        // A null or empty module name is rejected before assets are touched.
        if (TextUtils.isEmpty(module)) {
            return false;
        }

        try {
            // Lists the asset folder react/<module> and looks for exactly <module>.bundle. An
            // empty listing, no match or an IOException all yield false.
            String[] files = context.getResources().getAssets().list("react" + File.separator
                    + module);
            if (files.length <= 0) {
                return false;
            }

            for (String f : files) {
                if ((module + ".bundle").equals(f)) {
                    return true;
                }
            }

            return false;
        } catch (IOException ex) {

        }

        return false;
    }

    /**
     * Same folder listing as hasAssetBundle, but it looks for bundle.json instead of the bundle
     * file.
     */
    public static boolean hasAssetManifest(Context context, String module) {
        if (TextUtils.isEmpty(module)) {
            return false;
        }

        try {
            String[] files = context.getResources().getAssets().list("react" + File.separator
                    + module);
            if (files.length <= 0) {
                return false;
            }

            for (String f : files) {
                if ("bundle.json".equals(f)) {
                    return true;
                }
            }

            return false;
        } catch (IOException ex) {

        }

        return false;
    }

    /**
     * Prefers a bundle on storage over one in assets. If neither exists, it returns null when
     * rnEnabled is set; with rnEnabled off it still builds a storage-mode manager.
     */
    public static LoadResult createForActivity(Activity activity, String moduleName, String appName,
                                               boolean isLand) {
        boolean fromAssets = false;
        if (hasBundleFile(moduleName)) {
            fromAssets = false;
        } else if (hasAssetBundle(activity, moduleName)) {
            fromAssets = true;
        } else if (RnConfig.rnEnabled) {
            return null;
        }

        return buildForActivity(activity, fromAssets, moduleName, appName, isLand);
    }

    /**
     * Unlike createBundleInstance, this sets the current activity, does not start context creation
     * and caches nothing. The caller owns the returned manager and decides when to start it.
     */
    private static LoadResult buildForActivity(Activity activity, boolean fromAssets,
                                               String moduleName, String appName,
                                               boolean isLand) {
        ReactInstanceManagerBuilder builder = null;
        if (fromAssets) {
            builder = ReactInstanceManager.builder()
                    .setApplication(activity.getApplication())
                    .setBundleAssetName("react" + File.separator + moduleName + File.separator +
                            moduleName + ".bundle")
                    .setJSMainModulePath("index")
                    .setCurrentActivity(activity)
                    .addPackage(new CorePackage())
                    .addPackage(new ExtraModulesPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new UtilityPackage());
            // The host package is added only when the provider currently returns one.
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        } else {
            String modulePath = RnConfig.getBundleRootDir() + File.separator +
                    RnConfig.getBundleDir() + File.separator + moduleName + File.separator +
                    moduleName + ".bundle";
            builder = ReactInstanceManager.builder()
                    .setApplication(activity.getApplication())
                    .setJSBundleFile(modulePath)
                    .setJSMainModulePath("index")
                    .setCurrentActivity(activity)
                    .addPackage(new CorePackage())
                    .addPackage(new ExtraModulesPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new UtilityPackage());
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        }

        BundleInfo info = null;
        // Version metadata is best effort: any exception while reading the module's bundle info
        // leaves the version at "0.0".
        try {
            info = BundleInfoLoader.readBundleInfo(activity, moduleName, fromAssets);
        } catch (Exception e) {
        }

        String ver = "0.0";
        if (info != null) {
            ver = info.version;
        }

        // These tags let the error handler identify which module and version raised an error.
        HashMap<String, String> extraMaps = new HashMap<>();
        extraMaps.put("moduleName", moduleName);
        extraMaps.put("appName", appName);
        extraMaps.put("moduleVersion", ver);

        final ModuleExceptionHandler errorHandler = new ModuleExceptionHandler(extraMaps);
        // Same rnEnabled rule as for the common bundle: the handler is installed only when the
        // flag is set.
        if (RnConfig.rnEnabled) {
            builder.setNativeModuleCallExceptionHandler(errorHandler);
        }

        final ReactInstanceManager manager = builder
                .setUseDeveloperSupport(!RnConfig.rnEnabled)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .build();
        // Context creation has not been started here, so the caller must start it.
        return new LoadResult(manager, errorHandler, isLand);
    }

}
