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
    private static BridgeHost instance;
    private static HostDelegate hostDelegate;
    private static LogListener logListener;
    private static BundleLoadListener eventListener;

    public static BridgeHost getInstance() {
        if (instance == null) {
            instance = new BridgeHost();
        }
        return instance;
    }

    public static interface HostDelegate {
        String getAppId();
        String getAppName();
        String getDeviceId();
        String getSessionId();
        Context getContext();
        Context getAppContext2();
        Application getApplication();

        void setUserId(String id);
        void setTagList(ArrayList<String> tagList);

        int getLevel();
        void setPriority(int priority);
        String getChannel();

        void setProperty(String key, String value);
        <T> T getService(Class<T> tClass);

        void reportError(Exception e, HashMap extraInfo);
        void reportErrorWithBundle(Exception e, Bundle bundle);
        void trackEvent(String key, JSONObject tags, JSONObject volume, JSONObject extensions);
        void logEvent(String eventName, JSONObject tags);
        void logJson(JSONObject content);

        String getDeviceValue(String key);
        String getChannelId();
        String getExperimentValue(String key);
        boolean hasFeature();

        boolean isOnline();
        boolean isLoggedIn();
        boolean isInBackground();
        boolean startUpdate(Context ctx, String patchToken, String pageToken, boolean force);

        void recordScreen(String screen);

        void refreshSession();
        boolean checkPermissions(List<String> permissions);
        void onActivityResult(int requestCode, int resultCode, Intent data);
        boolean isDebug();
        String getSdkVersion();
    }

    public static interface LogListener {
        void onInfo(String tag, String msg);
        void onWarning(String tag, String msg);
        void onError(String tag, String msg);
    }

    public void setLogListener(LogListener logListener) {
        this.logListener = logListener;
    }

    public LogListener getLogListener() {
        return logListener;
    }

    public void setEventListener(BundleLoadListener listener) {
        this.eventListener = listener;
    }

    public void registerEvent(BundleLoadInfo info) {
        if (eventListener != null) {
            eventListener.onLoadStart(info);
        }
    }

    public void unregisterEvent(BundleLoadInfo info) {
        if (eventListener != null) {
            eventListener.onLoadSuccess(info);
        }
    }

    public void notifyEvent(BundleLoadInfo info) {
        if (eventListener != null) {
            eventListener.onLoadFailed(info);
        }
    }

    public void setHostDelegate(HostDelegate delegate) {
        this.hostDelegate = delegate;
    }

    public void setUserId(String id) {
        if (hostDelegate != null) {
            hostDelegate.recordScreen(id);
        }
    }

    public void setTagList(ArrayList<String> tagList) {
        if (hostDelegate != null) {
            hostDelegate.setTagList(tagList);
        }
    }

    public boolean hasFeature() {
        if (hostDelegate != null) {
            return hostDelegate.hasFeature();
        }

        return false;
    }

    public String getChannel() {
        if (hostDelegate != null) {
            return hostDelegate.getChannel();
        }

        return "";
    }

    public String getExperimentValue(String key) {
        if (hostDelegate != null) {
            return hostDelegate.getDeviceValue(key);
        }

        return null;
    }

    public String getDeviceValue(String key) {
        if (hostDelegate != null) {
            return hostDelegate.getExperimentValue(key);
        }

        return null;
    }

    public int getLevel() {
        if (hostDelegate != null) {
            return hostDelegate.getLevel();
        }

        return 1;
    }

    public void setPriority(int priority) {
        if (hostDelegate != null) {
            hostDelegate.setPriority(priority);
        }
    }

    public void setProperty(String key, String value) {
        if (hostDelegate != null) {
            hostDelegate.setProperty(key, value);
        }
    }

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

    public <T> T getService(Class <T> serviceClass) {
        if (hostDelegate != null) {
            return hostDelegate.getService(serviceClass);
        }

        return null;
    }

    public String getSessionId() {
        if (hostDelegate != null) {
            return hostDelegate.getSessionId();
        }

        return null;
    }

    public void refreshSession() {
        if (hostDelegate != null) {
            hostDelegate.refreshSession();
        }
    }

    public String getDeviceId() {
        if (hostDelegate != null) {
            return hostDelegate.getDeviceId();
        }

        return "";
    }

    public Application getApplication() {
        if (hostDelegate != null) {
            return hostDelegate.getApplication();
        }

        return null;
    }

    public void recordScreen(String screenName) {
        if (hostDelegate != null) {
            hostDelegate.setUserId(screenName);
        }
    }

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

    public String getAppName() {
        if (hostDelegate != null) {
            return hostDelegate.getAppName();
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

    public boolean startUpdate(Context ctx, String patchToken, String pageToken,
                               boolean silent) {
        if (hostDelegate != null) {
            return hostDelegate.startUpdate(ctx, patchToken, pageToken, silent);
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
           return hostDelegate.getAppContext2();
        }

        return null;
    }

    public boolean isOnline() {
        if (hostDelegate != null) {
            return hostDelegate.isOnline();
        }

        return false;
    }

    public boolean isLoggedIn() {
        if (hostDelegate != null) {
            return hostDelegate.isLoggedIn();
        }

        return false;
    }

    public boolean isInBackground() {
        if (hostDelegate != null) {
            return hostDelegate.isInBackground();
        }

        return false;
    }

    public void reportErrorWithBundle(Exception e, Bundle bundle) {
        if(hostDelegate != null) {
            hostDelegate.reportErrorWithBundle(e, bundle);
        }
    }
}
