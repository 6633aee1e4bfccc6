/*
 * Callback that receives a list of string-to-string maps.
 */
package com.bytedance.ttgame.module.rn.api;

import java.util.List;
import java.util.Map;

public interface IActivityListener {
    void onMarketListGet(List<Map<String, String>> list);
}
