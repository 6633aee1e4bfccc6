// Stand-in for the push channel's state listener.
package g.main;

import org.json.JSONObject;

public interface WsStateListener {
    void onWsStateChanged(WsState wsState, JSONObject headers);
}
