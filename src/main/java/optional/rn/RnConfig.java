/*
 * Mutable static configuration and state for bundle loading: names and keys, lazily resolved
 * directories, and the list of loaded bundles with the updateFlag and pendingUpdate switches.
 * updateLoadedBundles sets the switches from a new list and the current selection. addLoadedBundle
 * appends only while an update is pending. preloadBundle reads all three to choose between
 * preloading the selected bundle and loading another one. The switches are computed only inside
 * updateLoadedBundles, so a selection made afterwards has no effect until the next update.
 */
package optional.rn;

import android.text.TextUtils;

import java.util.ArrayList;

public class RnConfig {

  public static enum BundleSource {
        ASSET,
        FILE
  }

  public static final String REACT_NAME = "react";
  public static final String COMMON_NAME = "common";
  public static String commonBundleId = COMMON_NAME;
  private static String selectedBundleName = "";


  public static boolean pendingUpdate = false;
  public static boolean updateFlag = false;

  public static boolean preloadFlag = false;

  public static final String COMMON_BUNDLE_NAME = "common.bundle";
  public static String commonBundleName = COMMON_BUNDLE_NAME;

  public static final String BUNDLES_DIR_NAME = "bundles";
  public static final String INDEX_NAME = "index";
  public static final String VERSION_KEY = "rn.version";
  public static final String BUNDLE_SUFFIX = ".bundle";
  public static final String BUNDLE_ZIP_NAME = "rn_bundle.zip";
  public static boolean rnEnabled = true;

  public static final String RCT_MODULE_NAME_KEY = "rctModuleName";
  public static final String RCT_MODULE_PARAMS_KEY = "rctModuleParams";
  public static final String RCT_MODULE_KEY = "rctModule";
  public static final String FALLBACK_URL_KEY = "fallbackurl";
  public static final String DEGRADE_KEY = "degrade";
  public static final String SCREEN_ORIENTATION_KEY = "screenOrientation";
  public static final String DEBUG_BUNDLES_KEY = "debugBundles";
  public static int bundleMode = -1;
  public static boolean debugMode = false;
  public static String bundleRootDir = null;
  public static String bundleDir = null;
  public static final long TIMEOUT_MS = 30000L;


  public static final int STATE_NONE = 0;
  public static final int STATE_LOADING = 1;
  public static final int STATE_READY = 2;
  public static final int STATE_ERROR = 3;


  private static final ArrayList<String> loadedBundles = new ArrayList<String>();

  public static final void addLoadedBundle(String bundle) {
    // Appends only while pendingUpdate is set; empty names are ignored, and duplicates are kept
    // because the list is a plain ArrayList.
    if(!pendingUpdate) {
      return;
    }
    if(!TextUtils.isEmpty(bundle)) {
      loadedBundles.add(bundle);
    }
  }

  /**
   * Resolved from RnGeckoConfig while empty and cached after that; an empty result is requested
   * again on the next call.
   */
  public static String getBundleRootDir() {
      if (TextUtils.isEmpty(bundleRootDir)){
          bundleRootDir = RnGeckoConfig.getBundleDir();
      }
    return bundleRootDir;
  }

  /**
   * Same lazy caching, using the access key as the folder name under the root directory.
   */
  public static String getBundleDir() {
    if (TextUtils.isEmpty(bundleDir)){
        bundleDir = RnGeckoConfig.getAccessKey();
    }
    return bundleDir;
  }

  /**
   * Returns the live list itself, so changes made by callers alter this shared state.
   */
  public static ArrayList<String> getLoadedBundles() {
    return loadedBundles;
  }

  public static boolean containsLoadedBundle(String bundleName) {
    return loadedBundles.contains(bundleName);
  }

  /**
   * Empty names are ignored; a non-empty selection also replaces commonBundleId.
   */
  public static void setSelectedBundle(String bundleName) {
    if(TextUtils.isEmpty(bundleName)) {
      return;
    }
    selectedBundleName = bundleName;
    commonBundleId = selectedBundleName;
    return;
  }

  /**
   * Null leaves everything unchanged, and an empty list clears the bundles but leaves both
   * switches as they were. For a non-empty list, a selected name that is present gives updateFlag
   * true and pendingUpdate false; otherwise the reverse. For example, selection x with list [y]
   * sets pendingUpdate true.
   */
  public static void updateLoadedBundles(ArrayList<String> bundles) {
    if(bundles == null) {
      return;
    }
    loadedBundles.clear();
    loadedBundles.addAll(bundles);
    if(loadedBundles.size() > 0) {
      if (!TextUtils.isEmpty(selectedBundleName)) {
        if (loadedBundles.contains(selectedBundleName)) {
          updateFlag = true;
          pendingUpdate = false;
        } else {
          updateFlag = false;
          pendingUpdate = true;
        }
      } else {
        updateFlag = false;
        pendingUpdate = true;
      }
    }
    return;
  }

  public static void preloadBundle(String bundleName) {
    if(loadedBundles == null || loadedBundles.size() <= 0) {
      return;
    }
    if(TextUtils.isEmpty(bundleName)) {
      return;
    }
    if(loadedBundles.contains(bundleName)) {
      // The selected bundle is preloaded from file only when updateFlag is set. Another listed
      // bundle is loaded only when nothing is selected and an update is pending. Names not in the
      // list do nothing.
      if (bundleName.equals(selectedBundleName)) {
        if(updateFlag) {
          ReactNativeLoader.preloadBundle(BridgeHost.getInstance().getApplication(), ReactNativeLoader.MODE_FILE, true);
        }
      } else {
        if (TextUtils.isEmpty(selectedBundleName) && pendingUpdate == true)
        {
          BundleLoader.getInstance().loadBundle(bundleName, BridgeHost.getInstance().getApplication(), true);
        }
      }
    }
    return;
  }
}
