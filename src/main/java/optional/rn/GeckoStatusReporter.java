/*
 * Logs bundle open, load and download milestones through BridgeHost.logEvent, using the
 * JwEventNames keys. The open and load reporters start from buildEventParams, which fills scene,
 * module_version, module_name and url, and then add status, error or duration fields. The download
 * reporters build smaller objects of their own. Any JSONException from put is swallowed, so the
 * event is still logged with the fields set before it.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

public class GeckoStatusReporter {

    /**
     * Result codes are stored as strings, so a result of 1 becomes status "1".
     */
    public static void reportLocalExist(String scene, String version, String bundleName, String url, int result) {
        JSONObject json = buildEventParams(scene, version, bundleName, url);
        try {
            json.put("status", "" + result);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.LOCAL_EXIST, json);
    }

    /**
     * Logs the same fields as reportLocalExist under OPEN_URL; the argument order is different,
     * with url first and scene last.
     */
    public static void reportOpenUrl(String url, String bundleName, String version, String scene, int result) {
        JSONObject json = buildEventParams(scene, version, bundleName, url);
        try {
            json.put("status", "" + result);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.OPEN_URL, json);
    }

    /**
     * Also logs under OPEN_URL, so an attempt and its outcome share one event name and differ only
     * by the error_code and error_msg fields.
     */
    public static void reportOpenUrlResult(String url, String bundleName, String version, String scene, int result, int errorCode, String errorMsg) {
        JSONObject json = buildEventParams(scene, version, bundleName, url);
        try {
            json.put("status", "" + result);
            json.put("error_code", "" + errorCode);
            json.put("error_msg", errorMsg);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.OPEN_URL, json);
    }

    /**
     * Has no status field, and error_code is turned into a string, so -1002 becomes "-1002".
     */
    public static void reportLoadFailed(String scene, String version, String bundleName, String url, int errorCode, String errorMsg) {
        JSONObject json = buildEventParams(scene, version, bundleName, url);
        try {
            json.put("error_code", "" + errorCode);
            json.put("error_msg", errorMsg);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.LOAD_FAILED, json);
    }


    /**
     * Duration is stored as a number, unlike the codes, which are stored as strings.
     */
    public static void reportStartLoading(String scene, String version, String bundleName, String url, long duration) {
        JSONObject json = buildEventParams(scene, version, bundleName, url);
        try {
            json.put("duration", duration);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.START_LOADING, json);
    }

    /**
     * Same shape as reportStartLoading, logged under LOADED_FINISH.
     */
    public static void reportLoadedFinish(String scene, String version, String bundleName, String url, long duration) {
        JSONObject json = buildEventParams(scene, version, bundleName, url);
        try {
            json.put("duration", duration);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.LOADED_FINISH, json);
    }

    /**
     * Same shape again, logged under TIME_TO_INTERACT.
     */
    public static void reportTimeToInteract(String scene, String version, String bundleName, String url, long duration) {
        JSONObject json = buildEventParams(scene, version, bundleName, url);
        try {
            json.put("duration", duration);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.TIME_TO_INTERACT, json);
    }

    /**
     * scene is joined to an empty string, so a null scene is stored as "null". A null version,
     * name or url makes put drop that key.
     */
    public static JSONObject buildEventParams(String scene, String version, String bundleName, String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("scene", ""+scene);
            json.put("module_version", version);
            json.put("module_name", bundleName);
            json.put("url", url);
        } catch (JSONException e) {
        }
        return json;
    }

    // 下载JSBD: JSBD开始下载
    public static void reportDownloadStart(String bundleName, String version) {
        // Only the name and version are sent, with no scene or url.
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", bundleName);
            json.put("module_version", version);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.DOWNLOAD_START, json);
    }

    // 下载JSBD: JSBD下载完成
    public static void reportDownloadFinish(String bundleName, String version, long duration) {
        // Duration is stored as a number, and only the error codes are turned into strings.
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", bundleName);
            json.put("duration", duration);
            json.put("module_version", version);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.DOWNLOAD_FINISH, json);
    }

    // 下载JSBD: JSBD下载失败
    public static void reportDownloadFailed(String bundleName, String version, int errorCode, String errorMsg) {
        // errorCode is turned into a string, as in the load reporters.
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", bundleName);
            json.put("error_code", "" + errorCode);
            json.put("error_msg", errorMsg);
            json.put("module_version", version);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().logEvent(JwEventNames.DOWNLOAD_FAILED, json);
    }
}
