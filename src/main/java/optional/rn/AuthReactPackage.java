/*
 * Registers AuthApi as the one native module of a React Native package and adds no view managers;
 * React Native calls createNativeModules with the application context when it builds its module
 * registry.
 */
package optional.rn;

import com.bytedance.react.framework.modules.AuthApi;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class AuthReactPackage implements ReactPackage {
  public AuthReactPackage() {
  }

  @Nonnull
  @Override
  public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
    List<NativeModule> nativeModules = new ArrayList<>();

    // A new AuthApi is built on each call and bound to the context passed in, so each React
    // context gets its own instance.
    nativeModules.add(new AuthApi(reactContext));

    return nativeModules;
  }

  @Nonnull
  @Override
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactApplicationContext) {
    return Collections.emptyList();
  }
}
