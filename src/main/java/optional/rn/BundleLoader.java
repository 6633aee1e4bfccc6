/*
 * Builds one React Native ReactInstanceManager per bundle name and caches it so a screen can later
 * take an instance that is already starting up. loadBundle checks the cache, the RnConfig registry
 * and where the bundle is stored, trying the downloaded file before the assets. It then builds a
 * manager with the fixed packages plus the provider's package and starts its context in the
 * background. takeBundleInstance hands a cached result to its caller and drops it from the cache,
 * while destroyBundle or an isLand mismatch releases it. The cache, the pending list and the
 * singleton are static, so every caller shares them.
 */
package optional.rn;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BundleLoader {
    public static BundleLoader getInstance() {
        // Creates the instance lazily on the first call; all the state it works on lives in static
        // fields.
        if (instance == null) {
            instance = new BundleLoader();
        }
        return instance;
    }

    /**
     * Builds a ReactInstanceManager for the bundle and caches it until it is taken or destroyed.
     */
    public boolean loadBundle(String bundleStr, Application application, boolean isLand) {
        // Returns false without an Application, because the builder is given the Application.
        if(application == null) {
            return false;
        }
        // A cached result is reused only when its isLand matches. For example, an entry cached
        // with isLand=false and requested with true has its manager destroyed, its context torn
        // down and the entry removed, and then a new one is built below.
        if(loadedBundles.containsKey(bundleStr)) {
            ReactNativeLoader.LoadResult loadResult = loadedBundles.get(bundleStr);
            if(loadResult!= null && loadResult.isLand != isLand) {
                Log.e("kris","means land mode error"+"land:"+isLand+" "+loadResult.isLand);
                ReactInstanceManager instanceManager = loadResult.manager;
                if(instanceManager != null) {
                    Log.e("kris","means land mode error"+", release it");
                    instanceManager.destroy();
                    instanceManager.tearDownReactContext(instanceManager.getCurrentReactContext());
                }
                // A null manager marks this LoadResult as dead, and takeBundleInstance treats it
                // as unusable.
                loadResult.manager = null;
                loadedBundles.remove(bundleStr);
            } else {
                return true;
            }
        }
        // Only bundles registered with RnConfig can load; any other name returns false before a
        // file is looked up.
        if (!RnConfig.containsLoadedBundle(bundleStr)) {
            return false;
        }
        String bundleFilePath = null;
        boolean isFileBundle = true;
        // A downloaded bundle wins over an asset. Bundle "home" resolves to
        // <root>/<dir>/home/home.bundle on disk, or else to react/home/home.bundle in the assets,
        // and false is returned if neither exists.
        if (ReactNativeLoader.hasBundleFile(bundleStr)) {
            bundleFilePath = RnConfig.getBundleRootDir() + File.separator + RnConfig.getBundleDir() + File.separator + bundleStr + File.separator + bundleStr + ".bundle";
        } else {
            boolean containsAssetBundle = ReactNativeLoader.hasAssetBundle(BridgeHost.getInstance().getContext(), bundleStr);
            if (!containsAssetBundle) {
                return false;
            }
            bundleFilePath = "react" + File.separator + bundleStr + File.separator + bundleStr +".bundle";
            isFileBundle = false;
        }
        if (!TextUtils.isEmpty(bundleFilePath)) {
            // A name already in pendingBundles is being built by another call, so this one reports
            // success without building it a second time.
            if(pendingBundles.contains(bundleStr)) {
                return true;
            } else {
                pendingBundles.add(bundleStr);
            }
            ReactInstanceManagerBuilder builder;
            // File bundles use setJSBundleFile with a disk path and asset bundles use
            // setBundleAssetName. Both get the same packages, plus the provider's package when a
            // factory is set.
            if(isFileBundle) {
                builder = ReactInstanceManager.builder().setApplication(application).setJSBundleFile(bundleFilePath).setJSMainModulePath("index").addPackage(new CorePackage()).addPackage(new ExtraModulesPackage()).addPackage(new MainReactPackage()).addPackage(new UtilityPackage());
                if(PackageProvider.getInstance().getPackage() != null) {
                    builder.addPackage(PackageProvider.getInstance().getPackage());
                }
            } else {
                builder = ReactInstanceManager.builder().setApplication(application).setBundleAssetName(bundleFilePath).setJSMainModulePath("index").addPackage(new CorePackage()).addPackage(new ExtraModulesPackage()).addPackage(new MainReactPackage()).addPackage(new UtilityPackage());
                if(PackageProvider.getInstance().getPackage() != null) {
                    builder.addPackage(PackageProvider.getInstance().getPackage());
                }
            }
            // The bundle name goes under both moduleName and appName in the parameters handed to
            // ModuleExceptionHandler.
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("moduleName", bundleStr);
            extraParams.put("appName", bundleStr);
            // Version falls back to 0.0 when bundle.json is missing: readBundleInfo then returns
            // null, reading .version throws a NullPointerException, and the empty catch swallows
            // it.
            String moduleVersion = "0.0";
            try {
                // Info is read from the same place as the bundle, and !isFileBundle selects the
                // assets.
                BundleInfo bundleInfo = BundleInfoLoader.readBundleInfo(application.getApplicationContext(), bundleStr, !isFileBundle);
                moduleVersion = bundleInfo.version;
            } catch (Exception e) {
            }
            extraParams.put("moduleVersion", moduleVersion);
            ModuleExceptionHandler moduleExceptionHandler = new ModuleExceptionHandler(extraParams);
            // The handler is always created and stored in the result, but it is set on the builder
            // only when RnConfig.rnEnabled is true.
            if (RnConfig.rnEnabled) {
                builder.setNativeModuleCallExceptionHandler(moduleExceptionHandler);
            }
            // Developer support follows BridgeHost's debug flag, and the manager starts in
            // BEFORE_RESUME.
            ReactInstanceManager manager = builder.setUseDeveloperSupport(BridgeHost.getInstance().isDebug()).setInitialLifecycleState(LifecycleState.BEFORE_RESUME).build();
            // Context creation runs asynchronously, so a manager returned by takeBundleInstance
            // may not have a React context yet.
            manager.createReactContextInBackground();
            ReactNativeLoader.LoadResult loadResult = new ReactNativeLoader.LoadResult(manager, moduleExceptionHandler, isLand);
            // The entry is keyed by bundle name alone and keeps the isLand it was built for. The
            // pending mark is cleared only after the entry is cached.
            loadedBundles.put(bundleStr, loadResult);
            pendingBundles.remove(bundleStr);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes a cached manager and releases it, calling onHostDestroy before destroy. A manager
     * already handed out by takeBundleInstance is no longer cached, so this call does not touch
     * it.
     */
    public static void destroyBundle(String bundleStr) {
        if(loadedBundles.containsKey(bundleStr)) {
            ReactNativeLoader.LoadResult loadResult = loadedBundles.remove(bundleStr);
            if(loadResult != null && loadResult.manager != null) {
                ReactInstanceManager manager = loadResult.manager;
                manager.onHostDestroy();
                manager.destroy();
            }
        }
    }

    /**
     * On a match the entry leaves the cache and the caller owns the manager, so a later loadBundle
     * for that name builds a new one. An entry whose manager is already null is also dropped.
     */
    public ReactNativeLoader.LoadResult takeBundleInstance(String bundleStr, boolean isLand) {
        //returns the cached instance if its land mode matches, otherwise releases it and returns null
        ReactNativeLoader.LoadResult loadResult = loadedBundles.get(bundleStr);
        if(loadResult != null) {
            if(loadResult.manager != null && loadResult.isLand == isLand) {
                loadedBundles.remove(bundleStr);
                return loadResult;
            }
            Log.e("kris11","means land mode error"+"land:"+isLand+" "+loadResult.isLand);
            ReactInstanceManager instanceManager = loadResult.manager;
            if(instanceManager != null) {
                Log.e("kris11","means land mode error"+", release it");
                instanceManager.destroy();
                instanceManager.tearDownReactContext(instanceManager.getCurrentReactContext());
            }
            loadResult.manager = null;
            loadedBundles.remove(bundleStr);
        }
        return null;
    }

    /**
     * Maps each bundle name to its load result that has been built but not yet taken.
     */
    private static ConcurrentHashMap<String, ReactNativeLoader.LoadResult> loadedBundles = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, WeakReference<ReactNativeLoader.LoadResult>> releasedBundles = new ConcurrentHashMap<>();
    /**
     * Names whose manager loadBundle is building at this moment.
     */
    private static List<String> pendingBundles = Collections.synchronizedList(new ArrayList<>());
    private static BundleLoader instance = null;

}
