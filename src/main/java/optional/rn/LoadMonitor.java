/*
 * Reports React Native load status, open-URL and runtime JS error events to BridgeHost. Each error
 * report calls trackEvent with a status and error_code metric, passing an object holding
 * error_code, error_msg and device_id as the last argument. It then sends that same object to
 * logJson. Status is 1 in error reports and 0 in the success and open-URL reports.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadMonitor {
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERROR_MSG = "error_msg";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_GAME_DEBUG_MONITOR = "game_debug_monitor";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_URL = "url";

    public static final String EVENT_LOAD_STATUS_ALL = "rn_load_status_all";
    public static final String EVENT_LOAD_STATUS_ERROR = "rn_load_status_error";
    public static final String EVENT_RUNTIME_JS_ERROR = "rn_runtime_js_error";
    public static final String EVENT_OPEN_URL = "rn_open_url";

    /**
     * A load error is counted twice, once in the all-status event and once in the error-only
     * event, so EVENT_LOAD_STATUS_ALL holds both failures and reportLoadStatus successes. For
     * example, errorCode 5 sends {status:1,error_code:5} to both.
     */
    public static void reportLoadError(int errorCode, String errorMsg) {
        JSONObject metric = null;
        try {
            metric = buildErrorJson(errorCode, errorMsg, "");
            sendEvent(EVENT_LOAD_STATUS_ALL, buildStatusErrorJson(1, errorCode), null, metric);
            sendEvent(EVENT_LOAD_STATUS_ERROR, buildStatusErrorJson(1, errorCode), null, metric);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the error details still reach logJson when a trackEvent call
        // throws.
        sendEvent(metric);
    }

    public static void reportOpenUrl(String url) {
        try {
            // The metric holds status 0 and the url, and catalog and meta are null.
            sendEvent(EVENT_OPEN_URL, buildUrlJson(0, url), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void reportRuntimeJsError(int errorCode, String errorMsg) {
        JSONObject metric = null;
        try {
            metric = buildErrorJson(errorCode, errorMsg, "");
            sendEvent(EVENT_RUNTIME_JS_ERROR, buildStatusErrorJson(1, errorCode), null, metric);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendEvent(metric);
    }

    /**
     * Success marker for the all-status event, with status 0 and no error code.
     */
    public static void reportLoadStatus() {
        sendEvent(EVENT_LOAD_STATUS_ALL, buildStatusJson(0), null, null);
    }

    private static JSONObject buildStatusErrorJson(int status, int errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_STATUS, status);
            json.put(KEY_ERROR_CODE, errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Negative durations are left out, so -1 gives an empty object {}.
     */
    public static JSONObject buildDurationJson(long duration) {
        JSONObject json = new JSONObject();
        try {
            if (duration >= 0) {
                json.put(KEY_DURATION, duration);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Catches Exception rather than just JSONException, so a failure in getDeviceId still returns
     * the fields put so far.
     */
    private static JSONObject buildErrorJson(int errorCode, String errorMsg, String errorExtra) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ERROR_CODE, errorCode);
            json.put(KEY_ERROR_MSG, errorMsg);
            json.put(KEY_DEVICE_ID, BridgeHost.getInstance().getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject buildStatusJson(int status) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_STATUS, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    public static JSONObject buildUrlJson(int status, String url) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_STATUS, status);
            json.put(KEY_URL, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * This overload sends a metric, catalog and meta triple to trackEvent, while the one-argument
     * overload passes raw JSON to logJson.
     */
    public static void sendEvent(String name, JSONObject metric, JSONObject catalog, JSONObject meta) {
        BridgeHost.getInstance().trackEvent(name, metric, catalog, meta);
    }

    public static void sendEvent(JSONObject meta) {
        BridgeHost.getInstance().logJson(meta);
    }
}
