/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.bytedance.ies.geckoclient.util;

public interface Action1<T> {
    void call(T t);
}
