/*
 * Callback that receives a single URL string.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IMarketListener {
    void onMarketListGet(String url);
}
