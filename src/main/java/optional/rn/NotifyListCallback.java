/*
 * Callback that gets a list of notify entries, or an error message.
 */
package optional.rn;

import com.bytedance.ttgame.rn.model.NotifyResponse;

import java.util.List;

public interface NotifyListCallback {
    void onNotifyList(List<NotifyResponse.NotifyData> notifyData);

    void onError(String message);
}
