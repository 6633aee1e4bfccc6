// Stand-in for the Douyin open SDK's entry point; Douyin itself is not here, so the answer is a failure unless set.
package optional.rn;

import android.app.Activity;

public class DouYinAuthManager {
    private static DouYinAuthRequest.Result answer;

    public static void setClientKeyConfig(ClientKeyConfig config) {
    }

    public static DouYinAuthApi getAuthApi(Activity activity) {
        return new DouYinAuthApi(activity);
    }

    public static void setAnswer(DouYinAuthRequest.Result result) {
        answer = result;
    }

    static DouYinAuthRequest.Result getAnswer() {
        return answer;
    }
}
