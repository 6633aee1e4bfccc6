/*
 * Page callbacks: page created, window created with a token, or failed.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IRNPageListener {
    void onPageCreated();

    void onWindowCreated(String token);

    void onFailed();
}
