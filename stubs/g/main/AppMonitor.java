// Stand-in for the host's app monitor: logs what it gets.
package g.main;

import android.util.Log;

import org.json.JSONObject;

public class AppMonitor {
    private static final String TAG = "AppMonitor";

    public static void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        Log.i(TAG, "monitorEvent " + serviceName + " category=" + category + " metric=" + metric + " extra=" + extra);
    }
}
