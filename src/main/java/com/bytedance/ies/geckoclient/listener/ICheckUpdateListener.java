/*
 * Outcome callback for an update: plain success, or failure with a message and an exception.
 */
package com.bytedance.ies.geckoclient.listener;

public interface ICheckUpdateListener {
    void onUpdateSuccess();

    void onUpdateFailed(String msg, Exception e);
}
