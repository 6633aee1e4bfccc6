/*
 * Reports native bridge method calls as BRIDGE_CALL events through BridgeTracker, with the method
 * and params as details and a status of begin, end or error.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

public class RnLogger {
    public static void reportBridgeBegin(String method, String params) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            json.put("params", params);
        } catch (JSONException e) {
        }
        BridgeTracker.reportEvent(BridgeTracker.BRIDGE_CALL, BridgeTracker.BEGIN, json);
    }

    public static void reportBridgeEnd(String method, String params) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            json.put("params", params);
        } catch (JSONException e) {
        }
        BridgeTracker.reportEvent(BridgeTracker.BRIDGE_CALL, BridgeTracker.END, json);
    }

    /**
     * Adds msg to the details. For example, reportBridgeError("open", "{}", "timeout") sends
     * status error with the details {method:open, params:{}, msg:timeout}.
     */
    public static void reportBridgeError(String method, String params, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            json.put("params", params);
            json.put("msg", msg);
        } catch (JSONException e) {
        }
        BridgeTracker.reportEvent(BridgeTracker.BRIDGE_CALL, BridgeTracker.ERROR, json);
    }
}
