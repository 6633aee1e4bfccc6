// Stand-in for the Douyin open SDK's API: the answer comes back to the request's entry activity.
package optional.rn;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class DouYinAuthApi {
    private static final String TAG = "DouYinAuthApi";
    public static final int ERROR_NOT_INSTALLED = -2;

    private final Activity activity;

    DouYinAuthApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(DouYinAuthRequest.Builder request) {
        if (activity == null || request.entryActivityClassName == null) {
            Log.w(TAG, "authorize: no activity or entry activity");
            return false;
        }
        DouYinAuthRequest.Result answer = DouYinAuthManager.getAnswer();
        if (answer == null) {
            answer = new DouYinAuthRequest.Result(ERROR_NOT_INSTALLED, "Douyin is not installed", null, request.state, null);
        }
        Intent intent = new Intent();
        intent.setClassName(activity, request.entryActivityClassName);
        answer.writeTo(intent);
        activity.startActivity(intent);
        return true;
    }

    public DouYinAuthRequest.Result handleIntent(Intent intent) {
        return DouYinAuthRequest.Result.readFrom(intent);
    }
}
