/*
 * Connects the React Native layer to the hosting app through a lazily created singleton with three
 * static slots: a HostDelegate for app services, a LogListener for log output and a
 * BundleLoadListener for bundle requests. Apart from getInstance, the setters and getLogListener,
 * each public method forwards to one of these slots. When the slot is unset, the method does
 * nothing or returns a fixed fallback: false, "", null, or 1 for the bundle mode. All instances
 * share the same slots because they are static, so the host must register them before other code
 * relies on real answers.
 */
package optional.rn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BridgeHost {
    /**
     * Created on the first getInstance call. The default constructor is still public, so new
     * BridgeHost() also works and sees the same static slots.
     */
    private static BridgeHost instance;
    /**
     * Stays null until setHostDelegate runs. Each forwarder reads it on every call, so a delegate
     * replaced at runtime takes effect on the next call.
     */
    private static HostDelegate hostDelegate;
    /**
     * Logger reads this on every call, and while it is null, log messages are discarded.
     */
    private static LogListener logListener;
    /**
     * While null, the three request methods below do nothing.
     */
    private static BundleLoadListener bundleRequester;

    /**
     * The instance itself holds no state, because every field is static.
     */
    public static BridgeHost getInstance() {
        if (instance == null) {
            instance = new BridgeHost();
        }
        return instance;
    }

    /**
     * Contract the host app implements. BridgeHost has a null-guarded forwarder with the same
     * signature for each method declared here.
     */
    public static interface HostDelegate {
        String getAppId();
        String getDeviceId();
        String getInviteClipboardText();
        Context getContext();
        Context getAppContext();
        Application getApplication();

        void setSelectedBundle(String bundleName);
        void updateLoadedBundles(ArrayList<String> bundleNames);

        int getBundleMode();
        void setBundleMode(int bundleMode);
        String getPackageName();

        void setProperty(String key, String value);
        <T> T getService(Class<T> tClass);

        void reportError(Exception e, HashMap extraInfo);
        void reportErrorWithBundle(Exception e, Bundle bundle);
        void trackEvent(String key, JSONObject tags, JSONObject volume, JSONObject extensions);
        void logEvent(String eventName, JSONObject tags);
        void logJson(JSONObject content);

        String getProperty(String key);
        String getChannelId();
        String encrypt(String text);
        boolean isSupportedDevice();

        boolean isCnFlavor();
        boolean isSandbox();
        boolean isBoe();
        boolean openWebView(Context context, String url, String orientation, boolean withRoleParams);

        void recordScreen(String screen);

        void clearInviteClipboard();
        boolean checkPermissions(List<String> permissions);
        void onActivityResult(int requestCode, int resultCode, Intent data);
        boolean isDebug();
        String getSdkVersion();
    }

    /**
     * Logger maps its info, warning and error calls one to one onto these methods.
     */
    public static interface LogListener {
        void onInfo(String tag, String msg);
        void onWarning(String tag, String msg);
        void onError(String tag, String msg);
    }

    /**
     * Writes the shared static slot, so the listener serves every caller of Logger and not only
     * this instance.
     */
    public void setLogListener(LogListener logListener) {
        this.logListener = logListener;
    }

    public LogListener getLogListener() {
        return logListener;
    }

    public void setBundleRequester(BundleLoadListener requester) {
        this.bundleRequester = requester;
    }

    /**
     * Returns nothing either way, so the caller cannot tell from this call whether a requester was
     * registered.
     */
    public void requestCommonBundles(BundleLoadInfo info) {
        if (bundleRequester != null) {
            bundleRequester.requestCommonBundles(info);
        }
    }

    public void requestActivityBundles(BundleLoadInfo info) {
        if (bundleRequester != null) {
            bundleRequester.requestActivityBundles(info);
        }
    }

    public void requestBundleList(BundleLoadInfo info) {
        if (bundleRequester != null) {
            bundleRequester.requestBundleList(info);
        }
    }

    /**
     * Until this runs, every forwarder below returns its fallback value.
     */
    public void setHostDelegate(HostDelegate delegate) {
        this.hostDelegate = delegate;
    }

    public void setSelectedBundle(String bundleName) {
        if (hostDelegate != null) {
            hostDelegate.setSelectedBundle(bundleName);
        }
    }

    public void updateLoadedBundles(ArrayList<String> bundleNames) {
        if (hostDelegate != null) {
            hostDelegate.updateLoadedBundles(bundleNames);
        }
    }

    /**
     * With no delegate, the device is reported as unsupported.
     */
    public boolean isSupportedDevice() {
        if (hostDelegate != null) {
            return hostDelegate.isSupportedDevice();
        }

        return false;
    }

    /**
     * Falls back to "" rather than null, so callers can compare or concatenate without a null
     * check. getDeviceId, getAppId, getSdkVersion and getChannelId follow the same rule.
     */
    public String getPackageName() {
        if (hostDelegate != null) {
            return hostDelegate.getPackageName();
        }

        return "";
    }

    /**
     * Unlike the string getters that fall back to "", this one yields null without a delegate, as
     * do encrypt and getInviteClipboardText.
     */
    public String getProperty(String key) {
        if (hostDelegate != null) {
            return hostDelegate.getProperty(key);
        }

        return null;
    }

    public String encrypt(String text) {
        if (hostDelegate != null) {
            return hostDelegate.encrypt(text);
        }

        return null;
    }

    /**
     * The fallback 1 equals ReactNativeLoader.MODE_FILE, not MODE_ASSET (0).
     */
    public int getBundleMode() {
        if (hostDelegate != null) {
            return hostDelegate.getBundleMode();
        }

        return 1;
    }

    public void setBundleMode(int bundleMode) {
        if (hostDelegate != null) {
            hostDelegate.setBundleMode(bundleMode);
        }
    }

    public void setProperty(String key, String value) {
        if (hostDelegate != null) {
            hostDelegate.setProperty(key, value);
        }
    }

    /**
     * The raw HashMap is handed to the delegate unchanged, and neither argument is checked here.
     */
    public void reportError(Exception error, HashMap extra) {
        if (hostDelegate != null) {
            hostDelegate.reportError(error, extra);
        }
    }

    public void logEvent(String eventName, JSONObject params) {
        if (hostDelegate != null) {
            hostDelegate.logEvent(eventName, params);
        }
    }

    /**
     * Returns null when no delegate is set, so each caller must null-check the service it gets
     * back.
     */
    public <T> T getService(Class <T> serviceClass) {
        if (hostDelegate != null) {
            return hostDelegate.getService(serviceClass);
        }

        return null;
    }

    public String getInviteClipboardText() {
        if (hostDelegate != null) {
            return hostDelegate.getInviteClipboardText();
        }

        return null;
    }

    public void clearInviteClipboard() {
        if (hostDelegate != null) {
            hostDelegate.clearInviteClipboard();
        }
    }

    /**
     * Null when no delegate is set. getContext and getAppContext behave the same way, so code that
     * needs a Context must check the result.
     */
    public Application getApplication() {
        if (hostDelegate != null) {
            return hostDelegate.getApplication();
        }

        return null;
    }

    public void recordScreen(String screenName) {
        if (hostDelegate != null) {
            hostDelegate.recordScreen(screenName);
        }
    }

    /**
     * With no delegate, the check reports false.
     */
    public boolean checkPermissions(List<String> permissions) {
        if (hostDelegate != null) {
            return hostDelegate.checkPermissions(permissions);
        }

        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (hostDelegate != null) {
            hostDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logJson(JSONObject json) {
        if (hostDelegate != null) {
            hostDelegate.logJson(json);
        }
    }

    public String getDeviceId() {
        if (hostDelegate != null) {
            return hostDelegate.getDeviceId();
        }

        return "";
    }

    public String getAppId() {
        if (hostDelegate != null) {
            return hostDelegate.getAppId();
        }

        return "";
    }

    public void trackEvent(String key, JSONObject tags, JSONObject volume, JSONObject extensions) {
        if (hostDelegate != null) {
            hostDelegate.trackEvent(key, tags, volume, extensions);
        }
    }
    public String getSdkVersion() {
        if (hostDelegate != null) {
            return hostDelegate.getSdkVersion();
        }

        return "";
    }

    /**
     * Returns false both when no delegate exists and when the delegate returns false, so the
     * caller cannot tell the two cases apart.
     */
    public boolean openWebView(Context context, String url, String orientation,
                               boolean withRoleParams) {
        if (hostDelegate != null) {
            return hostDelegate.openWebView(context, url, orientation, withRoleParams);
        }

        return false;
    }

    public String getChannelId() {
        if (hostDelegate != null) {
            return hostDelegate.getChannelId();
        }

        return "";
    }

    public Context getContext() {
        if (hostDelegate != null) {
            return hostDelegate.getContext();
        }

        return null;
    }

    public boolean isDebug() {
        if (hostDelegate != null) {
            return hostDelegate.isDebug();
        }

        return false;
    }

    public Context getAppContext() {
        if (hostDelegate != null) {
           return hostDelegate.getAppContext();
        }

        return null;
    }

    /**
     * isCnFlavor, isSandbox and isBoe all fall back to false when no delegate is set.
     */
    public boolean isCnFlavor() {
        if (hostDelegate != null) {
            return hostDelegate.isCnFlavor();
        }

        return false;
    }

    public boolean isSandbox() {
        if (hostDelegate != null) {
            return hostDelegate.isSandbox();
        }

        return false;
    }

    public boolean isBoe() {
        if (hostDelegate != null) {
            return hostDelegate.isBoe();
        }

        return false;
    }

    public void reportErrorWithBundle(Exception e, Bundle bundle) {
        if(hostDelegate != null) {
            hostDelegate.reportErrorWithBundle(e, bundle);
        }
    }
}
