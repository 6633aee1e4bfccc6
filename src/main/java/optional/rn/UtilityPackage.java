/*
 * Lazy React Native package that registers five native modules and a view pager view manager. Each
 * module has a ModuleSpec whose Provider builds it from the context given to getNativeModules only
 * when get() is called, so a module is created on demand. getReactModuleInfoProvider finds module
 * metadata by reflection on this class, so the modules are not described by hand.
 */
package optional.rn;

import com.bytedance.react.framework.modules.AuthApi;
import com.bytedance.react.framework.modules.DownloadManagerModule;
import com.bytedance.react.framework.modules.MultipeMediaModule;
import com.bytedance.react.framework.modules.RNSoundModule;
import com.bytedance.react.framework.modules.RouteModule;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.reactnativecommunity.viewpager.ReactViewPagerManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Provider;

public class UtilityPackage extends LazyReactPackage {
    /**
     * Each Provider captures context, binding its module to the React context this package was
     * asked for. get() calls createModule, which builds a new instance on every call.
     */
    protected List<ModuleSpec> getNativeModules(ReactApplicationContext context) {

        // The spec order here is the order in which the modules are listed, with AuthApi,
        // RouteModule, MultipeMediaModule, DownloadManagerModule and then RNSoundModule.
        return Arrays.asList(new ModuleSpec[]{
                ModuleSpec.nativeModuleSpec(AuthApi.class, new Provider<NativeModule>() {
                    public NativeModule createModule() {
                        return new AuthApi(context);
                    }

                    public NativeModule get() {
                        return this.createModule();
                    }
                }),
                ModuleSpec.nativeModuleSpec(RouteModule.class, new Provider<NativeModule>() {
                    public NativeModule createModule() {
                        return new RouteModule(context);
                    }

                    public NativeModule get() {
                        return this.createModule();
                    }
                }),
                ModuleSpec.nativeModuleSpec(MultipeMediaModule.class, new Provider<NativeModule>() {
                    public NativeModule createModule() {
                        return new MultipeMediaModule(context);
                    }

                    public NativeModule get() {
                        return this.createModule();
                    }
                }),

                ModuleSpec.nativeModuleSpec(DownloadManagerModule.class, new Provider<NativeModule>() {
                    public NativeModule createModule() {
                        return new DownloadManagerModule(context);
                    }

                    public NativeModule get() {
                        return this.createModule();
                    }
                }),
                ModuleSpec.nativeModuleSpec(RNSoundModule.class, new Provider<NativeModule>() {
                    public NativeModule createModule() {
                        return new RNSoundModule(context);
                    }

                    public NativeModule get() {
                        return this.createModule();
                    }
                })
        });
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactApplicationContext) {
        // The pager manager is the only view manager, and singletonList returns an immutable list.
        return Collections.<ViewManager>singletonList(new ReactViewPagerManager());
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Finds the module info provider through reflection on this package class rather than
        // building one here.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
