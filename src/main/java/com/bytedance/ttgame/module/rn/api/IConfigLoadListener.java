/*
 * Result callback that gets a string on success or a plain failure signal.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IConfigLoadListener {
    void onsuccess(String result);

    void onfailed();
}
