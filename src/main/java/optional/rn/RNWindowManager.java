/*
 * Static registry that lets several React Native windows coexist, each identified by a token.
 * createWindow stamps a time-based token into the page data, shows the window and appends it to
 * the list. sendEvent and closeWindow find a window by token, falling back to the last issued
 * token or the newest window when none is given. The list is synchronized, and lookups loop over
 * an array copy so a concurrent add or remove does not disturb the iteration.
 */
package optional.rn;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可以同时存在多个RNWindow
 */
public class RNWindowManager {


    private static List<RNWindowCreator> windows = Collections.synchronizedList(new ArrayList<RNWindowCreator>());
    private static String lastToken;

    public static RNWindowCreator createWindow(Activity activity, String url, Bundle rnData, String page, String bundle) {
        if (page == null || bundle == null) {
            return null;
        }
        RNWindowCreator window = new RNWindowCreator(activity);
        String token = null;
        // The token is elapsed-realtime nanoseconds from API 17 on, otherwise wall-clock
        // milliseconds, kept as a decimal string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            token = String.valueOf(SystemClock.elapsedRealtimeNanos());
        }else{
            token = String.valueOf(System.currentTimeMillis());
        }
        lastToken = token;
        // Put into rnData before showWindow so the loaded page receives its own token in its
        // initial data.
        rnData.putString("window_token", token);
        window.showWindow(url, bundle, rnData);
        window.setToken(token);
        windows.add(window);
        return window;
    }

    private static RNWindowCreator findWindow(String token) {
        RNWindowCreator window = null;
        // An empty or null token selects the most recently added window, or null when the list is
        // empty.
        if (TextUtils.isEmpty(token)) {
            if (windows.size() > 0)
                window = windows.get(windows.size() - 1);
            return window;
        }
        for (RNWindowCreator temp : windows.toArray(new RNWindowCreator[0])) {
            if (token.equals(temp.getToken())) {
                window = temp;
                break;
            }
        }
        return window;
    }

    private static RNWindowCreator removeWindow(String token) {
        RNWindowCreator window = findWindow(token);
        if (window != null) {
            windows.remove(window);
            return window;
        }
        return null;
    }


    public static void sendEvent(String event, String params, String token) {
        // lastToken is never cleared, so it may name a closed window; findWindow then returns null
        // and the event is dropped.
        if (TextUtils.isEmpty(token))
            token = lastToken;
        RNWindowCreator window = findWindow(token);
        if (window != null)
            window.sendEvent(event, params);

    }

    /**
     * 关闭 rn 的界面
     */
    public static boolean closeWindow(final Activity activity, final String token) {
        BridgeTracker.reportEvent("rn_page_close", "begin", token);
        if (activity == null) {
            String error = "activiry is null&token:" + token;
            BridgeTracker.reportEvent("rn_page_close", "error", error);
            return false;
        }
        // Removal and close run later on the UI thread, so true means the close was posted, not
        // that a window with that token existed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RNWindowCreator window = removeWindow(token);
                if (window != null) {
                    window.close(true);
                }
            }
        });
        BridgeTracker.reportEvent("rn_page_close", "end", token);
        return true;
    }

}
