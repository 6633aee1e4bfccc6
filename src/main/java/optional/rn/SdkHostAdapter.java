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
    public String getAppName() {
        return AppLogContext.getInstance().getServerDeviceId();
    }

    @Override
    public String getAppId() {
        if (SdkCoreData.getInstance().getConfig() != null) {
            return SdkCoreData.getInstance().getConfig().appId;
        }
        return null;
    }

    @Override
    public boolean isOnline() {
        return FlavorUtilKt.isCnFlavor();
    }

    @Override
    public boolean isLoggedIn() {
        return SdkCoreData.getInstance().getConfig().mIsSandBox;
    }

    @Override
    public boolean isInBackground() {
        return SdkCoreData.getInstance().getConfig().mIsBoe;
    }

    @Override
    public Context getAppContext2() {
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
    public boolean startUpdate(Context context, String targetUrl, String orientation, boolean isCopy) {
        if (context == null || ModuleManager.INSTANCE.getService(IWebViewService.class) == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("from_source", "rn-android");
        int webOrientation = 0;
        if (!TextUtils.isEmpty(orientation)) {
            if (orientation.equals("sensorLandscape")) {
                webOrientation = 1;
            } else if (orientation.equals("sensorPortrait")) {
                webOrientation = 2;
            }
        }
        bundle.putInt("orientation", webOrientation);
        if (isCopy) {
            Uri.Builder uri = Uri.parse(targetUrl).buildUpon();
            uri.appendQueryParameter("role_id", GameSdkConfig.roleId);
            uri.appendQueryParameter("server_id", GameSdkConfig.serverID);
            ((IWebViewService) ModuleManager.INSTANCE.getService(IWebViewService.class)).showWebView(context, "", uri.build().toString(), bundle);
        } else {
            ((IWebViewService) ModuleManager.INSTANCE.getService(IWebViewService.class)).showWebView(context, "", targetUrl, bundle);
        }
        return true;
    }

    @Override
    public void reportError(Exception e, HashMap error) {
        String appid= SdkCoreData.getInstance().getConfig().appId;
        if(error!=null){
            error.put("AID",appid);
        }
        ErrorReporter.report(e, error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ModuleManager.INSTANCE.getService(IShareService.class) != null) {
            ((IShareService) ModuleManager.INSTANCE.getService(IShareService.class)).handleShareResultOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean checkPermissions(List<String> list) {
        return false;
    }

    @Override
    public void setUserId(String s) {

    }

    @Override
    public String getExperimentValue(String keyName) {
        if (TextUtils.isEmpty(keyName)) {
            return "";
        }
        try {
            return AesCbcUtils.encrypt(String.valueOf(keyName));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Application getApplication() {
        if (SdkCoreData.getInstance().getAppContext() == null) {
            return null;
        }
        return (Application) SdkCoreData.getInstance().getAppContext();
    }

    @Override
    public <T> T getService(Class<T> clazz) {
        return ((IRetrofitService) ModuleManager.INSTANCE.getService(IRetrofitService.class))
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(clazz);
    }

    @Override
    public void logEvent(String logName, JSONObject param) {
        SdkCoreData.getInstance().sendLog(logName, param);
    }

    @Override
    public String getDeviceId() {
        if (SdkCoreData.getInstance().getConfig() != null) {
            return SdkCoreData.getInstance().getConfig().appId;
        }
        return null;
    }

    // 取邀请码
    @Override
    public String getSessionId() {
        //获取是否要读取剪切板
        boolean sessionId = false;
        if (SdkCoreData.getInstance() != null && SdkCoreData.getInstance().getConfig() != null && RNService.rnConfig != null) {
            sessionId = RNService.rnConfig.invite_on;
        }
        if (sessionId) {
            return ClipboardUtils.INSTANCE.getText(SdkCoreData.getInstance().getAppContext());
        }
        return "";
    }

    // 清空邀请码
    @Override
    public void refreshSession() {
        boolean b_session = false;
        if (SdkCoreData.getInstance() != null && SdkCoreData.getInstance().getConfig() != null && RNService.rnConfig != null) {
            b_session = RNService.rnConfig.invite_on;
        }
        if (b_session) {
            ClipboardUtils.INSTANCE.clear(SdkCoreData.getInstance().getAppContext());
        }
    }

    @Override
    public void setProperty(String key, String value) {
        KeyValueStore.putValue(key, value, SdkCoreData.getInstance().getAppContext());
    }

    @Override
    public String getDeviceValue(String key) {
        return KeyValueStore.getValue(key, SdkCoreData.getInstance().getAppContext());
    }

    @Override
    public void setPriority(int level) {
        RnConfig.currentVersion = level;
    }

    @Override
    public void recordScreen(String screenName) {
        if (!TextUtils.isEmpty(screenName)) {
            RnConfig.setSelectedBundle(screenName);
        }
    }

    @Override
    public void setTagList(ArrayList<String> tagList) {
        if (tagList != null && tagList.size() > 0) {
            RnConfig.updateLoadedBundles(tagList);
        }
    }

    @Override
    public int getLevel() {
        return RnConfig.currentVersion;
    }

    @Override
    public void reportErrorWithBundle(Exception e, Bundle bundle) {
        Map<String, String> map = new HashMap<>();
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
        if (bundle != null) {
            map.put("scene_type", bundle.getString("type", "0"));
            map.put("ingame_id", bundle.getString("inGameID", ""));
        } else {
            map.put("scene_type", "0");
            map.put("ingame_id", "");
        }
        UnityBridge.sendToUnity(UnityBridge.createMessage(UnityBridge.ERROR_MESSAGE_KEY, map));
    }

    @Override
    public boolean hasFeature() {
       return RnBundleUtils.isSupportedDevice();
    }

    @Override
    public String getChannel() {
        if(SdkCoreData.getInstance()!=null && SdkCoreData.getInstance().appContext!=null){
          return   SdkCoreData.getInstance().appContext.getPackageName();
        }
        return "";
    }

    private static final String MONITOR_NAME = "game_debug_monitor";
    private static final String EXTRA_KEY = "extra";
}
