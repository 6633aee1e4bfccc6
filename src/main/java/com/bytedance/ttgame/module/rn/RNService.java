/*
 * Connects a game host to a React Native page layer. `init` parses the "rn" section of the SDK
 * config, installs adapters and URL routes, starts bundle preloading and finally sets `hasInit`,
 * which most public entry points check before acting. Process-wide static fields set during `init`
 * (`rnConfig`, `newVersion`, `prefetchEnabled`, `mAppID`, `hasInit`) steer every later call. Two
 * loading paths coexist, chosen by `newVersion`: the new one preloads bundles first and pulls KV
 * config afterward; the old one waits for KV config while `bundleMode` is still -1. Role data from
 * the game is copied into shared stores before invite binding and scene lookups, and activity URLs
 * resolved from scene config are opened through `BundleManager`, with results reported to
 * listeners and tracking logs.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.StringUtil;
import com.bytedance.ttgame.module.rn.api.IActivityListener;
import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.IMarketListener;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.api.WindowListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.smartrouter.InviteBindMgr;
import com.bytedance.ttgame.module.rn.smartrouter.InviteRouter;
import com.bytedance.ttgame.rn.model.NotifyResponse;
import com.bytedance.ttgame.rn.model.Scene;
import com.bytedance.ttgame.sdk.module.account.dao.LoginEvent;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.react.modules.fresco.FrescoModule;
import com.google.gson.Gson;

import g.main.AppMonitor;
import g.main.ProcessUtils;
import g.main.Router;
import optional.rn.ActivityListCallback;
import optional.rn.BridgeHost;
import optional.rn.BridgeInterfaceRegistry;
import optional.rn.BridgeTracker;
import optional.rn.BundleManager;
import optional.rn.BundleNotFoundError;
import optional.rn.GReactPackageProvider;
import optional.rn.InvitationCodeHandler;
import optional.rn.InvitationRegexpStore;
import optional.rn.KvConfigCallback;
import optional.rn.NotifyListCallback;
import optional.rn.OpenCallback;
import optional.rn.PackageProvider;
import optional.rn.RNWindowManager;
import optional.rn.RnBundleRequester;
import optional.rn.RnBundleUtils;
import optional.rn.RnConfigManager;
import optional.rn.SceneCallback;
import optional.rn.SdkHostAdapter;
import optional.rn.TimberLogAdapter;
import optional.rn.UnityBridge;
import optional.rn.UnityBridgeTracker;
import optional.rn.UrlError;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements `IRNService`. `init` registers each instance on the default EventBus, so
 * `onLoginEvent` is only delivered after `init` has run in the main process.
 */
public class RNService implements IRNService {
    private static final String LOG_TAG = RNService.class.getName();

    /**
     * Assigned in `init` only after the main-process and device-support checks pass, so it stays
     * null when `init` returns early.
     */
    private static Application mApplication;
    /**
     * Parsed from the "rn" JSON section with "{}" as the fallback, so a missing section still
     * yields an `RnConfig` instance rather than null. It is parsed before the process check, so it
     * is set in every process that runs `init`.
     */
    public static RnConfig rnConfig;
    private static String mAppID;
    //开关；是否使用新的版本，还是老的版本
    private static boolean newVersion = true;
    /**
     * Becomes true only as the last step of a complete `init`. It stays false in non-main
     * processes and on unsupported devices, so guarded methods return early there.
     */
    private static boolean hasInit = false;
    /**
     * `isWebUrl` compares a URL's host exactly against this value to decide that an activity is a
     * web page rather than an RN module.
     */
    private static final String WEB_HOST = "rnweb";
    /**
     * Cleared during `init` when `rnConfig.pre_fetch_off` is true and SDK core config exists.
     * `preFetchNetData` checks it before every prefetch.
     */
    private static boolean prefetchEnabled = true;

