/*
 * Wraps calls across the game bridge in begin, end and error tracking events under
 * rn_unity_bridge_call. Each event carries the method name and message in a JSON object, and the
 * error form adds msg.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityBridgeTracker {

    public static void trackBegin(String eventName, String message) {
        JSONObject param = new JSONObject();
        try {
            param.put("method", eventName);
            param.put("params", message);
        } catch (JSONException ignore) {
        }
        BridgeTracker.reportEvent("rn_unity_bridge_call", "begin", param);
    }

    public static void trackEnd(String eventName, String message) {
        JSONObject param = new JSONObject();
        try {
            param.put("method", eventName);
            param.put("params", message);
        } catch (JSONException ignore) {
        }
        BridgeTracker.reportEvent("rn_unity_bridge_call", "end", param);
    }

    public static void trackError(String eventName, String message, String error) {
        JSONObject param = new JSONObject();
        try {
            param.put("method", eventName);
            param.put("params", message);
            param.put("msg", error);
        } catch (JSONException ignore) {
        }
        BridgeTracker.reportEvent("rn_unity_bridge_call", "error", param);
    }
}
