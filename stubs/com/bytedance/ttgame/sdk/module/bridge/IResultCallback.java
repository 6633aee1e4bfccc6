// Stand-in for the game SDK host's bridge result callback.
package com.bytedance.ttgame.sdk.module.bridge;

import java.util.HashMap;

public interface IResultCallback {
    void onSuccess(HashMap data);

    void onFailed(HashMap data);
}
