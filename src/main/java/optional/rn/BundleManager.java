/*
 * Opens React Native pages from URLs and schedules bundle downloads. preloadBundles asks
 * BridgeHost for bundle names on the main thread after a 2 second delay, at most once per 30
 * seconds after a successful fetch, and hands them to updateBundles, which registers them with
 * GeckoManager's client. openUrlWithCallback validates a URL, reads the module name and JSON
 * parameters from its query, and checks device support and that a bundle file exists. It then
 * adjusts the page path for orientation and opens either an in-app window through openWindow or an
 * activity through Router. Failures are reported through BridgeHost, BridgeTracker and
 * GeckoStatusReporter, and the optional OpenCallback receives "-1".
 */
package optional.rn;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ies.geckoclient.model.GeckoPackage;

import g.main.Router;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BundleManager {

    private static final String TAG = "BRNBundleManager";

    /**
     * URLs whose host equals this value skip the React Native checks and are handed to
     * openFromUri, which opens the "url" query parameter in a web view.
     */
    private static final String SCHEME_HOST = "rnweb";

    /**
     * Set from the result of GeckoManager.startUpdate. While false, each updateBundles call
     * retries startUpdate with the whole list; once true, later lists are added to the existing
     * client as packages instead.
     */
    private static boolean geckoInitialized = false;

    /**
     * Time of the last successful bundle list fetch, used to throttle preloadBundles; 0 means none
     * yet. Only success callbacks set it, so after a failed request the next call fetches again
     * without waiting.
     */
    private static long lastUpdateTime = 0;

    /**
     * newVersion picks the single requestBundleList call; otherwise RnConfig.bundleMode chooses
     * between activity bundles only and common plus activity bundles. Every path posts its work to
     * the main looper with a 2 second delay, and nothing runs on unsupported devices.
     */
    public static void preloadBundles(boolean newVersion) {
        if (!RnBundleUtils.isSupportedDevice()) {
            return;
        }

        long nowTime = System.currentTimeMillis();
        Log.e("kris", "get bundle" + lastUpdateTime + " "+ nowTime);
        // Runs on the first call, when the clock went backwards, or when 30 seconds have passed.
        // Example: last update at 100000 ms and now 120000 ms gives 20000, which is under 30000,
        // so the call does nothing; at 130000 ms it proceeds.
        if (lastUpdateTime == 0 || nowTime - lastUpdateTime < 0 ||
                nowTime - lastUpdateTime >= 30 * 1000) {
            Handler handler = new Handler(Looper.getMainLooper());
            if (!newVersion) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Single and multi mode need only the activity bundle list; any other mode
                        // except -1 also fetches the common list first, and mode -1 fetches
                        // nothing.
                        if (RnConfig.bundleMode == RnConfigManager.MODE_SINGLE || RnConfig.bundleMode == RnConfigManager.MODE_MULTI) {
                            BridgeHost.getInstance().requestActivityBundles(new BundleLoadInfo() {
                                @Override
                                public void onSuccess(List<String> list) {
                                    if (list != null && list.size() > 0) {
                                        updateBundles(list);
                                    }
                                    // Set even when the list is empty, so an empty answer still
                                    // throttles further requests for 30 seconds.
                                    lastUpdateTime = System.currentTimeMillis();
                                }

                                @Override
                                public void onFailed(String error) {
                                    Log.e("kris", "failed : " + error);
                                }
                            });
                        } else if (RnConfig.bundleMode != -1) {
                            BridgeHost.getInstance().requestCommonBundles(new BundleLoadInfo() {
                                private List<String> commonList;
                                @Override
                                public void onSuccess(List<String> list) {
                                    commonList = list;
                                    Log.e("kris", "suecces commonlist : " + commonList.size());
                                    // The activity request is only made after the common request
                                    // succeeds, so a failure of the first request skips the second
                                    // and leaves lastUpdateTime unchanged.
                                    BridgeHost.getInstance().requestActivityBundles(new BundleLoadInfo() {
                                        @Override
                                        public void onSuccess(List<String> list1) {
                                            Log.e("kris", "suecces : " +  list1.size());
                                            // Common bundle names come first, then activity names;
                                            // duplicates are kept and passed through to
                                            // updateBundles.
                                            List<String> finalList = Collections.synchronizedList(new ArrayList<String >());
                                            finalList.addAll(commonList);
                                            finalList.addAll(list1);
                                            if (finalList != null && finalList.size() > 0) {
                                                updateBundles(finalList);
                                            }
                                            lastUpdateTime = System.currentTimeMillis();
                                        }

                                        @Override
                                        public void onFailed(String error) {
                                            Log.e("kris", "failed111 : " + error);
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(String error) {
                                    Log.e("kris", "failed : " + error);
                                }
                            });
                        }
                    }
                }, 2000);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Failure is ignored silently here, and lastUpdateTime stays unchanged so
                        // the next call retries immediately.
                        BridgeHost.getInstance().requestBundleList( new BundleLoadInfo() {
                            @Override
                            public void onSuccess(List<String> list) {
                                if (list != null && list.size() > 0) {
                                    updateBundles(list);
                                }
                                lastUpdateTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onFailed(String error) {
                            }
                        });
                    }
                }, 2000);
            }

        }
    }

    /**
     * Reports a begin event, then returns early if BridgeHost.checkPermissions returns true, in
     * which case no end event is reported. Otherwise the names go to the Gecko client and an end
     * event follows.
     */
    private static final void updateBundles(final List<String> bundleNames) {
        BridgeTracker.reportEvent("rn_gecko_request", "begin", bundleNames == null ? "list is null" : bundleNames.toString());

        if (BridgeHost.getInstance().checkPermissions(bundleNames)) {
            return;
        }
        BridgeHost.getInstance().checkPermissions(bundleNames);
        if (geckoInitialized) {
            // Each name is registered as its own GeckoPackage before a single checkUpdate covers
            // them all.
            for (int i = 0; i < bundleNames.size(); i++) {
                GeckoManager.getInstance().getClient().addGeckoPackage(new GeckoPackage(bundleNames.get(i)));
            }
            GeckoManager.getInstance().getClient().checkUpdate();
        } else {
            geckoInitialized = GeckoManager.getInstance().startUpdate(bundleNames);
        }

        BridgeTracker.reportEvent("rn_gecko_request", "end", bundleNames == null ? "list is null" : bundleNames.toString());
    }

    public static boolean openUrl(Activity activity, String url) {
        // Passes no callback, an empty in-game id and an empty parameter map, so the page start
        // time becomes the current time.
        return openUrlWithCallback(activity, url, null, "", new HashMap<String ,Object>());
    }

    /**
     * Splits on "&" and then on the first "=" only, without URL-decoding. Example: "a=1&b=x=y&c"
     * gives a to "1" and b to "x=y", while "c" has no "=" and is dropped. A repeated key keeps its
     * last value because putString overwrites.
     */
    private static Bundle parseBundle(String params) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(params)) {
            String[] array = params.split("&");
            for (String str : array) {
                String[] param = str.split("=", 2);
                if (param.length >= 2) {
                    bundle.putString(param[0], param[1]);
                }
            }
        }
        return bundle;
    }

    /**
     * Only used for the web-view host. getQueryParameter decodes the "url" value, and each failure
     * is reported with the in-game id before returning false.
     */
    private static boolean openFromUri(Activity activity, Uri uri, String inGameId) {
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            Bundle errBundle = new Bundle();
            errBundle.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportErrorWithBundle(new UrlError("url is empty"), errBundle);
            return false;
        }

        if (activity == null) {
            Bundle errBundle = new Bundle();
            errBundle.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportErrorWithBundle(new UrlError("activity is null"), errBundle);
            return false;
        }

        // May be null when the query has no screenOrientation; it is passed to openWebView as it
        // is.
        String orientation = uri.getQueryParameter("screenOrientation");

        boolean success = BridgeHost.getInstance().openWebView(activity, url, orientation, true);
        if (!success) {
            Bundle errBundle = new Bundle();
            errBundle.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportErrorWithBundle(new UrlError("open failed"), errBundle);
        }
        return success;
    }

    /**
     * Checks run in a fixed order: empty URL, unparsable URL, web-view host, missing activity,
     * unsupported device, empty module name, then missing or empty bundle file. Each failure
     * reports an error, tells the callback "-1" and returns false. On success it returns true; for
     * windows, however, the callback result arrives later on the UI thread.
     */
    public static boolean openUrlWithCallback(Activity activity, String url, OpenCallback callback, final String inGameId, Map<String, Object> paramMap) {
        BridgeTracker.reportEvent("rn_open_url", "begin", "url:" + url + "&ingameid:" + inGameId);

        if (TextUtils.isEmpty(url)) {
            if (null != callback) {
                callback.onOpenFailed("-1");
            }

            Bundle errBundle = new Bundle();
            errBundle.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportErrorWithBundle(new UrlError("url is empty"), errBundle);
            // Nothing has been parsed yet, so the result report gets blank URL and module fields
            // with the default version and scene type.
            GeckoStatusReporter.reportOpenUrlResult("", "", "0.0", "0", 0, 1004, "url is empty");
            return false;
        }

        LoadMonitor.reportOpenUrl(url);
        String sceneType = "0";
        String pageVersion = "0.0";

        long startTime = System.currentTimeMillis();
        // Only a Long value is used as the start time; any other type, such as an Integer, leaves
        // the current time in place.
        if (paramMap != null && paramMap.containsKey("startTime")) {
            Object startTimeValue = paramMap.get("startTime");
            if (startTimeValue instanceof Long) {
                startTime = (Long) startTimeValue;
            }
        }

        Uri uri = Uri.parse(url);
        if (null == uri) {
            if (null != callback) {
                callback.onOpenFailed("-1");
            }

            Bundle errBundle = new Bundle();
            errBundle.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportErrorWithBundle(new UrlError("url cannot parse"), errBundle);
            GeckoStatusReporter.reportOpenUrlResult(url, "", "0.0", "0", 0, 1004, "url cannot parse");
            return false;
        }

        if (uri.getHost() != null && uri.getHost().equals(SCHEME_HOST)) {
            return openFromUri(activity, uri, inGameId);
        }

        // Splits on every "?", so paramSplit[1] is the text between the first and second "?"; a
        // URL without "?" leaves the bundle empty and the module names null.
        String[] paramSplit = url.split("\\?");
        Bundle bundle = new Bundle();
        String rctModule = null;
        String rctModuleName = null;
        if (paramSplit.length >= 2) {
            Bundle paramBundle = parseBundle(paramSplit[1]);
            rctModule = paramBundle.getString("rctModule");
            rctModuleName = paramBundle.getString("rctModuleName");
            try {
                // rctModuleParams is URL-decoded once and converted from JSON to a Bundle; a
                // missing key decodes as "". A malformed escape throws IllegalArgumentException,
                // and then the empty Bundle created above is kept. A null result from jsonToBundle
                // is replaced with an empty Bundle.
                String moduleParams = URLDecoder.decode(paramBundle.getString("rctModuleParams", ""), "UTF-8");
                if (null != moduleParams) {
                    bundle = RnBundleUtils.jsonToBundle(moduleParams);
                }
                if (null == bundle) {
                    bundle = new Bundle();
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // The scene type comes from the "type" key of the module parameters, "0" when absent, and
        // is used in every report below.
        sceneType = bundle.getString("type", "0");
        if (activity == null) {
            BridgeTracker.reportEvent("rn_open_url", "error", "url:" + url + "&ingameid:" + inGameId + "&error:activity is null");
            if (callback != null) {
                callback.onOpenFailed("-1");
            }

            // This error report carries the parsed parameters only; the in-game id and start time
            // are added to the bundle after this check.
            BridgeHost.getInstance().reportErrorWithBundle(new UrlError("activity is null"), bundle);
            GeckoStatusReporter.reportOpenUrlResult(url, rctModuleName, pageVersion, sceneType, 0, 1004, "activity is null");
            return false;
        }

        pageVersion = RnBundleUtils.getBundleVersion(activity, rctModuleName);
        if (bundle != null) {
            // From here on, every error report and the opened window carry the in-game id, page
            // start time and scene type.
            bundle.putString("inGameID", inGameId);
            bundle.putLong("rnPageStartTime", startTime);
            bundle.putString("rnSceneType", sceneType);
        }
        // Check RN support
        if (!RnBundleUtils.isSupportedDevice()) {
            BridgeTracker.reportEvent("rn_open_url", "error", "url:" + url + "&ingameid:" + inGameId + "&error:not support RN");
            if (callback != null) {
                callback.onOpenFailed("-1");
            }
            BridgeHost.getInstance().reportErrorWithBundle(new NotSupportedError(), bundle);
            GeckoStatusReporter.reportOpenUrlResult(url, rctModuleName, pageVersion, sceneType, 0, 1003, "not support RN");
            return false;
        }
        if (TextUtils.isEmpty(rctModuleName)) {
            Logger.warning("BRNWindowManager", "open window moduleName null");
            if (callback != null) {
                callback.onOpenFailed("-1");
            }
            BridgeHost.getInstance().reportErrorWithBundle(new UrlError("moduleName is empty"), bundle);
            GeckoStatusReporter.reportOpenUrlResult(url, rctModuleName, pageVersion, sceneType, 0, 1004, "moduleName is empty");
            return false;
        }

        // Check bundle file
        if (!ReactNativeLoader.hasBundleFile(rctModuleName)) {
            if (!ReactNativeLoader.hasAssetBundle(activity, rctModuleName)) {
                GeckoStatusReporter.reportOpenUrlResult(url, rctModuleName, pageVersion, sceneType, 0, 1001, "bundle is not exist");
                GeckoStatusReporter.reportLocalExist(sceneType, pageVersion, rctModuleName, url, 0);
                BridgeTracker.reportEvent("rn_open_url", "error", "url:" + url + "&ingameid:" + inGameId + "&error:bundle is not exist");
                Logger.warning("BRNWindowManager", "open window bundle  not found");
                if (callback != null) {
                    callback.onOpenFailed("-1");
                }
                BridgeHost.getInstance().reportErrorWithBundle(new BundleNotFoundError(), bundle);
                // In debug mode the failure is reported and the callback receives "-1", but
                // opening continues, so the callback can later receive a success as well.
                if (!BridgeHost.getInstance().isDebug()) {
                    return false;
                }
            }
        } else if (!ReactNativeLoader.hasNonEmptyBundleFile(rctModuleName)) {
            GeckoStatusReporter.reportOpenUrlResult(url, rctModuleName, pageVersion, sceneType, 0, 1001, "bundle is not exist");
            GeckoStatusReporter.reportLocalExist(sceneType, pageVersion, rctModuleName, url, 0);
            BridgeTracker.reportEvent("rn_open_url", "error", "url:" + url + "&ingameid:" + inGameId + "&error:load bundle failed");
            Logger.warning("BRNWindowManager", "bundle is empty");
            if (callback != null) {
                callback.onOpenFailed("-1");
            }
            BridgeHost.getInstance().reportErrorWithBundle(new BundleEmptyError(), bundle);
            if (!BridgeHost.getInstance().isDebug()) {
                return false;
            }
        }

        GeckoStatusReporter.reportLocalExist(sceneType, pageVersion, rctModuleName, url, 1);

        // Check screenOrientation request
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (url.contains("://rnpage?")) {
                url = url.replace("://rnpage?", "://rnpage_u?");
            }
            if (url.contains("://rnpage_p?")) {
                url = url.replace("://rnpage_p?", "://rnpage_u?");
            }
            if (url.contains("://gmrn?")) {
                url = url.replace("://gmrn?", "://gmrn_u?");
            }
        } else {
            // On other API levels only rnpage changes: it becomes rnpage_p when the orientation is
            // "sensorPortrait". A screenOrientation value in the module parameters wins over the
            // query one. Example: query sensorPortrait with parameter "landscape" keeps rnpage.
            if (url.contains("://rnpage?")) {
                String queryOrientation = uri.getQueryParameter("screenOrientation");
                String paramOrientation = bundle.getString("screenOrientation");
                if (TextUtils.isEmpty(paramOrientation)) {
                    if ("sensorPortrait".equals(queryOrientation)) {
                        url = url.replace("://rnpage?", "://rnpage_p?");
                    }
                } else {
                    if ("sensorPortrait".equals(paramOrientation)) {
                        url = url.replace("://rnpage?", "://rnpage_p?");
                    }
                }
            }
        }

        GeckoStatusReporter.reportOpenUrl(url, rctModuleName, pageVersion, sceneType, 1);

        if (url.contains("window")) {
            // open window
            openWindow(activity, url, bundle, rctModule, rctModuleName, callback);
        } else {
            // open activity
            Router.build(activity, url).withString("inGameID", inGameId).withLong("rnPageStartTime", startTime).withString("rnUrl", url).withString("rnSceneType", sceneType).open();
            if (null != callback) {
                // Reported as opened right after routing, with "0" in place of a window token.
                callback.onOpened("0");
            }
        }

        // The end event logs the URL after any path rewrite above.
        BridgeTracker.reportEvent("rn_open_url", "end", "url:" + url + "&ingameid:" + inGameId);

        return true;
    }


    /**
     * Window creation runs on the activity's UI thread. The callback receives the creator's token
     * when createWindow returns a creator, and "-1" otherwise. A null activity fails at once,
     * reporting the error with the given bundle.
     */
    public static void openWindow(final Activity activity, final String url, final Bundle bundle, final String rctModule, final String rctModuleName, final OpenCallback callback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.warning(TAG, "open window:"+url);
                    RNWindowCreator creator = RNWindowManager.createWindow(activity, url, bundle, rctModule, rctModuleName);
                    if (creator != null) {
                        // The window is restored before the callback is told it opened.
                        creator.restoreWindow();
                    }
                    if (null != callback) {
                        if (creator != null) {
                            callback.onOpened(creator.getToken());
                        } else {
                            callback.onOpenFailed("-1");
                        }
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onOpenFailed("-1");
            }
            BridgeHost.getInstance().reportErrorWithBundle(new UrlError("activity is null"), bundle);
        }
    }


}
