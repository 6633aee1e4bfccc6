/*
 * Keeps a process-wide, in-memory cache of prefetched response data for React Native screens and
 * exposes it to JavaScript. The static preFetchData path picks configured entries for one
 * priority, requests them one by one over Retrofit, and stores each parsed body in mPreloadData.
 * queryOfflineData, saveOfflineData and deleteOfflineData read, write and remove entries in that
 * same map. Every path builds the same key: url, then method, then extra, then serverId and roleId
 * from InvitationRegexpStore unless priority is "0", so a save and a later query only meet when
 * all these parts match.
 */
package com.bytedance.ttgame.module.rn;

import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRnNetworkApi;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import g.main.ApiCallback;
import g.main.ApiResponse;
import g.main.NameValuePair;
import g.main.MediaTypeUtil;
import g.main.JsonRequestBody;
import optional.rn.RnConfigManager;
import optional.rn.InvitationRegexpStore;
import optional.rn.KvConfigParser;
import optional.rn.RnBundleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import timber.log.Timber;

public class BRNPreFetchModule extends ReactContextBaseJavaModule {
    private static final String TAG = BRNPreFetchModule.class.getSimpleName();

    /**
     * Static so the cache outlives any single module instance and is shared with preFetchData;
     * values are parsed maps that are handed back to JavaScript unchanged.
     */
    private static final HashMap<String, HashMap> mPreloadData = new HashMap<>();

