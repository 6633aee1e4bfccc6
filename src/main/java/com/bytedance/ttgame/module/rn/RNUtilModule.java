/*
 * Exposes a set of native helpers to React Native JavaScript under the module name "AndroidUtil".
 * Each bridge method takes a request string, usually JSON that RnBundleUtils turns into a Bundle
 * or string map, and answers through the given Callback with a JSON string built by RnBundleUtils.
 * Most methods wrap their work between RnLogger begin and end reports. Work that touches views or
 * activities is posted to the current Activity's UI thread. Network calls go through getRnReq,
 * which builds a Retrofit client per URL and answers the callback asynchronously. Account, config
 * and invitation data are read from static SDK stores at call time and are not cached here.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.bytedance.react.framework.DouYinEntryActivity;
import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.framework.module.util.StringUtil;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.IRnNetworkApi;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContentBuilder;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.rn.model.RnLoginBean;
import com.bytedance.ttgame.rn.model.RnRoleAndServerResponse;
import com.bytedance.ttgame.rn.model.RnUserInfo;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.fresco.FrescoModule;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;

import g.main.AppMonitor;
import g.main.ApiCallback;
import g.main.ApiResponse;
import g.main.NameValuePair;
import g.main.MediaTypeUtil;
import g.main.JsonRequestBody;

import optional.rn.AppBuildInfo;
import optional.rn.RnLogger;
import optional.rn.RNWindowManager;
import optional.rn.DouYinAuthRequest;
import optional.rn.DouYinAuthManager;
import optional.rn.ClientKeyConfig;
import optional.rn.DouYinAuthApi;
import optional.rn.AccountUtil;
import optional.rn.UnityBridge;
import optional.rn.InvitationRegexpStore;
import optional.rn.QueryStringBuilder;
import optional.rn.RnBundleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * React Native native module that also listens to host lifecycle events; the constructor registers
 * it, and the three lifecycle overrides only log.
 */
