/*
 * Carries messages from the React Native side to a single registered IUnityNotificationListener.
 * It builds UnityMessage objects and tracks each send as a begin event, an error event when no
 * listener is set, and an end event. It also pulls the rctModule query value out of a page URL.
 */
package optional.rn;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;

import java.util.Map;
import java.util.Set;

public class UnityBridge {

    public static final String SHOW_ICON_KEY = "show_icon";
    public static final String ERROR_MESSAGE_KEY = "error_message";
    private static IUnityNotificationListener unityListener;

    public static void setUnityListener(IUnityNotificationListener listener) {
        // A null listener is ignored, so once set the listener can be replaced but never cleared.
        if (listener == null) return;
        unityListener = listener;
    }

    public static void sendToUnity(UnityMessage message) {
        // The tracking string reads action:<action>&params:<map as text>; a null message gives an
        // empty string but is still passed to the listener.
        String param = message == null ? "" : "action:" + message.getAction() + "&params:" + message.getParams();
        BridgeTracker.reportEvent("rn_send_to_unity", "begin", param);
        if (null != unityListener) {
            unityListener.OnUnityRegisterUpdateListener(message);
        } else {
            // Without a listener the message goes nowhere; only this error event records it.
            param = message == null ? "" : "action:" + message.getAction() + "&params:" + message.getParams() + "&error:not have listener";
            BridgeTracker.reportEvent("rn_send_to_unity", "error", param);
        }
        param = message == null ? "" : "action:" + message.getAction() + "&params:" + message.getParams();
        BridgeTracker.reportEvent("rn_send_to_unity", "end", param);
    }

    public static UnityMessage createMessage(String action, Map<String, String> params) {
        // The two-argument form sets an empty error message.
        return createMessage(action, params, "");
    }

    public static UnityMessage createMessage(String action, Map<String, String> params, String errorMsg) {
        UnityMessage unityMessage = new UnityMessage();
        unityMessage.setAction(action);
        unityMessage.setParams(params);
        unityMessage.setMessage(errorMsg);
        return unityMessage;
    }

    public static String parseRctModule(String url) {
        if (TextUtils.isEmpty(url)) return "";
        Uri uri = Uri.parse(url);
        // Opaque URIs have no query part, and getQueryParameterNames would throw on them, so they
        // return empty first.
        if (!uri.isHierarchical()) return "";
        String rctModule = "";
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        // Example: a query of rctModule=Home&x=1 yields Home, and a URL without that key yields an
        // empty string.
        for (String key : queryParameterNames) {
            if (!TextUtils.isEmpty(key) && "rctModule".equals(key)) {
                rctModule = uri.getQueryParameter(key);
                if (null == rctModule) rctModule = "";
                break;
            }
        }
        return rctModule;
    }
}
