/*
 * Implements the bridge host delegate by routing each request to the surrounding game SDK.
 * Requests cover monitoring, device and app identity, config flags, web views, share results,
 * encryption, key-value storage, clipboard invite codes and bundle settings. Most methods read the
 * SdkCoreData singleton on every call instead of caching, so they see its current config and app
 * context, and several of them expect that config to be loaded already. Bundle settings are
 * written straight into the static RnConfig, while errors that come with a Bundle become
 * error_message messages sent through UnityBridge.
 */
package optional.rn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.applog.AppLogContext;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.rn.RNService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.core.internal.monitor.MonitorManager;
import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.bytedance.ttgame.sdk.module.utils.ClipboardUtils;

import g.main.AppMonitor;
import g.main.KeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHostAdapter implements BridgeHost.HostDelegate {

    @Override
    public void logJson(JSONObject json) {
        MonitorManager.INSTANCE.monitorCommonLog(MONITOR_NAME, json);
        SdkMonitorManager.INSTANCE.monitorCommonLog(MONITOR_NAME, json);
    }

    @Override
    public void trackEvent(String eventName, JSONObject metricData, JSONObject dimenData, JSONObject extraData) {
        // extraData is nested under the key "extra" instead of passed as is; if that put fails,
        // realExtra stays empty and the event is still sent to both monitors.
        JSONObject realExtra = new JSONObject();
        try {
            realExtra.put(EXTRA_KEY, extraData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMonitor.monitorEvent(eventName, metricData, dimenData, realExtra);
        SdkMonitorManager.INSTANCE.monitorEvent(eventName, metricData, dimenData, realExtra);
    }

    @Override
    public Context getContext() {
        return SdkCoreData.getInstance().getAppContext();
    }

    @Override
    public String getDeviceId() {
        return AppLogContext.getInstance().getServerDeviceId();
    }

    @Override
    public String getAppId() {
        // Returns null while the SDK config is not loaded yet.
        if (SdkCoreData.getInstance().getConfig() != null) {
            return SdkCoreData.getInstance().getConfig().appId;
        }
        return null;
    }

    @Override
    public boolean isCnFlavor() {
        return FlavorUtilKt.isCnFlavor();
    }

    @Override
    public boolean isSandbox() {
        // Unlike getAppId there is no null check here or in isBoe, so callers need the SDK config
        // loaded first.
        return SdkCoreData.getInstance().getConfig().mIsSandBox;
    }

    @Override
    public boolean isBoe() {
        return SdkCoreData.getInstance().getConfig().mIsBoe;
    }

    @Override
    public Context getAppContext() {
        return SdkCoreData.getInstance().getAppContext();
    }

    @Override
    public boolean isDebug() {
        return !RnConfig.rnEnabled;
    }

    @Override
    public String getSdkVersion() {
        return AppBuildInfo.VERSION_NAME;
    }

    @Override
    public String getChannelId() {
        if (SdkCoreData.getInstance().getConfig() != null) {
            return SdkCoreData.getInstance().getConfig().getChannelOp();
        }
        return null;
    }

    @Override
    public boolean openWebView(Context context, String targetUrl, String orientation, boolean withRoleParams) {
        if (context == null || ModuleManager.INSTANCE.getService(IWebViewService.class) == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("from_source", "rn-android");
        // Maps the orientation name to the web view's code: sensorLandscape gives 1,
        // sensorPortrait gives 2, and anything else, including null or empty, gives 0.
        int webOrientation = 0;
        if (!TextUtils.isEmpty(orientation)) {
            if (orientation.equals("sensorLandscape")) {
                webOrientation = 1;
            } else if (orientation.equals("sensorPortrait")) {
                webOrientation = 2;
            }
        }
        bundle.putInt("orientation", webOrientation);
        // role_id and server_id from GameSdkConfig are appended as encoded query parameters; for
        // example, role 7 and server 3 add role_id=7&server_id=3 after any existing query.
        if (withRoleParams) {
            Uri.Builder uri = Uri.parse(targetUrl).buildUpon();
            uri.appendQueryParameter("role_id", GameSdkConfig.roleId);
            uri.appendQueryParameter("server_id", GameSdkConfig.serverID);
            ModuleManager.INSTANCE.getService(IWebViewService.class).showWebView(context, "", uri.build().toString(), bundle);
        } else {
            ModuleManager.INSTANCE.getService(IWebViewService.class).showWebView(context, "", targetUrl, bundle);
        }
        return true;
    }

    @Override
    public void reportError(Exception e, HashMap extraInfo) {
        // The app id is written into the caller's own map under AID; a null map is passed on
        // without it.
        String appId= SdkCoreData.getInstance().getConfig().appId;
        if(extraInfo!=null){
            extraInfo.put("AID",appId);
        }
        ErrorReporter.report(e, extraInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ModuleManager.INSTANCE.getService(IShareService.class) != null) {
            ModuleManager.INSTANCE.getService(IShareService.class).handleShareResultOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean checkPermissions(List<String> list) {
        // Returns false whatever the list holds.
        return false;
    }

    @Override
    public void recordScreen(String screenName) {

    }

    @Override
    public String encrypt(String text) {
        // Null or empty input and any encryption exception both yield an empty string, never null.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return AesCbcUtils.encrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Application getApplication() {
        // The cast requires the stored app context to be the Application object itself.
        if (SdkCoreData.getInstance().getAppContext() == null) {
            return null;
        }
        return (Application) SdkCoreData.getInstance().getAppContext();
    }

    @Override
    public <T> T getService(Class<T> clazz) {
        // Each call builds a new Retrofit client for the SDK server URL and creates the interface
        // from it; nothing is cached between calls.
        return ModuleManager.INSTANCE.getService(IRetrofitService.class)
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(clazz);
    }

    @Override
    public void logEvent(String logName, JSONObject param) {
        SdkCoreData.getInstance().sendLog(logName, param);
    }

    // 取邀请码
    @Override
    public String getInviteClipboardText() {
        //获取是否要读取剪切板
        boolean inviteOn = false;
        // The clipboard is read only when the SDK config and the RN config both exist and
        // invite_on is set; otherwise the method returns an empty string without touching the
        // clipboard.
        if (SdkCoreData.getInstance() != null && SdkCoreData.getInstance().getConfig() != null && RNService.rnConfig != null) {
            inviteOn = RNService.rnConfig.invite_on;
        }
        if (inviteOn) {
            return ClipboardUtils.INSTANCE.getText(SdkCoreData.getInstance().getAppContext());
        }
        return "";
    }

    // 清空邀请码
    @Override
    public void clearInviteClipboard() {
        boolean inviteOn = false;
        // Same gate as getInviteClipboardText, so the clipboard is cleared only when reading it
        // would have been allowed.
        if (SdkCoreData.getInstance() != null && SdkCoreData.getInstance().getConfig() != null && RNService.rnConfig != null) {
            inviteOn = RNService.rnConfig.invite_on;
        }
        if (inviteOn) {
            ClipboardUtils.INSTANCE.clear(SdkCoreData.getInstance().getAppContext());
        }
    }

    @Override
    public void setProperty(String key, String value) {
        KeyValueStore.putValue(key, value, SdkCoreData.getInstance().getAppContext());
    }

    @Override
    public String getProperty(String key) {
        return KeyValueStore.getValue(key, SdkCoreData.getInstance().getAppContext());
    }

    @Override
    public void setBundleMode(int bundleMode) {
        RnConfig.bundleMode = bundleMode;
    }

    @Override
    public void setSelectedBundle(String bundleName) {
        // Empty names are ignored, and so are null or empty lists below, leaving the previous
        // RnConfig state in place.
        if (!TextUtils.isEmpty(bundleName)) {
            RnConfig.setSelectedBundle(bundleName);
        }
    }

    @Override
    public void updateLoadedBundles(ArrayList<String> bundleNames) {
        if (bundleNames != null && bundleNames.size() > 0) {
            RnConfig.updateLoadedBundles(bundleNames);
        }
    }

    @Override
    public int getBundleMode() {
        return RnConfig.bundleMode;
    }

    @Override
    public void reportErrorWithBundle(Exception e, Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        // An ErrorCodeException supplies its own code, any other exception gives -2001 with its
        // message, and a null exception gives -9999 with an empty message.
        if (e != null) {
            if (e instanceof ErrorCodeException) {
                map.put("error_code", ((ErrorCodeException) e).getErrorCode());
            } else {
                map.put("error_code", "-2001");
            }
            map.put("error_msg", e.getMessage());
        } else {
            map.put("error_code", "-9999");
            map.put("error_msg", "");
        }
        // scene_type falls back to "0" and ingame_id to empty, whether the bundle is null or just
        // lacks the key.
        if (bundle != null) {
            map.put("scene_type", bundle.getString("type", "0"));
            map.put("ingame_id", bundle.getString("inGameID", ""));
        } else {
            map.put("scene_type", "0");
            map.put("ingame_id", "");
        }
        // The map becomes the params of an error_message action with an empty message, handed to
        // the registered listener.
        UnityBridge.sendToUnity(UnityBridge.createMessage(UnityBridge.ERROR_MESSAGE_KEY, map));
    }

    @Override
    public boolean isSupportedDevice() {
       return RnBundleUtils.isSupportedDevice();
    }

    @Override
    public String getPackageName() {
        // Returns an empty string rather than null while the SDK or its context is not ready.
        if(SdkCoreData.getInstance()!=null && SdkCoreData.getInstance().appContext!=null){
          return   SdkCoreData.getInstance().appContext.getPackageName();
        }
        return "";
    }

    private static final String MONITOR_NAME = "game_debug_monitor";
    private static final String EXTRA_KEY = "extra";
}
