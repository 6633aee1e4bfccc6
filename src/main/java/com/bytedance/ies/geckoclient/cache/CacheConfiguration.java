/*
 * Holds the cap on how many channels the cache keeps, together with one CachePolicy per
 * configuration, which must be attached before use.
 */
package com.bytedance.ies.geckoclient.cache;

public class CacheConfiguration {
    private final int mMaxCount;
    private final CachePolicy mCachePolicy = new CachePolicy();

    /**
     * @param maxCount 最多保留的channel数
     */
    public CacheConfiguration(int maxCount) {
        mMaxCount = maxCount;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public CachePolicy getCachePolicy() {
        return mCachePolicy;
    }
}
