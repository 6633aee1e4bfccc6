/*
 * Response whose data carries one regular expression string.
 */
package com.bytedance.ttgame.rn.model;

public class RegxResponse {
    public RegxData data;

    public static class RegxData {
        public String regexp;
    }
}