    public BRNPreFetchModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript reaches these methods through this name, not through the class name.
        return "BDRNPreFetchModule";
    }

    /**
     * Resolves with the cached map for the request's key, or rejects with the empty-error JSON
     * when nothing is stored; priority defaults to "1", so the key is role-scoped unless the
     * caller passes "0".
     */
    @ReactMethod
    public void queryOfflineData(ReadableMap rnRequest, Promise promise) {
        Timber.tag(TAG).i("call native method : queryOfflineData:" + rnRequest);
        if (rnRequest == null) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        if (!rnRequest.hasKey("url") || !rnRequest.hasKey("method")) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        String url = rnRequest.getString("url");
        String method = rnRequest.getString("method");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty("method")) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }

        String priority = "1";
        if (rnRequest.hasKey("priority")) {
            priority = rnRequest.getString("priority");
        }
        String serverId = InvitationRegexpStore.serverId;
        String roleId = InvitationRegexpStore.roleId;
        // A missing id becomes an empty string so that concatenation never puts "null" into the
        // key.
        serverId = TextUtils.isEmpty(serverId) ? "" : serverId;
        roleId = TextUtils.isEmpty(roleId) ? "" : roleId;

        String data = rnRequest.hasKey("extra") ? rnRequest.getString("extra") : "";
        data = TextUtils.isEmpty(data) ? "" : data;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        // Example: url "/api/x", method "GET", extra "", priority "1", serverId "s1", roleId "r9"
        // gives "/api/xGETs1r9"; with priority "0" the key stays "/api/xGET".
        String key = "" + url + method + data;
        if (!"0".equals(priority)) {
            key += serverId + roleId;
        }
        HashMap value = mPreloadData.get(key);
        if (value == null) {
            promise.reject(RnBundleUtils.emptyErrorJson());
        } else {
            // makeNativeMap converts the stored HashMap into a map the bridge can pass to
            // JavaScript.
            promise.resolve(Arguments.makeNativeMap(value));
        }
    }

    /**
     * Expects a "key" map with the same url, method, priority and extra fields that query and
     * delete read, plus a "data" map that is stored after toHashMap.
     */
    @ReactMethod
    public void saveOfflineData(ReadableMap rnRequest, Promise promise) {
        Timber.tag(TAG).i("call native method : saveOfflineData:" + rnRequest);
        if (rnRequest == null) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        if (!rnRequest.hasKey("key")) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        if (!rnRequest.hasKey("data")) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }

        ReadableMap key = rnRequest.getMap("key");
        ReadableMap data = rnRequest.getMap("data");

        if (key == null || data == null) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        if (!key.hasKey("url") || !key.hasKey("method")) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        String url = key.getString("url");
        String method = key.getString("method");
        String priority = "1";
        if (key.hasKey("priority")) {
            priority = key.getString("priority");
        }
        String serverId = InvitationRegexpStore.serverId;
        String roleId = InvitationRegexpStore.roleId;
        serverId = TextUtils.isEmpty(serverId) ? "" : serverId;
        roleId = TextUtils.isEmpty(roleId) ? "" : roleId;

        String extra = "";
        if (key.hasKey("extra")) {
            extra = key.getString("extra");
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            promise.reject(RnBundleUtils.errorJson("data is null"));
            return;
        }
        String keyStr = "" + url + method + extra;
        if (!"0".equals(priority)) {
            keyStr += serverId + roleId;
        }
        // put replaces any earlier value under the same key, including one written by preFetch.
        mPreloadData.put(keyStr, data.toHashMap());
        promise.resolve(RnBundleUtils.emptySuccessJson());
    }

    /**
     * Builds the key with the same rules as the query and resolves with success even when no entry
     * existed.
     */
    @ReactMethod
    public void deleteOfflineData(ReadableMap rnRequest, Promise promise) {
        Timber.tag(TAG).i("call native method : deleteOfflineData:" + rnRequest);
        if (rnRequest == null) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        if (!rnRequest.hasKey("url") || !rnRequest.hasKey("method")) {
            promise.reject(RnBundleUtils.errorJson("rnRequest is null"));
            return;
        }
        String url = rnRequest.getString("url");
        String method = rnRequest.getString("method");
        String priority = "1";
        if (rnRequest.hasKey("priority")) {
            priority = rnRequest.getString("priority");
        }
        String serverId = InvitationRegexpStore.serverId;
        String roleId = InvitationRegexpStore.roleId;
        serverId = TextUtils.isEmpty(serverId) ? "" : serverId;
        roleId = TextUtils.isEmpty(roleId) ? "" : roleId;

        String data = "";
        if (rnRequest.hasKey("extra")) {
            data = rnRequest.getString("extra");
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            promise.reject(RnBundleUtils.errorJson("data is null"));
            return;
        }
        String key = "" + url + method + data;
        if (!"0".equals(priority)) {
            key += serverId + roleId;
        }
        mPreloadData.remove(key);
        promise.resolve(RnBundleUtils.emptySuccessJson());
    }

    /**
     * Native entry point: priority selects config entries whose integer priority matches, and a
     * non-empty panelUrl further limits them to that panel; it returns once the first request is
     * queued, and later requests finish asynchronously.
     */
    public static void preFetchData(final int priority, final String panelUrl) {
        List<HashMap<String, Object>> preFetchList = getPreFetchList(priority);
        preFetch(preFetchList, priority, panelUrl);
    }

    /**
     * Copies matching config entries into a new list, so preFetch can consume it by removing the
     * head without changing RnConfigManager's list; entries without a priority are left out.
     */
    private static List<HashMap<String, Object>> getPreFetchList(int priority) {
        List<HashMap<String, Object>> dataConfig = RnConfigManager.getDataConfig();
        List<HashMap<String, Object>> dataList = new ArrayList<>();
        if (dataConfig == null || dataConfig.size() == 0) {
            return dataList;
        }
        for (int i = 0; i < dataConfig.size(); i++) {
            HashMap<String, Object> data = dataConfig.get(i);
            if (data.containsKey("priority")) {
                if (priority == (int) data.get("priority")) {
                    dataList.add(data);
                }
            }
        }
        return dataList;
    }

    // Requests the configured entries one after another; each finished request starts the next one.
    private static void preFetch(final List<HashMap<String, Object>> list, final int priority, final String panelUrl) {
        // An empty list ends the chain of requests.
        if (list == null || list.size() <= 0) {
            return;
        }
        // Only the head is handled. Every branch removes index 0 before it recurses, so the list
        // shrinks by one entry per step.
        HashMap<String, Object> data = list.get(0);
        final String url = (String) data.get("url");
        final String method = (String) data.get("method");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            list.remove(0);
            preFetch(list, priority, panelUrl);
            return;
        }
        try {

            final String header = (String) data.get("header");
            final String params = (String) data.get("params");
            int priorityConfig = (int) data.get("priority");

            String panelUrlConfig = (String) data.get("panel_url");
            panelUrlConfig = TextUtils.isEmpty(panelUrlConfig) ? "" : panelUrlConfig;
            // Example: panelUrl "home" skips entries whose panel_url is "shop" or missing, while
            // an empty panelUrl keeps every entry.
            if (!TextUtils.isEmpty(panelUrl) && !panelUrl.equals(panelUrlConfig)) {
                list.remove(0);
                preFetch(list, priority, panelUrl);
                return;
            }

            // A missing expiration or clean_strategy makes the int cast throw on null, and the
            // outer catch then skips the entry.
            int expired = (int) data.get("expiration");
            int cleanStrategy = (int) data.get("clean_strategy");
            // String.valueOf lets both Integer 1 and String "1" select a JSON body; a missing flag
            // becomes "null", which sends a form post.
            String isJson = String.valueOf(data.get("isJson"));

            String serverId = InvitationRegexpStore.serverId;
            String roleId = InvitationRegexpStore.roleId;
            String extra = (String) data.get("extra");
            serverId = TextUtils.isEmpty(serverId) ? "" : serverId;
            roleId = TextUtils.isEmpty(roleId) ? "" : roleId;
            extra = TextUtils.isEmpty(extra) ? "" : extra;

            // The integer priority from the config decides the role scope here, with 0 against
            // non-zero, matching the "0" string test in the bridge methods.
            final String key = "" + url + method + extra + (priorityConfig != 0 ? serverId + roleId : "");

            // An entry that is already cached is not fetched again, so a value saved from
            // JavaScript or by an earlier run is kept.
            if (mPreloadData.containsKey(key)) {
                list.remove(0);
                preFetch(list, priority, panelUrl);
                return;
            }

            List<NameValuePair> nameValuePairs = null;
            // header is a JSON object string turned into name/value pairs; the list stays null
            // when the header is absent or doesn't parse.
            if (header != null && !TextUtils.isEmpty(header)) {
                Map<String, String> headerlist = RnBundleUtils.jsonToStringMap(header);
                if (headerlist != null) {
                    nameValuePairs = new ArrayList<>();
                    for (Map.Entry<String, String> entry : headerlist.entrySet()) {
                        nameValuePairs.add(new NameValuePair(entry.getKey(), entry.getValue()));
                    }
                }
            }

            Map<String, String> paramsList = null;
            if (!TextUtils.isEmpty(params)) {
                paramsList = RnBundleUtils.jsonToStringMap(params);
            }
            if (paramsList == null) {
                paramsList = new HashMap<>();
            }

            Call<String> responseCall = null;
            IRnNetworkApi rnNetworkApi = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(url).create(IRnNetworkApi.class);
            // Only "post" or "POST" sends a POST; any other value, including "Post", is sent as a
            // GET.
            if ("post".equals(method) || "POST".equals(method)) {
                if (!"1".equals(isJson)) {
                    responseCall = rnNetworkApi.getRequestPost(true, url, nameValuePairs, paramsList, null);
                } else {
                    String json = TextUtils.isEmpty(params) ? "" : params;
                    responseCall = rnNetworkApi.getRequestPostJSON(true, url, nameValuePairs,
                            JsonRequestBody.create(MediaTypeUtil.parse("application/json; charset=utf-8"), json), null);
                }
            } else {
                // For a GET, params are passed together with the url to
                // RNUtilModule.addCommonParams, and its result is used as the request URL instead
                // of a body.
                responseCall = rnNetworkApi.getRequestGet(true, RNUtilModule.addCommonParams(url, paramsList), null, nameValuePairs, null);
            }

            try {
                responseCall.enqueue(new ApiCallback<String>() {
                    @Override
                    public void onResponse(Call<String> call, ApiResponse<String> response) {
                        // The next request starts before this body is parsed. The body is stored
                        // only when KvConfigParser returns a map, so a body that doesn't parse
                        // leaves no entry and a later run tries again.
                        list.remove(0);
                        preFetch(list, priority, panelUrl);
                        HashMap<String, Object> map = KvConfigParser.stringToMap(response.body());
                        if (map != null) {
                            mPreloadData.put(key, map);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        // A failed request is skipped and nothing is cached for it.
                        list.remove(0);
                        preFetch(list, priority, panelUrl);
                    }
                });
            } catch (Exception e) {
                // Covers enqueue throwing before any callback runs, so the chain still moves on to
                // the next entry.
                list.remove(0);
                preFetch(list, priority, panelUrl);
            }
        } catch (Exception e) {
            // Prefetching is best-effort; an entry that can't be read is skipped.
            list.remove(0);
            preFetch(list, priority, panelUrl);
        }
    }
}
