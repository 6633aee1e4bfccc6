/*
 * Exposes one bridge interface object to JavaScript as a React Native native module named after
 * that object. JavaScript calls callNativeAPI, the arguments become a HashMap passed to
 * onBridgeCalled, and its success or failure map comes back as a JSON string on the matching JS
 * callback. In the other direction the module gives the bridge object an EventHandle that emits
 * device events to JavaScript, offers itself as the ActivityInterface and forwards activity
 * results; onHostDestroy detaches all of these.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import g.main.ActivityInterface;
import g.main.EventHandle;

import java.util.HashMap;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class CommonJavaModule extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener,ActivityInterface {
    private String mModuleName;
    private ICommonBridgeInterface mCommonBridgeInterface;

    public CommonJavaModule(@Nonnull ReactApplicationContext reactContext, ICommonBridgeInterface commonBridgeInterface) {
        super(reactContext);
        mModuleName = commonBridgeInterface.getName();
        mCommonBridgeInterface = commonBridgeInterface;

        // Registering as listeners means this object receives activity results and host lifecycle
        // callbacks until onHostDestroy removes it.
        mCommonBridgeInterface.setActivityInterface(this);
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);

        // mBridgeEvent is a field initializer, so it has already run before this constructor body
        // and the handle passed here is non-null.
        mCommonBridgeInterface.setEventHandle(mBridgeEvent);
    }

    @Nonnull
    @Override
    public String getName() {
        return mModuleName;
    }

    @ReactMethod
    public void callNativeAPI(String nativeApi, ReadableMap para, Callback success, Callback err) {
        if (mCommonBridgeInterface != null) {
            HashMap<String, Object> paras = null;
            // A missing para reaches onBridgeCalled as null rather than as an empty map.
            if(para != null){
                paras = para.toHashMap();
            }
            mCommonBridgeInterface.onBridgeCalled(nativeApi, paras, new IResultCallback() {
                public void onSuccess(HashMap data) {
                    // Each branch invokes at most one of the two JS callbacks, since React Native
                    // lets a callback be invoked only once. A null success map is reported through
                    // err with no arguments; a map that JSONObject cannot convert is only logged,
                    // so neither callback fires.
                    if (data != null) {
                        try {
                            JSONObject json = new JSONObject(data);
                            success.invoke(json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        err.invoke();
                    }
                }

                public void onFailed(HashMap data) {
                    if (data != null) {
                        try {
                            JSONObject json = new JSONObject(data);
                            err.invoke(json.toString());
                        } catch (Exception e) {
                            // Unlike the success path, a conversion failure here still reports to
                            // JS, through err with no arguments.
                            err.invoke();
                        }
                    } else {
                        err.invoke();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(mCommonBridgeInterface != null){
            mCommonBridgeInterface.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true lets this module replace an already registered native module of the same
        // name instead of raising a conflict.
        return true;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    @Override
    public Activity getHostActivity() {
        // May be null when the React context has no current activity.
        return getCurrentActivity();
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        // After this the bridge object holds no reference to this module, and events it sends are
        // no longer delivered to JavaScript through it.
        mCommonBridgeInterface.setEventHandle(null);
        mCommonBridgeInterface.setActivityInterface(null);
        mBridgeEvent = null;
        getReactApplicationContext().removeActivityEventListener(this);
        getReactApplicationContext().removeLifecycleEventListener(this);
    }

    private EventHandle mBridgeEvent = new EventHandle() {
        @Override
        public void sendMessage(String eventName, HashMap param) {
            // A null param is sent as an empty map, so JS listeners always receive an object.
            WritableMap writableMap = param != null ? Arguments.makeNativeMap(param) : Arguments.createMap();
            ReactContext reactContext = getReactApplicationContext();
            if (reactContext != null) {
                if (reactContext != null) {
                    // Emitted by name through the device event emitter, reaching JS listeners
                    // subscribed to eventName.
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, writableMap);
                }
            }
        }
    };
}
