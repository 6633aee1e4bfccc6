/*
 * Keeps a process-wide static cache of remote configuration and activity listings, and sends the
 * network requests that fill it. A key-value config is fetched from the server, stored in
 * SharedPreferences ("ReactKVConfig"/"KVString"), parsed into configData, and may set the bridge's
 * bundle mode; loadConfig replays the stored copy without a request. Activity listings arrive
 * either as a typed ActivityListResponse (loadActivityList) or as raw JSON (fetchActivities), and
 * both write the same static maps: home_show and war_end entries become ActivityProcess objects,
 * and other scenes go into activitiesByScene keyed by scene id. The URL and scene lookups read
 * those maps and return "" or null when nothing matches. The invitation and notify calls read ids
 * from InvitationRegexpStore and report through callbacks or logs without changing the caches.
 */
package optional.rn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.rn.api.IRnApi;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.ActivityProcess;
import com.bytedance.ttgame.rn.model.NotifyResponse;
import com.bytedance.ttgame.rn.model.PreBindResponse;
import com.bytedance.ttgame.rn.model.Scene;

import g.main.ApiCallback;
import g.main.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RnConfigManager {

    /**
     * Activities keyed by ruleId, filled only by loadActivityList; its values supply the rule ids
     * that collectActivityIds returns. ConcurrentHashMap rejects null keys, so every stored
     * activity needs a ruleId.
     */
    public static ConcurrentHashMap<String, Scene.ActivityItem> activityByRuleId = new ConcurrentHashMap<>();

    /**
     * Activities keyed by activityId, filled by loadActivityList and emptied by clearActivityMaps
     * along with the other maps.
     */
    public static ConcurrentHashMap<String, Scene.ActivityItem> activityById = new ConcurrentHashMap<>();

    /**
     * Processes of the home_show scene. loadActivityList keys them by processId, but
     * fetchActivities keys them by activityId. The LinkedHashMap keeps arrival order, which
     * fetchActivityList reproduces when it lists them.
     */
    public static Map<String, ActivityProcess> homeShowProcesses = Collections
            .synchronizedMap(new LinkedHashMap<String, ActivityProcess>());
    /**
     * Processes of the war_end scene, keyed and ordered the same way as homeShowProcesses.
     */
    public static Map<String, ActivityProcess> warEndProcesses = Collections
            .synchronizedMap(new LinkedHashMap<String, ActivityProcess>());

    /**
     * Scene id to (activityId to item) for every scene except home_show and war_end. Inner maps
     * made by loadActivityList are ConcurrentHashMaps; those made by fetchActivities are
     * synchronized LinkedHashMaps.
     */
    public static Map<String, Map<String, Scene.ActivityItem>> activitiesByScene = Collections
            .synchronizedMap(new LinkedHashMap<String, Map<String, Scene.ActivityItem>>());

    /**
     * Rule ids built by collectActivityIds. The method returns this same list object, so callers
     * hold a live reference that is cleared and refilled on the next loadActivityList.
     */
    public static List<String> activityIds = new ArrayList<>();

    private static boolean initialized = false;
    /**
     * Last parsed KV config. parseKvConfig and parseKvJsonObject replace it as a whole;
     * getCpConfig reads its "cpConfig" entry and getDataConfig its "dataConfig" entry.
     */
    private static HashMap configData = new HashMap();
    /**
     * True from the start of a fetchKvConfig request until its callback finishes. While it is
     * true, later callers are queued rather than starting a second request.
     */
    private static boolean fetchingKvConfig = false;

    /**
     * Callbacks waiting for the result of the KV fetch in flight; notifyCallbacks drains it.
     */
    private static ArrayList<KvConfigCallback> pendingCallbacks = new ArrayList<>();
    /**
     * In-memory copy of the stored KV JSON. null means SharedPreferences has not been read yet; ""
     * means it was read and held nothing.
     */
    private static String cachedKvString = null;

    /**
     * Sent as deployment_type in the activity-list and notify requests.
     */
    public static final String DEPLOYMENT_ONLINE = "online";

    /**
     * Default scene for fetchIconClickData when no scene key is given.
     */
    public static final String SCENE_ICON_CLICK = "icon_click";
    /**
     * Activities of this scene and of SCENE_WAR_END are stored as processes, not in
     * activitiesByScene.
     */
    public static final String SCENE_HOME_SHOW = "home_show";
    public static final String SCENE_WAR_END = "war_end";


    /**
     * Sent as show_type by fetchIconClickData and by the network path of fetchActivityList.
     */
    public static final int SHOW_TYPE_NONE = -1;
    /**
     * When the bridge's bundle mode equals MODE_SINGLE, collectActivityIds does not append
     * RnConfig.COMMON_NAME.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    /**
     * Starts a KV fetch with no callback; if a fetch is already in flight it returns at once and
     * nothing is queued.
     */
    public static void refresh() {
        fetchKvConfig(null);
    }

    /**
     * Restores configData and the bundle mode from the stored JSON without a request. A missing or
     * empty stored string leaves configData as it was. This also fills cachedKvString, which
     * fetchKvConfig later compares the server payload against.
     */
    public static void loadConfig() {
        Context context = BridgeHost.getInstance().getAppContext();
        String cachedDatas = getCachedKvString(context);
        if (!TextUtils.isEmpty(cachedDatas)) {
            Logger.warning("KV_Config", "parse rn config begin");
            parseKvConfig(cachedDatas);
        }
    }

    /**
     * Returns the live inner map, not a copy, so changes made by later loads are visible to the
     * caller. Returns null for an empty id, an unknown scene, or home_show/war_end, which are
     * never stored here.
     */
    public static Map<String, Scene.ActivityItem> getSceneActivities(String sceneId) {
        if (!TextUtils.isEmpty(sceneId)) {
            return activitiesByScene.get(sceneId);
        }
        return null;
    }

    /**
     * Checks only the two process maps and activitiesByScene; activityByRuleId, activityIds and
     * configData are not considered.
     */
    public static boolean isConfigEmpty() {
        if (warEndProcesses.size() == 0 && homeShowProcesses
                .size() == 0 && activitiesByScene.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Searches by in-game id, not by activity id: home_show first, then war_end, then each scene
     * in activitiesByScene's key order, and the first entry with a non-empty URL wins. For
     * example, if "x" matches a home_show process with url "" and a war_end process with url "u",
     * the first is skipped and "u" is returned. Returns "" for an empty id or when nothing
     * matches.
     */
    public static String getActivityUrl(String activityId) {
        if (!TextUtils.isEmpty(activityId)) {
            String url = findUrlInProcesses(homeShowProcesses, activityId);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            url = findUrlInProcesses(warEndProcesses, activityId);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }

            for (String key : activitiesByScene.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    Map<String, Scene.ActivityItem> activities = activitiesByScene.get(
                            key);
                    url = findUrlInActivities(activities, activityId);
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Linear scan for the first activity whose inGameId equals the argument and whose URL is
     * non-empty. inGameId must be non-null because equals is called on it; the public caller
     * rejects empty ids first. A null map gives "".
     */
    private static String findUrlInActivities(Map<String, Scene.ActivityItem> activities,
            String inGameId) {
        if (activities == null)
            return "";
        for (String key : activities.keySet()) {
            Scene.ActivityItem activity = activities.get(key);
            if (activity != null
                    && inGameId.equals(activity.inGameId)
                    && !TextUtils.isEmpty(activity.activityUrl)) {
                return activity.activityUrl;
            }
        }
        return "";
    }

    /**
     * Same scan as findUrlInActivities, applied to process maps.
     */
    private static String findUrlInProcesses(
            Map<String, ActivityProcess> map,
            String inGameId) {
        if (map == null)
            return "";

        for (String key : map.keySet()) {
            ActivityProcess process = map.get(key);
            if (process != null
                    && inGameId.equals(process.inGameId)
                    && !TextUtils.isEmpty(process.url)) {
                return process.url;
            }
        }
        return "";
    }


    /**
     * Looks up by map key rather than by in-game id. Which id a process map is keyed by depends on
     * its loader: processId after loadActivityList, activityId after fetchActivities. war_end is
     * checked before home_show. Because the branches are an else-if chain, a key found in a
     * process map with a null value returns "" without searching the scenes. The stored URL is
     * returned as is, so it can be null.
     */
    public static String getActivityUrlById(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (warEndProcesses.containsKey(
                    id)) {
                ActivityProcess process = warEndProcesses
                        .get(id);
                if (process != null) {
                    return process.url;
                }
            } else if (homeShowProcesses
                    .containsKey(id)) {
                ActivityProcess process = homeShowProcesses
                        .get(id);
                if (process != null) {
                    return process.url;
                }
            } else {
                for (String key : activitiesByScene
                        .keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        Map<String, Scene.ActivityItem> actMap = activitiesByScene
                                .get(
                                        key);
                        if (actMap
                                .containsKey(id)) {
                            Scene.ActivityItem activity = actMap.get(id);
                            if (activity != null) {
                                return activity.activityUrl;
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Same result as getSceneActivities: the live inner map, or null for an empty or unknown scene
     * id.
     */
    public static Map<String, Scene.ActivityItem> getActivitiesBySceneId(
            String sceneId) {
        if (!TextUtils.isEmpty(sceneId)) {
            return activitiesByScene.get(sceneId);
        }
        return null;
    }

    public static boolean isFetchingKvConfig() {
        return fetchingKvConfig;
    }

    /**
     * Fetch protocol: while a request is in flight, the callback is queued and the method returns.
     * Otherwise it sets the flag, answers any callbacks still queued with true, queues the new
     * callback, and sends the request. Every response path then calls notifyCallbacks and resets
     * the flag. On success, the "data" object is compared with the cached string. If it is
     * unchanged, the result is reported as true without writing; otherwise it is stored, parsed
     * and cached first.
     */
    public static void fetchKvConfig(final KvConfigCallback callback) {

        if (fetchingKvConfig) {
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            return;
        }

        fetchingKvConfig = true;

        // Callbacks can still be queued at this point if they were added while an earlier request
        // was finishing (see notifyCallbacks). They are reported as successful before the new
        // request starts.
        for (KvConfigCallback cb : pendingCallbacks) {
            cb.onResult(true);
        }
        pendingCallbacks.clear();

        if (callback != null) {
            pendingCallbacks.add(callback);
        }

        // Captured for the response handler, which opens SharedPreferences with it.
        final Context context = BridgeHost.getInstance().getAppContext();

        HashMap map = new HashMap();
        map.put("app_version", getAppVersion(context));
        map.put("app_id", BridgeHost.getInstance().getAppId());
        map.put("platform", "android");
        map.put("server_id", InvitationRegexpStore.serverId);
        // "1" or "0" depending on whether the bridge reports the device as supported.
        map.put("rn_support",
                BridgeHost.getInstance().isSupportedDevice() ? "1" : "0");
        try {
            // The current time in milliseconds, encrypted by the bridge. If encryption throws, the
            // request is sent without aes_token.
            map.put("aes_token", BridgeHost.getInstance().encrypt(
                    String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the token is left out of the log
        HashMap logMap = new HashMap(map);
        logMap.remove("aes_token");
        Logger.warning("KV_Config", "get kv data from server : map = " + logMap.toString());


        // The request is asynchronous; the flag stays true until one of the two handlers below
        // runs.
        BridgeHost.getInstance().getService(IRnApi.class).getKVConfig(map).enqueue(new ApiCallback<String>() {
            @Override
            public void onResponse(Call<String> c,
                    ApiResponse<String> r) {
                // A null response or body skips to the failure report at the end.
                if (r != null && r.body() != null) {
                    JSONObject dataString = null;
                    try {
                        dataString = new JSONObject(r.body());
                    } catch (JSONException e) {
                        Logger.warning("KV_Config", "parse exception happened" + e.toString());
                        e.printStackTrace();
                    }

                    if (dataString == null) {
                        Logger.warning("KV_Config", "parse response failed");
                        notifyCallbacks(false);
                        fetchingKvConfig = false;
                        return;
                    }

                    try {
                        // Only code 0 counts as success. A missing "code" or "data" field throws
                        // JSONException, which is caught below and reported as false.
                        if (dataString.getInt("code") == 0) {
                            JSONObject o = dataString.getJSONObject("data");

                            SharedPreferences sp = context.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE);

                            String cachedDatas = getCachedKvString(context);
                            if (o != null) {
                                // Unchanged payload: nothing is written and nothing is parsed
                                // again. configData then reflects this payload only if the stored
                                // copy was parsed earlier, for example by loadConfig.
                                if (!TextUtils.isEmpty(cachedDatas) && cachedDatas
                                        .equals(o.toString())) {
                                    notifyCallbacks(true);
                                    fetchingKvConfig = false;
                                    return;
                                }
                                SharedPreferences.Editor editor = sp.edit();
                                // The raw "data" object is stored as a string, with a success
                                // flag. commit writes synchronously before parsing starts.
                                editor.putString("KVString", o.toString());
                                editor.putBoolean("success", true);
                                editor.commit();

                                // cachedKvString is updated after parsing, so the next fetch
                                // compares against this payload.
                                parseKvJsonObject(o);
                                cachedKvString = o.toString();
                                notifyCallbacks(true);
                                fetchingKvConfig = false;
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.warning("KV_Config", "get data failed " + e.toString());
                        e.printStackTrace();
                    }
                }
                // Reached for a null response or body, a non-zero code, or a JSON error.
                notifyCallbacks(false);
                fetchingKvConfig = false;
            }

            @Override
            public void onFailure(Call<String> c, Throwable t) {
                Logger.warning("KV_Config", "failed : " + t.toString());
                notifyCallbacks(false);
                fetchingKvConfig = false;
                t.printStackTrace();
            }
        });
    }

    /**
     * Copies the queue and clears it before invoking anything. Callers reset fetchingKvConfig only
     * after this returns, so a callback that calls fetchKvConfig from here is queued rather than
     * sent. It stays queued until the next fetch starts.
     */
    private static void notifyCallbacks(boolean result) {
        ArrayList<KvConfigCallback> arr = new ArrayList<>();
        arr.addAll(pendingCallbacks);
        pendingCallbacks.clear();
        for (KvConfigCallback cb : arr) {
            cb.onResult(result);
        }
    }

    /**
     * Reads SharedPreferences only while the cache is null; after that, only fetchKvConfig changes
     * the value. Returns "" when nothing has been stored.
     */
    public static String getCachedKvString(Context context) {
        if (cachedKvString == null) {
            SharedPreferences sp = context.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE);
            cachedKvString = sp.getString("KVString", "");
        }

        return cachedKvString;
    }

    /**
     * Returns this package's versionName, or null if the package manager cannot find the package.
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return info.versionName;
    }

    /**
     * Parses the string with KvConfigParser and replaces configData, then applies
     * gsdkConfig.bundle_mode if present. For example, "bundle_mode":"2" leads to setBundleMode(2).
     * The value must be a numeric String; a cast or number error is caught and logged. By then
     * configData has already been replaced, so only the bundle mode is left unchanged.
     */
    public static void parseKvConfig(String dataString) {
        try {
            configData = KvConfigParser.stringToMap(dataString);
            Logger.warning("KV_Config", "data parsed :" + configData.size() + "   " + configData.toString());

            if (configData.containsKey("gsdkConfig")) {
                Map gsdkConfig = (Map) configData.get("gsdkConfig");

                if (gsdkConfig.containsKey("bundle_mode")) {
                    int bundleMode = Integer.parseInt((String) gsdkConfig.get("bundle_mode"));
                    BridgeHost.getInstance().setBundleMode(bundleMode);
                }
            }
        } catch (Exception e) {
            if (e != null) {
                Logger.info("KV_Config", "" + e.toString());
            }
        }
    }

    /**
     * Same as parseKvConfig, but converts an already parsed JSONObject through
     * KvConfigParser.jsonToMap.
     */
    public static void parseKvJsonObject(JSONObject jsonObject) {
        Logger.warning("KV_Config", "parse the data begin");

        try {
            configData = KvConfigParser.jsonToMap(jsonObject);
            Logger.warning("KV_Config", "data parsed :" + configData.size() + "   " + configData.toString());

            if (configData.containsKey("gsdkConfig")) {
                Map gsdkConfig = (Map) configData.get("gsdkConfig");

                if (gsdkConfig.containsKey("bundle_mode")) {
                    int bundleMode = Integer.parseInt((String) gsdkConfig.get("bundle_mode"));
                    BridgeHost.getInstance().setBundleMode(bundleMode);
                }
            }
        } catch (Exception e) {
            if (e != null) {
                Logger.info("KV_Config", "" + e.toString());
            }
        }
    }

    /**
     * Full replacement: with a non-empty scene list, every shared activity map is cleared before
     * it is refilled. With no data or no scenes, the maps are left untouched and a new empty list
     * is returned. response itself must be non-null. Each non-null activity is indexed by ruleId
     * and activityId whatever its scene. It then goes to activitiesByScene, or, for home_show and
     * war_end, its processes go to the process maps.
     */
    public static List<String> loadActivityList(ActivityListResponse response) {
        if (response.data != null
                && response.data.scenes != null
                && response.data.scenes.size() > 0) {

            clearActivityMaps();
            List<Scene> scenes = response.data.scenes;
            for (int i = 0; i < scenes.size(); ++i) {
                if (scenes.get(i) == null) {
                    continue;
                }
                Scene scene = scenes.get(i);

                if (scene != null && scene.activities != null) {
                    for (int j = 0; j < scene.activities.size(); ++j) {
                        Scene.ActivityItem activity = scene.activities.get(j);
                        if (null != activity) {

                            // ConcurrentHashMap throws NullPointerException on null keys or
                            // values, so ruleId and activityId must be set here.
                            activityByRuleId.put(activity.ruleId,
                                    activity);

                            activityById.put(activity.activityId,
                                    activity);

                            // An activity in a scene with an empty id is still indexed by rule and
                            // id above, but is stored in no scene map.
                            if (!SCENE_HOME_SHOW.equals(scene.sceneId)
                                    && !SCENE_WAR_END
                                    .equals(scene.sceneId)) {

                                if (!TextUtils.isEmpty(scene.sceneId)) {
                                    Map<String, Scene.ActivityItem> actSceneMap = activitiesByScene
                                            .get(
                                                    scene.sceneId);
                                    if (actSceneMap == null) {
                                        actSceneMap = new ConcurrentHashMap<>();
                                        activitiesByScene
                                                .put(scene.sceneId,
                                                        actSceneMap);
                                    }

                                    actSceneMap.put(
                                            activity.activityId,
                                            activity);
                                }
                            } else if (null != activity.processes) {

                                for (int s = 0; s < activity.processes
                                        .size(); ++s) {
                                    ActivityProcess process = activity.processes
                                            .get(s);

                                    if (null != process) {
                                        // Stamps the owning activity id on the process, because
                                        // process objects are used without their parent activity
                                        // later (for example in fetchActivityList).
                                        process.activityId = activity.activityId;
                                        if (SCENE_HOME_SHOW.equals(scene.sceneId)) {
                                            // Keyed by processId, so a later process with the same
                                            // id replaces the earlier one within the same scene
                                            // map.
                                            homeShowProcesses.put(process.processId, process);
                                        } else if (SCENE_WAR_END.equals(scene.sceneId)) {
                                            warEndProcesses.put(process.processId, process);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Returns the shared activityIds list, which clearActivityMaps emptied above.
            return collectActivityIds();
        }
        return new ArrayList<>();
    }

    /**
     * Appends each distinct ruleId from activityByRuleId, then RnConfig.COMMON_NAME unless the
     * bundle mode is MODE_SINGLE or a rule already uses that name. Example: rule ids "a" and "b"
     * with bundle mode 2 give a, b and COMMON_NAME. The first two follow ConcurrentHashMap
     * iteration order, not the response order. With no rules, the list is returned unchanged.
     */
    private static List<String> collectActivityIds() {

        if (activityByRuleId != null && activityByRuleId
                .size() > 0) {
            for (Map.Entry<String, Scene.ActivityItem> entry : activityByRuleId
                    .entrySet()) {
                if (entry != null && entry.getValue() != null
                        && !activityIds
                        .contains(entry.getValue().ruleId)) {
                    activityIds.add(
                            entry.getValue().ruleId);
                }
            }
            if (BridgeHost.getInstance().getBundleMode() != MODE_SINGLE
                    && !activityByRuleId
                    .containsKey(
                            RnConfig.COMMON_NAME)) {
                activityIds.add(
                        RnConfig.COMMON_NAME);
            }
        }
        return activityIds;
    }

    /**
     * Empties all six shared activity collections. configData and the KV cache are not touched.
     */
    private static void clearActivityMaps() {
        if (null != activityById) {
            activityById.clear();
        }

        if (null != homeShowProcesses) {
            homeShowProcesses.clear();
        }

        if (null != warEndProcesses) {
            warEndProcesses.clear();
        }

        if (null != activityByRuleId) {
            activityByRuleId.clear();
        }

        if (null != activitiesByScene) {
            activitiesByScene.clear();
        }

        if (null != activityIds) {
            activityIds.clear();
        }
    }

    /**
     * Does nothing unless an inviter open id is set. It logs a share_page_click event with inviter
     * and invitee details, then posts a pre-bind request: host_* fields come from the inviter,
     * guest_* from this player. The response body is only logged, and no cache changes.
     */
    public static void sendInvitePreBind(String invitee_info) {
        if (TextUtils.isEmpty(InvitationRegexpStore.inviterOpenId)) {
            return;
        }

        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("inviter_role_id", InvitationRegexpStore.inviterRoleId);
            extraJson.put("inviter_uid", InvitationRegexpStore.inviterOpenId);
            extraJson.put("invitee_did", BridgeHost.getInstance().getDeviceId());
            extraJson.put("invitee_info", invitee_info);
            extraJson.put("share_page_type", InvitationRegexpStore.sharePageType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event is logged before the request is sent, whatever its outcome.
        BridgeHost.getInstance().logEvent("share_page_click", extraJson);

        HashMap map = new HashMap();

        map.put("host_gsdk_open_id", InvitationRegexpStore.inviterOpenId);
        map.put("host_server_id", InvitationRegexpStore.inviterServerId);
        map.put("host_role_id", InvitationRegexpStore.inviterRoleId);
        map.put("guest_server_id", InvitationRegexpStore.serverId);
        map.put("guest_role_id", InvitationRegexpStore.roleId);
        map.put("activity_id", InvitationRegexpStore.inviteActivityId);

        BridgeHost.getInstance().getService(IRnApi.class).invitationPreBind(map).enqueue(new ApiCallback<String>() {
            public void onResponse(Call<String> call,
                    ApiResponse<String> r) {
                if (r != null) {
                    Logger.warning("gsdk_preBind", r.body());
                }
            }

            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Requires an invitation code in InvitationRegexpStore. It logs the same share_page_click
     * event, then posts the code with this player's server and role. Only a response with code 0
     * clears the invite clipboard through the bridge; other codes and failures leave it in place.
     */
    public static void bindInvitationCode(String invitee_info) {
        if (TextUtils.isEmpty(InvitationRegexpStore.getInvitationCode())) {
            return;
        }

        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("invitee_did", BridgeHost.getInstance().getDeviceId());
            extraJson.put("invitee_info", invitee_info);
            extraJson.put("share_page_type", InvitationRegexpStore.sharePageType);
            extraJson.put("invitation_code", InvitationRegexpStore.getInvitationCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BridgeHost.getInstance().logEvent("share_page_click", extraJson);

        HashMap map = new HashMap();

        map.put("invitation_code", InvitationRegexpStore.getInvitationCode());
        map.put("server_id", InvitationRegexpStore.serverId);
        map.put("role_id", InvitationRegexpStore.roleId);


        BridgeHost.getInstance().getService(IRnApi.class).invitationPreBindV2(map).enqueue(new ApiCallback<PreBindResponse>() {
            public void onResponse(Call<PreBindResponse> call,
                    ApiResponse<PreBindResponse> r) {
                if (r != null && r.body() != null
                        && r.body().code == 0) {
                    Logger.warning("gsdk_preBind_v2", r.body().code + "");

                    BridgeHost.getInstance().clearInviteClipboard();
                }
            }

            public void onFailure(Call<PreBindResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Requests the activity list for one scene (default icon_click). It reports the first returned
     * scene whose id matches and whose sceneUrl is non-empty; otherwise it reports null. A
     * non-null callback is called exactly once, on either response or failure. The shared maps are
     * not touched.
     */
    public static void fetchIconClickData(
            final SceneCallback callback,
            String sceneKey, String ruleId) {

        String key;
        if (!TextUtils.isEmpty(sceneKey)) {
            key = sceneKey;
        } else {
            key = SCENE_ICON_CLICK;
        }

        HashMap map = new HashMap();
        map.put("deployment_type", DEPLOYMENT_ONLINE);
        // show_type is sent as the int -1, while rn_support is sent as a string.
        map.put("show_type", SHOW_TYPE_NONE);
        map.put("role_id", InvitationRegexpStore.roleId);
        map.put("server_id", InvitationRegexpStore.serverId);
        map.put("scene_id", key);
        map.put("rn_support",
                BridgeHost.getInstance().isSupportedDevice() ? "1" : "0");
        // rule_id is sent only when one is given.
        if (!TextUtils.isEmpty(ruleId)) {
            map.put("rule_id", ruleId);
        }
        // Effectively-final copy of the chosen scene id, used inside the anonymous callback.
        final String sceneId = key;
        try {
            map.put("aes_token", BridgeHost.getInstance().encrypt(
                    String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BridgeHost.getInstance().getService(IRnApi.class)
                .getActivityListV2(map).enqueue(new ApiCallback<ActivityListResponse>() {
            @Override
            public void onResponse(Call<ActivityListResponse> c,
                    ApiResponse<ActivityListResponse> r) {
                if (r != null && r.body() != null
                        && 0 == r.body().code) {
                    Logger.warning("gsdk_bundle", "getRedIconClickData activityList");
                    ActivityListResponse.ActivityList list = r.body().data;
                    if (null != list && list.scenes != null) {
                        for (int i = 0; i < list.scenes.size(); i++) {
                            Scene scene = list.scenes.get(i);
                            if (scene != null
                                    && callback != null) {
                                if (sceneId
                                        .equals(scene.sceneId)
                                        && !TextUtils
                                        .isEmpty(
                                                scene.sceneUrl)) {
                                    callback.onScene(scene);
                                    return;
                                }
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onScene(null);
                }
            }

            @Override
            public void onFailure(Call<ActivityListResponse> c, Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    callback.onScene(null);
                }
            }
        });
    }

    /**
     * Two paths report a list of ActivityItem. Without the cache, a v2 request turns each matching
     * scene that has a non-empty sceneUrl into an item whose activityId is the scene id, whose url
     * is the sceneUrl, and whose inGameId is "". With the cache, fetchActivities refreshes the
     * shared maps and its map is converted. callback is called without a null check on every path,
     * so it must be non-null.
     */
    public static void fetchActivityList(final String sceneId,
            final ActivityListCallback callback, boolean useCache) {
        if (!useCache) {
            HashMap map = new HashMap();
            map.put("deployment_type", DEPLOYMENT_ONLINE);
            map.put("show_type", SHOW_TYPE_NONE);
            map.put("role_id", InvitationRegexpStore.roleId);
            map.put("server_id", InvitationRegexpStore.serverId);
            map.put("scene_id", sceneId);
            map.put("rn_support",
                    BridgeHost.getInstance().isSupportedDevice() ? "1" : "0");
            try {
                map.put("aes_token", BridgeHost.getInstance().encrypt(
                        String.valueOf(System.currentTimeMillis())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            BridgeHost.getInstance().getService(IRnApi.class)
                    .getActivityListV2(map).enqueue(new ApiCallback<ActivityListResponse>() {
                public void onResponse(
                        Call<ActivityListResponse> c,
                        ApiResponse<ActivityListResponse> r) {
                    if (r != null && r.body() != null
                            && 0 == r.body().code) {
                        Logger.warning("gsdk_bundle", "openFaceActivityCheck activityList");
                        ActivityListResponse.ActivityList list = r.body().data;
                        if (null != list && list.scenes != null) {
                            List<Scene.ActivityItem> activityList = new ArrayList<>();
                            for (int i = 0; i < list.scenes.size(); i++) {
                                Scene scene = list.scenes.get(i);

                                if (scene != null && callback != null) {
                                    // sceneId must be non-null here, since equals is called on it.
                                    if (sceneId
                                            .equals(scene.sceneId)
                                            && !TextUtils
                                            .isEmpty(
                                                    scene.sceneUrl)) {
                                        Scene.ActivityItem activity = new Scene.ActivityItem();
                                        activity.activityId = scene.sceneId;
                                        activity.activityUrl = scene.sceneUrl;
                                        activity.inGameId = "";
                                        activityList.add(
                                                activity);
                                    }
                                }
                            }

                            // When data is present but no scene matches, an empty list is reported
                            // rather than null.
                            callback.onActivityList(activityList);
                            return;
                        }
                    }
                    callback.onActivityList(null);
                }

                public void onFailure(Call<ActivityListResponse> c,
                        Throwable t) {
                    t.printStackTrace();
                    callback.onActivityList(null);
                }
            });
        } else {
            // fetchActivities calls onActivityMap only after a code-0 response. On failure it
            // calls only onComplete, which is empty below, so callback gets no call in that case.
            fetchActivities(sceneId, new ActivityMapCallback() {
                @Override
                public void onActivityMap(Map result) {
                    // A null or empty map is reported as null.
                    if (result == null || result.size() == 0) {
                        callback.onActivityList(null);
                        return;
                    }
                    List<Scene.ActivityItem> list = new ArrayList<>();

                    if (SCENE_HOME_SHOW.equals(sceneId)
                            || SCENE_WAR_END
                            .equals(sceneId)) {

                        // For home_show and war_end, the values are ActivityProcess entries of the
                        // live shared map. Each is copied into a new item with its url, activityId
                        // and inGameId.
                        Set<String> keys = result.keySet();
                        for (String key : keys) {
                            ActivityProcess p = (
                                    (ActivityProcess) result
                                            .get(key));
                            Scene.ActivityItem activity = new Scene.ActivityItem();
                            activity.activityUrl = p.url;
                            activity.activityId = p.activityId;
                            activity.inGameId = p.inGameId;

                            list.add(activity);
                        }
                        callback.onActivityList(list);
                    } else if (!TextUtils.isEmpty(
                            sceneId)) {
                        // For other scenes, the values are stored items. Only url, activityId and
                        // inGameId are copied; alwaysShowIcon and iconClickData are dropped.
                        Set<String> keys = result.keySet();
                        for (String key : keys) {
                            Scene.ActivityItem o = (
                                    (Scene.ActivityItem) result
                                            .get(key));
                            Scene.ActivityItem activity = new Scene.ActivityItem();
                            activity.activityUrl = o.activityUrl;
                            activity.activityId = o.activityId;
                            activity.inGameId = o.inGameId;

                            list.add(activity);
                        }

                        callback.onActivityList(list);
                    } else {
                        // With an empty sceneId, fetchActivities reports the whole parsed response
                        // rather than items, so null is reported.
                        callback.onActivityList(null);
                    }
                }

                @Override
                public void onComplete(String result) {
                }
            });
        }

    }

    /**
     * Returns the cpConfig entry for key only when it is a String; other types, missing keys or no
     * cpConfig give "". It reads whatever configData was last parsed.
     */
    public static String getCpConfig(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        if (configData.containsKey("cpConfig")) {
            HashMap cpConfig = (HashMap) configData
                    .get(
                            "cpConfig");
            if (cpConfig.containsKey(key)) {
                Object o = cpConfig.get(key);
                if (o instanceof String) {
                    return (String) o;
                }
            }
        }

        return "";
    }

    /**
     * Returns the dataConfig value as parsed, with an unchecked cast, or null if the config has
     * none.
     */
    public static List<HashMap<String, Object>> getDataConfig() {
        if (configData.containsKey("dataConfig")) {
            return (List) configData.get(
                    "dataConfig");
        }

        return null;
    }


    /**
     * Sends a v3 request and parses the raw JSON. On code 0 with non-empty data, it first clears
     * the requested scope, then merges every top-level key whose value is an ArrayList as a scene.
     * Keys other than the requested scene are merged into the maps too, without being cleared
     * first. callback.onComplete(null) runs after every response or failure.
     */
    public static void fetchActivities(final String sceneId,
            final ActivityMapCallback callback) {

        HashMap params = new HashMap();
        params.put("deployment_type", DEPLOYMENT_ONLINE);

        if (!TextUtils.isEmpty(sceneId)) {
            // scene_id is sent only when given; without it, the whole listing is requested and
            // every map is cleared.
            params.put("scene_id", sceneId);
        }
        params.put("role_id", InvitationRegexpStore.roleId);
        params.put("server_id", InvitationRegexpStore.serverId);
        params.put("rn_support", BridgeHost.getInstance().isSupportedDevice() ? "1" : "0");
        try {
            params.put("aes_token", BridgeHost.getInstance().encrypt(String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        BridgeHost.getInstance().getService(IRnApi.class).getActivityListV3(params).enqueue(new ApiCallback<String>() {
            public void onResponse(final Call<String> call,
                    final ApiResponse<String> response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response.body());
                } catch (JSONException | NullPointerException e) {
                    Logger.warning("BundlePullAPI", "parse exception happened" + e.toString());
                    e.printStackTrace();
                }

                if (json != null) {
                    try {
                        if (json.getInt("code") == 0) {
                            JSONObject o1 = json.getJSONObject("data");
                            HashMap<String, Object> result = KvConfigParser.jsonToMap(o1);

                            if (result != null
                                    && result.size() > 0) {
                                // Clearing scope. An empty id clears everything, including
                                // activityByRuleId and activityIds. home_show or war_end clears
                                // only that process map. Any other scene clears only its own inner
                                // map. Example: for "home_show", activitiesByScene keeps its
                                // entries.
                                if (TextUtils.isEmpty(sceneId)) {
                                    clearActivityMaps();
                                } else {
                                    if (SCENE_HOME_SHOW
                                            .equals(sceneId)) {
                                        homeShowProcesses.clear();
                                    } else if (
                                            SCENE_WAR_END
                                                    .equals(sceneId)) {
                                        warEndProcesses.clear();
                                    } else {
                                        Map<String, Scene.ActivityItem> actSceneMap1 = activitiesByScene
                                                .get(
                                                        sceneId);
                                        if (actSceneMap1 != null) {
                                            actSceneMap1.clear();
                                        }
                                    }
                                }

                                Set<String> keys = result.keySet();
                                List list;
                                for (String key : keys) {
                                    Object o = result.get(key);
                                    // Only ArrayList values are treated as scene lists; any other
                                    // top-level value is skipped.
                                    if (o instanceof ArrayList) {
                                        list = (ArrayList) o;

                                        if (list != null
                                                && list.size() > 0) {
                                            for (int i = 0; i < list
                                                    .size(); i++) {
                                                Map<String, Object> map = (Map) list.get(i);
                                                if (map != null) {
                                                    Scene.ActivityItem activity = toActivity(
                                                            map);

                                                    if (!SCENE_HOME_SHOW.equals(
                                                            key)
                                                            && !SCENE_WAR_END
                                                            .equals(
                                                                    key)) {
                                                        if (activity != null) {
                                                            Map<String, Scene.ActivityItem> actSceneMap = activitiesByScene
                                                                    .get(
                                                                            key);
                                                            if (actSceneMap == null) {
                                                                // New inner maps here are synchronized
                                                                // LinkedHashMaps, so the response order is kept.
                                                                actSceneMap = Collections
                                                                        .synchronizedMap(
                                                                                new LinkedHashMap<String, Scene.ActivityItem>());
                                                                activitiesByScene
                                                                        .put(
                                                                                key,
                                                                                actSceneMap);
                                                            }

                                                            actSceneMap
                                                                    .put(
                                                                            activity.activityId,
                                                                            activity);
                                                        }
                                                    } else {
                                                        // Processes parsed here are keyed by activityId,
                                                        // whereas loadActivityList keys them by processId;
                                                        // processId is left unset by toActivityProcess.
                                                        ActivityProcess p = toActivityProcess(
                                                                map);
                                                        if (p != null) {
                                                            if (SCENE_HOME_SHOW.equals(
                                                                    key)) {
                                                                homeShowProcesses
                                                                        .put(
                                                                                p.activityId,
                                                                                p);
                                                            } else {
                                                                warEndProcesses
                                                                        .put(
                                                                                p.activityId,
                                                                                p);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Reports by scope: a copy of the whole parsed result for an empty id,
                            // the live process map for home_show or war_end, and otherwise the
                            // live inner map, which is null if the scene never arrived. This runs
                            // after any code-0 response, even one whose data was empty.
                            if (TextUtils.isEmpty(sceneId)) {
                                if (callback != null) {
                                    callback.onActivityMap(
                                            new ConcurrentHashMap<>(
                                                    result));
                                }
                            } else if (SCENE_HOME_SHOW
                                    .equals(sceneId)) {
                                if (callback != null) {
                                    callback.onActivityMap(
                                            homeShowProcesses);
                                }
                            } else if (SCENE_WAR_END
                                    .equals(sceneId)) {
                                if (callback != null) {
                                    callback.onActivityMap(
                                            warEndProcesses);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onActivityMap(
                                            activitiesByScene
                                                    .get(
                                                            sceneId));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Also reached after a code-0 response and after a caught JSONException, so
                // onComplete always follows onActivityMap when that was called.
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();

                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Copies activity_id, activity_url and in_game_id into a new process; non-String values would
     * fail the cast. Returns null only for a null map.
     */
    public static ActivityProcess toActivityProcess(
            Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        ActivityProcess p = new ActivityProcess();
        p.activityId = (String) map.get("activity_id");
        p.url = (String) map.get("activity_url");
        p.inGameId = (String) map.get("in_game_id");
        return p;
    }

    /**
     * Builds an item from the same three String fields. always_show_icon is read only when the key
     * exists and must be a Boolean. A "notify" value is converted into a NotifyItem only when it
     * is a HashMap, and its type, count and custom are all read as Strings.
     */
    public static Scene.ActivityItem toActivity(
            Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        Scene.ActivityItem activity = new Scene.ActivityItem();
        activity.activityId = (String) map.get("activity_id");
        activity.activityUrl = (String) map.get("activity_url");
        activity.inGameId = (String) map.get("in_game_id");
        if (map.containsKey("always_show_icon")) {
            activity.alwaysShowIcon = (Boolean) map.get("always_show_icon");
        }
        Object notify = map.get("notify");
        if (notify != null && notify instanceof HashMap) {
            Map<String, Object> item = (HashMap) notify;
            Scene.NotifyItem notifyItem = new Scene.NotifyItem();
            notifyItem.type = (String) item.get("type");
            notifyItem.count = (String) item.get("count");
            notifyItem.custom = (String) item.get("custom");

            activity.iconClickData = notifyItem;
        }

        return activity;
    }

    /**
     * Requests notifications, with scene_id and rule_id added only when given. onError(null) is
     * reported for a null response, a non-zero code or a failure; onNotifyList(null) for an empty
     * or missing list; otherwise the list. callback must be non-null, and no cache changes.
     */
    public static void fetchNotifyList(final String sceneId,
            final String ruleId,
            final NotifyListCallback callback) {
        HashMap map = new HashMap();
        map.put("deployment_type", DEPLOYMENT_ONLINE);

        if (!TextUtils.isEmpty(sceneId)) {
            map.put("scene_id", sceneId);
        }

        if (!TextUtils.isEmpty(ruleId)) {
            map.put("rule_id", ruleId);
        }

        map.put("role_id", InvitationRegexpStore.roleId);
        map.put("server_id", InvitationRegexpStore.serverId);
        map.put("rn_support",
                BridgeHost.getInstance().isSupportedDevice() ? "1" : "0");
        try {
            map.put("aes_token", BridgeHost.getInstance().encrypt(
                    String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BridgeHost.getInstance().getService(IRnApi.class).getNotifyList(map).enqueue(new ApiCallback<NotifyResponse>() {
            public void onResponse(final Call<NotifyResponse> call,
                    final ApiResponse<NotifyResponse> response) {
                if (response == null || response.body() == null
                        || 0 != response.body().code) {
                    callback.onError(null);
                    return;
                }
                Logger.warning("gsdk_bundle", "getNotifyListV3");

                List list = response.body().data;
                if (null == list || list.size() == 0) {
                    callback.onNotifyList(null);
                    return;
                }
                callback.onNotifyList(list);
            }

            public void onFailure(Call<NotifyResponse> call,
                    Throwable t) {
                t.printStackTrace();
                callback.onError(null);
            }
        });
    }

}
