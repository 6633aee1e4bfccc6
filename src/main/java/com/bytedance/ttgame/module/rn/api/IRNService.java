/*
 * Entry points the host game calls on the RN module. They cover opening pages and market URLs,
 * passing role and server info, querying activity, scene, notify and config data, sending events
 * to RN windows, and registering Unity listeners and bridge APIs. Several results come back
 * through listener interfaces of this package rather than as return values.
 */
package com.bytedance.ttgame.module.rn.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;

import java.util.List;
import java.util.Map;

public interface IRNService {
    void openPage(Activity activity, Bundle bundle);

    void copyCommonBundle(Context context);

    void registerRNUnityNotificationListener(IUnityNotificationListener listener);

    void updateGameConfig(Activity activity, GmUploadInfo gmUploadInfo);

    void gameHomeDidLoadWithRoleId(Activity activity, GmUploadInfo gmUploadInfo);

    void gameWarDidFinish(Activity activity);

    void invitationPreBind(Activity activity);

    boolean appOpenMarketUrl(Activity activity, String url);

    /**
     * Like the two-argument form, but it also takes an in-game id and reports page progress to the
     * listener.
     */
    boolean appOpenMarketUrl(Activity activity, String url, String inGameId, IRNPageListener listener);

    void fetchActivityUrlById(String activityId, IMarketListener marketListener);

    /**
     * Returns its list directly instead of through a callback.
     */
    List<Map<String, String>> getSceneData(Activity activity, String sceneId);

    void notifyIconClickSceneDid(Activity activity);

    void queryConfigValueByKey(Activity activity, String key, IConfigLoadListener resultListener);

    void queryActivityNotifyById(Activity activity, String id, IConfigLoadListener listener);

    void queryActivityNotifyByType(Activity activity, String type, IConfigLoadListener listener);

    void queryActivityNotify(Activity activity, IConfigLoadListener listener);

    void openFaceVerify(Activity activity, String openType, IActivityListener listener);

    void openFaceCheck(Activity activity, String type, IMarketListener listener);

    void sendEventToRN(Activity activity, String eventName, String windowId, String eventData);

    /**
     * Returns a boolean and also reports the close outcome through the WindowListener.
     */
    boolean closeRNWindow(Activity activity, String parameterToken, WindowListener listener);

    void registerRNAPI(ICommonBridgeInterface bridge);
}
