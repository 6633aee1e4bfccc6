package com.bytedance.react.framework;

/**
 * 竖屏RN页面
 */
public class GReactNativeActivityPortrait extends GReactNativeActivity {
}
