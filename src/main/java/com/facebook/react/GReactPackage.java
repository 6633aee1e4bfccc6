package com.facebook.react;

import android.text.TextUtils;

import com.bytedance.ttgame.module.rn.BRNPreFetchModule;
import com.bytedance.ttgame.module.rn.RNUtilModule;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import optional.rn.BridgeInterfaceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Provider;

/**
 * Registers two fixed modules plus one CommonJavaModule for each registered bridge interface with
 * a non-empty name.
 */
public class GReactPackage extends LazyReactPackage  {

    @Override
    protected List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
        List<ModuleSpec> modules = new ArrayList<>();
        modules.add(
                ModuleSpec.nativeModuleSpec(RNUtilModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new RNUtilModule(reactContext);
                    }
                }));
        modules.add(
                ModuleSpec.nativeModuleSpec(BRNPreFetchModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new BRNPreFetchModule(reactContext);
                    }
                }));
        // The registry is read on each call, so an interface registered later appears only when
        // modules are built again.
        HashMap<String, ICommonBridgeInterface> bridgeInterfaces = BridgeInterfaceRegistry.getInstance().getBridgeInterfaces();
        if(bridgeInterfaces == null){
            return modules;
        }
        Set<String> keys = bridgeInterfaces.keySet();
        if(keys == null){
            return modules;
        }
        for (String key : keys){
            final ICommonBridgeInterface commonBridgeInterface = bridgeInterfaces.get(key);
            // Entries with a null value or empty name are skipped, because that name becomes the
            // JS module name.
            if(commonBridgeInterface != null && !TextUtils.isEmpty(commonBridgeInterface.getName())){
                // Built eagerly, outside the provider. Its constructor registers listeners and
                // hooks on the bridge interface right away, and the provider returns this same
                // instance.
                final CommonJavaModule javaModule = new CommonJavaModule(reactContext,commonBridgeInterface);
                modules.add(
                        ModuleSpec.nativeModuleSpec(CommonJavaModule.class, new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return javaModule;
                            }
                        }));
            }

        }

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This package adds no custom views.
        return Collections.emptyList();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }

}
