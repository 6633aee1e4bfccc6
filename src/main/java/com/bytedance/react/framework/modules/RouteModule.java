/*
 * React Native bridge module that lets script code open pages from a scheme string and close the
 * current screen. push hands rn and http schemes to parseScheme, which builds a Bundle holding
 * pageType, moduleName and optional params. An rn page then starts GReactNativeActivity from the
 * current activity, while any other scheme goes to BridgeHost.recordScreen. back finishes the
 * current activity. Both calls are wrapped in RnLogger begin and end reports keyed by the module
 * name plus the method name.
 */
package com.bytedance.react.framework.modules;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.react.framework.GReactNativeActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import optional.rn.RnLogger;
import optional.rn.BridgeHost;

import javax.annotation.Nonnull;

/**
 * RN交互模块
 */
@ReactModule(name = RouteModule.MODULE_NAME)
public class RouteModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RouteModule";
    /**
     * Also the name returned by getName, under which script code reaches this module.
     */
    public static final String MODULE_NAME = "RouteModule";

    public RouteModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


    @ReactMethod
    public void push(String scheme, Callback callback) {
        RnLogger.reportBridgeBegin(this.getName() + "-push", scheme);
        // Null or empty schemes do nothing beyond the begin report.
        if(scheme != null && !scheme.isEmpty()){
            // The "rn" prefix also matches schemes without "://"; parseScheme returns null for
            // those, so push stops at the check below.
            if (scheme.startsWith("rn") || scheme.startsWith("http") || scheme.startsWith("https")) {
                Bundle bundle = parseScheme(scheme); //定义了 scheme 必要参数 scheme 协议 ，moduleName,pageType 参数
                if (bundle == null || bundle.isEmpty()) {
                    return;
                }
                if(bundle.getString("pageType").equals("rn")){
                    Intent intent = new Intent(getReactApplicationContext(), GReactNativeActivity.class);
                    // The same module name is passed under both extra keys.
                    intent.putExtra("rctModuleName", bundle.getString("moduleName"));
                    intent.putExtra("rctModule", bundle.getString("moduleName"));
                    // Without a current activity the intent is simply not started.
                    if (getCurrentActivity() != null) {
                        getCurrentActivity().startActivity(intent);
                    }
                }else if(bundle.getString("pageType").equals("h5")){
                }
            } else {
                BridgeHost.getInstance().recordScreen(scheme);
            }
            RnLogger.reportBridgeEnd(this.getName() + "-push", scheme);
        }
    }

    @ReactMethod
    public void back(Callback callback) {
        RnLogger.reportBridgeBegin(this.getName() + "-back", "");
        // With no current activity, back only writes its two log reports.
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }
        RnLogger.reportBridgeEnd(this.getName() + "-back", "");
    }

    /**
     * Returns null for schemes without a known prefix.
     */
    private Bundle parseScheme(String scheme){
        if(scheme == null && scheme.isEmpty()){
            return null;
        }
        Bundle bundle = new Bundle();
        if(scheme.startsWith("rn://")){
            bundle.putString("pageType","rn");
        }else if(scheme.startsWith("native://")){
            bundle.putString("pageType","native");
        }else if( scheme.startsWith("http") || scheme.startsWith("https")){
              bundle.putString("pageType","h5");
        }else{
            return null;
        }
        //处理 scheme
        String [] path = scheme.split("//");
        String moduleName;
        if (scheme.contains("?")) {
            String[] nameAndQuery = path[1].split("\\?", 2);
            moduleName = nameAndQuery[0];  //页面名称
            if (scheme.contains("&")){       //如果有超过一个的属性(以&符号链接起来)
                String[] pairs = nameAndQuery[1].split("&");
                Bundle extras = new Bundle();
                for (String pair : pairs) {
                    // The limit of 2 keeps any later '=' inside the value; a pair with no '=' is
                    // stored with an empty string.
                    String[] keyValue = pair.split("=", 2);
                    extras.putString(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                bundle.putBundle("params", extras);
            }else{
                String[] keyValue = nameAndQuery[1].split("=", 2);
                Bundle extras = new Bundle();
                extras.putString(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                bundle.putBundle("params", extras);
            }
        } else {
            moduleName = path[1]; //如果没有参数，就剩这个属性
        }
        bundle.putString("moduleName",moduleName);
        return bundle;
    }
}
