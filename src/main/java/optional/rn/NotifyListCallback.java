package optional.rn;

import com.bytedance.ttgame.rn.model.NofitfyResponse;

import java.util.List;

public interface NotifyListCallback {
    void onNotifyList(List<NofitfyResponse.NotifyData> notifyData);

    void onError(String message);
}
