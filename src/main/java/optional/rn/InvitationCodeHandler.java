/*
 * Extracts an invitation code from text supplied by BridgeHost, using a regular expression fetched
 * from a server. fetchRegexp sends the current time, encrypted by BridgeHost, as aes_token. It
 * stores the returned pattern through InvitationRegexpStore and then tries a match at once.
 * registerForegroundWatcher makes the same match run again whenever the app goes from no started
 * activities to one. matchInvitationCode is the shared step: it reads the text, compiles the
 * stored pattern and writes the first match back to InvitationRegexpStore.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.rn.api.IRnApi;
import com.bytedance.ttgame.rn.model.RegxResponse;

import g.main.ApiCallback;
import g.main.ApiResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvitationCodeHandler {
    private static final String LOG_TAG = "gsdk_InvitationCodeHandler";

    /**
     * Does nothing unless BridgeHost has both an app context and an Application. Each call
     * registers another watcher, and each registered watcher triggers its own match on entering
     * foreground.
     */
    public static void registerForegroundWatcher() {
        if (BridgeHost.getInstance().getAppContext() != null) {
            Application application = BridgeHost.getInstance().getApplication();
            if (null != application) {
                application.registerActivityLifecycleCallbacks(new ForegroundWatcher());
            }
        }
    }

    public static void fetchRegexp() {
        Map<String, String> map = new HashMap<>();
        try {
            // If encryption throws, the request is still sent, just without aes_token in the map.
            map.put("aes_token", BridgeHost.getInstance().encrypt(String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BridgeHost.getInstance().getService(IRnApi.class)
                .getRegexp(map)
                .enqueue(new ApiCallback<RegxResponse>() {
                    @Override
                    public void onResponse(Call<RegxResponse> call, ApiResponse<RegxResponse> response) {
                        // Nothing is stored or matched when the response, its body or its data is
                        // null.
                        if (response != null && response.body() != null && response.body().data != null) {
                            Logger.warning("getRegexp", response.body().data.regexp);
                            InvitationRegexpStore.saveRegexp(response.body().data.regexp);
                            matchInvitationCode();
                        }
                    }

                    @Override
                    public void onFailure(Call<RegxResponse> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Matches the stored regexp against the host's text and caches the first match as the invitation code.
     */
    private static void matchInvitationCode() {
        String content = BridgeHost.getInstance().getInviteClipboardText();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String regexp = InvitationRegexpStore.getRegexp();
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(content);

        // Only find and group are guarded here. When nothing matches, the previously stored
        // invitation code is left unchanged.
        try {
            if (matcher.find()) {
                String result = matcher.group();
                InvitationRegexpStore.setInvitationCode(result);
                Logger.warning("gsdk_invitation", "code:" + result);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * App进程维度的前后台切换检测工具。
     */
    static class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {
        /**
         * Number of currently started activities: it goes from 0 to 1 on entering foreground and
         * back to 0 on leaving.
         */
        private int activityStartCount;

        private ForegroundWatcher() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(final Activity activity) {
            // A count of zero before the increment marks the first started activity after
            // background. For example, count 0 triggers the match and becomes 1, while a second
            // activity starting sees 1 and skips it.
            if (activityStartCount == 0) {
                Logger.warning(LOG_TAG, "app is in foreground.");
                if (activity == null || activity.getWindow() == null) {
                    return;
                }
                // Posting to the decor view runs the match later from the main thread's queue
                // rather than inside onActivityStarted.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        matchInvitationCode();
                    }
                });
            }
            activityStartCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Mirrors the increment in onActivityStarted; reaching zero means no activity is
            // started any more.
            activityStartCount--;
            if (activityStartCount == 0) {
                Logger.warning(LOG_TAG, "app is in background.");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
