/*
 * Process-wide holder of one Gson instance, created when the class loads and used for all
 * serialization in Api.
 */
package com.bytedance.ies.geckoclient.gson;

import com.google.gson.Gson;

public class GsonUtil {
    private static final GsonUtil INSTANCE = new GsonUtil();
    private final Gson mGson = new Gson();

    public static GsonUtil inst() {
        return INSTANCE;
    }

    public Gson gson() {
        return mGson;
    }
}
