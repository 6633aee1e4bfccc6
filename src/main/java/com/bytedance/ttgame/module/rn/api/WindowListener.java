/*
 * Callback that is told whether a window was closed.
 */
package com.bytedance.ttgame.module.rn.api;

public interface WindowListener {
    void onWindowClosed(boolean closed);
}
