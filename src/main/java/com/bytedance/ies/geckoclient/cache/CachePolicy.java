/*
 * Keeps a comma-joined list of channels in SharedPreferences, ordered from least to most recently
 * appended. Once the list exceeds the configured maximum, the oldest channels lose their stored
 * version and their folder. attach must be called first, because append reads the preferences and
 * configuration that it sets.
 */
package com.bytedance.ies.geckoclient.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.ies.geckoclient.GLog;
import com.bytedance.ies.geckoclient.LocalInfoHelper;

import optional.rn.LocalInfoStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按最近更新的顺序保留channel，超过上限时删除最久未更新的包
 */
public class CachePolicy {
    private static final String KEY_CHANNELS = "cache_channels";

    private Context mContext;
    private CacheConfiguration mConfiguration;
    private SharedPreferences mPreferences;
    private String mGeckoDir;

    public void attach(Context context, CacheConfiguration configuration, String name, String rootDir, String geckoDir) {
        mContext = context;
        mConfiguration = configuration;
        mPreferences = context.getSharedPreferences(name + "_cache", Context.MODE_PRIVATE);
        mGeckoDir = geckoDir;
    }

    /**
     * Synchronized so concurrent appends can't read and write the list over each other. The
     * channel moves or is added to the end, then channels are evicted from the front. With a
     * maximum of 2, appending a to a,b gives b,a with no eviction, and appending c to a,b removes
     * a and leaves b,c. A maximum of zero evicts every channel, including the one just appended.
     */
    public synchronized void append(String channel) {
        String saved = mPreferences.getString(KEY_CHANNELS, "");
        List<String> channels = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            channels.addAll(Arrays.asList(saved.split(",")));
        }
        channels.remove(channel);
        channels.add(channel);
        while (channels.size() > mConfiguration.getMaxCount()) {
            String oldest = channels.remove(0);
            LocalInfoStore.get(mContext).remove(oldest);
            LocalInfoHelper.deleteFile(new File(mGeckoDir, oldest));
            GLog.d("cache policy removed " + oldest);
        }
        mPreferences.edit().putString(KEY_CHANNELS, TextUtils.join(",", channels)).apply();
    }
}
