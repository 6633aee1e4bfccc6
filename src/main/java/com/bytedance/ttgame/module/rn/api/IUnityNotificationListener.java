/*
 * Callback that receives a UnityMessage with an action, params and a message.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.ttgame.module.rn.api.model.UnityMessage;

public interface IUnityNotificationListener {
    void OnUnityRegisterUpdateListener(UnityMessage message);
}
