// Stand-in for the game SDK host's bridge interface: a game API that React pages call by name.
package com.bytedance.ttgame.sdk.module.bridge;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import g.main.ActivityInterface;
import g.main.EventHandle;

public interface ICommonBridgeInterface {
    String getName();

    void setActivityInterface(ActivityInterface activityInterface);

    void setEventHandle(EventHandle eventHandle);

    void onBridgeCalled(String api, HashMap<String, Object> params, IResultCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
