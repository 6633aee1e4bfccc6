/*
 * Plain flags and mode values for the RN module. bundleMode starts at -1.
 */
package com.bytedance.ttgame.module.rn;

public class RnConfig {
    public boolean old_version;
    public boolean pre_fetch_off;
    public int bundleMode = -1;
    public int loading_init;
    public boolean invite_on;
}