public class RNUtilModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = RNUtilModule.class.getSimpleName();

    /**
     * Returned by getName, so JavaScript reaches these methods through this name; every RnLogger
     * key is also prefixed with it.
     */
    private static final String UTIL_MODULE_NAME = "AndroidUtil";


    /**
     * Keys read from the JSON request passed to getRequest: "url" is the target, "type" picks POST
     * or GET, "params" holds the body or query data, "isJson" picks a form or JSON body for POST,
     * and "headers" holds the extra request headers.
     */
    private final static String RN_URL_KEY = "url";
    private final static String RN_TYPE_KEY = "type";
    private final static String RN_TYPE_PARAMS = "params";
    private final static String RN_CONTENT_TYPE_JSON = "isJson";
    private final static String RN_TYPE_HEADERS = "headers";

    private static final HashMap<String, String> mPreloadData = new HashMap<>();

    /**
     * Registering here is what makes onHostResume, onHostPause and onHostDestroy get called for
     * this context.
     */
    public RNUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
    }


    @Override
    public String getName() {
        return UTIL_MODULE_NAME;
    }


    /**
     * Delegates to getRnReq; the end report is logged as soon as the call is queued, before any
     * network response reaches the callback.
     */
    @ReactMethod
    public void getRequest(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-getRequest", request);
        Timber.tag(TAG).i("call native method : getRequest, request" + request);
        getRnReq(request, callback, false);
        RnLogger.reportBridgeEnd(getName() + "-getRequest", request);
    }

    @ReactMethod
    public void changePage(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-changePage", request);
        Timber.tag(TAG).i("call native method : changePage, request" + request);

        // A null bundle means the request could not be parsed; together with a missing activity it
        // yields the empty error JSON.
        final Bundle bundle = RnBundleUtils.jsonToBundle(request);
        if (getCurrentActivity() == null || bundle == null) {
            RnLogger.reportBridgeError(getName() + "-changePage", request, "params is null");
            callback.invoke(RnBundleUtils.emptyErrorJson());
            return;
        }


        // The activity is fetched again inside the runnable because the current activity can
        // change between posting and running; the callback is invoked only on the early error
        // path.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                ModuleManager.INSTANCE.getService(IRNService.class).openPage(activity, bundle);
            }
        });

        RnLogger.reportBridgeEnd(getName() + "-changePage", request);

    }

    @ReactMethod
    public void getUserInfo(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-getUserInfo", request);
        Timber.tag(TAG).i("call native method : getUserInfo, request:" + request);

        RnUserInfo info = new RnUserInfo();
        info.access_token = GameSdkConfig.getAccessToken();
        info.sdk_open_id = GameSdkConfig.getUniqueId();
        // Config may not be loaded yet, so the channel falls back to an empty string instead of
        // dereferencing null.
        info.channel = SdkCoreData.getInstance().getConfig() == null ? "" : SdkCoreData.getInstance().getConfig().getChannelOp();

        callback.invoke(RnBundleUtils.successJsonWithData(info));

        RnLogger.reportBridgeEnd(getName() + "-getUserInfo", request);

    }

    @ReactMethod
    public void toast(final String message, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-toast", message);
        Timber.tag(TAG).i("call native method : toast, request:" + message);
        // TextUtils.isEmpty covers both null and "", so neither reaches Toast.
        if (TextUtils.isEmpty(message)) {
            callback.invoke(RnBundleUtils.errorJson("request is empty"));
            return;
        }
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(RnBundleUtils.errorJson("activity is null"));
            return;
        }
        // Toast must be shown on the UI thread, while bridge methods run on a React Native
        // background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
        // Success is reported right after posting, so it means the toast was scheduled, not that
        // it has been displayed.
        callback.invoke(RnBundleUtils.successJson("toast success"));

        RnLogger.reportBridgeEnd(getName() + "-toast", message);
    }

    @ReactMethod
    public void share(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-share", request);
        Timber.tag(TAG).i("call native method : share, request:" + request);
        final Activity activity = getCurrentActivity();
        final Bundle bundle = RnBundleUtils.jsonToBundle(request);
        if (activity == null || bundle == null) {
            callback.invoke(RnBundleUtils.errorJson("request is empty"));
            return;
        }

        // The share panel is built and shown on the UI thread; the callback fires later from the
        // share result event, not from this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Maps request keys title, url, image and desc onto the share model, limited to H5
                // link sharing.
                TTShareModel sharePanelModel = new TTShareModel.Builder()
                        .setTitle(bundle.getString("title"))
                        .setLinkUrl(bundle.getString("url"))
                        .setThumbnailUrl(bundle.getString("image"))
                        .setText(bundle.getString("desc")).setIsOnlyShareH5(true)
                        .setEventCallBack(new TTShareEventCallback.EmptyShareEventCallBack() {
                            @Override
                            public void onShareResultEvent(TTShareResult result) {

                                HashMap<String, String> params = new HashMap<>();
                                String stringResult = "";
                                if (null != result) {

                                    String shareChannel = TTShareItemType.getChannel(result.shareType);
                                    Timber.tag("gsdk_rn").i("shareType");
                                    Timber.tag(TAG).i(shareChannel);
                                    params.put("channel", shareChannel);

                                    // Only errorCode 10000 counts as success; any other code
                                    // produces an error whose message is errorMsg followed
                                    // directly by the code, e.g. "cancel" and 3 give "cancel3".
                                    if (result.errorCode == 10000) {
                                        stringResult = RnBundleUtils.successJsonWithData(params);
                                    } else {
                                        stringResult = RnBundleUtils.errorJson(result.errorMsg + result.errorCode);
                                    }
                                    callback.invoke(stringResult);
                                } else {
                                    // A null result is reported as an empty success rather than an
                                    // error.
                                    stringResult = RnBundleUtils.emptySuccessJson();
                                    callback.invoke(stringResult);

                                }


                            }
                        })
                        .build();
                // panelId stays null unless the raw config has a "share" object; optString gives
                // "" when that object lacks "panelId".
                String panelId = null;
                JSONObject jsonObject = SdkCoreData.getInstance().getConfig().rawConfig.optJSONObject("share");
                if (jsonObject != null) {
                    panelId = jsonObject.optString("panelId");
                }
                TTPanelContent panelContent = new TTPanelContentBuilder(activity)
                        .withShareContent(sharePanelModel)
                        .withPanelId(panelId)
                        .build();
                ModuleManager.INSTANCE.getService(IShareService.class).showPanel(activity, panelContent);
            }
        });

        RnLogger.reportBridgeEnd(getName() + "-share", request);
    }

    @ReactMethod
    public void pop(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-pop", request);
        Timber.tag(TAG).i("call native method : pop, request:" + request);
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(RnBundleUtils.errorJson("activity is empty"));
            return;
        }

        // finish and the callback run together on the UI thread; runOnMainThread drops the
        // runnable if no activity is current by then, and the callback does not fire.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                callback.invoke(RnBundleUtils.successJson("pop success"));
            }
        });

        RnLogger.reportBridgeEnd(getName() + "-pop", request);
    }


    @ReactMethod
    public void getCommonParams(String request, Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-getCommonParams", request);
        Timber.tag(TAG).i("call native method : getCommonParams, request:" + request);

        // Starts from the shared network parameters, then adds or overwrites the SDK-specific keys
        // below, since a later put replaces any same-named key.
        Map<String, String> params = new HashMap<>();
        NetUtil.putCommonParams(params, false);
        params.put("access_token", GameSdkConfig.getAccessToken());
        // Language and country joined by an underscore, e.g. "en" and "US" give "en_US"; an empty
        // country yields "en_".
        params.put("sdk_language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        params.put("did", TeaAgent.getServerDeviceId());
        // The app id sent depends only on whether this build is the CN flavor.
        params.put("sdk_app_id", String.valueOf(FlavorUtilKt.isCnFlavor() ? 1781 : 1782));
        params.put("sdk_version", AppBuildInfo.SDK_VERSION);

        callback.invoke(RnBundleUtils.successJsonWithData(params));
        RnLogger.reportBridgeEnd(getName() + "-getCommonParams", request);
    }

    @ReactMethod
    public void getGameRoleAndServer(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-getGameRoleAndServer", request);
        Timber.tag(TAG).i("call native method : getGameRoleAndServer, request:" + request);

        // Copies the role, server and inviter values currently held in the static
        // InvitationRegexpStore fields; unset fields pass through as they are.
        RnRoleAndServerResponse response = new RnRoleAndServerResponse();

        response.server_id = InvitationRegexpStore.serverId;
        response.role_id = InvitationRegexpStore.roleId;
        response.role_name = InvitationRegexpStore.roleName;
        response.friend_role_id = InvitationRegexpStore.inviterRoleId;
        response.friend_uid = InvitationRegexpStore.inviterOpenId;

        callback.invoke(RnBundleUtils.successJsonWithData(response));
        RnLogger.reportBridgeEnd(getName() + "-getGameRoleAndServer", request);
    }

    @ReactMethod
    public void trackEvent(String request, final Callback callback) {
        Timber.tag(TAG).i("call native method : trackEvent, request:" + request);

        // Requires "eventName" as a string and "params" as a JSON object; a parse error, missing
        // key or wrong type is caught, the event is dropped, and success is still reported.
        try {
            JSONObject requestJSON = new JSONObject(request);
            AppLogNewUtils.onEventV3((String) requestJSON.get("eventName"), (JSONObject) requestJSON.get("params"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(RnBundleUtils.successJson("trackEvent success"));
    }

    @ReactMethod
    public void isLogin(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-isLogin", request);
        Timber.tag(TAG).i("call native method : isLogin, request:" + request);

        RnLoginBean bean = new RnLoginBean();
        // Logged in means a non-empty unique id is present; no token check is made.
        bean.is_login = !TextUtils.isEmpty(GameSdkConfig.getUniqueId());
        callback.invoke(RnBundleUtils.successJsonWithData(bean));
        RnLogger.reportBridgeEnd(getName() + "-isLogin", request);
    }

    @ReactMethod
    public void monitorEvent(String request, final Callback callback) {
        Timber.tag(TAG).i("call native method : monitorEvent, request:" + request);
        // Sends one event to both AppMonitor and SdkMonitorManager; all four keys must exist with
        // these types, otherwise the exception is caught before either monitor is called.
        try {
            JSONObject requestJSON = new JSONObject(request);
            String serviceName = (String) requestJSON.get("service_name");
            JSONObject category = (JSONObject) requestJSON.get("category");
            JSONObject metrics = (JSONObject) requestJSON.get("metric");
            JSONObject extra = (JSONObject) requestJSON.get("extra_log");
            AppMonitor.monitorEvent(serviceName, category, metrics, extra);
            SdkMonitorManager.INSTANCE.monitorEvent(serviceName, category, metrics, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after both success and failure, so JavaScript always receives the same success
        // message here.
        callback.invoke(RnBundleUtils.successJson("monitor send success"));
    }

    @ReactMethod
    public void aesEncrypt(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-aesEncrypt", request);
        Timber.tag(TAG).i("call native method : toast, aesEncrypt:" + request);

        Bundle bundle = RnBundleUtils.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        // When "need_encrypt_data" is absent, no encryption runs and the reply is a success with
        // an empty data map.
        String data = bundle.getString("need_encrypt_data");
        Map<String, String> params = new HashMap<>();
        try {
            if (null != data) {
                String encryptData = AesCbcUtils.encrypt(data);
                params.put("encrypt_data", encryptData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(RnBundleUtils.errorJson("encrypt failed"));
            return;
        }

        callback.invoke(RnBundleUtils.successJsonWithData(params));
        RnLogger.reportBridgeEnd(getName() + "-aesEncrypt", request);

    }

    @ReactMethod
    public void aesDecrypt(String request, final Callback callback) {

        RnLogger.reportBridgeBegin(getName() + "-aesDecrypt", request);
        Timber.tag(TAG).i("call native method : toast, aesDecrypt:" + request);

        Bundle bundle = RnBundleUtils.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        // Mirrors aesEncrypt: a missing "need_decrypt_data" gives a success with empty data, and a
        // decrypt exception returns "decrypt failed".
        String data = bundle.getString("need_decrypt_data");
        Map<String, String> params = new HashMap<>();
        try {
            if (null != data) {
                String decryptData = AesCbcUtils.decrypt(data);
                params.put("decrypt_data", decryptData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(RnBundleUtils.errorJson("decrypt failed"));
            return;
        }

        callback.invoke(RnBundleUtils.successJsonWithData(params));
        RnLogger.reportBridgeEnd(getName() + "-aesDecrypt", request);
    }

    @ReactMethod
    public void sendMessageToUnity(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-sendMessageToUnity", request);
        Timber.tag(TAG).i("call native method : sendMessageToUnity, request:" + request);

        Bundle bundle = RnBundleUtils.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }

        // "params" is read as a string and parsed separately into a string map, so the request
        // carries it as nested JSON text.
        String action = bundle.getString("action");
        Map<String, String> params = RnBundleUtils.jsonToStringMap(bundle.getString("params"));
        String message = bundle.getString("message");

        // The message is built and sent on the UI thread; the callback is not invoked on this
        // path, and nothing is sent when no activity is current.
        runOnMainThread(() -> UnityBridge.sendToUnity(UnityBridge.createMessage(action, params, message)));
        RnLogger.reportBridgeEnd(getName() + "-sendMessageToUnity", request);
    }

    @ReactMethod
    public void getSecretUid(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-getSecretUid", request);
        Timber.tag(TAG).i("call native method : getSecretUid, request:" + request);

        Map<String, Object> map = new HashMap<>();
        // Value comes straight from AccountUtil at call time; a null value is passed to the JSON
        // builder as it is.
        map.put("secretUid", AccountUtil.getSecretUid());
        callback.invoke(RnBundleUtils.successJsonWithData(map));
        RnLogger.reportBridgeEnd(getName() + "-getSecretUid", request);
    }

    @ReactMethod
    public void getEnv(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-getEnv", request);
        Timber.tag(TAG).i("call native method : getEnv, request:" + request);

        Map<String, Object> map = new HashMap<>();
        // "hostLoaction" and "serverRegion" both carry the same AccountUtil.getHostLocation()
        // value.
        map.put("env", SdkCoreData.getInstance().getEnv());
        map.put("hostLoaction", AccountUtil.getHostLocation());
        map.put("serverRegion", AccountUtil.getHostLocation());
        callback.invoke(RnBundleUtils.successJsonWithData(map));
        RnLogger.reportBridgeEnd(getName() + "-getEnv", request);
    }

    @ReactMethod
    public void openWebView(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-openWebView", request);
        Timber.tag(TAG).i("call native method : openWebView, request:" + request);

        Bundle bundle = RnBundleUtils.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }

        String title = bundle.getString("title");
        String url = bundle.getString("url");
        // The orientation arrives as a string with "0" as the default, and is parsed to an int
        // before it goes into the extra bundle.
        Integer screenOrientation = Integer.valueOf(bundle.getString("orientation", "0"));

        Bundle extra = new Bundle();
        extra.putString("from_source", "rn-android");
        extra.putInt("orientation", screenOrientation);

        // The web view opens only when both the service and a current activity exist; the callback
        // is not invoked here.
        if (ModuleManager.INSTANCE.getService(IWebViewService.class) != null && getCurrentActivity() != null) {
            ModuleManager.INSTANCE.getService(IWebViewService.class).showWebView(getCurrentActivity(), title, url, extra);
        }
        RnLogger.reportBridgeEnd(getName() + "-openWebView", request);
    }

    @ReactMethod
    public void openAccountManagementPanel(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-openAccountManagementPanel", request);

        // ret stays false without a current activity, so that case and a failed panel open both
        // reply with the empty error JSON.
        boolean ret = false;
        if (getCurrentActivity()!= null) {
            ret = AccountUtil.openAccountManagementPanel(getCurrentActivity());
        }
        if (ret) {
            callback.invoke(RnBundleUtils.emptySuccessJson());
        } else {
            callback.invoke(RnBundleUtils.emptyErrorJson());
        }
        RnLogger.reportBridgeEnd(getName() + "-openAccountManagementPanel", request);
    }


    @Override
    public void onHostResume() {
        Timber.tag(TAG).i("onHostResume");
    }

    @Override
    public void onHostPause() {
        Timber.tag(TAG).i("onHostPause");
    }

    @Override
    public void onHostDestroy() {
        Timber.tag(TAG).i("onHostDestroy");
    }

    /**
     * Posts to the current activity's UI thread; with no current activity the runnable is silently
     * dropped.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(runnable);
        }
    }


    /**
     * Validates the request, builds headers and params, chooses POST form, POST JSON or GET, and
     * enqueues the call; the callback receives either the raw response body or an error JSON. The
     * is360 flag is not read in this method.
     */
    private void getRnReq(String request, Callback callback, boolean is360) {
        // A null callback leaves no way to reply, so nothing is done.
        if (callback == null) return;
        if (TextUtils.isEmpty(request)) {
            callback.invoke(RnBundleUtils.errorJson("request is empty"));
            return;
        }
        // A null map means the request string was not parseable JSON.
        Map<String, String> requestMap = RnBundleUtils.jsonToStringMap(request);
        if (requestMap == null) {
            callback.invoke(RnBundleUtils.errorJson("request is empty"));
            return;
        }


        String type = requestMap.get(RN_TYPE_KEY);
        String url = requestMap.get(RN_URL_KEY);
        // A missing or unparseable "params" becomes an empty map so both branches below can use it
        // without null checks.
        Map<String, String> params = RnBundleUtils.jsonToStringMap(requestMap.get(RN_TYPE_PARAMS));
        if (params == null) {
            params = new HashMap<>();
        }
        List<NameValuePair> header = null;
        // Headers are only built when the "headers" value is non-empty and parses; otherwise
        // header stays null and no extra headers are passed.
        if (requestMap.containsKey(RN_TYPE_HEADERS) && !TextUtils.isEmpty(requestMap.get(RN_TYPE_HEADERS))) {
            Map<String, String> headerMap = RnBundleUtils.jsonToStringMap(requestMap.get(RN_TYPE_HEADERS));

            if (headerMap != null) {
                header = new ArrayList<>();
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    header.add(new NameValuePair(entry.getKey(), entry.getValue()));
                }
            }
        }

        // A fresh Retrofit instance is created per call with the request URL as its base.
        IRetrofitService service = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        IRnNetworkApi rnNetworkApi = service.createNewRetrofit(url).create(IRnNetworkApi.class);

        Timber.tag(TAG).d(Thread.currentThread().getName());

        Call<String> rnCall = null;
        // "isJson" defaults to "0", which selects a form POST; any other value, e.g. "1" or
        // "true", selects a JSON body.
        String contentTypeString = "0";
        if (requestMap.containsKey(RN_CONTENT_TYPE_JSON)) {
            contentTypeString = requestMap.get(RN_CONTENT_TYPE_JSON);
        }

        // Only "post" and "POST" select POST; other casings such as "Post", a missing type, or
        // anything else fall through to GET.
        if ("post".equals(type) || "POST".equals(type)) {

            if ("0".equals(contentTypeString)) {
                rnCall = rnNetworkApi.getRequestPost(true, url, header, params, null);
            } else {
                // The JSON body is the raw "params" string as sent, not the parsed map; an absent
                // or empty value sends "" as the body.
                String postParams = "";
                if (requestMap.containsKey(RN_TYPE_PARAMS) && !TextUtils.isEmpty(requestMap.get(RN_TYPE_PARAMS))) {
                    postParams = requestMap.get(RN_TYPE_PARAMS);
                }
                rnCall = rnNetworkApi.getRequestPostJSON(true, url, header, JsonRequestBody.create(MediaTypeUtil.parse("application/json; charset=utf-8"), postParams), null);
            }

        } else {

            //do common params
            url = addCommonParams(url, params);

            // For GET the params are already encoded into the URL, so no separate query map is
            // passed.
            rnCall = rnNetworkApi.getRequestGet(true, url, null, header, null);
        }

        // enqueue runs the request asynchronously; the catch only covers exceptions thrown while
        // enqueuing, not network failures, which arrive in onFailure.
        try {
            rnCall.enqueue(new ApiCallback<String>() {
                @Override
                public void onResponse(Call<String> call, ApiResponse<String> response) {
                    // The response body is passed through unchanged, without wrapping it in the
                    // success JSON used elsewhere.
                    callback.invoke(response.body());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    callback.invoke(RnBundleUtils.errorJson("network request error"));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(RnBundleUtils.errorJson("network request error"));
        }
    }


    public static String addCommonParams(String url, Map<String, String> commonParams) {
        StringBuilder newUrlSb = new StringBuilder(url);
        if (newUrlSb.toString().indexOf('?') < 0) {
            newUrlSb.append("?");
        } else {
            newUrlSb.append("&");
        }
        List<Pair<String, String>> paramsList = new ArrayList<>();
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            // String.valueOf turns a null value into the text "null" rather than dropping the
            // pair.
            paramsList.add(new Pair<>(entry.getKey(), String.valueOf(entry.getValue())));
        }
        newUrlSb.append(QueryStringBuilder.buildQuery(paramsList, "UTF-8"));
        return newUrlSb.toString();
    }

    @ReactMethod
    public void getDouYinAuthCode(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-getDouYinAuthCode", request);
        Timber.tag(TAG).i("call native method : getDouYinAuthCode, request:" + request);

        Bundle bundle = RnBundleUtils.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }



        // An empty or missing "clientKey" falls back to the platform key read via the current
        // activity.
        String clientKey = bundle.getString("clientKey");
        if (StringUtil.isNullOrEmpty(clientKey)) {
            clientKey = RnBundleUtils.readPlatformKey(getCurrentActivity());
        }

        String scope = bundle.getString("scope");
        String state = bundle.getString("state");
        // The client key config is set before getAuthApi so the API object is created with this
        // key.
        DouYinAuthManager.setClientKeyConfig(new ClientKeyConfig(clientKey));
        DouYinAuthApi douYinAuthApi = DouYinAuthManager.getAuthApi(getCurrentActivity());

        DouYinAuthRequest.Builder builder = new DouYinAuthRequest.Builder();

        builder.scope = scope;
        builder.state = state;
        // The authorization result is delivered to this entry activity class, which forwards it to
        // the callback registered below.
        builder.entryActivityClassName = "com.bytedance.react.framework.DouYinEntryActivity";


        // Registered before authorize is called so it is in place when the result comes back;
        // success replies with the auth code, failure with the result's error message.
        DouYinEntryActivity.setCallback(new DouYinEntryActivity.AuthCallback() {
            @Override
            public void onSuccess(DouYinAuthRequest.Result result) {
                Timber.tag(TAG).i("auth success，grantedPermissions：" + result.grantedPermissions);

                Map<String, String> param = new HashMap<>();
                param.put("authCode", result.authCode);
                callback.invoke(RnBundleUtils.successJsonWithData(param));

            }

            @Override
            public void onFailure(DouYinAuthRequest.Result result) {
                RnLogger.reportBridgeError(getName() + "-getDouYinAuthCode", request, result.errorMsg);
                Timber.tag(TAG).i("auth failed：" + result.grantedPermissions);
                callback.invoke(RnBundleUtils.errorJson(result.errorMsg));
            }
        });
        douYinAuthApi.authorize(builder);

        // Logged once authorization has been started; the result reaches JavaScript later through
        // the registered callback.
        RnLogger.reportBridgeEnd(getName() + "-getDouYinAuthCode", request);

    }

    @ReactMethod
    public void closeRNWindow(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "-closeRNWindow", request);

        Timber.tag(TAG).i("call native method : closeRNWindow");
        // The close runs on the UI thread with the activity current at that moment; the null check
        // lets callers pass no callback.
        runOnMainThread(() -> {
            RNWindowManager.closeWindow(getCurrentActivity(),"");
            if (callback != null) {

                callback.invoke(RnBundleUtils.emptySuccessJson());
            }
        });

        RnLogger.reportBridgeEnd(getName() + "-closeRNWindow", request);
    }

    @ReactMethod
    public void isEmulator(String request, final Callback callback) {
        // Logged under "-isRealGetModel", and the matching end or error report is written from
        // inside the async result handlers rather than at the end of this method.
        RnLogger.reportBridgeBegin(getName() + "-isRealGetModel", "");
        ModuleManager.INSTANCE.getService(ISecureService.class).isEmulator(new ISecureEmulatorCallback() {
            @Override
            public void OnSuccess(boolean isEmulator, String message) {
                if (callback != null) {
                    // The reply's data is the bare boolean, not an object with a named key.
                    callback.invoke(RnBundleUtils.successJsonWithData(isEmulator));
                }
                RnLogger.reportBridgeEnd(getName() + "-isRealGetModel", "success");
            }

            @Override
            public void OnFailed(int errorCode, String errMsg) {
                if (callback != null) {
                    callback.invoke(RnBundleUtils.errorJson(errMsg));
                }
                // On failure the error code is reported in the request field of the error log.
                RnLogger.reportBridgeError(getName() + "-isRealGetModel", ""+errorCode, errMsg);
            }
        });
    }

    @ReactMethod
    public void clearFrescoMemory(String request, final Callback callback) {
        RnLogger.reportBridgeBegin(getName() + "clearFrescoMemory", "");

        // Any exception from clearing the image memory cache is turned into the empty error JSON,
        // so the caller still receives a reply.
        try {
            FrescoModule.clearMemoryCache();
            if (callback != null) {
                callback.invoke(RnBundleUtils.emptySuccessJson());
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.invoke(RnBundleUtils.emptyErrorJson());
            }
        }
    }


}
