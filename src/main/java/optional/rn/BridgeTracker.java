/*
 * Sends bridge and page lifecycle events to BridgeHost.trackEvent. The status string is the only
 * field of the metric object, the catalog object is always empty, and caller details go in the
 * last object. The shorter overloads build that details object, empty or holding a message, and
 * then delegate.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

//capture event to the log system, use the event name and your custom dimensions to collect and aggregate the number of occurrences.
public class BridgeTracker {

    //bridge
    public static final String GECKO_REQUEST = "rn_gecko_request";
    public static final String ACTIVITY_REQUEST = "rn_activity_request";
    public static final String OPEN_URL = "rn_open_url";
    public static final String PAGE_WILL_APPEAR = "rn_page_will_appear";
    public static final String PAGE_WILL_DISAPPEAR = "rn_page_will_disappear";
    public static final String PAGE_CLOSE = "rn_page_close";
    public static final String INIT = "rn_init";
    public static final String UNITY_BRIDGE_CALL = "rn_unity_bridge_call";
    public static final String SEND_TO_UNITY = "rn_send_to_unity";
    public static final String BRIDGE_CALL = "rn_bridge_call";

    public static final String IMAGE_LOADED = "rn_image_loaded";

    //status参数状态
    public static final String BEGIN = "begin";
    public static final String END = "end";
    public static final String ERROR = "error";

    /**
     * A JSONException from put is ignored, so the event is still sent. For example,
     * reportEvent(OPEN_URL, END, details) sends the metric {"status":"end"} together with those
     * details.
     */
    public static void reportEvent(String event, String status, JSONObject json) {
        JSONObject metric = new JSONObject();
        try {
            metric.put("status", status);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().trackEvent(event, metric, new JSONObject(), json);
    }
    public static void reportEvent(String event, String status) {
        reportEvent(event, status, new JSONObject());
    }
    /**
     * Wraps errorStr under the key msg, so reportEvent(INIT, ERROR, "timeout") sends the details
     * {"msg":"timeout"}. A null errorStr makes org.json's put drop the key, which leaves the
     * details empty.
     */
    public static void reportEvent(String event, String status, String errorStr) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", errorStr);
        } catch (JSONException e) {
        }
        reportEvent(event, status, json);
    }
}
