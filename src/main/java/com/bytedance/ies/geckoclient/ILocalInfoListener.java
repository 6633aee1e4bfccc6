/*
 * Notified once LocalInfoTask has loaded stored versions for every package in its map.
 */
package com.bytedance.ies.geckoclient;

public interface ILocalInfoListener {
    void onLocalInfoUpdate();
}
