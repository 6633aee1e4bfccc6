/*
 * Hosts a React Native screen inside an AndroidX fragment. The view inflated in onCreateView
 * supplies the root view. onViewCreated either reports an unsupported device or hands that root
 * view, with the module, params and component name, to a LayoutInitializer, which loads the page
 * and yields the ReactInstanceManager. That manager then receives the fragment's pause, resume,
 * destroy and activity-result events. The three component fields are set through the setters
 * before display and survive recreation through the instance-state bundle, while a permission
 * result is held until the next onResume before it reaches the listener.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import optional.rn.BridgeHost;
import optional.rn.LayoutInitializer;
import optional.rn.Logger;
import optional.rn.NotSupportedError;
import optional.rn.RnBundleUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public abstract class BaseReactFragment extends Fragment implements DefaultHardwareBackBtnHandler {
    private static final String TAG = BaseReactFragment.class.getSimpleName();

    protected ReactRootView mReactRootView;

    private ReactInstanceManager mReactInstanceManager;
    /**
     * Empty strings rather than null by default; restoring from a bundle can still set these to
     * null when a key is missing.
     */
    protected String mComponentName = "";
    protected Bundle mComponentParams = null;
    protected String mComponentModule = "";
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);

    protected @Nullable
    String getMainComponentName() {
        return mComponentName;
    }

    public void setComponentName(String componentName) {
        this.mComponentName = componentName;
    }

    public void setComponentParams(Bundle params) {
        this.mComponentParams = params;
    }

    public void setComponentModule(String componentModule) {
        this.mComponentModule = componentModule;
    }

    protected View mRootLayout = null;

    @Override
    public @androidx.annotation.Nullable
    View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached to the container here and the
        // fragment manager attaches the returned view; rrv_root must exist in this layout or
        // mReactRootView is null.
        mRootLayout = inflater.inflate(R.layout.activity_base_rn, null);
        mReactRootView = mRootLayout.findViewById(R.id.rrv_root);
        return mRootLayout;
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored in both onCreate and onViewStateRestored, so saved values override whatever
        // setters ran before recreation; a null bundle, as on first creation, leaves the fields
        // untouched.
        restoreParamsFromBundle(savedInstanceState);
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) return;
        Activity activity = getActivity();
        // On an unsupported device no page is loaded and mReactInstanceManager stays null, which
        // turns every lifecycle forward below into a no-op; only a BaseReactActivity host is
        // finished, and any other host keeps an empty fragment.
        if (!RnBundleUtils.isSupportedDevice()) {
            BridgeHost.getInstance().reportErrorWithBundle(new NotSupportedError(), mComponentParams);
            if (activity instanceof BaseReactActivity) {
                activity.finish();
            }
        } else {
            mBRNLayoutInit = new LayoutInitializer();
            mBRNLayoutInit.setRootView(mReactRootView);
            mBRNLayoutInit.loadPage(mComponentModule, getActivity(), mComponentParams, getMainComponentName());
            // Taken after loadPage, so lifecycle events go to the same manager the page was loaded
            // with.
            mReactInstanceManager = mBRNLayoutInit.getReactInstanceManager();
        }
    }

    private void addErrorView() {
        if (mReactRootView == null) return;
        mReactRootView.post(new Runnable() {
            @Override
            public void run() {
                if (!mAtomicBoolean.get()) {
                    ScriptLoadUtil.showLoadErrorClearPage(new WeakReference<View>(mReactRootView));
                }
            }
        });
    }

    private LayoutInitializer mBRNLayoutInit;

    @Override
    public void onViewStateRestored(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreParamsFromBundle(savedInstanceState);
    }

    private void restoreParamsFromBundle(Bundle bundle) {
        if (bundle == null) return;
        // Bundle getters return null for absent keys, so a bundle without these entries clears the
        // fields.
        mComponentName = bundle.getString("rctModuleName");
        mComponentParams = bundle.getBundle("rctModuleParams");
        mComponentModule = bundle.getString("rctModule");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.error(TAG, "onSaveInstanceState");
        outState.putString("rctModuleName", mComponentName);
        outState.putBundle("rctModuleParams", mComponentParams);
        outState.putString("rctModule", mComponentModule);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity());
        }

        // A permission result captured in onRequestPermissionsResult is delivered here, on the
        // next resume, and then dropped so it runs once.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactRootView != null) {
            // Unmounted before the manager is destroyed, so the root view detaches from a
            // still-live instance.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
            mReactInstanceManager.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        // Forwarded to BridgeHost whether or not a React instance exists.
        BridgeHost.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
    }


    private com.facebook.react.modules.core.PermissionListener mPermissionListener;

    public void requestPermissions(String[] permissions, int requestCode, com.facebook.react.modules.core.PermissionListener listener) {
        // Below API 23 only the listener is stored and no request is issued, so it is not called
        // from this path.
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    private Callback mPermissionsCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the latest result is kept, so a second result before onResume replaces the first.
        // The listener is cleared only when it returns true; one returning false stays registered
        // for later results.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null &&
                        mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }

}
