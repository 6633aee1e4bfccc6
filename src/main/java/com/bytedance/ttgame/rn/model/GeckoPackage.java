/*
 * Package entry: a Gecko channel name plus preload and package type integers.
 */
package com.bytedance.ttgame.rn.model;

public class GeckoPackage {
    public String gecko_channel_name;
    public int preload;
    public int package_type;
}
