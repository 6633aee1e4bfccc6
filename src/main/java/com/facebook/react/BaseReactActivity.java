/*
 * Hosts a React Native page in a full-screen activity. onCreate reads module name, module, params,
 * degrade flag and fallback URL from the launch intent or from saved state. It then either hands
 * off to a web view when degrade is "1", or has a LayoutInitializer load the page into the root
 * view and supply the ReactInstanceManager. That manager then receives the lifecycle, back,
 * new-intent, activity-result and debug key events. When params carry a non-"0" autoRotate mode,
 * an accelerometer listener is registered with ChangeOrientationHandler, which turns angle
 * messages into a requested orientation.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import optional.rn.BridgeHost;
import optional.rn.LayoutInitializer;
import optional.rn.LoadMonitor;
import optional.rn.RnBundleUtils;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * RN页面的基础Activity
 */
public abstract class BaseReactActivity extends Activity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private static final String TAG = BaseReactActivity.class.getSimpleName();
    protected String mComponentName = "";
    protected Bundle mComponentParams = null;
    protected String mComponentModule = "";
    /**
     * Degrade mode. "1" sends the user to mFallBackUrl in a web view and finishes; any other value
     * loads the React Native page. Empty intent or saved values fall back to "2".
     */
    protected String degrade = "2";
    /**
     * Also handed to LayoutInitializer, not only used for the degrade path.
     */
    protected String mFallBackUrl = "";
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);
    /**
     * Set only in degrade mode, so onCreate stops after inflating the layout, before sensors are
     * registered or the page is loaded.
     */
    private boolean mIsNeedReturnOnCreate = false;

    /**
     * ReactInstanceManager
     **/
    private ReactInstanceManager mReactInstanceManager;
    /**
     * Taken from the inflated layout and handed to LayoutInitializer, which renders the page into
     * it.
     */
    protected ReactRootView mReactRootView;
    /**
     * Listener from the latest requestPermissions call. Dropped once it reports that it handled a
     * result.
     */
    private PermissionListener mPermissionListener;
    /**
     * Pending delivery of a permissions result, built in onRequestPermissionsResult and run then
     * cleared in onResume.
     */
    private Callback mPermissionsCallback;

    /**
     * Tracks key presses across onKeyUp calls so a debug double tap of R can reload the JS.
     */
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();

    private LayoutInitializer mBRNLayoutInit;

    // 屏幕自动旋转模式

    private final static String AUTO_ROTATE = "autoRotate";
    /**
     * autoRotate values: "1" allows portrait and reverse portrait, "2" allows both landscapes, "3"
     * allows all four; "0" or a missing value disables rotation.
     */
    private final static String AUTO_ROTATE_PORTRAIT = "1";
    private final static String AUTO_ROTATE_LANDSCAPE = "2";
    private final static String AUTO_ROTATE_FULL = "3";

    // 底部导航栏 1显示
    private String showNavigation = "0";
    //监听屏幕方向，修改activity横竖屏
    private ChangeOrientationHandler mChangeOrientationHandler;
    //手机方向传感器监听
    private OrientationSensorListener mOrientationSensorListener;

    /**
     * Maps sensor angle messages to a requested orientation on the activity it holds, honoring the
     * autoRotate mode from the page params.
     */
    class ChangeOrientationHandler extends Handler {
        private Activity activity;

        public ChangeOrientationHandler(Activity activity) {
            this.activity = activity;
        }

        /**
         * onDestroy passes null here, and every orientation change checks for null, so later
         * messages cannot touch a destroyed activity.
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // On API 26 every message returns here, without reaching super.handleMessage.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                return;
            }
            // 1008: 屏幕方向变化消息
            if (msg.what == 1008 && mComponentParams != null) {
                final String screenOrientation = mComponentParams.getString(AUTO_ROTATE, "0");
                if ("0".equals(screenOrientation)) {//为0时不自动旋转
                    return;
                }
                // The angle arrives in arg1. For example, 90 lies in 45..135 and asks for reverse
                // landscape under mode "2" or "3", while 180 asks for reverse portrait under "1"
                // or "3". Exactly 0, 45, 135, 225 or 315 match no band and change nothing.
                int orientation = msg.arg1;
                if (orientation > 45 && orientation < 135) {
                    if ((AUTO_ROTATE_LANDSCAPE.equals(screenOrientation)
                            || AUTO_ROTATE_FULL.equals(screenOrientation))) {//为2或3时才横屏旋转
                        // Comparing with the current request avoids re-requesting the same
                        // orientation on every sensor message.
                        if (activity != null && !activity.isFinishing() &&
                                activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }

                    }

                } else if (orientation > 135 && orientation < 225) {
                    if ((AUTO_ROTATE_PORTRAIT.equals(screenOrientation)
                            || AUTO_ROTATE_FULL.equals(screenOrientation))) {
                        if (activity != null && !activity.isFinishing()
                                && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                    }
                } else if (orientation > 225 && orientation < 315) {
                    if ((AUTO_ROTATE_LANDSCAPE.equals(screenOrientation)
                            || AUTO_ROTATE_FULL.equals(screenOrientation))) {
                        if (activity != null && !activity.isFinishing()
                                && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                    if ((AUTO_ROTATE_PORTRAIT.equals(screenOrientation)
                            || AUTO_ROTATE_FULL.equals(screenOrientation))) {
                        if (activity != null && !activity.isFinishing()
                                && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Nullable
    protected String getMainComponentName() {
        // Null when the intent or saved state lacked rctModuleName.
        return mComponentName;
    }

    String getComponentModule() {
        return mComponentModule;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the full-screen flags each time the window regains focus.
        if (hasFocus) {
            setFullScreen(this,showNavigation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window starts full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        super.onCreate(savedInstanceState);
        // A fresh launch reads the intent, while a recreated activity restores the saved fields
        // instead.
        if (savedInstanceState == null) {
            getIntentData();
        } else {
            restoreParamsFromBundle(savedInstanceState);
        }

        if ("1".equals(degrade)) {
            mIsNeedReturnOnCreate = true;
            if (!TextUtils.isEmpty(mFallBackUrl)) {
                // 上报降级h5打开
                LoadMonitor.reportLoadError(-2, "degrade h5");
                BridgeHost.getInstance().openWebView(this, mFallBackUrl, "", false);
            }
            // finish() does not end onCreate, so the layout is still set and the close button
            // wired before the early return below.
            BaseReactActivity.this.finish();
        }

        setContentView(R.layout.activity_base_rn);
        // Reset first so a missing params bundle or key keeps the navigation bar hidden.
        showNavigation = "0";
        if (mComponentParams != null) {
             showNavigation = mComponentParams.getString("showNavigation", "0");
        }

        setFullScreen(this,showNavigation);
        mReactRootView = findViewById(R.id.rrv_root);
        findViewById(R.id.rn_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (mIsNeedReturnOnCreate) {
            return;
        }

        if (mComponentParams != null) {
            // Only a case-insensitive "true" shows the close button. A missing value parses as
            // false.
            if (Boolean.parseBoolean(mComponentParams.getString("ShowClose"))) {
                findViewById(R.id.rn_close_iv).setVisibility(View.VISIBLE);
            }

            String screenOrientation = mComponentParams.getString(AUTO_ROTATE, "0");
            // The listener is registered only for a non-"0" mode and is unregistered in onDestroy.
            // Without an accelerometer the handler exists but receives nothing.
            if (!"0".equals(screenOrientation)) {
                mChangeOrientationHandler = new ChangeOrientationHandler(this);
                SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager != null) {
                    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensor != null) {
                        mOrientationSensorListener = new OrientationSensorListener(mChangeOrientationHandler);
                        sensorManager.registerListener(mOrientationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                    }
                }
            }
        }

        // Fallback URL, root view and page details must be set before loadPage. The manager is
        // read only after loadPage so lifecycle forwarding has an instance.
        mBRNLayoutInit = new LayoutInitializer();
        mBRNLayoutInit.setFallbackUrl(mFallBackUrl);
        mBRNLayoutInit.setRootView(mReactRootView);
        if (getIntent() != null) {
            mBRNLayoutInit.setPageUrl(getIntent().getStringExtra("rnUrl"));
            // Start time defaults to now when the launcher did not pass one.
            mBRNLayoutInit.setPageStartTime(getIntent().getLongExtra("rnPageStartTime", System.currentTimeMillis()));
            mBRNLayoutInit.setSceneType(getIntent().getStringExtra("rnSceneType"));
        }
        mBRNLayoutInit.loadPage(getComponentModule(), this, mComponentParams, getMainComponentName());
        mReactInstanceManager = mBRNLayoutInit.getReactInstanceManager();
    }

    /**
     * Static so other activities can reuse it. showNavigation "1" keeps the navigation bar; any
     * other value hides it with sticky immersive mode. The flags applied depend on the API level.
     */
    public static void setFullScreen(Activity activity, String showNavigation) {
        Window window = activity.getWindow();
        if (!"1".equals(showNavigation)) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(lp);
        }

        // On API 21 and above translucent flags are cleared and the layout draws behind
        // transparent system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上全屏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int visibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ;
            if (!"1".equals(showNavigation)) {
                visibilityFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            window.getDecorView().setSystemUiVisibility(visibilityFlags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4全屏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (!"1".equals(showNavigation)) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {//android 4.4以下全屏
            // Below KitKat, only levels strictly between HONEYCOMB and KITKAT get a visibility
            // flag; older levels are left unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (!"1".equals(showNavigation)) {
                    window.getDecorView().setSystemUiVisibility(8);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mComponentName = intent.getStringExtra("rctModuleName");
        mComponentModule = intent.getStringExtra("rctModule");
        // An absent or empty degrade extra becomes "2", so the page loads normally.
        degrade = TextUtils.isEmpty(intent.getStringExtra("degrade")) ?
                "2" : intent.getStringExtra("degrade");
        mFallBackUrl = intent.getStringExtra("fallbackurl");
        String jsonStr = intent.getStringExtra("rctModuleParams");
        // When rctModuleParams is absent or fails to convert, params stay null. Auto-rotate,
        // ShowClose and showNavigation then use their defaults.
        if (null != jsonStr) {
            mComponentParams = RnBundleUtils.jsonToBundle(jsonStr);
            if (mComponentParams != null){
                // inGameID comes from its own extra and is copied into the params passed to the
                // page. It survives recreation because the whole params bundle is saved.
                mComponentParams.putString("inGameID",getIntent().getStringExtra("inGameID"));
            }
        }
    }

    protected abstract String getScriptPath();

    /**
     * 隐藏虚拟按键， 并且全屏
     */
    public abstract void hideBottomUIMenu();

    /**
     * Returns the input unchanged when it is null or empty, or when encoding throws.
     */
    private String urlEncode(String value) {
        String reVal = value;
        if (!TextUtils.isEmpty(value)) {
            try {
                reVal = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 全屏
        setFullScreen(this, showNavigation);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
        // A result deferred by onRequestPermissionsResult is delivered here, once, after the
        // activity is back in front.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sensor delivery, drops pending orientation messages and the handler's activity
        // reference, then tears down the page.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && mOrientationSensorListener != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.unregisterListener(mOrientationSensorListener, sensor);
            }
        }
        if (mChangeOrientationHandler != null) {
            mChangeOrientationHandler.removeMessages(1008);
            mChangeOrientationHandler.setActivity(null);
        }
        if (mBRNLayoutInit != null) {
            mBRNLayoutInit.destroy(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
        // Results go to both the React manager and BridgeHost, and super is not called.
        BridgeHost.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking the fast-forward key in debug builds lets the system later deliver
        // onKeyLongPress, which opens the dev menu.
        if (mReactInstanceManager != null
                && BridgeHost.getInstance().isDebug()
                && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mReactInstanceManager != null
                && BridgeHost.getInstance().isDebug()) {

            // In debug with a manager, Menu opens dev options and a double tap of R reloads the
            // JS. Other keys fall through to super.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
            boolean didDoubleTapR = Assertions.assertNotNull(mDoubleTapReloadRecognizer)
                    .didDoubleTapR(keyCode, getCurrentFocus());
            if (didDoubleTapR) {
                mReactInstanceManager.getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mReactInstanceManager != null
                && BridgeHost.getInstance().isDebug()
                && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is first offered to the React page. React calls invokeDefaultOnBackPressed when JS
        // does not consume it.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Runs the platform back handling, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // With a manager, new intents go only to React and skip super.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Keys mirror onSaveInstanceState. The same empty-to-"2" rule for degrade applies here.
     */
    private void restoreParamsFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        mComponentName = savedInstanceState.getString("rctModuleName");
        mComponentModule = savedInstanceState.getString("rctModule");
        degrade = TextUtils.isEmpty(savedInstanceState.getString("degrade")) ?
                "2" : savedInstanceState.getString("degrade");
        mFallBackUrl = savedInstanceState.getString("fallbackurl");
        mComponentParams = savedInstanceState.getBundle("rctModuleParams");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the fields are reassigned from the same saved bundle.
        restoreParamsFromBundle(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Key names must stay in step with restoreParamsFromBundle.
        outState.putString("rctModuleName", mComponentName);
        outState.putString("rctModule", mComponentModule);
        outState.putBundle("rctModuleParams", mComponentParams);
        outState.putString("degrade", degrade);
        outState.putString("fallbackurl", mFallBackUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The listener is stored even below API 23, where no request is made and it is never
        // called.
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        // The listener call is wrapped and deferred until onResume. A second result before then
        // replaces the first. The listener is kept for later results unless it returns true.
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