    /**
     * Sends one event, with category `{"status": status}` and an extra object wrapping an empty
     * object, to both `AppMonitor` and `SdkMonitorManager`, so the two monitors see identical
     * payloads.
     */
    private static void reportLog(String event_name, String status) {
        JSONObject category = new JSONObject();
        try {
            category.put("status", status);
        } catch (JSONException e) {
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("extra", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMonitor.monitorEvent(event_name, category, new JSONObject(), extra);
        SdkMonitorManager.INSTANCE.monitorEvent(event_name, category, new JSONObject(), extra);
    }

    /**
     * Setup runs in a fixed order: config parsing, the process check, adapters, the support check,
     * version flags, KV config load, routes, optional bundle preload, then the React flags and
     * `hasInit`. Because `hasInit` is set last, guarded public methods see either nothing or the
     * fully configured state.
     */
    private void init(@NotNull final Application application, @NonNull SdkConfig config) {
        Timber.tag(LOG_TAG).d("rn init started");
        reportLog("rn_init", "begin");

        Gson gson = new Gson();
        rnConfig = gson.fromJson(config.rawConfig.optString("rn", "{}"), RnConfig.class);
        // Non-main processes stop here, with no EventBus registration, routes or bundles, and
        // `hasInit` left false.
        if (!ProcessUtils.isInMainProcess(application)) {
            Timber.tag(LOG_TAG).d("rn init , not main process");
            return;
        }
        // The guard keeps a repeated `init` from registering the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The bridge adapters and package factory are installed before the device-support check,
        // so they are present even when RN is then reported as unsupported.
        BridgeHost.getInstance().setBundleRequester(new RnBundleRequester());
        BridgeHost.getInstance().setHostDelegate(new SdkHostAdapter());
        BridgeHost.getInstance().setLogListener(new TimberLogAdapter());
        PackageProvider.getInstance().setPackageFactory(new GReactPackageProvider());
        InvitationCodeHandler.registerForegroundWatcher();

        // Reflection may flip `rnEnabled` here before any bundle work starts.
        setDebug();

        optional.rn.RnConfig.debugMode = true;

        // On an unsupported device, `init` returns before `mApplication`, routes or `hasInit` are
        // set, so every guarded entry point later reports "not init".
        boolean supportRN = RnBundleUtils.isSupportedDevice();
        if (!supportRN) {
            BridgeTracker.reportEvent("rn_init", "error", "not support");

            Timber.tag(LOG_TAG).d("rn not support");
            return;
        }
        Timber.tag(LOG_TAG).d("rn init begin");

        mApplication = application;

        //如果是外部，config已经设置好新旧版本；如果config不存在，则是sdk的自己使用，则进行设置true
        if (SdkCoreData.getInstance().getConfig() != null) {
            // Values from `rnConfig` override the defaults only when SDK core config exists. For
            // example, `old_version=true` gives `newVersion=false`, selecting the old loading
            // path, and `pre_fetch_off=true` disables prefetching.
            if (rnConfig != null) {
                newVersion = !rnConfig.old_version;
                prefetchEnabled = !rnConfig.pre_fetch_off;
            }
        }

        // A `bundleMode` of -1 after this load means no remote RN config has been obtained yet.
        // Later code uses that value as the "config still pulling" signal.
        RnConfigManager.loadConfig();

        // Falls back to the `bundleMode` from the local "rn" section only when the loaded config
        // left it at -1 and SDK core config exists.
        if (optional.rn.RnConfig.bundleMode == -1) {//没有pull到rn
            if (SdkCoreData.getInstance().getConfig() != null) {//内部使用sdk，
                if (rnConfig != null) {
                    optional.rn.RnConfig.bundleMode = rnConfig.bundleMode;
                    Timber.tag(LOG_TAG).d("setup rnconfig" + optional.rn.RnConfig.bundleMode);
                }
            }
        }
        // The app id forms the deep-link schemes. For example, appId "1234" gives the primary
        // scheme "snssdk1234" and the extra scheme "snssdkrn1234". Each `addRoute` maps a host
        // name to the activity or router class that handles it, with "rnpage_p" going to the
        // portrait activity.
        mAppID = config.appId;
        Router.scheme("snssdk" + mAppID)
                .otherSchemes("snssdkrn" + mAppID)
                .addRoute("bt.InviteBind", InviteRouter.class, InviteBindMgr.class)
                .addRoute("rnpage", GReactNativeActivity.class)
                .addRoute("rnpage_p", GReactNativeActivityPortrait.class)
                .addRoute("rnpage_u", GReactNativeActivity.class)
                .addRoute("gmrn", GReactNativeActivity.class)
                .addRoute("gmrn_u", GReactNativeActivity.class);

        // Defaults to 0, meaning bundles preload during `init`. Any non-zero value from `rnConfig`
        // skips preloading here and leaves it to a later external call to `initBundlePackages`.
        int loading_init = 0;//0表示init时预加载bundle
        if (SdkCoreData.getInstance().getConfig() != null) {
            if (rnConfig != null) {
                loading_init = rnConfig.loading_init;
                Timber.tag(LOG_TAG).d("setup rnconfig" + optional.rn.RnConfig.bundleMode);
            }
        }
        if (loading_init == 0) {
            initBundlePackages(null);
        }
        // Fresco is initialised and the React native accessor flags are set before `hasInit`
        // becomes true, so pages opened through guarded methods find them in place.
        FrescoModule.initFresco(application);
        ReactFeatureFlags.useArrayNativeAccessor = true;
        ReactFeatureFlags.useMapNativeAccessor = true;

        hasInit = true;

        BridgeTracker.reportEvent("rn_init", "end");
    }

    /**
     * Waits 1000 ms on the given handler, then fetches KV config. The callback runs on any result,
     * success or not: it optionally preloads bundles and then prefetches with hook type 0. A null
     * handler makes the call a no-op.
     */
    private void pullKVConfig(final Application application, final Handler handler, final boolean initBundle) {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RnConfigManager.fetchKvConfig(new KvConfigCallback() {

                    @Override
                    public void onResult(boolean result) {
                        // True on the old path while `bundleMode` is -1, so bundles load only
                        // after the KV config has arrived.
                        if (initBundle) {
                            initRNBundle();
                        }
                        preFetchNetData(0, null);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Hook types used in this class are 0 after a KV config fetch, 1 after role data arrives, and
     * 2 just before a URL is opened, when the URL is also passed.
     */
    private void preFetchNetData(int hookType, String url) {
        if (prefetchEnabled) {
            BRNPreFetchModule.preFetchData(hookType, url);
        }
    }

    /**
     * New path: preload now, schedule the KV pull after 200 ms, and since the pull waits another
     * 1000 ms, the fetch starts about 1.2 s after the call. Old path: with `bundleMode` -1,
     * preloading waits for the KV result; otherwise it preloads immediately and pulls KV without a
     * second preload.
     */
    public void initBundlePackages(@NotNull Activity activity) {
        UnityBridgeTracker.trackBegin("initBundlePackages", "");

        // A main-looper handler makes the delayed runnables run on the UI thread whichever thread
        // called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        Timber.tag(LOG_TAG).d("initBundlePackages");
        if (newVersion) {
            initRNBundle();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullKVConfig(mApplication, handler, false);
                }
            }, 200);
        } else {//老版本逻辑。
            if (optional.rn.RnConfig.bundleMode == -1) {
                pullKVConfig(mApplication, handler, true);
            } else {
                initRNBundle();
                pullKVConfig(mApplication, handler, false);
            }
        }

        UnityBridgeTracker.trackEnd("initBundlePackages", "");
    }

    /**
     * Shared by `init`, login, home load and URL lookups. On the new path it also requests
     * activities for an empty scene with no callback, so the activity config is refreshed along
     * with the bundles.
     */
    private void initRNBundle() {
        BundleManager.preloadBundles(newVersion);
        if (newVersion) {
            RnConfigManager.fetchActivities("", null);
        }
    }

    /**
     * Builds `<bundleRootDir>/<bundleDir>/<name>/<name>.bundle` and checks that the file exists.
     * For example, module "shop" resolves to `.../shop/shop.bundle`. An empty or null name returns
     * false without touching the file system.
     */
    private static boolean checkNativeBundleExist(String module_name) {
        if (TextUtils.isEmpty(module_name)) {
            return false;
        }
        String nativeFilePath = optional.rn.RnConfig.bundleRootDir +
                File.separator + optional.rn.RnConfig.bundleDir + File.separator + module_name +
                File.separator + module_name + ".bundle";

        File nativeBundleFile = new File(nativeFilePath);

        return nativeBundleFile.exists();
    }

    /**
     * Replaces the listener held by `UnityBridge`. Before `init` completes, the call is tracked as
     * an error and the listener is not set.
     */
    public void registerRNUnityNotificationListener(@NotNull IUnityNotificationListener listener) {
        UnityBridgeTracker.trackBegin("registerRNUnityNotificationListener", "");

        if (!hasInit) {
            UnityBridgeTracker.trackError("registerRNUnityNotificationListener", "", "not init");
            return;
        }

        UnityBridge.setUnityListener(listener);

        UnityBridgeTracker.trackEnd("registerRNUnityNotificationListener", "");
    }

    /**
     * EventBus's default thread mode delivers this on the posting thread. Each login refreshes the
     * invitation regexps and preloads bundles again, but only after `init` has completed.
     */
    @Subscribe()
    public void onLoginEvent(LoginEvent event) {
        if (!hasInit) {
            return;
        }

        Timber.tag(LOG_TAG).d("invoke RnService onLoginEvent");
        InvitationCodeHandler.fetchRegexp();

        initRNBundle();
    }

    @Override
    public void openPage(@NotNull Activity activity, @NotNull Bundle bundle) {
        Intent intent = new Intent(activity, GReactNativeActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    /**
     * Casts the context to `Application`, so passing any other `Context` throws
     * `ClassCastException`.
     */
    public void onInit(Context context, @Nullable SdkConfig config) {
        init((Application) context, config);
    }

    /**
     * Copies "rn_bundle.zip" from assets into the bundle root directory, then unzips it. The copy
     * comes first because unzipping works on the copied archive.
     */
    public void copyCommonBundle(@NotNull Context context) {
        RnBundleUtils.copyFileFromAssets(context, "rn_bundle.zip", optional.rn.RnConfig.getBundleRootDir());
        RnBundleUtils.ensureBundleUnzipped();
    }

    /**
     * Looks up the "war_end" scene and opens the first activity with a non-empty URL. Nothing
     * opens when the scene has no such activity.
     */
    public void gameWarDidFinish(@NotNull final Activity activity) {
        UnityBridgeTracker.trackBegin("gameWarDidFinish", "");
        if (!hasInit) {
            UnityBridgeTracker.trackError("gameWarDidFinish", "", "not init");
            return;
        }

        openFaceCheck(activity, "war_end", new IMarketListener() {
            @Override
            public void onMarketListGet(String url) {
                appOpenMarketUrl(activity, url);
            }
        });

        UnityBridgeTracker.trackEnd("gameWarDidFinish", "");
    }

    /**
     * Writes the same role id, server id and role name into both `GameSdkConfig` and
     * `InvitationRegexpStore`, keeping the two stores in step, then prefetches with hook type 1.
     * Unlike `gameHomeDidLoadWithRoleId`, it does no invitation binding.
     */
    public void updateGameConfig(@NotNull Activity activity, @NotNull GmUploadInfo gmUploadInfo) {
        UnityBridgeTracker.trackBegin("updateGameConfig", "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId());
        if (!hasInit) {
            UnityBridgeTracker.trackError("updateGameConfig", "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId(), "not init");
            return;
        }
        GameSdkConfig.roleId = gmUploadInfo.getRoleid();
        GameSdkConfig.serverID = gmUploadInfo.getServerId();
        GameSdkConfig.roleName = gmUploadInfo.getRolename();
        InvitationRegexpStore.roleId = gmUploadInfo.getRoleid();
        InvitationRegexpStore.serverId = gmUploadInfo.getServerId();
        InvitationRegexpStore.roleName = gmUploadInfo.getRolename();

        UnityBridgeTracker.trackEnd("updateGameConfig", "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId());

        preFetchNetData(1, null);
    }

    /**
     * Both requests use the same unique id from `GameSdkConfig`, and the pre-bind is sent before
     * the bind. The id reflects whatever role data was last stored.
     */
    public void invitationPreBind(@NotNull Activity activity) {
        UnityBridgeTracker.trackBegin("invitationPreBind", "");
        if (!hasInit) {
            UnityBridgeTracker.trackError("invitationPreBind", "", "not init");
            return;
        }

        RnConfigManager.sendInvitePreBind(GameSdkConfig.getUniqueId());
        RnConfigManager.bindInvitationCode(GameSdkConfig.getUniqueId());

        UnityBridgeTracker.trackEnd("invitationPreBind", "");
    }

    /**
     * The lookup is asynchronous, so `trackEnd` is logged once the request is issued, not when the
     * listener runs. A null listener means the result is discarded.
     */
    public void openFaceCheck(@NotNull Activity activity, @NotNull String type, final IMarketListener listener) {
        UnityBridgeTracker.trackBegin("openFaceCheck", "type:" + type);
        if (!hasInit) {
            UnityBridgeTracker.trackError("openFaceCheck", "type:" + type, "not init");
            return;
        }


        RnConfigManager.fetchActivityList(type, new ActivityListCallback() {
            @Override
            public void onActivityList(List<Scene.ActivityItem> result) {
                // A null or empty list never reaches the listener, so callers get no callback at
                // all in that case.
                if (listener == null || result == null || result.size() <= 0) {
                    return;
                }

                //取第一个url不为空的活动
                Iterator<Scene.ActivityItem> iterator = result.iterator();
                // Only the first usable URL is delivered. For example, items [null, url "", url
                // "a"] produce a single `onMarketListGet("a")`.
                while (iterator.hasNext()) {
                    Scene.ActivityItem item = iterator.next();
                    if (item == null || TextUtils.isEmpty(item.activityUrl)) {
                        continue;
                    }
                    listener.onMarketListGet(item.activityUrl);
                    return;
                }
            }
        }, newVersion);


        UnityBridgeTracker.trackEnd("openFaceCheck", "type:" + type);
    }

    /**
     * The arguments are passed to `RNWindowManager` in a different order: `eventName`,
     * `eventData`, then `windowId`. The tracking label calls `windowId` "params" and `eventData`
     * "token".
     */
    public void sendEventToRN(@NotNull Activity activity, String eventName, String windowId, String eventData) {
        UnityBridgeTracker.trackBegin("sendEventToRN", "eventName:" + eventName + "&params:" + windowId + "&token:" + eventData);
        if (!hasInit) {
            UnityBridgeTracker.trackError("sendEventToRN", "eventName:" + eventName + "&params:" + windowId + "&token:" + eventData, "not init");
            return;
        }

        RNWindowManager.sendEvent(eventName, eventData, windowId);

        UnityBridgeTracker.trackEnd("sendEventToRN", "eventName:" + eventName + "&params:" + windowId + "&token:" + eventData);
    }

    /**
     * Runs these steps in order: store the role in both stores, send invite pre-bind and bind,
     * open the first "home_show" activity, restart loading if config is still missing, broadcast
     * "icon_click" icons to the game, then prefetch with hook type 1.
     */
    public void gameHomeDidLoadWithRoleId(@NotNull final Activity activity, @NotNull GmUploadInfo gmUploadInfo) {
        UnityBridgeTracker.trackBegin("gameHomeDidLoadWithRoleId", "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId());
        if (!hasInit) {
            UnityBridgeTracker.trackError("gameHomeDidLoadWithRoleId", "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId(), "not init");
            return;
        }

        Timber.tag(LOG_TAG).d("gameHomeDidLoadWithRoleId");
        GameSdkConfig.roleId = gmUploadInfo.getRoleid();
        GameSdkConfig.serverID = gmUploadInfo.getServerId();
        GameSdkConfig.roleName = gmUploadInfo.getRolename();

        InvitationRegexpStore.roleId = gmUploadInfo.getRoleid();
        InvitationRegexpStore.serverId = gmUploadInfo.getServerId();
        InvitationRegexpStore.roleName = gmUploadInfo.getRolename();

        RnConfigManager.sendInvitePreBind(GameSdkConfig.getUniqueId());
        RnConfigManager.bindInvitationCode(GameSdkConfig.getUniqueId());
        openFaceCheck(activity, "home_show", new IMarketListener() {
            @Override
            public void onMarketListGet(String url) {
                appOpenMarketUrl(activity, url);
            }
        });
        // `bundleMode` -1 means config has not arrived. The new path preloads bundles again. The
        // old path starts a KV pull with bundle init only when no fetch is running, avoiding a
        // second concurrent pull.
        if (optional.rn.RnConfig.bundleMode == -1) {
            if (newVersion) {
                initRNBundle();
            } else {
                if (!RnConfigManager.isFetchingKvConfig()) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    pullKVConfig(activity.getApplication(), handler, true);
                }
            }
        }
        // Sends a "show_icon" message to Unity for each displayable "icon_click" activity. The
        // returned list is not needed here.
        notifyIconClickSceneDid(true);

        preFetchNetData(1, null);
        UnityBridgeTracker.trackEnd("gameHomeDidLoadWithRoleId", "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId());
    }

    /**
     * `trackBegin` is logged before the init check, and a call before `init` returns without an
     * error entry.
     */
    public void notifyIconClickSceneDid(@NotNull Activity activity) {
        UnityBridgeTracker.trackBegin("notifyIconClickSceneDid", "");
        if (!hasInit) {
            return;
        }

        notifyIconClickSceneDid(true);

        UnityBridgeTracker.trackEnd("notifyIconClickSceneDid", "");
    }


    /**
     * The map's values are the scene's activities. Callers iterate only the values, so the order
     * follows the map's own iteration order.
     */
    private Map<String, Scene.ActivityItem> getActivityList(String scene) {
        return RnConfigManager.getSceneActivities(scene);
    }


    /**
     * 获取场景下可展示的活动列表
     *
     * @param activity 上下文
     * @param scene_id 场景id
     * @return 每个map包含activityUrl、activityId、inGameId，有通知数据时还包含type、count、custom
     */
    public List<Map<String, String>> getSceneData(Activity activity, String sceneId) {
        // Returns an empty list rather than null before `init`, and never broadcasts to Unity.
        UnityBridgeTracker.trackBegin("getSceneData", sceneId);

        if (!hasInit) {
            UnityBridgeTracker.trackError("getSceneData", sceneId, "not init");
            return new ArrayList<Map<String, String>>();
        }

        UnityBridgeTracker.trackEnd("getSceneData", sceneId);

        return getSceneData(sceneId, false);
    }

    /**
     * An item is kept when its URL yields an RN module name and either `alwaysShowIcon` is set or
     * the module's bundle exists locally. Otherwise it is kept only if its URL's host is "rnweb".
     * For example, module "shop", no bundle and host "rnpage" is dropped; the same item with host
     * "rnweb" is kept. An empty scene returns before `trackEnd`.
     */
    private List<Map<String, String>> getSceneData(String scene, boolean broadByNotification) {
        UnityBridgeTracker.trackBegin("getSceneData", "type:" + scene + "&notify:" + broadByNotification);

        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        Map<String, Scene.ActivityItem> activityList = getActivityList(scene);
        if (activityList == null || activityList.size() < 1) {
            return resultList;
        }

        for (Scene.ActivityItem act : activityList.values()) {
            if (act == null) {
                continue;
            }

            Map<String, String> map = new HashMap<>();
            map.put("activityUrl", act.activityUrl);
            map.put("activityId", act.activityId);
            map.put("inGameId", act.inGameId);

            // The notification fields are added only when the activity carries `iconClickData`, so
            // callers must treat "type", "count" and "custom" as optional keys.
            if (act.iconClickData != null) {
                map.put("type", act.iconClickData.type);//通知类型
                map.put("count", act.iconClickData.count);//通知数量
                map.put("custom", act.iconClickData.custom);//通知自定义数据
            }

            String moduleName = UnityBridge.parseRctModule(act.activityUrl);

            boolean webUrl = isWebUrl(act.activityUrl);
            if (TextUtils.isEmpty(moduleName) || (!act.alwaysShowIcon && !RnBundleUtils.isBundleExists(moduleName))) {//RN活动：判断rn模块是否支持，不支持不进行展示；隐藏开关判断
                if (!webUrl) {
                    continue;
                } else {
                    resultList.add(map);
                }
            } else {
                resultList.add(map);
            }

            // The `continue` above skips dropped items, so only kept items are broadcast, each in
            // its own "show_icon" message.
            if (broadByNotification) {
                UnityBridge.sendToUnity(UnityBridge.createMessage("show_icon", map));
            }
        }

        UnityBridgeTracker.trackEnd("getSceneData", "type:" + scene + "&notify:" + broadByNotification);

        return resultList;
    }

    /**
     * True only for a non-empty URL whose parsed host equals "rnweb", compared case-sensitively.
     * URLs with no host, such as a bare path, return false.
     */
    private boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        if (uri.getHost() == null) {
            return false;
        }
        if (!uri.getHost().equals(WEB_HOST)) {
            return false;
        }

        return true;
    }

    /**
     * 获取icon_click场景的活动列表，broadByNotification为true时逐个通知游戏展示icon
     */
    private List<Map<String, String>> notifyIconClickSceneDid(boolean broadByNotification) {
        // Fixes the scene to "icon_click". With `broadByNotification` false it only builds the
        // list, which callers then use.
        return getSceneData("icon_click", broadByNotification);
    }

    /**
     * 打开相关的url
     *
     * @param activity 当前activity
     * @param url      需要打开的url
     * @return 是否打开了url
     */
    public boolean appOpenMarketUrl(@NotNull Activity activity, @NotNull String url) {
        // Delegates with an empty `inGameId` and no listener, so an empty URL fails at once with
        // code 1004, because there is no in-game id to fall back on.
        UnityBridgeTracker.trackBegin("appOpenMarketUrl", url);

        return appOpenMarketUrl(activity, url, "", null);
    }

    /**
     * 通过活动id获取活动url
     */
    public void fetchActivityUrlById(@NotNull String activityId, @NotNull IMarketListener marketListener) {
        UnityBridgeTracker.trackBegin("fetchActivityUrlById", activityId);

        if (!hasInit) {
            if (marketListener != null) {
                marketListener.onMarketListGet("");
            }
            return;
        }

        if (marketListener == null || TextUtils.isEmpty(activityId)) {
            if (marketListener != null) {
                marketListener.onMarketListGet("");
            }
            return;
        }

        if (!newVersion) {
            // On the old path, a rule map that is empty or holds only the "common" entry counts as
            // config not yet loaded. Bundles are preloaded to trigger loading, and this call
            // answers "".
            if (RnConfigManager.activityByRuleId == null ||
                    RnConfigManager.activityByRuleId.size() == 0 ||
                    (RnConfigManager.activityByRuleId.size() == 1 && RnConfigManager.activityByRuleId.get("common") != null)) {
                initRNBundle();
                marketListener.onMarketListGet("");
            } else {
                // Scans `activityById` for an exact key match and returns the first matching
                // non-null item's URL. No match answers "".
                for (Map.Entry<String, Scene.ActivityItem> entry : RnConfigManager.activityById.entrySet()) {
                    if (entry != null && entry.getKey() != null && entry.getKey().equals(activityId) && entry.getValue() != null) {
                        marketListener.onMarketListGet(entry.getValue().activityUrl);
                        return;
                    }
                }
                marketListener.onMarketListGet("");
            }
        } else {
            // On the new path, empty config likewise triggers preloading and answers "". Otherwise
            // whatever `getActivityUrlById` returns is passed through unchanged.
            if (RnConfigManager.isConfigEmpty()) {
                initRNBundle();
                marketListener.onMarketListGet("");
            } else {
                marketListener.onMarketListGet(RnConfigManager.getActivityUrlById(activityId));
            }
        }

        UnityBridgeTracker.trackEnd("fetchActivityUrlById", activityId);
    }

    /**
     * Reflectively looks up the debug service's `isRnActive`. When it returns true, `rnEnabled`
     * becomes false. Any failure, such as a missing class or method, a null service making
     * `invoke` throw, or a null result failing to unbox, leaves `rnEnabled` unchanged.
     */
    private void setDebug() {
        try {
            Class override = Class.forName("com.bytedance.ttgame.module.debug.api.IDebugService");
            Method isRnActive = override.getDeclaredMethod("isRnActive");
            Object invoke = isRnActive.invoke(ModuleManager.INSTANCE.getService(override));
            optional.rn.RnConfig.rnEnabled = !(boolean) invoke;
            Timber.tag(LOG_TAG).e(String.valueOf(optional.rn.RnConfig.rnEnabled));
        } catch (Exception ignored) {
        }
    }

    /**
     * Readiness is the boolean "success" in the "ReactKVConfig" preferences. When ready, the
     * answer comes synchronously from cached config. Otherwise a fetch starts after 1000 ms and
     * the callback answers with success or failure, so `trackEnd` can precede the result.
     */
    public void queryConfigValueByKey(@NotNull Activity activity, @NotNull String key, IConfigLoadListener resultListener) {
        UnityBridgeTracker.trackBegin("queryConfigValueByKey", key);

        if (!hasInit) {
            UnityBridgeTracker.trackError("queryConfigValueByKey", key, "not init");
            if (resultListener != null) {
                resultListener.onfailed();
            }
            return;
        }

        if (resultListener == null) {
            UnityBridgeTracker.trackError("queryConfigValueByKey", key, "call back is null");
            return;
        }

        // Reads the flag through the caller's activity. Any `Context` would work here, since the
        // preferences are app-private.
        boolean kvReady = activity.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE).getBoolean("success", false);
        if (kvReady) {
            resultListener.onsuccess(RnConfigManager.getCpConfig(key));
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                RnConfigManager.fetchKvConfig(new KvConfigCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    resultListener.onsuccess(RnConfigManager.getCpConfig(key));
                                } else {
                                    resultListener.onfailed();
                                }
                            }
                        }
                );
            }, 1000);
        }

        UnityBridgeTracker.trackEnd("queryConfigValueByKey", key);
    }

    /**
     * Queries notifications for one activity id with no scene type, so a successful result is the
     * full list JSON rather than a summary.
     */
    public void queryActivityNotifyById(@NotNull Activity activity, String id, IConfigLoadListener listener) {
        UnityBridgeTracker.trackBegin("queryActivityNotifyById", id);

        if (!hasInit) {
            UnityBridgeTracker.trackError("queryActivityNotifyById", id, "not init");
            if (listener != null) {
                listener.onfailed();
            }
            return;
        }

        queryNotify(activity, id, null, listener, false);

        UnityBridgeTracker.trackEnd("queryActivityNotifyById", id);
    }

    /**
     * 获取notify
     *
     * @param activity 未使用
     * @param id       活动id
     * @param type     场景类型
     * @param listener 结果回调
     */
    private void queryNotify(@NotNull Activity activity, String id, String type, IConfigLoadListener listener, boolean fromScene) {
        UnityBridgeTracker.trackBegin("queryNotify", "id:" + id + "&type:" + type);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (newVersion) {
                    RnConfigManager.fetchNotifyList(type, id, new NotifyListCallback() {

                        @Override
                        public void onNotifyList(List<NotifyResponse.NotifyData> notifyData) {
                            if (listener == null) {
                                return;
                            }
                            // A null list is replaced by an empty one, so the list form serialises
                            // as `{"list":[]}` and the summary form falls through to `onfailed`.
                            if (notifyData == null) {
                                notifyData = new ArrayList<>();
                            }

                            try {
                                // The summary uses the first item with non-null notify data and
                                // yields `{"type":..., "count":..., "custom":...}`. For example, a
                                // list of [null, item with notify] reports the second item.
                                if (fromScene) {
                                    try {
                                        JSONObject object = new JSONObject();
                                        for (int i = 0; i < notifyData.size(); i++) {
                                            NotifyResponse.NotifyData item = notifyData.get(i);
                                            if (item == null || item.notify == null) {
                                                continue;
                                            }
                                            object.put("type", item.notify.type);
                                            object.put("count", item.notify.count);
                                            object.put("custom", item.notify.custom);

                                            listener.onsuccess(object.toString());
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Reached when no item had notify data, or when building the
                                    // JSON threw.
                                    listener.onfailed();
                                } else {
                                    // Wraps the list under "list" and serialises it with Gson, so
                                    // listeners receive a JSON object rather than a bare array.
                                    Map<String, List<NotifyResponse.NotifyData>> result = new HashMap<String, List<NotifyResponse.NotifyData>>();
                                    result.put("list", notifyData);
                                    String resultString = new Gson().toJson(result);
                                    listener.onsuccess(resultString);
                                }
                            } catch (Exception e) {
                                listener.onfailed();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (listener != null) {
                                listener.onfailed();
                            }
                        }
                    });
                } else {
                    // On the old path, the first activity with `iconClickData` gives
                    // `{"type","count"}` with no "custom" key. A null scene or null activity list
                    // fails.
                    RnConfigManager.fetchIconClickData(new SceneCallback() {

                        @Override
                        public void onScene(Scene scene) {
                            if (listener == null) {
                                return;
                            }

                            if (scene != null) {

                                if (scene.activities == null) {
                                    listener.onfailed();
                                    return;
                                }
                                for (int i = 0; i < scene.activities.size(); i++) {
                                    Scene.ActivityItem item = scene.activities.get(i);
                                    if (null != item) {
                                        if (item.iconClickData != null) {
                                            JSONObject object = new JSONObject();
                                            try {
                                                object.put("type", item.iconClickData.type);
                                                object.put("count", item.iconClickData.count);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            listener.onsuccess(object.toString());
                                            return;
                                        }
                                    }
                                }

                                // When no activity has click data, the call still succeeds with a
                                // zeroed default: an empty "activityUrl" and "0" for both type and
                                // count.
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("activityUrl", "");
                                    object.put("type", "0");
                                    object.put("count", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                listener.onsuccess(object.toString());
                            } else {
                                listener.onfailed();
                            }
                        }
                    }, type, id);
                }

            }
        });

        UnityBridgeTracker.trackEnd("queryNotify", "id:" + id + "&type:" + type);
    }

    /**
     * Queries by scene type with no id and returns the full list form. Before `init` it fails the
     * listener without an error tracking entry.
     */
    public void queryActivityNotifyByType(@NotNull Activity activity, String type, IConfigLoadListener listener) {
        UnityBridgeTracker.trackBegin("queryActivityNotifyByType", "type:" + type);

        if (!hasInit) {
            if (listener != null) {
                listener.onfailed();
            }
            return;
        }

        queryNotify(activity, null, type, listener, false);

        UnityBridgeTracker.trackEnd("queryActivityNotifyByType", "type:" + type);
    }

    /**
     * Uses the "icon_click" scene with `fromScene` true, so on the new path the listener gets one
     * summary object instead of a list.
     */
    public void queryActivityNotify(@NotNull Activity activity, IConfigLoadListener listener) {
        UnityBridgeTracker.trackBegin("queryActivityNotify", "");

        if (!hasInit) {
            if (listener != null) {
                listener.onfailed();
            }
            return;
        }

        queryNotify(activity, null, "icon_click", listener, true);

        UnityBridgeTracker.trackEnd("queryActivityNotify", "");
    }

    /**
     * 注册供rn调用的通用桥接API
     *
     * @param bridge 桥接实现
     */
    public void registerRNAPI(@NotNull ICommonBridgeInterface bridge) {
        UnityBridgeTracker.trackBegin("registerRNAPI", "");

        if (bridge != null) {
            BridgeInterfaceRegistry.getInstance().register(bridge);
        }

        UnityBridgeTracker.trackEnd("registerRNAPI", "");
    }

    /**
     * The module fields are fixed placeholders. Codes used in this class are 9999 for not
     * initialised, 1004 for an empty URL and 1001 while config is still pulling; the code is sent
     * as a string, so 1004 becomes "1004".
     */
    private static void reportOpenUrl(String url, int code, String msg) {
        JSONObject log = new JSONObject();
        try {
            log.put("url", url);
            log.put("module_name", "");
            log.put("module_version", "0.0");
            log.put("scene", "0");
            log.put("status", "0");
            log.put("error_code", code + "");
            log.put("error_msg", msg);
        } catch (JSONException e) {
        }
        SdkCoreData.getInstance().sendLog("jw_open_url", log);
    }

    /**
     * An empty URL falls back to the configured URL for `inGameId`. Config still pulling triggers
     * loading and fails with 1001. Otherwise it prefetches with hook type 2 and opens. Each early
     * failure returns false and calls `onFailed`; otherwise the return value comes from
     * `openUrlWithCallback`, and the outcome also arrives through the listener.
     */
    public boolean appOpenMarketUrl(@NotNull Activity activity, @NotNull String url, @NotNull String inGameId, final IRNPageListener listener) {
        UnityBridgeTracker.trackBegin("appOpenMarketUrl", "url:" + url + "&inGameId:" + inGameId);
        final long startTime = System.currentTimeMillis();
        Map<String, Object> extraData = new HashMap<>();
        // The start time goes to `BundleManager` in `extraData`, so the open can be timed from the
        // moment this method was entered.
        extraData.put("startTime", startTime);
        if (!hasInit) {
            UnityBridgeTracker.trackError("appOpenMarketUrl", "url:" + url + "&inGameId:" + inGameId, "not init");

            reportOpenUrl(url, 9999, "RN not init");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }

        if (StringUtil.isNullOrEmpty(url)) {
            if (TextUtils.isEmpty(inGameId)) {
                Bundle bundle = new Bundle();
                bundle.putString("inGameID", inGameId);
                BridgeHost.getInstance().reportErrorWithBundle(new UrlError("url is empty"), bundle);

                reportOpenUrl(url, 1004, "url is empty");
                if (listener != null) {
                    listener.onFailed();
                }
                return false;
            } else {
                // With an empty URL but a non-empty `inGameId`, the URL is looked up from config;
                // an empty lookup result fails the same way as an empty URL.
                url = RnConfigManager.getActivityUrl(inGameId);
                if (TextUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("inGameID", inGameId);
                    BridgeHost.getInstance().reportErrorWithBundle(new UrlError("url&inGameID is empty"), bundle);

                    reportOpenUrl(url, 1004, "url is empty");
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return false;
                }
            }
        }

        // Even a valid URL is refused while `bundleMode` is -1. The call only starts loading,
        // without duplicating a running KV pull on the old path, so a later retry can succeed.
        if (optional.rn.RnConfig.bundleMode == -1) {
            UnityBridgeTracker.trackError("appOpenMarketUrl", "url:" + url + "&inGameId:" + inGameId, "kv is pulling");

            if (!newVersion) {
                if (!RnConfigManager.isFetchingKvConfig()) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    pullKVConfig(activity.getApplication(), handler, true);
                }
            } else {
                BundleManager.preloadBundles(newVersion);
            }

            Bundle bundle = new Bundle();
            bundle.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportErrorWithBundle(new BundleNotFoundError(), bundle);

            reportOpenUrl(url, 1001, "RN is pull");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }

        UnityBridgeTracker.trackEnd("appOpenMarketUrl", "url:" + url + "&inGameId:" + inGameId);
        preFetchNetData(2, url);

        return BundleManager.openUrlWithCallback(activity, url, new OpenCallback() {
            @Override
            public void onOpened(String windowName) {
                if (listener != null) {
                    // A window name of "0" reports a full page through `onPageCreated`; any other
                    // name reports a window inside a page through `onWindowCreated` with that
                    // name.
                    if ("0".equals(windowName)) {
                        listener.onPageCreated();
                    } else {
                        listener.onWindowCreated(windowName);
                    }
                }
            }

            @Override
            public void onOpenFailed(String s) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }, inGameId, extraData);
    }

    /**
     * 关闭打开的rn页面内的窗口
     *
     * @param activity       调用的activity
     * @param parameterToken 用于唯一标识一个rn窗口
     */
    public boolean closeRNWindow(@NotNull Activity activity, @NotNull String parameterToken, WindowListener listener) {
        UnityBridgeTracker.trackBegin("closeRNWindow", parameterToken);

        activity.runOnUiThread(() -> {
            listener.onWindowClosed(RNWindowManager.closeWindow(activity, parameterToken));
        });

        UnityBridgeTracker.trackEnd("closeRNWindow", parameterToken);

        return true;
    }

    /**
     * 获取指定类型下的活动列表
     *
     * @param activity 当前activity
     * @param openType 场景类型
     * @param listener 返回活动列表
     */
    public void openFaceVerify(@NotNull final Activity activity, @NotNull String openType, @NotNull IActivityListener listener) {
        UnityBridgeTracker.trackBegin("openFaceVerify", openType);

        if (!hasInit) {
            UnityBridgeTracker.trackError("openFaceVerify", openType, "not init");
            return;
        }

        RnConfigManager.fetchActivityList(openType, new ActivityListCallback() {
            @Override
            public void onActivityList(List<Scene.ActivityItem> result) {
                if (listener == null || result == null || result.size() <= 0) {
                    return;
                }

                Iterator<Scene.ActivityItem> iterator = result.iterator();
                List<Map<String, String>> list = new ArrayList<>();
                while (iterator.hasNext()) {
                    Scene.ActivityItem item = iterator.next();
                    Map<String, String> map = new HashMap<>();
                    if (item == null || TextUtils.isEmpty(item.activityUrl)) {
                        continue;
                    }
                    map.put("activityId", item.activityId);
                    map.put("activityUrl", item.activityUrl);
                    map.put("inGameId", item.inGameId);
                    list.add(map);
                }

                listener.onMarketListGet(list);
            }
        }, newVersion);


        UnityBridgeTracker.trackEnd("openFaceVerify", openType);
    }


}
